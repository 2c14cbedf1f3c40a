/*
 * Binds a card number to the signed-in user. The binding button checks the socket connection, the
 * card number and a card label, then sends a bind request through GetCardListParse. Users of type
 * 0 pick the label from a one-group expandable list of relationships; for other users the label is
 * their user name. The reply arrives as event 44, which is registered in initView and removed in
 * onDestroy, and it closes the screen.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.GetCardListParse;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;

import java.util.ArrayList;

public class AttendanceAddActivity extends HFBaseActivity implements EventUpdateListener{
	private String TAG = getClass().getSimpleName();
	private EditText mcardNumber;
	private ExpandableListView mcardLabel;
	private Button mbinding;
	private LinearLayout mlinearLayout;
	private Activity context = this;
	private String cardnumber,cardlabel;
	private CardInfoModel cardin;
	private RegisterExpendListViewAdapter relationAdapter;
	private ArrayList<RegisterSelectBean> relationList;
	@Override
	public int layoutResID() {
		return R.layout.attendance_manager_add;
	}

	@Override
	public void initView() {
		EventCenter.addEventUpdateListener((short) 44, this);
		setTitleText(getResString(R.string.attendance_add));
		mcardNumber = (EditText)findViewById(R.id.ctten_card_number);
		mcardLabel = (ExpandableListView)findViewById(R.id.card_label_expendList);
		mbinding = (Button)findViewById(R.id.attendance_binding_button);
		mlinearLayout = (LinearLayout)findViewById(R.id.card_user_info);
		// Type 0 users see the relationship section and must choose a label there; for other types
		// it stays hidden and the label is filled from the account when the button is clicked.
		if(MyUserUtil.getUserType()==0){
			mlinearLayout.setVisibility(View.VISIBLE);
		}else{
			mlinearLayout.setVisibility(View.GONE);
		}
		mbinding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cardnumber = mcardNumber.getText().toString().trim();
				// The connection is checked before any input, so when offline only the login
				// message appears, even if the card number is empty.
				if(SocketConnection.getInstance().isConnection()){
					if(TextUtils.isEmpty(cardnumber)){
						T.showShort(context, R.string.card_number);
					}else{
						if(MyUserUtil.getUserType() == 0){
							// cardlabel is set only by a child click in the relationship list, so
							// it stays null until a choice is made.
							if(TextUtils.isEmpty(cardlabel)){
								T.showShort(context, R.string.register_select_relationship);
								return;
							}
						}else{
							// Overwritten on each click for non-zero user types, so the stored
							// label always matches the current user name.
							cardlabel = MyUserUtil.getUserName();
						}
						aadCardInfo();
					}
				}else{
					T.showShort(context, R.string.login_can_not);
				}
			}
		});
		initRelationExpendLv();//初始化关系列表
	}
	/**
	 * 绑定
	 */
	private void aadCardInfo(){
		// The model carries the user id, the trimmed card number and the label; no result comes
		// back here, and the outcome arrives later as event 44 in update.
		CardInfoModel cardinfo = new CardInfoModel();
		cardinfo.setUserId(MyUserUtil.getUserId());
		cardinfo.setCardId(cardnumber);
		cardinfo.setCardLabel(cardlabel);
		Log.e(TAG, "绑定是"+cardnumber+" "+cardlabel);
		GetCardListParse.getInstance(this).getBindCardReq(cardinfo);
	}
	
	/**
     * 初始化与宝宝亲属关系按钮
     */
    private void initRelationExpendLv() {
	// Builds one group whose children are the strings of the relation array; the group title
	// starts as the selection prompt and later shows the chosen relation.
	String[] stringArray = getResources().getStringArray(R.array.register_relation_array);
	RegisterSelectBean rBean = new RegisterSelectBean();
	rBean.setGroupName(getResString(R.string.register_select_relationship));
	rBean.setListSelects(stringArray);
	relationAdapter = new RegisterExpendListViewAdapter(this);
	relationList = new ArrayList<RegisterSelectBean>();
	relationList.add(rBean);
	relationAdapter.setReisterList(relationList);
	mcardLabel.setAdapter(relationAdapter);
	mcardLabel.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	    
	    @Override
	    public void onGroupExpand(int groupPosition) {
		((RegisterSelectBean) relationAdapter.getGroup(groupPosition))
			.setExpend(true);
		ViewUtils.setExListViewHeight(mcardLabel);
		relationAdapter.notifyDataSetChanged();
		
	    }
	});
	mcardLabel.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
	    
	    @Override
	    public void onGroupCollapse(int groupPosition) {
		((RegisterSelectBean) relationAdapter.getGroup(groupPosition))
			.setExpend(false);
		ViewUtils.setExListViewHeight(mcardLabel);
		relationAdapter.notifyDataSetChanged();
	    }
	});
	mcardLabel.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	    
	    @Override
	    public boolean onChildClick(ExpandableListView parent, View v,
		    int groupPosition, int childPosition, long id) {
		// The chosen child text replaces the group name, so the collapsed header shows the choice,
		// and cardlabel copies it; picking again replaces both.
		mcardLabel.collapseGroup(groupPosition);
		relationList.get(groupPosition)
			.setGroupName(relationList
				.get(groupPosition)
				.getSingleContant(childPosition));
		cardlabel = relationList
			.get(groupPosition).getGroupName();
		relationAdapter.notifyDataSetChanged();
		// Returning false leaves the click unconsumed.
		return false;
	    }
	});
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same id registered in initView, so no further bind replies reach this closed
		// screen.
		EventCenter.removeListener((short) 44, this);
	}
	
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 44:
			Log.e(TAG, "添加了一个");
			// The card list is requested again before the screen finishes.
			MyUserUtil.getCardList();
			finish();
			break;

		default:
			break;
		}
	}
}

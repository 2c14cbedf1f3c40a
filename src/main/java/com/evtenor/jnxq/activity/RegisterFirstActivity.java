/*
 * Collects a child's name, sex and birthday and the registrant's relationship, checks them with
 * the server, and on a match opens RegisterSecondActivity. initView binds the views and reads the
 * kindergarten passed in as "kinderModel". initData registers for event 207 and builds two
 * single-group expandable pickers. The Next button sends a CheckChildInfoReq packet 206 through
 * EventCenter. The reply arrives in update, which forwards the inputs and the parsed reply to the
 * next screen. The sex, relation and birthday choices stay null until the user picks them, and
 * checkChildInfoReq tests exactly that.
 */
package com.evtenor.jnxq.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.jnxq.R;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class RegisterFirstActivity extends HFBaseActivity implements
        View.OnClickListener, EventUpdateListener {
    
//    条目选择信息
    private ArrayList<RegisterSelectBean> sexList;
    /**
     * Holds one RegisterSelectBean whose group name is overwritten by the chosen relation; the
     * child-click listener reads it through the group position.
     */
    private ArrayList<RegisterSelectBean> relationList;
    /**
     * Kindergarten taken from the launching Intent; its id goes into the check request and the
     * whole model is forwarded to the second screen.
     */
    private KindergartenModel mKinderModel;      

    private TextView mTextBirthday;
    private RelativeLayout mRelBirthday;
    private EditText mChildName;
    private Button mBtnNext;
    private RegisterExpendListViewAdapter sexAdapter, relationAdapter;
    
//    User value
    private String mBirthday, mChildSex, mChildRelation;
    /**
     * Set from the name field on each Next tap and read again in update to pass on as the
     * "babyName" extra.
     */
    private static String mBabyName;

    private ExpandableListView exListViewSex, exListViewRelation;
    
    private final String TAG = getClass().getSimpleName();

    @Override
    public int layoutResID() {
        return R.layout.register_first;
    }

    @Override
    public void initView() {
        mChildName = (EditText) findViewById(R.id.register_first_child_name);
        mBtnNext = (Button) findViewById(R.id.register_first_home_btn_next);
        mBtnNext.setOnClickListener(this);
        setTitleText(getResString(R.string.login_home_btn_register));
        
        exListViewSex = (ExpandableListView) findViewById(R.id.register_first_expendList_sex);
        exListViewRelation = (ExpandableListView) findViewById(R.id.register_first_expendList_relationShip);
        
        mTextBirthday = (TextView) findViewById(R.id.register_first_child_birthday_tv);
        mRelBirthday = (RelativeLayout) findViewById(R.id.register_first_child_birthday_rel);
        mRelBirthday.setOnClickListener(this);
        
        // Must be supplied by the launching activity under the "kinderModel" key, because
        // checkChildInfoReq calls getKindergartenId on it.
        mKinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
    }

    @Override
    public void initData() {
        // Registers before any request can be sent, so the 207 reply to the 206 packet from
        // checkChildInfoReq reaches update; onDestroy removes it.
        EventCenter.addEventUpdateListener((short) 207, this);
        
        // Both builders attach adapters to list views found in initView, so initView has to have
        // run first.
        initSexExpendLv();
        initRelationExpendLv();
    }

//  初始化展开控件---性别
    private void initSexExpendLv() {
        String[] sexSelect = getResources().getStringArray(R.array.register_sex_array);        //选择条目文字
        // The bean is the only group: its group name starts as the prompt string, and its list
        // selects are the rows shown when it is expanded.
        RegisterSelectBean registerSelect = new RegisterSelectBean();
        registerSelect.setGroupName(getResString(R.string.register_select_sex));
        registerSelect.setListSelects(sexSelect);
        sexAdapter = new RegisterExpendListViewAdapter(this);
        sexList = new ArrayList<RegisterSelectBean>();
        sexList.add(registerSelect);
        sexAdapter.setReisterList(sexList);
        exListViewSex.setAdapter(sexAdapter);
        // Expand and collapse both set the bean's expend flag, resize the list with
        // ViewUtils.setExListViewHeight so the layout fits the new row count, then refresh the
        // adapter.
        exListViewSex.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(int groupPosition) {
//                数据适配
                ((RegisterSelectBean) sexAdapter.getGroup(groupPosition))
                .setExpend(true);
//                设置控件高度
                ViewUtils.setExListViewHeight(exListViewSex);
//                刷新适配器
                sexAdapter.notifyDataSetChanged();
            }
        });
        
        exListViewSex.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            
            @Override
            public void onGroupCollapse(int groupPosition) {
//                数据适配
                ((RegisterSelectBean) sexAdapter.getGroup(groupPosition))
                .setExpend(false);
//                调整控件高度
                ViewUtils.setExListViewHeight(exListViewSex);
//                刷新适配器
                sexAdapter.notifyDataSetChanged();
            }
        });
        
        exListViewSex.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // Collapsing the group and replacing its group name with the tapped child's text
                // makes the collapsed header show the pick instead of the prompt.
                exListViewSex.collapseGroup(groupPosition);
                sexList.get(groupPosition)
                    .setGroupName(sexList.get(groupPosition).getSingleContant(childPosition));
                // mChildSex takes the header text, so the check in checkChildInfoReq passes only
                // after a child row has been tapped.
                mChildSex = sexList.get(groupPosition).getGroupName();
                sexAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }
    
//  初始化展开控件---关系
    private void initRelationExpendLv() {
        // Same single-group pattern as initSexExpendLv, built from the relation array and the
        // relationship prompt.
        String[] relationSelect = getResources().getStringArray(R.array.register_relation_array);
        RegisterSelectBean regisSelectBean = new RegisterSelectBean();
        regisSelectBean.setGroupName(getResString(R.string.register_select_relationship));
        regisSelectBean.setListSelects(relationSelect);
        relationAdapter = new RegisterExpendListViewAdapter(this);
        relationList = new ArrayList<RegisterSelectBean>();
        relationList.add(regisSelectBean);
        relationAdapter.setReisterList(relationList);
        exListViewRelation.setAdapter(relationAdapter);
        exListViewRelation.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(int groupPosition) {
//                数据适配
                ((RegisterSelectBean) relationAdapter.getGroup(groupPosition))
                .setExpend(true);
//                设置控件高度
                ViewUtils.setExListViewHeight(exListViewRelation);
//                刷新适配器
                relationAdapter.notifyDataSetChanged();

            }
        });
        
        exListViewRelation.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            
            @Override
            public void onGroupCollapse(int groupPosition) {
//                数据适配
                ((RegisterSelectBean) relationAdapter.getGroup(groupPosition))
                .setExpend(false);
//                调整控件高度
                ViewUtils.setExListViewHeight(exListViewRelation);
//                刷新适配器
                relationAdapter.notifyDataSetChanged();

            }
        });
        
        exListViewRelation.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
//                点击条目时，后仅关闭该条目
                exListViewRelation.collapseGroup(groupPosition);
                relationList.get(groupPosition)
                    .setGroupName(relationList.get(groupPosition).getSingleContant(childPosition));
                // The chosen relation is sent later as the "relations" extra; it is not part of
                // the check request itself.
                mChildRelation = relationList.get(groupPosition).getGroupName();
                
                relationAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }
    
//    DatePicker功能控件
    private AlertDialog dialogBirthday;
    /**
     * Shows a DatePickerDialog that writes the chosen date into mBirthday and the birthday
     * TextView.
     */
    private void datePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        // The dialog is built once and then reused, so today's date from calendar seeds only the
        // first opening; later openings show whatever the picker last held.
        if (dialogBirthday == null) {
            dialogBirthday = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                
                @Override
                public void onDateSet(DatePicker view,
                        int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, hence the +1; there is no zero padding, so year
                    // Y, monthOfYear 2, day 5 gives "Y-3-5".
                    mBirthday = year + "-" + (monthOfYear + 1) + "-"
                            + dayOfMonth;
                    mTextBirthday.setText(mBirthday);
                }
            }, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        dialogBirthday.show();
    }
    
    private void checkChildInfoReq() {
        // The name is re-read and trimmed on every tap, so a name of only spaces counts as empty.
        mBabyName = mChildName.getText().toString().trim();
        Log.e(TAG, "babyName:" + mBabyName);
        // The checks run in this order and stop at the first empty value, showing its toast;
        // nothing is sent until all four are set.
        if (TextUtils.isEmpty(mBabyName)) {
            showToast(R.string.register_toast_chird_name);
        } else if(TextUtils.isEmpty(mChildSex)) {
            showToast(R.string.register_select_sex);
        } else if(TextUtils.isEmpty(mBirthday)) {
            showToast(R.string.register_select_date);
        } else if(TextUtils.isEmpty(mChildRelation)) {
            showToast(R.string.register_select_relationship);
        } else {
            HfProtocol.CheckChildInfoReq.Builder checkChildInfoReq = HfProtocol.CheckChildInfoReq.newBuilder();
            checkChildInfoReq.setKindergartenId(mKinderModel.getKindergartenId());
            checkChildInfoReq.setBabyBirthday(mBirthday);
            checkChildInfoReq.setBabyName(mBabyName);
            // babySex is true only when the stored choice equals this literal exactly; every other
            // choice sends false.
            if ("男孩".equals(mChildSex)) {
                checkChildInfoReq.setBabySex(true);
            } else {
                checkChildInfoReq.setBabySex(false);
            }
            
            // The packet is only handed to EventCenter; the reply comes back later through update
            // as event 207.
            Packet packet = new Packet((short) 206);
            packet.setBody(checkChildInfoReq.build().toByteArray());
            EventCenter.dispatch(new PacketEvent(packet));
            Log.e(TAG, "babyName3:" + mBabyName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register_first_child_birthday_rel:
            datePickerDialog();
            break;
        case R.id.register_first_home_btn_next:
            // With no live SocketConnection the check is skipped and a short toast is shown
            // instead.
            if(SocketConnection.getInstance().isConnection()) {
                checkChildInfoReq();
            } else {
                T.showShort(context, R.string.login_can_not);
            }
            break;
        }
    }
    
    @Override
    public void update(Event event) {
        Log.e(TAG, "babyName4:" + mBabyName);
        switch (event.getId()) {
        case 207:
            try {
                // Parses the packet body as CheckChildInfoRes; a parse failure or a failed cast
                // goes to the catch, where it is only printed and the user stays here with no
                // message.
                HfProtocol.CheckChildInfoRes checkChildInfo = HfProtocol.CheckChildInfoRes.parseFrom(((PacketEvent)event).getPacket().getBody());
                Log.e(TAG, "CheckChildInfoRes:" + checkChildInfo.getBabyListList().size() + checkChildInfo.getBabyListCount());
                // A non-empty baby list is required, because RegisterSecondActivity reads
                // getBabyList(0) as soon as it starts; an empty list shows an error toast instead.
                if (checkChildInfo.getBabyListCount() != 0) {
                    Intent intent = new Intent(this, RegisterSecondActivity.class);
                    intent.putExtra("kinderModel", mKinderModel);       //幼儿园信息
                    intent.putExtra("babyName", mBabyName);             //注册输入名字
                    intent.putExtra("relations", mChildRelation);       //注册输入关系
                    // The parsed reply itself is passed as a Serializable extra and read back
                    // under the same key by the next screen.
                    intent.putExtra("classList", checkChildInfo);       //班级List
                    startActivity(intent);
                } else {
                    // The error toast is posted through HFApplication's runOnUiThread rather than
                    // shown directly.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            showToast(R.string.register_chird_info_error);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later 207 events from reaching this destroyed activity.
        EventCenter.removeListener((short) 207, this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pops this activity from CommonActivityManager's stack; returning false reports the
            // key as not consumed here.
            CommonActivityManager.getActivityManager().popActivity(this);
        }
        return false;
    }
}

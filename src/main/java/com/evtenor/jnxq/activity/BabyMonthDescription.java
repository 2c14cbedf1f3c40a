/*
 * Edits the description of one baby month photo passed in the Intent extra "info", limiting the
 * text to 1000 characters as the user types. The title bar button checks the network, that the
 * text is non-empty and changed, and that the socket is connected; only then is packet 214
 * dispatched with the new comment. The reply comes back as event 215 in update: success stores the
 * comment through the DAO, broadcasts a BabyMonthUpdateDescriptionEvent and finishes, while
 * failure shows a toast. mDescription carries the sent text from request to reply.
 */
package com.evtenor.jnxq.activity;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.BabyMonthAdapter;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.BabyMonthUpdateDescriptionEvent;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;

import java.util.List;

public class BabyMonthDescription extends HFBaseActivity implements EventUpdateListener{
	private static final String TAG = BabyMonthDescription.class.getSimpleName();
	private Context mContext = this;

	/** 数据库操作对象 */
	private BabyPhotoInfoDao mPhotoInfoDao;

	private BabyMonthAdapter mMonthAdapter;
	private BabyPhotoInfoModel mPhotoModel;
	private List<BabyPhotoInfoModel> mListBaby;

	private String mDescription;

	private EditText mEtDescription;

	@Override
	public int layoutResID() {
		return R.layout.baby_month_description;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.baby_month_description));

		mEtDescription = (EditText) findViewById(R.id.baby_month_description);
		mEtDescription.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void initData() {
		// initData uses mEtDescription, so initView must have run first.
		mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
		mPhotoModel = (BabyPhotoInfoModel) getIntent().getSerializableExtra("info");
		mEtDescription.setText(mPhotoModel.getComment());
		// Puts the cursor at the end of the existing comment; the incoming model's comment must be
		// non-null here.
		mEtDescription.setSelection(mPhotoModel.getComment().length());
		EventCenter.addEventUpdateListener((short) 215, this);
		getRightTvLin(getString(R.string.baby_month_reght), 17.0F).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!NetUtils.isNetworkAvailable(context)){
					showToast(R.string.connect_server_string);
					return;
				}
				mDescription = mEtDescription.getText().toString();
				if (TextUtils.isEmpty(mDescription)) {
					showToast(R.string.toast_baby_month_description_null);
				}else if(mPhotoModel.getComment().equals(mDescription)){
					showToast(R.string.toast_baby_month_description_no_modification);
				}else {
					// The request goes out only on a live socket; otherwise the user is asked to
					// wait and nothing is queued.
					if(SocketConnection.getInstance().isConnection()){
						commentPictorialPhotoReq(mPhotoModel.getPhotoId());
					}else{
						T.showShort(context, "正在连接，请稍后");
					}

				}
			}
		});

	}
	TextWatcher mTextWatcher = new TextWatcher() {
        private int maxLen = 1000;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = mEtDescription.getText();
            int len = editable.length();
            // Text over the limit is cut to its first 1000 characters, e.g. a paste that makes
            // 1005 characters with the cursor at 1003 becomes 1000 characters with the cursor
            // clamped to 1000. The setText call triggers this watcher again, but at length 1000 it
            // stops.
            if(len > maxLen)
            {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, maxLen);
                mEtDescription.setText(newStr);
                editable = mEtDescription.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if(selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Warns once the text reaches exactly the limit, including right after a truncation.
            if(s.length() == maxLen){
                T.showShort(mContext, "照片描述最多为1000字");
            }
        }
    };
	/** 修改宝宝月照描述请求 */
	private void commentPictorialPhotoReq(int photoId) {
		HfProtocol.CommentPictorialPhotoReq.Builder reqBuilder = HfProtocol.CommentPictorialPhotoReq.newBuilder();
		Log.e(TAG, "commentPictorialPhotoReq:"+photoId + "----"+mDescription+"----"+MyUserUtil.getUserId());
		reqBuilder.setPhotoId(photoId);
		reqBuilder.setComment(mDescription);

		reqBuilder.setUserId(MyUserUtil.getUserId());

		// Request packet 214; its reply is expected as event 215, which update routes to
		// commentPictorialPhotoRes.
		Packet packet = new Packet((short) 214);
		packet.setBody(reqBuilder.build().toByteArray());

		EventCenter.dispatch(new PacketEvent(packet));
	}

	/** 修改宝宝月照描述响应 */
	private void commentPictorialPhotoRes(Event event) {

		try {
			HfProtocol.CommentPictorialPhotoRes res = HfProtocol.CommentPictorialPhotoRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "commentPictorialPhotoRes:"+res.getResult() + "----" + res.getPhotoId());
			if (res.getResult()) {
				BabyPhotoInfoModel photoInfo = new BabyPhotoInfoModel();
				// Uses the text that was sent, stored in mDescription, together with the photo id
				// echoed in the response.
				photoInfo.setComment(mDescription);
				photoInfo.setPhotoId(res.getPhotoId());
				mPhotoInfoDao.updateDescription(photoInfo);
				// Lets other screens update their copy of the comment; the event is created with
				// code 15.
				EventCenter.dispatch(new BabyMonthUpdateDescriptionEvent(photoInfo, (short) 15));
				finish();
			}else{
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(R.string.toast_baby_month_description_error);
					}
				});
			}
		} catch (Exception e) {
			// A parse or cast failure is only printed; no toast is shown and the screen stays
			// open.
			e.printStackTrace();
		}

	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 215:
			commentPictorialPhotoRes(event);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initData so replies stop arriving once the screen is gone.
		EventCenter.removeListener((short) 215,this);
	}
}

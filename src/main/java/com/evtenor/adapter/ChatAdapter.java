/*
 * Binds a list of chat messages to the rows of an Android list. Each row is inflated from a
 * right-hand layout for messages sent by the current user or from a left-hand layout otherwise,
 * and its views are cached in a holder. getView then fills the sender label, send state, timestamp
 * and avatar, and a body chosen by message type: text, an image with upload percentage, a channel
 * card, robot text or a voice bar. setList replaces the whole list and triggers a redraw.
 * Resending a failed message is handed to the listener given at construction, but only after the
 * user confirms a dialog.
 */
package com.evtenor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.jnxq.activity.ChatChannelActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.jnxq.activity.ShowImageActivity;
import com.evtenor.jnxq.activity.UserDetailActivity;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.media.LinxunCoreUiHelper;

import java.util.LinkedList;

@SuppressLint("UseValueOf")
public class ChatAdapter extends BaseAdapter {
	private String TAG=getClass().getSimpleName();
	private LayoutInflater mLayoutInflater;
	private Context context;
	/**
	 * Starts as an empty list so getCount works before setList is called; setList later swaps in
	 * the caller's list reference.
	 */
	private LinkedList<MsgItem> mList = new LinkedList<MsgItem>();
	private HFinalBitmap mHfinalBitmap;
	/**
	 * Screen size is read once here and caps the decode size of received chat pictures at a third
	 * of each dimension.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Called only from the "yes" button of the resend confirmation dialog, with the failed message
	 * item.
	 */
	private onSendFailOnClickListener onSendFailOnClick;
	private ContactUserModelDao contactUserDao;
	public interface onSendFailOnClickListener {
		public void onSendFailOnClick(MsgItem msgModel);
	}

	/**
	 * The contact store comes from the application-wide ChatManager rather than from the passed
	 * context, and it is fetched once for the adapter's lifetime.
	 */
	public ChatAdapter(Context _context,onSendFailOnClickListener onSendFailOnClick) {
		context = _context;
		this.onSendFailOnClick=onSendFailOnClick;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHfinalBitmap = HFinalBitmap.create(context);
		mScreenWidth = HFUtil.getScreenResolutionWidth(context);
		mScreenHeight = HFUtil.getScreenResolutionHeight(context);
		contactUserDao=ChatManager.getInstance(HFApplication.getContext()).getContactDao();
	}

	/**
	 * Keeps the caller's list itself, so later edits to it show only after another
	 * notifyDataSetChanged; list must be non-null because its size is read for the log line.
	 */
	public void setList(LinkedList<MsgItem> list) {
		mList = list;
		this.notifyDataSetChanged();
		Log.e(TAG, "chatAdaper..."+list.size());
	}

	/**
	 * Caches row views so that recycled rows skip repeated findViewById lookups.
	 */
	private static class ChatViewHolder {
		public ProgressBar pBSending;
		public TextView time,chatImgPbtv;
		public ImageView avatar, imgFail, chatImage,mVoickFlagImg,channelImg;
		public RelativeLayout parentLayout,chatVoice_rel, chatImg_rel;
		public TextView content,voiceSecTv,channelTitleTv, chatRosterName;
		public View channleView;
	}

	// 初始化ChatView
	private void initChatView(View chatView, ChatViewHolder holder) {
		// Every id used here must exist in both chat_item_left and chat_item_right, because either
		// layout can be passed in; a missing id leaves a null field that getView later
		// dereferences.
		holder.content = (TextView) chatView.findViewById(R.id.textView2);
		holder.time = (TextView) chatView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) chatView.findViewById(R.id.icon);
		holder.chatImage = (ImageView) chatView.findViewById(R.id.chat_image);
		holder.voiceSecTv=(TextView) chatView.findViewById(R.id.voice_sec_tv);
		holder.mVoickFlagImg=(ImageView) chatView.findViewById(R.id.voice_flag_img);
		holder.parentLayout = (RelativeLayout) chatView.findViewById(R.id.relativeLayout_middle_relative);
		holder.chatVoice_rel = (RelativeLayout) chatView.findViewById(R.id.chatVoice_lin);
		holder.chatImg_rel = (RelativeLayout) chatView.findViewById(R.id.chat_image_rel);
		//动态设置chatImage的大小
		holder.chatImage.setMaxWidth(HFUtil.getScreenResolutionWidth(context) / 3);
		holder.chatImage.setMaxHeight(HFUtil.getScreenResolutionWidth(context) / 3);
		holder.chatImage.setAdjustViewBounds(true);
		holder.chatImage.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.pBSending = (ProgressBar) chatView.findViewById(R.id.chat_send_progressBar);
		holder.imgFail = (ImageView) chatView.findViewById(R.id.chat_send_fail);		
		holder.chatImgPbtv=(TextView) chatView.findViewById(R.id.chat_img_pbtv);
		holder.channleView = chatView.findViewById(R.id.chat_chanle_layout);
		holder.channelTitleTv=(TextView) chatView.findViewById(R.id.chat_item_channels_title);
		holder.channelImg=(ImageView) chatView.findViewById(R.id.chat_item_channels_img);
		holder.chatRosterName = (TextView) chatView.findViewById(R.id.chat_roster_name);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never calls getItem or getView for it.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values, 0 and 1, that getItemViewType can return.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A comma in toId marks a discussion group and gives type 1; otherwise the id is compared
		// with the current user. For example, "12,34" gives 1, and "7" gives 0 when the user id is
		// 7.
		String fromIdservers = mList.get(position).getToId();
		// 当toId为多个id时，说明是讨论组
		if (fromIdservers.indexOf(",") != -1) {
			return 1;
		} else {
			// Integer.parseInt throws NumberFormatException for an empty or non-numeric toId.
			int fromId = Integer.parseInt(fromIdservers);
			// toId为用户自己的id可以设置成 0;
			if (fromId == MyUserUtil.getUserId()) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final MsgItem msgItem = mList.get(position);
		final int fromId = msgItem.getFromId();
		ChatViewHolder holder;
		//加载不同的布局
		if (view == null || view.getTag(2130837627 + fromId) == null) {
			holder = new ChatViewHolder();
			if (fromId == MyUserUtil.getUserId()) {// 判断是否是自己发信息(发送)
				view = mLayoutInflater.inflate(R.layout.chat_item_right, null);
			} else {
				view = mLayoutInflater.inflate(R.layout.chat_item_left, null);
			}
			initChatView(view, holder);
			view.setTag(R.string.app_name, Integer.valueOf(2130837627 + fromId));
		} else {// 放用过的chatview
			holder = (ChatViewHolder) view.getTag(2130837627 + fromId);
		}
		//查询发送者的联系人信息
		ContactUserModel model=contactUserDao.getContactUserModelByUserId(fromId);
		Log.e(TAG,"GroupType:"+msgItem.getGroupType()+"GROUP:"+GroupType.GROUP+"fromId:"+fromId+"getUserId():"+MyUserUtil.getUserId()+"用户头像ID:"+msgItem.getAvaterUrl()+"----消息发送状态:"+msgItem.getMsgState()+" 消息："+msgItem.getContent());
				// When the message carries no avatar URL but the sender is a known contact, the
				// contact's icon URL is written into the message item itself, so later binds of
				// the same item already have it.
				if (TextUtils.isEmpty(msgItem.getAvaterUrl()) && model != null) {//当头像不存在，头像切换成自己本地保存的头像；
					msgItem.setAvaterUrl(ChatManager.getInstance(HFApplication.getContext()).getContactDao().getContactUserModelByUserId(msgItem.getFromId()).getIconUrl());
				}		
			// The "name:" label is set only for group messages from other users and is hidden
			// otherwise; if the contact is unknown or has an empty name, the label keeps whatever
			// the recycled row last showed.
			if (model != null && !TextUtils.isEmpty(model.getUserName())) {
				if (msgItem.getAudienceType() != null&&msgItem.getAudienceType() == AudienceType.GROUP &&fromId!=MyUserUtil.getUserId()) {
					holder.chatRosterName.setText(model.getUserName() + ":");	
				} else {
					holder.chatRosterName.setVisibility(View.GONE);
				}
			}	
		// SENDING shows the spinner and SUCCESS shows neither indicator. Any other state,
		// including null, shows the fail icon and attaches the resend handler.
		MsgState sendState = msgItem.getMsgState();
		//根据SendState设置imgFail及pBSending的显示和隐藏
		if(MsgState.SENDING == sendState){
			holder.imgFail.setVisibility(View.GONE);
			holder.pBSending.setVisibility(View.VISIBLE);
		}else if(MsgState.SUCCESS == sendState){
			holder.pBSending.setVisibility(View.GONE);
			holder.imgFail.setVisibility(View.GONE);
		}else{
			holder.pBSending.setVisibility(View.GONE);
			holder.imgFail.setVisibility(View.VISIBLE);			
			// Tapping the fail icon asks for confirmation first; "no" does nothing.
			holder.imgFail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new DialogUtil(context).customTwoButtonDialog("确定重发这条消息吗?", "确定", "取消", new DialogUtil.ClickYes() {
						@Override
						public void onClickYes() {
							onSendFailOnClick.onSendFailOnClick(msgItem);
						}
					}, new DialogUtil.ClickNo() {
						@Override
						public void onClickNo() {
						}
					});
				}
			});
		}
		//给消息设置时间
		holder.time.setText(HFTimeUtil.getFormatData(msgItem.getMsgTime()));
		//设置头像
		int iconWidth = PictureSizeUtil.getPix(198);
		// Single and group chats share the same rule: an empty URL or the string "0" falls back to
		// the default head. Ad audiences get the channel head, and any other audience type leaves
		// the recycled image.
		if (msgItem.getAudienceType() == AudienceType.SINGLE) {//单聊
			if (msgItem != null&&!TextUtils.isEmpty(msgItem.getAvaterUrl()) && !msgItem.getAvaterUrl().equals("0")) {
				mHfinalBitmap.display(holder.avatar, msgItem.getAvaterUrl(),iconWidth,iconWidth,ResUrlType.HEAD_PHOTO_GET);
			} else {
				holder.avatar.setImageResource(R.drawable.hf_defult_head);// 设置默认的头像
			}
		}else if(msgItem.getAudienceType() == AudienceType.GROUP){//群聊
			if (msgItem != null&&!TextUtils.isEmpty(msgItem.getAvaterUrl()) && !msgItem.getAvaterUrl().equals("0")) {
				mHfinalBitmap.display(holder.avatar, msgItem.getAvaterUrl(),iconWidth,iconWidth,ResUrlType.HEAD_PHOTO_GET);
			} else {
				holder.avatar.setImageResource(R.drawable.hf_defult_head);// 设置默认的头像
			}
		}else if(msgItem.getAudienceType() == AudienceType.AUDIENCE_AD){
			holder.avatar.setImageResource(R.drawable.hf_defult_channal_head);// 设置默认的头像
		}
		
		//头像点击事件
		if (msgItem.getAudienceType() == AudienceType.AUDIENCE_AD) {
			// Cleared explicitly so that a recycled row cannot keep a previous message's profile
			// listener.
			holder.avatar.setOnClickListener(null);
		}else {
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 跳转到选中好友的个人详情页
					if (msgItem.getAudienceId() == null || TextUtils.isEmpty(msgItem.getAudienceId())) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					// Required because the activity is started from the application context, which
					// is not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("AudienceId",msgItem.getFromId());
					HFApplication.getContext().startActivity(intent);
				}
			});
		}	
		// 区分消息类型
		MsgType msgType = msgItem.getMsgType();
		// msgType must be non-null here, since equals is called on it; types other than TEXT, JSON
		// and IMAGE leave the recycled body views unchanged.
		if (msgType.equals(MsgType.TEXT)) {
			holder.content.setVisibility(View.VISIBLE);
			holder.chatImg_rel.setVisibility(View.GONE);
			holder.chatVoice_rel.setVisibility(View.GONE);
			holder.channleView.setVisibility(View.GONE);
			holder.content.setText(msgItem.getContent());
		}else if(msgType.equals(MsgType.JSON)){
			holder.content.setVisibility(View.GONE);
			holder.chatImg_rel.setVisibility(View.GONE);
			// Within JSON messages, cmd 2 draws a channel card and cmd 3 is shown as plain text;
			// every other cmd is treated as a voice clip.
			if (msgItem.getCmd()==2) {
				holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);
				holder.chatVoice_rel.setVisibility(View.GONE);
				holder.channleView.setVisibility(View.VISIBLE);
				holder.channelTitleTv.setText(msgItem.getPropertyFirst());
					if (!TextUtils.isEmpty(msgItem.getContent())) {	
						// The channel picture path is the AD_GET base URL joined to the content
						// field with a slash.
						String urlPath=ResManager.getUpAndDownLoadUrl(ResUrlType.AD_GET)+"/"+msgItem.getContent();
						Log.e(TAG, "服务频道Url"+ urlPath);
						mHfinalBitmap.display(holder.channelImg, urlPath);
					}else {
						holder.channelImg.setImageResource(R.drawable.hf_defult_head);// 设置默认的频道图片
					}
				holder.channleView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intentChannel=new Intent(context, ChatChannelActivity.class);
						intentChannel.putExtra("msgItem", msgItem);
						context.startActivity(intentChannel);
						Log.e(TAG, "名字哪"+msgItem.getName());
					}
				});
			}else{
				if (msgItem.getCmd()==3) {//机器人消息，按文字显示
					holder.content.setVisibility(View.VISIBLE);
					holder.chatImg_rel.setVisibility(View.GONE);
					holder.chatVoice_rel.setVisibility(View.GONE);
					holder.channleView.setVisibility(View.GONE);
					holder.content.setText(msgItem.getContent());
				}else {
					holder.chatVoice_rel.setVisibility(View.VISIBLE);
					holder.channleView.setVisibility(View.GONE);
					//设置点击事件
					final String recordLocal = mList.get(position).getVoiceLocalUrl();
					if(fromId == MyUserUtil.getUserId()){
						holder.mVoickFlagImg.setImageResource(R.drawable.chatto_voice_playing_f3);
					}else{
						holder.mVoickFlagImg.setImageResource(R.drawable.chatfrom_group_voice_playing_f3);
					}
					int recordLength = 0;
					// propertyFirst carries the clip length in seconds as text; empty means 0, and
					// non-numeric text makes parseInt throw.
					if(!TextUtils.isEmpty(msgItem.getPropertyFirst())){
						recordLength = Integer.parseInt(msgItem.getPropertyFirst());
					}
					Log.e(TAG, "recordLength"+recordLength);
					// The label uses the raw text followed by two single quotes, so "12" shows as
					// 12''.
					holder.voiceSecTv.setText(msgItem.getPropertyFirst()+"''");
		
					// Clips of 5 seconds or less are widened to 5 so the bar stays tappable; on a
					// 1080-pixel-wide screen that is 1080*5/60 = 90 pixels.
					if (recordLength <= 5) {
						recordLength = 5;
					}
					// Bar width grows linearly with clip length, reaching full screen width at 60
					// seconds. For example, a 1080-pixel-wide screen and a 10-second clip give
					// 1080*10/60 = 180, which is used directly as the width in pixels.
					int viewWidth = HFUtil.getScreenResolutionWidth(context)*Math.min(recordLength, 60)/60;
					// A height of -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
					holder.chatVoice_rel.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, -2)); 
	
					// This shared flag is set to true on every bind of a voice row.
					GlobalVar.canRecordPlay = true;
					// Final copy of the flag icon so the click listener can hand it to playRecord
					// for the playing animation.
					final ImageView imgview = holder.mVoickFlagImg;
					holder.chatVoice_rel.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {					
							// chatFrom is true for clips received from others; it is passed to
							// playRecord with the row position.
							boolean chatFrom = false;
							if (fromId != MyUserUtil.getUserId())
							chatFrom = true;
							LinxunCoreUiHelper.playRecord(context, recordLocal, imgview, chatFrom,position);
							
						}
					});
				}	
			}
		}else if(msgType.equals(MsgType.IMAGE)){
			// While an image uploads it is dimmed with a semi-transparent black filter. The
			// percentage comes from the item's own progress when both contextId and progress are
			// non-zero; otherwise it is looked up by contextId in the shared progress map for
			// mixed groups or for other messages. If no key matches, the text keeps its previous
			// value.
			if(MsgState.SENDING == sendState){
				holder.chatImage.setColorFilter(Color.parseColor("#77000000"));
				holder.chatImgPbtv.setVisibility(View.VISIBLE);
				
				Log.e(TAG, "为什么百分比进度条不动,msgItem.getContextId()==="+msgItem.getContextId()+"infoModel.getClientContext()=="+msgItem.getContextId());
				//设置百分比
				if(msgItem.getContextId()!=0&&msgItem.getUploadProgress()!=0){
						holder.chatImgPbtv.setText(msgItem.getUploadProgress()+"%");
				}else if(msgItem.getAudienceType()== AudienceType.GROUP&&msgItem.getGroupType() == GroupType.MIX){
					for (long key : MyUserUtil.chatProgressMixMap.keySet()) {
						// The context id is turned into text and parsed back to a long before it
						// is compared with each map key.
						if (Long.parseLong(String.valueOf(msgItem.getContextId()))==key) {
							Log.e(TAG, "应该显示的百分数为"+String.valueOf(MyUserUtil.chatProgressMixMap.get(key)));
							holder.chatImgPbtv.setText(String.valueOf(MyUserUtil.chatProgressMixMap.get(key))+"%");
						}
					}
				}else {
					for (long key : MyUserUtil.chatProgressMsgMap.keySet()) {
						if (Long.parseLong(String.valueOf(msgItem.getContextId()))==key) {
							Log.e(TAG, "应该显示的百分数为"+String.valueOf(MyUserUtil.chatProgressMsgMap.get(key)));
							holder.chatImgPbtv.setText(String.valueOf(MyUserUtil.chatProgressMsgMap.get(key))+"%");
						}
					}
				}
	
			}else{
				// Resets the dimming and hides the percentage so that a recycled row does not keep
				// an upload overlay.
				holder.chatImage.setColorFilter(null);
				holder.chatImgPbtv.setVisibility(View.GONE);
			}
			holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);
			holder.content.setVisibility(View.GONE);// 隐藏文字内容
			holder.chatVoice_rel.setVisibility(View.GONE);
			holder.channleView.setVisibility(View.GONE);
			holder.chatImg_rel.setVisibility(View.VISIBLE);
			// 设置发送接收图片的显示
			if (msgItem.getLocalUrl() != null) {
				mHfinalBitmap.display(holder.chatImage, msgItem.getLocalUrl());
			} else {
				if (!TextUtils.isEmpty(msgItem.getContent())) {
					mHfinalBitmap.display(holder.chatImage, msgItem.getContent(), mScreenWidth / 3, mScreenHeight / 3,ResUrlType.CHAT_PIC_GET);
				}
			}
			//图片点击事件
			holder.chatImg_rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(context,ShowImageActivity.class);
						// The whole message item goes to the viewer as an extra, so MsgItem must
						// be Serializable or Parcelable for this overload to compile.
						intent.putExtra("msgItem", msgItem);//查看大图；									
						ChatAdapter.this.context.startActivity(intent);
				}
			});
			
		}
		return view;
	}

	public void setInfo(UploadInfoModel infoModel) {

	}
}

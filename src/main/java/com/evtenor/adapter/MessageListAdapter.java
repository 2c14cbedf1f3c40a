/*
 * Renders the conversation list, one row per MsgItem: an avatar chosen by conversation type, an
 * unread badge, the name, a formatted time, a one-line summary of the last message and its send
 * state. Every holder view is set on each bind, each branch showing or hiding its own views, so
 * recycled rows never keep another conversation's badge or state icons. getItem reads from the
 * same held list as the rows, full or filtered, so click positions match what is shown.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的adapter：每个会话一行，显示头像、未读条数、名字、最后一条消息及其时间和发送状态
 */
public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private HFinalBitmap mFinalBitmap;
	private List<MsgItem> mList;

	public MessageListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mFinalBitmap = HFinalBitmap.create(context);
	}

	/**
	 * Keeps the caller's list itself (the full or the filtered one); the caller refreshes with
	 * notifyDataSetChanged.
	 */
	public void setList(List<MsgItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		if (null == mList) {
			mList = new ArrayList<MsgItem>();
		}
		return mList.size();
	}

	/**
	 * Returns the MsgItem of the row as shown, so positions of a filtered list resolve correctly.
	 */
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MsgItem item = mList.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.communicate_message_list_fragment_item, null);
			holder.imgAvater = (ImageView) convertView.findViewById(R.id.message_list_avater);
			holder.tvCount = (TextView) convertView.findViewById(R.id.message_list_count_text);
			holder.tvTime = (TextView) convertView.findViewById(R.id.message_list_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.message_list_constants_name);
			holder.imgFail = (ImageView) convertView.findViewById(R.id.msg_last_send_fail);
			holder.imgSending = (ImageView) convertView.findViewById(R.id.msg_last_chat_send_img);
			holder.tvLastMsg = (TextView) convertView.findViewById(R.id.message_list_last_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 头像：单聊按头像id取图，群组和频道用默认头像
		AudienceType audienceType = item.getAudienceType();
		// Type is checked before the avatar id, so group and ad conversations always get their
		// fixed images even when an avatar id is present.
		if (audienceType == AudienceType.GROUP) {
			holder.imgAvater.setImageResource(R.drawable.hf_communicate_img_head_home);
		} else if (audienceType == AudienceType.AUDIENCE_AD) {
			holder.imgAvater.setImageResource(R.drawable.hf_defult_channal_head);
		} else if (!TextUtils.isEmpty(item.getAvaterUrl()) && !"0".equals(item.getAvaterUrl())) {
			int iconWidth = PictureSizeUtil.getPix(PictureSizeUtil.MY_AVATAR_ICON);
			mFinalBitmap.display(holder.imgAvater, item.getAvaterUrl(), iconWidth, iconWidth, ResUrlType.HEAD_PHOTO_GET);
		} else {
			holder.imgAvater.setImageResource(R.drawable.hf_defult_head);
		}

		// 未读条数，超过99条显示99+
		int unRead = item.getUnReCount();
		if (unRead > 0) {
			holder.tvCount.setVisibility(View.VISIBLE);
			// Example: 5 shows 5, 99 shows 99, 100 shows 99+; zero or a negative count hides the
			// badge.
			holder.tvCount.setText(unRead > 99 ? "99+" : String.valueOf(unRead));
		} else {
			holder.tvCount.setVisibility(View.GONE);
		}

		holder.tvName.setText(item.getName());
		// A time of 0 or less leaves the time blank instead of formatting it.
		holder.tvTime.setText(item.getMsgTime() > 0 ? HFTimeUtil.getFormatTime(item.getMsgTime()) : "");
		holder.tvLastMsg.setText(lastMsgContent(item));

		// 最后一条消息的发送状态
		MsgState state = item.getMsgState();
		// The state comes from the conversation's last message only, so earlier failed messages
		// show no icon here.
		if (state == MsgState.SENDING) {
			holder.imgSending.setVisibility(View.VISIBLE);
			holder.imgFail.setVisibility(View.GONE);
		} else if (state == MsgState.FAIL) {
			holder.imgSending.setVisibility(View.GONE);
			holder.imgFail.setVisibility(View.VISIBLE);
		} else {
			// Any other state, null included, hides both icons.
			holder.imgSending.setVisibility(View.GONE);
			holder.imgFail.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 最后一条消息的摘要：文字显示内容，图片和语音显示类型，频道显示标题
	 */
	private String lastMsgContent(MsgItem item) {
		MsgType type = item.getMsgType();
		if (type == MsgType.IMAGE) {
			return "[图片]";
		} else if (type == MsgType.JSON) {
			// JSON messages: cmd 2 is a channel card with its title in propertyFirst, cmd 3 is
			// plain text, anything else is a voice record.
			if (item.getCmd() == 2) {
				return item.getPropertyFirst();
			} else if (item.getCmd() == 3) {
				return item.getContent();
			} else {
				return "[语音]";
			}
		}
		// Any type other than IMAGE and JSON shows its content as is.
		return item.getContent();
	}

	static class ViewHolder {
		ImageView imgAvater;// 头像
		TextView tvCount;// 未读条数
		TextView tvTime;// 最后一条消息时间
		TextView tvName;// 会话名字
		ImageView imgFail;// 发送失败
		ImageView imgSending;// 发送中
		TextView tvLastMsg;// 最后一条消息
	}
}

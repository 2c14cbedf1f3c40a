/*
 * Shows a list of KindergartenModel schools, each row with a logo, a name and an address. Rows are
 * recycled through a ViewHolder in the view tag. Logos load through HFinalBitmap at a fixed square
 * size, with a bundled placeholder when a school has no logo URI. The list is supplied through
 * setList and held by reference.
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

import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class SchoolSelectAdapter extends BaseAdapter {
	private String TAG = getClass().getSimpleName();
	private LayoutInflater mLayoutInflater;
	private HFinalBitmap mFinalBitMap;
	private List<KindergartenModel> mList;

	public SchoolSelectAdapter(Context context) {
		mFinalBitMap = HFinalBitmap.create(context);
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces a null list with an empty one, so the widget sees zero rows instead of failing
	 * before setList is called; getItem and getView have no such guard and index mList directly.
	 */
	@Override
	public int getCount() {
		if (null == mList) {
			mList = new ArrayList<KindergartenModel>();
		}
		return mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		KindergartenModel mModel = mList.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.login_school_select_item, null);
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.login_school_img_icon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.login_school_name);
			holder.tvAdress = (TextView) convertView
					.findViewById(R.id.login_school_adress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Width and height both come from PictureSizeUtil.getPix(56), so the logo is requested as
		// a square.
		int logosize = PictureSizeUtil.getPix(56);
		// TextUtils.isEmpty treats both null and an empty URI as missing, so either case shows the
		// default head image instead of starting a load; setting the image here also overwrites
		// whatever a recycled row last showed.
		if (!TextUtils.isEmpty(mModel.getLogoUri())) {
			mFinalBitMap.display(holder.logoImg, mModel.getLogoUri(), logosize,
					logosize, ResUrlType.COVER_GET);
		} else {
			holder.logoImg.setImageResource(R.drawable.hf_defult_head);
		}
		holder.tvName.setText(mModel.getName());
		holder.tvAdress.setText(mModel.getAdress());

		return convertView;
	}

	static class ViewHolder {
		ImageView logoImg;
		TextView tvName;
		TextView tvAdress;
	}

	public void setList(List<KindergartenModel> mList) {
		this.mList = mList;
	}

}

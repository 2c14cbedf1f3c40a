/*
 * Pages through a list of month models in a ViewPager, one page per entry. setPicList swaps in a
 * new list and calls notifyDataSetChanged, and getItemPosition then makes every live page rebuild
 * through instantiateItem. Each page is inflated from baby_home_item and labelled with its month
 * in Chinese and English. It shows the model's cover photo and opens BabyMonthActivity with that
 * model when the image is tapped, and destroyItem removes the page view from the pager.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResUrlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Baby模块的Adapter
 */
public class BabyImgAdapter extends PagerAdapter {

	/**
	 * Null until setPicList or the first getCount call, which puts an empty list here so the pager
	 * sees zero pages.
	 */
	private List<BabyMonthModel> mMonthList;

	private Context context;
	private HFinalBitmap mHFinalBitmap;
	private String TAG = this.getClass().getSimpleName();

	/**
	 * Indexed by month minus one, in step with monthChinese; both arrays hold twelve entries.
	 */
	private static final String[] monthEngsish = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };
	private static final String[] monthChinese = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	public BabyImgAdapter(Context context) {
		mHFinalBitmap = HFinalBitmap.create(context);
		this.context = context;
	}

	/**
	 * num is a 1-based month: 1 gives index 0, so the labels become 一 followed by the
	 * baby_home_item_month string, and January; a value outside 1 to 12 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void initView(TextView tvMonth, TextView tvEngMonth, int num) {
		tvMonth.setText(monthChinese[num - 1] + context.getResources().getString(R.string.baby_home_item_month));
		tvEngMonth.setText(monthEngsish[num - 1]);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {

		if (mMonthList == null) {
			mMonthList = new ArrayList<BabyMonthModel>();
		}
		return mMonthList.size();

	}

	@Override
	public int getItemPosition(Object object) {
		// Returns POSITION_NONE, so notifyDataSetChanged rebuilds pages already created and
		// their month labels and covers follow the current list.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.baby_home_item, null);
		final ImageView img = (ImageView) view.findViewById(R.id.baby_home_item_img);

		TextView tvMonth = (TextView) view.findViewById(R.id.baby_home_item_month);
		TextView tvEngMonth = (TextView) view.findViewById(R.id.baby_home_item_month_English);

		initView(tvMonth, tvEngMonth, mMonthList.get(position).getMonth());

		Log.e(TAG, mMonthList.get(position).getCoverPhotoId() + "....");
		// The cover photo id is turned into a string and handed with ResUrlType.BABY_GET to
		// HFinalBitmap, which fills img.
		mHFinalBitmap.display(img, mMonthList.get(position).getCoverPhotoId() + "", ResUrlType.BABY_GET);

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BabyMonthActivity.class);
				// Read at click time; setPicList rebuilds the pages, so it matches the page shown.
				intent.putExtra("model", (Serializable) mMonthList.get(position));
				context.startActivity(intent);
			}
		});

		((ViewPager) container).addView(view, 0);
		// The inflated view itself is the page key: isViewFromObject matches it with equals, and
		// destroyItem casts it back to a View to remove it.
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	public void setPicList(List<BabyMonthModel> mMonthList) {
		this.mMonthList = mMonthList;
		notifyDataSetChanged();
	}

}

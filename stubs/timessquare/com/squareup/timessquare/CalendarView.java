/*
 * Stand-in for com.squareup.timessquare.CalendarView. No published android-times-square release
 * has this class (the app was built against a modified copy), so this month-grid view is written
 * from its two callers, jnxq/activity/CalendarDialog.java and BabyMonthActivity.java: one month
 * of day cells under a title with arrows to the previous and next month, one selected day, and
 * up to three kinds of marks per day (drawn as dots of three colours; the callers use the first
 * for photos already read and the second for unread ones, and all three false to clear).
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends View {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	public interface OnMonthChangedListener {
		void onChangedToNextMonth(Date date);

		void onChangedToPreMonth(Date date);
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	/** Dot colours of the three mark kinds. */
	private static final int[] MARK_COLORS = { 0xff4caf50, 0xffe53935, 0xff1e88e5 };
	private static final int SELECTED_COLOR = 0xff3a7bd5;

	/** First day of the month shown, at midnight. */
	private final Calendar mMonth = Calendar.getInstance();
	/** The selected day, or null. */
	private Calendar mSelected;
	/** Marks by day, keyed year * 10000 + month * 100 + day. */
	private final Map<Integer, boolean[]> mMarks = new HashMap<Integer, boolean[]>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private OnDateSelectedListener mDateListener;
	private OnMonthChangedListener mMonthListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		showMonthOf(mMonth);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mDateListener = listener;
	}

	public void setOnMonthChangedListener(OnMonthChangedListener listener) {
		mMonthListener = listener;
	}

	/**
	 * Gives every date of the list that lies in the month (year, month; month 0-based as in
	 * Calendar.MONTH) the three marks; dates of other months are skipped.
	 */
	public void markDatesOfMonth(int year, int month, boolean mark1, boolean mark2, boolean mark3,
			List<Calendar> dates) {
		for (Calendar c : dates) {
			if (c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != month) {
				continue;
			}
			if (mark1 || mark2 || mark3) {
				mMarks.put(key(c), new boolean[] { mark1, mark2, mark3 });
			} else {
				mMarks.remove(key(c));
			}
		}
		invalidate();
	}

	public void updateDataSetChanged() {
		invalidate();
	}

	/** Selects the day and shows its month, without calling the listener. */
	public void selectDate(Date date) {
		mSelected = Calendar.getInstance();
		mSelected.setTime(date);
		showMonthOf(mSelected);
		invalidate();
	}

	private void showMonthOf(Calendar c) {
		mMonth.clear();
		mMonth.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
	}

	private static int key(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private float titleHeight() {
		return 44 * mDensity;
	}

	private float weekHeight() {
		return 28 * mDensity;
	}

	private float cellHeight() {
		return Math.min(getWidth() / 7f, 44 * mDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (7 * 44 * mDensity), widthMeasureSpec);
		float cell = Math.min(width / 7f, 44 * mDensity);
		int height = (int) (titleHeight() + weekHeight() + 6 * cell);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float cellW = w / 7f;
		float cellH = cellHeight();
		float top = titleHeight() + weekHeight();

		canvas.drawColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);

		// Title with the arrows to the previous and next month.
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextSize(17 * mDensity);
		mPaint.setColor(0xff333333);
		float baseline = titleHeight() / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月", w / 2, baseline, mPaint);
		mPaint.setColor(SELECTED_COLOR);
		mPaint.setTextSize(22 * mDensity);
		baseline = titleHeight() / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText("‹", cellW / 2, baseline, mPaint);
		canvas.drawText("›", w - cellW / 2, baseline, mPaint);

		// Week day names.
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(12 * mDensity);
		mPaint.setColor(0xff999999);
		baseline = titleHeight() + weekHeight() / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_NAMES[i], cellW * i + cellW / 2, baseline, mPaint);
		}

		// Day cells.
		Calendar today = Calendar.getInstance();
		Calendar day = (Calendar) mMonth.clone();
		int offset = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		mPaint.setTextSize(15 * mDensity);
		float dot = 2.5f * mDensity;
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			int index = offset + d - 1;
			float cx = cellW * (index % 7) + cellW / 2;
			float cy = top + cellH * (index / 7) + cellH / 2;
			boolean selected = mSelected != null && key(mSelected) == key(day);
			if (selected) {
				mPaint.setColor(SELECTED_COLOR);
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2 - 2 * mDensity, mPaint);
				mPaint.setColor(Color.WHITE);
			} else if (key(today) == key(day)) {
				mPaint.setColor(SELECTED_COLOR);
			} else {
				mPaint.setColor(0xff333333);
			}
			canvas.drawText(String.valueOf(d), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);

			boolean[] marks = mMarks.get(key(day));
			if (marks != null) {
				int n = 0;
				for (boolean m : marks) {
					if (m) {
						n++;
					}
				}
				float x = cx - (n - 1) * dot * 1.5f;
				for (int k = 0; k < marks.length; k++) {
					if (marks[k]) {
						mPaint.setColor(selected ? Color.WHITE : MARK_COLORS[k]);
						canvas.drawCircle(x, cy + cellH * 0.3f, dot, mPaint);
						x += dot * 3;
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		float cellW = getWidth() / 7f;
		if (y < titleHeight()) {
			if (x < cellW * 1.5f) {
				mMonth.add(Calendar.MONTH, -1);
				invalidate();
				if (mMonthListener != null) {
					mMonthListener.onChangedToPreMonth(mMonth.getTime());
				}
			} else if (x > getWidth() - cellW * 1.5f) {
				mMonth.add(Calendar.MONTH, 1);
				invalidate();
				if (mMonthListener != null) {
					mMonthListener.onChangedToNextMonth(mMonth.getTime());
				}
			}
			return true;
		}
		float top = titleHeight() + weekHeight();
		if (y < top) {
			return true;
		}
		int index = (int) ((y - top) / cellHeight()) * 7 + (int) (x / cellW);
		int d = index - (mMonth.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		if (d < 1 || d > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		Calendar picked = (Calendar) mMonth.clone();
		picked.set(Calendar.DAY_OF_MONTH, d);
		Calendar old = mSelected;
		mSelected = picked;
		invalidate();
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		if (mDateListener != null) {
			// Picking another day moves the selection away from the old one.
			if (old != null && key(old) != key(picked)) {
				mDateListener.onDateUnselected(old.getTime());
			}
			mDateListener.onDateSelected(picked.getTime());
		}
		return true;
	}
}

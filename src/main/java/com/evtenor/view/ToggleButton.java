package com.evtenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮（设置页的声音开关）：圆角底条加一个圆形滑块，开时底条为绿色、滑块在右。
 * 点击切换状态并回调 {@link OnToggleChanged}；setToggleOn/setToggleOff 只设置状态，不回调。
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = 0xff4ebb7f;
	private static final int OFF_COLOR = 0xffcccccc;
	private static final int SPOT_COLOR = 0xffffffff;

	private boolean mToggleOn;
	private OnToggleChanged mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/** 切换开关状态并回调 */
	public void toggle() {
		mToggleOn = !mToggleOn;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(mToggleOn);
		}
	}

	public void setToggleOn() {
		mToggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mToggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = h / 2;
		float border = Math.max(1, h / 15);
		mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);

		mPaint.setColor(mToggleOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float cx = mToggleOn ? mRect.right - radius : mRect.left + radius;
		mPaint.setColor(SPOT_COLOR);
		canvas.drawCircle(cx, mRect.centerY(), radius - border, mPaint);
	}
}

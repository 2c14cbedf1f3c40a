/*
 * GridView that swallows every ACTION_MOVE touch event before dispatch and reports it as handled.
 * As a result it never scrolls by dragging, and only the other touch actions reach its children
 * and handlers.
 */
package com.evtenor.view.selectimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GrapeGridview extends GridView {

	public GrapeGridview(Context context) {
		super(context);
	}

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GrapeGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
}

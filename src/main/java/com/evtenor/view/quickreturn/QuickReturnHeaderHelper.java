/*
 * Builds a frame that stacks a MyListView with a header pinned to the top and a footer pinned to
 * the bottom, and slides both out of view by changing their margins as the list scrolls. Callers
 * set the header and footer views and then call createView. createView measures both views,
 * inflates the container and wires a ListViewScrollObserver whose deltas feed onNewScroll and
 * onNewFootScroll. headerTop and footBottom hold the current offsets, kept between 0 (fully shown)
 * and minus the measured height (fully hidden). snap reports whether headerTop equals the list's
 * accumulated scroll position.
 */
package com.evtenor.view.quickreturn;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.evtenor.jnxq.activity.R;
import com.evtenor.view.MyListView;

public class QuickReturnHeaderHelper implements ViewTreeObserver.OnGlobalLayoutListener {
	
	//ANIMATION_DURATION动画的持续时间
    private static final long ANIMATION_DURATION = 400;
    
    protected static final String TAG = "QuickReturnHeaderHelper";
    
    /**
     * Starts as the header's measured wrap-content height. onGlobalLayout may replace it once with
     * the dummy header's laid-out height.
     */
    private int headerHeight;
    private int footHeight;
    private int footBottom;//当控件不可见的时候可见的y方向offset
    private int headerTop;//当控件不可见的时候可见的y方向offset
    private int headerResId;
    private MyListView listView;
    private View realHeader;
    private View footView;
    private View dummyHeader;
    private boolean scrollingUp;
    /**
     * Cleared by the first onGlobalLayout that sees a nonzero dummy height, so headerHeight is
     * replaced at most once.
     */
    private boolean waitingForExactHeaderHeight = true;
    private FrameLayout.LayoutParams footViewLayoutParams;
    private FrameLayout.LayoutParams realHeaderLayoutParams;
    private Animation animation;
    private Context context;
    private LayoutInflater inflater;
    private int contentResId;
    private View content;
    private ViewGroup root;
	private OnSnappedChangeListener onSnappedChangeListener;
	/**
	 * Starts true. snap calls the listener only when this value flips.
	 */
	private boolean snapped = true;
	/**
	 * The latest back-at-row-0 flag from the scroll observer. onScrollIdle reads it.
	 */
	private boolean isFirst;
    
	
    public static interface OnSnappedChangeListener {
    	/**
    	 * 告诉客户端>
    	 * @param snapped
    	 */
        void onSnappedChange(boolean snapped);
    }

    /**
     * 创建QuickReturnHeaderHelper,其中出现了3个对象一个listView用来显示数据，一个footView和一个realHeader用来动态显示和隐藏。
     * @param context
     * @param contentResId 该对象的根布局Id
     */
    public QuickReturnHeaderHelper(Context context, int contentResId) {
        this.context = context;
        this.contentResId = contentResId;
    }

    private void animateHeader(final float start, final float end) {
    	Log.e(TAG, "animateHeader");
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (animation != null) {
            realHeader.clearAnimation();
            animation = null;
        }
    }

    private void hideHeader() {
        animateHeader(headerTop, -headerHeight);
    }

    private void onScrollIdle(boolean isScrollCompleted){
        // Acts only when the header is partly hidden and not snapped. Example: with headerHeight
        // 120, a headerTop of -40 qualifies, while 0 with snapped true, or -120, does not.
        if (!snapped && headerTop <= 0 && headerTop > -headerHeight) {//means not at top and not at bottom.
        	if (isScrollCompleted) {//hide anyway
                hideHeader();
            } else if(isFirst){
                realHeader.setVisibility(View.VISIBLE);
            } else if (!scrollingUp){ // 向上移动的时候的问题，去掉这种影响
                realHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    private void snap(boolean snapped) {
    	
        // Repeated calls with the same value are ignored, so the listener hears only real changes.
        if (this.snapped != snapped) {
            this.snapped = snapped;
            
            if (onSnappedChangeListener != null) {
                onSnappedChangeListener.onSnappedChange(this.snapped);
            }

            Log.v(TAG, "snapped=" + this.snapped);
        }
    }

    /**
     * 创建ListView
     */
    public void createListView(){
    	// Relies on the inflater, layout params and headerHeight that createView prepares, so it
    	// must run after them.
    	root = (FrameLayout) inflater.inflate(R.layout.qrh__listview_container, null);
        listView = (MyListView) root.findViewById(R.id.baby_month_ListView);
        // This registration is how onGlobalLayout later reads the dummy header's real height.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        new ListViewScrollObserver(listView).setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
            @Override
            public void onScrollIdle(boolean isScrollCompleted) {
            	QuickReturnHeaderHelper.this.onScrollIdle(isScrollCompleted);
            }
			@Override
			public void onScrollUpDownChanged(int offsetY,
					int scrollPosition, boolean isChange, boolean isFirst) {
				//加入isFirst 按时，offsetY,依然在变换
				QuickReturnHeaderHelper.this.onNewScroll(offsetY,isFirst);
				QuickReturnHeaderHelper.this.onNewFootScroll(offsetY,isFirst);
	            // The header counts as snapped only when its offset equals the observer's running
	            // total, for example both 0 at the top of the list.
	            snap(headerTop == scrollPosition);
			}
        });
        
        // Added after the list, so the footer and then the header are drawn over it.
        root.addView(footView, footViewLayoutParams);
        root.addView(realHeader, realHeaderLayoutParams);
       
        dummyHeader = new View(context);

        // Sized from headerHeight. onGlobalLayout reads its actual height once it has been laid
        // out with a nonzero height.
        AbsListView.LayoutParams dummyHeaderLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        dummyHeader.setLayoutParams(dummyHeaderLayoutParams);
        
    }
    
    /**
     * 创建View，并对View采取相应的操作
     * @return
     */
    public View createView() {
        // Order matters: the inflater, both layout params and both measured heights must exist
        // before createListView uses them.
        inflater = LayoutInflater.from(context);
        //realHeader的LayoutParams
        realHeaderLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        realHeaderLayoutParams.gravity = Gravity.TOP;
    	//footView的LayoutParams
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs let the footer report its natural height, which onNewFootScroll uses
        // as the fully hidden limit.
        footView.measure(w, h);
        footHeight = footView.getMeasuredHeight();
        footViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footViewLayoutParams.gravity = Gravity.BOTTOM;
        w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        realHeader.measure(w, h);
        // The header's wrap-content height, measured with an UNSPECIFIED spec.
        headerHeight = realHeader.getMeasuredHeight();
        createListView();
        return root;
    }
    
    @Override
    public void onGlobalLayout() {
        // The 0 < check skips layout passes that run before the dummy header has a height.
        if (waitingForExactHeaderHeight && 0 < dummyHeader.getHeight()) {
            headerHeight = dummyHeader.getHeight();
            waitingForExactHeaderHeight = false;
            ViewGroup.LayoutParams dummyHeaderLayoutParams = dummyHeader.getLayoutParams();
            dummyHeaderLayoutParams.height = headerHeight;
            dummyHeader.setLayoutParams(dummyHeaderLayoutParams);
        }
    }

    /**
     * 第一个参数表示方向和偏移量。
     * @param delta
     * onNewFootScroll中采用delta作为footBottom的变化量主要有一个基本的原则，上移是delta小于0下移时delta大于0
     */
    public void onNewFootScroll(int delta,boolean isFirst) {
    	this.isFirst = isFirst;
        cancelAnimation();
        // Positive deltas are cut so footBottom never rises above 0, and negative ones so it never
        // falls below -footHeight. A zero delta returns with no change. Example: with footHeight
        // 80 and footBottom -70, a delta of -30 becomes -10, which leaves -80.
        if (0 < delta){
              if (footBottom+delta > 0){
                  delta = -footBottom;
              }
        }
            else{
	        	if (delta < 0){
	               if (footBottom+delta < -footHeight){
	                  delta = -(footHeight+footBottom);
	               }
	        }
            else{
	            return;
	        }
        }
        // Set after clamping, so a delta cut down to 0 counts as not scrolling up.
        scrollingUp = delta<0;
        footBottom += delta;
        Log.e(TAG, "footBottom=" + footBottom + "delta=" + delta);
        // Back at row 0, the footer is forced fully visible whatever the delta was.
        if(this.isFirst){
        	footBottom = 0;
        }
        /* 当为负数的时候给出一个比较大的负数，现实一个不与父容器重合的高度
         * (footViewLayoutParams.bottomMargin + footHeight > footHeight)
         * bottom设置为负数的时候可以出现占位,但是需要注意的是此时要保证，高度和parent的高度一样
         * 此时height不能为wrap！！！
         */
        if(footBottom < -400){
        	 footBottom = -350;
        }
        // Setting layout params requests a new layout, so it is done only when the margin actually
        // changes.
        if (footViewLayoutParams.bottomMargin != footBottom) {//如果Layout的下边界和footBottom不等的时候，就需要更新。
            footViewLayoutParams.bottomMargin = footBottom;
            footView.setLayoutParams(footViewLayoutParams);
        }
    }
    
    /**
     * 第一个参数表示方向和偏移量。
     * @param delta
     * onNewScroll中采用delta作为headerTop的变化量主要有一个基本的原则，上移是delta小于0下移时delta大于0
     */
    public void onNewScroll(int delta,boolean isFirst) {
    	this.isFirst = isFirst;
        cancelAnimation();
        // Uses the same clamping as onNewFootScroll, on headerTop and headerHeight. Example: with
        // headerHeight 120 and headerTop -100, a delta of +150 would pass 0, so it becomes 100 and
        // headerTop ends at 0.
        if (0 < delta){
              if (headerTop+delta > 0){
                  delta = -headerTop;
              }
        }
            else{
	        	if (delta < 0){
	               if (headerTop+delta < -headerHeight){
	                  delta = -(headerHeight+headerTop);
	               }
	        }
            else{
	            return;
	        }
        }
        scrollingUp = delta<0;
        headerTop += delta;
        // Back at row 0, the header is forced fully shown.
        if(this.isFirst){
        	headerTop = 0;
        }
        /* 当为负数的时候给出一个比较大的负数，现实一个不与父容器重合的高度
         * (realHeaderLayoutParams.topMargin + headerHeight > headerHeight)
         * top设置为负数的时候可以出现占位,但是需要注意的是此时要保证，高度和parent的高度一样
         * 此时height不能为wrap！！！
         */
        if(headerTop < -400){
        	 headerTop = -350;
        }
        Log.e(TAG,"headerTop" + headerTop);
        if (realHeaderLayoutParams.topMargin != headerTop) {//如果Layout的上边界和headerTop不等的时候，就需要更新。
            realHeaderLayoutParams.topMargin = headerTop;
            realHeader.setLayoutParams(realHeaderLayoutParams);
        }
    }

    /**
     * Must be called before createView, which measures this view and adds it to the frame.
     */
    public void setFootView(View footView) {
		this.footView = footView;
	}
    public void setOnSnappedChangeListener(OnSnappedChangeListener onSnappedChangeListener) {
        this.onSnappedChangeListener = onSnappedChangeListener;
    }
    
	/**
	 * Must be called before createView, which measures this view, adds it to the frame and takes
	 * headerHeight from it.
	 */
	public void setRealHeader(View realHeader) {
		this.realHeader = realHeader;
	}

	public void showHeader() {
		Log.e("", "showHeader");
        animateHeader(headerTop, 0);
    }

}

/*
 * Turns AbsListView scroll callbacks into pixel deltas and a running scroll position. It does this
 * by comparing the first visible child's top and height with the values saved at the previous
 * callback. The constructor registers the object on the list, so it replaces any scroll listener
 * set before it. Each onScroll reports the delta, the accumulated position, whether whole rows
 * were skipped, and whether row 0 is first again. onScrollStateChanged reports only the move to
 * idle, together with whether the last row is on screen.
 */
package com.evtenor.view.quickreturn;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewScrollObserver implements AbsListView.OnScrollListener {

    private int lastFirstVisibleItem;
    private int lastTop;
    private int lastHeight;
    /**
     * Sum of all reported deltas since construction. It starts at 0 and turns negative as the
     * content moves up the screen.
     */
    private int scrollPosition;
    private OnListViewScrollListener listener;

    public ListViewScrollObserver(ListView listview) {
        listview.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	
    		// True when row 0 is the first visible row and the top saved at the previous callback
    		// was above zero.
    		boolean isFirst = firstVisibleItem == 0 && lastTop > 0;
    		
	        View top = view.getChildAt(0);
	        if (top != null) {
	            int newTop = top.getTop();
	            int newHeight = top.getHeight();
	            int passed;
	            int offsetY;
	            
	            if (lastFirstVisibleItem == firstVisibleItem) {
	                //same of item
	                offsetY = lastTop - newTop;
	                passed = 0;
	            } else if (firstVisibleItem > lastFirstVisibleItem) {
	                //scroll up
	                passed = firstVisibleItem - lastFirstVisibleItem - 1;
	                // Example: going from row 3 (top -20, height 100) to row 5 (top -10, height
	                // 100) gives passed = 1 and offsetY = 100 + 100 - 20 + 10 = 190. Skipped rows
	                // are assumed to be as tall as the new first row.
	                offsetY = passed * newHeight + lastHeight + lastTop - newTop;
	            } else {
	                //scroll down
	                passed = lastFirstVisibleItem - firstVisibleItem - 1;
	                // Example: going from row 5 (top -10) back to row 4 (top -30, height 100)
	                // gives passed = 0 and offsetY = -10 - (100 - 30) = -80, so the reported delta
	                // is +80.
	                offsetY = -(passed * newHeight) + lastTop - (newHeight + newTop);
	            }
	
	            // true when whole items were skipped between two callbacks
	            boolean scrolled = passed > 0;
	            // The sign is flipped so that content moving down the screen produces a positive
	            // delta and raises the position.
	            scrollPosition += -offsetY;
	            if(listener != null){
	            	listener.onScrollUpDownChanged(-offsetY, scrollPosition, scrolled, isFirst);
	            }
	
	            lastFirstVisibleItem = firstVisibleItem;
	            lastTop = newTop;
	            lastHeight = top.getHeight();
	        }
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// True when the adapter's last row is at least partly visible.
    	boolean isScrollCompleted = view.getLastVisiblePosition() == view.getCount() - 1;
    	if((null!=listener)&&(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)){
    		listener.onScrollIdle(isScrollCompleted);
    	}
    }

    public void setOnScrollUpAndDownListener(OnListViewScrollListener listener){
    	this.listener = listener;
    }
    /**
     * isChange receives the rows-skipped flag from onScroll, and isFirst receives the
     * back-at-row-0 flag.
     */
    public static interface OnListViewScrollListener{
    	abstract public void 	 onScrollUpDownChanged(int offsetY,int scrollPosition,boolean isChange,boolean isFirst);
    	abstract public void  onScrollIdle(boolean isScrollCompleted);
    }
}

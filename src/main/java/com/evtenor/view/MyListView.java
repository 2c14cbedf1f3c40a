/*
 * A ListView with pull-to-refresh and load-more. The header is always added in init and hidden by
 * a top padding of minus its height. onTouchEvent changes that padding while the user drags down
 * at the top, moving through the DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING states.
 * The footer is added on the first setCanLoadMore(true), and load-more starts on a footer tap or
 * when scrolling stops at the last position. Callers must call onRefreshComplete and
 * onLoadMoreComplete when their work ends, because the refresh state and mLoading block further
 * gestures until reset.
 */
package com.evtenor.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 
 * 头部的刷新视图始终作为第一个HeaderView加入(未下拉时高度为0),所以列表位置比数据下标多1;
 * 调用setCanLoadMore(true)后底部加入“加载更多”视图。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉距离与头部露出距离的比例
	private static final int RATIO = 3;

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * Natural height of the header, measured once in init; the hidden position and all pull
	 * offsets are based on it.
	 */
	private int mHeadHeight;
	private int mHeadState = DONE;

	private View mEndRootView;
	private View mEndContent;
	private ProgressBar mEndProgressBar;
	private TextView mEndTextView;
	/**
	 * True from startLoadMore until onLoadMoreComplete; while it is set, further loads and pull
	 * gestures are ignored.
	 */
	private boolean mLoading = false;

	private boolean mCanRefresh = false;
	private boolean mCanLoadMore = false;
	private boolean mAutoLoadMore = true;
	/** 底部视图是否允许显示 */
	protected boolean mEndFootVisible = true;

	// 下拉手势
	private boolean mRecording = false;
	private boolean mPulling = false;
	/**
	 * Finger Y from which the pull distance is counted. It is reset when the list first reaches
	 * the top during a move.
	 */
	private int mStartY;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private OnScrollListener mScrollListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.pull_to_refresh_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with unconstrained specs before it has a parent, so mHeadHeight is its full
		// content height.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		changeHeadViewByState(DONE);
		addHeaderView(mHeadView, null, false);

		mEndRootView = inflater.inflate(R.layout.pull_to_refresh_load_more, null);
		mEndRootView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the footer's first child is hidden and shown, so the footer itself stays in the
		// list once added.
		mEndContent = ((ViewGroup) mEndRootView).getChildAt(0);
		mEndProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		mEndRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 非自动加载时点击底部加载
				if (mCanLoadMore && !mAutoLoadMore) {
					startLoadMore();
				}
			}
		});

		// Uses super because this class's own setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * 外部的滚动监听也由本类转发,自己的加载更多判断不会被替换掉
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/**
	 * 是否可以加载更多,第一次开启时加入底部视图
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// Adds only when no footer exists at all, so repeated calls never add it twice; a footer
		// added by a caller first also keeps this one out.
		if (canLoadMore && getFooterViewsCount() == 0) {
			addFooterView(mEndRootView, null, false);
		}
		changeEndViewByState();
	}

	/**
	 * 是否滑到底部时自动加载更多(否则点击底部加载)
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
		changeEndViewByState();
	}

	/**
	 * 刷新完成,收起头部
	 */
	public void onRefreshComplete() {
		// The time stamp changes only after a real refresh; the header collapses in every case.
		if (mHeadState == REFRESHING) {
			mLastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		}
		changeHeadViewByState(DONE);
	}

	/**
	 * 加载更多完成,恢复底部视图
	 */
	public void onLoadMoreComplete() {
		mLoading = false;
		changeEndViewByState();
	}

	private void startLoadMore() {
		// Ignored while a load runs or a refresh is in progress, so a listener never gets
		// overlapping calls.
		if (mLoading || mHeadState == REFRESHING) {
			return;
		}
		mLoading = true;
		changeEndViewByState();
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		} else {
			// Without a listener the load finishes at once, so mLoading never stays set.
			onLoadMoreComplete();
		}
	}

	/**
	 * 底部视图,只在可以加载更多时显示
	 */
	protected void changeEndViewByState() {
		if (!mCanLoadMore || !mEndFootVisible) {
			mEndContent.setVisibility(View.GONE);
			return;
		}
		mEndContent.setVisibility(View.VISIBLE);
		if (mLoading) {
			mEndProgressBar.setVisibility(View.VISIBLE);
			mEndTextView.setText(R.string.p2refresh_doing_end_refresh);
		} else {
			mEndProgressBar.setVisibility(View.GONE);
			mEndTextView.setText(mAutoLoadMore ? R.string.p2refresh_end_load_more
					: R.string.p2refresh_end_click_load_more);
		}
	}

	private void changeHeadViewByState(int state) {
		mHeadState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setImageResource(R.drawable.pull_to_refresh_arrow_down);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setImageResource(R.drawable.pull_to_refresh_arrow_up);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			// A zero top padding shows the whole header; PULL_TO_REFRESH and RELEASE_TO_REFRESH
			// leave the padding to onTouchEvent.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			// A negative padding equal to the header's height pushes it fully above the top edge.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setImageResource(R.drawable.pull_to_refresh_arrow_down);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing or loading, or when refresh is off, touches go straight to the normal
		// list handling.
		if (!mCanRefresh || mHeadState == REFRESHING || mLoading) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPulling = false;
			// Position 0 is the header, so this means the list is scrolled to its top.
			mRecording = getFirstVisiblePosition() == 0;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRecording && getFirstVisiblePosition() == 0) {
				// 列表滚回顶部后开始记录
				mRecording = true;
				mStartY = y;
			}
			if (mRecording) {
				// With header height 60, a finger 90px below mStartY gives offset 30, padding -30
				// and PULL_TO_REFRESH. At 180px the offset reaches 60, the padding becomes 0 and
				// the state becomes RELEASE_TO_REFRESH.
				int offset = (y - mStartY) / RATIO;
				if (offset > 0 && getFirstVisiblePosition() == 0) {
					if (!mPulling) {
						// 开始下拉,取消列表自己的按下和滚动
						mPulling = true;
						// A copy of this event turned into ACTION_CANCEL ends the list's own press
						// and scroll tracking, so it does not also scroll or click.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
					int state = offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (state != mHeadState) {
						changeHeadViewByState(state);
					}
					// The event is consumed, so the list does not scroll while the header is
					// pulled.
					return true;
				} else if (mPulling) {
					// 推回去了
					changeHeadViewByState(DONE);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			if (mPulling) {
				mPulling = false;
				// Only a release past the full header height starts a refresh; a shorter pull
				// collapses back.
				if (mHeadState == RELEASE_TO_REFRESH) {
					changeHeadViewByState(REFRESHING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					} else {
						onRefreshComplete();
					}
				} else {
					changeHeadViewByState(DONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// 停在最底部时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && mCanLoadMore && mAutoLoadMore
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so this runs once scrolling stops with the
			// last row, the footer when present, in view.
			startLoadMore();
		}
	}
}

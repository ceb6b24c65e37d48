/*
 * Adds load-more to SwipeRefreshLayout. After inflation it listens to its last child's scrolling
 * if that child is a ListView. onScroll records whether the last row is visible, and when a scroll
 * stops there, onScrollStateChanged sets loading and calls onLoad. The caller must call
 * setLoading(false) when its load ends, or no later load starts.
 */
package com.norlafen.norlafen.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull to refresh that also loads more: when a scroll of its list comes to rest on the last row, and
 * loading is allowed and not already running, it calls OnLoadListener.onLoad().
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
	private ListView listView;
	private OnLoadListener onLoadListener;
	private boolean loadble = true;
	private boolean loading = false;
	private boolean atEnd = false;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only a ListView as last child is watched; otherwise load-more never fires.
		if (getChildAt(getChildCount() - 1) instanceof ListView) {
			listView = (ListView) getChildAt(getChildCount() - 1);
			listView.setOnScrollListener(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load also waits while a pull refresh is running.
		if (scrollState == SCROLL_STATE_IDLE && atEnd && loadble && !loading && !isRefreshing()
				&& onLoadListener != null) {
			setLoading(true);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 10 rows, first position 6 and 4 rows visible, 6+4>=10 gives true; an empty list is
		// never at the end.
		atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		onLoadListener = loadListener;
	}

	public void setLoadble(boolean loadble) {
		this.loadble = loadble;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public interface OnLoadListener {
		void onLoad();
	}
}

/*
 * Asks a listener to load more rows once a vertical scroll brings the last item of a list laid out
 * by a LinearLayoutManager into view; scrolls with no vertical movement are ignored.
 */
package com.tf1.conso.global;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tf1.conso.listener.TCEndlessRecyclerListener;

public class TCEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	private LinearLayoutManager mLinearLayoutManager;
	private TCEndlessRecyclerListener mEndlessRecyclerListener;

	private int mVisibleItemCount, mTotalItemCount, mPastVisibleItems;

	public TCEndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager,
			TCEndlessRecyclerListener endlessRecylerListener, RecyclerView recyclerView) {

		mLinearLayoutManager = linearLayoutManager;
		mEndlessRecyclerListener = endlessRecylerListener;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

		super.onScrolled(recyclerView, dx, dy);

		if (dy != 0) {
			checkLastItemVisibility();
		}

	}

	public void checkLastItemVisibility() {

		mVisibleItemCount = mLinearLayoutManager.getChildCount();
		mTotalItemCount = mLinearLayoutManager.getItemCount();
		mPastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();

		// Example: with 20 items, first visible position 15 and 5 rows on screen, 15 + 5 >= 20, so
		// more are requested; the isLoading check keeps later scroll events from firing a second
		// request while one is running.
		if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
			if (!mEndlessRecyclerListener.isLoading()) {
				mEndlessRecyclerListener.onLoadMore();
			}
		}

	}
}

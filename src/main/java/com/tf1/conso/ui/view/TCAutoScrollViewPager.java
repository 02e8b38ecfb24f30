/*
 * Wraps the auto-scrolling pager that shows home highlights and adds paging: once the user lands
 * on the last slide, it fetches the next page of highlights from the API and hands it to the
 * slider adapter. initialize must run before the view is attached, because onAttachedToWindow and
 * the page listener read the loading view, highlight list and offer it stores. mCall is the single
 * in-flight request, shared by requestMoreData, its callbacks and onDetachedFromWindow. The paging
 * position and the "more data" flag live on the shared TCApiOffer, not in this view.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCMainSliderAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.model.offers.TCHighlight;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TCAutoScrollViewPager extends AutoScrollViewPager{
    /**
     * Loading stops once the highlight list holds this many items, even if the offer still reports
     * more data.
     */
    private static final int MAX_HIGH_LIGHTS = 25;
    // ======================================================================
    // Constants
    // ======================================================================

    private static final String TAG = TCAutoScrollViewPager.class.getSimpleName();

    // ======================================================================
    // Fields
    // ======================================================================

    private Call<List<TCHighlight>> mCall;

    /**
     * Holds the current page number and the "more data" flag; both are read before each request
     * and updated after a successful one.
     */
    private TCApiOffer mApiOffer;

    /**
     * Only its size is read here, to detect the last page and the cap; the list is never modified
     * in this class.
     */
    private ArrayList<TCHighlight> mHighLights;

    private TabLayout mTabLayout;

    private TCMainSliderAdapter mMainSliderAdapter;

    /**
     * Stays false until the view is attached, so page selections fired during setup never start a
     * request.
     */
    private boolean mIsInitialized;

    private View mLoadingContainer;

    // ======================================================================
    // Constructor
    // ======================================================================

    public TCAutoScrollViewPager(Context context) {
        super(context);
    }

    public TCAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view is attached; onAttachedToWindow hides mLoadingContainer
     * without a null check.
     */
    public void initialize(final TCMainSliderAdapter mainSliderAdapter, final ArrayList<TCHighlight> highLights, final View loaderContainer, final TabLayout tabLayout, final TCApiOffer apiOffer) {
        mMainSliderAdapter = mainSliderAdapter;
        mHighLights = highLights;
        mLoadingContainer = loaderContainer;
        mTabLayout = tabLayout;
        mApiOffer = apiOffer;
        // Clearing first means calling initialize again replaces the listener instead of stacking
        // a second one that would fire duplicate requests.
        clearOnPageChangeListeners();
        addOnPageChangeListener(getPageChangeListener());
        setStopScrollWhenTouch(true);
        setInterval(TCConstants.HOME_SLIDER_TIME_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resets to the first slide on every attach; stopping before starting leaves a single
        // scheduled scroll and restarts the interval.
        mIsInitialized = true;
        mLoadingContainer.setVisibility(GONE);
        setCurrentItem(0);
        stopAutoScroll();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling drops a pending page load, and nulling mCall lets the next last-page
        // selection request again after re-attach.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public OnPageChangeListener getPageChangeListener() {
        return new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Get more highlights when the last item is selected and more data is available.
                if (mIsInitialized && position == mHighLights.size() - 1 && mHighLights.size() < MAX_HIGH_LIGHTS && mApiOffer != null && mApiOffer.isHeightLightsDataAvailable()) {
                    // Example: with 5 highlights, selecting position 4 triggers a load only while
                    // the offer still has data and 5 is below the cap of 25.
                    requestMoreData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            }
        };
    }

    /**
     * Does nothing when offline or while the previous page is still on its way. Requests the page
     * after the last one loaded.
     */
    private void requestMoreData() {
        // A non-null mCall means a request is still pending, so repeated last-page selections send
        // only one request at a time.
        if (mCall == null && TCUtils.isNetworkAvailable(getContext())) {
            mLoadingContainer.setVisibility(VISIBLE);
            final String memberToken = TCApplication.getInstance().getPreferences().getMemberToken();
            final String memberId = TCApplication.getInstance().getPreferences().getMemberId();
            final String retailerId = TCApplication.getInstance().getPreferences().getRetailer().getId();
            // Always asks for the page after the one stored on the offer; the stored page only
            // advances on an HTTP OK response.
            mCall = TCApplication.getInstance().getAPIClient().getSpotlights(memberToken, memberId, mApiOffer.getHeightLightsPage()+1, retailerId);
            mCall.enqueue(new Callback<List<TCHighlight>>() {
                @Override
                public void onResponse(final Call<List<TCHighlight>> call,
                    final Response<List<TCHighlight>> response) {
                    TCDebugLog.d(TAG, "get spotlights response.");
                    if (response.code() == TCConstants.HTTP_OK) {
                        // Example: with stored page 2, page 3 was requested and page 3 becomes the
                        // stored page. An empty body still advances the page but also clears the
                        // "more data" flag, which stops further requests.
                        mApiOffer.setHeightLightsPage(mApiOffer.getHeightLightsPage() + 1);
                        if (response.body().size() == 0) {
                            mApiOffer.setHeightLightsDataAvailable(false);
                        }
                        stopAutoScroll();
                        // The position is saved before the adapter update and restored after the
                        // tabs are rebuilt, so adding slides does not move the user away from the
                        // current slide.
                        final int currentItem = getCurrentItem();
                        mMainSliderAdapter.updateUi(response.body());
                        mTabLayout.setupWithViewPager(TCAutoScrollViewPager.this);
                        mTabLayout.requestLayout();
                        setCurrentItem(currentItem);
                        startAutoScroll();
                    }
                    // Runs for every response code, so a non-OK status also hides the loader and
                    // allows a retry on the next last-page selection.
                    mLoadingContainer.setVisibility(GONE);
                    mCall = null;
                }

                @Override
                public void onFailure(final Call<List<TCHighlight>> call, final Throwable t) {
                    TCDebugLog.d(TAG, "get spotlights fail : " + t);
                    mLoadingContainer.setVisibility(GONE);
                    mCall = null;
                }
            });
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Auto-scroll pauses while hidden. On becoming visible again the pager returns to the
        // first slide and restarts its timer.
        if (visibility != View.VISIBLE) {
            stopAutoScroll();
        } else {
            setCurrentItem(0);
            stopAutoScroll();
            startAutoScroll();
        }
    }
}

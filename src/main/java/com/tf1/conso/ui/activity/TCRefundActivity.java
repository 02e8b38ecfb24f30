/*
 * Shows refund data on three swipeable pages (paid, current refund, refused) and lets the user
 * filter them by one retailer or clear that filter. Choosing a retailer starts three refund-detail
 * requests, one for each page's own month, and zips their responses into one TCWallet off the main
 * thread. The pages then receive their parts on the main thread. Clearing the filter enqueues one
 * wallet summary request for the paid page's month and gives the same summary to all three pages.
 * mSelectedRetailer is shared state: it is set before the filtered request, put back on failure
 * and cleared when the filter is removed, and onDestroy cancels the latest pending request of each
 * kind.
 */
package com.tf1.conso.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCRefundViewPagerAdapter;
import com.tf1.conso.global.TCCircleTransform;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.wallet.TCSummary;
import com.tf1.conso.model.wallet.TCWallet;
import com.tf1.conso.ui.fragment.TCRefundFragment;
import com.tf1.conso.ui.view.TCSimpleHeader;
import com.tf1.conso.ui.view.TCTabLayout;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Acts as its own header, click and app-visibility listener, so the header back button, the
 * retailer badge tap and the visibility callback all land in this class.
 */
public class TCRefundActivity extends TCBaseActivity implements TCSimpleHeader.SimpleHeaderListener, View.OnClickListener, TCApplication.BecameVisibleListener {

    private TCRefundViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ImageView mRetailerImage;
    private View mRetailerContainer;
    /**
     * Retailer whose filter the pages currently show, or null when they show the unfiltered
     * summary. It is assigned before a filtered request completes, so it briefly names a retailer
     * whose data is still loading.
     */
    private TCRetailer mSelectedRetailer;
    private TCTabLayout mTabLayout;
    /**
     * Holds only the most recent filtered request and the most recent summary call, which
     * onDestroy cancels.
     */
    private Subscription mDetailsSubscription;
    private Call<TCSummary> mSummaryCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        setupViews();
    }

    private void setupViews() {
        TCSimpleHeader header = (TCSimpleHeader) findViewById(R.id.refund_header);
        header.setSimpleHeaderListener(this);

        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
        mTabLayout = (TCTabLayout) findViewById(R.id.main_tab_layout);
        mPagerAdapter = new TCRefundViewPagerAdapter(getFragmentManager(), getApplicationContext(), mViewPager);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps every page alive when it is off screen, so a data update can reach the pages the
        // user is not looking at.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mTabLayout.setupWithViewPager(mViewPager);

        mRetailerImage = (ImageView) findViewById(R.id.retailer_image_view);
        mRetailerContainer = findViewById(R.id.retailer_container);
        mRetailerContainer.setOnClickListener(this);
        // The retailer badge stays hidden until a filtered request succeeds.
        mRetailerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onHeaderBackPressed() {
        finish();
    }

    //----------------------------------------------------------------------------------------------
    // Click
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retailer_container:
                // Tapping the retailer badge is the only way to clear the filter.
                removeSelectedRetailer();
                break;
        }
    }

    /**
     * Passing true needs mSelectedRetailer to be non-null, because its picture URL is loaded into
     * the badge with a circular crop. Passing false clears the selection as well as hiding the
     * badge.
     */
    public void setRetailerVisibility(boolean visibility) {
        if (visibility) {
            getPicasso().load(mSelectedRetailer.getPictureUrl()).transform(new TCCircleTransform()).fit().into(mRetailerImage);
            mRetailerContainer.setVisibility(View.VISIBLE);
            //scroll if near edge
            if (mViewPager.getCurrentItem() == TCRefundFragment.POSITION_REFUSED) {
                // Posted so that the badge has been laid out after becoming visible, and getWidth
                // returns its measured width instead of 0. The tab strip is then shifted by that
                // width while the refused page is showing.
                mRetailerContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        mTabLayout.scrollBy(mRetailerContainer.getWidth(), 0);
                    }
                });
            }
        } else {
            mSelectedRetailer = null;
            mRetailerContainer.setVisibility(View.GONE);
        }
    }

    public TCRetailer getSelectedRetailer() {
        return mSelectedRetailer;
    }

    //----------------------------------------------------------------
    // Filter data by Retailer
    //----------------------------------------------------------------

    /**
     * Retailer Filter pressed in a TCRefundFragment
     *
     * @param retailer the retailer to filter the data from
     */
    public void onItemClicked(TCRetailer retailer) {
        // Without a network nothing is changed, not even the selection. Only a dialog is shown.
        if (isNetworkAvailable()) {
            showProgressDialog();
        } else {
            showNetworkUnavailableDialog();
            return;
        }
        // Current data
        final TCRefundFragment paidFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_PAID);
        final TCRefundFragment pendingFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_CURRENT_REFUND);
        final TCRefundFragment refusedFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_REFUSED);
        if (paidFragment == null || pendingFragment == null || refusedFragment == null) {
            return;
        }
        // Set before the request so it is available while loading. The previous one is restored on
        // error or on a null result.
        final TCRetailer previousRetailer = mSelectedRetailer;
        mSelectedRetailer = retailer;
        // Each page keeps its own calendar, so the three requests may cover three different
        // months.
        final Calendar paidCalendar = paidFragment.getCalendar();
        final Calendar pendingCalendar = pendingFragment.getCalendar();
        final Calendar refusedCalendar = refusedFragment.getCalendar();
        // zip emits once, after all three responses arrive, and an error in any one of them goes
        // straight to onError. Work runs on a new thread, and results are observed on the main
        // thread because the observer touches views.
        mDetailsSubscription = Observable.zip(
                getPaidObservable(paidCalendar, retailer),
                getPendingObservable(pendingCalendar, retailer),
                getRefusedObservable(refusedCalendar, retailer),
                getZipFunction())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getDetailsObserver(previousRetailer));
    }

    private Observer<TCWallet> getDetailsObserver(final TCRetailer previousRetailer) {
        return new Observer<TCWallet>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Restores the selection that the pages still show, so the failed filter is not
                // reported by getSelectedRetailer.
                mSelectedRetailer = previousRetailer;
                // Hides the dialog that onItemClicked showed before the request started.
                hideProgressDialog();
                showNetworkErrorDialog();
            }

            @Override
            public void onNext(TCWallet data) {
                hideProgressDialog();
                // A null wallet means the zip function found at least one response that was not
                // HTTP_OK.
                if (data == null) {
                    mSelectedRetailer = previousRetailer;
                    showNetworkErrorDialog();
                } else {
                    // The badge is shown only after data has arrived, so it never shows a retailer
                    // whose data failed to load.
                    setRetailerVisibility(true);
                    final TCRefundFragment paidFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_PAID);
                    final TCRefundFragment currentRefundFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_CURRENT_REFUND);
                    final TCRefundFragment refusedFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_REFUSED);

                    paidFragment.update(data.getPaid());
                    currentRefundFragment.update(data.getCurrentRefund());
                    refusedFragment.update(data.getRefused());
                    // Analytics are sent only for the page currently on screen, after its content
                    // has been replaced.
                    mPagerAdapter.getFragment(mViewPager.getCurrentItem()).sendXiti();
                    mPagerAdapter.getFragment(mViewPager.getCurrentItem()).sendFollowAnalyticsLog();
                }
            }
        };
    }

    /**
     * Builds a wallet only when all three status codes equal HTTP_OK. It takes the paid list from
     * the first body, the to-be-paid, validated and pending parts from the second, and the refused
     * list from the third. In every other case it returns null, which the observer reports as a
     * network error.
     */
    private Func3<Response<TCWallet>, Response<TCWallet>, Response<TCWallet>, TCWallet> getZipFunction() {
        return new Func3<Response<TCWallet>, Response<TCWallet>, Response<TCWallet>, TCWallet>() {
            @Override
            public TCWallet call(Response<TCWallet> paidResponse, Response<TCWallet> pendingResponse, Response<TCWallet> refusedResponse) {
                TCWallet wallet = null;
                if (paidResponse.code() == TCConstants.HTTP_OK && pendingResponse.code() == TCConstants.HTTP_OK && refusedResponse.code() == TCConstants.HTTP_OK) {
                    wallet = new TCWallet();
                    wallet.setPaid(paidResponse.body().getPaid());
                    TCWallet pendingWallet = pendingResponse.body();
                    wallet.setToBePaid(pendingWallet.getToBePaid());
                    wallet.setValidated(pendingWallet.getValidated());
                    wallet.setPending(pendingWallet.getPending());
                    TCWallet refusedWallet = refusedResponse.body();
                    wallet.setRefused(refusedWallet.getRefused());
                }
                return wallet;
            }
        };
    }

    /**
     * The request covers one whole calendar month. Calendar.MONTH is zero-based, so February gives
     * 1 + 1 = 2. For year Y the start is Y-02-01, and the end is Y-02-28, or Y-02-29 in a leap
     * year.
     */
    private Observable<Response<TCWallet>> getPendingObservable(Calendar pendingCalendar, TCRetailer retailer) {
        int year = pendingCalendar.get(Calendar.YEAR);
        int month = pendingCalendar.get(Calendar.MONTH) + 1;
        int last = pendingCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        String start = String.format("%d-%s-01", year, String.format("%02d", month));
        String end = String.format("%d-%s-%s", year, String.format("%02d", month), String.format("%02d", last));
        String accountId = getPreferences().getMemberId();
        // Each request is also subscribed on its own new thread, so the three requests run at the
        // same time.
        return getAPIClient().getRefundDetailsObservable(accountId, retailer.getId(), start, end).subscribeOn(Schedulers.newThread());
    }

    /**
     * Uses the same month range as the pending request, but computed from the paid page's
     * calendar.
     */
    private Observable<Response<TCWallet>> getPaidObservable(Calendar paidCalendar, TCRetailer retailer) {
        int year = paidCalendar.get(Calendar.YEAR);
        int month = paidCalendar.get(Calendar.MONTH) + 1;
        int last = paidCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        String start = String.format("%d-%s-01", year, String.format("%02d", month));
        String end = String.format("%d-%s-%s", year, String.format("%02d", month), String.format("%02d", last));
        String accountId = getPreferences().getMemberId();
        return getAPIClient().getRefundDetailsObservable(accountId, retailer.getId(), start, end).subscribeOn(Schedulers.newThread());
    }

    /**
     * Uses the same month range again, computed from the refused page's calendar.
     */
    private Observable<Response<TCWallet>> getRefusedObservable(Calendar refusedCalendar, TCRetailer retailer) {
        int year = refusedCalendar.get(Calendar.YEAR);
        int month = refusedCalendar.get(Calendar.MONTH) + 1;
        int last = refusedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        String start = String.format("%d-%s-01", year, String.format("%02d", month));
        String end = String.format("%d-%s-%s", year, String.format("%02d", month), String.format("%02d", last));
        String accountId = getPreferences().getMemberId();
        return getAPIClient().getRefundDetailsObservable(accountId, retailer.getId(), start, end).subscribeOn(Schedulers.newThread());
    }

    //----------------------------------------------------------------
    // Remove data filter
    //----------------------------------------------------------------

    /**
     * Remove the selected Retailer in the refund fragments to show the initial data
     */
    private void removeSelectedRetailer() {
        if (isNetworkAvailable()) {
            showProgressDialog();
        } else {
            showNetworkUnavailableDialog();
            return;
        }
        // Current data
        TCRefundFragment paidFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_PAID);
        TCRefundFragment pendingFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_CURRENT_REFUND);
        TCRefundFragment refusedFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_REFUSED);
        if (paidFragment == null || pendingFragment == null || refusedFragment == null) return;
        // The unfiltered summary uses only the paid page's month, so all three pages are reloaded
        // for that one month.
        Calendar calendar = paidFragment.getCalendar();
        String start = refundStartStringForCalendar(calendar);
        String end = refundEndStringForCalendar(calendar);
        requestRefundData(start, end);
    }

    /**
     * Pads the month to two digits, so a zero-based MONTH of 8 becomes "09" and the start reads
     * year-09-01.
     */
    private String refundStartStringForCalendar(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        return String.format("%d-%s-01", year, String.format("%02d", month));
    }

    /**
     * getActualMaximum gives the real length of the month in that year, for example 30 for April,
     * and that becomes the end day.
     */
    private String refundEndStringForCalendar(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        return String.format("%d-%s-%s", year, String.format("%02d", month), String.format("%02d", last));
    }

    /**
     * The call is kept in mSummaryCall so that onDestroy can cancel it. Retrofit's enqueue runs
     * the call in the background and, on Android, calls back on the main thread.
     */
    private void requestRefundData(String start, String end) {
        String accountId = getPreferences().getMemberId();
        Call<TCSummary> summaryCall = getAPIClient().getWalletSummary(accountId, start, end);
        mSummaryCall = summaryCall;
        summaryCall.enqueue(new Callback<TCSummary>() {
            @Override
            public void onResponse(Call<TCSummary> call, Response<TCSummary> response) {
                TCDebugLog.d(TAG, "wallet summary onResponse :" + response.code());
                hideProgressDialog();
                // On a status other than HTTP_OK the current filter and badge are left as they
                // are, and only an error dialog is shown.
                if (response.code() == TCConstants.HTTP_OK) {
                    responseSucceeded(response.body());
                } else {
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<TCSummary> call, Throwable t) {
                TCDebugLog.e(TAG, "wallet summary onFailure :" + t.toString());
                // A call cancelled by onDestroy also ends in onFailure. Returning here avoids
                // touching dialogs of a screen that is closing.
                if (call.isCanceled()) {
                    return;
                }
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });
    }

    /**
     * All three pages receive the same summary object. The filter is cleared only after their data
     * has been replaced, so on failure the badge still matches what the pages show.
     */
    private void responseSucceeded(TCSummary summary) {
        TCRefundFragment paidFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_PAID);
        TCRefundFragment pendingFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_CURRENT_REFUND);
        TCRefundFragment refusedFragment = mPagerAdapter.getFragment(TCRefundFragment.POSITION_REFUSED);

        if (paidFragment == null || pendingFragment == null || refusedFragment == null) {
            return;
        }

        // set data into fragments
        paidFragment.update(summary);
        pendingFragment.update(summary);
        refusedFragment.update(summary);
        setRetailerVisibility(false);
        // As with the filtered path, analytics go out only for the page currently on screen.
        mPagerAdapter.getFragment(mViewPager.getCurrentItem()).sendXiti();
        mPagerAdapter.getFragment(mViewPager.getCurrentItem()).sendFollowAnalyticsLog();
    }

    @Override
    protected void onDestroy() {
        // Pending requests would otherwise answer to the fragments of a closed screen.
        if (mDetailsSubscription != null) {
            mDetailsSubscription.unsubscribe();
        }
        if (mSummaryCall != null) {
            mSummaryCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG, "onBecameVisible");
        TCDMP.trackViewAccount();
    }
}

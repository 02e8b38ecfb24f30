/*
 * Shows one refund tab (paid, current refund or refused) for one month at a time, either as a
 * three-column retailer grid or as a list of one retailer's items. onCreate starts the month at
 * the profile's creation date. onViewCreated builds the views and then requestData fills them: the
 * paid tab fetches a wallet summary from the API, and every tab loads retailers from the local
 * database on a background thread. The arrows and the month picker build a first-to-last-day range
 * and pass it to makeRequest. makeRequest fetches the details of the retailer selected in the host
 * TCRefundActivity, or, with no retailer selected, refreshes the paid summary. The request paths
 * move mCalendar only after an HTTP OK, so a failed call leaves the shown month unchanged.
 */
package com.tf1.conso.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.adapter.TCRefundDetailsAdapter;
import com.tf1.conso.adapter.TCRefundRetailerAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.listener.TCRetailerOnItemClickListener;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.wallet.TCItem;
import com.tf1.conso.model.wallet.TCSummary;
import com.tf1.conso.model.wallet.TCWallet;
import com.tf1.conso.ui.activity.TCBasketActivity;
import com.tf1.conso.ui.activity.TCRefundActivity;
import com.tf1.conso.ui.activity.TCScanTicketActivity;
import com.tf1.conso.ui.dialogs.TCMonthYearPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TCRefundFragment extends TCBaseFragment implements
        View.OnClickListener,
        TCRetailerOnItemClickListener,
        DatePickerDialog.OnDateSetListener,
        TCOnClickListener<TCItem> {

    private TextView mDate;

    private RecyclerView mRecyclerView;

    /**
     * Kept so onDestroy can dismiss a picker that is still showing.
     */
    private TCMonthYearPickerDialog mDatePickerDialog;

    /**
     * Month currently displayed, with getCurrentDate reading it for the label; the request paths
     * replace it only after a successful response.
     */
    private Calendar mCalendar;

    private static final String POSITION_KEY = "position_key";

    /**
     * Retailers and summary are cached here, so requestData reuses them instead of querying again
     * when the view is rebuilt.
     */
    private ArrayList<TCRetailer> mRetailers;

    private TCSummary mSummary;

    /**
     * Holds only the most recently started call, and onDestroy cancels it.
     */
    private Call<?> mRequest;

    /**
     * Tab indices; responseSucceeded(TCWallet) and sendXiti treat any value other than 0 or 1 as
     * the refused tab.
     */
    public static final int POSITION_PAID = 0;
    public static final int POSITION_CURRENT_REFUND = 1;
    public static final int POSITION_REFUSED = 2;


    private int mPosition;
    public static final String REFUND_EXTRA_ITEM = "refund_extra_item";


    /**
     * The tab index goes into the arguments bundle, which Android restores when it recreates the
     * fragment, so getExtras can read it back in onCreate.
     */
    public static TCRefundFragment newInstance(int position) {
        TCRefundFragment f = new TCRefundFragment();

        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refund, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retailer grid is installed first, while mRetailers and mSummary may still be null,
        // and requestData then replaces it once data arrives.
        setupViews(view);
        requestData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // If newcomer give him the minimum possible month and year to show
        long inscriptionDate = getPreferences().getProfile().getCreatedAt().getTime();
        mCalendar.setTimeInMillis(inscriptionDate);

        getExtras();



    }

    private void getExtras() {
        // getArguments() is null unless the fragment was built through newInstance.
        mPosition = getArguments().getInt(POSITION_KEY);
        TCDebugLog.d(TAG,String.format("position :%d",mPosition));
    }

    public void setupViews(View view) {
        mDate = ((TextView) view.findViewById(R.id.date_textview));
        mDate.setText(getCurrentDate());
        mDate.setOnClickListener(this);
        view.findViewById(R.id.left_button).setOnClickListener(this);
        view.findViewById(R.id.right_button).setOnClickListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        setupSummaryAdapter();

    }

    private void setupSummaryAdapter() {
        // A new adapter is built on each call with the current cache, so this is how the grid
        // refreshes after data changes.
        TCRefundRetailerAdapter refundRetailerAdapter = new TCRefundRetailerAdapter(this, mRetailers, mSummary, mPosition);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(refundRetailerAdapter);
        // The grid gets 15dp of top padding, while the item-list variant sets all padding to zero.
        mRecyclerView.setPadding(0, (int) TCUtils.convertDpToPixel(15,getActivity()), 0, 0);
    }

    public String getCurrentDate() {

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based and indexes the months array directly, so the array needs
        // twelve names starting at January; index 2 with a given year gives the third name
        // followed by that year.
        return String.format("%s %d", getResources().getStringArray(R.array.months)[month], year);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_textview:
                showDateDialog();
                break;

            case R.id.left_button:

                moveLeft();
                break;

            case R.id.right_button:

                moveRight();
                break;
        }
    }

    private void moveRight() {

        // The copy is shifted and mCalendar is left alone until a response succeeds. For example,
        // MONTH 9 becomes 10, which gives month 11, dayNum 30 and the range "<year>-11-01" to
        // "<year>-11-30". Calendar.add rolls December over into January of the next year.
        if (isNetworkAvailable()) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mCalendar.getTime());
            calendar.add(Calendar.MONTH, +1);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            String startDate = String.format("%d-%s-%s", year, String.format("%02d", month), "01");
            String endDate = String.format("%d-%s-%s", year, String.format("%02d", month), String.format("%02d", dayNum));

            makeRequest(calendar, startDate, endDate);

        } else {
            showNetworkUnavailableDialog();
        }
    }

    private void moveLeft() {

        // Same as moveRight but one month back, so January rolls over to December of the previous
        // year.
        if (isNetworkAvailable()) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mCalendar.getTime());
            calendar.add(Calendar.MONTH, -1);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            String startDate = String.format("%d-%s-%s", year, String.format("%02d", month), "01");
            String endDate = String.format("%d-%s-%s", year, String.format("%02d", month), String.format("%02d", dayNum));

            makeRequest(calendar, startDate, endDate);

        } else {
            showNetworkUnavailableDialog();
        }
    }

    private void makeRequest(Calendar calendar, String startDate, String endDate) {

        // A retailer selected in the host activity means the item list is shown, so that
        // retailer's details are fetched for the new range.
        TCRetailer retailer = getSelectedRetailer();

        if (retailer != null) {

            requestRefundDetails(startDate, endDate, calendar, retailer);
        } else {

            if (mPosition == POSITION_PAID) {

                requestRefundData(startDate, endDate, calendar);
            } else {

                // Tabs other than paid have no month-dependent summary, so only the month and the
                // label change, with no request.
                mCalendar.setTime(calendar.getTime());
                mDate.setText(getCurrentDate());
            }
        }
    }

    private void requestData() {

        if (mPosition == POSITION_PAID) {
            // Data is fetched only when both caches are empty, so a rebuilt view whose data is
            // already cached just redraws the grid.
            if (mRetailers == null && mSummary == null) {
                if (isNetworkAvailable()) {
                    Calendar calendar;
                    // This is the same object as mCalendar, not a copy, so responseSucceeded later
                    // sets it to its own time.
                    calendar = mCalendar;
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    String startDate = String.format("%d-%s-%s", year, String.format("%02d", month), "01");
                    String endDate = String.format("%d-%s-%s", year, String.format("%02d", month), String.format("%02d", dayNum));

                    requestRefundData(startDate, endDate, calendar);

                } else {
                    showNetworkUnavailableDialog();
                }
            } else {
                setupSummaryAdapter();
            }
        } else {
            if (mRetailers == null) {
                // The database read runs on a new thread and the result is delivered on the main
                // thread, where onRetailerResult() fills the grid; this path shows no progress
                // indicator.
                Observable.fromCallable(getRetailer()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onRetailerResult());
            } else {
                setupSummaryAdapter();
            }
        }


    }


    /**
     * The cast throws if the host is not a TCRefundActivity.
     */
    @Override
    public void onItemClick(TCRetailer retailer) {
        ((TCRefundActivity) getActivity()).onItemClicked(retailer);
    }

    private void requestRefundDetails(final String startDate,
                                      final String endDate,
                                      final Calendar calendar,
                                      final TCRetailer retailer) {

        // Both callbacks hide the progress indicator before branching, so it is hidden on success,
        // on an error code and on failure.
        showProgressDialog();

        String memberId = getPreferences().getMemberId();
        Call<TCWallet> walletRequestCall = getAPIClient().getRefundDetails(memberId, retailer.getId(), startDate, endDate);
        // Overwrites any earlier call, so only this one is cancelled in onDestroy.
        mRequest = walletRequestCall;

        walletRequestCall.enqueue(new Callback<TCWallet>() {
            @Override
            public void onResponse(Call<TCWallet> call, Response<TCWallet> response) {

                TCDebugLog.d(TAG,"refund details on response :"+response.code());
                hideProgressDialog();
                if(response.code() == TCConstants.HTTP_OK){

                    responseSucceeded(calendar,response.body());
                } else {
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<TCWallet> call, Throwable t) {
                TCDebugLog.e(TAG,"refund details on failure :"+t.toString());
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });
    }

    private void requestRefundData(final String startDate,
                                   final String endDate,
                                   final Calendar calendar) {

        showProgressDialog();

        String memberId = getPreferences().getMemberId();
        Call<TCSummary> walletRequestCall = getAPIClient().getWalletSummary(memberId, startDate, endDate);
        mRequest = walletRequestCall;

        walletRequestCall.enqueue(new Callback<TCSummary>() {
            @Override
            public void onResponse(Call<TCSummary> call, Response<TCSummary> response) {
                TCDebugLog.d(TAG,"wallet summary onResponse :"+response.code());
                // On success the progress indicator stays up, and responseSucceeded hides it after
                // the retailer load or directly when retailers are cached.
                if(response.code() == TCConstants.HTTP_OK){

                    responseSucceeded(calendar,response.body());
                } else {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<TCSummary> call, Throwable t) {
                TCDebugLog.e(TAG,"wallet summary onFailure :"+t.toString());
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });

    }

    private void responseSucceeded(Calendar calendar, TCSummary summary) {
        // The month is committed only now, so the label and mCalendar stay on the old month when a
        // request fails.
        mCalendar.setTime(calendar.getTime());
        mDate.setText(getCurrentDate());
        if (mRetailers == null) {
            // The summary is stored only when the retailers arrive, and onRetailerResult(summary)
            // then hides the progress indicator and draws the grid.
            Observable.fromCallable(getRetailer()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onRetailerResult(summary));

        } else {
            mSummary = summary;
            hideProgressDialog();
            setupSummaryAdapter();
        }
    }

    private void responseSucceeded(Calendar calendar, TCWallet wallet) {

        mCalendar.setTime(calendar.getTime());
        mDate.setText(getCurrentDate());
        // The wallet holds all three lists, and the tab index chooses which one to show.
        if (mPosition == POSITION_PAID) {

            setupSummaryAdapter(wallet.getPaid());
        } else if (mPosition == POSITION_CURRENT_REFUND) {
            setupSummaryAdapter(wallet.getCurrentRefund());
        } else {
            setupSummaryAdapter(wallet.getRefused());
        }
    }

    /**
     * Switches the RecyclerView from the grid to a single-column list. sendXiti and
     * sendFollowAnalyticsLog detect this change through the adapter type.
     */
    private void setupSummaryAdapter(ArrayList<TCItem> item) {

        TCRefundDetailsAdapter refundDetailsAdapter = new TCRefundDetailsAdapter(item,mPosition,mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(refundDetailsAdapter);
        mRecyclerView.setPadding(0, 0, 0, 0);

        // Item clicks come back to onItemClick(TCItem), which opens the scan screen.
        refundDetailsAdapter.setOnClickListener(this);


    }

    private TCRetailer getSelectedRetailer() {
        return ((TCRefundActivity) getActivity()).getSelectedRetailer();
    }

    /**
     * Used after a summary response: it stores both results and hides the progress indicator that
     * requestRefundData showed.
     */
    private Action1<ArrayList<TCRetailer>> onRetailerResult(final TCSummary summary) {

        return new Action1<ArrayList<TCRetailer>>() {
            @Override
            public void call(ArrayList<TCRetailer> retailers) {

                mSummary = summary;
                mRetailers = retailers;

                hideProgressDialog();

                setupSummaryAdapter();

            }
        };
    }


    /**
     * Used when no progress indicator was shown, so it leaves the summary untouched and hides
     * nothing.
     */
    private Action1<? super ArrayList<TCRetailer>> onRetailerResult() {

        return new Action1<ArrayList<TCRetailer>>() {
            @Override
            public void call(ArrayList<TCRetailer> retailers) {

                mRetailers = retailers;

                setupSummaryAdapter();
            }
        };
    }

    public Callable<ArrayList<TCRetailer>> getRetailer() {
        return new Callable<ArrayList<TCRetailer>>() {
            @Override
            public ArrayList<TCRetailer> call() throws Exception {
                // Called inside Observable.fromCallable, so this runs on the scheduler's
                // background thread.
                return getDatabase().getRetailers();
            }
        };
    }

    private void showDateDialog() {


        // The picker opens at the displayed month, passed as epoch milliseconds.
        mDatePickerDialog = TCMonthYearPickerDialog.newInstance(mCalendar.getTime().getTime());
        mDatePickerDialog.setListener(this);
        mDatePickerDialog.show(getChildFragmentManager(), "");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();
        // Start from the first day so the month change cannot overflow into the next month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // monthOfYear is treated as one-based: it is lowered by one for Calendar, but used as is
        // in the range strings. For example, 4 gives Calendar.MONTH 3, dayNum 30 and the range
        // "<year>-04-01" to "<year>-04-30".
        calendar.set(Calendar.MONTH, monthOfYear - 1);
        int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);


        String startDate = String.format("%d-%s-%s", year, String.format("%02d", monthOfYear), "01");
        String endDate = String.format("%d-%s-%s", year, String.format("%02d", monthOfYear), String.format("%02d", dayNum));

        makeRequest(calendar, startDate, endDate);
    }

    @Override
    public void onDestroy() {

        // Close the month picker so it does not outlive the fragment; one that the fragment's child
        // manager has already taken down is left alone.
        if (mDatePickerDialog != null && mDatePickerDialog.isAdded()) {
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
        // Cancels a pending request, whose answer would find no view.
        if (mRequest != null) {
            mRequest.cancel();
        }

        super.onDestroy();
    }

    public Calendar getCalendar() {
        return mCalendar;
    }


    /**
     * Replaces whatever is shown with the item list, through the same path a details response
     * takes.
     */
    public void update(ArrayList<TCItem> items) {
        setupSummaryAdapter(items);

    }

    public void update(TCSummary refundSummary) {

        // Only the paid tab keeps a summary, so other tabs just redraw the grid with their cached
        // retailers.
        if (mPosition == POSITION_PAID)
            mSummary = refundSummary;

        setupSummaryAdapter();
    }

    /**
     * send xiti navigation
     */

    public void sendXiti() {

        String pageName = null;
        String pageChapter3 = null;

        // The adapter type tells which screen is showing: the grid is the home page and the item
        // list is the detail page.
        if (mRecyclerView.getAdapter() instanceof TCRefundRetailerAdapter)
            pageName = TCXitiTrack.HOME_LABEL;
        else
            pageName = TCXitiTrack.REFUND_DETAIL_LABEL;


        if(mPosition == TCRefundFragment.POSITION_PAID)
            pageChapter3 = TCXitiTrack.MY_EARNING_LABEL;
        else if(mPosition == TCRefundFragment.POSITION_CURRENT_REFUND)
            pageChapter3 = TCXitiTrack.CURRENT_PENDING_LABEL;
        else
            pageChapter3 = TCXitiTrack.CURRENT_REFUSED_LABEL;



        if (pageName != null && pageChapter3 !=null)
            TCXitiTrack.trackRefund(pageChapter3, pageName);


    }

    /**
     * send follow analytics log
     */
    public void sendFollowAnalyticsLog(){

        // The detail branch reads the selected retailer's name, so it assumes the host has a
        // retailer selected whenever the item list is showing.
        if (mRecyclerView.getAdapter() instanceof TCRefundRetailerAdapter)
            TCFollowAnalytics.logReimbursementScreen(mPosition);
        else {

            String retailerName = ((TCRefundActivity) getActivity()).getSelectedRetailer().getName();
            TCFollowAnalytics.logReimbursementValueScreen(mPosition, retailerName);
        }

    }

    /**
     * Both trackers read mRecyclerView, so this must run after setupViews.
     */
    public void onBecameVisible() {
        TCDebugLog.d(TAG, "onBecameVisible");
        sendXiti();
        sendFollowAnalyticsLog();
    }

    @Override
    public void onItemClick(TCItem object) {

        Intent intent = new Intent(getActivity(), TCScanTicketActivity.class);
        intent.putExtra(REFUND_EXTRA_ITEM, object);
        // The selected retailer travels along with the clicked item, so the scan screen receives
        // both.
        intent.putExtra(TCBasketActivity.SELECTED_RETAILER_FROM_BASKET,((TCRefundActivity) getActivity()).getSelectedRetailer());
        startActivity(intent);
    }
}

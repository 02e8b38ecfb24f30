/*
 * Shows the member's account screen: their name, a six-month refund bar chart with a refund
 * summary, and the list of card holders stored in preferences. On create it draws an all-zero
 * chart, then fetches the paid wallet items for the six-month window. The response fills the
 * refund summary, sums the amounts per calendar month and redraws the chart. Tapping the add label
 * fetches the retailers and opens card choice for a result that refreshes the holder list. Tapping
 * a holder stores it in mHolder, makes sure the camera permission is granted, then opens the scan
 * screen with that holder as an extra.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCAccountHoldersAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.model.TCChartData;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.model.wallet.TCItem;
import com.tf1.conso.model.wallet.TCWallet;
import com.tf1.conso.ui.view.TCBarChart;
import com.tf1.conso.ui.view.TCRefund;
import com.tf1.conso.ui.view.TCSimpleHeader;
import com.tf1.conso.ui.view.TCTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class TCAccountActivity extends TCBaseActivity implements View.OnClickListener, TCSimpleHeader.SimpleHeaderListener,
        TCOnClickListener<TCUserProfileHolder>, TCApplication.BecameVisibleListener {

    /**
     * Extra key under which startScanActivity passes the tapped holder to the scan screen.
     */
    public static final String ACCOUNT_HOLDER_EXTRA = "accounr_extra_holder";

    /**
     * Request code for the card-choice screen; onActivityResult refreshes the holders only when
     * this code comes back together with ACCOUNT_ACTIVITY_RESULT_CODE.
     */
    public static final int ACCOUNT_ACTIVITY_REQUEST_CODE = 12345;
    public static final int ACCOUNT_ACTIVITY_RESULT_CODE = 54321;

    /**
     * Ties the camera permission prompt to its answer in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 9008;

    private TCBarChart mChartView;
    private TCRefund mRefundView;

    /**
     * Bars collected by setMonthlyChart and setWeeklyChart, which append to this list before
     * handing it to the chart view.
     */
    private ArrayList<TCChartData> mChartData = new ArrayList<>();

    private RecyclerView mRecycler;
    private TCAccountHoldersAdapter mAdapter;
    private TCTextView mAddTextView;
    /**
     * Holder chosen in onItemClick, kept in a field so it is still at hand when the permission
     * answer arrives and startScanActivity runs.
     */
    private TCUserProfileHolder mHolder;
    /**
     * Running total of paid amounts built by getRefundAmount; every chart draw passes it to the
     * chart view, so it is 0 for the placeholder chart drawn in setupChartView.
     */
    private float mRefundAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        setupViews();
    }

    /**
     * Null input is replaced by an empty list so the adapter always receives a list, but the add
     * label keeps its previous text in that case; an empty list shows the add-card prompt and a
     * non-empty one clears the label.
     */
    private void updateHoldersList(ArrayList<TCUserProfileHolder> holders) {
        if (holders != null) {
            if (holders.size() > 0) {
                mAddTextView.setText("");
            } else {
                mAddTextView.setText(getResources().getString(R.string.my_account_add_carte));
            }
        } else {
            holders = new ArrayList<>();
        }
        mAdapter.updateUi(holders);
    }

    /**
     * Order matters: the add label must be bound before updateHoldersList writes to it, and the
     * chart view and adapter must exist before the getChartData callback and updateHoldersList use
     * them.
     */
    private void setupViews() {
        findViewById(R.id.my_profile_button).setOnClickListener(this);
        findViewById(R.id.refund_textview).setOnClickListener(this);
        mAddTextView = (TCTextView) findViewById(R.id.my_account_add_carte);
        mAddTextView.setOnClickListener(this);

        ((TCSimpleHeader) findViewById(R.id.my_account_header)).setSimpleHeaderListener(this);

        updateName();
        setupChartView();
        setupList();

        getChartData();

        updateHoldersList(getPreferences().getUserHolders());
    }

    /**
     * Builds a yyyy-MM-dd window covering six calendar months, the current one included, and
     * requests the paid wallet items for it. For example, if the current month is February of a
     * leap year, to is day 29 of February and, after stepping back five months, from is day 1 of
     * September of the previous year, because Calendar rolls the year over.
     */
    private void getChartData() {

        // Range: from the first day five months ago to the last day of the current month
        Calendar currentDate = Calendar.getInstance();
        int year = currentDate.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added for the text form; the last day comes from
        // getActualMaximum, so it runs from 28 to 31 depending on the month.
        int month = currentDate.get(Calendar.MONTH) + 1;
        int dayOfMonth = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        String to = String.format("%d-%s-%s", year, String.format("%02d", month),  String.format("%02d", dayOfMonth));

        // Stepping back may also clamp the day, which does not matter because only year and month
        // are read next and the day is taken as the month's minimum, 1.
        currentDate.add(Calendar.MONTH, - 5);

        int fromYear = currentDate.get(Calendar.YEAR);
        int fromMonth = currentDate.get(Calendar.MONTH) + 1;
        int fromDayOfMonth = currentDate.getActualMinimum(Calendar.DAY_OF_MONTH);

        String from = String.format("%d-%s-%s", fromYear, String.format("%02d", fromMonth), String.format("%02d", fromDayOfMonth));

        // Without network only the unavailable band is shown and the placeholder chart stays.
        if (isNetworkAvailable()) {
            showProgressDialog();

            Call<TCWallet> call = getAPIClient().getWallet(
                    getPreferences().getMemberId(),
                    getPreferences().getRetailer().getId(),
                    from, to);

            retrofit2.Callback<TCWallet> callback = new retrofit2.Callback<TCWallet>() {
                @Override
                public void onResponse(Call<TCWallet> call, Response<TCWallet> response) {
                    hideProgressDialog();
                    // Only HTTP_OK counts as success and any other code shows the error band; a
                    // null paid list leaves the refund view and the placeholder chart unchanged.
                    if (response.code() == TCConstants.HTTP_OK) {

                        ArrayList<TCItem> walletItems = response.body().getPaid();

                        if (walletItems != null) {
                            // getRefundAmount runs first because it is an argument here, so
                            // mRefundAmount already holds the total when setChartData draws the
                            // chart.
                            mRefundView.setRefundData(getRefundAmount(walletItems), walletItems.size());
                            setChartData(walletItems);
                        }
                    } else {
                        showNetworkErrorBand();
                    }
                }

                @Override
                public void onFailure(Call<TCWallet> call, Throwable t) {
                    hideProgressDialog();
                    showNetworkErrorBand();
                }
            };
            call.enqueue(callback);
        } else {
            showNetworkUnavailableBand();
        }
    }

    /**
     * Sums item amounts per Calendar.MONTH value (0 to 11) of each item's update time, so two
     * items updated in the same month with amounts 3.5 and 1.5 give one entry of 5.0; the year is
     * not part of the key.
     */
    private void setChartData(ArrayList<TCItem> walletItems) {
        HashMap<Integer, Float> monthsMap = new HashMap<>();

        for (TCItem validated : walletItems) {
            Calendar c = Calendar.getInstance();
            c.setTime(validated.getUpdatedAt());
            int month = c.get(Calendar.MONTH);

            if (monthsMap.get(month) != null) {
                monthsMap.put(month, monthsMap.get(month) + Float.valueOf(validated.getAmount()));
            } else {
                monthsMap.put(month, Float.valueOf(validated.getAmount()));
            }
        }
        setMonthlyChart(monthsMap);

    }

    /**
     * Draws six zero-value bars labelled with the months up to the current one, so the chart has
     * its axes before the wallet data arrives.
     */
    private void setMonthlyDummyChart() {
        Calendar calendar = Calendar.getInstance();
        calendar.getTime();
        calendar.add(Calendar.MONTH, -5);

        String[] months = getResources().getStringArray(R.array.months);
        // set chart data for 6 months
        ArrayList<TCChartData> chartDatas = new ArrayList<>();
        for(int i = 0; i < 6; i++){
            TCChartData chartData = new TCChartData(months[calendar.get(Calendar.MONTH)], 0);
            chartDatas.add(chartData);
            calendar.add(Calendar.MONTH, 1);
        }
        mChartView.setDrawChart(mRefundAmount, chartDatas);
    }

    /**
     * Walks forward from five months ago to the current month, looking each month index up in the
     * map and in the months resource array, which therefore needs an entry for every index from 0
     * to 11. If the current index is 1, the bars are for indexes 8, 9, 10, 11, 0 and 1; a month
     * missing from the map becomes a zero bar.
     */
    private void setMonthlyChart(HashMap<Integer, Float> monthsMap) {
        Calendar calendar = Calendar.getInstance();
        calendar.getTime();
        calendar.add(Calendar.MONTH, -5);

        String[] months = getResources().getStringArray(R.array.months);
        // set chart data for 6 months
        for(int i = 0; i < 6; i++){
            TCChartData chartData;

            if(monthsMap.containsKey(calendar.get(Calendar.MONTH))) {
                chartData = new TCChartData(months[calendar.get(Calendar.MONTH)], monthsMap.get(calendar.get(Calendar.MONTH)));
                mChartData.add(chartData);

            } else {
                chartData = new TCChartData(months[calendar.get(Calendar.MONTH)], 0);
                mChartData.add(chartData);
            }
            calendar.add(Calendar.MONTH, 1);
        }
        mChartView.setDrawChart(mRefundAmount, mChartData);
    }

    /**
     * Builds four bars labelled S1 to S4 from map keys 1 to 4; other keys are ignored and missing
     * ones become zero.
     */
    private void setWeeklyChart(HashMap<Integer, Float> weeksMap) {
        for(int i = 1; i < 5; i++){

            if(weeksMap.containsKey(i)) {
                TCChartData chartData = new TCChartData("S" + i, weeksMap.get(i));
                mChartData.add(chartData);
            } else {
                TCChartData chartData = new TCChartData("S" + i, 0);
                mChartData.add(chartData);
            }

        }
        mChartView.setDrawChart(mRefundAmount, mChartData);
    }

    /**
     * Adds every item amount onto mRefundAmount rather than onto a local, so the chart drawn
     * afterwards sees the same total that is returned for the refund view.
     */
    private float getRefundAmount(ArrayList<TCItem> wallet) {
        for (TCItem validated : wallet) {
            mRefundAmount += Float.valueOf(validated.getAmount());
        }
        return mRefundAmount;
    }


    /**
     * First and last name go on separate lines of the same text view.
     */
    private void updateName() {
        TCUserProfile profile = getPreferences().getProfile();
        ((TCTextView) findViewById(R.id.my_account_name)).setText(profile.getFirstName() + "\n" + profile.getLastName());
    }


    private void setupChartView() {
        mRefundView = (TCRefund) findViewById(R.id.account_refund);

        mChartView = (TCBarChart) findViewById(R.id.account_chart);
        setMonthlyDummyChart();
    }

    private void setupList() {
        mRecycler = (RecyclerView) findViewById(R.id.my_account_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TCAccountHoldersAdapter();
        mAdapter.setOnClickListener(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_account_add_carte:
                requestRetailers();
                break;
            case R.id.my_profile_button:
                Intent profileIntent = new Intent(this, TCMyProfileActivity.class);
                startActivity(profileIntent);
                break;
            case R.id.refund_textview:
                Intent refundIntent = new Intent(this, TCRefundActivity.class);
                startActivity(refundIntent);
                break;
        }
    }

    /**
     * Fetches the retailer list and opens card choice with it. On a response other than HTTP_OK
     * the progress dialog closes and nothing else happens, while a transport failure shows the
     * error dialog.
     */
    private void requestRetailers() {
        if (isNetworkAvailable()) {
            showProgressDialog();
            Call<ArrayList<TCRetailer>> call = getAPIClient().getRetailers();

            retrofit2.Callback<ArrayList<TCRetailer>> callback = new retrofit2.Callback<ArrayList<TCRetailer>>() {
                @Override
                public void onResponse(Call<ArrayList<TCRetailer>> call, Response<ArrayList<TCRetailer>> response) {
                    hideProgressDialog();
                    if (response.code() == TCConstants.HTTP_OK) {
                        startAddCardActivity(response.body());
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<TCRetailer>> call, Throwable t) {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            };
            call.enqueue(callback);
        } else {
            showNetworkUnavailableDialog();
        }
    }

    private void startAddCardActivity(ArrayList<TCRetailer> body) {
        Intent intent = new Intent(this, TCChooseCardActivity.class);
        intent.putExtra(TCChooseCardActivity.CHOOSE_CARD_EXTRAS, body);

        // Started for a result so that onActivityResult can refresh the holders once a card is
        // added.
        startActivityForResult(intent, ACCOUNT_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ACCOUNT_ACTIVITY_REQUEST_CODE && resultCode == ACCOUNT_ACTIVITY_RESULT_CODE) {
            updateHoldersList(getPreferences().getUserHolders());
        }
    }

    @Override
    public void onHeaderBackPressed() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Name and holders are reloaded on every start, so changes made on the profile or card
        // screens show up when this screen comes back.
        updateName();
        updateHoldersList(getPreferences().getUserHolders());
    }

    /**
     * Row taps arrive here through the adapter listener set in setupList. If the camera permission
     * is already granted the scan screen opens at once; otherwise it opens from
     * onRequestPermissionsResult once the permission is granted.
     */
    @Override
    public void onItemClick(TCUserProfileHolder holder) {
        mHolder = holder;
        if (checkIfAlreadyHavePermission()) {
            startScanActivity();
        } else {
            requestForSpecificPermission();
        }
    }

    private void startScanActivity() {
        Intent intent = new Intent(this, TCScanActivity.class);
        intent.putExtra(ACCOUNT_HOLDER_EXTRA, mHolder);
        startActivity(intent);
    }

    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }

    private boolean checkIfAlreadyHavePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // grantResults can be empty when the request is interrupted; that case is handled
                // like a refusal and shows the permission dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity();
                } else {
                    showPermissionDialog(Manifest.permission.CAMERA);
                }
                break;
            default:
                // Answers to other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Records the account screen view in the debug log, TCDMP and TCFollowAnalytics.
     */
    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG, "onBecameVisible");
        TCDMP.trackViewAccount();
        TCFollowAnalytics.logMyAccountScreen();
    }
}

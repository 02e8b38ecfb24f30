/*
 * Lets the user confirm the products in their basket for one retailer by scanning barcodes, then
 * sends a receipt built from the confirmed products and the ticket pictures. The intent supplies
 * the picture URIs and the retailer. The saved baskets for that retailer go into mCatalinaBaskets
 * and the adapter. Each scanned or manually typed code is looked up through the API, and the first
 * basket returned is checked off in the adapter. The next button builds a receipt on a worker
 * thread and posts it. On success, the matching saved baskets are marked pending validation and
 * the home screen opens. The scanner reads one code per arming, so every lookup outcome must
 * re-arm it, and mIsSending keeps it paused while a receipt is in flight.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.tf1.conso.R;
import com.tf1.conso.adapter.TCScanProductsAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.receipt.TCReceipt;
import com.tf1.conso.model.receipt.TCReward;
import com.tf1.conso.ui.view.TCMaskView;
import com.tf1.conso.ui.view.TCTransparentHeader;
import com.tf1.conso.ui.view.barcode.TCBarcodeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

public class TCScanProductsActivity extends TCBaseActivity implements BarcodeCallback, TCTransparentHeader.HeaderClickListener, View.OnClickListener
{

    /**
     * Key for the list of ticket picture URIs, whose files become the receipt snapshots; without
     * it, or without the retailer, the activity is killed in getExtras.
     */
    public static final String BITMAPS_URIS_EXTRA = "scan_activity_bitmaps_uris_extra";

    public static final String RETAILERS_EXTRA = "scan_activity_retailer_extra";

    public static final String VERIFY_OK_EXTRA = "scan_activity_verify_extra";

    /**
     * Sent to the home activity under VERIFY_OK_EXTRA once the receipt has been accepted.
     */
    public static final int VERIFY_OK = 111;

    private ArrayList<Uri> mPictureUris;

    private TCRetailer mRetailer;

    private TCScanProductsAdapter mAdapter;

    private TCBarcodeView mBarCodeView;

    /**
     * Baskets shown for this retailer; its size is the target count that makes the all-scanned
     * banner appear.
     */
    private ArrayList<TCCatalinaBasket> mCatalinaBaskets;

    /**
     * True from the start of prepareReceipt until the receipt call fails, so onStart does not
     * restart the scanner while a receipt is being sent.
     */
    private boolean mIsSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TCDebugLog.d(TAG, "onCreate :");
        setContentView(R.layout.activity_scan_products);
        getExtras();
        setupViews();
        initialize();
        // mRetailer may be null when getExtras has called killIt, and the basket load reads it, so
        // the load runs only while the activity is not finishing.
        if (!isFinishing())
            getFilteredBasket();
    }

    private void setupViews()
    {
        mBarCodeView = (TCBarcodeView) findViewById(R.id.scan_products_barcode_view);
        // decodeSingle delivers one result to barcodeResult and then stops, which is why each
        // result path later calls decodeSingle again.
        mBarCodeView.decodeSingle(this);
        mBarCodeView.setUseTextureView(true);

        TCMaskView maskView = (TCMaskView) findViewById(R.id.camera_mask);
        mBarCodeView.setProcessingListener(maskView);

        ((TCTransparentHeader) findViewById(R.id.scan_products_header)).setHeaderClickListener(this);
        ((TCTransparentHeader) findViewById(R.id.scan_products_header)).setManuelButtonVisibility(true);
        findViewById(R.id.scan_activity_next).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.scan_products_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new TCScanProductsAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void initialize()
    {
        mCatalinaBaskets = new ArrayList<>();
        // Runtime camera permission exists only above LOLLIPOP_MR1; on older systems nothing is
        // asked here, and onStart resumes the scanner.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if (checkIfAlreadyHavePermission())
            {
                // Permission is granted
                mBarCodeView.resume();
            }
            else
            {
                requestForSpecificPermission();
            }
        }

    }

    private void requestForSpecificPermission()
    {
        // Request code 101 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);

    }

    private boolean checkIfAlreadyHavePermission()
    {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void getExtras()
    {
        mPictureUris = getIntent().getParcelableArrayListExtra(BITMAPS_URIS_EXTRA);
        mRetailer = (TCRetailer) getIntent().getSerializableExtra(RETAILERS_EXTRA);
        if (mPictureUris == null || mRetailer == null)
            killIt();
    }

    private void getFilteredBasket()
    {
        // The list is refilled in place rather than replaced, so the adapter and the size
        // comparison in checkProduct see the same object.
        mCatalinaBaskets.clear();
        mCatalinaBaskets.addAll(TCUtils.checkStatusValidation(getPreferences().getCatalinaBasketPerRetailer(mRetailer.getId())));
        mAdapter.updateUi(mCatalinaBaskets);
    }

    @Override
    public void barcodeResult(BarcodeResult result)
    {
        checkProduct(result.getText());
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints)
    {

    }

    /**
     * Every outcome re-arms the single-shot scanner, either directly or through getCallable handed
     * to the error dialog. Without that, scanning would stay stopped after the first code.
     */
    private void checkProduct(final String result)
    {

        if (isNetworkAvailable())
        {
            // Pausing stops further decoding while the lookup is in flight; the response handlers
            // resume it.
            mBarCodeView.pause();
            showProgressDialog();
            //Track Screen Scan Product
            TCXitiTrack.trackBasketScanBarCode();

            // The lookup is keyed by member id, retailer id as a string, and the raw scanned or
            // typed code.
            Call<ArrayList<TCCatalinaBasket>> call = getAPIClient().getCatalinaBasket(getPreferences().getMemberId(), String.valueOf(mRetailer.getId()), result);
            retrofit2.Callback<ArrayList<TCCatalinaBasket>> callback = new retrofit2.Callback<ArrayList<TCCatalinaBasket>>()
            {
                @Override
                public void onResponse(Call<ArrayList<TCCatalinaBasket>> call, Response<ArrayList<TCCatalinaBasket>> response)
                {

                    TCDebugLog.d(TAG, "Code" + response.code());
                    hideProgressDialog();
                    if (response.code() == TCConstants.HTTP_OK)
                    {
                        // An empty list means no basket matches the code and is shown as a code
                        // error, the same way as a failed check.
                        if (response.body().size() != 0)
                        {
                            if (!checkProduct(response, result))
                            {
                                //FALSE CODE
                                showSimpleOkDialog(R.string.product_code_error, getCallable());
                            }
                            else
                            {
                                TCXitiTrack.trackBasketVerifyProduct();
                                //Track VERIFIED EAN
                            }
                        }
                        else
                            showSimpleOkDialog(R.string.product_code_error, getCallable());
                    }
                    else
                    {
                        // A non-OK HTTP status is treated as a network error and scanning resumes
                        // at once, without a dialog.
                        resumeCamera();
                        showNetworkErrorBand();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<TCCatalinaBasket>> call, Throwable t)
                {
                    hideProgressDialog();
                    mBarCodeView.resume();
                    mBarCodeView.decodeSingle(TCScanProductsActivity.this);
                    TCDebugLog.d(TAG, "Error");

                    showNetworkErrorBand();

                }
            };

            call.enqueue(callback);

        }
        else
        {
            TCDebugLog.d(TAG, "NoConnection");
            // Re-armed once the scanner has stopped after delivering this result.
            mBarCodeView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mBarCodeView.decodeSingle(TCScanProductsActivity.this);
                }
            });
            showNetworkUnavailableBand();
        }
    }


    /**
     * Checks only the first basket in the response against the code; the adapter decides whether
     * it matches. For example, with 3 baskets listed, the third successful check makes
     * getCheckedItems() 3, equal to the list size, and the banner appears.
     */
    private boolean checkProduct(Response<ArrayList<TCCatalinaBasket>> response, String code)
    {
        boolean success = mAdapter.checkItem(response.body().get(0), code);
        // Scanning resumes here whether or not the check succeeded; on failure the dialog's
        // callable re-arms it again.
        mBarCodeView.resume();
        mBarCodeView.decodeSingle(TCScanProductsActivity.this);
        if (mAdapter.getCheckedItems() == mCatalinaBaskets.size())
            findViewById(R.id.scan_products_all_scanned).setVisibility(View.VISIBLE);

        return success;

    }

    /**
     * Given to the error dialogs so the scanner is resumed and re-armed once the user answers
     * them.
     */
    private Callable<Void> getCallable()
    {
        return new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                mBarCodeView.resume();
                mBarCodeView.decodeSingle(TCScanProductsActivity.this);
                return null;
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case 101:
                // An empty result array, for example after an interrupted request, counts as a
                // denial and closes the screen.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    mBarCodeView.resume();
                }
                else
                {
                    killIt();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        }

    }

    @Override
    public void onBackClicked()
    {
        killIt();
    }

    @Override
    public void onManuelClicked()
    {
        Intent intent = new Intent(this, TCManuelAddCard.class);
        // The result comes back through onActivityResult, which ignores the request code and
        // checks any RESULT_OK code string like a scanned one.
        startActivityForResult(intent, 199);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Without this guard, coming back to the activity during prepareReceipt would start
        // scanning while the progress dialog is up.
        if (!mIsSending)
            resumeCamera();
    }

    @Override
    protected void onStop()
    {
        // Pairs with the resume in onStart so the camera is released whenever the activity is
        // hidden.
        mBarCodeView.pause();
        super.onStop();
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.scan_activity_next:
                // Nothing is sent until at least one basket has been checked.
                if (mAdapter.getCheckedItems() > 0)
                    prepareReceipt();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (resultCode == Activity.RESULT_OK)
        {
            checkProduct(data.getStringExtra(TCManuelAddCard.MANUEL_RESULT_CODE_EXTRA));

        }
    }

    private void startHomeActivity()
    {
        hideProgressDialog();
        Intent intent = new Intent(this, TCHomeActivity.class);
        intent.putExtra(VERIFY_OK_EXTRA, VERIFY_OK);
        startActivity(intent);
    }

    private void prepareReceipt()
    {
        if (isNetworkAvailable())
        {
            showProgressDialog();
            // The flag is set before pausing, so a stop and start during the send leaves the
            // camera paused.
            mIsSending = true;
            mBarCodeView.pause();

            // createReceipt decodes and re-encodes every picture file, so it runs off the main
            // thread; the Retrofit callbacks then run on the main thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    receiptCall(createReceipt());
                }
            }).start();
        }
        else
            showNetworkUnavailableDialog();
    }


    private void receiptCall(TCReceipt receipt)
    {
        Call<Void> call = getAPIClient().requestReceipt(getPreferences().getMemberId(), receipt);

        final TCReceipt finalReceipt = receipt;
        call.enqueue(new retrofit2.Callback<Void>()
        {
            @Override
            public void onResponse(Call call, Response response)
            {

                // On success mIsSending stays true and the progress dialog stays until
                // startHomeActivity hides it, so the camera is not resumed.
                if (response.code() == TCConstants.HTTP_OK)
                {
                    //TRACK DMP
                    TCDMP.trackTicketSubmission(mAdapter.getCheckedBaskets());
                    removeFromBasket(finalReceipt);
                    startHomeActivity();
                }
                else
                {
                    // Clearing the flag lets onStart resume scanning again, and the user can press
                    // next to retry.
                    mIsSending = false;
                    hideProgressDialog();
                    resumeCamera();
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t)
            {
                mIsSending = false;
                hideProgressDialog();
                resumeCamera();
                showNetworkErrorDialog();
            }
        });
    }

    private void resumeCamera()
    {
        mBarCodeView.resume();
        mBarCodeView.decodeSingle(TCScanProductsActivity.this);
    }

    /**
     * Reads every saved basket, not only this retailer's, and marks each one whose id equals a
     * reward id. For example, with rewards 5 and 9 and baskets 5, 7 and 9, baskets 5 and 9 become
     * pending and 7 is left as it was; the whole list is then saved back.
     */
    private void removeFromBasket(TCReceipt receipt)
    {
        ArrayList<TCCatalinaBasket> catalinaBaskets = getPreferences().getCatalinaBasket();
        for (int i = 0; i < catalinaBaskets.size(); i++)
        {
            for (TCReward reward : receipt.getRewards())
            {
                if (reward.getRewardId() == catalinaBaskets.get(i).getId())
                    catalinaBaskets.get(i).setStatus(TCConstants.CATALINA_STATUS_PENDING_VALIDATION);
            }
        }
        getPreferences().setCatalinaBasket(catalinaBaskets);
    }

    private TCReceipt createReceipt()
    {
        TCReceipt receipt = new TCReceipt();
        //fill rewards
        ArrayList<TCReward> rewards = new ArrayList<>();
        // One reward per checked basket, holding the basket id and its code.
        for (TCCatalinaBasket basket : mAdapter.getCheckedBaskets())
        {
            TCReward reward = new TCReward();
            reward.setRewardId(basket.getId());
            reward.setScannedUpc(basket.getCode());
            rewards.add(reward);
        }

        receipt.setRewards(rewards);
        //fill Bitmaps
        ArrayList<String> snapshots = new ArrayList<>();
        for (Uri uri : mPictureUris)
        {
            // Each URI's path is read as a local file, so the extras must be file URIs.
            snapshots.add(TCUtils.convertBitMapToString(BitmapFactory.decodeFile(uri.getPath())));
        }
        receipt.setSnapshots(snapshots);

        return receipt;
    }

}

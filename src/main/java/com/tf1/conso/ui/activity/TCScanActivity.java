/*
 * Scans a single barcode with the camera and routes it by the extras the screen was opened with.
 * In product mode the code goes straight back to the caller with RESULT_OK. In card mode it goes
 * to the API, either adding a card for the retailer extra or replacing the card of the holder
 * extra. A successful call reloads the user profile and then closes the screen. A failed request
 * restarts the paused scanner with a fresh single decode, either at once or when the message
 * dialog's callable runs. Codes typed on the manual entry screen come back through
 * onActivityResult and follow the same route as scanned ones.
 */
package com.tf1.conso.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.listener.ProfileCallListener;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.holder.TCAddHolder;
import com.tf1.conso.model.holder.TCHolder;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.ui.view.TCMaskView;
import com.tf1.conso.ui.view.TCTextView;
import com.tf1.conso.ui.view.TCTransparentHeader;
import com.tf1.conso.ui.view.barcode.TCBarcodeView;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TCScanActivity extends TCBaseActivity implements BarcodeCallback, TCTransparentHeader.HeaderClickListener,View.OnClickListener,TCApplication.BecameVisibleListener {
    /*Constants*/
    public static final String SCAN_ACTIVITY_RETAILER_EXTRA = "scan_retailer_extra";
    /**
     * Key under which a product-mode scan returns its code in the result intent.
     */
    public static final String SCAN_ACTIVITY_CODE = "scan_code";
    /**
     * Custom result code, set only after a new card was added (never on an update);
     * TCScanCardActivity waits for exactly this value.
     */
    public static final int SCAN_RESULT_OK = 1111;
    /*Attributes*/
    private TCBarcodeView mBarCodeView;
    private TCRetailer mRetailer;
    private TCUserProfileHolder mHolder;
    /**
     * True when either a retailer or a holder extra was supplied; it selects card mode over
     * product mode.
     */
    private boolean mScanCard = false;
    /**
     * True only when a holder extra was supplied; in card mode it picks update over add.
     */
    private boolean mIsUpdateCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        /*Initialize and get extra*/
        initialize();
        // Must run before setupViews and the analytics below, since both read mScanCard.
        getExtras();
        /*Setup views*/
        setupViews();
        if(mScanCard){
            TCXitiTrack.trackHolderScanCard();
            TCFollowAnalytics.logScanScreen(TCFollowAnalytics.BARCODE_TYPE_LOYALTY_CARD);
        }
        else{
            TCFollowAnalytics.logScanScreen(TCFollowAnalytics.BARCODE_TYPE_PRODUCT);
        }
    }

    private void initialize(){
        TCDebugLog.d(TAG,"initialize ");
    }

    private void setupViews(){
        mBarCodeView = (TCBarcodeView) findViewById(R.id.scan_activity_bar_code_view);
        // Only one result is delivered to barcodeResult, so each path that wants another scan must
        // call decodeSingle again after resume.
        mBarCodeView.decodeSingle(this);
        mBarCodeView.setUseTextureView(true);
        mBarCodeView.setProcessingListener((TCMaskView) findViewById(R.id.camera_mask));
        ((TCTransparentHeader)findViewById(R.id.scan_activity_header)).setHeaderClickListener(this);
        findViewById(R.id.manuel_typing_text).setOnClickListener(this);
        // Only product scans replace the title; card scans keep the layout's own text.
        if(!mScanCard){
            ((TCTextView)findViewById(R.id.scan_activity_title)).setText(R.string.activity_scan_scan_product);
        }
    }

    private void getExtras(){
        if(getIntent()!=null){
            mRetailer = (TCRetailer)getIntent().getSerializableExtra(SCAN_ACTIVITY_RETAILER_EXTRA);
            mHolder = getIntent().getParcelableExtra(TCAccountActivity.ACCOUNT_HOLDER_EXTRA);
        }
        mScanCard = mRetailer!=null;
        // A holder extra wins over a retailer extra: with both present the screen updates the
        // holder's card rather than adding a new one.
        if(mHolder!=null){
            mScanCard=true;
            mIsUpdateCard=true;
        }
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Stops the camera as soon as a code is read, so no further frames are decoded while the
        // request or dialog is pending.
        mBarCodeView.pause();
        codeResult(result.getText());
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    /**
     * Shared entry point for camera results and manually typed codes.
     */
    private void codeResult(String code){
        if(mScanCard){
            if(mIsUpdateCard){
                /*request update holder*/
                requestUpdateHolder(code);
            }
            else {
                /*request add card*/
                requestAddHolder(code);
            }
        }
        else{
            // Product mode makes no network call; the caller receives the raw code and this screen
            // closes.
            Intent intent=new Intent();
            intent.putExtra(SCAN_ACTIVITY_CODE,code);
            setResult(RESULT_OK,intent);
            killIt();
        }
    }

    private void requestUpdateHolder(String barCode){
        TCDebugLog.d(TAG,"UpdatingCard");
        if(isNetworkAvailable()){
            mBarCodeView.pause();
            showProgressDialog();
            // The retailer id comes from the holder itself, so the update path does not need a
            // retailer extra.
            TCAddHolder addHolder = new TCAddHolder(barCode,String.valueOf(mHolder.getRetailerId()));
            String memberId = getPreferences().getMemberId();
            // The holder id selects the card to replace; the member id is read from preferences.
            Call<TCHolder> call = getAPIClient().updateHolder(memberId,String.valueOf(mHolder.getId()),addHolder);
            call.enqueue(new Callback<TCHolder>() {
                @Override
                public void onResponse(Call<TCHolder> call, Response<TCHolder> response) {
                    hideProgressDialog();
                    TCDebugLog.d(TAG,"UpdatingCard Code :"+response.code());
                    // 200 reloads the profile; 422 shows the server's "error" message and rescans
                    // once the dialog's callable runs; any other code shows a generic error and
                    // rescans at once.
                    switch (response.code()){
                        case TCConstants.HTTP_OK:
                            updateProfile();
                            TCDebugLog.d(TAG,"UpdatingCard Code 200:"+String.valueOf(response.body()));
                            break;
                        case 422:

                            try{
                                // A missing body, non-JSON text or an absent "error" key throws
                                // and falls into the generic error path below.
                                String errorMsg = response.errorBody().string();
                                JSONObject jObjError = new JSONObject(errorMsg);
                                showSimpleOkDialog(jObjError.getString("error"),getCallable());
                            }catch (Exception e){
                                TCDebugLog.e(TAG, "error :" + e.toString());
                                showNetworkErrorDialog();
                                mBarCodeView.resume();
                                mBarCodeView.decodeSingle(TCScanActivity.this);
                            }

                            break;
                        default:
                            showNetworkErrorDialog();
                            mBarCodeView.resume();
                            mBarCodeView.decodeSingle(TCScanActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<TCHolder> call, Throwable t) {
                    TCDebugLog.d(TAG,"failure "+t.toString());
                    hideProgressDialog();
                    mBarCodeView.resume();
                    mBarCodeView.decodeSingle(TCScanActivity.this);
                    showNetworkErrorDialog();
                }
            });
        }
        else{
            // The scanner stays paused until the user confirms this dialog, whose callable resumes
            // it.
            showSimpleOkDialog(getString(R.string.no_internet_msg), getCallable());
        }
    }

    private void requestAddHolder(String barCode){
        if(isNetworkAvailable()){
            mBarCodeView.pause();
            showProgressDialog();
            // Reached only without a holder extra, so card mode here implies the retailer extra
            // was present and mRetailer is non-null.
            TCAddHolder addHolder = new TCAddHolder(barCode,String.valueOf(mRetailer.getId()));
            String memberId = getPreferences().getMemberId();
            Call<TCHolder> call = getAPIClient().addHolder(memberId,addHolder);
            call.enqueue(new Callback<TCHolder>() {
                @Override
                public void onResponse(Call<TCHolder> call, Response<TCHolder> response) {
                    hideProgressDialog();
                    // Same response handling as the update request: 200 reloads the profile, 422
                    // shows the server message, anything else shows a generic error and rescans.
                    switch (response.code()){
                        case TCConstants.HTTP_OK:
                            updateProfile();
                            break;
                        case 422:

                            try{
                                String errorMsg = response.errorBody().string();
                                JSONObject jObjError = new JSONObject(errorMsg);
                                showSimpleOkDialog(jObjError.getString("error"),getCallable());
                            }catch (Exception e){
                                TCDebugLog.e(TAG, "error");
                                showNetworkErrorDialog();
                                mBarCodeView.resume();
                                mBarCodeView.decodeSingle(TCScanActivity.this);
                            }

                            break;
                        default:
                            showNetworkErrorDialog();
                            mBarCodeView.resume();
                            mBarCodeView.decodeSingle(TCScanActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<TCHolder> call, Throwable t) {
                    TCDebugLog.d(TAG,"failure "+t.toString());
                    hideProgressDialog();
                    mBarCodeView.resume();
                    mBarCodeView.decodeSingle(TCScanActivity.this);
                    showNetworkErrorDialog();
                }
            });
        }
        else{
            showSimpleOkDialog(getString(R.string.no_internet_msg), getCallable());
        }
    }

    /**
     * On success the progress dialog stays up because the screen closes; on failure only the
     * dialog is hidden and the scanner stays paused.
     */
    private void updateProfile(){
        if(isNetworkAvailable()){
            showProgressDialog();
            getProfile(new ProfileCallListener() {
                @Override
                public void onSuccess(TCUserProfile profile) {
                    TCDebugLog.d(TAG,"success getting profile");
                    // Stores the fresh profile before closing, so the calling screen can read the
                    // new or changed card from preferences.
                    getPreferences().updateProfile(profile);
                    setResultOK();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideProgressDialog();
                }
            });
        }
        else{
            showNetworkUnavailableDialog();
        }
    }

    private void setResultOK(){
        // Update callers get no explicit result code; only the add flow reports SCAN_RESULT_OK.
        if(!mIsUpdateCard) {
            setResult(SCAN_RESULT_OK);
        }
        killIt();
    }

    /**
     * Handed to the 422 and no-network message dialogs so scanning restarts from that dialog
     * instead of straight away.
     */
    private Callable getCallable() {
        return new Callable() {
            @Override
            public Object call() throws Exception {
                mBarCodeView.resume();
                mBarCodeView.decodeSingle(TCScanActivity.this);
                return null;
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Camera runs only while the activity is in the foreground, paired with the pause in
        // onPause.
        mBarCodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarCodeView.pause();
    }

    @Override
    public void onBackClicked() {
        killIt();
    }

    @Override
    public void onManuelClicked() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.manuel_typing_text:
                Intent intent = new Intent(this, TCManuelAddCard.class);
                // Tells the manual entry screen whether a loyalty card or a product code is being
                // typed.
                intent.putExtra(TCManuelAddCard.MANUEL_EXTRA_FROM,mScanCard);
                if(mScanCard){
                    TCXitiTrack.trackHolderScanManuel();
                    TCFollowAnalytics.logManualBarcode(TCFollowAnalytics.BARCODE_TYPE_LOYALTY_CARD);
                }
                else{
                    TCFollowAnalytics.logManualBarcode(TCFollowAnalytics.BARCODE_TYPE_PRODUCT);
                }
                // onActivityResult does not check this request code, so any RESULT_OK reply is
                // read as a typed code.
                startActivityForResult(intent,3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK){
            // The typed code goes through codeResult exactly like a scanned one.
            codeResult(data.getExtras().getString(TCManuelAddCard.MANUEL_RESULT_CODE_EXTRA));
        }
    }

    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG,"onBecameVisible");
        // Records an account view each time the app becomes visible while this screen is shown.
        TCDMP.trackViewAccount();
    }
}

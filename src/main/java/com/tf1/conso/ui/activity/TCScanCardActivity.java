/*
 * Introduces adding a loyalty card for the retailer passed in the intent, shows that retailer's
 * card picture, and offers a scan button and a "not now" button. Scanning first ensures the camera
 * permission, requesting it if needed, then opens TCScanActivity with the retailer. When that
 * screen reports SCAN_RESULT_OK, or the user taps "not now", this screen returns RESULT_OK with
 * the same retailer to its caller and closes. A refused permission shows a permission dialog and
 * keeps the screen open.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.ui.view.TCSimpleHeader;

public class TCScanCardActivity extends TCBaseActivity implements TCSimpleHeader.SimpleHeaderListener, View.OnClickListener, TCApplication.BecameVisibleListener {

    /*Constants*/
    public static final String RETAILER_EXTRA = "scan_activity_retailer_extra";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the camera request.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 291;

    /*View objects*/
    private ImageView mImageView;

    /*Attributes*/
    private TCRetailer mRetailer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_card);
        /*Get extra and init views*/
        getExtras();
        // Extras are read first because initViews loads mRetailer's card picture.
        initViews();
    }


    private void initViews(){
        ((TCSimpleHeader)findViewById(R.id.scan_card_activity_header)).setSimpleHeaderListener(this);
        mImageView = (ImageView) findViewById(R.id.scan_activity_image);
        // The placeholder image is shown until the retailer's card picture has loaded.
        getPicasso().load(mRetailer.getPictureCard()).placeholder(R.drawable.card_placeholder).into(mImageView);
        findViewById(R.id.scan_card_activity_scan_button).setOnClickListener(this);
        findViewById(R.id.scan_card_activity_not_now).setOnClickListener(this);
    }

    private void getExtras(){
        mRetailer = (TCRetailer) getIntent().getSerializableExtra(RETAILER_EXTRA);
    }

    @Override
    public void onHeaderBackPressed() {
        killIt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // "Not now" also returns RESULT_OK with the retailer, so the caller cannot tell a skip
            // from a successful add by the result code alone.
            case R.id.scan_card_activity_not_now:
                TCFollowAnalytics.logLoyaltyCardButtonNotNow();
                Intent intent = new Intent();
                intent.putExtra(TCScanCardActivity.RETAILER_EXTRA,mRetailer);
                setResult(RESULT_OK,intent);
                killIt();
                break;
            case R.id.scan_card_activity_scan_button:
                TCFollowAnalytics.logLoyaltyCardButtonScan();
                checkForPermission();
                break;
        }
    }

    private void checkForPermission(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            /*permission is granted already*/
            startActivityScan();
        } else {
            /*Ask for the camera permission*/
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    private void startActivityScan(){
        /*start activity scan code*/
        Intent intent = new Intent(this,TCScanActivity.class);
        intent.putExtra(TCScanActivity.SCAN_ACTIVITY_RETAILER_EXTRA,mRetailer);
        // The request code is not checked on return; only the result code matters.
        startActivityForResult(intent,876);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an added card yields SCAN_RESULT_OK; backing out of the scanner leaves this screen
        // open for another try.
        if(resultCode==TCScanActivity.SCAN_RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra(TCScanCardActivity.RETAILER_EXTRA,mRetailer);
            setResult(RESULT_OK,intent);
            killIt();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode){
            case CAMERA_PERMISSION_REQUEST_CODE:{
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityScan();
                }
                else {
                    showPermissionDialog(Manifest.permission.CAMERA);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG,"onBecameVisible");
        TCDMP.trackViewAccount();
        // Each time the app becomes visible here it logs both an account view and a loyalty card
        // screen view.
        TCFollowAnalytics.logLoyaltyCardScreen();
    }
}

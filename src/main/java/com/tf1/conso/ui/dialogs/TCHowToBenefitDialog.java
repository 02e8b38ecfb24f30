/*
 * Walks the user through a how-to-benefit tutorial in a ViewPager inside a blurred full-screen
 * dialog. The mode picks the slide set and the adapter's boolean option, and the adapter reports
 * Next, Dismiss and Extra actions back through onItemClick. Extra opens the card scan screen when
 * camera permission is already granted; otherwise it asks the activity for the permission. Page
 * views, button taps and closing are reported to the Xiti and FollowAnalytics trackers.
 */
package com.tf1.conso.ui.dialogs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tf1.conso.R;
import com.tf1.conso.adapter.TCHowToBenefitPagerAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.activity.TCScanActivity;

public class TCHowToBenefitDialog extends TCBlurDialog implements TCOnClickListener<Integer>, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Passed to ActivityCompat.requestPermissions, so the result goes to the host activity. This
     * dialog does not retry the scan after a grant.
     */
    public static final int CAMERA_REQUEST_CODE = 198;

    public static final int MODE_RETAILER_SUPPORTS_CARD_USER_ADDED = 1;
    public static final int MODE_RETAILER_SUPPORTS_CARD_USER_DID_NOT_ADD = 2;
    public static final int MODE_RETAILER_DOES_NOT_SUPPORT_CARD = 3;

    private static final String TAG = TCHowToBenefitDialog.class.getSimpleName();
    private ViewPager mPager;
    /**
     * Kept as a TCBaseActivity because the permission request needs an Activity.
     */
    private TCBaseActivity mContext;

    public TCHowToBenefitDialog(TCBaseActivity context, int mode) {
        super(context);
        mContext = context;
        enableFullScreenMode(true);
        setContentView(R.layout.dialog_how_to_benefit);
        findViewById(R.id.dialog_how_to_benefit_close).setOnClickListener(this);

        // Must run before selectMode, which sets the adapter on mPager.
        setupViewPager();
        selectMode(mode);
        // The first page is logged here because it is not reported through onPageSelected when the
        // adapter is set.
        TCXitiTrack.trackHowToBenefit(1);
        TCFollowAnalytics.logTutorialScreen(TCFollowAnalytics.TUTORIAL_PRODUCT, "1");
    }

    private void setupViewPager() {
        mPager = (ViewPager) findViewById(R.id.dialog_how_to_benefit_pager);
        mPager.addOnPageChangeListener(this);
        TabLayout pagerIndicator = (TabLayout) findViewById(R.id.dialog_how_to_benefit_pager_indicator);
        pagerIndicator.setupWithViewPager(mPager);
    }

    /**
     * Only MODE_RETAILER_SUPPORTS_CARD_USER_DID_NOT_ADD passes true to the adapter. An unknown
     * mode sets no adapter, so the pager shows no slides.
     */
    private void selectMode(int mode) {
        switch (mode) {
            case MODE_RETAILER_SUPPORTS_CARD_USER_ADDED:
                mPager.setAdapter(new TCHowToBenefitPagerAdapter(this, TCConstants.getHowToBenefitFourSlides(), false, this));
                TCDebugLog.d(TAG, "MODE_RETAILER_SUPPORTS_CARD_USER_ADDED");
                break;
            case MODE_RETAILER_SUPPORTS_CARD_USER_DID_NOT_ADD:
                mPager.setAdapter(new TCHowToBenefitPagerAdapter(this, TCConstants.getHowToBenefitFourSlides(), true, this));
                TCDebugLog.d(TAG, "MODE_RETAILER_SUPPORTS_CARD_USER_DID_NOT_ADD");
                break;
            case MODE_RETAILER_DOES_NOT_SUPPORT_CARD:
                mPager.setAdapter(new TCHowToBenefitPagerAdapter(this, TCConstants.getHowToBenefitTwoSlides(), false, this));
                TCDebugLog.d(TAG, "MODE_RETAILER_DOES_NOT_SUPPORT_CARD");
                break;
        }
    }

    @Override
    public void onItemClick(Integer action) {
        // The Integer is unboxed for the switch, so a null action throws.
        switch (action) {
            case TCHowToBenefitPagerAdapter.ACTION_NEXT:
                // Logs the new zero-based index, which is the 1-based number of the page just
                // left; moving from page 0 logs "1".
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                TCFollowAnalytics.logTutorialButton(TCFollowAnalytics.TUTORIAL_PRODUCT, String.valueOf(mPager.getCurrentItem()));
                break;
            case TCHowToBenefitPagerAdapter.ACTION_DISMISS:
                // Logs the slide count, for example 4 for the four-slide set.
                TCFollowAnalytics.logTutorialButton(TCFollowAnalytics.TUTORIAL_PRODUCT, String.valueOf(mPager.getAdapter().getCount()));
                dismiss();
                break;
            case TCHowToBenefitPagerAdapter.ACTION_EXTRA:
                scanCard();
                break;
        }
    }

    private void scanCard() {
        if (checkIfAlreadyHavePermission()) {
            startScanActivity();
        } else {
            requestForSpecificPermission();
        }
    }

    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }

    /**
     * Returns true only when the CAMERA permission is granted.
     */
    private boolean checkIfAlreadyHavePermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The retailer from preferences is passed as an extra, and the dialog closes once the scan
     * screen starts.
     */
    private void startScanActivity() {
        Intent intent = new Intent(getContext(), TCScanActivity.class);
        intent.putExtra(TCScanActivity.SCAN_ACTIVITY_RETAILER_EXTRA, getPreferences().getRetailer());
        getContext().startActivity(intent);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_how_to_benefit_close:
                // Adding 1 reports the current page as a 1-based number.
                TCFollowAnalytics.logTutorialButtonClose(TCFollowAnalytics.TUTORIAL_PRODUCT, String.valueOf(mPager.getCurrentItem() + 1));
                dismiss();
                break;
        }
    }

    /**
     * Back moves to the previous slide and closes the dialog only from the first slide.
     */
    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        TCXitiTrack.trackHowToBenefit(position + 1);
        TCFollowAnalytics.logTutorialScreen(TCFollowAnalytics.TUTORIAL_PRODUCT, String.valueOf(position+1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

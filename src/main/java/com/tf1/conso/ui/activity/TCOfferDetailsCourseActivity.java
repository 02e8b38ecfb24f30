/*
 * Shows one course offer passed in the launching intent and lets the user add it to the basket,
 * check a scanned product code against it, and open its video and quiz bonuses. onCreate reads the
 * serialized offer and binds every view from it; if the offer is missing, the activity is killed
 * and nothing is bound. Adding runs a Retrofit call, then updateBasket zips two basket requests,
 * stores both baskets, and shows a done dialog whose dismissal refreshes the check mark, expiry,
 * header and bonus views. A watched video or an answered quiz triggers updateOfferCell, which
 * refetches the bonuses and sets mIsBonusUpdated. That flag makes closing the screen return
 * RESULT_OK with the offer id. The visibility of the check view is shared state: setupBonusUI
 * binds bonuses only while it is visible.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tf1.conso.R;
import com.tf1.conso.global.TCAdjust;
import com.tf1.conso.global.TCBrandsManager;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.addOffer.TCAddOffer;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.model.offers.TCQuiz;
import com.tf1.conso.model.offers.TCVideo;
import com.tf1.conso.model.offers.bonus.TCMainNotifyQuizBonus;
import com.tf1.conso.ui.dialogs.TCHowToBenefitDialog;
import com.tf1.conso.ui.dialogs.TCOfferBenefitDoneDialog;
import com.tf1.conso.ui.dialogs.TCOfferConditions;
import com.tf1.conso.ui.dialogs.TCQuizDialog;
import com.tf1.conso.ui.view.TCOfferDetailScroll;
import com.tf1.conso.ui.view.TCTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class TCOfferDetailsCourseActivity extends TCBaseActivity implements View.OnClickListener {

    private static final String TAG = TCOfferDetailsCourseActivity.class.getSimpleName();
    /**
     * Identifies the scanner result in onActivityResult, so it must differ from
     * VIDEO_REQUEST_CODE.
     */
    private static final int SCAN_REQUEST_CODE = 33444;
    /**
     * Intent extra key for an optional serialized TCCategory, read by getCategory.
     */
    public static final String HOME_TO_COURSE_OFFER_CATEGORY_EXTRA = "home_to_course_offer_category_extra";
    /**
     * Intent extra key for the required serialized offer; getBundle kills the activity when it is
     * absent.
     */
    public static final String HOME_TO_COURSE_OFFER_EXTRA = "home_to_course_offer_extra";
    /**
     * Result extra key carrying the offer id back to the caller once a bonus refresh has happened.
     */
    public static final String UPDATED_ITEM_FROM_DETAIL = "updated_item_from_detail";
    /**
     * Passed to getBonusVideoDetails; a RESULT_OK return with non-null data under this code
     * refetches the offer's bonuses.
     */
    public static final int VIDEO_REQUEST_CODE = 8854;

    /**
     * Null only when the intent lacked the offer; its video and quiz are replaced in place by
     * updateOfferCell.
     */
    private TCMainCourseOfferItemDetail mOffer;
    /**
     * Category from the intent, possibly null; passed as is to DMP tracking, the done dialog and
     * the bonus video screen.
     */
    private TCCategory mCategory;
    /**
     * Category used for Xiti tracking: the intent category, or a copy of the offer's first
     * category.
     */
    private TCCategory mTrackingCategory;

    private TCOfferDetailScroll mOfferDetailScroll;
    /**
     * Zipped basket refresh started by updateBasket and unsubscribed in onDestroy.
     */
    private Subscription mSubscription;
    private String mBrandName;
    private View mParentLayout;
    /**
     * Last result of isChecked, reported by sendXiti; each isChecked call overwrites it.
     */
    private boolean mIsChecked;
    private TCOfferBenefitDoneDialog mDoneDialog;
    private TextView mVideoBonusNote;
    private TextView mVideoBonusValue;
    private ImageView mVideoBonusSee;
    private TextView mQuizBonusNote;
    private TextView mQuizBonusValue;
    private ImageView mQuizBonusSee;

    /**
     * Used by startScanActivity; a granted result calls startScanActivity again.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 211;
    private View mVideoBonusContainer;
    private View mQuizBonusContainer;
    /**
     * Set as soon as updateOfferCell runs, even if its request later fails; read by
     * setResultOrKillIt.
     */
    private boolean mIsBonusUpdated;

    /**
     * Kept in a field because Picasso holds targets weakly, so a local anonymous target could be
     * collected before the image arrives.
     */
    Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The loaded image becomes the header picture, and its bottom row sets the screen
            // background colour.
            mOfferDetailScroll.setImageBitmap(bitmap);
            generateBackgroundColor(bitmap);
        }


        // A failed load leaves the header image and the background as the layout defines them.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every setup step below depends on mOffer, so the whole block is skipped when getBundle
        // returned null after killing the activity.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_offer_details);

        mOffer = getBundle();
        if (mOffer != null) {
            mCategory = getCategory();
            mBrandName = TCBrandsManager.getInstance().getBrandName(String.valueOf(mOffer.getBrandId()));
            // The intent category wins; otherwise only id, name and tag are copied from the
            // offer's first category into a new TCCategory.
            if (mCategory != null)
                mTrackingCategory = mCategory;
            else if (mOffer.getCategories().get(0) != null) {
                mTrackingCategory = new TCCategory();
                mTrackingCategory.setId(mOffer.getCategories().get(0).getId());
                mTrackingCategory.setName(mOffer.getCategories().get(0).getName());
                mTrackingCategory.setTag(mOffer.getCategories().get(0).getTag());
            }
            // All five clickable views route to onClick, which dispatches on the view id.
            mOfferDetailScroll = (TCOfferDetailScroll) findViewById(R.id.course_offer_detail_scroll);
            mParentLayout = findViewById(R.id.course_offer_details_parent_layout);
            findViewById(R.id.offer_detail_course_benefit).setOnClickListener(this);
            findViewById(R.id.offer_detail_course_how_to).setOnClickListener(this);
            findViewById(R.id.course_offer_details_close).setOnClickListener(this);
            findViewById(R.id.offer_detail_course_offer_condition).setOnClickListener(this);
            findViewById(R.id.offer_detail_course_scan).setOnClickListener(this);

            mVideoBonusContainer = findViewById(R.id.video_bonus_container);
            mVideoBonusNote = (TextView) findViewById(R.id.video_bonus_note);
            mVideoBonusValue = (TextView) findViewById(R.id.video_bonus_value);
            mVideoBonusSee = (ImageView) findViewById(R.id.video_bonus_see);

            mQuizBonusContainer = findViewById(R.id.quiz_bonus_container);
            mQuizBonusNote = (TextView) findViewById(R.id.quiz_bonus_note);
            mQuizBonusValue = (TextView) findViewById(R.id.quiz_bonus_value);
            mQuizBonusSee = (ImageView) findViewById(R.id.quiz_bonus_see);

            // The discount is formatted by TCUtils.formatPrice with the euro unit string.
            setText(R.id.offer_detail_course_discount, TCUtils.formatPrice(mOffer.getDiscountValue(), getString(R.string.euro_unit), true));
            setText(R.id.offer_detail_course_brand, mOffer.getTitle());
            TCTextView description = (TCTextView) findViewById(R.id.offer_detail_course_description);
            description.setTextFromHtml(mOffer.getOverview());


            // Must run before setupBonusUI, which binds bonuses only when the check view is
            // visible, and before sendXiti, which reports mIsChecked as set here.
            setupChecked();

            setupDetailHeader();

            setupExpirationDate();

            setupOfferImage();
            setPackShot();

            setupBonusUI();

            // Tracking runs last so that mIsChecked and mTrackingCategory are already filled.
            TCDMP.trackViewCourses(mOffer, mCategory);
            sendXiti();

            TCFollowAnalytics.logProductScreen(mOffer.getTitle());
        }
    }

    private void setupDetailHeader() {
        if (TextUtils.equals(mOffer.getMainOfferImage(), "http://") && getPreferences().isConnected()) {
            ArrayList<TCCatalinaBasket> catalinaBasketPerRetailer = getPreferences().getCatalinaBasketPerRetailer(getPreferences().getRetailer().getId());
            if (isChecked(catalinaBasketPerRetailer)) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) TCUtils.convertDpToPixel(35.0F, this), 0, 0);
                findViewById(R.id.offer_detail_course_header_container).setLayoutParams(layoutParams);
            }
        }
    }

    private void sendXiti() {
        TCXitiTrack.trackAlimentaryCoupon(mOffer, mTrackingCategory, mBrandName, mIsChecked);
        // Uses mTrackingCategory's name, so it relies on the category chosen in onCreate.
        TCXitiTrack.trackViewProduct(this, mOffer.getId(), mOffer.getTitle(), TCXitiTrack.ALIMENTARY_LABEL, mTrackingCategory.getName());
    }

    private void sendXitiClip() {
        TCXitiTrack.trackAlimentaryCouponClip(mOffer, mTrackingCategory, mBrandName);
    }

    private void sendXitiClipValidation() {
        TCXitiTrack.trackAlimentaryCouponClipValidation(mOffer, mTrackingCategory, mBrandName);
        // The discount passes through Float and its string form before becoming a Double, so the
        // float's shortest decimal is sent: 0.1f is reported as 0.1, not 0.10000000149011612.
        TCXitiTrack.trackProductsCart(this, mOffer.getId(), mOffer.getTitle(), TCXitiTrack.ALIMENTARY_LABEL, mTrackingCategory.getName(), mBrandName, 1, Double.valueOf(String.valueOf(Float.valueOf(mOffer.getDiscountValue()))));
    }

    private void sendXitiScan() {
        TCXitiTrack.trackAlimentaryScanVerification(mOffer, mTrackingCategory, mBrandName);
    }

    private void setPackShot() {
        ImageView offerDetailCoursePackshot = (ImageView) findViewById(R.id.offer_detail_course_packshot);
        // Fits the product picture into its view and shows the small placeholder while it loads.
        getPicasso().load(mOffer.getPictureUrl()).placeholder(R.drawable.place_holder_small).fit().into(offerDetailCoursePackshot);
    }

    private void setupChecked() {
        // Reads the stored Catalina basket for the currently selected retailer only.
        ArrayList<TCCatalinaBasket> catalinaBasketPerRetailer = getPreferences().getCatalinaBasketPerRetailer(getPreferences().getRetailer().getId());
        checkOfferBasket(isChecked(catalinaBasketPerRetailer));
    }

    // A locked offer counts as already in the basket.
    private boolean isChecked(ArrayList<TCCatalinaBasket> catalinaBasket) {
        boolean isChecked;
        if (!mOffer.isLocked()) {
            isChecked = false;
            // Ids are compared as strings, so a basket entry with numeric id 42 matches an offer
            // id of "42"; the first match ends the loop.
            for (TCCatalinaBasket tcCatalinaBasket : catalinaBasket) {
                if (TextUtils.equals(String.valueOf(tcCatalinaBasket.getOffer().getId()), mOffer.getId())) {
                    isChecked = true;
                    break;
                }
            }
        } else {
            isChecked = true;
        }
        // Every caller of isChecked, not only setupChecked, updates mIsChecked this way.
        mIsChecked = isChecked;
        return isChecked;
    }

    /**
     * Shows the expiry block for the first basket entry of this offer whose status is activated,
     * pending submission or pending validation. The container is made visible first and hidden at
     * the end only when no such entry is found. INVISIBLE keeps its layout space.
     */
    private void setupExpirationDate() {
        ArrayList<TCCatalinaBasket> catalinaBasketPerRetailer = getPreferences().getCatalinaBasketPerRetailer(getPreferences().getRetailer().getId());
        findViewById(R.id.offer_detail_course_expiration_date_container).setVisibility(View.VISIBLE);

        for (TCCatalinaBasket tcCatalinaBasket : catalinaBasketPerRetailer) {
            if (TextUtils.equals(String.valueOf(tcCatalinaBasket.getOffer().getId()), mOffer.getId())) {
                findViewById(R.id.offer_detail_course_expiration_date).setVisibility(View.VISIBLE);
                switch (tcCatalinaBasket.getStatus()) {
                    case TCConstants.CATALINA_BASKET_ACTIVATED:
                        Date now = new Date();
                        // For an entry three days from expiry, daysBetween yields 3 here, and
                        // getExpireDate produces the plural text.
                        int dayCount = (int) TCUtils.daysBetween(now, tcCatalinaBasket.getExpiredAt());
                        TCDebugLog.d(TAG, "dayCount :" + dayCount);
                        // Zero or a negative count shows the "expire today" title with the "today"
                        // label instead of a day count.
                        if (dayCount > 0) {
                            setText(R.id.offer_detail_course_expiration_expiration_title, getString(R.string.offer_details_expire_in));
                            setText(R.id.offer_detail_course_expiration_date, getExpireDate(tcCatalinaBasket.getExpiredAt()));
                        } else {
                            setText(R.id.offer_detail_course_expiration_expiration_title, getString(R.string.offer_details_expire_today));
                            setText(R.id.offer_detail_course_expiration_date, getString(R.string.today));
                        }
                        break;
                    case TCConstants.CATALINA_BASKET_PENDING_SUBMISSION:
                        // setText turns null into an empty string, so only the pending-submission
                        // title remains.
                        setText(R.id.offer_detail_course_expiration_date, null);
                        setText(R.id.offer_detail_course_expiration_expiration_title, getString(R.string.detail_date_pending_submission));
                        break;
                    case TCConstants.CATALINA_STATUS_PENDING_VALIDATION:
                        setText(R.id.offer_detail_course_expiration_expiration_title, getString(R.string.detail_date_pending_validation));
                        setText(R.id.offer_detail_course_expiration_date, getString(R.string.detail_date_pending_validation_second_part));
                        break;
                    default:
                        // Other states keep looking at the remaining basket entries.
                        continue;
                }
                // Returning here skips the final line that hides the container.
                return;
            }
        }
        findViewById(R.id.offer_detail_course_expiration_date_container).setVisibility(View.INVISIBLE);
    }

    /**
     * A null date is treated as now, so it falls into the already-expired branch and returns null.
     * setText then shows an empty string.
     */
    private String getExpireDate(Date date) {
        Date expirationDate;
        if (date == null)
            expirationDate = new Date();
        else
            expirationDate = date;
        String expireMessage = null;
        Date now = new Date();
        // Any expiry at or before the current instant yields null rather than a message.
        if (now.getTime() >= expirationDate.getTime())
            expireMessage = null;
        else {
            int dayCount = (int) TCUtils.daysBetween(now, expirationDate);
            // Counts above 1 use the plural string with the count, e.g. 5 gives the plural with 5.
            // A count of 1 or 0 still uses the singular string with 1, so less than a full day
            // reads as one day.
            if (dayCount > 1)
                expireMessage = String.format(getString(R.string.detail_expire_in_days), dayCount);
            else
                expireMessage = String.format(getString(R.string.detail_expire_in_day), 1);
        }
        return expireMessage;
    }

    /**
     * Swaps the check mark and the benefit button; INVISIBLE keeps both views' space so the layout
     * does not shift. The check's visibility is the signal that setupBonusUI reads.
     */
    private void checkOfferBasket(boolean isAdded) {
        View check = findViewById(R.id.course_offer_details_check);
        View benefitContainer = findViewById(R.id.course_offer_details_benefit_container);
        if (isAdded) {
            check.setVisibility(View.VISIBLE);
            benefitContainer.setVisibility(View.INVISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
            benefitContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The id must belong to a TCTextView because of the cast; null and empty text both clear the
     * view.
     */
    private void setText(int textViewId, String text) {
        TCTextView textView = (TCTextView) findViewById(textViewId);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    private void setupOfferImage() {
        // Asynchronous: the bitmap arrives later through mTarget's onBitmapLoaded.
        getPicasso().load(mOffer.getMainOfferImage()).into(mTarget);
    }

    // The background takes the dominant colour of the image's bottom row of pixels.
    private void generateBackgroundColor(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Takes a strip one pixel high at the last row; a 400x300 bitmap gives a 400x1 strip
        // starting at y = 299.
        Bitmap bitmapForColor = Bitmap.createBitmap(bitmap, 0, height - 1, width, 1);
        mParentLayout.setBackgroundColor(TCUtils.getDominantColor(bitmapForColor));
    }

    /**
     * killIt does not stop onCreate from continuing, so the null returned here is what keeps
     * onCreate from binding views.
     */
    @Nullable
    private TCMainCourseOfferItemDetail getBundle() {
        Bundle bundle = getIntent().getExtras();

        TCMainCourseOfferItemDetail courseOffer = null;
        if (bundle == null) {
            killIt();
        } else {
            courseOffer = (TCMainCourseOfferItemDetail) bundle.getSerializable(HOME_TO_COURSE_OFFER_EXTRA);
            if (courseOffer == null)
                killIt();
        }
        return courseOffer;
    }

    /**
     * Returns null when there are no extras or no category extra; callers accept a null category.
     */
    public TCCategory getCategory() {
        Bundle bundle = getIntent().getExtras();

        TCCategory category = null;
        if (bundle != null) {
            category = (TCCategory) bundle.getSerializable(HOME_TO_COURSE_OFFER_CATEGORY_EXTRA);
        }
        return category;

    }


    @Override
    public void onClick(View v) {

        // Each case matches one of the five listeners registered in onCreate.
        switch (v.getId()) {

            case R.id.course_offer_details_close:

                setResultOrKillIt();

                break;


            case R.id.offer_detail_course_benefit:

                // The button press is logged before the connection check, so it is logged even
                // when no offer is added.
                TCFollowAnalytics.logGetItNowProductButton(mOffer.getTitle());

                if (getPreferences().isConnected()) {
                    addOffer(mOffer.getId());
                } else {
                    // Login is opened with startActivity, so nothing here reacts when it returns;
                    // the offer is not added automatically.
                    if (isNetworkAvailable())
                        startActivity(new Intent(this, TCLoginActivity.class));
                    else showNetworkUnavailableDialog();

                }
                break;
            case R.id.offer_detail_course_how_to:

                TCFollowAnalytics.logProductHelpButton();
                showHowToBenefitDialog();
                break;
            case R.id.offer_detail_course_offer_condition:
                showOfferConditions();
                break;
            case R.id.offer_detail_course_scan:
                startScanActivity();
                break;


        }
    }

    /**
     * Back follows the same path as the close button, so the bonus result is set either way.
     */
    @Override
    public void onBackPressed() {
        setResultOrKillIt();
    }

    private void setResultOrKillIt() {
        // Without a bonus refresh no result is set, and the caller receives Android's default
        // RESULT_CANCELED. The intent only carries the offer id extra back to the caller.
        if (mIsBonusUpdated) {
            Intent intent = new Intent(this, TCHomeActivity.class);
            intent.putExtra(UPDATED_ITEM_FROM_DETAIL, mOffer.getId());
            setResult(RESULT_OK, intent);
        }

        killIt();
    }

    private void startScanActivity() {
        // When permission is granted, the scan is tracked and the scanner is started for a result.
        // Otherwise permission is requested, and a grant reaches onRequestPermissionsResult, which
        // calls this method again.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            sendXitiScan();
            Intent intent = new Intent(this, TCScanActivity.class);
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    private void showHowToBenefitDialog() {
        TCUserProfile profile = getPreferences().getProfile();
        TCRetailer retailer = getPreferences().getRetailer();

        // 3: not connected or retailer without automatic mode, 2: automatic mode without a card holder, 1: card holder known
        int scenario = TCHowToBenefitDialog.MODE_RETAILER_DOES_NOT_SUPPORT_CARD;

        // A connected user with a retailer in automatic mode gets at least scenario 2. A profile
        // holder whose retailer id string matches the retailer's id raises it to scenario 1.
        if (this.getPreferences().isConnected() && retailer.hasAutomaticMode()) {
            scenario = TCHowToBenefitDialog.MODE_RETAILER_SUPPORTS_CARD_USER_DID_NOT_ADD;
            if (profile.getHolders() != null) {
                for (TCUserProfileHolder holder : profile.getHolders()) {
                    if (TextUtils.equals(String.valueOf(holder.getRetailerId()), retailer.getId())) {
                        scenario = TCHowToBenefitDialog.MODE_RETAILER_SUPPORTS_CARD_USER_ADDED;
                        break;
                    }
                }
            }
        }
        TCHowToBenefitDialog dialog = new TCHowToBenefitDialog(this, scenario);
        dialog.show();

    }

    private void showOfferConditions() {
        TCOfferConditions offerConditions = new TCOfferConditions(this);
        // The dialog shows the offer's disclaimer text.
        offerConditions.setMessage(mOffer.getDisclaimer());
        offerConditions.show();
    }

    private void addOffer(String offerId) {
        // The clip is tracked before the network check, so it is sent even when the request never
        // starts.
        sendXitiClip();
        TCAddOffer addOffer = new TCAddOffer();
        addOffer.setRetailerId(getPreferences().getRetailer().getId());
        addOffer.setOfferId(offerId);
        List<TCAddOffer> addOffers = new ArrayList<>();
        addOffers.add(addOffer);
        if (isNetworkAvailable()) {
            // On success the dialog stays up through updateBasket, whose observer hides it; each
            // failure path below hides it here.
            showProgressDialog();
            Call<Object> request = getAPIClient().addOfferToBasket(getPreferences().getMemberId(), addOffers);
            request.enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Only HTTP_OK counts; any other status is handled like a network error, and
                    // the basket is not refreshed.
                    if (response.code() == TCConstants.HTTP_OK) {
                        TCDMP.addOffer(mOffer, mCategory);
                        TCDebugLog.d(TAG, "succeeded to add offer");
                        updateBasket();

                    } else {
                        hideProgressDialog();
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    hideProgressDialog();
                    TCDebugLog.d(TAG, "failed to add offer to basket: " + t);
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }
    }

    private void trackOfferCatalinaClip() {
        // The Adjust event carries one callback parameter whose key and value come from TCAdjust.
        AdjustEvent event = new AdjustEvent(TCAdjust.ADJUST_CATALINA_OFFER_CLIP);
        event.addCallbackParameter(TCAdjust.getAdjustKey(), TCAdjust.getAdjustValue());
        Adjust.trackEvent(event);
    }

    private void showOfferDone() {
        mDoneDialog = new TCOfferBenefitDoneDialog(this, mOffer, mCategory);

        // The refresh runs after the dialog closes. checkOfferBasket(true) forces the check
        // visible without re-reading the basket, and it must precede setupBonusUI, which only
        // binds when the check is visible. setupExpirationDate and setupDetailHeader read the
        // basket stored by the zip function.
        mDoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkOfferBasket(true);
                setupExpirationDate();
                setupDetailHeader();
                setupBonusUI();
            }
        });
        mDoneDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The video screen is started elsewhere with VIDEO_REQUEST_CODE; only an OK result with
        // data triggers the bonus refresh.
        if (requestCode == VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                updateOfferCell();
            }
        }

        if (requestCode == SCAN_REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_OK:

                    TCDebugLog.d(TAG, "ResultOKFromSCAN :" + data.getStringExtra(TCScanActivity.SCAN_ACTIVITY_CODE));

                    // List.contains needs an exact string match between the scanned code and one
                    // of the offer's codes. Other result codes fall through the switch with no
                    // effect.
                    if (mOffer.getCodes().contains(data.getStringExtra(TCScanActivity.SCAN_ACTIVITY_CODE))) {

                        showSimpleOkDialog(R.string.offer_detail_course_scan_success);
                        TCDebugLog.d(TAG, "It's There !!");

                    } else {
                        showSimpleOkDialog(getString(R.string.offer_detail_course_scan_failure) + " " + mOffer.getTitle());
                        TCDebugLog.d(TAG, "itt's Not There :(");
                    }
                    break;
                case RESULT_CANCELED:
                    break;
            }
        }
    }

    private void updateOfferCell() {
        // Set before the request, so the caller is told the item changed even if the refetch
        // fails.
        mIsBonusUpdated = true;

        // Only video and quiz are copied from the refetched offer; every other field of mOffer
        // keeps its original value. A failure is ignored.
        Call<TCMainCourseOfferItemDetail> request = getAPIClient().getCatalinaOfferDetail(String.valueOf(mOffer.getId()), getPreferences().getMemberId(), getPreferences().getRetailer().getId());
        request.enqueue(new retrofit2.Callback<TCMainCourseOfferItemDetail>() {
            @Override
            public void onResponse(Call<TCMainCourseOfferItemDetail> call, Response<TCMainCourseOfferItemDetail> response) {

                if (response.code() == TCConstants.HTTP_OK) {
                    mOffer.setVideo(response.body().getVideo());
                    mOffer.setQuiz(response.body().getQuiz());
                    setupBonusUI();
                }
            }

            @Override
            public void onFailure(Call<TCMainCourseOfferItemDetail> call, Throwable t) {

            }
        });
    }

    /**
     * Bonuses bind only while the check mark is visible, that is, once the offer is in the basket.
     * Otherwise both containers keep their layout state.
     */
    private void setupBonusUI() {
        View check = findViewById(R.id.course_offer_details_check);
        if (check != null && check.getVisibility() == View.VISIBLE) {
            if (mOffer != null) {
                TCVideo video = mOffer.getVideo();
                TCQuiz quiz = mOffer.getQuiz();
                bindVideo(video);
                bindQuiz(quiz);
            }
        }
    }

    /**
     * Three states: amount above 0 with bonus 0 is orange with the arrow and the amount to earn; a
     * bonus above 0 is blue-green with a check and the earned bonus; anything else is blue with
     * the value hidden. For example, amount 50 and bonus 0 shows "accrue" with 50.
     */
    private void bindVideo(TCVideo video) {
        if (video != null) {
            mVideoBonusContainer.setVisibility(View.VISIBLE);
            // The click listener is attached in all three states, so even an earned bonus stays
            // tappable.
            mVideoBonusContainer.setOnClickListener(getVideoBonusListener());
            if (video.getAmount() > 0 && video.getBonus() == 0) {
                mVideoBonusNote.setText(getString(R.string.bonus_no_amount_video_text));
                mVideoBonusValue.setText(String.format(getString(R.string.accrue), String.valueOf(video.getAmount())));
                mVideoBonusValue.setVisibility(View.VISIBLE);
                mVideoBonusContainer.setBackgroundResource(R.color.bonus_label_color_orange);
                mVideoBonusSee.setImageResource(R.drawable.ic_fleche);
            } else if (video.getBonus() > 0) {
                mVideoBonusNote.setText(getString(R.string.bravo));
                mVideoBonusValue.setText(String.format(getString(R.string.accrued), String.valueOf(video.getBonus())));
                mVideoBonusValue.setVisibility(View.VISIBLE);
                mVideoBonusContainer.setBackgroundResource(R.color.bonus_label_color_blue_green);
                mVideoBonusSee.setImageResource(R.drawable.ic_white_check);
            } else {
                mVideoBonusNote.setText(getString(R.string.bonus_no_amount_video_text));
                mVideoBonusValue.setText("");
                mVideoBonusValue.setVisibility(View.GONE);
                mVideoBonusContainer.setBackgroundResource(R.color.bonus_label_color_blue);
                mVideoBonusSee.setImageResource(R.drawable.ic_fleche);
            }
        } else {
            mVideoBonusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mOffer's video at click time, so a click after a refresh uses the refetched video id.
     * The offer id is turned into a string by concatenation.
     */
    @NonNull
    private View.OnClickListener getVideoBonusListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBonusVideoDetails(mOffer.getVideo().getId(), mOffer.getId() + "", mCategory, VIDEO_REQUEST_CODE);
            }
        };
    }

    /**
     * Follows the same three-state rule and colours as bindVideo, using the quiz's amount and
     * bonus.
     */
    private void bindQuiz(TCQuiz quiz) {
        if (quiz != null) {
            mQuizBonusContainer.setVisibility(View.VISIBLE);

            mQuizBonusContainer.setOnClickListener( getQuizBonusListener());
            if (quiz.getAmount() > 0 && quiz.getBonus() == 0) {
                mQuizBonusNote.setText(getString(R.string.bonus_no_amount_quiz_text));
                mQuizBonusValue.setText(String.format(getString(R.string.accrue), String.valueOf(quiz.getAmount())));
                mQuizBonusValue.setVisibility(View.VISIBLE);
                mQuizBonusContainer.setBackgroundResource(R.color.bonus_label_color_orange);
                mQuizBonusSee.setImageResource(R.drawable.ic_fleche);

            } else if (quiz.getBonus() > 0) {
                mQuizBonusNote.setText(getString(R.string.bravo));
                mQuizBonusValue.setText(String.format(getString(R.string.accrued), String.valueOf(quiz.getBonus())));
                mQuizBonusValue.setVisibility(View.VISIBLE);
                mQuizBonusContainer.setBackgroundResource(R.color.bonus_label_color_blue_green);
                mQuizBonusSee.setImageResource(R.drawable.ic_white_check);

            } else {
                mQuizBonusNote.setText(getString(R.string.bonus_no_amount_quiz_text));
                mQuizBonusValue.setText("");
                mQuizBonusValue.setVisibility(View.GONE);
                mQuizBonusContainer.setBackgroundResource(R.color.bonus_label_color_blue);
                mQuizBonusSee.setImageResource(R.drawable.ic_fleche);
            }
        } else {
            mQuizBonusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the quiz at click time, like the video listener, and passes a response listener bound
     * to the current mOffer.
     */
    @NonNull
    public View.OnClickListener getQuizBonusListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBonusQuizDetails(mOffer.getQuiz(), getQuiResponseListener(mOffer));
            }
        };
    }

    /**
     * The answer is posted only while the quiz is still earnable (amount above 0 and bonus 0).
     * Otherwise the answer is dropped without any request or message.
     */
    @NonNull
    public TCQuizDialog.QuizResponseListener getQuiResponseListener(final TCMainCourseOfferItemDetail offer) {
        return new TCQuizDialog.QuizResponseListener() {
            @Override
            public void onQuizResponse(int answerId) {
                if (offer.getQuiz().getAmount() > 0 && offer.getQuiz().getBonus() == 0) {
                    if (TCUtils.isNetworkAvailable(TCOfferDetailsCourseActivity.this)) {
                        showProgressDialog();
                        // The request body carries the member, offer, answer and retailer ids as
                        // strings; the quiz id is passed as a separate argument.
                        TCMainNotifyQuizBonus quizBonus = new TCMainNotifyQuizBonus();
                        quizBonus.setMemberId(getPreferences().getMemberId());
                        quizBonus.setOfferId(offer.getId() + "");
                        quizBonus.setAnswerId(answerId + "");
                        quizBonus.setRetailerId(getPreferences().getRetailer().getId());
                        Call<Void> request = getAPIClient().notifyQuizBonus(offer.getQuiz().getId(), quizBonus);
                        request.enqueue(new retrofit2.Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                hideProgressDialog();
                                if (response.code() == TCConstants.HTTP_OK) {
                                    // A successful post refetches the bonuses, which rebinds the
                                    // quiz as earned and marks the item as updated for the caller.
                                    updateOfferCell();
                                } else {
                                    TCDebugLog.d(TAG, "Posting quiz bonus failed.");
                                    showNetworkErrorDialog();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                TCDebugLog.d(TAG, "Posting quiz bonus failed, cause: " + t);
                                hideProgressDialog();
                                showNetworkErrorDialog();
                            }
                        });
                    } else {
                        showNetworkUnavailableDialog();
                    }
                }
            }
        };
    }

    /**
     * Subscribing on a new thread lets zip run this request in parallel with the general basket
     * request.
     */
    private Observable<Response<ArrayList<TCCatalinaBasket>>> getCatalinaBasket(TCUserProfile profile) {

        return getAPIClient().getCatalinaBasketObservable(profile.getMemberId(), null)
                .subscribeOn(Schedulers.newThread());
    }

    private Observable<Response<ArrayList<TCBasketApi>>> getBasketObservable(String memberId) {
        return getAPIClient().getBasketObservable(memberId).subscribeOn(Schedulers.newThread());
    }

    private void updateBasket() {
        if (isNetworkAvailable()) {
            // Zip waits for both responses and emits one Boolean, observed on the main thread
            // because the observer touches dialogs and views.
            mSubscription = Observable.zip(getCatalinaBasket(getPreferences().getProfile())
                    , getBasketObservable(getPreferences().getMemberId()), getUpdateBasketsZipObservable())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(updateBasketsObservable());
        } else {
            // This is the offline end of addOffer's progress dialog, which must be hidden here.
            hideProgressDialog();
            showNetworkUnavailableBand();
        }
    }

    /**
     * The done dialog is shown on both error and next, so a successful add always ends with it.
     * Clip tracking runs only when both baskets came back HTTP_OK.
     */
    @NonNull
    private Observer<Boolean> updateBasketsObservable() {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            // A thrown error, such as a failed request, skips tracking but still shows the done
            // dialog.
            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showOfferDone();
            }

            @Override
            public void onNext(Boolean isSuccess) {
                hideProgressDialog();

                if (isSuccess) {
                    sendXitiAction(TCXitiTrack.CLIP_LABEL, TCXitiTrack.ALIMENTARY_LABEL, mTrackingCategory.getName(), mBrandName + "_" + mOffer.getId(), TCXitiTrack.ID_LEVEL_2_COUPON);
                    sendXitiClipValidation();
                    trackOfferCatalinaClip();
                }
                showOfferDone();
            }

        };
    }

    // Stores both baskets when both calls succeed and reports whether they did.
    @NonNull
    private Func2<Response<ArrayList<TCCatalinaBasket>>
            , Response<ArrayList<TCBasketApi>>, Boolean> getUpdateBasketsZipObservable() {
        // Runs before observeOn, so it executes on a background thread and not the main thread.
        return new Func2<Response<ArrayList<TCCatalinaBasket>>, Response<ArrayList<TCBasketApi>>, Boolean>() {
            @Override
            public Boolean call(Response<ArrayList<TCCatalinaBasket>> basketCatalina, Response<ArrayList<TCBasketApi>> basketApi) {

                // A non-OK status from either call leaves both stored baskets untouched, and false
                // is returned.
                if (basketCatalina.code() == TCConstants.HTTP_OK && basketApi.code() == TCConstants.HTTP_OK) {
                    getPreferences().setBasket(basketApi.body());
                    getPreferences().setCatalinaBasket(basketCatalina.body());
                }
                return (basketCatalina.code() == TCConstants.HTTP_OK && basketApi.code() == TCConstants.HTTP_OK);

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the basket observer from touching dialogs after the activity is
        // destroyed.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // This code is defined on TCHowToBenefitDialog. A grant opens the scanner with the
            // current retailer as an extra, using startActivity, so onActivityResult never sees
            // its result.
            case TCHowToBenefitDialog.CAMERA_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(this, TCScanActivity.class);
                    intent.putExtra(TCScanActivity.SCAN_ACTIVITY_RETAILER_EXTRA, getPreferences().getRetailer());
                    startActivity(intent);
                } else {
                    showPermissionDialog(Manifest.permission.CAMERA);

                }
                return;
            }
            // A grant calls startScanActivity again, which now finds the permission and launches
            // the scanner for a result.
            case CAMERA_PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity();
                } else {
                    showPermissionDialog(Manifest.permission.CAMERA);
                }
                return;
            // Any other request code is left to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}

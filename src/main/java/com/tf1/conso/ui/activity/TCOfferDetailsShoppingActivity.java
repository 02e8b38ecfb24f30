/*
 * Shows one shopping offer passed in through Intent extras. It fills the page with the offer's
 * image, texts, HTML description, a map with a user marker and a store marker, and an expiry label
 * read from the basket cached in preferences. onCreate reads the offer through getBundle and sets
 * up views and tracking only when an offer is present. Every registered click goes through
 * onClick. Adding to the basket makes a Retrofit call, and on HTTP_OK it refreshes two baskets in
 * parallel with Observable.zip before benefitAction runs. mOffer and mUserLocation are shared by
 * all handlers, and mSubscription is released in onDestroy.
 */
package com.tf1.conso.ui.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tf1.conso.R;
import com.tf1.conso.global.TCAdjust;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.ui.dialogs.TCCouponDialog;
import com.tf1.conso.ui.dialogs.TCHowToBenefitShoppingDialog;
import com.tf1.conso.ui.dialogs.TCOfferConditions;
import com.tf1.conso.ui.dialogs.TCOfferDetailsShoppingBonPlan;
import com.tf1.conso.ui.view.TCOfferDetailScroll;
import com.tf1.conso.ui.view.TCTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Implements OnMapReadyCallback so the map's asynchronous load lands in onMapReady, and
 * OnClickListener so every view registered in the setup methods is handled by the single onClick
 * switch.
 */
public class TCOfferDetailsShoppingActivity extends TCBaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Key for the Serializable offer read in getBundle; if the offer is missing under this key,
     * the activity calls killIt and sets nothing up.
     */
    public static final String HOME_TO_API_OFFER_EXTRA = "home_to_api_offer_extra";
    /**
     * Key for the optional user Location parcelable. When it is absent, mUserLocation stays null
     * and the map places the user marker at the default coordinates.
     */
    public static final String HOME_TO_API_OFFER_LOCATION_EXTRA = "home_to_api_offer_localisation_extra";
    /**
     * Key under which startOtherShopsActivity forwards the user location, and only when one is
     * known.
     */
    public static final String OFFER_DETAIL_USER_LOCATION_EXTRA = "offer_detail_user_location_extra";
    /**
     * Key under which the offer itself is forwarded to TCOtherShopsActivity.
     */
    public static final String OFFER_DETAIL_TO_OTHER_SHOPS_EXTRA = "home_to_other_shops_extra";
    private static final String TAG = "ApiOfferDetailsTAG";
    private TCOfferDetailScroll mOfferScroll;
    /**
     * Holds the zipped basket refresh so onDestroy can unsubscribe it. Each updateBasket call
     * replaces it.
     */
    private Subscription mSubscription;
    private MapView mMapView;
    /**
     * Never read as null by the setup methods, because onCreate skips all setup when getBundle
     * returns null.
     */
    private TCMainShoppingOfferDetail mOffer;
    /**
     * Root layout whose background is tinted from the bottom pixel row of the offer image.
     */
    private View mParentLayout;
    /**
     * Set as a side effect of getBundle; may stay null when the extra is missing.
     */
    private Location mUserLocation;

    /**
     * Callbacks allowing loading the offer image.
     */
    Target mTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Shows the image first, then derives the page background from the same bitmap.
            mOfferScroll.setImageBitmap(bitmap);
            generateBackgroundColor(bitmap);
        }

        @Override
        public void onBitmapFailed(android.graphics.drawable.Drawable errorDrawable) {
            // missing image
            TCDebugLog.d(TAG, "loading image failed");
            // The bundled placeholder goes through the same display and background path, so the
            // background is still derived from a bitmap when the download fails.
            Bitmap placeHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_offer_detail);
            mOfferScroll.setImageBitmap(placeHolderBitmap);
            generateBackgroundColor(placeHolderBitmap);
        }

        @Override
        public void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {
            // nothing
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_shopping_offer_details);

        // getBundle may call killIt and return null. The null check then skips map setup, view
        // setup and tracking, so onMapReady is never registered without an offer.
        mOffer = getBundle();
        if (mOffer != null) {
            mOfferScroll = (TCOfferDetailScroll) findViewById(R.id.shopping_offer_details_scroll);
            mParentLayout = findViewById(R.id.shopping_offer_details_parent_layout);
            // The map is started before the texts so getMapAsync is already pending. onMapReady
            // later reads mOffer and mUserLocation, both set by getBundle by then.
            initializeMapView(savedInstanceState);
            // The expiry label comes from the basket cached in preferences, with no network call.
            setupExpirationDate();
            setupViews();
            TCDMP.trackViewShopping(mOffer);
            sendXiti();
            TCFollowAnalytics.logProductScreen(mOffer.getTitle());
        }
    }

    private void setupViews() {
        setupOfferImage(mOffer);
        setupTexts();
        setupClickables();
        setupVisibilities();
    }

    private void setupVisibilities() {
        // The website row is made visible and clickable only when a URL exists; otherwise it keeps
        // whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(mOffer.getWebsite())) {
            View website = findViewById(R.id.offer_detail_shopping_web_site);
            website.setVisibility(View.VISIBLE);
            website.setOnClickListener(this);
        }
        View otherShops = findViewById(R.id.offer_detail_shopping_other_shops);

        // Only offer type "1", the type showHowToBenefitDialog maps to bon plan mode, gets the
        // other-shops row; every other type hides it.
        if (TextUtils.equals(mOffer.getType(), "1")) {
            otherShops.setVisibility(View.VISIBLE);
            otherShops.setOnClickListener(this);
        } else {
            otherShops.setVisibility(View.GONE);
        }
    }

    private void setupTexts() {
        setText(R.id.offer_detail_shopping_title, mOffer.getTitle());
        setText(R.id.offer_detail_shopping_brand, mOffer.getBrand());
        setText(R.id.offer_detail_shopping_shop_name, mOffer.getStoreName());
        setText(R.id.offer_detail_shopping_shop_distance, mOffer.getStoreDistance(this));
        // The address text comes from a string resource format filled with street, postal code and
        // city, in that order.
        setText(R.id.offer_detail_shopping_shop_address, getString(R.string.offer_details_shopping_address_format, mOffer.getStoreStreet(), mOffer.getStorePostalCode(), mOffer.getStoreCity()));
        // The header repeats the store distance and is clickable; onClick maps it to
        // centerMapView.
        TCTextView distance = (TCTextView) findViewById(R.id.offer_detail_shopping_header_distance);
        distance.setText(mOffer.getStoreDistance(this));
        distance.setOnClickListener(this);
        setupDescription();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupDescription() {
        WebView description = (WebView) findViewById(R.id.offer_detail_shopping_description);
        // Hidden until onPageFinished fires, so the view never shows before the HTML has rendered.
        description.setVisibility(View.GONE);
        description.setVerticalScrollBarEnabled(false);
        description.setHorizontalScrollBarEnabled(false);

        // The subtitle is loaded as inline HTML with an empty base URL, so the view fetches no
        // page.
        description.loadDataWithBaseURL("", mOffer.getSubtitle(), "text/html", "UTF-8", "");

        description.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {
                view.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true marks every link tap as handled without loading it, so the view
                // keeps showing only the subtitle.
                return true;
            }
        });
    }

    private void setupClickables() {
        findViewById(R.id.offer_detail_shopping_how_to).setOnClickListener(this);
        findViewById(R.id.offer_detail_shopping_benefit).setOnClickListener(this);
        // Both coordinates are required because openRoute builds its destination from them.
        // Without either one, the route button is hidden and gets no listener.
        if (!TextUtils.isEmpty(mOffer.getStoreLat()) && !TextUtils.isEmpty(mOffer.getStoreLng())) {
            findViewById(R.id.offer_detail_shopping_path).setOnClickListener(this);
        } else {
            findViewById(R.id.offer_detail_shopping_path).setVisibility(View.GONE);
        }
        // An empty store phone hides the call button, so requestPhonePermission is only reachable
        // with a number.
        if (TextUtils.isEmpty(mOffer.getStoreTel())) {
            findViewById(R.id.offer_detail_shopping_phone).setVisibility(View.GONE);
        } else {
            findViewById(R.id.offer_detail_shopping_phone).setOnClickListener(this);
        }
        findViewById(R.id.offer_detail_course_close).setOnClickListener(this);
        findViewById(R.id.offer_detail_shopping_offer_condition).setOnClickListener(this);
    }

    /**
     * A MapView outside a fragment needs its lifecycle forwarded by hand. onCreate gets the saved
     * state and onResume is called straight away, while onDestroy and onLowMemory below forward
     * the rest.
     */
    private void initializeMapView(final Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.offer_detail_shopping_map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        // Initializing the maps library makes BitmapDescriptorFactory usable when onMapReady
        // builds the marker icons.
        MapsInitializer.initialize(this);
        mMapView.onResume();
    }

    /**
     * Swaps the check mark and the add container. INVISIBLE rather than GONE keeps both in the
     * layout, so the row does not shift when they toggle.
     */
    private void checkOfferBasket(final boolean checked) {
        View check = findViewById(R.id.offer_details_shopping_check);
        View add = findViewById(R.id.offer_detail_shopping_benefit_container);

        if (checked) {
            check.setVisibility(View.VISIBLE);
            add.setVisibility(View.INVISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
            add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true on the first basket entry whose id text equals the offer id; an empty basket
     * gives false.
     */
    private boolean isChecked(final ArrayList<TCBasketApi> basket) {
        for (TCBasketApi basketApi : basket) {
            if (TextUtils.equals(String.valueOf(basketApi.getId()), mOffer.getId())) {
                return true;
            }
        }
        return false;
    }

    private void setupExpirationDate() {
        ArrayList<TCBasketApi> basket = getPreferences().getBasket();
        // Made visible up front; the fallback at the end hides it again when no basket entry
        // matches.
        findViewById(R.id.offer_detail_shopping_expiration_date_container).setVisibility(View.VISIBLE);
        // Only the first matching entry decides the label, because the return below skips the
        // remaining entries and the INVISIBLE fallback.
        for (TCBasketApi basketApi : basket) {
            if (TextUtils.equals(basketApi.getId(), mOffer.getId())) {
                findViewById(R.id.offer_detail_shopping_expiration_date_container).setVisibility(View.VISIBLE);
                // A matching entry without an expiration date is shown as expired.
                if (basketApi.getExpirationDate() == null) {
                    setText(R.id.offer_detail_shopping_expiration_expiration_title, getString(R.string.expired));
                } else {
                    // Today is cut to local midnight before comparing. An expiry stamped at today
                    // 00:00 equals currentDate, fails the strict greater-than test, and is not
                    // shown as expired.
                    Calendar current = Calendar.getInstance();
                    current.set(Calendar.HOUR_OF_DAY, 0);
                    current.set(Calendar.MINUTE, 0);
                    current.set(Calendar.SECOND, 0);
                    current.set(Calendar.MILLISECOND, 0);
                    Date currentDate = current.getTime();
                    if (currentDate.getTime() > basketApi.getExpirationDate().getTime()) {
                        setText(R.id.offer_detail_shopping_expiration_expiration_title, getString(R.string.expired));
                    } else {
                        // The count comes from TCUtils.daysBetween. A positive count shows the
                        // "expire in" title with getExpireDate's text, and zero or less shows the
                        // "today" strings.
                        int dayCount = (int) TCUtils.daysBetween(currentDate, basketApi.getExpirationDate());
                        TCDebugLog.d(TAG, "dayCount :" + dayCount);
                        if (dayCount > 0) {
                            setText(R.id.offer_detail_shopping_expiration_expiration_title, getString(R.string.offer_details_expire_in));
                            // getExpireDate measures from the current instant, not midnight, and
                            // can return null; setText then shows an empty string.
                            setText(R.id.offer_detail_shopping_expiration_date, getExpireDate(basketApi.getExpirationDate()));
                        } else {
                            setText(R.id.offer_detail_shopping_expiration_expiration_title, getString(R.string.offer_details_expire_today));
                            setText(R.id.offer_detail_shopping_expiration_date, getString(R.string.today));
                        }
                    }
                }
                return;
            }
        }
        // Reached only when no entry matches: the container keeps its space but is not shown.
        findViewById(R.id.offer_detail_shopping_expiration_date_container).setVisibility(View.INVISIBLE);
    }

    private String getExpireDate(Date expirationDate) {
        // A null date becomes "now", which the next test treats as past, so a null input always
        // returns null.
        if (expirationDate == null) {
            expirationDate = new Date();
        }
        Date currentDate = new Date();
        // An expiry at or before the current instant returns null instead of a count.
        if (currentDate.getTime() >= expirationDate.getTime()) {
            return null;
        }

        int dayCount = (int) TCUtils.daysBetween(currentDate, expirationDate);
        // More than one day uses the plural format with the count. A count of 0 or 1 both print
        // the singular format with 1, so an expiry later today reads as one day.
        if (dayCount > 1) {
            return String.format(getString(R.string.detail_expire_in_days), dayCount);
        } else {
            return String.format(getString(R.string.detail_expire_in_day), 1);
        }
    }

    /**
     * Casts to TCTextView, so every id passed here must be a TCTextView in the layout.
     */
    private void setText(final int viewId, final String text) {
        TCTextView textView = (TCTextView) findViewById(viewId);
        // Null text clears the view rather than leaving the layout's placeholder text in place.
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    private void setupOfferImage(final TCMainShoppingOfferDetail offer) {
        // Picasso keeps targets only weakly, so mTarget is a field to keep the callbacks reachable
        // until the load finishes.
        getPicasso().load(offer.getPictureUrl()).into(mTarget);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The store position falls back to the default coordinates unless both strings are
        // non-empty. Non-numeric text makes Double.valueOf throw NumberFormatException.
        double latB = TCConstants.DEFAULT_LOCALIZATION_LATITUDE;
        double longB = TCConstants.DEFAULT_LOCALIZATION_LONGITUDE;
        if (!TextUtils.isEmpty(mOffer.getStoreLat()) && !TextUtils.isEmpty(mOffer.getStoreLng())) {
            latB = Double.valueOf(mOffer.getStoreLat());
            longB = Double.valueOf(mOffer.getStoreLng());
        }
        ArrayList<Marker> markers = new ArrayList<>();
        // Below M, location permission is granted at install. From M, either the coarse or the
        // fine grant is enough. Without a grant, or with no known location, the blue user marker
        // sits on the default coordinates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (mUserLocation != null) {
                markers.add(googleMap.addMarker(new MarkerOptions().position(new LatLng(mUserLocation.getLatitude(), mUserLocation.getLongitude())).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))));
            } else {
                markers.add(googleMap.addMarker(new MarkerOptions().position(new LatLng(TCConstants.DEFAULT_LOCALIZATION_LATITUDE, TCConstants.DEFAULT_LOCALIZATION_LONGITUDE)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))));
            }
        } else {
            markers.add(googleMap.addMarker(new MarkerOptions().position(new LatLng(TCConstants.DEFAULT_LOCALIZATION_LATITUDE, TCConstants.DEFAULT_LOCALIZATION_LONGITUDE)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))));
        }

        // The store marker keeps the default icon and is added second; both markers feed the
        // camera bounds in zoomMap.
        markers.add(googleMap.addMarker(new MarkerOptions().position(new LatLng(latB, longB))));

        zoomMap(markers, googleMap);
    }

    private void zoomMap(final ArrayList<Marker> markers, final GoogleMap googleMap) {
        //Calculate the markers to get their position
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (Marker currentMarker : markers) {
            b.include(currentMarker.getPosition());
        }

        // The bounds are built from every marker position, here the user point and the store
        // point.
        LatLngBounds bounds = b.build();
        // Passing explicit dimensions lets newLatLngBounds work before the map has been laid out.
        // The width is the screen width minus 15dp and the height is 224dp.
        int widthMap = (int) (getResources().getDisplayMetrics().widthPixels - TCUtils.convertDpToPixel(15, this));
        int heightMap = (int) TCUtils.convertDpToPixel(224, this);
        // Padding is a quarter of the map height, so a 448px high map leaves 112px around the two
        // markers.
        int padding = (int) (heightMap * 0.25f);
        //Change the padding as per needed
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, widthMap, heightMap, padding);
        googleMap.animateCamera(cu);
    }

    private void generateBackgroundColor(Bitmap bitmap) {
        int width = bitmap.getWidth();

        // Crops the last pixel row (y = height - 1, full width, one pixel tall). The dominant
        // color of that strip becomes the root background, so the page matches the image's bottom
        // edge. A bitmap of height 0 would give a negative y, which createBitmap rejects.
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - 1, width, 1);

        mParentLayout.setBackgroundColor(TCUtils.getDominantColor(finalBitmap));
    }

    @Nullable
    private TCMainShoppingOfferDetail getBundle() {
        final TCMainShoppingOfferDetail offer;
        // Missing extras and a missing offer both call killIt and return null. The location is
        // read only when extras exist and may itself be null.
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            offer = null;
            killIt();
        } else {
            offer = (TCMainShoppingOfferDetail) bundle.getSerializable(HOME_TO_API_OFFER_EXTRA);
            mUserLocation = bundle.getParcelable(HOME_TO_API_OFFER_LOCATION_EXTRA);
            if (offer == null) {
                killIt();
            }
        }
        return offer;
    }

    @Override
    public void onClick(View v) {
        // Several of these ids are registered only when their data exists: phone with a store
        // number, route with coordinates, website with a URL, and other shops for type "1".
        switch (v.getId()) {
            case R.id.offer_detail_course_close:
                killIt();
                break;
            case R.id.offer_detail_shopping_phone:
                requestPhonePermission();
                break;
            case R.id.offer_detail_shopping_path:
                openRoute();
                break;
            case R.id.offer_detail_shopping_header_distance:
                centerMapView();
                break;
            case R.id.offer_detail_shopping_how_to:
                TCFollowAnalytics.logProductHelpButton();
                showHowToBenefitDialog();
                break;
            case R.id.offer_detail_shopping_benefit:
                addShoppingOfferToBasket();
                break;
            case R.id.offer_detail_shopping_web_site:
                // Opens the offer website in whatever app handles ACTION_VIEW for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mOffer.getWebsite()));
                startActivity(i);
                break;
            case R.id.offer_detail_shopping_offer_condition:
                showConditions();
                break;
            case R.id.offer_detail_shopping_other_shops:
                startOtherShopsActivity();
                break;
            default:
                break;
        }
    }

    private void startOtherShopsActivity() {
        // The network is checked before leaving; offline, the activity stays and shows the
        // unavailable dialog.
        if (isNetworkAvailable()) {
            Intent otherShopsIntent = new Intent(this, TCOtherShopsActivity.class);
            otherShopsIntent.putExtra(OFFER_DETAIL_TO_OTHER_SHOPS_EXTRA, mOffer);
            if (mUserLocation != null) {
                otherShopsIntent.putExtra(OFFER_DETAIL_USER_LOCATION_EXTRA, mUserLocation);
            }
            startActivity(otherShopsIntent);
        } else {
            showNetworkUnavailableDialog();
        }
    }

    private void showHowToBenefitDialog() {
        // Maps offer type to a dialog mode: "2" partner, "3" coupon, "1" bon plan. Other types
        // show nothing. A null type throws NullPointerException, since a String switch calls
        // hashCode.
        switch (mOffer.getType()) {
            case "2":
                new TCHowToBenefitShoppingDialog(this, TCConstants.HOW_TO_BENEFIT_SHOPPING_MODE_PARTENER).show();
                break;
            case "3":
                new TCHowToBenefitShoppingDialog(this, TCConstants.HOW_TO_BENEFIT_SHOPPING_MODE_COUPON).show();
                break;
            case "1":
                new TCHowToBenefitShoppingDialog(this, TCConstants.HOW_TO_BENEFIT_SHOPPING_MODE_BON_PLAN).show();
                break;
        }
    }

    private void startPhoneCall() {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE, so the grant is
        // checked again here. Without it, nothing happens.
        if (ActivityCompat.checkSelfPermission(this, permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mOffer.getStoreTel()));
            startActivity(call);
        }
    }

    public void requestPhonePermission() {
        // From M, CALL_PHONE is requested at runtime with request code 1 and the answer arrives in
        // onRequestPermissionsResult. On earlier versions, or once granted, the call starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission.CALL_PHONE}, 1);
        } else {
            startPhoneCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not checked because this activity only requests the phone permission. A
        // cancelled request gives an empty array and places no call.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            startPhoneCall();
        }
    }

    private void centerMapView() {
        mOfferScroll.scrollToBottom();
    }

    private void showConditions() {
        TCOfferConditions offerConditionsDialog = new TCOfferConditions(this);
        // The dialog shows the offer's condition text as its message.
        offerConditionsDialog.setMessage(mOffer.getCondition());
        offerConditionsDialog.show();
    }

    private void benefitAction() {
        // Runs once an add succeeds, either straight from the response or after the basket
        // refresh. Type "1" opens the bon plan dialog with the user location, "3" opens the coupon
        // dialog, and "2" opens the website when one exists; other types do nothing.
        switch (mOffer.getType()) {
            case "1":
                new TCOfferDetailsShoppingBonPlan(this, mOffer, mUserLocation).show();
                break;
            case "3":
                new TCCouponDialog(this, mOffer).show();
                showCouponDialog();
                break;
            case "2":
                if (!TextUtils.isEmpty(mOffer.getWebsite())) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(mOffer.getWebsite()));
                    startActivity(browserIntent);
                }
                break;
        }
    }

    private void addShoppingOfferToBasket() {
        // The Adjust event and the product analytics fire on every tap, before the login and
        // network checks.
        AdjustTrackCouponCreated();
        TCFollowAnalytics.logGetItNowProductButton(mOffer.getTitle());
        // Logged-in users with network get the API call. Logged-out users go to login when online,
        // and either case offline gets the unavailable dialog.
        if (getPreferences().isConnected()) {
            if (isNetworkAvailable()) {
                sendXitiClip();

                // On HTTP_OK the progress dialog stays up until the basket refresh observer hides
                // it; every other path hides it here.
                showProgressDialog();
                Call<Void> call = getAPIClient().addApiOfferToBasket(getPreferences().getMemberId(), mOffer.getId());
                call.enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // HTTP_OK means the offer was just added, so both baskets are refreshed
                        // and benefitAction runs from the observer. HTTP_BENEFIT_OFFER_ADDED skips
                        // the refresh and runs benefitAction at once. Any other code, or a
                        // transport failure, shows the network error dialog.
                        switch (response.code()) {
                            case TCConstants.HTTP_OK:
                                TCDMP.addOffer(mOffer);
                                updateBasket();
                                sendXitiClipValidation();
                                break;
                            case TCConstants.HTTP_BENEFIT_OFFER_ADDED:
                                hideProgressDialog();
                                benefitAction();
                                sendXitiClipValidation();
                                break;
                            default:
                                hideProgressDialog();
                                showNetworkErrorDialog();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        hideProgressDialog();
                        showNetworkErrorDialog();
                    }
                });
            } else {
                showNetworkUnavailableDialog();
            }
        } else {
            if (isNetworkAvailable()) {
                startActivity(new Intent(this, TCLoginActivity.class));
            } else {
                showNetworkUnavailableDialog();
            }
        }
    }

    private void AdjustTrackCouponCreated(){
        // Builds the coupon-created event with the single callback parameter supplied by TCAdjust,
        // then sends it.
        AdjustEvent adjustEvent = new AdjustEvent(TCAdjust.ADJUST_SHOPPING_COUPON_CREATED);
        adjustEvent.addCallbackParameter(TCAdjust.getAdjustKey(), TCAdjust.getAdjustValue());
        Adjust.trackEvent(adjustEvent);
    }

    private void sendXitiClipValidation() {
        TCXitiTrack.trackShoppingCouponClipValidation(getPreferences().getRetailer().getName(), mOffer);
        double offerValue = 0d;
        // An empty discount reports 0; non-numeric text makes Double.valueOf throw. For example,
        // "2.5" is reported as value 2.5 with quantity 1.
        if (!TextUtils.isEmpty(mOffer.getDiscountValue())) {
            offerValue = Double.valueOf(mOffer.getDiscountValue());
        }
        TCXitiTrack.trackProductsCart(this, mOffer.getId(), mOffer.getTitle(), TCXitiTrack.SHOPPING_LABEL, getPreferences().getRetailer().getName(), mOffer.getBrand(), 1, offerValue);
    }

    private void sendXitiClip() {
        TCXitiTrack.trackShoppingCouponClip(getPreferences().getRetailer().getName(), mOffer);
        // The label joins brand and offer id with an underscore, so brand B and id 42 give "B_42".
        sendXitiAction(TCXitiTrack.CLIP_LABEL, TCXitiTrack.SHOPPING_LABEL, getPreferences().getRetailer().getName(), mOffer.getBrand() + "_" + mOffer.getId(), TCXitiTrack.ID_LEVEL_2_COUPON);
    }

    private void sendXiti() {
        // Reports the view along with whether the offer is already in the cached basket, via
        // isChecked.
        TCXitiTrack.trackShoppingCoupon(getPreferences().getRetailer().getName(), mOffer, isChecked(getPreferences().getBasket()));
        TCXitiTrack.trackViewProduct(this, mOffer.getId(), mOffer.getTitle(), TCXitiTrack.SHOPPING_LABEL, getPreferences().getRetailer().getName());
    }

    private void showCouponDialog() {
        switch (mOffer.getCouponType()) {
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
            default:
                break;
        }
    }

    public void openRoute() {
        // Builds a directions URL whose daddr is "lat,lng" of the store, and pins the intent to
        // the Maps app class so the route opens there.
        String maps = "http://maps.google.com/maps?daddr=" + mOffer.getStoreLat() + "," + mOffer.getStoreLng();
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        intent.setData(Uri.parse(maps));
        startActivity(intent);
    }

    private Observable<Response<ArrayList<TCCatalinaBasket>>> getCatalinaBasket(final TCUserProfile profile) {
        // Subscribes on its own new thread, so the zip in updateBasket runs both basket requests
        // at the same time.
        return getAPIClient().getCatalinaBasketObservable(profile.getMemberId(), null)
                .subscribeOn(Schedulers.newThread());
    }

    private Observable<Response<ArrayList<TCBasketApi>>> getBasketObservable(final String memberId) {
        return getAPIClient().getBasketObservable(memberId)
                .subscribeOn(Schedulers.newThread());
    }

    private void updateBasket() {
        if (isNetworkAvailable()) {
            // Zip waits for both responses and folds them into one Boolean. Results are observed
            // on the main thread because the observer touches dialogs and views.
            mSubscription = Observable.zip(getCatalinaBasket(getPreferences().getProfile()), getBasketObservable(getPreferences().getMemberId()), getUpdateBasketsZipObservable())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(updateBasketsObservable());
        } else {
            // Offline, the progress dialog is hidden and a band is shown; benefitAction does not
            // run on this path.
            hideProgressDialog();
            showNetworkUnavailableBand();
        }
    }

    @NonNull
    private Observer<Boolean> updateBasketsObservable() {
        // Both onNext and onError hide the progress dialog and run benefitAction, so the benefit
        // step happens even when the refresh fails. Only a successful refresh re-renders the
        // expiry label from the new cache.
        return new Observer<Boolean>() {

            @Override
            public void onCompleted() {
                // not used
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                benefitAction();
            }

            @Override
            public void onNext(Boolean isSuccess) {
                hideProgressDialog();
                if (isSuccess) {
                    setupExpirationDate();
                }
                benefitAction();
            }
        };
    }

    @NonNull
    private Func2<Response<ArrayList<TCCatalinaBasket>>, Response<ArrayList<TCBasketApi>>, Boolean> getUpdateBasketsZipObservable() {
        return new Func2<Response<ArrayList<TCCatalinaBasket>>, Response<ArrayList<TCBasketApi>>, Boolean>() {

            @Override
            public Boolean call(Response<ArrayList<TCCatalinaBasket>> basketCatalina, final Response<ArrayList<TCBasketApi>> basketApi) {
                // Both bodies are stored only when both codes are HTTP_OK, so the two caches
                // always change together. A 200 with a 500 leaves both untouched and yields false.
                if (basketCatalina.code() == TCConstants.HTTP_OK && basketApi.code() == TCConstants.HTTP_OK) {
                    getPreferences().setBasket(basketApi.body());
                    getPreferences().setCatalinaBasket(basketCatalina.body());
                }
                return basketCatalina.code() == TCConstants.HTTP_OK && basketApi.code() == TCConstants.HTTP_OK;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps a late zip result from touching the dialogs or views of a destroyed
        // activity.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        if (mMapView != null) {
            // Forwards the map's lifecycle end, which has no fragment to do it; mMapView is null
            // when onCreate skipped setup.
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            // Lets the MapView release cached map data when the system is low on memory.
            mMapView.onLowMemory();
        }
    }

    /**
     * Finishes this activity before the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}

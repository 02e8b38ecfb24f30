/*
 * Shows a member's basket for one retailer as two lists, plain basket items and Catalina offers,
 * in a recycler view with sticky headers. On start it fetches both lists at once and zips them; if
 * that fails or the device is offline, it falls back to copies kept in preferences, and in every
 * case the list only changes after the retailer picture has loaded or failed. Deleting an item
 * calls the server, then updates the adapter and the cached copy. The refund button needs the
 * camera permission before it opens ticket scanning, and picking another retailer reloads
 * everything. Video and quiz bonus flows refresh a single offer cell and make both back paths
 * return RESULT_OK; location fixes are stored for offer detail requests.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCStickyRecyclerHeadersAdapter;
import com.tf1.conso.global.TCCircleTransform;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.basket.TCOffer;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.offers.bonus.TCMainNotifyQuizBonus;
import com.tf1.conso.ui.dialogs.TCBonusDialog;
import com.tf1.conso.ui.dialogs.TCIntroductionDialog;
import com.tf1.conso.ui.dialogs.TCQuizDialog;
import com.tf1.conso.ui.view.TCRecyclerView;
import com.tf1.conso.ui.view.TCSimpleHeader;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class TCBasketActivity extends TCBaseActivity implements TCSimpleHeader.SimpleHeaderListener, View.OnClickListener, LocationListener, TCStickyRecyclerHeadersAdapter.shoppingOfferClickListener, TCSimpleHeader.SimpleHeaderTutoListener, TCApplication.BecameVisibleListener {

    /**
     * Intent extra key under which the shown retailer is passed to the ticket scanning screen.
     */
    public static final String SELECTED_RETAILER_FROM_BASKET = "selected_retailer_from_basket";
    /**
     * Request codes that tell apart the retailer picker result, the camera permission answer and
     * the bonus video result in onActivityResult and onRequestPermissionsResult; each must stay
     * distinct from the others.
     */
    private static final int RETAILER_REQUEST_CODE = 444;
    private static final int CAMERA_REQUEST_CODE = 399;
    private static final int VIDEO_REQUEST_CODE = 8763;

    /**
     * The two lists shown by the adapter. Both start empty and are later replaced as whole
     * objects, either by the zip function or by the cache path, and are then passed to
     * mAdapter.update.
     */
    private ArrayList<TCBasketApi> mBasketApis;
    private ArrayList<TCCatalinaBasket> mCatalinaBasket;

    private RecyclerView mRecyclerView;
    private TCStickyRecyclerHeadersAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mDecoration;
    /**
     * Retailer whose basket is on screen. It starts as the retailer stored in preferences and is
     * only replaced once a load for a new retailer reaches its final step, so a failed or pending
     * switch leaves the old value in place for the refund and picker intents.
     */
    private TCRetailer mRetailer;

    /**
     * Last fix from the location provider; it stays null until the first onLocationChanged call,
     * and fetchShoppingOffer then uses default coordinates.
     */
    private Location mLocation;
    /**
     * Set once an offer cell has been refreshed after a bonus; when true, both back paths return
     * RESULT_OK to the caller.
     */
    private boolean mIsVideoUpdated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        // The order matters: initialize must create the lists before setupViews builds the adapter
        // from them, and updateData reads mRetailer, which initialize also sets.
        initialize();
        setupViews();
        requestGpsUpdates();
        updateData(mRetailer);
    }

    private void setupViews() {
        TCDebugLog.d(TAG, "setup views");
        TCSimpleHeader header = (TCSimpleHeader) findViewById(R.id.retailer_header);
        header.setSimpleHeaderListener(this);
        header.setRightTutorialVisible(true);
        header.setTutoListener(this);
        // The adapter constructor later casts this view to TCRecyclerView, so the layout must
        // declare that type under this id.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        findViewById(R.id.refund_button).setOnClickListener(this);

        // Adds the list as the last step, after the header listeners and the refund button.
        setupList();
    }

    private void setupList() {
        // The adapter starts with the empty lists from initialize; real data arrives later through
        // mAdapter.update.
        mAdapter = new TCStickyRecyclerHeadersAdapter(this, mBasketApis, mCatalinaBasket, (TCRecyclerView) mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnShoppingOfferClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(mDecoration);
        // The sticky header decoration caches its header views, so a full data change must clear
        // that cache or the old headers would stay visible over the new rows.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mDecoration.invalidateHeaders();
            }
        });
    }

    private void initialize() {
        mBasketApis = new ArrayList<>();
        mCatalinaBasket = new ArrayList<>();
        mRetailer = getPreferences().getRetailer();
    }

    @Override
    public void onHeaderBackPressed() {
        // Returns RESULT_OK only when a bonus refresh happened; otherwise the result is left as it
        // was.
        if (mIsVideoUpdated) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // the result must be set before the activity finishes to be delivered
        if (mIsVideoUpdated) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Deletes one plain basket item on the server and, only after an HTTP OK, drops the row at the
     * given position and saves the adapter's remaining list to preferences, so the cached copy
     * matches the screen. Offline, nothing is sent and only a dialog is shown.
     */
    public void remove(final TCBasketApi basket, final int position) {
        TCFollowAnalytics.logCartRemoveButton(basket.getTitle());
        if (isNetworkAvailable()) {
            showProgressDialog();
            String memberId = getPreferences().getMemberId();
            Call<Void> call = getAPIClient().deleteBasket(memberId, basket.getId());
            call.enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    hideProgressDialog();
                    if (response.code() == TCConstants.HTTP_OK) {
                        // The true flag picks the plain basket list; the Catalina overload passes
                        // false.
                        mAdapter.removeItem(true, position);
                        getPreferences().setBasket(mAdapter.getApiList());
                    } else {
                        TCDebugLog.d(TAG, "remove basket.");
                        showNetworkErrorDialog();

                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideProgressDialog();
                    TCDebugLog.d(TAG, "remove basket : " + t);
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }
    }

    /**
     * Same flow as the other remove, but for a Catalina offer: the row goes from the adapter's
     * Catalina list and the entry goes from the cached Catalina basket.
     */
    public void remove(final TCCatalinaBasket catalinaBasket, final int position) {
        TCFollowAnalytics.logCartRemoveButton(catalinaBasket.getOffer().getTitle());
        if (isNetworkAvailable()) {
            showProgressDialog();
            String memberId = getPreferences().getMemberId();
            Call<Void> call = getAPIClient().deleteCatalinaBasket(memberId, catalinaBasket.getId());
            call.enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    hideProgressDialog();
                    if (response.code() == TCConstants.HTTP_OK) {
                        mAdapter.removeItem(false, position);
                        removeFromCatalinaBasket(catalinaBasket);
                    } else {
                        TCDebugLog.d(TAG, "remove basket.");
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideProgressDialog();
                    TCDebugLog.d(TAG, "remove basket : " + t);
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }
    }

    /**
     * Reads the cached Catalina basket, removes the first entry whose id matches, and writes the
     * list back. If no entry matches, the list is saved back as it was read.
     */
    private void removeFromCatalinaBasket(TCCatalinaBasket catalinaBasket) {
        ArrayList<TCCatalinaBasket> catalinaBaskets = getPreferences().getCatalinaBasket();
        for (int i = 0; i < catalinaBaskets.size(); i++) {
            if (catalinaBaskets.get(i).getId() == catalinaBasket.getId()) {
                catalinaBaskets.remove(i);
                break;
            }
        }
        getPreferences().setCatalinaBasket(catalinaBaskets);
    }

    /**
     * Loads both lists for the given retailer. Online, the two requests run in parallel and are
     * zipped into one Boolean. Offline, the cached lists are shown and a banner explains why.
     */
    private void updateData(final TCRetailer retailer) {
        if (isNetworkAvailable()) {
            showProgressDialog();
            TCUserProfile userProfile = getPreferences().getProfile();
            // zip emits only after both requests have answered; if either one errors, the
            // observer's onError runs instead and the zip function is not called.
            Observable.zip(
                    getBasketObservable(getPreferences().getMemberId()),
                    getCatalinaBasket(userProfile, retailer.getId()),
                    getZipFunction()
            )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getUpdateObserver(retailer));
        } else {
            updateDataFromCache(retailer);
            showNetworkUnavailableBand();
        }
    }

    @NonNull
    private Observer<Boolean> getUpdateObserver(final TCRetailer retailer) {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                updateDataFromCache(retailer);
                showNetworkErrorDialog();
            }

            @Override
            public void onNext(Boolean loaded) {
                hideProgressDialog();
                if (loaded) {
                    // Picasso's get() blocks, so the picture load is deferred onto a new thread.
                    // The adapter is refreshed, and mRetailer changed, only in onNext, once the
                    // retailer picture has been loaded, or without it when it can't be.
                    Observable.defer(new Func0<Observable<Bitmap>>() {
                        @Override
                        public Observable<Bitmap> call() {
                            Observable<Bitmap> bitmapObservable = null;
                            try {
                                bitmapObservable = Observable.just(getPicasso().load(retailer.getPictureUrl()).transform(new TCCircleTransform()).get());
                            } catch (IOException e) {
                                e.printStackTrace();
                                bitmapObservable = Observable.just(null);
                            }
                            return bitmapObservable;
                        }
                    }).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    // The fields used here were filled by the zip function before
                                    // this observer ran; the bitmap can be null when the picture
                                    // could not be loaded.
                                    mAdapter.update(mBasketApis, mCatalinaBasket, bitmap);
                                    // Scrolls back to the top so that after a retailer switch the
                                    // list starts from the beginning.
                                    mRecyclerView.scrollToPosition(0);
                                    mRetailer = retailer;
                                }
                            });
                } else {
                    // Reached when at least one of the responses was not HTTP OK. The fields were
                    // not changed, so the cache is used instead.
                    updateDataFromCache(retailer);
                    showNetworkErrorBand();
                }
            }
        };
    }

    /**
     * Cache fallback. The list is updated only after the retailer picture loads or fails, as on the
     * network path.
     */
    private void updateDataFromCache(final TCRetailer retailer) {
        // Picture loading is the same as on the network path, including the null bitmap when
        // Picasso throws an IOException.
        Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                Observable<Bitmap> bitmapObservable = null;
                try {
                    bitmapObservable = Observable.just(getPicasso().load(retailer.getPictureUrl()).transform(new TCCircleTransform()).get());
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmapObservable = Observable.just(null);
                }
                return bitmapObservable;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // The plain basket is read from the cache as a whole, but the Catalina
                        // basket is filtered by retailer id, so switching retailers offline still
                        // shows only that retailer's offers.
                        mBasketApis = getPreferences().getBasket();
                        mCatalinaBasket = getPreferences().getCatalinaBasketPerRetailer(retailer.getId());
                        mAdapter.update(mBasketApis, mCatalinaBasket, bitmap);
                        mRecyclerView.scrollToPosition(0);
                        mRetailer = retailer;
                    }
                });
    }

    @NonNull
    private Func2<Response<ArrayList<TCBasketApi>>, Response<ArrayList<TCCatalinaBasket>>, Boolean> getZipFunction() {
        return new Func2<Response<ArrayList<TCBasketApi>>, Response<ArrayList<TCCatalinaBasket>>, Boolean>() {
            @Override
            public Boolean call(Response<ArrayList<TCBasketApi>> basketApiResponse, Response<ArrayList<TCCatalinaBasket>> catalinaBasketResponse) {
                Boolean result = false;
                if (isCodeValid(basketApiResponse.code()) && isCodeValid(catalinaBasketResponse.code())) {
                    mBasketApis = basketApiResponse.body();
                    mCatalinaBasket = catalinaBasketResponse.body();
                    TCDebugLog.d(TAG, "mCatalinaBasket :" + mCatalinaBasket.toString());
                    result = true;
                }
                return result;
            }
        };
    }

    /**
     * Only 200-style success as defined by TCConstants.HTTP_OK counts; any other code, including
     * other 2xx codes, is treated as a failure.
     */
    private boolean isCodeValid(int code) {
        return code == TCConstants.HTTP_OK;
    }

    /**
     * Each source gets its own new thread, so the two requests run at the same time rather than
     * one after the other.
     */
    Observable<Response<ArrayList<TCCatalinaBasket>>> getCatalinaBasket(TCUserProfile profile, String retailerId) {
        return getAPIClient().getCatalinaBasketObservable(profile.getMemberId(), retailerId).subscribeOn(Schedulers.newThread());
    }

    private Observable<Response<ArrayList<TCBasketApi>>> getBasketObservable(String memberId) {
        return getAPIClient().getBasketObservable(memberId).subscribeOn(Schedulers.newThread());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refund_button:
                TCFollowAnalytics.logCartReimburseButton();
                // The refund only continues when validation of the Catalina basket returns at
                // least one entry. An empty result, such as for an empty basket, shows a message
                // instead.
                if (TCUtils.checkStatusValidation(mCatalinaBasket).size() == 0) {
                    showSimpleOkDialog(R.string.empty_basket_msg);

                } else {
                    startRefundActivities();
                }

                break;
        }
    }

    /**
     * Opens ticket scanning for the shown retailer when the camera permission is held. Otherwise
     * it asks for the permission, and onRequestPermissionsResult calls this method again once the
     * permission is granted.
     */
    private void startRefundActivities() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            TCXitiTrack.trackBasketAskRefund();
            Intent intent = new Intent(this, TCScanTicketActivity.class);
            intent.putExtra(SELECTED_RETAILER_FROM_BASKET, mRetailer);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // An empty result array is treated as a denial, as happens when the permission
                // request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRefundActivities();
                } else {
                    showPermissionDialog(Manifest.permission.CAMERA);
                }
                break;
            default:
                // Other request codes go to the base class, which may have requested permissions
                // of its own.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the retailer list with selection enabled; the chosen retailer comes back in
     * onActivityResult under RETAILER_REQUEST_CODE.
     */
    public void startRetailerActivity() {
        Intent intent = new Intent(TCBasketActivity.this, TCRetailerActivity.class);
        intent.putExtra(TCRetailerActivity.RETAILER_EXTRA, mRetailer);
        intent.putExtra(TCRetailerActivity.ENABLE_SELECT_RETAILER, true);
        startActivityForResult(intent, RETAILER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RETAILER_REQUEST_CODE && resultCode == RESULT_OK) {
            // The new retailer goes to updateData and not straight into mRetailer; the field only
            // changes when that load reaches its final step.
            TCRetailer retailer = (TCRetailer) data.getSerializableExtra(TCRetailerActivity.SELECTED_RETAILER_EXTRA);
            updateData(retailer);
        }

        // Only this branch checks data for null; the video screen returns the offer id, which is
        // mapped back to an adapter position and its Catalina item.
        if (requestCode == VIDEO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            int position = mAdapter.getItemPositionById(data.getStringExtra(TCOfferVideoBonusActivity.OFFER_ID_FROM_VIDEO));
            TCCatalinaBasket catalinaBasket = mAdapter.getItemByPosition(position);
            updateOfferCell(catalinaBasket, position);
        }
    }

    /**
     * Fetches fresh detail for one Catalina offer and copies its video and quiz into the cached
     * offer object, so the bonus buttons reflect what was just done. The retailer id comes from
     * preferences, not from mRetailer. Failures are ignored and leave the cell as it was.
     */
    private void updateOfferCell(final TCCatalinaBasket basketCatalina, final int position) {
        Call<TCMainCourseOfferItemDetail> call = getAPIClient().getCatalinaOfferDetail(String.valueOf(basketCatalina.getOffer().getId()), getPreferences().getMemberId(), getPreferences().getRetailer().getId());
        call.enqueue(new retrofit2.Callback<TCMainCourseOfferItemDetail>() {
            @Override
            public void onResponse(Call<TCMainCourseOfferItemDetail> call, Response<TCMainCourseOfferItemDetail> response) {
                if (response.code() == TCConstants.HTTP_OK) {
                    // Marks the activity so that leaving it returns RESULT_OK, telling the caller
                    // something changed.
                    mIsVideoUpdated = true;
                    basketCatalina.getOffer().setVideo(response.body().getVideo());
                    basketCatalina.getOffer().setQuiz(response.body().getQuiz());
                    // The cell is notified at one past the looked-up position, and row 0 is
                    // notified too, so both views rebind with the new offer state.
                    mAdapter.notifyItemChanged(position + 1);
                    mAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onFailure(Call<TCMainCourseOfferItemDetail> call, Throwable t) {

            }
        });
    }

    /**
     * Offline, it first tries the local database and opens the offer without a location when it is
     * found. On a cache miss or a database error it falls through to fetchShoppingOffer, which
     * shows the network unavailable dialog when still offline. Online, it always fetches from the
     * server.
     */
    public void getDetail(String offerId) {
        if (!isNetworkAvailable()) {
            try {
                TCMainShoppingOfferDetail offerDetail = getDatabase().getShoppingOfferById(offerId);
                if (offerDetail != null) {
                    openShoppingOfferDetail(offerDetail, null);
                    return;
                } else {
                    TCDebugLog.d(TAG, "Could not find shopping offer detail with id: " + offerId + " in cache.");
                }
            } catch (SQLException e) {
                TCDebugLog.d(TAG, "Could not get shopping offer detail, an exception has occurred: " + e);
            }
        }
        fetchShoppingOffer(offerId, getCurrentLocation());
    }

    /**
     * Retrieves the details of a shopping offer.
     *
     * @param itemId   the ID of the offer
     * @param location optional location parameters for geolocating the offer
     */
    private void fetchShoppingOffer(String itemId, final Location location) {
        if (isNetworkAvailable()) {
            showProgressDialog();
            // default coordinates used when no location is available
            double latitude = TCConstants.DEFAULT_LOCALIZATION_LATITUDE;
            double longitude = TCConstants.DEFAULT_LOCALIZATION_LONGITUDE;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                TCDebugLog.d(TAG, "location provided..");
            }
            TCDebugLog.d(TAG, "sending coordinates: latitude: " + latitude + ", longitude: " + longitude);
            Call<TCMainShoppingOfferDetail> call = getAPIClient().getApiOfferDetail(itemId, latitude, longitude);
            call.enqueue(new retrofit2.Callback<TCMainShoppingOfferDetail>() {
                @Override
                public void onResponse(Call<TCMainShoppingOfferDetail> call, retrofit2.Response<TCMainShoppingOfferDetail> response) {
                    // On HTTP OK the offer is saved for later offline use; a failed save is only
                    // logged, and the detail screen still opens with the fetched body.
                    if (response.code() == TCConstants.HTTP_OK) {
                        try {
                            getDatabase().saveShoppingOffer(response.body());
                        } catch (SQLException e) {
                            hideProgressDialog();
                            TCDebugLog.d(TAG, "Could not save shopping offer detail, an exception has occurred: " + e);
                        }
                        // The same location, which may be null, is passed on so the detail screen
                        // sees the coordinates that were used.
                        openShoppingOfferDetail(response.body(), location);
                    } else {
                        TCDebugLog.d(TAG, "Error getting api offer details.");
                        hideProgressDialog();
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<TCMainShoppingOfferDetail> call, Throwable t) {
                    hideProgressDialog();
                    TCDebugLog.d(TAG, "Error getting api offer details: " + t);
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }
    }

    private Location getCurrentLocation() {
        return mLocation;
    }

    /**
     * Starts location updates only when fine or coarse permission is already held; it never asks
     * for permission itself. Without permission, or without an enabled provider that matches,
     * mLocation stays null.
     */
    public void requestGpsUpdates() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The true argument limits the choice to enabled providers, so null means none is
            // usable right now.
            String provider = locationManager.getBestProvider(criteria, true);

            if (provider != null) {
                // Updates come at most every 1000 ms and only after the device has moved 100 m;
                // each fix lands in onLocationChanged.
                locationManager.requestLocationUpdates(provider, 1000, 100, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Hides the progress dialog itself, since both the cache path and the network path end here.
     */
    private void openShoppingOfferDetail(TCMainShoppingOfferDetail offerDetail, Location location) {
        hideProgressDialog();
        Intent intent = new Intent(TCBasketActivity.this, TCOfferDetailsShoppingActivity.class);
        intent.putExtra(TCOfferDetailsShoppingActivity.HOME_TO_API_OFFER_EXTRA, offerDetail);
        intent.putExtra(TCOfferDetailsShoppingActivity.HOME_TO_API_OFFER_LOCATION_EXTRA, location);
        startActivity(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept; earlier ones are dropped.
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onShoppingOfferClicked(String offerId) {
        getDetail(offerId);
    }

    @Override
    public void onTutoPressed() {
        new TCIntroductionDialog(this).show();
    }


    /**
     * Picks the bonus flow from what the offer carries: with both a video and a quiz, a dialog
     * lets the user choose; with only a video, the video opens directly; otherwise the quiz flow
     * runs.
     */
    public void bonusClick(final TCCatalinaBasket catalinaBasket) {
        TCOffer item = catalinaBasket.getOffer();
        if (item.getVideo() != null && item.getQuiz() != null) {
            TCBonusDialog bonusDialog = new TCBonusDialog(
                    this,
                    item.getQuiz(),
                    item.getVideo(),
                    item.getTitle(),
                    item.getSubtitle(),
                    item.getPictureUrl(),
                    String.valueOf(item.getDiscountValue()),
                    getBonusDialogListener(catalinaBasket)
            );
            bonusDialog.show();
        } else if (item.getVideo() != null) {
            // The video request code routes the result back to onActivityResult, which then
            // refreshes this offer's cell.
            getBonusVideoDetails(item.getVideo().getId(), "" + item.getId(), null, VIDEO_REQUEST_CODE);
        } else {
            getBonusQuizDetails(item.getQuiz(), getQuiResponseListener(catalinaBasket));
        }
    }

    @NonNull
    private TCBonusDialog.BonusDialogListener getBonusDialogListener(final TCCatalinaBasket catalinaBasket) {
        return new TCBonusDialog.BonusDialogListener() {
            @Override
            public void onVideoClicked() {
                getBonusVideoDetails(catalinaBasket.getOffer().getVideo().getId(), "" + catalinaBasket.getOffer().getId(), null, VIDEO_REQUEST_CODE);
            }

            @Override
            public void onQuizClicked() {
                getBonusQuizDetails(catalinaBasket.getOffer().getQuiz(), getQuiResponseListener(catalinaBasket));
            }
        };
    }

    /**
     * Posts a quiz answer only when the quiz has a positive amount and its bonus is still zero; in
     * every other case the answer is ignored. After an HTTP OK, the offer's cell is refreshed
     * through updateOfferCell at the item's current adapter position.
     */
    public TCQuizDialog.QuizResponseListener getQuiResponseListener(final TCCatalinaBasket catalinaBasket) {
        return new TCQuizDialog.QuizResponseListener() {
            @Override
            public void onQuizResponse(int answerId) {
                if (catalinaBasket.getOffer().getQuiz().getAmount() > 0.0f && catalinaBasket.getOffer().getQuiz().getBonus() == 0.0f) {
                    if (TCUtils.isNetworkAvailable(TCBasketActivity.this)) {
                        showProgressDialog();
                        TCMainNotifyQuizBonus bonus = new TCMainNotifyQuizBonus();
                        bonus.setMemberId(getPreferences().getMemberId());
                        bonus.setOfferId("" + catalinaBasket.getOffer().getId());
                        bonus.setAnswerId("" + answerId);
                        // The retailer id comes from preferences, not from mRetailer, which can
                        // differ while a retailer switch is still loading.
                        bonus.setRetailerId(getPreferences().getRetailer().getId());
                        Call<Void> call = getAPIClient().notifyQuizBonus(catalinaBasket.getOffer().getQuiz().getId(), bonus);
                        call.enqueue(new retrofit2.Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                hideProgressDialog();
                                if (response.code() == TCConstants.HTTP_OK) {
                                    updateOfferCell(catalinaBasket, mAdapter.getPosition(catalinaBasket));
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

    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG, "onBecameVisible");
        TCDMP.trackViewBasket();
        TCXitiTrack.trackBasketHome();
        TCFollowAnalytics.logCartScreen();
    }


}

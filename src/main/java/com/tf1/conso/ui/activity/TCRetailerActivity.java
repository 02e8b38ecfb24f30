/*
 * Shows retailers in a three-column grid and turns a tap into the next screen. The list comes from
 * the launching intent when it carries one; otherwise it is read from the local database and then
 * refreshed from the web service. A tap either returns the retailer as a result, closes the
 * screen, opens card scanning (request code 887), or fetches offers and categories in parallel and
 * opens the home screen. When there is no network or the fetch fails, cached offers and categories
 * are used instead. The callbacks fill mSelectedRetailer, mApiOffers and mCategories, and
 * startHomeActivity reads all three.
 */
package com.tf1.conso.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCRetailerAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.listener.TCRetailerOnItemClickListener;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.database.TCCategoryDatabase;
import com.tf1.conso.model.database.TCRetailerDatabase;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.ui.view.TCSimpleHeader;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class TCRetailerActivity extends TCBaseActivity implements TCRetailerOnItemClickListener, TCSimpleHeader.SimpleHeaderListener, TCApplication.BecameVisibleListener {

    /**
     * Extra keys. RETAILER_EXTRA carries the retailer read into mSelectRetailer.
     * SELECTED_RETAILER_EXTRA keys the retailer returned in the result. ENABLE_SELECT_RETAILER is
     * a boolean handed to the adapter.
     */
    public static final String RETAILER_EXTRA = "retailer_activity_extra";
    public static final String SELECTED_RETAILER_EXTRA = "selected_retailer_activity_extra";
    public static final String ENABLE_SELECT_RETAILER = "enable_select_retailer";

    /**
     * Besides the header mode, this flag picks the slide transitions in onPause and onResume.
     */
    private boolean mIsClose = false;

    private TCSimpleHeader mHeader;

    /**
     * Holds the retailers on display. It is filled from the intent, or replaced with the database
     * list on a background thread, and later cleared and refilled in place from the web response.
     */
    private ArrayList<TCRetailer> mRetailers;

    /**
     * Written by the network zip function or the cache zip, then read by setCache and
     * startHomeActivity.
     */
    private ArrayList<TCCategory> mCategories;

    private TCApiOffer mApiOffers;

    private RecyclerView mRecyclerView;

    private TCRetailerAdapter mAdapter;

    /**
     * The last tapped retailer, or the one returned by card scanning. setCache, getCache and
     * startHomeActivity all key their work on it.
     */
    private TCRetailer mSelectedRetailer;

    /**
     * Stays null unless the intent supplied it. When it is set and a retailer is already stored in
     * preferences, a tap returns a result instead of going home.
     */
    private TCRetailer mSelectRetailer = null;

    private boolean mEnableSelect = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order matters: getExtras decides the adapter arguments and the header mode used by
        // setupViews, and setupData needs the adapter and header that setupViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer);
        getExtras();
        setupViews();
        setupData();
    }

    /**
     * mIsClose becomes true when there are no extras or no SPLASH_RETAILERS_EXTRAS list. That
     * switches the header to MODE_CLOSE and the slide up/down transitions.
     */
    private void getExtras() {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            mSelectRetailer = (TCRetailer) extras.getSerializable(RETAILER_EXTRA);
            // This is an unchecked cast of the serialized list. A null here means the list must be
            // loaded in setupData.
            mRetailers = (ArrayList<TCRetailer>) extras.getSerializable(TCSplashActivity.SPLASH_RETAILERS_EXTRAS);
            mEnableSelect = extras.getBoolean(ENABLE_SELECT_RETAILER);
            if (mRetailers == null) {
                mIsClose = true;
            }
        } else {
            mIsClose = true;
        }

    }

    private void setupViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.retailers_recycler);
        // Three retailers per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new TCRetailerAdapter(this, mEnableSelect, mSelectRetailer);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mHeader = (TCSimpleHeader) findViewById(R.id.retailer_header);
        // Reset to MODE_NONE first so the header leaves MODE_CLOSE only when mIsClose is false.
        mHeader.setMode(TCSimpleHeader.MODE_NONE);
        mHeader.setSimpleHeaderListener(this);
        if (mIsClose) {
            mHeader.setMode(TCSimpleHeader.MODE_CLOSE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsClose) {
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsClose) {
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    }

    /**
     * When the intent carried a list, it is shown directly. Otherwise, with no extras or no list,
     * the screen starts from an empty list and runs the cache-then-web load. MODE_CLOSE here
     * matches the mode already chosen from mIsClose.
     */
    private void setupData() {
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (mRetailers != null) {
                mAdapter.updateUi(mRetailers);
            } else {
                mHeader.setMode(TCSimpleHeader.MODE_CLOSE);
                mRetailers = new ArrayList<>();
                updateRetailers();
            }
        } else {
            mHeader.setMode(TCSimpleHeader.MODE_CLOSE);
            mRetailers = new ArrayList<>();
            updateRetailers();
        }
    }


    private void updateRetailers() {
        TCDebugLog.d(TAG, "Getting data from cache !!!!!");
        showProgressDialog();
        // The deferred database read runs only on subscription, on a new thread. The result is
        // delivered on the main thread. The progress dialog shown above is hidden only later, by
        // getRetailers.
        final Observable<ArrayList<TCRetailer>> retailersObservableCache = Observable.defer(getCacheFunction()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        retailersObservableCache.subscribe(getRetailerObserver());

    }


    /**
     * Called after the cache read whether it succeeded or not. With HTTP_OK, the list is replaced
     * in place, saved to the database and shown. Any other code, or a failure, shows the network
     * error dialog. Every branch hides the progress dialog.
     */
    private void getRetailers() {
        TCDebugLog.d(TAG, "Updating with ws !!!!");
        if (isNetworkAvailable()) {
            Call<ArrayList<TCRetailer>> call = getAPIClient().getRetailers();
            retrofit2.Callback<ArrayList<TCRetailer>> callRetailers = new retrofit2.Callback<ArrayList<TCRetailer>>() {
                @Override
                public void onResponse(Call<ArrayList<TCRetailer>> call, Response<ArrayList<TCRetailer>> response) {
                    hideProgressDialog();
                    TCDebugLog.d(TAG, "Retailers response code :" + response.code());
                    if (response.code() == TCConstants.HTTP_OK) {
                        mRetailers.clear();
                        mRetailers.addAll(response.body());
                        getDatabase().updateRetailers(mRetailers);
                        mAdapter.updateUi(mRetailers);
                    } else {
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<TCRetailer>> call, Throwable t) {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            };
            call.enqueue(callRetailers);
        } else {
            hideProgressDialog();
            showNetworkUnavailableDialog();
        }
    }

    @Override
    public void onItemClick(final TCRetailer retailer) {
        TCFollowAnalytics.logSupermarketSelectButton(retailer.getName());
        // This must be set before any branch, because requestHomeData's offline path and setCache
        // read the field rather than the argument.
        mSelectedRetailer = retailer;
        if (getPreferences().getRetailer() != null) {
            if (mSelectRetailer != null) {
                setResultForActivity(mSelectedRetailer);
            } else if (Objects.equals(getPreferences().getRetailer().getId(), retailer.getId())) {
                finishThis();
            } else {
                if (getPreferences().isConnected()) {
                    checkIfHasCard(retailer);
                } else {
                    requestHomeData(retailer, true, null);
                }

            }
        } else {
            requestHomeData(retailer, false, null);
        }
    }

    /**
     * Only retailers in automatic mode need a loyalty card. The first user holder whose retailer
     * id matches sends the user home with the member id. With no match, or no holders at all, card
     * scanning starts, and its result comes back in onActivityResult under request code 887.
     */
    private void checkIfHasCard(final TCRetailer retailer) {
        if (retailer.hasAutomaticMode()) {
            if (getPreferences().getUserHolders() != null) {
                ArrayList<TCUserProfileHolder> userHolders = getPreferences().getUserHolders();
                for (int i = 0; i < userHolders.size(); i++) {
                    // The numeric holder id is compared as text: a holder retailer id of 12
                    // becomes "12" and matches a retailer whose id is "12".
                    if (TextUtils.equals(String.valueOf(userHolders.get(i).getRetailerId()), retailer.getId())) {
                        requestHomeData(retailer, true, getPreferences().getMemberId());
                        return;
                    }
                }
                final Intent intent = new Intent(this, TCScanCardActivity.class);
                intent.putExtra(TCScanCardActivity.RETAILER_EXTRA, retailer);
                startActivityForResult(intent, 887);
            } else {
                final Intent intent = new Intent(this, TCScanCardActivity.class);
                intent.putExtra(TCScanCardActivity.RETAILER_EXTRA, retailer);
                startActivityForResult(intent, 887);
            }
        } else {
            requestHomeData(retailer, true, getPreferences().getMemberId());
        }
    }

    private void setResultForActivity(TCRetailer retailer) {
        Intent result = new Intent();
        result.putExtra(SELECTED_RETAILER_EXTRA, retailer);
        setResult(Activity.RESULT_OK, result);
        finishThis();
    }

    /**
     * Both requests run on new threads. zip waits for one response from each and combines them
     * through getZipFunction, and the observer runs on the main thread. The offers call always
     * uses the member id from preferences, while the categories call uses the memberId argument,
     * which is null when not connected. Without network, it goes straight to the cache.
     */
    private void requestHomeData(final TCRetailer retailer, final boolean home, final String memberId) {
        if (TCUtils.isNetworkAvailable(this)) {
            showProgressDialog();
            final Observable<Response<TCApiOffer>> apiCategoryDetail = getAPIClient().getApiOffersObservable(TCConstants.API_OFFER_FROM_MOBILE, getPreferences().getMemberToken(), getPreferences().getMemberId(), retailer.getId()).subscribeOn(Schedulers.newThread());
            final Observable<Response<ArrayList<TCCategory>>> categories = getAPIClient().getCategoriesObservable(memberId, retailer.getId()).subscribeOn(Schedulers.newThread());
            Observable.zip(apiCategoryDetail, categories, getZipFunction())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getHomeObserver(home));
        } else {
            // mSelectedRetailer equals retailer here, because both callers set it before calling.
            getCache(home, mSelectedRetailer);
        }
    }

    private void finishThis() {
        killIt();
    }


    @NonNull
    private Observer<Boolean> getHomeObserver(final boolean home) {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                TCDebugLog.d(TAG, "error " + e.toString());
                getCache(home, mSelectedRetailer);
                hideProgressDialog();

            }

            @Override
            public void onNext(final Boolean result) {
                hideProgressDialog();
                if (result) {
                    startHomeActivity(home);
                } else {
                    getCache(home, mSelectedRetailer);
                }

            }
        };
    }

    @NonNull
    private Func2<Response<TCApiOffer>, Response<ArrayList<TCCategory>>, Boolean> getZipFunction() {
        return new Func2<Response<TCApiOffer>, Response<ArrayList<TCCategory>>, Boolean>() {
            @Override
            public Boolean call(final Response<TCApiOffer> apiCategory, final Response<ArrayList<TCCategory>> categories) {
                boolean success;
                if (apiCategory.code() == TCConstants.HTTP_OK && categories.code() == TCConstants.HTTP_OK) {
                    mApiOffers = apiCategory.body();
                    mCategories = categories.body();
                    setCache();
                    success = true;
                } else {
                    success = false;
                }
                return success;
            }
        };
    }

    /**
     * Offers are stored under the selected retailer id. Each category is wrapped, in list order,
     * into a record attached to the retailer. getCategoriesCache unwraps that same record.
     */
    private void setCache() {
        getDatabase().createApiOffer(mApiOffers, mSelectedRetailer.getId());

        final TCRetailerDatabase retailerDatabase = new TCRetailerDatabase();
        final ArrayList<TCCategoryDatabase> categoriesDatabase = new ArrayList<>();
        for (TCCategory categoryUnit : mCategories) {
            TCCategoryDatabase categoryDatabase = new TCCategoryDatabase();
            categoryDatabase.setCategory(categoryUnit);
            categoriesDatabase.add(categoryDatabase);
        }
        retailerDatabase.setRetailer(mSelectedRetailer);
        retailerDatabase.setCategories(categoriesDatabase);
        getDatabase().createRetailerDatabase(retailerDatabase);

    }

    /**
     * Two deferred database reads, each on a new thread, are zipped. Success depends only on
     * finding offers. For example, cached categories with null offers still yields false and an
     * error dialog.
     */
    private void getCache(final boolean home, final TCRetailer retailer) {

        final Observable<TCApiOffer> apiOfferObservable = Observable.defer(new Func0<Observable<TCApiOffer>>() {
            @Override
            public Observable<TCApiOffer> call() {
                mApiOffers = getDatabase().getApiOffer(retailer.getId());
                return Observable.just(mApiOffers);
            }
        }).subscribeOn(Schedulers.newThread());


        final Observable<ArrayList<TCCategory>> categoriesObservable = Observable.defer(new Func0<Observable<ArrayList<TCCategory>>>() {
            @Override
            public Observable<ArrayList<TCCategory>> call() {
                mCategories = getCategoriesCache(retailer);
                return Observable.just(mCategories);
            }
        }).subscribeOn(Schedulers.newThread());

        Observable.zip(apiOfferObservable, categoriesObservable, new Func2<TCApiOffer, ArrayList<TCCategory>, Boolean>() {
            @Override
            public Boolean call(TCApiOffer tcApiOffer, ArrayList<TCCategory> categories) {
                // The deferred reads already assigned these fields. The zip assigns them again
                // with the same values.
                mApiOffers = tcApiOffer;
                mCategories = categories;
                return tcApiOffer != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(getHomeCacheObserver(home));

    }

    @NonNull
    private Observer<Boolean> getHomeCacheObserver(final boolean home) {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                if (!isNetworkAvailable()) {
                    showNetworkUnavailableDialog();
                } else {
                    showNetworkErrorDialog();
                }

            }

            @Override
            public void onNext(final Boolean success) {
                if (success) {
                    startHomeActivity(home);
                } else {
                    if (!isNetworkAvailable()) {
                        showNetworkUnavailableDialog();
                    } else {
                        showNetworkErrorDialog();
                    }
                }
            }
        };
    }

    private ArrayList<TCCategory> getCategoriesCache(final TCRetailer retailer) {
        // Looks up the retailer record by its id as text and returns its categories in stored
        // order. The raw cast bridges the record's list type.
        final ArrayList<TCCategoryDatabase> categoriesDatabase = (ArrayList) getDatabase().getRetailerDatabase(String.valueOf(retailer.getId())).getCategoriesDatabase();
        final ArrayList<TCCategory> categories = new ArrayList<>();
        for (TCCategoryDatabase categoryDatabaseUnit : categoriesDatabase) {
            categories.add(categoryDatabaseUnit.getCategory());
        }
        return categories;
    }

    private void startHomeActivity(final boolean home) {
        // Storing the retailer here means later taps take the "retailer already stored" branch of
        // onItemClick. mCategories and mApiOffers must already be filled by a zip before this
        // runs.
        getPreferences().setRetailer(mSelectedRetailer);
        TCDebugLog.d(TAG, "Home");
        final Intent intent = new Intent(TCRetailerActivity.this, TCHomeActivity.class);
        intent.putExtra(TCHomeActivity.HOME_CATEGORIES_EXTRAS, mCategories);
        intent.putExtra(TCHomeActivity.HOME_API_CATEGORY_DETAIL_EXTRAS, mApiOffers);
        startActivity(intent);
        finishThis();
    }

    @Override
    public void onHeaderBackPressed() {
        // This guard keeps a second back press from finishing the screen again.
        if (!isFinishing()) {
            finishThis();
        }
    }

    /**
     * Runs only when subscribed, on the thread chosen in updateRetailers, and replaces mRetailers
     * with the database list.
     */
    public Func0<Observable<ArrayList<TCRetailer>>> getCacheFunction() {
        return new Func0<Observable<ArrayList<TCRetailer>>>() {
            @Override
            public Observable<ArrayList<TCRetailer>> call() {
                mRetailers = getDatabase().getRetailers();
                return Observable.just(mRetailers);
            }
        };
    }

    public Observer<? super ArrayList<TCRetailer>> getRetailerObserver() {
        return new Observer<ArrayList<TCRetailer>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                getRetailers();
            }

            @Override
            public void onNext(ArrayList<TCRetailer> retailers) {
                // An empty cache leaves the grid as it is, and the progress dialog stays up until
                // the web reply arrives.
                if (retailers.size() != 0) {
                    mAdapter.updateUi(retailers);
                }
                getRetailers();
            }
        };
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        TCDebugLog.d(TAG, "ResultCode :" + resultCode);
        // 887 matches the request from checkIfHasCard. Any other code, and any cancelled scan, is
        // ignored. The retailer returned by the scan replaces the selection before going home.
        if (requestCode == 887 && resultCode == Activity.RESULT_OK) {
            TCDebugLog.d(TAG, "RESULT_OK");
            mSelectedRetailer = (TCRetailer) data.getExtras().get(TCScanCardActivity.RETAILER_EXTRA);
            requestHomeData(mSelectedRetailer, true, getPreferences().getMemberId());
        }
    }

    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG, "onBecameVisible");
        TCDMP.trackViewSelectCard();
        TCFollowAnalytics.logSupermarketSelectionScreen();
    }
}

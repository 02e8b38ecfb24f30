/*
 * Runs the splash screen: it picks one of three loading paths from stored preferences, keeps the
 * screen up for at least SPLASH_TIME while loading, stores the results in the local database and
 * then opens the next activity. With no stored retailer, it fetches retailers and brands, falls
 * back to retailers in the database, and goes to TCRetailerActivity, after an introduction dialog
 * on first launch. With a stored retailer, it fetches offers, categories and brands, plus the
 * profile and baskets when the user is connected, caches them and opens TCHomeActivity. On failure
 * or with no network, getCache reads offers and categories from the database instead, and
 * mSubscription keeps the active request so onDestroy can cancel it.
 */
package com.tf1.conso.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.gigya.socialize.android.GSAPI;
import com.tf1.conso.R;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCApiCategoryCall;
import com.tf1.conso.model.TCBrand;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.database.TCCategoryDatabase;
import com.tf1.conso.model.database.TCRetailerDatabase;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.ui.dialogs.TCIntroductionDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func3;
import rx.functions.Func4;
import rx.functions.Func7;
import rx.schedulers.Schedulers;

/*
 * This class represent Splash Screen
 */
public class TCSplashActivity extends TCBaseActivity implements DialogInterface.OnDismissListener {

    // Data;
    public static final String SPLASH_RETAILERS_EXTRAS = "splash_retailers_extras";
    /**
     * Filled either from a successful retailer response or by getRetailersFromDB, then sent to
     * TCRetailerActivity by nextScreen.
     */
    private ArrayList<TCRetailer> mRetailers;

    // minimum splash display time in milliseconds
    private static final int SPLASH_TIME = 2000;


    /**
     * Each loading path overwrites this with its own zip subscription, including runs started
     * again from the retry dialogs.
     */
    private Subscription mSubscription;
    /**
     * Set by a successful network zip or by getCache, and read by startHomeActivity and
     * setCategoriesCache.
     */
    private ArrayList<TCCategory> mCategories;
    /**
     * Set by a successful network zip or by getCache; getCache treats a null value here as having
     * no usable cache.
     */
    private TCApiOffer mApiOffers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        GSAPI.getInstance().initialize(this, "YOUR_GIGYA_API_KEY", "eu1.gigya.com");
        enableFullScreenMode(true);

        // A missing stored retailer sends the user down the retailer-list path; otherwise the
        // connected flag chooses between the member and guest sequences.
        if (getPreferences().getRetailer() == null) {
            getRetailer();
        } else {
            if (getPreferences().isConnected()) {
                TCDebugLog.d(TAG, "isConnected");
                TCFollowAnalytics.logUserConnected();
                // Tags the analytics visitor with the stored profile uid before the member data is
                // loaded.
                setXitiVisitor(getPreferences().getProfile().getUid(), TCXitiTrack.OLD_GUEST_LABEL);
                startConnectedSequence();
            } else
            {
                TCDebugLog.d(TAG, "isNotConnected");
                TCFollowAnalytics.logUserDisconnect();
                startNotConnectedSequence();
            }

        }

        // log view splashScreen
        TCDMP.trackViewSplash();
        TCFollowAnalytics.logSplashScreen();
    }

    /**
     * Handle the first launch scenario / the retailer is null
     */
    private void getRetailer() {
        if (TCUtils.isNetworkAvailable(this)) {

            // The retailer request runs on its own new thread so it overlaps with the timer and
            // the brands request.
            Observable<Response<ArrayList<TCRetailer>>> retailers = getAPIClient().getRetailersObservable().subscribeOn(Schedulers.newThread());
            // zip emits one Boolean only after the retailers, the timer and the brands have each
            // emitted, so a reply in 300 ms still waits the full 2000 ms; an error from any source
            // goes to onError instead. Results are observed on the main thread because the
            // observer starts activities and shows dialogs.
            mSubscription = Observable.zip(retailers, getTimerObservable(), getBrandsObservable(),getRetailerZipFunction())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getRetailerObserver());
        } else {
            TCDebugLog.d(TAG, "no connection");
            // With no network, retailers saved earlier by setRetailersCache are used; an empty
            // table leaves only the retry-or-quit dialog.
            if (getRetailersFromDB().size() != 0) {
                startActivity();
            } else {
                showRetailerFailDialog();
            }
        }
    }

    @NonNull
    private Observer<Boolean> getRetailerObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // getRetailersFromDB also sets mRetailers, so the next screen receives the cached
                // list after a network error.
                if (getRetailersFromDB().size() != 0) {
                    startActivity();
                } else {
                    showRetailerFailDialog();
                }
                TCDebugLog.d(TAG, "start firstLaunch sequence " + e.toString());
            }

            @Override
            public void onNext(Boolean result) {
                // true means the retailer request returned HTTP OK and mRetailers already holds
                // the fresh list, which is also stored in the database.
                if (result) {
                    startActivity();
                } else {
                    if (getRetailersFromDB().size() != 0) {
                        startActivity();
                    } else {
                        showRetailerFailDialog();
                    }
                }

            }
        };
    }

    private void showRetailerFailDialog() {
        // Retry calls getRetailer again, which checks the network again; the other callable closes
        // the app through killIt.
        showRequestDialogMessage(R.string.no_internet_msg, R.string.quit, R.string.retry_text, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getRetailer();
                return null;
            }
        }, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                killIt();
                return null;
            }
        });
    }

    @NonNull
    private Func3<Response<ArrayList<TCRetailer>>, Integer, Response<ArrayList<TCBrand>>, Boolean> getRetailerZipFunction() {
        return new Func3<Response<ArrayList<TCRetailer>>, Integer, Response<ArrayList<TCBrand>>, Boolean> () {
            @Override
            public Boolean call(Response<ArrayList<TCRetailer>> response, Integer integer, Response<ArrayList<TCBrand>> brandsResopnse) {
                // Runs before observeOn, so the database and preference writes happen off the main
                // thread.
                if (response.code() == TCConstants.HTTP_OK) {
                    mRetailers = response.body();
                    setRetailersCache();
                    TCDebugLog.d(TAG, "Retailers :" + mRetailers.toString());
                }
                // Brands are saved whenever the body is present, even when the retailer request
                // failed.
                if (brandsResopnse.body()!=null){
                    getPreferences().setBrands(brandsResopnse.body());
                }

                // Only the retailer status decides the result; a failed brands request alone never
                // shows the failure dialog.
                return response.code() == TCConstants.HTTP_OK ? true : false;
            }
        };
    }

    /**
     * Writes nothing when no retailer list has been loaded.
     */
    private void setRetailersCache() {
        if (mRetailers != null) {
            getDatabase().createRetailers(mRetailers);
        }
    }

    private ArrayList<TCRetailer> getRetailersFromDB() {
        mRetailers = getDatabase().getRetailers();
        return mRetailers;
    }

    private void startActivity() {
        // On first launch, the cookie dialog flag is set and the introduction is shown; its
        // dismissal reaches nextScreen through onDismiss.
        if (getPreferences().isFirstLaunch()) {
            getPreferences().setShowCookiesDialog(true);
            showIntroduction();
        } else {
            nextScreen();
        }
    }

    private void showIntroduction() {
        TCDMP.trackViewIntroduction();
        TCIntroductionDialog introductionDialog = new TCIntroductionDialog(this);
        introductionDialog.setOnDismissListener(this);
        introductionDialog.show();
    }

    /**
     * In this class, only the introduction dialog registers this activity as its dismiss listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        nextScreen();
    }

    private void nextScreen() {
        Intent splashIntent = new Intent(this, TCRetailerActivity.class);
        // finish runs before startActivity, so the splash screen does not stay in the back stack.
        splashIntent.putExtra(SPLASH_RETAILERS_EXTRAS, mRetailers);
        finish();
        startActivity(splashIntent);
    }

    /**
     * Emits a single 1 after 2000 ms; every zip function ignores the value, and it serves only as
     * the minimum display time.
     */
    private Observable<Integer> getTimerObservable() {
        return Observable.just(1).subscribeOn(Schedulers.newThread()).delay(
                SPLASH_TIME, TimeUnit.MILLISECONDS);
    }

    private void startNotConnectedSequence() {
        TCRetailer retailer = getPreferences().getRetailer();
        // Of this call object, getApiObservable reads only getFrom(); the retailer id is passed
        // separately.
        TCApiCategoryCall apiCall = new TCApiCategoryCall(TCConstants.API_OFFER_FROM_MOBILE, retailer.getId(), TCConstants.API_OFFER_TYPE_NEWS);
        getNotConnectedData(retailer, apiCall);
    }

    private Observable<Response<TCApiOffer>> getApiObservable(TCApiCategoryCall apiCall, final TCRetailer retailer) {
        // Sends whatever member token and member id the preferences hold, including on the guest
        // path.
        return getAPIClient()
                .getApiOffersObservable(
                        apiCall.getFrom(),
                        getPreferences().getMemberToken(),
                        getPreferences().getMemberId(),
                        retailer.getId())
                .subscribeOn(Schedulers.newThread());

    }

    /**
     * The guest path passes null as the member id.
     */
    private Observable<Response<ArrayList<TCCategory>>> getCategoriesObservable(String memberId, String retailer) {
        return getAPIClient()
                .getCategoriesObservable(memberId, retailer)
                .subscribeOn(Schedulers.newThread());
    }

    private void getNotConnectedData(final TCRetailer retailer, TCApiCategoryCall apiCall) {
        if (TCUtils.isNetworkAvailable(this)) {
            // Waits for offers, categories, the timer and brands before deciding; any single error
            // sends the flow to getCache.
            mSubscription = Observable.zip(getApiObservable(apiCall, retailer), getCategoriesObservable(null, retailer.getId()), getTimerObservable(),
                    getBrandsObservable(),getNotConnectedZipFunction())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getNotConnectedObserver());
        } else {
            TCDebugLog.d(TAG, "no connection");
            // With no network, the guest path loads straight from the database cache.
            getCache();
        }
    }

    @NonNull
    private Observer<Boolean> getNotConnectedObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                getCache();
                TCDebugLog.d(TAG, "error NotConnected" + e.toString());
            }

            @Override
            public void onNext(Boolean result) {

                // false or an error both fall back to the cache rather than showing a dialog
                // straight away.
                if (result) {
                    startHomeActivity();
                } else {
                    getCache();
                }
            }
        };
    }

    @NonNull
    private Func4<Response<TCApiOffer>, Response<ArrayList<TCCategory>>, Integer, Response<ArrayList<TCBrand>>, Boolean> getNotConnectedZipFunction() {
        return new Func4<Response<TCApiOffer>, Response<ArrayList<TCCategory>>, Integer, Response<ArrayList<TCBrand>>, Boolean>() {
            @Override
            public Boolean call(final Response<TCApiOffer> offersResponse, final Response<ArrayList<TCCategory>> responseCategory, Integer integer, Response<ArrayList<TCBrand>> brandsResponse) {
                // Brands are stored before the status check, so they are kept even when offers or
                // categories fail.
                if (brandsResponse.body()!=null){
                    getPreferences().setBrands(brandsResponse.body());
                }
                // Both requests must return HTTP OK; for example, offers 200 with categories 500
                // returns false, and the observer then reads the cache.
                if (offersResponse.code() == TCConstants.HTTP_OK && responseCategory.code() == TCConstants.HTTP_OK) {
                    mApiOffers = offersResponse.body();
                    mCategories = responseCategory.body();
                    setCache();
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Offers are stored under the current stored retailer's id, so the cache is per retailer and
     * getCache must read with the same id.
     */
    private void setCache() {
        getDatabase().createApiOffer(mApiOffers, getPreferences().getRetailer().getId());
        setCategoriesCache();
    }

    /**
     * Looks up the retailer record by the retailer id as a string and unwraps each stored
     * TCCategoryDatabase back into a TCCategory, keeping their order.
     */
    private ArrayList<TCCategory> getCategoriesCache() {
        ArrayList<TCCategoryDatabase> resultDatabase = (ArrayList<TCCategoryDatabase>) getDatabase()
                .getRetailerDatabase(String.valueOf(getPreferences().getRetailer().getId()))
                .getCategoriesDatabase();
        ArrayList<TCCategory> result = new ArrayList<>();
        for (TCCategoryDatabase categoryDatabaseUnit : resultDatabase) {
            result.add(categoryDatabaseUnit.getCategory());
        }
        return result;
    }

    /**
     * Wraps every category of mCategories, which must already be set, and saves them with the
     * stored retailer as one retailer database record.
     */
    private void setCategoriesCache() {
        TCRetailerDatabase retailerDatabase = new TCRetailerDatabase();
        ArrayList<TCCategoryDatabase> categoriesDatabase = new ArrayList<>();
        TCCategoryDatabase categoryDatabase;
        for (TCCategory categoryUnit : mCategories) {
            categoryDatabase = new TCCategoryDatabase();
            categoryDatabase.setCategory(categoryUnit);
            categoriesDatabase.add(categoryDatabase);
        }

        retailerDatabase.setRetailer(getPreferences().getRetailer());
        retailerDatabase.setCategories(categoriesDatabase);
        getDatabase().createRetailerDatabase(retailerDatabase);
    }


    private Observable<Response<ArrayList<TCBasketApi>>> getBasketObservable(final String memberId) {
        return getAPIClient().
                getBasketObservable(memberId).
                subscribeOn(Schedulers.newThread());
    }

    /**
     * The second argument is always passed as null here.
     */
    private Observable<Response<ArrayList<TCCatalinaBasket>>> getCatalinaBasket(TCUserProfile profile){
        return getAPIClient().
                getCatalinaBasketObservable(profile.getMemberId(), null).
                subscribeOn(Schedulers.newThread());
    }
    private void startConnectedSequence() {
        // With no network, the member path also goes straight to the cached offers and categories.
        if (isNetworkAvailable()) {
            TCRetailer retailer = getPreferences().getRetailer();
            TCApiCategoryCall apiCall = new TCApiCategoryCall(TCConstants.API_OFFER_FROM_MOBILE, retailer.getId(), TCConstants.API_OFFER_TYPE_NEWS);
            TCUserProfile tcUserProfile = getPreferences().getProfile();
            // Seven sources run in parallel: timer, profile, member basket, categories, offers,
            // the Catalina basket and brands; the combiner runs once all have emitted.
            mSubscription = Observable.zip(getTimerObservable(), profileObservable(),
                    getBasketObservable(tcUserProfile.getMemberId()),
                    getCategoriesObservable(tcUserProfile.getMemberId(),
                            retailer.getId()),
                    getApiObservable(apiCall, retailer), getCatalinaBasket(tcUserProfile),getBrandsObservable(), getConnectedZipFunction())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getConnectedObserver());
        } else {
            getCache();
        }
    }

    private Observable<Response<ArrayList<TCBrand>>> getBrandsObservable() {
        return getAPIClient().
                getBrandsObservable().
                subscribeOn(Schedulers.newThread());
    }

    @NonNull
    private Func7<Integer, TCUserProfile, Response<ArrayList<TCBasketApi>>, Response<ArrayList<TCCategory>>, Response<TCApiOffer>, Response<ArrayList<TCCatalinaBasket>>, Response<ArrayList<TCBrand>>, Boolean> getConnectedZipFunction() {
        return new Func7<Integer, TCUserProfile, Response<ArrayList<TCBasketApi>>, Response<ArrayList<TCCategory>>, Response<TCApiOffer>, Response<ArrayList<TCCatalinaBasket>>, Response<ArrayList<TCBrand>>, Boolean>() {
            @Override
            public Boolean call(Integer integer, TCUserProfile tcUserProfile, Response<ArrayList<TCBasketApi>> basketMembreResponse,
                                final Response<ArrayList<TCCategory>> responseCategory,
                                final Response<TCApiOffer> responseOffers,
                                Response<ArrayList<TCCatalinaBasket>> catalinaBasketResponse,
                                Response<ArrayList<TCBrand>> brandsResopnse) {

                // Success needs a non-null profile and HTTP OK from the basket, categories, offers
                // and Catalina basket requests; brands are optional, and preferences change only
                // on success.
                if (tcUserProfile != null && isCodeValid(basketMembreResponse.code()
                ) && isCodeValid(responseCategory.code()) && isCodeValid(responseOffers.code())&& isCodeValid(catalinaBasketResponse.code())) {
                    getPreferences().setBasket(basketMembreResponse.body());
                    getPreferences().setCatalinaBasket(catalinaBasketResponse.body());
                    getPreferences().updateProfile(tcUserProfile);
                    if (brandsResopnse.body()!=null){
                        getPreferences().setBrands(brandsResopnse.body());
                    }
                    mCategories = responseCategory.body();
                    mApiOffers = responseOffers.body();
                    setCache();
                    return true;
                } else {
                    return false;
                }

            }
        };
    }

    @NonNull
    private Observer<Boolean> getConnectedObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                TCDebugLog.d(TAG, "error Connected " + e.toString());
                getCache();
            }

            @Override
            public void onNext(Boolean result) {
                if (result) {
                    startHomeActivity();
                } else {
                    getCache();
                }
            }
        };
    }

    /**
     * If no connexion or error from the server
     */
    private void getCache() {
        // defer postpones the database read until subscription, so it runs on the new thread and
        // not on the caller's main thread.
        Observable<TCApiOffer> categoryDetailObservable =
                Observable.defer(new Func0<Observable<TCApiOffer>>() {
                    @Override
                    public Observable<TCApiOffer> call() {
                        mApiOffers = getDatabase().getApiOffer(getPreferences().getRetailer().getId());
                        return Observable.just(mApiOffers);
                    }
                }).subscribeOn(Schedulers.newThread());

        // Also deferred, so reading the categories and setting mCategories happen off the main
        // thread at subscription time.
        Observable<ArrayList<TCCategory>> categoriObservabel = Observable.defer(new Func0<Observable<ArrayList<TCCategory>>>() {
            @Override
            public Observable<ArrayList<TCCategory>> call() {
                mCategories = getCategoriesCache();
                return Observable.just(mCategories);
            }
        }).subscribeOn(Schedulers.newThread());

        // Uses the same timer, so even a cache load keeps the splash visible for at least 2000 ms.
        mSubscription = Observable.zip(getTimerObservable(), categoryDetailObservable,
                categoriObservabel, new Func3<Integer, TCApiOffer, ArrayList<TCCategory>, Boolean>() {
                    @Override
                    public Boolean call(Integer integer, TCApiOffer tcApiOffer, ArrayList<TCCategory> tcCategories) {
                        // Only stored offers decide success; an empty category list still opens
                        // the home screen.
                        return tcApiOffer != null ? true : false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure while reading the cache shows the retry dialog that matches
                        // the current session state.
                        if (getPreferences().isConnected()) {
                            showConnectedDialog();
                        } else {
                            showNotConnectedDialog();
                        }
                    }

                    @Override
                    public void onNext(Boolean result) {
                        TCDebugLog.d(TAG, "ReadFromDB Sucess:" + result);
                        if (result) {
                            startHomeActivity();
                        } else {
                            if (getPreferences().isConnected()) {
                                showConnectedDialog();
                            } else {
                                showNotConnectedDialog();
                            }
                        }

                    }
                });
    }

    /**
     * Retry restarts the guest sequence from its network check, and the other choice closes the
     * app through killIt.
     */
    private void showNotConnectedDialog() {
        showRequestDialogMessage(R.string.network_issue_text, R.string.quit, R.string.retry_text, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                startNotConnectedSequence();
                return null;
            }
        }, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                killIt();
                return null;
            }
        });
    }

    /**
     * Retry restarts the full member sequence from its network check.
     */
    private void showConnectedDialog() {
        showRequestDialogMessage(R.string.network_issue_text, R.string.quit, R.string.retry_text, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                startConnectedSequence();
                return null;
            }
        }, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                killIt();
                return null;
            }
        });
    }

    /**
     * Only exactly HTTP OK counts; another success code such as 201 is treated as a failure.
     */
    private boolean isCodeValid(int code) {
        return code == TCConstants.HTTP_OK ? true : false;
    }

    /**
     * Hands over the offers and categories loaded from either the network or the cache, then
     * closes the splash screen.
     */
    private void startHomeActivity() {
        Intent splashIntent = new Intent(this, TCHomeActivity.class);
        splashIntent.putExtra(TCHomeActivity.HOME_API_CATEGORY_DETAIL_EXTRAS, mApiOffers);
        splashIntent.putExtra(TCHomeActivity.HOME_CATEGORIES_EXTRAS, mCategories);
        finish();
        startActivity(splashIntent);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing cancels any pending requests and the timer, so no observer tries to open a
        // screen or show a dialog after the activity is destroyed.
        if(mSubscription != null && mSubscription.isUnsubscribed() == false) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroy();
    }
}

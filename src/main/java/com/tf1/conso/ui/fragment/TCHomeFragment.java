/*
 * Shows one home tab's offer list for a category, in one of three modes: a highlight page built
 * from a bundle of offers passed in, a shopping list (category type 3), or a per-category Catalina
 * list. The shopping and Catalina modes first show items cached in the local database, which are
 * read on a background thread, and then request page 1 from the API and store the fresh results
 * back in the cache. The highlight mode shows the passed bundle and refreshes it only when asked.
 * onLoadMore fetches the next page for whichever mode is active, and every new list request
 * cancels the one held in mCall. Clicks on items, highlights and bonuses fetch offer details, open
 * detail or video screens, or add the offer to a basket and then reload both baskets to update the
 * header. The host activity must be a TCHomeActivity, which supplies GPS updates, the current
 * location and the shared offer cache.
 */
package com.tf1.conso.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.tf1.conso.R;
import com.tf1.conso.adapter.TCHomeFragmentOffersAdapter;
import com.tf1.conso.adapter.TCMainSliderAdapter;
import com.tf1.conso.global.TCAdjust;
import com.tf1.conso.global.TCBrandsManager;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.listener.TCLoadMoreListener;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.addOffer.TCAddOffer;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.database.TCCategoryDatabase;
import com.tf1.conso.model.database.TCRetailerDatabase;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.model.offers.TCHighlight;
import com.tf1.conso.model.offers.TCItem;
import com.tf1.conso.model.offers.TCOffersCatalina;
import com.tf1.conso.model.offers.bonus.TCMainNotifyQuizBonus;
import com.tf1.conso.model.offers.bonus.TCMainQuizBonus;
import com.tf1.conso.model.offers.bonus.TCMainVideoBonus;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.activity.TCHomeActivity;
import com.tf1.conso.ui.activity.TCLoginActivity;
import com.tf1.conso.ui.activity.TCOfferDetailsCourseActivity;
import com.tf1.conso.ui.activity.TCOfferDetailsShoppingActivity;
import com.tf1.conso.ui.activity.TCOfferVideoBonusActivity;
import com.tf1.conso.ui.dialogs.TCBonusDialog;
import com.tf1.conso.ui.dialogs.TCQuizDialog;
import com.tf1.conso.ui.view.TCHomeHeader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * The fragment passes itself to its adapter as the load-more listener, the item click listener and
 * the highlight click listener, so each of those callbacks ends up in the methods below.
 */
public class TCHomeFragment extends TCBaseFragment implements TCLoadMoreListener,
        TCOnClickListener<TCItem>, TCMainSliderAdapter.HighlightClickListener {

    /**
     * Argument key for the serialized TCCategory; when the key is absent, getExtras reads null and
     * no mode is selected.
     */
    public static final String ITEMS_KEY = "items_key";
    /**
     * Argument key for the serialized TCApiOffer; a non-null value switches the fragment into
     * highlight mode for display, paging and refresh.
     */
    private static final String API_OFFERS_KEY = "highlights_key";
    /**
     * Argument key for the flag that makes highlight mode fetch fresh data right after showing the
     * passed bundle.
     */
    public static final String REFRESH_KEY = "refresh_key";
    /**
     * Request code for the course detail screen; onActivityResult uses it to refresh the bonus
     * state of the returned item.
     */
    private static final int DETAIL_REQUEST_CODE = 666;
    /**
     * Request code for the video bonus screen, handled the same way as DETAIL_REQUEST_CODE but
     * with a different result extra.
     */
    private static final int VIDEO_REQUEST_CODE = 987;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TCCategory mCategory;
    private TCHomeFragmentOffersAdapter mOffersAdapter;
    /**
     * Last page successfully loaded for the current list. It is set to 1 on every fresh load and
     * incremented only after a paginated response succeeds, so the next page requested is always
     * mPage + 1.
     */
    private int mPage;
    private LinearLayoutManager mLayoutManager;
    /**
     * The single in-flight list request (page 1, next page or highlight refresh). Starting another
     * list request cancels it, and callbacks clear it only if it still refers to their own call.
     */
    private Call mCall;
    /**
     * Most recent Rx subscription, either the cache read or the basket update; each new one
     * overwrites the field, and onDestroy unsubscribes the one held there.
     */
    private Subscription mSubscription;
    /**
     * Set in onActivityResult so that the next onStart skips its automatic refresh once and then
     * clears the flag.
     */
    private boolean mFromActivityResult;
    private TCApiOffer mApiOffers;
    /**
     * Copied from REFRESH_KEY; it is read only when highlight mode is selected.
     */
    private boolean mShouldRefresh;
    /**
     * Lets onStart skip the first start, because the initial load is already started from
     * onViewCreated through selectMode.
     */
    private boolean mIsFirst = true;
    /**
     * Looked up in the activity's view hierarchy rather than in this fragment's layout, so the
     * header is shared across tabs.
     */
    private TCHomeHeader mHomeHeader;

    /**
     * Builds the fragment with its arguments. A null category or offer bundle is simply not
     * stored, so getExtras reads null for it later; the refresh flag is always stored.
     */
    public static TCHomeFragment newInstance(TCCategory category, TCApiOffer apiOffers, boolean shouldRefresh) {
        TCHomeFragment fragment = new TCHomeFragment();
        Bundle args = new Bundle();
        if (category != null) {
            args.putSerializable(ITEMS_KEY, category);
        }

        if (apiOffers != null) {
            args.putSerializable(API_OFFERS_KEY, apiOffers);
        }

        args.putBoolean(REFRESH_KEY, shouldRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain home_unit_fragment_recycler and swipe_refresh_layout, which
        // setupViews looks up.
        return inflater.inflate(R.layout.home_unit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order below matters: initialize resets the page, setupViews creates the adapter and
        // layout manager, and only then can selectMode push data into them.
        super.onViewCreated(view, savedInstanceState);

        initialize();

        setupViews(view);
        selectMode();
        ((TCHomeActivity) getActivity()).requestGpsUpdates();
        // On the first launch the permission prompt is shown here only if the intro has not
        // already asked for it; on every later launch it is attempted each time, and
        // requestLocalisationPermission itself skips the prompt when a location permission is
        // granted.
        if (getPreferences().isFirstLaunch()) {
            if (!getPreferences().isLocalisationPermissionRequestedAtIntro()) {
                requestLocalisationPermission();
            }
        } else {
            requestLocalisationPermission();
        }

    }

    /**
     * Marks the permission as asked before any check, so the first-launch branch in onViewCreated
     * will not ask again. Below API 23 nothing else happens, because permissions are granted at
     * install time there.
     */
    private void requestLocalisationPermission() {
        getPreferences().setLocalisationPermissionRequestedAtIntro();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The prompt appears only when neither coarse nor fine location is granted; holding
            // either one is enough to skip it.
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is not checked: onRequestPermissionsResult restarts GPS updates
                // whatever the outcome.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
    }

    private void initialize() {
        // Page numbering starts at 1, which matches the page argument of the first list requests.
        mPage = 1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, so the fields are set before onViewCreated calls
        // selectMode.
        getExtras();
    }

    /**
     * Each getSerializable returns null when newInstance left that key out, which is how the
     * missing category or bundle is represented.
     */
    private void getExtras() {
        mCategory = (TCCategory) getArguments().getSerializable(ITEMS_KEY);
        mApiOffers = (TCApiOffer) getArguments().getSerializable(API_OFFERS_KEY);
        mShouldRefresh = getArguments().getBoolean(REFRESH_KEY);
    }

    private void setupViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.home_unit_fragment_recycler);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives this fragment three times, as item click, load-more and highlight
        // click listener, and it receives a separate listener for bonus buttons.
        mOffersAdapter = new TCHomeFragmentOffersAdapter(getActivity(), this, this, recyclerView,
                mLayoutManager, this, getBonusListener());
        recyclerView.setAdapter(mOffersAdapter);

        // Posting the scroll defers it until after the RecyclerView has been laid out, so the list
        // starts at the top.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Swipe gestures are disabled; the layout is used only as a loading spinner through
        // setRefreshing in enableRefreshView and disableRefreshView.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent);
        mHomeHeader = (TCHomeHeader) getActivity().findViewById(R.id.header_home);
    }

    /**
     * Picks the data source. A null category shows nothing. Otherwise a passed offer bundle means
     * highlight mode, category type 3 means shopping, and any other type means Catalina.
     */
    private void selectMode() {
        if (mCategory != null) {
            if (mApiOffers != null) {
                TCDebugLog.d(TAG, "Highlight page");
                // The passed bundle is shown at once, so the page has content before any network
                // call.
                mOffersAdapter.updateUi(mApiOffers.getOffers(), mApiOffers, mApiOffers.isFromCache());
                if (mShouldRefresh) {
                    TCDebugLog.d(TAG, "shouldRefresh highlight page");
                    refreshHighlightPage();
                }
            } else {
                if (mCategory.getType() == 3) {
                    getShoppingItems();
                } else {
                    // get course items from database

                    getCatalinaItems();
                }
            }
        }
    }

    /**
     * Observable.defer postpones the database read until subscription, and subscribeOn runs it on
     * a new thread; observeOn brings the result back to the main thread for the adapter.
     */
    private void getCatalinaItems() {
        Observable<ArrayList<TCItem>> itemsCatalinaObservable = Observable.defer(getItemsObservable())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        mSubscription = itemsCatalinaObservable.subscribe(getItemsObserver());

    }

    /**
     * Bonus buttons need a logged-in user. When connected, an item with both video and quiz opens
     * a dialog to choose one, a video-only item opens the video flow, and any other item goes to
     * the quiz flow. When not connected, the login screen opens if the network is up, otherwise a
     * dialog is shown.
     */
    private TCOnClickListener<TCItem> getBonusListener() {
        return new TCOnClickListener<TCItem>() {
            @Override
            public void onItemClick(TCItem item) {
                if (getPreferences().isConnected()) {
                    if (item.getVideo() != null && item.getQuiz() != null) {
                        TCBonusDialog bonusDialog = new TCBonusDialog((TCBaseActivity) getActivity(),
                                item.getQuiz(), item.getVideo(), item.getTitle(), item.getSubtitle(),
                                item.getPictureUrl(), item.getDiscountValue(), getBonusDialogListener(item));
                        bonusDialog.show();
                    } else if (item.getVideo() != null) {
                        getBonusVideoDetails(item, mCategory, VIDEO_REQUEST_CODE);
                    } else {
                        getBonusQuizDetails(item, getQuiResponseListener(item));
                    }

                } else if (isNetworkAvailable()) {
                    startActivity(new Intent(getActivity(), TCLoginActivity.class));
                } else {
                    showNetworkUnavailableDialog();
                }
            }
        };
    }

    @NonNull
    private TCBonusDialog.BonusDialogListener getBonusDialogListener(final TCItem item) {
        return new TCBonusDialog.BonusDialogListener() {
            @Override
            public void onVideoClicked() {
                getBonusVideoDetails(item, mCategory, VIDEO_REQUEST_CODE);
            }

            @Override
            public void onQuizClicked() {
                getBonusQuizDetails(item, getQuiResponseListener(item));
            }
        };
    }


    @NonNull
    private Observer<ArrayList<TCItem>> getItemsObserver() {
        return new Observer<ArrayList<TCItem>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A cache failure is not shown to the user; the network request becomes the only
                // source.
                requestCatalinaOffer(1, false);
            }

            @Override
            public void onNext(ArrayList<TCItem> tcItems) {
                mOffersAdapter.updateUi(tcItems, true);
                requestCatalinaOffer(1, false);
            }
        };
    }

    @NonNull
    private Func0<Observable<ArrayList<TCItem>>> getItemsObservable() {
        return new Func0<Observable<ArrayList<TCItem>>>() {
            @Override
            public Observable<ArrayList<TCItem>> call() {
                ArrayList<TCItem> items = new ArrayList<>();
                TCRetailerDatabase retailerDatabase = getDatabase().getRetailerDatabase(String.valueOf(getPreferences().getRetailer().getId()));
                List<TCCategoryDatabase> categoriesDatabase = retailerDatabase.getCategoriesDatabase();
                for (TCCategoryDatabase categoryDatabase : categoriesDatabase) {
                    if (TextUtils.equals(categoryDatabase.getId(), mCategory.getId())) {
                        items = (ArrayList<TCItem>) categoryDatabase.getItems();
                    }
                }
                return Observable.just(items);
            }
        };
    }

    /**
     * The shopping counterpart of getCatalinaItems: it reads the single shopping category cache on
     * a new thread and delivers the result on the main thread.
     */
    private void getShoppingItems() {
        Observable<ArrayList<TCItem>> itemsObservableCache = Observable.defer(getShoppingItemsObservable())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        mSubscription = itemsObservableCache.subscribe(getShoppingItemsObserver());
    }

    @NonNull
    private Observer<ArrayList<TCItem>> getShoppingItemsObserver() {
        return new Observer<ArrayList<TCItem>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                requestShoppingOffers(1, false);
            }

            @Override
            public void onNext(ArrayList<TCItem> tcItems) {
                mOffersAdapter.updateUi(tcItems, true);
                requestShoppingOffers(1, false);
            }
        };
    }

    @NonNull
    private Func0<Observable<ArrayList<TCItem>>> getShoppingItemsObservable() {
        return new Func0<Observable<ArrayList<TCItem>>>() {
            @Override
            public Observable<ArrayList<TCItem>> call() {
                return Observable.just((ArrayList<TCItem>) getDatabase().getCategoryShoppingDatabase().getItems());
            }
        };
    }


    /**
     * Handles both a fresh load and a next-page response. A non-200 code is treated like a
     * failure: it stops the spinner or the load-more state and shows the error band.
     */
    private void offersCatalinaSucceeded(Response<TCOffersCatalina> tcOffersCatalinaResponse, boolean pagination) {

        boolean loadedMax;
        if (tcOffersCatalinaResponse.code() == TCConstants.HTTP_OK) {
            final TCOffersCatalina catalinaOffers = tcOffersCatalinaResponse.body();
            if (!pagination) {
                disableRefreshView();
                mPage = 1;
                // Everything is loaded once the reported total fits into the pages fetched so far.
                // With a page size of 20 and a total of 45, page 1 gives 45 <= 20 (false), page 2
                // gives 45 <= 40 (false) and page 3 gives 45 <= 60 (true).
                loadedMax = catalinaOffers.getTotal().intValue() <= mPage * TCConstants.NUMBER_ITEMS_PER_PAGE;
                // Load-more is re-enabled on each fresh load, so a list that was exhausted earlier
                // can page again after a refresh.
                mOffersAdapter.enableLoadMore(true);
                mOffersAdapter.updateUi((ArrayList<TCItem>) catalinaOffers.getItems(), loadedMax);
                mLayoutManager.scrollToPositionWithOffset(0, 0);
                // Only the first page is written to the cache; later pages are added to the
                // adapter but are not persisted.
                setCatalinaCache((ArrayList<TCItem>) catalinaOffers.getItems());
            } else {
                // The page counter is incremented before the end check, so the check uses the page
                // just received.
                mPage++;
                loadedMax = catalinaOffers.getTotal().intValue() <= mPage * TCConstants.NUMBER_ITEMS_PER_PAGE;
                mOffersAdapter.onLoadComplete(loadedMax);
                mOffersAdapter.addItems((ArrayList<TCItem>) catalinaOffers.getItems());
            }
        } else {
            if (!pagination) {
                disableRefreshView();
            } else {
                mOffersAdapter.onLoadComplete();
            }
            showNetworkErrorBand();
        }
    }

    /**
     * Writes the first page into this retailer's cached category on a new thread, so database I/O
     * stays off the main thread. The retailer record is saved again even when no matching category
     * is found, in which case it is stored unchanged.
     */
    private void setCatalinaCache(final ArrayList<TCItem> items) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                TCRetailerDatabase retailerDatabase = getDatabase().getRetailerDatabase(String.valueOf(getPreferences().getRetailer().getId()));
                ArrayList<TCCategoryDatabase> categoryDatabases = (ArrayList<TCCategoryDatabase>) retailerDatabase.getCategoriesDatabase();
                final TCCategoryDatabase categoryDatabase = getCategoryFromDB(categoryDatabases);

                if (categoryDatabase != null) {
                    categoryDatabase.setItems(items);
                    retailerDatabase.setCategories(setCategoryDatabase(categoryDatabase, categoryDatabases));
                }
                getDatabase().createRetailerDatabase(retailerDatabase);
            }
        }).start();
    }

    /**
     * Replaces in place the entry with the same id: it inserts the new entry at index i and
     * removes the shifted old one at i + 1. For [A, B, C] with a new B' the list becomes [A, B',
     * B, C] and then [A, B', C]. With no match the list is returned unchanged.
     */
    private ArrayList<TCCategoryDatabase> setCategoryDatabase(TCCategoryDatabase categoryDatabase, ArrayList<TCCategoryDatabase> categoryDatabases) {
        for (int i = 0; i < categoryDatabases.size(); i++) {
            if (TextUtils.equals(categoryDatabases.get(i).getId(), categoryDatabase.getId())) {
                categoryDatabases.add(i, categoryDatabase);
                categoryDatabases.remove(i + 1);
                break;
            }
        }
        return categoryDatabases;
    }

    /**
     * Matches on the string form of both ids, so numeric and string ids compare equal by value. It
     * returns the first match, or null.
     */
    private TCCategoryDatabase getCategoryFromDB(ArrayList<TCCategoryDatabase> categoryDatabases) {
        TCCategoryDatabase categoryCatalina = null;
        for (TCCategoryDatabase categoryDatabase : categoryDatabases) {
            if (TextUtils.equals(String.valueOf(categoryDatabase.getCategory().getId()), String.valueOf(mCategory.getId()))) {
                categoryCatalina = categoryDatabase;
                break;
            }
        }
        return categoryCatalina;
    }

    /**
     * Shopping pages carry no total, so a page shorter than MAX_SHOPPING_ITEMS is taken as the
     * last one. A full page keeps load-more enabled, which can cost one extra request that comes
     * back empty.
     */
    private void offersShoppingSucceeded(Response<ArrayList<TCItem>> tcApiOfferResponse, boolean pagination) {
        if (tcApiOfferResponse.code() == TCConstants.HTTP_OK) {
            if (!pagination) {
                disableRefreshView();
                mPage = 1;
                mOffersAdapter.enableLoadMore(true);
                mOffersAdapter.updateUi(tcApiOfferResponse.body(), tcApiOfferResponse.body().size() < TCConstants.MAX_SHOPPING_ITEMS);
                mLayoutManager.scrollToPositionWithOffset(0, 0);
                // Asks the adapter to recheck whether the last row is already on screen, which
                // matters when a short first page fits without scrolling.
                mOffersAdapter.checkLastItemVisibility();
                setShoppingCache(tcApiOfferResponse.body());
            } else {
                mPage++;
                mOffersAdapter.onLoadComplete(tcApiOfferResponse.body().size() < TCConstants.MAX_SHOPPING_ITEMS);
                mOffersAdapter.addItems(tcApiOfferResponse.body());
            }
        } else {
            if (!pagination) {
                disableRefreshView();
            } else {
                mOffersAdapter.onLoadComplete();
            }
            showNetworkErrorBand();
        }
    }

    /**
     * Each fresh first page replaces the cached shopping category: a new record is built from
     * mCategory and the items and saved on a new thread.
     */
    private void setShoppingCache(final List<TCItem> offers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TCCategoryDatabase categoryDatabase = new TCCategoryDatabase();
                categoryDatabase.setCategory(mCategory);
                categoryDatabase.setItems((ArrayList<TCItem>) offers);
                getDatabase().createCategoryDatabase(categoryDatabase);
            }
        }).start();
    }

    /**
     * Loads one shopping page. Offline it only shows the unavailable band and sends nothing.
     * Online it cancels any list request still pending so that only one response updates the
     * adapter.
     */
    private void requestShoppingOffers(int page, final boolean pagination) {
        if (isNetworkAvailable()) {
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }

            enableRefreshView(pagination);

            String memberToken = getPreferences().getMemberToken();
            String memberId = getPreferences().getMemberId();
            mCall = getAPIClient().getOfferShopping(memberToken, memberId, page, TCConstants.API_OFFER_FROM_MOBILE);
            Callback<ArrayList<TCItem>> callShopping = new Callback<ArrayList<TCItem>>() {
                @Override
                public void onResponse(Call<ArrayList<TCItem>> call, Response<ArrayList<TCItem>> response) {
                    offersShoppingSucceeded(response, pagination);
                    // Clears the field only if no newer request has replaced it meanwhile, so a
                    // late callback cannot drop the reference to a newer call.
                    if (mCall == call) mCall = null;
                }

                @Override
                public void onFailure(Call<ArrayList<TCItem>> call, Throwable t) {
                    // A call cancelled by a newer request or by onDestroy also ends in onFailure;
                    // skipping it avoids a false error band and stops it from disturbing the
                    // spinner of the request that replaced it.
                    if (!call.isCanceled()) {
                        if (pagination) {
                            mOffersAdapter.onLoadComplete();
                        } else {
                            disableRefreshView();
                        }
                        showNetworkErrorBand();
                    }
                    if (mCall == call) mCall = null;
                }
            };
            mCall.enqueue(callShopping);
        } else {
            showNetworkUnavailableBand();
        }
    }

    /**
     * Catalina counterpart of requestShoppingOffers. It requests the category's offers for this
     * member and retailer with NUMBER_ITEMS_PER_PAGE per page; the null arguments are left unset.
     */
    private void requestCatalinaOffer(int page, final boolean pagination) {
        if (isNetworkAvailable()) {
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }

            enableRefreshView(pagination);

            String memberId = getPreferences().getMemberId();
            String retailerId = getPreferences().getRetailer().getId();
            mCall = getAPIClient().getCatalinaOffersObservable(memberId, null, mCategory.getId(), null, null, retailerId, null, TCConstants.NUMBER_ITEMS_PER_PAGE, page);
            Callback<TCOffersCatalina> callCatalina = new Callback<TCOffersCatalina>() {
                @Override
                public void onResponse(Call<TCOffersCatalina> call, Response<TCOffersCatalina> response) {
                    offersCatalinaSucceeded(response, pagination);
                    if (mCall == call) mCall = null;
                }

                @Override
                public void onFailure(Call<TCOffersCatalina> call, Throwable t) {
                    if (!call.isCanceled()) {
                        if (pagination) {
                            mOffersAdapter.onLoadComplete();
                        } else {
                            disableRefreshView();
                        }
                        showNetworkErrorBand();
                    }
                    if (mCall == call) mCall = null;
                }
            };
            mCall.enqueue(callCatalina);
        } else {
            showNetworkUnavailableBand();
        }
    }

    /**
     * Stops the spinner only when it is showing.
     */
    private void disableRefreshView() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only fresh loads show the top spinner; pagination relies on the adapter's own load-more
     * state.
     */
    private void enableRefreshView(boolean pagination) {
        if (!pagination) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Always asks for the page after the last one loaded; mPage changes only when that response
     * arrives.
     */
    private void requestMoreCatalina() {
        requestCatalinaOffer(mPage + 1, true);
    }

    private void requestMoreShopping() {
        requestShoppingOffers(mPage + 1, true);
    }

    /**
     * Reloads the whole highlight bundle. It cancels any pending list request, shows the spinner,
     * and on a 200 response replaces mApiOffers, redraws from the top and stores the new bundle in
     * both caches.
     */
    private void refreshHighlightPage() {
        if (isNetworkAvailable()) {
            TCDebugLog.d(TAG, "refreshHighlightPage ");
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }

            enableRefreshView(false);

            String memberToken = getPreferences().getMemberToken();
            String memberId = getPreferences().getMemberId();
            String retailerId = getPreferences().getRetailer().getId();

            mCall = getAPIClient().getApiOffers(TCConstants.API_OFFER_FROM_MOBILE, memberToken, memberId, retailerId);
            Callback<TCApiOffer> callHome = new Callback<TCApiOffer>() {
                @Override
                public void onResponse(Call<TCApiOffer> call, Response<TCApiOffer> response) {
                    disableRefreshView();
                    if (response.code() == TCConstants.HTTP_OK) {
                        // A new bundle restarts paging, so the next highlight page requested will
                        // be page 2.
                        mPage = 1;
                        mApiOffers = response.body();
                        mOffersAdapter.updateUi(mApiOffers.getOffers(), mApiOffers, mApiOffers.isFromCache());
                        mLayoutManager.scrollToPositionWithOffset(0, 0);
                        mOffersAdapter.checkLastItemVisibility();
                        updateApiOfferCache();
                    } else {
                        showNetworkErrorBand();
                    }
                    if (mCall == call) mCall = null;
                }

                @Override
                public void onFailure(Call<TCApiOffer> call, Throwable t) {
                    if (!call.isCanceled()) {
                        disableRefreshView();
                        showNetworkErrorBand();
                    }
                    if (mCall == call) mCall = null;
                }
            };
            mCall.enqueue(callHome);
        } else {
            showNetworkUnavailableBand();
        }
    }

    /**
     * Pushes the fresh bundle to the host activity, which is skipped if the fragment has already
     * detached, and saves it to the database on a new thread under the current retailer id.
     */
    private void updateApiOfferCache() {
        if (getActivity() != null) {
            ((TCHomeActivity) getActivity()).updateApiOfferCache(mApiOffers);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDatabase().createApiOffer(mApiOffers, getPreferences().getRetailer().getId());
            }
        }).start();
    }

    /**
     * Appends the next highlight page. It stops the spinner instead of starting it, because this
     * is pagination. An empty page marks the end of the list and sends a tracking event saying
     * everything has been shown.
     */
    private void requestMoreHomeHighlight() {
        if (isNetworkAvailable()) {
            TCDebugLog.e(TAG, "requestMoreHomeHighlight");
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }
            disableRefreshView();
            String memberToken = getPreferences().getMemberToken();
            String memberId = getPreferences().getMemberId();
            String retailerId = getPreferences().getRetailer().getId();
            mCall = getAPIClient().getMoreHomeItems(memberToken, memberId, mPage + 1, retailerId);
            Callback<ArrayList<TCItem>> callback = new Callback<ArrayList<TCItem>>() {
                @Override
                public void onResponse(Call<ArrayList<TCItem>> call, Response<ArrayList<TCItem>> response) {
                    if (response.code() == TCConstants.HTTP_OK) {
                        // mPage is incremented only on a 200 response, so a failed page is
                        // requested again on the next load-more.
                        mPage++;
                        mOffersAdapter.addItems(response.body());
                        mOffersAdapter.onLoadComplete(response.body().size() == 0);
                        if (response.body().size() == 0) {
                            sendXitiNavigation(TCXitiTrack.SHOWED_ALL, TCXitiTrack.ID_LEVEL_2_HOME);
                        }
                    } else {
                        mOffersAdapter.onLoadComplete();
                    }
                    if (mCall == call) mCall = null;
                }

                @Override
                public void onFailure(Call<ArrayList<TCItem>> call, Throwable t) {
                    if (!call.isCanceled()) {
                        mOffersAdapter.onLoadComplete();
                        showNetworkErrorBand();
                    }
                    if (mCall == call) mCall = null;
                }
            };
            mCall.enqueue(callback);

        } else {
            showNetworkUnavailableBand();
        }
    }

    /**
     * Dispatches by mode in the same order as refresh: a bundle means highlight paging, category
     * type 3 means shopping paging, and any other type means Catalina paging.
     */
    @Override
    public void onLoadMore() {
        if (mApiOffers != null) {
            requestMoreHomeHighlight();
        } else {
            if (mCategory.getType() == 3) {
                requestMoreShopping();
            } else {
                requestMoreCatalina();
            }
        }
    }

    @Override
    public void onNetworkNotAvailable() {
        showNetworkErrorBand();
    }

    /**
     * Cancels the pending list request and the latest subscription so that their callbacks do not
     * touch views after destruction; their failure handlers skip cancelled calls, so no error is
     * shown.
     */
    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }

        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroy();
    }

    /**
     * Routing depends on whether the item is immediate and on its source. An immediate item needs
     * login and is clipped straight to the basket with analytics; any other item opens its detail
     * screen. An item whose source is neither Catalina nor shopping is ignored.
     */
    @Override
    public void onItemClick(final TCItem object) {

        // A logged-out user tapping an immediate item is sent to login when online, or shown the
        // unavailable dialog when offline.
        if (object.isHomeImmediate() && !getPreferences().isConnected()) {
            if (isNetworkAvailable()) {
                startActivity(new Intent(getActivity(), TCLoginActivity.class));
            } else {
                showNetworkUnavailableDialog();
            }

        } else if (object.isHomeImmediate() && getPreferences().isConnected() && TextUtils.equals(object.getFrom(), TCItem.FROM_CATALINA)) {
            fetchCourseOffer(object);
            TCFollowAnalytics.logGetItNowHomeButton(mCategory.getName(), object.getTitle());
        } else if (object.isHomeImmediate() && getPreferences().isConnected() && TextUtils.equals(object.getFrom(), TCItem.FROM_SHOPPING)) {
            // The coupon-created event is sent when the tap happens, before the detail request or
            // the basket add has succeeded.
            AdjustTrackCouponCreated();
            getShoppingOfferDetail(object);
            TCFollowAnalytics.logGetItNowHomeButton(mCategory.getName(), object.getTitle());
        } else if (TextUtils.equals(object.getFrom(), TCItem.FROM_CATALINA)) {
            fetchCourseOffer(object);
        } else if (TextUtils.equals(object.getFrom(), TCItem.FROM_SHOPPING)) {
            getShoppingOfferDetail(object);
        }
    }

    /**
     * Offline, a non-immediate item opens from the cached detail if one exists. A cache miss or a
     * database error falls through to fetchShoppingOffer, which then shows the network-unavailable
     * dialog. Immediate items never use the cache, because they must reach the basket API.
     */
    private void getShoppingOfferDetail(TCItem object) {
        if (!object.isHomeImmediate()) {
            if (!isNetworkAvailable()) {
                try {
                    TCMainShoppingOfferDetail offerDetail = getDatabase().getShoppingOfferById(object.getId());
                    if (offerDetail != null) {
                        openShoppingOfferDetail(offerDetail, null);
                        return;
                    } else {
                        TCDebugLog.d(TAG, "Could not find shopping offer detail with id: " + object.getId() + " in cache.");
                    }
                } catch (SQLException e) {
                    TCDebugLog.d(TAG, "Could not get shopping offer detail, an exception has occurred: " + e);
                }
            }

        }

        // The location may be null; fetchShoppingOffer then sends the default coordinates.
        fetchShoppingOffer(object, ((TCHomeActivity) getActivity()).getCurrentLocation());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ((TCHomeActivity) getActivity()).requestGpsUpdates();
    }

    /**
     * Fetches the shopping detail for the given position. The detail is saved to the database
     * first, where a save failure is only logged. Then an immediate item is clipped to the basket,
     * with the progress dialog left open for the basket update, while any other item closes the
     * dialog and opens the detail screen.
     */
    private void fetchShoppingOffer(final TCItem object, final Location location) {
        if (isNetworkAvailable()) {
            showProgressDialog();
            // Without a location fix the request still goes out, using the default coordinates
            // from TCConstants.
            double latitude = TCConstants.DEFAULT_LOCALIZATION_LATITUDE;
            double longitude = TCConstants.DEFAULT_LOCALIZATION_LONGITUDE;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                TCDebugLog.d(TAG, "location provided..");
            }
            TCDebugLog.d(TAG, "sending coordinates: latitude: " + latitude + ", longitude: " + longitude);
            Call<TCMainShoppingOfferDetail> call = getAPIClient().getApiOfferDetail(object.getId(), latitude, longitude);
            call.enqueue(new Callback<TCMainShoppingOfferDetail>() {
                @Override
                public void onResponse(Call<TCMainShoppingOfferDetail> call, Response<TCMainShoppingOfferDetail> response) {
                    if (response.code() == TCConstants.HTTP_OK) {
                        try {
                            getDatabase().saveShoppingOffer(response.body());
                        } catch (SQLException e) {
                            TCDebugLog.d(TAG, "Could not save shopping offer detail, an exception has occurred: " + e);
                        }

                        if (object.isHomeImmediate()) {
                            TCXitiTrack.trackShoppingCouponClip(getPreferences().getRetailer().getName(), response.body());
                            sendXitiAction(TCXitiTrack.CLIP_LABEL, TCXitiTrack.SHOPPING_LABEL, getPreferences().getRetailer().getName(), object.getBrand() + "_" + object.getId(), TCXitiTrack.ID_LEVEL_2_COUPON);
                            // The progress dialog stays open here; addShoppingOfferToBasket or the
                            // basket update observer closes it.
                            addShoppingOfferToBasket(response.body(), location);
                        } else {
                            hideProgressDialog();
                            if (object.isIsHighLight()) {
                                TCFollowAnalytics.logHighLightButton(response.body().getTitle());
                            }
                            openShoppingOfferDetail(response.body(), location);
                        }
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

    private void openShoppingOfferDetail(TCMainShoppingOfferDetail body, Location location) {
        // As in openCourseDetails, a response that arrives after the fragment has detached starts
        // nothing.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), TCOfferDetailsShoppingActivity.class);
            intent.putExtra(TCOfferDetailsShoppingActivity.HOME_TO_API_OFFER_EXTRA, body);
            intent.putExtra(TCOfferDetailsShoppingActivity.HOME_TO_API_OFFER_LOCATION_EXTRA, location);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Adds the shopping offer to the member's basket. On a 200 response it tracks the clip and
     * cart events and reloads both baskets, and updateBasket then owns the progress dialog. Any
     * other outcome closes the dialog and shows an error.
     */
    private void addShoppingOfferToBasket(final TCMainShoppingOfferDetail offerDetail, Location location) {
        if (isNetworkAvailable()) {
            Call<Void> call = getAPIClient().addApiOfferToBasket(getPreferences().getMemberId(), offerDetail.getId());
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.code() == TCConstants.HTTP_OK) {
                        TCDMP.addOffer(offerDetail);
                        TCXitiTrack.trackShoppingCouponClipValidation(getPreferences().getRetailer().getName(),
                                offerDetail);

                        // The tracked value defaults to 0.0 when the discount is empty; otherwise
                        // the string is parsed, so "2.5" is tracked as 2.5.
                        double valueDouble = 0.0;
                        if (!TextUtils.isEmpty(offerDetail.getDiscountValue())) {
                            valueDouble = Double.valueOf(offerDetail.getDiscountValue());
                        }

                        TCXitiTrack.trackProductsCart(getActivity(), offerDetail.getId(), offerDetail.getTitle(),
                                TCXitiTrack.SHOPPING_LABEL, getPreferences().getRetailer().getName(), offerDetail.getBrand(),
                                1, valueDouble);
                        updateBasket();
                    } else {
                        hideProgressDialog();
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            });

        } else {
            hideProgressDialog();
            showNetworkUnavailableDialog();
        }
    }

    /**
     * Course counterpart of getShoppingOfferDetail and fetchShoppingOffer combined. The offline
     * cache fallback applies only to non-immediate items, and a cache miss falls through to the
     * online branch, which shows the unavailable dialog when offline.
     */
    private void fetchCourseOffer(final TCItem object) {
        if(!object.isHomeImmediate()){
            if (!isNetworkAvailable()) {
                try {
                    TCMainCourseOfferItemDetail offerDetail = getDatabase().getCourseOfferById(object.getId());
                    if (offerDetail != null) {
                        openCourseDetails(offerDetail);
                        return;
                    } else {
                        TCDebugLog.d(TAG, "Could not find offer detail with id: " + object.getId());
                    }
                } catch (SQLException e) {
                    TCDebugLog.d(TAG, "Could not get offer details, an exception has occurred : " + e);
                }
            }
        }


        if (isNetworkAvailable()) {
            String memberId = getPreferences().getMemberId();
            showProgressDialog();
            Call<TCMainCourseOfferItemDetail> call = getAPIClient().getCatalinaOfferDetail(String.valueOf(object.getId()),
                    memberId, String.valueOf(getPreferences().getRetailer().getId()));
            call.enqueue(new Callback<TCMainCourseOfferItemDetail>() {
                @Override
                public void onResponse(Call<TCMainCourseOfferItemDetail> call, Response<TCMainCourseOfferItemDetail> response) {
                    if (response.code() == TCConstants.HTTP_OK) {
                        TCMainCourseOfferItemDetail offerDetail = response.body();
                        try {
                            // The detail is cached before any branching, so it can be opened
                            // offline later; a save failure does not stop the flow.
                            getDatabase().saveCourseOffer(offerDetail);
                        } catch (SQLException e) {
                            TCDebugLog.d(TAG, "could not save course offer details, cause: " + e);
                        }

                        if (object.isHomeImmediate()) {
                            TCXitiTrack.trackAlimentaryCouponClip(offerDetail, mCategory, TCBrandsManager.getInstance().getBrandName(String.valueOf(offerDetail.getBrandId())));
                            sendXitiAction(TCXitiTrack.CLIP_LABEL, TCXitiTrack.ALIMENTARY_LABEL, mCategory.getName(), TCBrandsManager.getInstance().getBrandName(String.valueOf(offerDetail.getBrandId())) + "_" + offerDetail.getId(), TCXitiTrack.ID_LEVEL_2_COUPON);
                            // The progress dialog stays open; addOffer or the basket update
                            // observer closes it.
                            addOffer(offerDetail);
                        } else {
                            hideProgressDialog();
                            if (object.isIsHighLight()) {
                                TCFollowAnalytics.logHighLightButton(response.body().getTitle());
                            }
                            openCourseDetails(offerDetail);
                        }
                    } else {
                        TCDebugLog.d(TAG, "failed to get catalina offer. response code: " + response.code());
                        hideProgressDialog();
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<TCMainCourseOfferItemDetail> call, Throwable t) {
                    TCDebugLog.d(TAG, "failed to get catalina offer: " + t);
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }
    }

    /**
     * Starts the detail screen with DETAIL_REQUEST_CODE, so its result can refresh the item's
     * bonus cell in onActivityResult.
     */
    private void openCourseDetails(TCMainCourseOfferItemDetail courseDetail) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), TCOfferDetailsCourseActivity.class);
            intent.putExtra(TCOfferDetailsCourseActivity.HOME_TO_COURSE_OFFER_EXTRA, courseDetail);
            intent.putExtra(TCOfferDetailsCourseActivity.HOME_TO_COURSE_OFFER_CATEGORY_EXTRA, mCategory);
            startActivityForResult(intent, DETAIL_REQUEST_CODE);
        }
    }

    /**
     * Redraws the header basket from the stored preferences without a network call: the basket and
     * the validation status of this retailer's Catalina basket when logged in, or empty values
     * when logged out. The adapter is then told to refresh its basket-dependent rows.
     */
    private void checkBasket() {

        if (getPreferences().isConnected()) {
            mHomeHeader.setBasketData(getPreferences().getBasket(),
                    TCUtils.checkStatusValidation(getPreferences().getCatalinaBasketPerRetailer(getPreferences().getRetailer().getId())));
        } else {
            mHomeHeader.setBasketData(null, null);
        }

        mOffersAdapter.onBasketUpdate();
    }

    /**
     * Together with onResume this runs checkBasket whenever the fragment is both resumed and
     * visible, whichever of the two happens last.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            checkBasket();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            checkBasket();
        }
    }

    /**
     * The first start is skipped because selectMode already loaded the data. Later starts reload
     * the list and, when logged in, the baskets, unless the return comes from an activity result,
     * which skips the reload once.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mIsFirst) {
            if (!mFromActivityResult) {
                refresh();
                if (getPreferences().isConnected()) {
                    updateBasket();
                }
            } else {
                mFromActivityResult = false;

            }
        } else {
            mIsFirst = false;
        }
    }

    /**
     * Clips one Catalina offer for the current retailer by sending a single-element list. On a 200
     * response it tracks the clip and cart events and reloads both baskets; failures close the
     * progress dialog opened by fetchCourseOffer.
     */
    private void addOffer(final TCMainCourseOfferItemDetail offer) {
        TCAddOffer addOffer = new TCAddOffer();
        addOffer.setRetailerId(getPreferences().getRetailer().getId());
        addOffer.setOfferId(offer.getId());
        List<TCAddOffer> offers = new ArrayList<>();
        offers.add(addOffer);
        if (isNetworkAvailable()) {
            Call<Object> call = getAPIClient().addOfferToBasket(getPreferences().getMemberId(), offers);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == TCConstants.HTTP_OK) {
                        TCDebugLog.d(TAG, "succeeded to add offer");
                        TCDMP.addOffer(offer, mCategory);
                        trackOfferCatalinaClip();
                        TCXitiTrack.trackAlimentaryCouponClipValidation(offer, mCategory, TCBrandsManager.getInstance().getBrandName(String.valueOf(offer.getBrandId())));
                        // The discount string is parsed as a float and converted to double through
                        // its string form, so "1.5" becomes 1.5f and then 1.5.
                        TCXitiTrack.trackProductsCart(getActivity(), offer.getId(), offer.getTitle(), TCXitiTrack.ALIMENTARY_LABEL, mCategory.getName(),
                                TCBrandsManager.getInstance().getBrandName(String.valueOf(offer.getBrandId())), 1, Double.valueOf(Float.valueOf(offer.getDiscountValue()).toString()));
                        updateBasket();
                    } else {
                        hideProgressDialog();
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    TCDebugLog.d(TAG, "failed to add offer to basket: " + t);
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            });
        } else {
            hideProgressDialog();
            showNetworkUnavailableDialog();
        }

    }

    /**
     * Sends the Adjust event for a Catalina clip, carrying the key and value pair from TCAdjust as
     * a callback parameter.
     */
    private void trackOfferCatalinaClip() {
        AdjustEvent event = new AdjustEvent(TCAdjust.ADJUST_CATALINA_OFFER_CLIP);
        event.addCallbackParameter(TCAdjust.getAdjustKey(), TCAdjust.getAdjustValue());
        Adjust.trackEvent(event);
    }

    /**
     * Sends the Adjust event for a shopping coupon, with the same callback parameter as
     * trackOfferCatalinaClip.
     */
    private void AdjustTrackCouponCreated() {
        AdjustEvent event = new AdjustEvent(TCAdjust.ADJUST_SHOPPING_COUPON_CREATED);
        event.addCallbackParameter(TCAdjust.getAdjustKey(), TCAdjust.getAdjustValue());
        Adjust.trackEvent(event);
    }

    /**
     * Catalina basket request for the profile's member id, subscribed on its own new thread so it
     * runs alongside the other basket request in the zip.
     */
    private Observable<Response<ArrayList<TCCatalinaBasket>>> getCatalinaBasket(TCUserProfile profile) {
        return getAPIClient().getCatalinaBasketObservable(profile.getMemberId(), null).subscribeOn(Schedulers.newThread());
    }


    private Observable<Response<ArrayList<TCBasketApi>>> getBasketObservable(String memberId) {
        return getAPIClient().getBasketObservable(memberId).subscribeOn(Schedulers.newThread());
    }

    /**
     * Fetches both baskets in parallel and combines them with zip; the combiner stores them and
     * the observer redraws the header on the main thread. The progress dialog shown here is closed
     * by the observer, and offline the dialog that a caller may have left open is closed at once.
     */
    private void updateBasket() {
        if (isNetworkAvailable()) {
            showProgressDialog();
            mSubscription = Observable.zip(getCatalinaBasket(getPreferences().getProfile()),
                    getBasketObservable(getPreferences().getMemberId()), getUpdateBasketsZipObservable())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(updateBasketsObservable());
        } else {
            hideProgressDialog();
            showNetworkUnavailableBand();
        }
    }

    @NonNull
    private Observer<Boolean> updateBasketsObservable() {
        return new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showNetworkErrorBand();
            }

            @Override
            public void onNext(Boolean basketsUpdated) {
                hideProgressDialog();
                if (basketsUpdated) {
                    mHomeHeader.setBasketData(getPreferences().getBasket(),
                            TCUtils.checkStatusValidation(getPreferences().getCatalinaBasketPerRetailer(getPreferences().getRetailer().getId())));
                    mOffersAdapter.onBasketUpdate();
                } else {
                    showNetworkErrorBand();
                }
            }
        };
    }

    @NonNull
    private Func2<Response<ArrayList<TCCatalinaBasket>>, Response<ArrayList<TCBasketApi>>, Boolean> getUpdateBasketsZipObservable() {
        return new Func2<Response<ArrayList<TCCatalinaBasket>>, Response<ArrayList<TCBasketApi>>, Boolean>() {
            @Override
            public Boolean call(Response<ArrayList<TCCatalinaBasket>> basketCatalina, Response<ArrayList<TCBasketApi>> basketApi) {

                if (basketCatalina.code() == TCConstants.HTTP_OK && basketApi.code() == TCConstants.HTTP_OK) {
                    getPreferences().setBasket(basketApi.body());
                    getPreferences().setCatalinaBasket(basketCatalina.body());
                }
                return basketCatalina.code() == TCConstants.HTTP_OK && basketApi.code() == TCConstants.HTTP_OK;
            }
        };
    }

    /**
     * A highlight without an offer id opens nothing and only shows a message. A shopping highlight
     * opens the shopping detail, and any other source opens the course detail, each with a
     * carousel click event.
     */
    @Override
    public void onHighlightClickListener(TCHighlight highlight) {
        if (highlight.getOfferId() != null && !TextUtils.isEmpty(highlight.getOfferId())) {
            if (TextUtils.equals(highlight.getFrom(), TCItem.FROM_SHOPPING)) {
                getShoppingOfferDetail(highlight.getItem());
                sendXitiAction(TCXitiTrack.CLICK_CARROUSSEL_LABEL, TCXitiTrack.SHOPPING_LABEL, getPreferences().getRetailer().getName(), highlight.getOfferId(), TCXitiTrack.ID_LEVEL_2_HOME);
            } else {
                sendXitiAction(TCXitiTrack.CLICK_CARROUSSEL_LABEL, TCXitiTrack.ALIMENTARY_LABEL, TCUtils.normalizeString(mCategory.getName()), highlight.getOfferId(), TCXitiTrack.ID_LEVEL_2_HOME);
                fetchCourseOffer(highlight.getItem());
            }
        } else {
            showSimpleOkDialog(R.string.empty_highlight_message);
        }

    }


    /**
     * Any result sets mFromActivityResult, including the shopping detail screen started with
     * request code 0, so the next onStart skips its reload. Only the video and course detail codes
     * with RESULT_OK and data refresh an item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TCDebugLog.d(TAG, "requestCode :" + requestCode);
        TCDebugLog.d(TAG, "resultCode :" + resultCode);
        mFromActivityResult = true;
        if (requestCode == VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra(TCOfferVideoBonusActivity.OFFER_ID_FROM_VIDEO);
            updateOfferBonus(id);
        }

        if (requestCode == DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra(TCOfferDetailsCourseActivity.UPDATED_ITEM_FROM_DETAIL);
            updateOfferBonus(id);
        }
    }

    /**
     * Refreshes the bonus state of the item with this id if it is in the adapter; -1 means the
     * item is not listed and nothing is fetched.
     */
    public void updateOfferBonus(String id) {
        int position = mOffersAdapter.getItemPositionById(id);
        if (position != -1) {
            TCItem item = mOffersAdapter.getItemByPosition(position);
            updateOfferCell(item, position);
        }
    }

    /**
     * Reloads the Catalina detail only to copy its video and quiz onto the existing item, then
     * redraws that one row. Failures are ignored, and the row keeps its old state.
     */
    private void updateOfferCell(final TCItem item, final int position) {
        Call<TCMainCourseOfferItemDetail> call = getAPIClient().getCatalinaOfferDetail(item.getId(),
                getPreferences().getMemberId(), getPreferences().getRetailer().getId());
        call.enqueue(new Callback<TCMainCourseOfferItemDetail>() {
            @Override
            public void onResponse(Call<TCMainCourseOfferItemDetail> call, Response<TCMainCourseOfferItemDetail> response) {

                if (response.code() == TCConstants.HTTP_OK) {
                    item.setVideo(response.body().getVideo());
                    item.setQuiz(response.body().getQuiz());
                    // For category type 1 the adapter row is one after the item's position, so
                    // item 0 is redrawn at row 1.
                    if (mCategory.getType() == 1) {
                        mOffersAdapter.notifyItemChanged(position + 1);
                    } else {
                        mOffersAdapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onFailure(Call<TCMainCourseOfferItemDetail> call, Throwable t) {

            }
        });
    }

    /**
     * Same dispatch as onLoadMore but for page 1, with an explicit return when no category was
     * given, since such a fragment never loaded anything.
     */
    private void refresh() {
        TCDebugLog.d(TAG, "refresh");
        if (mApiOffers != null) {
            refreshHighlightPage();
        } else if (mCategory == null) {
            return;
        } else if (mCategory.getType() == 3) {
            requestShoppingOffers(1, false);
        } else {
            requestCatalinaOffer(1, false);
        }
    }

    /**
     * Sends the home screen view to DMP and to the analytics logger, and only when a category is
     * set.
     */
    public void onBecameVisible() {
        if (mCategory != null) {
            TCDebugLog.d(TAG, String.format("onBecameVisible %s", mCategory.getName()));
            TCDMP.trackViewHome(mCategory);
            TCFollowAnalytics.logHomeScreen(mCategory.getName());
        }
    }

    /**
     * Posts a quiz answer only when the quiz has a positive amount and a bonus of 0; otherwise the
     * answer is accepted without any request. On a 200 response the item's cell is reloaded
     * through updateOfferBonus.
     */
    public TCQuizDialog.QuizResponseListener getQuiResponseListener(final TCItem item) {
        return new TCQuizDialog.QuizResponseListener() {
            @Override
            public void onQuizResponse(int answerId) {

                if (item.getQuiz().getAmount() > 0 && item.getQuiz().getBonus() == 0) {
                    if (TCUtils.isNetworkAvailable(getActivity())) {
                        showProgressDialog();
                        TCMainNotifyQuizBonus bonus = new TCMainNotifyQuizBonus();
                        bonus.setMemberId(getPreferences().getMemberId());
                        // The ids are sent as strings; appending the empty string converts the
                        // value, so answer 3 is sent as "3".
                        bonus.setOfferId(item.getId() + "");
                        bonus.setAnswerId(answerId + "");
                        bonus.setRetailerId(getPreferences().getRetailer().getId());
                        Call<Void> call = getAPIClient().notifyQuizBonus(item.getQuiz().getId(), bonus);
                        call.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                hideProgressDialog();
                                if (response.code() == TCConstants.HTTP_OK) {
                                    updateOfferBonus(item.getId());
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
                    } else
                        showNetworkUnavailableDialog();
                }
            }
        };
    }

    /**
     * Loads the quiz bonus content and only then shows TCQuizDialog, which reports the chosen
     * answer to the given listener.
     */
    private void getBonusQuizDetails(final TCItem offer, final TCQuizDialog.QuizResponseListener quizResponseListener) {
        if (TCUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog();
            Call<TCMainQuizBonus> call = getAPIClient().getQuizBonus(offer.getQuiz().getId());
            call.enqueue(new Callback<TCMainQuizBonus>() {
                @Override
                public void onResponse(Call<TCMainQuizBonus> call, Response<TCMainQuizBonus> response) {
                    hideProgressDialog();
                    if (response.code() == TCConstants.HTTP_OK) {
                        TCQuizDialog bonusDialog = new TCQuizDialog((TCBaseActivity) getActivity(), quizResponseListener, response.body());
                        bonusDialog.show();
                    } else {
                        showNetworkErrorDialog();
                        TCDebugLog.d(TAG, "failed to get video bonus offer detail");
                    }
                }

                @Override
                public void onFailure(Call<TCMainQuizBonus> call, Throwable t) {
                    TCDebugLog.d(TAG, "failed to get quiz bonus offer detail, cause: " + t);
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }
    }

    /**
     * Loads the video bonus and opens the video screen with the offer id, retailer and category;
     * the result comes back through onActivityResult under the given request code, which callers
     * set to VIDEO_REQUEST_CODE.
     */
    private void getBonusVideoDetails(final TCItem offer, final TCCategory category, final int requestCode) {
        if (TCUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog();
            Call<TCMainVideoBonus> call = getAPIClient().getVideoBonus(offer.getVideo().getId());
            call.enqueue(new Callback<TCMainVideoBonus>() {
                @Override
                public void onResponse(Call<TCMainVideoBonus> call, Response<TCMainVideoBonus> response) {
                    hideProgressDialog();
                    if (response.code() == TCConstants.HTTP_OK) {
                        Intent intent = new Intent(getActivity(), TCOfferVideoBonusActivity.class);
                        intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_EXTRA, response.body());
                        intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_OFFER_EXTRA, offer.getId());
                        intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_RETAILER_EXTRA, getPreferences().getRetailer());
                        intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_CATEGORY_EXTRA, category);
                        startActivityForResult(intent, requestCode);
                    } else {
                        showNetworkErrorDialog();
                        TCDebugLog.d(TAG, "failed to get video bonus offer detail");
                    }
                }

                @Override
                public void onFailure(Call<TCMainVideoBonus> call, Throwable t) {
                    TCDebugLog.d(TAG, "failed to get video bonus offer detail, cause: " + t);
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }

    }
}

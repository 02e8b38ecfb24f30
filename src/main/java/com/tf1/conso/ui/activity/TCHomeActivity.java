/*
 * Builds the home screen's category tabs in a ViewPager, from intent extras or from the database
 * cache of the stored retailer, and wraps them with a built-in news tab first and a shopping tab
 * last. The order in onCreate matters: selectMode fills mCategories, mApiOffers and mRetailer,
 * which setupViews then reads. The activity also listens for location updates while it exists and
 * exposes the last fix through getCurrentLocation. New intents either show the refund dialog after
 * a validated basket or rebuild the tabs from new categories, and mShouldIgnoreBecameVisible lets
 * the first visibility event after a build skip the adapter.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCMainViewPagerAdapter;
import com.tf1.conso.global.TCCircleTransform;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.database.TCCategoryDatabase;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.ui.dialogs.TCRefundDialog;
import com.tf1.conso.ui.view.TCHomeHeader;
import com.tf1.conso.ui.view.TCTabLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

public class TCHomeActivity extends TCBaseActivity implements TCHomeHeader.HeaderClickListener, View.OnClickListener, LocationListener, TCApplication.BecameVisibleListener {
	/**
	 * Insert position that keeps the news tab first.
	 */
	private static final int CATEGORY_FRONTS_INDEX = 0;
	private ImageView mRetailerImage;
	private TCTabLayout mTabLayout;
	private ViewPager mViewPager;
	private TCMainViewPagerAdapter mMainAdapter;
	private TCRetailer mRetailer;
	public static final String HOME_CATEGORIES_EXTRAS = "home_categories_extras";
	public static final String HOME_API_CATEGORY_DETAIL_EXTRAS = "home_api_category_detail_extras";
	private ArrayList<TCCategory> mCategories;
	private Location mLocation;
	private TCApiOffer mApiOffers;
	/**
	 * Set true whenever the tabs are built and cleared by the next onBecameVisible; set false
	 * after a refund so that visibility event does reach the adapter.
	 */
	private boolean mShouldIgnoreBecameVisible;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Set first so the visibility event that follows creation is ignored.
		mShouldIgnoreBecameVisible = true;
		selectMode();
		setupViews();
		requestGpsUpdates();
		showCookiesDialog();
		showNotificationDialog(getIntent());
		setupNotificationBadge();
		showNoteDialog();
	}

	private void showCookiesDialog() {
		// The flag is cleared before the dialog opens, so it appears once even if the user closes
		// it without choosing.
		if (getPreferences().showCookiesDialog()) {
			getPreferences().setShowCookiesDialog(false);
			// The positive button opens the CGU screen on the cookies policy; the negative button
			// has no callback and only closes.
			showSimpleDialog(R.string.home_cookies_dialog_text, R.string.learn_more, R.string.close, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Intent intent = new Intent(TCHomeActivity.this, TCCGUActivity.class);
					intent.putExtra(TCCGUActivity.CGU_ACTIVITY_TYPE, TCConstants.COOKIES_POLITICS);
					startActivity(intent);
					return null;
				}
			}, null);
		}
	}

	private void setupNotificationBadge() {

		// The stored count and the launcher badge are both reset to zero on every creation of this
		// screen.
		getPreferences().setIconNotificationCount(0);

		ShortcutBadger.applyCount(this, 0);

	}

	private void showNotificationDialog(Intent intent) {
	}

	public void requestGpsUpdates() {
		// Either fine or coarse permission is enough; with neither, no updates are requested here
		// and mLocation stays null.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// With enabledOnly true, a null result means no enabled provider, and then nothing is
			// requested.
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				// Updates come at most every 1000 ms and only after a move of 100 m; they are
				// removed in onDestroy.
				locationManager.requestLocationUpdates(provider, 1000, 100, this);
			}
		}
	}

	/**
	 * Last fix from onLocationChanged, or null before the first one arrives.
	 */
	public Location getCurrentLocation() {
		return mLocation;
	}

	private void selectMode() {
		// Without extras, categories and offers come from the database for the stored retailer;
		// otherwise they come from the extras.
		if (getIntent().getExtras() == null) {
			mCategories = getCategoriesCache();
			mApiOffers = getDatabase().getApiOffer(getPreferences().getRetailer().getId());
		} else {
			mCategories = (ArrayList<TCCategory>) getIntent().getExtras().getSerializable(HOME_CATEGORIES_EXTRAS);
			// A failed cast of the offers extra is logged and leaves mApiOffers null, so the
			// database fallback below applies.
			try {
				mApiOffers = (TCApiOffer) getIntent().getExtras().getSerializable(HOME_API_CATEGORY_DETAIL_EXTRAS);
			} catch (Exception e) {
				TCDebugLog.e(TAG, e.toString());
			}
		}
		// Fallback for both branches whenever offers are still missing.
		if (mApiOffers == null) {
			mApiOffers = getDatabase().getApiOffer(getPreferences().getRetailer().getId());
		}
		// Guarantees addApiCategories has a list to add to.
		if (mCategories == null) {
			mCategories = new ArrayList<>();
		}
		mRetailer = getPreferences().getRetailer();
		// For example, cached categories [A, B] become [news, A, B, shopping].
		addApiCategories();
	}

	private void setupViews() {
		TCHomeHeader header = (TCHomeHeader) findViewById(R.id.header_home);
		header.setHeaderClickListener(this);
		// The validation status comes from the Catalina basket stored for mRetailer, which
		// selectMode must already have set.
		header.setBasketData(getPreferences().getBasket(), TCUtils.checkStatusValidation(getPreferences().getCatalinaBasketPerRetailer(mRetailer.getId())));

		View retailerButton = findViewById(R.id.retailer_container);
		retailerButton.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
		mRetailerImage = (ImageView) findViewById(R.id.retailer_image_view);
		mTabLayout = (TCTabLayout) findViewById(R.id.main_tab_layout);
		// The adapter receives the full list, built-in tabs included, plus the offers.
		mMainAdapter = new TCMainViewPagerAdapter(getFragmentManager(), mCategories, mApiOffers);
		mViewPager.setAdapter(mMainAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.requestLayout();
		// The retailer logo is cropped to a circle.
		getPicasso().load(mRetailer.getPictureUrl()).transform(new TCCircleTransform()).into(mRetailerImage);
	}

	private void addApiCategories() {
		TCCategory categoryFronts = new TCCategory();
		categoryFronts.setName(getString(R.string.category_first));
		categoryFronts.setType(1);
		categoryFronts.setId(TCConstants.NEWS_ID);

		mCategories.add(CATEGORY_FRONTS_INDEX, categoryFronts);

		TCCategory shoppingCategory = new TCCategory();
		shoppingCategory.setName(getString(R.string.category_shopping));
		shoppingCategory.setType(3);
		shoppingCategory.setId(TCConstants.SHOPPING_ID);
		mCategories.add(shoppingCategory);
	}

	@Override
	public void onProfileClick() {
		// Connected users go to their account; others go to login only when the network is
		// available, or else get the network dialog.
		if (getPreferences().isConnected()) {
			startActivity(new Intent(this, TCAccountActivity.class));
		} else {
			if (isNetworkAvailable()) {
				startActivity(new Intent(this, TCLoginActivity.class));
			} else {
				showNetworkUnavailableDialog();
			}
		}
	}

	@Override
	public void onBasketClick() {
		if (getPreferences().isConnected()) {
			// The basket is opened for a result with request code 200.
			startActivityForResult(new Intent(this, TCBasketActivity.class), 200);
		} else {
			if (isNetworkAvailable()) {
				startActivity(new Intent(this, TCLoginActivity.class));
			} else {
				showNetworkUnavailableDialog();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.retailer_container:
				startRetailerActivity();
				break;
		}
	}

	private void startRetailerActivity() {
		Intent intent = new Intent(this, TCRetailerActivity.class);
		intent.putExtra(TCRetailerActivity.ENABLE_SELECT_RETAILER, true);
		startActivity(intent);
	}

	/**
	 * Builds a new adapter instead of updating the old one, so the tabs match the new list.
	 * mCategories must be a fresh list from the intent, because addApiCategories adds the two
	 * built-in tabs again.
	 */
	private void updateViews() {
		TCDebugLog.d(TAG, "updateViews");
		addApiCategories();
		mMainAdapter = new TCMainViewPagerAdapter(getFragmentManager(), mCategories, mApiOffers);
		mViewPager.setAdapter(mMainAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.requestLayout();
		// Returns to the first tab, which is the news tab.
		mViewPager.setCurrentItem(0);
		getPicasso().load(mRetailer.getPictureUrl()).transform(new TCCircleTransform()).fit().into(mRetailerImage);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showNotificationDialog(intent);
		// A verified basket takes precedence over a categories extra; a missing extra reads as 0.
		if (intent.getIntExtra(TCScanProductsActivity.VERIFY_OK_EXTRA, 0) == TCScanProductsActivity.VERIFY_OK) {
			mShouldIgnoreBecameVisible = false;
			new TCRefundDialog(this).show();
			TCXitiTrack.trackBasketValidation();
			// Cached ticket files are deleted once the basket is validated.
			TCUtils.deleteTicketsCacheDirectory(this);
		} else if (intent.hasExtra(HOME_CATEGORIES_EXTRAS)) {
			// A rebuild is treated like a creation, so the next visibility event is ignored.
			mShouldIgnoreBecameVisible = true;
			mCategories = (ArrayList<TCCategory>) intent.getSerializableExtra(HOME_CATEGORIES_EXTRAS);
			mApiOffers = (TCApiOffer) intent.getSerializableExtra(HOME_API_CATEGORY_DETAIL_EXTRAS);
			mRetailer = getPreferences().getRetailer();
			updateViews();
		}
	}

	/**
	 * Keeps the field and the adapter in step; mMainAdapter is created in setupViews, so that must
	 * have run first.
	 */
	public void updateApiOfferCache(TCApiOffer apiOffers) {
		mApiOffers = apiOffers;
		mMainAdapter.updateOffer(apiOffers);
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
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

	/**
	 * Turns the category records of the stored retailer into a list of categories, keeping their
	 * stored order.
	 */
	private ArrayList<TCCategory> getCategoriesCache() {
		ArrayList<TCCategoryDatabase> categoriesDatabase = (ArrayList<TCCategoryDatabase>) getDatabase().getRetailerDatabase(String.valueOf(getPreferences().getRetailer().getId())).getCategoriesDatabase();
		ArrayList<TCCategory> categories = new ArrayList<>();
		for (TCCategoryDatabase categoryDatabaseUnit : categoriesDatabase) {
			categories.add(categoryDatabaseUnit.getCategory());
		}
		return categories;
	}

	@Override
	public void onBecameVisible() {
		TCDebugLog.d(TAG, "onBecameVisible");
		// Passes the pager to the adapter so the visible tab can react; home page tracking runs
		// every time either way.
		if (!mShouldIgnoreBecameVisible) {
			mMainAdapter.onBecameVisible(mViewPager);
		} else {
			TCDebugLog.e(TAG, "onBecameVisible ignored");
			mShouldIgnoreBecameVisible = false;
		}
		TCXitiTrack.trackHomePage();
	}
}

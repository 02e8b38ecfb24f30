package com.tf1.conso.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.ui.fragment.TCHomeFragment;

import java.util.ArrayList;

/**
 * This class is an adapter for {@link android.support.v4.view.ViewPager}. It
 * creates a specific instance of
 * {@link com.tf1.conso.ui.fragment.TCHomeFragment} for each category.
 */
public class TCMainViewPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<TCCategory> mCategories = new ArrayList<TCCategory>();
	private TCApiOffer mApiOffer;
	private int mCurrentPosition = -1;
	/** Refresh flag passed to the first fragment created in {@link #getItem(int)} */
	private boolean mShouldRefresh;
	
	public TCMainViewPagerAdapter(FragmentManager fm, ArrayList<TCCategory> categories, TCApiOffer apiOffer) {
		super(fm);
		mCategories = categories;
		mApiOffer = apiOffer;
	}	
	
	@Override
	public Fragment getItem(int position) {
		TCHomeFragment fragment;
		// Only the first category receives the API offer. mShouldRefresh is false for the first
		// fragment created at position 0 and true for every later one, for example when the
		// fragment is recreated after its state was dropped.
		if (position == 0) {
			fragment = TCHomeFragment.newInstance(mCategories.get(position), mApiOffer, mShouldRefresh);
			mShouldRefresh = true;
		} else {
			fragment = TCHomeFragment.newInstance(mCategories.get(position), null, false);
		}
		return fragment;
	}
	
	@Override
	public int getCount() {
		return mCategories.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Falls back to the category tag when it has no name.
		return mCategories.get(position).getName() != null ? mCategories.get(position).getName(): mCategories.get(position).getTag();
	}

	/**
	 * Update offer used to create the fragment.
	 * 
	 * @param apiOffers
	 */
	public void updateOffer(TCApiOffer apiOffers) {
		// Affects only fragments created after this call; existing ones keep their offer.
		mApiOffer = apiOffers;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// onBecameVisible fires once per position change. If the fragment is not resumed yet,
		// mCurrentPosition stays unchanged, so a later setPrimaryItem call tries again.
		if (position != mCurrentPosition && object instanceof TCHomeFragment) {
			TCHomeFragment fragment = (TCHomeFragment) object;
			if (fragment.isResumed()) {
				mCurrentPosition = position;
				fragment.onBecameVisible();
			}
		}
	}

	public void onBecameVisible(ViewPager pager) {
		TCHomeFragment fragment = getFragment(pager);
		// Unlike setPrimaryItem, this calls onBecameVisible unconditionally, even for the same
		// position.
		fragment.onBecameVisible();
	}

	/**
	 * Get {@link com.tf1.conso.ui.fragment.TCHomeFragment} for current
	 * {@link android.support.v4.view.ViewPager} position.
	 * 
	 * @param pager
	 *            the viewpager object.
	 * @return {@link com.tf1.conso.ui.fragment.TCHomeFragment} for current
	 *         position.
	 */
	public TCHomeFragment getFragment(ViewPager pager) {
		// FragmentStatePagerAdapter returns the fragment it already holds for that position, and
		// otherwise builds one through getItem.
		return (TCHomeFragment)instantiateItem(pager, pager.getCurrentItem());
	}
}

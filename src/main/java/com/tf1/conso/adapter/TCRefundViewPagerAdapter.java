/*
 * Supplies the three refund pages (gains, refunds, refused) to a ViewPager; each page is a
 * TCRefundFragment created for its index. The page count is the number of titles. The adapter also
 * tells the fragment shown as primary page that it became visible, once per change of page.
 */
package com.tf1.conso.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.tf1.conso.R;
import com.tf1.conso.ui.fragment.TCRefundFragment;

public class TCRefundViewPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTitles;
    /**
     * Starts at -1 so the first primary page always counts as a change.
     */
    private int mCurrentPosition = -1;
    private ViewPager mViewPager;

    public TCRefundViewPagerAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
        super(fm);

        mTitles = new String[]{
                context.getString(R.string.gain_pager_title),
                context.getString(R.string.refund_pager_title),
                context.getString(R.string.refused_pager_title)
        };

        mViewPager = viewPager;

    }

    @Override
    public Fragment getItem(int position) {
        return TCRefundFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mTitles.length;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }


    public TCRefundFragment getFragment(int position) {
        // instantiateItem returns the fragment already held for this position, or creates one
        // through getItem.
        return (TCRefundFragment) instantiateItem(mViewPager, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // setPrimaryItem may be called several times for the same position,
        // so the fragment is only notified once per position change.
        if (position != mCurrentPosition && object instanceof TCRefundFragment) {
            TCRefundFragment fragment = (TCRefundFragment) object;
            // When the fragment is not resumed yet, the position is not recorded, so a later
            // setPrimaryItem call for the same page tries again.
            if (fragment.isResumed()) {
                mCurrentPosition = position;
                fragment.onBecameVisible();
            }
        }
    }


}

/*
 * Shows the intro tutorial slides, minus the last one, in a ViewPager with a "next" button, and
 * reports page changes to one OnNextClickedListener. Swipes and button moves both pass through
 * onPageSelected, which shifts mCurrentPage into mPreviousPage and notifies with
 * nextClickedPressed false. On page index 2 or later the button does not move the pager; it
 * notifies with true instead. scrollBack lets the host step back one page and returns false on the
 * first page, so the host can handle back itself.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tf1.conso.R;
import com.tf1.conso.adapter.TCIntermediateIntroPagerAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCFollowAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class TCIntroIntermediatePager extends FrameLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    /**
     * Updated only in onPageSelected; both start at 0 because the pager opens on its first item
     * without a selection event.
     */
    private int mCurrentPage = 0;
    private int mPreviousPage = 0;

    public interface OnNextClickedListener {
        void onNextClicked(ViewPager view, int prevPage, int newPage, boolean nextClickedPressed);
    }

    private TCIntroIntermediatePager.OnNextClickedListener mNextListener;

    public TCIntroIntermediatePager(Context context) {
        super(context);

        setupPager(context);

    }

    public TCIntroIntermediatePager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupPager(context);
    }

    public TCIntroIntermediatePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupPager(context);

    }


    private void setupPager(Context context) {
        inflate(context, R.layout.slider_intro_intermediate, this);

        mPager = (ViewPager) findViewById(R.id.slider_intro_intermediate_pager);
        mPager.addOnPageChangeListener(this);

        View btnView = findViewById(R.id.slider_intro_intermediate_next);
        btnView.setOnClickListener(this);

        ArrayList<HashMap<Integer, Integer>> list = TCConstants.getIntroResources(); // get the full list
        ArrayList<HashMap<Integer, Integer>> resources = new ArrayList<>(); // represent the data we will use in the slider

        // removing the last screen for this intermediate screen
        for (int i = 0; i < list.size() - 1; i++) {
            // With four entries this copies indices 0 to 2; an empty list gives size() - 1 = -1,
            // so no pages are added.
            resources.add(list.get(i));
        }

        mPager.setAdapter(new TCIntermediateIntroPagerAdapter(getContext(), resources));
    }

    public void setNextClickedListener(OnNextClickedListener nextListener) {
        mNextListener = nextListener;
    }

    public boolean scrollBack() {
        if (mPager.getCurrentItem() == 0) {
            return false;
        }
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        return true;
    }

    @Override
    public void onClick(View v) {
        // On pages 0 and 1 the 1-based number of the page being left is logged, so page 1 logs
        // "2", and the move then fires onPageSelected, which notifies the listener.
        if (mPager.getCurrentItem() < 2) {
            TCFollowAnalytics.logTutorialButton(TCFollowAnalytics.TUTORIAL_CART, String.valueOf(mPager.getCurrentItem() + 1));
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            // on the last screen the next listener is called directly, without waiting for onPageSelected
            TCFollowAnalytics.logTutorialButton(TCFollowAnalytics.TUTORIAL_CART, String.valueOf(mCurrentPage + 1));
            if (mNextListener != null) {
                mNextListener.onNextClicked(mPager, mPreviousPage, mCurrentPage, true);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            /* do nothing */
    }

    @Override
    public void onPageSelected(int position) {
        // The old current page becomes the previous one before the new position is stored, so the
        // listener receives both.
        mPreviousPage = mCurrentPage;
        mCurrentPage = position;
        if (mNextListener != null) {
            mNextListener.onNextClicked(mPager, mPreviousPage, mCurrentPage, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
            /* do nothing */
    }
}

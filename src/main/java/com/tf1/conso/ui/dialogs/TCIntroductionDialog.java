/*
 * Full-screen blurred introduction built on a ViewPager. Outer position 0 holds the intermediate
 * slides and outer position 1 is treated as the last slide. Slide numbers are tracked through
 * TCXitiTrack and TCFollowAnalytics: 1 at construction, newPage + 1 when the intermediate pager
 * moves, and LAST_SLIDE_NUMBER when outer position 1 is selected. Back first returns to position
 * 0, then gives each intermediate pager a chance to step back a slide, and dismisses the dialog
 * only when none of them does.
 */
package com.tf1.conso.ui.dialogs;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.tf1.conso.R;
import com.tf1.conso.adapter.TCIntroPagerAdapter;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.view.TCIntroIntermediatePager;

/**
 * The app's introduction: the intermediate slides, then the last slide whose OK button closes
 * it. Each slide shown is tracked with its 1-based number.
 */
public class TCIntroductionDialog extends TCBlurDialog implements TCOnClickListener<Integer>,
        TCIntroIntermediatePager.OnNextClickedListener, ViewPager.OnPageChangeListener {

    private static final int LAST_SLIDE_NUMBER = 4;

    private final ViewPager mPager;

    public TCIntroductionDialog(TCBaseActivity context) {
        super(context);
        enableFullScreenMode(true);
        setContentView(R.layout.dialog_introduction);
        mPager = (ViewPager) findViewById(R.id.dialog_introduction_pager);
        // This dialog is passed as the adapter's listeners, so the click and next callbacks below
        // come from the slides the adapter builds.
        mPager.setAdapter(new TCIntroPagerAdapter(this, this, this));
        mPager.addOnPageChangeListener(this);
        trackSlide(1);
    }

    private void trackSlide(int number) {
        TCXitiTrack.trackIntro(number);
        TCFollowAnalytics.logTutorialScreen(TCFollowAnalytics.TUTORIAL_CART, String.valueOf(number));
    }

    /**
     * The last slide's OK button.
     */
    @Override
    public void onItemClick(Integer position) {
        TCFollowAnalytics.logTutorialButton(TCFollowAnalytics.TUTORIAL_CART, String.valueOf(LAST_SLIDE_NUMBER));
        dismiss();
    }

    @Override
    public void onNextClicked(ViewPager view, int prevPage, int newPage, boolean nextClickedPressed) {
        // A pressed next button jumps to outer position 1, whose tracking then comes from
        // onPageSelected. A plain move of the inner pager tracks that slide instead: newPage 2 is
        // tracked as slide 3.
        if (nextClickedPressed) {
            mPager.setCurrentItem(1);
        } else {
            trackSlide(newPage + 1);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            trackSlide(LAST_SLIDE_NUMBER);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Back steps through the slides and closes the introduction from the first one.
     */
    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(0);
            return;
        }
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View child = mPager.getChildAt(i);
            if (child instanceof TCIntroIntermediatePager && ((TCIntroIntermediatePager) child).scrollBack()) {
                return;
            }
        }
        dismiss();
    }
}

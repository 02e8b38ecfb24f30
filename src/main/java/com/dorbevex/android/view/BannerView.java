/*
 * Shows an in-app campaign as a card holding a web view, laid over an activity's content. The
 * one-argument showBanner asks CampaignManager for the banner campaign and passes it on with its
 * template URL. The three-argument form marks the campaign through updateCampaign, then sizes,
 * positions and animates the card from its DisplayOption. It can also schedule an automatic close.
 * onClose plays the exit effect, and when that ends the card hides, removes itself and asks
 * DorbeVex to show the next banner while the activity is still running.
 */
package com.dorbevex.android.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorbevex.android.FAWebView;
import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.campaign.CampaignManager;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.webview.CurrentCampaignEventListener;

public class BannerView extends CardView implements CurrentCampaignEventListener, Animation.AnimationListener {

    private final Activity             activity;
    /**
     * Kept so onClose can build the exit effect from the same options used at display time.
     */
    private final DisplayOption        option;

    private BannerView(Activity activity, DisplayOption option) {
        super(activity);
        this.activity = activity;
        this.option = option;
    }

    private void setup(String campaignUrl, DisplayOption option) {
        // The card is passed as the web view's CurrentCampaignEventListener, so a close request
        // from the page reaches onClose.
        FAWebView webView = new FAWebView(getContext(), this);
        webView.setBackgroundColor(option.getColor());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.loadUrl(campaignUrl);
        addView(webView);
    }

    public static void showBanner(Activity activity) {
        InAppCampaign campaign = CampaignManager.getBannerCampaign();

        // With no pending banner campaign, nothing is shown.
        if (campaign != null) {
            String url = InAppTemplateManager.getIndexUrl(campaign.getIdentifier());
            showBanner(activity, campaign, url);
        }
    }

    public static void showBanner(Activity activity, InAppCampaign campaign, String url) {
        if (activity == null || campaign == null) {
            return;
        }

        DisplayOption option = campaign.getOption();
        CampaignManager.updateCampaign(campaign);
        final BannerView cardView = new BannerView(activity, option);

        cardView.setup(url, option);

        // Sizes below 1 count as unset: width 0 becomes MATCH_PARENT and height 0 becomes
        // WRAP_CONTENT, while 300 stays 300 px.
        final int viewWidth = option.getWidthInPx() < 1 ? ViewGroup.LayoutParams.MATCH_PARENT : option.getWidthInPx();
        final int viewHeight = option.getHeightInPx() < 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : option.getHeightInPx();
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        // The option's position is used directly as FrameLayout gravity, placing the card within
        // the content area.
        layoutParams.gravity = option.getPosition();

        // Only corner type 0 applies the configured radius; other types keep CardView's default
        // corners.
        if (option.getCornerType() == 0) {
            cardView.setRadius(option.getCornerRadius());
        }

        // The padding of the option is applied as margins of the banner
        layoutParams.setMargins(option.getPaddingLeftInPx(), option.getPaddingTopInPx(), option.getPaddingRightInPx(), option.getPaddingBottomInPx());
        // addContentView lays the card over the existing content instead of replacing it.
        activity.getWindow().addContentView(cardView, layoutParams);
        Animation animation = option.getEntryEffect(activity);
        cardView.startAnimation(animation);

        // A timeout of 0 or less means the banner stays until closed. Otherwise postDelayed treats
        // it as milliseconds. new Handler() binds to the calling thread's Looper, so this must run
        // on a Looper thread, normally the main thread.
        if (option.getTimeout() > 0) {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    cardView.onClose();
                }
            };
            handler.postDelayed(r, option.getTimeout());
        }
    }

    @Override
    public void onClose() {
        Animation animation = option.getExitEffect(activity);
        startAnimation(animation);
        // The listener makes onAnimationEnd run after the exit effect, which performs the actual
        // removal.
        animation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
        // The closed banner leaves the content with its web view, after this frame as its parent may be drawing.
        post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(BannerView.this);
            }
        });
        // Chains to the next banner, but only while the activity is not finishing, so no card is
        // added to a closing window.
        if (activity != null && !activity.isFinishing()) {
            DorbeVex.showBanner(activity);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

/*
 * A card view declared in a layout that shows the current embedded campaign in a web view. It
 * stays gone until CampaignManager has an embedded campaign. refresh looks for one only while the
 * view is not visible, then loads its URL, applies the corner and margin options and plays the
 * entry effect. The view re-runs refresh when RequestService broadcasts that a campaign load has
 * finished, and after a close animation ends, so it can show newly loaded or queued campaigns. The
 * receiver is registered in the constructor and unregistered on detach.
 */
package com.dorbevex.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.dorbevex.android.FAWebView;
import com.dorbevex.android.internal.campaign.CampaignManager;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.webview.CurrentCampaignEventListener;

public class EmbeddedView extends CardView implements CurrentCampaignEventListener, Animation.AnimationListener {
    private FAWebView                   webView;
    private DownLoadFinishListener      finishListener;
    /**
     * Set by setCampaign each time a campaign is shown, and read by onClose for the exit effect.
     */
    private DisplayOption option;

    public EmbeddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init creates finishListener before registration, so the receiver passed to
        // registerReceiver exists.
        init(context);
        registerToDownloadFinishedListener(context);
        Ln.d("IN_APP_CAMPAIGN", "EmbeddedView init");
    }

    private void init(Context context) {
        webView = new FAWebView(context, this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(layoutParams);
        addView(webView);

        // Starts gone so the following refresh passes its visibility check and looks up a
        // campaign.
        setVisibility(GONE);
        refresh();
        finishListener = new DownLoadFinishListener();
    }

    private void refresh() {
        // A visible view is already showing a campaign, so a finished-load broadcast does not
        // replace it mid-display.
        boolean viewVisible = getVisibility() == VISIBLE;
        if (!viewVisible) {
            InAppCampaign campaign = CampaignManager.getEmbeddedCampaign();
            if (campaign != null) {
                Ln.d("IN_APP_CAMPAIGN", "EmbeddedView Campaign found");
                setCampaign(campaign, InAppTemplateManager.getIndexUrl(campaign.getIdentifier()));
            } else {
                setVisibility(GONE);
                Ln.d("IN_APP_CAMPAIGN", "EmbeddedView No campaign");
            }
        }
    }

    private void setCampaign(InAppCampaign campaign, String url) {
        DisplayOption option = campaign.getOption();
        this.option = option;
        // Marks the campaign through CampaignManager at the moment it is shown, as BannerView
        // does.
        CampaignManager.updateCampaign(campaign);
        webView.loadUrl(url);
        if (option.getCornerType() == 0) {
            setRadius(option.getCornerRadius());
        }

        // The option's padding values become the card's margins inside its parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(option.getPaddingLeftInPx(), option.getPaddingTopInPx(), option.getPaddingRightInPx(), option.getPaddingBottomInPx());
        setLayoutParams(layoutParams);

        setVisibility(VISIBLE);
        // Shown before the entry effect starts so the animation is visible.
        startAnimation(option.getEntryEffect(getContext()));
    }

    @Override
    public void onClose() {
        Animation animation = option.getExitEffect(getContext());
        startAnimation(animation);
        animation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Set to gone before refresh so refresh looks for the next campaign instead of returning
        // at its visibility check.
        setVisibility(GONE);
        refresh();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Runs refresh when campaigns finish loading, so a view created before the download can still
     * fill in.
     */
    private class DownLoadFinishListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Ln.d("IN_APP_CAMPAIGN", "EmbeddedView DownLoadFinishListener received");
            refresh();
        }
    }

    private void registerToDownloadFinishedListener(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter(RequestService.ACTION_LOAD_CAMPAIGNS_FINISHED);
            // Registered on the view's context, which must be the same context used to unregister
            // on detach. If registration fails, the failure is logged and the view refreshes only
            // at creation and after a close.
            context.registerReceiver(finishListener, intentFilter);
            Ln.d("IN_APP_CAMPAIGN", "EmbeddedView register");
        } catch (Exception e) {
            Ln.e("IN_APP_CAMPAIGN", "EmbeddedView cannot listen for campaign loads", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            Context context = getContext();
            // Exceptions are ignored here; unregisterReceiver throws IllegalArgumentException for
            // a receiver that was never registered, for example when registration failed.
            context.unregisterReceiver(finishListener);
            Ln.d("IN_APP_CAMPAIGN", "EmbeddedView Unregister");
        } catch (Exception e) {

        }
    }


}

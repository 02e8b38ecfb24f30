/*
 * A layout that fills with the option's background colour and holds a CardView wrapping a web view
 * that loads the campaign URL. In fullscreen the card matches its parent. Otherwise it takes the
 * option's pixel width and height and, for corner type 0, its corner radius. When the option asks
 * for one, a close icon is added over the card's top-right corner after a delay, and from then
 * isCloseButtonVisible reports true. The icon and the web content both report closing through the
 * same CurrentCampaignEventListener.
 */
package com.dorbevex.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorbevex.android.FAWebView;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.webview.CurrentCampaignEventListener;

public class RichInAppView extends LinearLayout {
    private final CurrentCampaignEventListener eventListener;
    private final FAWebView                    webView;
    /**
     * Written only by the delayed runnable, after the icon is added; false until then and false
     * when the option has no close button.
     */
    private boolean closeButtonVisible;

    public RichInAppView(Context context, boolean fullscreen, DisplayOption option, String url,
                         CurrentCampaignEventListener inAppExitListener) {
        super(context);
        setBackgroundColor(option.getColor());
        setGravity(option.getPosition());
        eventListener = inAppExitListener;
        // The web view gets the same listener as the close icon, so closing from the page and from
        // the icon reach the same onClose.
        webView = new FAWebView(getContext(), eventListener);

        final CardView cardView = createContentView(url);
        cardView.setCardElevation(option.getCardElevation());

        setupCardView(cardView, fullscreen, option);

        addView(cardView);

        if (option.hasCloseButton()) {
            // new Handler() binds to the constructing thread's Looper, and
            // getCloseButtonAppearTime is used as a delay in milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCloseButton(cardView);
                    closeButtonVisible = true;
                }
            }, option.getCloseButtonAppearTime());
        }

        Animation animation = option.getEntryEffect(context);
        startAnimation(animation);
        // Padding on this outer layout insets the card from the coloured background around it.
        setPadding(option.getPaddingLeftInPx(), option.getPaddingTopInPx(), option.getPaddingRightInPx(), option.getPaddingBottomInPx());
    }

    private void showCloseButton(CardView cardView) {
        ImageView close = createCloseButton();
        addCloseButton(close, cardView);
    }

    private void setupCardView(CardView cardView, boolean isFullScreen, DisplayOption option) {
        LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (!isFullScreen) {
            // Non-fullscreen sizes are taken as given in pixels from the option.
            cardViewLayoutParams = new LinearLayout.LayoutParams(option.getWidthInPx(), option.getHeightInPx());
            if (option.getCornerType() == 0) {
                cardView.setRadius(option.getCornerRadius());
            }
        }
        cardView.setLayoutParams(cardViewLayoutParams);
    }

    private CardView createContentView(String url) {

        CardView cardView = new CardView(getContext());
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        cardView.addView(webView);
        return cardView;
    }

    private ImageView createCloseButton() {
        ImageView close = new ImageView(getContext());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // addCloseButton later replaces these params with a fixed 120 by 120 pixel size and the
        // same top-right rules.
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        close.setLayoutParams(closeLayoutParams);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called only when the view's context is an Activity.
                if (getContext() instanceof Activity) {
                    eventListener.onClose();
                }
            }
        });
        return close;
    }

    public boolean isCloseButtonVisible() {
        return closeButtonVisible;
    }

    private void addCloseButton(ImageView close, CardView fullScreenCardView) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The wrapper spans the card's width with wrapped height; CardView stacks its children, so
        // it sits on top of the web view.
        ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 120 by 120 pixels, not density-scaled, pinned to the top-right of the wrapper.
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(120, 120);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        close.setLayoutParams(closeLayoutParams);

        relativeLayout.addView(close);
        fullScreenCardView.addView(relativeLayout, relativeLayoutParams);
    }

    public WebView getWebView() {
        return webView;
    }
}

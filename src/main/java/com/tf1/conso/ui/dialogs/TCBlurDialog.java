/*
 * Builds a full-window dialog with no title and no dimming, whose content sits on a real-time blur
 * view. The constructor makes the window transparent and sets it to fill the screen. The
 * overridden setContentView(int) stacks the inflated layout above a TCRealTimeBlurView inside a
 * FrameLayout, so subclasses get the blur only by calling that overload. Subclasses reach the
 * shared Picasso, API client and preferences through TCApplication. Immersive fullscreen is opt-in
 * through enableFullScreenMode and is reapplied whenever the window gains focus.
 */
package com.tf1.conso.ui.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.squareup.picasso.Picasso;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.view.TCRealTimeBlurView;

public class TCBlurDialog extends Dialog {

    private static final String TAG = TCBlurDialog.class.getSimpleName();

    /**
     * Read only in onWindowFocusChanged; it defaults to false, so the system bars stay visible
     * unless a subclass opts in.
     */
    private boolean mIsFullScreenModeEnabled = false;

    private TCBlurDialog(TCBaseActivity context, int themeId) {
        super(context, themeId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With dimming off and a transparent background, only the blur view stands between the
        // content and the activity below.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.BlurredDialogAnimation;

        // Copying the current attributes first keeps the animation style set above; only width and
        // height are overridden to fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(layoutParams);

        TCRealTimeBlurView blurView = new TCRealTimeBlurView(getContext());
        blurView.setLayoutParams(layoutParams);
        frameLayout.addView(blurView);

        // The layout is inflated against the FrameLayout so its XML layout params resolve, but it
        // is not attached yet; adding it after the blur view draws it on top.
        View mainView = LayoutInflater.from(getContext()).inflate(layoutResID, frameLayout, false);
        frameLayout.addView(mainView);

        // This calls the View overload, not this method, so there is no recursion.
        setContentView(frameLayout);
    }

    /**
     * This is the only constructor open to subclasses, and it always applies BlurredDialogTheme.
     */
    protected TCBlurDialog(@NonNull TCBaseActivity context) {
        this(context, R.style.BlurredDialogTheme);
    }

    public Picasso getPicasso() {
        return TCApplication.getInstance().getPicasso();
    }

    public TCAPIClient getAPIClient() {
        return TCApplication.getInstance().getAPIClient();
    }

    protected TCSharedPreferences getPreferences() {
        return TCApplication.getInstance().getPreferences();
    }

    public void hideSystemUI() {
        // A NullPointerException while reaching the window or decor view is logged, and the flags
        // are simply not applied.
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (NullPointerException e) {
            TCDebugLog.d(TAG, "could not get decore view, cause: " + e);
        }
    }

    /**
     * The system can clear the hide-navigation flags after user interaction, so they are set again
     * on every focus change while the mode is on.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsFullScreenModeEnabled) {
            hideSystemUI();
        }
    }

    /**
     * This only stores the flag; it takes effect at the next focus change, so call it before the
     * dialog is shown.
     */
    public void enableFullScreenMode(boolean value) {
        mIsFullScreenModeEnabled = value;
    }
}

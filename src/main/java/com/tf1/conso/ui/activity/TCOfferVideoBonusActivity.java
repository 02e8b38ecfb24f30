/*
 * Plays a bonus video for an offer and reports a finished viewing to the server so the member can
 * earn the bonus. onCreate reads the video, retailer and optional category from the launching
 * intent, then fetches the offer detail asynchronously; only an HTTP 200 reply builds the
 * description, header, progress bar, YouTube player, orientation listener and tracking values.
 * Player callbacks drive the rest: playback start creates the video tracker and a 500 ms progress
 * poll, and playback end posts the bonus notification and returns the offer id as the activity
 * result. Many fields are filled only after the fetch or after playback starts, so several
 * callbacks check for null first.
 */
package com.tf1.conso.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;

import com.atinternet.tracker.Tracker;
import com.atinternet.tracker.Video;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCBrandsManager;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCOrientationManager;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.offers.bonus.TCMainNotifyVideoBonus;
import com.tf1.conso.model.offers.bonus.TCMainVideoBonus;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.ui.dialogs.TCVideoDialog;
import com.tf1.conso.ui.view.TCTextView;
import com.tf1.conso.ui.view.TCTransparentHeader;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own YouTube initialization listener, player state listener, header click listener
 * and orientation listener, so all player and UI events come back into this one instance.
 */
public class TCOfferVideoBonusActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,
        TCTransparentHeader.HeaderClickListener, YouTubePlayer.PlayerStateChangeListener,
        TCOrientationManager.OnOrientationChangedListener {

    private static final String TAG = TCOfferVideoBonusActivity.class.getSimpleName();
    /**
     * Result-intent key under which the offer id is returned after the server accepts the bonus.
     */
    public static final String OFFER_ID_FROM_VIDEO = "offer_id_from_video";
    /**
     * Extra holding the offer id as a String; getExtras does not check it before it is used for
     * the detail fetch and the bonus notification.
     */
    public static final String DETAIL_TO_VIDEO_OFFER_EXTRA = "detail_to_video_offer_extra";
    public static final String DETAIL_TO_VIDEO_CATEGORY_EXTRA = "detail_to_video_category_extra";
    public static final String DETAIL_TO_VIDEO_RETAILER_EXTRA = "detail_to_video_retailer_extra";
    public static final String DETAIL_TO_VIDEO_EXTRA = "detail_to_video_extra";

    /**
     * Read from the intent; supplies the YouTube id to load and the id used in the bonus
     * notification call.
     */
    private TCMainVideoBonus mVideo;
    private String mOfferId;
    private TCCategory mCategory;
    private TCRetailer mRetailer;
    /**
     * Set by setupTrackingValues together with mBrandName, so both stay null until the offer
     * detail has loaded.
     */
    private String mCategoryName;
    private String mBrandName;

    /**
     * Null until the detail fetch returns 200; its video amount and bonus decide whether a bonus
     * can still be earned.
     */
    private TCMainCourseOfferItemDetail mOffer;

    private YouTubePlayerView mYoutubePlayerView;
    /**
     * Assigned in onInitializationSuccess; null while the player is still initializing or if
     * initialization failed.
     */
    private YouTubePlayer mYoutubePlayer;

    private ProgressBar mVideoProgress;

    private TCOrientationManager mOrientationManager;

    /**
     * Created only in onVideoStarted, so it is null before the first playback start.
     */
    private Video mVideoTracker;

    /**
     * Either the category from the intent or one built from the offer's first category; used only
     * for tracking.
     */
    private TCCategory mTrackingCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_video_bonus);

        // Verify if a correct extra is given
        if (getExtras()) {
            // getExtras returned true, meaning finish was already requested, so no further setup
            // should run.
            return;
        }
    }

    /**
     * Requires both the offer and the retailer; sends the page tracking call, then a gesture whose
     * name is the brand name and offer id joined by an underscore, e.g. brand "Acme" and id "42"
     * give "Acme_42" before normalization.
     */
    private void sendXiti() {

        if (mOffer == null || mRetailer == null) {
            return;
        }

        TCXitiTrack.trackAlimentaryBonusVideo(mOffer, mTrackingCategory, mBrandName);
        sendXitiAction(TCXitiTrack.BONUS_LABEL, TCXitiTrack.ALIMENTARY_LABEL, mCategoryName, mBrandName + "_" + mOffer.getId(), TCXitiTrack.ID_LEVEL_2_COUPON);
    }

    /**
     * Sent only after the server answers 200 to the bonus notification, marking the bonus as
     * validated.
     */
    private void sendValidationXiti() {
        if (mOffer == null || mRetailer == null) {
            return;
        }

        TCXitiTrack.trackAlimentaryBonusVideoValidation(mOffer, mTrackingCategory, mBrandName);
    }

    /**
     * Every label is normalized before sending, and pageLevel2 goes in as the level-2 value.
     */
    public void sendXitiAction(String chapter1, String chapter2, String chapter3, String name, int pageLevel2) {
        // The normalized name is added first, followed by the three chapters, and the gesture is
        // sent as a touch.
        getTracker().Gestures().add(TCUtils.normalizeString(name), TCUtils.normalizeString(chapter1), TCUtils.normalizeString(chapter2), TCUtils.normalizeString(chapter3)).setLevel2(pageLevel2).sendTouch();
    }

    private Tracker getTracker() {
        return TCApplication.getInstance().getTracker();
    }

    private void setupOrientationManager() {
        // The activity serves as both context and listener, so orientation changes arrive in
        // onLandscape and onPortrait.
        mOrientationManager = new TCOrientationManager(this, this);
        mOrientationManager.enable();
    }

    private void setupVideoPlayer() {
        mYoutubePlayerView = (YouTubePlayerView) findViewById(R.id.offer_video_bonus_youtube_player);
        // Initialization is asynchronous; its result arrives in onInitializationSuccess or
        // onInitializationFailure.
        mYoutubePlayerView.initialize(getString(R.string.google_api_key), this);
    }

    private void setupVideoProgress() {
        mVideoProgress = (ProgressBar) findViewById(R.id.offer_video_bonus_progress);
        // A maximum of 100 lets trackVideoProgress set a plain percentage.
        mVideoProgress.setMax(100);
    }

    private void setupHeader() {
        TCTransparentHeader videoHeader = (TCTransparentHeader) findViewById(R.id.offer_video_bonus_header);
        videoHeader.setHeaderClickListener(this);
    }

    /**
     * Picks the wording by amount: 1.5 gets the singular text, 2 or 3 the plural one, and 0 or
     * less leaves the description as laid out.
     */
    private void setupDetails() {
        TCTextView videoDescription = (TCTextView) findViewById(R.id.offer_video_bonus_description);
        float videoAmount = 0;
        if (mOffer.getVideo().getAmount() != 0) {
            videoAmount = mOffer.getVideo().getAmount();
        }

        if (videoAmount > 0) {
            if (videoAmount < 2) {
                // Singular wording under two euros
                videoDescription.setText(getString(R.string.offer_video_bonus_description_single,
                        TCUtils.formatPrice(videoAmount, getString(R.string.euro_unit), false)));
            } else {
                videoDescription.setText(getString(R.string.offer_video_bonus_description_many,
                        TCUtils.formatPrice(videoAmount, getString(R.string.euro_unit), false)));
            }
        }
    }

    /**
     * Returns true when finish was requested because the bundle, the video or the retailer is
     * missing; the category may be absent and stays null.
     */
    private boolean getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            killIt();
            TCDebugLog.d(TAG, "no extra found.");
            return true;
        } else {
            mVideo = (TCMainVideoBonus) bundle.getSerializable(DETAIL_TO_VIDEO_EXTRA);
            mCategory = (TCCategory) bundle.getSerializable(DETAIL_TO_VIDEO_CATEGORY_EXTRA);
            if (mVideo == null) {
                killIt();
                TCDebugLog.d(TAG, "no video detail in extras.");
                return true;
            } else {
                mRetailer = (TCRetailer) bundle.getSerializable(DETAIL_TO_VIDEO_RETAILER_EXTRA);
                TCDebugLog.d(TAG, "Retailer :" + mRetailer);
                if (mRetailer == null) {
                    killIt();
                    TCDebugLog.d(TAG, "no retailer in extras");
                    return true;
                } else {
                    mOfferId = bundle.getString(DETAIL_TO_VIDEO_OFFER_EXTRA);
                    // Load offer detail
                    getOfferDetail(mOfferId);
                    return false;
                }
            }
        }
    }

    private void getOfferDetail(final String offerId) {
        // The request carries the offer id, the member id from preferences and the retailer id
        // taken from the intent.
        Call<TCMainCourseOfferItemDetail> call = TCApplication.getInstance().getAPIClient()
                .getCatalinaOfferDetail(offerId,
                        TCApplication.getInstance().getPreferences().getMemberId(),
                        mRetailer.getId());
        call.enqueue(new Callback<TCMainCourseOfferItemDetail>() {
            @Override
            public void onResponse(Call<TCMainCourseOfferItemDetail> call, Response<TCMainCourseOfferItemDetail> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // Build the view
                    mOffer = response.body();
                    setupDetails();
                    setupHeader();
                    setupVideoProgress();
                    setupVideoPlayer();
                    setupOrientationManager();
                    // Must run before sendXiti, which reads the brand name and tracking category
                    // it sets.
                    setupTrackingValues();
                    sendXiti();
                } else {
                    // Any status other than 200, like a transport failure, closes the screen.
                    killIt();
                }
            }

            @Override
            public void onFailure(Call<TCMainCourseOfferItemDetail> call, Throwable t) {
                killIt();
            }
        });
    }

    /**
     * A category passed in the intent wins; otherwise the offer's first category is copied into a
     * new tracking category, and if that entry is null the tracking values stay null.
     */
    private void setupTrackingValues() {
        // Need the category id to track the Xiti event
        mBrandName = TCBrandsManager.getInstance().getBrandName(String.valueOf(mOffer.getBrandId()));
        if (mCategory != null) {
            mTrackingCategory = mCategory;
            mCategoryName = mCategory.getName();
        } else if (mOffer.getCategories().get(0) != null) {
            mTrackingCategory = new TCCategory();
            mTrackingCategory.setId(mOffer.getCategories().get(0).getId());
            mTrackingCategory.setName(mOffer.getCategories().get(0).getName());
            mCategoryName = mOffer.getCategories().get(0).getName();
        }
    }

    /**
     * Called when the video ends; a bonus value other than 0 means it was already earned, so the
     * screen closes without notifying. Without a network nothing is sent and the screen stays
     * open.
     */
    public void onCompletion() {

        // Verify if offer id valid and the bonus is not gain yet
        if (mOffer == null || mOffer.getVideo() == null ||
                mOffer.getVideo().getAmount() <= 0 || mOffer.getVideo().getBonus() != 0) {
            killIt();
            return;
        }

        // Track the offer on DMP
        TCDMP.trackVideo(mOffer, mCategory);

        // Verify Network
        if (TCUtils.isNetworkAvailable(this)) {
            final TCMainNotifyVideoBonus notifyVideoBonus = new TCMainNotifyVideoBonus();
            notifyVideoBonus.setMemberId(getPreferences().getMemberId());
            notifyVideoBonus.setOfferId(mOfferId);
            // The retailer id here comes from the stored preferences, while the detail fetch used
            // the retailer from the intent.
            notifyVideoBonus.setRetailerId(getPreferences().getRetailer().getId());
            // The video id goes into the call itself, and member, offer and retailer ids travel in
            // the body.
            Call<Object> call = getAPIClient().notifyVideoBonus(mVideo.getId(),
                    notifyVideoBonus);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        sendValidationXiti();
                        TCDebugLog.d(TAG, "Posting video bonus successful.");
                        Intent data = new Intent();
                        data.putExtra(OFFER_ID_FROM_VIDEO, mOfferId);
                        // Returning the offer id with RESULT_OK lets the calling screen know which
                        // offer just gained its bonus.
                        setResult(Activity.RESULT_OK, data);
                        killIt();
                    } else {
                        TCDebugLog.d(TAG, "Posting video bonus failed.");
                        killIt();
                    }
                    killIt();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    TCDebugLog.d(TAG, "Posting video bonus failed, cause: " + t);
                    killIt();
                }
            });
        }
    }

    @Override
    public void onBackClicked() {
        showDialogOrKillIt();
    }

    @Override
    public void onBackPressed() {
        showDialogOrKillIt();
    }

    private void showDialogOrKillIt() {
        // Only a playing video with a nonzero amount and an unearned bonus prompts before leaving;
        // any other state stops tracking, if a tracker exists, and closes.
        if (mYoutubePlayer != null && mOffer != null && mYoutubePlayer.isPlaying() && mOffer.getVideo().getAmount() != 0 &&
                mOffer.getVideo().getBonus() == 0) {
            mYoutubePlayer.pause();
            mVideoTracker.sendPause();
            showDialog();
            // Orientation handling is paused while the dialog is up and enabled again when the
            // user resumes playback.
            mOrientationManager.disable();
        } else {
            if (mVideoTracker != null) {
                mVideoTracker.sendStop();
            }
            killIt();
        }
    }

    @Override
    public void onManuelClicked() {
    }

    /**
     * Shows the amount when positive, otherwise the bonus value, e.g. amount 0 with bonus 1.5
     * formats 1.5 with the euro unit.
     */
    private void showDialog() {
        mOrientationManager.canDetectOrientation();
        double amount;
        if (mOffer.getVideo().getAmount() > 0) {
            amount = mOffer.getVideo().getAmount();
        } else {
            amount = mOffer.getVideo().getBonus();
        }
        String message = String.format(getString(R.string.exit_video_message),
                TCUtils.formatPrice(amount, getString(R.string.euro_unit), false));
        TCVideoDialog dialog = new TCVideoDialog(this, message, getVideoDialogListener());
        dialog.show();
    }

    @NonNull
    private TCVideoDialog.VideoDialogListener getVideoDialogListener() {
        // Resuming restarts playback, turns orientation tracking back on and reports a play from
        // position 0; stopping closes the screen.
        return new TCVideoDialog.VideoDialogListener() {
            @Override
            public void onPlay() {
                mOrientationManager.enable();
                mYoutubePlayer.play();
                mVideoTracker.sendPlay(0);
            }

            @Override
            public void onStop() {
                killIt();
            }
        };
    }

    /**
     * Several paths can call this more than once in a row, and the isFinishing check keeps finish
     * from being requested again.
     */
    private void killIt() {
        // Verify if the activity is still alive
        if (!isFinishing()) {
            finish();
        }
    }

    private TCSharedPreferences getPreferences() {
        return TCApplication.getInstance().getPreferences();
    }

    public TCAPIClient getAPIClient() {
        return TCApplication.getInstance().getAPIClient();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        TCDebugLog.d(TAG, "youtube initialization success");
        mYoutubePlayer = player;
        // Chromeless style hides the player's own controls, so the user cannot seek or pause
        // through the player UI.
        mYoutubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        mYoutubePlayer.setPlayerStateChangeListener(this);
        // The state listener is registered before loading, so onVideoStarted and onVideoEnded
        // reach this activity.
        mYoutubePlayer.loadVideo(mVideo.getYoutubeId());
        mYoutubePlayer.play();
    }

    /**
     * Built after playback starts because it needs the player's duration, converted to whole
     * seconds, e.g. 95,400 ms becomes 95.
     */
    private void setupVideoTracker() {
        mVideoTracker =
                getTracker().Players().add().Videos()
                        .add(TCUtils.normalizeString(mOffer.getTitle()),
                                mYoutubePlayer.getDurationMillis() / 1000)
                        .setChapter1(TCUtils.normalizeString(getPreferences().getRetailer().getName()))
                        .setChapter2(TCUtils.normalizeString(mBrandName))
                        .setChapter3(TCUtils.normalizeString(mOfferId))
                        .setName(TCXitiTrack.BONUS_VIDEO_LABEL)
                        .setLevel2(TCXitiTrack.ID_LEVEL_2_COUPON)
                        .setEmbedded(false);
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Failure is only logged; the screen stays open with no player, and mYoutubePlayer stays
        // null.
        TCDebugLog.d(TAG, "youtube initialization failure, cause: " + result.toString());
    }

    @Override
    public void onLoading() {
        // Ignored
    }

    @Override
    public void onLoaded(String videoId) {
        // Do nothing
    }

    @Override
    public void onAdStarted() {
        // Do nothing
    }

    /**
     * Each start builds a new tracker and schedules a new progress poll before reporting play from
     * position 0.
     */
    @Override
    public void onVideoStarted() {
        if (mYoutubePlayer != null) {
            setupVideoTracker();
            trackVideoProgress(mYoutubePlayer);
            mVideoTracker.sendPlay(0);
        }
    }

    private void trackVideoProgress(final YouTubePlayer player) {
        mVideoProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Position over duration as a percentage, truncated, e.g. 30,000 of 120,000 ms
                    // gives 0.25 times 100, which is 25.
                    int progress = (int) ((float) player.getCurrentTimeMillis() / (float) player.getDurationMillis() * 100);
                    mVideoProgress.setProgress(progress);
                    // Reschedules itself every 500 ms for as long as the player answers.
                    mVideoProgress.postDelayed(this, 500);
                } catch (IllegalStateException e) {
                    TCDebugLog.d(TAG, "canceling youtube player progress tracking, cause: " + e.toString());
                    player.release();
                }
            }
        }, 500);
    }

    @Override
    public void onVideoEnded() {
        TCDebugLog.d(TAG, "Youtube video ended.");
        // Tracking is stopped before the completion check, which may close the screen or post the
        // bonus.
        mVideoTracker.sendStop();
        onCompletion();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
        // Do nothing
    }

    @Override
    public void onLandscape() {
        // Landscape puts the player in fullscreen; a player that rejects the change only logs the
        // exception.
        try {
            if (mYoutubePlayer != null) {
                mYoutubePlayer.setFullscreen(true);
            }
        } catch (IllegalStateException e) {
            TCDebugLog.d(TAG, "could not change youtube player orientation, cause: " + e);
        }
    }

    @Override
    public void onPortrait() {
        // Portrait leaves fullscreen, with the same null guard and logged exception as
        // onLandscape.
        try {
            if (mYoutubePlayer != null) {
                mYoutubePlayer.setFullscreen(false);
            }
        } catch (IllegalStateException e) {
            TCDebugLog.d(TAG, "could not change youtube player orientation, cause: " + e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The manager exists only after the detail fetch succeeds, hence the null check on each
        // start and stop.
        if (mOrientationManager != null) {
            mOrientationManager.enable();
        }
    }

    @Override
    protected void onStop() {
        if (mOrientationManager != null) {
            mOrientationManager.disable();
        }
        super.onStop();
    }
}

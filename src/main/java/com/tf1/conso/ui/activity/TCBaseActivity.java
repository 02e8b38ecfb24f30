/*
 * Base activity that the app's screens extend. It hands out the application-wide services, hides
 * the keyboard on pause, reapplies immersive mode when asked, and owns one reusable progress
 * dialog and a message band that is added on first use. Every alert dialog goes through one
 * private builder, whose button listeners dismiss the dialog first and then run an optional
 * Callable, logging any exception it throws. Network work runs on new threads through RxJava or
 * through Retrofit's enqueue, and results are handled on the main thread. There the progress
 * dialog is hidden before the next screen or an error dialog is shown. The profile and home
 * reloads read the stored profile, member and retailer from preferences, so these must already be
 * stored when those methods are called.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.atinternet.tracker.Tracker;
import com.squareup.picasso.Picasso;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.database.TCDatabaseManager;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.listener.ProfileCallListener;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.database.TCCategoryDatabase;
import com.tf1.conso.model.database.TCRetailerDatabase;
import com.tf1.conso.model.gigya.TCCatalinaProfile;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.model.offers.TCQuiz;
import com.tf1.conso.model.offers.bonus.TCMainQuizBonus;
import com.tf1.conso.model.offers.bonus.TCMainVideoBonus;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.ui.dialogs.TCQuizDialog;
import com.tf1.conso.ui.view.TCMessageBandView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Shared base of the app's screens: services from TCApplication, the common dialogs (progress,
 * messages, network, permission, rating), the message band, tracking helpers, and the calls
 * several screens share (profile reload, home data reload, bonus details).
 */
public class TCBaseActivity extends AppCompatActivity {

    /**
     * Empty until onCreate sets it, so anything logged before then has an empty tag.
     */
    protected String TAG = "";
    /**
     * Cleared by a screen that wants the soft keyboard to stay up when it is paused.
     */
    protected boolean mHideKeyboard = true;

    /**
     * Built on the first showProgressDialog and reused after that; onDestroy dismisses it if it is
     * still showing.
     */
    private Dialog mProgressDialog;
    /**
     * Null until the first showSnackbar, which creates it and adds it to the content view.
     */
    private TCMessageBandView mMessageBand;
    /**
     * Set by enableFullScreenMode and read on every focus gain to decide whether the immersive
     * flags are applied again.
     */
    private boolean mIsFullScreenModeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken from the runtime class, so each subclass logs under its own simple name: a
        // TCHomeActivity logs as "TCHomeActivity".
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The window token comes from the focused view, so with no focused view the method does
        // not try to hide the keyboard.
        if (mHideKeyboard && getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a progress dialog that is still showing from outliving the
        // activity's window.
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * These accessors all delegate to the TCApplication singleton, so every screen shares the same
     * preferences, API client, database, image loader and tracker.
     */
    public TCSharedPreferences getPreferences() {
        return TCApplication.getInstance().getPreferences();
    }

    public TCAPIClient getAPIClient() {
        return TCApplication.getInstance().getAPIClient();
    }

    public TCDatabaseManager getDatabase() {
        return TCApplication.getInstance().getDatabase();
    }

    public Picasso getPicasso() {
        return TCApplication.getInstance().getPicasso();
    }

    public Tracker getTracker() {
        return TCApplication.getInstance().getTracker();
    }

    public boolean isNetworkAvailable() {
        return TCUtils.isNetworkAvailable(this);
    }

    /**
     * Finishes the screen once, however many callbacks ask for it.
     */
    public void killIt() {
        if (!isFinishing()) {
            finish();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Full screen
    //----------------------------------------------------------------------------------------------

    public void enableFullScreenMode(boolean value) {
        // Passing false only stops the flags from being applied again on later focus changes;
        // flags already set on the decor view stay as they are.
        mIsFullScreenModeEnabled = value;
        if (value) {
            hideSystemUI();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars come back on focus changes, so they are hidden again each time.
        if (hasFocus && mIsFullScreenModeEnabled) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // The LAYOUT flags let content draw under the system bars, HIDE_NAVIGATION and FULLSCREEN
        // hide the bars, and IMMERSIVE keeps them hidden until the user swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    //----------------------------------------------------------------------------------------------
    // Progress and dialogs
    //----------------------------------------------------------------------------------------------

    public void showProgressDialog() {
        // A finishing activity's window cannot host a new dialog, so the request is dropped.
        if (isFinishing()) {
            return;
        }
        // Built once, with no title and a transparent background so only the spinner shows. It is
        // not cancelable, so back cannot dismiss it while a request runs.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(new ProgressBar(this));
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setCancelable(false);
        }
        // Repeated calls show it only once, and a single hideProgressDialog closes it however many
        // shows came before.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A dialog with a message and up to two buttons; each button runs its action (null does
     * nothing) and closes the dialog. Nothing is shown on a finishing screen.
     */
    private void showDialog(CharSequence message, @StringRes int positiveLabel, final Callable<Void> positiveAction,
                            @StringRes int negativeLabel, final Callable<Void> negativeAction, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        // The positive button is always added, so callers must pass a real string resource for its
        // label.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveLabel, actionListener(positiveAction));
        // A zero label means no negative button; the OK-only dialogs are built this way.
        if (negativeLabel != 0) {
            builder.setNegativeButton(negativeLabel, actionListener(negativeAction));
        }
        builder.show();
    }

    private DialogInterface.OnClickListener actionListener(final Callable<Void> action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the action runs, so an action that opens another
                // dialog or screen does so with this one already gone.
                dialog.dismiss();
                if (action != null) {
                    try {
                        // An exception from the action is caught and only logged under TAG, so it
                        // does not propagate out of the click handler.
                        action.call();
                    } catch (Exception e) {
                        TCDebugLog.e(TAG, e.toString());
                    }
                }
            }
        };
    }

    public void showSimpleOkDialog(@StringRes int message) {
        showSimpleOkDialog(getString(message), null);
    }

    public void showSimpleOkDialog(@StringRes int message, Callable<Void> onOk) {
        showSimpleOkDialog(getString(message), onOk);
    }

    public void showSimpleOkDialog(String message) {
        showSimpleOkDialog(message, null);
    }

    public void showSimpleOkDialog(String message, Callable<Void> onOk) {
        // Only an OK dialog without an action is cancelable. With onOk set, back cannot close the
        // dialog, and the action runs only through the OK button.
        showDialog(message, R.string.dialog_ok, onOk, 0, null, onOk == null);
    }

    /**
     * Yes/no confirmation; only yes runs the action.
     */
    public void showSimpleDialog(@StringRes int message, Callable<Void> onYes) {
        // Nothing runs on "no", and the dialog stays cancelable.
        showSimpleDialog(message, R.string.global_yes, R.string.global_no, onYes, null);
    }

    public void showSimpleDialog(@StringRes int message, @StringRes int positiveLabel, @StringRes int negativeLabel, Callable<Void> onPositive) {
        showSimpleDialog(message, positiveLabel, negativeLabel, onPositive, null);
    }

    public void showSimpleDialog(@StringRes int message, @StringRes int positiveLabel, @StringRes int negativeLabel,
                                 Callable<Void> onPositive, Callable<Void> onNegative) {
        // These dialogs are always cancelable, so back can close them without running either
        // action.
        showDialog(getString(message), positiveLabel, onPositive, negativeLabel, onNegative, true);
    }

    /**
     * A request that can't be dismissed without a choice: the negative button (for instance
     * "quit") runs negativeAction, the positive one (for instance "retry") runs positiveAction.
     */
    public void showRequestDialogMessage(@StringRes int message, @StringRes int negativeLabel, @StringRes int positiveLabel,
                                         Callable<Void> positiveAction, Callable<Void> negativeAction) {
        // The labels are passed negative first, then positive, while the actions are passed
        // positive first, then negative; callers must keep to this order.
        showDialog(getString(message), positiveLabel, positiveAction, negativeLabel, negativeAction, false);
    }

    public void showNetworkErrorDialog() {
        showSimpleOkDialog(R.string.network_issue_text);
    }

    public void showNetworkUnavailableDialog() {
        showNetworkUnavailableDialog(false);
    }

    /**
     * @param closeScreen true for screens that can do nothing offline: OK then closes them.
     */
    public void showNetworkUnavailableDialog(boolean closeScreen) {
        // false gives a plain cancelable OK dialog. true attaches killIt, which makes the dialog
        // non-cancelable, so pressing OK is the only way out and it closes the screen.
        showSimpleOkDialog(getString(R.string.no_internet_msg), !closeScreen ? null : new Callable<Void>() {
            @Override
            public Void call() {
                killIt();
                return null;
            }
        });
    }

    /**
     * Explains a refused permission and offers the app's settings, where it can be granted.
     */
    public void showPermissionDialog(String permission) {
        // The camera message is used only for the camera permission; every other permission string
        // gets the location message.
        int message = Manifest.permission.CAMERA.equals(permission) ? R.string.permission_camera_message : R.string.permission_location_message;
        showSimpleDialog(message, R.string.permission_settings, R.string.close, new Callable<Void>() {
            @Override
            public Void call() {
                // The "package" URI built from this app's package name opens this app's own
                // details page in the system settings.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                return null;
            }
        });
    }

    /**
     * Rating prompt: every NOTE_MAX_COUNT-th call asks; rating or declining ends it for good,
     * closing it otherwise starts the count again.
     */
    public void showNoteDialog() {
        // The count lives in preferences, so it carries over from one launch to the next.
        int count = getPreferences().getNoteCount();
        if (count == TCConstants.NOTE_NEVER_SHOW_AGAIN) {
            return;
        }
        // The count goes up on each call. From 0, the calls store 1, 2 and so on up to
        // NOTE_MAX_COUNT - 1; the call whose incremented count reaches NOTE_MAX_COUNT shows the
        // prompt instead.
        if (++count < TCConstants.NOTE_MAX_COUNT) {
            getPreferences().setNoteCount(count);
            return;
        }
        // The count is reset before the prompt shows, so closing the prompt with back leaves the
        // count at 0 and the cycle starts again.
        getPreferences().setNoteCount(0);
        showSimpleDialog(R.string.note_dialog_message, R.string.note_dialog_rate, R.string.note_dialog_never, new Callable<Void>() {
            @Override
            public Void call() {
                getPreferences().setNoteCount(TCConstants.NOTE_NEVER_SHOW_AGAIN);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                return null;
            }
        }, new Callable<Void>() {
            @Override
            public Void call() {
                getPreferences().setNoteCount(TCConstants.NOTE_NEVER_SHOW_AGAIN);
                return null;
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Message band
    //----------------------------------------------------------------------------------------------

    /**
     * The band is laid over the top of the screen's content the first time it is needed.
     */
    public void showSnackbar(@StringRes int message) {
        if (mMessageBand == null) {
            // The band goes into android.R.id.content, a FrameLayout, with full width, height 0
            // and top gravity, and it is added only once for the activity's lifetime.
            mMessageBand = new TCMessageBandView(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(mMessageBand,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        }
        mMessageBand.show(message);
    }

    public void hideSnackbar() {
        // Before the first showSnackbar there is no band to hide.
        if (mMessageBand != null) {
            mMessageBand.hide();
        }
    }

    public void showNetworkErrorBand() {
        showSnackbar(R.string.impossible_charging);
    }

    public void showNetworkUnavailableBand() {
        showSnackbar(R.string.impossible_charging);
    }

    //----------------------------------------------------------------------------------------------
    // Tracking
    //----------------------------------------------------------------------------------------------

    public void sendXitiNavigation(String pageChapter1, String pageChapter2, String pageChapter3, String pageName, int pageLevel2) {
        // Navigation and touch build the same gesture and differ only in the send call used.
        gesture(pageChapter1, pageChapter2, pageChapter3, pageName, pageLevel2).sendNavigation();
    }

    public void sendXitiAction(String pageChapter1, String pageChapter2, String pageChapter3, String pageName, int pageLevel2) {
        gesture(pageChapter1, pageChapter2, pageChapter3, pageName, pageLevel2).sendTouch();
    }

    /**
     * Labels go as page name, then chapters 1 to 3, each normalized, as the fragments send them.
     */
    private Tracker.Gesture gesture(String pageChapter1, String pageChapter2, String pageChapter3, String pageName, int pageLevel2) {
        // This method takes the chapters first and the page name last, but add takes the name
        // first, so the order is swapped here; every label is normalized with TCUtils before it is
        // added.
        return getTracker().Gestures()
                .add(TCUtils.normalizeString(pageName),
                        TCUtils.normalizeString(pageChapter1),
                        TCUtils.normalizeString(pageChapter2),
                        TCUtils.normalizeString(pageChapter3))
                .setLevel2(pageLevel2);
    }

    /**
     * @param visitorType TCXitiTrack.NEW_GUEST_LABEL or OLD_GUEST_LABEL
     */
    public void setXitiVisitor(String uid, int visitorType) {
        // The uid and type are passed straight to the tracker's identified visitor.
        getTracker().IdentifiedVisitor().set(uid, visitorType);
    }

    //----------------------------------------------------------------------------------------------
    // Shared calls
    //----------------------------------------------------------------------------------------------

    /**
     * The stored profile refreshed with the member's details and loyalty cards from the server;
     * null when either call is refused.
     */
    public Observable<TCUserProfile> profileObservable() {
        // fromCallable defers the work until subscription. The two requests then run one after the
        // other with the blocking execute() on a new thread.
        return Observable.fromCallable(new Callable<TCUserProfile>() {
            @Override
            public TCUserProfile call() throws Exception {
                // A stored profile is required: its member id keys both requests, and this same
                // object is updated in place and returned.
                TCUserProfile profile = getPreferences().getProfile();
                Response<TCCatalinaProfile> details = getAPIClient().catalinaProfile(profile.getMemberId()).execute();
                Response<ArrayList<TCUserProfileHolder>> holders = getAPIClient().catalinaHolders(profile.getMemberId()).execute();
                // Any status other than HTTP_OK on either response gives null rather than an
                // error. Exceptions thrown by execute() reach subscribers through onError.
                if (details.code() != TCConstants.HTTP_OK || holders.code() != TCConstants.HTTP_OK) {
                    return null;
                }
                TCCatalinaProfile body = details.body();
                profile.setFirstName(body.getFirstname());
                profile.setLastName(body.getLastname());
                profile.setEmail(body.getEmail());
                profile.setBirthday(body.getBirthday());
                // Whatever type the body holds for the opt-ins is stored as its String form
                // through String.valueOf.
                profile.setNewsOptin(String.valueOf(body.getNewsOptin()));
                profile.setNewsOptinPartners(String.valueOf(body.getNewsOptinPartners()));
                profile.setBankBic(body.getBankBic());
                profile.setBankIban(body.getBankIban());
                profile.setBeneficiary(body.getBeneficiary());
                profile.setPaypalId(body.getPaypalId());
                profile.setCity(body.getCity());
                profile.setPostcode(body.getPostcode());
                profile.setStreet(body.getStreet());
                profile.setStreetBis(body.getStreetBis());
                // Gender is overwritten only when the server sends one, so a stored gender
                // survives an empty answer; the other fields are copied as they come.
                if (body.getGender() != null) {
                    profile.setGender(body.getGender());
                }
                // The holders list replaces the stored one with the server's list.
                profile.setHolders(holders.body());
                return profile;
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * profileObservable with its answer on the main thread.
     */
    public void getProfile(final ProfileCallListener listener) {
        // fromCallable emits one value and completes, or fails. Since onCompleted does nothing,
        // the listener gets exactly one call, either onSuccess or onFailure.
        profileObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TCUserProfile>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure(e);
            }

            @Override
            public void onNext(TCUserProfile profile) {
                if (profile != null) {
                    listener.onSuccess(profile);
                } else {
                    // A refused request reaches the listener as a failure, with this exception in
                    // place of a network error.
                    listener.onFailure(new IllegalStateException("profile refused"));
                }
            }
        });
    }

    /**
     * Reloads the stored retailer's offers and categories (the member's when connected), from the
     * server or else from the cache, and brings Home up with them.
     */
    public void getHomeActivityData() {
        // A stored retailer is required. Its id and the member id are read once, on the calling
        // thread, and captured for the callbacks.
        final TCRetailer retailer = getPreferences().getRetailer();
        final String memberId = getPreferences().getMemberId();
        // zip pairs the response of the offers request with the response of the categories
        // request, and the combiner below decides between fresh data and the cache.
        Observable.zip(
                getAPIClient().getApiOffersObservable(TCConstants.API_OFFER_FROM_MOBILE, getPreferences().getMemberToken(), memberId, retailer.getId()),
                getAPIClient().getCategoriesObservable(memberId, retailer.getId()),
                new Func2<Response<TCApiOffer>, Response<ArrayList<TCCategory>>, Pair<TCApiOffer, ArrayList<TCCategory>>>() {
                    @Override
                    public Pair<TCApiOffer, ArrayList<TCCategory>> call(Response<TCApiOffer> offers, Response<ArrayList<TCCategory>> categories) {
                        // Only when both responses are HTTP_OK are the fresh offers saved for the
                        // retailer and used, so a later reload that falls back finds them. If
                        // either response is refused, the cached pair is used for both.
                        if (offers.code() == TCConstants.HTTP_OK && categories.code() == TCConstants.HTTP_OK) {
                            getDatabase().createApiOffer(offers.body(), retailer.getId());
                            return Pair.create(offers.body(), categories.body());
                        }
                        return getHomeCache(retailer);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .onErrorReturn(new Func1<Throwable, Pair<TCApiOffer, ArrayList<TCCategory>>>() {
                    @Override
                    public Pair<TCApiOffer, ArrayList<TCCategory>> call(Throwable throwable) {
                        return getHomeCache(retailer);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<TCApiOffer, ArrayList<TCCategory>>>() {
                    @Override
                    public void call(Pair<TCApiOffer, ArrayList<TCCategory>> data) {
                        // Home is started on top of this screen; this screen is not finished here.
                        Intent intent = new Intent(TCBaseActivity.this, TCHomeActivity.class);
                        intent.putExtra(TCHomeActivity.HOME_API_CATEGORY_DETAIL_EXTRAS, data.first);
                        intent.putExtra(TCHomeActivity.HOME_CATEGORIES_EXTRAS, data.second);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The categories are read from the retailer's database record in stored order and are empty
     * when no record exists; the offer is taken from the database for the same retailer id.
     */
    private Pair<TCApiOffer, ArrayList<TCCategory>> getHomeCache(TCRetailer retailer) {
        ArrayList<TCCategory> categories = new ArrayList<>();
        TCRetailerDatabase retailerDatabase = getDatabase().getRetailerDatabase(retailer.getId());
        if (retailerDatabase != null) {
            for (TCCategoryDatabase category : retailerDatabase.getCategoriesDatabase()) {
                categories.add(category.getCategory());
            }
        }
        return Pair.create(getDatabase().getApiOffer(retailer.getId()), categories);
    }

    /**
     * Fetches the video bonus and opens its player; the player answers requestCode.
     */
    public void getBonusVideoDetails(final String videoId, final String offerId, final TCCategory category, final int requestCode) {
        // When offline, only the dialog is shown; no progress dialog or request is started.
        if (!isNetworkAvailable()) {
            showNetworkUnavailableDialog();
            return;
        }
        showProgressDialog();
        getAPIClient().getVideoBonus(videoId).enqueue(new Callback<TCMainVideoBonus>() {
            @Override
            public void onResponse(Call<TCMainVideoBonus> call, Response<TCMainVideoBonus> response) {
                // The spinner is hidden first on every path, whether the response is a success, a
                // refusal or a failure.
                hideProgressDialog();
                if (response.code() == TCConstants.HTTP_OK) {
                    Intent intent = new Intent(TCBaseActivity.this, TCOfferVideoBonusActivity.class);
                    intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_EXTRA, response.body());
                    intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_OFFER_EXTRA, offerId);
                    // The retailer sent is the one stored when the response arrives, read again
                    // from preferences.
                    intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_RETAILER_EXTRA, getPreferences().getRetailer());
                    intent.putExtra(TCOfferVideoBonusActivity.DETAIL_TO_VIDEO_CATEGORY_EXTRA, category);
                    startActivityForResult(intent, requestCode);
                } else {
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<TCMainVideoBonus> call, Throwable t) {
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });
    }

    /**
     * Fetches the quiz and shows it; the chosen answer goes to the listener.
     */
    public void getBonusQuizDetails(TCQuiz quiz, final TCQuizDialog.QuizResponseListener listener) {
        // When offline, the quiz is not fetched and the listener is never called.
        if (!isNetworkAvailable()) {
            showNetworkUnavailableDialog();
            return;
        }
        showProgressDialog();
        getAPIClient().getQuizBonus(quiz.getId()).enqueue(new Callback<TCMainQuizBonus>() {
            @Override
            public void onResponse(Call<TCMainQuizBonus> call, Response<TCMainQuizBonus> response) {
                hideProgressDialog();
                if (response.code() == TCConstants.HTTP_OK) {
                    // The dialog is built from the fetched bonus; the TCQuiz argument only
                    // supplies its id.
                    new TCQuizDialog(TCBaseActivity.this, listener, response.body()).show();
                } else {
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<TCMainQuizBonus> call, Throwable t) {
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });
    }
}

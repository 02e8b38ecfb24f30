/*
 * Drives sign-in and sign-up through a hosted Gigya screen set and then links the account to the
 * Catalina member API before storing the user locally. Form events from the plugin fragment arrive
 * in onEvent, which chooses a login, register or profile-completion path. Each path is a chain of
 * asynchronous Gigya and Retrofit callbacks. Either it ends in getHolders, which saves a complete
 * profile and closes the screen, or it ends in startHomeIncompleteUser, which saves a partial
 * profile marked incomplete. A progress dialog is shown when the Catalina calls begin and hidden
 * at several later steps, so any new branch must decide whether to hide it.
 */
package com.tf1.conso.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.google.gson.Gson;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCAdjust;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.gigya.GigyaResponse;
import com.tf1.conso.model.gigya.Profile;
import com.tf1.conso.model.gigya.TCCatalinaLogin;
import com.tf1.conso.model.gigya.TCCatalinaProfile;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the plugin, dialog and socialize listener, so all Gigya callbacks for this
 * screen arrive on this one instance.
 */
public class TCLoginActivity extends TCBaseActivity implements View.OnClickListener, TCApplication.BecameVisibleListener, GSPluginListener, GSDialogListener, GSSocializeEventListener {

    /**
     * Public intent-extra keys. Nothing in this class reads or writes them.
     */
    public static final String LOGIN_TO_MY_PROFILE_EXTRA_LOGIN = "login_to_my_profile_extra";
    public static final String LOGIN_TO_MY_PROFILE_PROFILE_EXTRA = "login_to_my_profile_profile_extra";
    public static final String LOGIN_TO_ACCOUNT_CREATION_PROFILE_EXTRA = "login_to_account_creation_profile_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The Gigya singleton must be initialized with the key and data center before the plugin
        // fragment is added in setupViews. Otherwise the screen set cannot load.
        GSAPI.getInstance().initialize(this, "YOUR_GIGYA_API_KEY", "eu1.gigya.com");
        // The singleton keeps this activity as its socialize listener until onDestroy clears it.
        GSAPI.getInstance().setSocializeEventListener(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        setupViews();

    }

    private void setupViews() {
        findViewById(R.id.login_header_cancel).setOnClickListener(this);
        setupLoginView();

    }
    private void setupLoginView() {
        // The fragment keeps its instance across configuration changes, so after a rotation it is
        // already in the frame. Only the listener is re-pointed at the new activity; without that,
        // plugin events would reach the destroyed instance. Returning early also avoids stacking a
        // second fragment on the first.
        GSPluginFragment retained = (GSPluginFragment) getSupportFragmentManager().findFragmentById(R.id.login_frame);
        if (retained != null) {
            retained.setPluginListener(this);
            return;
        }
        // file to show (The Screen Set id)
        GSObject params = new GSObject();
        params.put("screenSet", "TF1conso-Registration-Login");
        params.put("lang", "fr");
        GSObject customLangsObject = new GSObject();
        // Replaces the screen set's text for the duplicate-email error with a string from the app
        // resources.
        customLangsObject.put("email_already_exists", getString(R.string.custom_email_already_exist_gigya));
        params.put("customLang", customLangsObject);


        // create the fragment with the file name and the params.
        GSPluginFragment pluginFragment = GSPluginFragment.newInstance("accounts.screenSet", params, false);
        // display the view
        pluginFragment.setShowsDialog(false);
        // Retaining the instance is what lets the early return in setupLoginView find the existing
        // fragment after recreation.
        pluginFragment.setRetainInstance(true);
        pluginFragment.setPluginListener(this);

        getSupportFragmentManager().beginTransaction().add(R.id.login_frame, pluginFragment).commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_header_cancel:
                // The header cancel button is the only click handled. It closes the screen without
                // touching stored login state.
                killIt();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the process-wide Gigya singleton, so later socialize events cannot reach a
        // destroyed activity.
        GSAPI.getInstance().setSocializeEventListener(null);
    }

    @Override
    public void onBecameVisible() {
        // Each time the screen becomes visible, a sign-in view is reported to both the DMP tracker
        // and the Xiti tracker.
        TCDebugLog.d(TAG, "onBecameVisible");
        TCDMP.trackViewSignIn();
        TCXitiTrack.trackAuthentification();
    }

    /**
     * The dialog, load and socialize callbacks below are required by the listener interfaces but
     * do nothing here. Only onError and onEvent react to the plugin.
     */
    @Override
    public void onDismiss(boolean canceled, GSObject eventData) {
    }

    @Override
    public void onLoad(GSPluginFragment plugin, GSObject eventData) {
    }

    @Override
    public void onError(GSPluginFragment plugin, GSObject eventData) {
        // With a network available, only server-side error codes show a dialog. For example, an
        // errorCode of 500001 gives 500001 / 1000 = 500, so the dialog appears. A code of 400006
        // gives 400, so nothing is shown and the screen set handles it itself.
        if (isNetworkAvailable()) {
            try {
                if (eventData.getInt("errorCode") / 1000 >= 500)
                    showNetworkErrorDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no network, the dialog is shown no matter what the error code is.
            showNetworkUnavailableDialog(true);
        }
    }

    @Override
    public void onEvent(GSPluginFragment plugin, GSObject eventData) {
        // The event is read in three separate try blocks, so a missing or unreadable field in one
        // block does not stop the others from running. The first block logs analytics for the
        // screen currently displayed.
        try {
            final String currentScreen = eventData.getString("currentScreen");
            switch (currentScreen) {
                case TCConstants.GIGYA_LOGIN_SCREEN:
                    TCFollowAnalytics.logLoginScreen();
                    break;
                case TCConstants.GIGYA_REGISTER_SCREEN:
                    TCFollowAnalytics.logRegisterScreen();
                    break;
                case TCConstants.GIGYA_FORGOT_PASSWORD_SCREEN:
                    TCFollowAnalytics.logForgottenPassword();
                    TCXitiTrack.trackForgetPassword();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This block checks whether the event came from the social-login form, and if so logs it
        // as both a Facebook screen view and a Facebook button press.
        try {
            final String fBFormString = eventData.getString("form");
            if (TextUtils.equals(fBFormString, "div.gigya-social-login")) {
                TCFollowAnalytics.logFacebookScreen();
                TCFollowAnalytics.logFacebookButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only after-submit events carry a server response. Every other event name stops after the
        // analytics above.
        try {
            final String eventName = eventData.getString("eventName");
            if (TextUtils.equals(eventName, TCConstants.GIGYA_AFTER_SUBMIT)) {
                if (isNetworkAvailable()) {
                    final String currentScreen = eventData.getString("screen");
                    Gson gson = new Gson();
                    String response = eventData.getString("response");
                    // The plugin hands the submit response over as a JSON string, which Gson maps
                    // into the shared GigyaResponse model.
                    GigyaResponse gigyaResponse = gson.fromJson(response, GigyaResponse.class);
                    if (TextUtils.equals(currentScreen, TCConstants.GIGYA_FORGOT_PASSWORD_SCREEN)){
                        TCFollowAnalytics.logForgottenPasswordButton();
                    }
                    // A response without a data block, or an event without a screen name, is
                    // ignored silently, with no dialog and no navigation.
                    if (gigyaResponse.getData() != null && currentScreen != null) {
                        // Maps the screen name to an action code. Any other screen keeps -1 and
                        // matches no case below.
                        int action = -1;
                        switch (currentScreen) {
                            case TCConstants.GIGYA_LOGIN_SCREEN:
                                action = 0;
                                break;
                            case TCConstants.GIGYA_REGISTER_SCREEN:
                                action = 1;
                                break;
                            case TCConstants.GIGYA_PROFILE_COMPLETION:
                                action = 2;
                                break;
                        }
                        // Login and profile completion both go on to executeLogin. Only the login
                        // button logs analytics. Registration logs to several trackers and the
                        // Adjust event before executeRegister runs.
                        switch (action) {
                            case 0:
                                TCFollowAnalytics.logLoginButton();
                                executeLogin(gigyaResponse);
                                break;
                            case 1:
                                TCFollowAnalytics.logRegisterButton();
                                TCDMP.trackViewSignUp();
                                TCXitiTrack.trackAccountCreation();
                                trackAccountCreation();
                                executeRegister(gigyaResponse);
                                break;
                            // Profile completion reuses the login chain, so the merged account
                            // data is linked to Catalina the same way a login is.
                            case 2:
                                executeLogin(gigyaResponse);
                                break;
                        }
                    }
                } else {
                    showNetworkUnavailableDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the registration event to Adjust with one callback parameter whose key and value come
     * from TCAdjust.
     */
    private void trackAccountCreation(){
        AdjustEvent adjustEvent = new AdjustEvent(TCAdjust.ADJUST_REGISTER);
        adjustEvent.addCallbackParameter(TCAdjust.getAdjustKey(),TCAdjust.getAdjustValue());
        Adjust.trackEvent(adjustEvent);
    }


    private void executeRegister(final GigyaResponse gigyaResponse) {
        final int errorCode = gigyaResponse.getErrorCode();

        // Success is a code of zero, or any code whose thousands part is 200. For example, 200001
        // / 1000 = 200. Every other code shows the network error dialog.
        if (errorCode / 1000 == 200 || errorCode == 0) {      // 200 -> success
            registerCatalina(gigyaResponse);
        } else {
            showNetworkErrorDialog();
        }
    }

    private void registerCatalina(final GigyaResponse gigyaResponse) {
        showProgressDialog();
        Profile profile = gigyaResponse.getProfile();
        // The birth year, month and day are joined with hyphens as they come, with no padding
        // added. For example, 1990, 5 and 3 give 1990-5-3. The password argument is the SHA-256 of
        // the email.
        final String birthday = profile.getBirthYear() + "-" + profile.getBirthMonth() + "-" + profile.getBirthDay();
        getAPIClient().catalinaRegisterUser(profile.getEmail(),
                TCUtils.sha256(gigyaResponse.getProfile().getEmail()),
                birthday,
                profile.getFirstName(),
                profile.getLastName(),
                profile.getZip(),
                false,
                false,
                profile.getGender()).enqueue(new Callback<TCUserProfile>() {
            @Override
            public void onResponse(Call<TCUserProfile> call, Response<TCUserProfile> response) {
                TCDebugLog.e(TAG, "Code : " + response.code());
                // After the Catalina registration succeeds, the app logs in with the same email
                // and hash. startHome is true, so a failed login still lets the user in as
                // incomplete.
                if (response.code() == TCConstants.HTTP_OK) {
                    catalinaLoginForRegister(gigyaResponse, true);
                } else startHomeIncompleteUser(gigyaResponse);
            }

            @Override
            public void onFailure(Call<TCUserProfile> call, Throwable t) {
                TCDebugLog.e(TAG, "Error :" + t.toString());
                // If the Catalina call cannot be made at all, the user is still signed in locally
                // with the Gigya profile and flagged incomplete.
                startHomeIncompleteUser(gigyaResponse);
            }
        });
    }

    private void startHomeIncompleteUser(final GigyaResponse gigyaResponse) {
        // Builds a profile from Gigya data only, with no Catalina tokens or member id, and with an
        // empty holder list rather than null.
        String birthday = gigyaResponse.getProfile().getBirthYear() + "-" + gigyaResponse.getProfile().getBirthMonth() + "-" + gigyaResponse.getProfile().getBirthDay();
        final TCUserProfile userProfile = new TCUserProfile();
        userProfile.setEmail(gigyaResponse.getProfile().getEmail());
        userProfile.setFirstName(gigyaResponse.getProfile().getFirstName());
        userProfile.setLastName(gigyaResponse.getProfile().getLastName());
        userProfile.setPostcode(gigyaResponse.getProfile().getZip());
        userProfile.setGender(gigyaResponse.getProfile().getGender());
        userProfile.setBirthday(birthday);
        userProfile.setUid(gigyaResponse.getUID());
        userProfile.setHolders(new ArrayList<TCUserProfileHolder>());
        // Stores the user as connected but marks the profile incomplete. The home screen data is
        // then loaded and this screen is closed.
        getPreferences().setConnected(null, userProfile);
        getPreferences().setProfileComplete(false);
        getHomeActivityData();
        killIt();
    }

    private void catalinaLoginForRegister(final GigyaResponse gigyaResponse, final boolean startHome) {
        // Logs in to Catalina by email plus its SHA-256 hash, with no refresh token. This assumes
        // the account was registered with that hash as its password.
        getAPIClient().catalinaLogin(gigyaResponse.getProfile().getEmail(), TCUtils.sha256(gigyaResponse.getProfile().getEmail()), null).enqueue(new Callback<TCCatalinaLogin>() {
            @Override
            public void onResponse(Call<TCCatalinaLogin> call, Response<TCCatalinaLogin> response) {
                // On HTTP 200 the visitor is tagged as a new guest, and the returned tokens are
                // written back to the Gigya account.
                if (response.code() == TCConstants.HTTP_OK) {
                    setXitiVisitor(gigyaResponse.getUID(), TCXitiTrack.NEW_GUEST_LABEL);
                    setGigyaAccountInfo(response.body(), gigyaResponse);
                } else if (startHome) {
                    startHomeIncompleteUser(gigyaResponse);
                } else {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<TCCatalinaLogin> call, Throwable t) {
                TCDebugLog.e(TAG, "Error :" + t.toString());
                if (startHome) {
                    startHomeIncompleteUser(gigyaResponse);
                } else {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            }
        });
    }

    /**
     * Stores the Catalina access token, refresh token, member id and email in the Gigya account
     * data. On a later login, catalinaLogin reads the refresh token from there and skips
     * registration.
     */
    private void setGigyaAccountInfo(final TCCatalinaLogin body, final GigyaResponse gigyaResponse) {
        GSObject params = new GSObject();
        params.put("UID", gigyaResponse.getUID());
        GSObject data = new GSObject();
        // The dotted keys place the values under nested data fields of the account.
        data.put("tf1Conso.catalina.accessToken", body.getAccessToken());
        data.put("tf1Conso.catalina.email", gigyaResponse.getProfile().getEmail());
        data.put("tf1Conso.catalina.memberId", body.getId());
        data.put("tf1Conso.catalina.refreshToken", body.getRefreshToken());
        data.put("hashEmail", TCUtils.sha256(gigyaResponse.getProfile().getEmail()));
        params.put("data", data);
        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                // Gigya reports success as error code 0. Only then does the chain go on to fetch
                // the Catalina profile, passing along the login body that holds the tokens.
                if (response.getErrorCode() == 0) {
                    hideProgressDialog();
                    getCatalinaProfile(body, gigyaResponse);
                    TCDebugLog.e(TAG, "Success setAccountInfo :" + response);
                } else {
                    // If the write-back fails, the Catalina profile is not loaded and the user is
                    // signed in as incomplete.
                    startHomeIncompleteUser(gigyaResponse);
                    TCDebugLog.e(TAG, "Success setAccountInfo :" + response.getErrorMessage());
                }
            }
        };
        String methodName = "accounts.setAccountInfo";
        GSAPI.getInstance().sendRequest(methodName, params, resListener, null);
    }

    private void executeLogin(final GigyaResponse gigyaResponse) {
        // A code of zero, or a thousands part of 200, means success and starts the account merge.
        // If the thousands part equals the profile-not-complete constant, nothing happens here and
        // no dialog is shown. Any other code shows the network error dialog.
        final int errorCode = gigyaResponse.getErrorCode();

        /**
         * Response for success login at gigya is 200 http
         */
        if (errorCode / 1000 == 200 || errorCode == 0) {
            mergeDataSchema(gigyaResponse);
        } else if (errorCode / 1000 != TCConstants.GIGYA_ERROR_PROFILE_NOT_COMPLETE) {
            showNetworkErrorDialog();
        }
    }

    private void mergeDataSchema(final GigyaResponse gigyaResponse) {
        GSObject params = new GSObject();
        params.put("UID", gigyaResponse.getUID());
        // Asks getAccountInfo to return these extended profile fields in addition to the default
        // ones.
        params.put("extraProfileFields", "languages, address, phones, education, honors, publications,  patents, certifications, professionalHeadline, bio, industry, specialties, work, skills, religion, politicalView, interestedIn, relationshipStatus, hometown, favorites, followersCount, followingCount, username, locale, verified, timezone, likes, samlData");
        final GSObject profile = new GSObject();
        final GSObject optins = new GSObject();
        // The profile and optins objects are filled in this callback only with the fields that are
        // missing at the top level of the account.
        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                if (response.getErrorCode() == 0) {
                    Gson gson = new Gson();
                    // Re-parses the full account, because it holds fields such as creation time
                    // and the address data that the submit response may not contain.
                    GigyaResponse fullResponse = gson.fromJson(response.getData().toJsonString(), GigyaResponse.class);
                    // Each of country, address, city and hometown is copied from the data address
                    // block only when the profile field is null and the data value exists. For
                    // example, a null profile city and a data city of Lyon put city=Lyon into the
                    // update.
                    if (fullResponse.getProfile().getCountry() == null && fullResponse.getData().getAddress() != null && fullResponse.getData().getAddress().getCountry() != null)
                        profile.put("country", fullResponse.getData().getAddress().getCountry());
                    if (fullResponse.getProfile().getAddress() == null && fullResponse.getData().getAddress() != null && fullResponse.getData().getAddress().getStreet() != null)
                        profile.put("address", fullResponse.getData().getAddress().getStreet());
                    if (fullResponse.getProfile().getCity() == null && fullResponse.getData().getAddress() != null && fullResponse.getData().getAddress().getCity() != null)
                        profile.put("city", fullResponse.getData().getAddress().getCity());
                    if (fullResponse.getProfile().getHomeTown() == null && fullResponse.getData().getAddress() != null && fullResponse.getData().getAddress().getStreetBis() != null)
                        profile.put("hometown", fullResponse.getData().getAddress().getStreetBis());

                    // If the group optin is missing either its subscribed flag or its timestamp,
                    // both are written. The timestamp is set to the account creation time, and the
                    // flag is taken from the older optin group field when that field exists.
                    if (fullResponse.getData().getOptins() == null || fullResponse.getData().getOptins().getGroup() == null || fullResponse.getData().getOptins().getGroup().getSubscribed() == null || fullResponse.getData().getOptins().getGroup().getSubscribedAt() == null) {
                        if (fullResponse.getData().getOptin() != null && fullResponse.getData().getOptin().getGroup() != null)
                            optins.put("optins.group.subscribed", fullResponse.getData().getOptin().getGroup());
                        // The timestamp is put even when no flag was found, so the update may set
                        // subscribedAt on its own.
                        optins.put("optins.group.subscribedAt", fullResponse.getCreated());
                    }
                    if (fullResponse.getData().getOptins() == null || fullResponse.getData().getOptins().getPartner() == null || fullResponse.getData().getOptins().getPartner().getSubscribed() == null || fullResponse.getData().getOptins().getPartner().getSubscribedAt() == null) {
                        if (fullResponse.getData().getOptin() != null && fullResponse.getData().getOptin().getGroup() != null)
                            optins.put("optins.partner.subscribed", fullResponse.getData().getOptin().getGroup());
                        optins.put("optins.partner.subscribedAt", fullResponse.getCreated());
                    }

                    // When something was filled, the account is updated before the Catalina login.
                    // Otherwise the Catalina login starts right away with the full response.
                    if (profile.getKeys().length > 0 || optins.getKeys().length > 0) {
                        sendExtraData(profile, optins, fullResponse);
                    } else {
                        catalinaLogin(fullResponse);
                    }
                } else {
                    // If getAccountInfo fails, the chain goes on with the original submit
                    // response, so the merge step is skipped rather than blocking login.
                    catalinaLogin(gigyaResponse);
                }
            }
        };
        String methodName = "accounts.getAccountInfo";
        GSAPI.getInstance().sendRequest(methodName, params, resListener, null);
    }

    private void sendExtraData(final GSObject profile, final GSObject optins, final GigyaResponse gigyaResponse) {
        GSObject params = new GSObject();
        params.put("UID", gigyaResponse.getUID());
        params.put("profile", profile);
        params.put("data", optins);
        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                // The Catalina login runs whether or not setAccountInfo succeeded, using the
                // response that was read before the update.
                catalinaLogin(gigyaResponse);
            }
        };
        String methodName = "accounts.setAccountInfo";
        GSAPI.getInstance().sendRequest(methodName, params, resListener, null);
    }

    private void catalinaLogin(final GigyaResponse gigyaResponse) {
        showProgressDialog();
        // An account with no stored Catalina refresh token is treated as never linked, so it is
        // registered first. Otherwise the login uses the stored email and refresh token, with an
        // empty password.
        if (gigyaResponse.getData() == null || gigyaResponse.getData().getTf1Conso() == null || gigyaResponse.getData().getTf1Conso().getCatalina() == null || TextUtils.isEmpty(gigyaResponse.getData().getTf1Conso().getCatalina().getRefreshToken())) {
            registerCatalinaForLogin(gigyaResponse);
        } else {
            getAPIClient().catalinaLogin(gigyaResponse.getData().getTf1Conso().getCatalina().getEmail(), "", gigyaResponse.getData().getTf1Conso().getCatalina().getRefreshToken()).enqueue(new Callback<TCCatalinaLogin>() {
                @Override
                public void onResponse(Call<TCCatalinaLogin> call, Response<TCCatalinaLogin> response) {
                    // On HTTP 200 the visitor is tagged as a returning guest and the fresh tokens
                    // are written back. Any other status falls back to the email-and-hash login
                    // with startHome false, so a second failure shows an error.
                    if (response.code() == TCConstants.HTTP_OK) {
                        setXitiVisitor(gigyaResponse.getUID(), TCXitiTrack.OLD_GUEST_LABEL);
                        setGigyaAccountInfo(response.body(), gigyaResponse);
                    } else catalinaLoginForRegister(gigyaResponse, false);
                }

                @Override
                public void onFailure(Call<TCCatalinaLogin> call, Throwable t) {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            });
        }
    }

    /**
     * This is the same registration call as registerCatalina. The difference is how failures end:
     * here they leave the user on this screen with an error, instead of signing them in as
     * incomplete.
     */
    private void registerCatalinaForLogin(final GigyaResponse gigyaResponse) {
        Profile profile = gigyaResponse.getProfile();
        final String birthday = profile.getBirthYear() + "-" + profile.getBirthMonth() + "-" + profile.getBirthDay();
        getAPIClient().catalinaRegisterUser(profile.getEmail(),
                TCUtils.sha256(gigyaResponse.getProfile().getEmail()),
                birthday,
                profile.getFirstName(),
                profile.getLastName(),
                profile.getZip(),
                false,
                false,
                profile.getGender()).enqueue(new Callback<TCUserProfile>() {
            @Override
            public void onResponse(Call<TCUserProfile> call, Response<TCUserProfile> response) {
                TCDebugLog.e(TAG, "Code : " + response.code());
                // Either outcome goes on to the email-and-hash login. Only a successful
                // registration allows a later login failure to fall back to an incomplete sign-in.
                if (response.code() == TCConstants.HTTP_OK) {
                    catalinaLoginForRegister(gigyaResponse, true);
                } else catalinaLoginForRegister(gigyaResponse, false);
            }

            @Override
            public void onFailure(Call<TCUserProfile> call, Throwable t) {
                TCDebugLog.e(TAG, "Error :" + t.toString());
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });
    }

    /**
     * Takes over from a successful write-back, entered with the progress dialog already hidden. It
     * first saves a connected user holding only the uid, refresh token, member id and access
     * token, then loads the full Catalina profile over that saved state.
     */
    private void getCatalinaProfile(final TCCatalinaLogin userLogin, final GigyaResponse gigyaResponse) {
        final String birthday = gigyaResponse.getProfile().getBirthYear() + "-" + gigyaResponse.getProfile().getBirthMonth() + "-" + gigyaResponse.getProfile().getBirthDay();
        final TCUserProfile userProfile = new TCUserProfile();
        // The member id set here is the string form of the login body's id, and the profile and
        // holder requests use it as their path key.
        userProfile.setUid(gigyaResponse.getUID());
        userProfile.setRefreshToken(userLogin.getRefreshToken());
        userProfile.setMemberId(String.valueOf(userLogin.getId()));
        userProfile.setMemberToken(userLogin.getAccessToken());
        getPreferences().setConnected(null, userProfile);
        TCFollowAnalytics.logUserConnected();

        // The profile object is shared with the callback and filled in place, then handed to
        // getHolders and saved again there.
        getAPIClient().catalinaProfile(userProfile.getMemberId()).enqueue(new Callback<TCCatalinaProfile>() {
            @Override
            public void onResponse(Call<TCCatalinaProfile> call, Response<TCCatalinaProfile> response) {
                if (response.code() == TCConstants.HTTP_OK) {
                    userProfile.setNewsOptinPartners(String.valueOf(response.body().getNewsOptinPartners()));
                    userProfile.setNewsOptin(String.valueOf(response.body().getNewsOptin()));
                    userProfile.setNewsOptin(String.valueOf(response.body().getNewsOptin()));
                    userProfile.setLastName(response.body().getLastname());
                    userProfile.setFirstName(response.body().getFirstname());
                    userProfile.setEmail(response.body().getEmail());
                    userProfile.setBankBic(response.body().getBankBic());
                    userProfile.setBankIban(response.body().getBankIban());
                    userProfile.setBeneficiary(response.body().getBeneficiary());
                    userProfile.setBirthday(birthday);
                    userProfile.setCity(response.body().getCity());
                    userProfile.setCountry(gigyaResponse.getProfile().getCountry());
                    // The gender is set only when Catalina returns one. Birthday and country
                    // always come from the Gigya profile instead.
                    if (response.body().getGender() != null)
                        userProfile.setGender(response.body().getGender());
                    userProfile.setPaypalId(response.body().getPaypalId());
                    userProfile.setPostcode(response.body().getPostcode());
                    userProfile.setStreet(response.body().getStreet());
                    userProfile.setStreetBis(response.body().getStreetBis());
                    getHolders(userProfile);
                } else {
                    // A non-200 profile response replaces the partially saved user with the
                    // incomplete profile built from Gigya.
                    startHomeIncompleteUser(gigyaResponse);
                }
            }

            @Override
            public void onFailure(Call<TCCatalinaProfile> call, Throwable t) {
                startHomeIncompleteUser(gigyaResponse);
            }
        });
    }

    /**
     * This is the last step of the full chain. It attaches the member's holders, saves the profile
     * as connected, closes this screen and loads the home data.
     */
    private void getHolders(final TCUserProfile userProfile) {
        getAPIClient().catalinaHolders(userProfile.getMemberId()).enqueue(new Callback<ArrayList<TCUserProfileHolder>>() {
            @Override
            public void onResponse(Call<ArrayList<TCUserProfileHolder>> call, Response<ArrayList<TCUserProfileHolder>> response) {
                hideProgressDialog();
                // The holder list from the response is stored as it is. On a non-200 status an
                // empty list is stored instead, and the user still counts as connected.
                if (response.code() == TCConstants.HTTP_OK) {
                    userProfile.setHolders(response.body());
                    getPreferences().setConnected(null, userProfile);
                    TCFollowAnalytics.logUserConnected();
                    killIt();
                    getHomeActivityData();
                } else {
                    // Even on the non-200 path the user is saved, logged as connected and the
                    // screen is closed. The error dialog is shown last, after the close has been
                    // requested.
                    userProfile.setHolders(new ArrayList<TCUserProfileHolder>());
                    getPreferences().setConnected(null, userProfile);
                    TCFollowAnalytics.logUserConnected();
                    killIt();
                    getHomeActivityData();
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<TCUserProfileHolder>> call, Throwable t) {
                // Unlike a non-200 status, a transport failure signs the user out. It clears the
                // connected state saved earlier in getCatalinaProfile and keeps this screen open.
                hideProgressDialog();
                getPreferences().setDisconnected();
                TCFollowAnalytics.logUserDisconnect();
                showNetworkErrorDialog();
            }
        });
    }

    /**
     * The socialize callbacks do nothing. The login flow is driven only by the plugin events in
     * onEvent.
     */
    @Override
    public void onLogin(String provider, GSObject user, Object context) {

    }

    @Override
    public void onLogout(Object context) {

    }

    @Override
    public void onConnectionAdded(String provider, GSObject user, Object context) {

    }

    @Override
    public void onConnectionRemoved(String provider, Object context) {

    }


}

/*
 * Hosts a Gigya screen-set plugin on its edit-profile screen and, once the user submits it, copies
 * the submitted profile to the app's backend and refreshes the locally stored profile. onCreate
 * initializes GSAPI, registers this activity as the socialize listener (cleared again in
 * onDestroy) and then attaches or reuses a retained GSPluginFragment whose callbacks arrive in
 * onEvent and onError. An after-submit event is parsed with Gson and handed to
 * updateCatalinaProfile, which chains two requests, the profile update and then getProfile,
 * keeping a progress dialog up until either of them ends.
 */
package com.tf1.conso.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.google.gson.Gson;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.listener.ProfileCallListener;
import com.tf1.conso.model.gigya.GigyaResponse;
import com.tf1.conso.model.gigya.Profile;
import com.tf1.conso.model.gigya.TCCatalinaProfile;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.ui.view.TCSimpleHeader;

import retrofit2.Call;
import retrofit2.Response;

public class TCUpdateProfileActivity extends TCBaseActivity implements GSSocializeEventListener, GSPluginListener, GSDialogListener, TCSimpleHeader.SimpleHeaderListener, TCApplication.BecameVisibleListener {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_my_profile);
        // GSAPI has to be initialized before the listener is set and before setupViews creates the
        // plugin fragment that depends on it.
        GSAPI.getInstance().initialize(this, "YOUR_GIGYA_API_KEY", "eu1.gigya.com");
        GSAPI.getInstance().setSocializeEventListener(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the GSAPI singleton from holding on to, and calling back
        // into, this destroyed activity.
        GSAPI.getInstance().setSocializeEventListener(null);
    }

    private void setupViews() {
        TCSimpleHeader header = (TCSimpleHeader) findViewById(R.id.update_my_profile_header);
        header.setSimpleHeaderListener(this);

        setupLoginView();
    }

    private void setupLoginView() {
        // Because of setRetainInstance(true) below, the fragment survives a configuration change
        // and the fragment manager restores it. Only its listener needs to point at the new
        // activity; adding a second fragment would stack two plugins in the frame.
        GSPluginFragment retained = (GSPluginFragment) getSupportFragmentManager().findFragmentById(R.id.update_my_profile_frame);
        if (retained != null) {
            retained.setPluginListener(this);
            return;
        }
        GSObject params = new GSObject();

        // Screen set, starting screen and language together choose which form the plugin renders.
        params.put("screenSet", "TF1conso-Registration-Login");
        params.put("startScreen", "edit-profile");
        params.put("lang", "fr");

        GSPluginFragment pluginFragment = GSPluginFragment.newInstance("accounts.screenSet", params, false);
        pluginFragment.setShowsDialog(false);
        pluginFragment.setRetainInstance(true);
        pluginFragment.setPluginListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.update_my_profile_frame, pluginFragment).commit();
    }

    @Override
    public void onEvent(GSPluginFragment gsPluginFragment, GSObject gsObject) {
        try {
            // Only the after-submit event starts the backend update; every other event falls
            // through and is only logged below.
            if (TextUtils.equals(gsObject.getString("eventName"), TCConstants.GIGYA_AFTER_SUBMIT)) {
                TCFollowAnalytics.logMyProfileButtonValidate();
                if (isNetworkAvailable()) {
                    Gson gson = new Gson();
                    // The "response" entry is a JSON string that Gson maps onto GigyaResponse.
                    String response = gsObject.getString("response");
                    GigyaResponse gigyaResponse = gson.fromJson(response, GigyaResponse.class);
                    updateCatalinaProfile(gigyaResponse);
                } else {
                    showNetworkUnavailableDialog();
                }
            }
        } catch (Exception e) {
            // A missing key or a parse error is printed and swallowed, so the event is still
            // logged at the end.
            e.printStackTrace();
        }

        TCDebugLog.e(TAG, gsObject.toString());
    }

    private void updateCatalinaProfile(GigyaResponse gigyaResponse) {
        TCCatalinaProfile profile = new TCCatalinaProfile();
        Profile gigyaProfile = gigyaResponse.getProfile();
        // The parts are joined with no zero padding, so year 1985, month 3, day 7 gives
        // "1985-3-7".
        String birthday = gigyaProfile.getBirthYear() + "-" + gigyaProfile.getBirthMonth() + "-" + gigyaProfile.getBirthDay();
        profile.setFirstname(gigyaProfile.getFirstName());
        profile.setLastname(gigyaProfile.getLastName());
        profile.setBirthday(birthday);
        profile.setGender(gigyaProfile.getGender());
        profile.setPostcode(gigyaProfile.getZip());
        // Both opt-ins are sent as true whatever the form contained.
        profile.setNewsOptin(true);
        profile.setNewsOptinPartners(true);

        showProgressDialog();
        getAPIClient().updateCatalinaProfile(getPreferences().getMemberId(), profile).enqueue(new retrofit2.Callback<TCCatalinaProfile>() {
            @Override
            public void onResponse(Call<TCCatalinaProfile> call, Response<TCCatalinaProfile> response) {
                // Only HTTP_OK counts as success; any other code hides the dialog and shows a
                // network error.
                if (response.code() == TCConstants.HTTP_OK) {
                    // After the backend accepts the change, the profile is fetched again and
                    // stored in preferences, so the local copy matches what the server now holds.
                    getProfile(new ProfileCallListener() {
                        @Override
                        public void onSuccess(TCUserProfile profile) {
                            // Every branch of both callbacks hides the progress dialog opened
                            // before the request, so it never stays on screen.
                            hideProgressDialog();
                            getPreferences().updateProfile(profile);
                            showSimpleOkDialog(R.string.my_profile_update_success);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            hideProgressDialog();
                            showNetworkErrorDialog();
                        }
                    });
                } else {
                    hideProgressDialog();
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<TCCatalinaProfile> call, Throwable t) {
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });
    }

    /**
     * The socialize and dialog callbacks from here down to onLoad are required by the interfaces
     * but are deliberately left empty.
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

    @Override
    public void onDismiss(boolean canceled, GSObject eventData) {
    }

    @Override
    public void onLoad(GSPluginFragment gsPluginFragment, GSObject gsObject) {
    }

    @Override
    public void onError(GSPluginFragment gsPluginFragment, GSObject gsObject) {
        if (isNetworkAvailable()) {
            try {
                int errorCode = gsObject.getInt("errorCode");
                // Integer division keeps the leading three digits of the code: 500001 / 1000 = 500
                // shows the error dialog, while 403005 / 1000 = 403 shows nothing and leaves the
                // plugin to display its own message.
                if (errorCode / 1000 >= 500) {
                    showNetworkErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When offline, the unavailable dialog is shown instead, whatever the error code is.
            showNetworkUnavailableDialog(true);
        }
    }

    @Override
    public void onHeaderBackPressed() {
        killIt();
    }

    @Override
    public void onBecameVisible() {
        TCFollowAnalytics.logMyProfileScreen();
    }

}

/*
 * Lets the signed-in member change their password through a Gigya screen-set plugin opened on its
 * edit-password screen. After a submit event, the plugin's response JSON is parsed into a
 * GigyaResponse. A zero error code leads to an accounts.setAccountInfo request for the user's UID,
 * and when that succeeds a dialog appears that closes the screen. A non-zero code shows the
 * old-password error, and plugin errors become network dialogs.
 */
package com.tf1.conso.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSPluginListener;
import com.google.gson.Gson;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.gigya.GigyaResponse;
import com.tf1.conso.ui.view.TCSimpleHeader;

import java.util.concurrent.Callable;

public class TCChangePasswordActivity extends TCBaseActivity implements TCSimpleHeader.SimpleHeaderListener,
        View.OnClickListener, TCApplication.BecameVisibleListener, GSPluginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        TCSimpleHeader header = (TCSimpleHeader) findViewById(R.id.change_password_header);
        header.setSimpleHeaderListener(this);

        // The SDK is initialised here, before setupChangePasswordView creates the plugin fragment
        // that depends on it.
        GSAPI.getInstance().initialize(this,
                "YOUR_GIGYA_API_KEY",
                        "eu1.gigya.com");

        setupChangePasswordView();
    }

    private void setupChangePasswordView() {
        // The fragment is retained across configuration changes, so on recreation it is found
        // again and only its listener is reattached; adding it again would put a second plugin in
        // the same frame.
        GSPluginFragment retained = (GSPluginFragment) getSupportFragmentManager().findFragmentById(R.id.change_password_frame);
        if (retained != null) {
            retained.setPluginListener(this);
            return;
        }
        GSObject params = new GSObject();
        params.put("screenSet", "TF1conso-Registration-Login");
        params.put("startScreen", "edit-password");
        params.put("lang", "fr");

        GSPluginFragment pluginFragment = GSPluginFragment.newInstance("accounts.screenSet", params, false);
        // Shown inline in the frame rather than as a dialog.
        pluginFragment.setShowsDialog(false);
        pluginFragment.setRetainInstance(true);
        pluginFragment.setPluginListener(this);

        getSupportFragmentManager().beginTransaction().add(R.id.change_password_frame, pluginFragment).commit();
    }

    @Override
    public void onHeaderBackPressed() {
        killIt();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG, "onBecameVisible");
        TCDMP.trackViewAccount();
        TCXitiTrack.trackChangePassword();
        TCFollowAnalytics.logChangePassword();
    }

    @Override
    public void onLoad(GSPluginFragment gsPluginFragment, GSObject event) {}

    @Override
    public void onError(GSPluginFragment gsPluginFragment, GSObject event) {
        if (isNetworkAvailable()) {
            try {
                // The plugin error code is divided by 1000, and only results of 500 or more show
                // the network error dialog. For example, 500001 gives 500 and shows it, while
                // 403005 gives 403 and shows nothing; a missing code is caught and printed.
                int errorCode = event.getInt("errorCode") / 1000;
                if (errorCode >= 500)
                    showNetworkErrorDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showNetworkUnavailableDialog(true);
        }
    }

    @Override
    public void onEvent(GSPluginFragment gsPluginFragment, GSObject event) {
        try {
            // Only the after-submit event is handled; a missing eventName or response key raises
            // GSKeyNotFoundException, which is printed and otherwise ignored.
            if (TextUtils.equals(event.getString("eventName"), TCConstants.GIGYA_AFTER_SUBMIT)) {
                TCFollowAnalytics.logChangePasswordButton();
                if (isNetworkAvailable()) {
                    Gson gson = new Gson();
                    String responseJson = event.getString("response");
                    GigyaResponse gigyaResponse = gson.fromJson(responseJson, GigyaResponse.class);
                    // Error code 0 in the submit response lets the account update go ahead; any
                    // other code is reported as a wrong old password.
                    if (gigyaResponse.getErrorCode() == 0) {
                        setAccountInfo(gigyaResponse);
                    } else {
                        showSimpleOkDialog(R.string.change_password_old_password_error);
                    }
                } else {
                    showNetworkUnavailableDialog();
                }
            }
        } catch (GSKeyNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends accounts.setAccountInfo with only the UID from the submit response. The listener shows
     * the success dialog, whose callback finishes the activity, when both this request and the
     * earlier submit reported 0, and it logs the outcome in every case.
     */
    private void setAccountInfo(final GigyaResponse gigyaResponse) {
        GSObject params;
        GSResponseListener resListener;
        String methodName;

        methodName = "accounts.setAccountInfo";
        resListener = new GSResponseListener() {
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                if (response.getErrorCode() == 0) {
                    if (gigyaResponse.getErrorCode() == 0) {
                        showSimpleOkDialog(R.string.change_password_change_password_success, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                killIt();
                                return null;
                            }
                        });
                    }
                    TCDebugLog.e(TAG, "Success setAccountInfo :" + response);
                } else {
                    TCDebugLog.e(TAG, "Success setAccountInfo :" + response.getErrorMessage());
                }
            }
        };

        params = new GSObject();
        params.put("UID", gigyaResponse.getUID());

        // The final null is the context object that sendRequest hands back to onGSResponse.
        GSAPI.getInstance().sendRequest(methodName, params, resListener, null);
    }
}

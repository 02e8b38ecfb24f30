/*
 * Profile screen for the signed-in user: it sends taps to sub-screens, legal pages, sign-out or
 * account removal. Sign-out asks for confirmation, checks the network, opens a progress dialog and
 * sends accounts.logout through the GSAPI singleton; on success it marks preferences disconnected
 * and loads home data. Removal asks for confirmation, fetches account info for the stored UID, and
 * passes the returned UID, signature timestamp and UID signature to the app API client's
 * deleteUser. Only an HTTP OK there signs the user out locally, before a confirmation dialog that
 * reloads home data. GSAPI is set up in onCreate and its event listener is cleared in onDestroy.
 */
package com.tf1.conso.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.google.gson.Gson;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.gigya.GigyaResponse;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.ui.view.TCSimpleHeader;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as click, header, visibility and Gigya socialize listener itself, so each callback below
 * runs on this activity.
 */
public class TCMyProfileActivity extends TCBaseActivity implements View.OnClickListener, TCSimpleHeader.SimpleHeaderListener, TCApplication.BecameVisibleListener, GSSocializeEventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		setupViews();

		// The singleton must be set up before either sendRequest call on this screen.
		GSAPI.getInstance().initialize(this, "GIGYA_API_KEY_PLACEHOLDER", "eu1.gigya.com");
		// The socialize callbacks at the end of the class are empty, and onDestroy sets this
		// listener back to null so the singleton does not keep a reference to a destroyed
		// activity.
		GSAPI.getInstance().setSocializeEventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GSAPI.getInstance().setSocializeEventListener(null);
	}

	private void setupViews() {
		TCSimpleHeader header = (TCSimpleHeader)findViewById(R.id.my_profile_header);
		header.setSimpleHeaderListener(this);

		findViewById(R.id.my_profile_disconnect).setOnClickListener(this);
		findViewById(R.id.my_profile_change_password).setOnClickListener(this);
		findViewById(R.id.my_profile_update).setOnClickListener(this);
		findViewById(R.id.my_profile_remove_account).setOnClickListener(this);
		findViewById(R.id.my_profile_payment_infos).setOnClickListener(this);
		findViewById(R.id.my_profile_confidentiality_politics).setOnClickListener(this);
		findViewById(R.id.my_profile_cookies_politics).setOnClickListener(this);
		findViewById(R.id.my_profile_cgu).setOnClickListener(this);
		findViewById(R.id.my_profile_legal_mentions).setOnClickListener(this);
	}

	/* Implementing listener
	 */

	@Override
	public void onClick(View v) {
		// Views with ids not listed here fall through and do nothing.
		switch (v.getId()) {
		case R.id.my_profile_disconnect:
			TCFollowAnalytics.logDisconnectButton();
			showDisconnectPopup();
			break;
		case R.id.my_profile_change_password:
			// Only change password and update profile check the network first; payment info and
			// the legal pages open without a check.
			if (isNetworkAvailable()) {
				startActivity(new Intent(this, TCChangePasswordActivity.class));
			} else {
				showNetworkUnavailableDialog();
			}
			break;
		case R.id.my_profile_update:
			if (isNetworkAvailable()) {
				startActivity(new Intent(this, TCUpdateProfileActivity.class));
			} else {
				showNetworkUnavailableDialog();
			}
			break;
		case R.id.my_profile_remove_account:
			TCFollowAnalytics.logDeleteAccountButton();
			validateProfileRemoval();
			break;
		case R.id.my_profile_payment_infos:
			startActivity(new Intent(this, TCPaymentInfoActivity.class));
			break;
		case R.id.my_profile_confidentiality_politics:
			startCGUActivity(TCConstants.CONFIDENTIALITY_POLITICS);
			break;
		case R.id.my_profile_cookies_politics:
			startCGUActivity(TCConstants.COOKIES_POLITICS);
			break;
		case R.id.my_profile_cgu:
			startCGUActivity(TCConstants.CGU);
			break;
		case R.id.my_profile_legal_mentions:
			startCGUActivity(TCConstants.LEGAL_MENTIONS);
			break;
		}
	}

	/**
	 * One screen serves all four legal texts, chosen by the type string in the extra.
	 */
	private void startCGUActivity(String type) {
		Intent intent = new Intent(this, TCCGUActivity.class);
		intent.putExtra(TCCGUActivity.CGU_ACTIVITY_TYPE, type);
		startActivity(intent);
	}

	private void validateProfileRemoval() {
		// The callable is the action handed to the confirmation dialog together with the yes and
		// no labels.
		showSimpleDialog(R.string.my_profile_pre_remove_profile_message, R.string.global_yes, R.string.global_no, new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				removeProfile();
				return null;
			}
		});
	}

	private void removeProfile() {
		// Connectivity is checked again after confirmation, because it may have changed while the
		// dialog was open.
		if (isNetworkAvailable()) {
			showProgressDialog();

			// The UID of the stored profile is the only value taken from it.
			final TCUserProfile profile = getPreferences().getProfile();
			deleteAccount(profile);
		} else {
			showNetworkUnavailableDialog();
		}
	}

	/**
	 * Nothing is deleted on the Gigya side here; the account info request only gets the signed UID
	 * that the backend delete call needs.
	 */
	private void deleteAccount(final TCUserProfile profile) {

		GSObject params = new GSObject();
		params.put("UID", profile.getUid());

		GSResponseListener resListener = new GSResponseListener() {
			@Override
			public void onGSResponse(String methodName, GSResponse response,
					Object context) {
				// Error code 0 means success. The progress dialog then stays open until
				// deleteCatalinaUser gets a response; any other code hides it and shows the error
				// dialog.
				if (response.getErrorCode() == 0) {
					TCDebugLog.e(TAG,"Success getAccountInfo");
					Gson gson = new Gson();
					// The response data is turned into a JSON string so that Gson can map it onto
					// GigyaResponse.
					GigyaResponse res = gson.fromJson(response.getData().toJsonString(), GigyaResponse.class);
					deleteCatalinaUser(res);


				} else {
					hideProgressDialog();
					showNetworkErrorDialog();
					TCDebugLog.e(TAG,"Success getAccountInfo :" + response.getErrorMessage());
				}

			}
		};
		String methodName = "accounts.getAccountInfo";

		GSAPI.getInstance().sendRequest(methodName, params, resListener, null);

	}

	private void deleteCatalinaUser(GigyaResponse response) {
		// The UID is sent with its timestamp and signature so the backend receives the signed
		// identity, not just the bare UID.
		Call<Void> call = getAPIClient().deleteUser(response.getUID(), response.getSignatureTimeStamp(), response.getUidSignature());
		call.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				// The progress dialog is hidden first, on both the success and the error path.
				hideProgressDialog();
				// Any code other than HTTP_OK leaves local preferences untouched, so the user
				// stays signed in and sees the error dialog.
				if (response.code() == TCConstants.HTTP_OK) {
					getPreferences().setDisconnected();
					TCFollowAnalytics.logUserDisconnect();
					// Local state is already disconnected at this point; home data loads under a
					// new progress dialog only after the OK dialog runs its callable.
					showSimpleOkDialog(R.string.my_profile_after_remove_profile_message, new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							showProgressDialog();
							getHomeActivityData();
							return null;
						}
					});
				} else {
					TCDebugLog.d(TAG, "failed to remove account.");
					showNetworkErrorDialog();
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				hideProgressDialog();
				TCDebugLog.d(TAG, "failed to remove account. cause: " + t);
				showNetworkErrorDialog();
			}
		});
	}

	private void showDisconnectPopup() {
		showSimpleDialog(R.string.my_profile_disconnect_message, R.string.global_yes, R.string.global_no, new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				if (isNetworkAvailable()) {
					showProgressDialog();
					callDisconnect();
				} else {
					showNetworkUnavailableDialog();
				}
				return null;
			}
		});
	}

	private void callDisconnect() {

		GSObject params = new GSObject();
		// Asks Gigya to also sign out of the linked social providers.
		params.put("forceProvidersLogout", true);

		GSResponseListener resListener = new GSResponseListener() {
			@Override
			public void onGSResponse(String methodName, GSResponse response,
					Object context) {
				try {
					// On a non-zero code the progress dialog is hidden and the user stays signed
					// in, with no message shown.
					if (response.getErrorCode() == 0) {
						TCFollowAnalytics.logUserDisconnect();
						getPreferences().setDisconnected();
						getHomeActivityData();
					} else {
						hideProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		String methodName = "accounts.logout";

		GSAPI.getInstance().sendRequest(methodName, params, resListener, null);

	}

	/*
	 * Implementing open/close
	 */

	@Override
	public void onBackPressed() {
		// The system back button and the header back button both go to killIt.
		killIt();
	}

	@Override
	public void onHeaderBackPressed() {
		killIt();
	}

	@Override
	public void onBecameVisible() {
		TCDebugLog.d(TAG, "onBecameVisible");
		// Fires each time TCApplication reports this screen visible, so the account view is
		// counted by both trackers on every return.
		TCDMP.trackViewAccount();
		TCXitiTrack.trackMyProfile();
	}


	/*
	 * Implementing Gigya socialize listener
	 */

	@Override
	public void onLogin(String provider, GSObject user, Object context) {

	}


	/**
	 * Sign-out is handled in the accounts.logout response callback, so this event is ignored.
	 */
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

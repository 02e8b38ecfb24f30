/*
 * Shows the retailers passed in by intent as a three-column grid, and when one is tapped, checks
 * whether the user already holds a card for that retailer before opening the scan screen. Opening
 * the scan screen needs the camera permission; if it is missing, it is requested and the scan is
 * retried from the permission callback. mRetailer keeps the tapped retailer across that round
 * trip, because startScanActivity reads the field rather than taking a parameter. When the scan
 * screen returns SCAN_RESULT_OK, this screen hands the account result code to its caller and
 * closes.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCChooseCardAdapter;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.ui.view.TCSimpleHeader;

import java.util.ArrayList;

public class TCChooseCardActivity extends TCBaseActivity implements TCChooseCardAdapter.ItemClickListener, TCSimpleHeader.SimpleHeaderListener, TCApplication.BecameVisibleListener {
	/**
	 * Ties the camera permission prompt to its case in onRequestPermissionsResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 199;


	/**
	 * Key for the serializable retailer list read in getExtras; TCManuelAddCard reads a single
	 * retailer under the same key.
	 */
	public static final String CHOOSE_CARD_EXTRAS = "choose_retailers";

	private ArrayList<TCRetailer> mRetailers;
	private TCRetailer mRetailer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_card);
		getExtras();
		initView();
	}

	private void getExtras() {
		// Unchecked cast: the extra must be an ArrayList of TCRetailer stored as Serializable;
		// when absent, mRetailers is null and is passed to the adapter as is.
		mRetailers = (ArrayList<TCRetailer>) getIntent().getSerializableExtra(CHOOSE_CARD_EXTRAS);
	}

	private void initView() {
		((TCSimpleHeader) findViewById(R.id.choose_card_header)).setSimpleHeaderListener(this);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.choose_card_recycler_view);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// Nested scrolling is off so the grid scrolls with the enclosing ScrollView that is handed
		// to the adapter.
		recyclerView.setNestedScrollingEnabled(false);
		TCChooseCardAdapter adapter = new TCChooseCardAdapter(this, (ScrollView) findViewById(R.id.choose_card_scroll_container));
		recyclerView.setAdapter(adapter);
		adapter.updateUi(mRetailers);
	}


	@Override
	public void onItemClick(TCRetailer retailer) {
		TCDebugLog.d(TAG, "Retailer :" + retailer.getName());
		// Stored before the holder check because startScanActivity, including the retry after a
		// permission grant, reads mRetailer.
		mRetailer = retailer;
		TCFollowAnalytics.logAddLoyaltyCardButton(retailer.getName());
		checkIfHasHolder(retailer);
	}

	private void checkIfHasHolder(TCRetailer retailer) {
		if (getPreferences().getUserHolders() != null) {
			for (TCUserProfileHolder holder : getPreferences().getUserHolders()) {
				// The holder's retailer id is turned into a String to compare with the retailer
				// id, e.g. retailer "42" and holder 42 give "42" and "42", so the dialog shows and
				// no scan starts.
				if (TextUtils.equals(retailer.getId(), String.valueOf(holder.getRetailerId()))) {
					showSimpleOkDialog(R.string.selected_retailer_already_holder);
					return;
				}
			}
			// Reached only when no holder matches this retailer.
			startScanActivity();
		} else {
			// No stored holders at all, so there is nothing to match against.
			startScanActivity();
		}
	}

	private void startScanActivity() {
		if (checkIfAlreadyHavePermission()) {
			Intent intent = new Intent(TCChooseCardActivity.this, TCScanActivity.class);
			intent.putExtra(TCScanActivity.SCAN_ACTIVITY_RETAILER_EXTRA, mRetailer);
			// Request code 12 is not checked on return; onActivityResult looks only at the result
			// code.
			startActivityForResult(intent, 12);
		} else {
			requestForSpecificPermission();
		}
	}

	private void requestForSpecificPermission() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.CAMERA},
				CAMERA_REQUEST_CODE);
	}

	private boolean checkIfAlreadyHavePermission() {

		int status = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (status == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TCDebugLog.d(TAG, "ResultCode" + resultCode);
		// Only a successful scan closes this screen; a cancel or any other result leaves the grid
		// open for another choice.
		if (resultCode == TCScanActivity.SCAN_RESULT_OK) {
			setResult(TCAccountActivity.ACCOUNT_ACTIVITY_RESULT_CODE);
			killIt();
		}
	}

	@Override
	public void onHeaderBackPressed() {
		killIt();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				// An empty grantResults, as when the prompt is interrupted, is handled like a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startScanActivity();
				} else {
					showPermissionDialog(Manifest.permission.CAMERA);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onBecameVisible() {
		TCDebugLog.d(TAG, "onBecameVisible");
		TCDMP.trackViewSelectCard();
		TCXitiTrack.trackHolderChooseRetailer();
		TCFollowAnalytics.logAddLoyaltyCard();
	}
}

/*
 * Lets the user view and change the payout details stored in their profile, either a bank account
 * (owner, BIC, IBAN) or a PayPal email, on two pages of a view flipper chosen by a sub-header.
 * Stored values are shown masked, and the real value is kept in each field's tag until the user
 * touches the field, which clears it for fresh input. Text changes enable the validate button and
 * set a per-page changed flag. Validation writes only the selected method to the profile, blanks
 * the other, sends it with the API client, then fetches the profile again to refresh the fields
 * and reset the flags.
 */
package com.tf1.conso.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.szagurskii.patternedtextwatcher.PatternedTextWatcher;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.listener.ProfileCallListener;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.ui.view.TCEditText;
import com.tf1.conso.ui.view.TCPaymentInfoSubHeader;
import com.tf1.conso.ui.view.TCSimpleHeader;

import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TCPaymentInfoActivity extends TCBaseActivity implements View.OnClickListener, TCPaymentInfoSubHeader.PaymentInfoSubHeaderListener,
		TCSimpleHeader.SimpleHeaderListener, TextWatcher, TCApplication.BecameVisibleListener
{
	/**
	 * Flipper child indices: bank page and PayPal page.
	 */
	public static final int CHILD_BANC = 0;
	public static final int CHILD_PAYPAL = 1;
	/**
	 * Intent extra holding the simple class name of the launching screen; only the scan screen's
	 * name changes behaviour.
	 */
	public static final String PAYMENT_EXTRA = "payment_activity_extra";
	private TCPaymentInfoSubHeader mSubHeader;
	private TCEditText mBankAccountOwner, mBankBicSwift, mBankIban;
	private TCEditText mPayPalAccountEmail;
	private ViewFlipper mFlipper;
	private View mValidate;
	/**
	 * Set once in getExtras; drives the slide transitions, the close-style header and closing with
	 * RESULT_OK after a successful save.
	 */
	private boolean mIsFromScan = false;
	/**
	 * Per-page unsaved-edit flags, so switching pages restores whether that page's validate button
	 * should be enabled.
	 */
	private boolean mIsBankDataChanged = false;
	private boolean mIsPayPalDataChanged = false;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_info);
		sendBancXiti();
		TCFollowAnalytics.logPaymentTypeScreen(TCFollowAnalytics.PAYMENT_TYPE_CARD);

		// Order matters: getExtras must run before setupHeaders, which reads mIsFromScan;
		// setupViews assigns the fields used by setupProfile; and the activity's text watcher is
		// added last so filling in the stored values does not enable validate.
		getExtras();
		setupHeaders();
		setupViews();
		setupProfile();
		enableValidationListeners();
	}

	private void sendBancXiti()
	{
		TCXitiTrack.trackPaymentInfoBanc();
	}

	private void getExtras()
	{
		if (getIntent() != null)
		{
			// Objects.equals tolerates a missing extra, leaving the flag false.
			mIsFromScan = Objects.equals(getIntent().getStringExtra(PAYMENT_EXTRA), TCScanTicketActivity.class.getSimpleName());
		}

		if (mIsFromScan)
		{
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	private void setupProfile()
	{
		TCUserProfile profile = getPreferences().getProfile();

		mBankAccountOwner.setText(profile.getBeneficiary());
		TCDebugLog.d(TAG, "profile Bank Bic " + profile.getBankBic());

		mBankBicSwift.setText(getDisplayBankBic(profile.getBankBic()));
		mBankBicSwift.setTag(profile.getBankBic());
		// The first touch on a field that still shows a masked stored value (tag non-null) clears
		// both text and tag. The watcher is removed during the clear so that clearing alone does
		// not count as an edit. Returning false lets the touch continue to normal focus and cursor
		// handling.
		mBankBicSwift.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				if (mBankBicSwift.getTag() != null)
				{
					mBankBicSwift.removeTextChangedListener(TCPaymentInfoActivity.this);
					mBankBicSwift.setTag(null);
					mBankBicSwift.setText("");
					mBankBicSwift.addTextChangedListener(TCPaymentInfoActivity.this);
				}
				return false;
			}
		});

		TCDebugLog.d(TAG, "profile Bank Iban " + profile.getBankIban());
		mBankIban.setText(getDisplayBankIban(profile.getBankIban()));
		mBankIban.setTag(profile.getBankIban());
		mBankIban.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				if (mBankIban.getTag() != null)
				{
					mBankIban.removeTextChangedListener(TCPaymentInfoActivity.this);
					mBankIban.setTag(null);
					mBankIban.setText("");
					mBankIban.addTextChangedListener(TCPaymentInfoActivity.this);
				}
				return false;
			}
		});

		TCDebugLog.d(TAG, "profile Paypal Id " + profile.getPaypalId());
		mPayPalAccountEmail.setText(getDisplayPayPal(profile.getPaypalId()));
		mPayPalAccountEmail.setTag(profile.getPaypalId());
		mPayPalAccountEmail.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				if (mPayPalAccountEmail.getTag() != null)
				{
					mPayPalAccountEmail.removeTextChangedListener(TCPaymentInfoActivity.this);
					mPayPalAccountEmail.setTag(null);
					mPayPalAccountEmail.setText("");
					mPayPalAccountEmail.addTextChangedListener(TCPaymentInfoActivity.this);
				}
				return false;
			}
		});
	}

	/**
	 * Keeps the first 3 and last 2 characters and stars the rest, e.g. "ABCDEFGH" becomes
	 * "ABC***GH". Values that are empty or shorter than 5 are returned unchanged, as is the input
	 * if anything throws.
	 */
	private String getDisplayBankBic(String bic)
	{
		try
		{
			if (!TextUtils.isEmpty(bic) && bic.length() >= 5)
			{
				String start = (bic.substring(0, 3));
				String end = (bic.substring((bic.length() - 2), (bic.length())));
				String ret = "";

				for (int i = 0; i < (bic.length() - 5); i++)
				{
					ret += "*";
				}

				bic = start + ret + end;
			}
		}
		catch (Exception ex)
		{
			TCDebugLog.e(TAG, ex.toString());
		}

		return bic;
	}

	/**
	 * Keeps the first 4 and last 2 characters and stars the rest; a 27-character IBAN gives 4
	 * characters, 21 stars and 2 characters. Values that are empty or shorter than 6 are returned
	 * unchanged.
	 */
	private String getDisplayBankIban(String iban)
	{
		try
		{
			if (!TextUtils.isEmpty(iban) && iban.length() >= 6)
			{
				String start = (iban.substring(0, 4));
				String end = (iban.substring((iban.length() - 2), (iban.length())));
				String ret = "";

				for (int i = 0; i < (iban.length() - 6); i++)
				{
					ret += "*";
				}

				iban = start + ret + end;
			}
		}
		catch (Exception ex)
		{
			TCDebugLog.e(TAG, ex.toString());
		}

		return iban;
	}

	private String getDisplayPayPal(String email)
	{
		try
		{
			if (!TextUtils.isEmpty(email) && email.contains("@"))
			{
				int atIdx = email.indexOf("@");
				String name = email.substring(0, atIdx);
				String domain = email.substring(atIdx);

				if (name.length() > 2)
				{
					email = (name.substring(0, 2)) + "*****" + domain;
				}
				else
				{
					email = name + "*****" + domain;
				}
			}
		}
		catch (Exception ex)
		{
			TCDebugLog.e(TAG, ex.toString());
		}

		return email;
	}

	private void setupViews()
	{
		mFlipper = (ViewFlipper) findViewById(R.id.payment_info_flipper);
		mFlipper.setInAnimation(this, R.anim.fade_in);
		mFlipper.setOutAnimation(this, R.anim.fade_out);

		mBankAccountOwner = (TCEditText) findViewById(R.id.payment_info_account_owner);
		mBankBicSwift = (TCEditText) findViewById(R.id.payment_info_account_bic_swift);
		mBankIban = (TCEditText) findViewById(R.id.payment_info_account_iban);
		// Groups the typed IBAN in blocks of four separated by spaces; validateBankData strips the
		// spaces before saving.
		mBankIban.addTextChangedListener(new PatternedTextWatcher("#### #### #### #### #### #### ###"));

		mBankIban.setAllCaps(true);
		mBankIban.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		mPayPalAccountEmail = (TCEditText) findViewById(R.id.payment_info_account_email);

		mValidate = findViewById(R.id.payment_info_validate);
		mValidate.setOnClickListener(this);

		// The IME "done" action on the IBAN or email field validates the current page directly,
		// without the button analytics event that onClick logs. Other actions return false and
		// keep their default handling.
		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
		{
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					validateAction();
					handled = true;
				}
				return handled;
			}
		};

		mPayPalAccountEmail.setOnEditorActionListener(editorActionListener);
		mBankIban.setOnEditorActionListener(editorActionListener);
	}

	private void enableValidationListeners()
	{
		mBankAccountOwner.addTextChangedListener(this);
		mBankBicSwift.addTextChangedListener(this);
		mBankIban.addTextChangedListener(this);
		mPayPalAccountEmail.addTextChangedListener(this);
	}

	private void setupHeaders()
	{
		mSubHeader = (TCPaymentInfoSubHeader) findViewById(R.id.payment_info_sub_header);
		mSubHeader.setHeaderListener(this);

		TCSimpleHeader simpleHeader = (TCSimpleHeader) findViewById(R.id.payment_info_header);
		simpleHeader.setSimpleHeaderListener(this);

		if (mIsFromScan)
		{
			simpleHeader.setMode(TCSimpleHeader.MODE_CLOSE);
		}
	}

	@Override public void onRightSelected()
	{
		// Entering the PayPal page restores that page's own unsaved-edit state on the shared
		// validate button.
		mValidate.setEnabled(mIsPayPalDataChanged);
		mFlipper.setDisplayedChild(CHILD_PAYPAL);
		TCXitiTrack.trackPaymentInfoPayPal();
		TCFollowAnalytics.logPaymentTypeScreen(TCFollowAnalytics.PAYMENT_TYPE_PAYPAL);
	}

	@Override public void onLeftSelected()
	{
		mValidate.setEnabled(mIsBankDataChanged);
		mFlipper.setDisplayedChild(CHILD_BANC);
		sendBancXiti();
		TCFollowAnalytics.logPaymentTypeScreen(TCFollowAnalytics.PAYMENT_TYPE_CARD);
	}

	@Override public void onHeaderBackPressed()
	{
		onBackPressed();
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
		// Runs after super.onBackPressed so that the slide-down animation replaces the default
		// exit transition when opened from the scan screen.
		if (mIsFromScan)
		{
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Any edit in any of the four fields enables validate and marks the currently selected
		// page as changed. This also fires when setupProfile refills the fields after a save,
		// which is why updateUiSuccess runs after it.
		if (!mValidate.isEnabled())
		{
			mValidate.setEnabled(true);
		}

		// sub header selection: 1 = PayPal, 2 = bank
		switch (mSubHeader.getSelection())
		{
			case TCPaymentInfoSubHeader.SELECTION_RIGHT:
				mIsPayPalDataChanged = true;
				break;
			case TCPaymentInfoSubHeader.SELECTION_LEFT:
				mIsBankDataChanged = true;
				break;

			default:
				break;
		}
	}

	@Override public void afterTextChanged(Editable s)
	{
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.payment_info_validate:
				TCFollowAnalytics.logPaymentTypeButton();
				validateAction();
				break;
			default:
				break;
		}
	}

	private void validateAction()
	{
		switch (mSubHeader.getSelection())
		{
			case TCPaymentInfoSubHeader.SELECTION_RIGHT:
				validatePaypalData();
				break;
			case TCPaymentInfoSubHeader.SELECTION_LEFT:
				validateBankData();
				break;

			default:
				break;
		}
	}

	private void validateBankData()
	{
		if (isBankDataFieldsFilled())
		{
			TCUserProfile profileInfo = getPreferences().getProfile();
			profileInfo.setBeneficiary(mBankAccountOwner.getText().toString());

			// A non-null tag while the masked text (with its stars) is still shown means the field
			// was never edited, so the stored value is saved, not the masked text shown.
			String bic = (mBankBicSwift.getTag() == null || !mBankBicSwift.getText().toString().contains("*")) ? mBankBicSwift.getText().toString() : (String) mBankBicSwift.getTag();
			// Unedited fields save the real value from the tag, so a masked string is never sent.
			profileInfo.setBankBic(bic);

			// Typed IBANs have the display spaces removed.
			String iban = (mBankIban.getTag() == null || !mBankIban.getText().toString().contains("*")) ? mBankIban.getText().toString().replaceAll(" ", "") : (String) mBankIban.getTag();
			profileInfo.setBankIban(iban);

			// Only one payout method is kept: saving bank details blanks the PayPal id, and
			// validatePaypalData blanks the bank fields in turn.
			profileInfo.setPaypalId("");

			updateUser(profileInfo);
		}
		else
		{
			showSimpleOkDialog(R.string.payment_info_empty_fields_error);
		}
	}

	private void validatePaypalData()
	{
		// An empty email gives the empty-fields error; a non-empty one must pass
		// TCUtils.isValidEmail before it is saved.
		if (TextUtils.isEmpty(mPayPalAccountEmail.getText()))
		{
			showSimpleOkDialog(R.string.payment_info_empty_fields_error);
		}
		else if (isPaypalEmailValid())
		{
			TCUserProfile profileInfo = getPreferences().getProfile();
			profileInfo.setBeneficiary("");
			profileInfo.setBankBic("");
			profileInfo.setBankIban("");

			String id = (mPayPalAccountEmail.getTag() == null || !mPayPalAccountEmail.getText().toString().contains("*")) ? mPayPalAccountEmail.getText().toString() : (String) mPayPalAccountEmail.getTag();
			profileInfo.setPaypalId(id);

			updateUser(profileInfo);
		}
		else
		{
			showSimpleOkDialog(R.string.payment_info_email_format_error);
		}
	}

	private boolean isBankDataFieldsFilled()
	{
		// Checks only that owner, BIC and IBAN are all non-empty; the content is not checked here.
		return !TextUtils.isEmpty(mBankAccountOwner.getText()) && !TextUtils.isEmpty(mBankBicSwift.getText()) && !TextUtils.isEmpty(
				mBankIban.getText());
	}

	private boolean isPaypalEmailValid()
	{
		return TCUtils.isValidEmail(mPayPalAccountEmail.getText().toString());
	}

	private void updateUser(final TCUserProfile user)
	{
		// The progress dialog shown here stays open on HTTP OK until getUpdatedProfile finishes.
		// Every other outcome hides it before showing an error.
		if (isNetworkAvailable())
		{
			showProgressDialog();

			Call<TCUserProfile> call = getAPIClient().updateUser(user);
			call.enqueue(new Callback<TCUserProfile>()
			{
				@Override public void onResponse(Call<TCUserProfile> call, Response<TCUserProfile> response)
				{
					switch (response.code())
					{
						case TCConstants.HTTP_OK:
							TCDebugLog.d(TAG, "update successful");

							getUpdatedProfile();
							break;
						default:
							hideProgressDialog();
							TCDebugLog.d(TAG, "update failed");
							try
							{
								// Shows the server's "error" message from the JSON error body. A
								// missing body, non-JSON text or a missing key all end in the
								// generic failure message.
								JSONObject jObjError = new JSONObject(response.errorBody().string());
								showSimpleOkDialog(jObjError.getString("error"));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								showSimpleOkDialog(R.string.payment_info_account_updated_failure);
							}
							break;
					}
				}

				@Override public void onFailure(Call<TCUserProfile> call, Throwable t)
				{
					TCDebugLog.d(TAG, "update failed: " + t);

					hideProgressDialog();
					showNetworkErrorDialog();
				}
			});
		}
		else
		{
			showNetworkUnavailableDialog();
		}
	}

	/**
	 * Fetches the profile again after a successful update. On success it stores it, shows the
	 * success dialog and refills the masked fields with fresh tags. Finally it clears the current
	 * page's changed flag and disables validate, in that order, so the refill's text events do not
	 * leave validate enabled.
	 */
	private void getUpdatedProfile()
	{
		if (isNetworkAvailable())
		{
			getProfile(new ProfileCallListener()
			{
				@Override public void onSuccess(TCUserProfile userProfile)
				{
					hideProgressDialog();
					getPreferences().updateProfile(userProfile);
					showSimpleOkDialog(R.string.payment_info_account_updated_success, getSuccessOkAction());
					setupProfile();
					updateUiSuccess();
				}

				@Override public void onFailure(Throwable error)
				{
					showNetworkErrorDialog();
					hideProgressDialog();
				}
			});
		}
		else
		{
			showNetworkUnavailableDialog();
			hideProgressDialog();
		}
	}

	/**
	 * Runs when the success dialog is confirmed. When opened from the scan screen it returns
	 * RESULT_OK and closes; otherwise it does nothing.
	 */
	@NonNull private Callable<Void> getSuccessOkAction()
	{
		return new Callable<Void>()
		{
			@Override public Void call() throws Exception
			{
				if (mIsFromScan)
				{
					TCPaymentInfoActivity.this.setResult(RESULT_OK);
					TCPaymentInfoActivity.this.onBackPressed();
				}
				return null;
			}
		};
	}

	private void updateUiSuccess()
	{
		// Only the page that was just saved has its flag reset; the other page's unsaved edits
		// stay marked.
		if (mSubHeader.getSelection() == TCPaymentInfoSubHeader.SELECTION_LEFT)
		{
			mIsBankDataChanged = false;
		}
		else
		{
			mIsPayPalDataChanged = false;
		}

		mValidate.setEnabled(false);
	}

	/**
	 * Sends an account-view tracking event each time the app reports that it became visible.
	 */
	@Override public void onBecameVisible()
	{
		TCDebugLog.d(TAG, "onBecameVisible");
		TCDMP.trackViewAccount();
	}
}

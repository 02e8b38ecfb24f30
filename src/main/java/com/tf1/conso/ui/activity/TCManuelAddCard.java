/*
 * Lets the user type a card code by hand and returns it to the caller as RESULT_OK with the text
 * under MANUEL_RESULT_CODE_EXTRA. The submit button stays disabled while the field is empty, and
 * pressing Done on an empty field does nothing but consume the action. The soft keyboard is forced
 * open on entry. The system back is ignored, so the screen closes only through the header back,
 * the keyboard back on the field, or a submission.
 */
package com.tf1.conso.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.ui.view.TCEditText;
import com.tf1.conso.ui.view.TCSimpleHeader;
import com.tf1.conso.ui.view.TCTextView;

public class TCManuelAddCard extends TCBaseActivity implements TCSimpleHeader.SimpleHeaderListener, TextView.OnEditorActionListener, View.OnClickListener, TCEditText.onKeyboardBackPressedListener, TextWatcher {

	public static final int MANUEL_RESULT_OK = 90;
	public static final String MANUEL_RESULT_CODE_EXTRA = "manuel_result_code_extra";

	private TCEditText mEditText;
	private TCRetailer mRetailer;
	private boolean mIsScanCard = false;
	public static final String MANUEL_EXTRA_FROM = "manuel_extra_from";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manuel_add_card);
		initialize();
		getExtras();
		setupViews();
	}

	private void initialize() {
		mHideKeyboard = false;
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void getExtras() {
		mRetailer = (TCRetailer) getIntent().getSerializableExtra(TCChooseCardActivity.CHOOSE_CARD_EXTRAS);
		// Defaults to false, which keeps the default label; true switches it to the scan-card
		// text.
		mIsScanCard = getIntent().getBooleanExtra(MANUEL_EXTRA_FROM, false);
	}

	private void setupViews() {
		mEditText = (TCEditText) findViewById(R.id.manuel_activity_editText);
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnKeyboardBackPressedListener(this);
		mEditText.addTextChangedListener(this);
		// Starts disabled because the field starts empty; onTextChanged toggles it from then on.
		findViewById(R.id.manuel_activity_button).setEnabled(false);
		((TCSimpleHeader) findViewById(R.id.manuel_header)).setSimpleHeaderListener(this);
		findViewById(R.id.manuel_activity_button).setOnClickListener(this);
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		if (mIsScanCard) {
			((TCTextView)findViewById(R.id.activity_manuel_label)).setText(R.string.manuel_scan_card_text_label);
		}
	}

	@Override
	public void onHeaderBackPressed() {
		killIt();
	}

	@Override
	public void onBackPressed() {
		// Swallows the system back, so the screen cannot be dismissed that way.
		return;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		boolean handle = false;
		if(actionId == EditorInfo.IME_ACTION_DONE) {
				if (!TextUtils.isEmpty(mEditText.getText())) {
					requestCode();
				}
				// Done is reported as handled even when the field is empty, so the keyboard does
				// not run its default action.
				handle = true;
		}
		return handle;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.manuel_activity_button) {
			requestCode();
		}
	}

	/**
	 * The text is never empty here: the button is disabled while empty, and the IME done action
	 * checks it.
	 */
	private void requestCode() {
		Intent intent = new Intent();
		intent.putExtra(MANUEL_RESULT_CODE_EXTRA, mEditText.getText().toString());
		// The caller gets the platform RESULT_OK, with the typed code as a String.
		setResult(RESULT_OK, intent);
		killIt();
	}

	@Override
	public void onKeyboardBackPressed(TCEditText editText) {
		// Closes without setting a result.
		killIt();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For example, deleting the last character disables the button, and typing the first one
		// enables it again.
		if (TextUtils.isEmpty(s)) {
			findViewById(R.id.manuel_activity_button).setEnabled(false);
		} else {
			findViewById(R.id.manuel_activity_button).setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}

/*
 * Shows a shopping-offer coupon in a blurred full-screen dialog. The constructor inflates the
 * layout, caches the views, and then fills them according to the offer's coupon type string. Type
 * "3" loads a coupon image, "1" shows the stored code, and "2" builds a code from the exclusive
 * prefix plus six random alphanumeric characters. The expiration date and brand are filled for
 * every type, and both buttons only dismiss.
 */
package com.tf1.conso.ui.dialogs;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.ui.activity.TCBaseActivity;

import java.security.SecureRandom;

public class TCCouponDialog extends TCBlurDialog implements View.OnClickListener {
    public static final int MODE_BAR_CODE = 1;
    public static final int MODE_AUTO_CODE = 2;
    /**
     * Number of random characters appended to the code for coupon type "2".
     */
    private static final int RANDOM_CHARS = 6;
    private static final String NUMBERS_AND_LETTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final TCMainShoppingOfferDetail mOffer;
    private ImageView mBarCodeImage;
    private TextView mBarCodeText;
    private TextView mExpirationDate;
    private TextView mBrand;

    public TCCouponDialog(TCBaseActivity context, @NonNull TCMainShoppingOfferDetail offer) {
        super(context);
        enableFullScreenMode(true);
        mOffer = offer;
        setContentView(R.layout.dialog_shopping_layout);
        findViews();
        setupViews();
    }

    private void setupViews() {
        // A switch on a String throws a NullPointerException if the type is null. Any type other
        // than "1", "2" or "3" leaves both code views at their layout visibility.
        switch (mOffer.getCouponType()) {
            case "3": // coupon image
                mBarCodeImage.setVisibility(View.VISIBLE);
                mBarCodeText.setVisibility(View.GONE);
                getPicasso().load(mOffer.getCouponImg()).into(mBarCodeImage);
                break;
            case "1":
                mBarCodeImage.setVisibility(View.GONE);
                mBarCodeText.setVisibility(View.VISIBLE);
                mBarCodeText.setText(mOffer.getCouponCode());
                break;
            case "2": // auto code
                mBarCodeImage.setVisibility(View.GONE);
                mBarCodeText.setVisibility(View.VISIBLE);

                // A new code is drawn each time a dialog is built and is not stored. For example,
                // prefix "AB" plus six picks from the 36 symbols gives an 8-character code.
                SecureRandom rand = new SecureRandom();

                String resultString = "";

                // With no exclusive prefix, the code is just the six random characters.
                if (mOffer.getCouponExclusifCode() != null) {
                    resultString = mOffer.getCouponExclusifCode();
                }

                for (int i = 0; i < RANDOM_CHARS; i++) {

                    int index = rand.nextInt(NUMBERS_AND_LETTERS.length());
                    resultString += NUMBERS_AND_LETTERS.charAt(index);
                }

                mBarCodeText.setText(resultString);
                break;
        }

        // The expiration date is inserted into the formatted resource string.
        mExpirationDate.setText(getContext().getString(R.string.coupon_dialog_expiration_date, mOffer.getExpirationDate()));
        mBrand.setText(mOffer.getBrand());
    }

    private void findViews() {
        mBarCodeImage = (ImageView) findViewById(R.id.coupon_dialog_bar_code_image);
        mBarCodeText = (TextView) findViewById(R.id.coupon_dialog_bar_code_text);
        mExpirationDate = (TextView) findViewById(R.id.coupon_dialog_expiration_date);
        mBrand = (TextView) findViewById(R.id.coupon_dialog_brand);
        findViewById(R.id.coupon_dialog_close_button).setOnClickListener(this);
        findViewById(R.id.coupon_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_dialog_close_button:
                dismiss();
                break;
            case R.id.coupon_dialog_ok:
                dismiss();
                break;
        }
    }
}

/*
 * Refund summary panel that switches between an empty state and a full state showing a formatted
 * euro amount, a label and a commentary line. The retailer name is read once at construction from
 * the application preferences, capitalised, and appended to the commentary texts; it is empty when
 * no retailer is stored. Callers drive the view through setRefundData, which first writes the
 * count-based commentary and then replaces it for a zero amount.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCUtils;

public class TCRefund extends FrameLayout {

    private String mRetailerName;
    private TCTextView mRefundLabel;
    private TCTextView mRefundAmount;
    private TCTextView mRefundCommentary;

    private View mEmptyRefund;
    private View mFullRefund;

    public TCRefund(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public TCRefund(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context , attrs , 0);
    }

    public TCRefund(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.refound_view, this, true);

        // The retailer name is fixed for the life of this view; later changes in preferences are
        // not picked up.
        if (TCApplication.getInstance().getPreferences().getRetailer() != null) {

            mRetailerName = TCUtils.capitalizeFirstLetter(TCApplication.getInstance().getPreferences().getRetailer().getName());

        } else {
            mRetailerName = "";
        }

        setupViews(view);

        // Starts in the empty state with zero items until a caller supplies data.
        setRefundData(0.0f, 0);
    }

    private void setupViews(View view) {

        mFullRefund = view.findViewById(R.id.full_refund);
        mEmptyRefund = view.findViewById(R.id.empty_refund);

        mRefundAmount = (TCTextView) view.findViewById(R.id.refund_amount);
        mRefundCommentary = (TCTextView) view.findViewById(R.id.refund_commentary);
        mRefundLabel = (TCTextView) view.findViewById(R.id.refund_amount_label);

    }

    /**
     * The commentary from setRefundCommentary survives only for non-zero amounts; a zero amount
     * overwrites it with the empty text, so numItems has no visible effect there.
     */
    public void setRefundData(float amount, int numItems) {

        setRefundCommentary(numItems);

        // Exact float comparison: only a true 0.0 shows the empty panel, while any other value,
        // even 0.001 or a negative one, shows the full panel.
        if (amount == 0.0f) {

            mEmptyRefund.setVisibility(VISIBLE);
            mFullRefund.setVisibility(GONE);

            // Unlike setRefundCommentary, this appends the at-retailer text even when the retailer
            // name is empty.
            mRefundCommentary.setText(getResources().getString(R.string.my_account_empty_refund_commentary) +
                    getResources().getString(R.string.my_account_at_retailer) + mRetailerName);

        } else {

            mFullRefund.setVisibility(VISIBLE);
            mEmptyRefund.setVisibility(GONE);

            mRefundAmount.setText(TCUtils.formatPrice(amount, getResources().getString(R.string.euro_unit), false));

            // Example: 0.5 gets the few label, while 1.0 and anything above get the many label.
            if (amount < 1.0f) {

                mRefundLabel.setText(getResources().getString(R.string.my_account_refund_few_label));

            } else {

                mRefundLabel.setText(getResources().getString(R.string.my_account_refund_many_label));

            }

        }

    }

    /**
     * Builds the commentary from the item count, adding the retailer suffix only when a name
     * exists. With a name and num 3 the text is the full-refund text, a space, "3", a space, the
     * offers text, the at-retailer text and the name. A count of 1, or any negative count, takes
     * the single text, and 0 takes the empty text.
     */
    private void setRefundCommentary(int num) {

        if (!TextUtils.isEmpty(mRetailerName)) {

            if (num != 0) {

                if (num > 1) {

                    mRefundCommentary.setText(getResources().getString(R.string.my_account_full_refund_commentary) + " " +
                            String.valueOf(num) + " " + getResources().getString(R.string.my_account_offers) +
                            getContext().getString(R.string.my_account_at_retailer) + mRetailerName);

                } else {

                    mRefundCommentary.setText(getResources().getString(R.string.my_account_single_refund_commentary)
                            + getContext().getString(R.string.my_account_at_retailer) + mRetailerName);

                }


            } else {

                mRefundCommentary.setText(getResources().getString(R.string.my_account_empty_refund_commentary)
                        + getContext().getString(R.string.my_account_at_retailer) + mRetailerName);

            }

        } else {

            if (num != 0) {

                if (num > 1) {

                    mRefundCommentary.setText(getResources().getString(R.string.my_account_full_refund_commentary) + " " +
                            String.valueOf(num) + " " + getResources().getString(R.string.my_account_offers));

                } else {

                    mRefundCommentary.setText(getResources().getString(R.string.my_account_single_refund_commentary));

                }

            } else {

                mRefundCommentary.setText(getResources().getString(R.string.my_account_empty_refund_commentary)
                );

            }

        }

    }

}

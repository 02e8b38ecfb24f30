/*
 * Builds a basket button from an inflated layout that shows an item count badge and a total
 * amount, and forwards taps to a listener. setBasketData is the only entry point for data: it
 * counts entries in two basket lists, then totals the amounts and bonuses of one of them. Each
 * step shows or hides its own label and moves the icon container between centred (empty) and
 * uncentred (full) by editing its RelativeLayout rule.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;

import java.util.ArrayList;

public class TCBasketButton extends FrameLayout implements View.OnClickListener {

    // ====================================================================
    // Fields
    // ====================================================================
    private TCTextView mAmountText;

    private TextView mBasketNumberTextView;

    /**
     * Null until setOnBasketClickListener is called; taps made before then are ignored.
     */
    private onBasketClickListener mListener;

    private RelativeLayout mBasketContainer;

    // ====================================================================
    // Interface
    // ====================================================================

    public interface onBasketClickListener {
        void onBasketClicked();
    }

    public TCBasketButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public TCBasketButton(Context context) {
        super(context);
        initialize(context, null);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.basket_button, this, true);
        mBasketNumberTextView = (TextView) view.findViewById(R.id.basket_number);
        mBasketContainer = (RelativeLayout) view.findViewById(R.id.basket_container);
        mAmountText = (TCTextView) view.findViewById(R.id.basket_amount);
        // Only the inner view_basket child receives clicks, not the whole frame.
        view.findViewById(R.id.view_basket).setOnClickListener(this);

        // Both labels start invisible rather than gone, so they keep their space in the layout
        // while hidden.
        mBasketNumberTextView.setVisibility(View.INVISIBLE);
        mAmountText.setVisibility(View.INVISIBLE);
        setEmptyBasket();
    }

    private void setEmptyBasket() {
        final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mBasketContainer.getLayoutParams();
        // Adds the centre rule; setFullBasket removes it by passing 0 as the rule value, so the
        // two calls toggle the same rule.
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBasketContainer.setLayoutParams(param);
    }

    private void setFullBasket() {
        final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mBasketContainer.getLayoutParams();
        param.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        mBasketContainer.setLayoutParams(param);
    }

    public void setBasketData(final ArrayList<TCBasketApi> basket, final ArrayList<TCCatalinaBasket> catalinaBaskets) {
        // The order matters: the amount step runs last, so its empty or full layout choice wins. A
        // basket with items but a zero total ends up centred while still showing the count.
        setBasketNumber(basket, catalinaBaskets);
        setBasketAmount(catalinaBaskets);
    }

    public void setOnBasketClickListener(final onBasketClickListener listener) {
        mListener = listener;
    }

    private void setBasketAmount(final ArrayList<TCCatalinaBasket> catalinaBaskets) {
        // Sums each entry's amount plus any positive video and quiz bonus. Example: amount 2.5,
        // video bonus 1.0 and quiz bonus 0 give 3.5. Negative or zero bonuses are skipped.
        Double amount = 0.0d;
        if (catalinaBaskets != null) {
            for (final TCCatalinaBasket catalinaBasket : catalinaBaskets) {
                amount = amount + catalinaBasket.getAmount();
                if (catalinaBasket.getOffer().getVideo() != null) {
                    if (catalinaBasket.getOffer().getVideo().getBonus() > 0) {
                        amount = amount + catalinaBasket.getOffer().getVideo().getBonus();
                    }
                }
                if (catalinaBasket.getOffer().getQuiz() != null) {
                    if (catalinaBasket.getOffer().getQuiz().getBonus() > 0) {
                        amount = amount + catalinaBasket.getOffer().getQuiz().getBonus();
                    }
                }
            }
        }

        // Only a strictly positive total shows the formatted euro amount. A null list or an empty
        // list both give 0 and hide it.
        if (amount > 0) {
            setFullBasket();
            mAmountText.setVisibility(View.VISIBLE);
            mAmountText.setText(TCUtils.formatPrice(amount, getResources().getString(R.string.euro_unit),true));
        } else {
            setEmptyBasket();
            mAmountText.setVisibility(View.INVISIBLE);
        }
    }

    private void setBasketNumber(final ArrayList<TCBasketApi> basket, final ArrayList<TCCatalinaBasket> catalinaBaskets) {
        int number = 0;
        // Calculate basket quantity.
        if (basket != null) {
            // The count is just the number of entries in both lists; each entry counts as one
            // regardless of its quantity or contents.
            for (TCBasketApi basketApi : basket) {
                number = number + 1;
            }
        }

        if (catalinaBaskets != null) {
            for (final TCCatalinaBasket catalinaBasket : catalinaBaskets) {
                number = number + 1;
            }
        }

        if (number > 0) {
            setFullBasket();
            mBasketNumberTextView.setVisibility(View.VISIBLE);
            mBasketNumberTextView.setText(String.valueOf(number));
        } else {
            setEmptyBasket();
            mBasketNumberTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(final View view) {
        TCDebugLog.d("TAG", "BASKET CLICK");
        // With no listener registered, a tap only logs.
        if (mListener != null) {
            mListener.onBasketClicked();
        }
    }
}

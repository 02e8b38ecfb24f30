/*
 * Inflates the home header layout into this view and forwards taps on its profile and basket
 * buttons to one HeaderClickListener. Basket taps arrive through the basket button's own callback,
 * onBasketClicked, and profile taps arrive through onClick. Both kinds of tap are dropped silently
 * while no listener is set. setBasketData passes both lists straight to the basket button.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tf1.conso.R;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;

import java.util.ArrayList;

public class TCHomeHeader extends FrameLayout implements View.OnClickListener, TCBasketButton.onBasketClickListener {

    private HeaderClickListener mListener;

    private View mProfileButton;
    private TCBasketButton mBasketButton;


    public interface HeaderClickListener {
        void onBasketClick();

        void onProfileClick();
    }

    public TCHomeHeader(Context context) {
        super(context);
        initialize(context, null);
    }

    public TCHomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }


    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated children are added to this header and the returned
        // view is this header, so the lookups below search those children.
        View view = inflater.inflate(R.layout.header_home, this, true);

        mBasketButton = (TCBasketButton) view.findViewById(R.id.basket_button);
        mBasketButton.setOnBasketClickListener(this);

        mProfileButton = view.findViewById(R.id.profile_button);
        mProfileButton.setOnClickListener(this);

    }

    public void setBasketData(ArrayList<TCBasketApi> productsList,
                              ArrayList<TCCatalinaBasket> catalinaList) {
        mBasketButton.setBasketData(productsList, catalinaList);
    }


    @Override
    public void onClick(View view) {

        if (mListener == null) {
            return;
        }

        // Only the profile id is handled here, because the basket button reports its taps through
        // onBasketClicked rather than through this click listener.
        switch (view.getId()) {
            case R.id.profile_button:
                mListener.onProfileClick();
                break;
            default:
                break;
        }
    }

    /**
     * Passing null stops forwarding, and each later tap goes to whichever listener was set last.
     */
    public void setHeaderClickListener(HeaderClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBasketClicked() {
        if (mListener != null) {
            mListener.onBasketClick();
        }
    }

}

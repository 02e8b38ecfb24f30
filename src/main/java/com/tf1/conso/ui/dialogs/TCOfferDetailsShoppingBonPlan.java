/*
 * Builds the benefit dialog for a bon plan offer. The constructor formats one message from the
 * offer's store name, address, distance and expiry into the shared message layout, then shows that
 * layout's action text as a route link. Tapping the link opens a directions URL to the store's
 * coordinates, and adds a start point only when a location was given.
 */
package com.tf1.conso.ui.dialogs;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.ui.activity.TCBaseActivity;

/**
 * A "bon plan" shopping offer's benefit: the store to go to, how far it is, until when, and the
 * route to it from the user's position when known.
 */
public class TCOfferDetailsShoppingBonPlan extends TCBlurDialog implements View.OnClickListener {

    private final TCMainShoppingOfferDetail mOffer;
    /**
     * May be null, and the route URL then carries only the destination.
     */
    private final Location mLocation;

    public TCOfferDetailsShoppingBonPlan(TCBaseActivity context, TCMainShoppingOfferDetail offer, Location location) {
        super(context);
        mOffer = offer;
        mLocation = location;
        // The address is formatted first and fills a single argument, so the store template's
        // placeholders must come in this order: name, address, distance, expiry.
        String store = context.getString(R.string.bon_plan_dialog_store, offer.getStoreName(),
                context.getString(R.string.offer_details_shopping_address_format, offer.getStoreStreet(), offer.getStorePostalCode(), offer.getStoreCity()),
                offer.getStoreDistance(context),
                context.getString(R.string.coupon_dialog_expiration_date, offer.getExpirationDate()));
        TCOfferConditions.setupMessageLayout(this, offer.getTitle(), store);
        TextView route = (TextView) findViewById(R.id.dialog_message_action);
        route.setText(R.string.bon_plan_dialog_route);
        route.setVisibility(View.VISIBLE);
        route.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Coordinates use Java's default number-to-text conversion; a store at 48.85, 2.35 gives
        // daddr=48.85,2.35.
        String route = "http://maps.google.com/maps?daddr=" + mOffer.getStoreLat() + "," + mOffer.getStoreLng();
        if (mLocation != null) {
            route += "&saddr=" + mLocation.getLatitude() + "," + mLocation.getLongitude();
        }
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(route)));
    }
}

/*
 * Blurred confirmation dialog that reuses the shared message layout from TCOfferConditions. The
 * offer's title becomes the message, and Picasso loads the offer's picture into the layout's image
 * view, which is made visible.
 */
package com.tf1.conso.ui.dialogs;

import android.view.View;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.ui.activity.TCBaseActivity;

/**
 * Confirms that a grocery offer is in the basket, with its picture and title.
 */
public class TCOfferBenefitDoneDialog extends TCBlurDialog {

    public TCOfferBenefitDoneDialog(TCBaseActivity context, TCMainCourseOfferItemDetail offer, TCCategory category) {
        super(context);
        TCOfferConditions.setupMessageLayout(this, context.getString(R.string.offer_done_dialog_title), offer.getTitle());
        ImageView picture = (ImageView) findViewById(R.id.dialog_message_image);
        picture.setVisibility(View.VISIBLE);
        // The placeholder shows until the picture loads.
        getPicasso().load(offer.getPictureUrl()).placeholder(R.drawable.place_holder_small).into(picture);
    }
}

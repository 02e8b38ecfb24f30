/*
 * Fills the shared message layout with fixed refund title and message strings, and sets no click
 * listener of its own.
 */
package com.tf1.conso.ui.dialogs;

import com.tf1.conso.R;
import com.tf1.conso.ui.activity.TCBaseActivity;

/**
 * Confirms that the refund request has been sent.
 */
public class TCRefundDialog extends TCBlurDialog {

    public TCRefundDialog(TCBaseActivity context) {
        super(context);
        TCOfferConditions.setupMessageLayout(this, context.getString(R.string.refund_dialog_title),
                context.getString(R.string.refund_dialog_message));
    }
}

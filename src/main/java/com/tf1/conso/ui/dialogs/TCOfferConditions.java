package com.tf1.conso.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.view.TCTextView;

/**
 * An offer's conditions (or disclaimer), given as HTML.
 */
public class TCOfferConditions extends TCBlurDialog {

    public TCOfferConditions(TCBaseActivity context) {
        super(context);
        setupMessageLayout(this, context.getString(R.string.offer_conditions_title), null);
        TCFollowAnalytics.logOfferConditionsScreen();
    }

    public void setMessage(String html) {
        if (html != null) {
            ((TCTextView) findViewById(R.id.dialog_message_text)).setTextFromHtml(html);
        }
    }

    /**
     * Gives a blurred dialog the message layout shared by the app's simple dialogs: a title, a
     * message and an OK button that closes it.
     */
    static void setupMessageLayout(final TCBlurDialog dialog, CharSequence title, CharSequence message) {
        dialog.enableFullScreenMode(true);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.dialog_message_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message_text)).setText(message);
        dialog.findViewById(R.id.dialog_message_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}

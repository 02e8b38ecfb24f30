/*
 * Shows one how-to-benefit message for shopping in a blurred full-screen dialog. The mode is
 * mapped by TCConstants to an image id and a text id. The OK and close buttons both only dismiss
 * the dialog.
 */
package com.tf1.conso.ui.dialogs;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.view.TCTextView;

public class TCHowToBenefitShoppingDialog extends TCBlurDialog {
    /**
     * The public constructor chains here first, so the layout exists before its findViewById
     * calls.
     */
    private TCHowToBenefitShoppingDialog(TCBaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_how_to_benefit_shopping);
        enableFullScreenMode(true);
    }

    public TCHowToBenefitShoppingDialog(@NonNull TCBaseActivity context, int mode) {
        this(context);
        ImageView headerImage = (ImageView) findViewById(R.id.how_to_benefit_shopping_image);
        TCTextView message = (TCTextView) findViewById(R.id.how_to_benefit_shopping_message);

        // first is the drawable id for the header and second is the string id, resolved by
        // setText(int).
        Pair<Integer, Integer> resource = TCConstants.getHowToBenefitShoppingResource(mode);

        headerImage.setImageResource(resource.first);
        message.setText(resource.second);

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        findViewById(R.id.how_to_benefit_shopping_ok).setOnClickListener(dismissListener);
        findViewById(R.id.dialog_how_to_benefit_shopping_close).setOnClickListener(dismissListener);
    }
}

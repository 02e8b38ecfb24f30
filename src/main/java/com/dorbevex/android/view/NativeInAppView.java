/*
 * Builds the native dialog body for a classic campaign from the in_app_dialog layout. It shows the
 * campaign text, an always-visible dismiss button that finishes the hosting DialogActivity, and up
 * to two campaign buttons. A campaign button records itself as clicked on the activity, finishes
 * it and runs its action.
 */
package com.dorbevex.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbevex.android.R;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.object.campaigns.ClassicCampaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

import java.util.ArrayList;
import java.util.List;

public class NativeInAppView extends LinearLayout {

    public NativeInAppView(final DialogActivity activity, final ClassicCampaign campaign) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.in_app_dialog, this, true);

        TextView tvMessage = (TextView) findViewById(R.id.content_view);
        LinearLayout layoutButtonContainer = (LinearLayout) findViewById(R.id.layout_button_containter);

        tvMessage.setText(campaign.getText());

        List<CampaignButton> buttons = campaign.getCampaignButtons();
        int buttonCount = buttons.size();
        // More than one campaign button stacks the row vertically: 2 buttons gives vertical, 0 or
        // 1 gives horizontal.
        layoutButtonContainer.setOrientation(buttonCount > 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        Button buttonMandated = (Button) findViewById(R.id.button1);
        buttonMandated.setVisibility(View.VISIBLE);
        buttonMandated.setText(campaign.getDismissButtonText());
        buttonMandated.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        List<Button> buttonViews = new ArrayList<>();
        buttonViews.add((Button) findViewById(R.id.button2));
        buttonViews.add((Button) findViewById(R.id.button3));

        // The layout has only two slots, so with 3 campaign buttons only the first two are shown.
        // Slots not reached keep the layout's own visibility.
        for (int i = 0; i < Math.min(buttonCount, 2); i++) {
            final Button button = buttonViews.get(i);
            button.setVisibility(View.VISIBLE);
            final CampaignButton campaignButton = buttons.get(i);
            button.setText(buttons.get(i).getText());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is recorded on the activity before finish, then the action runs
                    // with the activity as its context.
                    activity.setButtonCampaignClicked(campaignButton);
                    activity.finish();
                    campaignButton.doAction(activity);
                }
            });
        }
    }
}

/*
 * Shows a blurred bonus card for an offer: an image, a title, a formatted amount and an HTML
 * subtitle, plus one label for the video and one for the quiz. Each label says whether a bonus can
 * be earned, has been earned, or is unavailable. The constructor stores the texts and inflates the
 * layout through the blur wrapper. It then binds the shared content and both labels. All three
 * clickable views dismiss the dialog, and the video and quiz views then notify the optional
 * BonusDialogListener.
 */
package com.tf1.conso.ui.dialogs;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.model.offers.TCQuiz;
import com.tf1.conso.model.offers.TCVideo;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.view.TCTextView;

public class TCBonusDialog extends TCBlurDialog implements View.OnClickListener {
    private BonusDialogListener mBonusDialogListener;
    private String mTitle;
    private String mSubtitle;
    private String mAmount;
    private String mPicUrl;

    /**
     * The quiz and video objects are used here and not kept, so they must be non-null. The amount
     * must parse with Float.valueOf, or construction throws a NumberFormatException.
     */
    public TCBonusDialog(TCBaseActivity context, TCQuiz quiz, TCVideo video, String title, String subtitle, String picUrl, String amount, BonusDialogListener bonusDialogListener) {
        super(context);

        mBonusDialogListener = bonusDialogListener;
        mTitle = title;
        mSubtitle = subtitle;
        mPicUrl = picUrl;
        mAmount = amount;

        enableFullScreenMode(true);
        // Must come before every findViewById call, since the views come from this layout wrapped
        // by the blur container.
        setContentView(R.layout.dialog_bonus_layout);

        bindContent();

        findViewById(R.id.tv_back).setOnClickListener(this);

        TextView tvVideo = (TextView) findViewById(R.id.tv_video);
        tvVideo.setOnClickListener(this);

        TextView tvQuiz = (TextView) findViewById(R.id.tv_quiz);
        tvQuiz.setOnClickListener(this);

        bindVideo(video, tvVideo);

        bindQuiz(quiz, tvQuiz);
    }

    /**
     * The amount and bonus pick one of three label states. Amount 3 with bonus 0 gives an orange
     * label with the price and the plural text; amount 1 with bonus 0 gives the singular text.
     * Bonus 2 gives the blue-green label with the bravo text and the accrued text filled with "2".
     * Anything else, including a zero amount with no bonus, gives the blue "no amount" text.
     */
    private void bindQuiz(TCQuiz quiz, TextView tvQuiz) {
        if (quiz.getAmount() > 0 && quiz.getBonus() == 0) {
            String amountString = TCUtils.formatPrice(quiz.getAmount(), getContext().getString(R.string.euro_unit), true);
            // An amount of 2 or more takes the plural wording.
            if (quiz.getAmount() >= 2) {
                amountString = String.format("%s %s", amountString, getContext().getString(R.string.bonus_text_many));
            } else {
                amountString = String.format("%s %s", amountString, getContext().getString(R.string.bonus_text_single));
            }
            tvQuiz.setText(amountString);
            tvQuiz.setBackgroundResource(R.color.bonus_label_color_orange);
        } else if (quiz.getBonus() > 0) {
            tvQuiz.setText(String.format("%s %s", getContext().getString(R.string.bravo),
                    String.format(getContext().getString(R.string.accrued), String.valueOf(quiz.getBonus())))
            );
            tvQuiz.setBackgroundResource(R.color.bonus_label_color_blue_green);
        } else {
            tvQuiz.setText(getContext().getString(R.string.bonus_no_amount_quiz_text));
            tvQuiz.setBackgroundResource(R.color.bonus_label_color_blue);
        }
    }

    /**
     * Same three-state logic as bindQuiz; only the no-amount string differs.
     */
    private void bindVideo(TCVideo video, TextView tvVideo) {
        if (video.getAmount() > 0 && video.getBonus() == 0) {
            String amountString = TCUtils.formatPrice(video.getAmount(), getContext().getString(R.string.euro_unit), true);
            if (video.getAmount() >= 2) {
                amountString = String.format("%s %s", amountString, getContext().getString(R.string.bonus_text_many));
            } else {
                amountString = String.format("%s %s", amountString, getContext().getString(R.string.bonus_text_single));
            }
            tvVideo.setText(amountString);
            tvVideo.setBackgroundResource(R.color.bonus_label_color_orange);
        } else if (video.getBonus() > 0) {
            tvVideo.setText(String.format("%s %s", getContext().getString(R.string.bravo),
                    String.format(getContext().getString(R.string.accrued), String.valueOf(video.getBonus())))
            );
            tvVideo.setBackgroundResource(R.color.bonus_label_color_blue_green);
        } else {
            tvVideo.setText(getContext().getString(R.string.bonus_no_amount_video_text));
            tvVideo.setBackgroundResource(R.color.bonus_label_color_blue);
        }
    }

    private void bindContent() {
        ImageView imageView = (ImageView) findViewById(R.id.tv_image);
        TCTextView titleText = (TCTextView) findViewById(R.id.tv_title);
        TCTextView descriptionText = (TCTextView) findViewById(R.id.tv_description);
        TCTextView amountText = (TCTextView) findViewById(R.id.tv_amount);

        // fit() waits until the image view has been measured; the small placeholder shows until
        // the image loads.
        TCApplication.getInstance().getPicasso()
                .load(mPicUrl)
                .placeholder(R.drawable.place_holder_small)
                .fit()
                .into(imageView);

        // Caps the title at two lines.
        titleText.setMaxLines(2);
        titleText.setText(mTitle);

        // The amount string is parsed here, which is where a non-numeric value fails.
        amountText.setText(TCUtils.formatPrice(Float.valueOf(mAmount), getContext().getString(R.string.euro_unit), true));

        descriptionText.setVisibility(View.VISIBLE);

        // On N and later the legacy mode gives the same parsing as the one-argument fromHtml used
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionText.setText(Html.fromHtml(mSubtitle, Html.FROM_HTML_MODE_LEGACY));
        } else {
            descriptionText.setText(Html.fromHtml(mSubtitle));
        }
    }

    /**
     * Each branch dismisses first, so the listener acts after the dialog has closed. A null
     * listener makes video and quiz behave like back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                dismiss();
                break;
            case R.id.tv_video:
                dismiss();
                if (mBonusDialogListener != null)
                    mBonusDialogListener.onVideoClicked();
                break;
            case R.id.tv_quiz:
                dismiss();
                if (mBonusDialogListener != null)
                    mBonusDialogListener.onQuizClicked();
                break;
        }
    }

    /**
     * Implemented by the caller to react to a choice of video or quiz.
     */
    public interface BonusDialogListener {
        void onVideoClicked();

        void onQuizClicked();
    }
}

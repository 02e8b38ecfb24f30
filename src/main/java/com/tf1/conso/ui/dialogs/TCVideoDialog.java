package com.tf1.conso.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tf1.conso.R;

/**
 * Asked when the user leaves a bonus video before its end: play on, or stop and lose the bonus.
 * A plain dialog, as the video screen is not a TCBaseActivity.
 */
public class TCVideoDialog extends AlertDialog {

    public interface VideoDialogListener {
        void onPlay();

        void onStop();
    }

    public TCVideoDialog(Activity context, String message, final VideoDialogListener listener) {
        super(context);
        setMessage(message);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.video_dialog_play), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPlay();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.quit), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onStop();
            }
        });
    }
}

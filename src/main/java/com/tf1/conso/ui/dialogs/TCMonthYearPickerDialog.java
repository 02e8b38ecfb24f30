/*
 * DialogFragment that lays out a month NumberPicker and a year NumberPicker side by side in a
 * plain AlertDialog. The initial month and year come from the millis that newInstance stores in
 * the arguments, so instances must be created through newInstance. Years run from five before the
 * current year up to the current year, and on OK a month after the current one in the current year
 * is pulled back before the listener is called.
 */
package com.tf1.conso.ui.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.tf1.conso.R;

import java.util.Calendar;

/**
 * Picks a month and a year, up to the current month. The listener gets the month 1-based and the
 * day as 1.
 */
public class TCMonthYearPickerDialog extends DialogFragment {

    private static final String TIME_KEY = "month_year_picker_time";
    /**
     * Five years back plus the current one gives six selectable years.
     */
    private static final int YEARS_BACK = 5;

    private DatePickerDialog.OnDateSetListener mListener;

    public static TCMonthYearPickerDialog newInstance(long timeMillis) {
        TCMonthYearPickerDialog dialog = new TCMonthYearPickerDialog();
        Bundle args = new Bundle();
        args.putLong(TIME_KEY, timeMillis);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar selected = Calendar.getInstance();
        // getArguments() is set only by newInstance, and the stored time picks the month and year
        // shown first.
        selected.setTimeInMillis(getArguments().getLong(TIME_KEY));
        // now is captured once, when the dialog is created, and reused by the OK check.
        final Calendar now = Calendar.getInstance();

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The months array must hold 12 entries, one for each value from 1 to 12.
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.months));
        // Calendar.MONTH is 0-based, so 1 is added to map it onto the picker's 1..12: March, which
        // is 2, shows as 3.
        monthPicker.setValue(selected.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(now.get(Calendar.YEAR) - YEARS_BACK);
        yearPicker.setMaxValue(now.get(Calendar.YEAR));
        yearPicker.setValue(selected.get(Calendar.YEAR));

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);

        return new AlertDialog.Builder(getActivity())
                .setView(pickers)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = yearPicker.getValue();
                        int month = monthPicker.getValue();
                        // A future month is clamped: if now is June and November of the current
                        // year is picked, the listener gets month 6.
                        if (year == now.get(Calendar.YEAR) && month > now.get(Calendar.MONTH) + 1) {
                            month = now.get(Calendar.MONTH) + 1;
                        }
                        if (mListener != null) {
                            // null is passed as the view because no DatePicker backs this dialog.
                            mListener.onDateSet(null, year, month, 1);
                        }
                    }
                })
                .setNegativeButton(R.string.close, null)
                .create();
    }
}

/*
 * Shows a date picker dialog that starts at today and is limited to one year ahead. When the back
 * argument is false, it is also limited to today or later. The chosen date goes to the parent
 * fragment as a day.month.year string.
 */
package cz.pritanex.pritanex.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import cz.pritanex.pritanex.listener.DateSelectListener;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateSelectListener listener;


    public static DatePickerFragment newInstance(boolean back) {
        Bundle b = new Bundle();
        b.putBoolean("back", back);
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        // With no arguments, or with back true, past days stay selectable.
        if (getArguments() != null && !getArguments().getBoolean("back", true)) {
            // Do not allow past days
            dialog.getDatePicker().setMinDate(c.getTimeInMillis());
        }

        // Date cannot be more than 1 year ahead
        c.add(Calendar.YEAR, 1);
        // The minimum date was already taken from c as milliseconds, so adding a year here does
        // not change it.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        return dialog;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (listener != null) {
            // DatePicker months start at 0, hence month + 1: day 5 of month 0 gives 05.01 followed
            // by the year.
            String date = String.format(Locale.getDefault(), "%02d", day) + "."
                    + String.format(Locale.getDefault(), "%02d", month + 1) + "." + String.valueOf(year);

            listener.onDateSelect(date);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a parent fragment is used as the listener. Without one, onDateSet reports nothing.
        if (getParentFragment() != null && getParentFragment() instanceof DateSelectListener) {
            listener = (DateSelectListener) getParentFragment();
        }
    }

}

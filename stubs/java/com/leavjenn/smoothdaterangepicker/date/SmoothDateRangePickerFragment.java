package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Stand-in for the smooth date range picker library (com.leavjenn:smoothdaterangepicker), which
 * Maven Central does not serve: a dialog with a start and an end DatePicker; OK hands the range
 * (months counted from 0, as the library does) to the listener. Only the members the app calls.
 */
public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener listener;
    private DatePicker start;
    private DatePicker end;

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener listener) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        start = new DatePicker(getActivity());
        end = new DatePicker(getActivity());
        Calendar today = Calendar.getInstance(); // both open at today, as the library's picker does
        start.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        end.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        layout.addView(start);
        layout.addView(end);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("OK", (dialog, which) -> setRange(start.getYear(), start.getMonth(),
                        start.getDayOfMonth(), end.getYear(), end.getMonth(), end.getDayOfMonth()))
                .setNegativeButton("Batal", null)
                .create();
    }

    /** Picks this range, as pressing OK with it set does. */
    public void setRange(int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
        if (listener != null) {
            listener.onDateRangeSet(this, yearStart, monthStart, dayStart, yearEnd, monthEnd, dayEnd);
        }
    }
}

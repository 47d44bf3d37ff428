// Stand-in for the HTC UI kit's com.htc.widget.HtcDatePickerDialog: an AlertDialog holding an
// HtcDatePicker limited to a range of years, titled with the picked date in the given format, that
// reports the date on OK. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HtcDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(HtcDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final SimpleDateFormat mFormat;

    public HtcDatePickerDialog(Context context, final OnDateSetListener listener, int startYear, int endYear,
            int year, int monthOfYear, String format) {
        super(context);
        mFormat = new SimpleDateFormat(format, Locale.getDefault());
        final HtcDatePicker picker = new HtcDatePicker(context);
        Calendar limit = Calendar.getInstance();
        limit.clear();
        limit.set(startYear, Calendar.JANUARY, 1);
        picker.setMinDate(limit.getTimeInMillis());
        limit.set(endYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(limit.getTimeInMillis());
        picker.init(year, monthOfYear, 1, (view, y, m, d) -> updateTitle(y, m, d));
        updateTitle(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) ->
                listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, monthOfYear, dayOfMonth);
        setTitle(mFormat.format(date.getTime()));
    }
}

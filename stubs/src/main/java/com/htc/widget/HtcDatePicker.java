// Stand-in for the HTC UI kit's com.htc.widget.HtcDatePicker: a plain DatePicker, shown by
// HtcDatePickerDialog. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.widget.DatePicker;

public class HtcDatePicker extends DatePicker {

    public HtcDatePicker(Context context) {
        super(context);
    }
}

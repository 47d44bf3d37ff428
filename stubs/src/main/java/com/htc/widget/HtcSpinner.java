// Stand-in for the HTC UI kit's com.htc.widget.HtcSpinner: a plain Spinner. Written from how this
// app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class HtcSpinner extends Spinner {

    public HtcSpinner(Context context) {
        super(context);
    }

    public HtcSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

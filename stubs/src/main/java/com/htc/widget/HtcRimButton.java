// Stand-in for the HTC UI kit's com.htc.widget.HtcRimButton: a plain Button. Written from how this
// app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcRimButton extends Button {

    public HtcRimButton(Context context) {
        super(context);
    }

    public HtcRimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

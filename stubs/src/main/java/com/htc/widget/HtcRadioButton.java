// Stand-in for the HTC UI kit's com.htc.widget.HtcRadioButton: a plain RadioButton. Written from
// how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HtcRadioButton extends RadioButton {

    public HtcRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

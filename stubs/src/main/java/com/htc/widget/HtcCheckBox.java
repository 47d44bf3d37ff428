// Stand-in for the HTC UI kit's com.htc.widget.HtcCheckBox: a compound button drawn with the
// platform check box style. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcCheckBox extends HtcCompoundButton {

    public HtcCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.checkboxStyle);
    }
}

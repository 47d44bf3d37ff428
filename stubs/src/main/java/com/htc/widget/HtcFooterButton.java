// Stand-in for the HTC UI kit's com.htc.widget.HtcFooterButton: a plain Button. Written from how
// this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcFooterButton extends Button {

    public HtcFooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

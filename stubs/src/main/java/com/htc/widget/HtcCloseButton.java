// Stand-in for the HTC UI kit's com.htc.widget.HtcCloseButton: a plain ImageButton. Written from
// how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcCloseButton extends ImageButton {

    public HtcCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

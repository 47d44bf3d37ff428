// Stand-in for the HTC UI kit's com.htc.widget.HtcListItem: a list row container, here a plain
// horizontal LinearLayout. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {

    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

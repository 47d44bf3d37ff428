// Stand-in for the HTC UI kit's com.htc.widget.HtcListItem2LineStamp: a two-line list row, here the
// same plain two-TextView row as HtcListItem2LineText. Written from how this app uses it (no vendor
// code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcListItem2LineStamp extends HtcListItem2LineText {

    public HtcListItem2LineStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

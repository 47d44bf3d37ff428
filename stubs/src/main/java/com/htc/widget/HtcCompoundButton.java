// Stand-in for the HTC UI kit's com.htc.widget.HtcCompoundButton: a plain CompoundButton that takes
// the kit's checked-change listener. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class HtcCompoundButton extends CompoundButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(HtcCompoundButton buttonView, boolean isChecked);
    }

    public HtcCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener((button, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }
}

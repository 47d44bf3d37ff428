// Stand-in for the HTC UI kit's com.htc.widget.HtcRimImageButton: a plain ImageButton whose
// background can be given as normal, focused and pressed drawables. Written from how this app uses
// it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcRimImageButton extends ImageButton {

    public HtcRimImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonBackgroundResource(int normal, int focused, int pressed) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, getContext().getDrawable(pressed));
        background.addState(new int[] {android.R.attr.state_focused}, getContext().getDrawable(focused));
        background.addState(new int[0], getContext().getDrawable(normal));
        setBackground(background);
    }
}

// Stand-in for the HTC UI kit's com.htc.widget.ActionBarText: the action bar's title, here a
// vertical LinearLayout with a primary and a secondary TextView. Written from how this app uses it
// (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBarText extends LinearLayout {

    private final TextView mPrimary;
    private final TextView mSecondary;

    public ActionBarText(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mPrimary = new TextView(context);
        mSecondary = new TextView(context);
        addView(mPrimary);
        addView(mSecondary);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public void setPrimaryText(String text) {
        mPrimary.setText(text);
    }

    public void setPrimaryVisibility(int visibility) {
        mPrimary.setVisibility(visibility);
    }

    public void setSecondaryText(String text) {
        mSecondary.setText(text);
    }

    public void setSecondaryVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }
}

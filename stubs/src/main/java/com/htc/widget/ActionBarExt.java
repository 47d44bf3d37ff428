// Stand-in for the HTC UI kit's com.htc.widget.ActionBarExt: puts an ActionBarContainer into an
// activity's platform ActionBar as its custom view. Written from how this app uses it (no vendor
// code).
package com.htc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class ActionBarExt {

    private final Activity mActivity;
    private final ActionBar mActionBar;

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        mActivity = activity;
        mActionBar = actionBar;
    }

    /** The action bar's container, made and set as its custom view on first use. */
    public ActionBarContainer getCustomContainer() {
        if (mActionBar.getCustomView() instanceof ActionBarContainer) {
            return (ActionBarContainer) mActionBar.getCustomView();
        }
        ActionBarContainer container = new ActionBarContainer(mActionBar.getThemedContext());
        mActionBar.setCustomView(container, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        mActionBar.setDisplayShowCustomEnabled(true);
        return container;
    }

    /** Shows only the custom container: no title, icon or home button of the platform bar. */
    public void switchContainer() {
        getCustomContainer();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /** The kit's own landscape bar layout does not exist here; the platform bar is kept as it is. */
    public void enableHTCLandscape(boolean enable) {
    }

    /** A transparent bar, or back to the background of the activity theme's action bar style. */
    public void setTransparentEnabled(boolean enable) {
        if (enable) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            TypedArray style = mActivity.obtainStyledAttributes(null, new int[] {android.R.attr.background},
                    android.R.attr.actionBarStyle, 0);
            mActionBar.setBackgroundDrawable(style.getDrawable(0));
            style.recycle();
        }
    }
}

// Stand-in for the HTC UI kit's com.htc.widget.ActionBarContainer: the action bar's custom view, a
// horizontal LinearLayout with a back-up button and left, center and right areas. Written from how
// this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActionBarContainer extends LinearLayout {

    /** Layout params for views added to the container's areas; they keep their margins. */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final ImageButton mBackUp;
    private final LinearLayout mLeft;
    private final LinearLayout mCenter;
    private final LinearLayout mRight;

    public ActionBarContainer(Context context) {
        super(context);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        mBackUp = new ImageButton(context);
        TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        mBackUp.setImageDrawable(theme.getDrawable(0));
        theme.recycle();
        mBackUp.setVisibility(GONE);
        mLeft = new LinearLayout(context);
        mCenter = new LinearLayout(context);
        mRight = new LinearLayout(context);
        addView(mBackUp);
        addView(mLeft);
        addView(mCenter, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(mRight);
    }

    public void setBackUpEnabled(boolean enabled) {
        mBackUp.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        mBackUp.setOnClickListener(listener);
    }

    public void addLeftView(View view) {
        mLeft.addView(view);
    }

    public void addCenterView(View view) {
        mCenter.addView(view);
    }

    public void addRightView(View view) {
        mRight.addView(view);
    }

    /** Removes a view added to any of the areas. */
    @Override
    public void removeView(View view) {
        // The overridden method searches only the three area layouts and never calls the
        // LinearLayout version, so a direct child such as the back-up button is not removed,
        // unlike LinearLayout.removeView.
        mLeft.removeView(view);
        mCenter.removeView(view);
        mRight.removeView(view);
    }
}

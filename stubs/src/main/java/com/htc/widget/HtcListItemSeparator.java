// Stand-in for the HTC UI kit's com.htc.widget.HtcListItemSeparator: a list section header with
// indexed text slots and icon slots, here a horizontal LinearLayout of two TextViews and two
// ImageViews. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItemSeparator extends LinearLayout {

    private final TextView[] mTexts = new TextView[2];
    private final ImageView[] mIcons = new ImageView[2];

    public HtcListItemSeparator(Context context) {
        this(context, null);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < mTexts.length; i++) {
            mTexts[i] = new TextView(context);
            addView(mTexts[i]);
        }
        for (int i = 0; i < mIcons.length; i++) {
            mIcons[i] = new ImageView(context);
            addView(mIcons[i]);
        }
    }

    public void setText(int index, String text) {
        mTexts[index].setText(text);
    }

    public void setText(int index, int resId) {
        mTexts[index].setText(resId);
    }

    public void setIcon(int index, Drawable icon) {
        mIcons[index].setImageDrawable(icon);
    }

    /** The view showing icon slot index. */
    public ImageView getIcon(int index) {
        return mIcons[index];
    }

    /** The kit's header styles are not available here; the separator keeps its one plain look. */
    public void setBackgroundStyle(int style) {
    }
}

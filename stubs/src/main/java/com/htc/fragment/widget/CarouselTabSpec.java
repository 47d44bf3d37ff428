// Stand-in for the HTC UI kit's com.htc.fragment.widget.CarouselTabSpec: describes one tab of a
// CarouselHost (tag, label, icons, the fragment class it shows and that fragment's arguments).
// Written from how this app uses it (no vendor code).
package com.htc.fragment.widget;

import android.os.Bundle;

public class CarouselTabSpec {

    final String mTag;
    final int mLabelResId;
    final String mFragmentClassName;
    Bundle mArguments;

    /**
     * The icons are kept by the kit for its tab look; this plain host shows labels only, and
     * loads the fragment class with the activity's class loader, so packageName is not needed.
     */
    public CarouselTabSpec(String tag, int labelResId, int icon, int iconFocused, int iconPressed,
            String packageName, String fragmentClassName) {
        mTag = tag;
        mLabelResId = labelResId;
        mFragmentClassName = fragmentClassName;
    }

    public CarouselTabSpec setArguments(Bundle arguments) {
        mArguments = arguments;
        return this;
    }

    /** The kit's tab states have no meaning for this plain host. */
    public void setState(int state) {
    }
}

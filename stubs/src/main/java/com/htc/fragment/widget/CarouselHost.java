// Stand-in for the HTC UI kit's com.htc.fragment.widget.CarouselHost: a tab host, here a vertical
// LinearLayout with a row of tab labels (each with an optional count) over a content area. Each
// tab shows its fragment class in the content area, through the activity's FragmentManager, the
// way the platform's FragmentTabHost does. Written from how this app uses it (no vendor code).
package com.htc.fragment.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CarouselHost extends LinearLayout {

    private static class Tab {
        final CarouselTabSpec spec;
        final String label;
        final TextView count;
        final LinearLayout view;
        Fragment fragment;

        Tab(CarouselTabSpec spec, String label, TextView count, LinearLayout view) {
            this.spec = spec;
            this.label = label;
            this.count = count;
            this.view = view;
        }
    }

    private final List<Tab> mTabs = new ArrayList<Tab>();
    private final LinearLayout mTabRow;
    private FragmentManager mFragmentManager;
    private Tab mCurrent;

    public CarouselHost(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTabRow = new LinearLayout(context);
        mTabRow.setId(android.R.id.tabs);
        addView(mTabRow);
        // A fixed id, so tab fragments the activity restores find their container again.
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Adds a tab; the first tab added is shown. */
    public void addTab(Activity activity, CarouselTabSpec spec) {
        mFragmentManager = activity.getFragmentManager();
        Context context = getContext();
        TextView label = new TextView(context);
        label.setText(spec.mLabelResId);
        TextView count = new TextView(context);
        count.setVisibility(GONE);
        LinearLayout view = new LinearLayout(context);
        view.addView(label);
        view.addView(count);
        mTabRow.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        final Tab tab = new Tab(spec, context.getString(spec.mLabelResId), count, view);
        view.setOnClickListener(v -> show(tab));
        mTabs.add(tab);
        // A fragment of this tag left from before (restored by the activity) is reused.
        tab.fragment = mFragmentManager.findFragmentByTag(spec.mTag);
        if (mCurrent == null) {
            show(tab);
        } else if (tab.fragment != null && !tab.fragment.isDetached()) {
            mFragmentManager.beginTransaction().detach(tab.fragment).commit();
        }
    }

    /** Shows the tab with this tag; a tab's label is accepted too. */
    public void setCurrentTabByTag(String tag) {
        for (Tab tab : mTabs) {
            if (tab.spec.mTag.equals(tag)) {
                show(tab);
                return;
            }
        }
        Tab tab = findByLabel(tag);
        if (tab != null) {
            show(tab);
        }
    }

    public void setCountVisibility(String label, boolean visible) {
        Tab tab = findByLabel(label);
        if (tab != null) {
            tab.count.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setCountText(String label, String text) {
        Tab tab = findByLabel(label);
        if (tab != null) {
            tab.count.setText(text);
        }
    }

    /** Removes every tab, with the tab fragments. */
    @Override
    public void removeAllViews() {
        if (mFragmentManager != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (Tab tab : mTabs) {
                if (tab.fragment != null) {
                    ft.remove(tab.fragment);
                }
            }
            ft.commitAllowingStateLoss();
        }
        mTabs.clear();
        mCurrent = null;
        mTabRow.removeAllViews();
    }

    private Tab findByLabel(String label) {
        for (Tab tab : mTabs) {
            if (tab.label.equals(label)) {
                return tab;
            }
        }
        return null;
    }

    private void show(Tab tab) {
        if (tab == mCurrent) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mCurrent != null && mCurrent.fragment != null) {
            ft.detach(mCurrent.fragment);
        }
        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(getContext(), tab.spec.mFragmentClassName, tab.spec.mArguments);
            ft.add(android.R.id.tabcontent, tab.fragment, tab.spec.mTag);
        } else {
            ft.attach(tab.fragment);
        }
        ft.commit();
        mCurrent = tab;
        for (Tab t : mTabs) {
            t.view.setSelected(t == tab);
        }
    }
}

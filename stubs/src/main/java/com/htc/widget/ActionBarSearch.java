// Stand-in for the HTC UI kit's com.htc.widget.ActionBarSearch: an action bar search field, here a
// horizontal LinearLayout with an AutoCompleteTextView, a small progress spinner and a clear button
// that empties the field. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ActionBarSearch extends LinearLayout {

    private final AutoCompleteTextView mText;
    private final ProgressBar mProgress;
    private final ImageButton mClear;

    public ActionBarSearch(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        mText = new AutoCompleteTextView(context);
        mText.setSingleLine();
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(INVISIBLE);
        mClear = new ImageButton(context);
        mClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClear.setOnClickListener(v -> mText.setText(""));
        addView(mText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mProgress);
        addView(mClear);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return mText;
    }

    public void setClearIconVisibility(int visibility) {
        mClear.setVisibility(visibility);
    }

    public void setProgressVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }
}

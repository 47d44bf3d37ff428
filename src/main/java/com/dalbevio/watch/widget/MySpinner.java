/*
 * A spinner whose click opens the date picker of the EditCard given to init, in place of a
 * dropdown; init must run before the first click, since activity starts unset.
 */
package com.dalbevio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.widget.HtcSpinner;
import com.dalbevio.watch.account.EditCard;

public class MySpinner extends HtcSpinner
{

    public MySpinner(Context context)
    {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attr)
    {
        super(context, attr);
    }
    private EditCard activity;
    private int mDay;
    private int mMonth;
    private int mYear;
    public boolean performClick() {
        activity.showDatePicker();
        return true;
    }
    public void init(EditCard _activity) {
        activity = _activity;
    }
}

// Stand-in for the HTC framework's com.htc.app.HtcProgressDialog: a plain ProgressDialog. Written
// from how this app uses it (no vendor code).
package com.htc.app;

import android.app.ProgressDialog;
import android.content.Context;

public class HtcProgressDialog extends ProgressDialog {

    public HtcProgressDialog(Context context) {
        super(context);
    }
}

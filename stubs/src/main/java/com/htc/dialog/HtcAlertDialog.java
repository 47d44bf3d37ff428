// Stand-in for the HTC framework's com.htc.dialog.HtcAlertDialog: a plain AlertDialog with a
// Builder that also takes a Linkify mask for the message. Written from how this app uses it (no
// vendor code).
package com.htc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * The Builder writes straight into one dialog made in its constructor, so create returns that same
 * instance every time. When setMessage with a Linkify mask finds links, onCreate gives the message
 * view a LinkMovementMethod.
 */
public class HtcAlertDialog extends AlertDialog {

    private boolean mLinkedMessage;

    protected HtcAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mLinkedMessage) {
            ((TextView) findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static class Builder {
        private final Context mContext;
        private final HtcAlertDialog mDialog;

        public Builder(Context context) {
            mContext = context;
            mDialog = new HtcAlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mDialog.setMessage(message);
            return this;
        }

        /** The message with links added for the given android.text.util.Linkify mask. */
        public Builder setMessage(CharSequence message, int linkifyMask) {
            SpannableString linked = new SpannableString(message);
            mDialog.mLinkedMessage = Linkify.addLinks(linked, linkifyMask);
            return setMessage(linked);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, mContext.getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, mContext.getText(textId), listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mDialog.setOnKeyListener(listener);
            return this;
        }

        public HtcAlertDialog create() {
            return mDialog;
        }
    }
}

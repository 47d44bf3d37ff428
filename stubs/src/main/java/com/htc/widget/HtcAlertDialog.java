// Stand-in for the HTC UI kit's com.htc.widget.HtcAlertDialog: a plain AlertDialog with a Builder
// that also takes a Linkify mask for the message. Written from how this app uses it (no vendor
// code).
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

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

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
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

        public Builder setView(View view) {
            mDialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mDialog.setOnKeyListener(listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mDialog.setOnCancelListener(listener);
            return this;
        }

        public HtcAlertDialog create() {
            // The one dialog made in the Builder's constructor is returned, so a second create()
            // gives the same instance with every earlier setting, unlike the platform's
            // AlertDialog.Builder, which builds a new dialog on each call.
            return mDialog;
        }
    }
}

/*
 * Builds one of two alert dialogs for an activity by numeric id and keeps it in mDialog, so show()
 * must follow createDialog() to display it. The Wi-Fi dialog offers to open the system Wi-Fi
 * settings and finishes the activity on key presses, while the renderer-search timeout dialog only
 * dismisses itself. Both attach a key listener that acts on key-down events and on action value
 * 128.
 */
package com.dalbevio.watch.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.htc.widget.HtcAlertDialog;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;

public class DialogHelper {
	
	private static final String TAG = "DialogHelper";
	/**
	 * The activity supplies the builder context and the message strings, and is the one started
	 * from or finished by the dialogs' handlers; mDialog holds the dialog last built by
	 * createDialog.
	 */
	protected Activity mActivity = null;
	protected Dialog mDialog = null;
	
    public static final int DIALOG_WIFI_REQUIRED = 1;
    public static final int DIALOG_REFRESH_MIRROR_DMR_ERROR = 2;
	
    public DialogHelper(Activity act) {
        mActivity = act;
    }	
    
    /**
     * Returns the new dialog without showing it; an unsupported id only logs a warning and returns
     * whatever mDialog already held, which is null if no dialog was built before.
     */
    public Dialog createDialog(int id) {
        HtcAlertDialog.Builder builder = new  HtcAlertDialog.Builder(mActivity);
        switch(id) {
            case DIALOG_WIFI_REQUIRED:
                builder.setTitle(R.string.error_no_network_title)
                    .setMessage(mActivity.getString(R.string.need_wifi_to_download_title))
                    .setPositiveButton(R.string.setting_button_label, 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Dismisses first, then opens the Wi-Fi settings screen; any
                                // exception from starting it, such as no activity handling the
                                // action, is caught and printed so the click does not crash the
                                // app.
                                dialog.dismiss();
                                try {
                                    Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    if (i != null) {
                                        mActivity.startActivity(i);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    )
                    .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }

                        }
                    )
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                Log.d(TAG, "" + event.getAction());
                                // Acts only on key-down or action value 128; every key then
                                // finishes the activity, but only the close, search, back and menu
                                // keys return true to consume the event, while others return false
                                // and reach the dialog's default handling.
                                if (event.getAction() == KeyEvent.ACTION_DOWN ||
                                    event.getAction() == 128) {
                                    if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE ||
                                        keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK ||
                                        keyCode == KeyEvent.KEYCODE_MENU ) {
                                        mActivity.finish();
                                        return true;
                                    } else {
                                        mActivity.finish();
                                    }
                                }
                                return false;
                            }
                        });
                mDialog = builder.create();
                break;

            case DIALOG_REFRESH_MIRROR_DMR_ERROR:
                builder.setTitle(R.string.mirror_dmr_searching_timeout_title)
                    .setMessage(mActivity.getString(R.string.mirror_dmr_searching_timeout_dialog))
                    .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }

                        }
                    )
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                Log.d(TAG, "" + event.getAction());
                                // Same key filter as the Wi-Fi dialog, but here a key dismisses
                                // only the dialog and leaves the activity running; again only the
                                // four listed keys are consumed.
                                if (event.getAction() == KeyEvent.ACTION_DOWN ||
                                    event.getAction() == 128) {
                                    if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE ||
                                        keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK ||
                                        keyCode == KeyEvent.KEYCODE_MENU ) {
                                        dialog.dismiss();
                                        return true;
                                    } else {
                                    	dialog.dismiss();
                                    }
                                }
                                return false;
                            }
                        });
                mDialog = builder.create();
                break;
                
            default:
                android.util.Log.w(TAG, "dialog id is not supported.");
                break;
        }
        
        return mDialog;
    }
    
    public void show() {
        // Shows the last dialog built; called before any createDialog succeeds, it only logs a
        // warning, and that message always prints null.
        if (mDialog != null) {
            mDialog.show();
        } else {
            android.util.Log.w(TAG, "there's no dialog to show. mDialog = " + mDialog);
        }
    }
    

}

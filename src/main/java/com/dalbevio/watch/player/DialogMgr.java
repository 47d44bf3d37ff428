/*
 * Manages one alert dialog and one progress dialog for the player. Each builder method drops any
 * progress or alert dialog already held, builds a new alert, stops outside touches from closing
 * it, and shows it through showDialog. Cancelling an alert runs the same callback as its negative
 * button, or its only callback for the one-button form. The progress dialog object is reused
 * across calls until dismissProgressDialog clears it, while each builder call creates a new alert.
 */
package com.dalbevio.watch.player;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.htc.app.HtcProgressDialog;
import com.htc.widget.HtcAlertDialog;

public class DialogMgr {
	
	/**
	 * Current alert, set by each builder. It is cleared by dismissDialog, or when showing fails
	 * with a bad window token.
	 */
	private HtcAlertDialog mErrorDialog = null;
	/**
	 * Stays set between createProgressDialog calls so the same dialog can be shown again with a
	 * new message.
	 */
	private HtcProgressDialog mProgressDialog = null;
	
	/**
	 * Button and cancel callback. Every call site checks for null first, so callers may pass null
	 * for any button.
	 */
	public interface DialogCB {
		public void onClick();
	}
	
	/**
	 * Acts only while the dialog is showing, so a hidden but live progress dialog keeps its
	 * reference and is reused. The finally block clears the reference even when dismiss throws, so
	 * the next create builds a fresh dialog.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null  &&  mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			} finally {
				mProgressDialog = null;
			}
		}
	}
	
	/**
	 * Unlike the progress version, this does not check isShowing. It clears the reference even for
	 * an alert that was never shown.
	 */
	public void dismissDialog() {
		if (mErrorDialog != null) {
			try {
				mErrorDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				mErrorDialog = null;
			}
		}
	}
	
	/**
	 * Showing throws BadTokenException when the context's window is no longer valid. Dropping the
	 * reference then makes a later dismissDialog do nothing.
	 */
	public void showDialog() {
		if (mErrorDialog != null) {
			try {
				mErrorDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				mErrorDialog = null;
			}
		}
	}	
	
	/**
	 * A null context returns with no change. When a dialog already exists, the context argument is
	 * not used, so the dialog stays bound to the context it was first built with. Exceptions are
	 * logged, not rethrown, and the reference is kept.
	 */
	public void createProgressDialog(Context context, String message) {
		
		if (context == null) {
			return;
		}
		
		try{
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				mProgressDialog.setMessage(message);
				mProgressDialog.show();
				
			} else {
				
				mProgressDialog = new HtcProgressDialog(context);
				mProgressDialog.setMessage(message);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void create2ButtonDialogWithCustomView(Context context, int titleId,
			int positiveId, final DialogCB positiveCB, int negativeId,
			final DialogCB nagativeCB, View customView) {
		
		if (context == null) {
			return;
		}
		
		// Clearing both dialogs first leaves only the new alert on screen and releases the
		// previous alert before mErrorDialog is overwritten.
		dismissProgressDialog();
		dismissDialog();
		
		mErrorDialog = new HtcAlertDialog.Builder(context)
		                .setTitle(titleId)
		                .setView(customView)
		                .setOnCancelListener(new DialogInterface.OnCancelListener() {
		                	@Override
		                	public void onCancel(DialogInterface dialog) {
		                		if (nagativeCB != null) {
		                			nagativeCB.onClick();
		                		}
		                	}
		                })
		                .setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
		                	@Override
		                	public void onClick(DialogInterface dialog, int whichButton) {
		                		if (positiveCB != null) {
		                			positiveCB.onClick();
		                		}
		                	}
		                })
		                .setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
		                	@Override
		                	public void onClick(DialogInterface dialog, int whichButton) {
		                		if (nagativeCB != null) {
		                			nagativeCB.onClick();
		                		}
		                	}
		                })
		                .create();
		
		// With outside touches ignored, the dialog closes only through a button, a cancel or
		// dismissDialog.
		mErrorDialog.setCanceledOnTouchOutside(false);
		showDialog();
	}
	
	
	/**
	 * Same flow as the custom-view builder, except the body is a plain message string.
	 */
	public void create2ButtonDialog(Context context, int titleId, String message,
			int positiveId, final DialogCB positiveCB, int negativeId,
			final DialogCB nagativeCB) {
		
		if (context == null) {
			return;
		}
		
		dismissProgressDialog();
		dismissDialog();
		
		mErrorDialog = new HtcAlertDialog.Builder(context)
		                .setTitle(titleId)
		                .setMessage(message)
		                .setOnCancelListener(new DialogInterface.OnCancelListener() {
		                	@Override
		                	public void onCancel(DialogInterface dialog) {
		                		if (nagativeCB != null) {
		                			nagativeCB.onClick();
		                		}
		                	}
		                })
		                .setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
		                	@Override
		                	public void onClick(DialogInterface dialog, int whichButton) {
		                		if (positiveCB != null) {
		                			positiveCB.onClick();
		                		}
		                	}
		                })
		                .setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
		                	@Override
		                	public void onClick(DialogInterface dialog, int whichButton) {
		                		if (nagativeCB != null) {
		                			nagativeCB.onClick();
		                		}
		                	}
		                })
		                .create();
		
		mErrorDialog.setCanceledOnTouchOutside(false);
		showDialog();
	}
	
	/**
	 * Resolves the message resource to text and hands off to the String overload, which does the
	 * null-context check.
	 */
	public void create1ButtonDialog(Context context, int titleId, int msgID,
			int id, final DialogCB CB) {
		String msg = context.getResources().getString(msgID);
		create1ButtonDialog(context, titleId, msg, id, CB);
	}
	
	
	/**
	 * Has a single neutral button, and its callback also handles cancel.
	 */
	public void create1ButtonDialog(Context context, int titleId, String message,
			int id, final DialogCB CB) {
		
		if (context == null) {
			return;
		}
		
		dismissProgressDialog();
		dismissDialog();
		
		mErrorDialog = new HtcAlertDialog.Builder(context)
						.setTitle(titleId)
						.setMessage(message)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
		                	@Override
		                	public void onCancel(DialogInterface dialog) {
		                		if (CB != null) {
		                			CB.onClick();
		                		}
		                	}
		                })
		                .setNeutralButton(id, new DialogInterface.OnClickListener() {
		                	@Override
		                	public void onClick(DialogInterface dialog, int whichButton) {
		                		if (CB != null) {
		                			CB.onClick();
		                		}
		                	}
		                })
						.create();
		
		mErrorDialog.setCanceledOnTouchOutside(false);
		showDialog();
	}
}

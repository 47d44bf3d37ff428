/*
 * Shows a parental-controls alert whose text comes from the stored user explanation, parsed as
 * HTML with links made clickable. The OK button finishes the activity, which has no other UI. The
 * key listener consumes the down events of back, menu, search and media-close, so those keys
 * cannot dismiss the dialog and OK is the normal way out.
 */
package com.dalbevio.watch.dispatcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.dialog.HtcAlertDialog;
import com.htc.htcjavaflag.HtcBuildFlag;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.watch.R;

public class ShowParentalDialogAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from preferences each time, so changes to the explanation take effect on the next
		// block.
		String PCMsg = PreferenceUtils.getParentalControlsUserExplanation(getApplicationContext());
		if(HtcBuildFlag.Htc_DEBUG_flag) Log.d("Watch", "parental control.." + PCMsg);
		
		// User explanation should be an HTML string
		CharSequence dlgMsg = Html.fromHtml(PCMsg);

		HtcAlertDialog dlg = new HtcAlertDialog.Builder(this)
			.setTitle(getString(R.string.parental_controls))
			.setMessage(dlgMsg, Linkify.ALL)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which)
				{
					Log.d("Watch", "Prnt ctrl dlg onclick");
					
					// Finishing the host activity also removes the dialog, returning the user to
					// the screen beneath.
					ShowParentalDialogAct.this.finish();
				}
				})
			.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					Log.d("Watch", "ShowParentalDialog event.getAction()" + event.getAction());
					

					// Returning true consumes the event. Up events and all other keys return false
					// and keep their default dialog handling.
					return ((event.getAction() == KeyEvent.ACTION_DOWN 
							|| event.getAction() == 0x80 ) 
							&&
						   ( keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE 
								|| keyCode == KeyEvent.KEYCODE_MENU 
								|| keyCode == KeyEvent.KEYCODE_BACK 
								|| keyCode == KeyEvent.KEYCODE_SEARCH ));		
				}
			
			})
			.create();

		dlg.show();

	}

}

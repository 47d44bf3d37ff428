/*
 * Hosts a Payment fragment in a full-screen frame built in code, added with the intent extras on a
 * fresh start. After a configuration change it re-enables that fragment's left button.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalbevio.watch.view.Payment;

public class PaymentAct extends Activity {
	private static final int MAIN_ID = 10000;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			Fragment f = fm.findFragmentById(fid);
			if (f != null) {
                ((Payment) f).enableLeftButton();
            }
		}
	}

	/**
	 * Container id used by the lookup in onConfigurationChanged.
	 */
	public int fid;

    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout0 = new FrameLayout(this);
		layout0.setId(MAIN_ID);
		setContentView(layout0, new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (savedInstanceState != null) {

		} else {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			Fragment m_fgm = new Payment();
			// Arguments must be set before the fragment is committed; missing extras become an
			// empty Bundle.
			m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle()
					: getIntent().getExtras());

			ft.add(MAIN_ID, m_fgm);
			ft.commit();
		}
    }
	 
}

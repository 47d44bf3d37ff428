/*
 * Hosts a MyPurchasedFgm in a full-screen frame created in code. On a fresh start it is built by
 * reflection, given the launching intent's extras, and added. On recreation nothing is added,
 * because the FragmentManager restores it.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalbevio.watch.view.MyPurchasedFgm;

public class MyPurchasedAct extends Activity {
	public static final int MAIN_ID = 10000;

	private Fragment m_fgm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout0 = new FrameLayout(this);
		// Fixed id so that the add transaction and later state restore both locate this frame.
		layout0.setId(MAIN_ID);
		setContentView(layout0, new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (savedInstanceState != null) {

		} else {

			FragmentManager fm = this.getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();

				try {
					m_fgm = (Fragment) Class.forName(
							MyPurchasedFgm.class.getName()).newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				if (m_fgm != null && ft != null) {
					// Missing extras become an empty Bundle, so getArguments in the fragment is
					// not null.
					m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());

					ft.add(MAIN_ID, m_fgm);
					ft.commit();

				}
			}
		}
	}

}

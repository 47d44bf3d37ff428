/*
 * Hosts a GenreSpreadFgm in a full-screen frame created in code. On a fresh start it hands the
 * fragment the intent extras as arguments, and it sends search requests to SearchAct.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbevio.watch.view.GenreSpreadFgm;

public class GenreSpreadAct extends Activity {
	public static final int MAIN_ID = 10000;

	private Fragment m_fgm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout0 = new FrameLayout(this);
		layout0.setId(MAIN_ID);
		setContentView(layout0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (savedInstanceState != null) {

		} else {

			FragmentManager fm = this.getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();

				try {
					// The fragment is built by reflection through its public no-arg constructor.
					// Any of the caught exceptions leaves m_fgm null, so no transaction is
					// committed and the frame stays empty.
					m_fgm = (Fragment) Class.forName(
							GenreSpreadFgm.class.getName()).newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				if (m_fgm != null && ft != null) {
					m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());

					ft.add(MAIN_ID, m_fgm);
					ft.commit();

				}
			}
		}
	}
	
    @Override
    public boolean onSearchRequested() {
        Intent it = new Intent(this,SearchAct.class);
        startActivity(it);
        return true;
    }

}

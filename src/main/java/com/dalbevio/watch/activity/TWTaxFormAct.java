/*
 * Hosts a single TWTaxForm fragment in a full-screen FrameLayout built in code, and hands it the
 * launching intent's extras as its arguments.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalbevio.watch.account.TWTaxForm;

public class TWTaxFormAct extends Activity {
	public static final int MAIN_ID=10000;
	private Fragment m_fgm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		FrameLayout layout=null;
		layout=new FrameLayout(this);
		layout.setId(MAIN_ID);
		setContentView(layout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		// This runs only on a fresh start, because after recreation the fragment manager restores
		// the earlier fragment into the same container id, and adding another would stack a second
		// one.
		if(savedInstanceState==null){
			FragmentManager fgm_manager=null;
			FragmentTransaction fgm_trans=null;
			fgm_manager = getFragmentManager();
			if (fgm_manager != null) {
				fgm_trans = fgm_manager.beginTransaction();
			}else{
				return;
			}
			try {
				// Any reflection failure is only printed and leaves m_fgm null, so no transaction
				// is committed.
				m_fgm=(Fragment)Class.forName(TWTaxForm.class.getName()).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (m_fgm!=null&&fgm_trans != null) {
				Bundle args;
				// An empty Bundle is used when there are no extras, so the fragment always
				// receives arguments.
				if (getIntent().getExtras() == null)
					args = new Bundle();
				else
					args = getIntent().getExtras();
				m_fgm.setArguments(args);
				fgm_trans.add(MAIN_ID, m_fgm);
				fgm_trans.commit();
			}
		}
	}

}

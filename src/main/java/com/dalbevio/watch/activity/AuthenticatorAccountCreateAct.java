/*
 * Hosts the AuthenticatorAccountCreate fragment full screen. It builds a bare FrameLayout as the
 * content view and, on first creation only, adds a reflectively created instance with the
 * launching intent's extras as arguments.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbevio.watch.authentication.AuthenticatorAccountCreate;

public class AuthenticatorAccountCreateAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    public static final int    MAIN_ID           = 10000;

    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;

    // --- Methods --------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The fixed id 10000 is the container id handed to fragmentTransaction.add below; the
        // fragment manager also uses it to put a restored fragment back in place.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // After a configuration change the fragment manager re-attaches the fragment it saved, so
        // adding another here would show two.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // Class.forName on the class's own name followed by newInstance needs a public
                    // no-argument constructor.
                    m_fgm = (Fragment) (Class.forName(AuthenticatorAccountCreate.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // If creation fails, m_fgm stays null, the guard below skips the transaction,
                    // and the screen stays empty.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // An empty Bundle stands in for missing extras, so the fragment never receives
                    // null arguments.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    fragmentTransaction.commit();
                }
            }
        }
    }
}

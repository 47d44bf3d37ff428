/*
 * Displays the AuthenticatorAccountWelcome fragment filling a code-built FrameLayout. The fragment
 * is created by reflection on a first launch only, and the intent's extras are passed on as its
 * arguments.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbevio.watch.authentication.AuthenticatorAccountWelcome;

public class AuthenticatorAccountWelcomeAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    public static final int    MAIN_ID           = 10000;
    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;
    // --- Methods --------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // transaction.add below targets this same id, so the fragment lands inside this frame.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // On a restore the saved fragment is re-attached automatically, so only a fresh start
        // creates one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // Creating the class through Class.forName requires a public no-argument
                    // constructor on it.
                    m_fgm = (Fragment) (Class.forName(AuthenticatorAccountWelcome.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // A failed creation is only printed; m_fgm remains null and the frame stays
                    // blank.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // The fragment receives the intent's extras, or an empty Bundle when there are
                    // none.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // The transaction is scheduled rather than executed here, and it completes on
                    // the main thread after onCreate.
                    fragmentTransaction.commit();
                }
            }
        }
    }
}

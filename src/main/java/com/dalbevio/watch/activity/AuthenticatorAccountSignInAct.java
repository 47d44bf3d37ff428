/*
 * Puts the AuthenticatorAccountSignIn fragment on screen in a FrameLayout built in code. The
 * fragment is created by reflection, added only on a fresh start, and given the starting intent's
 * extras as its arguments.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbevio.watch.authentication.AuthenticatorAccountSignIn;

public class AuthenticatorAccountSignInAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    public static final int    MAIN_ID           = 10000;

    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;

    // --- Methods --------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The content view and the fragment container share this id, 10000.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Skipped on recreation, when the fragment manager brings back the earlier fragment on its
        // own.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // newInstance calls the public no-argument constructor of the named class.
                    m_fgm = (Fragment) (Class.forName(AuthenticatorAccountSignIn.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // Errors are only printed; with m_fgm null, the activity shows an empty frame.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // Missing extras are replaced by an empty Bundle, so the fragment's arguments
                    // are never null.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // commit does not run the transaction at once; it is posted to the main thread
                    // and runs after onCreate.
                    fragmentTransaction.commit();
                }
            }
        }
    }
}

/*
 * Shows the AuthenticatorAccountOptions fragment as the whole screen, inside a FrameLayout made in
 * code, and creates and adds the fragment only when the activity is not being restored.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbevio.watch.authentication.AuthenticatorAccountOptions;

public class AuthenticatorAccountOptionsAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    public static final int        MAIN_ID           = 10000;

    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;

    // --- Methods --------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // This id links the container to the add call below and lets a restored fragment find its
        // container again.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Non-null state means the system is recreating the activity and will restore the fragment
        // it had added, so nothing is added twice.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // Reflective creation works only while the fragment class keeps a public
                    // constructor with no arguments.
                    m_fgm = (Fragment) (Class.forName(AuthenticatorAccountOptions.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // Any of these three exceptions leaves m_fgm null, and the check below then
                    // adds nothing.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // Intent extras become the fragment's arguments; without extras it gets an
                    // empty Bundle rather than null.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // The commit is queued on the main thread, so the fragment attaches after
                    // onCreate returns.
                    fragmentTransaction.commit();
                }
            }
        }
    }
}

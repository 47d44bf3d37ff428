/*
 * Shows the DownloadInterface fragment in a FrameLayout built in code; it is added once on a fresh
 * start, created by reflection, and gets the intent's extras as arguments.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbevio.watch.view.DownloadInterface;

public class DownloadInterfaceAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    public static final int    MAIN_ID           = 10000;

    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;

    // --- Methods --------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // This is the id the add call below targets, and the one a restored fragment is
        // re-attached to.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Saved state means the fragment is being restored, so only a fresh start creates and adds
        // one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // Needs a public no-argument constructor on DownloadInterface.
                    m_fgm = (Fragment) (Class.forName(DownloadInterface.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // Any of these failures leaves m_fgm null; the guard then skips the add,
                    // leaving an empty frame.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // With no extras, the fragment gets an empty Bundle rather than null.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // Applied later on the main thread, once onCreate has returned.
                    fragmentTransaction.commit();
                }
            }
        }
    }
}

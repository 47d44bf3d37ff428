/*
 * Hosts the CreateHtcVidStAccount fragment in a FrameLayout made in code; a reflectively created
 * instance is added on first launch, with the intent's extras as its arguments.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbevio.watch.account.CreateHtcVidStAccount;

public class CreateHtcVidStAccountAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    public static final int    MAIN_ID           = 10000;

    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;

    // --- Methods --------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // add() below refers to this id to place the fragment in the frame.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Recreation restores the previously added fragment, so this block runs only when there is
        // no saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // The named class needs a public no-argument constructor for newInstance to
                    // work.
                    m_fgm = (Fragment) (Class.forName(CreateHtcVidStAccount.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // Failures are printed only; m_fgm then stays null and the frame stays empty.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // An empty Bundle is used when the intent has no extras, so the arguments are
                    // never null.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // The transaction is posted to the main thread and takes effect after onCreate
                    // returns.
                    fragmentTransaction.commit();
                }
            }
        }
    }
}

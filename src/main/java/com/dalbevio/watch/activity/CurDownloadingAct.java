/*
 * Shows the CurDownloadingFgm fragment inside a FrameLayout built in code. The fragment is created
 * by reflection only on a fresh launch and receives the intent's extras as arguments. The search
 * key is redirected to SearchAct.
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

import com.dalbevio.watch.view.CurDownloadingFgm;

/**
 * start the cur downloading fragment
 *
 */
public class CurDownloadingAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    /** ID of main view in the layout. */
    public static final int    MAIN_ID           = 10000;

    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;

    // --- Methods --------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The fragment is added into the view with this id, and a restored fragment is put back
        // into it.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With saved state present, the fragment manager restores the earlier fragment, and adding
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // Works only while CurDownloadingFgm has a public constructor without
                    // arguments.
                    m_fgm = (Fragment) (Class.forName(CurDownloadingFgm.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // Each of these failures is just printed; m_fgm stays null and the guard below
                    // skips the add.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // When the intent carries no extras, an empty Bundle is passed instead of
                    // null.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // commit queues the transaction, and the fragment appears once the main thread
                    // runs it.
                    fragmentTransaction.commit();
                }
            }
        }
    }

    /**
     * Redirect the search request to the search activity
     */
    @Override
    public boolean onSearchRequested() {
        // fire search activity
        Intent searchIntent = new Intent(this, SearchAct.class);
        // SearchAct opens as its own activity, stacked above this screen.
        startActivity(searchIntent);
        // true marks the search request as consumed, so the system shows no search UI of its own.
        return true;
    }
}

/*
 * Puts the DelDownloadedCopiesFgm fragment in a FrameLayout built in code, creating it by
 * reflection and adding it only on a fresh launch with the intent's extras as arguments, and
 * routes the search key to SearchAct.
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

import com.dalbevio.watch.view.DelDownloadedCopiesFgm;

/**
 * start the delete downloaded copies fragment
 * 
 */
public class DelDownloadedCopiesAct extends Activity {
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
        // The add call below uses this id as its container, and so does the fragment manager when
        // restoring.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A recreated activity gets its old fragment back from the fragment manager, so only a
        // first launch adds one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // Reflection here depends on a public no-argument constructor in
                    // DelDownloadedCopiesFgm.
                    m_fgm = (Fragment) (Class.forName(DelDownloadedCopiesFgm.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // The exception is printed; with m_fgm left null, nothing is added and the
                    // frame stays blank.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // The fragment gets the intent's extras, or an empty Bundle in their place.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // The commit runs later on the main thread, not inside this call.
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
        // Opens SearchAct as a new activity over this one.
        startActivity(searchIntent);
        // Returning true tells the framework the request was handled, so the default search dialog
        // is not shown.
        return true;
    }
}

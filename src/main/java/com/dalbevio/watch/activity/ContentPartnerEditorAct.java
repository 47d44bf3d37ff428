/*
 * Shows the ContentPartnerEditorFgm fragment in a full-screen FrameLayout, adding it only on a
 * fresh start with the intent's extras as arguments, and sends the search key to SearchAct.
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

import com.dalbevio.watch.view.ContentPartnerEditorFgm;

public class ContentPartnerEditorAct extends Activity {
    // --- Constants ------------------------------------------------------------------------------------------------
    public static final int    MAIN_ID           = 10000;
    // --- Members --------------------------------------------------------------------------------------------------
    private Fragment           m_fgm             = null;
    // --- Methods --------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // This id is the container the add call below targets, and the one a restored fragment is
        // reattached to.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // When state is being restored, the fragment manager re-adds the old fragment, so a second
        // one is not created.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // The fragment class must keep a public constructor with no parameters for
                    // this to succeed.
                    m_fgm = (Fragment) (Class.forName(ContentPartnerEditorFgm.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // On failure m_fgm is still null, so the guard below adds nothing and the
                    // screen is empty.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // Missing extras become an empty Bundle, so getArguments in the fragment is
                    // not null.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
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
        // Starts SearchAct as a separate activity on top of this one.
        startActivity(searchIntent);
        // Returning true reports the request as handled, so no default search dialog appears.
        return true;
    }
}

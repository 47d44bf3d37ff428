/*
 * Fills the screen with a FrameLayout built in code and, on a first launch only, adds a
 * reflectively created DeviceFgm to it, with the launching intent's extras as the fragment's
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

import com.dalbevio.watch.view.DeviceFgm;

/**
 * start device fragment
 */
public class DeviceAct extends Activity {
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
        // The container id given here is the one used by the add call below and by fragment
        // restore.
        content.setId(MAIN_ID);
        setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // On recreation, the fragment manager brings back the earlier DeviceFgm, so adding here
        // would create a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // create a fragment instance
                try {
                    // newInstance requires DeviceFgm to have a public no-argument constructor.
                    m_fgm = (Fragment) (Class.forName(DeviceFgm.class.getName()).newInstance());
                } catch (InstantiationException e) {
                    // Creation errors are only printed; m_fgm stays null and no fragment is added.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (m_fgm != null && fragmentTransaction != null) {
                    // Extras pass through as arguments, replaced by an empty Bundle when absent.
                    m_fgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                    // add created fragment to container
                    fragmentTransaction.add(MAIN_ID, m_fgm);
                    // The transaction is queued and applied on the main thread after onCreate.
                    fragmentTransaction.commit();
                }
            }
        }
    }     
}

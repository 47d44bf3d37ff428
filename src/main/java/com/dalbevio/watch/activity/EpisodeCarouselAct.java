/*
 * Shows an episode carousel fragment beside a video-area fragment in the carousel_video layout.
 * Both are built from the launching intent on a fresh start and built again for each new intent.
 * m_fgm keeps the carousel fragment so that back presses and key events go to it first, with
 * normal handling as the fallback when it declines them.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalbevio.watch.R;
import com.dalbevio.watch.model.DualPanelCarouselFgmHelper;
import com.dalbevio.watch.view.EpisodeCarouselFgm;

public class EpisodeCarouselAct extends Activity {
    public static final int MAIN_ID = R.id.carousel_layout;
    private static final String TAG = FilmCarouselAct.class.getSimpleName();

    private Fragment m_fgm;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carousel_video);

        Log.d(TAG, "onCreate");
        if (savedInstanceState != null) {
            FragmentManager fm = getFragmentManager();
            // After recreation the framework has already restored the fragments, so only the
            // reference is looked up again, which keeps back and key routing working.
            m_fgm = fm.findFragmentById(R.id.carousel_layout);
        } else {
            replaceFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        replaceFragment(intent);
    }

    private void replaceFragment(Intent intent) {
        FragmentManager fm = this.getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            try {
                m_fgm = new EpisodeCarouselFgm();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "failed to new EpisodeCarouselFgm", e);
            }

            // Both replaces share one transaction, so the video area and the carousel change
            // together, and arguments are set before the commit.
            if (m_fgm != null && ft != null && intent != null) {
                EpisodeCarouselAct.VideosFragment videoFgm = new VideosFragment();

                ft.replace(R.id.video_layout, videoFgm);
                m_fgm.setArguments(intent.getExtras() == null ? new Bundle() : intent.getExtras());
                ft.replace(R.id.carousel_layout, m_fgm);
                ft.commit();
            }
        }
    }

    /**
     * Public and static with an implicit no-arg constructor so the framework can rebuild it from
     * saved state. Inflating with a null root ignores the layout attributes on the root of
     * video_area.
     */
    public static class VideosFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.video_area, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed only when the fragment implements the helper and returns true;
        // otherwise default back handling runs.
        if (m_fgm instanceof DualPanelCarouselFgmHelper) {
            if (((DualPanelCarouselFgmHelper) m_fgm).onHandleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "EpisodeCarouselAct dispatchKeyEvent");
        boolean isHandled = false;
        // The carousel fragment sees each key event first; when it returns true, the event stops
        // here and super.dispatchKeyEvent is skipped.
        if (m_fgm != null && m_fgm instanceof EpisodeCarouselFgm)
            if (((EpisodeCarouselFgm) m_fgm).dispatchKeyEvent(event)) {
                Log.d(TAG, "EpisodeCarouselAct FilmCarouselFgm gets dispatchKeyEvent");
                isHandled = true;
            }
        if (!isHandled) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

}

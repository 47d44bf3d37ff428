/*
 * Hosts a film carousel fragment and a video-area fragment in the carousel_video layout. Both are
 * built from the launching intent on a fresh start and built again on every new intent. m_fgm
 * holds the carousel fragment so back presses and key events reach it before the activity's
 * default handling.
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
import com.dalbevio.watch.view.FilmCarouselFgm;

public class FilmCarouselAct extends Activity {
	public static final int MAIN_ID = R.id.carousel_layout;
	private static final String TAG = FilmCarouselAct.class.getSimpleName();

	private Fragment m_fgm;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature can only be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carousel_video);

		Log.d(TAG, "onCreate");
		if (savedInstanceState != null) {
			FragmentManager fm = this.getFragmentManager();
			// Fragments come back from saved state by themselves; only the reference is recovered,
			// for back and key routing.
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
				m_fgm = new FilmCarouselFgm();
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "failed to new FilmCarouselFgm", e);
			}

			// One transaction carries both replaces, so the video area and the carousel switch
			// together.
			if (m_fgm != null && ft != null && intent != null) {
				VideosFragment videoFgm = new VideosFragment();

				ft.replace(R.id.video_layout, videoFgm);
				m_fgm.setArguments(intent.getExtras() == null ? new Bundle() : intent.getExtras());
				ft.replace(R.id.carousel_layout, m_fgm);
				ft.commit();
			}
		}

	}

	/**
	 * Public static with a default constructor, so the framework can rebuild it from saved state.
	 */
	public static class VideosFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.video_area, null);
		}
	}

	@Override
	public void onBackPressed() {
		// Falls through to default back handling unless the fragment is a
		// DualPanelCarouselFgmHelper that returns true.
		if (m_fgm instanceof DualPanelCarouselFgmHelper) {
			if (((DualPanelCarouselFgmHelper) m_fgm).onHandleBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "FilmCarouselAct dispatchKeyEvent");
		boolean isHandled = false;
		// When the fragment returns true, the event is consumed here and super.dispatchKeyEvent
		// never runs.
		if (m_fgm != null && m_fgm instanceof FilmCarouselFgm)
			if (((FilmCarouselFgm) m_fgm).dispatchKeyEvent(event)) {
				Log.d(TAG, "FilmCarouselAct FilmCarouselFgm gets dispatchKeyEvent");
				isHandled = true;
			}
		if (!isHandled) {
			return super.dispatchKeyEvent(event);
		} else {
			return true;
		}
	}

}

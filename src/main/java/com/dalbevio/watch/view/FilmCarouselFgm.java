/*
 * Movie carousel fragment built on DualPanelCarouselFgmHelper. It reports its DMC action, is not
 * an episode carousel and sets its group id to the my-movies title before base creation. On
 * activity creation it adds one MovieDetailFgm details tab with a count of 0 and restores a saved
 * tab tag.
 */
package com.dalbevio.watch.view;

import android.os.Bundle;
import android.util.Log;

import com.htc.fragment.widget.CarouselHost;
import com.htc.fragment.widget.CarouselTabSpec;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.DualPanelCarouselFgmHelper;
import com.dalbevio.watch.utilities.CommonUtils;

public class FilmCarouselFgm extends DualPanelCarouselFgmHelper {
	private final String LOG_TAG = "FilmCarouselFgm";

	@Override
	public String getDMCAction() {
		return "com.dalbevio.watch.FilmDMC";
	}

	@Override
	public boolean isEpisodeCarousel() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place while the base class runs
		// its onCreate.
		setGId(R.string.title_my_movies);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		CarouselHost mPanelHost = getCarouselHost();

		// Movie details
		Bundle details_bundle = new Bundle();
		mPanelHost.addTab(
			getActivity(),
			new CarouselTabSpec(
				TAB_TAG_STRING[0], TAB_TAG[0],
				34078811, 34078811,
				34078811, getActivity().getPackageName(), MovieDetailFgm.class.getName())
			.setArguments(details_bundle));

		// Unlike the episode carousel, this fragment requests no parent item and sets no tab
		// state.
		mPanelHost.setCountVisibility(getResources().getString(TAB_TAG[0]), true);
		mPanelHost.setCountText(getResources().getString(TAB_TAG[0]), new Integer(0).toString());

		// The saved tab is restored only when ISEMPTYSTR returns false for it.
		if (!CommonUtils.ISEMPTYSTR(mCurrTabTag)) {
			mPanelHost.setCurrentTabByTag(mCurrTabTag);
			Log.d(LOG_TAG, "setCurrentTabByTag = " + mCurrTabTag);
		}
	}
}

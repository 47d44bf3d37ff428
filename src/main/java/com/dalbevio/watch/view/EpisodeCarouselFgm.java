/*
 * Episode carousel fragment built on DualPanelCarouselFgmHelper. It reports its DMC action string,
 * identifies itself as an episode carousel, and, when an item id is set, requests the parent item
 * on activity creation. The parent result lands in getParentItemByItemIdTaskComplete, which
 * records success or failure and notifies the listener. A single details tab hosting
 * MovieDetailFgm is added with a count of 0, and then a saved tab tag is restored.
 */
package com.dalbevio.watch.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.fragment.widget.CarouselHost;
import com.htc.fragment.widget.CarouselTabSpec;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.model.DualPanelCarouselFgmHelper;
import com.dalbevio.watch.utilities.CommonUtils;

public class EpisodeCarouselFgm extends DualPanelCarouselFgmHelper {
	private final String LOG_TAG = "EpisodeCarouselFgm";

	@Override
	public String getDMCAction() {
		return "com.dalbevio.watch.EpisodeDMC";
	}
	
	@Override
	public boolean isEpisodeCarousel() {
		return true;
	}
	
	@Override
	protected void getParentItemByItemIdTaskComplete(ITaskResultSummary resultSummary){
		Log.d(LOG_TAG, "getParentItemByItemIdTaskComplete()+");
		// Reset first, so a failed or unexpected result leaves no stale parent from an earlier
		// request.
		mParentItem = null;
		if (resultSummary != null && resultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
			if (resultSummary.getContent() instanceof Item) {
				mParentItem = (Item) resultSummary.getContent();
			} else {
				Log.w(LOG_TAG, "getParentItemByItemIdTaskComplete, iTaskResultSummary.getContent() is not an expected object");
			}
		}
		
		// mIsGetParentFail is true exactly when no Item was obtained, whether from an error
		// result, a null summary or content of another type.
		if (mParentItem == null) {
			mIsGetParentFail = true;
		} else {
			mIsGetParentFail = false;
		}
		
		// The listener is notified in both cases and receives null on failure.
		if (mOnGetItemListener != null) {
			mOnGetItemListener.onGetParentItemComplete(mParentItem);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		android.util.Log.d(LOG_TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		CarouselHost mPanelHost = getCarouselHost();
		Context mContext = this.mContext;

		// An id of -1 skips the parent request, so no parent result follows from this call.
		if (mItemID != -1) {
			prepareParentItem(mItemID);
		}

		// TV Show details
		Bundle details_bundle = new Bundle();
		CarouselTabSpec carouselTabSpec_tag0 = new CarouselTabSpec(
				TAB_TAG_STRING[0], TAB_TAG[0], 34078811, 34078811,
				34078811, getActivity().getPackageName(),
				MovieDetailFgm.class.getName()).setArguments(details_bundle);
		carouselTabSpec_tag0.setState(101);
		mPanelHost.addTab(getActivity(), carouselTabSpec_tag0);
		mPanelHost.setCountVisibility(getResources().getString(TAB_TAG[0]),
				true);
		// The tab's count shows the text "0".
		mPanelHost.setCountText(getResources().getString(TAB_TAG[0]),
				new Integer(0).toString());

		// The saved tab is restored only when ISEMPTYSTR returns false for it, as the condition
		// stands.
		if (!CommonUtils.ISEMPTYSTR(mCurrTabTag)) {
			mPanelHost.setCurrentTabByTag(mCurrTabTag);
			android.util.Log.d(LOG_TAG, "setCurrentTabByTag = " + mCurrTabTag);
		}
	}
}

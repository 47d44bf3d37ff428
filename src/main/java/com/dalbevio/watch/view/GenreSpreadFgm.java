/*
 * Shows the rows of getMainsList as cover-and-title entries, under a horizontally scrolling header
 * of promotion covers. Row maps are read by ContentStoreProvider key strings, and isGroup tells
 * groups from videos by their category. open routes every tap, from the list or a cover: a group
 * opens another GenreSpreadAct, a TV show opens its first loaded season, and anything else goes to
 * postGeneralItemDetail. extendUpdateUi refreshes the list and rebuilds the covers, and it also
 * runs when TV show data loads.
 */
package com.dalbevio.watch.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListView;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.GenreSpreadAct;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.model.StoreFgmHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The videos of a store group (GenreSpreadAct, argument KEY_CATALOGGROUP_ID), each leading to
 * its detail page; a TV show leads to its season, a sub-group to its own videos. The group's
 * promotions head the list as a row of covers.
 */
public class GenreSpreadFgm extends StoreFgmHelper {

	private BaseAdapter mAdapter = null;
	private LinearLayout mPromotionsRow = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.base_listview, container, false);
		final HtcListView list = (HtcListView) root.findViewById(R.id.listView);
		HorizontalScrollView promotions = new HorizontalScrollView(mContext);
		mPromotionsRow = new LinearLayout(mContext);
		promotions.addView(mPromotionsRow);
		// The header is not selectable, but it still counts in click positions, hence the
		// subtraction in the click listener.
		list.addHeaderView(promotions, null, false);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// The adapter reads the base list on every call and keeps no copy of its own, so
				// it must be notified whenever that list changes.
				return getMainsList().size();
			}

			@Override
			public Object getItem(int position) {
				return getMainsList().get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is; every field is set again below.
				View row = convertView != null ? convertView
						: LayoutInflater.from(mContext).inflate(R.layout.video_group_list_item, parent, false);
				Map<String, Object> item = getMainsList().get(position);
				RemoteImageView image = (RemoteImageView) row.findViewById(R.id.remote_image);
				image.setURI((String) item.get("ContentStoreProvider.DB_ITEM_IMAGEURL"), 34078959, 0.5f);
				image.loadImage();
				HtcListItem2LineText text = (HtcListItem2LineText) row.findViewById(R.id.text);
				// Groups are titled by their group title key, and videos by their item title.
				text.setPrimaryText(isGroup(item) ? (String) item.get("ContentStoreProvider.DB_GROUP_TITLE")
						: (String) item.get("ContentStoreProvider.DB_ITEM_TITLE"));
				text.setSecondaryTextVisibility(View.GONE);
				return row;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
				// With one header, a tap on the first video arrives as position 1 and maps to
				// index 0.
				open(getMainsList().get(position - list.getHeaderViewsCount()));
			}
		});
		return root;
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		if (m_AbContainer != null) {
			m_AbContainer.setBackUpEnabled(true);
			m_AbContainer.setBackUpOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}
		if (getActivity().getActionBar() != null) {
			// The action bar title comes from the KEY_CATALOGGROUP_NAME argument.
			getActivity().getActionBar().setTitle(getArguments().getString("KEY_CATALOGGROUP_NAME"));
		}
	}

	/** Rows of groups carry their group type where rows of items carry their category. */
	private static boolean isGroup(Map<String, Object> row) {
		String category = (String) row.get("ContentStoreProvider.DB_ITEM_CATEGORY");
		// Any category other than film or tv counts as a group, including a missing category.
		return !"film".equals(category) && !"tv".equals(category);
	}

	private void open(Map<String, Object> row) {
		if (isGroup(row)) {
			nextGenrePage((Integer) row.get("ContentStoreProvider.DB_GROUP_ID_INDEX"),
					(String) row.get("ContentStoreProvider.DB_GROUP_TITLE"), mContext.getPackageName(),
					GenreSpreadAct.class.getName(), null);
			return;
		}
		if ("tv_show".equals(row.get("ContentStoreProvider.DB_ITEM_TYPE"))) {
			// a show opens no page of its own: its loaded season does
			List<Map<String, Object>> seasons = getSeasonItemsOfSeriesIDList().get(row.get("ContentStoreProvider.DB_ITEM_ID"));
			// If the show's seasons are not loaded yet, the tap is ignored. extendTvShowDataLoaded
			// refreshes the screen once the data arrives.
			if (seasons == null || seasons.isEmpty()) {
				return;
			}
			// Only the first season's row is opened.
			row = seasons.get(0);
		}
		postGeneralItemDetail((Integer) row.get("ContentStoreProvider.DB_ITEM_ID"), null,
				(String) row.get("ContentStoreProvider.DB_ITEM_TYPE"),
				(String) row.get("ContentStoreProvider.DB_ITEM_CATEGORY"), null,
				(String) row.get("ContentStoreProvider.DB_ITEM_TITLE"), null);
	}

	@Override
	protected void extendUpdateUi() {
		// Before the view exists both the adapter and mPromotionsRow are null, so nothing is
		// refreshed.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			updatePromotions();
		}
	}

	/** The main promotions, then the promotions, each cover leading to its page. */
	private void updatePromotions() {
		// The covers are cleared first so that repeated updates do not stack duplicates.
		mPromotionsRow.removeAllViews();
		// A new list is built so that addAll leaves the base main-promotions list unchanged.
		List<Map<String, Object>> promotions = new ArrayList<Map<String, Object>>(getMainPromotionsList());
		promotions.addAll(getPromotionsList());
		for (final Map<String, Object> promotion : promotions) {
			View tile = LayoutInflater.from(mContext).inflate(R.layout.base_gallery_item, mPromotionsRow, false);
			RemoteImageView image = (RemoteImageView) tile.findViewById(R.id.image);
			image.setURI((String) promotion.get("ContentStoreProvider.DB_ITEM_IMAGEURL"), 34078959, 0.85f);
			image.loadImage();
			((TextView) tile.findViewById(R.id.title)).setText((String) promotion.get("ContentStoreProvider.DB_ITEM_TITLE"));
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(promotion);
				}
			});
			mPromotionsRow.addView(tile);
		}
	}

	@Override
	protected void extendTvShowDataLoaded() {
		extendUpdateUi();
	}
}

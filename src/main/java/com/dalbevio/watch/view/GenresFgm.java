/*
 * Lists the groups of getMainsList through GenresFgmAdapter. A tap opens GenreSpreadAct for that
 * group via nextGenrePage, with the group's id and title. extendUpdateUi removes the video rows
 * from the base list before notifying the adapter, and the back-up button and title come from the
 * activity and its arguments.
 */
package com.dalbevio.watch.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.GenreSpreadAct;
import com.dalbevio.watch.adapters.GenresFgmAdapter;
import com.dalbevio.watch.model.StoreFgmHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * The genres of a store group (GenresAct, argument KEY_CATALOGGROUP_ID): a list of its groups,
 * each leading to the videos of that genre.
 */
public class GenresFgm extends StoreFgmHelper {

	private GenresFgmAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.base_listview, container, false);
		HtcListView list = (HtcListView) root.findViewById(R.id.listView);
		mAdapter = new GenresFgmAdapter(mContext, this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
				// The position indexes the already filtered base list, since the list has no
				// header views.
				Map<String, Object> group = getMainsList().get(position);
				nextGenrePage((Integer) group.get("ContentStoreProvider.DB_GROUP_ID_INDEX"),
						(String) group.get("ContentStoreProvider.DB_GROUP_TITLE"), mContext.getPackageName(),
						GenreSpreadAct.class.getName(), null);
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
			getActivity().getActionBar().setTitle(getArguments().getString("KEY_CATALOGGROUP_NAME"));
		}
	}

	/** Only the groups are genres: the group's own videos (rows with a film or tv category) are left out. */
	@Override
	protected void extendUpdateUi() {
		// The iterator's remove changes the base list in place, so anything else reading
		// getMainsList sees only groups. A row with no category is kept.
		for (Iterator<Map<String, Object>> it = getMainsList().iterator(); it.hasNext();) {
			Object category = it.next().get("ContentStoreProvider.DB_ITEM_CATEGORY");
			if ("film".equals(category) || "tv".equals(category)) {
				it.remove();
			}
		}
		// The filter runs even before the adapter exists; only the notify waits for it.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}

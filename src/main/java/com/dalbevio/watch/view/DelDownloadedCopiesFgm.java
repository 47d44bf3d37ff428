/*
 * Lists the user's licensed videos that have a copy on the device, split into a film section and a
 * TV section, and deletes the ones the user picks. Picks live in mSelected, which is written to
 * the instance bundle and read back in onCreate, so they survive recreation. Each resume fetches
 * the licence presentations, and the result lands in mUlps. updateRows then flattens mUlps into
 * the two item lists and rebuilds mRows, the row-kind list the adapter reads. Download-manager
 * events for finished downloads and deleted files post to notifyDataHasChangedHandler. Confirming
 * the delete dialog runs extendRemoveCancelFile, which acts on every pick, clears them and
 * rebuilds the rows.
 */
package com.dalbevio.watch.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.widget.HtcListView;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.engine.datatypes.UserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.DelDownloadedCopiesFgmAdapter;
import com.dalbevio.watch.model.DeleteItemsCache;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.utilities.ConfigKey;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.LayoutUtil;
import com.dalbevio.watch.utilities.PreloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Delete downloaded copies (DelDownloadedCopiesAct): the films and TV episodes that have a copy
 * on the device, in two grids. Taps pick several of them; Delete removes their files (a copy
 * still downloading is cancelled) after the delete dialog (25), and Cancel leaves.
 */
public class DelDownloadedCopiesFgm extends MediaStoreFgmHelper {

	/** Row kinds of DelDownloadedCopiesFgmAdapter. */
	private static final int ROW_MOVIE_SEPARATOR = 0;
	private static final int ROW_MOVIE_GRID = 1;
	private static final int ROW_TV_SEPARATOR = 2;
	private static final int ROW_TV_GRID = 3;

	/** ETAGs of the "additional videos" entries of the two sections. */
	private static final String DEL_ADD_MOVIE = "DEL_ADD_MOVIE";
	private static final String DEL_ADD_TV_SHOW = "DEL_ADD_TV_SHOW";

	/**
	 * One entry per list row: a separator, then one grid row per line of covers for each non-empty
	 * section. The adapter gets this same list instance, so the rows change by refilling it and
	 * calling notifyDataSetChanged.
	 */
	private final List<Integer> mRows = new ArrayList<Integer>();
	private final List<IUserLicensePresentation> mMovieItems = new ArrayList<IUserLicensePresentation>();
	private final List<IUserLicensePresentation> mTvItems = new ArrayList<IUserLicensePresentation>();
	/**
	 * Not final, because onCreate may replace it with the cache restored from the bundle.
	 */
	private DeleteItemsCache mSelected = new DeleteItemsCache();
	/**
	 * These flags are toggled when the special "additional videos" entries are tapped, and reset
	 * after a delete.
	 */
	private boolean mDelAdditionalMovie = false;
	private boolean mDelAdditionalTv = false;
	/**
	 * Stays null until the first fetch completes, and updateRows does nothing until then.
	 */
	private List<IUserLicensePresentation> mUlps = null;

	private DelDownloadedCopiesFgmAdapter mAdapter = null;
	private TextView mEmptyText = null;
	private View mDeleteButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is checked before the cast, so a bundle without it keeps the fresh empty cache.
		if (savedInstanceState != null && savedInstanceState.getSerializable(ConfigKey.KEY_BUNDLE_DEL_LIST) != null) {
			mSelected = (DeleteItemsCache) savedInstanceState.getSerializable(ConfigKey.KEY_BUNDLE_DEL_LIST);
		}
		// Connecting is asynchronous; mDownloadManagerConnected becomes true only in
		// mDmConnCallback.
		mDownloadManager = new DownloadManagerClient();
		mDownloadManager.connect(mContext, mDmConnCallback, mDmServiceCallbacks, "com.dalbevio.dlmgr.iface.IDownload",
				mActivity.getPackageName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity.setTitle(R.string.title_del_downloaded_copies);
		View root = inflater.inflate(R.layout.del_downloaded_copies_fragment, container, false);
		mEmptyText = (TextView) root.findViewById(R.id.emptyText);
		mEmptyText.setText(R.string.library_no_videos);
		// The orientation is captured when the view is created, and getItemsPerRow reads it. A
		// view rebuilt after rotation therefore gets the new column count.
		mOrientation = getResources().getConfiguration().orientation;
		LayoutUtil.GridViewLayoutHandler.initLayoutParamForGridViewItem(mContext, mActivity, mOrientation);
		mAdapter = new DelDownloadedCopiesFgmAdapter(mContext, this, mRows);
		((HtcListView) root.findViewById(R.id.listView)).setAdapter(mAdapter);
		mDeleteButton = root.findViewById(R.id.cmd_bar_btn_1);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyDialog(25);
			}
		});
		root.findViewById(R.id.cmd_bar_btn_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// Picks restored from the bundle enable Delete straight away.
		mDeleteButton.setEnabled(!mSelected.getAllItems().isEmpty());
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again on every resume, so copies added or removed while the screen
		// was away are picked up.
		fetchUserLicensePresentations(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ConfigKey.KEY_BUNDLE_DEL_LIST, mSelected);
	}

	@Override
	public void onDestroy() {
		mDownloadManager.dissconnect(mContext);
		super.onDestroy();
	}

	@Override
	protected void extendGetUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
		// The whole licence tree is kept; updateRows picks out the on-device entries each time it
		// runs.
		mUlps = (List<IUserLicensePresentation>) iTaskResultSummary.getContent();
		updateRows();
	}

	@Override
	protected void extendUpdateUi() {
		updateRows();
	}

	/** The films, then the episodes, that have a copy on the device; the empty text when there are none. */
	private void updateRows() {
		// The view may be created before or after the first fetch returns. Both paths call
		// updateRows, so whichever comes second builds the rows.
		if (mAdapter == null || mUlps == null) {
			return;
		}
		mMovieItems.clear();
		mTvItems.clear();
		// The item lists are cleared first because addOnDevice only appends.
		addOnDevice(mUlps);
		mRows.clear();
		if (!mMovieItems.isEmpty()) {
			mRows.add(ROW_MOVIE_SEPARATOR);
			// The number of grid rows is rounded up: 7 films in portrait at 3 per row gives
			// (7+2)/3 = 3 rows, and in landscape at 5 per row (7+4)/5 = 2.
			for (int i = getRowsOfMovieItems(); i > 0; i--) {
				mRows.add(ROW_MOVIE_GRID);
			}
		}
		if (!mTvItems.isEmpty()) {
			mRows.add(ROW_TV_SEPARATOR);
			// Episodes use the same rounded-up division; for example, 5 episodes in landscape
			// gives (5+4)/5 = 1 row.
			for (int i = (mTvItems.size() + getItemsPerRow() - 1) / getItemsPerRow(); i > 0; i--) {
				mRows.add(ROW_TV_GRID);
			}
		}
		mAdapter.setDelMovieItems(mMovieItems);
		mAdapter.setDelTVShowItems(mTvItems);
		mAdapter.notifyDataSetChanged();
		// The empty text shows only when neither section has anything on the device.
		mEmptyText.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Walks the tree depth-first. A parent and its children are each tested on their own, and
	 * children are still walked when the parent has no item.
	 */
	private void addOnDevice(List<IUserLicensePresentation> ulps) {
		for (IUserLicensePresentation ulp : ulps) {
			IItem item = ulp.getItem();
			// Preloaded items count as on the device without a size check; any other item needs a
			// file size above zero.
			if (item != null && (PreloadUtils.isPreloadItem(item)
					|| ItemUtil.getFileSize(mContext, ulp.getItemId(), ulp.getUserLicenseId()) > 0)) {
				(item.getVideoType() == IItem.videoType.tv ? mTvItems : mMovieItems).add(ulp);
			}
			if (ulp.getChildren() != null) {
				addOnDevice(ulp.getChildren());
			}
		}
	}

	private int getItemsPerRow() {
		// Landscape gets 5 covers per grid row; every other orientation gets 3.
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public int getRowsOfMovieItems() {
		// Rounded-up count of film grid rows, which updateRows uses to size the film section.
		return (mMovieItems.size() + getItemsPerRow() - 1) / getItemsPerRow();
	}

	public boolean getDelAdditionalMovie() {
		return mDelAdditionalMovie;
	}

	public boolean getDelAdditionalTv() {
		return mDelAdditionalTv;
	}

	public List<IUserLicensePresentation> getSelectedDeleteItems() {
		return mSelected.getAllItems();
	}

	/** Picks the item for deletion, or drops it when it is already picked. */
	public void checkDelItems(IUserLicensePresentation ulp) {
		// The special entries flip their flag, and they also join or leave the selection below
		// like any other item.
		String etag = ((UserLicensePresentation) ulp).getETAG();
		if (DEL_ADD_MOVIE.equals(etag)) {
			mDelAdditionalMovie = !mDelAdditionalMovie;
		} else if (DEL_ADD_TV_SHOW.equals(etag)) {
			mDelAdditionalTv = !mDelAdditionalTv;
		}
		List<IUserLicensePresentation> selected = mSelected.getAllItems();
		// Entries are matched by the compound of item id and licence id rather than by object
		// identity.
		long compoundId = MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId());
		boolean removed = false;
		// The loop runs backwards so that removing an entry does not skip the next one. Every
		// entry that matches is dropped.
		for (int i = selected.size() - 1; i >= 0; i--) {
			if (MiscUtils.getCompoundID(selected.get(i).getItemId(), selected.get(i).getUserLicenseId()) == compoundId) {
				selected.remove(i);
				removed = true;
			}
		}
		// Only an item that was not already picked is added, which makes a tap a toggle.
		if (!removed) {
			selected.add(ulp);
		}
		mDeleteButton.setEnabled(!selected.isEmpty());
	}

	/** The user confirmed the delete dialog: the picked copies go, or their downloads are cancelled. */
	@Override
	protected void extendRemoveCancelFile() {
		// `|=` does not short-circuit, so every pick is processed even after one reports true.
		boolean deleted = false;
		for (IUserLicensePresentation ulp : mSelected.getAllItems()) {
			// The preload flag is worked out per item and passed along with the download manager
			// client.
			deleted |= DownloadUtil.deleteCopiesOrRemoveFromDownload(mContext, ulp, PreloadUtils.isPreloadItem(ulp.getItem()),
					mDownloadManager, mActivity);
		}
		// Picks and flags are cleared whether or not any call reported a deletion.
		mSelected.getAllItems().clear();
		mDelAdditionalMovie = false;
		mDelAdditionalTv = false;
		mDeleteButton.setEnabled(false);
		if (deleted) {
			// The toast appears only if at least one call returned true.
			showMultipleDeleteFileSuccessToast();
		}
		// The same mUlps is filtered against the device again, so copies that are now gone drop
		// out of the grids.
		updateRows();
	}

	private DownloadManagerClient.ConnCallback mDmConnCallback = new DownloadManagerClient.ConnCallback() {
		@Override
		public void onServiceConnected() {
			// This flag is inherited, and it is set only once the service has connected.
			mDownloadManagerConnected = true;
		}
	};

	/** A cancelled download's file is deleted by the download manager, which then reports it. */
	private DownloadManagerClient.ServiceCallbacks mDmServiceCallbacks = new DownloadManagerClient.ServiceCallbacks() {
		public void onEvent(int EventType) {
		}

		public void downloadHasFinished(long itemID) {
			// Finished downloads and deleted files both trigger a refresh through
			// notifyDataHasChangedHandler; the other events are ignored.
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}

		public void fileWasDeleted(long itemID) {
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}

		public void onDownloadFinish(long itemID) {
		}

		public void onError(String errmsg, long itemID) {
		}

		public void updateUi() {
		}

		public void updateUserLicenses() {
		}

		public void onProgress(long itemID, long datasetVolume, long downloadedDataVolume) {
		}
	};
}

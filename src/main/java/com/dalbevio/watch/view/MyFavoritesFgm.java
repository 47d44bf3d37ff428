/*
 * Lists the signed-in user's licensed films or TV items as list rows, each row either a section
 * separator or one line of a grid of cells. Every resume fetches the library through the base
 * class; the result goes to the adapter, and updateRows turns the adapter's recent and all counts
 * into row kinds in mRows, a list shared with the adapter. A long press on a grid cell stores that
 * cell's licence in mContextUlp, which the play and delete-copy menu actions then use. An expired
 * rental can be sent back to its detail page or marked inactive on the server, after which the
 * library is fetched again.
 */
package com.dalbevio.watch.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.DelDownloadedCopiesAct;
import com.dalbevio.watch.adapters.MyFavoritesFgmAdapter;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.utilities.ConfigKey;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.LayoutUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * My videos (MyFavoritesAct): the signed-in user's licensed films, or TV seasons and episodes
 * (argument KEY_FAVORITES_ID, R.string.title_my_movies or R.string.title_my_tv_shows), in a
 * "recent" grid (items watched lately) and an "all" grid, with the time left on rentals. A tap
 * opens the item's detail page; an expired rental offers renting it again or removing it.
 */
public class MyFavoritesFgm extends MediaStoreFgmHelper {

	/**
	 * Tag for the log line written when the server call in removeLicense throws.
	 */
	private static final String TAG = MyFavoritesFgm.class.getSimpleName();

	/**
	 * Ids of the context menu entries built in createContextMenu and handled in
	 * onContextItemSelected.
	 */
	private static final int MENU_PLAY = 1;
	private static final int MENU_DELETE_COPY = 2;

	/** Row kinds of MyFavoritesFgmAdapter. */
	private static final int ROW_RECENT_SEPARATOR = 0;
	/**
	 * mRows holds one of these kinds per list row, and the adapter chooses each row's layout from
	 * it.
	 */
	private static final int ROW_RECENT_GRID = 1;
	private static final int ROW_ALL_SEPARATOR = 2;
	private static final int ROW_ALL_GRID = 3;

	/**
	 * Doubles as the screen title and as the adapter's choice between films and TV; films when the
	 * argument is absent.
	 */
	private int mFavoritesId = R.string.title_my_movies;
	/**
	 * Shared with the adapter and refilled in place by updateRows.
	 */
	private final List<Integer> mRows = new ArrayList<Integer>();
	private MyFavoritesFgmAdapter mAdapter = null;
	private TextView mEmptyText = null;
	private View mLoading = null;
	/** The item whose context menu is open. */
	private IUserLicensePresentation mContextUlp = null;

	/**
	 * The recent and all grids each need their own listener so the context menu indexes the right
	 * list of licences.
	 */
	public View.OnCreateContextMenuListener gridRecentOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			createContextMenu(menu, mAdapter.getRecentFavorites(), menuInfo);
		}
	};

	public View.OnCreateContextMenuListener gridAllOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			createContextMenu(menu, mAdapter.getAllFavorites(), menuInfo);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument chooses films or TV; if it is missing, films are shown.
		mFavoritesId = getArguments().getInt(ConfigKey.KEY_FAVORITES_ID, R.string.title_my_movies);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity.setTitle(mFavoritesId);
		View root = inflater.inflate(R.layout.base_listview, container, false);
		mEmptyText = (TextView) root.findViewById(R.id.emptyText);
		mEmptyText.setText(R.string.library_no_videos);
		mLoading = root.findViewById(R.id.loading_progress_layout);
		// The spinner shows until the first fetch succeeds or fails, and both of those paths hide
		// it.
		mLoading.setVisibility(View.VISIBLE);
		// The orientation is captured once here, and getItemsPerRow relies on it, so the grid
		// width follows the orientation at the time the view was created.
		mOrientation = getResources().getConfiguration().orientation;
		LayoutUtil.GridViewLayoutHandler.initLayoutParamForGridViewItem(mContext, mActivity, mOrientation);
		mAdapter = new MyFavoritesFgmAdapter(mContext, this, mRows, mFavoritesId);
		((HtcListView) root.findViewById(R.id.listView)).setAdapter(mAdapter);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen fetches the library again, so a licence that changed
		// elsewhere appears at once.
		fetchUserLicensePresentations(false);
	}

	@Override
	protected void extendGetUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
		mLoading.setVisibility(View.GONE);
		List<IUserLicensePresentation> ulps = (List<IUserLicensePresentation>) iTaskResultSummary.getContent();
		// A null result becomes an empty list, so the adapter never receives null and the screen
		// falls through to the empty text.
		mAdapter.setLibraryPresentations(ulps != null ? new ArrayList<IUserLicensePresentation>(ulps)
				: new ArrayList<IUserLicensePresentation>(), false);
		updateRows();
	}

	@Override
	protected void handleTaskResultFail(ITaskResultSummary iTaskResultSummary) {
		// The spinner is hidden before the base class reports the failure, so it does not stay
		// over the error.
		mLoading.setVisibility(View.GONE);
		super.handleTaskResultFail(iTaskResultSummary);
	}

	/** The "recent" separator and grid rows (when any), then the "all" separator and grid rows. */
	private void updateRows() {
		// The separator rows are added only when their grid has at least one line, so an empty
		// section leaves no heading.
		mRows.clear();
		int recentRows = getRowsOfRecentItems();
		if (recentRows > 0) {
			mRows.add(ROW_RECENT_SEPARATOR);
			for (int i = 0; i < recentRows; i++) {
				mRows.add(ROW_RECENT_GRID);
			}
		}
		// Ceiling division: 7 items in portrait (3 per row) gives (7 + 2) / 3 = 3 grid rows, and
		// in landscape (5 per row) gives (7 + 4) / 5 = 2.
		int allRows = (mAdapter.getAllFavoritesSize() + getItemsPerRow() - 1) / getItemsPerRow();
		if (allRows > 0) {
			mRows.add(ROW_ALL_SEPARATOR);
			for (int i = 0; i < allRows; i++) {
				mRows.add(ROW_ALL_GRID);
			}
		}
		mAdapter.notifyDataSetChanged();
		// The empty text shows only when both sections have no rows.
		mEmptyText.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private int getItemsPerRow() {
		// Five cells per row in landscape, three otherwise, taken from the orientation stored in
		// onCreateView.
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
	}

	public int getOrientation() {
		return mOrientation;
	}

	/** The activity the detail pages are started from; null once the fragment has left it. */
	public Object getMainActivityInstance() {
		return getActivity();
	}

	public int getRowsOfRecentItems() {
		// The same ceiling division as updateRows uses, applied to the recent items; 0 recent
		// items gives 0 rows.
		return (mAdapter.getRecentlyFavoritesSize() + getItemsPerRow() - 1) / getItemsPerRow();
	}

	/** An expired rental: rent it again from its detail page, or remove it from the library. */
	public void showRentalDialog(final IUserLicensePresentation ulp) {
		// The positive button opens the item's detail page, where it can be rented again; the
		// negative button removes the licence.
		new HtcAlertDialog.Builder(mActivity)
				.setTitle(R.string.dialog_title_for_rentals)
				.setMessage(ulp.getTitle())
				.setPositiveButton(R.string.dialog_for_rentals_repurchase, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						postGeneralItemDetail(ulp.getItem().getId(), null, ulp.getItem().getType(), ulp.getItem().getCategory(),
								null, false, ulp.getItem().getTitle(), null);
					}
				})
				.setNegativeButton(R.string.dialog_for_rentals_remove, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeLicense(ulp);
					}
				}).create().show();
	}

	/** Takes the licence out of the user's library on the server, then reloads the library. */
	private void removeLicense(IUserLicensePresentation ulp) {
		// The library is fetched again only while the fragment is still attached, so a reply
		// arriving after leaving the screen touches no views.
		UICallbackBuilder.UICallback callback = new UICallbackBuilder()
				.withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
					@Override
					public void dispatch(ITaskResultSummary iTaskResultSummary) {
						if (isAttached()) {
							fetchUserLicensePresentations(false);
						}
					}
				}).build();
		try {
			// The licence is marked inactive on the server for the verified user instead of being
			// deleted on the device.
			getGatewayProxy().getUserDataGateway().manageUserLicenses(getVerifyUserID(), ulp.getUserLicenseId(),
					IUserLicensesPlugin.UserLicenseAction.inactive, callback, mContext);
		} catch (Exception e) {
			Log.e(TAG, "manageUserLicenses", e);
		}
	}

	private void createContextMenu(ContextMenu menu, List<IUserLicensePresentation> ulps, ContextMenu.ContextMenuInfo menuInfo) {
		// The index into the licence list is the id of the long-pressed cell view.
		View cell = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
		// Kept for onContextItemSelected and extendRemoveCancelFile, which act on the licence of
		// the cell that opened this menu.
		mContextUlp = ulps.get(cell.getId());
		menu.setHeaderTitle(mContextUlp.getTitle());
		// Play is offered only while the licence has not expired.
		if (!ItemUtil.isExpired(mContext, mContextUlp.getUserLicense())) {
			menu.add(Menu.NONE, MENU_PLAY, Menu.NONE, R.string.detail_bt_play);
		}
		File file = ItemUtil.getFile(mContext, mContextUlp.getItemId(), mContextUlp.getUserLicenseId());
		// Delete copy is offered only when a file exists for this item and licence and it is fully
		// downloaded.
		if (file != null && com.dalbevio.sdjcore.MiscUtils.isFileFullyDownloaded(file)) {
			menu.add(Menu.NONE, MENU_DELETE_COPY, Menu.NONE, R.string.dialog_delete_file_title);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// With no stored licence the menu did not come from these grids, so the base class handles
		// it.
		if (mContextUlp == null) {
			return super.onContextItemSelected(item);
		}
		// Play opens the stored licence's detail page; delete copy goes through the base class
		// dialog with the stored licence still set.
		switch (item.getItemId()) {
		case MENU_PLAY:
			postGeneralItemDetail(mContextUlp, true, null);
			return true;
		case MENU_DELETE_COPY:
			showMyDialog(25);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/** The copy is whole, so nothing of it is in the download queue and no download manager is needed. */
	@Override
	protected void extendRemoveCancelFile() {
		// The toast and the redraw happen only when the delete reports success; the library is not
		// fetched again, only the grid redrawn.
		if (DownloadUtil.deleteCopiesOrRemoveFromDownload(mContext, mContextUlp, false, null, mActivity)) {
			showMultipleDeleteFileSuccessToast();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The options menu offers the screen for deleting downloaded copies in bulk.
		inflater.inflate(R.menu.myfavorites_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete_downloaded_copies:
			// Bulk deletion runs in its own activity.
			startActivity(new Intent(mActivity, DelDownloadedCopiesAct.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Adapter that fills a favorites screen with separator rows and grid rows, each grid row showing a
 * slice of one of two lists: recent favorites and all favorites. The caller gives the row layout
 * as a list of type codes, and setLibraryPresentations fills and sorts both lists from the library
 * items, picking movies or TV entries according to mFavoritesID. getView reads each row's code and
 * either reuses or creates a separator, or inflates a grid and fills it with up to one row's worth
 * of items, 3 in portrait and 5 in landscape. Each grid gets a click listener that opens the
 * rental dialog or the item detail through the master fragment.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcGridView;
import com.htc.widget.HtcListItemSeparator;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.gateway.sort.UserLicensePresentationComparator;
import com.dalbevio.watch.R;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.utilities.ConfigKey;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.ItemUtils;
import com.dalbevio.watch.utilities.LayoutUtil;
import com.dalbevio.watch.utilities.PreloadUtils;
import com.dalbevio.watch.view.MyFavoritesFgm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFavoritesFgmAdapter extends BaseAdapter {

	/**
	 * Kept as the tag of each inflated grid row so a recycled row finds its grid without another
	 * findViewById.
	 */
	private class GridViewHolder {
		private HtcGridView gridView = null;
	}

	private static final String TAG = "MyFavoritesFgmAdapter";
	/**
	 * Returned by getType for a position outside mList; it matches none of the row codes, so
	 * getView returns null for it.
	 */
	public static final int ERROR_SECTION = -1;

	/**
	 * Row codes stored in mList: 0 is the Recent separator, 2 is the All separator, 1 is a Recent
	 * grid row, and 3 (TYPE_SEPARATOR plus mCountsOfViewType) is an All grid row.
	 */
	private static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_GRIDVIEW = 1;  // grid showing in the Recently section
	private static final int TYPE_LISTITEM = 2;   // separator of the All section
	/**
	 * Number of view types reported to the list; it is also added to TYPE_SEPARATOR to form the
	 * All grid row code.
	 */
	private static final int mCountsOfViewType = 3;

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<Integer> mList = null;
	
	private int mFavoritesID = -1; // R.string.title_my_movies or R.string.title_my_tv_shows
	
	/**
	 * Caps on how many recent favorites are shown: 6 is two portrait rows of 3, and 10 is two
	 * landscape rows of 5.
	 */
	private static final int MAX_SIZE_IN_PORTRAIT = 6;
	private static final int MAX_SIZE_IN_LANDSCPAE = 10;
	private ConfigKey mConfigKey = null;
	private MyFavoritesFgm mMasterFgm = null;

	/**
	 * Saved RecentlyFavorites items
	 */
	private List<IUserLicensePresentation> recentlyFavorites = new ArrayList<IUserLicensePresentation>();

	/**
	 * Saved AllFavorites items
	 */
	private List<IUserLicensePresentation> allFavorites = new ArrayList<IUserLicensePresentation>();

	/**
	 * Compared case-insensitively with an item's type to tell TV seasons apart from episodes and
	 * movies.
	 */
	private static final String TV_SEASON = "tv_season";

	public MyFavoritesFgmAdapter(Context context, MyFavoritesFgm masterFgm, List<Integer> list, int mFavoritesID) {
		mContext = context;
		mList = list;
		
		this.mFavoritesID = mFavoritesID;
		
		// The inflater is only obtained when a context is given; the grid builders use it whenever
		// they cannot reuse a row.
		if (mContext != null) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mConfigKey = new ConfigKey();

		mMasterFgm = masterFgm;
	}
	
	/**
	 * A constructor for adapter
	 * @param context a context to let adapter inflate componentes
	 * @param list a list contains with grid and separator to build up several "base_gridview.xml"
	 * @param mFavoritesID a string ID telling whether the adapter shows movies or TV shows
	 */
	public MyFavoritesFgmAdapter(Context context, List<Integer> list, int mFavoritesID) {
		mContext = context;
		mList = list;
		
		this.mFavoritesID = mFavoritesID;
		
		if (mContext != null) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mConfigKey = new ConfigKey();
	}

	@Override
	public void finalize() {

		// Empties both favorites lists; the element objects are only dropped from the lists, not
		// changed.
		recentlyFavorites.clear();
		allFavorites.clear();
	}

	public int getType(int position) {
		// Any index outside mList falls through to ERROR_SECTION.
		if ((position >= 0) && (mList.size() > position)) {
			return mList.get(position);
		}
		return ERROR_SECTION; // ERROR section
	}

	@Override
	public int getViewTypeCount() {
		return mCountsOfViewType;
	}

	@Override
	public int getItemViewType(int position) {

		int nType = getType(position);

		// Both separator codes share view type 0, since both are an HtcListItemSeparator and can
		// be recycled for each other. Recent grids are type 1 and All grids are type 2, so a
		// recycled grid is only reused within its own section.
		switch (nType) {
		case TYPE_SEPARATOR:
		case TYPE_LISTITEM:
			return 0;

		case TYPE_GRIDVIEW:
			return 1;

		case TYPE_SEPARATOR + mCountsOfViewType:
			return 2;

		}
		return AdapterView.INVALID_POSITION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View nView = null;
		int nType = getType(position);
		switch (nType) {
		case TYPE_SEPARATOR:
			nView = inflateRecentSeparator(nType, position, convertView, parent);
			break;

		case TYPE_LISTITEM:
			nView = inflateAllSeparator(nType, position, convertView, parent);
			break;

		case TYPE_GRIDVIEW:
			nView = inflateRecentGridView(nType, position, convertView, parent);
			break;

		// Code 3 is the All grid row; an unknown code leaves nView null.
		case TYPE_SEPARATOR + mCountsOfViewType:
			nView = inflateAllGridView(nType, position, convertView, parent);
			break;
		}

		return nView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View inflateRecentSeparator(int GroupType, int groupPosition, View convertView, ViewGroup parent) {
		
		// A recycled view is cast straight to a separator; this holds because getItemViewType
		// gives both separator codes the same view type.
		final HtcListItemSeparator separator = (convertView == null) ? new HtcListItemSeparator(mContext) :
			(HtcListItemSeparator)convertView;
				
		if(separator != null ) {
			separator.setText(0,mContext.getResources().getString(R.string.title_recent));
			// The text is set again on every call, because a recycled separator may have shown the
			// other section's title.
			separator.setBackgroundStyle(1);
		}
		return separator;
        
	}

	private View inflateAllSeparator(int GroupType, int groupPosition, View convertView, ViewGroup parent) {
		final HtcListItemSeparator separator = (convertView == null) ? new HtcListItemSeparator(mContext) :(HtcListItemSeparator)convertView;
		
		if(separator != null ) {
			separator.setText(0,mContext.getResources().getString(R.string.title_all));
			separator.setBackgroundStyle(1);
		}
		return separator;
	}

	private View inflateRecentGridView(int groupType, int groupPosition, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		// Row 0 is the Recent separator, so list position 1 is grid row 0. In portrait that row
		// shows items 0 to 2 and position 2 shows items 3 to 5.
		int gridPosition = groupPosition - 1;
		if (convertView == null) {
			convertView = (ViewGroup) mInflater.inflate(R.layout.base_gridview, null);
			holder = new GridViewHolder();
			holder.gridView = (HtcGridView) convertView.findViewById(R.id.grid);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
        
		// The grid's item layout is set for every bind, before the items are filled in, because
		// the orientation may have changed since the row was recycled.
		LayoutUtil.GridViewLayoutHandler.setGridViewItemLayout(mContext, holder.gridView, gridPosition,
				mMasterFgm.getOrientation());
		
		if (convertView != null) {
			if (recentlyFavorites != null && holder.gridView != null) {

				ArrayList<HashMap<String, Object>> lstAllItem = new ArrayList<HashMap<String, Object>>();
				// Defaults to 3 when the orientation is neither portrait nor landscape.
				int ITEMS_PER_ROW = 3;

				if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					ITEMS_PER_ROW = 3;
				} else if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					ITEMS_PER_ROW = 5;
				}

				for (int i = 0; i < ITEMS_PER_ROW; i++) {
					// Maps a cell to its index in recentlyFavorites. Example in landscape: grid
					// row 1, cell 2 gives 1*5+2 = 7.
					int transferPos = gridPosition*ITEMS_PER_ROW + i;
					// Checked against the capped size, so items beyond 6 (portrait) or 10
					// (landscape) are never shown. With 8 recent items in portrait, grid row 2
					// covers indexes 6 to 8, and all three are skipped.
					if ((transferPos < getRecentlyFavoritesSize()) && (transferPos >= 0)) {
						IMutableUserLicensePresentation lp = null;
						try {
							lp = (IMutableUserLicensePresentation) recentlyFavorites.get(transferPos);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							continue;
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							continue;
						}
						
						// Items without an IItem are skipped, so a row can hold fewer cells than
						// ITEMS_PER_ROW.
						if(lp.getItem() == null) {
							continue;
						}

						HashMap<String, Object> map = getSomeInfoFromIMULP(lp, transferPos);
						lstAllItem.add(map);

					} 
				}
				LayoutUtil.buildUpGridViewForMyFavoriteListItem(mContext, holder.gridView, lstAllItem, parent,
						mMasterFgm.getOrientation());
				// Listeners are set again on each bind, so a recycled grid always points at the
				// Recent list handlers.
				holder.gridView.setOnItemClickListener(rfOnItemClickListener);
				holder.gridView.setOnCreateContextMenuListener(mMasterFgm.gridRecentOnCreateContextMenuListener);
			} 
		}

		if (convertView != null) {
			// The holder is stored again even on reuse, so the next recycle of this view can fetch
			// it with getTag.
			convertView.setTag(holder);
		}
		return convertView;
	}

	private HtcAdapterView.OnItemClickListener rfOnItemClickListener = new HtcAdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(HtcAdapterView<?> adapterView, View view, int position, long id) {
			// Clicks are ignored while the master fragment has no main activity.
			if (mMasterFgm.getMainActivityInstance() != null) {
				
				// position in rfOnItemClickListener is the index of HtcGridView(rfGridView) , it cannot be used to find the Item in the Grid
				IUserLicensePresentation ulp = recentlyFavorites.get(view.getId());
				// An expired rental opens the rental dialog instead of the detail page. Preload
				// items pass the whole presentation; other items pass their id, type, category and
				// title.
				if (ItemUtil.isExpired(mContext, ulp.getUserLicense()) ) {
					mMasterFgm.showRentalDialog(ulp);
				} 
				else {
					if(PreloadUtils.isPreloadItem(ulp.getItem())) {
						mMasterFgm.postGeneralItemDetail(ulp, null);
					}
					else {
						mMasterFgm.postGeneralItemDetail(ulp.getItem().getId(), null, ulp.getItem().getType(), ulp.getItem().getCategory(), null, false, ulp.getItem().getTitle(), null);					
					}
				}
			}
		}

	};

	/**
	 * Builds one grid cell's data: an image bundle under KEY_ITEM_IMG holding the rental status
	 * and time, the preload cover and thumbnail paths, the owned-item thumbnail path, the
	 * on-device flag and the list index. The title goes under KEY_ITEM_TXT. Any exception stops
	 * filling, so the map may be returned partly filled, or empty if the first call throws.
	 */
	private HashMap<String, Object> getSomeInfoFromIMULP(IMutableUserLicensePresentation lp, int tPosInList) {
		ItemUtil.RentalLicenseStatus tRentalLicenseStatus;
		long tRentalLicenseTime;

		HashMap<String, Object> map = new HashMap<String, Object>();
		Bundle imgbundle = new Bundle();
		if (lp != null) {
			try {
				tRentalLicenseStatus = ItemUtil.getRentalLicenseStatus(mContext, lp.getUserLicense());
				tRentalLicenseTime = ItemUtil.getRentalLicenseTime(mContext, lp.getUserLicense());
				imgbundle.putSerializable(mConfigKey.KEY_ITEM_RENTAL_STATUS, tRentalLicenseStatus);
				imgbundle.putLong(mConfigKey.KEY_ITEM_RENTAL_TIME, tRentalLicenseTime);
				imgbundle.putString(mConfigKey.KEY_PRELOAD_COVER, PreloadUtils.getPreloadItemCoverPath(lp.getItem()));
				imgbundle.putString(mConfigKey.KEY_PRELOAD_THUMBNAIL,
						PreloadUtils.getPreloadItemThumbnailPath(lp.getItem()));
				imgbundle.putString(mConfigKey.KEY_ULP_THUMBNAIL,
						ItemUtils.getOwnerItemThumbnailPath(mContext, lp.getItem()));
				imgbundle.putBoolean(mConfigKey.KEY_ITEM_IS_ON_DEVICE, shouldShowDownloadIndicator(lp));
				// The item's index in its source list is stored with the cell data, so it travels
				// with the cell into the grid builder.
				imgbundle.putInt(mConfigKey.KEY_POS_INLIST, tPosInList);
				map.put(mConfigKey.KEY_ITEM_IMG, imgbundle);
				
				String realTitle = lp.getTitle();
				if(realTitle == null) {
					Log.e(TAG, "lp.getTitle() == null");
				}
				
				// The normalized title replaces lp.getTitle(). If normalizePreloadItemsTitle
				// throws, the finally block still stores the plain title before the outer catch
				// handles the exception.
				try {
					realTitle = mMasterFgm.normalizePreloadItemsTitle(lp.getItem());
				} finally {
					map.put(mConfigKey.KEY_ITEM_TXT, realTitle);
				}
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				// any other failure leaves the map as filled so far
			}
		} else {
			Log.e(TAG, "userlicensepresentation is null ");
		}
		return map;
	}

	private View inflateAllGridView(int groupType, int groupPosition, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		// Without recent items, the layout is the All separator at position 0 and then All rows,
		// so position 1 is grid row 0.
		int gridPosition = groupPosition - 1;
		
		if (getRecentlyFavoritesSize() > 0) {
			// With recent items, the list holds the Recent separator, the recent rows and then the
			// All separator. Example: 4 recent items in portrait fill 2 rows, so position 4 gives
			// 4-2-2 = 0, the first All row.
			gridPosition = groupPosition - 2 - mMasterFgm.getRowsOfRecentItems();
		}
		
		if (convertView == null) {
			convertView = (ViewGroup) mInflater.inflate(R.layout.base_gridview, null);
			holder = new GridViewHolder();
			holder.gridView = (HtcGridView) convertView.findViewById(R.id.grid);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		LayoutUtil.GridViewLayoutHandler.setGridViewItemLayout(mContext, holder.gridView, gridPosition,
				mMasterFgm.getOrientation());

		if (convertView != null) {
			if (allFavorites != null && holder.gridView != null) {

				ArrayList<HashMap<String, Object>> lstAllItem = new ArrayList<HashMap<String, Object>>();
				int ITEMS_PER_ROW = 3;

				if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					ITEMS_PER_ROW = 3;
				} else if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					ITEMS_PER_ROW = 5;
				}

				for (int i = 0; i < ITEMS_PER_ROW; i++) {
					int transferPos = gridPosition*ITEMS_PER_ROW + i;
					// All favorites are not capped, unlike the recent list.
					if ((transferPos < getAllFavoritesSize()) && (transferPos >= 0)) {
						IMutableUserLicensePresentation lp = null;
						try {
							lp = (IMutableUserLicensePresentation) allFavorites.get(transferPos);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							continue;
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							continue;
						}
						
						if(lp.getItem() == null) {
							continue;
						}
						else {
							HashMap<String, Object> map = getSomeInfoFromIMULP(lp, transferPos);
							lstAllItem.add(map);
						}
					} 
				}
				LayoutUtil.buildUpGridViewForMyFavoriteListItem(mContext, holder.gridView, lstAllItem, parent,
						mMasterFgm.getOrientation());
				// The All handlers index allFavorites, matching the list the cells were built
				// from.
				holder.gridView.setOnItemClickListener(afOnItemClickListener);
				holder.gridView.setOnCreateContextMenuListener(mMasterFgm.gridAllOnCreateContextMenuListener);
			} 
		}

		if (convertView != null) {
			convertView.setTag(holder);
		}
		return convertView;
	}

	private HtcAdapterView.OnItemClickListener afOnItemClickListener = new HtcAdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(HtcAdapterView<?> adapterView, View view, int position, long id) {
			if (mMasterFgm.getMainActivityInstance() != null) {
				// As with the recent grid, the clicked view's id serves as the index into
				// allFavorites rather than the grid position.
				IUserLicensePresentation ulp = allFavorites.get(view.getId());
				if (ItemUtil.isExpired(mContext, ulp.getUserLicense())) {
					mMasterFgm.showRentalDialog(ulp);
				} 
				else {
					if(PreloadUtils.isPreloadItem(ulp.getItem())) {
						mMasterFgm.postGeneralItemDetail(ulp, null);
					}
					else {
						mMasterFgm.postGeneralItemDetail(ulp.getItem().getId(), null, ulp.getItem().getType(), ulp.getItem().getCategory(), null, false, ulp.getItem().getTitle(), null);
					}
				}
			}
		}

	};

	private boolean shouldShowDownloadIndicator(IMutableUserLicensePresentation lp) {
		// True for any preload item, or when ItemUtil reports a file size above zero for this item
		// and license.
		return ((lp.getItem() != null && PreloadUtils.isPreloadItem(lp.getItem())) || (ItemUtil.getFileSize(mContext,
				lp.getItemId(), lp.getUserLicenseId()) > 0L)) ? true : false;
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it show on the next
	 * bind.
	 */
	public List<IUserLicensePresentation> getRecentFavorites() {
		return recentlyFavorites;
	}

	public List<IUserLicensePresentation> getAllFavorites() {
		return allFavorites;
	}

	/**
	 * Portrait caps the count at 6 and landscape at 10; any other orientation gets the full size.
	 * The row builder and the All row offset both rely on this capped value.
	 */
	public int getRecentlyFavoritesSize() {
		if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return (recentlyFavorites.size() > MAX_SIZE_IN_PORTRAIT) ? MAX_SIZE_IN_PORTRAIT : recentlyFavorites
					.size();
		} else if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			return (recentlyFavorites.size() > MAX_SIZE_IN_LANDSCPAE) ? MAX_SIZE_IN_LANDSCPAE : recentlyFavorites
					.size();
		}
		return recentlyFavorites.size();
	}

	public int getAllFavoritesSize() {
		
		return allFavorites.size();
	}
	
	
	
	/**
	 * Rebuilds the recent and all favorites lists from the given library items.
	 * @param allItems
	 * @param isScrolling
	 */
	public void setLibraryPresentations(ArrayList<IUserLicensePresentation> allItems, boolean isScrolling){
		// Null input leaves both lists as they were.
		if ((allItems != null)) {
			if (allItems instanceof ArrayList<?>) {

				// work on a copy of the given list
				ArrayList<IUserLicensePresentation> clone = (ArrayList<IUserLicensePresentation>) allItems.clone();
				
				// Both lists are emptied before refilling, so items left over from an earlier call
				// never remain.
				recentlyFavorites.clear();
				allFavorites.clear();
				
				// Only one of these two fills anything, chosen by mFavoritesID; for any other ID
				// both lists stay empty.
				setLibraryPresentationsInMyMovies(clone);
				setLibraryPresentationsInMyTvs(clone);
				
				// Recent favorites are ordered most recent first and all favorites by title, each
				// only when non-empty.
				if (recentlyFavorites.size() > 0) {
					UserLicensePresentationComparator ulpc = new UserLicensePresentationComparator(mContext);
					ulpc.sortPresentation(IUserLicensePresentation.SortType.SORT_MOST_RECENT, recentlyFavorites);
				}

				if (allFavorites.size() > 0) {
					// Sort by Title
					UserLicensePresentationComparator ulpc = new UserLicensePresentationComparator(mContext);
					ulpc.sortPresentation(IUserLicensePresentation.SortType.SORT_TITLE, allFavorites);
				}
				
			} 
		}
	}
	
	private void setLibraryPresentationsInMyMovies(ArrayList<IUserLicensePresentation> clone){
		
		// Movies mode: recent takes preload items and movies with a recent activity time above
		// zero. All takes every preload item plus movies whose type is not a TV season.
		if(mFavoritesID == R.string.title_my_movies) {
			CommonUtils.Log.i(TAG, "setLibraryPresentationsInMyMovies");

			for (IUserLicensePresentation iulp : clone) {
				IMutableUserLicensePresentation lp = (IMutableUserLicensePresentation) iulp;

				if (lp.getItem() == null) {
					continue;
				} else if (Long.valueOf(lp.getRecentActivityTime()) > 0) {

					// All the Preload Items should be put in "recentlyFavorites"
					if(PreloadUtils.isPreloadItem(lp.getItem())) {
						recentlyFavorites.add(lp);
					}
					// only the movies are inserted into the recentFavorites
					else if (lp.getItem().getVideoType() == IItem.videoType.movie) {
						recentlyFavorites.add(lp);
					}
				}
			}
			
			for (IUserLicensePresentation iulp : clone) {
				IMutableUserLicensePresentation lp = (IMutableUserLicensePresentation) iulp;
				if (lp.getItem() == null) {
					continue;
				} else {

					// All the Preload Items should be put in "allFavorites"
					if(PreloadUtils.isPreloadItem(lp.getItem())) {
						allFavorites.add(lp);
					} 
					else if (!(lp.getItem().getType().equalsIgnoreCase(TV_SEASON)) && (lp.getItem().getVideoType() == IItem.videoType.movie)) {
						allFavorites.add(lp);
					}
				}
			}
		}
	}
	
	private void setLibraryPresentationsInMyTvs(ArrayList<IUserLicensePresentation> clone){
		
			// TV mode skips preload items. Recent takes either the recently active children of an
			// entry that has children, or the entry itself when it is a recently active TV video
			// that is not a season. All takes only the season entries.
			if(mFavoritesID == R.string.title_my_tv_shows) {
				CommonUtils.Log.i(TAG, "setLibraryPresentationsInMyTvs");
				
				for (IUserLicensePresentation iulp : clone) {
					IMutableUserLicensePresentation lp = (IMutableUserLicensePresentation) iulp;

					// ignore for preload items
					if (lp.getItem() != null && PreloadUtils.isPreloadItem(lp.getItem())) {
						continue;
					}
					// For an entry with children, only the children can enter the recent list; the
					// parent itself is never added there.
					if ((lp.getItem() != null) && ((lp.getChildren() != null))) {
						List<IUserLicensePresentation> tchildIULPList = lp.getChildren();
						for (IUserLicensePresentation childIULP : tchildIULPList) {
							if ((childIULP.getItem() != null) && (Long.valueOf(childIULP.getRecentActivityTime()) > 0)) {
								recentlyFavorites.add(childIULP);
							}
						}
					} 
					/*
					 * Only when current item is a epsoide in a tv show, add it
					 * into recentlyFavorites, avoid the tv season to be added.
					 */
					else {
						if ((lp.getItem() != null) && (iulp.getItem().getVideoType() == IItem.videoType.tv)
								&& (Long.valueOf(iulp.getRecentActivityTime()) > 0)
								&& !(lp.getItem().getType().equalsIgnoreCase(TV_SEASON))) {
							recentlyFavorites.add(iulp);
						}
					}
				}

				// This second pass runs over the same copy and ignores activity time, so every
				// non-preload season is added to all favorites.
				for (IUserLicensePresentation iulp : clone) {
					IMutableUserLicensePresentation lp = (IMutableUserLicensePresentation) iulp;

					if (lp.getItem() == null) {
						continue;
					} 
					else if(!PreloadUtils.isPreloadItem(lp.getItem())) {
						String type = lp.getItem().getType();
						if ((type != null) && (type.equalsIgnoreCase(TV_SEASON))) {
							// add all the TV season items into "AllFavorites"
							allFavorites.add(lp);
						}
					}
				}
			}
	}
}

/*
 * Drives a movie detail list in which each entry of an integer list is a section code that picks
 * both the row layout and the method that fills it: 0 for the info block, 1 for the parent link, 3
 * for cast, 5 for director and 6 for synopsis. getView dispatches on that code. Each inflate
 * method either inflates a fresh layout and caches its child views in a holder, or reuses the
 * holder kept as the recycled row's tag, and then binds the views from the shared item and
 * fragment fields. The info block is filled in three passes over one holder: buttons, text
 * details, then a download progress strip. notifyDataSetChanged re-reads the item and its id from
 * the fragment, so it relies on the constructor having received a MovieDetailFgm.
 */
package com.dalbevio.watch.adapters;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.fragment.widget.CarouselFragment;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemSeparator;
import com.htc.widget.HtcRimButton;
import com.htc.widget.HtcRimImageButton;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.datatypes.CatalogGroup;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.CurDownloadingAct;
import com.dalbevio.watch.model.DualPanelCarouselFgmHelper;
import com.dalbevio.watch.model.RemoteHtcListItemTileImage;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.PreloadUtils;
import com.dalbevio.watch.utilities.QueueItemWrapper;
import com.dalbevio.watch.view.MovieDetailFgm;
import com.dalbevio.watch.widget.LicenseCompoundBtnWrapper;

import java.io.File;
import java.util.List;

/**
 * The adapter keeps no per-row data; every row is rebuilt from mItem and the fragment, so
 * rebinding after notifyDataSetChanged always reflects the fragment's current item.
 */
public class MyMovieDetailFgmAdapter extends BaseAdapter {
	private static final String TAG = "MyMovieDetailFgmAdapter";

	/**
	 * Skinned list background id, resolved once in the constructor and used both as the
	 * placeholder behind the cover image and as every row's background.
	 */
	private int mItemBKGid = 0;

	/**
	 * private class MovieDetailHolder
	 * 
	 * Holder list row specifics.
	 */
	private class MyMovieDetailHolder {
		// for detail_ingo_section
		private RemoteImageView mImage = null;
		private ImageView mImageDefault = null;
		private TextView mTitle = null;
		private TextView mLicense = null;
		private TextView mSize = null;
		private TextView mReleasedDate = null;
		private TextView mEpisodes = null;
		private TextView mGenre = null;
		private RemoteHtcListItemTileImage cover;
		private HtcListItem2LineText name_role;

		/**
		 * Only its presence is checked, by checkButtonExist, as part of deciding whether the
		 * button views were found.
		 */
		private LinearLayout buttonsContainerLayout = null;

		private HtcRimImageButton mButtonPlay = null;
		private HtcRimButton mButtonDownload = null;

		// for buyButton/rentButton
		private LicenseCompoundBtnWrapper mButtonBuy = null;
		private LicenseCompoundBtnWrapper mButtonRent = null;

		/**
		 * Hidden at the start of every showDownloading pass and shown again only while the file is
		 * not fully downloaded.
		 */
		private RelativeLayout mDownloadingSection = null;
		private HtcListItem2LineText mDownloading = null;
		private HtcRimImageButton mDownloadButton = null;

		// for detail_parent_section
		private HtcListItemSeparator mParentTitle = null;
		private Button mParentButton = null;

		// for detail_synopsis_section
		private LinearLayout mSynopsisSection = null;
		private HtcListItemSeparator mSynopsisTitle = null;
		private TextView mSynopsis = null;

		// for detail_cast_section
		private LinearLayout mCastSection = null;
		private HtcListItemSeparator mCastTitle = null;
		private TextView mCastContent = null;

		// for detail_director_section
		private LinearLayout mDirectorSection = null;
		private HtcListItemSeparator mDirectorTitle = null;
		private TextView mDirectorContent = null;
	}

	/**
	 * Returned by getType and getItemViewType for a negative or out-of-range position; it equals
	 * the framework's ignore view type (-1), so such rows are not put in the recycler.
	 */
	public static final int ERROR_SECTION = -1;

	// person types for the cast and director sections
	public static final String TYPE_ACTOR = "actor";
	public static final String TYPE_DIRECTOR = "director";

	/**
	 * A null context leaves the inflater unset, a fragment of another type leaves mMovieDetailFgm
	 * null, and a null list leaves mList null so getCount returns 0; the item id is copied only
	 * when an item is given.
	 */
	public MyMovieDetailFgmAdapter(Context appContext, Fragment fgm,
			List<Integer> list, Item mItem) {
		if (appContext != null) {
			mContext = appContext;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (fgm instanceof MovieDetailFgm) {
			mMovieDetailFgm = (MovieDetailFgm) fgm;
		}
		if (list != null) {
			mList = list;
		}
		this.mItem = mItem;
		if (mItem != null) {
			mItemId = mItem.mId;
		}
		// Looks up the skinned background drawable by its resource name, passing a numeric default
		// argument to the skin utility.
		mItemBKGid = HtcSkinUtil
				.getDrawableResIdentifier(
						mContext,
						"common_list_item_background", 34078779);
	}

	@Override
	public void notifyDataSetChanged() {
		Log.d(TAG, "TESTLOG-notifyDataSetChanged()+++");
		// The item and id must be refreshed before super notifies observers, because the list
		// redraws from these fields; in the other order the redraw would bind the previous item.
		mItem = mMovieDetailFgm.getItem();
		mItemId = mMovieDetailFgm.getItemId();

		super.notifyDataSetChanged();
	}

	@Override
	public void finalize() {

	}

	/**
	 * Example: for a section list [0, 6, 3], position 1 gives 6 and position 3 gives
	 * ERROR_SECTION.
	 */
	public int getType(int position) {
		return position >= 0 && mList.size() > position ? mList.get(position)
				: ERROR_SECTION;
	}

	@Override
	public int getItemViewType(int position) {
		return position >= 0 && mList.size() > position ? mList.get(position)
				: ERROR_SECTION;
	}

	@Override
	public int getViewTypeCount() {
		// Seven types cover the codes 0 through 6; ListView needs every non-negative view type to
		// be below this count, so adding a section code of 7 or more also means raising this
		// number.
		return (mList == null) ? 0
				: 7;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "TESTLOG-getView()+++");

		View row = null;
		int section = getItemViewType(position);

		// ListView only hands back a convertView recycled from a row of the same view type, which
		// is why each section method can cast the tag of a non-null convertView to its holder.
		switch (section) {
		case 0: {
			row = inflateDetailInfoSection(section, position, convertView,
					parent);
			break;
		}
		case 1: {
			row = inflateParentSection(section, position, convertView, parent);
			break;
		}
		case 3: {
			row = inflateCastSection(section, position, convertView, parent);
			break;
		}
		case 5: {
			row = inflateDirectorSection(section, position, convertView, parent);
			break;
		}
		case 6: {
			row = inflateSynopsisSection(section, position, convertView, parent);
			break;
		}

		}

		return row;
	}

	/**
	 * getCount
	 * 
	 * Returns count of items within the Adapter.
	 * 
	 * @return int
	 */
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	/**
	 * getItem
	 * 
	 * Returns item based on position of adapter.
	 * 
	 * @param position
	 * @return Object
	 */
	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses the info row, then loads the cover image and runs showButton,
	 * showDetailInfo and showDownloading in turn against the same holder.
	 */
	private View inflateDetailInfoSection(int section, int position,
			View convertView, ViewGroup parent) {
		MyMovieDetailHolder holder = null;
		ViewGroup row = (ViewGroup) convertView;
		if (row == null) {
			Log.d(TAG, "TESTLOG-inflateDetailInfoSection()-convertView:"
					+ convertView);
			row = (ViewGroup) mInflater.inflate(
					R.layout.detail_info_section, null);
		} else {
			Log.d(TAG, "TESTLOG-inflateDetailInfoSection()-row:" + row);
			holder = (MyMovieDetailHolder) row.getTag();
		}

		// View lookups and listener setup happen only for a freshly inflated row; a recycled row
		// already carries them in its tag, so the listeners are attached once per row.
		if (convertView == null) {
			holder = new MyMovieDetailHolder();
			// get the reference to detail_info_section
			if (row != null) {
				holder.mImage = (RemoteImageView) row
						.findViewById(R.id.detail_image);
				holder.mImageDefault = (ImageView) row
						.findViewById(R.id.detail_image_default);
				holder.mTitle = (TextView) row.findViewById(R.id.detail_tv_title);
				holder.mLicense = (TextView) row
						.findViewById(R.id.detail_tv_license);
				holder.mReleasedDate = (TextView) row
						.findViewById(R.id.detail_tv_release);
				holder.mSize = (TextView) row.findViewById(R.id.detail_tv_size);
				holder.mEpisodes = (TextView) row
						.findViewById(R.id.detail_tv_episodes);
				holder.mGenre = (TextView) row
						.findViewById(R.id.detail_tv_genre);

				holder.buttonsContainerLayout = (LinearLayout) row
						.findViewById(R.id.buttons_layout);

				holder.mButtonPlay = (HtcRimImageButton) row
						.findViewById(R.id.detail_bt_play);
				holder.mButtonDownload = (HtcRimButton) row
						.findViewById(R.id.detail_bt_download);
				holder.mButtonBuy = (LicenseCompoundBtnWrapper) row
						.findViewById(R.id.detail_bt_buy);
				holder.mButtonRent = (LicenseCompoundBtnWrapper) row
						.findViewById(R.id.detail_bt_rent);
				// Both player buttons get fixed view ids here; the confirm listeners below pass
				// the pressed button's id on to the fragment.
				holder.mButtonPlay.setId(100);
				holder.mButtonDownload.setId(101);
				
				/*
				 * Set the purchase listener to the custom buttons.
				 */
				holder.mButtonBuy
						.setonPurchaseConfirmListener(new LicenseCompoundBtnWrapper.onPurchaseConfirmListener() {
							@Override
							public void onPurchaseConfirm(View buttonPurchase) {
									Log.d(TAG,
											"TESTLOG-onPurchaseConfirm, mButtonBuy");
									// The fragment field is read when the purchase is confirmed,
									// not when the listener is created, so the call goes to
									// whatever fragment the adapter holds at that moment.
									mMovieDetailFgm.buyItem(buttonPurchase
											.getId());

							}
						});

				holder.mButtonRent
						.setonPurchaseConfirmListener(new LicenseCompoundBtnWrapper.onPurchaseConfirmListener() {
							@Override
							public void onPurchaseConfirm(View buttonPurchase) {
									Log.d(TAG,
											"TESTLOG-onPurchaseConfirm, mButtonRent");
									mMovieDetailFgm.rentItem(buttonPurchase
											.getId());
							}
						});

				holder.mDownloadingSection = (RelativeLayout) row
						.findViewById(R.id.detail_downloading_section);
				holder.mDownloading = (HtcListItem2LineText) holder.mDownloadingSection
						.findViewById(R.id.detail_tx_downloading);
				holder.mDownloadButton = (HtcRimImageButton) holder.mDownloadingSection
						.findViewById(R.id.detail_bt_downloading);

			}

		}

		if (holder.mImage != null && mMovieDetailFgm != null) {
			// The default image sits under the remote image, so the background drawable shows
			// while the cover is still loading or when none loads.
			holder.mImageDefault.setImageResource(mItemBKGid);

			// Preloaded items take their cover and thumbnail from local preload paths; other items
			// use the medium-geometry image URI, which stays null when there is no item.
			if (mMovieDetailFgm.isPreloadFile()) {
				holder.mImage.setPreloadFile(
						PreloadUtils.getPreloadItemCoverPath(mItem),
						PreloadUtils.getPreloadItemThumbnailPath(mItem),
						34078959);
			} else {
				String strUri = null;
				if (mItem != null) {
					strUri = mItem
							.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM
									.getGeometry());
				}
				holder.mImage.setURI(strUri, 34078959);
			}

			holder.mImage.loadImage();

		}

		//show the buy/rent buttons with their prices
		//if there is a license, show the "Rent/Buy" button
		//if there is none, hide the "Rent/Buy" button
		showButton(holder);

		//show for detail information, such as:
		//Title, License, Release, Size, Episodes, Genre
		showDetailInfo(holder);

		//For an item whose downloaded file size is not yet equal to the total file size,
		//there should be a downloading view to list it to the user
		showDownloading(holder);
		
		row.setBackgroundResource(mItemBKGid);

		// Storing the holder as the tag is what lets a later recycled pass skip every findViewById
		// call.
		row.setTag(holder);

		return row;
	}

	/**
	 * Builds or reuses the parent row, labels it with the season separator text and turns the
	 * button into a link to the parent item's detail.
	 */
	private View inflateParentSection(int section, int position,
			View convertView, ViewGroup parent) {
		MyMovieDetailHolder holder = null;
		ViewGroup row = (ViewGroup) convertView;
		if (row == null) {
			row = (ViewGroup) mInflater.inflate(
					R.layout.detail_parent_section, null);
		} else {
			holder = (MyMovieDetailHolder) row.getTag();
		}

		if (convertView == null) {
			holder = new MyMovieDetailHolder();
			// get the reference to detail_parent_section
			if (row != null) {
				holder.mParentTitle = (HtcListItemSeparator) row
						.findViewById(R.id.detail_tv_parent_separator);
				holder.mParentButton = (Button) row
						.findViewById(R.id.detail_bt_parent);
			}
		}

		if (holder.mParentButton != null && mMovieDetailFgm != null) {
			if (holder.mParentTitle != null) {
				holder.mParentTitle.setText(0,
						mContext.getString(R.string.detail_tv_season));
			}

			// The button is filled only when the fragment has a parent item.
			Item parentItem = mMovieDetailFgm.getParentItem();
			if (parentItem != null) {
				holder.mParentButton.setText(parentItem.getTitle());
				holder.mParentButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG,
								"TESTLOG-onClick Parent Section...");
						
						if (mMovieDetailFgm != null) {
							// The parent is fetched again at click time, so the click opens
							// whatever parent the fragment holds when it happens rather than when
							// the row was bound.
							Item parentItem = mMovieDetailFgm.getParentItem();
							mMovieDetailFgm.postGeneralItemDetail(parentItem, null);
						}
					}
				});
			}
		}
		
		row.setBackgroundResource(mItemBKGid);

		row.setTag(holder);

		return row;
	}

	/**
	 * Builds or reuses the synopsis row and sets the separator label and the synopsis text.
	 */
	private View inflateSynopsisSection(int section, int position,
			View convertView, ViewGroup parent) {
		MyMovieDetailHolder holder = null;
		ViewGroup row = (ViewGroup) convertView;
		if (row == null) {
			row = (ViewGroup) mInflater.inflate(R.layout.detail_synopsis,
					null);
		} else {
			holder = (MyMovieDetailHolder) row.getTag();
		}

		if (convertView == null) {
			holder = new MyMovieDetailHolder();
			// get the reference to detail_synopsis_section
			if (row != null) {
				holder.mSynopsisSection = (LinearLayout) row
						.findViewById(R.id.detail_synopsis_section);
				holder.mSynopsisTitle = (HtcListItemSeparator) row
						.findViewById(R.id.detail_tv_synopsis_separator);
				holder.mSynopsis = (TextView) row
						.findViewById(R.id.detail_tv_synopsis_content);
			}
		}

		if (holder.mSynopsisTitle != null) {
			holder.mSynopsisTitle.setText(0,
					mContext.getString(R.string.detail_tv_synopsis));
		}

		if (holder.mSynopsis != null) {
			String synopsis = null;
			if(mItem!=null){
				synopsis = mItem.getSynopsis();
				// A null or empty synopsis is replaced with the no-data string before the provider
				// is appended.
				if (synopsis == null
						|| synopsis.length() <= 0) {
					synopsis = mContext.getString(R.string.no_data);
				}
			}
			// append the provider (video store) to the synopsis
			String videoStore = mItem != null ? mItem.getProvider() : null;

			// The provider name is appended after a single space when it is non-empty; for example
			// "A heist goes wrong." with provider "StoreX" shows as "A heist goes wrong. StoreX".
			if(videoStore!=null && videoStore.length() > 0){
				holder.mSynopsis.setText(synopsis + " " + videoStore);
			}else{
				holder.mSynopsis.setText(synopsis);
			}
		}
		
		row.setBackgroundResource(mItemBKGid);

		row.setTag(holder);

		return row;
	}

	/**
	 * Builds or reuses the cast row; the title and content views are looked up inside the cast
	 * section, so both stay null when that section is missing from the layout.
	 */
	private View inflateCastSection(int section, int position,
			View convertView, ViewGroup parent) {
		MyMovieDetailHolder holder = null;
		ViewGroup row = (ViewGroup) convertView;
		if (row == null) {
			row = (ViewGroup) mInflater.inflate(R.layout.detail_cast_section,
					null);
		} else {
			holder = (MyMovieDetailHolder) row.getTag();
		}

		if (convertView == null) {
			holder = new MyMovieDetailHolder();

			if (row != null) {
				holder.mCastSection = (LinearLayout) row
						.findViewById(R.id.detail_cast_section);
				if (holder.mCastSection != null) {
					holder.mCastTitle = (HtcListItemSeparator) holder.mCastSection
							.findViewById(R.id.detail_tv_cast_separator);
					holder.mCastContent = (TextView) holder.mCastSection
							.findViewById(R.id.detail_tv_cast_content);
				}

			}

		}

		if (holder.mCastTitle != null) {
			holder.mCastTitle.setText(0,
					mContext.getString(R.string.detail_tv_cast));
		}

		if (holder.mCastContent != null) {
			// The actor names come from ItemUtil.getPersonByType with TYPE_ACTOR, formatted there
			// for display.
			holder.mCastContent.setText(ItemUtil.getPersonByType(mContext,
					mItem, TYPE_ACTOR));
		}

		row.setBackgroundResource(mItemBKGid);

		row.setTag(holder);

		return row;
	}

	/**
	 * Same structure as the cast row, but it reads TYPE_DIRECTOR entries into the director
	 * section.
	 */
	private View inflateDirectorSection(int section, int position,
			View convertView, ViewGroup parent) {
		MyMovieDetailHolder holder = null;
		ViewGroup row = (ViewGroup) convertView;
		if (row == null) {
			row = (ViewGroup) mInflater.inflate(
					R.layout.detail_director_section, null);
		} else {
			holder = (MyMovieDetailHolder) row.getTag();
		}

		if (convertView == null) {
			holder = new MyMovieDetailHolder();

			if (row != null) {
				holder.mDirectorSection = (LinearLayout) row
						.findViewById(R.id.detail_director_section);
				if (holder.mDirectorSection != null) {
					holder.mDirectorTitle = (HtcListItemSeparator) holder.mDirectorSection
							.findViewById(R.id.detail_tv_director_separator);
					holder.mDirectorContent = (TextView) holder.mDirectorSection
							.findViewById(R.id.detail_tv_director_content);
				}
			}
		}

		if (holder.mDirectorTitle != null) {
			holder.mDirectorTitle.setText(0,
					mContext.getString(R.string.detail_tv_director));
		}

		if (holder.mDirectorContent != null) {
			holder.mDirectorContent.setText(ItemUtil.getPersonByType(mContext,
					mItem, TYPE_DIRECTOR));
		}

		row.setBackgroundResource(mItemBKGid);

		row.setTag(holder);

		return row;
	}

	/**
	 * Fills title, license, release, size, episodes and genre; each optional field is made visible
	 * only when it has text, so a recycled row never shows values left over from the previous
	 * item.
	 */
	private void showDetailInfo(MyMovieDetailHolder holder) {
		Log.d(TAG, "TESTLOG-showDetailInfo()+");
		/* Title */
		if (holder.mTitle != null && mItem != null) {
			String realTitle = mItem.getTitle();
			// Because the text is set in finally, the title falls back to getTitle if
			// normalization throws, but the exception still propagates to the caller.
			try {
				realTitle = MovieDetailFgm.normalizePreloadItemsTitle(mItem);
			} finally {
				holder.mTitle.setText(realTitle);
			}
		}

		/* License */
		if (mMovieDetailFgm.getUserLicense() != null
				&& mMovieDetailFgm.getUserLicense().getDescription() != null
				&& holder.mLicense != null) {

			// The rental string is preferred; when ItemUtil returns null the raw license
			// description is shown instead.
			String tReString = (String) ItemUtil.getRentalString(mContext,
					mMovieDetailFgm.getUserLicense());
			holder.mLicense
					.setText(tReString == null ? mMovieDetailFgm
							.getUserLicense().getDescription() : tReString);

			if (ItemUtil
					.isRentalLicenseInfo(mContext, mMovieDetailFgm.getUserLicense())) {
				holder.mLicense
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_indicator_timer_grey_light_s, 0, 0,
								0);
			}
			// A warning license turns the text red and swaps the grey timer icon set just above
			// for the red one, so the warning check must stay after the rental check.
			if (ItemUtil
					.isWarningLicenseInfo(mContext, mMovieDetailFgm.getUserLicense())) {
				holder.mLicense.setTextColor(mContext.getResources()
						.getColor(R.color.red_color_for_rentals));
				holder.mLicense
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_indicator_timer_red_light_s, 0, 0,
								0);
			}
			holder.mLicense.setVisibility(View.VISIBLE);
		} else {
			// Without a user license or its description, the license line is removed from the
			// layout.
			holder.mLicense.setVisibility(View.GONE);
		}

		/* Release */
		if (holder.mReleasedDate != null) {
			String strRelease = null;
			if (mItem != null) {
				strRelease = ItemUtil.getRelease(
						mContext, mItem);
			}
			// Each field is hidden when the item lacks it and shown again on a later bind of the
			// same row when the new item has one.
			if (strRelease != null && strRelease.length()>0) {
				holder.mReleasedDate.setText(strRelease);
				holder.mReleasedDate.setVisibility(View.VISIBLE);
			} else {
				holder.mReleasedDate.setVisibility(View.GONE);
			}
			
		}

		/* Size */
		if (holder.mSize != null && !mMovieDetailFgm.isPreloadFile()) {
			// Size is shown only for a non-preload item with a positive id, a non-empty size
			// string and outside a season carousel; every other path hides it.
			if (mItem != null && mItemId > 0) {
				String strSize = ItemUtil.getSize(mItem);
				if (strSize != null && strSize.length() > 0
						&& !mMovieDetailFgm.isSeasonCarousel()) {
					holder.mSize.setText(strSize);
					holder.mSize.setVisibility(View.VISIBLE);
				}else{
					holder.mSize.setVisibility(View.GONE);
				}
			}else{
				holder.mSize.setVisibility(View.GONE);
			}
		} else {
			holder.mSize.setVisibility(View.GONE);
		}

		/* Episodes */
		if (holder.mEpisodes != null && mMovieDetailFgm != null) {
			String strEpisodes = null;
			// Episode counts are only computed for a season carousel, so strEpisodes stays null
			// and the view is hidden in every other case.
			if (mMovieDetailFgm.isSeasonCarousel()) {
				if (mItem != null) {
					strEpisodes = ItemUtil.getEpisodeSizeText(
							mContext, mItem);
				}
			}

			if (strEpisodes != null && strEpisodes.length() > 0) {
				holder.mEpisodes.setText(strEpisodes);
				holder.mEpisodes.setVisibility(View.VISIBLE);
			} else {
				holder.mEpisodes.setVisibility(View.GONE);
			}
		}

		/* Genre */
		if (holder.mGenre != null && mMovieDetailFgm != null) {
			// The genre text is built by ItemUtil from the current item and hidden when it comes
			// back null or empty.
			String strGenre = ItemUtil.getGenre(
					mContext, mItem);
			if(strGenre!=null && strGenre.length()>0){
				holder.mGenre.setText(strGenre);
				holder.mGenre.setVisibility(View.VISIBLE);
			}else{
				holder.mGenre.setVisibility(View.GONE);
			}
			
		}
	}

	/* To show buy/rent button */
	private boolean checkButtonExist(MyMovieDetailHolder holder) {
		// Starts from true and clears the flag for each missing view, logging each missing view
		// separately, so one call reports every absent button rather than only the first.
		boolean isExist = true;

		if (holder.buttonsContainerLayout == null) {
			isExist = false;
			Log.w(TAG, "No buttonsContainerLayout");
		}

		if (holder.mButtonBuy == null) {
			isExist = false;
			Log.w(TAG, "No mButtonBuy");
		}

		if (holder.mButtonRent == null) {
			isExist = false;
			Log.w(TAG, "No mButtonRent");
		}

		if (holder.mButtonPlay == null) {
			isExist = false;
			Log.w(TAG, "No mButtonPlay");
		}
		return isExist;
	}

	/**
	 * Resets the play, download, buy and rent buttons to hidden, then shows the player button that
	 * matches the carousel's mode and the buy and rent buttons that have licences to sell.
	 */
	private void showButton(MyMovieDetailHolder holder) {
		Log.d(TAG, "TESTLOG-showButton()+");

		// skip when neither the buttons nor the fragment are available,
		// and for season carousels
		if (!(checkButtonExist(holder) || mMovieDetailFgm != null) || mMovieDetailFgm.isSeasonCarousel()) {
			return;
		}

		/* each time to reset the visible property of buttons at first */
		holder.mButtonPlay.setVisibility(View.GONE);
		// skin resources for the idle player button (normal, focused, pressed)
		holder.mButtonPlay.setButtonBackgroundResource(
				34078788,
				34078789,
				34078790);
		// Resetting every button first means a row recycled from a different item starts with
		// nothing visible.
		holder.mButtonDownload.setVisibility(View.GONE);
		holder.mButtonBuy.setVisibility(View.GONE);
		holder.mButtonRent.setVisibility(View.GONE);


		// show download_button/play_button
		CarouselFragment cFgm = (CarouselFragment) mMovieDetailFgm
				.getActivity().getFragmentManager()
				.findFragmentById(R.id.carousel_layout);
		if (cFgm != null && cFgm instanceof DualPanelCarouselFgmHelper) {
				holder.mButtonDownload
						.setOnClickListener(((DualPanelCarouselFgmHelper) cFgm)
								.getPlayerButtonOnClickListener());
				// Player buttons are shown only in landscape; both share one listener, and because
				// the mode is either 100 or 101 at most one of them becomes visible.
				int Orientation = mContext.getResources()
						.getConfiguration().orientation;

				// 101: download mode
				if (((DualPanelCarouselFgmHelper) cFgm)
						.getPlayerButtonMode() == 101) {
					if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
						holder.mButtonDownload.setVisibility(View.VISIBLE);
					}
				}

				holder.mButtonPlay
						.setOnClickListener(((DualPanelCarouselFgmHelper) cFgm)
								.getPlayerButtonOnClickListener());
				// 100: play mode
				if (((DualPanelCarouselFgmHelper) cFgm)
						.getPlayerButtonMode() == 100) {
					if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
						holder.mButtonPlay.setVisibility(View.VISIBLE);
					}
				}

		}

		Log.d(TAG, "TESTLOG-showButton(),Price~");

		// show buy/rent button
		if (holder.mButtonBuy != null && holder.mButtonRent != null
				&& mMovieDetailFgm != null && mItem != null) {
			
			// The do/while(false) gives the buy block an early exit: break skips the rest of this
			// block only, and the rent block below still runs.
			do{
				// a signed-in user only sees the button when the fragment allows it
				if(AccountPreferenceUtils.getUserId(mContext) != null 
						&& !AccountPreferenceUtils.getUserId(mContext).isEmpty()){
					if(!mMovieDetailFgm.IsShowBuyRentButton(true)){
						break;
					}
				}
			
			// The price comes from the first own licence; preloaded files never show the buy
			// button.
			if (mItem.getOwnLicences() != null
					&& mItem.getOwnLicences().size() > 0 && !mMovieDetailFgm.isPreloadFile()) {
				holder.mButtonBuy.updateContent(
						mContext.getString(R.string.detail_bt_buy), null);	//show "Buy" at the buy button at content view
						
				// The licence currency string serves as the format pattern and the formatted price
				// as its argument; for example a pattern of "$%s" with price 4.99 gives "$4.99".
				holder.mButtonBuy.updatePrice(String.format(
						mItem.getOwnLicences().get(0).getCurrency(),
						MiscUtils.formatDouble(mItem
								.getOwnLicences().get(0).getPrice().doubleValue(),0,2)));

				holder.mButtonBuy.setVisibility(View.VISIBLE);
			}
			}while(false);
			do{
				// a signed-in user only sees the button when the fragment allows it
				if(AccountPreferenceUtils.getUserId(mContext) != null
						&& !AccountPreferenceUtils.getUserId(mContext).isEmpty()){
					if(!mMovieDetailFgm.IsShowBuyRentButton(false)){
						break;
					}
				}
			// Mirrors the buy block with the first rent licence, and also skips preloaded files.
			if (mItem.getRentLicences() != null
					&& mItem.getRentLicences().size() > 0 && !mMovieDetailFgm.isPreloadFile()) {
				
				holder.mButtonRent.updateContent( mContext.getString(R.string.detail_bt_rent), null);				
				holder.mButtonRent.updatePrice(String.format(
						mItem.getRentLicences().get(0).getCurrency(),
						MiscUtils.formatDouble(mItem
								.getRentLicences().get(0).getPrice().doubleValue(),0,2)));

				holder.mButtonRent.setVisibility(View.VISIBLE);
			}
			}while(false);
		}
		
		if(mMovieDetailFgm != null){//if the category is the Free Movie Promotion, hide the "Rent" button
			
				if("FREE_MOVIE_PROMOTION".equals(mMovieDetailFgm.getCategoryTypeName())){
					// The rent button is hidden only when both buttons are visible, so a promotion
					// item still keeps one purchase option.
					if(holder.mButtonRent.getVisibility() == View.VISIBLE 
							&& holder.mButtonBuy.getVisibility() == View.VISIBLE){

						holder.mButtonRent.setVisibility(View.GONE);
					}
				}
		}
		
	}

	/**
	 * Shows a progress strip with state, sizes and a pause or resume button while the item's file
	 * is not complete.
	 */
	private void showDownloading(MyMovieDetailHolder holder) {
		if (mMovieDetailFgm == null || holder.mDownloadingSection == null 
				|| holder.mDownloading == null || holder.mDownloadButton == null
		) {
			Log.w(TAG, "TESTLOG-No downloading view");
			return;
		}
		
		//get the download info of this item
		mDownloadInfo = mMovieDetailFgm.getDownloadInfo();
		
		holder.mDownloadingSection.setVisibility(View.GONE);
		
		//nothing to show without the item or its download info
		if (mItem == null || mDownloadInfo == null) {
			Log.w(TAG, "TESTLOG-userlicense:" + mMovieDetailFgm.getUserLicense() + ",mDownloadInfo:" + mDownloadInfo);
			return;
		}
		
			//check whether this item has been downloaded finished or not
			long temp_fileTotalSize = mItem.getFileSize();
			long temp_fileCurSize = 0;
			File file = mMovieDetailFgm.getFile();
			boolean isDownloaded = false;
			if(file!=null && file.exists()){
				temp_fileCurSize = file.length();
			}
			
			if(temp_fileCurSize > 0){//download complete or not relatives to the downloaded file size
				if (file != null) {
					temp_fileTotalSize = MiscUtils.getMaxFileSize(file.getAbsolutePath());
				}
				if(temp_fileTotalSize>0){	//use the download size as the real link total size
					mItem.setFileSize(temp_fileTotalSize);
				}
			}
			// An unknown total (zero) never counts as downloaded, so the strip still shows while
			// the full size is not known.
			if(temp_fileTotalSize>0 && temp_fileCurSize >= temp_fileTotalSize){
			    isDownloaded = true;
			}
			
			if(!isDownloaded){	//not fully downloaded yet
				CharSequence cs = mContext.getString(R.string.download_state_downloading);
				
				// The label defaults to downloading; suspended and any other unfinished state get
				// their own strings, and a FINISHED state keeps the default.
				if (mDownloadInfo != null) {
					if (QueueItem.State.DOWNLOADING == mDownloadInfo.getState()) {
						cs = mContext.getString(R.string.download_state_downloading);
					} else if (QueueItem.State.SUSPENDED == mDownloadInfo.getState()) {
						cs = mContext.getString(R.string.download_state_suspended);
					} else if (QueueItem.State.FINISHED != mDownloadInfo.getState()) { 
						cs = mContext.getString(R.string.download_state_queued);
					}
				}

				// Byte counts are converted to megabytes; for example 524288000 bytes of
				// 2147483648 gives 500.00 MB of 2048.00 MB, which the branch below shows as
				// "500.00 MB / 2.00 GB".
				double temp_curSize = temp_fileCurSize/(1024.0*1024.0);
				double temp_maxSize = temp_fileTotalSize>0 ? temp_fileTotalSize/(1024.0*1024.0) : 0;
				String tx = String.format("%.2f MB / %.2f MB",
						temp_curSize, temp_maxSize);
				// Each side switches to gigabytes on its own once it passes 1024 MB, so a mixed
				// "MB / GB" pair is possible while the current size is still small.
				if(1024 < temp_maxSize){
	            	if(1024 < temp_curSize){
	            		tx = String.format("%.2f GB / %.2f GB",
	            				temp_curSize/1024, temp_maxSize/1024);
	                }else{
	                	tx = String.format("%.2f MB / %.2f GB",
	                				temp_curSize, temp_maxSize/1024);
	                }
	            }
				
				// Android's setOnClickListener sets the view clickable again, so taps on this
				// button still reach the listener attached below.
				holder.mDownloadButton.setClickable(false);
				holder.mDownloadButton.setFocusable(false);
				DownloadUtil.setDownloadButtonImage(new QueueItemWrapper(mDownloadInfo), holder.mDownloadButton);

				holder.mDownloadButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mMovieDetailFgm != null) {
							// The button toggles on the live state: it pauses an active download
							// and otherwise asks the fragment to start it.
							if (mDownloadInfo != null && mDownloadInfo.getState() == QueueItem.State.DOWNLOADING) {
								mMovieDetailFgm.pauseDownload();
							} else {
								mMovieDetailFgm.tryStartDownload();
							} 
						}
					}
				});
				
				// The primary text joins the state label and the trimmed size text with a space,
				// for example the suspended label followed by "500.00 MB / 2.00 GB".
				holder.mDownloading.setPrimaryText(String.format("%s %s", cs,
						tx.trim()));
				holder.mDownloading.setSecondaryTextVisibility(View.GONE);

				holder.mDownloadingSection.setVisibility(View.VISIBLE);

				// Tapping anywhere else in the strip opens the current downloads screen through
				// the fragment.
				holder.mDownloadingSection.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "TESTLOG-onClick mDownloadingSection...");
						if (mMovieDetailFgm != null) {
							// open the current downloading task view
							mMovieDetailFgm.switchFragment(
									CurDownloadingAct.class.getName()
									,
									new Bundle(), 0);
						}		
					}
				});
			}
	}

	public void setCurrentBrowsebyCategories(
			List<CatalogGroup> mCurBrowsebyCategories) {
		this.mCurBrowsebyCategories = mCurBrowsebyCategories;

	}

	/**
	 * Item shown by this adapter.
	 */
	protected Item mItem = null;
	/**
	 * Refreshed from the fragment in notifyDataSetChanged; the size field is shown only while it
	 * is positive.
	 */
	protected int mItemId = 0;
	private QueueItem mDownloadInfo = null;

	/**
	 * vars
	 */
	private MovieDetailFgm mMovieDetailFgm = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Section codes in display order; each entry becomes one row, and its value picks the layout.
	 */
	private List<Integer> mList = null;
	private List<CatalogGroup> mCurBrowsebyCategories = null;
}

/*
 * Builds the store home screen from three lists that the helper base class supplies: main
 * promotions, promotions and main groups. It turns taps into detail or genre navigation through
 * the base class's navigation calls. onCreateView finds the views and wires the gallery listeners,
 * then extendUpdateUi fills whatever lists are already loaded. extendUpdateUi returns early once
 * onDestroyView has cleared mRoot. Between onResume and onPause the fragment is registered with
 * AppForceUpdateController, which drives the update query and, on NEED_UPDATE, the update dialog.
 */
package com.dalbevio.watch.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.htc.widget.ActionBarText;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.GenreSpreadAct;
import com.dalbevio.watch.activity.GenresAct;
import com.dalbevio.watch.adapters.RecommededDecorFlowAdapter;
import com.dalbevio.watch.model.AppForceUpdateController;
import com.dalbevio.watch.model.FeaturedCircleGallery;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.model.StoreFgmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store home page (hosted by Main): the main promotions as a cycling banner gallery with the
 * title of the banner in view, the promotions as a row of covers, and the main groups of the
 * store, which lead to their genres (a group with sub-groups) or their videos. While it is in
 * front it asks the updater for a mandatory update of the app and offers it in a dialog.
 */
public class VideoStoreFgm extends StoreFgmHelper implements AppForceUpdateController.AppForceUpdateCallback {

	/**
	 * Dialog id passed to showMyDialog and matched in onCreateDialog; every other id goes to the
	 * base class.
	 */
	private static final int DIALOG_FORCE_UPDATE = 50;

	/**
	 * Set in onCreateView and cleared in onDestroyView; null tells extendUpdateUi there are no
	 * views to fill.
	 */
	private View mRoot = null;
	private FeaturedCircleGallery mGallery = null;
	private TextView mGalleryTitle = null;
	private ViewGroup mPromotionsRow = null;
	private ViewGroup mGroupsList = null;
	/**
	 * Kept across setupActionBar calls so that the previous title view can be removed before a new
	 * one is added.
	 */
	private ActionBarText mActionBarTitle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mOrientation = getResources().getConfiguration().orientation;

		mRoot = inflater.inflate(R.layout.featured_gallery_host, container, false);
		mGallery = (FeaturedCircleGallery) mRoot.findViewById(R.id.gallery);
		mGalleryTitle = (TextView) mRoot.findViewById(R.id.title);
		mPromotionsRow = (ViewGroup) mRoot.findViewById(R.id.items_container);
		mGroupsList = (ViewGroup) mRoot.findViewById(R.id.body_container);

		// The caption follows the selection: getMainPromotion maps the gallery position back onto
		// the list, and an empty list clears the text.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = getMainPromotion(position);
				mGalleryTitle.setText(item != null ? (String) item.get("ContentStoreProvider.DB_ITEM_TITLE") : "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mGallery.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// goToItemDetail ignores the null that getMainPromotion returns when no main
				// promotions are loaded, so a tap then does nothing.
				goToItemDetail(getMainPromotion(position));
			}
		});

		// Fills the new views at once with any lists that are already loaded.
		extendUpdateUi();
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered before the check is started, so callbacks it produces can reach this
		// fragment; onPause unregisters, so the dialog is offered only between resume and pause.
		AppForceUpdateController.registerAppForceUpdateCallback(this);
		AppForceUpdateController.checkingTask(mContext);
	}

	@Override
	public void onPause() {
		AppForceUpdateController.unregisterAppForceUpdateCallback(this);
		super.onPause();
	}

	@Override
	public void onNeedToQueryUpdateInfo() {
		// The updater asks for its update info through this callback, and the query goes back to
		// it with this fragment's context.
		AppForceUpdateController.queryAppUpdateInfo(mContext);
	}

	@Override
	public void onAppForceUpdateQuery(AppForceUpdateController.AppForceUpdateQueryResultType type) {
		// Only NEED_UPDATE opens the dialog; every other result is ignored, as is the confirm
		// result below.
		if (type == AppForceUpdateController.AppForceUpdateQueryResultType.NEED_UPDATE) {
			showMyDialog(DIALOG_FORCE_UPDATE);
		}
	}

	@Override
	public void onAppForceUpdateConfirm(AppForceUpdateController.AppForceUpdateConfirmResultType type) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_FORCE_UPDATE) {
			// The dialog cannot be cancelled by back or an outside tap, and its only button sends
			// the update request.
			return new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.force_update_dialog_title)
					.setMessage(R.string.force_update_dialog_message)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppForceUpdateController.sendUpdateRequest(mContext);
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroyView() {
		// Marks the views as gone, so any later extendUpdateUi call returns early instead of
		// touching detached views.
		mRoot = null;
		super.onDestroyView();
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		// When m_AbContainer is null, no title is set.
		if (m_AbContainer != null) {
			// removing first keeps the title from being added twice when the view is made again
			if (mActionBarTitle != null) {
				m_AbContainer.removeView(mActionBarTitle);
			}
			mActionBarTitle = new ActionBarText(mContext);
			mActionBarTitle.setPrimaryText(R.string.store_title);
			m_AbContainer.addLeftView(mActionBarTitle);
			m_ActionBarExt.switchContainer();
		}
	}

	/** Shows whatever of the three lists has been loaded. */
	@Override
	protected void extendUpdateUi() {
		if (mRoot == null) {
			return;
		}
		updateGallery();
		updatePromotions();
		updateGroups();
	}

	/** The main promotion at a gallery position (the gallery cycles), or null when there are none. */
	private Map<String, Object> getMainPromotion(int position) {
		List<Map<String, Object>> promotions = getMainPromotionsList();
		// The gallery cycles, so positions can run past the list; with 3 promotions, position 7
		// gives 7 % 3 = 1, the second promotion.
		return promotions.isEmpty() ? null : promotions.get(position % promotions.size());
	}

	private void updateGallery() {
		List<Map<String, Object>> promotions = getMainPromotionsList();
		if (promotions.isEmpty()) {
			// the gallery keeps its placeholders
			return;
		}
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (Map<String, Object> promotion : promotions) {
			Bundle imgbundle = new Bundle();
			// Each promotion is converted to the keys the gallery adapter reads: image URL and id
			// in a Bundle under KEY_ITEM_IMG, title as is, type and category through
			// String.valueOf, which turns a missing value into the text "null".
			imgbundle.putString("KEY_ULP_THUMBNAIL", (String) promotion.get("ContentStoreProvider.DB_ITEM_IMAGEURL"));
			imgbundle.putInt("KEY_ITEM_ID", (Integer) promotion.get("ContentStoreProvider.DB_ITEM_ID"));
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("KEY_ITEM_IMG", imgbundle);
			item.put("KEY_ITEM_TXT", promotion.get("ContentStoreProvider.DB_ITEM_TITLE"));
			item.put("KEY_ITEM_RELATED", String.valueOf(promotion.get("ContentStoreProvider.DB_ITEM_TYPE")));
			item.put("KEY_ITEM_CATEGORY", String.valueOf(promotion.get("ContentStoreProvider.DB_ITEM_CATEGORY")));
			items.add(item);
		}
		// Switches the gallery off its fake data before the real items are given to it.
		mGallery.setUseFakeDate(false);
		mGallery.rebuildAdapter(items);
		// The list is not empty here, so getMainPromotion returns an item for the current
		// selection, and the caption matches it before any selection event arrives.
		mGalleryTitle.setText((String) getMainPromotion(mGallery.getSelectedItemPosition()).get(
				"ContentStoreProvider.DB_ITEM_TITLE"));
	}

	private void updatePromotions() {
		// Cleared first so that repeated refreshes do not stack tiles; an empty list leaves the
		// row empty.
		mPromotionsRow.removeAllViews();
		final List<Map<String, Object>> promotions = getPromotionsList();
		if (promotions.isEmpty()) {
			return;
		}
		// Tiles come from the adapter built from the promotions, and the click on tile i opens
		// promotions.get(i), which relies on the adapter keeping the list's order and count.
		RecommededDecorFlowAdapter adapter = parsePromotionsListToBeRecommeded();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView means every refresh builds fresh tile views.
			View tile = adapter.getView(i, null, mPromotionsRow);
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToItemDetail(promotions.get(position));
				}
			});
			mPromotionsRow.addView(tile);
		}
	}

	private void updateGroups() {
		// Cleared first so that each refresh rebuilds the rows instead of appending to them.
		mGroupsList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (final Map<String, Object> group : getMainsList()) {
			View row = inflater.inflate(R.layout.video_group_list_item, mGroupsList, false);
			RemoteImageView image = (RemoteImageView) row.findViewById(R.id.remote_image);
			String imageUrl = (String) group.get("ContentStoreProvider.DB_GROUP_IMAGEURL_INDEX");
			// A group without an image URL gets the default cover instead of a remote load.
			if (imageUrl != null) {
				image.setURI(imageUrl, 34078959, 0.5f);
				image.loadImage();
			} else {
				image.setImageResource(R.drawable.item_default_cover);
			}
			HtcListItem2LineText text = (HtcListItem2LineText) row.findViewById(R.id.text);
			text.setPrimaryText((String) group.get("ContentStoreProvider.DB_GROUP_TITLE"));
			// Only the title line of the two-line item is used.
			text.setSecondaryTextVisibility(View.GONE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToGroup(group);
				}
			});
			mGroupsList.addView(row);
		}
	}

	/** A group with sub-groups opens the list of its genres, any other group its videos. */
	private void goToGroup(Map<String, Object> group) {
		// A missing or zero sub-group count sends the group to GenreSpreadAct, and a count of 1 or
		// more to GenresAct; both go through nextGenrePage with the group's id and title.
		Integer subGroups = (Integer) group.get("ContentStoreProvider.DB_GROUP_GROUPS_INDEX");
		String nextPage = subGroups != null && subGroups > 0 ? GenresAct.class.getName() : GenreSpreadAct.class.getName();
		nextGenrePage((Integer) group.get("ContentStoreProvider.DB_GROUP_ID_INDEX"),
				(String) group.get("ContentStoreProvider.DB_GROUP_TITLE"), mContext.getPackageName(), nextPage, null);
	}

	private void goToItemDetail(Map<String, Object> item) {
		// Null comes from getMainPromotion on an empty list and is ignored.
		if (item != null) {
			postGeneralItemDetail((Integer) item.get("ContentStoreProvider.DB_ITEM_ID"), null,
					(String) item.get("ContentStoreProvider.DB_ITEM_TYPE"),
					(String) item.get("ContentStoreProvider.DB_ITEM_CATEGORY"), null,
					(String) item.get("ContentStoreProvider.DB_ITEM_TITLE"), null);
		}
	}
}

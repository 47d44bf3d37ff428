/*
 * Feeds a sequence of image-and-title items, each a map whose "KEY_ITEM_IMG" entry is a Bundle
 * carrying the thumbnail URL and an item id. getView starts a remote image load for each bound row
 * and tags the row with that id. hasDifferentData compares those ids so the caller can decide
 * whether setItems is needed. Padding is set by position so the first and last items get wider
 * outer edges.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommededDecorFlowAdapter extends BaseAdapter {

	private Context mContext = null;
	ArrayList<HashMap<String, Object>> mListItems = null;
	private int mResource = -1;
	/**
	 * Incremented for each load started in getView and decremented for each load that finishes,
	 * whether it succeeded or not.
	 */
	private int imageWaitSize = 0;
	private final int firstItemLeftPadding;
	private final int innerItemLeftPadding;
	private final int itemTopPadding;
	private final int itemBottomPadding;

	public RecommededDecorFlowAdapter(Context _context, int _resource,
			ArrayList<HashMap<String, Object>> items) {
		mContext = _context;
		mListItems = items;
		mResource = _resource;
		// Paddings are read once here from resource ids and reused on every bind.
		firstItemLeftPadding = (int) mContext.getResources().getDimension(33882112);
		innerItemLeftPadding = (int) mContext.getResources().getDimension(33882113);
		itemTopPadding = (int) mContext.getResources().getDimension(33882114);
		itemBottomPadding = (int) mContext.getResources().getDimension(33882119);
	}

	public void setItems(ArrayList<HashMap<String, Object>> items) {

		mListItems = items;
		// Notifying makes the attached view re-query the count and rebind its rows.
		this.notifyDataSetChanged();
	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return mListItems;
	}

	/**
	 * Wraps positions past the end back into range: with 4 items, position 6 becomes 2. With an
	 * empty list the position is returned unchanged, which avoids a modulo by zero.
	 */
	int getPosition(int position) {
		return (mListItems.size() > position || mListItems.size() <= 0) ? position
				: position % mListItems.size();
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	RemoteImageView.RemoteImageCallback RICallback = new RemoteImageView.RemoteImageCallback() {

		@Override
		public void imageLoaded(boolean success) {
			imageWaitSize--;
			if (imageWaitSize <= 0) {
			}

		}

	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap<String, Object> itemResource = mListItems.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, mResource, null);
			holder = new ViewHolder();

			holder.image = (RemoteImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			// Recycled rows must have a LinearLayout root, because of this cast.
			holder = (ViewHolder) ((LinearLayout) convertView).getTag();
		}

		String imageUrl = null;

		// Rows whose item lacks an image Bundle keep whatever text and image the recycled view
		// last had. Only their padding is reset.
		if (itemResource.get("KEY_ITEM_IMG") instanceof Bundle) {
			Bundle imgbundle = (Bundle) itemResource.get("KEY_ITEM_IMG");
			if (imgbundle.getString("KEY_ULP_THUMBNAIL") != null) {
				imageUrl = imgbundle.getString("KEY_ULP_THUMBNAIL");
			}

			if (holder.title != null)
				holder.title.setText((String) itemResource.get("KEY_ITEM_TXT"));
			if (holder.image != null) {
				holder.image.setTag(imgbundle.getInt("KEY_ITEM_ID"));
				holder.image.setURI(imageUrl, 34078959, 0.85f,
						mContext.getResources()
								.getDimensionPixelSize(R.dimen.base_gallery_item_image_width),
						mContext.getResources()
								.getDimensionPixelSize(R.dimen.base_gallery_item_image_height));
				holder.image.setCallback(RICallback);
				holder.image.buildDrawingCache(true);
				holder.image.loadImage();
				// Counted after loadImage is called, so a callback that fires at once can briefly
				// push the count below zero.
				imageWaitSize++;
			}

			// Stores the holder and the row's item id on the view.
			convertView.setTag(holder);
			convertView.setId(imgbundle.getInt("KEY_ITEM_ID"));
		}

		// SET PADDING..
		if (position == 0) // first one...
			convertView.setPadding(firstItemLeftPadding, itemTopPadding, 0, itemBottomPadding);
		else if (position == mListItems.size() - 1)
			convertView.setPadding(innerItemLeftPadding, itemTopPadding, firstItemLeftPadding,
					itemBottomPadding);
		else
			convertView.setPadding(innerItemLeftPadding, itemTopPadding, 0, itemBottomPadding);

		return convertView;
	}

	private class ViewHolder {
		RemoteImageView image = null;
		TextView title = null;
	}

	/**
	 * Returns true when the sizes differ or any item id differs at the same index. The same ids in
	 * a new order count as different. Each item must carry a Bundle under "KEY_ITEM_IMG", or the
	 * cast throws.
	 */
	public boolean hasDifferentData(ArrayList<HashMap<String, Object>> newItems) {
		boolean ret = false;
		if (mListItems.size() == newItems.size()) {
			int itemID, newItemID;
			int itemCount = mListItems.size();
			for (int i = 0; i < itemCount; i++) {

				itemID = ((Bundle) mListItems.get(i).get("KEY_ITEM_IMG")).getInt("KEY_ITEM_ID");
				newItemID = ((Bundle) newItems.get(i).get("KEY_ITEM_IMG")).getInt("KEY_ITEM_ID");
				if (itemID != newItemID) {
					ret = true;
					break;
				}
			}
		} else
			ret = true;

		return ret;
	}

}

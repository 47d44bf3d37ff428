package com.dalbevio.watch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.view.RelatedFgm;

/**
 * Lists rows from the cursor but skips the row for the fragment's current item, so one row fewer
 * than the cursor holds is shown.
 */
public class AdditionalSectionAdapter extends BaseAdapter {

	private Context 			mContext 						= null;
	private LayoutInflater 		mInflater 						= null;
	private RelatedFgm			mMasterFgm						= null;

	public class ItemViewHolder
	{
		public int m_itemId 									= -1;
		public String m_strTitle 								= null;

		private RemoteImageView	m_addi_image 					= null;
		private HtcListItem2LineText 	m_addi_text 			= null;
	}

	private Cursor 				mAdditionalSectionCursor 		= null;
	protected Item 				mCurrentItem					= null;

	private int					mItemBKGid						= 0;

	private int 				mPositionNeedMoveToNext			= -1;

	public AdditionalSectionAdapter(Context ctx, RelatedFgm fgm, Cursor cursor) {
		mContext				= ctx;
		mInflater 				= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdditionalSectionCursor = cursor;
		// The instanceof test cannot fail for a non-null RelatedFgm; a null fgm leaves
		// mCurrentItem null and then no row is skipped.
		if(fgm != null && fgm instanceof RelatedFgm){
			mMasterFgm			= fgm;
			mCurrentItem		= mMasterFgm.getCurrentItem();
		}
		// Looks up the skinned list background by name and falls back to the fixed id when the
		// skin has none.
		mItemBKGid				= HtcSkinUtil.getDrawableResIdentifier(mContext, "common_list_item_background", 34078779);
	}

	public void setAdditionalSectionCursor(Cursor cursor)
	{
		mAdditionalSectionCursor = cursor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflateAdditionalSectionListView(position, convertView, parent);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		// One less than the cursor count because the current item's row is left out; for an empty
		// cursor this returns -1.
		return (mAdditionalSectionCursor == null) ? 0 : (mAdditionalSectionCursor.getCount() - 1);
	}

	private View inflateAdditionalSectionListView(final int index, View convertView, ViewGroup parent) 
	{
		View retval = null;
		ViewGroup tmp_itemLayout = null;
		ItemViewHolder holder = null;

		if (convertView == null)
		{
			// A fresh view gets a new holder, which is attached by the setTag at the end, so
			// reused views always carry one.
			tmp_itemLayout = (ViewGroup) mInflater.inflate(R.layout.video_group_list_item, null);
			if (holder == null)
			{
				holder = new ItemViewHolder();
			}
			retval = (View)tmp_itemLayout;
			if(tmp_itemLayout != null)
			{
				//Image
				holder.m_addi_image = (RemoteImageView)tmp_itemLayout.findViewById(R.id.remote_image);
				//Text
				holder.m_addi_text = (HtcListItem2LineText)tmp_itemLayout.findViewById(R.id.text);
				retval.setBackgroundResource(mItemBKGid);
			}
		} 
		else
		{
			retval = convertView;
			holder = (ItemViewHolder)convertView.getTag();
		}

		//Update new data
		if (mAdditionalSectionCursor != null && true == mAdditionalSectionCursor.moveToPosition(index))
		{
			// column 1 holds the item id
			int id = mAdditionalSectionCursor.getInt(1);

			// Records where the current item sits in the cursor, so this position and every one
			// after it read the next cursor row.
			if (mCurrentItem != null && id == mCurrentItem.getId())
			{
				mPositionNeedMoveToNext	= index;
			}

			// Example: with the current item at cursor row 2, list positions 0 and 1 read rows 0
			// and 1, while positions 2 and 3 read rows 3 and 4.
			if (mPositionNeedMoveToNext != -1 && mPositionNeedMoveToNext <= index)
			{
				mAdditionalSectionCursor.moveToNext();
			}

			// Reads column 1 after the possible move, so the id matches the row whose image and
			// title are shown.
			holder.m_itemId = mAdditionalSectionCursor.getInt(1);
			//Update new data to your UI components
			if(holder.m_addi_image != null && holder.m_addi_text != null)
			{
				//image
				String imageUrl = mAdditionalSectionCursor.getString(19);
				holder.m_addi_image.setURI(imageUrl, 34078959, 0.5f);
				holder.m_addi_image.loadImage();

				//text
				holder.m_strTitle = mAdditionalSectionCursor.getString(4);

				holder.m_addi_text.setVisibility(View.VISIBLE);

				holder.m_addi_text.setPrimaryText(holder.m_strTitle);
				holder.m_addi_text.setSecondaryTextVisibility(View.GONE);
			}
		}
		retval.setTag(holder);
		return retval;
	}

}

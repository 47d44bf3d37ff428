/*
 * Supplies one row view per IContentPartner, showing its icon through RemoteImageView and its name
 * in a TextView. A newly inflated row keeps a ViewHolder in its tag, so a recycled row skips the
 * view lookups. Each row's padding depends on its position, using spacing dimensions read once in
 * the constructor.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;

import java.util.ArrayList;

public class AppServicesAdapter extends BaseAdapter {
	private Context mContext 						= null;
	private ArrayList <IContentPartner> mDataList 	= null;
	private int mLayoutRes							= -1;
	private final int mItemSpacing;
	private final int mVerticalPadding;
	private final int mSpacingMedium;
	private final int mSpacingSmall;
	/**
	 * Subtracted from the left spacing once for the first row and twice for the others, and from
	 * the right spacing of the last row.
	 */
	private final int mItemOverlap;

	public AppServicesAdapter(Context context, int layoutRes, ArrayList <IContentPartner> list)
	{
		mContext					= context;
		mLayoutRes					= layoutRes;
		setData(list);
		mItemSpacing = (int) mContext.getResources().getDimension(33882116);
		mVerticalPadding = (int) mContext.getResources().getDimension(33882113);
		mSpacingMedium = (int) mContext.getResources().getDimension(33882114);
		mSpacingSmall = (int) mContext.getResources().getDimension(33882115);
		mItemOverlap = (int) mContext.getResources().getDimension(33882124);
	}

	public void setData(ArrayList <IContentPartner> cpList)
	{
		mDataList				= cpList;
	}

	@Override
	public int getCount() 
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder 	= null;

		if (convertView == null) 
		{
			convertView = View.inflate(mContext, mLayoutRes, null);
			holder 				= new ViewHolder();
			holder.image		= (RemoteImageView)convertView.findViewById(R.id.image);
			holder.title		= (TextView)convertView.findViewById(R.id.title);
		}
		else 
		{
			// The holder was stored by setTag at the end of the earlier getView call that built
			// this view.
			holder				= (ViewHolder)convertView.getTag();
		}

		if(null != holder && null != holder.title && null != holder.image)
		{
			// Failures while reading partner data or loading the image are only printed, and the
			// row is still padded and returned.
			try {
				// image
				String imageUrl = mDataList.get(position).getIconUrl();
				// text
				String title = mDataList.get(position).getName();

				// Sets the icon URI at scale 0.5 within the gallery item image width and height
				// before loadImage is called.
				holder.image.setURI(imageUrl, 34078959, 0.5f, mContext.getResources().getDimensionPixelSize(R.dimen.base_gallery_item_image_width), mContext.getResources().getDimensionPixelSize(R.dimen.base_gallery_item_image_height));
				holder.image.nullMyBackgroundDrawable();
				holder.image.loadImage();
				holder.title.setText(title);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// With spacing 16, overlap 4 and padding 8, the first row gets left 12 and right 0, the
		// last row left 8 and right 12, and middle rows left 8 and right 0. A list with a single
		// row takes the first branch.
		if (position == 0)
			convertView.setPadding(mItemSpacing - mItemOverlap, mVerticalPadding, 0, mVerticalPadding);
		else if (position == getCount() - 1)
			convertView.setPadding(mItemSpacing - 2 * mItemOverlap, mVerticalPadding, mItemSpacing - mItemOverlap, mVerticalPadding);
		else
			convertView.setPadding(mItemSpacing - 2 * mItemOverlap, mVerticalPadding, 0, mVerticalPadding);
		convertView.setTag(holder);
		return convertView;
	}

	private static final class ViewHolder
	{
		RemoteImageView image 					= null;
		TextView		title					= null;
	}
}

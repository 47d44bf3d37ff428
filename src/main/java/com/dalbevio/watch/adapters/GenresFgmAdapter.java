/*
 * Draws genre rows from the list of maps that the GenresFgm fragment owns. getCount, getItem and
 * getView fetch that list again from the fragment on each call, so the adapter keeps no copy of
 * it. Only the two-argument constructor sets the fragment that getMainsList casts and calls. Each
 * row shows a remote image and a one-line title, and its view id is set to the genre id.
 */
package com.dalbevio.watch.adapters;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.HtcListItem;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.view.GenresFgm;

import java.util.List;
import java.util.Map;

public class GenresFgmAdapter  extends BaseAdapter {
	
	private static final String TAG = GenresFgmAdapter.class.getSimpleName();
	
	/**
	 * Every position uses the one view type, so the count is 1.
	 */
	private static int GENRES_VIEW_TYPE_LIST_ITEM = 0;
	private static int GENRES_VIEW_TYPE_COUNT = 1; 
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	private Fragment mFragment = null;
		
	private int mHtcListItemBgRes;

	public GenresFgmAdapter(Context c) {
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mHtcListItemBgRes = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_list_item_background",
	    		34078779 );

	}
	
	public GenresFgmAdapter(Context context, Fragment fragment){
		this(context);
		mFragment = fragment;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		Container c = null;
		// A new row is built once, with its background set and the list item's own background
		// cleared; a reused row takes its Container from the tag.
		if (convertView == null) {
			c = new Container();
			ViewGroup group = (ViewGroup)mInflater.inflate(R.layout.video_group_list_item, null);
		
			c.remote_image = (RemoteImageView)group.findViewById(R.id.remote_image);
		
			c.text = (HtcListItem2LineText)group.findViewById(R.id.text);
            
			View itemLayout = group.findViewById(R.id.video_group_listitem);		
			if (itemLayout != null) {
				itemLayout.setBackgroundResource(mHtcListItemBgRes);
			}
			
			HtcListItem listItem = (HtcListItem)group.findViewById(R.id.htclistitem);
			CommonUtils.setViewBackground(listItem, null);
			
			convertView = group;	
		} 
		else
		{
			c = (Container)convertView.getTag();
		}
		
		if( c != null && convertView != null ) {
			Map<String, Object> citem = (Map<String, Object>) getItem(position);
			
			if( citem !=  null ) {
				
				// Maps are read with these literal string keys, and the id must be an Integer,
				// because it is unboxed to int.
				int itemID = (Integer)citem.get("ContentStoreProvider.DB_GROUP_ID_INDEX");
				String imgURL = (String)citem.get("ContentStoreProvider.DB_GROUP_IMAGEURL_INDEX");
				String itemTitle = (String)citem.get("ContentStoreProvider.DB_GROUP_TITLE");
				
				convertView.setId(itemID);
				
				// The URI is set first and then loadImage starts the fetch.
				c.remote_image.setURI(imgURL, 34078959, (float)0.5);
				c.remote_image.loadImage();				
				c.remote_image.setVisibility(View.VISIBLE);
				
				// primary text
				c.text.setPrimaryText(itemTitle);
				c.text.setVisibility(View.VISIBLE);
				c.text.setSecondaryTextVisibility(View.GONE);
			}
		}
		
		// The tag is set again on every bind, keeping the Container on the row.
		if( convertView != null )
			convertView.setTag(c);
		
		return convertView;
	}

	public int getCount() {
		return getMainsList() == null? 0 : getMainsList().size();
	}

	public long getItemId(int position) {
		return position;
	}
	
	public Object getItem(int position)
	{
		List<Map<String, Object>> clist = getMainsList();
		
		// Returns null for an empty list or a position outside 0..size-1, for example position 5
		// in a 5-item list.
		return (clist != null && clist.size() > 0 && position>=0 && position < clist.size()) ?  clist.get(position) : null;
	}
	
	private class Container {
		public RemoteImageView remote_image = null;
		public HtcListItem2LineText text = null;
	}
	
	public int getItemViewType(int position) {		
		return GENRES_VIEW_TYPE_LIST_ITEM;
	}

	public int getViewTypeCount() {
		return GENRES_VIEW_TYPE_COUNT;
	}
	
	private List<Map<String, Object>> getMainsList(){
		// mFragment must be a GenresFgm.
		return ((GenresFgm)mFragment).getMainsList();
	}
}

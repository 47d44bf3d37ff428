/*
 * Renders grid cells from a list of HashMaps, each holding a title under "KEY_ITEM_TXT" and, for
 * full items, a Bundle of image and state values under "KEY_ITEM_IMG". getView hands off to the
 * cell builder chosen by layout resource in the constructor, and FavoriteGridViewItem is the only
 * one registered. That builder inflates or reuses a cell tagged with an ItemViewHolder and binds
 * the title and image. It then applies the on-device indicator, the rental badge and the
 * delete-mode styling from the bundle.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.util.skin.HtcSkinUtil;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.utilities.ConfigKey;
import com.dalbevio.watch.utilities.ItemUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseGridViewAdapter extends BaseAdapter {

	private static final String TAG = BaseGridViewAdapter.class.getSimpleName();

	private Context		 		mContext 			= null;
	private ArrayList<HashMap<String,Object>>	mListMap 			= null;
	private int			  		mLayoutResource 	= -1; 
	private LayoutInflater		mInflater			= null;

	private ConfigKey			mConfigKey			= null;

	private BaseGridViewItem	mGrdiViewItem		= null;
	/**
	 * Maps a layout resource id to the builder that fills cells of that layout.
	 */
	private SparseArray<BaseGridViewItem> mCreateViewManager = new SparseArray<BaseGridViewItem>();
	private static final int VIEW_TYPE_COUNT = 1;
	private static final int VIEW_TYPE = 1;	
	private static final int HOURS_PER_DAY = 24;
	public BaseGridViewAdapter(Context cxt, int resource, ArrayList<HashMap<String,Object>> listMap){
		mContext			= cxt;
		mListMap			= listMap;
		mLayoutResource		= resource;
		mInflater 			=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mConfigKey			= new ConfigKey();

		mCreateViewManager.put(R.layout.myfavorite_gridview_item, new FavoriteGridViewItem());
		// A resource with no registered builder leaves mGrdiViewItem null, so getView then logs
		// and returns null.
		mGrdiViewItem = mCreateViewManager.get(resource);
	}

	/**
	 * Base for the per-layout cell builders; subclasses share the default icon id and the 0.85
	 * image scale passed to RemoteImageView.
	 */
	abstract class BaseGridViewItem{		
		protected static final int defaultIconId = 34078959;
		protected static final float mScale	   = 0.85f;
		protected int mDefaultImage_Height	   = -1;
		protected int mDefaultImage_Width      = -1;
		public abstract View getView(int position, View convertView, ViewGroup parent);
	}

	public void resetListMap(ArrayList <HashMap<String,Object>> listMap)
	{
		// Only the reference is replaced; nothing here notifies the attached view.
		mListMap = listMap; 
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() 
	{
		return mListMap.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View retval = null;
		if(mGrdiViewItem != null){
			retval = mGrdiViewItem.getView(position, convertView, parent);
		}else{
			CommonUtils.Log.e(TAG, "getview, mGrdiViewItem is null");
		}
		return retval;
	}

	/**
	 * Shows the rental badge only for a RentalLicenseStatus stored under "KEY_ITEM_RENTAL_STATUS".
	 * The badge starts INVISIBLE, so a recycled cell drops the previous item's badge when the
	 * status is missing or unmatched.
	 */
	private void setRentalInfo(ItemViewHolder holder, Bundle imgbundle){
		if(holder.rentalInfo != null){
			holder.rentalInfo.setVisibility(View.INVISIBLE);
			Object tObj = imgbundle.getSerializable("KEY_ITEM_RENTAL_STATUS");
			if(tObj != null ){
				ItemUtil.RentalLicenseStatus tRentalLicenseStatus = (ItemUtil.RentalLicenseStatus)tObj;
				// This is the default text colour; the short-time branches below switch it to red
				// and clear the shadow.
				holder.rentalTime_textView.setTextColor(mContext.getResources().getColor(R.color.rest_color_for_rentals));
				if(tRentalLicenseStatus == ItemUtil.RentalLicenseStatus.NOT_EXPIRED_NOT_WATCH){
					holder.rentalInfo.setVisibility(View.VISIBLE); 
					holder.clock_icon.setBackgroundResource(R.drawable.icon_indicator_timer_grey_dark_s);
					long tRentalLicenseTime = imgbundle.getLong("KEY_ITEM_RENTAL_TIME");
					// For unwatched rentals, values under 24 are shown as hours: 5 gives the hours
					// string with 5, and 1 or less is clamped to 1 with the singular string.
					if(tRentalLicenseTime < HOURS_PER_DAY){ 									//less than 24 hour
						holder.clock_icon.setBackgroundResource(R.drawable.icon_indicator_timer_red_dark_s);	
						holder.rentalTime_textView.setShadowLayer(0.0f, 0.0f, 0.0f, mContext.getResources().getColor(R.color.transparent));
						holder.rentalTime_textView.setTextColor(mContext.getResources().getColor(R.color.red_color_for_rentals));
						if(tRentalLicenseTime <= 1){						                     	// hour
							tRentalLicenseTime = 1;
							holder.rentalTime_textView.setText(String.format(mContext.getString(R.string.hour), String.valueOf(tRentalLicenseTime)));
						}else{
							holder.rentalTime_textView.setText(String.format(mContext.getString(R.string.hours), String.valueOf(tRentalLicenseTime)));
						}
					}else{
						// From 24 up, the value becomes whole days by flooring: 30 gives 1 with
						// the singular day text, and 50 gives 2 with the plural days string.
						int day = (int)Math.floor(1.0*tRentalLicenseTime/HOURS_PER_DAY);
						if(day <= 1){
							day = 1;
							holder.rentalTime_textView.setText(String.format("%s "+mContext.getString(R.string.day), String.valueOf(day)));
						}else{
							holder.rentalTime_textView.setText(String.format(mContext.getString(R.string.days), String.valueOf(day)));
						}
					}
				}else if(tRentalLicenseStatus == ItemUtil.RentalLicenseStatus.NOT_EXPIRED_WATCHED){
					holder.rentalInfo.setVisibility(View.VISIBLE); 
					holder.clock_icon.setBackgroundResource(R.drawable.icon_indicator_timer_grey_dark_s);
					long tRentalLicenseTime = imgbundle.getLong("KEY_ITEM_RENTAL_TIME");
					// Watched rentals clamp negatives to 0 and treat values up to and including 24
					// as short, so 24 shows a red "24 hours" here while an unwatched 24 shows "1
					// day".
					if(tRentalLicenseTime < 0)
						tRentalLicenseTime = 0;
					if(tRentalLicenseTime <= HOURS_PER_DAY){
						holder.clock_icon.setBackgroundResource(R.drawable.icon_indicator_timer_red_dark_s);	
						holder.rentalTime_textView.setShadowLayer(0.0f, 0.0f, 0.0f, mContext.getResources().getColor(R.color.transparent));
						holder.rentalTime_textView.setTextColor(mContext.getResources().getColor(R.color.red_color_for_rentals));
						if(tRentalLicenseTime <= 1){
							tRentalLicenseTime = 1;
							holder.rentalTime_textView.setText(String.format(mContext.getString(R.string.hour), String.valueOf(tRentalLicenseTime)));
						}else{
							holder.rentalTime_textView.setText(String.format(mContext.getString(R.string.hours), String.valueOf(tRentalLicenseTime)));
						}
					}else{
						// Above 24, a watched rental still shows hours (36 gives the hours string
						// with 36), in the default colour with the grey clock.
						holder.rentalTime_textView.setText(String.format(mContext.getString(R.string.hours), String.valueOf(tRentalLicenseTime)));
					}
				}else if(tRentalLicenseStatus == ItemUtil.RentalLicenseStatus.EXPIRED){	
					holder.rentalInfo.setVisibility(View.VISIBLE); 
					holder.clock_icon.setVisibility(View.VISIBLE);
					holder.rentalTime_textView.setText(R.string.rentals_expired);
					holder.clock_icon.setBackgroundResource(R.drawable.icon_indicator_timer_grey_dark_s);
				}
			}
		}
	}

	private void setOnTheDeviceInfo(ItemViewHolder holder,Bundle imgbundle){
		if(holder.onDeviceIndicator != null){
			//Display on-Device UI
			if(imgbundle.getBoolean("KEY_ITEM_ISONDEVICE")){
				holder.onDeviceIndicator.setVisibility(View.VISIBLE);
			}else{
				// This branch is also taken when the key is missing, since getBoolean then returns
				// false.
				holder.onDeviceIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dims a cell marked for deletion and restores any other cell. FavoriteGridViewItem.getView
	 * calls it either directly or from the image-loaded callback.
	 */
	private void setDeleteIcon(ItemViewHolder holder,Bundle imgbundle){
		if(holder.deleteView != null){

			boolean isToDelete	= imgbundle.getBoolean("KEY_ITEM_ISTODELETE");

			if(isToDelete ){
				// A TransitionDrawable is replaced by a bitmap of its layer 1, so the cell shows
				// only that layer before the alpha is lowered.
				if(holder.imageView.getDrawable() != null && holder.imageView.getDrawable() instanceof TransitionDrawable){
					holder.imageView.setImageBitmap(RemoteImageView.drawableToBitmap(((TransitionDrawable) holder.imageView.getDrawable()).getDrawable(1)));
				}
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setBackgroundResource(34078963);
				if(holder.imageView != null){
					// 0x66 is 102 of 255, which draws the image at about 40% opacity next to the
					// visible delete marker.
					holder.imageView.setAlpha(0x66);
				}
				if(holder.skinableBgView != null){
					holder.skinableBgView.setVisibility(View.GONE);
				}
				String additionalVideosTitle =mContext.getString(R.string.additional_videos); 
				// The additional-videos cell keeps its background, while other cells drop theirs
				// in delete mode.
				if(!additionalVideosTitle.equals(holder.titleView.getText()) && null != holder.imageView.getBackground() ){
					holder.imageView.setBackgroundDrawable(null);
				}
			}else{

				LayerDrawable bgDrawable = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.gridview_item_default_cover);
				holder.deleteView.setVisibility(View.GONE);

				if(holder.imageView != null){
					// 0xff restores full opacity after delete mode.
					holder.imageView.setAlpha(0xff);
				}
				if(holder.skinableBgView != null){
					holder.skinableBgView.setVisibility(View.GONE);
				}
				// The default cover is applied only when the image has no background, for example
				// after delete mode has cleared it.
				if(null == holder.imageView.getBackground()){
					holder.imageView.setBackgroundDrawable(bgDrawable);
				}
			}
		}
	}

	/**
	 * Builds cells for the favorites grid layout, reusing the ItemViewHolder stored in each
	 * recycled view's tag.
	 */
	class FavoriteGridViewItem extends BaseGridViewItem{
		public View getView(int position, View convertView, ViewGroup parent){

			ItemViewHolder holder 	= null;
			// This becomes the cell's view id, and it stays 0 for rows without an image bundle.
			int pos = 0;
			if (convertView == null) {

				convertView 		= mInflater.inflate(mLayoutResource, parent,false);

				holder				= new ItemViewHolder();
				holder.imageView 	 	= (RemoteImageView)convertView.findViewById(R.id.image);
				holder.titleView 	 	= (TextView)convertView.findViewById(R.id.title);
				holder.onDeviceIndicator= (ViewGroup)convertView.findViewById(R.id.indicator);

				holder.rentalInfo 		 		= (LinearLayout)convertView.findViewById(R.id.rental_info);
				holder.rentalTime_textView 		= (TextView)convertView.findViewById(R.id.rental_time);
				holder.clock_icon 		 		= (ImageView)convertView.findViewById(R.id.clock_icon);

				holder.deleteView 	 	= (ImageView)convertView.findViewById(R.id.deleteview);
				holder.skinableBgView= convertView.findViewById(R.id.image_background);

				if(holder.skinableBgView != null){
					int resid = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_list_item_background", 34078779);
					holder.skinableBgView.setBackgroundResource(resid);
				}

			}else{
				holder				= (ItemViewHolder)convertView.getTag();
			}
			if(convertView != null){
				HashMap<String, Object> itemResource = mListMap.get(position);

				// Rows with a Bundle under "KEY_ITEM_IMG" are full items; any other value gets
				// only the default image and the title.
				if(itemResource.get("KEY_ITEM_IMG") instanceof Bundle){
					if(holder.titleView != null){
						String title = (String) itemResource.get("KEY_ITEM_TXT");
						holder.titleView.setText(title);
						CommonUtils.Log.d(TAG, String.format("Title: %s", title));
					}
					if(holder.imageView != null){

						Bundle imgbundle	= (Bundle)itemResource.get("KEY_ITEM_IMG"); 
						pos = imgbundle.getInt("KEY_POS_INLIST");
						// A "KEY_ULP_THUMBNAIL" URI takes precedence; otherwise the preload cover
						// and thumbnail values are used.
						if(imgbundle.getString("KEY_ULP_THUMBNAIL") != null){

							holder.imageView.setURI(imgbundle.getString("KEY_ULP_THUMBNAIL"), defaultIconId, mScale);
						}else{
							holder.imageView.setPreloadFile(imgbundle.getString("KEY_PRELOAD_COVER"), 
									imgbundle.getString("KEY_PRELOAD_THUMBNAIL"), defaultIconId, mScale);
						}
						holder.imageView.destroyDrawingCache();
						holder.imageView.loadImage();
						// The image is kept unfocusable, which leaves focus with the grid cell.
						holder.imageView.setFocusable(false);
						holder.imageView.setFocusableInTouchMode(false);

						//Display on-Device UI
						setOnTheDeviceInfo(holder, imgbundle);

						//Rental UI
						setRentalInfo(holder, imgbundle);

						String additionalVideosTitle =mContext.getString(R.string.additional_videos); 
						// The additional-videos cell is styled at once. Other cells wait for
						// imageLoaded while their drawable is a RemoteImageView.DecodeDrawable, so
						// setDeleteIcon sees the drawable present after loading, whether or not
						// the load succeeded.
						if(additionalVideosTitle.equals(holder.titleView.getText()) ){
							final ItemViewHolder hr	= holder;
							setDeleteIcon(hr,imgbundle);
						}else{
							if(holder.imageView.getDrawable() instanceof RemoteImageView.DecodeDrawable){
								final ItemViewHolder hr	= holder;
								final Bundle ib		= imgbundle;
								holder.imageView.setCallback(new RemoteImageView.RemoteImageCallback() {

									@Override
									public void imageLoaded(boolean success) {
										setDeleteIcon(hr, ib);
									}
								});

							}else{
								setDeleteIcon(holder, imgbundle);
							}
						}
					}
				}else{
					// Rows without an image bundle get the default icon at the same scale, made
					// visible along with the title.
					if(holder.imageView != null){
						holder.imageView.setURI(null, defaultIconId,mScale);
						holder.imageView.loadImage();
						holder.imageView.setFocusable(false);
						holder.imageView.setFocusableInTouchMode(false);
						holder.imageView.setVisibility(View.VISIBLE);

					}
					if(holder.titleView != null){
						holder.titleView.setText((String) itemResource.get("KEY_ITEM_TXT"));
						holder.titleView.setVisibility(View.VISIBLE);

					}
				}
			}
			// The holder is stored on every call so the next reuse of this view finds it, and the
			// id carries "KEY_POS_INLIST" from the bundle.
			convertView.setId(pos);
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * Caches a cell's child views; a field is null when the inflated layout lacks that id.
	 */
	private static class ItemViewHolder{
		RemoteImageView	imageView 				= null;
		TextView		titleView 				= null;
		ViewGroup		onDeviceIndicator		= null;
		ImageView		bgImageView				= null;
		ViewGroup		rentalInfo				= null;
		TextView 		rentalTime_textView 	= null;
		ImageView 		clock_icon				= null;
		ImageView		deleteView 	 	 		= null;
		View			skinableBgView  		= null;
	}

}

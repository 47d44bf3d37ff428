/*
 * Builds the episode rows of the episode list from a cursor: getCount and getView read only the
 * cursor, given to the cursor constructor or to setEpisodesCursor, and never the item list the
 * other constructors and setEpisodes keep. Each row's views are cached in an ItemViewHolder stored
 * in the row tag. That holder also keeps the last bound item id, title and license presentation.
 * When setUserLP has been given a non-null list, getView asks the master fragment for the matching
 * license presentation. It uses that to pick the indicator icon, the license text and its color,
 * and it tells the fragment whether the item is downloading.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.util.skin.HtcSkinUtil;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.watch.R;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.view.EpisodeListFgm;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that builds the episode item views of EpisodeListFgm.
 */
public class EpisodeListFgmAdapter extends BaseAdapter {
	 
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private EpisodeListFgm mMasterFgm = null;    
        private ArrayList<IUserLicensePresentation> mUserLP = null;

	/**
	 * Layout inflated for new rows; the list-only constructor leaves it 0.
	 */
	private int m_iLayoutResId = 0;
	
	private int mItemBKGid = 0;
	/**
	 * Text colors of the license view, taken when the first holder is built and restored on every
	 * bind, so a red rental color does not stay on a reused row.
	 */
	private ColorStateList mOriginalLicenseColor = null;
	
	private java.util.List<IItem> mEpisodes = null;
	private Cursor mEpisodesCursor = null;
	
	public EpisodeListFgmAdapter(Context context, EpisodeListFgm masterFgm, Cursor _cursor, Integer resourceId) {
		mContext = context;
		
		mInflater = (LayoutInflater)mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mEpisodesCursor = _cursor;  
		
		m_iLayoutResId = resourceId;
		// Keeps the fragment only when it is non-null; getView calls it in the license branch.
		if( masterFgm != null && masterFgm instanceof EpisodeListFgm )
			mMasterFgm = masterFgm;
		else
			mMasterFgm = null;
		// The same row background id is applied to every row in getView.
		mItemBKGid = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_list_item_background", 34078779);
	}
	
	public EpisodeListFgmAdapter(Context context, List<IItem> _listItems) {
		mContext = context;
		
		mInflater = (LayoutInflater)mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mEpisodes = _listItems;		
		mItemBKGid = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_list_item_background", 34078779);
	}
	
	@Override
	public void notifyDataSetChanged() {		
		 super.notifyDataSetChanged();
	}
	/**
	 * Runs the list constructor first for the context, inflater and background, then adds the
	 * layout and master fragment.
	 */
	public EpisodeListFgmAdapter(Context context,  EpisodeListFgm masterFgm, List<IItem> _listItems, Integer resourceId ){
		this( context, _listItems);
		m_iLayoutResId = resourceId;
		if( masterFgm != null && masterFgm instanceof EpisodeListFgm )
			mMasterFgm = masterFgm;
		else
			mMasterFgm = null;		
	}
	public void setEpisodes(List<IItem> episodes) {
	       this.mEpisodes  = episodes;		
	}
	
	public void setEpisodesCursor(Cursor cursor) {
	       this.mEpisodesCursor  = cursor;
	}
        
        /**
         * Only checked for null in getView; a non-null list turns on the per-row license lookup
         * through the master fragment.
         */
        public void setUserLP(ArrayList<IUserLicensePresentation> UserLP) {
	       this.mUserLP  = UserLP;
	}

	public void finalize() {
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return inflateEpisodeItemViewByCursor(position, convertView, parent);	
	}

	public int getCount() {
		// The count follows the cursor alone, so with no cursor the list shows no rows even if
		// episodes were set.
		return mEpisodesCursor == null? 0 : mEpisodesCursor.getCount();
	}
	
	public Object getItem(int arg0) { 
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public class ItemViewHolder {		
	    TextView episodeTitle = null;
	    TextView episodeProperties = null;
	    TextView episodeLicense = null;
	    TextView episodeSnopsis = null;             	   
	    ImageView episodeIndicatorIcon = null;   
	    
	    public IItem m_item = null;
	    public IUserLicensePresentation m_iulp = null;	    
	    /**
	     * -1 means no item bound yet; it only becomes positive after a successful cursor read, and
	     * the license branch needs a positive id.
	     */
	    public int m_itemId = -1;
	    public String m_itemTitle = null;
	}	
	
    // item view is filled from the episodes cursor
    private View inflateEpisodeItemViewByCursor(int position, View convertView, ViewGroup parent) {		
		// With no cursor the given convertView is returned untouched, which is null for a fresh
		// row.
		if(  mEpisodesCursor != null ) {
		    if( null == convertView ) {
				convertView = mInflater.inflate(m_iLayoutResId, null);	  
			}
		    
			// A freshly inflated view has no tag yet, because the holder is only stored at the end
			// of this method.
			ItemViewHolder holder = (ItemViewHolder)convertView.getTag();    
		    if( null == holder ){
			    holder = new ItemViewHolder();
			    
			    holder.episodeTitle = (TextView)convertView.findViewById(R.id.episode_title);
			    holder.episodeProperties = (TextView)convertView.findViewById(R.id.episode_properties);
			    holder.episodeLicense = (TextView)convertView.findViewById(R.id.episode_license);
				holder.episodeSnopsis = (TextView)convertView.findViewById(R.id.snopsis);
			    holder.episodeIndicatorIcon = (ImageView)convertView.findViewById(R.id.indicator_icon);	
			    
			    mOriginalLicenseColor = holder.episodeLicense.getTextColors();
		    }
		    
		    if( convertView != null ) {
			   
				// Texts default to empty; when the cursor cannot move, the holder keeps the id and
				// title from its previous bind.
				String snopsis = "";
			    String  propertiesStr = "";
			    String  licenseStr = "";
			    
				// moveToPosition returns false for a position outside the cursor's rows.
				if( mEpisodesCursor != null && true == mEpisodesCursor.moveToPosition(position)){
	
					holder.m_itemId = mEpisodesCursor.getInt(1);
					holder.m_itemTitle = mEpisodesCursor.getString(4);
					holder.m_itemTitle =  holder.m_itemTitle != null? holder.m_itemTitle.trim() : "" ;					
					snopsis = mEpisodesCursor.getString(5);
					if( snopsis != null ){
						snopsis = snopsis.trim();
					} else {
						snopsis = mEpisodesCursor.getString(5);
					}
					
					 
					// Column 7 may hold HTML; Html.fromHtml strips the markup, and only the plain
					// text is kept.
					String strCertificate = mEpisodesCursor.getString(7);
					if( strCertificate != null && !strCertificate.isEmpty() ) {
						CharSequence styledText = Html.fromHtml(strCertificate);
						propertiesStr = styledText.toString();						
					}            

					// Running time is appended after a comma separator; for example "PG" and "90
					// min" give "PG, 90 min", and a missing certificate gives just "90 min".
					String strRunningTime = mEpisodesCursor.getString(12);
					if( strRunningTime != null && !strRunningTime.isEmpty() ){	
							if (propertiesStr != null && !propertiesStr.isEmpty())
					        {
								propertiesStr = propertiesStr + ", ";
					        }
							else
							{
									propertiesStr = "";
							}
												
							propertiesStr = propertiesStr + strRunningTime;
					}
					
				}
					

				// Icon and color are reset on each bind so values from a recycled row do not carry
				// over.
				holder.episodeIndicatorIcon.setVisibility(View.GONE); //hide the indicator icon
				holder.episodeLicense.setTextColor(mOriginalLicenseColor);
								
				if( holder.m_itemId > 0 && mUserLP != null) {						
			        IUserLicensePresentation iUlpEpi = mMasterFgm.matchULPById( holder.m_itemId );
					holder.m_iulp = iUlpEpi;
					
					// A matching presentation shows the cellphone icon once enough of the file is
					// present for playback; with no match the purchase icon is shown instead.
					if ( iUlpEpi != null ) {																							                        
						IUserLicense userLicense = iUlpEpi.getUserLicense();
										
						if (ItemUtil.isMinFileSizeForPlaybackReached(mMasterFgm.getActivity(), holder.m_itemId, iUlpEpi.getUserLicenseId()))  {      								            	   
							holder.episodeIndicatorIcon.setVisibility(View.VISIBLE);	
							holder.episodeIndicatorIcon.setImageResource(R.drawable.icon_indicator_cellphone);
											
							if (userLicense != null && mMasterFgm.isFileDownloading(holder.m_itemId, userLicense.getId()))  {
								// While the file is still downloading, the fragment's library flag
								// is set to false when the playback size is reached and to true
								// when it is not.
								mMasterFgm.setUserHasItemInLibrary(false);   
							}
						}
						else
						{
							if (userLicense != null && mMasterFgm.isFileDownloading(holder.m_itemId, userLicense.getId()))  {
								mMasterFgm.setUserHasItemInLibrary(true);   
							}				                            
						}
						
						if (userLicense != null && userLicense.getDescription() != null)
					    {
							// The rental string is preferred, and the trimmed description is used
							// when it is null.
							String tReString = (String)ItemUtil.getRentalString(mContext, userLicense);
							if( tReString != null ) {
								licenseStr = tReString;
							} else {
								licenseStr = userLicense.getDescription().trim();
							}
							
							// Rental licenses get a timer icon: red icon and red text when the
							// warning check holds, grey icon otherwise.
							if (ItemUtil.isRentalLicenseInfo(mContext, userLicense))
					        {
								if (ItemUtil.isWarningLicenseInfo(mContext, userLicense))
								{
									holder.episodeLicense.setTextColor(mContext.getResources().getColor(R.color.red_color_for_rentals));
									holder.episodeLicense.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_timer_red_light_s, 0, 0, 0);
								}
								else
								{
									holder.episodeLicense.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_timer_grey_light_s, 0, 0, 0);
								}
					        }
					   }
					}
					else {
						holder.episodeIndicatorIcon.setVisibility(View.VISIBLE);
						holder.episodeIndicatorIcon.setImageResource(R.drawable.icon_indicator_purchase);
					}
					
				}		
				
		    	// The row's view id carries the bound item id, -1 when nothing has been bound.
		    	convertView.setId(holder.m_itemId);  
				convertView.setBackgroundResource(mItemBKGid); 
								
		    	//set primary text
				holder.episodeTitle.setText(holder.m_itemTitle);
								
				//set secondary text
				holder.episodeLicense.setText(licenseStr);
				
				
				holder.episodeProperties.setText(propertiesStr);
				holder.episodeSnopsis.setText(snopsis);
						
		    }  
		    
			// Stored last so later reuses of this row skip the findViewById lookups.
			convertView.setTag(holder);
    	}      	    
		
        return convertView;
    }
}

/*
 * Lists the items that share a parent with the item owned by the enclosing carousel fragment,
 * labelled as seasons or episodes. The owner item and its parent come from that carousel; when
 * either is not ready, a waiting flag is set and onGetItemComplete or onGetParentItemComplete
 * resumes the work once the carousel reports back. The parent id goes to fetchItemItemsById, and
 * its result arrives in extendFetchItemItemsByIdTaskComplete as a Cursor for the adapter. onResume
 * fetches again when the carousel's owner item has changed, and a row click opens that item's
 * detail page.
 */
package com.dalbevio.watch.view;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.fragment.widget.CarouselFragment;
import com.htc.fragment.widget.CarouselHost;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListItemSeparator;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.AdditionalSectionAdapter;
import com.dalbevio.watch.model.CarouselFgmHelper;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.utilities.ReverseCursor;

import java.util.Comparator;
import java.util.List;

public class RelatedFgm extends MediaStoreFgmHelper implements CarouselFgmHelper.OnGetItemListener{
	private final String LOG_TAG = "RelatedFgm";
	/**
	 * String resource id whose text is the tag of the carousel's detail tab in
	 * navigateToDetailPage.
	 */
	public final int TAB_DETAIL = R.string.carousel_tab_name_detail;
	/**
	 * Plain holder for one item; the comparator orders these by mItemId.
	 */
	public static class AdditionalItem {
		public int mItemId;
		public String mItemImageUrl;
		public String mItemTitle;
	}
	
	public static final String IXID_FACEBOOKID = "facebook-pageid";
    public static final String IXID_IVAPINPOINTID = "ivapinpointid";
	/**
	 * View-type ids for list rows, paired as separator and section (0/1, 2/3, 4/5);
	 * RELATED_ITEM_VIEW_TYPE_COUNT is the number of distinct ids.
	 */
	public static final int RELATED_PHOTOS_SEPARATOR= 2;
	public static final int RELATED_PHOTOS = 3;
	public static final int RELATED_VIDEOS_SEPARATOR= 4;
	public static final int RELATED_VIDEOS = 5;
	public static final int ADDITIONAL_SECTION_SEPARATOR= 0;
	public static final int ADDITIONAL_SECTION = 1;
	public static final int RELATED_ITEM_VIEW_TYPE_COUNT = 6;
	
	private View mRoot = null;
    private HtcListView	mHtcListView = null;
    private TextView mEmptyView = null;
      
    private AdditionalSectionAdapter mAdapter = null;
    
    /**
     * Cursor from the last successful fetch, wrapped in a ReverseCursor when it has more than one
     * row.
     */
    protected Cursor m_addiItemsCursor = null;

    /**
     * Owner item id, passed to the carousel's isItemChanged in onResume to decide whether to fetch
     * again.
     */
    protected Integer mItemId = -1;
	protected String mStrItemTitle = null;
	protected Item mItem;
	private boolean mbIsSeason = false;
    
	/**
	 * Each waiting flag is set when the carousel's data is not ready, and its callback acts only
	 * while the flag is set, so a callback that arrives unasked does nothing.
	 */
	private boolean mIsWaitingGetItemCallback = false;
	private boolean mIsWaitingGetParentItemCallback = false;
	/**
	 * Set true only just before showAllDetailItems in the fetch callback and reset right after, so
	 * that call takes the refresh branch and every other call shows the spinner.
	 */
	private boolean mIsGetAdditionalItemsFinished = false;
    protected List<AdditionalItem> mAdditionalItems = null; 
    
    private LinearLayout mloadingProgress = null; 
    private HtcListItemSeparator mSeparatorHeader = null;

    public List<AdditionalItem> getAdditionalItems() {
		return mAdditionalItems;
	}
    
    public Item getCurrentItem() {
		return mItem;
    	
    }

	public void onSNServiceConnected() {

	}
	
	public void onSNServiceBinderDied() {
		
	}

	public void onSNServiceNoAccountActive() {
		
	}
	
	/**
	 * Clears the flag before initializeListView, which returns at once while the flag is still
	 * set.
	 */
	@Override
	public void onGetItemComplete(Item item) {
		if (mIsWaitingGetItemCallback) {
			mIsWaitingGetItemCallback = false;
			mItem = item;
			Log.d(LOG_TAG, "TESTLOG-onGetItemComplete(), mItem:" + mItem);
			initializeListView();
			initializeAllView();
		}
	}

	/**
	 * A parent starts the sibling fetch; a null parent hides the spinner and shows the empty view,
	 * because no fetch will follow.
	 */
	@Override
	public void onGetParentItemComplete(Item item) {
		if (mIsWaitingGetParentItemCallback) {
			mIsWaitingGetParentItemCallback = false;
			if (item != null) {
				fetchItemItemsById(item.getId());
				if (null != mSeparatorHeader)
	    		{
	    			mSeparatorHeader.setVisibility(View.VISIBLE);
	    		}
			} else if (null != mloadingProgress && null != mEmptyView && null != mHtcListView) {
				mloadingProgress.setVisibility(View.GONE);
				mHtcListView.setEmptyView(mEmptyView);
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Kept in the inherited field read by getOrientation.
        mOrientation = orientation;
    }
    
	@Override
	protected void extendFetchItemItemsByIdTaskComplete(
			ITaskResultSummary iTaskResultSummary) {
    	// Only an error-free result whose content is a Cursor is handled; any other result leaves
    	// the spinner and list as they were.
    	Log.d(LOG_TAG, "extendFetchItemItemsByIdTaskComplete:" + (iTaskResultSummary != null ? iTaskResultSummary.getTaskResult() : null));
		if(iTaskResultSummary != null && Constants.TaskResult.NO_ERROR == iTaskResultSummary.getTaskResult()) {
			if (iTaskResultSummary.getContent() instanceof Cursor) {
		    	if(mloadingProgress!=null)
		    	{
		    		mloadingProgress.setVisibility(View.GONE);
		    	}
				m_addiItemsCursor = (Cursor) iTaskResultSummary.getContent();
				// Needs at least two rows: a cursor with one row is stored but not shown, and the
				// empty view appears instead.
				if (null != m_addiItemsCursor && 1 < m_addiItemsCursor.getCount()) {
					m_addiItemsCursor = new ReverseCursor(m_addiItemsCursor);
					// If no adapter exists yet, initializeAllView later builds one with this
					// stored cursor.
					if(mAdapter!=null)
					{
						mAdapter.setAdditionalSectionCursor(m_addiItemsCursor);
						mIsGetAdditionalItemsFinished = true;
						showAllDetailItems();
					}
		    		if ( null != mSeparatorHeader){
		    			mSeparatorHeader.setVisibility(View.VISIBLE);
		    		}
				}else{
					if (null != mEmptyView &&  null != mHtcListView) {
						mHtcListView.setEmptyView(mEmptyView);
					}
				}
				mIsGetAdditionalItemsFinished = false;
			}
		}
	}
	
    /**
     * Builds the share dialog only when not resuming from a pause, then caches the title so
     * initializeListView does not call this again.
     */
    private void initTitleBar(){
    	CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
    	if (null != cFgm) {
           	if(!wasPaused)
    		{
           		((CarouselFgmHelper) cFgm).buildShareDialog();
    		}
    		mStrItemTitle = ((CarouselFgmHelper)cFgm).getItemTitle();
    		((CarouselFgmHelper)cFgm).initTitleBarBinding(mStrItemTitle,R.string.carousel_tab_name_related);
    	}
    }
    
    private void initializeListView() {
		// Runs only once the owner item is known; onGetItemComplete calls it again after clearing
		// the flag.
		if (mIsWaitingGetItemCallback) {
			return;
		}
		if (mItem != null && null == mStrItemTitle) {
	    	initTitleBar();
		}
		if (null != mSeparatorHeader) {
			if(true== mbIsSeason)
			{
				mSeparatorHeader.setText(0,mContext.getResources().getString(R.string.related_additional_seasons));
			}else
			{
				mSeparatorHeader.setText(0,mContext.getResources().getString(R.string.related_additional_episodes));
			}
		}
        // get the list view
        mHtcListView = (HtcListView) mRoot.findViewById(R.id.listView);
        if(null != mHtcListView){
	        Log.d(LOG_TAG, "null!=mHtcListView");
	        mHtcListView.setFastScrollEnabled(false);
	        mHtcListView.setScrollingCacheEnabled(true);
	        mHtcListView.setFocusable(false);
	        mHtcListView.setFocusableInTouchMode(false);
	        mHtcListView.setFooterDividersEnabled(false);        
	        mHtcListView.setOnItemClickListener(listitemClickListener);
            
            mEmptyView = (TextView) mRoot.findViewById(R.id.emptyText);
            mEmptyView.setText(R.string.library_no_videos);
        }
	}
    
    /**
     * Ascending by mItemId; it compares rather than subtracts, so large ids cannot overflow the
     * result.
     */
    final Comparator<AdditionalItem> comparator = new Comparator<AdditionalItem>() {
		@Override
		public int compare(AdditionalItem o1, AdditionalItem o2) {
			return o1.mItemId > o2.mItemId ? 1 : (o1.mItemId < o2.mItemId ? -1 : 0);
		}
	};
    
    private HtcAdapterView.OnItemClickListener listitemClickListener = new HtcAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
        	// The adapter's row tag supplies the clicked item's id and title, while type and
        	// category come from the owner item; a click is ignored until mItem is known.
        	AdditionalSectionAdapter.ItemViewHolder holder = (AdditionalSectionAdapter.ItemViewHolder) view.getTag();
        	if (null != holder && null != mItem) {
				postGeneralItemDetail(holder.m_itemId, null, mItem.getType(), mItem.getCategory(), null, holder.m_strTitle, null);
        	}
        }
    };

    private void showAllDetailItems() {
    	// Before results arrive, shows the spinner unless the carousel reports that getting the
    	// parent failed; after results, only refreshes the adapter.
    	if (!mIsGetAdditionalItemsFinished) {
			if (mloadingProgress != null) {
				CarouselFgmHelper cFgm = (CarouselFgmHelper) getFragmentManager().findFragmentById(R.id.carousel_layout);
				if (!cFgm.isGetParentFail()) {
					mloadingProgress.setVisibility(View.VISIBLE);
				}
			}
    	} else {
    		if (mAdapter != null) {
    			mAdapter.notifyDataSetChanged();
    		}
    	}
    }

    private void initializeAllView() {
    	CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
    	Item itemParent = null;
    	if (null != cFgm) {
    		itemParent = ((CarouselFgmHelper) cFgm).getParentItem();
    	}

    	// Fetches at once when the parent is known, otherwise waits for onGetParentItemComplete.
    	if (null != itemParent) {
    		fetchItemItemsById(itemParent.getId());
    	} else {
    		mIsWaitingGetParentItemCallback = true;
    	}
    	showAllDetailItems();

        // The adapter is built once; its cursor may still be null here and is set later by the
        // fetch callback.
        if (mAdapter == null && mHtcListView != null) {
        	mAdapter = new AdditionalSectionAdapter(mContext, this, m_addiItemsCursor);
        	mHtcListView.setAdapter(mAdapter);
        }
    }
    
    public int getOrientation() {
    	return mOrientation;
    }

    public void navigateToDetailPage() {
    	// Switches the carousel to its detail tab, found by the tag text of TAB_DETAIL.
    	CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
		if (null != cFgm) {
    		CarouselHost panelHost = ((CarouselFgmHelper)cFgm).getCarouselHost();
    		panelHost.setCurrentTabByTag(getString(TAB_DETAIL));
    	}
    }
    
    public boolean isShowDMCCtrler() {
        return false;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(LOG_TAG, "onCreateView");
		
		View result_view;
		// Without a container nothing is inflated and null is returned.
		if (container == null) {
			// no containing frame, so no view hierarchy is created
			result_view = null;
			Log.d(LOG_TAG, "container == null");
		} else {
			initTitleBar();
			mContext = getActivity().getApplicationContext();
			mRoot = inflater.inflate(R.layout.base_listview, container, false);
	    	// Views are looked up before initializeListView, which depends on mRoot and the
	    	// separator.
	    	mloadingProgress = (LinearLayout)mRoot.findViewById(R.id.loading_progress_layout);
	    	mSeparatorHeader = (HtcListItemSeparator)mRoot.findViewById(R.id.base_list_item_separator);
			CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
			// The listener is registered before the owner item is read, so a later
			// onGetItemComplete can reach this fragment.
			if (null != cFgm) {
		    	((CarouselFgmHelper)cFgm).setOnGetItemListener(this);				
			}
			if (null != cFgm && cFgm instanceof CarouselFgmHelper) {
				mbIsSeason = ((CarouselFgmHelper)cFgm).isSeasonCarousel();
				mItemId = ((CarouselFgmHelper)cFgm).getOwnerItemID();
				mItem = ((CarouselFgmHelper)cFgm).getOwnerItem();
				if (mItem != null) {
					initializeListView();
					initializeAllView();
				} else {
					mIsWaitingGetItemCallback = true;
				}
			}
			result_view = mRoot;
		}
		return result_view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Starting orientation; onConfigurationChanged keeps it current.
	    mOrientation  = getResources().getConfiguration().orientation;
		onActivityCreated(savedInstanceState);
	}
	    
	/**
	 * True from onPause until the end of the next onResume; initTitleBar reads it to avoid
	 * rebuilding the share dialog.
	 */
	private boolean wasPaused;
	@Override
	public void onPause()
	{
		wasPaused = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
		if (null != cFgm) {
			// The owner item changed while away: clear the old list, show the spinner unless the
			// parent fetch failed, and fetch siblings of the new parent or wait for it.
			if (((CarouselFgmHelper) cFgm).isItemChanged(mItemId)) {
				Log.w(LOG_TAG, "TESTLOG-initializeListView(), Show loading progress");
				if (null != mloadingProgress && !((CarouselFgmHelper) cFgm).isGetParentFail()) {
					mloadingProgress.setVisibility(View.VISIBLE);
				}
				if (null != mAdditionalItems) {
					mAdditionalItems.clear();
				}
				if (null!=mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				mItem = ((CarouselFgmHelper) cFgm).getOwnerItem();
				mItemId = ((CarouselFgmHelper) cFgm).getOwnerItemID();
				Item itemParent = ((CarouselFgmHelper) cFgm).getParentItem();
				if (itemParent != null) {
					fetchItemItemsById(itemParent.getId());
				} else {
					mIsWaitingGetParentItemCallback = true;
				}
			}
			// Title binding is redone on every resume, whether or not the item changed.
			if (mItem != null && cFgm instanceof CarouselFgmHelper) {
	    		((CarouselFgmHelper)cFgm).initTitleBarBinding(mItem.getTitle(), R.string.carousel_tab_name_related);
			}
		}
		wasPaused=false;
	}
	
	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		super.onDestroy();
		// Drops the item list when the fragment is destroyed.
		if (mAdditionalItems != null) {
			mAdditionalItems.clear();
			mAdditionalItems = null;
		}
	}    


}

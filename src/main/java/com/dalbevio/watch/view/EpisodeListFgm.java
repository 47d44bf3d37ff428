/*
 * Shows the episodes of the item owned by the carousel fragment as a list, adds per-episode
 * license and download state, and offers play, download, delete and detail actions. onCreateView
 * builds the list and takes the owner item from the carousel, or waits for onGetItemComplete.
 * initializeItemItems then starts the episode fetch; the fetch result is wrapped in ReverseCursor,
 * triggers the license-presentation request, and chooses between the list and the empty view.
 * extendUpdateUi pushes the current cursor into the adapter whenever either result arrives. A
 * DownloadManagerClient is connected with the view and disconnected in onDestroyView, and its
 * callbacks send refresh messages unless the fragment is paused.
 */
package com.dalbevio.watch.view;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.htc.fragment.widget.CarouselFragment;
import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.EpisodeListFgmAdapter;
import com.dalbevio.watch.model.CarouselFgmHelper;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.PerformanceLogHelper;
import com.dalbevio.watch.utilities.PreloadUtils;
import com.dalbevio.watch.utilities.ReverseCursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EpisodeListFgm extends MediaStoreFgmHelper  implements CarouselFgmHelper.OnGetItemListener
{
	private final String LOG_TAG = "EpisodeListFgm";
    
    public static final String KEY_ITEM_ID = "ItemId";
    public static final int SORT_MOST_RECENT = 0;
    public static final int SORT_VIDEO_TYPE = 1;
    public static final int SORT_LICENSE_TYPE = 2;
	public static final int SORT_TITLE = 3;

	/**
	 * Context menu ids start at Menu.FIRST and rise by one, so each is distinct;
	 * onContextItemSelected switches on these values.
	 */
	private static final int MENU_PLAY = Menu.FIRST ;
	private static final int MENU_DOWNLOAD = Menu.FIRST + 1;
	private static final int MENU_DELETE_DOWOLOAD=Menu.FIRST + 2;
	private static final int MENU_DETAILS = Menu.FIRST + 3;
   
   
    
    
    private ViewGroup mHeaderContainer = null;
    private ViewGroup mBodyContainer = null;
    private ViewGroup mEpisodeListContainer = null;
	private ViewGroup mEmptyContainer = null;
	private View mRoot = null;
	private HtcListView mHtcListView = null;
	private EpisodeListFgmAdapter mAdapter = null;
	
	/**
	 * Owner item whose children are the episodes; set in onCreateView or onGetItemComplete, and it
	 * must be non-null before initializeItemItems runs because that method reads mItem.mId
	 * directly.
	 */
	protected Item mItem = null;
	/**
	 * Id of the item last applied, -1 before any; initializeItemItems compares it with the new
	 * owner id to choose between a full reload and a license refresh.
	 */
	protected int mItemId = -1;
	protected String mStrItemTitle = null;

	/** Is there any item in the Library */
	private boolean mUserHasItemInLibrary = false;
	
	/** Is there any item in the Library of this season ULP */
	public void setUserHasItemInLibrary( boolean bHasItem)
	{
		mUserHasItemInLibrary = bHasItem;
	}
	
	/** Is there any item in the Library of this season ULP */
	public boolean getUserHasItemInLibrary()
	{
		return mUserHasItemInLibrary;
	}
	
	protected Cursor m_epiItemsCursor = null; // call fetchItemItemsById(int nParentId) to initialize this field
    /**
     * True from the moment applyItem starts the episode fetch until its completion handler runs,
     * so no second fetch starts and the old cursor is not treated as loaded meanwhile.
     */
    private boolean m_bLoadingCursor = false;
    private ArrayList<IUserLicensePresentation> mUserLP = null; //all user license presentation data for episode list
	/**
	 * Set while a license-presentation request is outstanding so fetchUserLicensePresentations
	 * issues at most one at a time; it is cleared only when an ArrayList result arrives.
	 */
	private boolean mbIsLoadULP = false;
    /**
     * Set when the owner item is not yet known; onGetItemComplete starts loading only while this
     * is true.
     */
    private boolean mIsWaitingGetItemCallback = false;
	/**
	 * True from onCreate until onDestroyView; extendUpdateUi does nothing when false, so task
	 * results that arrive after the views are released never touch the adapter.
	 */
	private boolean mbAlive = false;

    /**
     * Orders items by ascending id using comparisons, not subtraction, so large ids cannot
     * overflow; ids 5 and 9 give -1, equal ids give 0.
     */
    final Comparator<IItem> comparator = new Comparator<IItem> () {
       @Override
       public int compare(IItem item1, IItem item2 )
       {
    	   return (item1.getId() > item2.getId() ? 1 : (item1.getId() < item2.getId() ? -1 : 0));
       }
   };
    
   /** CALLBACK HANDLER **/
	final UICallbackBuilder.UICallback mSeasonCallback = new UICallbackBuilder().
		withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent(){
			public void dispatch ( Constants.ServiceCallType serviceCallType)
			{
				Log.d(LOG_TAG, "OnPreExecuteCallbackEvent");
				if (EpisodeListFgm.this.getActivity() == null || EpisodeListFgm.this.isAttached() == false)
				{
					return;
				}

			}
		}).
		withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent(){
			public void dispatch( ITaskResultSummary iTaskResultSummary)
			{	
				Log.d(LOG_TAG, "OnPostExecuteCallbackEvent");
				if (EpisodeListFgm.this.getActivity() == null || EpisodeListFgm.this.isAttached() == false)
				{
					return;
				}
				try
				{
					if( iTaskResultSummary == null)
					{
						Log.e(LOG_TAG, "iTaskResultSummary is null");
						return;
					}

					if( iTaskResultSummary.getTaskResult() != Constants.TaskResult.NO_ERROR)
					{
						Log.e(LOG_TAG, "Task fail because TaskResult is " + iTaskResultSummary.getTaskResult());
						return;
					}
				}
				catch( Throwable e)
				{
					throw e;
				}

			}
		}).
		build();

   
	public EpisodeListFgm()
	{
		super();
	}
	
    /**
     * Does a linear search over the license presentations: each top-level entry is matched on its
     * own item id first, and when its item type is "tv_season" its children are searched too. With
     * season 10 holding children 11 and 12, a lookup of 12 fails on 10, scans the children and
     * returns child 12. Returns null when the list is not loaded or nothing matches.
     */
    public IUserLicensePresentation matchULPById(int iItemId)
	{
        IUserLicensePresentation iUlpEpi = null;
 
		if (mUserLP == null)
		{
			Log.d(LOG_TAG, "mUserLP is null");
		}
		else
		{
		    int iUlpSize = mUserLP.size();
		    for(int i = 0;i < iUlpSize;i++)
		    {
	            iUlpEpi = mUserLP.get(i);//season
		        if(iUlpEpi != null)
		        {
		            if(iUlpEpi.getItemId() == iItemId)
		            {
		                return iUlpEpi;
		            }
			        if(iUlpEpi.getItem() != null && "tv_season".equalsIgnoreCase(iUlpEpi.getItem().getType()))
			        {
			            List<IUserLicensePresentation> iUlpEpisodes = iUlpEpi.getChildren();
			            if(iUlpEpisodes != null)
			            {
			                int iEpiUlpSize = iUlpEpisodes.size();
			                for(int iEpiIndex =0;iEpiIndex < iEpiUlpSize;iEpiIndex++)
			                {
			                    iUlpEpi = iUlpEpisodes.get(iEpiIndex);//episode
			                    if(iUlpEpi != null && iItemId == iUlpEpi.getItemId())
			                    {
			                        return iUlpEpi;
			                    }
			                }
			            }
			        }
		        }
		    }
	        // After the loops the variable still holds the last entry inspected, so it is cleared
	        // here; otherwise a non-matching entry would be returned.
	        iUlpEpi = null;
		}

        return iUlpEpi;
	}
	
    /**
     * Looks up the download queue by the compound id built from the item and license ids; the
     * result is true only when a queue entry exists and its state is DOWNLOADING, and false when
     * there is no client or no entry.
     */
    public boolean isFileDownloading(int itemId, int userLicenseId)
 	{		
		boolean bIsDownloading = false;
		if(mDownloadManager == null)
		{
			Log.d(LOG_TAG, "mDownloadManager is null");
		}
		else
		{			
			long id = MiscUtils.getCompoundID(itemId, userLicenseId);
    		QueueItem qi = mDownloadManager.getQueueItem(id);
    		if(qi != null)
    		{
    			if(qi.getState() == QueueItem.State.DOWNLOADING)
    			{
    				bIsDownloading = true;
    			}
    		}
		}
		
		return bIsDownloading;
 	}
        
    /**
     * Walks the episode cursor from its first row and returns true at the first episode whose
     * license's file is downloading. It moves the position of the same cursor the adapter holds,
     * so other readers must position it themselves.
     */
    public boolean isEpisodeListDownloading()
 	{		
		boolean bIsDownloading = false;
		if(mDownloadManager == null)
		{
			Log.d(LOG_TAG, "mDownloadManager is null");
		}
		else if(m_epiItemsCursor != null && m_epiItemsCursor.getCount() > 0)
		{			
			m_epiItemsCursor.moveToFirst();
			
			while(!m_epiItemsCursor.isAfterLast())
			{
				// Column 1 of the episode cursor is read as the item id and used as the key into
				// the license presentations.
				int itemId = m_epiItemsCursor.getInt(1);
				IUserLicensePresentation ulp = matchULPById(itemId);
				if(ulp != null)
				{
					IUserLicense userLicense = ulp.getUserLicense();
					if(userLicense != null)
					{
						if(isFileDownloading(itemId, userLicense.getId()) == true)
						{
							return true;
						}
					}
				}
			
				m_epiItemsCursor.moveToNext(); //iterator
			}
		}
		else
		{
		    // This branch is also taken when the cursor exists but has no rows.
		    Log.d(LOG_TAG, "m_epiItemsCursor is null");
		}
		
		return bIsDownloading;
 	}

    /**
     * The carousel fragment calls this once it has loaded its item; the item is always stored, but
     * loading starts only if this fragment asked to wait for it.
     */
    public void onGetItemComplete(Item item){
        Log.d(LOG_TAG, "TESTLOG-onGetItemComplete()");
        mItem = item;
        if (mIsWaitingGetItemCallback) {
            mIsWaitingGetItemCallback = false;
            initializeItemItems();
        }
    }
    public void onGetParentItemComplete(Item item){
        
    }
    
    @Override
    public void onPause(){
    	// Set before the superclass call so download callbacks arriving during the pause skip
    	// their refresh messages.
    	wasPaused = true;
    	super.onPause();
    }
       
    /**
     * If the carousel reports that its item differs from mItemId, loading waits for
     * onGetItemComplete; otherwise the list reloads at once with the current item.
     */
    @Override
    public void onResume(){
    	super.onResume();
        	
    	CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
        if (cFgm != null) { 
            if( ((CarouselFgmHelper)cFgm).isItemChanged(mItemId) )
            {
            	wasPaused = false;
            	((CarouselFgmHelper)cFgm).setOnGetItemListener(this);
            	mIsWaitingGetItemCallback = true;
            }
            else
            {
            	initializeItemItems();
            }
        }
        else
        {
        	initializeItemItems();
        }
        // Cleared only after the immediate reload, so initializeItemItems still sees wasPaused as
        // true on a resume and skips rebuilding the share dialog.
        wasPaused = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        mbAlive = true;
        getArguments();
    } 

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
        // Stored for the base class; onDestroyView resets it to 0.
        mOrientation = getResources().getConfiguration().orientation;
    	
        // Runs before inflation and uses the carousel's own title; setTitleBar later replaces it
        // with the loaded item's title.
        initTitleBar();
        mRoot = inflater.inflate(R.layout.episode_list_fragment, container, false);

        
        if(mRoot != null)
        {
        	
        	// loadView dereferences mRoot throughout, so it runs only when inflation returned a
        	// view.
        	loadView();
        }
        
        // The listener is registered here even when the item is already present, so a later item
        // change still reaches this fragment.
        CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
        if (cFgm != null && cFgm instanceof CarouselFgmHelper) {
            ((CarouselFgmHelper)cFgm).setOnGetItemListener(this);
            mItem = ((CarouselFgmHelper)cFgm).getOwnerItem();
            if (mItem != null) {
                initializeItemItems();
            } else {
            	mIsWaitingGetItemCallback = true;
            }
       }   
        //  Initialize Download Manager
        mDownloadManager = new DownloadManagerClient();

		//  Connect the listener
		mDownloadManager.connect(mContext, mDmConnCallback, mDmServiceCallbacks, "com.dalbevio.dlmgr.iface.IDownload" , getActivity().getPackageName());

		
    	return mRoot;
    }
    
    private void initTitleBar()
    {
    	CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
        if (cFgm != null) { 
        	mStrItemTitle = ((CarouselFgmHelper)cFgm).getItemTitle();
            ((CarouselFgmHelper)cFgm).initTitleBarBinding(mStrItemTitle, R.string.carousel_tab_name_episodes);
       }   
    }
    
    /**
     * Requires mItem to be set. When the owner id differs from the last one, for example -1 on
     * first use versus 42, the old cursor is closed and applyItem fetches the episodes. When it is
     * again 42, only the license presentations are refreshed, and only if no episode fetch is
     * running.
     */
    void initializeItemItems() {
        int iOldItemId = mItemId;
        mItemId = mItem.mId;
        if (iOldItemId != mItemId) {
			if( m_epiItemsCursor != null && !m_epiItemsCursor.isClosed() )
			{
				m_epiItemsCursor.close();
			}
            applyItem();
        } else {
        	if( !m_bLoadingCursor )
        		fetchUserLicensePresentations();
        }
        
        
        CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
        // The share dialog is built only when this call did not come from resuming after a pause.
        if (cFgm != null && wasPaused == false) { 
        	((CarouselFgmHelper)cFgm).buildShareDialog();
        }
        setTitleBar();
    }

    /**
     * Finds the header, body, items and empty containers in the inflated layout, adds the list
     * view to the items container, and hides both the items and empty containers until the fetch
     * result decides which one to show. The adapter starts with the current cursor, usually null,
     * and gets the real one through setEpisodesCursor in extendUpdateUi.
     */
    void loadView()
    {
    	mHeaderContainer = (ViewGroup)mRoot.findViewById(R.id.episode_list_header_container);
    	mBodyContainer = (ViewGroup)mRoot.findViewById(R.id.episode_list_body_container);
    	mEpisodeListContainer = (ViewGroup) mBodyContainer.findViewById(R.id.items_container);
        mEmptyContainer =(ViewGroup)mBodyContainer.findViewById(R.id.empty_container);
    	
        //Create new base listview layout item and add it to right panel 
        View itemView = getActivity().getLayoutInflater().inflate(R.layout.base_listview, mEpisodeListContainer,false);/*have parent,but don't add to parent right now*/
		mEpisodeListContainer.addView(itemView);
		 mHtcListView = (HtcListView) itemView.findViewById(R.id.listView);

		mEmptyContainer.setVisibility(View.GONE);
		mEpisodeListContainer.setVisibility(View.GONE);
		
        if( mHtcListView != null )
        {
            mHtcListView.setFastScrollEnabled(false);
            mHtcListView.setScrollingCacheEnabled(true);
        	mHtcListView.setFocusable(false);
        	mHtcListView.setFocusableInTouchMode(false);
        	
        	mAdapter = new EpisodeListFgmAdapter(mContext, this, m_epiItemsCursor, R.layout.episode_listview_item);
        	mHtcListView.setAdapter( mAdapter );
	
        	mHtcListView.setOnItemClickListener( listitemClickListener );

        	mHtcListView.setOnScrollListener(new HtcAbsListView.OnScrollListener()
        	{
        	    @Override
        	    public void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
        	    {

        	    }
        	    
        	    public void onScrollStateChanged(HtcAbsListView view, int scrollState) 
        	    {
    	    	    // Scroll state 1 starts an FPS performance log for the episode list and state
    	    	    // 0 finishes it; other states log nothing.
    	    	    if(1 == scrollState)
                        PerformanceLogHelper.perfLog(PerformanceLogHelper.TEST_TYPE.FPS_START, PerformanceLogHelper.ITEM_NAME.EPISODELIST, null);
    	    	    else if(scrollState == 0) 
                        PerformanceLogHelper.perfLog(PerformanceLogHelper.TEST_TYPE.FPS_FINISH, PerformanceLogHelper.ITEM_NAME.EPISODELIST, null );
        	    }
        	});
        	//Register context menu
			registerForContextMenu(mHtcListView);
        }

    }
    
    
    

    /**
     * Opens details from the fullest source available: the license presentation first, then the
     * item, then the bare id with fixed "video" and "tv" types and the title. It does nothing when
     * all are missing and the id is negative.
     */
    private void postEpisodeItemDetail(IUserLicensePresentation ulp, IItem item, int itemId, String strTitle)
	{
		if( ulp != null )
		{
			postGeneralItemDetail( ulp, null);
		}
		else if( item != null )
		{
			postGeneralItemDetail( item, null);
		}
		else if( itemId >= 0 )
		{
			postGeneralItemDetail( itemId, null, "video", "tv", null, strTitle, null);
		}
	}

	/**
	 * Reads the view holder that the adapter stores as the row's tag; rows without a holder ignore
	 * the click.
	 */
	private HtcAdapterView.OnItemClickListener listitemClickListener = new HtcAdapterView.OnItemClickListener()
	{
		public void onItemClick(HtcAdapterView<?> adapterView, View v, int position, long id)
		{
			EpisodeListFgmAdapter.ItemViewHolder holder = (EpisodeListFgmAdapter.ItemViewHolder)(v.getTag());
			if (holder != null)
			{
				postEpisodeItemDetail(holder.m_iulp, holder.m_item, holder.m_itemId, holder.m_itemTitle);
			}
		}
	};
	
    /**
     * With a loaded, non-empty cursor and no fetch running, only the UI is refreshed, and only
     * once license data exists. Otherwise the episode fetch starts, provided the item lists child
     * ids.
     */
    void applyItem()
    {
    	if( !m_bLoadingCursor && m_epiItemsCursor != null && m_epiItemsCursor.getCount() > 0  ){
        	if(mUserLP!=null)
        	{
        		extendUpdateUi();
        	}
    	} else if ( mItem != null && mItem.getChildItemsIds() != null ) {
    		// Set before the asynchronous fetch; extendFetchItemItemsByIdTaskComplete clears it.
    		m_bLoadingCursor = true;
            fetchItemItemsById(mItem.getId());
            Log.d(LOG_TAG, "applyItem : +++");
        } 

    }
    
    /**
     * Dialog 4 is shown only while no license presentations are loaded;
     * extendGetUserLicensePresentationsTaskComplete dismisses it.
     */
    @Override
    protected void extendPreExecuteCallbackEvent( Constants.ServiceCallType serviceCallType)
    {
		super.extendPreExecuteCallbackEvent(serviceCallType);
		if(mUserLP==null)
			showMyDialog( 4 );
    }
    
    /**
     * Clears the loading flag before any check, so a failed fetch does not block the next one. A
     * non-empty cursor is wrapped, the license request follows, and the list becomes visible. A
     * result with 0 rows shows the empty container instead. Content that is not a Cursor leaves
     * both containers hidden.
     */
    @Override
    protected void extendFetchItemItemsByIdTaskComplete(ITaskResultSummary iTaskResultSummary) 
    {        
        super.extendFetchItemItemsByIdTaskComplete(iTaskResultSummary);
        m_bLoadingCursor = false;
        
        if(iTaskResultSummary == null || iTaskResultSummary.getTaskResult() != Constants.TaskResult.NO_ERROR)
        {
        	Log.e(LOG_TAG, "task fail");
        	return;
        }

        if(!(iTaskResultSummary.getContent() instanceof Cursor))
        {
        	Log.w(LOG_TAG, "iTaskResultSummary.getContent() is not an Item object");
        }
        else
        {
			Log.d(LOG_TAG, "applyItem : ---");
			m_epiItemsCursor = (Cursor) iTaskResultSummary.getContent();
			boolean bIsNoContent = true;
			if(m_epiItemsCursor.getCount() > 0 )
			{
				// Wrapped before the license request and UI refresh, so the adapter and
				// isEpisodeListDownloading both read this wrapper, not the raw cursor.
				m_epiItemsCursor = new ReverseCursor(m_epiItemsCursor);
				
				//Fetch user license presentations thereafter
				fetchUserLicensePresentations();
				extendUpdateUi();
				bIsNoContent =false;
			}
			if(mEmptyContainer!=null&&mEpisodeListContainer!=null)
			{
				if(bIsNoContent)
				{
					mEmptyContainer.setVisibility(View.VISIBLE);
					mEpisodeListContainer.setVisibility(View.GONE);
				}
				else
				{
					mEmptyContainer.setVisibility(View.GONE);
					mEpisodeListContainer.setVisibility(View.VISIBLE);
				}
			}
        }
    }

    
    /**
     * Uses the title of the loaded item once it is known, replacing the carousel title bound in
     * initTitleBar.
     */
    private void setTitleBar(){    
        if (mItem != null){  
            CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout); 
            if (cFgm != null && cFgm instanceof CarouselFgmHelper) { 
                ((CarouselFgmHelper)cFgm).initTitleBarBinding(mItem.getTitle(), R.string.carousel_tab_name_episodes);
            }
        }
    }

	/**
	 * With no verified user id no license request is made, and the list is refreshed without
	 * license data. Otherwise the inherited request is issued unless one is already outstanding.
	 */
	private void fetchUserLicensePresentations()
	{
			if(getVerifyUserID()==null||getVerifyUserID().length()<=0)
			{
				//NA, don't need get ulp because not login
				//Still show episode list on screen
				extendUpdateUi();
			}
			else
			{
				if(!mbIsLoadULP)
				{
					mbIsLoadULP = true;
					fetchUserLicensePresentations(false);
				}
			}
	}

	/**
	 * Stores the list and clears the in-flight flag only when the content is an ArrayList; any
	 * other content leaves the flag set. The adapter update, dismissing dialog 4 and the refresh
	 * happen only while the adapter exists.
	 */
	@Override
	protected void extendGetUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
		
		if(iTaskResultSummary.getContent()  instanceof ArrayList)
		{
			mUserLP = (ArrayList<IUserLicensePresentation>)iTaskResultSummary.getContent();
			mbIsLoadULP = false;
			if(mUserLP != null&&mAdapter!=null)
			{
				  // Reset here; the download service's updateUi callback sets it again from
				  // isEpisodeListDownloading.
				  setUserHasItemInLibrary(false);
									
				mAdapter.setUserLP(mUserLP);
				dismissMyDialog( 4 );
				extendUpdateUi();
			}
		}
			
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * mbAlive is cleared first so late task results skip the UI. The client is disconnected only
	 * if connected, and the episode cursor is closed. Views and the adapter are released before
	 * the superclass call.
	 */
	@Override
	public void onDestroyView(){
		mbAlive = false;
		if( mDownloadManager != null && mDownloadManagerConnected )
		{
			Log.i(LOG_TAG, "mDownloadManager dissconnect");
			mDownloadManager.dissconnect(mContext);
			mDownloadManagerConnected = false;
		}

		if( m_epiItemsCursor != null && !m_epiItemsCursor.isClosed() )
		{			
			m_epiItemsCursor.close();
		}
		
		mAdapter =null;
		mHtcListView =null;
		
		mEpisodeListContainer.removeAllViews();
		mEpisodeListContainer = null;
		
		mEmptyContainer.removeAllViews();
		mEmptyContainer =null;
		
		mHeaderContainer.removeAllViews();
		mHeaderContainer =null;
		
		mBodyContainer.removeAllViews();
		mBodyContainer =null;
		
		mOrientation=0;
		mRoot =null;
		super.onDestroyView();
	}

	/**
	 * Passes the cursor only when it has rows, otherwise null. This needs mAdapter to be non-null
	 * whenever mbAlive is true.
	 */
	@Override
	protected void extendUpdateUi() {
		if(mbAlive){
			if(m_epiItemsCursor != null && m_epiItemsCursor.getCount() > 0  ) 
			{
				mAdapter.setEpisodesCursor(m_epiItemsCursor);
			}
			else
			{
				mAdapter.setEpisodesCursor(null);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
    
	/* Forwards the download request to the season carousel fragment, if it is the current one */

	public void tryStartDownload(final IUserLicensePresentation currentUlp)
    {
    	CarouselFragment cFgm = (CarouselFragment) mActivity.getFragmentManager().findFragmentById(R.id.carousel_layout);
        if (cFgm != null && cFgm instanceof SeasonCarouselFgm) {
        	((SeasonCarouselFgm)cFgm).tryStartDownload(currentUlp);
        }
    }
    
	/**
	 * The row chosen by the last context menu is saved here, because onContextItemSelected
	 * receives only the menu item; -1 means no row is selected.
	 */
	private IUserLicensePresentation mCurSelectedUlp = null;
	private int miCurSelectedItemId = -1;
	private String mstrCurSelectedItemTitle = null;
	
	/**
	 * An expired license gets only the details entry. With a positive license id, play is offered
	 * when the file size is nonzero and the playback minimum is reached. Download is offered when
	 * the item is not queued and no file exists, and the delete entry otherwise. For example,
	 * license 7 with 0 bytes and no queue entry yields Download and Details.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		Log.d(LOG_TAG, "onCreateContextMenu()");
		if(menuInfo == null)
		{
			Log.w(LOG_TAG, "onCreateContextMenu(),the menuinfo is null");
			return;
		}
		HtcAdapterView.AdapterContextMenuInfo menuinfo = (HtcAdapterView.AdapterContextMenuInfo) menuInfo;
		View view = menuinfo.targetView;
		if(view == null)
		{
			Log.w(LOG_TAG, "onCreateContextMenu(),the targetView of menuinfo is null");
			return;
		}
		EpisodeListFgmAdapter.ItemViewHolder holder = (EpisodeListFgmAdapter.ItemViewHolder)view.getTag();
		
		if(holder != null && holder.m_itemId >= 0)
		{
	        menu.setHeaderTitle(holder.m_itemTitle);
			miCurSelectedItemId = holder.m_itemId;
			mCurSelectedUlp = holder.m_iulp;
			mstrCurSelectedItemTitle = holder.m_itemTitle;
			if(mCurSelectedUlp != null)
			{
				if( ItemUtil.isExpired(mContext, mCurSelectedUlp.getUserLicense()))
		        {
		            menu.add(0, MENU_DETAILS, 0, R.string.carousel_tab_name_detail);//Item online detail
		            return;
		        }  
				Integer iUserLicenseId = mCurSelectedUlp.getUserLicenseId();
				// A license id of zero or less skips the play and download entries, leaving only
				// details.
				if(iUserLicenseId.intValue() > 0)
				{
    				long filesize = ItemUtil.getFileSize(mContext,miCurSelectedItemId,iUserLicenseId);
    	    		boolean bCanPlay = ItemUtil.isMinFileSizeForPlaybackReached(mContext,miCurSelectedItemId, iUserLicenseId.intValue());
                    if(filesize != 0L && bCanPlay)
                    {
                        menu.add(0, MENU_PLAY, 0, R.string.detail_bt_play);//play
                    }

					if(mDownloadManager != null)
					{
						if(mDownloadManager.getQueueItem(MiscUtils.getCompoundID(miCurSelectedItemId,iUserLicenseId.intValue())) == null && filesize <= 0)
	                	{
							menu.add(0, MENU_DOWNLOAD, 0, R.string.detail_bt_download);//download
	                	}
						else
						{
						    menu.add(0, MENU_DELETE_DOWOLOAD, 0, R.string.dialog_delete_file_title);//Stop/Keep file......
						}
					}
				}
				
			}
			menu.add(0, MENU_DETAILS, 0, R.string.carousel_tab_name_detail);//Part online detal
			super.onCreateContextMenu(menu, v, menuInfo);
		}
		else
		{
			Log.w(LOG_TAG, "onCreateContextMenu(),the view of the item without info");
		}
	}
	
	/**
	 * Acts on the row saved by onCreateContextMenu; play and download need a license presentation,
	 * and download also needs a connected client. The superclass result is returned in every case.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		Log.d(LOG_TAG, "onContextItemSelected()");
		if (miCurSelectedItemId < 0)
		{			
			Log.d(LOG_TAG, "onContextItemSelected(),invalid item id");
			return false;
		}
		
		switch (item.getItemId()) {
	          case MENU_PLAY:
	        	  if(mCurSelectedUlp != null)
		          {
	        		  postGeneralItemDetail( mCurSelectedUlp, true, null);
		          }
		          break;
	          case MENU_DOWNLOAD:
				if(mCurSelectedUlp != null && mDownloadManager != null && mDownloadManager.isConnected())
				{
					tryStartDownload(mCurSelectedUlp);
				}
				else
				{
					Log.w(LOG_TAG, "onContextItemSelected(),Context menu can't try to download");
				}
	      		 break;
	          case MENU_DELETE_DOWOLOAD:        	  
	        	    // Dialog 25 handles deletion; extendRemoveCancelFile later reads the saved
	        	    // selection.
	        	    showMyDialog(25);
	        	    break;
	          case MENU_DETAILS:        	  
        		  	postEpisodeItemDetail(mCurSelectedUlp,null,miCurSelectedItemId, mstrCurSelectedItemTitle);
	        	    break;
		} 
		
		return super.onContextItemSelected(item);
	}
	
	
	/**
	 * Set in onPause and cleared at the end of onResume; the download callbacks check it to skip
	 * refresh messages while paused.
	 */
	private boolean wasPaused = false;

    /** CALLBACK HANDLER **/
    DownloadManagerClient.ConnCallback mDmConnCallback = new DownloadManagerClient.ConnCallback() {
        public void onServiceConnected()
        {
        	Log.d(LOG_TAG, "TESTLOG-mDmConnCallback,onServiceConnected()");
            synchronized( mLock ){
                mDownloadManagerConnected = true;
                mLock.notify();
                notifyDataHasChangedHandler.sendEmptyMessage(0);
            }
        };
    
    };
    
	
	/**
	 * Methods with empty bodies ignore their events. Progress refreshes the list only after
	 * updateUi has found an episode downloading, which is what sets mUserHasItemInLibrary.
	 */
	DownloadManagerClient.ServiceCallbacks mDmServiceCallbacks = new DownloadManagerClient.ServiceCallbacks()
	{
		// NA:Not implemented nessesary method
		@Override
		public void onError(String error, long id) {

		}	

		@Override
		public void onEvent(int EventType) {
		
		}

		@Override
		public void onProgress(long id, long byteCount, long validatedDataCount)
		{
			Log.d(LOG_TAG, "TESTLOG-mDmServiceCallbacks,onProgress(),mDownloadManagerConnected:"+String.valueOf(mDownloadManagerConnected));
			if(mDownloadManagerConnected && !wasPaused && mUserHasItemInLibrary == true)
			{
				notifyDataHasChangedHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void updateUi() {
			Log.d(LOG_TAG, "TESTLOG-mDmServiceCallbacks,updateUi()");
			// Recomputed on every service update, so progress refreshes stop once no episode is
			// downloading.
			if(true == isEpisodeListDownloading())
			{
				setUserHasItemInLibrary(true);
			}
			else
			{
				setUserHasItemInLibrary(false);
			}
			
			if (mDownloadManagerConnected && !wasPaused){
				notifyDataHasChangedHandler.sendEmptyMessage(0);
			}
		}
		
		@Override
		public void updateUserLicenses() {
			
		}

		@Override
		public void onDownloadFinish(long id) {
			
		}
		
		@Override
		public void fileWasDeleted( long id) {
			Log.d(LOG_TAG, "TESTLOG-mDmServiceCallbacks,fileWasDeleted()");
			if (mDownloadManagerConnected && !wasPaused)
				notifyDataHasChangedHandler.sendEmptyMessage(0);
		}
		
		@Override
		public void downloadHasFinished(long id) {
            // Unlike the other callbacks, this one does not check the connected flag before
            // refreshing.
            if (!wasPaused)
				notifyDataHasChangedHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Uses the license presentation saved from the context menu, so it must run after a row with
	 * license data was selected. The success toast appears only when the delete or removal reports
	 * success.
	 */
	@Override
	protected void extendRemoveCancelFile() {
		IItem item = mCurSelectedUlp.getItem();
		if(DownloadUtil.deleteCopiesOrRemoveFromDownload(mContext, mCurSelectedUlp, PreloadUtils.isPreloadItem(item), mDownloadManager, mActivity))
		{
			showMultipleDeleteFileSuccessToast();
		}		
	}
	
    /**
     * Always returns false for this fragment.
     */
    public boolean isShowDMCCtrler(){
    	return false;
    }
}

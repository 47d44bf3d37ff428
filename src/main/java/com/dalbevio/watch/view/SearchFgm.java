/*
 * A search screen: a text box in the action bar sends each non-empty entry to the content gateway
 * search, and the resulting cursor, minus rows whose third column is "tv_show", feeds a list
 * adapter. Only one query runs at a time; text typed while a query is in flight is held as a
 * pending query and sent once the running query's callback arrives. Clearing the box drops the
 * cursor and sets mIsEmpty, which makes the callback skip its list and adapter updates. Tapping an
 * ITEM or ULITEM row opens item detail. onResume dereferences searchInput, which only
 * setupActionBar creates.
 */
package com.dalbevio.watch.view;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.widget.ActionBarContainer;
import com.htc.widget.ActionBarSearch;
import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.SearchCursorAdapter;
import com.dalbevio.watch.model.LibraryFgmHelper;
import com.dalbevio.watch.utilities.PerformanceLogHelper;

import java.util.ArrayList;

public class SearchFgm extends LibraryFgmHelper {

    private View mRoot = null;
    private HtcListView mHtcListView = null;
    private View emptyView = null;
    private SearchCursorAdapter mAdapter = null;
    /**
     * extendUpdateUi refreshes the adapter only while this is true; onDestroyView clears it.
     */
    private boolean mbAlive = false;

	private Cursor mCursor = null;
	/**
	 * True from a successful search dispatch until its callback runs; while set, new text goes to
	 * mFutureQuery instead of starting another search.
	 */
	private boolean mIsInQuery = false;
    /**
     * Set when the box is cleared, so the callback of a search still running then leaves the list
     * alone.
     */
    private boolean mIsEmpty = false;
	/**
	 * Only the latest text typed during a running query is kept; earlier pending text is
	 * overwritten.
	 */
	private String mFutureQuery;
	
	private ActionBarSearch searchInput;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(getActivity(), "onCreate()");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mOrientation = this.getResources().getConfiguration().orientation;
    	
        mRoot = inflater.inflate(R.layout.search_listview_fragment, container, false);
        mHtcListView = (HtcListView)mRoot.findViewById(R.id.listview);
        if (mHtcListView != null) {
            mHtcListView.setScrollingCacheEnabled(true);
            mHtcListView.setVisibility(View.VISIBLE);
            mHtcListView.setFocusable(false);
            mHtcListView.setFocusableInTouchMode(false);
            mHtcListView.setOnScrollListener(new HtcAbsListView.OnScrollListener() {

                @Override
                public void onScroll(HtcAbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                }
                
                @Override
                public void onScrollStateChanged(HtcAbsListView view, int scrollState) {
                		// 1: touch scroll started, 0: scrolling stopped
                		if (1 == scrollState) {
                    		PerformanceLogHelper.perfLog(PerformanceLogHelper.TEST_TYPE.FPS_START, PerformanceLogHelper.ITEM_NAME.SEARCH, null);						
                		} else if(0==scrollState){
                			
                			PerformanceLogHelper.perfLog(PerformanceLogHelper.TEST_TYPE.FPS_FINISH, PerformanceLogHelper.ITEM_NAME.SEARCH, null );

                		}
                }
            });
            emptyView = mRoot.findViewById(R.id.empty_container);
        }
        // mCursor is not cleared in onDestroyView, so a recreated view starts with the last
        // result.
        mAdapter = new SearchCursorAdapter(this, mContext, mCursor, null);
        if (mAdapter != null) {
            mHtcListView.setAdapter(mAdapter);
        }
        
        super.onCreateView(inflater, container, savedInstanceState);

        return mRoot;
    }

    public void onResume() {
        super.onResume();
        
        // Setting the text fires afterTextChanged, which starts the search; the selection is then
        // put at the end so typing continues after the prefilled query.
        String str_query = getArguments().getString("STR_QUERY");
        if (str_query!= null && str_query.length() > 0) {
        	searchInput.getAutoCompleteTextView().setText(str_query);
        	Editable eText = searchInput.getAutoCompleteTextView().getText(); 
        	int iPosition = eText.length(); 
        	Selection.setSelection(eText, iPosition);
        }
        mHtcListView.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(HtcAdapterView<?> parent, View view,
                    int position, long id) {
            	// Position comes from the adapter over the filtered cursor, so moveToPosition maps
            	// it through FiltCursor; column 0 holds the row type.
            	if (mCursor!=null)
            	{
            		mCursor.moveToPosition(position);
            		if ( mCursor.getString(0).equalsIgnoreCase("ITEM")||mCursor.getString(0).equalsIgnoreCase("ULITEM")) {
            			postGeneralItemDetail(mCursor, null, null);
            		}
            	}
            }       
        });
        if (searchInput!=null) {
            searchInput.getAutoCompleteTextView().requestFocus();
        }
    }
    
    public void onPause() {
        super.onPause();
    }
    
    protected void setupActionBar() {
        super.setupActionBar();
        ActionBarContainer searchContainer = m_ActionBarExt.getCustomContainer();
        searchContainer.setBackUpEnabled(true);
        searchContainer.setBackUpOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();                                
			}
		});
        
        searchInput = new ActionBarSearch(mContext);
        
        // The text watcher is attached only when the list exists, so onCreateView must have run
        // first.
        if ((searchInput != null) && (mHtcListView != null)) {
        	searchInput.setClearIconVisibility(View.INVISIBLE);
        	searchInput.getAutoCompleteTextView().addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			
				@Override
				public void beforeTextChanged(CharSequence s, int start,
        				int count, int after) {
				}
			
				@Override
				public void afterTextChanged(Editable s) {
					Log.d(getActivity(), "afterTextChanged: " + s.toString());
					// Example: typing "a" then "ab" quickly sends "a" and sets mIsInQuery; "ab" is
					// stored, and is sent when the result for "a" arrives.
					if (s.length()>0) {
						searchInput.setProgressVisibility(View.VISIBLE);
                        mIsEmpty = false;
						if (!mIsInQuery) {
							performSearch(s.toString());
						}
						else {
							mFutureQuery = s.toString();
						}
					}
					else {
                        // mIsInQuery is left as is, so a running search still finishes; its
                        // callback clears the flag and, since mIsEmpty is set, skips the list
                        // update. Removing the empty view keeps a blank box from showing the
                        // no-result view.
                        mIsEmpty = true;
                        mFutureQuery = null;
						searchInput.setProgressVisibility(View.INVISIBLE);
						if (mHtcListView != null) {
    						mHtcListView.setEmptyView(null);
						}
						mCursor = null;
						if (mAdapter != null) {
							mAdapter.changeCursor(mCursor);
						}
					}
					
					if (s!=null && s.length()>0) {
						searchInput.setClearIconVisibility(View.VISIBLE);
					}
					else {
						searchInput.setClearIconVisibility(View.INVISIBLE);
					}
				}
        	});
        	
        	searchContainer.addCenterView(searchInput);
        }
        m_ActionBarExt.switchContainer();
    }

    public void onDestroyView() {
        Log.d(getActivity(), "onDestroyView");
        mbAlive = false;
        mAdapter = null;
        mHtcListView = null;
        mOrientation = 0;
        super.onDestroyView();
    }
    
    public void onDestroy() {
        super.onDestroy();

        Log.d(getActivity(), "onDestroy()");
    }

    protected void extendUpdateUi() {
        if (mbAlive) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * mIsInQuery is set only after the gateway call returns; if it throws TaskBlockedException or
	 * FuseLengthException the flag stays false and the next text change tries again.
	 */
	private void performSearch(String str) {
		try {
			Log.d(getActivity(), "performSearch()");
			if (mAdapter!=null) {
            	// Highlight text is set before the request so the rows drawn from the new cursor
            	// use the new query.
            	mAdapter.setHighlightText(str);
			}
			getGatewayProxy().getContentGateway().getCursorItemsForSearch(str, Constants.ImageGeometry.MEDIUM.getGeometry(), null, queueCallback, mContext); 
			
			mIsInQuery = true;
		} catch (TaskBlockedException e) {
			e.printStackTrace();
		} catch (FuseLengthException e) {
			e.printStackTrace();
		}
	}
    
    final UICallbackBuilder.UICallback queueCallback = new UICallbackBuilder()
    .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent(){
	@Override
	public void dispatch(ITaskResultSummary resultSummary) {
		if (getActivity() == null || !isAttached()) return;
		
		// performSearch below sets the flag again when a pending query is sent.
		mIsInQuery = false;
		if (!mIsEmpty) {
            if (resultSummary.getTaskResult()== Constants.TaskResult.NO_ERROR &&
                 resultSummary.getContent()!= null && resultSummary.getContent() instanceof Cursor) {
                mCursor = (Cursor)resultSummary.getContent();
                Log.d(getActivity(), "queueCallback.dispatch(): get search result, item count = " + mCursor.getCount());
                // The raw count and the count after wrapping are both logged, showing how many
                // tv_show rows were hidden.
                mCursor = new FiltCursor(mCursor);
                Log.d(getActivity(), "queueCallback.dispatch(): get filter result, item count = " + mCursor.getCount());
                if (mAdapter!=null) {
                    mAdapter.changeCursor(mCursor);
                }
            }
            else {
                // Any error result, or content that is not a Cursor, empties the list.
                mCursor = null;
                if (mAdapter!=null) {
                    mAdapter.changeCursor(mCursor);
                }
            }
            
            if (mFutureQuery != null ) {
                // A copy of the pending text is searched, then the pending slot is cleared.
                performSearch(new String(mFutureQuery));
                mFutureQuery = null;
            }
            
            searchInput.setProgressVisibility(View.INVISIBLE);
            // The empty view is attached only after a result arrives, so the no-result view does
            // not show while a search is running.
            if (mHtcListView != null && emptyView != null) {
                mHtcListView.setEmptyView(emptyView);
            }
		}
  }}).build();
	
	public boolean onSearchRequested() {
        return false;
    }
	
	/**
	 * Hides rows whose column 2 equals "tv_show", ignoring case, by keeping the wrapped row
	 * indexes to show; filtered position p reads wrapped row filtList.get(p). Example: rows
	 * [movie, tv_show, movie] give filtList [0, 2], count 2, and position 1 reads row 2.
	 */
	public class FiltCursor extends CursorWrapper {
		ArrayList<Integer> filtList = new ArrayList<Integer>();
		Cursor mCursor;
		/**
		 * Filtered position: -1 before the first row, filtList.size() after the last.
		 */
		int mPos = 0;
		
		public FiltCursor(Cursor c) {
			super(c);
			mCursor = c;
			// The scan runs once here, so later changes to the wrapped cursor are not reflected in
			// filtList.
			if  (mCursor != null && mCursor.getCount() >0) {
				mCursor.moveToFirst();
				int i = 0;
				while (!mCursor.isAfterLast()) {
					if (!mCursor.getString(2).equalsIgnoreCase("tv_show")) {
						filtList.add(i);
					}
					mCursor.moveToNext();
					i++;
				}
				// Rewinds the wrapped cursor after the scan moved it past the end.
				mCursor.moveToFirst();
			}
		}

		@Override
		public int getCount() {
			// A null or empty wrapped cursor reports 0 even though filtList would also be empty.
			if  (mCursor == null || mCursor.getCount() <=0) {
				return 0;
			}
			return filtList.size();
		}

		@Override
		public boolean moveToPosition(int position) {
			boolean bMove = false;
			if (position >= 0 && position < filtList.size()) {
				mPos = position;
				Integer order = filtList.get(position);
				// Getters inherited from CursorWrapper read the wrapped cursor's current row,
				// which this move selects.
				bMove = mCursor.moveToPosition(order);
			}
			else {
				if (position < 0) {
					mPos = -1;
				}
				if (position >= filtList.size()) {
					mPos = filtList.size();
				}
				// past the filtered end, place the wrapped cursor after its last row
				bMove =  mCursor.moveToPosition(position < 0 ? position : mCursor.getCount());
			}
		 return bMove;
		}

	    public boolean moveToFirst() {
	        return moveToPosition(0);
	     }
	    
	    public boolean moveToLast() {
	        return moveToPosition(getCount() - 1);
	      }
	    
	    /**
	     * Steps by filtered position from mPos, so hidden rows are skipped.
	     */
	    public boolean moveToNext() {
	         return moveToPosition(mPos + 1);
	     }

	    public boolean moveToPrevious() {
	         return moveToPosition(mPos - 1);
	    }
	    
	    public boolean move(int offset) {
	         return moveToPosition(mPos + offset);
	    }
	    
	    /**
	     * Returns the filtered position, matching the positions the adapter and click listener
	     * use.
	     */
	    public int getPosition() {
	    	return mPos;
	    }
	}
}

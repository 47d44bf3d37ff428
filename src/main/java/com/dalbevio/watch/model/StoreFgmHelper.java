/*
 * Drives a store screen fragment. Once the base class finishes its basic tasks, it downloads or
 * refreshes the SQL catalog and loads store groups for a catalog group id, or for the default main
 * group. It turns the result cursors into three lists of string-keyed maps: main promotions,
 * promotions and main entries. Group results fan out into asynchronous item fetches per promotion
 * group and per TV-show series, and the completion callbacks rebuild the lists and refresh the UI
 * through overridable extend hooks. TV-show loading is tracked by counting season responses
 * against the main list. A network listener registered in onCreate and removed in onDestroy reruns
 * the task chain when connectivity returns after data was loaded.
 */
package com.dalbevio.watch.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.account.AccountLogInController;
import com.dalbevio.watch.activity.GenreSpreadAct;
import com.dalbevio.watch.activity.GenresAct;
import com.dalbevio.watch.adapters.RecommededDecorFlowAdapter;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.view.GenreSpreadFgm;
import com.dalbevio.watch.view.GenresFgm;
import com.dalbevio.watch.view.VideoStoreFgm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFgmHelper extends MediaStoreFgmHelper {

	private static final String TAG = StoreFgmHelper.class.getSimpleName();

	/**
	 * -1 means no catalog group id was passed in the fragment arguments, which makes loadStoreData
	 * fall back to the default main group.
	 */
	private int mGroupId = -1;
	/**
	 * Number of placeholder gallery entries built by parsePromotionsListToBeRecommeded when the
	 * promotions list is empty.
	 */
	public static final int DEFAULT_RECOMMEND_ITEMS = 15;

	/**
	 * Receives connectivity messages from mNetworkAgent; registered in onCreate and unregistered,
	 * cleared and nulled in onDestroy.
	 */
	protected Handler mNetworkChangeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (mNetworkAgent != null) {
				Log.i(TAG, String.format("mNetworkChangeHandler isConntected:%s, mbLoadDataReady: %s", 
						mNetworkAgent.isConnected(), mbLoadDataReady));
				// A reconnect restarts the task chain only after the first data load finished;
				// otherwise the UI is just refreshed to reflect the current state.
				if (mNetworkAgent.isConnected() && mbLoadDataReady) {
					// Clearing the current task first matters because dismissMyDialog suppresses
					// dismissal while the task is APP_SETTINGS, EULA, TERRITORY or CATALOG.
					mCurrMainTask = null;
					dismissMyDialog(3);
					executeBasicTaskDivergencePoint();
				} else {
					extendUpdateUi();
				}
			}

			// Returning true marks the message as handled, so the Handler does not pass it on to
			// handleMessage.
			return true;
		}
	});

	private List<Map<String, Object>> mMainPromotionsList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mPromotionsList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mMainsList = new ArrayList<Map<String, Object>>();

	// SeriesID -> list of season IDs
	private HashMap<Integer, ArrayList<Integer>> mSeasonIDsOfSeriesIDList = new HashMap<Integer, ArrayList<Integer>>();
	// SeriesID -> loaded season items
	private HashMap<Integer, List<Map<String, Object>>> mSeasonItemsOfSeriesIDList = new HashMap<Integer, List<Map<String, Object>>>();
	/**
	 * Counts season responses that produced no season entry; only its size is read, in
	 * checkTVDataLoadComplete, so each added element is just a 0 marker.
	 */
	private List<Integer> mEmptyList = new ArrayList<Integer>();
	/* ------------- basic methods ------------- */

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();
		// Resetting the current task lets the next basic task chain start fresh and lets
		// dismissMyDialog act again.
		mCurrMainTask = null;
		isNoResponse = false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// Drops the GET_ULPS entry from the task id map so a result arriving while paused is not
		// tied to this fragment.
		removeTaskIdMap(CurrentTask.GET_ULPS);
		Log.d(TAG, "onPause()");

		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		// Network listening starts here and is undone in onDestroy, so the handler lives for the
		// whole fragment lifetime.
		if (mNetworkAgent != null) {
			mNetworkAgent.registerListener(mNetworkChangeHandler);
			mNetworkAgent.startListening();
		}

		// account login
		if (mAccountLogInTask == null) {
			mAccountLogInTask = new AccountLogInController(mContext, getActivity());
		}
		// After account login completes, control goes back to the base class divergence point
		// handler, which runs the basic task chain.
		mAccountLogInTask.setHandlerTaskAfterAccountLogInTaskDone(mDivergencePointHandler);
	}

	/**
	 * Runs after the base class basic tasks. Without a local catalog DB it fetches one. With a DB
	 * it loads store data once and refreshes the catalog when online. In every case it then
	 * requests preload license presentations.
	 */
	@Override
	protected void extendExecuteTaskAfterBasicTaskDone() {
		boolean isDBDownloaded = isCatalogDBAvailable();

		Log.d(TAG, "isDBDownloaded : " + isDBDownloaded);
		Log.d(TAG, String.format("extendExecuteTaskAfterBasicTaskDone, currTask: %s", mCurrMainTask));

		// A catalog fetch already in progress, when mCurrMainTask is CATALOG, skips both branches
		// so no second fetch is started.
		if (!isDBDownloaded && mCurrMainTask != CurrentTask.CATALOG) {
			// 2.Get SQL catalog
			fetchSQLCatalog();
		} else if (isDBDownloaded && (mCurrMainTask != CurrentTask.CATALOG)) {
			// 3.load data
			if (!mbLoadDataReady) {
				// mbLoadDataReady is set by the group result callback, so a rerun of this chain
				// does not reload the store lists.
				loadStoreData();
			}

			// 4.Update ItemsCatalog if available
			if (CommonUtils.isNetworkAvailable(mContext)) {
				fetchSQLCatalog();
			}

		} else {
			Log.e(TAG, "extendExecuteTaskAfterBasicTaskDone, nothing to do with DB");
		}

		// Called in all three branches, including when no catalog work was done.
		fetchPreloadsUserLicensePresentations();
	}

	@Override
	protected void extendGetPreloadsUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
		boolean isDBDownloaded = isCatalogDBAvailable();
		// User license presentations are fetched only when there is a catalog DB or a logged-in
		// account.
		if (isDBDownloaded || CommonUtils.getActiveAccount(mContext) != null) {
			fetchUserLicensePresentations(false);
		}
	}

	/**
	 * Chooses between the default main group and a specific group id taken from the fragment
	 * arguments; the results arrive later in extendFetchGroupsAndItemsByIdTaskComplete.
	 */
	protected void loadStoreData() {
		Log.d(TAG, "loadData()");

		if (getArguments() != null) {
			if (getArguments().containsKey("KEY_CATALOGGROUP_ID")) {
				mGroupId = getArguments().getInt("KEY_CATALOGGROUP_ID", -1);
			}
		}
		Log.d(TAG, "loadStoreData,mGroupId is " + mGroupId);

		if (-1 == mGroupId) {
			// first search the default groupid
			fetchDefaultStoreGroupType();
		} else {
			try {
				fetchGroupsAndItemsById(mGroupId);
			} catch (EngineNotInitializedException e) {
				e.printStackTrace();
			} catch (EngineAlreadyInitialisedException e) {
				e.printStackTrace();
			} catch (VariableNotAssignedException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");

		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");

		if (mNetworkAgent != null) {
			mNetworkAgent.unregister(mNetworkChangeHandler);
		}

		if (mNetworkChangeHandler != null) {
			mNetworkChangeHandler.removeMessages(0);
			mNetworkChangeHandler = null;
		}
		clearListsFromCursor();
		super.onDestroy();
	}

	/* ------------- UI methods ------------- */

	@Override
	protected void extendUpdateUi() {
	}

	/* ------------- gateway's task callback methods ------------- */

	@Override
	protected void extendGetUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
		// Closes the progress dialog with id 4 once user license presentations are back; it stays
		// open if the current task is one that suppresses dismissal.
		dismissMyDialog(4);
	}

	/**
	 * Hook called with each group type and the cursor for it just before the matching list is
	 * rebuilt; the cursor is null when no group of that type exists. It does nothing here.
	 */
	protected void extendUpdateStoreData(String groupType, Cursor cursor) {

	}

	/**
	 * Handles the group list result. Only the first cursor, a MergeCursor, is read. Its rows are
	 * searched for the MAIN_PROMOTION and PROMOTION group ids, and the same rows become the main
	 * list.
	 */
	@Override
	protected void extendFetchGroupsAndItemsByIdTaskComplete(ITaskResultSummary iTaskResultSummary) {
		Log.d(TAG, "extendFetchGroupsAndItemsByIdTaskComplete");
		if (iTaskResultSummary.getContent() instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Cursor> cursorList = (List<Cursor>) iTaskResultSummary.getContent();
			// An empty result list only logs; mbLoadDataReady stays false, so the next basic-task
			// run loads again.
			if (cursorList.size() > 0) {

				/*
				 * cursor holds the groups; cursor.getString(3) gives the group
				 * type: "MAIN_PROMOTION", "PROMOTION" or "MAIN"
				 */

				boolean bWait = false;
				MergeCursor cursor = (MergeCursor) cursorList.get(0);
				// retrieve first:MAIN_PROMOTION
				int iFeatureGroupId = getGroupIdForGroupType("MAIN_PROMOTION", cursor);
				// When a group exists, its items are fetched asynchronously and bWait defers the
				// UI refresh to extendFetchStoreItemsTaskComplete. When it is missing, the list is
				// cleared at once by passing a null cursor.
				if (-1 != iFeatureGroupId) {
					// fetch MAIN_PROMOTION
					fetchStoreItems("MAIN_PROMOTION", iFeatureGroupId);
					bWait = true;
				} else {
					extendUpdateStoreData("MAIN_PROMOTION", null);

					buildUpMainPromotionsListByCursor("MAIN_PROMOTION", null);
				}
				// retrieve second:PROMOTION
				int iRecommededGroupId = getGroupIdForGroupType("PROMOTION", cursor);
				if (-1 != iRecommededGroupId) {
					// fetch Recommended zone:PROMOTION
					fetchStoreItems("PROMOTION", iRecommededGroupId);
					bWait = true;

				} else {
					extendUpdateStoreData("PROMOTION", null);

					buildUpPromotionsListByCursor("PROMOTION", null);
				}
				// retrieve third
				extendUpdateStoreData("MAIN", cursor);

				// The main list is built straight from the group rows, filtered by which subclass
				// this is, and may start season fetches for TV shows.
				buildUpMainsListByCursor("MAIN", cursor);

				// Set before the promotion fetches return, so the network handler may restart the
				// chain even while those item fetches are still pending.
				mbLoadDataReady = true;
				// With no pending item fetch this is the only UI refresh for this load; otherwise
				// each fetch completion refreshes the UI itself.
				if (!bWait) {
					extendUpdateUi();
				}
				// All cursors in the list are closed here, so none of them may be kept beyond this
				// callback.
				for (Cursor ccursor : cursorList) {
					if (ccursor != null && !ccursor.isClosed()) {
						ccursor.close();
					}
				}
			} else {
				Log.w(TAG, "cursor list size is 0");
			}
		}
	}

	/**
	 * Completion for one fetchStoreItems call. MAIN_PROMOTION rebuilds the main promotions list;
	 * any other type goes to the promotions builder, which ignores every type but PROMOTION. The
	 * UI is refreshed and the cursor closed afterwards.
	 */
	protected void extendFetchStoreItemsTaskComplete(String groupType, ITaskResultSummary iTaskResultSummary) {
		Log.d(TAG, String.format("extendFetchStoreItemsTaskComplete: %s", groupType));
		if (iTaskResultSummary.getContent() instanceof Cursor) {
			Cursor cursor = (Cursor) iTaskResultSummary.getContent();
			if (cursor != null) {
				extendUpdateStoreData(groupType, cursor);
				if (groupType == "MAIN_PROMOTION") {
					// update MAIN_PROMOTION
					buildUpMainPromotionsListByCursor(groupType, cursor);
				} else {
					// update Recommended zone PROMOTION
					buildUpPromotionsListByCursor(groupType, cursor);
				}
			}
			// Runs even when the content was a null cursor, so a failed fetch still refreshes the
			// UI with whatever lists exist.
			extendUpdateUi();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public List<Map<String, Object>> getMainPromotionsList() {
		return mMainPromotionsList;
	}

	public List<Map<String, Object>> getPromotionsList() {
		return mPromotionsList;
	}

	public List<Map<String, Object>> getMainsList() {
		return mMainsList;
	}

	public HashMap<Integer, ArrayList<Integer>> getSeasonIDsOfSeriesIDList() {
		return mSeasonIDsOfSeriesIDList;
	}

	public HashMap<Integer, List<Map<String, Object>>> getSeasonItemsOfSeriesIDList() {
		return mSeasonItemsOfSeriesIDList;
	}

	/**
	 * Empties the three item lists only; the season maps and mEmptyList are left as they are.
	 */
	public void clearListsFromCursor() {
		if (mMainPromotionsList != null)
			mMainPromotionsList.clear();
		if (mPromotionsList != null)
			mPromotionsList.clear();
		if (mMainsList != null)
			mMainsList.clear();
	}

	/**
	 * Replaces the main promotions list with one map per cursor row, holding id from column 1,
	 * type from 2, category from 3, title from 4 and image URL from 19. A null or empty cursor
	 * leaves the list empty.
	 */
	private void buildUpMainPromotionsListByCursor(String groupType, Cursor cursor) {
		if (groupType == "MAIN_PROMOTION") {
			if (mMainPromotionsList == null) {
				mMainPromotionsList = new ArrayList<Map<String, Object>>();
			}
			if (mMainPromotionsList != null) {
				mMainPromotionsList.clear();
			}

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, Object> citem = new HashMap<String, Object>();
					citem.put("ContentStoreProvider.DB_ITEM_ID", cursor.getInt(1));
					citem.put("ContentStoreProvider.DB_ITEM_TYPE", cursor.getString(2));// content_type
					citem.put("ContentStoreProvider.DB_ITEM_CATEGORY", cursor.getString(3));// category
					citem.put("ContentStoreProvider.DB_ITEM_TITLE", cursor.getString(4));
					citem.put("ContentStoreProvider.DB_ITEM_IMAGEURL", cursor.getString(19));

					mMainPromotionsList.add(citem);

					cursor.moveToNext();
				}
			}
		}
	}

	/**
	 * Same row mapping as the main promotions builder, but fills the promotions list used by
	 * parseRecommendedData.
	 */
	private void buildUpPromotionsListByCursor(String groupType, Cursor cursor) {
		if (groupType == "PROMOTION") {
			if (mPromotionsList == null) {
				mPromotionsList = new ArrayList<Map<String, Object>>();
			}
			if (mPromotionsList != null) {
				mPromotionsList.clear();
			}

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, Object> citem = new HashMap<String, Object>();
					citem.put("ContentStoreProvider.DB_ITEM_ID", cursor.getInt(1));
					citem.put("ContentStoreProvider.DB_ITEM_TYPE", cursor.getString(2));// content_type
					citem.put("ContentStoreProvider.DB_ITEM_IMAGEURL", cursor.getString(19));
					citem.put("ContentStoreProvider.DB_ITEM_CATEGORY", cursor.getString(3));// category
					citem.put("ContentStoreProvider.DB_ITEM_TITLE", cursor.getString(4));

					mPromotionsList.add(citem);
					cursor.moveToNext();
				}
			}
		}
	}

	/**
	 * Rebuilds the main list from the group rows and resets all TV-show tracking state. Each
	 * TV-show row starts one season fetch, whose replies are counted in
	 * extendFetchItemItemsByIdTaskComplete.
	 */
	private void buildUpMainsListByCursor(String groupType, Cursor cursor) {
		if (groupType == "MAIN") {
			if (mMainsList == null) {
				mMainsList = new ArrayList<Map<String, Object>>();
			}
			if (mMainsList != null) {
				mMainsList.clear();
			}

			if (cursor != null && cursor.getCount() > 0) {
				// Set when at least one tv_show row is seen, which later triggers validateTVData.
				boolean isTVshow = false;
				if (mSeasonIDsOfSeriesIDList == null) {
					mSeasonIDsOfSeriesIDList = new HashMap<Integer, ArrayList<Integer>>();
				}
				if (mSeasonItemsOfSeriesIDList == null) {
					mSeasonItemsOfSeriesIDList = new HashMap<Integer, List<Map<String, Object>>>();
				}
				if (mEmptyList == null) {
					mEmptyList = new ArrayList<Integer>();
				}
				if (mSeasonIDsOfSeriesIDList != null) {
					mSeasonIDsOfSeriesIDList.clear();
				}
				if (mSeasonItemsOfSeriesIDList != null) {
					mSeasonItemsOfSeriesIDList.clear();
				}
				if (mEmptyList != null) {
					mEmptyList.clear();
				}
				// Clearing the season maps and mEmptyList together with the main list keeps the
				// counts in checkTVDataLoadComplete consistent for this load.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					boolean bShouldContinue = false;
					// Row filter by subclass, on the column 3 category. VideoStoreFgm keeps only
					// categories ending in MAIN, so "MAIN" is kept and "MAIN_PROMOTION" is
					// skipped. GenreSpreadFgm skips null categories and those ending in PROMOTION.
					// GenresFgm skips null and exact MAIN_PROMOTION or PROMOTION, ignoring case.
					// Any other subclass keeps every row.
					if (this instanceof VideoStoreFgm) {
						if (cursor.getString(3) != null && cursor.getString(3).endsWith("MAIN")) {
							bShouldContinue = false;
						} else {
							bShouldContinue = true;
						}
					} else if (this instanceof GenreSpreadFgm) {
						if (cursor.getString(3) == null || cursor.getString(3).endsWith("PROMOTION")
								|| cursor.getString(3).endsWith("MAIN_PROMOTION")) {
							bShouldContinue = true;
						} else {
							bShouldContinue = false;
						}
					} else if (this instanceof GenresFgm) {
						if (cursor.getString(3) == null || cursor.getString(3).equalsIgnoreCase("MAIN_PROMOTION")
								|| cursor.getString(3).equalsIgnoreCase("PROMOTION")) {
							bShouldContinue = true;
						} else {
							bShouldContinue = false;
						}
					}
					if (!bShouldContinue) {
						Map<String, Object> citem = new HashMap<String, Object>();
						citem.put("ContentStoreProvider.DB_ITEM_ID", cursor.getInt(1));
						citem.put("ContentStoreProvider.DB_ITEM_TYPE", cursor.getString(2));

						citem.put("ContentStoreProvider.DB_GROUP_ID_INDEX", cursor.getInt(1));
						citem.put("ContentStoreProvider.DB_GROUP_IMAGEURL_INDEX", cursor.getString(6));
						citem.put("ContentStoreProvider.DB_GROUP_NAME_INDEX", cursor.getString(2));
						citem.put("ContentStoreProvider.DB_ITEM_CATEGORY", cursor.getString(3));
						// Each optional column read has its own try block, so a failing column
						// leaves its default ("" or -1 or null) and the row is still added.
						String itemTitle = "";
						try {
							itemTitle = cursor.getString(4);
						} catch (Exception e) {

						}
						citem.put("ContentStoreProvider.DB_ITEM_TITLE", itemTitle);
						int groupsID = -1;
						try {
							groupsID = cursor.getInt(4);
						} catch (Exception e) {

						}
						citem.put("ContentStoreProvider.DB_GROUP_GROUPS_INDEX", groupsID);

						String buyLicense = "";
						String rentLicense = "";
						try {
							buyLicense = cursor.getString(17);
							rentLicense = cursor.getString(18);
						} catch (Exception e) {

						}
						citem.put("ContentStoreProvider.DB_ITEM_BUY_LICENSES_INDEX", buyLicense);
						citem.put("ContentStoreProvider.DB_ITEM_RENT_LICENSES_INDEX", rentLicense);

						String imgURL = "";
						try {
							imgURL = cursor.getString(19);
						} catch (Exception e) {

						}
						citem.put("ContentStoreProvider.DB_ITEM_IMAGEURL", imgURL);
						String certificate = "";
						try {
							certificate = cursor.getString(7);
						} catch (Exception e) {

						}
						citem.put("ContentStoreProvider.DB_ITEM_CERTIFICATE", certificate);

						String runTime = null;
						try {
							runTime = cursor.getString(12);
						} catch (Exception e) {

						}
						citem.put("ContentStoreProvider.DB_ITEM_RUNNING_TIME", runTime);
						String groupTitle = "";
						try {
							groupTitle = cursor.getString(2);
						} catch (Exception e) {

						}
						citem.put("ContentStoreProvider.DB_GROUP_TITLE", groupTitle);
						mMainsList.add(citem);

						// seasons of tv_show
						if (cursor.getString(2).equals("tv_show")) {

							// Column 14 holds comma-separated season ids; "12,15" becomes [12,
							// 15]. Each part goes through Integer.parseInt.
							ArrayList<Integer> seasonIDs = new ArrayList<Integer>();
							String item_items = cursor.getString(14);
							if (item_items != null) {
								String[] itemsArray = item_items.split(",");
								for (String strItemID : itemsArray) {
									int itemID = Integer.parseInt(strItemID);
									seasonIDs.add(itemID);
								}
								// The season ids are stored under the series id from column 1, and
								// one item fetch is started for that series.
								mSeasonIDsOfSeriesIDList.put(cursor.getInt(1), seasonIDs);
								fetchItemItemsById(cursor.getInt(1));
							} else {
								Log.w(TAG, String.format("title: %s, itemID: %d, null item_items", itemTitle,
										citem.get("ContentStoreProvider.DB_ITEM_ID")));
								// A TV show with no season list is dropped from the main list and
								// no fetch is started for it, so it is not counted toward
								// completion.
								mMainsList.remove(citem);
							}
							isTVshow = true;
						}
					}
					cursor.moveToNext();
				}

				// validate TV data
				if (isTVshow) {
					// Once any TV show is present, every non-tv_show entry is removed, so the list
					// holds TV shows only.
					validateTVData(mMainsList);
				}
			}

		}
	}

	/**
	 * Removes entries whose type is not tv_show; i is decremented after each removal so the
	 * element shifted into slot i is checked too.
	 */
	private void validateTVData(List<Map<String, Object>> lstData) {
		for (int i = 0; i < lstData.size(); i++) {
			Map<String, Object> mapData = lstData.get(i);
			if (!"tv_show".equals(mapData.get("ContentStoreProvider.DB_ITEM_TYPE"))) {
				Log.w(TAG,
						String.format("remove invalid tv show data, id: %d, title: %s, type: %s",
								mapData.get("ContentStoreProvider.DB_ITEM_ID"),
								mapData.get("ContentStoreProvider.DB_ITEM_TITLE"),
								mapData.get("ContentStoreProvider.DB_ITEM_TYPE")));
				lstData.remove(i);
				i--;
			}
		}
	}

	/**
	 * Keeps only main-list entries whose item id has loaded season items; used once all season
	 * responses are counted.
	 */
	private void removeInvalidTVData(List<Map<String, Object>> mainList,
			HashMap<Integer, List<Map<String, Object>>> seasonItemsOfSeriesIDList) {
		for (int i = 0; i < mainList.size(); i++) {
			Map<String, Object> mapData = mainList.get(i);
			if (!seasonItemsOfSeriesIDList.keySet().contains(mapData.get("ContentStoreProvider.DB_ITEM_ID"))) {
				Log.w(TAG,
						String.format("remove invalid tv show data, id: %d, title: %s",
								mapData.get("ContentStoreProvider.DB_ITEM_ID"),
								mapData.get("ContentStoreProvider.DB_ITEM_TITLE")));
				mainList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Loading is complete when main-list size equals loaded series plus failed responses. For
	 * example, three TV shows with two series loaded and one failed reply gives 3 == 2 + 1, so
	 * unloaded entries are removed and extendTvShowDataLoaded runs.
	 */
	private void checkTVDataLoadComplete() {
		if (mMainsList.size() == mSeasonItemsOfSeriesIDList.size() + mEmptyList.size()) {
			Log.d(TAG, String.format("num of data: %d, loaded: %d, invalid: %d", mMainsList.size(),
					mSeasonItemsOfSeriesIDList.size(), mEmptyList.size()));
			removeInvalidTVData(mMainsList, mSeasonItemsOfSeriesIDList);

			extendTvShowDataLoaded();
		} else {
			Log.d(TAG, String.format("TV data loaded: %d/%d", mSeasonItemsOfSeriesIDList.size(), mMainsList.size()));
		}
	}

	/**
	 * Handles one season fetch reply. A successful reply whose first row's season id belongs to a
	 * known series stores one season item for that series. Every other outcome adds a marker to
	 * mEmptyList. All paths end in checkTVDataLoadComplete.
	 */
	@Override
	protected void extendFetchItemItemsByIdTaskComplete(ITaskResultSummary iTaskResultSummary) {
		super.extendFetchItemItemsByIdTaskComplete(iTaskResultSummary);
		if (iTaskResultSummary != null && Constants.TaskResult.NO_ERROR == iTaskResultSummary.getTaskResult()
				&& iTaskResultSummary.getContent() instanceof Cursor) {
			Cursor cursor = (Cursor) iTaskResultSummary.getContent();
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() && mSeasonIDsOfSeriesIDList.size() > 0) {
				// Only the first row is read; its column 1 is the season id matched against the
				// stored season id lists.
				int seasonID = cursor.getInt(1);
				boolean bAdd = false;
				for (Integer seriesID : mSeasonIDsOfSeriesIDList.keySet()) {
					if (mSeasonIDsOfSeriesIDList.get(seriesID) != null)
						if (mSeasonIDsOfSeriesIDList.get(seriesID).contains(seasonID)) {
							List<Map<String, Object>> clist = new ArrayList<Map<String, Object>>();
							Map<String, Object> citem = new HashMap<String, Object>();
							citem.put("ContentStoreProvider.DB_ITEM_ID", cursor.getInt(1));
							citem.put("ContentStoreProvider.DB_ITEM_IMAGEURL", cursor.getString(19));
							citem.put("ContentStoreProvider.DB_ITEM_TITLE", cursor.getString(4));// season_title
							citem.put("ContentStoreProvider.DB_ITEM_TYPE", cursor.getString(2));// content_type
							citem.put("ContentStoreProvider.DB_ITEM_CATEGORY", cursor.getString(3));// season_category
							clist.add(citem);
							// put replaces any earlier entry, so a series keeps a single season
							// item and two replies for the same series count only once.
							mSeasonItemsOfSeriesIDList.put(seriesID, clist);
							bAdd = true;
							// Stops at the first series whose season list contains the id.
							break;
						}
				}

				// A reply whose season id matches no series still counts toward completion through
				// mEmptyList.
				if (!bAdd) {
					mEmptyList.add(0);
				}
				checkTVDataLoadComplete();
			} else {
				if (cursor != null) {
					Log.d(TAG,
							String.format("cursor count: %d, move to first: %s", cursor.getCount(),
									cursor.moveToFirst()));
				} else {
					Log.d(TAG, "null cursor");
				}
				Log.d(TAG, String.format("mSeasonIDsOfSeriesIDList size: %d", mSeasonIDsOfSeriesIDList.size()));
				mEmptyList.add(0);
				checkTVDataLoadComplete();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			if (iTaskResultSummary != null) {
				Log.d(TAG, "Task Result: " + iTaskResultSummary.getTaskResult().toString());
				Log.d(TAG, "Tasl content: " + String.valueOf(iTaskResultSummary.getContent()));
			} else {
				Log.e(TAG, "iTaskResultSummary is null");
			}
			// A failed or non-cursor result is counted as empty too, so one bad reply does not
			// stall the completion check.
			mEmptyList.add(0);
			checkTVDataLoadComplete();
		}
	}

	/**
	 * Hook run once all TV-show season replies are counted and unloaded entries removed; it does
	 * nothing here.
	 */
	protected void extendTvShowDataLoaded() {
	}

	/* ------------- business methods ------------- */

	private void fetchDefaultStoreGroupType() {
		Log.d(TAG, "fetchDefaultStoreGroupType()");
		// Requests the default store main group when no group id was given; engine exceptions are
		// only printed.
		try {
			fetchStoreMainGroup();
		} catch (EngineAlreadyInitialisedException e) {
			e.printStackTrace();
		} catch (EngineNotInitializedException e) {
			e.printStackTrace();
		} catch (VariableNotAssignedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the base fetch and prints its engine exceptions instead of rethrowing them, so callers
	 * never receive them from this override.
	 */
	@Override
	protected void fetchGroupsAndItemsById(int groupId) throws EngineNotInitializedException,
			EngineAlreadyInitialisedException, VariableNotAssignedException {

		try {
			super.fetchGroupsAndItemsById(groupId);
		} catch (EngineNotInitializedException e) {
			e.printStackTrace();
		} catch (EngineAlreadyInitialisedException e) {
			e.printStackTrace();
		} catch (VariableNotAssignedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the items of one group through the content gateway. The callback passes the result
	 * to extendFetchStoreItemsTaskComplete with the given group type.
	 */
	protected void fetchStoreItems(final String groupType, int iGroupId) {
		Log.d(TAG, "fetchStoreItems()");

		UICallbackBuilder.UICallback myUiCallback = new UICallbackBuilder()

				.withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
					@Override
					public void dispatch(Constants.ServiceCallType callType) {
						if (getActivity() != null && !isAttached()) {
						}
					}
				}).withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
					@Override
					public void dispatch(ITaskResultSummary iTaskResultSummary) {
						// The result is dropped if the fragment has no activity or is detached, so
						// no list is rebuilt for a gone UI.
						if (getActivity() != null) {
							if (isAttached()) {
								extendFetchStoreItemsTaskComplete(groupType, iTaskResultSummary);
							}
						}
					}
				}).build();
		
		// banner images for the main promotion, medium ones otherwise
		String imageConfig = Constants.ImageGeometry.MEDIUM.getGeometry();
		// Main promotions request banner-geometry images; every other group uses medium geometry.
		if ("MAIN_PROMOTION" == groupType) {
			imageConfig = Constants.ImageGeometry.BANNER.getGeometry();
		}

		try {
			getGatewayProxy().getContentGateway().getCursorItemsForGroupId(
					iGroupId,
					imageConfig,
					null,
					myUiCallback, mContext);
		} catch (TaskBlockedException e) {
			// Gateway refusals are only logged, so no completion callback arrives for this group.
			Log.e(TAG, e.getMessage(), e);
		} catch (FuseLengthException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/* ------------- start UI presentation methods ------------- */

	/**
	 * next genre page
	 * 
	 * @param cursor
	 */
	public void goToGenres(Cursor cursor) {
		// Opens the genres screen for the group in the cursor's current row: column 1 is the group
		// id and column 2 the name.
		if (cursor != null) {
			nextGenrePage(cursor.getInt(1), cursor.getString(2), "com.dalbevio.watch", GenresAct.class.getName(), null);
		}
	}

	/**
	 * next genre page
	 * 
	 * @param cursor
	 */
	public void goToGenreSpread(Cursor cursor) {
		if (cursor != null) {
			nextGenrePage(cursor.getInt(1), cursor.getString(2), "com.dalbevio.watch", GenreSpreadAct.class.getName(),
					null);
		}
	}

	/**
	 * go to target page to show group items.
	 * 
	 * @param groupID
	 * @param groupName
	 * @param nextPagePackageName
	 * @param nextPageClassName
	 * @param extra
	 */
	public void nextGenrePage(int groupID, String groupName, String nextPagePackageName, String nextPageClassName,
			Bundle extra) {
		// Builds an explicit intent by package and class name; the grand group id is always 0.
		Intent intent = new Intent();
		intent.setClassName(nextPagePackageName, nextPageClassName);
		intent.putExtra("KEY_GRAND_CATALOGGROUP_ID", 0);
		intent.putExtra("KEY_CATALOGGROUP_ID", groupID);
		intent.putExtra("KEY_CATALOGGROUP_NAME", groupName);
		// The extra bundle is merged after the fixed keys, so it can overwrite them.
		if (extra != null) {
			intent.putExtras(extra);
		}
		startActivity(intent);
	}

	/**
	 * go to target activity to show detail info.
	 * 
	 * @param cursor
	 */
	public void goToDetail(Cursor cursor) {
		if (cursor != null) {
			int itemId;
			String item_type;
			String item_category;
			String title;
			itemId = cursor.getInt(1);
			// A row with item id -1 opens no detail page.
			if (itemId != -1) {
				item_type = cursor.getString(2);
				item_category = cursor.getString(3);
				title = cursor.getString(4);

				// POST_GENERAL_DETAIL
				postGeneralItemDetail(itemId, null,
						item_type,
						item_category,
						null, title,
						null);
			}
		}
	}

	/**
	 * Builds price text from columns 17 (buy) and 18 (rent). Each column is split on '~'; the
	 * second part is a format pattern and the first its argument, so "4.99~$%s" becomes "$4.99"
	 * after the label. Rent comes first and is joined with ", " when both exist. With neither, the
	 * result is an empty string.
	 */
	public static String buildPriceString(Context context, Cursor cursor) {
		String ownText = "";
		String rentText = "";
		if (null != cursor.getString(17)) {
			String[] licenseArray = cursor.getString(17).split("~");
			ownText += context.getResources().getString(R.string.detail_bt_buy);
			ownText += " ";
			ownText += String.format(licenseArray[1], licenseArray[0]);
		}
		if (null != cursor.getString(18)) {
			String[] licenseArray = cursor.getString(18).split("~");
			rentText += context.getResources().getString(R.string.detail_bt_rent);
			rentText += " ";
			rentText += String.format(licenseArray[1], licenseArray[0]);
		}
		String result;
		if (!ownText.isEmpty() && !rentText.isEmpty()) {
			result = rentText + ", " + ownText;
		} else {
			result = rentText + ownText;
		}
		return result;
	}

	/* ------------- end UI presentation methods ------------- */

	/* ------------- start business methods ------------- */

	/*
	 * utils methods
	 */
	private int getGroupIdForGroupType(String groupType, Cursor cursor) {
		// Scans from the first row and returns column 1 of the first row whose column 3 equals the
		// type exactly, or -1. The cursor is left moved, so callers reposition it before reading.
		int iGroupId = -1;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getString(3).equals(groupType)) {
				iGroupId = cursor.getInt(1);
				break;
			}
			cursor.moveToNext();
		}
		return iGroupId;
	}

	/**
	 * Central failure handler. It does nothing while dialog 13 or 35 is showing. Otherwise it
	 * clears the current task and closes the progress dialogs. Dialog 28 is shown on timeout, or
	 * when there is no catalog but the network is up.
	 */
	@Override
	protected void handleTaskResultFail(ITaskResultSummary iTaskResultSummary) {
		if (isDialogActive(13) || 
				isDialogActive(35)) {
			return;
		}
		Log.e(TAG, "handleServerConnectionFail");
		// Cleared before the dismiss calls so dismissMyDialog does not suppress them.
		mCurrMainTask = null;
		dismissMyDialog(4);
		dismissMyDialog(36);

		if (iTaskResultSummary.getTaskResult() == Constants.TaskResult.TASK_TIMEOUT) {
			showMyDialog(28);
		} else {
			if (isCatalogDBAvailable()) {
				Log.d(TAG, "isCatalogDBAvailable is true");
			} else {
				Log.e(TAG, "Catalog is not available");
				if (CommonUtils.isNetworkAvailable(mContext)) {
					showMyDialog(28);
				} else {
					Log.e(TAG, "Network is not availble");
				}
			}
		}
	}

	/**
	 * Dialog dismissal is suppressed while the current task is APP_SETTINGS, EULA, TERRITORY or
	 * CATALOG; callers clear mCurrMainTask first when a dismissal must happen.
	 */
	@Override
	public void dismissMyDialog(int id) {
		// NO dialog need be dismissed
		if (mCurrMainTask == CurrentTask.APP_SETTINGS || mCurrMainTask == CurrentTask.EULA
				|| mCurrMainTask == CurrentTask.TERRITORY || mCurrMainTask == CurrentTask.CATALOG) {
			// do nothing
		} else {
			super.dismissMyDialog(id);
		}
	}

	/**
	 * parse promotions list
	 * 
	 * @return
	 */
	public RecommededDecorFlowAdapter parsePromotionsListToBeRecommeded() {
		// Builds the gallery adapter from the promotions list. When the list is empty,
		// DEFAULT_RECOMMEND_ITEMS placeholders with item ids 0 to 14, the thumbnail string "null"
		// and blank text are used instead.
		RecommededDecorFlowAdapter adapter = null;
		
		// extract list from mPromotionsList
		List<Map<String, Object>> clist = getPromotionsList();
		if (clist == null) {
			return adapter;
		}

		ArrayList<HashMap<String, Object>> lstRecommededbyItem = new ArrayList<HashMap<String, Object>>();
		
		// placeholder items when there are no promotions
		if (clist.size() > 0) {
			Log.d(TAG, "Normal Case");
			lstRecommededbyItem = parseRecommendedData();
		} else {
			for (int i = 0; i < DEFAULT_RECOMMEND_ITEMS; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				Bundle imgbundle = new Bundle();
				imgbundle.putString("KEY_ULP_THUMBNAIL", "null");
				imgbundle.putInt("KEY_DEF_THUMBNAIL_RESID",
						-1);
				imgbundle.putLong("KEY_COMPOUND_ID",
						-1L);
				imgbundle.putInt("KEY_ITEM_ID", i);
				map.put("KEY_ITEM_IMG", imgbundle);
				map.put("KEY_ITEM_TXT", " ");
				lstRecommededbyItem.add(map);
			}
		}

		// build flow image adapter
		adapter = new RecommededDecorFlowAdapter(mContext, R.layout.base_gallery_item, lstRecommededbyItem);

		return adapter;
	}

	/**
	 * Turns each promotion map into a gallery entry holding a Bundle with thumbnail URL and item
	 * id, plus the title text. The Integer cast matches the boxed int stored by the list builders.
	 */
	public ArrayList<HashMap<String, Object>> parseRecommendedData() {
		ArrayList<HashMap<String, Object>> lstRecommededbyItem = new ArrayList<HashMap<String, Object>>();

		// extract list from mPromotionsList
		List<Map<String, Object>> data = getPromotionsList();

		for (Map<String, Object> citem : data) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			Bundle imgbundle = new Bundle();
			imgbundle.putString("KEY_ULP_THUMBNAIL", (String) citem.get("ContentStoreProvider.DB_ITEM_IMAGEURL"));
			imgbundle.putInt("KEY_DEF_THUMBNAIL_RESID", -1);
			imgbundle.putLong("KEY_COMPOUND_ID", -1L);
			imgbundle.putInt("KEY_ITEM_ID", (Integer) citem.get("ContentStoreProvider.DB_ITEM_ID"));
			map.put("KEY_ITEM_IMG", imgbundle);
			map.put("KEY_ITEM_TXT", (String) citem.get("ContentStoreProvider.DB_ITEM_TITLE"));

			lstRecommededbyItem.add(map);
		}

		return lstRecommededbyItem;
	}

	/* ------------- end business methods ------------- */

}

/*
 * Shows a season item in a carousel of tabs. On view creation it reads the item, or only its id,
 * from the fragment arguments (or from saved state when there are none). It then asks the gateway
 * for the item and its parent, and connects a download manager client that onDestroy releases. The
 * task-complete handlers store the results and pass them to mOnGetItemListener. After the activity
 * is created, three tabs (detail, episodes, related) are added and the remembered tab is selected.
 * Downloads go from tryStartDownload through DownloadUtil, then through getFile and
 * getFileCallback, to extendGetChildFileTaskComplete.
 */
package com.dalbevio.watch.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.fragment.widget.CarouselHost;
import com.htc.fragment.widget.CarouselTabSpec;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.CarouselFgmHelper;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.ItemUtil;

import java.util.Locale;
import java.util.Random;

public class SeasonCarouselFgm extends CarouselFgmHelper {
  private final String LOG_TAG = SeasonCarouselFgm.class.getSimpleName();
  /**
   * Starts as the first entry of TAB_TAG_STRING. It is overwritten from saved state and then from
   * mBundle in onCreateView.
   */
  private String mCurrTabTag = "Season_Deatil";
  private String mTitle = "Season Title";
  private boolean mbAlive = false;
  /**
   * Label resources, index-aligned with TAB_TAG_STRING. onActivityCreated only adds tabs for
   * indices 0 to 2, so the fourth entry is not shown as a tab.
   */
  private static final int TAB_TAG[] = {
      R.string.carousel_tab_name_detail,
      R.string.carousel_tab_name_episodes,
      R.string.carousel_tab_name_related
      , R.string.carousel_tab_name_social_update};
  /**
   * Tab tags given to CarouselTabSpec. setCurrentTabByTag matches against these strings, so a
   * saved tag must equal one of them exactly.
   */
  private static final String TAB_TAG_STRING[] = {"Season_Deatil", "Season_Episode", "Season_Related"
      , "Season_SocialUpdate"};
  /**
   * One entry is picked at random each time onActivityCreated runs and is passed to the related
   * tab as "fb_page_id".
   */
  private static final String PAGE_ID[] = {
      "180774635291325",
      "7057882289",
      "84213402434",
      "108408625843957",
      "81512169979",
      "104064229629209",
      "125742700861167"
  };
  private View mVideoLayout;
  /**
   * Fixed flags that mark this carousel as a season carousel and not an episode carousel.
   */
  @Override
  public boolean isSeasonCarousel() {
    return true;
  }

  @Override
  public boolean isEpisodeCarousel() {
    return false;
  }


  @Override
  public void initTitleBarBinding(String strTitle, int iLeftRes) {
    super.initTitleBarBinding(strTitle, iLeftRes);
    showHeaderBarImageButton(mHeaderBarButtonOutput, false);
  }

  /**
   * Passed to connect in onCreateView. Nothing is done when the service connects.
   */
  DownloadManagerClient.ConnCallback mDmConnCallback = new DownloadManagerClient.ConnCallback() {
    @Override
    public void onServiceConnected() {
    }
  };
  /**
   * Every download service callback has an empty body, so progress, errors and finished downloads
   * cause no change in this fragment.
   */
  DownloadManagerClient.ServiceCallbacks mDmServiceCallbacks = new DownloadManagerClient.ServiceCallbacks() {
    @Override
    public void updateUserLicenses() {
    }

    @Override
    public void updateUi() {
    }

    @Override
    public void onProgress(long iUserLicenseID, long iProgress, long iTotalSize) {
    }

    @Override
    public void onEvent(int eventType) {
    }

    @Override
    public void onError(String strError, long iUserLicenseID) {
    }

    @Override
    public void onDownloadFinish(long iUserLicenseID) {
    }

    @Override
    public void fileWasDeleted(long iUserLicenseID) {
    }

    @Override
    public void downloadHasFinished(long iUserLicenseID) {
    }
  };

  @Override
  protected void getParentItemByItemIdTaskComplete(ITaskResultSummary iTaskResultSummary) {
    Log.d(LOG_TAG, String.format("getParentItemByItemIdTaskComplete, result = %s",
        null != iTaskResultSummary ? iTaskResultSummary.getTaskResult() : "null"));

    // Cleared first, so a null summary, an error result or content that is not an Item all leave
    // mParentItem null.
    mParentItem = null;

    if (null != iTaskResultSummary && iTaskResultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
      if (iTaskResultSummary.getContent() instanceof Item) {
        mParentItem = (Item) iTaskResultSummary.getContent();
      } else {
        Log.w(LOG_TAG, "getParentItemByItemIdTaskComplete, iTaskResultSummary.getContent() is not an expected object");
      }
    }
    // True exactly when no parent Item was obtained. The listener below still runs and receives
    // null in that case.
    if (mParentItem == null)
      mIsGetParentFail = true;
    else
      mIsGetParentFail = false;

    if (null != mOnGetItemListener) {
      mOnGetItemListener.onGetParentItemComplete(mParentItem);
    }

  }

  @Override
  protected void getItemForIdTaskComplete(ITaskResultSummary iTaskResultSummary) {
    Log.d(LOG_TAG, String.format("getItemForIdTaskComplete, result = %s",
        null != iTaskResultSummary ? iTaskResultSummary.getTaskResult() : "null"));
    // The task result code is not checked here. A null summary or null content leaves mItem null,
    // and then only an error is logged and the listener is not called.
    mItem = null != iTaskResultSummary ? (Item) iTaskResultSummary.getContent() : null;
    if (mItem != null) {
      if (null != mOnGetItemListener) {
        mOnGetItemListener.onGetItemComplete(mItem);
      }
    } else {
      Log.e(LOG_TAG, "withOnProgressCallbackEvent().dispatch() - " + "invlid mItem:" + mItem);
    }
  }

  /**
   * Asks the gateway for the item in the device's default language, with the result delivered
   * through uiCarouselCallback. Gateway and engine exceptions are only printed, so no item arrives
   * after a failure.
   */
  private void prepareSeasonItem(int iItemID) {
    Log.d(LOG_TAG, String.format("prepareSeasonItem(%s)", iItemID));
    try {
      Log.d(LOG_TAG, "onCreateView-getGatewayProxy(uiCarouselCallback)");
      getGatewayProxy(mContext).getContentGateway().getItemForId(iItemID, null
          , Locale.getDefault().getLanguage(), uiCarouselCallback, mContext);
    } catch (GatewayException e) {
      e.printStackTrace();
    } catch (EngineException e) {
      e.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(LOG_TAG, "onCreateView");
    setupActionBar();
    if (null != savedInstanceState) {
      Log.d(LOG_TAG, "null!=savedInstanceState");
      mCurrTabTag = savedInstanceState.getString("carousel_tab");
      mTitle = savedInstanceState.getString("title");
      Log.d(LOG_TAG, "mCurrTabTag=" + mCurrTabTag);
      Log.d(LOG_TAG, "mTitle=" + mTitle);
    }
    // Arguments win over saved state; the saved state is used as mBundle only when there are no
    // arguments.
    mBundle = getArguments();
    if (null != savedInstanceState && null == mBundle) {
      mBundle = savedInstanceState;
    }
    // The tag from mBundle replaces any tag restored from saved state above.
    mCurrTabTag = mBundle.getString("carousel_tab");
    Log.d(LOG_TAG, "mCurrTabTag=" + mCurrTabTag);
    // A connection left from an earlier view is released here. The current one is released in
    // onDestroy.
    if (mDownloadManager != null) {
      mDownloadManager.dissconnect(mContext);
    }
    // A fresh client is created for each view, using the activity's package name and the IDownload
    // interface name.
    mDownloadManager = new DownloadManagerClient();
    mDownloadManager.connect(mContext,
        mDmConnCallback, mDmServiceCallbacks, "com.dalbevio.dlmgr.iface.IDownload", this.getActivity().getPackageName());

    mCurrentUlp = ItemUtil.getULPresentation(mContext, mBundle);
    mItem = ItemUtil.getItem(mContext, mBundle);
    // With no item in the bundle, only its id is read and the item is fetched asynchronously. An
    // id of -1 means none was found, and then nothing is requested.
    if (null == mItem) {
      mItemID = ItemUtil.getItemId(mContext, mBundle);
      if (-1 != mItemID) {
        /*Need to prepare this item for carousel.*/
        prepareSeasonItem(mItemID);
      }
    } else {
      mItemID = mItem.getId();
    }

    // Runs for both paths, from a bundled item's id or a bare id, so the parent is always
    // requested when the id is known.
    if (-1 != mItemID) {
      /*Fetch the parent item of this item.*/
      prepareParentItem(mItemID);
    }
    mbAlive = true;
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(LOG_TAG, "onCreate()");
    setGId(R.string.title_season);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    Log.d(LOG_TAG, "onDestroy()");
    mConfigKey = null;
    mBundle = null;
    if (mDownloadManager != null) {
      mDownloadManager.dissconnect(mContext);
    }
    super.onDestroy();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Log.d(LOG_TAG, "onActivityCreated()");

    super.onActivityCreated(savedInstanceState);
    CarouselHost mPanelHost = getCarouselHost();
// Detail tab
    Bundle details_bundle = new Bundle();
    // The detail tab is given an empty argument bundle.
    CarouselTabSpec carouselTabSpec_tag0 = new CarouselTabSpec(
        TAB_TAG_STRING[0],
        TAB_TAG[0],
        34078811,
        34078811,
        34078811,
        getActivity().getPackageName(),
        MovieDetailFgm.class.getName()
    ).setArguments(details_bundle);
    carouselTabSpec_tag0.setState(101);
    mPanelHost.addTab(this.getActivity(), carouselTabSpec_tag0);

// Episode tab
    Bundle episode_bundle = new Bundle();
    // The episode list gets the season id set in onCreateView. This may be -1 when the bundle held
    // neither an item nor an id.
    episode_bundle.putInt("KEY_ITEM_ID",mItemID);
    CarouselTabSpec carouselTabSpec_tag1 = new CarouselTabSpec(
        TAB_TAG_STRING[1],
        TAB_TAG[1],
        R.drawable.icon_tab_episode,
        R.drawable.icon_tab_episode,
        R.drawable.icon_tab_episode,
        getActivity().getPackageName(),
        EpisodeListFgm.class.getName()
    ).setArguments(episode_bundle);
    carouselTabSpec_tag1.setState(101);
    mPanelHost.addTab(this.getActivity(), carouselTabSpec_tag1);


// Related tab
    Bundle related_bundle = new Bundle();
    Random generator = new Random();
    // With seven ids, nextInt(7) returns 0 to 6, so every index is valid.
    int randNum = generator.nextInt(PAGE_ID.length);
    related_bundle.putString("fb_page_id", PAGE_ID[randNum]);
    CarouselTabSpec carouselTabSpec_tag2 = new CarouselTabSpec(
        TAB_TAG_STRING[2],
        TAB_TAG[2],
        34078813,
        34078813,
        34078813,
        getActivity().getPackageName(),
        RelatedFgm.class.getName()
    ).setArguments(related_bundle);
    carouselTabSpec_tag2.setState(101);
    mPanelHost.addTab(this.getActivity(), carouselTabSpec_tag2);

    // An empty or missing tag leaves the host on whichever tab it selects by default.
    if (!CommonUtils.ISEMPTYSTR(mCurrTabTag)) {
      mPanelHost.setCurrentTabByTag(mCurrTabTag);
      android.util.Log.d(LOG_TAG, "setCurrentTabByTag = " + mCurrTabTag);
    }
  }

  @Override
  public void onDestroyView() {
    Log.d(LOG_TAG, "onDestroyView()");
    mbAlive = false;
    CarouselHost mPanelHost = getCarouselHost();
    // The host's tab views are removed before the base class tears down the view, so the next
    // onActivityCreated adds its tabs to an empty host.
    mPanelHost.removeAllViews();
    super.onDestroyView();
  }

  /**
   * Starts the download only when the file, the license presentation saved by tryStartDownload and
   * its item are all present. The download id combines the item id and the user license id, and
   * the item's medium image cache path is passed along.
   */
  protected void extendGetChildFileTaskComplete(IFile file) {
    Log.d(LOG_TAG, "extendGetFileTaskComplete()");
    IItem item = mEpisodeFileUlp.getItem();

    if (CommonUtils.toBool(file) &&
        CommonUtils.toBool(mEpisodeFileUlp) &&
        CommonUtils.toBool(item)) {
      DownloadUtil.startDownload(mDownloadManager,
          mContext, item, mEpisodeFileUlp, file,
          MiscUtils.getCompoundID(mEpisodeFileUlp.getItemId(),
              mEpisodeFileUlp.getUserLicenseId()),
          RemoteImageView.buildCachePath(mContext,
              item.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry())),
          mProcResultListener);
    }
  }

  /**
   * Holds the presentation between tryStartDownload and the asynchronous file result, which reads
   * it again when the file arrives.
   */
  private IUserLicensePresentation mEpisodeFileUlp = null;

  /**
   * Remembers the presentation and, if it is non-null, lets DownloadUtil run its checks.
   * DownloadUtil reports back through mProcResultListener.
   */
  public void tryStartDownload(IUserLicensePresentation currentUlp) {
    mEpisodeFileUlp = currentUlp;
    if (CommonUtils.toBool(mEpisodeFileUlp)) {
      DownloadUtil.tryStartDownload(
          mEpisodeFileUlp, mProcResultListener,
          mNetworkAgent, mStorageAgent,
          mDownloadManager, mActivity);
    }
  }

  /**
   * Shows a loading dialog before the file request and dismisses it afterwards, but only while the
   * fragment is attached to an activity. A NO_ERROR result with IFile content continues the
   * download.
   */
  protected final UICallbackBuilder.UICallback
      getFileCallback = new UICallbackBuilder()
      .withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
        @Override public void dispatch(Constants.ServiceCallType serviceCallType) {
          Log.d(LOG_TAG, "getFileCallback, withOnPreExecuteCallbackEvent()");
          if (null != getActivity() && isAttached()) {
            showMyDialog(DIALOG_LOADING);
          }
        }
      })
      .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
        @Override public void dispatch(ITaskResultSummary iTaskResultSummary) {
          if (null != getActivity() && isAttached()) {
            // Stays null for a null summary, which then falls to the warning branch.
            Constants.TaskResult taskResult = null;
            if (CommonUtils.toBool(iTaskResultSummary)) {
              taskResult = iTaskResultSummary.getTaskResult();
            }

            Log.d(LOG_TAG, "getFileCallback taskResult=" + taskResult);

            dismissMyDialog(DIALOG_LOADING);

            if (Constants.TaskResult.NO_ERROR == taskResult) {
              Object object = iTaskResultSummary.getContent();
              if (object instanceof IFile) {
                extendGetChildFileTaskComplete((IFile) object);
              }
            } else {
              Log.d(LOG_TAG, "Warning: "
                  + taskResult);
            }
          }
        }
      })
      .build();

  /**
   * Bridges DownloadUtil to this fragment. Only onGetFile acts, by requesting the file with
   * getFileCallback; the other callbacks have empty bodies.
   */
  private DownloadUtil.ProcResultListener mProcResultListener = new DownloadUtil.ProcResultListener() {

    @Override
    public void onError(DownloadUtil.ErrCode err) {
    }

    @Override
    public void onGetFile(int itemId, int userLicensesId, Integer fileId) {
      getFile(itemId, userLicensesId, fileId, getFileCallback);
    }

    @Override
    public void onShowVZWDownloadDlg(
        DownloadUtil.ProcessDecisionListener listner, QueueItem qi,
        int itemId, int ulId, DownloadUtil.ProcResultListener procListener) {
    }

    @Override
    public void onLaunchWIFISetting() {
    }
  };
}

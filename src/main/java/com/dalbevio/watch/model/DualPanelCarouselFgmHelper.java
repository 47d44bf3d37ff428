/*
 * Runs a video detail page. It loads the item and the user's license from a launch bundle, decides
 * whether the page offers play, download or nothing, and hosts either a local player fragment or a
 * DLNA controller fragment in one container. prepare() picks the item source from the fragment
 * arguments. The item, license and download-manager callbacks each end in
 * refreshPlayButtonState(), which does nothing until all three are finished (isFinishLoadingInfo).
 * setVideoFgm() swaps the two player fragments; a shared per-mode ready flag is set once the new
 * fragment's view is added, and that triggers relayout in viewVisibility(). output() moves
 * playback to a DLNA renderer after resolving a DRM fuse path, and mHandler queues UI work
 * requested from any thread whose id is not 1.
 */
package com.dalbevio.watch.model;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.htcdlnainterface.DLNAPushMediaInfo;
import com.htc.htcdlnainterface.DLNAStatusBarData;
import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.videowidget.videoDMC.DMCFgm;
import com.htc.videowidget.videoDMC.DMCUtil;
import com.htc.videowidget.videoDMC.IHtcDMCAPI;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcCheckBox;
import com.htc.widget.HtcRimButton;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.interfaces.IContentGateway;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;
import com.dalbevio.sdjcore.utils.UUID;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.AuthenticatorAccountOptionsAct;
import com.dalbevio.watch.player.Utils;
import com.dalbevio.watch.player.WatchVideoFgm;
import com.dalbevio.watch.player.api.WatchPlayerListener;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.utilities.DLNAItem;
import com.dalbevio.watch.utilities.DLNAUtils;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.DxDRMHelper;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.PreferenceUtil;
import com.dalbevio.watch.view.ToastView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class DualPanelCarouselFgmHelper extends CarouselFgmHelper {
    private static final String LOG_TAG = "DualPanelCarouselFgmHelper";

    /**
     * Sentinel ids for an unknown item or license. isLicensedFile writes INVALID_USER_LICENSE_ID
     * back into mUserLicenseId when the user has no valid license, and other code tests ids with >
     * 0 or != -1.
     */
    public static final int INVALID_ITEM_ID= -1;
    public static final int INVALID_USER_LICENSE_ID= -1;
    /**
     * Copied from DEBUG in onActivityCreated. When true it turns on extra logging, and
     * checkThread() throws NotUIThreadException on any thread other than id 1.
     */
    private boolean app_debug_flag = false;

    /**
     * Button modes reported through getPlayerButtonMode(). DETAIL_BTN_DOWNLOAD is also set as the
     * view id of the centre download button, so MyButtonOnClickListener can switch on the clicked
     * view's id.
     */
    public static final int DETAIL_BTN_NONE = -1;
    public static final int DETAIL_BTN_PLAY = 100;
    public static final int DETAIL_BTN_DOWNLOAD = 101;

    /**
     * Tab title resources and their tag strings, kept in the same order, so entry i of TAB_TAG and
     * entry i of TAB_TAG_STRING name the same tab.
     */
    protected static final int[] TAB_TAG =
    {
        R.string.carousel_tab_name_detail,
        R.string.carousel_tab_name_scene,
        R.string.carousel_tab_name_related,
        R.string.carousel_tab_name_social_update
    };
    protected static final String[] TAB_TAG_STRING =
    {
        "Video_Deatil",
        "Video_Scene",
        "Video_Related",
        "Video_SocialUpdate"
    };
    /**
     * Request code for the account confirmation screen started by showConfirmationScreen.
     * onActivityResult only acts on codes 1 and 2, so this code goes straight to the superclass.
     */
    protected static final int REQUEST_LOGIN = 101;

    // view tag key marking which player fragment created the child view
    private static final int VIDEO_FGM_FAKE_ID = 50331648;
    /**
     * Container that holds whichever player fragment is current. replaceFragment swaps fragments
     * into it, and onActivityCreated watches it for added child views.
     */
    private static final int VIDEO_FRAGMENT_RES_ID = R.id.htc_watch_video_fgm;

    /**
     * mIsFinishGetItem is one of the three conditions of isFinishLoadingInfo. mIsAttachActivity is
     * set in onAttach, cleared in onDetach, and is what isAttached() returns.
     */
    private boolean mIsFinishGetItem = false;
    private boolean mIsAttachActivity = false;
    /**
     * Queue entry for the current item and license. refreshPlayButtonState refreshes it only while
     * the licensed file is not fully downloaded, and showDownload uses it to show downloading or
     * queued text instead of the download button.
     */
    private QueueItem mDownloadInfo = null;
    /**
     * Reused by viewVisibility to read the display size on every layout pass.
     */
    private final DisplayMetrics dm = new DisplayMetrics();
    /**
     * Heights in pixels. The two player heights are read from dimension resources in onCreate. The
     * two bar heights are cached by storeBarHeight the first time they read positive. 0 means not
     * known yet.
     */
    private int mPlayerPortraitHeight = 0;
    private int mPlayerMinibarHeight = 0;
    private int mActionbarHeight = 0;
    private int mStatusbarHeight = 0; // notification
    /**
     * Static, so every instance of this class shares one value. output() refuses to run while it
     * is false, and initOutputButton shows or hides the output button from it.
     */
    private static boolean mIsPlayable = false;

    private View mCarouselView;

    private HtcRimButton mCenterDownloadButton;

    private TextView mNoTrailerView;
    private ToastView mHintToastView;

    /**
     * The current player fragment: a WatchVideoFgm for local play, a DMCFgm for DLNA control, or
     * null. getVideoMode derives the display mode from its type alone.
     */
    private Fragment mPlayerFgm = null;
    /**
     * True when the page was opened to start playback at once (widget, notification or auto-play
     * bundle). It turns false once playback starts, fails or is sent to a renderer, or when
     * isLicensedFile finds the license invalid.
     */
    private volatile boolean mAutoPlay = false;

    // indicate player is prepared completely to show play button
    private volatile boolean mPlayerPreparedCompleted = false;
    // indicate player is playing
    private volatile boolean mPlayerOnStartFlag = false;
    // indicate the watch player view is shown
    private boolean mStartWatchPlayerViewFlag = false;
    // to show download progress because the size of downloaded data doesn't reach mininum size to play
    private LinearLayout mCenterProgressView = null;
    private TextView mCenterProgressText = null;

    // player window container
    private View mVideoLayout;

    /**
     * Texts shown in the action bar while a player fills the screen. mActionBarSecText is fed by
     * the player's stream state text and by DMC info events, and is cleared whenever setVideoFgm
     * changes the player fragment.
     */
    private String mActionBarPrimText = null;
    private String mActionBarSecText = null;

    /**
     * Preference file and key that record whether the portrait hint toast has been shown. The
     * first local playback in portrait shows the hint and writes false.
     */
    private static final String IS_FIRST_PLAY_Portrait = "isFirstPlayVideoPortrait";
    private static final String PLAYER_HINT = "PlayerHintSetting";

    /**
     * Last orientation seen by onConfigurationChanged. It starts at 0, so the first call normally
     * counts as a change.
     */
    private int mCurrentOrientation = 0;
    /**
     * wasPaused is set in onPause and cleared in onResume. While it is set, isAllowPlayState
     * refuses, setVideoFgm drops rather than swaps a player of another mode, and
     * outputFromSelectPlayer does nothing. mGetFileFlag is true between the pre- and post-execute
     * callbacks of getFileCallback and makes showDownload show a wait text.
     */
    private boolean wasPaused = false;
    private boolean mGetFileFlag = false;
    /**
     * Set by doDownload so the getFile round trip shows a loading dialog. getFileCallback clears
     * it after dismissing that dialog.
     */
    private boolean mShowDlgDuringGetFile = false;
    /**
     * Ids of the menu items kept while a player fills the screen. removeMenuItemForVideoLayout
     * strips every other item.
     */
    private static final int[] MENU_SHOW_IN_VIDEO_LAYOUT = { R.id.menu_tvbutton };

    /**
     * Callback for the getFile request issued through mProcResultListener.onGetFile. Pre-execute
     * marks the request as running and refreshes the button. Post-execute clears the flag and the
     * cached file path, then queues the download on success. On failure it shows a toast, or shows
     * the account confirmation screen for NEED_ITOKEN while the detail page is visible.
     */
    protected final UICallbackBuilder.UICallback getFileCallback
        = new UICallbackBuilder()
        .withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
            @Override
            public void dispatch(Constants.ServiceCallType answerType) {
                // Both callbacks return early once the fragment has no activity or is detached,
                // because they touch dialogs and views.
                if (getActivity() == null || isAttached() == false) {
                    return;
                }
                if (mShowDlgDuringGetFile) {
                    showMyDialog(DIALOG_LOADING);
                }
                mGetFileFlag = true;
                refreshPlayButtonState();
            }
        })
        .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
            @Override
            public void dispatch(ITaskResultSummary taskResultSummary) {
                // A null summary gives a null result, which takes the error branch below.
                Constants.TaskResult taskResult = CommonUtils.toBool(taskResultSummary) ?
                        taskResultSummary.getTaskResult() : null;
                CommonUtils.Log.d(LOG_TAG, "getFileCallback taskResult=" + taskResult);

                if (getActivity() == null || isAttached() == false) {
                    return;
                }

                if (mShowDlgDuringGetFile) {
                    dismissMyDialog(DIALOG_LOADING);
                    mShowDlgDuringGetFile = false;
                }
                mGetFileFlag = false;
                // Clearing the cached path makes the next getFilePath() recompute it, so a newly
                // fetched licensed file wins over the preload or trailer path.
                mFilePath = null;
                if (Constants.TaskResult.NO_ERROR == taskResult) {
                    Object content = taskResultSummary.getContent();

                    // Expected type of content is IFile.
                    if (content instanceof IFile) {
                        extendGetFileTaskComplete((IFile)content);
                    }
                } else {
                    CommonUtils.Log.d(LOG_TAG, "Warning: " + taskResultSummary.getTaskResult());
                    if (isAttached() == false) {
                        CommonUtils.Log.d(LOG_TAG, "!onAttach() ,finish getFile dispatchs");
                    }
                    else {
                        if (taskResultSummary != null && taskResultSummary.getTaskResult() ==
                            Constants.TaskResult.NEED_ITOKEN) {
                            // Only the detail page asks for credentials. During full-screen
                            // playback this case falls through to the toast below.
                            if (CommonUtils.isVisible(mCarouselView)) {
                                showConfirmationScreen(true);
                                return;
                            }
                            else {
                                CommonUtils.Log.d(LOG_TAG, "getFile return needToken during play ,do nothing "
                                    + taskResultSummary.getMessageText());
                            }
                        }

                        String msg = taskResultSummary.getMessageText();
                        // An empty server message is replaced by the network-timeout string, so
                        // the toast is never blank.
                        if (TextUtils.isEmpty(msg)) {
                            msg = getResources().getString(R.string.dialog_network_timeout);
                        }

                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        // Runs the refresh directly on thread id 1; on any other thread it is
                        // posted to mHandler.
                        refreshPlayButtonThreadCheck();
                    }
                }
            }
        })
        .build();
    /**
     * tvButtonPressed is set by onMenuTVOnOff when the TV button click returns 1; onTVReadyToPlay
     * treats a ready TV without that flag as a three-finger trigger. outputWhenPlayStateReady
     * remembers an output request made before isAllowPlayState allowed it; isAllowPlayState
     * replays that request once, and onPause drops it.
     */
    private boolean tvButtonPressed = false;
    private boolean outputWhenPlayStateReady = false;

    /**
     * Message codes for mHandler. Each post method removes any pending message with the same code
     * before sending, so at most one of each code is queued.
     */
    private static final int MSG_REFRESH_BTN_STAT = 1000;
    private static final int MSG_VIEW_VISIBILITY = 1001;
    private static final int MSG_NOTIFY_PLAYBTN_CHANGED = 1002;
    private static final int MSG_SHOW_HINT_TOASH = 1003;
    private static final int MSG_OUTPUT = 1004;
    private static final int MSG_DMC_STOP = 1005;
    private static final int MSG_UPDATE_ACTION_BAR_TEXT = 1006;

    /**
     * The DRM helper stays alive from the moment getFusePath starts a license request until
     * mFusePathHandler, or onDestroy, terminates it through releaseDRMHelper.
     */
    private DxDRMHelper mDxDrmHelper = null;
    /**
     * Receives the outcome of the DxDRMHelper.getLicense call started in getFusePath. Codes 800
     * and 803 retry output without restart. Codes 801, 802 and 804 drop the chosen renderer and
     * auto-play, close a DMC controller and, in mirror mode, stop the local player. Every code,
     * unknown ones included, ends by releasing the DRM helper.
     */
    private Handler mFusePathHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            CommonUtils.Log.d(LOG_TAG, "mFusePathHandler: " + msg.what);
            switch(msg.what) {
                // There is no break here: 800 falls through into the 803 case, so both codes retry
                // output.
                case 800:
                    CommonUtils.Log.d(LOG_TAG, "mFusePathHandler: Success, and output!");
                case 803:
                    CommonUtils.Log.d(LOG_TAG, "mFusePathHandler: Restart, and output!");
                    output(false);
                    break;
                case 801:
                case 802:
                case 804:
                {
                    CommonUtils.Log.d(LOG_TAG, "getLicense fault, current mRender= " + mRender +
                        " ,ready to clear mRender ,isDLNAinited");
                    // With mRender cleared, the next output() sends no renderer id to the DMC.
                    mRender = null;
                    mAutoPlay = false;
                    if (mPlayerFgm instanceof DMCFgm) {
                        ((DMCFgm)mPlayerFgm).closeDMC();
                    }

                    if (DLNAUtils.isMirrorMode(mContext)) {
                        stopWatchPlayer(false);
                    }

                    break;
                }
                default:
                    CommonUtils.Log.d(LOG_TAG, "mFusePathHandler, should not run to here"+msg.what);
                    break;
            }
            releaseDRMHelper();
        }
    };

    /*
     * A listener for player state change callbacks.
     */
    private WatchPlayerListener mWatchPlayerListener = new WatchPlayerListener() {

        @Override
        public void onPause() {
            CommonUtils.printMessage(LOG_TAG, "onPause:");
        }

        @Override
        public void onRelease() {
            CommonUtils.printMessage(LOG_TAG, "onRelease:");
        }

        @Override
        public void onStart() {
            CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onStart");
            // Local player callbacks, registered in setVideoFgm and unregistered when the fragment
            // is replaced or destroyed. The flag set here and mPlayerPreparedCompleted decide
            // whether viewVisibility shows the full-screen player and whether showPlayBtn offers
            // play.
            mPlayerOnStartFlag = true;
            if (isPortraitMode()) {
                // The flag defaults to true and is written false after the first portrait start
                // that has a root view, so the hint is shown once per stored preference.
                SharedPreferences settings = mContext.getSharedPreferences(PLAYER_HINT,
                    Context.MODE_PRIVATE);
                boolean isFirstPlayPortrait = settings.getBoolean(IS_FIRST_PLAY_Portrait, true);
                if (isFirstPlayPortrait && mRoot != null) {
                    postShowHintMsg();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(IS_FIRST_PLAY_Portrait, false);
                    editor.apply();
                }
            }

            // Starting playback changes what the landscape layout shows, so the layout is redone;
            // it is posted when this is not thread id 1.
            viewVisibilityThreadCheck();

            CommonUtils.Log.d(LOG_TAG, "mIsFinishCheckUserLicense = " + mIsFinishCheckUserLicense
                + ", null!=mItem = " + (mItem == null ? false:true)
                + ", mDownloadManager.isConnected() = " + mDownloadManager.isConnected());

            // Starting a licensed file also resumes its download when the file is incomplete.
            if (isLicensedFile()) {
                resumeDownloading();
            }
            mAutoPlay = false;
        }

        @Override
        public void onPlaybackCompleted() {
            CommonUtils.printMessage(LOG_TAG, "------onPlayerStateChangeListener: mAutoPlay:" + mAutoPlay);
            mPlayerOnStartFlag = false;
            viewVisibilityThreadCheck();
        }

        @Override
        public void onPrepareCompleted() {
            mPlayerPreparedCompleted = true;
            refreshPlayButtonThreadCheck();
            CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onPrepareCompleted");
        }

        // Decides whether the local player may start. precheckStream gives a network verdict. For
        // a stream (neither licensed nor preloaded) a warning or Wi-Fi verdict is returned as it
        // is. Otherwise mirror mode or a TV route gives DENY_LOCAL_PLAY, and local play is
        // allowed, animated only in landscape while the detail page shows.
        @Override
        public PLAY_PRECHECK onBeforePlay() {
            CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onBeforePlay");
            PLAY_PRECHECK checkRet = precheckStream();

            // Example: an online trailer on a network where canStream is false gives
            // WIFI_REQUIRED. mPlayerOnStartFlag stays false, so the detail page remains on screen.
            if (!isLicensedFile() && !isPreloadedFile() && (checkRet == PLAY_PRECHECK.VZW_WARNING_MSG || checkRet == PLAY_PRECHECK.WIFI_REQUIRED)) {
                CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onBeforePlay: Stream view in No network or vzw case!");

                if(checkRet != PLAY_PRECHECK.WIFI_REQUIRED) {
                    mPlayerOnStartFlag = true;
                }

                viewVisibilityThreadCheck();
            }
            else if (checkMirrorMode() == true) {
                // checkMirrorMode has already started output to the renderer before returning
                // true.
                CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onBeforePlay: in MirrorMode, No local play!");
                checkRet = PLAY_PRECHECK.DENY_LOCAL_PLAY;
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onBeforePlay: not in MirrorMode!");
                if (DLNAUtils.playOnTV(mContext)) {
                    CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onBeforePlay: not in MirrorMode, playOnTV!");
                    checkRet = PLAY_PRECHECK.DENY_LOCAL_PLAY;
                } else {
                    CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onBeforePlay: not in MirrorMode, Local play!");
                    mPlayerOnStartFlag = true;
                    //player need to start right now!
                    viewVisibilityThreadCheck();

                    boolean use_animation =
                        isLandscapeMode()
                       && CommonUtils.isVisible(mCarouselView);
                    checkRet = use_animation ?
                        PLAY_PRECHECK.ALLOW_LOCAL_PLAY_WITH_ANIM : PLAY_PRECHECK.ALLOW_LOCAL_PLAY;
                }
            }
            return checkRet;
        }

        @Override
        public void onStartPrepare() {
            // A new preparation clears the prepared state, so showPlayBtn falls back to
            // DETAIL_BTN_NONE until onPrepareCompleted.
            mPlayerPreparedCompleted = false;
            // The loading dialog is shown only where the local player will take the screen over
            // from the visible landscape detail page.
            if (isLandscapeMode()
               && CommonUtils.isVisible(mCarouselView)
               && getVideoMode() == DISPLAY_MODE.LOCAL_PLAY) {
                CommonUtils.Log.d(LOG_TAG, "onStartPrepare showMyDialog(DIALOG_LOADING)");
                showMyDialog(DIALOG_LOADING);
            }
            CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onStartPrepare");
        }

        @Override
        public void onError(int error) {
            CommonUtils.printMessage(LOG_TAG, "onError: error:" + error);
            // Any player error ends auto-play and resets the player flags before the button state
            // is recomputed.
            mAutoPlay = false;
            stopWatchPlayer(false);
            refreshPlayButtonThreadCheck();
        }

        @Override
        public void onRenderSelected(String render) {
            CommonUtils.Log.d(LOG_TAG, "onRenderSelected render: " + render);

            if (render != null) {
                CommonUtils.Log.d(LOG_TAG, "output " + render);
                // The renderer chosen inside the player is used by the next output through
                // getRender, which consumes it.
                setRender(render);
                outputFromSelectPlayer();
            }
        }

        @Override
        public void onStreamStateChange(String text) {
            CommonUtils.Log.d(LOG_TAG, "------onPlayerStateChangeListener onStreamStateChange : " + text);

            if (!TextUtils.isEmpty(text)) {
                // The text is stored even when it is not shown, so viewVisibility can show it once
                // the player goes full screen.
                mActionBarSecText = text;

                // The text is pushed to the action bar only while the local player fills a
                // landscape screen. Portrait and the detail page keep the tab title.
                if (getVideoMode() == DISPLAY_MODE.LOCAL_PLAY
                    && !isPortraitMode()
                    && !CommonUtils.isVisible(mCarouselView)) {
                    postUpdateActionBarText();
                }
            }
        }

        @Override
        public boolean isFront() {
            // The player counts as in front when the detail page is hidden. It answers false
            // before mCarouselView is found.
            return mCarouselView != null && !CommonUtils.isVisible(mCarouselView) ? true:false;
        }

    };

    /**
     * Events from the DMC controller fragment, registered in setVideoFgm. Events 13 and 1 post
     * MSG_DMC_STOP, so stopDMC runs on mHandler. Event 2 is only logged. Event 3 takes
     * meta_description from the bundle as the secondary title, keeping the old title when it is
     * empty, and shows it while the DMC fills a landscape screen.
     */
    private IHtcDMCAPI.OnEventListener mOnDMCListener = new IHtcDMCAPI.OnEventListener() {

        @Override
        public void onEvent(int eventType, Bundle bundle) {
            CommonUtils.Log.i(LOG_TAG, "DMC event" + eventType);

            switch (eventType) {
                case 13:
                    CommonUtils.Log.d(LOG_TAG, "DMC EVENT_CLOSE");
                    postOnDMCStop();
                    break;

                case 1:
                    CommonUtils.Log.d(LOG_TAG, "DMC EVENT_COMPLETION");
                    postOnDMCStop();
                    break;

                case 2:
                    CommonUtils.Log.d(LOG_TAG, "DMC Error Code: " + bundle.getInt("error_code") + " Error reason:" + bundle.getString("error_reason"));
                    break;

                case 3:
                    CommonUtils.Log.d(LOG_TAG, "get DMC info : " + CommonUtils.parseBundleInfo(bundle));
                    if (bundle != null) {
                        String msg = bundle.getString("meta_description");
                        mActionBarSecText = TextUtils.isEmpty(msg) ? mActionBarSecText:msg;

                        if (getVideoMode() == DISPLAY_MODE.DLNA_PLAY
                            && !isPortraitMode()
                            && !CommonUtils.isVisible(mCarouselView)) {
                            postUpdateActionBarText();
                        }
                    }
                    break;

                default:
                    CommonUtils.Log.d(LOG_TAG, "not handle this event");
                    break;
            }
        }
    };

    /**
     * Last mode passed to updateButtonMode; listeners are notified only when it changes.
     */
    private int mButtonMode = DETAIL_BTN_NONE;
    private MyButtonOnClickListener mButtonOnClickListener = new MyButtonOnClickListener();
    /**
     * isDLNAPlaying caches whether the DMC service already outputs the current file.
     * fetchOutputStatus reads it once and keeps the answer until onPause resets fetchOutputStatus.
     * mFilePath caches the choice made by prepareFilePath.
     */
    private boolean isDLNAPlaying = false;
    private String mFilePath = null;
    private boolean fetchOutputStatus = false;

    /**
     * Download-manager callbacks passed to connect in prepare. Progress for the current item, UI
     * updates and file deletions refresh the button state, and updateUi also refetches license
     * presentations after a pause.
     */
    DownloadManagerClient.ServiceCallbacks mDmServiceCallbacks = new DownloadManagerClient.ServiceCallbacks() {

        @Override
        public void updateUi() {
            CommonUtils.Log.d(LOG_TAG, "updateUi");
            refreshPlayButtonThreadCheck();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Licenses may have changed while the page was paused, so they are fetched
                    // again without dispatching a UI update.
                    if (wasPaused) {
                        refetchUserLicensePresentations(false);
                    }
                }

            });
        }

        @Override
        public void onProgress(long connectionID, long bytesDownloaded, long bytesTotal) {
            if (mItem != null) {
                // Progress arrives for every queued download. Only the entry whose id equals the
                // compound id of this item and license triggers a refresh.
                long dlqID = MiscUtils.getCompoundID(mItemID, mUserLicenseId);
                if (dlqID == connectionID)
                    refreshPlayButtonThreadCheck();
            }
        }

        @Override
        public void updateUserLicenses() {
        }

        @Override
        public void onEvent(int EventType) {
        }

        @Override
        public void onError(String error, long id) {

        }

        @Override
        public void onDownloadFinish(long id) {
        }

        @Override
        public void fileWasDeleted(long id) {
            // A deleted file only matters once loading has finished; before that,
            // refreshPlayButtonState would return early anyway.
            if (isFinishLoadingInfo() == true) {
                refreshPlayButtonThreadCheck();
            }
        }

        @Override
        public void downloadHasFinished(long id) {
        }

    };
    private StorageHandler mStorageHandler = null;

    /**
     * Receives storage-state messages from the StorageAgent and re-evaluates the button for any
     * message. The weak reference lets the helper be collected while the agent still holds this
     * handler; messages that arrive after that are ignored.
     */
    private static class StorageHandler extends Handler {
        private WeakReference<DualPanelCarouselFgmHelper> mRef = null;

        public StorageHandler(DualPanelCarouselFgmHelper act) {
            mRef = new WeakReference<DualPanelCarouselFgmHelper>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DualPanelCarouselFgmHelper act = mRef.get();
            if (act != null) {
                act.refreshPlayButtonState();
            }
        }
    }

    /**
     * Marks the download manager connected, which can be the last of the three loading conditions,
     * and refreshes the button if the other two are already met.
     */
    DownloadManagerClient.ConnCallback mDmConnCallback = new DownloadManagerClient.ConnCallback() {

        @Override
        public void onServiceConnected() {
            CommonUtils.Log.i(LOG_TAG, "onServiceConnected");
            mDownloadManagerConnected = true;
            if (isFinishLoadingInfo()) {
                refreshPlayButtonState();
            }
        }
    };

    /* Main-thread handler for UI update messages */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs posted UI work on the thread that created this handler. MSG_OUTPUT reads its
            // two booleans from arg1 and arg2, with 1 meaning true, as packed by postOutput.
            CommonUtils.Log.d(LOG_TAG, "in mHandler: " + msg.what);
            switch(msg.what) {
                case MSG_REFRESH_BTN_STAT:
                    refreshPlayButtonState();
                    break;

                case MSG_VIEW_VISIBILITY:
                    viewVisibility();
                    break;

                case MSG_NOTIFY_PLAYBTN_CHANGED:
                    if (mPlayerButtonStateChangedListener != null) {
                        mPlayerButtonStateChangedListener.onPlayerButtonStateChanged();
                    }
                    break;

                case MSG_SHOW_HINT_TOASH:
                    mHintToastView.setVisibility(View.VISIBLE);
                    mHintToastView.startAnimation();
                    break;

                case MSG_OUTPUT:
                    output(msg.arg1 == 1 ? true:false, msg.arg2 == 1 ? true:false);
                    break;

                case MSG_DMC_STOP:
                    stopDMC();
                    break;

                case MSG_UPDATE_ACTION_BAR_TEXT:
                    setActionBarTitle("", mActionBarSecText);
                    break;

                default:
                    CommonUtils.Log.d(LOG_TAG, " this will not happen");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Results of DownloadUtil's download attempts. onError closes the loading dialog and maps each
     * error to a dialog or a toast; the storage errors only show while attached. onGetFile issues
     * the getFile request that getFileCallback answers.
     */
    private DownloadUtil.ProcResultListener mProcResultListener = new DownloadUtil.ProcResultListener() {

        @Override
        public void onError(DownloadUtil.ErrCode err) {
            dismissMyDialog(DIALOG_LOADING);
            // Both network errors show the same no-network dialog.
            if (err == DownloadUtil.ErrCode.ERR_NO_NETWORK) {
                showMyDialog(DIALOG_NO_NETWORK);
            }
            else if (err == DownloadUtil.ErrCode.ERR_NO_APPROPRIATE_NETWORK) {
                showMyDialog(DIALOG_NO_NETWORK);
            }
            else if (err == DownloadUtil.ErrCode.ERR_NO_SDCARD) {
                if (isAttached()) {
                    customizeErrorDialog(getString(R.string.dialog_error_usb_mode));
                }
            }
            else if (err == DownloadUtil.ErrCode.ERR_NO_ENOUGH_STORAGE) {
                if (isAttached()) {
                    customizeErrorDialog(getString(R.string.dlmgr_not_enough_space_on_sd_card));
                }
            }
            else if (isAttached()) {
                Toast.makeText(mContext, getString(R.string.dialog_general_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetFile(int itemID, int userLicenseID, Integer fileID) {
            getFile(itemID, userLicenseID, fileID, getFileCallback);
        }

        @Override
        public void onShowVZWDownloadDlg(DownloadUtil.ProcessDecisionListener listner, QueueItem qi, int itemID,
                                         int userLicenseID, DownloadUtil.ProcResultListener procResultListener) {
            showVzWDownloadDlg(listner, qi, itemID, userLicenseID, procResultListener,
                mNetworkAgent, mStorageAgent, mDownloadManager);
        }

        @Override
        public void onLaunchWIFISetting() {
            // Opens the system Wi-Fi settings screen.
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Set when back is pressed during full-screen DLNA control. While it is set, the landscape
     * layout shows the detail page instead of the DMC, and refreshPlayButtonState does not
     * re-output. Rotating to landscape, a completed output and stopDMC clear it.
     */
    private boolean mPressBackKeyWhenDLNA = false;

    /**
     * Returns false, so this helper is not treated as a season carousel.
     */
    @Override
    public boolean isSeasonCarousel() {
        return false;
    }

    @Override
    public void initTitleBarBinding(String tag, int id) {
        super.initTitleBarBinding(tag, id);
    }

    /**
     * Thread id 1 is treated as the UI thread: there the layout runs at once, elsewhere it is
     * posted to mHandler.
     */
    final public void viewVisibilityThreadCheck() {
        if (Thread.currentThread().getId() != 1) {
            postViewVisibility();
        }
        else {
            viewVisibility();
        }
    }

    /**
     * True when v is the last child of the fragment's root, which is drawn on top. False when the
     * root is not a ViewGroup.
     */
    private boolean isViewInFront(View v) {
        View root = getView();
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            View front = vg.getChildAt(vg.getChildCount() - 1);
            return front == v ? true:false;
        }
        return false;
    }

    /**
     * Caches the status and action bar heights the first time each reads positive. A 0 reading,
     * such as from an action bar not yet laid out, leaves the field at 0 so the next call tries
     * again.
     */
    private void storeBarHeight() {
        if (!CommonUtils.toBool(mActivity)) {
            return;
        }

        if (mStatusbarHeight == 0) {
            int statusbarHeight = CommonUtils.getStatusBarHeight(mActivity);
            if (statusbarHeight > 0) {
                mStatusbarHeight = statusbarHeight;
            }
        }

        if (mActionbarHeight == 0) {
            int actionbarHeight = getActionBarHeight(mActivity);
            if(actionbarHeight > 0) {
                mActionbarHeight = actionbarHeight;
            }
        }
    }


    /**
     * Uses the current resource configuration, while onConfigurationChanged calls the overload
     * with the new one.
     */
    final private void viewVisibility() {
        viewVisibility(mContext.getResources().getConfiguration());
    }

    /**
     * Lays out the player container and detail page for the orientation and display mode.
     * Landscape shows one of three views: the full-screen local player when started or
     * auto-playing, the full-screen DMC unless back was pressed, or the detail page. Portrait
     * shows both, with the player above the page. The method returns early until views and
     * attachment exist, and while a player fragment's view has not been added.
     */
    public void viewVisibility(Configuration config) {
        if (mRoot == null || mVideoLayout == null || isAttached() == false) {
            CommonUtils.Log.d(LOG_TAG, "viewVisibility return "
                + CommonUtils.toBool(mRoot) + " "
                + CommonUtils.toBool(mVideoLayout) + " "
                + isAttached());
            return;
        }

        CommonUtils.Log.i(LOG_TAG, checkThread() + "viewVisibility() - "
            + "before reset the size of player time = " + System.currentTimeMillis());
        // A null configuration is treated as portrait.
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        if (null != config) {
            orientation = config.orientation;
        }

        RelativeLayout.LayoutParams lp_carouselview = (RelativeLayout.LayoutParams) mCarouselView.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        DISPLAY_MODE currentMode = getVideoMode();

        storeBarHeight();

        // player view exists but not onStart yet
        if (!currentMode.isViewReady() && currentMode != DISPLAY_MODE.NONE) {
            CommonUtils.Log.d(LOG_TAG, "viewVisibility() ,displayMode " + currentMode +" is not ready, return");
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // The container always spans the display width; only its height and top margin depend on
        // orientation and mode.
        lp.width = dm.widthPixels;
        CommonUtils.Log.d(LOG_TAG, "viewVisibility() - dm.width=" + dm.widthPixels + ", height=" + dm.heightPixels);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = dm.heightPixels;
            mVideoLayout.setLayoutParams(lp);

            CommonUtils.Log.i(LOG_TAG, "ORIENTATION_LANDSCAPE:" + currentMode + " " + mPressBackKeyWhenDLNA);

            // Show Local Player Only
            if (DISPLAY_MODE.LOCAL_PLAY == currentMode
                && (mPlayerOnStartFlag || mAutoPlay == true)) {
                CommonUtils.Log.d(LOG_TAG, "ORIENTATION_LANDSCAPE, show player");
                CommonUtils.setVisibleIf(mOverlayView, View.GONE);
                CommonUtils.setVisibleIf(mCarouselView, View.GONE);
                CommonUtils.setVisibleIf(mNoTrailerView, View.GONE);
                CommonUtils.setVisibleIf(mCenterDownloadButton, View.GONE);
                setDownloadProgressViewVisibility(false, 0);

                lp.setMargins(0, 0, 0, 0);
                CommonUtils.setFullscreen(getActivity(), true);
                setActionBarTitle("", mActionBarSecText);
            }
            // Show remote DMC Player Only
            else if (DISPLAY_MODE.DLNA_PLAY == currentMode && !mPressBackKeyWhenDLNA) {
                CommonUtils.Log.d(LOG_TAG, "ORIENTATION_LANDSCAPE, show DMC");
                CommonUtils.setVisibleIf(mCarouselView, View.GONE);
                CommonUtils.setVisibleIf(mOverlayView, View.GONE);
                CommonUtils.setVisibleIf(mNoTrailerView, View.GONE);
                CommonUtils.setVisibleIf(mCenterDownloadButton, View.GONE);
                setDownloadProgressViewVisibility(false, 0);

                lp.setMargins(0, 0, 0, 0);
                CommonUtils.setFullscreen(getActivity(), true);
                setDMCControllerBar();
                setActionBarTitle("", mActionBarSecText);
            }
            // Show Detail Page Only
            else {
                // With no player fragment yet and no auto-play pending, a local player fragment is
                // created for the detail layout.
                if (currentMode == DISPLAY_MODE.NONE && !mAutoPlay) {
                    setVideoFgm(DISPLAY_MODE.LOCAL_PLAY);
                }

                CommonUtils.Log.d(LOG_TAG, "ORIENTATION_LANDSCAPE, show detail");
                CommonUtils.setVisibleIf(mCarouselView, View.VISIBLE);
                CommonUtils.setVisibleIf(mOverlayView, View.VISIBLE);
                CommonUtils.setVisibleIf(mCenterProgressView, View.GONE);
                setDownloadProgressViewVisibility(false, 0);

                CommonUtils.setFullscreen(getActivity(), false);
                CommonUtils.Log.d(LOG_TAG,
                    "getstatusBarHeight:" + mStatusbarHeight + "notificationBarH: " +
                    (int)getResources().getDimension(R.dimen.notificationbar_height));
                // The negative top margin pulls the player up under the status bar. For example, a
                // 50 px status bar gives a top margin of -50.
                lp.setMargins(0, -1 * mStatusbarHeight, 0, 0);

                // The detail page is placed below the overlay view and raised above the
                // full-height player.
                lp_carouselview.addRule(RelativeLayout.BELOW, R.id.dummy_view);
                mCarouselView.bringToFront();
                setActionBarTitle("", getString(R.string.carousel_tab_name_detail));
            }
        }
        // portrait mode
        else {
            CommonUtils.Log.i(LOG_TAG, "portrait mode: " + currentMode);
            CommonUtils.setVisibleIf(mCarouselView, View.VISIBLE);
            CommonUtils.setVisibleIf(mVideoLayout, View.VISIBLE);
            CommonUtils.Log.d(LOG_TAG, "getActionBar : " + mActionbarHeight + " action:" + (int)getResources().getDimension(R.dimen.actionbar_height));
            // A ready DMC in portrait hides the overlay, starts at the top and grows by the action
            // bar height, for example 600 + 96 = 696 px. Otherwise the player starts below the
            // action bar at the portrait height.
            if (currentMode == DISPLAY_MODE.DLNA_PLAY && currentMode.isViewReady()) {
                CommonUtils.Log.d(LOG_TAG, "portrait mode: mOverlayView GONE for DMC ");
                CommonUtils.setVisibleIf(mOverlayView, View.GONE);
                lp.setMargins(0, 0, 0, 0);
                lp.height = mPlayerPortraitHeight + mActionbarHeight;
                setDMCControllerBar();
            } else {
                CommonUtils.setVisibleIf(mOverlayView, View.VISIBLE);
                lp.setMargins(0, mActionbarHeight, 0, 0);
                lp.height = mPlayerPortraitHeight;
            }

            lp_carouselview.addRule(RelativeLayout.BELOW, R.id.video_layout);
            mVideoLayout.setLayoutParams(lp);
            CommonUtils.setFullscreen(getActivity(), false);

            // In portrait the DMC is kept when DLNA output is running or back was pressed during
            // it; otherwise the local player fragment is requested.
            if (mPressBackKeyWhenDLNA || isDlnaOutputting()) {
                output(false, false);
            }
            else {
                setVideoFgm(DISPLAY_MODE.LOCAL_PLAY);
            }

            setActionBarTitle("", getString(R.string.carousel_tab_name_detail));

        }
        CommonUtils.Log.d(LOG_TAG, "viewVisibility() - "
            + "after set player view Visibility time = " + System.currentTimeMillis());
        // Rebuilds the options menu, whose content onPrepareOptionsMenu chooses from this same
        // visibility state.
        invalidateActionbarMenu();
        CommonUtils.Log.i(LOG_TAG, "viewVisibility() - lscreenParams.width="
            + lp.width + ", height=" + lp.height);
    }

    /**
     * Gives a ready DMC controller mode 602 in landscape and mode 601 in portrait. Other display
     * modes are left alone.
     */
    private void setDMCControllerBar() {
        DISPLAY_MODE currentMode = getVideoMode();
        if (DISPLAY_MODE.DLNA_PLAY == currentMode && currentMode.isViewReady()) {
            DMCFgm fgm = (DMCFgm) mPlayerFgm;
            if (isLandscapeMode()) {
                CommonUtils.Log.d(LOG_TAG, "set DMC Controller full");
                fgm.setControllerMode(602);
            } else {
                CommonUtils.Log.d(LOG_TAG, "set DMC Controller simple");
                fgm.setControllerMode(601);
            }
        }
    }

    /**
     * An empty text leaves that line of the action bar unchanged, so callers pass an empty primary
     * text to change only the secondary line.
     */
    private void setActionBarTitle(String primText, String secText) {
        if (isAttached() == false || mHeaderBarText == null) {
            return;
        }

        if (!TextUtils.isEmpty(primText)) {
            CommonUtils.Log.d(LOG_TAG, "update title" + primText);
            primText = normalizePreloadItemsTitle(primText);
            mHeaderBarText.setPrimaryVisibility(View.VISIBLE);
            mHeaderBarText.setPrimaryText(primText);
        }

        if (!TextUtils.isEmpty(secText)) {
            mHeaderBarText.setSecondaryVisibility(View.VISIBLE);
            mHeaderBarText.setSecondaryText(secText);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The old orientation is captured before the superclass runs.
        int oldOrientation = mCurrentOrientation;
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
        CommonUtils.Log.i(LOG_TAG, "onConfigurationChanged"
            + " , previousOrientation:" + oldOrientation
            + " currentOrientation:" + mCurrentOrientation
            + " is inMirror: " + DLNAUtils.isMirrorMode(mContext));

        // Only a real orientation change relayouts. Turning to landscape clears the DLNA back flag
        // so the DMC can fill the screen again, and mirror mode stops local playback.
        if (oldOrientation != mCurrentOrientation) {
            if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
                mPressBackKeyWhenDLNA = false;
            }

            if (DLNAUtils.isMirrorMode(mContext) == true) {
                stopWatchPlayer(false);
            }

            viewVisibility(newConfig);
            if (isFinishLoadingInfo() == true) {
                refreshPlayButtonState();
                CommonUtils.Log.d(LOG_TAG, "refreshPlayButtonState(), time = " + System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        CommonUtils.Log.d(LOG_TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void showActionBar(boolean s) {
        Activity act = getActivity();
        if (CommonUtils.toBool(act)) {
            ActionBar ab = act.getActionBar();
            if (CommonUtils.toBool(ab)) {
                if (s) {
                    ab.show();
                } else {
                    ab.hide();
                }
            }
        }
    }

    /**
     * Each pass removes the first item whose id is not in buttons, until no more items than
     * buttons remain. Example: items {A, TV, B} with buttons {TV} remove A, then B, leaving TV.
     */
    private static void removeMenuItemForVideoLayout(Menu menu, int[] buttons) {
        if (menu != null && buttons != null) {
            while (menu.size() > buttons.length) {
                int sz = menu.size();
                for (int i = 0; i < sz; i++) {
                    boolean foundFlag = true;
                    for (int btn : buttons) {
                        if (menu.getItem(i).getItemId() == btn) {
                            foundFlag = false;
                            break;
                        }
                    }
                    if (foundFlag) {
                        menu.removeItem(menu.getItem(i).getItemId());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Picks the menu by what is on screen. Portrait or a visible detail page uses the superclass
     * menu, an opaque bar and no player items. A ready DMC or local player closes the menu, keeps
     * only MENU_SHOW_IN_VIDEO_LAYOUT, lets the player fragment add items and makes the bar
     * transparent. The DMC branch also forces the bar visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        CommonUtils.Log.d(LOG_TAG, "onPrepareOptionsMenu");
        DISPLAY_MODE cType = getVideoMode();
        if (isPortraitMode()) {
            setOptionMenuOnOff(false);
            super.onPrepareOptionsMenu(menu);
            showActionBar(true);
            m_ActionBarExt.setTransparentEnabled(false);
        }
        else if (CommonUtils.isVisible(mCarouselView)) {
            CommonUtils.Log.i(LOG_TAG, "onPrepareOptionsMenu---detail page");
            setOptionMenuOnOff(false);
            super.onPrepareOptionsMenu(menu);
            showActionBar(true);
            m_ActionBarExt.setTransparentEnabled(false);
        }
        else if (DISPLAY_MODE.DLNA_PLAY == cType && cType.isViewReady()) {
            CommonUtils.Log.i(LOG_TAG, "onPrepareOptionsMenu---DLNA");
            menu.close();
            removeMenuItemForVideoLayout(menu, MENU_SHOW_IN_VIDEO_LAYOUT);
            setOptionMenuOnOff(true);
            showActionBar(true);
            m_ActionBarExt.setTransparentEnabled(true);
        }
        else if (DISPLAY_MODE.LOCAL_PLAY == cType && cType.isViewReady()) {
            CommonUtils.Log.i(LOG_TAG, "onPrepareOptionsMenu---local play");
            menu.close();
            removeMenuItemForVideoLayout(menu, MENU_SHOW_IN_VIDEO_LAYOUT);
            setOptionMenuOnOff(true);
            m_ActionBarExt.setTransparentEnabled(true);
        }
        else {
            CommonUtils.Log.i(LOG_TAG, "onPrepareOptionsMenu---Video view is not ready");
            super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Lets the current player fragment add, or stop adding, its own options menu items.
     */
    private void setOptionMenuOnOff(boolean onOff) {
        if (mPlayerFgm != null) {
            mPlayerFgm.setHasOptionsMenu(onOff);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.Log.d(LOG_TAG, "onCreate");
        // These heights are read here because onActivityCreated sizes views from them.
        mPlayerPortraitHeight = (int)getResources().getDimension(R.dimen.detail_player_portrait_height);
        mPlayerMinibarHeight = (int)getResources().getDimension(R.dimen.detail_player_portrait_minibar_height);

        // Restores the selected tab and the title after recreation.
        if (savedInstanceState != null) {
            mCurrTabTag = savedInstanceState.getString("carousel_tab");
            mTitle = savedInstanceState.getString("title");
        }
    }

    /**
     * In mirror mode, outputs straight to DLNA when the file is ready. A preload file not ending
     * in eny must exist; any other file needs a fuse path and enough bytes for playback. On
     * success it marks the item playable and calls output; otherwise it only logs. The fuse path
     * stays in mFusePath even when the size check then fails.
     */
    private void outputReadyChecker(String filePath, boolean preload) {
        if (!TextUtils.isEmpty(filePath) && DLNAUtils.isMirrorMode(mContext)) {
            String fusePath = null;
            if(preload && !filePath.endsWith("eny")) {
                File file = new File(filePath);

                if (file != null && file.exists()) {
                    fusePath = filePath;
                }
            }
            else {
                fusePath = DLNAUtils.getFusePath(filePath);
                if (TextUtils.isEmpty(fusePath)) {
                    fusePath = null;
                }
                else {
                    mFusePath = fusePath;
                    File file = new File(filePath);

                    if (ItemUtil.isMinFileSizeForPlaybackReached(mContext, file) == false) {
                        fusePath = null;
                    }
                }
            }

            if (fusePath != null) {
                CommonUtils.Log.i(LOG_TAG, "watch output ... isPreload:" + preload);
                updatePlayable(true);
                output(false, false);
                return;
            }
        }

        CommonUtils.Log.i(LOG_TAG, "willPlayDLNA: cannot output directly " + filePath + ", isPreload:" + preload);
    }

    /**
     * Sets a bottom margin; the view must have RelativeLayout parameters, or the cast throws.
     */
    private void setButtonMargin(View view, int bottomMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        CommonUtils.Log.d(LOG_TAG, view +
            " bottomMargin:" + lp.bottomMargin);
        view.setLayoutParams(lp);
    }

    /**
     * Registers the listener only while the observer is alive. The listeners passed here remove
     * themselves after their first pass with a non-zero height.
     */
    private void setViewObserver(View root, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        ViewTreeObserver dummyViewObserver = root.getViewTreeObserver();
        if (dummyViewObserver.isAlive()) {
            CommonUtils.Log.d(LOG_TAG, "set viewObserver for " + root);
            dummyViewObserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Finds the centre download button and the progress view and sizes them from the player
     * heights read in onCreate.
     */
    private void initMiniPlayerBtnView() {
        Drawable downloadIcon = getResources().getDrawable(R.drawable.icon_default_download);

        mCenterDownloadButton = (HtcRimButton) mRoot.findViewById(R.id.download_button);
        // Centres the icon vertically across player and minibar. With portrait 600, minibar 100
        // and an 80 px icon, the bottom margin is (100 + 600 - 80) / 2 = 310.
        setButtonMargin(mCenterDownloadButton,
            (mPlayerMinibarHeight + mPlayerPortraitHeight - downloadIcon.getIntrinsicHeight()) / 2);
        CommonUtils.setViewBackground(mCenterDownloadButton, downloadIcon);
        // The view id doubles as the button mode, so the click listener dispatches on it.
        mCenterDownloadButton.setId(DETAIL_BTN_DOWNLOAD);
        mCenterDownloadButton.setOnClickListener(mButtonOnClickListener);
        mCenterDownloadButton.refreshDrawableState();

        mCenterProgressView = (LinearLayout) mRoot.findViewById(R.id.mini_player_buttons_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCenterProgressView.getLayoutParams();
        // The progress area covers the player minus the minibar, for example 600 - 100 = 500 px.
        lp.height= mPlayerPortraitHeight - mPlayerMinibarHeight;
        CommonUtils.Log.d(LOG_TAG, "mCenterProgressView progressViewlp.height:" + lp.height);
        mCenterProgressView.setLayoutParams(lp);
        mCenterProgressText = (TextView) mRoot.findViewById(R.id.Center_Progress_Text);
    }

    /**
     * Shows the centre progress with the given string resource, or hides it. A failing setText is
     * logged, and the view is shown anyway.
     */
    private void setDownloadProgressViewVisibility(boolean visibility, int stringId) {
        CommonUtils.Log.d(LOG_TAG, "setDownloadProgressViewVisibility: " + visibility);
        if(mCenterProgressView != null) {
            if(visibility) {
                try {
                    mCenterProgressText.setText(stringId);
                } catch(Exception e) {
                    CommonUtils.Log.w(LOG_TAG, "set Buffering Dialog text failed");
                    e.printStackTrace();
                }
                CommonUtils.setVisibleIf(mCenterProgressView, View.VISIBLE);
            }
            else {
                CommonUtils.setVisibleIf(mCenterProgressView, View.GONE);
            }
        }
    }

    /**
     * Reads the fragment arguments and decides where the item comes from. Storage listening and
     * the download-manager connection start first. Widget, notification and auto-play bundles set
     * mAutoPlay; widget and notification bundles may output straight to DLNA through
     * outputReadyChecker. A bundle with any video_type outputs when the DMC service already plays
     * the file. The item then comes from an id lookup or is completed at once.
     */
    private void prepare() {
        mBundle = getArguments();

        mStorageHandler = new StorageHandler(this);
        if(getStorageAgent() != null) {
            getStorageAgent().registerListener(mStorageHandler);
            getStorageAgent().startListening();
        }

        mDownloadManager = new DownloadManagerClient();
        mDownloadManager.connect(mContext, mDmConnCallback, mDmServiceCallbacks,
            "com.dalbevio.dlmgr.iface.IDownload", getActivity().getPackageName());

        CommonUtils.Log.i(LOG_TAG, "getBundle:" + CommonUtils.parseBundleInfo(mBundle));
        if (CommonUtils.toBool(mBundle) && mBundle.getBoolean("fromWidgetToPlay", false)) {
            CommonUtils.Log.d(LOG_TAG, "enter detail page from widget");
            outputReadyChecker(mBundle.getString("KEY_OUTPUT_PATH"), false);
            mItemID = ItemUtil.getItemId(mContext, mBundle);
            mItem = ItemUtil.getItem(mContext, mBundle);

            // A widget launch with a preload file but no item or id builds the item from bundle
            // fields.
            if(!TextUtils.isEmpty(mBundle.getString("preload_path"))) {
                CommonUtils.Log.i(LOG_TAG, "enter detail page from Widget :preload");
                if(mItem == null && mItemID < 0) {
                    mItem = setPreloadFromBundle(new Item());
                }

                if(mItem != null) {
                    outputReadyChecker(mItem.getPreloadFile(), true);
                    CommonUtils.Log.i(LOG_TAG, "from widget, preload local autoPlay flag set true");
                }
                else {
                    CommonUtils.Log.d(LOG_TAG, "from widget mItem=null");
                }
            }
            mAutoPlay = true;
        } else if (CommonUtils.toBool(mBundle) && mBundle.getBoolean("fromNotificationToPlay", false)) {
            CommonUtils.Log.d(LOG_TAG, "enter detail page from notification");
            outputReadyChecker(mBundle.getString("KEY_OUTPUT_PATH"), false);

            mItemID = ItemUtil.getItemId(mContext, mBundle);
            mItem = ItemUtil.getItem(mContext, mBundle);
            mCurrentUlp = ItemUtil.getULPresentation(mContext, mBundle);
            CommonUtils.Log.i(LOG_TAG, "from notif mItemID:" + mItemID);
            mAutoPlay = true;
        } else if (CommonUtils.toBool(mBundle) && mBundle.getBoolean("KEY_AUTO_PLAY", false)) {
            CommonUtils.Log.d(LOG_TAG, "enter detail page from my movies and auto-play");
            mItemID = ItemUtil.getItemId(mContext, mBundle);
            mItem = ItemUtil.getItem(mContext, mBundle);
            mCurrentUlp = ItemUtil.getULPresentation(mContext, mBundle);
            CommonUtils.Log.i(LOG_TAG, "from context mItemID:" + mItemID);
            mAutoPlay = true;
        } else if(CommonUtils.toBool(mBundle) && mBundle.getInt("video_type", -1)!=-1) {
            CommonUtils.Log.d(LOG_TAG, "enter detail from DLNA notification controller ");
            mItemID = ItemUtil.getItemId(mContext, mBundle);
            // mItem is still null here on a first call, so a preload item is built only when the
            // bundle yields no valid item id.
            if (mItem == null && mItemID < 0) {
                mItem = setPreloadFromBundle(new Item());
            }

            String outputPath = mBundle.getString("KEY_OUTPUT_PATH");
            if(!TextUtils.isEmpty(outputPath)) {
                boolean fileOutput = fetchOutputStatus(DLNAUtils.decodeURL(outputPath));
                if (fileOutput == true) {
                    updatePlayable(true);
                    output(false, false);
                }
                else {
                    CommonUtils.Log.e(LOG_TAG, "from notification controller ,check fileOutput = " + fileOutput);
                }
            }
        } else {
            CommonUtils.Log.d(LOG_TAG, "enter detail page from my movie or other paths");
            mItemID = ItemUtil.getItemId(mContext, mBundle);
            mItem = ItemUtil.getItem(mContext, mBundle);
            mCurrentUlp = ItemUtil.getULPresentation(mContext, mBundle);
        }

        // An item found without an id in the bundle lends its own id.
        if (mItem != null && mItemID < 0) {
            mItemID = mItem.getId();
            CommonUtils.Log.d(LOG_TAG, "set mItemID:" + mItemID);
        }

        // No item but a positive id starts an asynchronous lookup, answered through
        // getItemForIdTaskComplete(ITaskResultSummary). Otherwise completion runs now, without
        // invoking the item listener, using a placeholder item that carries the id when there is
        // none.
        if (CommonUtils.toBool(mItem) == false && mItemID > 0) {
            CommonUtils.Log.d(LOG_TAG, "invoke prepareCurrentItem");
            prepareCurrentItem(mItemID);
        } else {
            if (CommonUtils.toBool(mItem) == false) {
                CommonUtils.Log.d(LOG_TAG, "create fake item");
                mItem = new Item();
                mItem.setId(mItemID);
            }
            getItemForIdTaskComplete(mItem, false);
        }
    }

    /**
     * Fills only the empty title, cover and file fields of item from the launch bundle. It uses
     * the widget keys for a widget preload launch, or the KEY_ keys when video_type is 2; other
     * bundles leave item unchanged. A null item or bundle returns item as it is.
     */
    private Item setPreloadFromBundle(Item item) {
        if(item == null || mBundle == null) {
            return item;
        }

        if(mBundle.getBoolean("fromWidgetToPlay", false)
            && !TextUtils.isEmpty(mBundle.getString("preload_path"))) {
            CommonUtils.Log.d(LOG_TAG, "setBundleForPreload, EXTRA_FROM_WIDGET_TO_PLAY");

            item.setId(ItemUtil.getItemId(mContext, mBundle));
            if (TextUtils.isEmpty(item.getTitle())) {
                item.setTitle(mBundle.getString("item_title"));
            }

            if (TextUtils.isEmpty(item.getPreloadCover())) {
                item.setPreloadCover(mBundle.getString("preload_cover"));
            }

            if (TextUtils.isEmpty(item.getPreloadFile())) {
                item.setPreloadFile(mBundle.getString("preload_path"));
            }
        }
        else if(mBundle.getInt("video_type", -1) == 2) {
            CommonUtils.Log.d(LOG_TAG, "setBundleForPreload, from notification DLNAcontroller");
            item.setId(ItemUtil.getItemId(mContext, mBundle));

            if (TextUtils.isEmpty(item.getTitle())) {
                item.setTitle(mBundle.getString("KEY_ITEM_TITLE"));
            }

            if (TextUtils.isEmpty(item.getPreloadCover())) {
                item.setPreloadCover(mBundle.getString("KEY_PRELOAD_COVER"));
            }

            if (TextUtils.isEmpty(item.getPreloadFile())) {
                item.setPreloadFile(mBundle.getString("KEY_OUTPUT_PATH"));
            }
        }
        return item;
    }

    /**
     * The fragment manager commits the transaction asynchronously. The new fragment's view is
     * added later, and the hierarchy listener in onActivityCreated detects it.
     */
    private void replaceFragment(int fgmId, Fragment fgm) {
        FragmentManager fgmManager = getFragmentManager();
        if (fgmManager != null) {
            FragmentTransaction ft = fgmManager.beginTransaction();
            ft.replace(fgmId, fgm);
            ft.commit();
        }
    }

    /**
     * Display mode of the player container. Enum constants are single instances, so status is one
     * flag per mode, shared across every helper. setVideoFgm clears it for the old and the new
     * mode on a switch, and the hierarchy listener sets it once the new fragment's view is in the
     * container.
     */
    private enum DISPLAY_MODE {
        DLNA_PLAY,
        LOCAL_PLAY,
        NONE;
        Boolean status = Boolean.FALSE;

        public void setViewPreparingStatus(Boolean status) {
            this.status = status;
        }

        public Boolean isViewReady() {
            return status;
        }
    }

    /**
     * NONE when there is no player fragment or it has another type.
     */
    private DISPLAY_MODE getVideoMode() {
        DISPLAY_MODE currentMode = DISPLAY_MODE.NONE;
        if (mPlayerFgm instanceof WatchVideoFgm) {
            currentMode = DISPLAY_MODE.LOCAL_PLAY;
        } else if (mPlayerFgm instanceof DMCFgm) {
            currentMode = DISPLAY_MODE.DLNA_PLAY;
        }
        return currentMode;
    }

    /**
     * Tags its root view so the container's hierarchy listener can tell a local player view from a
     * DMC view.
     */
    public static class InnerWatchVideoFgm extends WatchVideoFgm {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            view.setTag(VIDEO_FGM_FAKE_ID, "WatchVideoFgm");
            return view;
        }
    }

    public static class InnerDMCFgm extends DMCFgm {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            view.setTag(VIDEO_FGM_FAKE_ID, "DMCFgm");
            return view;
        }
    }

    /**
     * Wires up the views of mRoot in order: buttons and action bar, then prepare() loads the item,
     * then the layout views and listeners are found and the first layout runs. Views looked up
     * after prepare() are still null while it runs, so any viewVisibility call made there returns
     * early.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonUtils.Log.i(LOG_TAG, "onActivityCreated start");
        Configuration configuration = null;
        if (getResources()==null) {
            CommonUtils.Log.e(LOG_TAG, "onCreate getConfiguration is null");
        }
        else {
            configuration = getResources().getConfiguration();
        }

        app_debug_flag = DEBUG;

        if (mRoot != null) {
            initMiniPlayerBtnView();
            setupActionBar();

            prepare();

            mCarouselView = mRoot.findViewById(R.id.carousel_layout);

            mOverlayView = (ImageView) mRoot.findViewById(R.id.dummy_view);
            mVideoLayout = mRoot.findViewById(R.id.video_layout);

            View video = mRoot.findViewById(R.id.htc_watch_video_fgm);
            if (video instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) video;
                // Marks a mode ready only when the added view belongs to the current mode and that
                // mode is not ready yet. A view from a replaced fragment, or a second add, is only
                // logged.
                vg.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }

                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        Object obj = child.getTag(VIDEO_FGM_FAKE_ID);
                        DISPLAY_MODE currentDisplayMode = getVideoMode();

                        if ("DMCFgm".equals(obj)) {
                            CommonUtils.Log.d(LOG_TAG, "DMC view created " + currentDisplayMode);
                            if (currentDisplayMode == DISPLAY_MODE.DLNA_PLAY && !currentDisplayMode.isViewReady()) {
                                CommonUtils.Log.d(LOG_TAG, "DMC view setup");
                                setupView(currentDisplayMode);
                                return;
                            }
                        }
                        else if ("WatchVideoFgm".equals(obj)) {
                            CommonUtils.Log.d(LOG_TAG, "WatchVideo view created " + currentDisplayMode);
                            if (currentDisplayMode == DISPLAY_MODE.LOCAL_PLAY && !currentDisplayMode.isViewReady()) {
                                CommonUtils.Log.d(LOG_TAG, "WatchVideo view setup");
                                setupView(currentDisplayMode);
                                return;
                            }
                        }
                        CommonUtils.Log.d(LOG_TAG, "get shit!, current display mode is not associate to added view");
                    }

                    // The ready flag is set first, because both refreshPlayButtonState and
                    // viewVisibility check it.
                    void setupView(DISPLAY_MODE mode) {
                        mode.setViewPreparingStatus(true);
                        refreshPlayButtonThreadCheck();
                        viewVisibilityThreadCheck();
                    }
                });
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "shit!!!!!");
            }

            // Show hint toast
            mHintToastView = (ToastView) mRoot.findViewById(R.id.hint_toast);
            // Waits for a laid-out height, then sets the hint's bottom margin to 1.5 minibar
            // heights (150 px for a 100 px minibar) and stops listening.
            setViewObserver(mHintToastView, new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int viewHeight = mHintToastView.getHeight();
                    if (viewHeight != 0) {
                        setButtonMargin(mHintToastView,
                            (int) (1.5 * mPlayerMinibarHeight));
                        ViewTreeObserver viewObserver = mHintToastView.getViewTreeObserver();
                        if (viewObserver.isAlive()) {
                            viewObserver.removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });

            mNoTrailerView = (TextView) mRoot.findViewById(R.id.no_trailer_view);
            // Centres the text across player and minibar by its own height. Portrait 600, minibar
            // 100 and a 60 px view give (700 - 60) / 2 = 320.
            setViewObserver(mNoTrailerView, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int viewHeight = mNoTrailerView.getHeight();
                    if (viewHeight != 0) {
                        setButtonMargin(mNoTrailerView,
                            (mPlayerMinibarHeight + mPlayerPortraitHeight - viewHeight) / 2);
                        ViewTreeObserver viewObserver = mNoTrailerView.getViewTreeObserver();
                        if (viewObserver.isAlive()) {
                            viewObserver.removeOnGlobalLayoutListener(this);
                        }
                    }

                }
            });

            viewVisibility(configuration);

        } else {
            CommonUtils.Log.e(LOG_TAG, "onActivityCreated mRoot is null! Check onAttach() in class CarouselFgmHelper!");
        }
        CommonUtils.Log.i(LOG_TAG, "onActivityCreated finish");
    }

    /**
     * License presentations are fetched again on every resume. After a pause, a renderer chosen
     * while paused is output with restart: onActivityResult runs before onResume, and wasPaused
     * held its output back. Licensing and layout are then checked again.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.Log.i(LOG_TAG, "onResume - time = " + System.currentTimeMillis());
        prepareCurrentULP(mCurrentUlp);

        if (wasPaused) {
            wasPaused = false;
            if (mRender!=null) {
                output(false, true);
            }

            isLicensedFile();
            viewVisibility();
        }

        if (isFinishLoadingInfo() == true) {
            refreshPlayButtonState();
            CommonUtils.Log.i(LOG_TAG, "onResume - end, time = " + System.currentTimeMillis());
        }
    }

    /**
     * stopWatchPlayer(true) keeps mPlayerOnStartFlag, and wasPaused is set only after the layout
     * call. The chosen renderer, the cached DMC output status and any deferred output are dropped.
     */
    @Override
    public void onPause() {
        CommonUtils.Log.d(LOG_TAG, "onPause");
        stopWatchPlayer(true);
        viewVisibility();
        wasPaused = true;
        mRender = null;
        fetchOutputStatus = false;
        outputWhenPlayStateReady = false;
        super.onPause();
    }

    /**
     * Releases what this helper registered: the DRM helper, the player fragment's listener, the
     * storage handler and the download-manager connection.
     */
    @Override
    public void onDestroy() {
        mConfigKey = null;
        mBundle = null;

        mActionBarPrimText = null;
        mActionBarSecText = null;
        mCachedDLNAItem = null;

        releaseDRMHelper();

        if (mPlayerFgm instanceof DMCFgm) {
            ((DMCFgm)mPlayerFgm).setOnEventListener(null);
        }
        else if (mPlayerFgm instanceof WatchVideoFgm) {
            ((WatchVideoFgm)mPlayerFgm).setWatchPlayerListener(null);
        }
        mPlayerFgm = null;

        if(getStorageAgent() != null) {
            getStorageAgent().unregister(mStorageHandler);
        }

        mCurrentUlp = null;
        if (mDownloadManager != null) {
            mDownloadManager.dissconnect(mContext);
            mDownloadManagerConnected = false;
        }
        mDmServiceCallbacks = null;
        CommonUtils.Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    private void getItemForIdTaskComplete(Item item) {
        getItemForIdTaskComplete(item, true);
    }

    /**
     * Takes the item after filling its gaps from the launch bundle and marks the item as loaded.
     * In mirror mode with auto-play it tries direct DLNA output of the preload file.
     * isLicensedFile is called for its writes to mUserLicenseId and mAutoPlay. A null item is only
     * logged and leaves mIsFinishGetItem false.
     */
    private void getItemForIdTaskComplete(Item item, boolean shouldInvokeCallback) {
        if (app_debug_flag) {
            CommonUtils.Log.d(LOG_TAG, String.format("getItemForIdTaskComplete item<%s> callback<%b> lt<%b>",
                CommonUtils.NULLSTR(item), shouldInvokeCallback, CommonUtils.toBool(mOnGetItemListener)));
        }

        mItem = setPreloadFromBundle(item);
        CommonUtils.Log.d(LOG_TAG, "getItemForIdTaskComplete mItem final result:" + item);
        if (CommonUtils.toBool(mItem)) {
            mIsFinishGetItem = true;

            if (getVideoMode() != DISPLAY_MODE.DLNA_PLAY && mAutoPlay && DLNAUtils.isMirrorMode(mContext)) {
                CommonUtils.Log.d(LOG_TAG, "in getItemForIdTaskComplete, check preload if direct DLNA");
                String preloadPath = mItem.getPreloadFile();
                CommonUtils.Log.d(LOG_TAG, "preload local checking: " + preloadPath);
                outputReadyChecker(preloadPath, true);
            }

            isLicensedFile();

            if (CommonUtils.toBool(mOnGetItemListener) && shouldInvokeCallback) {
                CommonUtils.Log.d(LOG_TAG, "invoke callback mOnGetItemListener.onGetItemComplete");
                mOnGetItemListener.onGetItemComplete(mItem);
            }

            if (isFinishLoadingInfo() == true) {
                refreshPlayButtonState();
            }
        } else {
            CommonUtils.Log.e(LOG_TAG, "withOnProgressCallbackEvent().dispatch() - invlid mItem:" + mItem);
        }
    }

    /**
     * Result of the lookup started by prepareCurrentItem; null content is ignored.
     */
    @Override
    protected void getItemForIdTaskComplete(ITaskResultSummary taskResultSummary) {
        Item item = (Item) taskResultSummary.getContent();
        CommonUtils.Log.d(LOG_TAG, "getItemTask:" + item);
        // Expected type for item is Item.
        if(item instanceof Item) {
            getItemForIdTaskComplete(item);
        }
    }

    /**
     * Asks the content gateway for the item in the device language. The task id is registered with
     * addTaskId, and failures are only logged.
     */
    protected void prepareCurrentItem(int id) {
        try {
            CommonUtils.Log.d(LOG_TAG, "prepareCurrentItem:" + id);
            IGateway gateway = getGatewayProxy(mContext);
            IContentGateway contentGateway = gateway.getContentGateway();
            UUID taskId = contentGateway.getItemForId(
                mItemID,
                null,
                Locale.getDefault().getLanguage(),
                uiCarouselCallback,
                mContext);
            addTaskId(taskId);
        } catch (Exception e) {
            CommonUtils.Log.d(LOG_TAG, "failed to prepareCurrentItem:" + id, e);
        }
    }

    /**
     * ulp is only logged; the presentations are fetched again whatever it holds.
     */
    protected void prepareCurrentULP(IUserLicensePresentation ulp) {
        CommonUtils.Log.d(LOG_TAG, "prepareCurrentULP:" + CommonUtils.NULLSTR(ulp));
        fetchUserLicensePresentations(false);
    }

    /**
     * Reflects the onAttach and onDetach calls seen by this helper.
     */
    @Override
    protected boolean isAttached() {
        return mIsAttachActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CommonUtils.Log.d(LOG_TAG, "onAttach");
        mIsAttachActivity = true;
    }

    @Override
    public void onDetach() {
        mIsAttachActivity = false;
        CommonUtils.Log.d(LOG_TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Stores the license presentation and its license. In mirror mode with auto-play it tries
     * direct DLNA output of the licensed file, then marks the license check finished. The listener
     * is told only when a license exists, and the button refreshes once all loading is done.
     */
    @Override
    protected void extendGetUserLicensePresentationsTaskComplete(IUserLicensePresentation ulp, boolean shouldInvokeCallback) {
        CommonUtils.Log.d(LOG_TAG, String.format("extendGetUserLicensePresentationsTaskComplete ulp<%s> callback<%b> lt<%b>",
            CommonUtils.NULLSTR(ulp), shouldInvokeCallback, CommonUtils.toBool(mOnGetUserLicenseListener)));

        mCurrentUlp = ulp;
        if (CommonUtils.toBool(mCurrentUlp)) {
            mUserLicenseId = ulp.getUserLicenseId();
            mUserLicense = ulp.getUserLicense();

            if (getVideoMode() != DISPLAY_MODE.DLNA_PLAY && mAutoPlay && DLNAUtils.isMirrorMode(mContext)) {
                CommonUtils.Log.d(LOG_TAG, "in ULP complete, check if direct DLNA");
                File file = ItemUtil.getFile(mContext, ulp.getItemId(), mUserLicenseId);

                if (file != null) {
                    outputReadyChecker(file.getAbsolutePath(), false);
                }
            }
        } else {
            CommonUtils.Log.d(LOG_TAG, "the ulp is null... ");
        }

        isLicensedFile();
        viewVisibility();
        // A null presentation still counts as a finished check.
        mIsFinishCheckUserLicense = true;

        if (shouldInvokeCallback && CommonUtils.toBool(mUserLicense) && CommonUtils.toBool(mOnGetUserLicenseListener)) {
            CommonUtils.Log.d(LOG_TAG, "invoke callback mOnGetUserLicenseListener.onGetUserLicenseComplete");
            mOnGetUserLicenseListener.onGetUserLicenseComplete(mUserLicense);
        }
        if (isFinishLoadingInfo() == true) {
            refreshPlayButtonState();
        }
    }

    /**
     * The menu is only rebuilt while the detail page is visible.
     */
    private void updatePlayableAndRefreshMenu(boolean isPlayable) {
        updatePlayable(isPlayable);

        if (CommonUtils.isVisible(mCarouselView)) {
            invalidateActionbarMenu();
        }
    }

    /**
     * Becoming unplayable also drops the cached fuse path, so the next output resolves it again.
     */
    private void updatePlayable(boolean isPlayable) {
        mIsPlayable = isPlayable;

        if (isPlayable) {
            CommonUtils.Log.d(LOG_TAG, "updatePlayable Check output button show!");
            showOutputButton();
        }
        else {
            CommonUtils.Log.d(LOG_TAG, "updatePlayable Output button hide!");
            hideOutoutButton();
            mFusePath = null;
        }
    }

    private void hideOutoutButton() {
        if (mHeaderBarButtonOutput != null && mHeaderBarButtonOutput.isVisible()) {
            mHeaderBarButtonOutput.setVisible(false);
        }
    }

    /**
     * The output button appears only on devices with DTCP-IP support, and only while TV output is
     * off.
     */
    private void showOutputButton() {
        if (DLNAUtils.isDeviceSupportDTCPIP()) {
            if (DLNAUtils.isTVOn(mContext) == false && mHeaderBarButtonOutput != null && !mHeaderBarButtonOutput.isVisible()) {
                mHeaderBarButtonOutput.setVisible(true);
            }
        }
    }

    /**
     * The close button is shown only while DLNA output is active.
     */
    @Override
    protected void initControllerButton() {
        if (mHeaderBarButtonClose != null) {
            if (isDlnaOutputting()) {
                CommonUtils.Log.d(LOG_TAG, "initControllerButton show close button and hide controller button!");
                mHeaderBarButtonClose.setVisible(true);
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "initControllerButton no output, and hide controller and close button!");
                mHeaderBarButtonClose.setVisible(false);
            }
        }
    }

    @Override
    protected void initOutputButton() {
        if (mHeaderBarButtonOutput != null) {
            if (mIsPlayable)
            {
                CommonUtils.Log.d(LOG_TAG, "initOutputButton Check output button show!");
                showOutputButton();
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "initOutputButton Output button hide!");
                hideOutoutButton();
            }
        }
    }

    @Override
    protected void initTVButton() {
        if (DLNAUtils.isTVButtonVisible(mContext)) {
            CommonUtils.Log.d(LOG_TAG, "initTVButton TV button show!");
            mHeaderBarButtonTV.setVisible(true);

            if (DLNAUtils.isTVOn(mContext)) {
                setTVIcon(R.drawable.icon_btn_tv_on_dark);
            }
            else {
                setTVIcon(R.drawable.icon_btn_tv_rest_dark);
            }
        } else {
            CommonUtils.Log.d(LOG_TAG, "initTVButton TV button hide!");
            mHeaderBarButtonTV.setVisible(false);
        }
    }

    /**
     * Opens the renderer selector through the share module, passing whether the item is a licensed
     * file.
     */
    @Override
    protected void onNoTVToPlay() {
        CommonUtils.Log.d(LOG_TAG, "onNoTVToPlay");
        DLNAUtils.invokeSelectorByShareModule(this, 1, isLicensedFile());
    }

    /**
     * A ready TV without a TV button press just before it is treated as a three-finger trigger,
     * which checkMirrorMode passes on as skipping a dialog. The press flag is consumed here.
     */
    @Override
    protected void onTVReadyToPlay() {
        boolean triggerred3Finger = !tvButtonPressed;
        tvButtonPressed = false;
        CommonUtils.Log.d(LOG_TAG, "onTVReadyToPlay: if triggerred by 3 Finger: ["+triggerred3Finger+"]");
        if (!checkMirrorMode(triggerred3Finger)) {
            CommonUtils.Log.d(LOG_TAG, "onTVReadyToPlay: Mirror mode turn off unexpectly!");
        }
    }

    @Override
    protected void onTVOn() {
        CommonUtils.Log.d(LOG_TAG, "onTVOn");
        if (mHeaderBarButtonTV != null) {
            setTVIcon(R.drawable.icon_btn_tv_on_dark);
            invalidateActionbarMenu();
        }
    }

    @Override
    protected void onTVOff() {
        CommonUtils.Log.d(LOG_TAG, "onTVOff");
        if (mHeaderBarButtonTV != null) {
            setTVIcon(R.drawable.icon_btn_tv_rest_dark);
            invalidateActionbarMenu();
        }
    }

    private void setTVIcon(int iconId) {
        CommonUtils.Log.d(LOG_TAG, "setTVIcon");
        if (mHeaderBarButtonTV != null)
            mHeaderBarButtonTV.setIcon(iconId);
    }

    private void invalidateActionbarMenu() {
        CommonUtils.Log.d(LOG_TAG, "invalidateActionbarMenu");
        if (!isAttached()) {
            CommonUtils.Log.d(LOG_TAG, "invalidateActionbarMenu !onAttach(), not invalidate menu!");
            return;
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected void onReadyDongleFound() {
        CommonUtils.Log.d(LOG_TAG, "onReadyDongleFound");
        if (mHeaderBarButtonTV != null) {
            CommonUtils.Log.d(LOG_TAG, "TV Button show!");
            mHeaderBarButtonTV.setVisible(true);

            if (DLNAUtils.isTVOn(mContext)) {
                setTVIcon(R.drawable.icon_btn_tv_on_dark);
            }
            else {
                setTVIcon(R.drawable.icon_btn_tv_rest_dark);
            }
            invalidateActionbarMenu();
        }
    }

    @Override
    protected void onNoReadyDongle() {
        CommonUtils.Log.d(LOG_TAG, "onNoReadyDongle");
        if (mHeaderBarButtonTV != null) {
            CommonUtils.Log.d(LOG_TAG, "TV Button hide!");
            mHeaderBarButtonTV.setVisible(false);
            invalidateActionbarMenu();
        }
    }

    /**
     * Remembers whether this TV button click leads to onTVReadyToPlay. Result 1 sets the flag, 0
     * and 2 clear it, and any other result leaves it unchanged.
     */
    @Override
    protected void onMenuTVOnOff() {
        switch (DLNAUtils.clickTVButton(mContext)) {
            case 1:
                tvButtonPressed = true;
                break;
            case 0:
                tvButtonPressed = false;
                break;
            case 2:
                tvButtonPressed = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMenuClose() {
        if (mPlayerFgm instanceof DMCFgm) {
            CommonUtils.Log.d(LOG_TAG, "close DMC");
            ((DMCFgm) mPlayerFgm).closeDMC();
        }
    }

    @Override
    public void onMenuOutput() {
        DLNAUtils.invokeSelector(this, 1, isLicensedFile());
    }

    /**
     * When mirror mode is on, starts output (thread-checked, without restart) and returns true.
     */
    private boolean checkMirrorMode(){
        return checkMirrorMode(false);
    }

    private boolean checkMirrorMode(boolean bSkipShowDialogIfVdi) {
        CommonUtils.Log.d(LOG_TAG, "========= checkMirrorMode ==========");
        Context context = mContext;
        boolean isMirrorMode = DLNAUtils.isMirrorMode(context);
        if (isMirrorMode) {
            CommonUtils.Log.d(LOG_TAG, "call output in check mirror, threeFinger=" + bSkipShowDialogIfVdi);
            outputThreadCheck(bSkipShowDialogIfVdi, false);
        }
        CommonUtils.Log.d(LOG_TAG, String.format("result<%b> ", isMirrorMode));
        return isMirrorMode;
    }

    final private void outputThreadCheck(boolean bSkipShowDialog, boolean restart) {
        if (Thread.currentThread().getId() != 1) {
            postOutput(bSkipShowDialog, restart);
        }
        else {
            output(bSkipShowDialog, restart);
        }
    }

    /**
     * Sends the current item to DLNA. It stops when the item is not playable, when a DMC is
     * already shown and restart is false, or when a licensed file has not reached the minimum
     * size; in that last case a shown DMC is closed. Otherwise it switches the container to the
     * DMC and outputs now or, if isAllowPlayState refuses, sets outputWhenPlayStateReady so a
     * later check performs the output.
     */
    private synchronized void output(boolean bSkipShowDialogIfVdi, boolean restart) {
        DISPLAY_MODE currentMode = getVideoMode();
        CommonUtils.Log.i(LOG_TAG, "currDisplayMode= " + currentMode);

        if (mIsPlayable == false) {
            CommonUtils.Log.d(LOG_TAG, "file cannot output , mIsPlayable = " + mIsPlayable);
            return;
        }

        if (currentMode == DISPLAY_MODE.DLNA_PLAY && !restart) {
            return;
        }

        // DRM file precheck by file size
        if (isLicensedFile()) {
            CommonUtils.Log.d(LOG_TAG, "output precheck Own file size!");
            if (isMinFileSizeForPlaybackReached() == false) {
                CommonUtils.Log.e(LOG_TAG, "cannot output, due to file size is not over min size to play");

                if (currentMode == DISPLAY_MODE.DLNA_PLAY) {
                    CommonUtils.Log.d(LOG_TAG, "close DMC due to DRM file (too small) not available");
                    ((DMCFgm) mPlayerFgm).closeDMC();
                }
                return;
            }
        }

        showDMC();

        if (!isAllowPlayState()) {
            CommonUtils.Log.d(LOG_TAG, "call output When ready: " + !isAllowPlayState());
            outputWhenPlayStateReady = true;
        } else {
            output(bSkipShowDialogIfVdi);
        }
    }

    /**
     * Builds the output and hands it to the DMC fragment. prepareOutputBundle gives null when
     * nothing can be output, and a shown DMC is closed. It gives an empty bundle while a fuse path
     * is still being resolved, and this call returns until mFusePathHandler calls output again.
     * Otherwise the bundle is filled.
     */
    synchronized private void output(boolean bSkipShowDialogIfVdi) {
        CommonUtils.Log.d(LOG_TAG, "output is Called ,threeFinger:" + bSkipShowDialogIfVdi);
        if (!isAllowPlayState()) {
            CommonUtils.Log.e(LOG_TAG, "in output ,not ready: " + !isAllowPlayState());
        } else {
            Bundle bundle = prepareOutputBundle();

            if (bundle == null) {
                CommonUtils.Log.d(LOG_TAG, "outputBundle == null , return from output");
                if (getVideoMode() == DISPLAY_MODE.DLNA_PLAY) {
                    ((DMCFgm) mPlayerFgm).closeDMC();
                }
                return;
            }

            if (bundle.isEmpty()) {
                CommonUtils.Log.d(LOG_TAG, "outputBundle is empty ,it seems getting fusePath");
                return;
            }

            CommonUtils.Log.i(LOG_TAG, "outputBundle: " + CommonUtils.parseBundleInfo(bundle));
            if (TextUtils.isEmpty(bundle.getString("file"))) {
                CommonUtils.Log.d(LOG_TAG, "path is empty ,stop output ,and stop DMC");
                if (getVideoMode() == DISPLAY_MODE.DLNA_PLAY) {
                    ((DMCFgm) mPlayerFgm).closeDMC();
                }
                return;
            }

            if (getVideoMode() != DISPLAY_MODE.DLNA_PLAY) {
                CommonUtils.Log.e(LOG_TAG, "in output, set data source cannot find DMC view");
                return;
            }

            DMCFgm dmcFgm = (DMCFgm)mPlayerFgm;

            // The notification's pending intent reopens the page with the keys that prepare() and
            // prepareOutputBundle read back: KEY_OUTPUT_PATH, KEY_ITEM_ID and video_type.
            Intent intent = new Intent(getDMCAction());
            intent.putExtra("KEY_ITEM_ID", mItemID);
            intent.putExtra("KEY_OUTPUT_PATH", bundle.getString("file",""));
            intent.putExtra("KEY_ITEM_TITLE", bundle.getString("title",""));
            intent.putExtra("KEY_PRELOAD_COVER", bundle.getString("cover_path",""));
            intent.putExtra("video_type", bundle.getInt("video_type", -1));

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            CommonUtils.Log.d(LOG_TAG, "pendingIntent for Notification : " + pendingIntent);

            DLNAStatusBarData mStatusBarData = new DLNAStatusBarData();
            mStatusBarData.setContentIntent(pendingIntent);
            mStatusBarData.setFilterType(4);
            mStatusBarData.setAppName("HTC_WATCH");
            mStatusBarData.setControllerName(mContext.getString(R.string.mirror_dmr_searching_timeout_title));

            dmcFgm.setDLNAStatusBar(mStatusBarData);

            // getRender consumes the stored renderer, so each selection is sent only once.
            String dmr = getRender();
            if(!TextUtils.isEmpty(dmr)) {
                CommonUtils.Log.i(LOG_TAG, "call DMC with DMR id: " + dmr);
                dmcFgm.setRendererID(dmr);
            }

            DLNAPushMediaInfo dmcInfo = new DLNAPushMediaInfo();
            String movieFile = DLNAUtils.decodeURL(bundle.getString("file"));
            dmcInfo.setMediaFilePath(movieFile);
            dmcInfo.setTitle(bundle.getString("title"));
            dmcInfo.setThumbFilePath(bundle.getString("thumbnail_path"));


            Uri coverPath = Uri.parse(bundle.getString("cover_path", ""));
            Uri thumbnailPath = Uri.parse(bundle.getString("thumbnail_path", ""));

            CommonUtils.Log.d(LOG_TAG, "coverUri = " + coverPath + " ,thumbnailUri " + thumbnailPath);

            // Uses the video_type set by prepareOutputBundle. 0 is a licensed file, with fuse
            // metadata and sizes. 1 is a stream, with the cover. 2 is a preload file, with sizes
            // and the thumbnail, and fuse metadata only for eny files.
            int videoType = bundle.getInt("video_type");

            switch(videoType)
            {
                case 0:
                    //output own video
                    CommonUtils.Log.d(LOG_TAG, "================protected file output================");
                    String fusePath = bundle.getString("fuse_path");
                    dmcInfo.setMetaDataFilePath(fusePath);
                    dmcInfo.setTotalFileSize(bundle.getLong("max_file_size"));
                    dmcInfo.setDownloadedSize(bundle.getLong("downloaded_size"));

                    dmcFgm.setThumbNailSource(coverPath);
                    break;

                case 1:
                    CommonUtils.Log.d(LOG_TAG, "================streaming output================");
                    dmcFgm.setThumbNailSource(coverPath);
                    break;

                case 2:
                    CommonUtils.Log.d(LOG_TAG, "================local output================");
                    if(bundle.getString("file","").endsWith("eny")) {
                        dmcInfo.setMetaDataFilePath(bundle.getString("fuse_path"));
                        CommonUtils.Log.d(LOG_TAG, "preloadMovie: set fusePath=" + bundle.getString("fuse_path"));
                    }
                    dmcInfo.setTotalFileSize(bundle.getLong("max_file_size"));
                    dmcInfo.setDownloadedSize(bundle.getLong("downloaded_size"));

                    dmcFgm.setThumbNailSource(thumbnailPath);
                    break;

                default:
                    CommonUtils.Log.d(LOG_TAG, "output info fault: " + bundle.getInt("video_type"));
                    break;
            }

            // Once the data source is set, auto-play and the back flag are cleared, the button
            // turns to play and any download resumes. Licensed playback is recorded, and the
            // bundle is cached so a reopened page can match it.
            dmcFgm.setDataSource(dmcInfo);
            mAutoPlay = false;
            mPressBackKeyWhenDLNA = false;
            updateButtonMode(DETAIL_BTN_PLAY);

            resumeDownloading();

            if(mActivity != null && isLicensedFile()) {
                Utils.writeLastPlayBackInfo(mActivity, getVerifyUserID(), mItemID, mUserLicenseId);
            }

            storeDLNAInfo(bundle);
        }
    }

    /**
     * The local player stops before the DMC fragment replaces it.
     */
    private void showDMC() {
        CommonUtils.Log.d(LOG_TAG, "showDMC()");
        stopWatchPlayer(false);
        setVideoFgm(DISPLAY_MODE.DLNA_PLAY);
        dismissMyDialog(DIALOG_LOADING);
        viewVisibility();
    }

    /**
     * Resets all DLNA state, including preference slot 0, then returns to a local player.
     */
    private void stopDMC() {
        CommonUtils.Log.i(LOG_TAG, "switch DMC view to other view.");
        mPressBackKeyWhenDLNA = false;
        isDLNAPlaying = false;
        mActionBarPrimText = null;
        mActionBarSecText = null;
        mCachedDLNAItem = null;


        PreferenceUtil.removePref(mContext, 0);

        setVideoFgm(DISPLAY_MODE.LOCAL_PLAY);
        viewVisibility();

        if (isFinishLoadingInfo() == true) {
            refreshPlayButtonState();
        }
    }

    /**
     * Resolves a fuse path for filePath. A helper result of 0 or 3 gives the path at once and
     * releases the helper. Any other result starts an asynchronous getLicense that reports to
     * handler, and null is returned, which prepareOutputBundle turns into an empty bundle. The
     * helper stays alive until that handler releases it.
     */
    private String getFusePath(Context context, Handler handler, String filePath, int licenseID) {
        mDxDrmHelper = new DxDRMHelper();
        DxDRMHelper.DxDRMHelperResult result = new DxDRMHelper.DxDRMHelperResult();
        String fusePath = null;

        if (mDxDrmHelper != null && result != null) {
            mDxDrmHelper.getFusePathByPath(filePath, result);

            switch (result.RESULT) {
                case 0:
                case 3:
                    // get the valid license
                    fusePath = result.FUSE_PATH;
                    releaseDRMHelper();
                    break;
                default:
                    break;
            }

            if (fusePath==null) {
                CommonUtils.Log.d(LOG_TAG, "call getLicense ,filePath: " + filePath + " ,now fusePath: " + fusePath);
                mDxDrmHelper.getLicense(context, filePath, handler, licenseID);
            }
        }
        else {
            CommonUtils.Log.d(LOG_TAG, "getFusePath() mDxDrmHelper or mDxDrmResult is null!");
        }

        return fusePath;
    }

    private void releaseDRMHelper() {
        if (mDxDrmHelper != null) {
            mDxDrmHelper.terminate();
            mDxDrmHelper = null;
        }
    }

    /**
     * Request code 1 carries the chosen renderer in the DMR extra. The renderer is stored and
     * output with restart, unless the page is paused; then onResume does it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CommonUtils.Log.d(LOG_TAG, String.format("DualPanelCarouselFgmHelper onActivityResult<%d,%d>  ", requestCode, resultCode));
        switch(requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String render = intent.getStringExtra("DMR");
                    if (render != null) {
                        CommonUtils.Log.d(LOG_TAG, "onActivityResult ,output " + render);
                        setRender(render);
                        outputFromSelectPlayer();
                    }
                    else {
                        CommonUtils.Log.d(LOG_TAG, "onActivityResult ,this case should not happen" + render);
                    }
                }
                break;
            case 2:
                CommonUtils.Log.d(LOG_TAG, "onActivityResult ,this case should not happen");
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Fetches the licensed file again when the license check is done, the download manager is
     * connected and the file is not complete on the device.
     */
    private void resumeDownloading() {
        CommonUtils.Log.d(LOG_TAG, "resumeDownloading!");
        if (mIsFinishCheckUserLicense && isLicensedFile()) {
            File file = getFile();

            if (app_debug_flag && CommonUtils.toBool(file)) {
                CommonUtils.Log.d(LOG_TAG, String.format("path<%s> file<%s> size<%d>",
                    CommonUtils.NULLSTR(file.getAbsolutePath()),
                    CommonUtils.NULLSTR(file),
                    CommonUtils.toBool(file) ? file.length() : 0));
            }

            boolean fileFullyDownloadOnDevice = com.dalbevio.sdjcore.MiscUtils.isFileFullyDownloaded(file);
            CommonUtils.Log.d(LOG_TAG, "mItemID = " + mItemID + "\tmUserLicenseId=" + mUserLicenseId + "\tfileFullyDownloadOnDevice=" + fileFullyDownloadOnDevice);

            if (mItem!=null && mDownloadManager.isConnected() && !fileFullyDownloadOnDevice) {
                startGetFile(mItemID, mUserLicenseId, mItem.getTitle(), RemoteImageView.buildCachePath(mContext, mItem.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry())));
            }
        }
    }

    /**
     * Starts the local player once per start: mStartWatchPlayerViewFlag blocks repeats until
     * stopWatchPlayer clears it. Licensed and preload files also start a background fuse path
     * lookup, record the access time and play at once only when auto-playing. Other paths are
     * URL-decoded and wait for the play button.
     */
    private void startWatchPlayer(String path, String title, int itemId, int userLicenseID) {
        CommonUtils.Log.i(LOG_TAG, "---playMedia path(" + path + ") mAutoPlay:" + mAutoPlay + " mStartWatchPlayerViewFlag: " + mStartWatchPlayerViewFlag);

        if (mStartWatchPlayerViewFlag == true) {
            return ;
        }

        setVideoFgm(DISPLAY_MODE.LOCAL_PLAY);
        if (mPlayerFgm == null) {
            CommonUtils.Log.d(LOG_TAG, "mPlayerFgm= " + mPlayerFgm);
            return;
        }

        Bundle bundle = new Bundle();
        if (isLicensedFile() || isPreloadedFile()) {
            getFusePathThread(getFilePath());
            bundle.putString("title", title);
            bundle.putString("file", path);
            bundle.putInt("user_license",userLicenseID);
            bundle.putInt("item_id", itemId);
            String userId = getVerifyUserID();
            bundle.putString("user_id", userId);
            ItemUtil.setLastAccessedTime(itemId, userLicenseID, userId, mContext);
            bundle.putBoolean("play_right_now", mAutoPlay);
        }
        else {
            bundle.putString("title", title);
            bundle.putString("file", DLNAUtils.decodeURL(path));
            bundle.putBoolean("play_right_now", false);
        }

        if (app_debug_flag) {
            CommonUtils.Log.d(LOG_TAG, "WatchPlayer setDataSource " + CommonUtils.parseBundleInfo(bundle));
        }

        ((WatchVideoFgm)mPlayerFgm).start(bundle);
        mAutoPlay = false;
        mStartWatchPlayerViewFlag = true;
        viewVisibility();
    }

    /**
     * bPause keeps mPlayerOnStartFlag, so a pause does not count as the end of playback. The
     * prepared and started flags are reset in every case.
     */
    final private void stopWatchPlayer(boolean bPause) {
        CommonUtils.printMessage(LOG_TAG, "stopWatchPlayer");
        mPlayerPreparedCompleted = false;
        mStartWatchPlayerViewFlag = false;
        if(!bPause) {
            mPlayerOnStartFlag = false;
        }

        if (mPlayerFgm instanceof WatchVideoFgm) {
            ((WatchVideoFgm)mPlayerFgm).stop();
        }
        else {
            CommonUtils.Log.d(LOG_TAG, "mPlayerFgm = null");
        }
    }

    /**
     * Assembles what output sends: title, file, license, cover and sizes, with video_type 0 for a
     * licensed file, 2 for a preload file and 1 for the online trailer. A local file with a known
     * license id also needs a fuse path; when neither mFusePath nor getFusePath yields one, an
     * empty bundle is returned. A null item, an item without a title, or an empty file path gives
     * null.
     */
    private Bundle prepareOutputBundle() {
        CommonUtils.Log.d(LOG_TAG, "prepareOutputBundle()");
        Bundle bundle = null;

        if (mItem == null || TextUtils.isEmpty(mItem.getTitle())) {
            CommonUtils.Log.d(LOG_TAG, "mItem is not availble " + mItem);
            return null;
        }

        bundle = new Bundle();
        if(isLicensedFile()) {
            CommonUtils.Log.d(LOG_TAG, "prepareOutputBundle() Own Playback!");
            File file = getFile();
            String path = (null != file) ? file.getAbsolutePath() : "";
            bundle.putString("title", mItem.getTitle());
            bundle.putString("file", path);
            bundle.putInt("user_license", mUserLicenseId);
            bundle.putInt("item_id", mItemID);
            String imgPath = mItem.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry());
            bundle.putString("thumbnail_path", RemoteImageView.buildCachePath(mContext, imgPath));
            imgPath = mItem.getImageUriByGeometry(Constants.ImageGeometry.LARGE.getGeometry());
            bundle.putString("cover_path", imgPath);
            // The downloaded and total sizes let the DMC handle a partly downloaded file.
            bundle.putLong("downloaded_size", DLNAUtils.getCurrentDownloadedFileSize(path));
            bundle.putLong("max_file_size", DLNAUtils.getTotalFileSize(path));
            bundle.putInt("video_type", 0);
        }
        else if(mItem.getPreloadFile() != null) {
            CommonUtils.Log.d(LOG_TAG, "prepareOutputBundle() Preload File!");
            bundle.putString("title", mItem.getTitle());
            bundle.putString("file", mItem.getPreloadFile());
            // A preload file is complete, so its current size is used for both values.
            long fileSize = DLNAUtils.getCurrentDownloadedFileSize(mItem.getPreloadFile());
            bundle.putLong("max_file_size", fileSize);
            bundle.putLong("downloaded_size", fileSize);
            bundle.putInt("user_license", mUserLicenseId);
            bundle.putInt("item_id", mItemID);
            String imgPath = mItem.getPreloadCover();
            bundle.putString("thumbnail_path", imgPath);
            bundle.putString("cover_path", imgPath);
            bundle.putInt("video_type", 2);
        }
        else {
            String title = mItem.getTitle();
            String uri = mItem.getUriTrailer();
            CommonUtils.Log.d(LOG_TAG, String.format("prepareOutputBundle() onLine trailer! title<%s> url<%s>",
                CommonUtils.NULLSTR(title), CommonUtils.NULLSTR(uri)));
            bundle.putString("title", title);
            bundle.putString("file", uri);
            bundle.putInt("user_license", mUserLicenseId);
            bundle.putInt("item_id", mItem.mId);
            String imgPath = mItem.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry());
            bundle.putString("thumbnail_path", RemoteImageView.buildCachePath(mContext, imgPath));
            imgPath = mItem.getImageUriByGeometry(Constants.ImageGeometry.LARGE.getGeometry());
            bundle.putString("cover_path", imgPath);
            bundle.putInt("video_type", 1);
        }

        //handle fusePath
        String filePath = bundle.getString("file","");
        int licenseId = mUserLicenseId;
        String fusePath = mFusePath;

        CommonUtils.Log.d(LOG_TAG, "fusePath time check: " + fusePath);

        // Streams (paths starting with http) and files without a license id need no fuse path.
        // Example: a licensed file with license id 7 and no cached fuse path calls getFusePath; if
        // that starts a license request, the empty bundle returned below makes output wait.
        if (!TextUtils.isEmpty(filePath) && !filePath.startsWith("http") && licenseId!=-1) {
            if (TextUtils.isEmpty(fusePath)) {
                fusePath = getFusePath(mActivity, mFusePathHandler, filePath, licenseId);
            }

            if (TextUtils.isEmpty(fusePath)) {
                CommonUtils.Log.d(LOG_TAG, "output getFusePath null");
                return new Bundle();
            }

            CommonUtils.Log.d(LOG_TAG, mFusePath+"...output getFusePath: "+fusePath);
            mFusePath = fusePath;
            bundle.putString("fuse_path", fusePath);
        }
        CommonUtils.Log.d(LOG_TAG, "get fusePath end");

        // Prevent outputting a file prepared for a different license id
        if(CommonUtils.toBool(mBundle) && mBundle.getInt("video_type", -1) == 0) {
            String inputFile = mBundle.getString("KEY_OUTPUT_PATH");

            // Example: the page was reopened from a DLNA notification with video_type 0 and path
            // P, while the current license points at file Q. If the cached DLNA item has the same
            // item id, P and its cached fuse path replace Q.
            if(!filePath.equals(inputFile)) {
                CommonUtils.Log.e(LOG_TAG, "outputting fileName is not equal to prepared filename: " + filePath + " bundle: " +inputFile);
                Bundle cachedBundle = getDLNAInfo();
                int fileItemId = ItemUtil.getItemId(mContext, mBundle);

                if (cachedBundle != null && fileItemId==cachedBundle.getInt("item_id")) {
                    bundle.putString("file", inputFile);
                    bundle.putString("fuse_path", cachedBundle.getString("fuse_path"));
                    bundle.putLong("downloaded_size", DLNAUtils.getCurrentDownloadedFileSize(inputFile));
                    bundle.putLong("max_file_size", DLNAUtils.getTotalFileSize(inputFile));
                    bundle.putInt("video_type", 0);
                    CommonUtils.Log.d(LOG_TAG, "reset filePath and fusePath by cached info");
                }
            }
        }

        if (TextUtils.isEmpty(bundle.getString("file"))) {
            return null;
        }

        try {
            // Make the thumbnail readable for the DLNA player
            String thumbnailPath = bundle.getString("thumbnail_path");
            if (!TextUtils.isEmpty(thumbnailPath)) {
                File thumbnailFile = new File(thumbnailPath);

                if (thumbnailFile!=null && thumbnailFile.exists()) {
                    String dirPath = thumbnailFile.getParent();
                    CommonUtils.Log.d(LOG_TAG, new StringBuilder().append("dirPath = ").append(dirPath).toString());
                    if (!TextUtils.isEmpty(dirPath)) {
                        // Mode 711 on the folder lets other users pass through it without listing
                        // it, and 644 on the file lets them read it. Both processes are waited
                        // for, and failures are only logged.
                        Process process = Runtime.getRuntime().exec(new String[] { "chmod", "711", dirPath });
                        int procResultCode = process.waitFor();
                        CommonUtils.Log.d(LOG_TAG, new StringBuilder().append("******chmod dirPath res = ").append(procResultCode).toString());
                    }
                }
            }

            Process process = Runtime.getRuntime().exec(new String[] { "chmod", "644", String.valueOf(thumbnailPath) });
            int procResultCode = process.waitFor();
            CommonUtils.Log.d(LOG_TAG, new StringBuilder().append("******chmod res = ").append(procResultCode).toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Thrown by checkThread in debug mode when layout work runs on a thread other than id 1.
     */
    public class NotUIThreadException extends RuntimeException {
        private static final long serialVersionUID = -759506614322093366L;

        protected NotUIThreadException() { }

        protected NotUIThreadException(String msg) {
            super(msg);
        }
    }

    /**
     * Returns VZW_WARNING_MSG on 3G or 4G when a build-time project flag equals 168, WIFI_REQUIRED
     * when DownloadUtil.canStream refuses, and DENY_LOCAL_PLAY otherwise. onBeforePlay overrides
     * that last value in each of its other branches.
     */
    private WatchPlayerListener.PLAY_PRECHECK precheckStream() {
        boolean is4G = (168 ==HtcBuildFlag.Htc_PROJECT_flag)? true:false;
        WatchPlayerListener.PLAY_PRECHECK ret = WatchPlayerListener.PLAY_PRECHECK.DENY_LOCAL_PLAY;

        if (is4G && (DownloadUtil.is3G(mNetworkAgent) || DownloadUtil.is4G(mNetworkAgent))) {
            ret = WatchPlayerListener.PLAY_PRECHECK.VZW_WARNING_MSG;
        }
        else if (!DownloadUtil.canStream(mNetworkAgent, mStorageAgent)){
            ret = WatchPlayerListener.PLAY_PRECHECK.WIFI_REQUIRED;
        }
        return ret;
    }

    /**
     * Resumes the existing queue entry for the compound id of item and license. Without one it
     * tries a new download for the current license presentation, and with neither it does nothing.
     */
    public void startGetFile(int itemId, int userLicenseId, String itemTitle, String uriPath) {
        long connectionID = MiscUtils.getCompoundID(itemId, userLicenseId);
        QueueItem qi = null;
        if (mDownloadManager != null) {
            qi = mDownloadManager.getQueueItem(connectionID);
        }
        if (qi != null) {
            CommonUtils.Log.d(LOG_TAG, "startGetFile(), call mDownloadManager.startDownload() to resuming download");
            mDownloadManager.startDownload(qi, false);
        } else if (CommonUtils.toBool(mCurrentUlp)) {
            CommonUtils.Log.d(LOG_TAG, "startGetFile(), (qi == null) && (null!=mCurrentUlp), call tryStartDownload()");
            DownloadUtil.tryStartDownload(mCurrentUlp, mProcResultListener, mNetworkAgent, mStorageAgent, mDownloadManager, mActivity);
        }
    }

    /** The last step of the download button's chain: the file of the current licence is queued. */
    @Override
    protected void extendGetFileTaskComplete(IFile file) {
        if (CommonUtils.toBool(mCurrentUlp) && CommonUtils.toBool(mItem)) {
            DownloadUtil.startDownload(mDownloadManager, mContext, mItem, mCurrentUlp, file,
                MiscUtils.getCompoundID(mCurrentUlp.getItemId(), mCurrentUlp.getUserLicenseId()),
                RemoteImageView.buildCachePath(mContext,
                    mItem.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry())),
                mProcResultListener);
        }
        refreshPlayButtonState();
    }

    /**
     * All three loading steps must be done: the item, the license check and the download-manager
     * connection. They can finish in any order, and each refreshes the button if it completes
     * last.
     */
    private boolean isFinishLoadingInfo() {
        CommonUtils.Log.d(LOG_TAG, "mIsFinishGetItem="+mIsFinishGetItem+"\t"+"mDownloadManagerConnected="+mDownloadManagerConnected);
        return mIsFinishGetItem && mIsFinishCheckUserLicense && mDownloadManagerConnected;
    }

    /**
     * Listeners are notified through mHandler only when the mode actually changes.
     */
    public void updateButtonMode(int buttonMode) {
        boolean modeChanged = (mButtonMode != buttonMode);
        mButtonMode = buttonMode;

        if (modeChanged) {
            postNotifyBtnChanged();
        }
    }

    public int getPlayerButtonMode() {
        return mButtonMode;
    }

    public View.OnClickListener getPlayerButtonOnClickListener() {
        return mButtonOnClickListener;
    }

    /**
     * Handles the play button, which callers receive through getPlayerButtonOnClickListener, and
     * the centre download button, dispatching on the view id.
     */
    private class MyButtonOnClickListener implements View.OnClickListener{

        public void onClick(int focusId) {
            CommonUtils.Log.d(LOG_TAG, "onClick : " + focusId);

            switch (focusId) {
                case DETAIL_BTN_PLAY:
                    // While DLNA output or mirror mode is active, play means sending to the
                    // renderer again and leaving the back-pressed state.
                    if (isDlnaOutputting() || DLNAUtils.isMirrorMode(mContext)) {
                        mPressBackKeyWhenDLNA = false;
                        output(false, false);
                        viewVisibilityThreadCheck();
                    }
                    else {
                        if (mPlayerFgm instanceof WatchVideoFgm) {
                            CommonUtils.Log.d(LOG_TAG, "call local play()");
                            ((WatchVideoFgm)mPlayerFgm).play();
                        }
                        else {
                            CommonUtils.Log.d(LOG_TAG, "When press play btn, mPlayerFgm = null / not local play");
                        }
                    }
                    break;
                case DETAIL_BTN_DOWNLOAD:
                    CommonUtils.Log.d(LOG_TAG, "download button clicked");
                    doDownload();
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                onClick(view.getId());
            }
        }

        /**
         * Needs the item, a finished license check and a connected download manager. An existing
         * queue entry is resumed. Otherwise a new download is tried with mShowDlgDuringGetFile
         * set, so the later getFile call shows a loading dialog.
         */
        private void doDownload() {
            CommonUtils.Log.d(LOG_TAG, "user press button: DOWNLOAD");
            if (mItem != null && mIsFinishCheckUserLicense) {
                long compoundID = MiscUtils.getCompoundID(mItemID, mUserLicenseId);
                CommonUtils.Log.d(LOG_TAG, "compound id = " + compoundID);
                // The download manager service must be connected before downloading.
                if (!mDownloadManager.isConnected()) {
                    CommonUtils.Log.d(LOG_TAG, "mDownloadManager is not connected");
                    return;
                }
                QueueItem qi = mDownloadManager.getQueueItem(compoundID);

                if (CommonUtils.toBool(qi)) {
                    CommonUtils.Log.d(LOG_TAG, "startGetFile resuming download");
                    mDownloadManager.startDownload(qi);
                } else if (CommonUtils.toBool(mCurrentUlp)) {
                    CommonUtils.Log.d(LOG_TAG, "null!=mCurrentUlp");
                    mShowDlgDuringGetFile = true;
                    DownloadUtil.tryStartDownload(mCurrentUlp,
                            mProcResultListener, mNetworkAgent,
                            mStorageAgent, mDownloadManager, mActivity);
                } else {
                    CommonUtils.Log.d(LOG_TAG, "QueueItem is null && mCurrentUlp is null when user click download button: " + compoundID);
                }
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "mItem is null / mIsFinishCheckUserLicense(" + mIsFinishCheckUserLicense + ") when user click download button");
            }
        }
    }

    /**
     * True only for an item with positive item and license ids whose license reports valid. A
     * preload eny file sets the license id to 0 and returns false. Otherwise an invalid license
     * clears auto-play, and every failure sets the license id to INVALID_USER_LICENSE_ID and
     * returns false. Several callers invoke it only for these writes.
     */
    private boolean isLicensedFile() {
        boolean hasLicense = false;
        if (mItem == null) {
            CommonUtils.Log.d(LOG_TAG, "in isLicensedFile ,mItem == null, return false");
        } else {
            // Assume that preload eny file is available.
            // No user license and item ID for this case.
            String filePath = mItem.getPreloadFile();
            if (!TextUtils.isEmpty(filePath) && filePath.endsWith("eny")) {
                CommonUtils.Log.d(LOG_TAG, "preload eny file case, reset userLicenseId...");
                mUserLicenseId = 0;
            }
            else {
                if (mUserLicense != null && mItemID > 0 && mUserLicenseId > 0) {
                    /*
                     * Do not check if the file is exist on device.
                     * It will be confirmed by other apis.
                     */
                    boolean valid = mUserLicense.isValid(mContext);
                    CommonUtils.Log.d(LOG_TAG, "mUserLicense.isValid(mContext)=" + valid);
                    if(valid) {
                        return true;
                    }
                    mAutoPlay = false;
                }
                CommonUtils.Log.d(LOG_TAG, "user has no item in library");
                mUserLicenseId = INVALID_USER_LICENSE_ID;
            }
        }
        return hasLicense;
    }

    /**
     * Any non-null preload path counts, the empty string included.
     */
    private boolean isPreloadedFile() {
        boolean isPreloadedFile = mItem != null && mItem.getPreloadFile() != null;
        CommonUtils.Log.d(LOG_TAG, "check preload " + isPreloadedFile);
        return isPreloadedFile;
    }

    private String getVideoPath() {
        String filePath = null;
        if (isLicensedFile()) {
            File file = getFile();
            if (file != null) {
                filePath = file.getAbsolutePath();
            }
        }
        return filePath;
    }

    private String getTrailerPath() {
        return mItem != null ? mItem.getUriTrailer() : null;
    }

    private String getPreloadPath() {
        return mItem != null ? mItem.getPreloadFile() : null;
    }

    /**
     * Outputting means the DMC service already plays this file or the DMC fragment is current. The
     * first case also marks the item playable.
     */
    private boolean isDlnaOutputting() {
        DISPLAY_MODE currentMode = getVideoMode();
        boolean isOutputting = false;

        if(app_debug_flag) {
            CommonUtils.Log.d(LOG_TAG, "isDlnaOutputting: " +
                (isDLNAPlaying || currentMode == DISPLAY_MODE.DLNA_PLAY) +
                " isDLNAPlaying= " + isDLNAPlaying + " currMode= " + currentMode);
        }

        if(isDLNAPlaying) {
            updatePlayable(true);
        }

        if (isDLNAPlaying || currentMode == DISPLAY_MODE.DLNA_PLAY) {
            isOutputting = true;
        }

        return isOutputting;
    }

    private String getFilePath() {
        if (mFilePath == null) {
            prepareFilePath();
        }
        return mFilePath;
    }

    /**
     * Picks the first non-empty value among the licensed file path, the preload path and the
     * trailer URL, or null when all three are empty.
     */
    private void prepareFilePath() {
        String filePath = null;
        filePath = getVideoPath();
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty((filePath = getPreloadPath()))
            && TextUtils.isEmpty((filePath = getTrailerPath()))) {
            mFilePath = null;
        } else {
            mFilePath = filePath;
        }

        CommonUtils.Log.d(LOG_TAG, "prepareFilePath()" + mFilePath);
    }

    /**
     * Asks the DMC service once whether filePath, or the current path when filePath is empty, is
     * being output. Later calls return the cached answer until onPause resets the flag.
     */
    private boolean fetchOutputStatus(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            filePath = getFilePath();
        }

        if (!TextUtils.isEmpty(filePath) && !fetchOutputStatus) {
            isDLNAPlaying = DMCUtil.isFileOutputing(mContext, DLNAUtils.decodeURL(filePath));
            CommonUtils.Log.d(LOG_TAG, "fetch output status : " + isDLNAPlaying + " filePath:"+DLNAUtils.decodeURL(filePath));
            fetchOutputStatus = true;
        }

        return isDLNAPlaying;
    }

    /**
     * False while detached or paused, before loading finishes, or without an item or download
     * manager. When allowed, it first runs a deferred output and then refreshes the cached output
     * status, so callers that only ask also trigger these.
     */
    private boolean isAllowPlayState() {
        boolean isAllow = true;

        if (!isAttached() || mItem == null || mDownloadManager == null || !isFinishLoadingInfo() || wasPaused) {
            CommonUtils.Log.i(LOG_TAG, "!isAllowPlayState : " + !isAttached() + " " + (mItem==null) + " " + (mDownloadManager==null) + " " + (!isFinishLoadingInfo()) + " " + wasPaused);
            isAllow = false;
        }
        else {
            if (outputWhenPlayStateReady) {
                outputWhenPlayStateReady = false;
                CommonUtils.Log.d(LOG_TAG, "call output in isAllowPlayState");
                output(false);
            }
            fetchOutputStatus(null);
        }
        return isAllow;

    }

    private void refreshPlayButtonThreadCheck() {
        if (Thread.currentThread().getId() != 1) {
            postRefreshPlyBtnState();
        }
        else {
            refreshPlayButtonState();
        }
    }

    /**
     * Decides the page's main action. Active DLNA output is re-sent unless back was pressed. A
     * licensed item with child items is not playable, a licensed file with enough bytes goes to
     * the local player, and a smaller one shows the download state. An unlicensed item plays its
     * preload or trailer path, or shows the no-trailer text.
     */
    private void refreshPlayButtonState() {
        CommonUtils.Log.i(LOG_TAG, checkThread()
            + " refreshPlayButtonState-" + !isAttached() + "|"
            + !CommonUtils.toBool(mItem) + "|"
            + !CommonUtils.toBool(mDownloadManager));

        if (!isAllowPlayState()) {
            return;
        }

        if (isDlnaOutputting()) {
            if (mPressBackKeyWhenDLNA == false) {
                output(false, false);
            }
        }
        else if (isLicensedFile()) {
            mNoTrailerView.setVisibility(View.GONE);

            File file = getFile();
            boolean isMinFileSizeReached = ItemUtil.isMinFileSizeForPlaybackReached(mContext, file);
            boolean isFullyDownloadOnDevice = com.dalbevio.sdjcore.MiscUtils.isFileFullyDownloaded(file);

            if (app_debug_flag) {
                CommonUtils.Log.d(LOG_TAG, String.format("path<%s> file<%s> size<%d>",
                    CommonUtils.NULLSTR(getFilePath()),
                    CommonUtils.NULLSTR(file),
                    CommonUtils.toBool(file) ? file.length() : 0)
                    + "mItemID = " + mItemID + "\t"
                    + "mUserLicenseId=" + mUserLicenseId + "\t"
                    + "fileFullyDownloadOnDevice=" + isFullyDownloadOnDevice
                    );
            }

            // The queue entry only matters for an incomplete file with real ids.
            if (!isFullyDownloadOnDevice && mItemID > 0 && mUserLicenseId > 0) {
                mDownloadInfo = mDownloadManager.getQueueItem(MiscUtils.getCompoundID(mItemID, mUserLicenseId));
                CommonUtils.Log.d(LOG_TAG, "mDownloadInfo =" + mDownloadInfo);
            }

            // An item with child ids is treated as a container and is not offered for playback
            // here.
            int[] child = mItem.getChildItemsIds();
            if(CommonUtils.toBool(child) && CommonUtils.toBool(child.length)) {
                CommonUtils.Log.d(LOG_TAG, "licensedFile ,season");
                updatePlayableAndRefreshMenu(false);
            }
            else if(isMinFileSizeReached) {
                CommonUtils.Log.d(LOG_TAG, " - play licensed file");
                String licenseFilePath = (null != file) ? file.getAbsolutePath() : getFilePath();
                readyToPlay(licenseFilePath);
            }
            else {
                CommonUtils.Log.d(LOG_TAG," - file does not reach minimum size");
                showDownload();
            }
        } else {
            String filePath = getFilePath();
            if(!TextUtils.isEmpty(filePath)) {
                CommonUtils.Log.d(LOG_TAG, " - play preload trailer / online trailer");
                readyToPlay(filePath);
            }
            else {
                CommonUtils.Log.d(LOG_TAG, " - cannot play");
                showNone();
            }
        }
        return;
    }

    /**
     * An empty path means there is nothing to play; otherwise the player is started (once) and the
     * play button state is set.
     */
    private void readyToPlay(String path) {
        CommonUtils.Log.d(LOG_TAG, "local player call startWatchPlayer " + path);
        if(TextUtils.isEmpty(path)) {
            showNone();
        }
        else {
            startWatchPlayer(path, mItem.getTitle(), mItemID, mUserLicenseId);
            showPlayBtn();
        }
    }

    /**
     * The button offers play only after the player has prepared. The loading dialog stays while
     * the landscape detail page is visible and the player is not both started and prepared.
     */
    private void showPlayBtn() {
        CommonUtils.Log.d(LOG_TAG, "button - play");
        mNoTrailerView.setVisibility(View.GONE);
        setDownloadProgressViewVisibility(false, 0);
        mCenterDownloadButton.setVisibility(View.GONE);

        if (mPlayerPreparedCompleted) {
            updateButtonMode(DETAIL_BTN_PLAY);
        } else {
            updateButtonMode(DETAIL_BTN_NONE);
        }

        if((mStartWatchPlayerViewFlag && mPlayerPreparedCompleted) || !(
            isLandscapeMode()
            && CommonUtils.isVisible(mCarouselView))) {
            dismissMyDialog(DIALOG_LOADING);
        }
        else {
            showMyDialog(DIALOG_LOADING);
        }

        updatePlayableAndRefreshMenu(true);
    }

    /**
     * Stops local playback and shows one of three things: the downloading or queued text for a
     * queue entry, a wait text while getFile runs, or the download button.
     */
    private void showDownload() {
        CommonUtils.Log.d(LOG_TAG, "button - download/download progress");
        mNoTrailerView.setVisibility(View.GONE);
        stopWatchPlayer(false);
        updatePlayableAndRefreshMenu(false);

        if (CommonUtils.toBool(mDownloadInfo)) {
            QueueItem.State state = mDownloadInfo.getState();
            setDownloadProgressViewVisibility(true,
            (QueueItem.State.DOWNLOADING == state)?
            R.string.download_state_downloading:R.string.download_state_queued);
            mCenterDownloadButton.setVisibility(View.GONE);
            updateButtonMode(DETAIL_BTN_NONE);
        } else {
            if (mGetFileFlag) {
                setDownloadProgressViewVisibility(true, R.string.default_please_wait);
                mCenterDownloadButton.setVisibility(View.GONE);
            }
            else {
                setDownloadProgressViewVisibility(false, 0);
                mCenterDownloadButton.setVisibility(View.VISIBLE);
            }
            updateButtonMode(DETAIL_BTN_DOWNLOAD);
        }
    }

    /**
     * Stops the player and fades the no-trailer text in over 500 ms.
     */
    private void showNone() {
        CommonUtils.Log.d(LOG_TAG, "button - none");
        setDownloadProgressViewVisibility(false, 0);
        mCenterDownloadButton.setVisibility(View.GONE);
        stopWatchPlayer(false);
        Animation fadeIn = new AlphaAnimation(0, 1);
        ((AlphaAnimation)fadeIn).setDuration(500);
        // show no trailer
        mNoTrailerView.setVisibility(View.VISIBLE);
        mNoTrailerView.startAnimation(fadeIn);
        updateButtonMode(DETAIL_BTN_NONE);
        updatePlayableAndRefreshMenu(false);
    }

    public QueueItem getDownloadInfo() {
        return mDownloadInfo;
    }

    public IUserLicense getUserLicense() {
        return mUserLicense;
    }

    @Override
    public int getUserLicenseId() {
        return mUserLicenseId;
    }

    public File getFile() {
        return ItemUtil.getFile(mContext, mItemID, mUserLicenseId);
    }

    public boolean isMinFileSizeForPlaybackReached() {
        return ItemUtil.isMinFileSizeForPlaybackReached(mContext, mItemID, mUserLicenseId);
    }

    public long getFileSize() {
        return ItemUtil.getFileSize(mContext, mItemID, mUserLicenseId);
    }

    /**
     * Action of the intent that the DLNA notification reopens; it is null in this class.
     */
    protected String getDMCAction() {
        return null;
    }

    /**
     * Runs on the UI thread. The license check is marked unfinished first, so the button waits for
     * the new result.
     */
    public void refetchUserLicensePresentations(final boolean shouldDispatchUpdateUI) {
        if (getActivity() == null) {
            CommonUtils.Log.d(LOG_TAG, "refetchUserLicensePresentations, activity is null!");
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsFinishCheckUserLicense = false;
                fetchUserLicensePresentations(shouldDispatchUpdateUI);
            }
        });
    }

    private void postUpdateActionBarText() {
        mHandler.removeMessages(MSG_UPDATE_ACTION_BAR_TEXT);
        mHandler.sendEmptyMessage(MSG_UPDATE_ACTION_BAR_TEXT);
    }

    private void postOnDMCStop() {
        mHandler.removeMessages(MSG_DMC_STOP);
        mHandler.sendEmptyMessage(MSG_DMC_STOP);
    }

    /**
     * Packs the booleans into arg1 and arg2 for mHandler and replaces any pending output request,
     * so only the latest arguments are used.
     */
    final private void postOutput(boolean bSkipDialog, boolean restart) {
        CommonUtils.Log.d(LOG_TAG, "postOutput");
        Message msg = Message.obtain(mHandler, MSG_OUTPUT);
        msg.arg1 = bSkipDialog ? 1 : 0;
        msg.arg2 = restart ? 1 : 0;
        mHandler.removeMessages(MSG_OUTPUT);
        mHandler.sendMessage(msg);
    }

    private void postShowHintMsg() {
        mHandler.removeMessages(MSG_SHOW_HINT_TOASH);
        mHandler.sendEmptyMessage(MSG_SHOW_HINT_TOASH);
    }

    final private void postViewVisibility() {
        CommonUtils.Log.d(LOG_TAG, "postViewVisibility");
        mHandler.removeMessages(MSG_VIEW_VISIBILITY);
        mHandler.sendEmptyMessage(MSG_VIEW_VISIBILITY);
    }

    private void postRefreshPlyBtnState() {
        CommonUtils.Log.d(LOG_TAG, "postRefreshPlyBtnState");
        mHandler.removeMessages(MSG_REFRESH_BTN_STAT);
        mHandler.sendEmptyMessage(MSG_REFRESH_BTN_STAT);
    }

    private void postNotifyBtnChanged() {
        mHandler.removeMessages(MSG_NOTIFY_PLAYBTN_CHANGED);
        mHandler.sendEmptyMessage(MSG_NOTIFY_PLAYBTN_CHANGED);
    }

    /**
     * Asks before a download on the current network. OK reports an accept and Cancel a decline,
     * each as the never-show variant when the checkbox is ticked. Title and labels come from
     * numeric resource ids, and the key listener consumes the close, search and menu keys.
     */
    public void showVzWDownloadDlg(final DownloadUtil.ProcessDecisionListener listner,
                                   final QueueItem qi, final int itemID, final int licenseID, final DownloadUtil.ProcResultListener listener,
                                   final NetworkAgent networkAgent, final StorageAgent storageAgent,
                                   final DownloadManagerClient dlMgr) {
        final View dlgInfo = LayoutInflater.from(mActivity).inflate(R.layout.vzw_4g_download_warning_dialog, null);
        CommonUtils.Log.d(LOG_TAG, "showVzWDownloadDlg");
        HtcAlertDialog mAlert = new HtcAlertDialog.Builder(mActivity)
            .setTitle(getString(33817186))
            .setView(dlgInfo)
            .setPositiveButton(33817298, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    CommonUtils.Log.d(LOG_TAG, "ok btn onClick");
                    boolean bDoNotRemindMe = false;
                    HtcCheckBox chkbox = ((HtcCheckBox) dlgInfo.findViewById(R.id.chkbx));
                    if (chkbox != null) {
                        bDoNotRemindMe = chkbox.isChecked();
                    } else {
                        CommonUtils.Log.w(LOG_TAG, "null chkbx");
                    }
                    // user asked not to be reminded again
                    if (bDoNotRemindMe) {
                        listner.onProcessDecision(
                            QueueItem.ShowMeFlagState.ACCEPT_NEVERSHOW
                            ,qi, itemID, licenseID, listener, networkAgent, storageAgent, dlMgr);
                    } else {
                        listner.onProcessDecision(
                            QueueItem.ShowMeFlagState.ACCEPT_SHOW
                            ,qi, itemID, licenseID, listener, networkAgent, storageAgent, dlMgr);
                    }
                }
            })
            .setNegativeButton(33817223, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    CommonUtils.Log.d(LOG_TAG, "cancel btn onClick");
                    boolean bDoNotRemindMe = false;
                    HtcCheckBox chkbox = ((HtcCheckBox) dlgInfo.findViewById(R.id.chkbx));
                    if (chkbox != null) {
                        bDoNotRemindMe = chkbox.isChecked();
                    } else {
                        CommonUtils.Log.w(LOG_TAG, "null chkbx");
                    }
                    if (bDoNotRemindMe) {
                        listner.onProcessDecision(
                            QueueItem.ShowMeFlagState.DECLINE_NEVERSHOW
                            ,qi, itemID, licenseID, listener, networkAgent, storageAgent, dlMgr);
                    } else {
                        listner.onProcessDecision(
                            QueueItem.ShowMeFlagState.DECLINE_SHOW
                            ,qi, itemID, licenseID, listener, networkAgent, storageAgent, dlMgr);
                    }
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    CommonUtils.Log.d(LOG_TAG, "onKey: " + keyCode + ", evt: " + event);
                    return ((event.getAction() == KeyEvent.ACTION_DOWN
                    || event.getAction() == 128) && (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
                    || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)) ? true
                        : false;
                }
            }).create();

        mAlert.show();
    }

    /**
     * Opens the account options screen for the stored user id. The confirm-user extra is true only
     * when that id exists and updatePwd is set.
     */
    protected void showConfirmationScreen(boolean updatePwd) {
        Intent intent = new Intent(mContext, AuthenticatorAccountOptionsAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("authAccount", getVerifyUserID());
        intent.putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", getVerifyUserID());
        intent.putExtra("com.dalbevio.watch.auth.PARAM_UPDATECREDENTIALS",  false);
        intent.putExtra("com.dalbevio.watch.auth.PARAM_CONFIRMUSER",  isVerifyUserIDAvailable() && updatePwd);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    public boolean isVerifyUserIDAvailable() {
        String userID = AccountPreferenceUtils.getUserId(mContext);

        if(userID == null || userID.isEmpty()) {
            return false;
        }

        return true;
    }

    private boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isPortraitMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Handles back only while a player fills a landscape screen. A DMC is kept but moved behind
     * the detail page through mPressBackKeyWhenDLNA, and a local player is stopped. Returns false
     * elsewhere, so the caller handles back.
     */
    public boolean onHandleBackPressed() {
        boolean handled = false;
        if (isLandscapeMode() && !CommonUtils.isVisible(mCarouselView)) {
            handled = true;
            DISPLAY_MODE current_mode = getVideoMode();

            if (current_mode == DISPLAY_MODE.DLNA_PLAY) {
                CommonUtils.Log.d(LOG_TAG, "on backPressed DLNA");
                mPressBackKeyWhenDLNA = true;
            }
            else if (current_mode == DISPLAY_MODE.LOCAL_PLAY) {
                CommonUtils.Log.d(LOG_TAG, "on backPressed LOCAL");
                mPlayerOnStartFlag = false;
                stopWatchPlayer(false);
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "What's the shit!? on back pressd");
            }

            refreshPlayButtonState();
            viewVisibility();
        }
        return handled;
    }

    /**
     * Changes the fragment's root view visibility only when it differs from the current one; a
     * fragment without a view is skipped.
     */
    public static void showHideFgm(Fragment player, int value) {
        View view;
        int currentValue;
        if(player != null) {
            view = player.getView();
            if(view != null) {
                currentValue = view.getVisibility();

                CommonUtils.Log.d(LOG_TAG, "currentValue: " + currentValue + " new visibility: " + value);
                if(currentValue != value) {
                    CommonUtils.Log.d(LOG_TAG, "set visibility: " + value);
                    view.setVisibility(value);
                }
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "cannot getView");
            }
        }
        else {
            CommonUtils.Log.d(LOG_TAG, "showHideFgm, What? fgm = null?");
        }
    }

    /**
     * Switches the player container. A mode different from the current one hides the old fragment,
     * clears both modes' ready flags and the action bar texts, detaches the old listener and
     * commits a new fragment. The same mode changes nothing. NONE, or a different mode while
     * paused, hides and drops the current fragment without a replacement.
     */
    private void setVideoFgm(DISPLAY_MODE mode) {

        DISPLAY_MODE currentView = getVideoMode();
        CommonUtils.Log.i(LOG_TAG, checkThread() + " setVideoFgm: " + mode + " current: "+ currentView);
        if (!isAttached()) {
            CommonUtils.Log.d(LOG_TAG, "in setVideoFgm ,isAttached=" + isAttached());
            return;
        }

        // Example: paused with a DMC current and LOCAL_PLAY requested, this condition fails, so
        // the DMC is dropped rather than replaced.
        if (mode != DISPLAY_MODE.NONE && (!wasPaused || currentView == mode)) {
            if (currentView != mode) {
                showHideFgm(mPlayerFgm, View.GONE);
                currentView.setViewPreparingStatus(false);
                mode.setViewPreparingStatus(false);
                mActionBarPrimText = null;
                mActionBarSecText = null;

                switch (mode) {
                    case LOCAL_PLAY:
                        isDLNAPlaying = false;
                        mCachedDLNAItem = null;

                        if (mPlayerFgm instanceof DMCFgm) {
                            ((DMCFgm)mPlayerFgm).setOnEventListener(null);
                        }

                        InnerWatchVideoFgm watchVideoFgm = new InnerWatchVideoFgm();
                        watchVideoFgm.setWatchPlayerListener(mWatchPlayerListener);
                        replaceFragment(VIDEO_FRAGMENT_RES_ID, watchVideoFgm);
                        mPlayerFgm = watchVideoFgm;
                        break;

                    case DLNA_PLAY:
                        if (mPlayerFgm instanceof WatchVideoFgm) {
                            ((WatchVideoFgm)mPlayerFgm).setWatchPlayerListener(null);
                        }

                        // A stop posted by the previous DMC must not close the new one.
                        mHandler.removeMessages(MSG_DMC_STOP);
                        InnerDMCFgm dmc = new InnerDMCFgm();
                        dmc.setOnEventListener(mOnDMCListener);
                        replaceFragment(VIDEO_FRAGMENT_RES_ID, dmc);
                        mPlayerFgm = dmc;
                        break;

                    default:
                        CommonUtils.Log.d(LOG_TAG, "should not shows here");
                        break;
                }
            } else {
                CommonUtils.Log.i(LOG_TAG, "It shows the same display");
            }
        }
        else {
            CommonUtils.Log.d(LOG_TAG, "wasPaused:" + wasPaused + " ,switch fragment to NONE");
            if (mPlayerFgm != null) {
                showHideFgm(mPlayerFgm, View.GONE);

                if (mPlayerFgm instanceof DMCFgm) {
                    ((DMCFgm)mPlayerFgm).setOnEventListener(null);
                }
                else if (mPlayerFgm instanceof WatchVideoFgm) {
                    ((WatchVideoFgm)mPlayerFgm).setWatchPlayerListener(null);
                }
                mPlayerFgm = null;
            }
            else {
                CommonUtils.Log.d(LOG_TAG, "cannot got player fgm");
            }
        }
    }

    private String mRender = null;
    private void setRender(String render) {
        CommonUtils.Log.d(LOG_TAG, "setRender " + render);
        mRender = render;
    }

    /**
     * Returns the stored renderer and clears it, so each selection serves one output.
     */
    private String getRender() {
        CommonUtils.Log.d(LOG_TAG, "getRender " + mRender);
        String render = mRender;
        mRender = null;
        return render;
    }

    /**
     * While paused, the output waits for onResume, which uses the renderer still stored.
     */
    private void outputFromSelectPlayer() {
        if(!wasPaused) {
            outputThreadCheck(false, true);
        }
    }

    /**
     * In debug mode, returns a thread tag for logs and throws NotUIThreadException on a thread
     * other than id 1; otherwise returns "-".
     */
    private String checkThread() {
        String str = new String("-");
        if(app_debug_flag) {
            long currThread = Thread.currentThread().getId();
            if(currThread != 1) {
                CommonUtils.Log.e(LOG_TAG, "get SHIT ,currThread: " + currThread);
                throw new NotUIThreadException(
                    "Shit! Who Call setVideoFgm ,viewVisbility or refreshPlayBtn in background thread?");
            }
            str = "[currThread:" + currThread+"]";
        }
        return str;
    }

    /**
     * Key events go only to the local player; with a DMC or no player they are reported as
     * unhandled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandledHeadSetEvent = false;

        if (mPlayerFgm instanceof WatchVideoFgm) {
            isHandledHeadSetEvent = ((WatchVideoFgm)mPlayerFgm).dispatchKeyEvent(event);
        }

        return isHandledHeadSetEvent;
    }

    /**
     * The message text is looked up by resource name at runtime, and a missing text skips the
     * dialog. OK opens the confirmation screen, and the back key is consumed as well, so the
     * dialog is closed only through OK.
     */
    public void showAuthFailDialog() {
        if (mContext==null || !isAttached()) {
            CommonUtils.Log.d(LOG_TAG, "showAuthFailDialog , isAttached()=" + isAttached());
            return;
        }

        Resources res = mContext.getResources();
        String pkgName = mContext.getPackageName();
        String msg = mContext.getString(res.getIdentifier(pkgName + ":string/auth_data_missing", null, null));
        if (TextUtils.isEmpty(msg)) {
            CommonUtils.Log.d(LOG_TAG, "showAuthFailDialog , msg == " + msg);
            return;
        }

        HtcAlertDialog dialog = new HtcAlertDialog.Builder(mActivity)
            .setTitle(getString(33817371))
            .setMessage(msg, 15)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonUtils.Log.d(LOG_TAG, "Prnt ctrl dlg onclick");
                    showConfirmationScreen(true);
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    CommonUtils.Log.d(LOG_TAG, "showAuthFailDialog " + event.getAction());
                    return ((event.getAction() == KeyEvent.ACTION_DOWN
                    || event.getAction() == 128) && (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
                    || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_MENU)) ? true : false;
                }
            }).create();
        dialog.show();
    }

    /**
     * Starts at most one background lookup at a time, only for a local path with a license id and
     * no cached fuse path. The result lands in the volatile mFusePath, where prepareOutputBundle
     * picks it up.
     */
    private void getFusePathThread(final String filePath) {
        CommonUtils.Log.d(LOG_TAG, "getFusePathThread, mUserLicenseId: "
            + mUserLicenseId + " fusePath: "+mFusePath+" filePath: "+filePath);

        if (TextUtils.isEmpty(mFusePath) && !gettingFusePath &&
            filePath != null && !filePath.startsWith("http") && mUserLicenseId != -1) {
            gettingFusePath = true;
            CommonUtils.performOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    String fusePath = DLNAUtils.getFusePath(filePath);
                    CommonUtils.Log.d(LOG_TAG, "...getFusePathThread finish, fusePath: "
                        + mFusePath + " result:" + fusePath);
                    mFusePath = fusePath;
                    gettingFusePath = false;
                }
            }, "getFusePathThread");
        }
    }

    private volatile String mFusePath = null;
    private volatile boolean gettingFusePath = false;

    /**
     * Returns 0 without an activity or action bar, or before the bar has a height.
     */
    public static int getActionBarHeight(Activity activity) {
        int actionBarHeight = 0;

        if (CommonUtils.toBool(activity)) {
            ActionBar ab = activity.getActionBar();

            if (ab != null) {
                actionBarHeight = ab.getHeight();
            }
        }

        return actionBarHeight;
    }

    /**
     * Keeps the item in memory and in preference slot 0. loadDLNAItem falls back to the preference
     * when the memory copy is gone, for example in a new instance.
     */
    private void cacheDLNAItem(DLNAItem item) {
        mCachedDLNAItem = item;
        PreferenceUtil.savePref(mContext, 0, item);
    }

    private DLNAItem loadDLNAItem() {
        DLNAItem item = null;

        if(mCachedDLNAItem != null) {
            CommonUtils.Log.d(LOG_TAG, "load DLNAItem by cache obj " + mCachedDLNAItem);
            item = mCachedDLNAItem;
        }
        else {
            CommonUtils.Log.d(LOG_TAG, "load DLNAItem by preference ");
            item = (DLNAItem)PreferenceUtil.loadPref(mContext, 0);
        }

        return item;
    }

    /**
     * Copies the output bundle into a DLNAItem; keys the bundle lacks become null, -1 or an empty
     * renderer id.
     */
    private void storeDLNAInfo(Bundle bundle) {
        if(bundle == null) {
            CommonUtils.Log.d(LOG_TAG, "in prepareDLNAItem ,load bundle = null");
        }
        else {
            DLNAItem item = new DLNAItem();
            item.nItemID = bundle.getInt("item_id", -1);
            item.nLicenseID = bundle.getInt("user_license", -1);
            item.szTitle = bundle.getString("title");
            item.szPath= bundle.getString("file");
            item.szThumbPath = bundle.getString("thumbnail_path");
            item.szCoverPath = bundle.getString("cover_path");
            item.szLaunchAction = bundle.getString("dmc_action");
            item.szFusePath = bundle.getString("fuse_path");
            item.szRenderID = bundle.getString("RenderID", "");

            CommonUtils.Log.d(LOG_TAG, "in storeDLNAItem: " + item);

            cacheDLNAItem(item);
        }
    }

    /**
     * Turns the cached item back into a bundle with the same keys; returns null when nothing is
     * cached.
     */
    private Bundle getDLNAInfo() {
        Bundle bundle = null;

        DLNAItem item = loadDLNAItem();
        if(item == null) {
            CommonUtils.Log.d(LOG_TAG, "item == null");
        }
        else {
            bundle = new Bundle();

            bundle.putInt("item_id", item.nItemID);
            bundle.putInt("user_license", item.nLicenseID);
            bundle.putString("title", item.szTitle);
            bundle.putString("file", item.szPath);
            bundle.putString("thumbnail_path", item.szThumbPath);
            bundle.putString("cover_path", item.szCoverPath);
            bundle.putString("fuse_path", item.szFusePath);
            bundle.putString("RenderID", item.szRenderID);
            bundle.putString("dmc_action", item.szLaunchAction);
        }

        return bundle;
    }

    private DLNAItem mCachedDLNAItem = null;

}

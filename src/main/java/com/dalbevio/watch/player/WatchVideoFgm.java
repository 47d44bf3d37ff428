/*
 * Wraps a video player fragment base class to play three kinds of content, told apart by the file
 * path: DRM-protected local files, local trailers and online trailers. start() stores a bundle in
 * mData, and once onResume has run, loading goes through getFusePathThenSetDataSource. For DRM it
 * resolves a playable path on GetFusePathThread; for the other types it posts the path straight to
 * UIHandler, where setDataSource runs on the main looper. Player events arrive through
 * HtcPlayerEventListenerImpl and drive controller visibility, buffering, retries and error
 * dialogs, while a fake prepared state shows a center play button without loading anything.
 * UIHandler and DialogMgr exist only from onStart to onStop, so most steps check mUIHandler for
 * null.
 */
package com.dalbevio.watch.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.videowidget.videoview.HtcVideoFgm;
import com.htc.videowidget.videoview.IHtcPlayerAPI;
import com.htc.widget.ActionBarContainer;
import com.htc.widget.ActionBarExt;
import com.htc.widget.HtcRimButton;
import com.dalbevio.watch.R;
import com.dalbevio.watch.player.DRM.DxDRMManager;
import com.dalbevio.watch.player.api.WatchPlayerListener;

public class WatchVideoFgm extends HtcVideoFgm {
	private static String TAG = "WatchVideoFgm";

	// definition for Bundle use
	public static final String BUNDLE_USERID = "user_id";
	/**
	 * Keys read by start(); BUNDLE_RENDER is instead read from the renderer-selected event bundle.
	 */
	public static final String BUNDLE_FILENAME = "file";
	public static final String BUNDLE_RENDER = "render";
	public static final String BUNDLE_PLAYRIGHTNOW = "play_right_now";
	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_ITEMID = "item_id";
	public static final String BUNDLE_LICENSEID = "user_license";

	/**
	 * Receives prepare, play, error and stream-state callbacks; every use is null-checked, so
	 * playback still works without one, only silently.
	 */
	private WatchPlayerListener mWatchPlayerListener = null;
	private DxDRMManager mDRMMgr = null;
	/**
	 * Holds the current item (path, ids, flags, duration, OPL value); getVideoType derives the
	 * content type from its filename on each call.
	 */
	private PlayerData mData = new PlayerData();
	private DialogMgr mDialogMgr = null;
	/**
	 * Only registered with the player by setWatchPlayerListener, so no player events are handled
	 * until that method is called.
	 */
	private HtcPlayerEventListenerImpl mEventListener = new HtcPlayerEventListenerImpl();

	/**
	 * Non-null while a DRM path lookup is pending; it acts as a guard so that at most one lookup
	 * thread is started, and is cleared by UIHandler or by the thread's failure paths.
	 */
	private GetFusePathThread mGetFusePathThread = null;
	private UIHandler mUIHandler = null;
	private DRMCallBackHandler mDRMCallBackHandler = null;

	private HtcRimButton mCenterPlayBtn = null;
	private ImageView mBeatsIndicator = null;
	private ActionBarContainer mActionBarContainer = null;

	/**
	 * True while a buffering phase is active (online INFO 701 or the DRM size check); play(),
	 * pause() and touch handling do nothing while it is set.
	 */
	private boolean mbIsBuffering = false;
	/**
	 * File size recorded when a DRM buffering phase starts; -1 means no phase is active, and
	 * checkBufferingDownloadSize uses that to tell its first call from later polls.
	 */
	private long mProgressDownloadSizeStart = -1;
	/**
	 * Wall-clock start of the online retry window; 0 means no window is open, and onEventPrepared
	 * and the timeout branch reset it to 0.
	 */
	private long mlStreamTimeOutStart = 0;
	/**
	 * True only between onResume and onPause; start() loads right away only when it is set,
	 * otherwise onResume picks up the stored data.
	 */
	private boolean mbIsOnResumeExcute = false;
	/**
	 * Set when DRM buffering ends and a reload follows; the next DRM seekTo clears it and skips
	 * the download clamp.
	 */
	private boolean mbIsFirstSeekAfterBuffering = false;

	/**
	 * Used as the dismiss action of error dialogs; it reports code -1 to the listener so the host
	 * can react to the failure.
	 */
	private DialogMgr.DialogCB mErrorCB = new DialogMgr.DialogCB() {
		@Override
		public void onClick() {
			if( mWatchPlayerListener != null ){
				mWatchPlayerListener.onError(-1);
			}
		}
	};

	/**
	 * Dismiss action for timeout and network dialogs; it puts the player back into the fake
	 * prepared state so the center play button can start a new attempt.
	 */
	private DialogMgr.DialogCB mFakePreparedCB = new DialogMgr.DialogCB() {
		@Override
		public void onClick() {
			fakePrepared();
		}
	};

	/**
	 * Derived from the path in getVideoType; UNKNOW means an empty or null path and makes loading
	 * a no-op.
	 */
	private enum VideoType {
		DRM, ONLINE_TRAILER, LOCAL_TRAILER, UNKNOW
	};
	
	/**
	 * Gives readable names to UIHandler message codes, used only for logging; unknown codes map to
	 * "UNKNOW".
	 */
	private String getUIHandlerString(int cmdID)
	{
		String s;
		switch(cmdID)
		{
			case UI_HANDLER_SET_DATA_SOURCE:         s = "UI_HANDLER_SET_DATA_SOURCE";         break;
			case UI_HANDLER_DIALOG_OPL:              s = "UI_HANDLER_DIALOG_OPL";              break;
			case UI_HANDLER_PROGRESS_DIALOG_DISMISS: s = "UI_HANDLER_PROGRESS_DIALOG_DISMISS"; break;
			
			case UI_HANDLER_SHOW_CONTROLLER:         s = "UI_HANDLER_SHOW_CONTROLLER";         break;
			case UI_HANDLER_HIDE_CONTROLLER:         s = "UI_HANDLER_HIDE_CONTROLLER";         break;
			case UI_HANDLER_UPDATE_SECONDARY_PROGRESS: s = "UI_HANDLER_UPDATE_SECONDARY_PROGRESS"; break;
			case UI_HANDLER_CHECK_BUFFERING_END:     s = "UI_HANDLER_CHECK_BUFFERING_END";     break;
			case UI_HANDLER_FAKE_PREPARED:           s = "UI_HANDLER_FAKE_PREPARED";           break;
			case UI_HANDLER_HDMI_CONNECTED:          s = "UI_HANDLER_HDMI_CONNECTED";          break;
			default:                                 s = "UNKNOW";                             break;
		}
		return s;
	}
	
	/**
	 * mDialogMgr is created in onStart, so dialogs shown before that point are skipped by their
	 * null checks, except the network and Vzw dialogs, which create one themselves.
	 */
	public WatchVideoFgm() {
		mDialogMgr = null;
	}
	
	/**
	 * Besides storing the listener, this registers mEventListener with the player, so it must be
	 * called for any event-driven behavior to work.
	 */
	public void setWatchPlayerListener(WatchPlayerListener WatchPlayerListener) {
		Log.d(TAG, "[setWatchPlayerListener] " + WatchPlayerListener);
		mWatchPlayerListener = WatchPlayerListener;
		setOnEventListener(mEventListener);
	}
	
	//-----------------------------------------------------------------------------------------------//
	// life cycle (override)//
	//-----------------------------------------------------------------------------------------------//
	@Override
	public void onCreate(Bundle saveInstanceState) {
		// Sets player properties before the view exists. The same Bundle is reused, so later
		// setProperty calls also carry the keys put earlier. The subtitle default comes from the
		// preference that onActivityResult writes back.
		Log.d(TAG, "[onCreate]");
		super.onCreate(saveInstanceState);
		
		// property setting
		setProperty("TAG_SET_DEFAULT_ENHANCER_AS_HTC51", null);
		Bundle bundle = new Bundle();
		bundle.putBoolean("TAG_DISABLE_AUTO_DLNA", true);
		setProperty("TAG_DISABLE_AUTO_DLNA", bundle);
		boolean showSubtitle = Utils.readSubtitlePerference(getActivity());
		bundle.putBoolean("TAG_SET_DEFAULT_SUBTITLE_SHOW", showSubtitle);
		setProperty("TAG_SET_DEFAULT_SUBTITLE_SHOW", bundle);
		bundle.putBoolean("TAG_CHANGE_SUBTITLE_AS_CLOSE_CAPTION", true);
		setProperty("TAG_CHANGE_SUBTITLE_AS_CLOSE_CAPTION", bundle);
		
		return;
	}
	
	/**
	 * Adds a full-size container, kept above the portrait minibar through its bottom margin, so
	 * that the centered play button is not hidden behind the minibar; this only happens when the
	 * base view is a RelativeLayout, otherwise mCenterPlayBtn stays null. It then disables a fixed
	 * set of controller functions.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView]");
		ViewGroup returnView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		
		if( returnView instanceof RelativeLayout )
		{
			int miniBarHeight = (int)getResources().getDimension(R.dimen.detail_player_portrait_minibar_height);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// create a layout for Big button Play which layout in center view otherwise minibar will block the big button
			RelativeLayout btnContainer = new RelativeLayout(getActivity());
			lp.bottomMargin = miniBarHeight;
			btnContainer.setLayoutParams(lp);
			
			// create Center button
			RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			centerParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			
			mCenterPlayBtn = new HtcRimButton(getActivity());
			mCenterPlayBtn.setLayoutParams(centerParams);
			mCenterPlayBtn.setBackgroundColor(0);
			mCenterPlayBtn.setBackgroundResource(34078804);
			// Hidden at first; onConfigurationChanged makes it visible only while mData waits for
			// a click to prepare.
			mCenterPlayBtn.setVisibility(View.GONE);
			mCenterPlayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through this class's play(), so the click clears the wait-for-click
					// state and starts loading.
					play();
				}
			});
			
			btnContainer.addView(mCenterPlayBtn);
			returnView.addView(btnContainer);
		}
		
		Bundle bundle = new Bundle();
		String tag = "TAG_FORCE_DISABLE_CONTROLLER_FUNCTION";
		

		// Each call sends one function id under the same key, overwriting the previous int in the
		// reused bundle, so six separate properties are applied in turn.
		bundle.putInt(tag, 3);
		setProperty(tag, bundle);
		bundle.putInt(tag, 5);
		setProperty(tag, bundle);
		bundle.putInt(tag, 6);
		setProperty(tag, bundle);
		bundle.putInt(tag, 8);
		setProperty(tag, bundle);
		bundle.putInt(tag, 11);
		setProperty(tag, bundle);
		bundle.putInt(tag, 12);
		setProperty(tag, bundle);
		
		return returnView;
	}

	/**
	 * A fresh UIHandler and DialogMgr are built on each start because onStop discards them. The
	 * indicator view is added before super.onStart.
	 */
	@Override
	public void onStart() {
		Log.d(TAG, "[onStart]");
		
		mUIHandler = new UIHandler();
		mDialogMgr = new DialogMgr();
		
		initBeatsIndicator();
		super.onStart();
		return;
	}
	
	/**
	 * Recomputes orientation from the display rotation and replays it through
	 * onConfigurationChanged so that the controller mode and center button match the screen after
	 * resume. If start() already stored a path while the fragment was not resumed, loading begins
	 * here.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "[onResume]");
		super.onResume();
		Configuration config = new Configuration();
		config.orientation = isPortail() ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
		onConfigurationChanged(config);
		
		if( mData.getFilename() != null && mData.getFilename().length() > 0 ){
			// An online trailer that should not play immediately gets only a fake prepare, so no
			// network load happens until the user presses play.
			if( getVideoType() == VideoType.ONLINE_TRAILER && !mData.getPlayAfterPrepared() ){
				fakePrepared();
			}
			else{
				getFusePathThenSetDataSource();
			}
		}
		
		mbIsOnResumeExcute = true;
		return;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "[onPause]");
		super.onPause();
		// Playback data is cleared on pause and mbIsOnResumeExcute drops, so a later start() only
		// stores data until the next onResume.
		mData.clear();
		mbIsOnResumeExcute = false;
		return;
	}

	/**
	 * Tears down in reverse of onStart. The lookup thread is only dereferenced, not stopped; its
	 * run() sees mUIHandler as null and returns without posting. Removing all queued messages
	 * keeps delayed controller, buffering and progress work from running after stop.
	 */
	@Override
	public void onStop() {
		Log.d(TAG, "[onStop]");
		hideWaitingCursor();
		mbIsBuffering = false;
		if( mGetFusePathThread != null){ mGetFusePathThread = null; }
		if( mUIHandler != null ){ mUIHandler.removeAllMsg(); mUIHandler = null; }
		if( mDRMCallBackHandler != null ){ mDRMCallBackHandler.removeAllMsg(); mDRMCallBackHandler = null; }
		deInitBeatsIndicator();
		
		super.onStop();
		return;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[onDestroy]");
		super.onDestroy();
		return;
	}

	/**
	 * After the request with code 100 returns, the player's current subtitle-show property is
	 * saved as the preference that onCreate reads next time.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if( requestCode == 100 ){
			Bundle bundle = getProperty("TAG_SET_DEFAULT_SUBTITLE_SHOW");
			if( bundle != null ){
				Utils.writeSubtitlePerference(getActivity(), bundle.getBoolean("TAG_SET_DEFAULT_SUBTITLE_SHOW", false));
			}
		}
		return;
	}

	/**
	 * Pending show/hide messages are removed first so that only the decision made here takes
	 * effect. Portrait uses controller mode 601 and always shows the controller. Other
	 * orientations use 602 and hide it while waiting for a click or in state 2; otherwise they
	 * show it.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.d(TAG, "[onConfigurationChanged], orientation = " + config.orientation);
		
		// The options menu depends on orientation (see onPrepareOptionsMenu), so it is rebuilt on
		// every change.
		getActivity().invalidateOptionsMenu();
		super.onConfigurationChanged(config);
		
		if( mUIHandler != null ) {
			mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
			mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
		}
		
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setControllerMode(601);
			if( mData.getDoPreparedWhenClickPlayBtn() && mCenterPlayBtn != null ){
				mCenterPlayBtn.setVisibility(View.VISIBLE);
			}
			if( mUIHandler != null ){
				mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
			}
		}
		else {
			setControllerMode(602);
			if(mData.getDoPreparedWhenClickPlayBtn()) {
				if(mCenterPlayBtn != null) {
					mCenterPlayBtn.setVisibility(View.VISIBLE);
				}
				if(mUIHandler != null) {
					mUIHandler.sendEmptyMessage(UI_HANDLER_HIDE_CONTROLLER);
				}
			}
			else {
				if( mCenterPlayBtn != null ){
					mCenterPlayBtn.setVisibility(View.GONE);
				}
				if( mUIHandler != null ){
					if( getState() == 2 ){
						mUIHandler.sendEmptyMessage(UI_HANDLER_HIDE_CONTROLLER);
					}
					else{
						mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
					}
				}
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "[onOptionsItemSelected]");
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The base menu is prepared only when the display rotation is not portrait, so portrait leaves
	 * the menu as it is.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "[onPrepareOptionsMenu]");
		if ( !isPortail() ) {
			super.onPrepareOptionsMenu(menu);
		}
	}

	//-----------------------------------------------------------------------------------------------//
	// method
	//-----------------------------------------------------------------------------------------------//
	private void showOPLDialog() {
		// Shown when the DRM item's OPL value fails Utils.checkOPL; it has no dismiss callback, so
		// closing it reports nothing to the listener.
		Log.d(TAG, "[showOPLDialog]");
		if( getActivity() != null ){
			String body = getActivity().getString(R.string.hdmi_video_no_support);
			showMediaPlayerErrorDialog(body, null);
		}
		return;
	}
	
	/**
	 * Shared path for every error dialog: it releases DRM first, then dismisses any progress
	 * dialog, and shows one OK button whose click runs cb (null means nothing happens).
	 */
	private void showMediaPlayerErrorDialog(String body, DialogMgr.DialogCB cb)
	{
		Log.d(TAG, "[showMediaPlayerErrorDialog], message = " + body);
		if( mDRMMgr != null ){
			mDRMMgr.deInitDrm();
		}
		dismissProgressDialog();
		if( mDialogMgr != null && getActivity() != null ){
			mDialogMgr.create1ButtonDialog(getActivity(), 
				R.string.player_dialog_title_file_corrupt,
				body,
				android.R.string.ok, cb );
		}
	}
	
	private void dismissProgressDialog() {
		Log.d(TAG, "[dismissProgressDialog]");
		if( mDialogMgr != null )
			mDialogMgr.dismissProgressDialog();
		return;
	}

	/**
	 * Decision order: ignored while buffering; a wait-for-click item is loaded (fakePrepared
	 * already set instant play, so onEventPrepared starts it); with no playback state (outside
	 * 1..6) it sets instant play and loads; otherwise online content resumes directly, while local
	 * and DRM content ask the listener first.
	 */
	@Override
	public void play() {
		Log.i(TAG, "[play]");

		if( mbIsBuffering ){
			return;
		}
		
		if( mCenterPlayBtn != null ){
			mCenterPlayBtn.setVisibility(View.GONE);
		}
		
		if( mData.getDoPreparedWhenClickPlayBtn() ){
			mData.setDoPreparedWhenClickPlayBtn(false);
			getFusePathThenSetDataSource();
		}
		else if( !isPlaybackExist() ){
			setInstentPlayFlag(true);
			getFusePathThenSetDataSource();
		}
		else{			
			if ( getVideoType() == VideoType.ONLINE_TRAILER ){
				doSuperPlay();
			}
			else { // for LOCAL_TRAILER and DRM
				// Without a listener the precheck defaults to allowing local play.
				WatchPlayerListener.PLAY_PRECHECK canPlay = WatchPlayerListener.PLAY_PRECHECK.ALLOW_LOCAL_PLAY;
				if( mWatchPlayerListener != null ){
					canPlay = mWatchPlayerListener.onBeforePlay();
				}
				
				Log.d(TAG, "play() flag of onBeforePlay is " + canPlay);
				
				if( canPlay == WatchPlayerListener.PLAY_PRECHECK.ALLOW_LOCAL_PLAY || canPlay == WatchPlayerListener.PLAY_PRECHECK.ALLOW_LOCAL_PLAY_WITH_ANIM){
					doSuperPlay();
				}
				
				// For DRM the last playback info is written whatever the precheck returned.
				if( getActivity() != null && mData != null && getVideoType() == VideoType.DRM ){
					Utils.writeLastPlayBackInfo(getActivity(), mData.getUserAccount(), mData.getItemId(), mData.getUserLicenseId());
				}
			}
		}
	}
	
	/**
	 * The listener's onStart is sent after the base play call has been made.
	 */
	private void doSuperPlay()
	{
		super.play();
		if( mWatchPlayerListener != null ){
			mWatchPlayerListener.onStart();
		}
	}

	@Override
	public void pause() {
		Log.i(TAG, "[pause]");
		// Pause requests made during buffering are dropped so they do not interfere with the
		// reload that ends buffering.
		if( !mbIsBuffering ){
			super.pause();
		}
	}

	/**
	 * For DRM content, a seek is clamped to the downloaded part unless it is the first seek after
	 * a buffering reload. It is dropped when the clamped position is below both the request and
	 * the current position. Example: request 60000, current 30000, clamp 20000 is dropped; clamp
	 * 40000 seeks to 40000.
	 */
	@Override
	public void seekTo(int nPos) {
		Log.i(TAG, "[seekTo], nPos = " + nPos + ", mbIsFirstSeekAfterBuffering = " + mbIsFirstSeekAfterBuffering);
		final int nSeekPos = nPos;
		
		if( getVideoType() == VideoType.DRM ){
			
			if( mbIsFirstSeekAfterBuffering ){
				mbIsFirstSeekAfterBuffering = false;
			}
			else{
				String path = mData.getFilename();
				int duration = getDuration();
				int currentPos = getCurrentPosition();
				
				if( path != null && path.length() > 0 && duration > 0 ){
					nPos = ProgressDownloadChecker.getMaxSeekPosition( mData.getFilename(), duration, nPos );
				}
				
				Log.d(TAG, "***** DRM content *****");
				Log.d(TAG, "* path =" + path);
				Log.d(TAG, "* duration =" + duration);
				Log.d(TAG, "* currentPos =" + currentPos);
				Log.d(TAG, "* fixPos =" + nPos);
				Log.d(TAG, "* nPos =" + nSeekPos);
				Log.d(TAG, "***********************");
				
				if( nPos < nSeekPos && nPos < currentPos ){
					return;
				}
			}
		}
		super.seekTo(nPos);
	}

	/**
	 * A null bundle does nothing, and the same filename as the stored one is ignored so a repeated
	 * start does not reload. Missing ints default to 0, the user id to "", and BUNDLE_PLAYRIGHTNOW
	 * to true. OPL and duration are reset for the new item.
	 */
	public void start(Bundle bundle) {
		Log.i(TAG, "[start]");
		
		if( bundle != null ){
			if( mData != null && mData.getFilename() != null && mData.getFilename().equals(bundle.getString(BUNDLE_FILENAME)) ){
				Log.w(TAG, "ignore start(), because same path");
				return;
			}
			
			if( mData == null ){ 
				mData = new PlayerData();
			}
		
			mData.setUserLicenseId( bundle.getInt(BUNDLE_LICENSEID) );
			mData.setItemId( bundle.getInt(BUNDLE_ITEMID) );
			mData.setUserAccount( bundle.getString(BUNDLE_USERID, "") );
			mData.setFilename( bundle.getString(BUNDLE_FILENAME) );
			mData.setTitle( bundle.getString(BUNDLE_TITLE) );
			mData.setDoPreparedWhenClickPlayBtn( false );
			mData.setOplValue( -1L );
			mData.setDuration( 0 );
			setInstentPlayFlag( bundle.getBoolean(BUNDLE_PLAYRIGHTNOW, true) );
			
			// Only for debug usage
			Log.d(TAG, "***** Start BUNDLE *****");
			Log.d(TAG, "** user license id =" + mData.getUserLicenseId());
			Log.d(TAG, "** item id =" + mData.getItemId());
			Log.d(TAG, "** user acount =" + mData.getUserAccount());
			Log.d(TAG, "** file name =" + mData.getFilename());
			Log.d(TAG, "** title =" + mData.getTitle());
			Log.d(TAG, "** PlayAfterPrepared =" + mData.getPlayAfterPrepared());
			Log.d(TAG, "***********************");
						
			// When not yet resumed, nothing loads here and onResume does it instead; the fake
			// prepare goes through UIHandler rather than being called directly.
			if( mbIsOnResumeExcute ){
				if( getVideoType() == VideoType.ONLINE_TRAILER && !mData.getPlayAfterPrepared() ){
					MessageFactory.sendMessage( UI_HANDLER_FAKE_PREPARED, mUIHandler );
				}
				else{
					getFusePathThenSetDataSource();
				}
			}
		}
	}
	
	/**
	 * Keeps mData's play-after-prepared flag and the player's instant-play property in step; both
	 * are read elsewhere, so they are only changed through here.
	 */
	private void setInstentPlayFlag( boolean b ){
		mData.setPlayAfterPrepared( b );
		Bundle bundle = new Bundle();
		bundle.putBoolean("TAG_INSTANT_PLAY", b);
		setProperty("TAG_INSTANT_PLAY", bundle);
	}

	/**
	 * After the base stop, the item data and buffering state are cleared, the center button is
	 * hidden and the controller is shown with any pending show/hide cancelled.
	 */
	@Override
	public void stop() {
		Log.i(TAG, "[stop]");
		super.stop();
		mData.clear();
		mbIsBuffering = false;
		hideWaitingCursor();

		if( mCenterPlayBtn != null ){
			mCenterPlayBtn.setVisibility(View.GONE);
		}
		
		if( mUIHandler != null ) {
			mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
			mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
			mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
		}
	}

	//-----------------------------------------------------------------------------------------------//
	// inner method
	//-----------------------------------------------------------------------------------------------//
	private void getFusePathThenSetDataSource() {
		// For online content the listener's precheck can stop loading: DENY returns silently,
		// VZW_WARNING_MSG and WIFI_REQUIRED show dialogs that can resume or give up, and any other
		// result continues. DRM needs a path lookup off the main thread, while local and online
		// paths are posted to UIHandler as they are.
		Log.d(TAG, "[getFusePathThenSetDataSource]");

		VideoType type = getVideoType();
		if (type == VideoType.UNKNOW) {
			return;
		} else if (type == VideoType.ONLINE_TRAILER) {
			WatchPlayerListener.PLAY_PRECHECK canPlay = WatchPlayerListener.PLAY_PRECHECK.ALLOW_LOCAL_PLAY;
			if (mWatchPlayerListener != null) {
				canPlay = mWatchPlayerListener.onBeforePlay();
			}
			if (canPlay == WatchPlayerListener.PLAY_PRECHECK.DENY_LOCAL_PLAY) {
				return;
			} else if (canPlay == WatchPlayerListener.PLAY_PRECHECK.VZW_WARNING_MSG) {
				showVzwDialog();
				return;
			} else if (canPlay == WatchPlayerListener.PLAY_PRECHECK.WIFI_REQUIRED) {
				showNetworkErrorDialog(NETWORK_ERROR_ID_WIFI_REQUIRED);
				return;
			}
		}

		if (getActivity() != null) {
			// The waiting cursor is shown before either branch, and onEventPrepared or an error
			// path hides it.
			showWaitingCursor(getActivity().getString(33817195));
		}

		if (type == VideoType.DRM) {
			// 3 step to get file path	
			if (mDRMCallBackHandler == null) {
				// Created on the thread that calls this method, which the default Handler
				// constructor binds to through its looper; it is created once and kept until
				// onStop.
				mDRMCallBackHandler = new DRMCallBackHandler();
			}
			// The manager needs an Activity; when none is attached, no lookup starts and the
			// waiting cursor stays shown.
			if (mDRMMgr == null && getActivity() != null) {				
				mDRMMgr = new DxDRMManager( getActivity(), mDRMCallBackHandler );					
			}
			if (mDRMMgr != null) {				
				if( mGetFusePathThread == null ){
					mGetFusePathThread = new GetFusePathThread();
					mGetFusePathThread.start();
				}
				else{
					Log.w(TAG, "WARNING, the GetFusePathThread is running");
				}
			}
		} 
		else {
			// LOCAL_TRAILER and ONLINE_TRAILER
			if (mUIHandler != null) {
				MessageFactory.sendMessageWithString(UI_HANDLER_SET_DATA_SOURCE,
						mData.getFilename(), mUIHandler);			
			}
		}
	}

	/**
	 * A null path is ignored; otherwise the listener hears onStartPrepare before setDataSource, so
	 * it can react before any prepared or error event comes back.
	 */
	private void internalSetDataSource(String strPath) {
		Log.d(TAG, "[internalSetDataSource], path = \u001b[32m" + strPath + "\u001b[0m");
		if (strPath != null) {
			Uri uri = Uri.parse(strPath);
			if (mWatchPlayerListener != null) {
				mWatchPlayerListener.onStartPrepare();
			}
			setDataSource(uri, null);
		}
	}

	//-----------------------------------------------------------------------------------------------//
	// event handler
	//-----------------------------------------------------------------------------------------------//	
	private void onEventLockScreen(boolean isLockScreen) {
		// Locking hides the controller and holds the screen in sensor landscape; unlocking shows
		// the controller only in state 4 and gives rotation back to the sensor.
		Log.d(TAG, "[onEventLockScreen], isLock = " + isLockScreen);
		if (getActivity() != null) {
			if (isLockScreen) {
				if (mUIHandler != null) {
					mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
					mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
					mUIHandler.sendEmptyMessage(UI_HANDLER_HIDE_CONTROLLER);
				}
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				if (getState() == 4) {
					if (mUIHandler != null) {
						mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
						mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
						mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
					}
				}
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	/**
	 * Outside portrait, playing schedules the controller to hide after 5 seconds; only online
	 * trailers report stream state text.
	 */
	private void onEventPlay() {
		Log.d(TAG, "[onEventPlay]");
		if (!isPortail()) {
			restartAutoHideController();
		}
		if (mWatchPlayerListener != null && getVideoType() == VideoType.ONLINE_TRAILER) {
			mWatchPlayerListener.onStreamStateChange(getString(R.string.streamplayer_text_playing));
		}
	}

	private void onEventSelectDMR(String strDMR) {
		Log.d(TAG, "[onSelectDMR]:" + strDMR);
		if (mWatchPlayerListener != null) {
			mWatchPlayerListener.onRenderSelected(strDMR);
		}
	}

	/**
	 * Outside portrait a paused player shows the controller and cancels any pending hide, so it
	 * stays visible while paused.
	 */
	private void onEventPause() {
		Log.d(TAG, "[onEventPause]");
		if (!isPortail()) {
			if (mUIHandler != null) {
				mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
				mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
				if (!isControllerShowing()) {
					mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
				}
			}
		}

		if (mWatchPlayerListener != null && getVideoType() == VideoType.ONLINE_TRAILER) {
			mWatchPlayerListener.onStreamStateChange(getString(R.string.streamplayer_text_pause));
		}
	}

	/**
	 * Touches are ignored while buffering or in portrait. In state 2 a touch toggles the
	 * controller, and a show also restarts the 5-second auto-hide; in state 4 a touch only shows a
	 * hidden controller.
	 */
	private void onEventTouchEvent() {
		Log.d(TAG, "[onEventTouchEvent]");

		if (mbIsBuffering || isPortail()) {
			return;
		}

		if (mUIHandler != null) {
			if (getState() == 2) {
				if (isControllerShowing()) {
					mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
					mUIHandler.sendEmptyMessage(UI_HANDLER_HIDE_CONTROLLER);
				} else {
					mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
					mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
					restartAutoHideController();
				}
			} else if (getState() == 4) {
				if (!isControllerShowing()) {
					mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
					mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
					mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
				}			
			}
		}
	}

	private void onEventBuffering() {
		Log.d(TAG, "[onEventBuffering]");
	}

	/**
	 * Shows the controller with pending show/hide cancelled, then tells the listener.
	 */
	private void onEventPlaybackCompletion() {
		Log.d(TAG, "[onEventPlaybackCompletion]");
		if( mUIHandler != null ) {
			mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
			mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
			mUIHandler.sendEmptyMessage(UI_HANDLER_SHOW_CONTROLLER);
		}
		
		if (mWatchPlayerListener != null) {
			mWatchPlayerListener.onPlaybackCompleted();
		}
	}

	/**
	 * Codes default to 0 when the bundle is null. An online buffering error retries the load until
	 * CONNECT_TIME_OUT ms have passed since the first one, then shows a timeout dialog. Example:
	 * first error at 1000 ms, another at 20000 ms retries (19000 < 30000), one at 32000 ms shows
	 * the dialog. A DRM buffering error starts the download-size check at once.
	 */
	private void onEventError(Bundle bundle) {
		Log.d(TAG, "[onEventError]");
		int framework_err = 0;
		int impl_err = 0;
		
		VideoType videoType = getVideoType();
		
		if(bundle != null) {
			framework_err = bundle.getInt("framework_err");
			impl_err = bundle.getInt("impl_err"); 
		}
		
		Log.e(TAG, "Error: " + framework_err + "," + impl_err);
		
		if ( impl_err == ERROR_BUFFERING ) {
			if( videoType == VideoType.ONLINE_TRAILER ) {
				long currentTime = System.currentTimeMillis();
				if( mlStreamTimeOutStart == 0 ) {
					mlStreamTimeOutStart = currentTime;
				}
				
				if( ( currentTime - mlStreamTimeOutStart ) < CONNECT_TIME_OUT ) {
					getFusePathThenSetDataSource();
				}
				else {
					mlStreamTimeOutStart = 0;
					hideWaitingCursor();
					showTimeoutDialog();
				}
			}
			else if( videoType == VideoType.DRM ){
				if( mUIHandler != null ){
					mUIHandler.removeMessages(UI_HANDLER_CHECK_BUFFERING_END);
					mUIHandler.sendEmptyMessage(UI_HANDLER_CHECK_BUFFERING_END);
				}
			}
		}
		else if( impl_err == ERROR_STREAM_TIME_OUT && videoType == VideoType.ONLINE_TRAILER ){
			hideWaitingCursor();
			showTimeoutDialog();
		}
		else if( impl_err != ERROR_IO ) {
			onHandleHardwareError(framework_err, impl_err, mErrorCB );
		}
		return;
	}

	/**
	 * Reads the info code from "int2", defaulting to 1, which lands in the default branch. Only
	 * 701 and 702 change state, and only for online trailers: they toggle mbIsBuffering, the
	 * waiting cursor and the reported stream state. Other codes are only logged.
	 */
	private void onEventInfo(Bundle bundle) {
		Log.d(TAG, "[onEventInfo]");
		if (bundle == null) {
			Log.w(TAG, "onEventInfo, bundle == null");
			return;
		}

		int infoId = bundle.getInt("int2", 1);
		switch (infoId) {
		case 701:
			Log.d(TAG, "info : \u001b[33m INFO_BUFFERING_START \u001b[0m");
			if (getVideoType() == VideoType.ONLINE_TRAILER) {
				mbIsBuffering = true;
				if( getActivity() != null ){
					showWaitingCursor(getActivity().getString(R.string.player_Buffering));
				}
				if ( mWatchPlayerListener != null ) {
					mWatchPlayerListener.onStreamStateChange(getString(R.string.streamplayer_text_buffering));
				}
			}
			break;
		case 702:
			Log.d(TAG, "info : \u001b[33m INFO_BUFFERING_END \u001b[0m");
			if (getVideoType() == VideoType.ONLINE_TRAILER) {
				mbIsBuffering = false;
				hideWaitingCursor();
				if (mWatchPlayerListener != null) {
					mWatchPlayerListener.onStreamStateChange(getString(R.string.streamplayer_text_playing));
				}
			}
			break;
		case 700:
			Log.d(TAG, "info : \u001b[33m INFO_VIDEO_TRACK_LAGGING \u001b[0m");
			break;
		case 800:
			Log.d(TAG, "info : \u001b[33m INFO_BAD_INTERLEAVING \u001b[0m");
			break;
		case 801:
			Log.d(TAG, "info : \u001b[33m INFO_NOT_SEEKABLE \u001b[0m");
			break;
		case 802:
			Log.d(TAG, "info : \u001b[33m INFO_METADATA_UPDATE \u001b[0m");
			break;
		default:
			Log.d(TAG, "info : \u001b[33m INFO_UNKNOWN \u001b[0m");
			break;
		}
		return;
	}

	/**
	 * The retry window is closed once preparing succeeds. The instant-play flag is cleared before
	 * play() so that a later prepare of the same item does not start playback on its own. The
	 * duration is stored so getDuration can keep reporting it across reloads.
	 */
	private void onEventPrepared() {
		Log.d(TAG, "[onEventPrepared], mData.getPlayAfterPrepared() = " + mData.getPlayAfterPrepared());
		
		if ( mlStreamTimeOutStart != 0 ) {
			mlStreamTimeOutStart = 0;
		}
		
		if ( mData.getPlayAfterPrepared() ) {
			setInstentPlayFlag(false);
			play();
		}
		
		mData.setDuration( getDuration() );
		hideWaitingCursor();

		if (mWatchPlayerListener != null) {
			mWatchPlayerListener.onPrepareCompleted();
		}
		else{
			Log.w(TAG, "mWatchPlayerListener == null");
		}
		
		// keep the secondary progress updated while the file is still downloading
		if( getVideoType() == VideoType.DRM ){
			// The secondary progress loop starts only while the DRM file is still below 100
			// percent downloaded, and it reschedules itself until the file is complete.
			double download = ProgressDownloadChecker.getDownloadPercent(mData.getFilename());
			if( download < 100 ){				
				MessageFactory.sendMessage( UI_HANDLER_UPDATE_SECONDARY_PROGRESS, mUIHandler );
			}
		}
		
		return;
	}

	private void onEventSeekCompleted() {
		Log.d(TAG, "[onEventSeekCompleted]");
		return;
	}   

	private void onEventVideoSizeChanged(Bundle bundle) {
		Log.d(TAG, "[onEventVideoSizeChanged]");
		return;
	}

	//-----------------------------------------------------------------------------------------------//
	// inner use
	//-----------------------------------------------------------------------------------------------//
	private void onHandleHardwareError( int framework_error, int impl_error, DialogMgr.DialogCB cb ){
		// Builds the message as the localized title followed by both codes, e.g. ", (1, -1010)"
		// appended for framework 1 and impl -1010; the dialog is skipped without an Activity.
		Log.d(TAG, "[onHandleHardwareError]");
		if(getActivity() != null) {
			String message = getActivity().getString(R.string.player_dialog_title_file_corrupt);
			message += ", (" + framework_error + ", " + impl_error + ")";
			showMediaPlayerErrorDialog(message, cb);
		}
	}
	
	//-----------------------------------------------------------------------------------------------//
	// Private
	//-----------------------------------------------------------------------------------------------//
	private boolean isPlaybackExist() {
		// Treats player states 1 through 6 as an existing playback; any other state lets play()
		// start a fresh load.
		boolean exists = false;
		switch (getState()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			exists = true;
			break;
		default:
			break;
		}
		return exists;
	}
	
	/**
	 * Uses display rotation, not the configuration, so 0 and 180 count as portrait and 90 and 270
	 * as landscape; without an Activity it reports portrait, which makes landscape-only steps do
	 * nothing.
	 */
	private boolean isPortail() {
		boolean isPortail = true;

		if (getActivity() == null) {			
			isPortail = true;
		} 
		else {
			WindowManager wm = (WindowManager) getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int rotation = display.getRotation();
			switch (rotation) {
			case Surface.ROTATION_0:
				isPortail = true;
				break;
			case Surface.ROTATION_180:
				isPortail = true;
				break;
			case Surface.ROTATION_90:
				isPortail = false;
				break;
			case Surface.ROTATION_270:
				isPortail = false;
				break;
			}
			Log.d(TAG, "[isPortail], return " + isPortail);
		}
		
		return isPortail;
	}
	
	/**
	 * Returns the larger of the player's duration and the stored one, so a reload that has not
	 * finished preparing (player reports 0) still shows the known length, e.g. max(0, 120000) =
	 * 120000.
	 */
	@Override
	public int getDuration() {
		return Math.max( super.getDuration(), mData.getDuration() );
	}
	
	private VideoType getVideoType() {
		String path = mData.getFilename();
		VideoType returnValue = VideoType.UNKNOW;

		if ( path == null || path.length() == 0 ) {
			returnValue = VideoType.UNKNOW;
		}
		else {
			if( path.contains("sdcard") ) { // local
				if( path.contains(".eny") ) {
					returnValue = VideoType.DRM;
				} else {
					returnValue = VideoType.LOCAL_TRAILER;
				}
			} 
			else { // online
				returnValue = VideoType.ONLINE_TRAILER;
			}
		}
		
		Log.i(TAG, "[getVideoType], return " + returnValue);
		
		return returnValue;
	}

	//-----------------------------------------------------------------------------------------------//
	// Handlers
	//-----------------------------------------------------------------------------------------------//
	private void restartAutoHideController() {
		// Any earlier pending hide is removed first, so the controller hides 5000 ms after the
		// latest interaction rather than the first.
		Log.i(TAG, "[restartAutoHideController]");

		if( mUIHandler != null ) {
			mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
			mUIHandler.sendEmptyMessageDelayed(UI_HANDLER_HIDE_CONTROLLER, 5000L);
		}
	}


	/**
	 * Reports prepared without loading: instant play is set and the item is marked wait-for-click,
	 * so the next play() loads and then starts at once. The orientation replay shows the center
	 * button and sets the controller accordingly.
	 */
	private void fakePrepared() {
		Log.i(TAG, "[fakePrepared]");
		hideWaitingCursor();
		setInstentPlayFlag(true);
		mData.setDoPreparedWhenClickPlayBtn( true );
		
		if( mWatchPlayerListener != null ){
			mWatchPlayerListener.onPrepareCompleted();
		}
		
		Configuration config = new Configuration();
		config.orientation = !isPortail() ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
		onConfigurationChanged(config);		
	}
	
	/**
	 * Derives the secondary progress position as duration times downloaded percent; e.g. 120000 ms
	 * at 25 percent gives 30000. A zero position is not sent. The check repeats every 2000 ms
	 * until the download reaches 100 percent.
	 */
	private void updateSeekBarSecondaryProgress() {
		String path = mData.getFilename();
		if( path != null && path.length() > 0 ){
			double downloadPercent = ProgressDownloadChecker.getDownloadPercent(path);
			int duration = getDuration();
			int secPos = (int) (duration * downloadPercent / 100);

			if( secPos > 0 ){
				Bundle bundle = new Bundle();
				bundle.putInt("TAG_UPDATE_SECONDARY_PROGRESS", secPos);
				setProperty("TAG_UPDATE_SECONDARY_PROGRESS", bundle);
			}

			if( downloadPercent < 100 ){
				MessageFactory.sendMessageDelay( UI_HANDLER_UPDATE_SECONDARY_PROGRESS, mUIHandler, 2000 );
			}
			else{
				Log.i(TAG, "[updateSeekBarSecondaryProgress], downladed complete");
			}
		}
		else{
			Log.w(TAG, "[updateSeekBarSecondaryProgress], ignore because file path = null;");
		}
	}
	
	/**
	 * Runs in two phases. The first call records the current file size, shows "(0%)", sets
	 * buffering and polls again after 1000 ms. Later calls show growth as a share of
	 * BUFFERING_SIZE, e.g. start 10,000,000, now 12,000,000 shows 40 percent. Buffering ends when
	 * growth reaches BUFFERING_SIZE or the download is complete, and the source is then reloaded
	 * with instant play.
	 */
	private void checkBufferingDownloadSize()
	{
		String path = mData.getFilename();
		Log.i(TAG, "[checkBufferingDownloadSize], path = " + path);
		
		if( path != null && path.length() > 0 ){
			if( mProgressDownloadSizeStart == -1 ){
				mProgressDownloadSizeStart = ProgressDownloadChecker.getCurrentFileSize( mData.getFilename() );
				Log.d(TAG, "start buffering, keep download size = " + mProgressDownloadSizeStart);
				
				// show msg 
				showWaitingCursor( getResources().getString(R.string.player_Buffering) + "(0%)" );
				mbIsBuffering = true;
				
				if( mUIHandler != null ){
					// let controller gone
					if( !isPortail() ){
						mUIHandler.removeMessages(UI_HANDLER_HIDE_CONTROLLER);
						mUIHandler.removeMessages(UI_HANDLER_SHOW_CONTROLLER);
						mUIHandler.sendEmptyMessage(UI_HANDLER_HIDE_CONTROLLER);
					}
					
					// check download size 1 sec later.
					mUIHandler.removeMessages(UI_HANDLER_CHECK_BUFFERING_END);
					mUIHandler.sendEmptyMessageDelayed(UI_HANDLER_CHECK_BUFFERING_END, 1000);
				}
			}
			else{
				long sizeNow = ProgressDownloadChecker.getCurrentFileSize(path);
				double downloadPercent = ProgressDownloadChecker.getDownloadPercent(path);
				
				Log.d( TAG, "[checkBufferingDownloadSize], sizeNow = " + sizeNow );
				Log.d( TAG, "[checkBufferingDownloadSize], mProgressDownloadSizeStart = " + mProgressDownloadSizeStart );
				
				if( (downloadPercent < 100) && (sizeNow - mProgressDownloadSizeStart < BUFFERING_SIZE) ){
					int bufferPercent = (int) ( (sizeNow - mProgressDownloadSizeStart) * 100 / BUFFERING_SIZE );
					Log.d(TAG, "buffering..., current download size = " + sizeNow + ", bufferPercent = " + bufferPercent );
					showWaitingCursor( getResources().getString(R.string.player_Buffering) + "(" + bufferPercent + "%)");
					
					if( mUIHandler != null ){
						mUIHandler.removeMessages(UI_HANDLER_CHECK_BUFFERING_END);
						mUIHandler.sendEmptyMessageDelayed(UI_HANDLER_CHECK_BUFFERING_END, 1000);
					}
				}
				else{
					Log.d(TAG, "end buffering");
					if( mUIHandler != null ){
						mUIHandler.removeMessages(UI_HANDLER_CHECK_BUFFERING_END);
					}
					
					mbIsBuffering = false;
					// The reload will seek back into the file, so that first seek is let through
					// without the download clamp.
					mbIsFirstSeekAfterBuffering = true;
					mProgressDownloadSizeStart = -1;
					hideWaitingCursor();
					setInstentPlayFlag(true);
					getFusePathThenSetDataSource();
				}
			}
		}
	}
	
	//-----------------------------------------------------------------------------------------------//
	// beats button
	//-----------------------------------------------------------------------------------------------//
	private void updateBeatsIndicator(boolean isSupport, int resource)
	{
		// The indicator is shown only outside portrait, in state 2, when supported and with a
		// non-negative resource; every other case hides it.
		Log.i(TAG, "[updateBeatsIndicator], isSupport = " + isSupport + ", mediaplayerState = " + getState() );
		if (mBeatsIndicator != null && (!isPortail() && isSupport && resource >= 0) && getState() == 2) 
		{
			mBeatsIndicator.setImageResource(resource);
			mBeatsIndicator.setVisibility(View.VISIBLE);
		} else if (mBeatsIndicator != null) {
			mBeatsIndicator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Outside portrait the controller is hidden through UIHandler, so the cursor is not covered by
	 * it.
	 */
	@Override
	public void showWaitingCursor(String str) {
		Log.i(TAG, "[showWaitingCursor], str = " + str);
		if ( !isPortail() ) {
			MessageFactory.sendMessage(UI_HANDLER_HIDE_CONTROLLER, mUIHandler);
		}
		super.showWaitingCursor(str);
	}

	/**
	 * Showing always works; hiding happens only outside portrait, so the portrait action bar stays
	 * visible.
	 */
	private void showActionBar(boolean enable) {
		Log.i(TAG, "[showActionBar], isShow = " + enable);
		if( getActivity() != null && getActivity().getActionBar() != null ) {
			if( enable ) {
				getActivity().getActionBar().show();
			}
			else {
				if( !isPortail() ) {
					getActivity().getActionBar().hide();
				}
			}
		}
	}

	/**
	 * Created once while mBeatsIndicator is null and attached hidden to the right side of the
	 * action bar's custom container; deInitBeatsIndicator nulls both views so the next onStart
	 * builds them again.
	 */
	private void initBeatsIndicator() {
		Log.i(TAG, "[initHeaderBarBeatsIndicator]");
		if (mBeatsIndicator == null) {
			mBeatsIndicator = new ImageView(getActivity());

			ActionBarContainer.LayoutParams lp = new ActionBarContainer.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mBeatsIndicator.setLayoutParams(lp);
			if (mActionBarContainer == null)
				mActionBarContainer = new ActionBarExt(getActivity(), getActivity().getActionBar()).getCustomContainer();
			mActionBarContainer.addRightView(mBeatsIndicator);
			ActionBarContainer.LayoutParams rlParam = (ActionBarContainer.LayoutParams) mBeatsIndicator
					.getLayoutParams();
			rlParam.rightMargin = (int) getActivity().getResources().getDimension(33882113);
			mBeatsIndicator.setLayoutParams(rlParam);

			mBeatsIndicator.setVisibility(View.GONE);
		}
		return;
	}

	/**
	 * Only removes and forgets the view when both the container and the indicator exist.
	 */
	private void deInitBeatsIndicator() {
		Log.i(TAG, "[deInitBeatsIndicator]");
		if (mActionBarContainer != null && mBeatsIndicator != null) {
			mActionBarContainer.removeView(mBeatsIndicator);
			mActionBarContainer = null;
			mBeatsIndicator = null;
		}
	}
    
    // show cellular 4G warning msg
	private void showVzwDialog()
	{
		// On confirm, the path is posted directly to UIHandler, which skips the precheck that led
		// here; on cancel, mErrorCB reports -1 to the listener.
		Log.i(TAG, "[showVzwDialog]");
		if(getActivity() != null) {
			if( mDialogMgr == null ){
				mDialogMgr = new DialogMgr();
			}
			DialogMgr.DialogCB positiveCB = new DialogMgr.DialogCB() {
				
				@Override
				public void onClick() {
					if( getActivity() != null ){
						showWaitingCursor( getActivity().getString(33817195) );
					}
					
					if( mUIHandler != null ){
						MessageFactory.sendMessageWithString( UI_HANDLER_SET_DATA_SOURCE,
								mData.getFilename(), mUIHandler );
					}
				}
			};

			mDialogMgr.create2ButtonDialog( getActivity(), 
				33817186, getString(R.string.dialog_vzw_4g_preview_warning_text),
				33817298, positiveCB, 
				33817223, mErrorCB );
		}
	}
    
	/**
	 * Dismissing goes back to the fake prepared state, so the user can try the stream again with
	 * the center button.
	 */
	private void showTimeoutDialog()
	{
		Log.i(TAG, "[showTimeoutDialog]");
		if(getActivity() != null) {
			String body = getActivity().getString(
					R.string.streamplayer_error_text_connect_timeout);
			showMediaPlayerErrorDialog(body, mFakePreparedCB);
		}
	}

	/**
	 * Only the two known ids produce a dialog; any other id returns without showing anything.
	 * Confirm closes the dialog and opens the matching system settings screen, catching any
	 * failure to start it; cancel returns to the fake prepared state.
	 */
	private void showNetworkErrorDialog(int network_error_id)
	{
		Log.i(TAG, "[showNetworkErrorDialog], network_error_id = " + network_error_id);
		if( getActivity() != null ){
			String msg;
			DialogMgr.DialogCB positiveCB;
			if( network_error_id == NETWORK_ERROR_ID_NO_NETWORK ){
				msg = getActivity().getString(33817327);
				positiveCB = new DialogMgr.DialogCB() {
					
					@Override
					public void onClick() {
						if( mDialogMgr != null ){
							mDialogMgr.dismissDialog();
						}
						
						try {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							if (intent != null) {
								getActivity().startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}
			else if( network_error_id == NETWORK_ERROR_ID_WIFI_REQUIRED ){
				msg = getActivity().getString(R.string.need_wifi_to_download_title);
				positiveCB = new DialogMgr.DialogCB() {
					
					@Override
					public void onClick() {
						if( mDialogMgr != null ){
							mDialogMgr.dismissDialog();
						}
						
						try {							
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							if (intent != null) {
								getActivity().startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}
			else{
				return;
			}
			
			if( mDialogMgr == null ){
				mDialogMgr = new DialogMgr();
			}
			
			mDialogMgr.create2ButtonDialog(getActivity(), 
				33817208, 
				msg, 
				33817175, 
				positiveCB,
				android.R.string.no,
				mFakePreparedCB);
		}
	}

	// -------------------------------------------------------------------------------//
	// Toggle Display Mode
	// -------------------------------------------------------------------------------//
	private void setDisplayMode(int mode)
	{
		// Only modes 0 and 1 are passed to the player; other values are ignored.
		Log.i(TAG, "[setDisplayMode]");
		if( mode == 0 || mode == 1 ) {
			Bundle bundle = new Bundle();
			bundle.putInt("TAG_DISPLAY_MODE", mode);
			setProperty("TAG_DISPLAY_MODE", bundle);
		}
	}

	/**
	 * Falls back to mode 0 when the property bundle has no display mode.
	 */
	private int getDisplayMode()
	{
		Log.i(TAG, "[getDisplayMode]");
		Bundle bundle = getProperty("TAG_DISPLAY_MODE");
		return bundle.getInt("TAG_DISPLAY_MODE", 0);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The action bar is shown together with the controller.
	 */
	@Override
	public void showController() {
		Log.i(TAG, "showController");
		super.showController();
		showActionBar(true);
	}

	/**
	 * The action bar hides only when the listener reports being in front, and showActionBar hides
	 * it only outside portrait.
	 */
	@Override
	public void hideController() {
		Log.i(TAG, "hideController");
		super.hideController();
		if(mWatchPlayerListener != null && mWatchPlayerListener.isFront()) {
			showActionBar(false);
		}
	}
	
    //-----------------------------------------------------------------------------------------------//
    // Const parameter
    //-----------------------------------------------------------------------------------------------//
	private final int ERROR_BUFFERING = -1004;
	/**
	 * Error codes compared against "impl_err" in onEventError: buffering errors lead to retry or
	 * the size check, IO errors are ignored, and stream timeouts of online content show the
	 * timeout dialog.
	 */
	private final int ERROR_IO = -1003;
	private final int ERROR_STREAM_TIME_OUT = -1999;			

	/**
	 * Ids chosen within this class to select the message and settings screen in
	 * showNetworkErrorDialog.
	 */
	private final int NETWORK_ERROR_ID_NO_NETWORK = 52487;
	private final int	NETWORK_ERROR_ID_WIFI_REQUIRED = 52488;
	
	/**
	 * Message codes handled by UIHandler and all removed by its removeAllMsg.
	 */
	private final int UI_HANDLER_SET_DATA_SOURCE = 9012;
	private final int UI_HANDLER_DIALOG_OPL = 9013;
	private final int UI_HANDLER_PROGRESS_DIALOG_DISMISS = 9015;
	private final int UI_HANDLER_SHOW_CONTROLLER = 9016;
	private final int UI_HANDLER_HIDE_CONTROLLER = 9017;
	private final int UI_HANDLER_UPDATE_SECONDARY_PROGRESS = 9020;
	private final int UI_HANDLER_CHECK_BUFFERING_END = 9021;
	private final int UI_HANDLER_FAKE_PREPARED = 9022;
	private final int UI_HANDLER_HDMI_CONNECTED = 9023;
	
	/**
	 * Growth in file size that ends a DRM buffering phase, in the units getCurrentFileSize
	 * returns.
	 */
	private final long BUFFERING_SIZE = 5000000;
	/**
	 * Length in milliseconds of the online retry window that onEventError measures.
	 */
	private final int CONNECT_TIME_OUT = 30000;
	
	//-----------------------------------------------------------------------------------------------//
	// Inner Class
	//-----------------------------------------------------------------------------------------------//
	/*** Player Event Listener *****************************************************************/
	private class HtcPlayerEventListenerImpl implements IHtcPlayerAPI.OnEventListener {		
		/**
		 * Names event codes for logging only; unlisted codes show as "UNKNOW".
		 */
		private String getEventString(int eventID)
		{
			String s;
			switch(eventID)
			{
			case 0:   s="EVENT_BUFFERING_UPDATE"; break;
			case 1:   s="EVENT_COMPLETION"; break;           
			case 2:   s="EVENT_ERROR"; break;
			case 3:   s="EVENT_INFO"; break;       
			case 4:   s="EVENT_PREPARED"; break;   
			case 5:   s="EVENT_SEEK_COMPLETE"; break;   
			case 6:   s="EVENT_VIDEO_SIZE_CHANGED"; break; 
			case 7:   s="EVENT_TOUCHSCREEN"; break;
			case 8:   s="EVENT_CONTROLLER_SELECTE"; break;
			
			case 10:  s="EVENT_PLAY"; break;
			case 11:  s="EVENT_PAUSE"; break;          
			case 12:  s="EVENT_STOP"; break;           
			case 14:  s="EVENT_LOCKSCREEN"; break;   
			case 23:  s="EVENT_HDMI_CONNECTED"; break;
			default:  s="UNKNOW"; break;
			}
			return s;
		}
		
		/**
		 * Dispatches player events to this fragment's handlers. The HDMI event is passed on
		 * through UIHandler along with its bundle, so the OPL check runs on the main looper. Event
		 * 12 is ignored, and codes with no case are only logged.
		 */
		@Override
		public void onEvent( int nType, Bundle bundle ) {
			Log.i( TAG, "[onEvent]: even = \u001b[32m" + nType + ": " + getEventString(nType)+ "\u001b[0m" );
			
			switch (nType) {
			case 23: // HDMI connected
				if( mUIHandler != null ){
					Message msg = new Message();
					msg.what = UI_HANDLER_HDMI_CONNECTED;
					msg.setData(bundle);
					mUIHandler.sendMessage(msg);
				}
				break;
			case 0:  onEventBuffering(); break;
			case 1:  onEventPlaybackCompletion(); break;
			case 2:  onEventError(bundle); break;
			case 3:  onEventInfo(bundle); break;
			case 4:  onEventPrepared(); break;
			case 5:  onEventSeekCompleted(); break;
			case 6:  onEventVideoSizeChanged(bundle); break;
			case 7:  onEventTouchEvent(); break;
			case 8:  restartAutoHideController(); break;
			case 10: onEventPlay(); break;
			case 11: onEventPause(); break;
			case 12: break;
			case 14:       
			{
				boolean isLock = bundle.getBoolean("lock_mode", false);
				onEventLockScreen(isLock); 
				break;
			}
			case 21: // renderer selected
				onEventSelectDMR( bundle.getString(BUNDLE_RENDER)); break;
			case 22: // beats indicator info
			{
				int resource = bundle.getInt("beats_indicator_resource", -1);
				boolean isSupport = bundle.getBoolean("beats_indicator_is_support", false);
				updateBeatsIndicator(isSupport, resource);
				break;
			}
			default:                                     Log.d( TAG, "not handle this event" ); break;
			}
		}
	}

	/*** Thread ***********************************************************************************/
	private class GetFusePathThread extends Thread {	
		
		/**
		 * Named thread that performs the DRM path lookup off the main looper.
		 */
		public GetFusePathThread(){
			super("GetFusePathThread");
		}
		
		/**
		 * Hands mData to the DRM manager, gets the playable path and the OPL value, then releases
		 * DRM before deciding anything. Without a handler or a path it clears its own guard and
		 * stops. A failing OPL check queues the fake prepare before the OPL dialog, so they run in
		 * that order; otherwise the path goes to UIHandler, which clears the guard there.
		 */
		@Override
		public void run() {
			Log.d(TAG, "[GetFusePathThread.run]");
			
			if (mDRMMgr != null) {
				mDRMMgr.setPlayerData( mData );
				String strFusePath = mDRMMgr.getFusePath();
				mData.setOplValue( mDRMMgr.getVideoUnCompressedLevel() );

				Log.d(TAG, "[GetFusePathThread.run], strFilePath: "
						+ strFusePath);
				Log.d(TAG, "[GetFusePathThread.run], OPL vaule: "
						+ mData.getOplValue() );

				mDRMMgr.deInitDrm();
				if (mUIHandler == null || strFusePath == null || mData == null) {
					Log.w(TAG,
							"mUIHandler == null or strFusePath = null, in GetFusePathThread.run()");
					// Clears the guard only when it still points at this thread, so a newer lookup
					// is not forgotten.
					if (mGetFusePathThread == this) { mGetFusePathThread = null; }
					return;
				}

				if (!Utils.checkOPL( mData.getOplValue() )) {
					MessageFactory.sendMessage(UI_HANDLER_FAKE_PREPARED, mUIHandler);
					MessageFactory.sendMessage(UI_HANDLER_DIALOG_OPL, mUIHandler);
					if (mGetFusePathThread == this) { mGetFusePathThread = null; }
				} else {
					MessageFactory.sendMessageWithString(UI_HANDLER_SET_DATA_SOURCE, strFusePath, mUIHandler);	
				}
			}
		}
	}

	/*** Handler ***************************************************************************/
	private class UIHandler extends Handler {		
		/**
		 * Bound to the main looper, so messages posted from GetFusePathThread run their UI and
		 * player work on the main thread.
		 */
		public UIHandler() {
			super(Looper.getMainLooper());
		}

		/**
		 * Runs the queued work by code. Setting the data source also clears mGetFusePathThread so
		 * another lookup may start. Hide requests are dropped when no playback exists.
		 */
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "[UIHandler.handleMessage], msg.what = \u001b[32m" + getUIHandlerString(msg.what) + "\u001b[0m");
			
			switch (msg.what) {
			case UI_HANDLER_SET_DATA_SOURCE:
				if(msg.getData() != null) {
					String path = msg.getData().getString("str", null);
					if(path != null)
						internalSetDataSource( path );
				}
				mGetFusePathThread = null;//Is able to GetFusePathThread again
				break;
			case UI_HANDLER_DIALOG_OPL:
				showOPLDialog();
				break;
			case UI_HANDLER_PROGRESS_DIALOG_DISMISS:
				dismissProgressDialog();
				break;
			case UI_HANDLER_SHOW_CONTROLLER:
				showController();
				break;
			case UI_HANDLER_HIDE_CONTROLLER:
				if( isPlaybackExist() ){
					hideController();
				}
				break;
			case UI_HANDLER_UPDATE_SECONDARY_PROGRESS:
				updateSeekBarSecondaryProgress();
				break;
			case UI_HANDLER_CHECK_BUFFERING_END:
				checkBufferingDownloadSize();
				break;
			case UI_HANDLER_FAKE_PREPARED:
				fakePrepared();
				break;
			// Only DRM items are checked: when HDMI connects and the stored OPL value fails
			// Utils.checkOPL, playback stops and the listener receives -1.
			case UI_HANDLER_HDMI_CONNECTED:{
				if( getVideoType() != VideoType.DRM ){
					break;
				}
				
				if( mData != null ){
					boolean isConnect = msg.getData().getBoolean("hdmi_connect", false);
					if( isConnect && !Utils.checkOPL( mData.getOplValue() ) ){
						stop();
						if( mWatchPlayerListener != null ){
							mWatchPlayerListener.onError(-1);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
		
		/**
		 * Drops every queued and delayed message of this handler's codes; onStop calls it before
		 * dropping the handler.
		 */
		public void removeAllMsg() {
			removeMessages(UI_HANDLER_SET_DATA_SOURCE);
			removeMessages(UI_HANDLER_DIALOG_OPL);
			removeMessages(UI_HANDLER_PROGRESS_DIALOG_DISMISS);
			removeMessages(UI_HANDLER_HIDE_CONTROLLER);
			removeMessages(UI_HANDLER_SHOW_CONTROLLER);
			removeMessages(UI_HANDLER_UPDATE_SECONDARY_PROGRESS);
			removeMessages(UI_HANDLER_CHECK_BUFFERING_END);
			removeMessages(UI_HANDLER_FAKE_PREPARED);
			removeMessages(UI_HANDLER_HDMI_CONNECTED);
		}
	};

	/**
	 * Reacts to DRM manager callbacks on the thread it was created on: 52360 and 52361 restart the
	 * path lookup (the latter also shows the waiting cursor), 52362 reports error 1, and 52363
	 * goes back to the fake prepared state.
	 */
	class DRMCallBackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "[DRMCallBackHandler.handleMessage], msg.what = \u001b[32m" + DxDRMManager.getCallBackString(msg.what) + "\u001b[0m");

			if (msg.what == 52360) {
				getFusePathThenSetDataSource();
			}
			else if( msg.what == 52361 ){
				if( getActivity() != null ){
					showWaitingCursor( getActivity().getString(33817195) );
				}
				getFusePathThenSetDataSource();
			}
			else if( msg.what == 52362 ){
				if( mWatchPlayerListener != null ){
					mWatchPlayerListener.onError(1);
				}
			}
			else if( msg.what == 52363 ){
				MessageFactory.sendMessage( UI_HANDLER_FAKE_PREPARED, mUIHandler );
			}
		}

		/**
		 * Drops pending callbacks so none run after onStop releases this handler.
		 */
		public void removeAllMsg() {
			removeMessages(52363);
			removeMessages(52362);
			removeMessages(52361);
			removeMessages(52360);
		}
	};
}

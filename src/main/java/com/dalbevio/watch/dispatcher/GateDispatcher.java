/*
 * Routes incoming intents to one of the carousel detail screens and then finishes itself, so it
 * never stays on the back stack. A widget play request forwards the original intent unchanged. The
 * two DMC actions copy the item, path, title, cover and video type into a fresh intent. A search
 * intent loads the item asynchronously through the content gateway, and its callback opens the
 * detail page. Any other intent is read from its extras and handed to postGeneralItemDetail, which
 * checks the parental certificate allow-list before picking the episode, season or film screen.
 */
package com.dalbevio.watch.dispatcher;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.dalbevio.database.SDDatabaseManager;
import com.dalbevio.database.SqliteCatalogProvider;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.watch.activity.EpisodeCarouselAct;
import com.dalbevio.watch.activity.FilmCarouselAct;
import com.dalbevio.watch.activity.SeasonCarouselAct;
import com.dalbevio.watch.utilities.CommonUtils;

import java.util.List;

public class GateDispatcher extends Activity {

	public static final String LOG_TAG = GateDispatcher.class.getSimpleName();
	/**
	 * Also written into the outgoing bundle by postGeneralItemDetail, where it decides the default
	 * auto-play value.
	 */
	public static final String EXTRA_FROM_NOTIFICATION = "fromNotificationToPlay";
	public static final String EXTRA_FROM_WIDGET_TO_PLAY = "fromWidgetToPlay";
	public static final String EXTRA_FROM_GOOGLE_SEARCH_TO_DETAIL = "fromGoogleSearchToDetail";
    public static final String EXTRA_PRELOAD_COVER = "preload_cover";
    public static final String EXTRA_PRELOAD_PATH = "preload_path";
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_ITEM_TITLE = "item_title";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Read once so the debug logging below and the logging in the callback share one value.
        final boolean DEBUG = HtcBuildFlag.Htc_DEBUG_flag;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (DEBUG) {
			Log.d(LOG_TAG, String.format("onCreate intent<%s>", CommonUtils.parseIntentInfo(intent)));
			Log.d(LOG_TAG, String.format("intent uri: %s", intent.toURI()));
		}
        // check widget to play
        if (intent.getBooleanExtra(EXTRA_FROM_WIDGET_TO_PLAY, false)) {
        	// The incoming intent is redirected rather than copied, so every extra it carries,
        	// including the widget flag, reaches FilmCarouselAct.
        	intent.setClass(getApplicationContext(), FilmCarouselAct.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
        } else if ("com.dalbevio.watch.EpisodeDMC".equals(action) || "com.dalbevio.watch.FilmDMC".equals(action)) { 
        	// Both extras are required; if either is missing nothing is started, only a log line
        	// is written, and the activity still finishes below.
        	if (intent.hasExtra("KEY_ITEM_ID") && intent.hasExtra("KEY_OUTPUT_PATH")) {
        		Intent sendIntent = new Intent();

        		// Only the episode action goes to EpisodeCarouselAct; the film action goes to
        		// FilmCarouselAct.
        		sendIntent.setClass(this, "com.dalbevio.watch.EpisodeDMC".equals(action) ? EpisodeCarouselAct.class : FilmCarouselAct.class);
        		sendIntent.putExtra("KEY_ITEM_ID", intent.getIntExtra("KEY_ITEM_ID", -1));
        		sendIntent.putExtra("KEY_OUTPUT_PATH", intent.getStringExtra("KEY_OUTPUT_PATH"));
        		sendIntent.putExtra("KEY_ITEM_TITLE", intent.getStringExtra("KEY_ITEM_TITLE"));
        		//add cover for continue activity to display, if current view still not display
        		sendIntent.putExtra("KEY_PRELOAD_COVER", intent.getStringExtra("KEY_PRELOAD_COVER"));
        		sendIntent.putExtra("video_type", intent.getIntExtra("video_type", -1));
        		// CLEAR_TOP brings back an existing carousel instance in the task and removes the
        		// activities above it, instead of stacking a second copy.
        		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(sendIntent);
        	} else {
        		Log.d(LOG_TAG, "intent without extra " + intent.hasExtra("KEY_ITEM_ID") + " " + intent.hasExtra("KEY_OUTPUT_PATH"));
        	}
        }else if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEARCH)) {
        	// the intent data holds the item id
        	int item_id;
        	try {
        		// Integer.valueOf throws NumberFormatException for null as well as for text, so
        		// "1234" gives 1234, while "abc" or missing data logs and finishes here.
        		item_id = Integer.valueOf(intent.getDataString());
        	} catch (NumberFormatException e) {
        		Log.w(LOG_TAG, "search intent data is not a valid item id: " + intent.getDataString());
        		finish();
        		return;
        	}
            // build UI call back
			UICallbackBuilder.UICallback localCallback = new UICallbackBuilder().withOnPostExecuteCallbackEvent(
				new UICallbackBuilder.OnPostExecuteCallbackEvent() {
						
						@Override
						public void dispatch(ITaskResultSummary result) {
					
							// sanity check.
							if(this == null){
							
							}
					
							// task was a success...
							else if (result != null && result.getTaskResult() == Constants.TaskResult.NO_ERROR) {
					
								// A failed task, a null result or non-item content falls straight
								// through to finish() with no detail page.
								if (result.getContent() instanceof IItem) {
								
									// post another intent for the item details page
									IItem item = (IItem) result.getContent();
					
									if (item != null) {
										// A null output path and a false notification flag mean
										// the detail bundle gets KEY_AUTO_PLAY false and no saved
										// path.
										postGeneralItemDetail(item.getId(),
												item.getTitle(),
												item.getCategory(),
												item.getType(),
												item.getCertificate(),
												null, false);
									}
								}
							}
							
							// Runs on every callback outcome, which is why the search branch
							// returns early instead of reaching the finish at the end of onCreate.
							finish();
						}
					}).build();
			try {
				Gateway.getInstance(getApplicationContext()).getContentGateway().getItemForId(item_id, localCallback, getApplicationContext() );
			} catch (TaskBlockedException e) {
				e.printStackTrace();
			} catch (FuseLengthException e) {
				e.printStackTrace();
			} catch (EngineAlreadyInitialisedException e) {
				e.printStackTrace();
			} catch (VariableNotAssignedException e) {
				e.printStackTrace();
			}
			// the callback finishes the activity
			return;
		} else {
            // A missing id gives -1, which postGeneralItemDetail rejects without opening anything.
            int item_id = intent.getIntExtra("KEY_ITEM_ID", -1);
            String item_title = intent.getStringExtra("KEY_ITEM_TITLE");
            String itemCategory = intent.getStringExtra("KEY_ITEM_CATEGORY");
            String itemType = intent.getStringExtra("item_type");
            String itemCertificate = intent.getStringExtra("KEY_ITEM_CERTIFICATE");
            boolean isFromNotif = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
            // When present, this saved play path turns auto-play off in the detail bundle.
            String OUTPUT_PATH = intent.getStringExtra("KEY_OUTPUT_PATH");
            
            postGeneralItemDetail(item_id, item_title, itemCategory, itemType, itemCertificate, OUTPUT_PATH, isFromNotif);

		}
		// Called right after the target activity is started, so the dispatcher shows no UI of its
		// own.
		finish();
    }

    //OUTPUT_PATH is the saved play path.
	public void postGeneralItemDetail(final int item_id, final String item_title, final String item_category, 
                                          final String item_type, final String item_certificate, final String OUTPUT_PATH,
                                          boolean isFromNotif)
	{
		// -1 is the missing-id default used by every caller, so such a request only logs and
		// returns.
		if(-1 == item_id){
            Log.w(LOG_TAG, "itemId is invalid. Skip to enter detail page.");
            return;
		}
		
		if(HtcBuildFlag.Htc_DEBUG_flag){
			Log.d(LOG_TAG, String.format("postGeneralItemDetail(): item_id = %s, " +
					"item_type = %s, item_category = %s, item_Certificate = %s",
					item_id, item_type, item_category, item_certificate ));
		}
        
        // A null or empty group id means no parental restriction is configured, and the detail
        // page opens directly.
        String parentalGroupID = PreferenceUtils.getParentalControlsCertificateGroupId(getApplicationContext());
        boolean isPCLallow = false;
        if(!TextUtils.isEmpty(parentalGroupID))
        {
        	SQLiteDatabase db = SDDatabaseManager.getInstance(getApplicationContext()).getDb();
        	// get allowed certs                
			List<String> validCert = SqliteCatalogProvider.getInstance(getApplicationContext()).getAllowedCertificatesForCertificateGroupIdAsStrings(db, 
					getApplicationContext(), parentalGroupID);
			if(HtcBuildFlag.Htc_DEBUG_flag)
				Log.d(LOG_TAG,"parental control: " + validCert.toString());
			
			// check against item
			if (validCert != null) {
				// An empty allow-list is treated as allow-all, so a missing database entry never
				// blocks playback.
				if(validCert.size() == 0)
				{
					Log.d(LOG_TAG, "Cannot find parental control allow list from db");
					isPCLallow = true;
				}
				// Exact, case-sensitive match; a null item certificate never matches, because
				// vc.equals(null) is false.
				for(String vc : validCert){
					if(vc.equals(item_certificate)){
						isPCLallow = true;
						break;
					}	
				}
			}
			
			// Blocked items open the parental dialog instead and return without a detail page; the
			// caller still finishes the dispatcher.
			if(!isPCLallow){
				Intent toShowDialogIntent = new Intent(getApplicationContext(), ShowParentalDialogAct.class);
				startActivity(toShowDialogIntent);
				return;
			}
			

		}else{
			if(HtcBuildFlag.Htc_DEBUG_flag) Log.d(LOG_TAG, "parentalGroupID is Empty");
		}

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_ITEM_ID", item_id);
		bundle.putBoolean(EXTRA_FROM_NOTIFICATION, isFromNotif);
		// With a saved path, auto-play is false and the path is passed along. Without one,
		// auto-play follows the notification flag: a notification tap with no path auto-plays, and
		// a context-menu entry does not.
		if (OUTPUT_PATH != null) {
			bundle.putBoolean("KEY_AUTO_PLAY", false);
			bundle.putString("KEY_OUTPUT_PATH", OUTPUT_PATH);
		} else {
			bundle.putBoolean("KEY_AUTO_PLAY", isFromNotif);
		}
		if ( item_title != null) {
			bundle.putString("KEY_ITEM_TITLE", item_title);
		}
		// Film is the default. Category "tv" with type "video" selects episodes, and "tv" with
		// "tv_season" selects seasons. Any other tv type still falls back to the film carousel.
		String classGotoName = FilmCarouselAct.class.getName();
		if("tv".equalsIgnoreCase(item_category)) {
            if ("video".equalsIgnoreCase(item_type)) {
            	classGotoName = EpisodeCarouselAct.class.getName();
            } else if ("tv_season".equalsIgnoreCase(item_type)) {
            	classGotoName = SeasonCarouselAct.class.getName();
            }
		}
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), classGotoName);
		intent.putExtras(bundle);
		
		// setFlags replaces any flags already on the intent instead of adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.d(LOG_TAG, "play_from_notification/context menu " + CommonUtils.parseIntentInfo(intent));
		startActivity(intent);
	}
}

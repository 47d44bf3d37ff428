/*
 * Hosts the video store screen: onCreate fills a full-screen FrameLayout with id MAIN_ID with a
 * VideoStoreFgm that carries the launch extras. Intents with IsLogout only set WatchApp.mIsLogout,
 * and Kill_Self finishes the activity. A later intent with a KEY_ITEM_ID is routed by
 * postGeneralItemDetail and switchFragment to a carousel activity chosen from its category and
 * type, after which Main finishes. That routing happens only when isCatalogDBAvailable holds.
 */
package com.dalbevio.watch;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.activity.EpisodeCarouselAct;
import com.dalbevio.watch.activity.FilmCarouselAct;
import com.dalbevio.watch.activity.SearchAct;
import com.dalbevio.watch.activity.SeasonCarouselAct;
import com.dalbevio.watch.model.WatchApp;
import com.dalbevio.watch.utilities.PerformanceLogHelper;
import com.dalbevio.watch.utilities.PreloadUtils;
import com.dalbevio.watch.view.VideoStoreFgm;

import java.io.Serializable;

public class Main extends Activity {

    private static final String TAG = Main.class.getSimpleName();
    private VideoStoreFgm storefgm = null;
    public static final int MAIN_ID = 10000;
    public static final String IS_LOGOUT_FLAG ="IsLogout";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // if logout was requested, set mIsLogout = true and stop here
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(IS_LOGOUT_FLAG, false)) {
            Log.d(TAG, "Main class onCreate(), set mIsLogout = true");
            WatchApp.mIsLogout = true;
            // super.onCreate still has to run before returning, since Activity throws if it is
            // skipped; no layout is set on this path.
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);
        
        PerformanceLogHelper.perfLog(PerformanceLogHelper.TEST_TYPE.LAUNCH_START, PerformanceLogHelper.ITEM_NAME.VIDEO_STORE, null);
        
        if (intent != null && true == intent.getBooleanExtra("Kill_Self", false)) {
            finish();
        } else {
            FrameLayout mainLayout = new FrameLayout(this);
            mainLayout.setId(MAIN_ID);
            
            setContentView(mainLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            
            // On recreation the FragmentManager restores the fragment itself, so adding it again
            // would stack a second copy.
            if (savedInstanceState == null) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction tx = fm.beginTransaction();
                storefgm = new VideoStoreFgm();
                // Extras pass through unchanged as fragment arguments, with an empty Bundle when
                // the intent has none.
                storefgm.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
                tx.add(MAIN_ID, storefgm);
                tx.commit();
            }           
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(IS_LOGOUT_FLAG, false)) {
            Log.d(TAG, "Main class onNewIntent(), set mIsLogout = true");
            WatchApp.mIsLogout = true;
            super.onNewIntent(intent);
            return;
        }

        super.onNewIntent(intent);

        // Detail routing runs only here, not in onCreate, and reads the new intent rather than
        // getIntent.
        if (intent != null) {
            if (true == intent.getBooleanExtra("Kill_Self", false)) {
                finish();
            } else {
                 launchToDetailPageIfRequested(intent.getExtras());
            }
        }
    }

    private void launchToDetailPageIfRequested(Bundle bundle) {
        if (bundle != null) {
            // -1000000 marks a missing item id.
            int itemId = bundle.getInt("KEY_ITEM_ID", -1000000);
            Log.d(TAG, "Main " + "[DB is ready, itemId exists], itemId:"+itemId);
            
            if (itemId != -1000000) {
            	if(true==isCatalogDBAvailable()){
            		Log.d(TAG, "[DB is ready, itemId exists], It has to go to detailed page");
            		// get item category 
            		String item_category = bundle.getString("KEY_ITEM_CATEGORY");
            		String itemTitle = bundle.getString("item_title");
            		String item_type = bundle.getString("item_type");
            		IUserLicensePresentation ulpItem =null;
            		String itemPath = bundle.getString("preload_path");
                    
                    // An item id of -1 or a non-empty preload_path goes straight to
                    // FilmCarouselAct with the whole bundle. Any other id is routed by category,
                    // with auto play on.
                    if(itemId != -1 && (itemPath == null || itemPath.isEmpty())){
                        postGeneralItemDetail(itemId, null, item_type, item_category, ulpItem, true, itemTitle,bundle);
                    }else{
                        switchFragment("com.dalbevio.watch.activity.FilmCarouselAct", bundle, MAIN_ID);
                    }		
	
                	// Reached after either branch, even when postGeneralItemDetail finds no target
                	// class; without a catalog DB nothing happens and Main stays.
                	finish();
            	}
            }
        }

    }

    @Override
    public boolean onSearchRequested() {
    	Intent intent = new Intent(this, SearchAct.class);
    	startActivity(intent);
    	return true;
    }

    private void postGeneralItemDetail(final int item_id,final IItem item, 
    									final String item_type,  final String item_category, 
    									final IUserLicensePresentation iUlp, final boolean isAutoPlay, 
    									final String strTitle, final Bundle extraBundle) {
        
    	// Called here with item and iUlp null, so this reduces to item_id != -1.
    	if (item_id != -1 
    			|| item != null 
    			||iUlp != null){
    	
            Bundle bundle = null;
            
            if (extraBundle == null){
            	bundle = new Bundle();
            }else{
            	// The caller's bundle is filled in place, so the keys added below stay in it.
            	bundle = extraBundle;
            }
            
            if (item_id != -1){
            	Log.d(this, String.format("postGeneralItemDetail(): item_id = %s, item_type = %s, item_category=%s", item_id,item_type,item_category));
            	bundle.putInt("KEY_ITEM_ID", item_id);
            }
            
            if (item != null){
                Log.d(this, String.format("postGeneralItemDetail(): itemTitle = %s, item_type = %s, item_category=%s",  item.getTitle(), item_type,item_category));
            	bundle.putSerializable("KEY_BUNDLE_ITEM", (Serializable) item);     
            }
            
            if (iUlp!= null){
            	bundle.putSerializable("KEY_ULP_ITEM", (Serializable) iUlp);
            }
            
            if (strTitle!=null){
            	bundle.putString("KEY_ITEM_TITLE", strTitle);
            }
            
            String cat = item_category;
            // Only an empty category is inferred from the type, not a null one: "tv_season" or
            // "tv_show" give "tv", and "video" gives "film".
            if (cat!=null && cat.isEmpty() && !PreloadUtils.isPreloadItem(item)){
            	Log.e(this, "item_category is empty");
            	if ("tv_season".equalsIgnoreCase(item_type) 
            			|| "tv_show".equalsIgnoreCase(item_type)){
            			cat = "tv";
            	}else if ("video".equalsIgnoreCase(item_type)){
            			cat = "film";
            	}
            }
            
        	String strClassName = null;
            // tv with video opens EpisodeCarouselAct and tv with tv_season opens
            // SeasonCarouselAct. film with video, or a null category, opens FilmCarouselAct.
            // tv_show and other pairs open nothing; e.g. category "" with type "tv_season" becomes
            // "tv" and opens SeasonCarouselAct.
            if ("tv".equalsIgnoreCase(cat)){
            	if ("video".equalsIgnoreCase(item_type)){
            		strClassName = EpisodeCarouselAct.class.getName();
            	}else if ("tv_season".equalsIgnoreCase(item_type)){
            		strClassName = SeasonCarouselAct.class.getName();
            	}else if ("tv_show".equalsIgnoreCase(item_type)){
            	}
            }
            else if ("film".equalsIgnoreCase(cat)) {
            	if ("video".equalsIgnoreCase(item_type)){
            		strClassName = FilmCarouselAct.class.getName();
            	}           	
            }
            else if (cat == null) {
                strClassName = FilmCarouselAct.class.getName();
            }

            //set flag for auto play media item
            if (isAutoPlay) {
                bundle.putBoolean("KEY_AUTO_PLAY", true);
            }

            if (strClassName != null) {
            	switchFragment(strClassName, bundle, Main.MAIN_ID);
            }
        }
    }

    /**
     * Starts an activity by the given class name, passing the bundle as its extras.
     */
    private void switchFragment(String fragmentTag, Bundle fragmentBundle, int fragmentPosition) {
        Intent intent = new Intent();
        intent.setClassName(this.getApplicationContext(), fragmentTag);
        intent.putExtras(fragmentBundle);
        // if fragmentTag is Main or SeasonCarouselAct or EpisodeCarouselAct, add clear flag
        if (fragmentTag != null &&
        		(fragmentTag.equals(Main.class.getName()) || 
        				fragmentTag.equals(SeasonCarouselAct.class.getName()) ||
        						fragmentTag.equals(EpisodeCarouselAct.class.getName())) &&
        		(!fragmentTag.equals(this.getClass().getName()))) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
    }

    /**
     * Reads the catalog DB file name from preferences; any exception counts as no database.
     */
    private boolean isCatalogDBAvailable(){
    	String dbNeme= null;
    	try {
    		dbNeme = PreferenceUtils.getCatalogDbFile(getApplicationContext());
		} catch (Exception e) {
			Log.e(TAG, "PreferenceUtils.getCatalogDbFile(getApplicationContext()) have an Exception!");
		}
		// True only for a non-null, non-empty name other than "database.db".
		return  dbNeme!=null? ((!dbNeme.isEmpty() && !dbNeme.equals("database.db"))?true:false):false;
    }
}

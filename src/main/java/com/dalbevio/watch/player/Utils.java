/*
 * Static helpers for the player: flags and last-played info kept in SharedPreferences, plus HDMI
 * state checks. The subtitle flag has its own preference file, under a key with the same name as
 * that file. The last playback entry is keyed by user account. checkOPL combines the two HDMI
 * queries to decide whether a given OPL value may play.
 */
package com.dalbevio.watch.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.wrap.android.os.HtcWrapIDisplayService;
import com.dalbevio.sdjcore.Log;

public class Utils {
	private static final String TAG = "Watch_Player_Utils";
	
	// preference file names
	private static final String PREF_PLAYER = "pref_player";	
	private static final String PREF_SUBTITLE = "PREF_SUBTITLE";

	
	public static int readLastPositionFromSharePref(Context context, String fileName) {
		return 0;
	}

	public static void writeLastPositionToSharePref(Context context, int position, String fileName) {
	}
	
	/**
	 * Returns false when the flag has never been written.
	 */
	public static boolean readSubtitlePerference(Context context) {
		
        SharedPreferences pref = context.getSharedPreferences(PREF_SUBTITLE, Context.MODE_PRIVATE);
        
        if (pref != null)
            return pref.getBoolean(PREF_SUBTITLE, false);
        else
            return false;
    }
	
	public static void writeSubtitlePerference(Context context, boolean enable) {
        
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_SUBTITLE, Context.MODE_PRIVATE).edit();

		editor.putBoolean(PREF_SUBTITLE, enable);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a read right afterwards already sees the new value.
		editor.apply();

    }
	
	
	
	/**
	 * For example, item 12 with licence 7 is stored as "12_7". If either id is 0, the stored value
	 * is "0". An empty account string writes nothing.
	 */
	public static void writeLastPlayBackInfo(Context context, 
			String userAccount, int itemID, int userLicenseID) {
		if ("".equals(userAccount)) {
			return;
		}
		
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_PLAYER, Context.MODE_PRIVATE).edit();
		
		if (itemID == 0 || userLicenseID == 0) {
			editor.putString(userAccount, "0");
		} else {
			String itemID_licenseID = String.valueOf(itemID)+"_"+String.valueOf(userLicenseID);
			editor.putString(userAccount, itemID_licenseID);
		}
		

		editor.apply();
	}
	/**
	 * Returns null when no entry exists for this account.
	 */
	public static String readLastPlayBackInfo(Context context, String userAccount) {
		
		SharedPreferences pref = context.getSharedPreferences(PREF_PLAYER, Context.MODE_PRIVATE);
		
		return pref.getString(userAccount, null);
	}
	
	
	
	/**
	 * If the display service throws, the error is logged and the result is false. checkOPL then
	 * allows playback.
	 */
	static boolean isHDMIEnable() {
		boolean ret = false;
		try {
			ret = HtcWrapIDisplayService.IsHDMIEnable();
		} catch (Exception e) {
			e.toString();
			Log.d(TAG, "[IsHDMIConnected][exception]" + e.toString());
		}
		return ret;
	}
	
	static boolean isHDMIConnected() {
		boolean ret = false;
		try {
			ret = HtcWrapIDisplayService.IsHDMIConnected();
		} catch (Exception e) {
			e.toString();
			Log.d(TAG, "[IsHDMIConnected][exception]" + e.toString());
		}
		return ret;
	}

	// Playback is refused only for OPL 301 while HDMI is connected and enabled.
	static boolean checkOPL(long opl)
	{
		// For example, opl 301 with HDMI connected but not enabled returns true. Only 301 with
		// both conditions true returns false.
		if (opl != 301L || 
			!isHDMIConnected() || !isHDMIEnable())
			return true;
		else
			return false;
	}
}

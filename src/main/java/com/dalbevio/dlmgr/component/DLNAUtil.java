/*
 * Sends a broadcast with ACTION when a downloaded file is the one currently being output over
 * DLNA. A static initializer looks up a helper method by reflection once, at class load;
 * DLNABroadcast calls it when found and otherwise falls back to DLNABroadcastByPrefCheck, which
 * compares the path against one stored in shared preferences. Both routes send the same intent
 * carrying the path, the size and DLNA_COOKIE as the app name.
 */
package com.dalbevio.dlmgr.component;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public final class DLNAUtil {
	private static Method sMethodIsDLNAoutputting = null;
	static {
		// If the class or method cannot be found, the field stays null and every later call takes
		// the preference fallback.
		try {
			Class<?> clazz = Class.forName("com.htc.videowidget.videoDMC.DMCUtil");
			sMethodIsDLNAoutputting = clazz.getDeclaredMethod("isFileOutputing", Context.class, String.class);
		} catch (Exception e) {
			Log.d(DLNAUtil.LOG, String.format("invoke DMCUtil fault, isDLNAoutputting=<%s>", sMethodIsDLNAoutputting));
		}
	}
	
	public static final String FILEPATH = "filePath";
	public static final String FILESIZE = "fileSize";
	public static final String APP_NAME = "appName";
	public static final String LOG = "DLNABroadcast";
    public static final String PREF_NAME = "dlna_pref";
    public static final String PREF_PATH = "path";
    public static final String DLNA_COOKIE = "HTC_WATCH";
    public static final String ACTION = "com.dalbevio.watch.action.DOWNLOAD_BROADCAST_DLNA";
	
    /**
     * Use reflection to get current dlna state
     * @param context
     * @param filePath 
     * @param fileSize
     */
	public static void DLNABroadcast(Context context, String filePath, long fileSize) {
		if(TextUtils.isEmpty(filePath)) {
			Log.e(LOG, "filePath= " + filePath);
		} else if(sMethodIsDLNAoutputting == null) {
			Log.d(LOG, "Cannot find unified method to invoke" + sMethodIsDLNAoutputting);
			DLNABroadcastByPrefCheck(context, filePath, fileSize);
		} else{
			try {
				Log.d(LOG, "get ready!");
				// The null receiver means the looked-up method is called as static; a null result
				// fails the Boolean unboxing and, like any other throw, lands in the catch and
				// sends nothing.
				Object ret = sMethodIsDLNAoutputting.invoke(null, context, filePath);
				if((Boolean)ret) {
					Intent intent = new Intent(ACTION);
					intent.putExtra(FILEPATH, filePath);
					intent.putExtra(FILESIZE, fileSize);
					intent.putExtra(APP_NAME, DLNA_COOKIE);
					Log.d(LOG, "go! ,fileSize=" + fileSize + " ,filePath=" + filePath);
					context.sendBroadcast(intent);
				}
			} catch (Exception e) {
				Log.e(LOG, "invoke fault ", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compare download path to what we got from system preference
	 * Raise broad cast if identical (Which means DLNA is enabled and play by watch)
	 * @param context
	 * @param filePath
	 * @param fileSize
	 */
	public static void DLNABroadcastByPrefCheck(Context context, String filePath, long fileSize) {
		
		// MODE_MULTI_PROCESS makes the preferences reload when the file was changed by another
		// process.
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		if( settings != null ) {
			String path = settings.getString(PREF_PATH, "");
			Log.d(LOG,"DLNABroadcast DLNA preference not null, output path:[" + path + "], download filePath:[" + filePath + "]");
			if( (path != null) && path.equals(filePath)) {
				Log.d(LOG,"DLNABroadcast fire!");
				Intent intent = new Intent(ACTION);
				intent.putExtra(FILEPATH, filePath);
				intent.putExtra(FILESIZE, fileSize);
				intent.putExtra(APP_NAME, DLNA_COOKIE);
				context.sendBroadcast(intent);
			}
		}
	}
}

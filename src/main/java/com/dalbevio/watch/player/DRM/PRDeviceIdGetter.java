/*
 * Obtains a PlayReady device id on its own thread and reports it to a caller's Handler. A stored
 * id in preferences is used first. Without one, a fixed test file is downloaded and its license is
 * requested through PlayReadyLicenseGetter, whose reply arrives on deviceIdFinishHandler. Every
 * path ends in notifyFinish, which stores a non-null id in preferences and sends one message to
 * the caller.
 */
package com.dalbevio.watch.player.DRM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;

public class PRDeviceIdGetter extends Thread
{
	private static final String FILE_CMS_URL = "http://drm-cms.example/cms/device.cms";
	private static final String FILE_URL = "http://media-cdn.example/device/t.eny";
	private static String DEVICE_ID_ENY_FILE = "/sdcard/.data/WatchApp/test.eny";

	private final Context mContext;
	private final Handler mThreadFinishHandler;

	/**
	 * A Handler built in a field initializer binds to the Looper of the thread that constructs
	 * this object, so this callback runs there rather than on the worker thread. The reply counts
	 * as success only when arg2 is 1 and obj is set; obj is then cast to String.
	 */
	Handler deviceIdFinishHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.e(PRDeviceIdGetter.this, "deviceIdFinishHandler Message received = " + msg.what);
			if (msg.arg2 == 1 && msg.obj != null){
				notifyFinish((String) msg.obj);
			}
			else{
				notifyFinish(null);
			}

			return false;
		}
		});

	public PRDeviceIdGetter(Context context, Config config,
			Handler onFinishHandler)
	{
		super("PRDeviceIdGetter");
		mContext = context;
		mThreadFinishHandler = onFinishHandler;
	}

	@Override
	public void run() {
		super.run();
		// Android requires a Looper on a thread before a Handler can be created on it.
		Looper.prepare();
		//First check if device id set to preferences
		String dId = PreferenceUtils.getPyDeviceId(mContext);
		if (dId != null) {
			notifyFinish(dId);
		} else {
			getPyDeviceId();
		}
	}

	private void getPyDeviceId()
	{
		Log.i(this, "getPyDeviceId start");
		// The license request runs only if the download succeeds; a failed download reports null
		// at once.
		if(PlayReadyLicenseGetter.downloadFile(FILE_URL, DEVICE_ID_ENY_FILE))
		{
			new PlayReadyLicenseGetter(mContext, DEVICE_ID_ENY_FILE, FILE_CMS_URL, null, deviceIdFinishHandler).getLicense();
		}
		else
		{
			notifyFinish(null);
		}

	}

	private void notifyFinish(String deviceId)
	{
		Log.d(this, "notifyFinish deviceId=");

		if (deviceId != null) {
			Log.d(this ,"notifyFinish deviceId = is not null");
			PreferenceUtils.setPyDeviceId(mContext, deviceId);
		} else {
			Log.d(this, "notifyFinish deviceId = NULL");
		}

		// Sends what=1 with the id as obj on success, or what=0 with a failure text, so receivers
		// must check what before using obj as an id.
		if (mThreadFinishHandler != null) {
			String msg = ((deviceId != null) ? deviceId : "Fetching deviceId failed");
			mThreadFinishHandler.obtainMessage((deviceId != null) ? 1 : 0, msg).sendToTarget();
		} else {
			Log.e(this, "ERROR mThreadFinishHandler == null");
		}
	}
}

/*
 * Collects device and application facts for the engine from Android sources: package metadata
 * through PackageManager, hidden system properties through reflection, SIM and operator data
 * through TelephonyManager, and Build constants. The package and system-property lookups catch
 * their failures, log them and return an empty string instead of throwing. getUserAgent calls
 * several of the other getters, lets configuration values override some of them, and formats
 * everything into one header string. When a store front is available, getUserAgent also pushes its
 * allowed networks into configuration as a side effect.
 */
package com.dalbevio.engine.plugins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.ISystemInfo;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemInfoEnginePlugin implements ISystemInfo {

	/**
	 * Every method reads through this context, so it must be non-null before any getter is called.
	 */
	private Context context;
	
	public SystemInfoEnginePlugin(Context context){
		this.context = context;
	}
	
	@Override
	public String getApplicationBuildNumber() {
		
		String buildVersion = "";
		
		PackageManager pkgManager = context.getPackageManager();
		
        try {
        	
        	PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
        	
			// Only versionName is used here; the numeric versionCode is returned by
			// getApplicationVersion.
			buildVersion += packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(this, "getApplicationBuildNumber - " + e.getMessage(), e);
		}
		
		return buildVersion;
	}

	@Override
	public String getApplicationIdentifier() {
	    String appid = "";
	    try {
            try {
                // android.os.SystemProperties is hidden, so it is reached through reflection
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Class<?> params[] = new Class[1];
                params[0] = String.class;
                Method get = cls.getMethod("get", params);
                Object[] args = new Object[1];
                // This is the property key read first; the method falls back to the package name
                // only when the lookup gives nothing.
                args[0] = "ro.watch.appid";
                // The hidden method is made accessible before invoke so that it can be called by
                // reflection.
                get.setAccessible(true);
                appid = (String) get.invoke(null, args);
                Log.d(this, "Read application identifier from system property \"" + args[0] + "\": " + appid);
            } catch (ClassNotFoundException ex) {
                Log.v(this, "exception = " + ex.getMessage(), ex);
            } catch (SecurityException ex) {
                Log.v(this, "exception = " + ex.getMessage(), ex);
            } catch (NoSuchMethodException ex) {
                Log.v(this, "exception = " + ex.getMessage(), ex);
            } catch (IllegalArgumentException ex) {
                Log.v(this, "exception = " + ex.getMessage(), ex);
            } catch (IllegalAccessException ex) {
                Log.v(this, "exception = " + ex.getMessage(), ex);
            } catch (InvocationTargetException ex) {
                Log.v(this, "exception = " + ex.getMessage(), ex);
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }
	    
		// A null or empty result covers both an unset property and any reflection failure above,
		// since appid then keeps its initial "".
		if (appid == null || appid.isEmpty()) {
		    // fall back to the package name
			appid = "";
			
			PackageManager pkgManager = context.getPackageManager();
			
	        try {
	        	
	        	PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
	        	
				appid += packageInfo.packageName;

			} catch (PackageManager.NameNotFoundException e) {
				Log.e(this, "getApplicationIdentifier - " + e.getMessage(), e);
			}
		}
		
		return appid;
	}

	@Override
	public String getApplicationVersion() {
		
		String appVersion = "";
		
		PackageManager pkgManager = context.getPackageManager();
		
        try {
        	
        	PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
        	
			// Concatenating the int onto "" gives its decimal text, so versionCode 42 becomes
			// "42".
			appVersion += packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(this, "getApplicationVersion - " + e.getMessage(), e);
		}

		return appVersion;	
	}
	
	@Override
	public String getCID() {
		String cidVersion = "";
		try {

			try {
				Class<?> cls = Class.forName("android.os.SystemProperties");
				Class<?> params[] = new Class[1];
				params[0] = String.class;
				Method get = cls.getMethod("get", params);
				Object[] args = new Object[1];
				// Unlike getApplicationIdentifier there is no fallback, so a failed lookup returns
				// "".
				args[0] = "ro.cid";
				get.setAccessible(true);
				cidVersion = (String) get.invoke(null, args);
			} catch (ClassNotFoundException ex) {
				Log.v(this, "exception = " + ex.getMessage(), ex);
			} catch (SecurityException ex) {
				Log.v(this, "exception = " + ex.getMessage(), ex);
			} catch (NoSuchMethodException ex) {
				Log.v(this, "exception = " + ex.getMessage(), ex);
			} catch (IllegalArgumentException ex) {
				Log.v(this, "exception = " + ex.getMessage(), ex);
			} catch (IllegalAccessException ex) {
				Log.v(this, "exception = " + ex.getMessage(), ex);
			} catch (InvocationTargetException ex) {
				Log.v(this, "exception = " + ex.getMessage(), ex);
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return cidVersion;
	}

	@Override
	public String getMCC() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String operator = tm.getSimOperator();
		
		// getSimOperator returns MCC digits followed by MNC digits, so "310260" gives MCC "310"; a
		// string shorter than four characters is returned unchanged.
		if(operator.length()>=4){
			operator = operator.substring(0, 3);
		}
		
		return operator;
	}

	@Override
	public String getMNC() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String operator = tm.getSimOperator();
		
		// With the same "310260" the MNC is "260"; if there are fewer than four characters, no MNC
		// can follow the three MCC digits, so "" is returned.
		if(operator.length()>=4){
			operator = operator.substring(3);
		}else{
			operator = "";
		}

		return operator;
	}

	@Override
	public String getSIMSerialNumber() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	@Override
	public String getModelId() {
		return Build.DEVICE;
	}

	@Override
	public String getModelName() {
		return Build.MODEL;
	}

	@Override
	public int getSocketTimeout() {
        // 45 seconds expressed in milliseconds.
        return 45 * 1000;
	}

	@Override
	public String getUniqueDeviceId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public String getParentalControlVersionSupport(){
		return "1.0";
	}
	
	@Override
	public String getUserAgent() {
		
		String userAgent = "";
		PackageManager packageManager = context.getPackageManager();
		
		String packageName, vname, vcode, modelName, modeLite, fp, cid, appId, pcSupport;
		String mcc, mnc;
		
		// Stays true when no store front is found or when reading it throws, so the user agent
		// reports lite mode by default.
		boolean isLite = true;
		
		// Twelve %s slots, filled in the exact order of the String.format arguments below; adding
		// a field means changing both together.
		String UA_FORMAT = "%s/%s (build:%s; model:%s; device:%s; mcc:%s; mnc:%s; modeLite:%s; fp:%s; cid:%s; appId:%s; pcSupport:%s;)";
		
		cid = getCID();
		IConfiguration config = Configuration.getInstance(context);
		// A non-null configured DEVICE_CID overrides the value read from the system property.
		String str = config.getSettingValue("DEVICE_CID");
		
		if(str != null){
			cid = str;
		}
		
		try {
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			packageName = context.getPackageName();
			vcode = packageInfo.versionCode + "";
			vname = packageInfo.versionName;
			
		} catch (Exception e1) {
			Log.v(this, "exception = " + e1.getMessage(), e1);
			// Without package info there is no name or version to report, so the whole user agent
			// is given up and "" is returned.
			return userAgent;
		}
		
		try {
			
			IApplicationRemoteSettingsStoreFront appSettingsFrontOffice = PreferenceUtils.getApplicableStoreFront(context);
			if(appSettingsFrontOffice != null){
				// Lite is true only when the store front's app mode equals the lite constant.
				isLite = IApplicationRemoteSettingsStoreFront.applicationMode.lite.equals(appSettingsFrontOffice.getAppMode());
				
				// Configuration is updated here, so building the user agent is not free of side
				// effects.
				PreferenceUtils.setAllowedNetworks(context, appSettingsFrontOffice, config);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		appId = config.getString("APPLICATION_IDENTIFIER");
		mcc = getMCC();
		mnc = getMNC();
		// A configured DEVICE_MNC replaces the SIM-derived MNC, in the same way as DEVICE_CID
		// above.
		str = config.getSettingValue("DEVICE_MNC");
		if(str != null){
			mnc = str;
		}
		modelName = Build.MODEL;
		modeLite = isLite + "";
		fp = Build.FINGERPRINT;
		pcSupport = getParentalControlVersionSupport();
		
		try {
			// For example, package "com.example.app", versionName "1.2" and versionCode 42 give a
			// string starting "com.example.app/1.2 (build:42; model:...".
			userAgent = String.format(UA_FORMAT, packageName, vname, vcode, modelName, Build.DEVICE, mcc, mnc, modeLite, fp, cid, appId, pcSupport);
		} catch (Exception e) {
			Log.v(this, "exception = " + e.getMessage(), e);
			return userAgent;
		}
		
		Log.i(this, "UserAgent = " + userAgent);
		return userAgent;
	}
	
	@Override
	public String getServiceName(){
		
		IConfiguration config = Configuration.getInstance(context);
		// The name comes from configuration, not from the device.
		return config.getString("AUTHENTICATOR_SERVICE_NAME");
	}
}

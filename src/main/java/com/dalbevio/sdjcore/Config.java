/*
 * Holds application settings as string key/value pairs parsed from "key=value" text, shared
 * through one static instance that getConfig(Context) creates and fills from a bundled asset.
 * Later loads can replace or extend the map from a file path or a stream, and watched files reload
 * themselves on a background thread through the FileWatcher callbacks. Typed getters all read the
 * same map, while keys containing DM_ALLOWED_NETWORK_TYPES are also written to and read from the
 * download manager preferences. Every stream load ends by calling Log.notifySettingsChanged so
 * listeners can pick up new values.
 */
package com.dalbevio.sdjcore;

import android.content.Context;
import android.os.FileObserver;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalbevio.sdjcore.interfaces.IConfig;
import com.dalbevio.sdjcore.observer.FileWatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

public class Config implements FileWatcher.IWatcher, IConfig
{
	private static final String TAG = "com.dalbevio.common.utils";
	
	public static final String SHARED_PARAMETER_PREF = "sharedParameterPrefs";

	public static final String KEY_APP_DEBUG_FLAG = "APP_DEBUG_FLAG";
	
	public static final String KEY_IS_SDCARD_MOUNT_FLAG = "IS_SDCARD_MOUNT_FLAG";
	
	/**
	 * The shared instance: getConfig(Context) sets it, getConfig() returns it and destroy clears
	 * it.
	 */
	protected static IConfig self = null;

	public static boolean HTC_DEBUG_FLAG = false;
	
	protected Context mContext;
	
	protected boolean mInitialised = false;
    
	/**
	 * Parsed settings; the synchronized methods lock on this instance while they read or change
	 * it.
	 */
	private HashMap<String, String> settings = new HashMap<String, String>();
	private HashMap<String, FileObserver> mObservers = new HashMap<String, FileObserver>();
	
	protected Config()
	{
		android.util.Log.d("Config", "Creating config object");
	}

    /**
     * Creation and initialisation run under the class lock, so concurrent first calls build and
     * initialise one instance only once.
     */
    public static IConfig getConfig(Context c)
    {
        synchronized(Config.class)
        {
            if(self == null)
            {
                self = new Config();
            }
            if (!self.isInitialised())
            {
                self.initialize(c);
            }
            
            return self;
        }
    }

	@Override
	public boolean isInitialised()
	{
		return mInitialised;
	}
	
	@Override
	public void initialize(Context context)
	{
		mContext = context;
		try {
			// If the asset cannot be opened, the exception is printed and the map keeps whatever
			// it already held.
			InputStream is = context.getAssets().open("dalbevio_default_config.txt");
			loadSetting(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.notifySettingsChanged();
		// The flag is set even when the asset failed to load, so getConfig will not try to
		// initialise again.
		mInitialised = true;
	}
		
	/**
	 * Returns null until getConfig(Context) has run, and again after destroy.
	 */
	public static IConfig getConfig()
	{
		return self;
	}
	
	/**
	 * Only the static reference is dropped; this object's map is left as it is.
	 */
	public void destroy()
	{
		if (self != null)
		{
			self = null;
		}
	}
	
	@Override
	public boolean loadSetting(InputStream is)
	{
		// Non-append load that overrides existing keys, so the map ends up holding only this
		// stream's settings.
		return loadSetting(is, false, true);
	}
	
	@Override
	public boolean loadSetting(String settingsFilePath)
	{
		return loadSetting(settingsFilePath,false);
	}
	
	@Override
	public boolean loadSetting(String settingsFilePath, boolean append)
	{
		boolean ret = false;
		if (settingsFilePath != null)
		{
			File file = new File(settingsFilePath);
			// A missing file returns false and leaves both the map and the debug shared parameter
			// unchanged.
			if (file.exists())
			{
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
					return ret;
				}
				
				// The stream is closed by the finally block of the three-argument loadSetting.
				ret = loadSetting(fis, append, true);
				
				// After every file load the debug flag is either pushed to MiscUtils or removed,
				// so a file without the key clears an earlier value.
				if (settings.containsKey(KEY_APP_DEBUG_FLAG))
				{
					android.util.Log.d("Watch", KEY_APP_DEBUG_FLAG + ": set from override_config: " + getBoolean(KEY_APP_DEBUG_FLAG));
					// special handling for htc_debug_flag: set it immediately
					MiscUtils.setAppDebugFlag(getBoolean(KEY_APP_DEBUG_FLAG));
				}
				else
				{
					android.util.Log.d("Watch", KEY_APP_DEBUG_FLAG + ": set from htc_debug_flag");
					// special handling for htc_debug_flag: reset it if it does not exist in override_config
					MiscUtils.removeSharedParameter(KEY_APP_DEBUG_FLAG);
				}
				
			}
		}

		return ret;
	}

	@Override
	public synchronized boolean loadSetting(InputStream is, boolean append, boolean overrideExisting)
	{
		boolean ret = false;
		// Clearing happens before reading, so a read that fails midway leaves an empty or partial
		// map.
		if (append == false)
		{
			settings.clear();
		}
		
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null)
			{
				// Only a "#" in the first column marks a comment; "  #x=1" is parsed as key "#x".
				if (!line.startsWith("#") && line.trim().length() != 0)
				{
					// For "URL=a?b=c" the split gives ["URL","a?b","c"], which the block below
					// rejoins into value "a?b=c"; trailing empty pieces are dropped by split, so
					// "K=v=" yields "v" and "K=" yields one piece and is rejected.
					String[] split = line.split("=");
					
					// check for value that have '=' in it
					if (split != null && split.length > 2)
					{
						String[] newSplit = new String[2];
						newSplit[0] = split[0];
						newSplit[1] = split[1];
						for (int i = 2; i < split.length; i++)
						{
							newSplit[1] += ("=" + split[i]);
						}
						split = newSplit;
					}
					
					if (split != null && split.length == 2)
					{
						String key = split[0].trim();
						String val = split[1].trim();
						if (key.length() != 0 && val.length() != 0)
						{
							// Equivalent to overrideExisting || !containsKey(key): with override
							// off only new keys are added.
							if (((overrideExisting == false) && (settings.containsKey(key) == false)) || (overrideExisting == true))
							{
								settings.put(key, val);
								android.util.Log.w(TAG, "Setting " + key + " = " + val);
							}
							else
							{
								android.util.Log.w(TAG, "Setting " + key + " already exist in settings SKIPPING");
							}
						}
						else
						{
							android.util.Log.w(TAG, "Key or value empty in line: " + line);
						}
					}
					else
					{
						// Lines with no "=" or only an empty key reach here and log a stack trace
						// as well as a warning.
						new Throwable().fillInStackTrace().printStackTrace();
						android.util.Log.w(TAG, "Unsupported cofig file line: " + line);
					}
				}
			}
			// True means the stream was read to its end; skipped or rejected lines do not make it
			// false.
			ret = true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The caller's stream is always closed here, whether or not reading succeeded.
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// Listeners are notified even when reading failed.
		Log.notifySettingsChanged();

		return ret;
	}
	
	@Override
	public void observeFileForChanges(String path)
	{
		// Registers this object as the watcher, so changes arrive through onFileAdded,
		// onFileModified and onFileRemoved.
		FileWatcher.getInstance(mContext).addWatch(path, this);
	}
	
	@Override
	public void onFileAdded(String path)
	{
		fileHasChanged(path);
	}
	
	@Override
	public void onFileModified(String path)
	{
		fileHasChanged(path);
	}
	
	/**
	 * Keys already loaded from the removed file stay in the map; only the debug shared parameter
	 * is cleared.
	 */
	@Override
	public void onFileRemoved(String path)
	{
		// special handling for htc_debug_flag: reset it if it does not exist in override_config
		MiscUtils.removeSharedParameter(KEY_APP_DEBUG_FLAG);
	}
	
	@Override
	public void stopFileObserver(String path)
	{
		FileWatcher.getInstance(mContext).removeWatch(path, this);
	}

	/**
	 * Set config Value to cache and reset DM values in Preferences
	 * 
	 * */
	@Override
	public synchronized String setValue(String key, String value)
	{
		// Matching is by substring, so any key containing DM_ALLOWED_NETWORK_TYPES is mirrored
		// into the download manager parameter.
		if (!TextUtils.isEmpty(key) && key.contains("DM_ALLOWED_NETWORK_TYPES"))
		{
			MiscUtils.setDownloadManagerParameter("DM_ALLOWED_NETWORK_TYPES", value);
		}
		// Returns the previous value for the key, or null if there was none.
		return settings.put(key, value);
	}

	@Override
	public synchronized String getSettingValue(String key)
	{
		String value = null;
		if (settings.containsKey(key))
		{
			value = settings.get(key);
		}
		else
		{
			android.util.Log.w(TAG, "Config key [" + key + "] not found");
		}
		return value;
	}
	
	@Override
	public synchronized Integer getInteger(String key)
	{
		Integer value = null;
		if (settings.containsKey(key))
		{
			 // A non-numeric value such as "10s" makes Integer.valueOf throw NumberFormatException
			 // to the caller.
			 value = Integer.valueOf(getSettingValue(key));
		}
		return value;
	}
	
	@Override
	public String getString(String key)
	{
		if (!TextUtils.isEmpty(key) && key.contains("DM_ALLOWED_NETWORK_TYPES"))
		{
			// A value in the download manager preferences wins; the config value is used only as
			// the default.
			return MiscUtils.getDownloadManagerPref().getString("DM_ALLOWED_NETWORK_TYPES", getSettingValue(key));
		}
		return getSettingValue(key);
	}
	
	@Override
	public Boolean getBoolean(String key)
	{
		String value = getSettingValue(key);
		// Boolean.valueOf is true only for "true" in any case, so "1" or "yes" give false; a
		// missing key gives null.
		return value != null ? Boolean.valueOf(value) : null;
	}
	
	@Override
	public synchronized Long getLong(String key)
	{
		Long value = null;
		if (settings.containsKey(key))
		{
			 value = Long.valueOf(getSettingValue(key));
		}
		return value;
	}
	
	@Override
	public String[] getStringArray(String key)
	{
		String value = getSettingValue(key);
		if (value != null)
		{
			// "a, b ,c" becomes ["a","b","c"]; "a,,b" keeps an empty middle entry, while trailing
			// empty entries are dropped by split.
			String[] ss =  value.split(",");
			for (int i = 0; i < ss.length; i++)
			{
				ss[i] = ss[i].trim();
			}
			return ss;
		}
		return null;
	}
	
	private void fileHasChanged(final String path)
	{
		// Reloads off the callback thread in append mode with override, so changed keys are
		// updated but keys deleted from the file remain.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				loadSetting(path, true);
				
				Log.notifySettingsChanged();
			}
		}, "OnFileChangeLoader").start();
	}
	
	@Override
	public synchronized String toString()
	{
		return "Config = \n" + settings.toString() + "\nObservers running = "+mObservers.toString();
	}
	
	/**
	 * 
	 * @return formatted String of config parameters and values.  One parameter per line.
	 */
	public synchronized String toLineSeparatedString() 
	{
		
		StringBuilder sb = new StringBuilder(4096);
		sb.append("--- Config ---\n");
		Set<String> keySet = settings.keySet();
		     
		for(String key : keySet)
		{
			sb.append(key + " = " + settings.get(key) + "\n");
		}
		
		sb.append("---  ----  ---"); //$NON-NLS-1$
		sb.append("\nObservers running = "+mObservers.toString());
		
		return sb.toString();
	}
	
	/**
	 * Reads the "ro.serialno" system property through reflection on
	 * android.os.SystemProperties.get(key, default); on any exception it logs and returns an empty
	 * string.
	 */
	private static String getSerialNOAsIMEI()
	{
		Class extClass;
		String strSerial = "";
		
		try 
		{
			extClass = Class.forName("android.os.SystemProperties");
		    Class[] params = new Class[] {String.class, String.class};
			Method method = extClass.getMethod("get", params); 
			Object[] args = new Object[] {"ro.serialno", "000000000000"};
		    method.setAccessible(true);
			Object returnValue = method.invoke(null, args);
			strSerial = (String)returnValue;
		}
		catch (ClassNotFoundException e) {
			Log.v(TAG, "exception = " + e);
		} 
		catch (SecurityException e) {
			Log.v(TAG, "exception = " + e);
		} 
		catch (NoSuchMethodException e) {
			Log.v(TAG, "exception = " + e);
		} 
		catch (IllegalArgumentException e) {
			Log.v(TAG, "exception = " + e);
		} 
		catch (IllegalAccessException e) {
			Log.v(TAG, "exception = " + e);
		} 
		catch (InvocationTargetException e) {
			Log.v(TAG, "exception = " + e);
		}
		catch(Exception e){
			Log.e("getSerialNOAsIMEI", "Error in getSerialNOAsIMEI():" + e.getMessage());
			strSerial = "";
		}
		Log.d("getSerialNOAsIMEI", MiscUtils.debugFlagMsgFilter("Get Serial no:[" + strSerial + "]"));
		
		return strSerial;
	}
	
	/**
	 * The serial number replaces the telephony device id whenever it is non-empty; the device id
	 * is returned only when the serial is empty, and null when there is also no telephony service.
	 */
	public static String getPhoneID(Context context)
	{
		String _phoneID = null;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm!=null)
		{
			_phoneID = tm.getDeviceId();
		}
		String serialNo = getSerialNOAsIMEI();
		Log.i("Config initializePhoneID", "getSerialNOAsIMEI = " + MiscUtils.debugFlagMsgFilter(serialNo));

		if (serialNo != null && serialNo.length() > 0) 
		{
			_phoneID = getSerialNOAsIMEI();
		}
		
		return _phoneID;
	}
}

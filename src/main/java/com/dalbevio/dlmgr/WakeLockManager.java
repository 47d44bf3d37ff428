/*
 * Keeps the device and its wifi radio awake while downloads run over wifi. A lazily created
 * singleton holds the application context and a NetworkAgent; getWakeLock creates and acquires a
 * partial wake lock and a wifi lock, and asks WifiManager through reflection to set its
 * power-saving mode, while releaseWakeLock resets that mode and releases both locks. The locks are
 * static and every access to them goes through the static mLock, so all threads share one pair.
 * Each getWakeLock is meant to be followed by a releaseWakeLock.
 */
package com.dalbevio.dlmgr;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.observer.NetworkAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles wake lock acquisition when downloading over wifi
 */
public class WakeLockManager
{
    private static final String TAG = "Watch Download Manager";
    
    private Context mContext;
    private NetworkAgent mNetworkAgent;
    /**
     * The single shared instance, created on first use under mLock.
     */
    static WakeLockManager self = null;
    private static Object mLock = new Object();
    
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiWakeLock = null;
    
    private WakeLockManager(Context ctx)
    {
        // The application context lives as long as the process, so the singleton does not keep the
        // first caller's context alive.
        mContext = ctx.getApplicationContext();
        mNetworkAgent = NetworkAgent.getAgent(ctx);
    }
    
    /**
     * Singleton manager retrieval
     * 
     * @param ctx
     * @return the shared manager instance
     */
    public static WakeLockManager getManager( Context ctx )
    {
        synchronized ( mLock )
        {
            // Once the instance exists, the ctx passed on later calls is ignored.
            if ( self == null )
            {
                self = new WakeLockManager( ctx );
            }
        }
        return self;
    }
    
    /**
     * Ask device to stay awake on downloads when on wifi.  Colluds with
     * the WifiManager's power saving mode status which must also be
     * controlled.
     */
    public void getWakeLock()
    {
        synchronized ( mLock )
        {
            // A second call while a wake lock exists does nothing, so the locks are never acquired
            // twice; on any network other than wifi nothing is acquired, and releaseWakeLock then
            // finds nothing to release.
            if ( wakeLock == null && mNetworkAgent.getNetworkType() == NetworkAgent.NetworkType.NETWORK_TYPE_WIFI)
            {
                PowerManager pm = (PowerManager) mContext.getSystemService( Context.POWER_SERVICE );
                WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "Watch Download Manager");
                wifiWakeLock = wm.createWifiLock("Watch Download Manager");
                wifiWakeLock .acquire();
                // Passes 1 here and 0 in releaseWakeLock; the method is found by name at run time,
                // so a platform without it only logs.
                setWifiPowerSavingMode( wm, 1 );
                Log.d(this, "**********************************************");
                Log.d(this, "***** Aquire wake lock and wifi lock *********");
                Log.d(this, "**********************************************");
                wakeLock.acquire();
            }
        }
    }
    
    /**
     * Sets the wifi power saving mode through reflection, if the platform supports it.
     * @param wm
     * @param i - 0 or 1
     */
    private void setWifiPowerSavingMode(WifiManager wm, int i ) {
        try {
            // Looking the class up by its own name yields WifiManager itself.
            Class<?> extClass = Class.forName(WifiManager.class.getName());
            Class[] params = new Class[]{int.class };
            Method method = extClass.getMethod("setWifiPowerSavingMode", params);
            Object[] args = new Object[]{(Object)i};
            method.setAccessible(true);
            // Any of the caught exceptions is logged at verbose level and swallowed, so the caller
            // cannot tell whether the mode changed.
            method.invoke(wm, args);

        }catch (ClassNotFoundException e) { Log.v(this,"exception = " + e);} 
        catch (NoSuchMethodException e) { Log.v(this,"exception = " + e);} 
        catch (IllegalArgumentException e) { Log.v(this,"exception = " + e);} 
        catch (IllegalAccessException e) {Log.v(this,"exception = " + e);} 
        catch (InvocationTargetException e) {Log.v(this,"exception = " + e);} 
        
    }

    /**
     * Call releaseWakeLock() to undo getWakeLock()
     */
    public void releaseWakeLock() {
        synchronized ( mLock )
        {
            // Wake locks are reference counted by default, and releasing one that is not held
            // throws, hence the isHeld check.
            if(wakeLock != null && wakeLock.isHeld())
            {
                Log.d(this, "********************************************");
                Log.d(this, "********** Releasing wake lock *************");
                Log.d(this, "********************************************");
                wakeLock.release();
                wakeLock = null;
            }
            if(wifiWakeLock != null)
            {
                WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                if(wm != null){
                	// The power-saving mode is reset whenever a wifi lock object exists, even if
                	// it is no longer held.
                	setWifiPowerSavingMode(wm, 0);
                }
                if(wifiWakeLock.isHeld())
                {
                    Log.d(this, "********************************************");
                    Log.d(this, "********** Releasing wifi lock *************");
                    Log.d(this, "********************************************");
                    wifiWakeLock.release();
                    // Clearing the static references lets the next getWakeLock create fresh locks.
                    wifiWakeLock = null;
                }
            }
        }
    }
}

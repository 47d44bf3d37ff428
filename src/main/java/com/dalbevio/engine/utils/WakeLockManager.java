/*
 * Keeps the CPU and Wi-Fi radio awake while the device is on Wi-Fi, through a process-wide
 * singleton whose locks live in static fields. getWakeLock acquires a Wi-Fi lock and a partial
 * wake lock and tries to turn off Wi-Fi power saving; releaseWakeLock undoes each of these. Calls
 * are meant to come in acquire/release pairs, and a second acquire while the wake lock field is
 * set does nothing.
 */
package com.dalbevio.engine.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.observer.NetworkAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WakeLockManager {
    
    private static final String TAG = "Watch Download Manager";
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiWakeLock = null;
    
    private Context mContext;
    private NetworkAgent mNetworkAgent;
    
    private WakeLockManager(Context ctx){
        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity.
        mContext = ctx.getApplicationContext();
        mNetworkAgent = NetworkAgent.getAgent(ctx);
    }

    /**
     * Created on the first getManager call; later calls return it and ignore their context.
     */
    static WakeLockManager self = null;
    public static WakeLockManager getManager(Context ctx){
        if(self == null ){
            self = new WakeLockManager(ctx);
        }
        return self;
    }

    public void getWakeLock() {
        // Nothing is acquired off Wi-Fi or when a wake lock is already tracked, so repeated calls
        // do not stack locks.
        if( wakeLock == null 
            && mNetworkAgent.getNetworkType() == NetworkAgent.NetworkType.NETWORK_TYPE_WIFI){
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off; the Wi-Fi
            // lock keeps the radio from sleeping.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG );
            wifiWakeLock = wm.createWifiLock(TAG);
            wifiWakeLock.acquire();
            int WIFI_POWER_SAVING_DISABLE = 1;
            setWifiPowerSavingMode(wm, WIFI_POWER_SAVING_DISABLE );

            Log.d( this , "**********************************************" );
            Log.d( this , "***** Aquire wake lock and wifi lock *********" );
            Log.d( this , "**********************************************" );

            wakeLock.acquire();
        }
    }

    /**
     * Looks up setWifiPowerSavingMode(int) on WifiManager by reflection and calls it with value.
     * Where the device lacks the method or the call fails, the exception is only logged at verbose
     * level and the caller carries on.
     */
    private void setWifiPowerSavingMode(WifiManager wm , int value ){
        // Not a public API; invoked through reflection where the device provides it
        try {
             Class extClass = Class.forName( WifiManager.class.getName() );
             Class[] params = new Class[1];
             params[0] = Integer.TYPE;
             Method method = extClass.getMethod("setWifiPowerSavingMode", params);
             Object[] args = new Object[1];
             args[0] = value;
             method.setAccessible(true);
             method.invoke(wm, args);

        } catch (ClassNotFoundException e) {
          Log.v(this, "exception = " + e);
        } catch (NoSuchMethodException e) {
          Log.v(this, "exception = " + e);
        } catch (IllegalArgumentException e) {
             Log.v(this, "exception = " + e);
        }catch (IllegalAccessException e) {
             Log.v(this, "exception = " + e);
        }catch (InvocationTargetException e) {
             Log.v(this, "exception = " + e);
        }
    }

    public void releaseWakeLock() {
        // A release with nothing held does nothing here; the field is reset to null so the next
        // getWakeLock can acquire again.
        if( wakeLock != null && wakeLock.isHeld() ){

            Log.d( this , "********************************************" );
            Log.d( this , "********** Releasing wake lock *************" );
            Log.d( this , "********************************************" );

            wakeLock.release();
            wakeLock = null;
        }  
        if( wifiWakeLock != null  ) {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                int WIFI_POWER_SAVING_ENABLE = 0;
                // Power saving is switched back on whenever a Wi-Fi lock object exists, before
                // that lock is released.
                setWifiPowerSavingMode(wm, WIFI_POWER_SAVING_ENABLE);
            }
            // The field is cleared only when the lock was held; otherwise it keeps the old object.
            if (wifiWakeLock.isHeld()) {
                Log.d(this, "********************************************");
                Log.d(this, "********** Releasing wifi lock *************");
                Log.d(this, "********************************************");

                wifiWakeLock.release();
                wifiWakeLock = null;
            }
        }
    }
}

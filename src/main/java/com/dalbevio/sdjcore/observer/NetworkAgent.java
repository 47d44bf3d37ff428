/*
 * Tracks whether the device is connected, classifies the active network as a NetworkType, and
 * decides from config whether that type is good enough for downloading or streaming. One shared
 * instance reads ConnectivityManager, WifiManager and TelephonyManager in updateNetworkInfo. After
 * startListening registers a NetworkReceiver for connectivity broadcasts, messages reaching
 * mNetworkChangeHandler refresh the cached state on the main thread. Those messages are then
 * passed on to every Handler registered through BaseAgent. When not listening, isConnected and
 * getNetworkType query the system on each call instead.
 */
package com.dalbevio.sdjcore.observer;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.interfaces.IConfig;
import com.dalbevio.sdjcore.recivers.NetworkReceiver;

public class NetworkAgent extends BaseAgent {

    /**
     * Declaration order is a ranking, because canDownloadNetwork and canStreamNetwork compare
     * ordinals: none < Any < 2G < 3G < 35G < 39G < 4G < WiFi < USB.
     */
    public enum NetworkType {
        NETWORK_TYPE_NONE("none"), 
        NETWORK_TYPE_ANY("Any"), 
        NETWORK_TYPE_2G("2G"), 
        NETWORK_TYPE_3G("3G"), 
        NETWORK_TYPE_35G("35G"), 
        NETWORK_TYPE_39G("39G"), 
        NETWORK_TYPE_4G("4G"), 
        NETWORK_TYPE_WIFI("WiFi"),
        NETWORK_TYPE_USB_PASS_THROUGH ("USB");

        String type;

        NetworkType(String typeName) {
            type = typeName;
        }

        /**
         * Matches the exact, case-sensitive type name, so "WiFi" matches but "wifi" does not.
         * Returns null when nothing matches.
         */
        public static NetworkType valueOfType(String name) {
            for (NetworkType n : NetworkType.values()) {
                if (n.type.equals(name)) {
                    return n;
                }
            }
            return null;
        }
        
        public String getType() {
            return type;
        }
    }

    /**
     * Config keys holding the lowest allowed type name. They are read by
     * allowedDownloadNetworkType and allowedStreamNetworkType respectively.
     */
    public static final String KEY_DM_ALLOWED_NETWORK_TYPES = "DM_ALLOWED_NETWORK_TYPES";
    public static final String KEY_NA_ALLOWED_NETWORK_TYPES = "NA_ALLOWED_NETWORK_TYPES";
    private Context mContext;
    private ConnectivityManager mConnManager;
    private WifiManager mWifiManager;
    private TelephonyManager mTelManager;
    private boolean mIsConnected;
    private boolean mIsListening;
    private NetworkReceiver mNetworkListner;

    private NetworkType mCurrentNetworkType;

    /**
     * Set by the first getAgent call and returned by every later call.
     */
    private static NetworkAgent self;

    /**
     * Bound to the main Looper, so handling runs on the main thread whichever thread posted the
     * message. State is refreshed before the message is forwarded, so listeners that query this
     * agent see the new network. Returning true marks the message as handled.
     */
    private Handler mNetworkChangeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(this, "*********************** mNetworkChangeHandler ***********************");
            updateNetworkInfo();
            broadcastMsg(msg);

            Log.d(this, "********************=== mNetworkChangeHandler ===********************");

            return true;
        }
    });

    /**
     * A Looper is prepared when the caller has none. The context is used only by the first
     * call.
     */
    public static NetworkAgent getAgent(Context context) {
        if (Looper.myLooper() == null) {
            Log.w(NetworkAgent.class.getSimpleName(), "Looper created outside of main thread.");
            Looper.prepare();
        }

        if (self == null) {
            self = new NetworkAgent(context);
        }
        return self;
    }

    private NetworkAgent(Context context) {
        
        mCurrentNetworkType = NetworkType.NETWORK_TYPE_NONE;
        mIsConnected = false;
        mIsListening = false;

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        // The application context is kept, and the managers fetched from it are needed by the
        // first updateNetworkInfo call below.
        mContext = context.getApplicationContext();
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

       updateNetworkInfo();
    }

    @Override
    public synchronized void startListening() {
        if (!mIsListening) {
            try {
                mNetworkListner = new NetworkReceiver(mNetworkChangeHandler);
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.getApplicationContext().registerReceiver(mNetworkListner, filter);
                mIsListening = true;
            } catch (ReceiverCallNotAllowedException e) {
                Log.e(this, "startListening cannot start listening", e);
                mIsListening = false;
            }
            updateNetworkInfo();
        }
    }

    /**
     * While listening, returns the value cached by the last refresh. Otherwise it asks the system
     * directly, and a null active network counts as not connected.
     */
    public boolean isConnected() {
        if (mIsListening) {
            return mIsConnected;
        } else {
            NetworkInfo networkInfo = mConnManager.getActiveNetworkInfo();
            return networkInfo != null ? networkInfo.isConnected() : false;
        }
    }

    @Override
    protected synchronized void stopListening() {
        if (mIsListening) {
            mIsListening = false;
            mContext.unregisterReceiver(mNetworkListner);
        }
    }

    /**
     * True when the cached current type ranks at or above the configured minimum; the cached type
     * is read without being refreshed. With "3G" allowed, 35G (ordinal 4) passes and 2G (ordinal
     * 2) fails. With the default Any (ordinal 1), every type except none passes.
     */
    public boolean canDownloadNetwork() {
        return mCurrentNetworkType.ordinal() >= allowedDownloadNetworkType().ordinal();
    }

    public boolean canStreamNetwork() {
        return mCurrentNetworkType.ordinal() >= allowedStreamNetworkType().ordinal();
    }

    /**
     * Refreshes when not listening. Reports none whenever isConnected is false, whatever type was
     * last cached.
     */
    public NetworkType getNetworkType() {
        if (!mIsListening) {
            updateNetworkInfo();
        }
        return isConnected()?mCurrentNetworkType:NetworkType.NETWORK_TYPE_NONE;
    }

    /**
     * A missing key gives Any. A value containing a comma is reread as the key's array form, and
     * the last element is used. If that array is [2G, 3G, WiFi], the result is WiFi. A single name
     * is looked up as it is.
     */
    public NetworkType allowedDownloadNetworkType() {
        NetworkType arr = null;
        String ret = null;
        IConfig c = Config.getConfig(mContext);

        ret = c.getString(KEY_DM_ALLOWED_NETWORK_TYPES);

        if (ret != null && ret.contains(",")) {
            String[] oldType = null;
            oldType = c.getStringArray(KEY_DM_ALLOWED_NETWORK_TYPES);
            ret = oldType[oldType.length - 1];
        }

        arr = ret == null ? NetworkType.NETWORK_TYPE_ANY : NetworkType.valueOfType(ret);

        Log.i(this, "allowedDownloadNetworkTypes = " + arr);
        return arr;
    }

    /**
     * Follows the same rules as allowedDownloadNetworkType, but for the streaming key. Used only
     * by canStreamNetwork.
     */
    private NetworkType allowedStreamNetworkType() {
        NetworkType arr = null;
        String ret = null;
        IConfig c = Config.getConfig(mContext);
        ret = c.getString(KEY_NA_ALLOWED_NETWORK_TYPES);

        if (ret != null && ret.contains(",")) {
            String[] oldType = null;
            oldType = c.getStringArray(KEY_NA_ALLOWED_NETWORK_TYPES);
            ret = oldType[oldType.length - 1];
        }

        arr = ret == null ? NetworkType.NETWORK_TYPE_ANY : NetworkType.valueOfType(ret);

        Log.i(this, "allowedStreamNetworkTypes = " + arr);
        return arr;
    }

    /**
     * Sets mIsConnected from the active network, then picks the type in priority order. A
     * connected network of the type number held in wiFiMax gives 4G. Next, a connected WiFi gives
     * WiFi. Otherwise the telephony type is used. Every result except none requires the active
     * network to be connected.
     */
    private void updateNetworkInfo() {
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        boolean isMobile = false, isWifi = false, isWiMax = false;
        int wiFiMax = 6;
        if (info == null) {
            Log.d(this, "getActiveNetworkInfo returned null ");
            mIsConnected = false;
        } else {
            mIsConnected = info.isConnected();
            isMobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
            Log.d(this, "updateNetworkInfo isMobile = " + isMobile + " type =" + info.getType() + " name="
                    + info.getTypeName() + " sub=" + info.getType());
        }

        Log.d(this, "getActiveNetworkInfo connected = " + mIsConnected);

        // Checked only when the active network itself has that type number.
        if (info != null && info.getType() == wiFiMax) {
            Log.d(this, "WiMax:  ");
            NetworkInfo.State s = mConnManager.getNetworkInfo(wiFiMax).getState();
            Log.d(this, "WiMax " + s);
            isWiMax = mConnManager.getNetworkInfo(wiFiMax).getState() == NetworkInfo.State.CONNECTED;
        }

        // WiFi counts only when the radio is enabled and the WiFi network reports CONNECTED,
        // independent of the active network's type. The branch order below then lets it outrank
        // the mobile type.
        if (mWifiManager != null && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            isWifi = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                     NetworkInfo.State.CONNECTED;
        }

        if (isWiMax && mIsConnected) {
            mCurrentNetworkType = NetworkType.NETWORK_TYPE_4G;
        } else if (isWifi && mIsConnected) {
            mCurrentNetworkType = NetworkType.NETWORK_TYPE_WIFI;
        } else if (mIsConnected) {
            mCurrentNetworkType = getMobileNetworkType();
            // Reached when telephony reports no known type or the active network is not mobile. A
            // TYPE_USBNET constant is looked up by reflection, so a platform without that field
            // just leaves type null and the telephony result stays. If the constant exists and the
            // system has info for that type, USB is reported.
            if (mCurrentNetworkType == NetworkType.NETWORK_TYPE_NONE || !isMobile) {
                Integer type = null;
                try {
                    type = (Integer) Class.forName (ConnectivityManager.class.getName()).getField("TYPE_USBNET").get(null);
                } catch (ClassNotFoundException e) {
                    Log.v(NetworkAgent.self, "exception = " + e);
                } catch (SecurityException e) {
                    Log.v(NetworkAgent.self, "exception = " + e);
                } catch (NoSuchFieldException e) {
                    Log.v(NetworkAgent.self, "exception = " + e);
                } catch (IllegalArgumentException e) {
                    Log.v(NetworkAgent.self, "exception = " + e);
                } catch (IllegalAccessException e) {
                    Log.v(NetworkAgent.self, "exception = " + e);
                }
                if (type != null) {
                    NetworkInfo ni = mConnManager.getNetworkInfo(type);
                    if (ni != null) {
                        mCurrentNetworkType = NetworkType.NETWORK_TYPE_USB_PASS_THROUGH;
                    }
                }
            }

        } else {
            mCurrentNetworkType = NetworkType.NETWORK_TYPE_NONE;
        }
        Log.d(this, "getActiveNetworkInfo networkType = " + mCurrentNetworkType);
    }

    /**
     * Maps the telephony code to a rank. LTE gives 4G, the HSPA family gives 39G, UMTS and EHRPD
     * give 35G, and EDGE, CDMA and EVDO give 3G. UNKNOWN and any unlisted code give none, which
     * updateNetworkInfo treats as a cue to try USB.
     */
    private NetworkType getMobileNetworkType() {
        int nType = mTelManager.getNetworkType();
        Log.d(this, "getMobileNetworkType = " + nType);
        NetworkType type = null;
        switch (nType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                type = NetworkType.NETWORK_TYPE_NONE;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = NetworkType.NETWORK_TYPE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = NetworkType.NETWORK_TYPE_35G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = NetworkType.NETWORK_TYPE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = NetworkType.NETWORK_TYPE_39G;
                break;
            default:
                type = NetworkType.NETWORK_TYPE_NONE;
                break;
        }
        return type;
    }

    public String getSimSerialNumber() {
        // Null when no TelephonyManager was obtained from the context.
        return mTelManager != null ? mTelManager.getSimSerialNumber() : null;
    }


    @Override
    protected void finalize() throws Throwable {
        if (mContext != null) {
            mContext.unregisterReceiver(mNetworkListner);
            mIsListening = false;
        }
        super.finalize();
    }

}

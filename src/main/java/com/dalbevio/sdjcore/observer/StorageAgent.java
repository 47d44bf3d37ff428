/*
 * Tracks whether SD card storage is mounted and reports changes. One shared instance registers a
 * StorageReceiver for media intents. The receiver turns each intent into a Message for
 * mStorageHandler on the main looper. The handler updates the cached presence flag and passes
 * state changes to broadcastMsg, dropping repeats. While not listening, availability is read live
 * from Environment, using reflection for phone-storage methods that may be absent. Static helpers
 * report free bytes on "/sdcard" and "/data".
 */
package com.dalbevio.sdjcore.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.recivers.StorageReceiver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageAgent extends BaseAgent {

	/**
	 * Shared instance created by getAgent; it is also the log tag in static code.
	 */
	private static StorageAgent self;
	private Context mContext;
	private StorageReceiver mStorageReceiver;
	private boolean mIsListening;
	private boolean mIsSdCardIn;
	/**
	 * Stays null when Environment has no hasInternalFat method, which makes hasPhoneStorage return
	 * false.
	 */
	private static Method sHasInternalFat = null;
	/**
	 * The "what" code of the delayed ready message, so a scanner start can cancel it with
	 * removeMessages.
	 */
	private static final int DELAYED_MOUNT_MSG = 11;
	/**
	 * The arg1 of the last message passed to broadcastMsg. -1 means none, so the next message of
	 * either kind is forwarded.
	 */
	private int mLastBroadcast = -1;

	static {
		try {
			// Looks the method up once at class load; any lookup failure is only logged and leaves
			// the field null.
			sHasInternalFat = Class.forName(Environment.class.getName()).getMethod("hasInternalFat");
		} catch (ClassNotFoundException e) {
			Log.v(self, "exception = " + e);
		} catch (SecurityException e) {
			Log.v(self, "exception = " + e);
		} catch (NoSuchMethodException e) {
			Log.v(self, "exception = " + e);
		} catch (IllegalArgumentException e) {
			Log.v(self, "exception = " + e);
		}
	}

	private StorageAgent(Context context) {
		mContext = context;

		// Seeds the shared mount flag from the live external storage state before any intent
		// arrives.
		MiscUtils.setIsSDcardMountFlag(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * Lazy, unsynchronized singleton: the context from the first call is kept, and contexts passed
	 * later are ignored.
	 */
	public static StorageAgent getAgent(Context context) {
		if (self == null) {
			self = new StorageAgent(context);
		}
		return self;
	}

	@Override
	public synchronized void startListening() {
		if (!mIsListening) {
			mStorageReceiver = new StorageReceiver(mStorageHandler);
			// register for storage intent broadcasts
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_SHARED);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

			// Media intents carry a file: URI as data, so the filter needs this scheme or none of
			// these actions would match.
			filter.addDataScheme("file");
			// register the receiver
			mContext.registerReceiver(mStorageReceiver, filter);
			// get the current SD card state
			mIsSdCardIn = isSdCardAvailable();
			// Set only after the state query above, because isSdCardAvailable returns the cached
			// field once this flag is true.
			mIsListening = true;
		}
	}

	@Override
	public synchronized void stopListening() {
		if (mIsListening) {
			// Cleared before unregistering, so isSdCardAvailable goes back to live queries even if
			// unregistering throws.
			mIsListening = false;
			try {
				mContext.unregisterReceiver(mStorageReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean hasPhoneStorage() {
		boolean hasPhoneStorage = false;
		if (sHasInternalFat != null) {
			try {
				sHasInternalFat.setAccessible(true);
				// The hidden method is static, so it is invoked with a null receiver; any
				// invocation failure leaves the result false.
				hasPhoneStorage = (Boolean) sHasInternalFat.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.v(self, "exception = " + e);
			} catch (IllegalAccessException e) {
				Log.v(self, "exception = " + e);
			} catch (InvocationTargetException e) {
				Log.v(self, "exception = " + e);
			}
		}
		return hasPhoneStorage;
	}

	private static boolean useInternalStorage() {
		boolean status = true;
		File path = null;
		try {
			// Looked up on each call rather than cached; if the method is missing or fails, path
			// stays null.
			Method getPhoneStorageDirectory = Class.forName(Environment.class.getName()).getMethod("getPhoneStorageDirectory");
			getPhoneStorageDirectory.setAccessible(true);
			path = (File) getPhoneStorageDirectory.invoke(null);
		} catch (ClassNotFoundException e) {
			Log.v(self, "exception = " + e);
		} catch (SecurityException e) {
			Log.v(self, "exception = " + e);
		} catch (NoSuchMethodException e) {
			Log.v(self, "exception = " + e);
		} catch (IllegalArgumentException e) {
			Log.v(self, "exception = " + e);
		} catch (IllegalAccessException e) {
			Log.v(self, "exception = " + e);
		} catch (InvocationTargetException e) {
			Log.v(self, "exception = " + e);
		}

		Environment.getExternalStorageDirectory();

		// True only when the phone storage directory exists and its path contains "/sdcard", e.g.
		// "/mnt/sdcard" gives true.
		if ((path == null) || (!path.toString().contains("/sdcard"))) {
			status = false;
		}

		return status;
	}

	private String getPhoneStorageState() {
		String temp = "";

		try {
			Method getPhoneStorageState = Class.forName(Environment.class.getName()).getMethod("getPhoneStorageState");
			getPhoneStorageState.setAccessible(true);
			// On any reflection failure the empty default is returned, so comparisons with
			// MEDIA_MOUNTED give false.
			temp = (String)  getPhoneStorageState.invoke(null);
		} catch (ClassNotFoundException e) {
			Log.v(self, "exception = " + e);
		} catch (SecurityException e) {
			Log.v(self, "exception = " + e);
		} catch (NoSuchMethodException e) {
			Log.v(self, "exception = " + e);
		} catch (IllegalArgumentException e) {
			Log.v(self, "exception = " + e);
		} catch (IllegalAccessException e) {
			Log.v(self, "exception = " + e);
		} catch (InvocationTargetException e) {
			Log.v(self, "exception = " + e);
		}

		return temp;
	}

	public boolean isSdCardAvailable() {
		// While listening, the handler-maintained flag is used; otherwise the state is read now
		// from phone or external storage.
		if (mIsListening) {
			return mIsSdCardIn;
		} else {
			if(useInternalStorage()){
				return getPhoneStorageState().equals(Environment.MEDIA_MOUNTED);
			}else{
				return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			}
		}
	}

	public  boolean isSdCardReadOnly()
	{
		String state = "";
		if(useInternalStorage()){
			state = getPhoneStorageState();
		}else
		{
			state = Environment.getExternalStorageState();
		}
		
        // Always a live query; it ignores the listening cache.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals( state );
      
	} 
	
	/**
	 * Runs on the main thread. arg1 says present or removed and arg2 says readiness; the "what"
	 * code is not checked. A mount (NOT_READY) sets a 500 ms timer for a READY message. If the
	 * scanner starts first, the timer is cancelled and READY comes from the scanner-finished
	 * intent.
	 */
	private Handler mStorageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.i(StorageAgent.this, "mStorageHandler msg" + " what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2
					+ " obj=" + msg.obj);
			boolean isInternalStorageIntent = false;
				if(msg.getData() != null)
				{
					isInternalStorageIntent = msg.getData().getBoolean(StorageReceiver.IS_INTERNAL_STORAGE_INTENT,false);
				}
				
				
			if (msg.arg1 == StorageReceiver.SD_CARD_PRESENT) {
				// check sub messages
				if (msg.arg2 == StorageReceiver.SD_CARD_READY) {
					mIsSdCardIn = true;
					// reset so the next state change is broadcast
					mLastBroadcast = -1;
				} else if (msg.arg2 == StorageReceiver.SD_CARD_NOT_READY) {
					
					// The delayed message has no bundle entry, so when it comes back,
					// isInternalStorageIntent reads false.
					Message m = mStorageHandler.obtainMessage(DELAYED_MOUNT_MSG,
							StorageReceiver.SD_CARD_PRESENT, StorageReceiver.SD_CARD_READY, "SD_CARD_PRESENT");
					mStorageHandler.sendMessageDelayed(m, 500);
					if(isInternalStorageIntent)
						MiscUtils.setIsSDcardMountFlag(true);
					return true; // don't broadcast yet, wait to see if another msg comes in
				} else if (msg.arg2 == StorageReceiver.SD_CARD_NOT_READY_SCANNING) {
					mStorageHandler.removeMessages(DELAYED_MOUNT_MSG);
					return true; // don't broadcast yet, wait to see if another msg comes in
				}
			} else if (msg.arg1 == StorageReceiver.SD_CARD_REMOVED) {
				mIsSdCardIn = false;
				if(isInternalStorageIntent)
					MiscUtils.setIsSDcardMountFlag(false);
			} else {
				// Unknown arg1 values still reach the duplicate check below and may be broadcast.
				Log.e(StorageAgent.this, "mStorageHandler unsupported msg argument");
			}

			// Drops repeats. UNMOUNTED then REMOVED both carry arg1 0, so only the first is
			// forwarded. READY reset the field to -1 just before, so it is always forwarded.
			if (mLastBroadcast != msg.arg1) {
				mLastBroadcast = msg.arg1;
				broadcastMsg(msg);
			}
			return true;
		}
	});

	public static long bytesFreeOnSdCard() {
		// Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
		// give 4,096,000 bytes, about 3.91 MB.
		StatFs stat = new StatFs("/sdcard");
		long blocksizeB = stat.getBlockSize();
		long bytesTotal =  stat.getAvailableBlocks();

		Log.d(StorageAgent.class.getSimpleName(),
				"/sdcard BlockSize = "+blocksizeB+" AvailBlocks="+bytesTotal+" bytes = "+(bytesTotal*blocksizeB)+" mb="+(bytesTotal*blocksizeB)/1024.0/1024.0);

		return bytesTotal * blocksizeB;
	}

	public static long bytesFreeInInternalDataSystem() {
		// The same calculation as bytesFreeOnSdCard, applied to the "/data" partition.
		StatFs stat = new StatFs("/data");
		long blocksizeB = stat.getBlockSize();
		long bytesTotal =  stat.getAvailableBlocks();

		Log.d(StorageAgent.class.getSimpleName(),
				"/data BlockSize = "+blocksizeB+" AvailBlocks="+bytesTotal+" bytes = "+(bytesTotal*blocksizeB)+" mb="+(bytesTotal*blocksizeB)/1024.0/1024.0);

		return bytesTotal * blocksizeB;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Unregisters the receiver when the instance is collected, as long as a context was set.
		if (mContext != null) {
			mContext.unregisterReceiver(mStorageReceiver);
			mIsListening = false;
		}
		super.finalize();
	}

}

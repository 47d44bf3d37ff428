package com.dalbevio.sdjcore;

import com.dalbevio.sdjcore.interfaces.IConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class for logging - only used for debugging purposes.
 * If used does as little work as possible when turned off.
 *
 */
public class Log {
	/**
	 * Debug messages
	 */
	public static final int DEBUG = 2;
	
	/**
	 * Warnings possibly from some executing logic not critical
	 */
	public static final int WARNING = 1;
	
	/**
	 * General information
	 */
	public static final int INFO = 3;
	
	/**
	 * Mesages in functions called very frequently
	 */
	public static final int VERBOSE = 4;

	/**
	 * All verbose logging messages disabled
	 */
	public static final int LOG_VERBOSE_OFF = 0;
	
	/**
	 * Basic verbose info
	 */
	public static final int LOG_VERBOSE = 1;
	
	/**
	 * More verbose, but without messages consuming lot of resources and storage
	 */
	public static final int LOG_VVERBOSE = 2;
	
	/**
	 * Not so important verbose messages
	 */
	public static final int LOG_VVVERBOSE = 3;
	
	/**
	 * Everything flushed to log, possibly without enough memory
	 */
	public static final int LOG_VVVVERBOSE = 4;
	
	public static final String KEY_ENABLE_LOGGING = "ENABLE_LOGGING";
	
	public static final String KEY_VERBOSE_LOGGING_LEVEL = "VERBOSE_LOGGING_LEVEL";
	
	public static final String KEY_LOGGING_TO_FILE = "LOGGING_FILE";
	
	public static final String KEY_LOGGING_NEW_FILE = "LOG_ALWAYS_TO_NEW_FILE";
	
	public static final String KEY_INCLUDE_THREAD_ID = "LOG_INCLUDE_THREAD_ID";
	
	public static final String KEY_DISSABLE_IN_CLASES = "LOG_DISABLE_IN_CLASS";
	
	public static final String KEY_DEBUG_FILE_NAME = "LOG_DEBUG_FILE_NAME";
	
	public static final String KEY_LOGGING_LEVEL = "LOG_DEBUG_LEVEL";
	
	public static final String KEY_LOGGING_TAG = "LOGGING_TAG";
	
	public static final String KEY_DEBUG_FILE_PATH = "LOG_DEBUG_FILE_PATH";
	
	private static String[] DISSABLE_LOGGING_IN_CLASSES = new String[]{};
	
	/**
	 * Volatile so that a reset by notifySettingsChanged on one thread is seen by the next canLog
	 * on another, which then reloads every setting from Config.
	 */
	private static volatile boolean isInitEnableLogging = false;
	
	private static boolean ENABLE_LOGGING = false;
	
	private static boolean ENABLE_LOGGING_TO_FILE = false;
	
	private static boolean ALWAYS_NEW_LOGGING_FILE = false;
	
	private static boolean INCLUDE_THREAD_ID = false; 
	
	private static String DEBUG_FILE_NAME = "debug.log";
	
	private static String DEBUG_FILE_PATH = "/sdcard/";
	
	private static int LOGGING_LEVEL = Log.VERBOSE;
	
	private static String TAG = "com.dalbevio.common.utils.Log";
	
	private static FileWriter file = null;
	
	private static long startTime = 0;
	
	private static Boolean isSomethingToFlush = false;
	
	private static boolean keepFlushing = true;
	
	private static Thread flusherThread = null;
	
	private static final int classNameFixedLength = 20;
	
	/**
	 * Interval in milliseconds: 5 * 5000 = 25000, so an idle flusher sleeps 25 seconds between
	 * checks for unwritten lines.
	 */
	private static final long FLUSH_INTERVAL = 5 * 5000;
	
	/**
	 * Only clears the flag; settings are re-read on the next logging call, not here.
	 */
	public static void notifySettingsChanged() {
		isInitEnableLogging = false;
	}
	
	/**
	 * Falls back to LOG_VERBOSE_OFF (0) when there is no config or no value, so only requests for
	 * level 0 or lower pass then.
	 */
	private static int getVerboseLogLevel() {
		int verboseLevel = LOG_VERBOSE_OFF;
		IConfig c = Config.getConfig();
		if(c != null) {
			Integer level = c.getInteger(KEY_VERBOSE_LOGGING_LEVEL);
			if(level != null) {
				verboseLevel = level;
			}
		}
		return verboseLevel;
	}
	
	/**
	 * Higher configured level allows more: with a configured level of 2, requests at LOG_VERBOSE
	 * (1) and LOG_VVERBOSE (2) pass, LOG_VVVERBOSE (3) does not.
	 */
	public static boolean isVerboseLogLevAllowed(int level) {
		int verboseLevel = getVerboseLogLevel();
		return (verboseLevel >= level);
	}
	
	/**
	 * Loads settings lazily on first use and after notifySettingsChanged, then decides whether
	 * this class may log. Every logging call goes through here, so it must stay cheap once loaded.
	 */
	private static boolean canLog(String className) {
		boolean allowed = false;
		if(!isInitEnableLogging) {
			IConfig c = Config.getConfig();
			// Returns false without marking settings as loaded, so the next call tries Config
			// again.
			if(c == null)
				return allowed;
			Boolean val = c.getBoolean(KEY_ENABLE_LOGGING);
			if(val != null) {
				ENABLE_LOGGING = val.booleanValue();
			} else {
				ENABLE_LOGGING = false;
			}
			// Boolean settings that are missing reset to false, but missing strings, arrays and
			// the level below keep their previous values.
			isInitEnableLogging = true;
			val = c.getBoolean(KEY_LOGGING_TO_FILE);
			if(val != null) {
				ENABLE_LOGGING_TO_FILE = val.booleanValue();
			} else {
				ENABLE_LOGGING_TO_FILE = false;
			}
			val = c.getBoolean(KEY_LOGGING_NEW_FILE);
			if(val != null) {
				ALWAYS_NEW_LOGGING_FILE = val.booleanValue();
			} else {
				ALWAYS_NEW_LOGGING_FILE = false;
			}
			val = c.getBoolean(KEY_INCLUDE_THREAD_ID);
			if(val != null) {
				INCLUDE_THREAD_ID = val.booleanValue();
			} else {
				INCLUDE_THREAD_ID = false;
			}
			String[] array = c.getStringArray(KEY_DISSABLE_IN_CLASES);
			if(array != null) {
				DISSABLE_LOGGING_IN_CLASSES = array;
			}
			String str = c.getString(KEY_DEBUG_FILE_NAME);
			if(str != null) {
				DEBUG_FILE_NAME = str;
			}
			str = c.getString(KEY_DEBUG_FILE_PATH);
			if(str != null) {
				DEBUG_FILE_PATH = str;
			}
			str = c.getString(KEY_LOGGING_TAG);
			if(str != null) {
				TAG = str;
			}
			Integer lev = c.getInteger(KEY_LOGGING_LEVEL);
			if(lev != null) {
				LOGGING_LEVEL = lev.intValue();
			}
		}
		if(ENABLE_LOGGING) {
			if(DISSABLE_LOGGING_IN_CLASSES != null) {
				// Exact match on the simple class name. Tag-based calls pass "", so they are
				// blocked only by an empty entry in the list.
				for(String s : DISSABLE_LOGGING_IN_CLASSES) {
					if(s.equals(className))
						return allowed;
				}
			}
			// The log file is opened lazily, on the first allowed call with file logging turned
			// on.
			if(file == null) {
				if(ENABLE_LOGGING_TO_FILE) {
					initLogFile();
				}
			}
			allowed = true;
		}
		return allowed;
	}
	
	/**
	 * Opens the log file in append mode and starts the flusher. With ALWAYS_NEW_LOGGING_FILE the
	 * first free numbered name is used: 000debug.log, then 001debug.log, and so on.
	 */
	private static void initLogFile() {
		android.util.Log.e(Log.TAG, "initLogFile");
		try {
			String finalFileName = null;
			if(ALWAYS_NEW_LOGGING_FILE) {
				int count = 0;
				finalFileName = String.format("%03d", count) + DEBUG_FILE_NAME;
				File f = new File(DEBUG_FILE_PATH + finalFileName);
				while (f.exists()) {
					count++;
					finalFileName = String.format("%03d", count) + DEBUG_FILE_NAME;
					f = new File(DEBUG_FILE_PATH + finalFileName);
				}
			} 
			// Without the new-file option the plain name is reused and appended to.
			if(finalFileName == null) {
				finalFileName = DEBUG_FILE_NAME;
			}
			file = new FileWriter(DEBUG_FILE_PATH + finalFileName,true);
			// Timestamps in the file are relative to this moment.
			startTime = System.currentTimeMillis();
			createFlusher();
			flusherThread.start();
		} catch (IOException e) {
			// File logging stays off until settings are reloaded, since canLog would otherwise
			// retry on every call.
			file = null;
			ENABLE_LOGGING_TO_FILE = false;
			android.util.Log.e(Log.TAG, "initLogFile failed disabling logging to file for this session");
			e.printStackTrace();
			startTime = 0;
		}
	}
	
	private static String createLogLine(String className, String msg) {
		// Pads then cuts to exactly 20 characters so messages line up: "Foo" becomes "Foo" plus 17
		// spaces, and longer names are truncated.
		String s = className + "                           ";
		s = s.substring(0, classNameFixedLength);
		String id = "";
		if(INCLUDE_THREAD_ID) {
			long tid = Thread.currentThread().getId();
			id = " " + tid;
		} 
		String line = "";
		try {
			line = s + id + " " + msg;
		} catch (Exception e) {
			android.util.Log.e(Log.TAG, "Log line creation failed");
			e.printStackTrace();
		}
		return line;
	}
	
	/**
	 * Logs calling method under ERROR level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void e(Object caller, String msg, Throwable th) {
		// getStackString returns "" for a null throwable, so th may be null.
		e(caller, msg + getStackString(th));
	}
	
	/**
	 * Logs calling method under ERROR level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void e(Object caller, String msg) {
		// A null caller is reported under the logger's own tag instead of throwing.
		if(caller == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = caller.getClass().getSimpleName();
			if(canLog(className)) {
				logE(createLogLine(className, msg));
			}
		}
	}
	
	/**
	 * Logs calling method under ERROR level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void e(String tag, String msg, Throwable th) {
		e(tag, msg + getStackString(th));
	}
	
	/**
	 * Logs calling method under ERROR level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void e(String tag, String msg) {
		if(tag == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			// Passing "" means tag-based calls are not affected by the per-class disable list.
			if(canLog("")) {
				logE(createLogLine(tag, msg));
			}
		}
	}
	
	/**
	 * Logs calling method under WARNING level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void w(Object caller, String msg, Throwable th) {
		w(caller, msg + getStackString(th));
	}
	
	/**
	 * Logs calling method under WARNING level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void w(Object caller, String msg) {
		if(caller == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = caller.getClass().getSimpleName();
			if(canLog(className)) {
				// Levels compare numerically: WARNING 1, DEBUG 2, INFO 3, VERBOSE 4. The default
				// LOGGING_LEVEL of VERBOSE lets every level through. Error calls have no such
				// check and always log when allowed.
				if(LOGGING_LEVEL >= Log.WARNING) {
					logW(createLogLine(className, msg));
				}
			}
		}
	}
	
	/**
	 * Logs calling method under WARNING level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void w(String tag, String msg, Throwable th) {
		w(tag, msg + getStackString(th));
	}
	
	/**
	 * Logs calling method under WARNING level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void w(Object caller, String msg, int level) {
		// The verbose level gates first; the regular warning checks still apply afterwards.
		if(isVerboseLogLevAllowed(level)) {
			w(caller, msg);
		}
	}
	
	/**
	 * Logs calling method under WARNING level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void w(String tag, String msg) {
		if(tag == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = "";
			if(canLog(className)) {
				if(LOGGING_LEVEL >= Log.WARNING) {
					logW(createLogLine(tag, msg));
				}
			}
		}
	}
	
	/**
	 * Logs calling method under INFO level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void i(Object caller, String msg, Throwable th) {
		i(caller, msg + getStackString(th));
	}

	/**
	 * Logs calling method under INFO level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void i(Object caller, String msg, int level) {
		if(isVerboseLogLevAllowed(level)) {
			i(caller, msg);
		}
	}
	
	/**
	 * Logs calling method under INFO level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void i(Object caller, String msg) {
		if(caller == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = caller.getClass().getSimpleName();
			if(canLog(className)) {
				if(LOGGING_LEVEL >= Log.INFO) {
					logI(createLogLine(className, msg));
				}
			}
		}
	}
	
	/**
	 * Logs calling method under INFO level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void i(String tag, String msg, Throwable th) {
		i(tag, msg + getStackString(th));
	}

	/**
	 * Logs calling method under INFO level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void i(String tag, String msg) {
		if(tag == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = "";
			if(canLog(className)) {
				if(LOGGING_LEVEL >= Log.INFO) {
					logI(createLogLine(tag, msg));
				}
			}
		}
	}
	
	/**
	 * Logs calling method under VERBOSE level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void v(Object caller, String msg, Throwable th) {
		v(caller, msg + getStackString(th));
	}
	
	/**
	 * Logs calling method under VERBOSE level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void v(Object caller, String msg) {
		if(caller == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = caller.getClass().getSimpleName();
			if(canLog(className)) {
				if(LOGGING_LEVEL >= Log.VERBOSE) {
					logV(createLogLine(className, msg));
				}
			}
		}
	}
	
	/**
	 * Logs calling method under VERBOSE level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void v(String tag, String msg, Throwable th) {
		v(tag, msg + getStackString(th));
	}
	
	/**
	 * Logs calling method under VERBOSE level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void v(Object caller, String msg, int level) {
		if(isVerboseLogLevAllowed(level)) {
			v(caller, msg);
		}
	}
	
	/**
	 * Logs calling method under VERBOSE level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void v(String tag, String msg) {
		if(tag == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = "";
			if(canLog(className)) {
				if(LOGGING_LEVEL >= Log.VERBOSE) {
					logV(createLogLine(tag, msg));
				}
			}
		}
	}
	/**
	 * Logs calling method under DEBUG level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @param th - exception to be printed
	 * @see Log
	 */
	public static void d(Object caller, String msg, Throwable th) {
		d(caller, msg + getStackString(th));
	}
	
	/**
	 * Logs calling method under DEBUG level - if the given verbose level is allowed
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void d(Object caller, String msg, int level) {
		if(isVerboseLogLevAllowed(level)) {
			d(caller, msg);
		}
	}
	
	/**
	 * Logs calling method under DEBUG level
	 * @param caller - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void d(Object caller, String msg) {
		if(caller == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = caller.getClass().getSimpleName();
			if(canLog(className)) {
				if(LOGGING_LEVEL >= Log.DEBUG) {
					logD(createLogLine(className, msg));
				}
			}
		}
	}
	
	public static void d(String tag, String msg, Throwable th) {
		String s = msg;
		s += getStackString(th);
		d(tag,s);
	}
	
	/**
	 * Builds the message and stack frames of th, one indented frame per line. Also prints the
	 * trace to standard error. Null gives "".
	 */
	public static String getStackString(Throwable th) {
		StringBuilder ret = new StringBuilder(128);
		if(th == null) {
			return ret.toString();
		}
		th.printStackTrace();
		ret.append("\n" + th.getLocalizedMessage());
		StackTraceElement[] stack = th.getStackTrace();
		if(stack != null) {
			for(StackTraceElement element : stack) {
				if(element != null) {
					ret.append("\n        " + element.toString());
				}
			}
		}
		return ret.toString();
	}
	
	/**
	 * Logs calling method under DEBUG level
	 * @param tag - who is requesting error log - if null does not log
	 * @param msg - string describing what has happened
	 * @see Log
	 */
	public static void d(String tag, String msg) {
		if(tag == null) {
			android.util.Log.e(Log.TAG, "Improper use of logging function");
		} else {
			String className = "";
			if(canLog(className)) {
				if(LOGGING_LEVEL >= Log.DEBUG) {
					logD(createLogLine(tag, msg));
				}
			}
		}
	}
	
	/**
	 * Flush errors are ignored; nothing happens when no file is open.
	 */
	public static void flushLogNow() {
		if(file != null) {
			try {
				file.flush();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Always writes to logcat; the file copy is written only when a file is open.
	 */
	private static void logE(String s) {
		android.util.Log.e(TAG, s);
		if(file != null) {
			try {
				file.append(Log.timeStamp() + "E/ERROR   " + s + "\n");
			} catch (IOException e) {
				android.util.Log.e(TAG, "Log file write failed");
			}
		}
	}
	
	private static void logW(String s) {
		android.util.Log.w(TAG, s);
		if(file != null) {
			try {
				file.append(Log.timeStamp() + "W/WARNING " + s + "\n");
			} catch (IOException e) {
				android.util.Log.e(TAG, "Log file write failed");
			}
		}
	}
	
	private static void logI(String s) {
		android.util.Log.i(TAG, s);
		if(file != null) {
			try {
				file.append(Log.timeStamp() + "I/INFO    " + s + "\n");
			} catch (IOException e) {
				android.util.Log.e(TAG, "Log file write failed");
			}
		}
	}
	
	private static void logV(String s) {
		android.util.Log.v(TAG, s);
		if(file != null) {
			try {
				file.append(Log.timeStamp() + "V/VERBOSE " + s + "\n");
			} catch (IOException e) {
				android.util.Log.e(TAG, "Log file write failed");
			}
		}
	}
	
	private static void logD(String s) {
		android.util.Log.d(TAG, s);
		if(file != null) {
			try {
				file.append(Log.timeStamp() + "D/DEBUG   " + s + "\n");
			} catch (IOException e) {
				android.util.Log.e(TAG, "Log file write failed");
			}
		}
	}
	
	/**
	 * Marks pending output for the flusher as a side effect. Formats elapsed milliseconds to 10
	 * digits: 1234 gives "0000001234 | ".
	 */
	private static String timeStamp() {
		long current = System.currentTimeMillis();
		isSomethingToFlush = true;
		return String.format("%010d | ",(current - startTime));
	}
	
	@Override
	protected void finalize() throws Throwable {
		android.util.Log.e(Log.TAG, "finalize");
		keepFlushing = false;
		if(file != null) {
			android.util.Log.e(Log.TAG, "Closing file: finalize flush and close");
			file.flush();
			file.close();
		}
		super.finalize();
	}
	
	/**
	 * The thread loops until keepFlushing is false. It flushes right after any write and otherwise
	 * sleeps FLUSH_INTERVAL. If no file is open when it starts, it ends at once.
	 */
	private static void createFlusher() {
		flusherThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(file != null) {
					while(keepFlushing) {
						if(file != null && isSomethingToFlush) {
							try {
								// Cleared before flushing, so lines written during the flush set
								// it again and are flushed next pass.
								isSomethingToFlush = false;
								file.flush();
							} catch (IOException e) {}
						} else if(file != null && !isSomethingToFlush) {
							try {
								Thread.sleep(FLUSH_INTERVAL);
							} catch (InterruptedException e) {}
						}
					}
				}
			}
		}, "LogFlusher");
	}
	
	/**
	 * Throws and catches so that the exception carries the current call stack, then logs that
	 * stack at DEBUG level.
	 */
	public static void printStackTrace(Object caller, String logString) {
		try{
			throw new RuntimeException(logString);
		} catch(Exception e){
			Log.d(caller, logString, e);
		}
	}
}

/*
 * Static helpers shared across the app: logging where only debug output is gated by the app debug
 * flag, a few runtime settings, serialization and stream utilities, null-guarded view setters,
 * file, bitmap and resource helpers, and a Reader-to-InputStream adapter. The shared state is
 * small: s_bGNEnable and s_lAppUpdateCheckPeriod keep their defaults (false and 24) until
 * loadWatchConfig reads an asset file, and isGNEnable and getAppUpdatePeriodInHR return whatever
 * is stored at that moment. Most stream-based helpers wrap an in-memory or file stream, catch
 * failures, close both streams through closestream in a finally block, and return null or false
 * instead of throwing.
 */
package com.dalbevio.watch.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.MiscUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class CommonUtils
{
  /**
   * Buffer size of 8192 bytes, shared by copy, restoreFile and compress for their read buffer or
   * BufferedOutputStream.
   */
  public static final int IO_BUFFER_SIZE = 8 * 1024;
  /**
   * Read once when the class is initialized; it gates only the Log.d overloads and never the other
   * log levels.
   */
  private static final boolean DEBUG = MiscUtils.getAppDebugFlag();
  public static final String LOG_TAG = "CommonUtils";
  public static final String WATCH_TAG = "Watch";

  /**
   * Cached "true" and "false" strings returned by boolStr and BOOLSTR, so those calls build no new
   * strings.
   */
  private static final String strTrue = Boolean.valueOf(true).toString();
  private static final String strFalse = Boolean.valueOf(false).toString();
  private static final String strNull = "null";
  private static final String strEmpty = "";

  /**
   * Thin wrapper over android.util.Log where only the d overloads check DEBUG; e, i, w and v
   * always forward, so they still log when the debug flag is off.
   */
  public static class Log
  {
    public static void d(final String TAG, final String msg)
    {
      if (DEBUG)
      {
        android.util.Log.d(TAG, msg);
      }
    }
    public static void d(final String TAG, final String msg, final Throwable tr)
    {
      if (DEBUG)
      {
        android.util.Log.d(TAG, msg, tr);
      }
    }
    public static void e(final String TAG, final String msg)
    {
      android.util.Log.e(TAG, msg);
    }
    public static void e(final String TAG, final String msg, final Throwable tr)
    {
      android.util.Log.e(TAG, msg, tr);
    }
    public static void i(final String TAG, final String msg)
    {
      android.util.Log.i(TAG, msg);
    }
    public static void i(final String TAG, final String msg, final Throwable tr)
    {
      android.util.Log.i(TAG, msg, tr);
    }
    public static void w(final String TAG, final String msg)
    {
      android.util.Log.w(TAG, msg);
    }
    public static void w(final String TAG, final String msg, final Throwable tr)
    {
      android.util.Log.w(TAG, msg, tr);
    }
    public static void v(final String TAG, final String msg)
    {
      android.util.Log.v(TAG, msg);
    }
    public static void v(final String TAG, final String msg, final Throwable tr)
    {
      android.util.Log.v(TAG, msg, tr);
    }
  }

  /**
   * Measures time between successive dump calls, starting from construction. Each dump logs the
   * gap and moves the mark to now, so the next dump measures from this one.
   */
  public static class TraceANRLogger
  {
    private long elapsedTime = SystemClock.elapsedRealtime();
    public TraceANRLogger() {}
    public void dump(final String TAG, final String msg) {
      final long tmp = SystemClock.elapsedRealtime();
      // The value logged is previous mark minus current time, so it is zero or negative: marks at
      // 1000 ms and then 1250 ms log "msg:-250". It goes through the debug-gated Log.d, so nothing
      // is printed when DEBUG is false.
      Log.d(TAG, msg+":"+(elapsedTime - tmp));
      elapsedTime = tmp;
    }
  }


  public static boolean isGNEnable()
  {
    return s_bGNEnable;
  }
  public static long getAppUpdatePeriodInHR()
  {
    return s_lAppUpdateCheckPeriod;
  }
  private static boolean s_bGNEnable = false;
  private static long s_lAppUpdateCheckPeriod = 24;
  /**
   * Reads the asset "watch_config.txt" as a Properties file into the two static settings. A null
   * context, Resources or AssetManager skips the load and leaves the current values in place, and
   * so does an IOException (a missing asset included), which is only printed.
   */
  public static void loadWatchConfig(final Context context) {
    if (context != null) {
      Resources resources = context.getResources();
      if (resources != null) {
        AssetManager assetManager = resources.getAssets();
        if (assetManager != null) {
          InputStream inputStream = null;
          try {
            inputStream = assetManager.open("watch_config.txt");
            Properties configFile = new Properties();
            if (inputStream != null && configFile != null) {
              configFile.load(inputStream);
              // Missing keys fall back to "false" and "24". Boolean.valueOf gives true only for
              // "true" in any letter case, so any other text turns the flag off.
              s_bGNEnable = Boolean.valueOf(configFile.getProperty(GRACENOTE_ENABLE, "false"));
              s_lAppUpdateCheckPeriod = Long.valueOf(configFile.getProperty(APP_UPDATE_CHECK_PERIOD, "24"));
            }
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (inputStream != null) {
              try {
                inputStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Thread id of the caller, used as the "TID(n)" prefix by printMessage and printStackTrace.
   */
  public static long TID()
  {
    return Thread.currentThread().getId();
  }
  public static int PID()
  {
    return android.os.Process.myPid();
  }
  public static int UID()
  {
    return android.os.Process.myUid();
  }

  /**
   * The args are formatted into res before HTML parsing, so markup inside an argument is parsed as
   * well, and a literal '%' in res must be written as "%%".
   */
  public static SpannableString getStyledText(final String res, final Object... args)
  {
    String formatted = String.format(res, args);
    Spanned spanned = Html.fromHtml(formatted);
    return new SpannableString(spanned);
  }

  /**
   * Only DOWN, MOVE, UP and CANCEL get names; every other action code, including pointer and hover
   * actions, yields "UNDEFINED!!".
   */
  public static String ACTIONSTR(final int action)
  {
    String ret = "UNDEFINED!!";

    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        ret = "[ACTION_DOWN]";
        break;
      case MotionEvent.ACTION_MOVE:
        ret = "[ACTION_MOVE]";
        break;
      case MotionEvent.ACTION_UP:
        ret = "[ACTION_UP]";
        break;
      case MotionEvent.ACTION_CANCEL:
        ret = "[ACTION_CANCEL]";
        break;
    }

    return ret;
  }

  @SuppressWarnings("unchecked")
  public static String parseProperties(final Properties props)
  {
    final StringBuilder builder = new StringBuilder();
    if (props == null)
    {
      builder.append("null props");
    }
    else
    {
      builder.append( "\n+properties");
      // Properties is a Hashtable, so key order in the output is not predictable; null keys or
      // values print as "null" through NULLSTR.
      final Set<Object> keys = props.keySet();
      for (final Object key : keys)
      {
        final Object value = props.get(key);
        builder.append( String.format("\nkey<%s> value<%s>", NULLSTR(key), NULLSTR(value)));
      }
      builder.append( "\n-properties");
    }
    return builder.toString();
  }

  /**
   * Any failure, such as a null array (the ByteArrayInputStream constructor throws), a corrupt
   * stream or an unknown class, is swallowed and returns null, so a null result cannot be told
   * apart from a serialized null.
   */
  public static Object bytesToObject(final byte[] bytes)
  {
    Object output = null;
    ByteArrayInputStream bais = null;
    ObjectInputStream ois = null;

    try
    {
      bais = new ByteArrayInputStream(bytes);
      ois = new ObjectInputStream(bais);
      output = ois.readObject();
    }
    catch (final Exception e)
    {
    }
    finally
    {
      closestream(bais);
      closestream(ois);
    }
    return output;
  }

  public static byte[] objectToBytes(final Object obj)
  {
    byte[] output = null;
    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;

    try
    {
      baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
      oos.writeObject(obj);
      // ObjectOutputStream buffers its block data, so it must be flushed before baos is read, or
      // the array could be cut short. A non-serializable obj throws, is swallowed, and leaves the
      // result null.
      oos.flush();
      output = baos.toByteArray();
    }
    catch (final Exception e)
    {
    }
    finally
    {
      closestream(baos);
      closestream(oos);
    }

    return output;
  }

  public static String parseBundleInfo(final Bundle b)
  {
    final StringBuilder sb = new StringBuilder();
    // A null bundle produces only the two marker lines, "+\nBundle\n-Bundle\n"; otherwise each key
    // adds one "key:value" line, with a null value printed as "null".
    sb.append("+\nBundle\n");

    if (b != null && b != null)
    {
      Set<String> keys = b.keySet();
      for (final String key : keys)
      {
        final Object obj = b.get(key);
        sb.append(key+":"+obj+"\n");
      }
    }
    sb.append("-Bundle\n");
    return sb.toString();
  }

  public static String parseIntentInfo(final Intent intent)
  {
    final StringBuilder sb = new StringBuilder();
    sb.append("+\nIntent\n");

    if (intent != null)
    {
      sb.append("action:"+intent.getAction()+"\n");
      // This prints the runtime class of the Intent object itself, not the component the intent
      // targets.
      sb.append("class:"+intent.getClass()+"\n");
      final Bundle bundle = intent.getExtras();
      if (bundle != null)
      {
        Set<String> keys = bundle.keySet();
        for (final String key : keys)
        {
          final Object obj = bundle.get(key);
          if (obj != null)
          {
            sb.append(key+":"+obj.toString()+"\n");
          }
          else
          {
            sb.append(key+":"+null+"\n");
          }
        }
      }
    }
    sb.append("-Intent\n");
    return sb.toString();
  }

  /**
   * Returns "null" for a null argument; otherwise a header with the entry count, one "key:value"
   * line per entry in the order valueSet iterates, and a closing marker.
   */
  public static String parseContentValue(final ContentValues cv)
  {
    String retVal;
    if (cv == null)
    {
      retVal ="null";
    }
    else
    {
      final StringBuilder sb = new StringBuilder();
      sb.append("+ContentValues size:"+cv.size()+"\n");
      Set<Map.Entry<String, Object>> s = cv.valueSet();
      Iterator<Map.Entry<String, Object>> itr = s.iterator();
      while (itr.hasNext())
      {
        Map.Entry<String, Object> me = itr.next();
        sb.append("key:"+me.getKey()+" value:"+me.getValue()+"\n");
      }
      sb.append("-ContentValues\n");
      retVal = sb.toString();
    }
    return retVal;
  }

  public static String parseOneDimensionFloatArray(final float[] values)
  {
    String retVal;
    // A null array and an empty array both give "[]"; a three-element array prints as
    // "[1.0,2.5,3.0]" with no spaces.
    if (values == null)
    {
      retVal = "[]";
    }
    else
    {
      final StringBuilder sb = new StringBuilder();
      sb.append("[");
      final int len = values.length;
      for (int i=0; i<len; ++i)
      {
        if (i != 0)
        {
          sb.append(",");
        }
        sb.append(values[i]);
      }
      sb.append("]");
      retVal = sb.toString();
    }
    return retVal;
  }

  public static String parseOneDimensionIntArray(final int[] values)
  {
    String retVal;
    if (values == null)
    {
      retVal = "[]";
    }
    else
    {
      final StringBuilder sb = new StringBuilder();
      sb.append("[");
      final int len = values.length;
      for (int i=0; i<len; ++i)
      {
        if (i != 0)
        {
          sb.append(",");
        }
        sb.append(values[i]);
      }
      sb.append("]");
      retVal = sb.toString();
    }
    return retVal;
  }

  /**
   * Unlike the float and int versions, there is no null check: a null array throws
   * NullPointerException at values.length.
   */
  public static String parseOneDimensionBooleanArray(final boolean[] values)
  {
    final StringBuilder sb = new StringBuilder();
    sb.append("[");
    final int len = values.length;
    for (int i=0; i<len; ++i)
    {
      if (i != 0)
      {
        sb.append(",");
      }
      sb.append(values[i]);
    }
    sb.append("]");
    return sb.toString();
  }

  public static final boolean toBool(final Object obj) {
    return (obj == null) ? false : true;
  }
  public static final boolean toBool(final int i) {
    return (i == 0) ? false : true;
  }
  public static final boolean toBool(final long l) {
    return (0L == l) ? false : true;
  }
  /**
   * Float and double zero checks use ==, so -0.0 counts as false while NaN counts as true, because
   * NaN never equals 0.
   */
  public static final boolean toBool(final float f) {
    return (0F == f) ? false : true;
  }
  public static final boolean toBool(final double d) {
    return (0. == d) ? false : true;
  }
  public static final String boolStr(final boolean b)
  {
    return b ? strTrue : strFalse;
  }
  /**
   * Tells only whether obj is non-null; a Boolean.FALSE argument still yields "true".
   */
  public static final String BOOLSTR(final Object obj)
  {
    return obj != null ? strTrue : strFalse;
  }
  public static final String NULLSTR(final Object obj)
  {

    return obj != null ? obj.toString(): strNull;
  }
  /**
   * Turns null into "" and returns any non-empty string unchanged, so callers always get a
   * non-null string.
   */
  public static final String EMPTYSTR(final String str)
  {
    return TextUtils.isEmpty(str) ? strEmpty : str;
  }
  public static final boolean ISEMPTYSTR(final String str)
  {
    return TextUtils.isEmpty(str);
  }
  /**
   * True for a null or zero-length array; the overloads cover every primitive array type, since
   * T[] accepts only object arrays.
   */
  public static <T> boolean EMPTYARY(final T[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final byte[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final short[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final char[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final int[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final long[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final float[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final double[] obj)
  {
    return obj == null || obj.length == 0;
  }
  public static <T> boolean EMPTYARY(final boolean[] obj)
  {
    return obj == null || obj.length == 0;
  }

  /**
   * Null-safe equality: two nulls are equal, and otherwise o1.equals decides, so the result can
   * depend on argument order when the equals methods are not symmetric.
   */
  public static boolean equals(final Object o1, final Object o2)
  {
    return o1 == null ? o2 == null : o1.equals(o2);
  }

  public static void recycleIf(final Bitmap bm)
  {
    // Checking isRecycled first makes repeated calls harmless.
    if (bm != null && !bm.isRecycled())
    {
      bm.recycle();
    }
  }

  public static final String getDeviceId(final Context ctx) {
    TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }

  /**
   * @param obj
   * @return null if closed, error message if failed
   */
  public static final String closestream(final Closeable obj)
  {
    try
    {
      // A null stream counts as already closed and returns null; only an IOException from close
      // produces a non-null result, its message.
      if (obj != null)
      {
        obj.close();
      }
    }
    catch (IOException e)
    {
      return e.getMessage();
    }
    return null;
  }

  public static final void closecursor(final Cursor c)
  {
    // Skips null cursors and ones already closed, so it can be called from finally blocks more
    // than once.
    if (c != null && !c.isClosed())
    {
      c.close();
    }
  }

  public static boolean moveToFirst(final Cursor c)
  {
    // Returns false for a null cursor, the same as for an empty one, so callers need only one
    // check before reading rows.
    return c != null ? c.moveToFirst() : false;
  }

  /**
   * Copies until end of stream and returns the total byte count, flushing but not closing either
   * stream; the caller keeps ownership of both. IOExceptions from either side propagate.
   */
  public static final int copy(final InputStream inpStream, final OutputStream outStream) throws IOException
  {
    byte[] buffer = new byte[IO_BUFFER_SIZE];
    int count = 0;
    int val;
    while ((val = inpStream.read(buffer)) != -1)
    {
      outStream.write(buffer, 0, val);
      count += val;
    }
    outStream.flush();
    return count;
  }

  public static final File createFile(final String fileName) throws IOException
  {
    File file = null;
    if (fileName != null)
    {
      // Separator position splits the directory from the name. A leading-only separator (index 0)
      // skips directory creation, and so does index -1 (no separator).
      final int contentEndIndex = fileName.lastIndexOf(SEPARATOR);
      if (contentEndIndex > 0)
      {
          final File directory = new File(fileName.substring(0, contentEndIndex));
          if (!directory.exists() || !directory.isDirectory())
          {
            directory.mkdirs();
          }
      }
      final File f = new File(fileName);
      // Returns the File only when createNewFile actually made it; an existing file or a directory
      // at that path gives null, as does a null fileName. The result of mkdirs is not checked, so
      // a missing parent surfaces as an IOException from createNewFile.
      if (f != null && (!f.exists() || !f.isFile()) && f.createNewFile())
      {
        file = f;
      }
    }
    return file;
  }

  /**
   * Deletes files and, recursively, directories. delete results are ignored, so a file that cannot
   * be removed stays without notice; only an exception is logged.
   */
  public static final void deleteFile(final File eFile)
  {
    try
    {
      if (eFile != null && eFile.exists())
      {
        if (eFile.isFile())
        {
          eFile.delete();
        }
        else if (eFile.isDirectory())
        {
          // Children are removed before their directory because File.delete fails on a non-empty
          // directory; listFiles returns null when the listing fails, and then only the directory
          // delete is tried.
          final File[] files = eFile.listFiles();
          if (files != null)
          {
            for (final File f : files)
            {
              deleteFile(f);
            }
          }
          eFile.delete();
        }
      }
    }
    catch (Exception ex)
    {
      Log.e("Utils", "delete failed:"+eFile.getAbsolutePath());
    }
  }

  public static final void deleteFile(final String fileName)
  {
    deleteFile(new File(fileName));
  }

  public static void setImageResourceIf(final ImageView iv, final int res)
  {
    if (iv != null) iv.setImageResource(res);
  }

  public static void setTextIf(final TextView tv, final CharSequence text)
  {
    if (tv != null) tv.setText(text);
  }

  public static void setTextIf(final TextView tv, final int res)
  {
    if (tv != null) tv.setText(res);
  }

  public static void setEnabledIf(final View v, final boolean enabled)
  {
    if (v != null) v.setEnabled(enabled);
  }

  public static boolean isCheckedIf(final CheckBox cb, final boolean defaultValue)
  {
    return cb != null ? cb.isChecked() : defaultValue;
  }

  public static void setCheckedIf(final CheckBox cb, final boolean checked)
  {
    if (cb != null) cb.setChecked(checked);
  }

  /**
   * Calls setVisibility only when the value changes, so repeated calls with the same value do
   * nothing.
   */
  public static void setVisibleIf(final View v, final int visibility)
  {
    if (v != null)
    {
      final int vis = v.getVisibility();
      if (vis != visibility)
      {
        v.setVisibility(visibility);
      }
    }
  }

  public static void setClickableIf(final View v, final boolean clickable)
  {
    if (v != null)
    {
      v.setClickable(clickable);
    }
  }

  public static boolean isVisible(final View v)
  {
    return (v != null) && (v.getVisibility() == View.VISIBLE);
  }

  public static final float getMiddleX(final View v) {
    float x = 0.f;
    if (v != null)
    {
      // Horizontal centre in the parent's coordinates: left 10 and right 31 give 20.5. A null view
      // gives 0.
      x = ( v.getLeft() + v.getRight())/2.f;
    }
    return x;
  }

  public static final float getMiddleY(final View v) {
    float y = 0.f;
    if (v != null)
    {
      y = ( v.getTop() + v.getBottom())/2.f;
    }
    return y;
  }

  /**
   * Immutable snapshot of the three heights computed by getWindowParam; titleBarHeight is always
   * contentViewTop minus statusBarHeight.
   */
  public static class WindowParam
  {
    public final int statusBarHeight;
    public final int contentViewTop;
    public final int titleBarHeight;
    WindowParam(final int statusBarHeight, final int contentViewTop, final int titleBarHeight)
    {
      this.statusBarHeight = statusBarHeight;
      this.contentViewTop = contentViewTop;
      this.titleBarHeight = titleBarHeight;
    }
  }

  public static WindowParam getWindowParam(final Activity activity)
  {
    // Returns null for a null activity. The values come from the current layout, and before the
    // first layout pass getTop on the content view returns 0.
    WindowParam param = null;
    if (activity != null)
    {
      final Rect r = new Rect();
      final Window window = activity.getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(r);
      //<status bar
      int statusBarHeight = r.top;
      //>title bar
      int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
      //title bar height
      int titleBarHeight = contentViewTop - statusBarHeight;
      // Example: a visible frame whose top is 48 and a content view top of 104 give
      // statusBarHeight 48, contentViewTop 104 and titleBarHeight 56.
      param = new WindowParam(statusBarHeight, contentViewTop, titleBarHeight);
    }
    return param;
  }


  /**
   * Each branch sets one flag and clears its opposite, so after a call only one of FLAG_FULLSCREEN
   * and FLAG_FORCE_NOT_FULLSCREEN is set by this method.
   */
  public static void setFullscreen(final Activity act, final boolean setFull) {
    final Window win = act.getWindow();
    if (win != null) {
      if (setFull) {
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      } else {
        win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      }
    }
  }

  /**
   * Same measurement as statusBarHeight in getWindowParam, but the activity is not null-checked.
   */
  public static int getStatusBarHeight(Activity activity) {
    final Rect r = new Rect();
    final Window window = activity.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(r);

    return r.top;
  }
  /**
   * Repeats the getWindowParam subtraction: content view top minus the visible frame's top edge.
   */
  public static int getTitleBarHeight(Activity activity) {
    final Rect r = new Rect();
    final Window window = activity.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(r);
    int statusBarHeight = r.top;

    //>title bar
    int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
    //title bar height
    return (contentViewTop - statusBarHeight);
  }

  private static final String GRACENOTE_ENABLE = "GRACENOTE_ENABLE";
  private static final String APP_UPDATE_CHECK_PERIOD = "APP_UPDATE_CHECK_PERIOD";
  private static final String WATCH_DEBUG_ENABLE = "WATCH_DEBUG_ENABLE";
  private static final long DEF_APP_UPDATE_CHECK_PERIOD = 24L;

  /**
   * 200 * 1024 * 1024 = 209,715,200 bytes; the product fits in an int before it is widened to
   * long.
   */
  private static final long MIN_FILE_SIZE_FOR_PLAYBACK = 200*1024*1024;

  /**
   * Platform path separator, with "/" if the property is missing; createFile uses it to split off
   * the parent directory.
   */
  public static final String SEPARATOR = System.getProperty("file.separator", "/");

  //===>Video Category Definition
  public static final String ITEM_TYPE_MOVIE = "video";
  public static final String ITEM_TYPE_TV_SHOW = "tv_show";
  public static final String ITEM_TYPE_TV_SEASON = "tv_season";
  public static final String ITEM_CATEGORY_FILM = "film";
  public static final String ITEM_CATEGORY_TV = "tv";

  /**
   * The context is not used; every call returns the fixed constant.
   */
  public static long getMinFileSizeForPlayback(final Context ctx)
  {
    return MIN_FILE_SIZE_FOR_PLAYBACK;
  }

  public static Account getActiveAccount(final Context context)
  {
    AccountManager mAccountManager = AccountManager.get(context);
    // Returns the first account of this fixed type in the order AccountManager lists them, or null
    // when there are none.
    Account[] mAccounts = mAccountManager.getAccountsByType("com.dalbevio.watch.auth");
    return mAccounts.length > 0 ? mAccounts[0] : null;
  }

  public static boolean isNetworkAvailable(final Context ctx)
  {
    // True exactly when isNetworkAvailableExt returns 1.
    return isNetworkAvailableExt(ctx) != -1;
  }

  /**
   *
   * @param ctx
   * @return
   * -1: network is not available
   * 1: network is active
   */
  public static int isNetworkAvailableExt(final Context ctx)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null)
    {
      final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
      // Only the CONNECTED state counts, so a network that is still CONNECTING, or has no active
      // network, returns -1.
      if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
      {
        return 1;
      }
    }
    return -1;
  }

  private static Context getHtcContext(final Context ctx)
  {
    // Returns null when the package context for the fixed package name cannot be created, for
    // example when that package is not installed.
    Context c = null;
    try
    {
      c = ctx.createPackageContext("com.htc", 0);
    }
    catch (Exception ex)
    {

    }
    return c;
  }

  /**
   * Resolves resId against the other package's resources when that context exists, and against the
   * caller's context otherwise; a missing id throws Resources.NotFoundException.
   */
  public static String loadHtcString(final Context ctx, final int resId)
  {
    Context c = getHtcContext(ctx);
    if (c == null)
    {
      c = ctx;
    }
    Resources r = c.getResources();
    r = c.getResources();
    return r.getString(resId);
  }

  public static Drawable loadHtcDrawable(final Context ctx, final int resId)
  {
    Context c = getHtcContext(ctx);
    if (c == null)
    {
      c = ctx;
    }
    Resources r = c.getResources();
    // The drawable is used as returned, with dithering turned on, which can change rendering on
    // lower colour depth surfaces.
    Drawable d = r.getDrawable(resId);
    d.setDither(true);
    return d;
  }

  public static final int getInteger(final Context ctx, final int integerId, final int defaultValue)
  {
    // A null context returns defaultValue without logging; the Resources overload handles lookup
    // failures.
    return ctx != null ? getInteger(ctx.getResources(), integerId, defaultValue) : defaultValue;
  }

  public static final int getDimensionPixelSize(final Context ctx, final int res, final int defValue) {
    return ctx != null ? getDimensionPixelSize(ctx.getResources(), res, defValue) : defValue;
  }

  public static final int getInteger(final Resources res, final int integerId, final int defaultValue)
  {
    int value = defaultValue;
    try
    {
      // Any exception, such as Resources.NotFoundException or a null Resources, is caught, logged
      // at error level with the id, and the default is returned.
      value = res.getInteger(integerId);
    }
    catch (Exception ex)
    {
      Log.e(LOG_TAG, "failed to getInteger:"+integerId);
    }
    return value;
  }
  public static final int getDimensionPixelSize(final Resources res, final int id, final int defValue) {
    int value = defValue;
    try
    {
      // Same fallback as getInteger: any failure logs the id and returns defValue.
      value = res.getDimensionPixelSize(id);
    }
    catch (Exception ex)
    {
      Log.e(LOG_TAG, "failed to getDimensionPixelSize:"+id);
    }
    return value;
  }

  /**
   * Calls android.util.Log directly, so it logs even when DEBUG is false, unlike
   * CommonUtils.Log.d.
   */
  public static void printMessage(final String LOG_TAG, final String s)
  {
    android.util.Log.d(LOG_TAG, "TID("+TID()+") "+s);
  }

  public static void printMessage(final String LOG_TAG, final String s, final Exception ex)
  {
    android.util.Log.d(LOG_TAG, "TID("+TID()+") "+s, ex);
  }

  /**
   * Throws and catches its own exception only to capture the caller's current stack, then logs it
   * at debug level with the thread id prefix.
   */
  public static void printStackTrace(final String LOG_TAG, final String s)
  {
    try
    {
      throw new RuntimeException(s);
    }
    catch (final Exception ex)
    {
      android.util.Log.d(LOG_TAG, "TID("+TID()+") "+s, ex);
    }
  }

  public static boolean restoreFile(final String fileName, final Bitmap bitmap)
  {
    // Defaults to PNG at quality 90; PNG is lossless, so the quality value has no effect there.
    return restoreFile(fileName, bitmap, CompressFormat.PNG, 90);
  }

  /**
   * Writes bitmap to fileName, replacing any existing content because append is false. Returns
   * true only when compress succeeds and the buffer is flushed; a null bitmap or an unwritable
   * path is caught, logged, and gives false.
   */
  public static boolean restoreFile(final String fileName, final Bitmap bitmap, final CompressFormat compressFormat, final int quality)
  {
    boolean ret = false;
    FileOutputStream fileOutputStream = null;
    BufferedOutputStream bufferedOutputStream = null;
    try
    {
      fileOutputStream = new FileOutputStream(new File(fileName), false);
      bufferedOutputStream = new BufferedOutputStream(fileOutputStream, IO_BUFFER_SIZE);
      if (bitmap.compress(compressFormat, quality, bufferedOutputStream))
      {
        bufferedOutputStream.flush();
        ret = true;
      }
    }
    catch (final Exception ex)
    {
      Log.e(LOG_TAG, "failed to restoreFile", ex);
    }
    finally
    {
      closestream(fileOutputStream);
      closestream(bufferedOutputStream);
    }
    return ret;
  }

  public static byte[] compress(final Bitmap bitmap, final CompressFormat compressFormat, final int quality)
  {
    // Returns null when compress reports failure or throws, for example on a null bitmap; the
    // caller keeps ownership of the bitmap, which is not recycled here.
    byte[] bytes = null;
    ByteArrayOutputStream bufferStream = null;
    BufferedOutputStream bos = null;
    try
    {
      bufferStream = new ByteArrayOutputStream();
      bos = new BufferedOutputStream(bufferStream, CommonUtils.IO_BUFFER_SIZE);
      // bos is flushed before the buffer is read, so no bytes stay behind in the 8 KB buffer.
      if (bitmap.compress(compressFormat, quality, bos))
      {
        bos.flush();
        bytes = bufferStream.toByteArray();
      }
    }
    catch (final Exception ex)
    {
    }
    finally
    {
      closestream(bufferStream);
      closestream(bos);
    }
    return bytes;
  }

  /**
   * Decodes bytes into a temporary Bitmap, re-encodes it with the given format and quality, and
   * recycles the temporary bitmap in finally.
   */
  public static byte[] compress(final byte[] bytes, final CompressFormat compressFormat, final int quality)
  {
    byte[] compressedBytes = null;
    Bitmap bitmap = null;
    try
    {
      // Null bytes throw NullPointerException at bytes.length, which is swallowed into a null
      // result; undecodable data makes decodeByteArray return null, and the inner compress then
      // returns null.
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      compressedBytes = compress(bitmap, compressFormat, quality);
    }
    catch (Exception ex)
    {
    }
    finally
    {
      if (bitmap != null)
      {
        bitmap.recycle();
      }
    }
    return compressedBytes;
  }

  private static final String[] BYTE_UNITS = { "B", "KB", "MB", "GB", "TB" };
  /**
   * Formats a byte count with binary units and more decimals for larger units: 512 gives "512 B",
   * 1536 gives "1.5 KB", 5,242,880 gives "5.00 MB". The TB threshold casts to long before
   * multiplying, since 1024^4 does not fit in an int. Negative values take the first branch, and
   * String.format uses the default locale, so the decimal mark may be a comma.
   */
  public static String prettyBytes(final long l)
  {
    StringBuilder sb = new StringBuilder();
    int unitIndex = -1;
    if (l < 1024)
    {
      unitIndex = 0;
      sb.append(String.valueOf(l));
    }
    else if (l < 1024 * 1024)
    {
      unitIndex = 1;
      sb.append(String.format("%.1f", (double)l / 1024));
    }
    else if (l < 1024 * 1024 * 1024)
    {
      unitIndex = 2;
      sb.append(String.format("%.2f", (double)l / (1024.*1024.)));
    }
    else if (l < (long)(1024 * 1024) * (long)(1024 * 1024))
    {
      unitIndex = 3;
      sb.append(String.format("%.3f", (double)l / (1024. * 1024.* 1024.)));
    }
    else
    {
      unitIndex = 4;
      sb.append(String.format("%.4f", (double)l / (1024. * 1024.* 1024. * 1024.)));
    }
    sb.append(' ');
    sb.append(BYTE_UNITS[unitIndex]);
    return sb.toString();
  }

  /**
   * Fills len slots counting up from start: (3, 4) gives [3, 4, 5, 6]. A negative len throws
   * NegativeArraySizeException.
   */
  public static int[] newSeqIntArray(int start, final int len)
  {
    int[] b = new int[len];
    for (int i=0; i<len; ++i, ++start)
    {
      b[i] = start;
    }
    return b;
  }

  /**
   * Adapts a character Reader to a byte InputStream by encoding chars in chunks and handing the
   * bytes out across read calls. All reads synchronize on the instance, and after close every
   * read, available or reset call throws IOException("Stream Closed").
   */
  static public class ReaderInputStream extends InputStream
  {

      private Reader             in;
      /**
       * Defaults to the platform's file.encoding property; the two-argument constructor replaces
       * it and rejects null.
       */
      private String             encoding = System.getProperty("file.encoding");
      /**
       * slack holds bytes already encoded but not yet returned, and begin is the index of the next
       * one; slack is null whenever nothing is pending.
       */
      private byte[]             slack;
      private int                begin;

      public ReaderInputStream( Reader reader )
      {
          in = reader;
      }

      public ReaderInputStream( Reader reader, String encoding )
      {
          this(reader);
          if( encoding == null )
          {
              throw new IllegalArgumentException("encoding must not be null");
          }
          else
          {
              this.encoding = encoding;
          }
      }

    @Override
    public synchronized int read() throws IOException
    {
        if( in == null )
        {
            throw new IOException("Stream Closed");
        }

        int       result;
        // Pending bytes are used first, so characters are never read from the reader while encoded
        // bytes are still waiting.
        if( slack != null && begin < slack.length  )
        {
            result = slack[ begin ];
            if( ++begin == slack.length )
            {
                slack = null;
            }
        }
        else
        {
            byte[]   buf = new byte[ 1 ];
            // Reads through the bulk method, which refills slack as needed; a result of zero or
            // less means end of stream.
            if( read( buf, 0, 1 ) <= 0 )
            {
                // EOF
                return -1;
            }
            result = buf[ 0 ];
        }

        // A byte widened to int can be -128..-1, and the InputStream contract wants 0..255, so
        // 256 is added to any negative value.
        if( result < 0 )
        {
            result += 256;
        }

        return result;
    }

    @Override
    public synchronized int read(final byte[] b, final int off, int len) throws IOException
    {
        if( in == null )
        {
            throw new IOException("Stream Closed");
        }
        int  result;
        check: {
            while( slack == null )
            {
                // This sizes the char buffer by the byte count asked for, at least one, plus one
                // spare char for completing a surrogate pair. Multi-byte encodings can
                // then produce more bytes than len, and the excess is kept in slack for later
                // calls.
                char[] buf  = new char[ Math.max( len, 1 ) + 1 ];  // might read too much
                // The last slot of buf is left free so the surrogate completion below has room for
                // one more char.
                int n    = in.read( buf, 0, buf.length - 1 );
                if( n == -1 )
                {
                    result = -1;
                    break check;
                }
                // When the reader returns 0 chars, slack stays null and the loop reads again; only
                // -1 ends it.
                if( n > 0 )
                {
                    // The chars are encoded once per chunk. A trailing high surrogate pulls one
                    // more char from the reader, so a pair is encoded together.
                    if( Character.isHighSurrogate( buf[ n - 1 ] ) )
                    {
                        final int next = in.read();
                        if( next != -1 )
                        {
                            buf[ n++ ] = (char) next;
                        }
                    }
                    // Example with UTF-8 and len 1: buf has two slots, one char 'é' is read, slack
                    // becomes two bytes, one byte is copied out, and begin 1 keeps the second byte
                    // for the next call.
                    slack = new String( buf, 0, n ).getBytes( encoding );
                    begin = 0;
                }
            }
            // len is clamped to the bytes left in slack, so one call may return fewer bytes than
            // asked even when more input exists.
            if( len > slack.length - begin )
            {
                len = slack.length - begin;
            }
            System.arraycopy( slack, begin, b, off, len );
            // Once begin reaches the end, slack is dropped so the next call reads fresh chars from
            // the reader.
            if( ( begin += len ) >= slack.length )
            {
                slack = null;
            }
            result = len;

        }

        return result;
    }

    @Override
    public synchronized void mark( final int limit )
            {
                try
                {
                    // Delegates to the reader and rethrows its IOException as an unchecked
                    // RuntimeException with the same message; bytes pending in slack are not part
                    // of the mark.
                    in.mark( limit );
                }
                catch( IOException ioe )
                {
                    throw new RuntimeException( ioe.getMessage() );
                }
            }

    @Override
    public synchronized int available() throws IOException
    {
        if( in == null )
        {
            throw new IOException("Stream Closed");
        }
        int retVal;
        // Returns the pending byte count when there is one, otherwise 1 if the reader is ready and
        // 0 if not, so the value is only a lower bound.
        if( slack != null )
        {
            retVal = slack.length - begin;
        }
        else if( in.ready() )
        {
            retVal = 1;
        }
        else
        {
            retVal = 0;
        }
        return  retVal;
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public synchronized void reset() throws IOException
    {
        if( in == null )
        {
            throw new IOException("Stream Closed");
        }
        // Pending bytes are dropped before the reader is reset, so reading resumes from the
        // reader's mark with no stale bytes.
        slack = null;
        in.reset();
    }

    @Override
    public synchronized void close() throws IOException
    {
        // Closing twice is harmless: the second call sees a null reader and does nothing.
        if( in != null )
        {
            in.close();
            slack = null;
            in = null;
        }
    }
  }

  /**
   * Serializes the whole Properties object; the result feeds bytesToProps. An IOException is
   * logged and null is returned.
   */
  public static byte[] propsToBytes(final Properties props)
  {
    byte[] bytes = null;
    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;
    try
    {
      baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream (baos);
      oos.writeObject(props);
      oos.flush();
      bytes = baos.toByteArray();
    }
    catch (IOException e)
    {
      Log.e(LOG_TAG, "propsToBytes failed", e);
    }
    finally
    {
      closestream(baos);
      closestream(oos);
    }
    return bytes;
  }

  public static Properties bytesToProps(final byte[] bytes)
  {
    // Never returns null: any failure (null input, bad data, or an object that is not Properties)
    // is logged and replaced by an empty Properties.
    Properties props = null;
    ByteArrayInputStream bais = null;
    ObjectInputStream ois = null;
    try
    {
      bais = new ByteArrayInputStream(bytes);
      ois = new ObjectInputStream (bais);
      props = (Properties) ois.readObject();
    }
    catch (Exception e)
    {
      Log.e(LOG_TAG, "bytesToProps failed", e);
    }
    finally
    {
      closestream(bais);
      closestream(ois);
    }
    if (props == null)
    {
      props = new Properties();
    }
    return props;
  }

  public static boolean isHelpAvailable(final Context context)
  {
    // Returns true only when the fixed package name resolves through PackageManager; a
    // NameNotFoundException gives false. Both outcomes are logged through the debug-gated logger.
    final String package_name = "com.htc.showme";
    final PackageManager pm = context.getPackageManager();
    boolean retVal = false;
    try
    {
      pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
      retVal = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.d(LOG_TAG, String.format("Package %s is not installed", package_name));
    }
    if (retVal)
    {
      Log.d(LOG_TAG, "Show Me application exists.");
      retVal = true;
    }
    else
    {
      Log.d(LOG_TAG, "Show Me application does not exist.");
    }
    return retVal;
  }

  public static void launchShowMe(final Activity activity)
  {
    // Starts an explicit component in the fixed package with a fixed subject extra; startActivity
    // throws ActivityNotFoundException when it is absent, so isHelpAvailable should be checked
    // first.
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setComponent(new ComponentName("com.htc.showme","com.htc.showme.ui.Search"));
    intent.putExtra(Intent.EXTRA_SUBJECT, "htc_watch");
    activity.startActivity(intent);
  }

  public static boolean isDebugInfoAvailable(final Context context)
  {
    if (context != null) {
      final IConfiguration conf = Configuration.getInstance(context);
      if (conf != null) {
        // The setting is loaded before the flag is read; the result is true only when getBoolean
        // returns Boolean.TRUE, so null or false both give false, as does a null context or
        // configuration.
        conf.loadSetting("FORCE_SETTINGS_FILE");
        final Boolean bValue = conf.getBoolean(WATCH_DEBUG_ENABLE);
        return bValue != null && Boolean.TRUE.equals(bValue);
      }
    }

    return false;
  }

  private static boolean internalLaunchWifiSetting(final Context ctx)
  {
    // Any exception from starting the Wi-Fi settings screen is caught and logged, and false is
    // returned; true means only that startActivity did not throw.
    boolean success;
    try
    {
      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      ctx.startActivity(intent);
      success = true;
    }
    catch (Exception ex)
    {
      android.util.Log.d(LOG_TAG, "failed to invoke launchWifiSetting", ex);
      success = false;
    }
    return success;
  }

  /**
   * The Service and Activity overloads both pass their context to the same launcher.
   */
  public static boolean launchWifiSetting(final Service service)
  {
    return internalLaunchWifiSetting(service);
  }

  public static boolean launchWifiSetting(final Activity activity)
  {
    return internalLaunchWifiSetting(activity);
  }

  private CommonUtils()
  {
    // Throwing here makes even reflective instantiation fail, so the class stays a static-only
    // holder.
    throw new UnsupportedOperationException();
  }

  public static Thread performOnBackgroundThread(final Runnable runnable, final String threadName)
  {
    // The thread starts before it is returned, so the caller can join or interrupt it but never
    // configure it first; an exception from the runnable ends only this thread.
    final Thread t = new Thread(threadName)
    {
      @Override
      public void run()
      {
        runnable.run();
      }
    };
    t.start();
    return t;
  }

  @SuppressLint("NewApi")
  public static void setViewBackground(final View view, final Drawable drawable)
  {
    try
    {
      // setBackground is looked up by reflection; when the running platform lacks it,
      // NoSuchMethodException selects the older setBackgroundDrawable.
      final Method method = View.class.getMethod("setBackground", Drawable.class);
      method.invoke(view, drawable);
    }
    catch (NoSuchMethodException e)
    {
      Log.d(LOG_TAG, "setViewBackground no such method");
      view.setBackgroundDrawable(drawable);
    }
    catch (IllegalArgumentException e)
    {
      // The other reflection failures are only logged, and the view's background then stays as it
      // was.
      Log.d(LOG_TAG, "setViewBackground illegal arg");
    }
    catch (IllegalAccessException e)
    {
      Log.d(LOG_TAG, "setViewBackground illegal access");
    }
    catch (InvocationTargetException e)
    {
      Log.d(LOG_TAG, "setViewBackground invocation target exception");
    }
  }
}

/*
 * Shows an image in an ImageView subclass, fetched over HTTP or read from a file, through two
 * cache levels: an in-memory LRU of bitmaps keyed by cache file path, and files under a configured
 * cache root, usually named by the SHA-1 of the URI or id. A caller first sets the source with a
 * setURI, setGracenoteURI, setPreloadFile or setImage call and then calls loadImage.
 * decodeDivergencePoint then either reports an unchanged cached image at once or has forceDecode
 * install a DecodeDrawable placeholder and start a BitmapDecoderTask. That task tries memory, then
 * disk, then the network, caches the result in memory and queues a BitmapCompresserTask to write
 * it to disk; back on the main thread it fades the result in with setImageBitmapTask if the view
 * still points at it. The HTTP client and memory cache are static and shared by every instance,
 * and bitmaps removed from memory are also written to disk.
 */
package com.dalbevio.watch.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.watch.R;
import com.dalbevio.watch.utilities.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class RemoteImageView extends ImageView {

    private static final String TAG = RemoteImageView.class.getSimpleName();

    /**
     * Marks "no default image"; the resource decoders return null for any id of zero or below, so
     * no placeholder bitmap is shown.
     */
    private static final int EMPTY_DEFAULT_IMAGE = -1; // no default image
    private static final int FADE_IN_TIME = 300; //miliseconds

    private final static int httpConnectedPort = 80;
    private final static int httpsConnectedPort = 443;
    private final static int maxTotalConnections = 50;
    private final static int maxRoutesConnections = 30;
    private final static int connectionTimeoutSeconds = 5;
    private final static String httpSchemeName = "http";
    private final static String httpsSchemeName = "https";
    private final static boolean requestSentAlwaysRetry = false; // enable POST request for retry request
    private final static String httpUserAgentHeader = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)";
    private final static String httpContentCharset = "UTF-8";
    /**
     * Passed to DefaultHttpRequestRetryHandler as its retry count, so a failing request is retried
     * at most three times.
     */
    private final static int retryCounter = 3;
    private final static String messageDigestSHA1Field = "SHA-1";
    private final static String messageDigestMD5Field = "MD5";
    private final static String isoCharsetName8859_1 = "iso-8859-1";
    private final static int threadSleepMillSecs = 45;   // ms

    private static final Handler mHandler = new Handler();
    private static final Object mSyncLock = new Object();

    /**
     * Default decode target size in pixels; the constructor overwrites it from dimension resources
     * and the five-argument setURI can overwrite it again.
     */
    private int cacheWidth = 121;
    private int cacheHeight = 171;

    private static int cacheSize = 0;
    private static LruCache<String, Bitmap> mMemoryCache;
    /**
     * Shared root folder for cache files; filled from configuration by the first constructor that
     * finds it blank, and read by the static buildCachePath.
     */
    private static String cachePathRoot = "";
    private String mCachePath;
    /**
     * Cache path as it was before the last source change; decodeDivergencePoint compares it with
     * the current path to see whether the source is unchanged.
     */
    private String mPreCachePath;

    private String mURI;
    /**
     * Set by setPreloadFile and cleared by setURI; it reaches the decode params only when
     * loadImage first builds them.
     */
    private boolean mIsPreload;
    private RemoteImageCallback mCallback;


    private int mDefaultImageSrcId = EMPTY_DEFAULT_IMAGE;
    private float mDefaultImageScaleRatio = 1f;
    /**
     * Set by nullMyBackgroundDrawable; when true, each successful load removes the view
     * background.
     */
    private boolean clearBkgDrawable = false;

    /**
     * One client and connection pool used by every view and decode task; the
     * ThreadSafeClientConnManager lets several tasks run requests at once.
     */
    private static AbstractHttpClient httpClient;
    private static HttpRequestRetryHandler retryHandler;

    static {

        // Registers plain HTTP on port 80 and TLS on port 443 so the pooled manager can open both
        // kinds of URL.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
            new Scheme(httpSchemeName, PlainSocketFactory.getSocketFactory(), httpConnectedPort));

        schemeRegistry.register(
            new Scheme(httpsSchemeName, SSLSocketFactory.getSocketFactory(), httpsConnectedPort));

        HttpParams tParams = new BasicHttpParams();
        // Pool limits: at most 50 connections in all and 30 per route; a request waits up to 5 s
        // for a free connection.
        ConnManagerParams.setMaxTotalConnections(tParams, maxTotalConnections);
        ConnManagerParams.setMaxConnectionsPerRoute(tParams, new ConnPerRouteBean(maxRoutesConnections));
        ConnManagerParams.setTimeout(tParams, connectionTimeoutSeconds * 1000); // 5000ms block on getConnection

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(tParams, schemeRegistry);

        HttpParams cParams = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(cParams, httpUserAgentHeader);
        HttpProtocolParams.setContentCharset(cParams, httpContentCharset);
        // Connect and read timeouts of 5 s each, separate from the 5 s pool wait set above.
        HttpConnectionParams.setConnectionTimeout(cParams, 5000);
        HttpConnectionParams.setSoTimeout(cParams, 5000);

        httpClient = new DefaultHttpClient(cm, cParams);

        // Lets the default handler decide first (three retries, no retry of a request already
        // sent), then waits 2 s before each retry it allows; the wait runs on the decode task's
        // worker thread.
        retryHandler = new DefaultHttpRequestRetryHandler(retryCounter, requestSentAlwaysRetry) {

            @Override
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                if (!super.retryRequest(exception, executionCount, context)) {
                    CommonUtils.Log.d(TAG, "HTTP retry-handler: Won't retry");
                    return false;
                }
                try {
                    // sleep 2 seconds
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    CommonUtils.Log.e(TAG, e.getMessage());
                }
                CommonUtils.Log.d(TAG, "HTTP retry-handler: Retrying request...");
                return true;
            }
        };
        httpClient.setHttpRequestRetryHandler(retryHandler);

        // Sized in bytes via getByteCount, so a 121x171 ARGB_8888 bitmap takes 121*171*4 = 82764
        // bytes and about 126 of them fit in the 10485760-byte cache.
        if (null == mMemoryCache) {
            mMemoryCache =
                new LruCache<String, Bitmap>(10485760){
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // The cache size will be measured in bytes rather than number of items.
                        return bitmap.getByteCount();
                    }
                    // LruCache calls this on eviction and also when remove or put replaces an
                    // entry; it queues a write of the removed bitmap to the file its key names,
                    // which BitmapCompresserTask skips if that file exists or the bitmap is gone
                    // or recycled.
                    @Override
                    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                        CommonUtils.Log.d(TAG, "entryRemoved: go compress file");
                        BitmapCompresserTask mBitmapCompresserTask = new BitmapCompresserTask(oldValue);
                        mBitmapCompresserTask.execute(key);
                    }
                };
        }
    }

    public RemoteImageView(Context context) {
        this(context, null, 0);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses the grid item dimensions as the default decode size; getDimension gives pixels as a
     * float, truncated here.
     */
    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cacheHeight = (int)(context.getApplicationContext().getResources().getDimension(R.dimen.base_gridview_item_image_height));
        cacheWidth = (int)(context.getApplicationContext().getResources().getDimension(R.dimen.base_gridview_item_image_width));

        // The root is static, so configuration is read once and the value is reused by every later
        // view.
        if (isEmptyString(cachePathRoot)) {
        	cachePathRoot = Configuration.getConfiguration(context).getString("CACHE_PATH");
        }

    }

    public void setCallback(RemoteImageCallback callback) {
        mCallback = callback;
    }

    public void setURI(final String uri) {
        setURI(uri, EMPTY_DEFAULT_IMAGE);
    }

    /**
     * Moves the current cache path into mPreCachePath before computing the new one, so loadImage
     * can tell whether the source changed; a blank uri gives a null cache path.
     */
    public void setURI(final String uri, final int defaultImage) {
        mURI = uri;
        mDefaultImageSrcId = defaultImage;
        mPreCachePath = mCachePath;
        mCachePath = buildCachePath(getContext(), uri);
        mIsPreload = false;
    }

    public void setURI(String uri, int defaultImage, float ratio) {
        setURI(uri, defaultImage);
        mDefaultImageScaleRatio = ratio;
    }

    /**
     * The new size reaches decoding only if loadImage has not yet built this view's params, since
     * later loadImage calls reuse them.
     */
    public void setURI(String uri, int defaultImage, float ratio, int width, int height) {
        setURI(uri, defaultImage, ratio);
        cacheWidth = width;
        cacheHeight = height;
    }

    public void setGracenoteURI(final String gnId, final String gnUrl) {
        setGracenoteURI(gnId, gnUrl, EMPTY_DEFAULT_IMAGE);
    }

    /**
     * Keys the cache file by gnId instead of the URL, so one id fetched through different URLs
     * shares one file; mIsPreload keeps its old value.
     */
    public void setGracenoteURI(final String gnId, final String uri, final int defaultImage) {
        mURI = uri;
        mDefaultImageSrcId = defaultImage;
        mPreCachePath = mCachePath;
        mCachePath = buildCachePath(getContext(), gnId);
    }

    public void setGracenoteURI(final String gnId, final String uri, final int defaultImage, float ratio) {
        setGracenoteURI(gnId, uri, defaultImage);
        mDefaultImageScaleRatio = ratio;
    }

    /**
     * thumbPath becomes the cache path as given, without hashing, and filePath becomes the URI the
     * decoder task uses only when that file and memory entry are missing.
     */
    public void setPreloadFile(String filePath, String thumbPath, final int defaultImage) {
        mURI = filePath;
        mDefaultImageSrcId = defaultImage;
        mPreCachePath = mCachePath;
        mCachePath = thumbPath;
        mIsPreload = true;
    }

    public void setPreloadFile(String filePath, String thumbPath, final int defaultImage, float ratio) {
        setPreloadFile(filePath, thumbPath, defaultImage);
        mDefaultImageScaleRatio = ratio;
    }

    public void setImage(final String file) {
        setImage(file, EMPTY_DEFAULT_IMAGE);
    }

    /**
     * Uses path directly as the cache path and leaves mURI as it was.
     */
    public void setImage(final String path, final int defaultImage) {
        mPreCachePath = mCachePath;
        mCachePath = path;
        mDefaultImageSrcId = defaultImage;
    }

    public String getCachePath() {
        return mCachePath;
    }

    private String getPreCachePath() {
        return mPreCachePath;
    }

    /**
     * Unlike setImage, hashes path under the cache root the way setURI does.
     */
    public void setCachePath(String path) {
        mPreCachePath = mCachePath;
        mCachePath = buildCachePath(getContext(), path);
    }

    public String getURI() {
        return mURI;
    }

    /**
     * Builds cachePathRoot + "/" + the 40 hex characters of the name's SHA-1; if hashing throws,
     * only the root and slash are returned, and a blank name gives null.
     */
    public static final String buildCachePath(final Context context, final String cacheName) {
        if (isEmptyString(cacheName)) {
            return null;
        }

        StringBuilder path = new StringBuilder();
        path.append(cachePathRoot);
        path.append("/");
        try {
            path.append(SHA1(cacheName));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return path.toString();
    }

    /**
     * Forwards the load result to the callback when one is set; decodeDivergencePoint,
     * setImageBitmapTask and onPostExecute call it on the main thread.
     */
    public void imageLoaded(boolean result) {

        if (mCallback != null) {
            mCallback.imageLoaded(result);
        }
    }

    /**
     * Zero-length files count as missing, so an empty file from a failed write neither blocks a
     * new download nor a new write.
     */
    private static final boolean fileExist(String path) {
        if (path != null) {
            File imgFile = new File(path);
            if (imgFile.exists() && imgFile.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps layer one of a one- or two-layer TransitionDrawable, recycling the old layer's bitmap
     * first; a null argument, any other layer count, a recycled new bitmap or an old layer that is
     * not a BitmapDrawable leaves the drawable unchanged.
     */
    private final TransitionDrawable replaceLayerOne(TransitionDrawable tdrawable, Drawable replaceDrawable) {

        if (tdrawable == null || replaceDrawable == null ||
            tdrawable.getNumberOfLayers() <= 0 ||
            tdrawable.getNumberOfLayers() > 2) {
            return tdrawable;
        }

        final Drawable oldLayerOne = tdrawable.getDrawable(1);
        final Bitmap newLayerOneBitmap = drawableToBitmap(replaceDrawable);
        if (newLayerOneBitmap.isRecycled()) {
            return tdrawable;
        }

        if (oldLayerOne instanceof BitmapDrawable) {
            final Bitmap oldBitmap = drawableToBitmap(oldLayerOne);
            if (oldBitmap == null) {
                return tdrawable;
            }
            recycleBitmap(oldBitmap);
            tdrawable.setDrawableByLayerId(1, replaceDrawable);
        }
        return tdrawable;
    }

    /**
     * Takes both the class lock and the memory cache lock, so a recycle cannot interleave with
     * addBitmapToMemCache or getBitmapFromMemCache; null and already recycled bitmaps are skipped.
     */
    private static final synchronized void recycleBitmap(final Bitmap bmp) {
        try {
            synchronized (mMemoryCache) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent folders only when the target file does not exist yet, so the later
     * FileOutputStream can open it.
     */
    private static final void createParentDir(String cachePath) {
        if (cachePath != null) {
            File file = new File(cachePath);
            if (!file.exists()) {
                File p_file = file.getParentFile();
                if (p_file != null && !p_file.exists()) {
                    p_file.mkdirs();
                }
            }
        }
    }

    /**
     * Any exception or OutOfMemoryError is logged and swallowed and the stream is always closed,
     * so callers get no signal that a write failed.
     */
    private static final void compressFile(Bitmap src, String cachePath, Bitmap.CompressFormat format, int quality) {

        if (src == null || isEmptyString(cachePath)) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(cachePath);
            src.compress(format, quality, outputStream);
            outputStream.flush();
        }  catch (OutOfMemoryError e) {
            CommonUtils.Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            CommonUtils.Log.e(TAG, e.getMessage());
        } finally {
            closeStream(outputStream);
        }
    }

    /**
     * Null-aware equality: two nulls are equal, a null and a non-null are not, otherwise equals
     * decides.
     */
    private static final boolean equalsObj(Object first, Object second) {
        return (first == null && second == null) ? true : (first != null ? first.equals(second) : (second != null ? second.equals(first):false));
    }

    private static final void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replacing a key recycles the bitmap it held before the new one goes in; blank keys and null
     * or recycled bitmaps are ignored, and the remove also runs the cache's entryRemoved hook.
     */
    public static final void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (isEmptyString(key) || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        synchronized (mMemoryCache) {
            if (null != mMemoryCache) {
                // remove first, finally push in
                Bitmap old_bmp = mMemoryCache.remove(key);
                recycleBitmap(old_bmp);
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    /**
     * An entry whose bitmap was recycled elsewhere, for example by setImageBitmapTask or
     * replaceLayerOne recycling a shown bitmap that is still cached, is dropped and reported as a
     * miss.
     */
    public static final Bitmap getBitmapFromMemCache(String key) {
        if (isEmptyString(key)) {
            return null;
        }

        synchronized (mMemoryCache) {

            if (null != mMemoryCache) {

                Bitmap bitmap = mMemoryCache.get(key);
                // If image has recycled, remove the object from the cache
                if (bitmap != null && bitmap.isRecycled()) {
                    mMemoryCache.remove(key);
                    return null;
                }
                return bitmap;
            }
        }

        return null;
    }

    /**
     * Whitespace-only strings count as empty, so a key of spaces gives no cache path and no
     * download.
     */
    public static final boolean isEmptyString(String string) {
        if (string == null) return true;
        return (string.trim().length() <= 0) ? true : false;
    }


    /**
     * Builds the params on the first call only, capturing the default image id, size, scale ratio
     * and preload flag at that moment; later calls update just the URI and cache path, and every
     * load of this view reuses its BitmapFactory.Options.
     */
    public void loadImage() {
        if (null == lazyDecodeParams) {
            lazyDecodeParams = new ImageLazyDecodeParams("", "", mDefaultImageSrcId, cacheWidth, cacheHeight,  mDefaultImageScaleRatio, mDefaultImageScaleRatio, mIsPreload, new BitmapFactory.Options());
        }

        if (null != lazyDecodeParams) {

            lazyDecodeParams.setUri(mURI);
            lazyDecodeParams.setPath(getCachePath());
        }

        decode(getContext(), lazyDecodeParams, this);
    }

    private ImageLazyDecodeParams lazyDecodeParams;


    /**
     * Lets callers pass their own params and target view; a null context or params does nothing.
     */
    public void decode(Context cx, ImageLazyDecodeParams param, RemoteImageView imageView){
        if (cx == null || param == null) return ;
        decodeDivergencePoint(cx, param, imageView);
    }

    /**
     * Example: after setURI(u) and a finished load, calling setURI(u) again makes mPreCachePath
     * equal the new path, so if the bitmap is still in memory only imageLoaded(true) runs and the
     * view keeps its drawable; a new path or a memory miss goes to forceDecode.
     */
    public void decodeDivergencePoint(Context cx, ImageLazyDecodeParams param, RemoteImageView imageView) {

        if (cx == null || param == null || imageView == null) {
            return;
        }

        String cachepath = param.getPath();

        Bitmap mb = getBitmapFromMemCache(cachepath);

        // already cached and unchanged: report loaded right away
        if (mb != null && equalsObj(getPreCachePath(), cachepath)) {
            imageLoaded(true);
        } else {
            forceDecode(cx.getResources(), param, imageView);
        }
    }

    /**
     * The DecodeDrawable placeholder is the only link from the view to its running task.
     * getBitmapDecoderTask and onPostExecute rely on it to tell which task is current. It shows
     * the default image, if one is given, while the task runs and after it fails; with no path
     * the default image is shown alone.
     */
    private void forceDecode(Resources res, ImageLazyDecodeParams param,	RemoteImageView imageView) {
        // With no default image this sets a null drawable, which clears the view.
        if (isEmptyString(param.getPath())) {
            imageView.setImageDrawable(bitmapToDrawable(res, decodeDefaultImage(res, param)));
        } else if (cancelPotentialDecode(param.getPath(), imageView)) {
            BitmapDecoderTask task = new BitmapDecoderTask(res, imageView);

            Bitmap defaultBitmap = decodeDefaultImage(res, param);
            DecodeDrawable downloadedDrawable = defaultBitmap == null ? new DecodeDrawable(res, task)
                : new DecodeDrawable(res, task, bitmapToDrawable(res, defaultBitmap));
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(param);
        }
    }

    /**
     * If the view already shows a TransitionDrawable from an earlier load, its layer one is
     * replaced and the 300 ms fade restarted, unless the new bitmap has the same pixels; otherwise
     * the current BitmapDrawable, normally the placeholder, has its bitmap recycled and a new
     * transparent-to-bitmap fade is set.
     */
    public final void setImageBitmapTask(Resources res, ImageView imageView, Bitmap bitmap) {
        // scale bitmap to directly image view when resize.

        imageView.setScaleType(ScaleType.FIT_XY);
        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof TransitionDrawable) {

            final Drawable oldDrawable = ((TransitionDrawable) imageView.getDrawable()).getDrawable(1);

            final Bitmap oldBitmap = drawableToBitmap(oldDrawable);

            // sameAs compares size, config and pixels, and a null old bitmap never matches, so
            // that case always takes the replace branch.
            if (bitmap.sameAs(oldBitmap)) {

            } else {
                imageView.setImageDrawable(replaceLayerOne((TransitionDrawable) imageView.getDrawable(), bitmapToDrawable(res, bitmap)));
                ((TransitionDrawable) imageView.getDrawable()).resetTransition();
                ((TransitionDrawable) imageView.getDrawable()).startTransition(FADE_IN_TIME);
            }
        } else {

            if (imageView.getDrawable() != null &&
                imageView.getDrawable() instanceof BitmapDrawable) {

                final Bitmap oldBitmap = drawableToBitmap(imageView.getDrawable());
                recycleBitmap(oldBitmap);
            }

            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(android.R.color.transparent),
                bitmapToDrawable(res, bitmap)
            });

            // Fade in the loaded bitmap
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        }

        // Reported even when the pixels matched and nothing was redrawn.
        imageLoaded(true);

        if (clearBkgDrawable) {
            imageView.setBackgroundDrawable(null);
        }
    }

    /**
     * Null without a default image. Each call decodes a copy of its own, as a successful load
     * recycles the placeholder's bitmap.
     */
    private static Bitmap decodeDefaultImage(Resources res, ImageLazyDecodeParams param) {
        return decodeSampledBitmapFromResource(res, param.getDefaultResourceID(),
            param.getWScaleRatio(), param.getHScaleRatio(), new BitmapFactory.Options());
    }

    /**
     * Returns true when a new task should start: the path is non-empty and the view has no task,
     * or its task is for another path and has just been cancelled. A task's path is set only once
     * doInBackground begins, so a still-queued task has an empty path and is always cancelled and
     * replaced.
     */
    private static final synchronized boolean cancelPotentialDecode(String path, RemoteImageView imageView) {
        if (!isEmptyString(path)) {
            BitmapDecoderTask bitmapDecoderTask = getBitmapDecoderTask(imageView);

            if (bitmapDecoderTask != null) {
                String bitmapPath = bitmapDecoderTask.path;

                if (!isEmptyString(bitmapPath) && equalsObj(bitmapPath, path)) {
                    return false;
                } else {
                    bitmapDecoderTask.cancel(true);
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Finds the running task through the view's drawable; once setImageBitmapTask swaps in a
     * TransitionDrawable, or the task has been collected, this gives null.
     */
    private static final BitmapDecoderTask getBitmapDecoderTask(RemoteImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DecodeDrawable) {
                DecodeDrawable decodedDrawable = (DecodeDrawable)drawable;
                return decodedDrawable.getBitmapDecoderTask();
            }
        }
        return null;
    }


    /**
     * A null or non-BitmapDrawable argument makes the cast or call fail; that is logged and gives
     * null, so DecodeDrawable can be built from any default drawable.
     */
    private static final Bitmap getBitmapFromDrawable(Drawable bitmapHolder) {
        Bitmap bmp = null;
        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)bitmapHolder;
            bmp = bitmapDrawable.getBitmap();
        } catch (Exception e) {
            CommonUtils.Log.e(TAG, e.getMessage());
        }
        return bmp;
    }

    /**
     * Example: an 800x600 source with a 200x150 target is wider than tall, so s = round(600/150) =
     * 4. A source no larger than the target gives 1, and a flat one such as 400x50 against 121x171
     * gives round(50/171) = 0, which initBitmapFactoryOptions raises to 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options bmpFactoryOptions, int reqWidth, int reqHeight) {
        final int rawHeight = bmpFactoryOptions.outHeight;
        final int rawWidth = bmpFactoryOptions.outWidth;

        int s = 1;
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            if (rawWidth > rawHeight) {
                s = Math.round((float)rawHeight / reqHeight);
            } else {
                s = Math.round((float)rawWidth / (float)reqWidth);
            }
        }

        return s;
    }

    /**
     * Must run after the bounds pass, as it reads outWidth and outHeight: a 400x150 source is at
     * least twice as wide as tall and keeps ARGB_8888 at 4 bytes a pixel, while 121x171 uses
     * RGB_565 at 2; the temp buffer is 16*2*1024 = 32768 bytes.
     */
    private static final void initBitmapFactoryOptions(BitmapFactory.Options options) {

        if (options == null) return;

        if (options.inSampleSize < 1) options.inSampleSize = 1;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;                        //share memory with other image decoders
        options.inTempStorage = new byte[16 * 2 * 1024];        //temporary buffer used while decoding

        // wide images keep full colour depth, the rest use the smaller 565 format
        if (options.outWidth >= options.outHeight * 2) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
    }

    /**
     * Decodes in two passes, bounds only and then sampled, and returns null for a blank path or a
     * missing or empty file. A null options, or a sampled decode that fails or throws, falls back
     * in finally to a full-size decode; every field it uses is reset per call, so one Options can
     * serve many loads.
     */
    private static final Bitmap decodeSampledBitmapFromPath(String pathName, int reqWidth, int reqHeight, BitmapFactory.Options options) {

        if (isEmptyString(pathName) || !fileExist(pathName)) {
            return null;
        }
        CommonUtils.Log.d(TAG, "decode: decodeSampledBitmapFromPath, defoce from disc cache...");
        Bitmap bitmap = null;
        try {

        // First decode with inJustDecodeBounds=true to check dimensions
            if (options != null) {

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathName, options);
                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                initBitmapFactoryOptions(options);

                bitmap = BitmapFactory.decodeFile(pathName, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap == null) {
                // fall back to a plain decode
                bitmap = BitmapFactory.decodeFile(pathName);
            }
        }

        return bitmap;
    }

    /**
     * Same two-pass decode as decodeSampledBitmapFromPath but from a resource id; ids of zero or
     * below give null.
     */
    private static final Bitmap decodeSampledBitmapFromResource(Resources res, int resid, int reqWidth, int reqHeight, BitmapFactory.Options options) {

        if (res == null || resid <= 0) {
            return null;
        }
        CommonUtils.Log.d(TAG, "decode: decodeSampledBitmapFromResource, decode from resource by normal...");
        Bitmap bitmap = null;
        try {          // First decode with inJustDecodeBounds=true to check dimensions
            if (options != null) {

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, resid, options);

                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                initBitmapFactoryOptions(options);

                bitmap = BitmapFactory.decodeResource(res, resid, options);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if (bitmap == null) {
                // fall back to a plain decode
                bitmap = BitmapFactory.decodeResource(res, resid);
            }
        }

        return bitmap;
    }

    // scale bitmap decode bitmap with ratio
    private static final Bitmap decodeSampledBitmapFromResource(Resources res, int resid, float rWScale, float rHScale, BitmapFactory.Options options) {
        // The target is the resource's own size times the ratios: a 400x300 drawable with both
        // ratios 0.5 targets 200x150 and decodes with sample size round(300/150) = 2. Zero or
        // negative ratios, null resources or an id of zero or below give null.
        if (res == null || resid <= 0 || rWScale <= 0 || rHScale <= 0) {
            return null;
        }
        CommonUtils.Log.d(TAG, "decode: decodeSampledBitmapFromResource, decode from resource by ratio...");
        Bitmap bitmap = null;
        try {          // First decode with inJustDecodeBounds=true to check dimensions
            if (options != null) {

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, resid, options);

                // Calculate inSampleSize
                int reqWidth = (int)(options.outWidth * rHScale);
                int reqHeight = (int)(options.outHeight * rWScale);
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                initBitmapFactoryOptions(options);

                bitmap = BitmapFactory.decodeResource(res, resid, options);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if (bitmap == null) {
                // fall back to a plain decode
                bitmap = BitmapFactory.decodeResource(res, resid);
            }
        }

        return bitmap;
    }

    /**
     * Only turns the flag on; from then on each successful load clears the background.
     */
    public final void nullMyBackgroundDrawable() {
        clearBkgDrawable = true;
    }

    /**
     * Only a BitmapDrawable has a bitmap to hand back; any other drawable, or null, yields null.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable ad = (BitmapDrawable) drawable;
            return ad.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Null resources or bitmap give null, which setImageDrawable takes as clearing the view.
     */
    public static final BitmapDrawable bitmapToDrawable(Resources res, Bitmap bm) {
        if (res == null || bm == null) return null;
        return new BitmapDrawable(res, bm);
    }

    public final Drawable bitmapToDrawable(Bitmap bm) {
        if (bm == null) return null;
        return new BitmapDrawable(bm);
    }

    private static final String md5(String s) {

        try {
            MessageDigest digest = MessageDigest.getInstance(messageDigestMD5Field);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            int length = messageDigest.length;
            for (int i = 0; i < length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        }
        return "";
    }

    /**
     * Hashes the ISO-8859-1 bytes of source; the 20-byte digest becomes 40 lowercase hex
     * characters through convertToHex.
     */
    public static final String SHA1(String source) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md = MessageDigest.getInstance(messageDigestSHA1Field);
        md.update(source.getBytes(isoCharsetName8859_1), 0, source.length());
        byte sha1hash[] = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs twice per
     * byte, the second pass with the low nibble. Example: 0x3C gives '3' then 'c', and the
     * unsigned shift plus mask makes a negative byte such as 0xF0 give "f0".
     */
    private static final String convertToHex(byte[] data) {
        try {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                int half = (data[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    if ((0 <= half) && (half <= 9))
                        buf.append((char) ('0' + half));
                    else
                        buf.append((char) ('a' + (half - 10)));
                    half = data[i] & 0x0F;
                } while(two_halfs++ < 1);
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes one bitmap to a cache file off the main thread; the bitmap is held weakly so a queued
     * write does not keep a removed bitmap alive.
     */
    static final class BitmapCompresserTask extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<Bitmap> bitmapReference;
        private String path = "";

        public BitmapCompresserTask(Bitmap bitmap) {
            bitmapReference = new WeakReference<Bitmap>(bitmap);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            path = params[0];
            final Bitmap bitmap = bitmapReference.get();

            // Skips when the bitmap was collected or recycled, the path is blank, a non-empty file
            // is already there, so files are never overwritten, or the task was cancelled.
            if (bitmap == null ||
                bitmap.isRecycled() ||
                isEmptyString(path) ||
                fileExist(path) ||
                isCancelled()) {
                return false;
            }

            // The result says only that a write was attempted, since compressFile reports no
            // failure.
            Boolean mResult = true;

            createParentDir(path);

            if (bitmap.hasAlpha()) {     //alpha channel only can use png format
                // PNG is lossless, so the encoder ignores the 60; JPEG at 80 is used for opaque
                // images.
                compressFile(bitmap, path, Bitmap.CompressFormat.PNG, 60);
            } else {
                //jpeg for photo image
                compressFile(bitmap, path, Bitmap.CompressFormat.JPEG, 80);
            }

            return mResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CommonUtils.Log.d(TAG, "BitmapCompresserTask: " + (result ? "compress done" : "compress skipped") + "...");
        }
    }

    /**
     * Loads one image for one view off the main thread; the view is held weakly so a pending task
     * does not keep a discarded view alive.
     */
    final class BitmapDecoderTask extends AsyncTask<ImageLazyDecodeParams, Void, Bitmap> {
        private String path = "";
        private String uri = "";

        private int reqwidth = 0;
        private int reqheight = 0;

        private BitmapFactory.Options options;

        private BitmapDecoderTask bitmapDownloaderTask;
        private final WeakReference<RemoteImageView> imageViewReference;
        private Resources res;

        /**
         * URIs this task is fetching; an entry is put before imageHTTPTask runs and removed by
         * that method on every return path.
         */
        public final HashMap<String, Boolean> currently_http_getting = new HashMap<String, Boolean>();

        public BitmapDecoderTask(Resources resources, RemoteImageView imageView) {
            imageViewReference = new WeakReference<RemoteImageView>(imageView);
            this.res = resources;
        }

        @Override
        protected Bitmap doInBackground(ImageLazyDecodeParams... param) {
            // path is read here, on the worker thread, which is why cancelPotentialDecode sees an
            // empty path until the task starts.
            path = param[0].getPath();
            uri = param[0].getUri();

            reqwidth = param[0].getReqWidth();
            reqheight = param[0].getReqHeight();
            options = param[0].getBitmapOption();

            Bitmap bmap = null;
            if (!isCancelled()) {
                // The network is used only when neither memory nor a non-empty disk file has the
                // image; a null uri then leaves bmap null.
                if (getBitmapFromMemCache(path) == null && !fileExist(path)) {

                    if (uri != null) {

                        try {

                            if (!currently_http_getting.containsKey(uri)) {   //skip a uri that is already being fetched

                                currently_http_getting.put(uri, true);

                                Bitmap urlBitmap = imageHTTPTask(uri);

                                if (urlBitmap != null) {
                                    // Scales the download to exactly reqwidth x reqheight without
                                    // keeping its aspect ratio, e.g. 600x800 becomes 121x171, and
                                    // the full-size original is recycled just after.
                                    bmap = Bitmap.createScaledBitmap(urlBitmap, reqwidth, reqheight, true);
                                }

                                recycleBitmap(urlBitmap);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        } finally {
                            // A result from a cancelled task is recycled instead of cached, as no
                            // view will show it.
                            if (!isCancelled()) {
                                addBitmapToMemCache(path, bmap);
                            } else {
                                recycleBitmap(bmap);
                            }

                        }
                    }

                } else {

                    // After the short pause the memory cache is checked again, as the entry may
                    // have been evicted or dropped meanwhile; a bitmap decoded from disk is cached
                    // for the next view.
                    try {
                         Thread.sleep(threadSleepMillSecs);
                    } catch (Exception ep) {

                    } finally {
                        if (!isCancelled()) {
                            if (getBitmapFromMemCache(path) != null) {
                                bmap = getBitmapFromMemCache(path);
                            } else {
                                bmap = decodeSampledBitmapFromPath(path, reqwidth, reqheight, options);
                                addBitmapToMemCache(path, bmap);
                            }
                        }
                    }
                }


            // A bitmap with no disk file yet, such as a fresh download, is queued for writing to
            // path after another short pause; a cancelled task skips the write.
            if (bmap != null &&
                !bmap.isRecycled() &&
                !fileExist(path)) {

                    try {
                         Thread.sleep(threadSleepMillSecs);
                    } catch (Exception e) {
                    } finally {
                        if (!isCancelled()) {
                            BitmapCompresserTask mBitmapCompresserTask = new BitmapCompresserTask(bmap);
                            mBitmapCompresserTask.execute(path);
                        }
                    }
                }
            }
            return bmap;
        }

        /**
         * Runs on the main thread. The bitmap is shown only if this task is still the one the
         * view's placeholder points at; otherwise, or with a null or recycled bitmap, the view
         * reports imageLoaded(false).
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (isCancelled()) {
                recycleBitmap(bitmap);
                return;
            }

            if (!isCancelled() && bitmap != null && !bitmap.isRecycled() && imageViewReference != null) {
                RemoteImageView imageView = imageViewReference.get();
                bitmapDownloaderTask = getBitmapDecoderTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == bitmapDownloaderTask && imageView != null && !isCancelled()) {

                    if (bitmap != null && !bitmap.isRecycled()) {

                       setImageBitmapTask(res, imageView, bitmap);

                    } else {

                        imageView.imageLoaded(false);
                    }

                } else if (imageView != null) {
                    imageView.imageLoaded(false);
                }

            } else if (imageViewReference != null) {
                RemoteImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.imageLoaded(false);
                }
            }
        }

        /**
         * Returns the decoded body of a 200 response, or null for a blank or malformed URL,
         * another status or any error.
         */
        private Bitmap imageHTTPTask(String uripath) {

            if (isEmptyString(uripath)) {
                currently_http_getting.remove(uripath);
                return null;
            }

            String myUriPath = "";

            try {
                URL url = new URL(uripath);
                // Rebuilding through the multi-argument URI constructor quotes characters not
                // allowed in a URI, e.g. a space in the path becomes %20, before the request is
                // made.
                myUriPath = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL().toString();
            } catch (Exception e)  {
                myUriPath = "";
            }

            if (isEmptyString(myUriPath)) {
                currently_http_getting.remove(uripath);
                return null;
            }

            CommonUtils.Log.d(TAG, "get remote: imageHTTPTask");

            InputStream mInputStream = null;
            Bitmap bitmap = null;
            HttpGet httpRequest = new HttpGet(myUriPath);
            try {
                if (httpClient != null) {
                    HttpResponse mResponse;

                    // Drops pooled connections whose keep-alive has run out, so execute does not
                    // pick a stale one.
                    httpClient.getConnectionManager().closeExpiredConnections();

                    mResponse = httpClient.execute(httpRequest); // get response

                    mInputStream = mResponse.getEntity().getContent();

                    int statusCode = mResponse.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        bitmap = BitmapFactory.decodeStream(mInputStream);
                    }
                }
            } catch (OutOfMemoryError error) {
                // An OutOfMemoryError while decoding is caught like any exception; aborting ends
                // the request, and finally still closes the stream and clears the URI entry.
                httpRequest.abort();
            } catch (Exception e) {
                httpRequest.abort();
            } finally {
                closeStream(mInputStream);
                currently_http_getting.remove(uripath);
            }

            return bitmap;
        }
    };

    /**
     * Placeholder shown while a task runs; it draws the default bitmap if one was given and keeps
     * only a weak link to its task, so getBitmapDecoderTask returns null once the task is
     * collected.
     */
    public class DecodeDrawable extends BitmapDrawable {

        private final WeakReference<BitmapDecoderTask> bitmapDecoderTaskReference;

        public DecodeDrawable(Resources res, BitmapDecoderTask bitmapDownloaderTask, Drawable drawable) {
            super(res, getBitmapFromDrawable(drawable));
            bitmapDecoderTaskReference = new WeakReference<BitmapDecoderTask>(bitmapDownloaderTask);
        }

        public DecodeDrawable(Resources res, BitmapDecoderTask bitmapDownloaderTask) {
            // With no default image the drawable has no bitmap and draws nothing.
            super(res);
            bitmapDecoderTaskReference = new WeakReference<BitmapDecoderTask>(bitmapDownloaderTask);
        }

        public BitmapDecoderTask getBitmapDecoderTask() {
            return bitmapDecoderTaskReference.get();
        }
    }

    /**
     * One load's inputs: uri and path change per load through the setters, the rest is fixed at
     * construction, and the Options object is shared by every decode that uses these params.
     */
    public class ImageLazyDecodeParams {
        private String uri = "";
        private String path = "";

        private int defSrcId;

        private int reqWidth = 0;
        private int reqHeight = 0;

        private float wScaleRatio = 1f;
        private float hScaleRatio = 1f;

        private BitmapFactory.Options options;

        private boolean isPreload;

        public ImageLazyDecodeParams(String uri, String path, int _defSrcId, int reqWidth, int reqHeight, float scalWidthRatio, float scalHeightRatio, boolean isPreload, BitmapFactory.Options options) {
            this.uri = uri;
            this.path = path;
            this.defSrcId = _defSrcId;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.isPreload = isPreload;
            this.wScaleRatio = scalWidthRatio;
            this.hScaleRatio = scalHeightRatio;
            this.options = options;
        }

        public void setUri(String param) {
            uri = param;
        }

        public String getUri() {
            return uri;
        }

        public void setPath(String param) {
            path = param;
        }

        public String getPath() {
            return path;
        }

        public int getReqWidth() {
            return reqWidth;
        }

        public int getReqHeight() {
            return reqHeight;
        }

        public boolean getIsPreload() {
            return isPreload;
        }

        public float getWScaleRatio() {
            return wScaleRatio;
        }

        public float getHScaleRatio() {
            return hScaleRatio;
        }

        public int getDefaultResourceID() {
            return defSrcId;
        }

        public BitmapFactory.Options getBitmapOption() {
            return options;
        }
    }

    /**
     * Gets true after a bitmap is shown or an unchanged cached image is kept, and false when a
     * task ends without a bitmap or no longer owns its view.
     */
    public interface RemoteImageCallback
    {
        public void imageLoaded(boolean success);
    }
}

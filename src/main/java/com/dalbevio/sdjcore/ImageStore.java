/*
 * Keeps two URL-keyed caches in one lazily created instance: local file paths of downloaded
 * images, and notification bitmaps held through soft references. The constructor needs
 * IMAGE_CACHE_DIR from Config, so Config.getConfig(Context) must have run first or getInstance
 * throws IllegalStateException; it also creates that directory.
 */
package com.dalbevio.sdjcore;

import android.graphics.Bitmap;

import com.dalbevio.sdjcore.interfaces.IConfig;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageStore
{
	public static final String KEY_IMAGE_CACHE_DIR = "IMAGE_CACHE_DIR";
    private static ImageStore instance = null;
    private Hashtable<String, String> imageCache;
    private Hashtable<String, SoftReference<Bitmap>> notificationImageCache;
    
    private ImageStore()
    {
    	imageCache = new Hashtable<String, String>();
    	notificationImageCache = new Hashtable<String, SoftReference<Bitmap>>();
		IConfig config = Config.getConfig();
		String cacheDir = null;
		if (config != null) {
			cacheDir = config.getString(KEY_IMAGE_CACHE_DIR);
		}
		if (cacheDir == null) {
			throw new IllegalStateException("IMAGE_CACHE_DIR is not define in config file");
		}
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			dir.mkdir();
		}
    }
    
    public static ImageStore getInstance()
    {
        if(instance == null)
        {
            instance = new ImageStore();
        }
        return instance;
    }
    
    public boolean imageInCache(String url)
    {
    	// Hashtable holds no null values, so the second check adds nothing; addImage with a null
    	// path throws NullPointerException instead.
    	if (imageCache.containsKey(url) && imageCache.get(url) != null)
    	{
    		return true;
    	}
    	return false;
    }
    
    public void addImage(String url, String local)
    {
    	imageCache.put(url, local);
    }
    
    public String getImageLocalPath(String url)
    {
    	String local = null;
    	if (imageCache.get(url) != null)
    	{
    		local = imageCache.get(url);
    	}
    	
    	return local;
    }
    
    
    public boolean notificationImageInCache(String url)
    {
    	// A key can be present while its bitmap has already been reclaimed under memory pressure,
    	// which returns false here.
    	if (notificationImageCache.containsKey(url) && notificationImageCache.get(url).get() != null)
    	{
    		return true;
    	}
    	return false;
    }
    
    public void addNotificationImage(String url, Bitmap image)
    {
    	notificationImageCache.put(url, new SoftReference<Bitmap>(image));
    }
    
    public Bitmap getNotificationImage(String url)
    {
    	Bitmap local = null;
    	if (notificationImageCache.get(url) != null)
    	{
    		// Returns null when the URL is unknown or its bitmap was reclaimed.
    		local = notificationImageCache.get(url).get();
    	}
    	
    	return local;
    }
}

/*
 * Keeps decoded bitmaps in memory, keyed by path, in one process-wide instance that getCache
 * creates on first use. setImage stores an entry and then trims the cache. Trimming starts once
 * the summed pixel bytes reach MAX_CACHE_SIZE and drops entries oldest first. It stops when fewer
 * than 50 remain and the total is under AVG_CACHE_SIZE. getImage only counts hits, and that count
 * breaks ties between entries added in the same millisecond.
 */
package com.dalbevio.sdjcore.utils;

import android.graphics.Bitmap;

import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * This is a memory cache for images
 * 
 */
public class ImageCache  {

	
	/**
	 * The insertion time never changes after construction, so a hit does not make an entry newer;
	 * only count moves.
	 */
	private class CacheItem{
		int count=0;
		long timeStamp=0;
		Bitmap bmp;
		public CacheItem(Bitmap _bmp){
			bmp = _bmp;
			timeStamp = System.currentTimeMillis();
		}
	}

	private static ImageCache self;
	
	/**
	 * Maximum cache size 
	 */
	private static long MAX_CACHE_SIZE = 1605632L;

	private static long AVG_CACHE_SIZE = 1024*1024; // 1 MByte

	private static final String KEY_AVG_CACHE_SIZE="AVG_CACHE_SIZE";
	private static final String KEY_MAX_CACHE_SIZE="MAX_CACHE_SIZE";
	
	/**
	 * Both limits are static, so a change also applies to the existing instance, from its next
	 * setImage on.
	 */
	public static void setImageCacheSize(long tMAX_CACHE_SIZE,long tAVG_CACHE_SIZE){
		MAX_CACHE_SIZE = tMAX_CACHE_SIZE;
		AVG_CACHE_SIZE = tAVG_CACHE_SIZE;
		
		Log.i("ImageCache", "==Set AVG_CACHE_SIZE== "+AVG_CACHE_SIZE);
		Log.i("ImageCache", "==Set MAX_CACHE_SIZE== "+MAX_CACHE_SIZE);
	}
	
	private ImageCache(){
		Log.i("ImageCache", "ImageCache Creator ==AVG_CACHE_SIZE== "+AVG_CACHE_SIZE);
		Log.i("ImageCache", "ImageCache Creator ==MAX_CACHE_SIZE== "+MAX_CACHE_SIZE);
		
	}

	Hashtable<String, CacheItem> mList = new Hashtable<String, CacheItem>();

	public static ImageCache getCache(){
		if (self==null)
			self =new ImageCache();
		return self;
	}
	
	public Bitmap getImage(String localPath) {
		Bitmap bitmap = null;
		if (mList!=null && localPath!=null){
			final CacheItem ci =mList.get(localPath);
			if (ci!=null){
				ci.count++;
				bitmap = ci.bmp;
			}
		}
		return bitmap;
	}
	
	private class ImageCasheComparator implements Comparator<String>{

		@Override
		public int compare(String object1, String object2) {
			// Sorts by insertion time ascending, then by hit count ascending; e.g. A(t=100, 3
			// hits), B(t=100, 1 hit) and C(t=50) sort as C, B, A, so C is dropped first.
			int ret = -1;
			CacheItem it1 = mList.get(object1);
			CacheItem it2 =mList.get(object2);
			if (it1.timeStamp>=it2.timeStamp){
				if (it1.timeStamp>it2.timeStamp){
					ret = 1;
				}else{
					if (it1.count >=it2.count){
						if (it1.count >it2.count){
							ret =1;
						}else {
							ret =0;
						}
					}
				}
			}
			return ret;
		}
		
	}
	
	private List<String> sortList(){
		List<String> ret = new ArrayList<String>(mList.keySet());
		Collections.sort(ret, new ImageCasheComparator());
		return ret;
	}

	private void clearCache(){
		if (getListByteSize()>=MAX_CACHE_SIZE){
			Log.i("ImageCache", "Cache size is="+getListByteSize());
			List<String> sList= sortList();
			int removedItems=0;
			// Each pass rescans every entry for the total. With three 600000-byte bitmaps, 1800000
			// reaches MAX and trimming starts. Removing one leaves 1200000, still not under
			// 1048576, so a second goes, and 600000 ends the loop.
			for(String key: sList){
				removedItems++;
				mList.remove(key);
				if (mList.size()<50 && getListByteSize()<AVG_CACHE_SIZE)
					break;
			}
			Log.i("ImageCache", "Image removed count = "+removedItems+" Cache size is="+getListByteSize());
		}
	}
	
	private long getListByteSize(){
		long ret =0;
		for(String key: mList.keySet()){
			CacheItem ci =mList.get(key);
			ret =ret + ci.bmp.getRowBytes()*ci.bmp.getHeight();
		}
		return ret;
	}
	
	/**
	 * Hashtable rejects a null key or bitmap with NullPointerException; an existing key is
	 * replaced by an entry with a fresh count and timestamp.
	 */
	public void setImage(String localPath, Bitmap bmp) {
		mList.put(localPath, new CacheItem(bmp));
		clearCache();
	}

}

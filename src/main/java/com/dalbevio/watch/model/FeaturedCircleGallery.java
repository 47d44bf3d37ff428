/*
 * A Gallery that seems to scroll endlessly. The adapter reports Integer.MAX_VALUE items and maps
 * each virtual position onto the real list with a modulo. Construction installs five placeholder
 * items with a default drawable and marks the data as fake. rebuildAdapter(list) swaps in a new
 * adapter and centres the selection mid-range. A fling is replayed as one D-pad key press rather
 * than a velocity scroll. Layout passes are skipped within 250 ms of the last scroll. Each item is
 * a string-keyed HashMap: a Bundle under KEY_ITEM_IMG loads a remote thumbnail, and an Integer
 * shows a drawable resource.
 */
package com.dalbevio.watch.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallery allows to scroll number images cycling.
 */
public class FeaturedCircleGallery extends Gallery {
     
    private static final String TAG = FeaturedCircleGallery.class.getSimpleName();
    private Context mContext = null;
    
    /**
     * Handed to the first adapter by reference. Because a rebuild clears the old adapter's list,
     * this list is emptied once real items replace it.
     */
    ArrayList<HashMap<String, Object>> lstDefaultItems = null;
    private ImageAdapterCircleGallery mAdapter = null;
    /**
     * Set to true on construction. Only setUseFakeDate changes it; rebuilding with real items does
     * not reset it.
     */
    private boolean mbUseFakeData = false;
    
    public FeaturedCircleGallery(Context context) {
        super(context); 
        mContext = context;
        // Each constructor installs an adapter, so mAdapter is non-null from then on.
        initiateAdapter();
    }

    public FeaturedCircleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initiateAdapter();
    }
 
    public FeaturedCircleGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initiateAdapter();
    }
    /**
     * The adapter keeps the given list by reference, and the next rebuild or finalize clears it.
     * Callers should not reuse a list after passing it here. A null list gives an empty adapter
     * and no selection.
     */
    public void rebuildAdapter(ArrayList<HashMap<String, Object>> lstItems) {
        if (mAdapter != null) {
            ArrayList<HashMap<String, Object>> lst = mAdapter.getItems();
            if (lst != null) lst.clear();
            mAdapter = null;
        }

        mAdapter = new ImageAdapterCircleGallery(mContext, lstItems);
        setAdapter(mAdapter);        
        rebuildAdapter();
    }
    public void rebuildAdapter() {
        // There is no null check; this relies on the constructors having set mAdapter.
        mAdapter.notifyDataSetChanged();
         
        // start near the middle of the virtual item range so the gallery can scroll both ways
        int xSelected = 0;
        // getCount reports Integer.MAX_VALUE, so selection begins mid-range and lands on a real
        // item. With five items: 1073741823 % 5 = 3, and 3 + 1073741823 - 1 = 1073741825, which
        // maps to index 0. An empty list has nothing to select.
        if (getReallyCount() > 0)
            setSelection(((Integer.MAX_VALUE / 2) % getReallyCount()+(Integer.MAX_VALUE / 2)-1)+xSelected);
    }
    
    /**
     * Returns 0 before an adapter exists or when it holds no items.
     */
    public int getReallyCount() {
        return (mAdapter != null ? mAdapter.getReallyCount() : 0);
    }
    
    @Override
    protected void finalize() throws Throwable {
        
        // Clears the list shared with whoever supplied it, not a copy.
        if (mAdapter != null) {
            ArrayList<HashMap<String, Object>> lst = mAdapter.getItems();
            if (lst != null) lst.clear();
            mAdapter = null;
        }
        
        mContext = null;
        
        super.finalize();
    }
    
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        setOnItemClickListener(onItemClickListener);
    }
    
    private void initiateAdapter() {
        // A no-op selection listener.
        setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3)
            {}
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {}
        });
        
        //show default placeholder items
        lstDefaultItems = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> map;
        // Each placeholder stores a drawable resource id (an Integer) under KEY_ITEM_IMG, so
        // getView takes its setImageResource branch.
        for (int i = 0; i < 5; i++) {
            map = new HashMap<String, Object>();
            map.put("KEY_ITEM_IMG", R.drawable.icon_default_video_l);
            map.put("KEY_ITEM_TXT", "");
            lstDefaultItems.add(map);
        }
        
        mbUseFakeData = true;
        rebuildAdapter(lstDefaultItems);   
        
    } 
    
    public boolean isUseFakeData() {
        return mbUseFakeData;
    }
    public void setUseFakeDate(boolean bUseFakeData) {
        mbUseFakeData = bUseFakeData;
    }

    // allow to check scrolling's direction
    private static final boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the gesture moved toward larger x, for example from x=100 to x=300.
        return e2.getX() > e1.getX();
    }
    
    private long lastScrollEvent;
    /**
     * The window, in milliseconds, after a scroll during which layout passes are skipped.
     */
    private static final long possibleScrollingTime = 250L;
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int kEvent;
        if (isScrollingLeft(e1, e2)) {
            Log.d(TAG, "fling feature gallery to left");
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            Log.d(TAG, "fling feature gallery to right");
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // The velocity is ignored. Returning true marks the fling as consumed, so the base gallery
        // does not also fling.
        onKeyDown(kEvent, null);
        return true;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // lastScrollEvent starts at 0, so layout runs normally until the first scroll. Example: a
        // scroll at 10000 ms and a layout at 10100 ms differ by 100, so that layout is skipped.
        if (Math.abs(SystemClock.uptimeMillis() - lastScrollEvent) > possibleScrollingTime)
            super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Stamped before delegating, so layouts triggered by this scroll fall inside the window.
        lastScrollEvent = SystemClock.uptimeMillis();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public class ImageAdapterCircleGallery extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        
        /**
         * Never null after construction, because the constructor substitutes an empty list for
         * null.
         */
        ArrayList<HashMap<String, Object>> lstItems = null;
        
        public ImageAdapterCircleGallery(Context c, ArrayList<HashMap<String, Object>> items) {
            mContext = c;
            if (items == null) {
                lstItems = new ArrayList<HashMap<String,Object>>();
            }
            else {
                lstItems = items;
            }
            
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ArrayList<HashMap<String, Object>> getItems() {
            return lstItems;
        }
        
        /**
         * The method get the correct position of item.
         * 
         * @return position
         */
        public int checkPosition(int position) {
            return getPosition(position);
        }
        /**
         * The method get the correct position of item.
         * <table border="0">
         * <tr><td nowrap>Case</td><td nowrap>size</td><td nowrap>position</td><td nowrap>real position</td></tr>
         * <tr><td nowrap>1</td><td nowrap>1</td><td nowrap>0</td><td nowrap>0</td></tr>
         * <tr><td nowrap>2</td><td nowrap>5</td><td nowrap>0</td><td nowrap>0</td></tr>
         * <tr><td nowrap>3</td><td nowrap>5</td><td nowrap>1</td><td nowrap>1</td></tr>
         * <tr><td nowrap>4</td><td nowrap>5</td><td nowrap>4</td><td nowrap>4</td></tr>
         * <tr><td nowrap>5</td><td nowrap>5</td><td nowrap>5</td><td nowrap>0</td></tr>
         * <tr><td nowrap>6</td><td nowrap>5</td><td nowrap>10</td><td nowrap>0</td></tr>
         * <tr><td nowrap>7</td><td nowrap>5</td><td nowrap>11</td><td nowrap>1</td></tr>
         * <tr><td nowrap>8</td><td nowrap>5</td><td nowrap>40</td><td nowrap>0</td></tr>
         * <tr><td nowrap>9</td><td nowrap>5</td><td nowrap>41</td><td nowrap>1</td></tr>
         * </table>
         * 
         * @return position
         */
        int getPosition(int position) {
            // Wraps only when position reaches size and the list is non-empty. An empty list
            // returns the position unchanged, but getCount is then 0, so no view is requested.
            return (lstItems.size()<=position && lstItems.size()>0)?position%lstItems.size():position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.d(TAG,"getView");
            
            // The holder is kept as a tag under R.id.banner_image, so recycled views skip the
            // findViewById call.
            VideoStoreGalleryViewHolder holder;
            if (convertView == null) {
                convertView = (ViewGroup) mInflater.inflate(R.layout.video_store_gallery_item,  null); 
                holder = new VideoStoreGalleryViewHolder();
                
                holder.banner_image = (RemoteImageView) convertView.findViewById(R.id.banner_image) ;
            } else {
                holder = (VideoStoreGalleryViewHolder) convertView.getTag(R.id.banner_image);
            }
            // Maps the virtual gallery position onto a real index before the lookup.
            HashMap<String, Object> itemResource = lstItems.get(getPosition(position));
            // convertView is non-null at this point. A null map or a missing image view returns
            // the view without binding it.
            if(null==convertView
                    ||null==itemResource
                    ||null==holder.banner_image) {
                return convertView;
            }
            
            if(itemResource.get("KEY_ITEM_IMG") instanceof Bundle)
            {
                Bundle imgbundle = (Bundle)itemResource.get("KEY_ITEM_IMG");
                if(imgbundle.getString("KEY_ULP_THUMBNAIL") != null)
                {
                    Resources res = getContext().getResources();
                    // The target size is the item size minus padding on both sides. For example, a
                    // width of 120 with a padding of 5 gives 110.
                    int cover_padding = (int)res.getDimension(R.dimen.video_store_gallery_item_padding);
                    int cover_width = (int)res.getDimension(R.dimen.video_store_gallery_item_width);
                    int cover_height = (int)res.getDimension(R.dimen.video_store_gallery_item_height);
                    cover_width  -= cover_padding * 2;
                    cover_height -= cover_padding * 2;

                    holder.banner_image.setURI(imgbundle.getString("KEY_ULP_THUMBNAIL"),
                                                  -1,
                                                  1.0F,
                                                  cover_width, 
                                                  cover_height);
                    holder.banner_image.loadImage();
                    
                    convertView.setTag(R.string.KEY_BUNDLE, imgbundle);
                    // Sets the plain tag to the item id, but the map set below replaces it, so the
                    // plain tag ends up as that map with the id stored under key 1.
                    convertView.setTag(imgbundle.getInt("KEY_ITEM_ID"));
               
                } else {
                    Log.e(TAG,"imgbundle.getString(ConfigKey.KEY_ULP_THUMBNAIL) is null!!");
                }
                
                HashMap<Integer,String> DetailInfoHolder = new HashMap<Integer, String>();
                DetailInfoHolder.put(1, String.valueOf(imgbundle.getInt("KEY_ITEM_ID")));
                // KEY_ITEM_RELATED and KEY_ITEM_CATEGORY must be present, because toString on a
                // missing value throws.
                DetailInfoHolder.put(2, itemResource.get("KEY_ITEM_RELATED").toString());
                DetailInfoHolder.put(3, itemResource.get("KEY_ITEM_CATEGORY").toString());
                convertView.setTag(DetailInfoHolder);
                
            } else {
                // Placeholder branch: KEY_ITEM_IMG must hold an Integer resource id. An empty
                // Bundle and a tag of -1 mark the view as having no real item.
                holder.banner_image.setImageResource((Integer)itemResource.get("KEY_ITEM_IMG"));
                convertView.setTag(R.string.KEY_BUNDLE, new Bundle());
                convertView.setTag(-1);
            }
            
            // Stored on every bind, so a recycled view always carries its holder.
            convertView.setTag(R.id.banner_image, holder);
            return convertView;
        }
 
        @Override
        public Object getItem(int position) {
            // Returns the real index as an Integer, not the item map.
            return getPosition(position);
        }
        
        @Override
        public long getItemId(int position) {
            return getPosition(position);
        }
       
        @Override
        public int getCount() {
            // Reports a virtual count whenever any item exists, which lets the gallery scroll
            // without reaching an end.
            return (lstItems !=null && lstItems.size()>0 ? Integer.MAX_VALUE : 0);
        }
 
        /**
         * Return real items of Gallery.
         * 
         * @return real items of Gallery 
         */
        public int getReallyCount() {
            return (lstItems != null && lstItems.size() > 0 ? lstItems.size() : 0);
        }
    }
    
    private static class VideoStoreGalleryViewHolder{
        RemoteImageView banner_image = null;
    }
}

/*
 * Holds one download queue entry and moves it between three forms: a database row
 * (getContentValues builds one and loadFromCursor reads one back), an Android Parcel
 * (writeToParcel, readFromParcel and CREATOR), and in-memory state that the other two never carry,
 * namely the running download thread and the list of URL byte ranges. The queue name goes into
 * parcels but not into the row. The range list is created empty for each item, filled by callers
 * through getUrlRange, and sorted in place by sortUrlRange using the shared static comparator.
 */
package com.dalbevio.engine.datatypes.downloadmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadThread;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IMutableQueueItem;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IUrlRange;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QueueItem implements IMutableQueueItem
{
    /**
     * Android finds this public static CREATOR when it rebuilds a QueueItem from a Parcel;
     * createFromParcel delegates to the Parcel constructor, which reads the fields in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<QueueItem> CREATOR = new Parcelable.Creator<QueueItem>()
    {
        public QueueItem createFromParcel(Parcel in)
        {
            return new QueueItem(in);
        }

        public QueueItem[] newArray(int size)
        {
            return new QueueItem[size];
        }
    };
    /**
     * The field is public, static and not final, so every QueueItem sorts with whatever comparator
     * it holds when sortUrlRange runs.
     */
    public static RangeComparator RANGE_COMPARATOR = new RangeComparator();

    private long mId;
    private String mQueueName;
    private String mTitle;
    private String mImageUrl;
    private long mImageResourceId;
    private String mDestinationPath;
    private String mSourceUrl;
    private int mItemId;
    private int mUserLicenseId;
    private String mCompletedIntent;
    private String mInProgressIntent;
    /**
     * A new item starts with state 2; setState, the state column in loadFromCursor or
     * readFromParcel replaces it.
     */
    private int mCurrentState = 2;
    private long mValidatedDataCount;
    private long mFileSize = 0;
    /**
     * Kept in the queueOrder column of the row and written to the parcel as an int.
     */
    private int mPostion = 0;
    /**
     * Exists only in memory: neither the parcel nor the row carries it, so it is null on a new
     * object and after readFromParcel or loadFromCursor.
     */
    private IDownloadThread mDownloadThread;
    private int mRetryCount = 0;
    private String mRetryMessage;
    private long mModifiedDate = 0;
    private long mCreatedDate = 0;
    private String mMD5 = null;
    /**
     * getUrlRange returns this list itself, so callers add and remove ranges in place; it is not
     * written to parcels or rows.
     */
    private List<IUrlRange> mRange = new ArrayList<IUrlRange>();

    private long mCompoundKey;

    @Override
    public long getId()
    {
        return mId;
    }

    @Override
    public String getQueueName()
    {
        return mQueueName;
    }

    @Override
    public String getTitle()
    {
        return mTitle;
    }

    @Override
    public String getImageUrl()
    {
        return mImageUrl;
    }

    @Override
    public long getImageResourceId()
    {
        return mImageResourceId;
    }

    @Override
    public long getValidatedDataCount()
    {
        return mValidatedDataCount;
    }

    /**
     * Every field keeps its default until setters, loadFromCursor or readFromParcel fill it.
     */
    public QueueItem()
    {
    }

    public QueueItem(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public long getFileSize()
    {
        return mFileSize;
    }

    @Override
    public int getPosition()
    {
        return mPostion;
    }

    @Override
    public int getRetryCount()
    {
        return mRetryCount;
    }

    @Override
    public String getRetryMessage()
    {
        return mRetryMessage;
    }

    @Override
    public long getModifiedDate()
    {
        return mModifiedDate;
    }

    @Override
    public long getInsertedDate()
    {
        return mCreatedDate;
    }

    @Override
    public String getETAG()
    {
        return null;
    }

    @Override
    public void setETAG(String etagString) {}

    @Override
    public Uri getCacheUri()
    {
        return null;
    }

    @Override
    public Uri getCacheTruncateUri()
    {
        return null;
    }

    @Override
    public Uri getCacheFlushUri()
    {
        return null;
    }

    /**
     * The keys match the column names that loadFromCursor reads. Destination, image URL, source
     * URL and title are URL-encoded with the one-argument URLEncoder.encode, which uses the
     * platform default charset, and loadFromCursor decodes them the same way. For example, the
     * title "My file" is stored as "My+file" and decodes back to "My file".
     */
    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        
        // An item whose id is 0, the default, or negative puts no _id key into the row at all.
        if(this.getId() > 0)
        {
            values.put("_id", this.getId());
        }
        
        values.put("destinationPath", URLEncoder.encode(this.getDestinationFile()));
        values.put("fileSize", this.getFileSize());
        values.put("imageRESId", this.getImageResourceId());
        // Image URL, source URL and title are added only when non-null, so a null leaves the key
        // out of the row rather than storing a null.
        if(this.getImageUrl() != null)
        {
            values.put("imageURL", URLEncoder.encode(this.getImageUrl()));
        }
        // The intents, md5 and retry message are stored unencoded and may be null.
        values.put("intenComplete", this.getCompleteIntent());
        values.put("intentProgress", this.getProgressIntent());
        values.put("itemId", this.getItemId());
        values.put("md5", this.getMD5());
        values.put("queueOrder", this.getPosition());
        values.put("retryCount", this.getRetryCount());
        values.put("retryMessage", this.getRetryMessage());
        if(this.getSourceURL() != null)
        {
            values.put("sourceUrl", URLEncoder.encode(this.getSourceURL()));
        }
        values.put("state", this.getDownloadState());
        if(this.getTitle() != null)
        {
            values.put("title", URLEncoder.encode(this.getTitle()));
        }
        values.put("userLicenseId", this.getUserLicenseId());
        values.put("validatedDataCount", this.getValidatedDataCount());
        
        return values;
    }
    
    /**
     * Reads the cursor's current row into this item. Each getColumnIndexOrThrow throws
     * IllegalArgumentException when its column is missing, so the cursor's projection must include
     * every column read here, including the two timestamp columns. The queue name, download thread
     * and range list are left unchanged.
     */
    @Override
    public void loadFromCursor(Cursor cursor)
    {
        // The id is read with getInt and then widened to the long that setId takes.
        this.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        
        String destinationPath =
            cursor.getString(cursor.getColumnIndexOrThrow("destinationPath"));
        // Text columns were URL-encoded by getContentValues and are decoded here; a null imageURL
        // or title is kept as null, while a null destinationPath or sourceUrl reaches
        // URLDecoder.decode directly.
        this.setDestinationFile(URLDecoder.decode(destinationPath));
        
        this.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
        this
            .setImageResourceId(cursor.getLong(cursor.getColumnIndexOrThrow("imageRESId")));
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageURL"));
        this.setImageUrl(imageUrl != null ? URLDecoder.decode(imageUrl) : null);
        this.setCompleteIntent(cursor.getString(cursor
            .getColumnIndexOrThrow("intenComplete")));
        this.setProgressIntent(cursor.getString(cursor
            .getColumnIndexOrThrow("intentProgress")));
        this.setItemId(cursor.getInt(cursor.getColumnIndexOrThrow("itemId")));
        this.setMD5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));

        this.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("queueOrder")));
        this.setRetryCount(cursor.getInt(cursor.getColumnIndexOrThrow("retryCount")));
        this
            .setRetryMessage(cursor.getString(cursor.getColumnIndexOrThrow("retryMessage")));

        String sourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("sourceUrl"));
        this.setSourceURL(URLDecoder.decode(sourceUrl));
        
        // The stored state replaces the default of 2 set at construction.
        this.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
        
        String titleStr = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        this.setTitle(titleStr != null ? URLDecoder.decode(titleStr) : null);
        

        this
            .setUserLicenseId(cursor.getInt(cursor.getColumnIndexOrThrow("userLicenseId")));
        this
            .setValidatedDataCount(cursor.getLong(cursor
                .getColumnIndexOrThrow("validatedDataCount")));
        // These two timestamp columns are read here, but getContentValues does not put them into
        // the row.
        this
            .setModifiedDate(cursor.getLong(cursor.getColumnIndexOrThrow("updatedTimeStamp")));
        this
            .setInsertedDate(cursor.getLong(cursor.getColumnIndexOrThrow("createdTimeStamp")));
    }
    
    @Override
    public void setId(long id)
    {
        this.mId = id;
    }

    @Override
    public void setQueueName(String queueName)
    {
        this.mQueueName = queueName;
    }

    @Override
    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    @Override
    public void setImageUrl(String imageUrl)
    {
        this.mImageUrl = imageUrl;
    }

    @Override
    public void setImageResourceId(long imageResourceId)
    {
        this.mImageResourceId = imageResourceId;
    }

    @Override
    public String getDestinationFile()
    {
        return mDestinationPath;
    }

    @Override
    public String getSourceURL()
    {
        return mSourceUrl;
    }

    @Override
    public int getItemId()
    {
        return mItemId;
    }

    @Override
    public int getUserLicenseId()
    {
        return mUserLicenseId;
    }

    @Override
    public String getCompleteIntent()
    {
        return mCompletedIntent;
    }

    @Override
    public String getProgressIntent()
    {
        return mInProgressIntent;
    }

    @Override
    public int getDownloadState()
    {
        return mCurrentState;
    }

    @Override
    public void setValidatedDataCount(long count)
    {
        this.mValidatedDataCount = count;

    }

    @Override
    public void setFileSize(long size)
    {
        this.mFileSize = size;
    }

    @Override
    public void setPosition(int position)
    {
        this.mPostion = position;
    }

    @Override
    public void setRetryCount(int count)
    {
        this.mRetryCount = count;
    }

    @Override
    public void setRetryMessage(String message)
    {
        this.mRetryMessage = message;
    }

    @Override
    public void setModifiedDate(long milis)
    {
        this.mModifiedDate = milis;

    }

    @Override
    public void setInsertedDate(long milis)
    {
        this.mCreatedDate = milis;

    }

    @Override
    public void setDestinationFile(String path)
    {
        this.mDestinationPath = path;

    }

    @Override
    public void setSourceURL(String url)
    {
        this.mSourceUrl = url;

    }

    @Override
    public void setItemId(int id)
    {
        this.mItemId = id;

    }

    @Override
    public void setUserLicenseId(int id)
    {
        this.mUserLicenseId = id;

    }

    @Override
    public void setCompleteIntent(String intent)
    {
        this.mCompletedIntent = intent;

    }

    @Override
    public void setProgressIntent(String intent)
    {
        this.mInProgressIntent = intent;
    }

    @Override
    public void setState(int state)
    {
        this.mCurrentState = state;
    }

    @Override
    public String getMD5()
    {
        return mMD5;
    }

    @Override
    public void setMD5(String hash)
    {
        this.mMD5 = hash;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order and the value types are a contract with readFromParcel: adding, removing or
     * reordering a field in only one of the two methods shifts every later value. For example, an
     * extra writeString placed before the id would make readFromParcel read those string bytes as
     * the id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.getId());
        dest.writeString(this.getQueueName());
        dest.writeString(this.getTitle());
        dest.writeString(this.getImageUrl());
        dest.writeLong(this.getImageResourceId());
        dest.writeString(this.getDestinationFile());
        dest.writeString(this.getSourceURL());
        dest.writeInt(this.getItemId());
        dest.writeInt(this.getUserLicenseId());
        dest.writeString(this.getCompleteIntent());
        dest.writeString(this.getProgressIntent());
        dest.writeInt(this.getDownloadState());
        dest.writeLong(this.getValidatedDataCount());
        dest.writeLong(this.getFileSize());
        dest.writeInt(this.getPosition());
        dest.writeInt(this.getRetryCount());
        dest.writeString(this.getRetryMessage());
        dest.writeLong(this.getModifiedDate());
        dest.writeLong(this.getInsertedDate());
        dest.writeString(this.getMD5());
    }

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them, so both
     * methods must change together; the download thread and ranges stay as they were.
     */
    public void readFromParcel(Parcel in)
    {
        this.setId(in.readLong());
        this.setQueueName(in.readString());
        this.setTitle(in.readString());
        this.setImageUrl(in.readString());
        this.setImageResourceId(in.readLong());
        this.setDestinationFile(in.readString());
        this.setSourceURL(in.readString());
        this.setItemId(in.readInt());
        this.setUserLicenseId(in.readInt());
        this.setCompleteIntent(in.readString());
        this.setProgressIntent(in.readString());
        this.setState(in.readInt());
        this.setValidatedDataCount(in.readLong());
        this.setFileSize(in.readLong());
        this.setPosition(in.readInt());
        this.setRetryCount(in.readInt());
        this.setRetryMessage(in.readString());
        this.setModifiedDate(in.readLong());
        this.setInsertedDate(in.readLong());
        this.setMD5(in.readString());
    }

    @Override
    public IDownloadThread getDownloadThread()
    {
        return mDownloadThread;
    }

    @Override
    public void setDownloadThread(IDownloadThread downloadThread)
    {
        this.mDownloadThread = downloadThread;
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it and sortUrlRange's reordering
     * are visible to every holder.
     */
    @Override
    public List<IUrlRange> getUrlRange()
    {       
        return mRange;
    }
    
    /**
     * Collections.sort reorders mRange in place, and its sort is stable, so ranges that compare
     * equal keep their relative order.
     */
    @Override
    public void sortUrlRange()
    {
        Collections.sort(mRange, RANGE_COMPARATOR);
    }
    
    /**
     * Compares the start byte of the first range with the end byte of the second, boxing both into
     * Long. For example, 0..99 against 100..199 compares 0 with 199 and returns a negative result,
     * so 0..99 sorts first; 100..199 against 0..99 compares 100 with 99 and returns a positive
     * result.
     */
    private static class RangeComparator implements Comparator<IUrlRange>
    {
        @Override
        public int compare(IUrlRange range1, IUrlRange range2)
        {
            Long range1from = range1.getFromBytes();
            Long range2to = range2.getToBytes();
            return range1from.compareTo(range2to);
        }      
    }

    @Override
    public long getCompoundKey()
    {
        return mCompoundKey;
    }

    @Override
    public boolean removeAllFiles()
    {
        return false;
    }
}

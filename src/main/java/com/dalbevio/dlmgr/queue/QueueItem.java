/*
 * Holds the state of one queued download: id, title, thumbnail, target file and extra file paths,
 * URL ranges, completion and progress Intents, license flags and a lifecycle State. Items cross
 * processes as Parcels through CREATOR and writeToParcel/readFromParcel, and are persisted through
 * writeObject/readObject. Each reader must consume fields in exactly its writer's order, and the
 * two formats carry different field sets. setState stamps the time of each change, and
 * TimeCOMPARATOR uses that time together with the state ordinal; RANGE_COMPARATOR sorts ranges by
 * start.
 */
package com.dalbevio.dlmgr.queue;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalbevio.dlmgr.component.DownloadThread;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QueueItem implements Serializable, Parcelable
{

	
	/**
	 * Parcels and both item comparators use the ordinal, so reordering constants changes sort
	 * order and misreads parcels written earlier; as listed, DOWNLOADING sorts first and CANCELED
	 * last.
	 */
	public enum State {
        DOWNLOADING,
        SUSPENDED,
        QUEUED,
        PAUSED,
        FINISHED,
        CANCELED
	}
	

	public enum ShowMeFlagState {
		NONE,
		ACCEPT_NEVERSHOW,
		ACCEPT_SHOW,
		DECLINE_SHOW,
		DECLINE_NEVERSHOW
	}


    private static final long serialVersionUID = -6419869406501518063L;	
    public static final Parcelable.Creator<QueueItem> CREATOR =
	    new Parcelable.Creator<QueueItem>() {
	        public QueueItem createFromParcel(Parcel in) {
            return new QueueItem(in);
        }

        public QueueItem[] newArray(int size) {
            return new QueueItem[size];
        }
    };
    /**
     * Shared comparator instances that hold no state.
     */
    public static QueueItemComparator COMPARATOR = new QueueItemComparator();
    public static QueueItemTimeComparator TimeCOMPARATOR = new QueueItemTimeComparator();
    public static RangeComparator RANGE_COMPARATOR = new RangeComparator();

    private ShowMeFlagState mShowMeFlag = ShowMeFlagState.NONE;
    int mNotificationId;
    long mId;
    String mFileName;
    String mTitle;
    String mThumbnailPath;
	ArrayList<UrlRange> mRange = new ArrayList<UrlRange>();
	DownloadThread mDownloadThread;
	
	Intent mCompleteIntent;
	Intent mProgressIntent;
	boolean mBackgroudLicenseAquisition = false;
	/**
	 * Milliseconds since the epoch of the last setState call; 0 until then, and 0 again after
	 * deserialization, which does not store it.
	 */
	private long mLastStateChange = 0;
	private State mState = State.QUEUED;
	long mValidatedDataCount = 0;
	int mSdItemId;
	int mSdUserLicenseId;

	String mSdUserName;
	String mSdPassword;
	List<String> mFilesPath = new ArrayList<String>();
	private boolean mNeedCheckFreeSpace;
	
    /**
     * The file name is also added to mFilesPath, and the range list is kept by reference, so later
     * changes the caller makes to it show up here.
     */
    public QueueItem(long id, String fileName, String title,
    		String thumbnailPath, 
    		Intent completeIntent, Intent progressIntent,
    		ArrayList<UrlRange> range, boolean backgroundLic) 
    {        
        mId = id;
        mFileName = fileName;
        addFile(fileName);
        mTitle = title;
        mThumbnailPath = thumbnailPath;            
        mCompleteIntent = completeIntent; 
        mProgressIntent = progressIntent;
        mRange = range;      
        mBackgroudLicenseAquisition = backgroundLic;        
        mState = State.QUEUED;
    }

    public QueueItem(Parcel in)
    {
	    readFromParcel(in);
	}

    public ShowMeFlagState getShowMeFlag() {
		return mShowMeFlag;
	}

	public void setShowMeFlag(ShowMeFlagState flag) {
		this.mShowMeFlag = flag;
	}

    public State getState()
    {
	    return mState;
	}

    public void setState(State state)
    {
        mState = state;
        // Stamped on every call, even when the state does not change, which moves the item within
        // TimeCOMPARATOR ordering.
        mLastStateChange = new Date().getTime();
	}
    
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * mFilesPath and mRange become the same list objects as in item, so later edits through either
     * item affect both; mDownloadThread and the mSd fields keep this item's values.
     */
    public void copy(QueueItem item)
    {
        mId = item.mId;
        mNotificationId = item.mNotificationId;
        mFileName = item.mFileName;
        mFilesPath = item.mFilesPath;
        mTitle = item.mTitle;
        mThumbnailPath = item.mThumbnailPath;
        mCompleteIntent = item.mCompleteIntent;
        mProgressIntent = item.mProgressIntent;
    	mRange = item.mRange;      
    	mBackgroudLicenseAquisition = item.mBackgroudLicenseAquisition;
        mState = item.mState;
        mValidatedDataCount = item.mValidatedDataCount;
        mLastStateChange = item.mLastStateChange;
        mShowMeFlag = item.mShowMeFlag;
        mNeedCheckFreeSpace = item.mNeedCheckFreeSpace;
    }

    public void writeToParcel(Parcel dest, int flags) 
    {
        dest.writeLong(mId);
        dest.writeInt(mNotificationId);
        dest.writeString(mFileName);
        dest.writeStringList(mFilesPath);
        dest.writeString(mTitle);
        dest.writeString(mThumbnailPath);
        dest.writeParcelable(mCompleteIntent, flags);
        dest.writeParcelable(mProgressIntent, flags);
        dest.writeTypedList(mRange);
        // The single boolean travels as a one-element array, and readFromParcel reads it back the
        // same way.
        boolean arr[] = {mBackgroudLicenseAquisition};
        dest.writeBooleanArray(arr);
        // Enums are written as ordinals; readFromParcel maps them back with values()[n], which
        // throws for an out-of-range number.
        dest.writeInt(mState.ordinal());
        dest.writeLong(mValidatedDataCount);
        dest.writeLong(mLastStateChange);
        dest.writeInt(mShowMeFlag.ordinal());
    }
    
    public void readFromParcel(Parcel in)
    {
        mId = in.readLong();
        mNotificationId = in.readInt();
        mFileName = in.readString();
        // Reads into the existing lists instead of replacing them, so mFilesPath and mRange must
        // already exist; their field initializers provide them before the Parcel constructor runs.
        in.readStringList(mFilesPath);
        mTitle = in.readString();
        mThumbnailPath = in.readString();
	    mCompleteIntent = in.readParcelable(Intent.class.getClassLoader());
	    mProgressIntent = in.readParcelable(Intent.class.getClassLoader());
        in.readTypedList(mRange, UrlRange.CREATOR);
        boolean arr[] = new boolean[1];
        in.readBooleanArray(arr);
        mBackgroudLicenseAquisition = arr[0];
        int state = in.readInt();
        mState = State.values()[state];
        mValidatedDataCount = in.readLong();
        mLastStateChange = in.readLong();
        int flag = in.readInt();
        mShowMeFlag = ShowMeFlagState.values()[flag];
    }

	/**
	 * Clears the download's directory, then deletes each tracked path; returns true only if the
	 * loop deleted at least one tracked path.
	 */
	public boolean removeAllFiles() {
		boolean ret_val = false;
		if (mFileName != null) {
			File f = new File(mFileName);
			// If mFileName is an existing file, its parent directory is cleared; otherwise the
			// path itself is passed as the directory.
			if (f.isFile()) {
				f = f.getParentFile();
			}
			MiscUtils.removeFilesFromDirectory(f, null);
		}
		// iterate over a copy, removeFile() changes mFilesPath
		for (String filePath : new ArrayList<String>(mFilesPath)) {
			File f = new File(filePath);
			// Tracked paths that no longer exist stay in mFilesPath and do not count toward the
			// result.
			if (f.exists() && f.delete()) {
				Log.d(this, "deleted file " + filePath);
				this.removeFile(filePath);
				ret_val = true;
			}
		}
		return ret_val;
	}

	public boolean needCheckFreeSpace() {
		return mNeedCheckFreeSpace;
	}

	public void setNeedCheckFreeSpace(boolean needCheckFreeSpace) {
		this.mNeedCheckFreeSpace = needCheckFreeSpace;
	}

	public long getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setThread(DownloadThread th) {
		this.mDownloadThread = th;
	}

	public void addFile(String fileName) {
		mFilesPath.add(fileName);
	}

	public void removeFile(String fileName) {
		Log.d(this, "removeFile- path= " + fileName);
		mFilesPath.remove(fileName);
	}

	public String getFileName() {
		return mFileName;
	}

	/**
	 * Returns the live list, not a copy; final only prevents overriding.
	 */
	public final List<UrlRange> getRange() {
		return mRange;
	}

	public void sortRange() {
		// Orders ranges by mFrom ascending; for example, ranges starting at 500 and 0 end up as 0,
		// 500.
		Collections.sort(mRange, RANGE_COMPARATOR);
	}
	
    public String toString()
    {
        StringBuilder sb = new StringBuilder(250);
        sb.append("QueueItem = [ id = " + mId);
        sb.append("; mNotoficationId = " + mNotificationId);
        sb.append("; mTitle = " + mTitle);        
        sb.append("; mCompleteIntent = " + mCompleteIntent);
        if(mCompleteIntent != null) sb.append("; completeBundle = " + mCompleteIntent.getExtras());        
        sb.append("; mShowMeFlag = " + mShowMeFlag.toString());
        // Appends the class name and identity hash, so distinct instances with equal ids can be
        // told apart in logs.
        sb.append("; " + super.toString());
        return sb.toString();
    }
    

	/**
	 * readObject must read these fields in the same order. Intents are stored as URI strings
	 * behind a presence flag because Intent is not Serializable.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeLong(mId);
		out.writeInt(mNotificationId);
		out.writeObject(mFileName);		
		out.writeObject(mTitle);		
		out.writeObject(mThumbnailPath);		
		
		out.writeBoolean(mCompleteIntent != null);
		if(mCompleteIntent != null) out.writeObject(mCompleteIntent.toURI());
		
		
		out.writeBoolean(mProgressIntent != null);
		if(mProgressIntent != null) out.writeObject(mProgressIntent.toURI());
		
		out.writeObject(mRange);
		out.writeBoolean(mBackgroudLicenseAquisition);
		out.writeObject(mState);
		out.writeLong(mValidatedDataCount);
		out.writeInt(mSdItemId);
		out.writeInt(mSdUserLicenseId);
		out.writeObject(mSdUserName);
		out.writeObject(mSdPassword);
		out.writeObject(mFilesPath);
		out.writeObject(mShowMeFlag);
	}
	
	/**
	 * Fields not stored, such as mLastStateChange and mNeedCheckFreeSpace, keep Java defaults (0,
	 * false), because deserialization does not run this class's field initializers.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		mId = in.readLong();
		mNotificationId = in.readInt();
		mFileName = (String) in.readObject();
		mTitle = (String) in.readObject();
		mThumbnailPath = (String) in.readObject();
		mCompleteIntent = null;
		{
			if(in.readBoolean()){
				String uri = (String) in.readObject();
				try{
					// A URI that fails to parse is logged and the Intent stays null; the rest of
					// the object still loads.
					mCompleteIntent = Intent.parseUri(uri, 0);
				}catch(URISyntaxException e){
					Log.e(this, "Unable to parse download complete intent from uri", e);
					e.printStackTrace();
				}
			}
		}

		mProgressIntent = null;
		{
			if(in.readBoolean()){
				String uri = (String) in.readObject();
				try{
					mProgressIntent = Intent.parseUri(uri, 0);
				}catch(URISyntaxException e){
					Log.e(this, "Unable to parse download progress intent from uri", e);
					e.printStackTrace();
				}
			}
		}

		// Unchecked casts: the list element types are not verified here.
		mRange = (ArrayList<UrlRange>) in.readObject();
		mBackgroudLicenseAquisition = in.readBoolean();
		mState = (State) in.readObject();
		mValidatedDataCount = in.readLong();
		mSdItemId = in.readInt();
		mSdUserLicenseId = in.readInt();

		mSdUserName = (String) in.readObject();
		mSdPassword = (String) in.readObject();

		mFilesPath = (List<String>) in.readObject();
		mShowMeFlag = (ShowMeFlagState) in.readObject();
	}

	/**
	 * Orders by State ordinal only, so items in the same state compare equal.
	 */
	private static class QueueItemComparator implements Comparator<QueueItem>
	{

		@Override
		public int compare(QueueItem object1, QueueItem object2) {
			Integer i1 = object1.mState.ordinal();
		    Integer i2 = object2.mState.ordinal();
		    return i1.compareTo(i2);
		}		
	}

	/** Orders by state, then most recent state change first. */
	private static class QueueItemTimeComparator implements Comparator<QueueItem>
	{

		@Override
		public int compare(QueueItem object1, QueueItem object2) {
			Integer i1 = object1.mState.ordinal();
			Integer i2 = object2.mState.ordinal();
			int compare = i1.compareTo(i2);
			if (compare == 0) {
				long lc1 = object1.mLastStateChange;
				long lc2 = object2.mLastStateChange;
			    // Example: with the same state, lc1 = 100 and lc2 = 200 give 1, so object2, which
			    // changed later, sorts first.
			    if (lc2 == lc1) compare = 0;
			    else if (lc2 > lc1) compare = 1;
			    else compare = -1;
			}
			return compare;
		}		
	}

	private static class RangeComparator implements Comparator<UrlRange>
	{
		@Override
		public int compare(UrlRange object1, UrlRange object2) {
			// Comparing boxed Longs avoids the overflow that subtracting two longs could cause.
			Long i1 = object1.mFrom;
			Long i2 = object2.mFrom;
			return i1.compareTo(i2);
		}		
	}

}

/*
 * Presents a single QueueItem through the IQueueItemWrapper interface. Only the raw item, id, item
 * id, destination file, state, parceling and file removal use the wrapped item. Every other getter
 * returns a fixed null or 0, and the setters and loaders do nothing. With a null wrapped item, the
 * delegating methods fall back to -1 ids, an empty file name, the CANCELED state, an empty parcel
 * write or false.
 */
package com.dalbevio.watch.utilities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadThread;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IUrlRange;
import com.dalbevio.sdjcore.Log;

import java.io.Serializable;
import java.util.List;

public class QueueItemWrapper implements IQueueItemWrapper, Serializable {

    private static final long serialVersionUID = -3919852392749488464L;
    private QueueItem mQueueItem;

    /**
     * constructor method
     *
     * @param queueItem QueueItem
     *
     */
    public QueueItemWrapper(QueueItem queueItem) {
        mQueueItem = queueItem;
    }

    /**
     * Get QueueItem
     *
     * @return QueueItem
     */
    @Override
    public QueueItem getV1QueueItem() {
        return mQueueItem;
    }

    @Override
    public String getETAG() {
        return null;
    }

    @Override
    public void setETAG(String etagString) {
    }

    @Override
    public Uri getCacheUri() {
        return null;
    }

    @Override
    public Uri getCacheTruncateUri() {
        return null;
    }

    @Override
    public Uri getCacheFlushUri() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null item writes nothing, so the parcel gets no data for this wrapper.
        if (mQueueItem != null) {
            mQueueItem.writeToParcel(dest, flags);
        }
    }

    @Override
    public long getId() {
        long id = -1L;
        if (mQueueItem != null) {
            id = mQueueItem.getId();
        }
        return id;
    }

    @Override
    public String getQueueName() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public long getImageResourceId() {
        return 0;
    }

    @Override
    public String getDestinationFile() {
        return mQueueItem != null ? mQueueItem.getFileName() : "";
    }

    @Override
    public String getSourceURL() {
        return null;
    }

    @Override
    public int getItemId() {
        // The long id is narrowed to int, so ids outside the int range wrap around; a null item
        // gives -1.
        return mQueueItem != null ? (int)mQueueItem.getId() : -1;
    }

    @Override
    public int getUserLicenseId() {
        return 0;
    }

    @Override
    public String getCompleteIntent() {
        return null;
    }

    @Override
    public String getProgressIntent() {
        return null;
    }

    @Override
    public int getDownloadState() {
        // Reports the state as its ordinal in QueueItem.State, using CANCELED's ordinal for a null
        // item, the same fallback getState returns as an enum.
        return mQueueItem != null ? mQueueItem.getState().ordinal() : QueueItem.State.CANCELED.ordinal();
    }

    @Override
    public long getValidatedDataCount() {
        return 0;
    }

    @Override
    public long getFileSize() {
        return 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getRetryMessage() {
        return null;
    }

    @Override
    public long getModifiedDate() {
        return 0;
    }

    @Override
    public long getInsertedDate() {
        return 0;
    }

    @Override
    public String getMD5() {
        return null;
    }

    @Override
    public IDownloadThread getDownloadThread() {
        return null;
    }

    @Override
    public List<IUrlRange> getUrlRange() {
        return null;
    }

    @Override
    public void sortUrlRange() {
    }

    @Override
    public long getCompoundKey() {
        return 0;
    }

    @Override
    public QueueItem.State getState() {
        if (mQueueItem != null) {
            return mQueueItem.getState();
        } else {
            Log.e(this, "getDownloadState - mQueueItem is NULL");
            return QueueItem.State.CANCELED;
        }
    }

    @Override
    public boolean removeAllFiles() {
        // With no wrapped item there are no files to delete, and false is returned.
        return mQueueItem != null ? mQueueItem.removeAllFiles() : false;
    }
}

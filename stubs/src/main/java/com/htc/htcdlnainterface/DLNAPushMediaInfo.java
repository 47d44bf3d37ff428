// Stand-in for HTC's com.htc.htcdlnainterface.DLNAPushMediaInfo: the description of a file to play
// out over DLNA, handed to DMCFgm. Written from how this app uses it (no vendor code).
package com.htc.htcdlnainterface;

public class DLNAPushMediaInfo {

    public String mMediaFilePath;
    public String mTitle;
    public String mThumbFilePath;
    public String mMetaDataFilePath;
    public long mTotalFileSize;
    public long mDownloadedSize;

    public void setMediaFilePath(String path) {
        mMediaFilePath = path;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThumbFilePath(String path) {
        mThumbFilePath = path;
    }

    public void setMetaDataFilePath(String path) {
        mMetaDataFilePath = path;
    }

    public void setTotalFileSize(long size) {
        mTotalFileSize = size;
    }

    public void setDownloadedSize(long size) {
        mDownloadedSize = size;
    }
}

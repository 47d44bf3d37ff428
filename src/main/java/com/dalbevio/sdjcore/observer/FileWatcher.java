/*
 * Watches absolute file paths and tells registered IWatcher callbacks when a file appears,
 * disappears or gets a new modification time. One shared instance keeps a WatchedFile per path.
 * Each WatchedFile places a FileObserver on the file itself when it exists, or else on its nearest
 * existing ancestor directory. It re-runs checkFileStatus on every observer event, which moves
 * that observer up or down the tree. Media mount and unmount broadcasts trigger the same check on
 * every watched path.
 */
package com.dalbevio.sdjcore.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileWatcher extends BroadcastReceiver {

    private static final String LOG_TAG = FileWatcher.class.getSimpleName();

    public interface IWatcher {

        void onFileAdded(String pathStr);

        void onFileRemoved(String pathStr);

        void onFileModified(String pathStr);
    }

    /**
     * Created by the first getInstance call, and it stays registered as a media broadcast receiver
     * on the application context.
     */
    private static FileWatcher sFileWatcher = null;

    private HashMap<String, WatchedFile> mFileTable;
    private Thread mThread;

    /**
     * Only the first call's context is used, to register for media mount, unmount and removal
     * broadcasts with the file scheme. Later calls return the same instance.
     */
    public static FileWatcher getInstance(Context context) {
        if (sFileWatcher == null) {
            sFileWatcher = new FileWatcher(context);

            IntentFilter mediaStatusFilter = new IntentFilter();
            mediaStatusFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            mediaStatusFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaStatusFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            mediaStatusFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            mediaStatusFilter.addDataScheme("file");
            context.getApplicationContext().registerReceiver(sFileWatcher, mediaStatusFilter);
            Log.v(LOG_TAG, "Registered receiver for media events");
        }
        return sFileWatcher;
    }

    private FileWatcher(Context context) {
        mFileTable = new HashMap<String, WatchedFile>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A media event carries no path, so every watched file is rechecked with event code 0.
        // That code falls to the default case and never forces a refresh. A failure on one path is
        // logged so the remaining paths still get checked.
        Log.v(LOG_TAG, "Detected media event - checking all watched files");

        for (WatchedFile f : mFileTable.values()) {
            try {
                f.checkFileStatus(0);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error checking file status", e);
            }
        }
    }

    /**
     * Returns true once the watcher is attached. It returns false for a rejected path, a null
     * watcher, or a WatchedFile whose first check threw; that WatchedFile is not stored. A path
     * must start with the separator and must not end with one: "/sdcard/a.txt" passes, while
     * "sdcard/a.txt" and "/sdcard/" do not. Paths are used as keys exactly as given.
     */
    public boolean addWatch(String path, IWatcher watcher) {

        boolean watchAdded = false;
        if (path == null || path.equals("") || path.charAt(0) != File.separatorChar
                || path.charAt(path.length() - 1) == File.separatorChar) {
            Log.e(LOG_TAG, "Invalid absolute file path: '" + path + "'");
        } else if (watcher == null) {
            Log.e(LOG_TAG, "The watcher is null; a valid watcher must be supplied.");
        } else {
            WatchedFile file = mFileTable.get(path);
            if (file == null) {
                try {
                    file = new WatchedFile(path);
                    mFileTable.put(path, file);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Unable to create watched file", e);
                    return watchAdded;
                }
            }
            // If the file already exists, the new watcher hears onFileAdded at once. Adding the
            // same watcher again is ignored but still returns true.
            file.addWatcherIfNotAlreadyAdded(watcher);
            watchAdded = true;
        }
        return watchAdded;
    }

    /**
     * Removing the last watcher stops the observer and drops the entry, so a later addWatch builds
     * a fresh WatchedFile with a new first check. An unknown path only logs.
     */
    public void removeWatch(String path, IWatcher watcher) {

        WatchedFile file = mFileTable.get(path);
        if (file == null) {
            Log.e(LOG_TAG, "There is no watch on the file '" + path + "' that is being unregistered");
        } else {
            Log.v(LOG_TAG, "Removing watch on '" + path + "'");
            if (file.hasNoWatchersAfterRemoval(watcher)) {
                Log.v(LOG_TAG, "'" + path + "' has no more watchers");
                file.stopObserving();
                Log.v(LOG_TAG, "Stopped observing: '" + path + "'");
                mFileTable.remove(path);
            }
        }
    }

    /**
     * Holds per-path state: the watcher list, the closest existing item on the path and its
     * distance in levels from the registered path, the observer on that item, and the last seen
     * modification time. Distance 0 means the file itself exists, and -1 means no check has run
     * yet. Every method is synchronized on the instance, so observer-thread checks and watcher
     * changes do not interleave.
     */
    private class WatchedFile {
        private ArrayList<IWatcher> mWatcherList;
        private String mRegisteredPath;
        private int mClosestItemDistance;
        private String mClosestItemPath;
        private FileSystemItemObserver mClosestItemObserver;
        private long mLastModifiedTimeMillis;

        /**
         * Runs a first check before any watcher is added, so the "added" notice it would send goes
         * to an empty list; addWatcherIfNotAlreadyAdded makes up for that. A check that throws
         * makes the constructor throw.
         */
        private WatchedFile(String registeredPath) throws Exception {
            mRegisteredPath = registeredPath;
            mWatcherList = new ArrayList<IWatcher>();
            mClosestItemPath = "";
            mClosestItemDistance = -1;
            checkFileStatus(0);
        }

        private synchronized void addWatcherIfNotAlreadyAdded(IWatcher watcher) {
            for (IWatcher w : mWatcherList) {
                if (w == watcher) {
                    Log.w(LOG_TAG, "Request to add watcher to file '" + mRegisteredPath
                            + "' that has already been added previously - ignoring");
                    return;
                }
            }
            mWatcherList.add(watcher);
            Log.v(LOG_TAG, "Added watcher to '" + mRegisteredPath + "'");
            if (mClosestItemDistance == 0) {
                Log.v(LOG_TAG, "'" + mRegisteredPath + "' already exists - notifying new watcher");
                watcher.onFileAdded(mRegisteredPath);
            }
        }

        /**
         * Walks up from the registered path one segment at a time until it finds an item that
         * exists. It then notifies watchers if the file's state changed and moves the observer to
         * that item. For "/sdcard/d/f.txt" the candidates are "/sdcard/d/f.txt", "/sdcard/d" and
         * "/sdcard". Trimming "/sdcard" gives "", which ends the loop and throws, so one of the
         * candidates must exist.
         */
        private synchronized void checkFileStatus(int fileSystemEvent) throws Exception {
            String pathToClosestItem = mRegisteredPath;
            int pathDepth = 0;

            do {
                // Deletions on the registered item itself treat it as missing
                boolean needRefresh;
                switch (fileSystemEvent) {
                    case FileObserver.DELETE:
                    case FileObserver.DELETE_SELF:
                        // Reference equality holds only before the first trim, because substring
                        // returns a new string. So a delete event forces only the registered path
                        // itself to count as missing, even if exists() still reports it.
                        needRefresh = pathToClosestItem == mRegisteredPath;
                        break;
                    case FileObserver.ATTRIB:
                    default:
                        needRefresh = false;
                        break;
                }

                File ancestorItem = new File(pathToClosestItem);
                if (ancestorItem.exists() && !needRefresh) {
                    // Depth 0 means the file exists. If it also existed at the last check, a
                    // changed timestamp is reported as modified; otherwise the file is reported as
                    // added. The timestamp is stored in both cases.
                    if (pathDepth == 0) {
                        long curItemLastModifiedTimeMillis = ancestorItem.lastModified();
                        if (mClosestItemDistance == 0) {
                            if (curItemLastModifiedTimeMillis != mLastModifiedTimeMillis) {
                                Log.v(LOG_TAG, "'" + pathToClosestItem + "' modified - notifying watcher(s)");
                                for (IWatcher w : mWatcherList) {
                                    w.onFileModified(pathToClosestItem);
                                }
                            }
                        } else {
                            Log.v(LOG_TAG, "'" + pathToClosestItem + "' added - notifying watcher(s)");
                            for (IWatcher w : mWatcherList) {
                                w.onFileAdded(pathToClosestItem);
                            }
                        }
                        mLastModifiedTimeMillis = curItemLastModifiedTimeMillis;
                    } else {
                        // An ancestor exists but the file does not. Only a file that existed at
                        // the last check is reported as removed, so repeated checks while it is
                        // missing stay quiet.
                        if (mClosestItemDistance == 0) {
                            Log.v(LOG_TAG, "'" + mClosestItemPath + "' removed - notifying watcher(s)");
                            for (IWatcher w : mWatcherList) {
                                w.onFileRemoved(mRegisteredPath);
                            }
                        }
                    }

                    // The observer is replaced only when the closest item changes. The file itself
                    // is watched for writes, attribute changes and its own deletion or move. An
                    // ancestor is also watched for CREATE and MOVED_TO, so a new child on the path
                    // triggers a fresh walk downward.
                    if (!pathToClosestItem.equals(mClosestItemPath)) {
                        if (mClosestItemObserver != null) {
                            mClosestItemObserver.stopWatching();
                            Log.v(LOG_TAG, "Stopped observing: '" + mClosestItemPath + "'");
                        }
                        mClosestItemPath = pathToClosestItem;
                        mClosestItemDistance = pathDepth;
                        int eventMask = ((mClosestItemDistance==0)
                                         ?(FileObserver.MOVE_SELF | FileObserver.DELETE_SELF | FileObserver.CLOSE_WRITE | FileObserver.ATTRIB | FileObserver.MODIFY)
                                         :(FileObserver.MOVE_SELF | FileObserver.DELETE_SELF | FileObserver.CREATE |
                                           FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE | FileObserver.ATTRIB));
                        mClosestItemObserver = new FileSystemItemObserver(pathToClosestItem, eventMask);
                        mClosestItemObserver.startWatching();
                        Log.v(LOG_TAG, "Started observing: '" + pathToClosestItem + "'");
                    }
                    return;
                }

                // Cuts off the last segment: in "/sdcard/d" the last separator is at index 7,
                // which leaves "/sdcard".
                int leftBound = pathToClosestItem.lastIndexOf(File.separatorChar, pathToClosestItem.length() - 1);
                pathToClosestItem = pathToClosestItem.substring(0, leftBound);

                pathDepth++;
            } while (!pathToClosestItem.equals(""));

            Log.e(LOG_TAG,
                    "Error: Fallen out of the loop to ascend the directory structure without placing a watch on the root directory");
            throw new Exception(
                    "Error: Fallen out of the loop to ascend the directory structure without placing a watch on the root directory");
        }

        /**
         * Removes the first entry identical to the watcher, if there is one. Returns true whenever
         * the list ends up empty, whether or not the watcher was found.
         */
        private synchronized boolean hasNoWatchersAfterRemoval(IWatcher watcher) {
            for (int i = 0; i < mWatcherList.size(); i++) {
                if (mWatcherList.get(i) == watcher) {
                    mWatcherList.remove(i);
                    break;
                }
            }
            if (mWatcherList.size() >= 1) {
                return false;
            }
            return true;
        }

        /**
         * Called only by removeWatch after the last watcher leaves. The observer is non-null
         * because a WatchedFile is stored only after its first check placed one.
         */
        private synchronized void stopObserving() {
            mClosestItemObserver.stopWatching();
            Log.v(LOG_TAG, "Stopped observing " + mClosestItemPath);
            mClosestItemPath = "";
            mClosestItemObserver = null;
        }

        /**
         * Forwards each event code to checkFileStatus on the thread that delivers FileObserver
         * events, so watcher callbacks run on that thread. Failures are only logged, since no
         * caller is there to receive them.
         */
        private class FileSystemItemObserver extends FileObserver {

            private FileSystemItemObserver(String path, final int mask) {
                super(path, mask);
            }

            @Override
            public void onEvent(int event, String path) {
                try {
                    checkFileStatus(event);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "Unable to check file status", e);
                }
            }
        }

    }
}

/*
 * Runs one item's download on its own thread. run() opens the local file, download() walks the
 * ranges and calls open() for each HTTP request and copy() to write the body, and the outcome goes
 * out through the overridable on* hooks. The volatile stop flag, file-lock flag and current
 * connection are shared with other threads, and terminateThread() uses them to cut a blocked read.
 * The expected full size comes from the side file, or else is learned from the ranges or the first
 * response and then written there.
 */
package com.dalbevio.dlmgr.component;

import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.dlmgr.DownloadManager.downloadErrorReason;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.dlmgr.queue.UrlRange;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.observer.StorageAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the url ranges of one queue item into its file with HTTP range requests. The ranges
 * are taken in list order, and their byte offsets are offsets in the remote file and in the local
 * file alike (-1 = unset, the "to" end is inclusive as in HTTP). A run always resumes from the
 * current length of the local file, so pausing is just stopping the thread.
 * The full size is kept in the side file "<file>.lenght" (MiscUtils.getMaxFileSize).
 * Reports go to the DownloadHandler: length, received bytes (the file length so far), then exactly
 * one of finished, error or aborted (after terminateThread()).
 */
public class DownloadThread extends Thread {

	/** Connect and read timeout when DM_CONNECTION_TIMEOUT_MILISECONDS is not set. */
	public static final int DEFAULT_TIMEOUT_MS = 30000;
	/**
	 * Chunk size of each read in copy(); one progress report is sent per chunk read, so a smaller
	 * buffer means more reports.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;

	private final DownloadHandler mHandler;
	private final String mFileName;
	private final List<UrlRange> mRanges;
	private final int mTimeout;
	private final boolean mCheckFreeSpace;

	/**
	 * Set from another thread by terminateThread(); it is checked between ranges and between
	 * chunks, and it makes run() report aborted even when an error happened too.
	 */
	private volatile boolean mStopped = false;
	private volatile boolean mFileLocked = false;
	/**
	 * Connection of the request in flight, published so terminateThread() can disconnect it from
	 * another thread; it is cleared when run() ends.
	 */
	private volatile HttpURLConnection mConnection;
	/**
	 * Expected full size of the local file, -1 while unknown; once it is known, the range loop
	 * stops at it and a shorter file at the end is an error.
	 */
	private long mMaxSize = -1;
	/** Full length of the remote file given by the last response of open(), -1 if unknown. */
	protected long mRemoteLength = -1;

	/** A download failure with the reason reported to the handler. */
	protected static class DownloadError extends IOException {
		private static final long serialVersionUID = 1L;
		/**
		 * run() reads this reason when it catches the exception, while any other IOException is
		 * reported as http_read_stream_exception.
		 */
		final downloadErrorReason mReason;

		DownloadError(downloadErrorReason reason, String msg) {
			super(reason + ": " + msg);
			mReason = reason;
		}
	}

	/**
	 * @param item the item, its ranges already in download order (QueueItem.sortRange())
	 * @param timeoutMs connect and read timeout
	 */
	public DownloadThread(QueueItem item, DownloadHandler handler, int timeoutMs) {
		this(item.getFileName(), item.getRange(), timeoutMs, item.needCheckFreeSpace(), handler);
	}

	protected DownloadThread(String fileName, List<UrlRange> ranges, int timeoutMs,
			boolean checkFreeSpace, DownloadHandler handler) {
		super("DownloadThread " + fileName);
		mFileName = fileName;
		// The list is copied, so later changes to the passed list don't reach a running thread;
		// null becomes an empty list, which download() rejects as invalid_downloading_range.
		mRanges = ranges != null ? new ArrayList<UrlRange>(ranges) : new ArrayList<UrlRange>();
		mTimeout = timeoutMs;
		mCheckFreeSpace = checkFreeSpace;
		mHandler = handler;
	}

	public boolean isStopped() {
		return mStopped;
	}

	/** True while the thread holds the file open. */
	public boolean isFileLocked() {
		return mFileLocked;
	}

	/**
	 * Stops the download: the open connection is dropped so a blocked read returns at once, and
	 * the thread ends reporting "aborted".
	 */
	public void terminateThread() {
		// The flag is set before disconnecting, so when the dropped connection makes a read throw,
		// run() sees mStopped and reports aborted rather than an error.
		mStopped = true;
		HttpURLConnection c = mConnection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		downloadErrorReason error = null;
		RandomAccessFile out = null;
		// Set before the file is opened and cleared in finally, so it stays true for the whole
		// time the file may be open, even when opening fails.
		mFileLocked = true;
		try {
			try {
				File file = new File(mFileName);
				if (file.getParentFile() != null) {
					// If the folders cannot be made, the RandomAccessFile below fails and the run
					// ends with cannot_create_file.
					file.getParentFile().mkdirs();
				}
				// Mode "rw" keeps the bytes already there, which is what lets a run resume from
				// the file's current length.
				out = new RandomAccessFile(file, "rw");
			} catch (IOException e) {
				throw new DownloadError(downloadErrorReason.cannot_create_file, e.toString());
			}
			download(out);
		} catch (DownloadError e) {
			error = e.mReason;
			Log.e(this, "download of " + mFileName + " failed: " + e.getMessage());
		} catch (IOException e) {
			error = downloadErrorReason.http_read_stream_exception;
			Log.e(this, "download of " + mFileName + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			mConnection = null;
			mFileLocked = false;
		}
		// One report is sent, after the file is closed: a stop wins over an error, and an error
		// wins over success.
		if (mStopped) {
			onAborted();
		} else if (error != null) {
			onError(error);
		} else {
			onFinished();
		}
	}

	private void download(RandomAccessFile out) throws IOException {
		if (mRanges.isEmpty()) {
			throw new DownloadError(downloadErrorReason.invalid_downloading_range, "no ranges");
		}
		// A size stored by an earlier run is reused; otherwise a last range with an end gives it,
		// e.g. a last range ending at 999 means a 1000-byte file.
		mMaxSize = MiscUtils.getMaxFileSize(mFileName);
		long lastTo = mRanges.get(mRanges.size() - 1).mTo;
		if (mMaxSize < 0 && lastTo >= 0) {
			setMaxSize(lastTo + 1, out.length());
		} else if (mMaxSize >= 0) {
			// With a size that is already known, only the free space for the missing bytes is
			// checked, and onLength is not called.
			checkFreeSpace(out.length());
		}
		for (UrlRange r : mRanges) {
			// Every range resumes at the current file length rather than at its own start, e.g. a
			// 4096-byte file and a range 0..9999 request bytes 4096-9999.
			long pos = out.length();
			if (mStopped || (mMaxSize >= 0 && pos >= mMaxSize)) {
				break;
			}
			if (r.mTo >= 0 && pos > r.mTo) {
				continue; // this range is in the file already
			}
			// A gap between the end of the file and the start of the range cannot be filled by
			// appending, so the run fails instead of leaving a hole.
			if (r.mFrom > pos) {
				throw new DownloadError(downloadErrorReason.invalid_downloading_range,
						"range starts at " + r.mFrom + ", file has " + pos + " bytes");
			}
			InputStream in = open(r.mUrl, pos, r.mTo);
			if (in == null) {
				continue; // nothing left at this offset
			}
			try {
				// When neither the side file nor the ranges gave a size, the total length from the
				// first response becomes the size and is stored.
				if (mMaxSize < 0 && mRemoteLength > 0) {
					setMaxSize(mRemoteLength, pos);
				}
				out.seek(pos);
				// The count is the number of bytes left up to the inclusive end, e.g. pos 4096 and
				// to 9999 give 5904; an open-ended range copies until the stream ends.
				copy(in, out, r.mTo >= 0 ? r.mTo + 1 - pos : -1);
			} finally {
				in.close();
			}
		}
		// Ending short of the known size is reported as http_read_stream_exception; a stopped run
		// skips this check and reports aborted.
		if (!mStopped && mMaxSize >= 0 && out.length() < mMaxSize) {
			throw new DownloadError(downloadErrorReason.http_read_stream_exception,
					"got " + out.length() + " of " + mMaxSize + " bytes");
		}
	}

	private void setMaxSize(long size, long have) throws DownloadError {
		mMaxSize = size;
		// The size is written before it is reported, so a later run and the progress percentage
		// can read it from the side file.
		MiscUtils.storeStringInFile(new File(mFileName + MiscUtils.MAX_FILE_SIZE_SUFFIX), String.valueOf(size));
		onLength(size);
		checkFreeSpace(have);
	}

	private void checkFreeSpace(long have) throws DownloadError {
		// Only the bytes still missing have to fit, e.g. a size of 1000 with 400 already on disk
		// needs 600 bytes free.
		if (mCheckFreeSpace && StorageAgent.bytesFreeOnSdCard() < mMaxSize - have) {
			throw new DownloadError(downloadErrorReason.not_enough_space_to_download,
					(mMaxSize - have) + " bytes needed");
		}
	}

	/**
	 * GET of url for the bytes from..to (to -1: to the end). Sets mRemoteLength. Returns the
	 * body positioned at "from", or null if the server has nothing at that offset (416).
	 */
	protected InputStream open(String url, long from, long to) throws IOException {
		HttpURLConnection c;
		int code;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			// Published before connecting, so terminateThread() can also cut the connect or the
			// wait for the response code.
			mConnection = c;
			c.setConnectTimeout(mTimeout);
			c.setReadTimeout(mTimeout);
			// A plain GET is sent for a whole-file request from offset 0; Math.max keeps a
			// negative start out of the header.
			if (from > 0 || to >= 0) {
				c.setRequestProperty("Range", "bytes=" + Math.max(from, 0) + "-" + (to >= 0 ? String.valueOf(to) : ""));
			}
			code = c.getResponseCode();
		} catch (IOException e) {
			throw new DownloadError(downloadErrorReason.http_get_exception, url + " " + e);
		}
		// Reset for each response, so a total from a previous range is never used.
		mRemoteLength = -1;
		if (code == 416) {
			// The connection is closed here because the caller gets no stream to close.
			c.disconnect();
			return null;
		}
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			c.disconnect();
			throw new DownloadError(downloadErrorReason.http_get_exception, url + " HTTP " + code);
		}
		InputStream in = c.getInputStream();
		if (code == HttpURLConnection.HTTP_PARTIAL) {
			String range = c.getHeaderField("Content-Range"); // bytes first-last/total
			// The total follows '/' in Content-Range, e.g. "bytes 4096-9999/10000" gives 10000; a
			// "*" total or a missing header parses to -1.
			mRemoteLength = parseLong(range != null ? range.substring(range.indexOf('/') + 1) : null);
		} else {
			// With a 200 the body is the whole file, so Content-Length is the total size.
			mRemoteLength = parseLong(c.getHeaderField("Content-Length"));
			// the server ignored the range: skip to the wanted offset
			for (long left = from; left > 0; ) {
				// skip may return 0 without being at the end, so one byte is read to tell a stall
				// apart from the end of the body.
				long n = in.skip(left);
				if (n <= 0) {
					if (in.read() < 0) {
						throw new DownloadError(downloadErrorReason.http_read_stream_exception, "body shorter than " + from);
					}
					n = 1;
				}
				left -= n;
			}
		}
		return in;
	}

	/**
	 * Writes count bytes of the stream (-1: all of it) to out at its file pointer, reporting the
	 * file pointer as it grows. A stream that ends before count bytes is an error.
	 */
	protected void copy(InputStream in, RandomAccessFile out, long count) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		while (!mStopped && count != 0) {
			// The read is capped at the bytes still wanted, so nothing past the end of the range
			// is written.
			int n = in.read(buf, 0, count < 0 ? buf.length : (int) Math.min(buf.length, count));
			if (n < 0) {
				if (count > 0) {
					throw new DownloadError(downloadErrorReason.http_read_stream_exception,
							"stream ended " + count + " bytes early");
				}
				break;
			}
			out.write(buf, 0, n);
			// A count of -1 stays -1, so the loop runs until the stream ends.
			if (count > 0) {
				count -= n;
			}
			// The file pointer equals the file length while appending, so the reported progress
			// includes bytes from earlier runs.
			onReceived(out.getFilePointer());
		}
	}

	/**
	 * Gives -1 for null or non-numeric text, the same "unknown" value used for lengths.
	 */
	private static long parseLong(String s) {
		try {
			return s != null ? Long.parseLong(s.trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// reports, overridden by the download threads that report to another kind of handler

	protected void onLength(long length) {
		if (mHandler != null) mHandler.sendSetLength(length);
	}

	protected void onReceived(long bytesSoFar) {
		if (mHandler != null) mHandler.sendOnRecv(bytesSoFar);
	}

	protected void onFinished() {
		if (mHandler != null) mHandler.sendFinished();
	}

	protected void onError(DownloadManager.downloadErrorReason reason) {
		if (mHandler != null) mHandler.sendError(reason);
	}

	protected void onAborted() {
		if (mHandler != null) mHandler.sendAborted();
	}
}

/*
 * Reads the ASF headers of the partly downloaded local file to find where the data object ends,
 * then fetches the bytes from there to the full size and stores them beside the file. A static set
 * of destination paths, guarded by its own lock, keeps two threads from fetching the same index at
 * once. The index is written to a temporary file and renamed only after a complete copy, so an
 * existing index file counts as finished.
 */
package com.dalbevio.gateway.downloadmanager.component;

import com.dalbevio.dlmgr.component.DownloadThread;
import com.dalbevio.sdjcore.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the index objects of an ASF (wmv) file being downloaded, which sit after its data
 * object at the end of the file, ahead of the download, so a player can seek in the partly
 * downloaded file. The index goes to "<destinationFile>.idx", since the file itself must keep
 * growing from its current length. Does nothing for other files, before the local file holds the
 * headers, or once the index file is there.
 */
public class IndexTableGetter extends DownloadThread {

	public static final String INDEX_FILE_SUFFIX = ".idx";

	/** Tail of the ASF object GUIDs (as stored), after the first byte: 0x30 header, 0x36 data. */
	private static final byte[] ASF_GUID_TAIL = { 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11,
			(byte) 0xA6, (byte) 0xD9, 0x00, (byte) 0xAA, 0x00, 0x62, (byte) 0xCE, 0x6C };

	/** Destination files whose index is being fetched now. */
	private static final Set<String> sRunning = new HashSet<String>();

	private final String mUrl;
	private final String mDestinationFile;
	private final long mMaxFileSize;

	public IndexTableGetter(String url, String destinationFile, long maxFileSize) {
		super(destinationFile, null, DEFAULT_TIMEOUT_MS, false, null);
		mUrl = url;
		mDestinationFile = destinationFile;
		mMaxFileSize = maxFileSize;
	}

	@Override
	public void run() {
		File idx = new File(mDestinationFile + INDEX_FILE_SUFFIX);
		synchronized (sRunning) {
			// The check and the add happen under one lock, so of two threads for the same file
			// only the first goes on; the finally block removes the entry on every exit after this
			// point.
			if (idx.exists() || !sRunning.add(mDestinationFile)) {
				return;
			}
		}
		File tmp = new File(idx.getPath() + ".tmp");
		RandomAccessFile out = null;
		try {
			long from = indexOffset(new File(mDestinationFile));
			// -1 means the headers are not readable yet; an offset at or past the full size leaves
			// nothing to fetch.
			if (from < 0 || from >= mMaxFileSize) {
				return;
			}
			// The range is inclusive: for a 1000-byte file whose data object ends at 900, bytes
			// 900 to 999 are requested and copy expects 100 bytes.
			InputStream in = open(mUrl, from, mMaxFileSize - 1);
			if (in == null) {
				return;
			}
			try {
				out = new RandomAccessFile(tmp, "rw");
				out.setLength(0);
				copy(in, out, mMaxFileSize - from);
			} finally {
				in.close();
			}
			out.close();
			out = null;
			tmp.renameTo(idx);
		} catch (IOException e) {
			Log.e(this, "cannot get index table of " + mDestinationFile, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// After a rename this path no longer exists, so only partial output is removed here.
			tmp.delete();
			synchronized (sRunning) {
				sRunning.remove(mDestinationFile);
			}
		}
	}

	/** End of the ASF data object, or -1 if the file is no ASF file or lacks its headers yet. */
	private static long indexOffset(File file) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			if (!readGuid(in, 0x30)) {
				return -1;
			}
			long headerSize = readLongLE(in);
			// A header under 30 bytes cannot hold its own fields, and the GUID and size of the
			// data object need 24 bytes past the header before the seek.
			if (headerSize < 30 || in.length() < headerSize + 24) {
				return -1;
			}
			in.seek(headerSize);
			// The data object's size counts from its own start, so a header of 5000 bytes and a
			// data object of 200000 put the index at 205000.
			return readGuid(in, 0x36) ? headerSize + readLongLE(in) : -1;
		} finally {
			in.close();
		}
	}

	private static boolean readGuid(RandomAccessFile in, int first) throws IOException {
		byte[] guid = new byte[16];
		if (in.read(guid) != 16 || guid[0] != first) {
			return false;
		}
		for (int i = 0; i < ASF_GUID_TAIL.length; i++) {
			if (guid[i + 1] != ASF_GUID_TAIL[i]) {
				return false;
			}
		}
		return true;
	}

	private static long readLongLE(RandomAccessFile in) throws IOException {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			// Little-endian: byte i fills bits 8i to 8i+7.
			v |= (long) in.read() << (8 * i);
		}
		return v;
	}
}

/*
 * Serves a local file as import input. init optionally asks the core to detect the MIME type from
 * the file's head, opens a stream positioned past any leading offset the core reports, and builds
 * the header list. getDataStream and getHeaders return what init produced, so init must run first;
 * close releases the stream, and finalize calls it as a fallback.
 */
package com.brivolor.drm.api;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * FileDataReader is used to access data held in a file for consumption. 
 * For more information, see <b>IDxDataReader</b>.
 *
 */
public class FileDataReader extends IDxDataReader {
	private String mFileName;
	private String mMimeType;
	private ArrayList<BasicHeader> mHeaders;
	private InputStream mStream;

	/**
	 * Constructor of the FileDataReader.
	 * 
	 * @param fileName The path of the file to be accessed.
	 * @param mimeType The mimeType of the data, or null to detect it
	 */
	public FileDataReader(String fileName, String mimeType) {
		mFileName = fileName;
		mMimeType = mimeType;
		mStream = null;
	}

	@Override
	protected void finalize() {
		close();
	}

	/**
	 * Opens the file. If no mime-type was given, it is detected from the first 1024 bytes together
	 * with the start offset of the content, and the stream starts at that offset.
	 */
	@Override public void init(IDxDrmCoreClient drmClient, Header[] headers) throws DrmGeneralFailureException {
		// A one-element array, so DetectMimeType can write the offset back; it stays 0 when the
		// type was supplied.
		long[] startOffset = {0};
		File file = new File(mFileName);
		try {
			if (mMimeType == null) {
				byte[] data = new byte[1024];
				int dataLen;
				FileInputStream in = new FileInputStream(file);
				try {
					// read returns -1 on an empty file, and Math.max turns that into a length of
					// 0.
					dataLen = Math.max(in.read(data), 0);
				} finally {
					// The probe stream is closed before the file is reopened below, so only one
					// handle stays open.
					in.close();
				}
				StringBuffer localMimeType = new StringBuffer(514);
				EDxDrmStatus result = drmClient.DetectMimeType(data, dataLen, localMimeType, startOffset);
				if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
					throw new DrmGeneralFailureException(result);
				}
				mMimeType = localMimeType.toString();
			}
			mStream = new FileInputStream(file);
			// The data stream starts at the reported offset.
			mStream.skip(startOffset[0]);
		} catch (IOException e) {
			// Any I/O failure, such as a missing file, is reported as DX_ERROR_FILE_ACCESS_ERROR.
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR);
		}

		mHeaders = new ArrayList<BasicHeader>();
		// The length counts only the bytes after the offset: a 10000-byte file with offset 512
		// gives 9488.
		mHeaders.add(new BasicHeader("Content-Length", Long.valueOf(file.length() - startOffset[0]).toString()));
		if (mMimeType != null) {
			mHeaders.add(new BasicHeader("Content-Type", mMimeType));
		}
		// Caller headers come after the generated ones and are copied, so later changes to the
		// caller's array don't reach this list.
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				mHeaders.add(new BasicHeader(headers[i].getName(), headers[i].getValue()));
			}
		}
	}

	@Override public String getMimeType() {
		return mMimeType;
	}

	@Override public InputStream getDataStream() {
		return mStream;
	}

	/**
	 * Once mStream is null, calling close again does nothing.
	 */
	@Override public void close() {
		try {
			if (mStream != null)
				mStream.close();
			mStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new array on each call; mHeaders stays null until init runs.
	 */
	@Override public Header[] getHeaders() {
		return mHeaders.toArray(new BasicHeader[0]);
	}
}

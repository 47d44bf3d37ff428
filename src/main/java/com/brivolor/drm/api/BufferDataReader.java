package com.brivolor.drm.api;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * BufferDataReader is used to access data held in a memory buffer for consumption. 
 * For more information, see <b>IDxDataReader</b>.
 *
 */
public class BufferDataReader extends IDxDataReader {
	private byte[] mData;
	private String mMimeType;
	private ArrayList<BasicHeader> mHeaders;
	private InputStream mStream;
	private long mDataSize;

	/**
	 * Constructor of the BufferDataReader.
	 * 
	 * @param data The Encrypted data to be accessed.
	 * @param dataSize The size of the data buffer
	 * @param mimeType The mimeType of the data, or null to detect it
	 */
	public BufferDataReader(byte[] data, int dataSize, String mimeType) {
		mData = data;
		// Content-Length is derived from dataSize, while the stream below is bounded by
		// data.length.
		mDataSize = dataSize;
		mMimeType = mimeType;
		mStream = null;
	}

	/**
	 * Finalize calls <b>close</b>.
	 */
	@Override
	protected void finalize() {
		// Safe to repeat after an explicit close, because close sets mStream to null.
		close();
	}

	@Override public void init(IDxDrmCoreClient drmClient, Header[] headers) throws DrmGeneralFailureException {
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
		// Stays 0 when a mime type was given, so the content then starts at byte 0.
		long[] startOffset = {0};

		/* If no mime-type was specified, detect it together with the start offset of the content. */
		if (mMimeType == null) {
			// The capacity is only an initial size; the buffer grows if the detected type is
			// longer.
			StringBuffer localMimeType = new StringBuffer(514);
			EDxDrmStatus result = drmClient.DetectMimeType(mData, mDataSize, localMimeType, startOffset);
			if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(result);
			}
			mMimeType = localMimeType.toString();
			
		}
		
		/* Now create the headers, which should be sent to the media framework. This is done in the following order:
		 * First Calculate the content length (which is size - detected start offset)
		 * Second Create the content-length header according to the size
		 * Third Create the content-type header according to the detected mime type
		 * Fourth Add the given headers, if any
		 * Last allocate a stream which will be returned in the "getDataStream" method 
		 */
		long contentLength = mDataSize - startOffset[0];
		mHeaders = new ArrayList<BasicHeader>();
		
		// Example: dataSize 1000 with a detected offset of 24 gives Content-Length 976.
		mHeaders.add(new BasicHeader("Content-Length",Long.valueOf(contentLength).toString()));
		if (mMimeType != null) {
			mHeaders.add(new BasicHeader("Content-Type",mMimeType));
		}
		if (headers!=null) {
			for (int i=0; i<headers.length;i++) {
				// Caller headers follow Content-Length and Content-Type, so a caller header with
				// the same name becomes a second entry.
				mHeaders.add(new BasicHeader(headers[i].getName(),headers[i].getValue()));
			}
		}


		// The stream covers the bytes from the offset to the end of the array. getDataStream
		// returns null until init has run.
		mStream = new ByteArrayInputStream(mData, (int)startOffset[0], mData.length-(int)startOffset[0]);
	}
	
	@Override public String getMimeType() {
		return mMimeType;
	}

	@Override public InputStream getDataStream() {
		return mStream;
	}

	@Override public void close() {
		try {
			if(mStream != null)
				mStream.close();
			mStream = null;
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override public Header[] getHeaders() {
		// Throws NullPointerException if init has not been called, because mHeaders is still null.
		return mHeaders.toArray(new BasicHeader[0]);
	}
}

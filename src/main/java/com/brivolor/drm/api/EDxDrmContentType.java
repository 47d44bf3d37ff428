/*
 * Classifies DRM content as unknown, file, stream, or both file and stream, with values 0 to 3 in
 * declaration order.
 */
package com.brivolor.drm.api;

import android.util.Log;

public enum EDxDrmContentType {

	DX_CONTENT_TYPE_UNKNOWN,
	DX_CONTENT_TYPE_DRM_FILE,
	DX_CONTENT_TYPE_DRM_STREAM,
	DX_CONTENT_TYPE_DRM_FILE_AND_STREAM;

	private static final String TAG = "EDxDrmContentType";

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * This lookup never throws: an unmatched value is logged and mapped to
	 * DX_CONTENT_TYPE_UNKNOWN. For example, 7 logs an error and returns the value-0 constant, so
	 * callers always receive a constant.
	 */
	public static EDxDrmContentType swigToEnum(int swigValue) {
		EDxDrmContentType[] swigValues = EDxDrmContentType.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (EDxDrmContentType swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		Log.e(TAG, "No enum " + EDxDrmContentType.class + " with value " + swigValue);
		return DX_CONTENT_TYPE_UNKNOWN;
	}

	@SuppressWarnings("unused")
	private EDxDrmContentType() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private EDxDrmContentType(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private EDxDrmContentType(EDxDrmContentType swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}

/*
 * Reads the device's ro.cid system property and turns it into a localized carrier billing label,
 * by matching the code against the Carrier enum and choosing one of three string resources.
 */
package com.dalbevio.watch.utilities;

import android.content.Context;

import com.htc.wrap.android.os.HtcWrapSystemProperties;
import com.dalbevio.watch.R;

public class DeviceUtil {

	public static enum Carrier {
		CARRIER_NAME_DEFAULT("00000000"),
		CARRIER_NAME_TMOUS("T-MOB010"),
		CARRIER_NAME_KDDI("KDDI_801");
		
		String name;
		
		Carrier(String type){
			this.name=type;
		}

		public String getType(){
			return name;
		}
		
		/**
		 * Linear scan comparing each constant's code with type; a code that matches none,
		 * including null, falls back to CARRIER_NAME_DEFAULT, so the method never returns null.
		 */
		public static Carrier valueOfType(String type) {

			for (Carrier name : Carrier.values()) {
				if (name.getType().equals(type)) {
					return name;
				}
			}
			return CARRIER_NAME_DEFAULT;
		}
	}
	/**
	 * Same codes as the Carrier constants, repeated as plain strings; CID_DEFAULT is also the
	 * fallback passed when reading the property.
	 */
	public final static String CID_DEFAULT = "00000000";
	public final static String CID_TMOUS = "T-MOB010";
	public final static String CID_KDDI = "KDDI_801";

	public static String getCarrierBillingStr(Context c) {

		final String KEY_CARRIER_CID = "ro.cid";

		String cid = HtcWrapSystemProperties.get(KEY_CARRIER_CID, CID_DEFAULT);

		String billingStr = "";

		// E.g. a cid of KDDI_801 selects the KDDI text, while any code not in Carrier maps to
		// CARRIER_NAME_DEFAULT and so to the default text.
		switch (Carrier.valueOfType(cid)) {
		case CARRIER_NAME_TMOUS:
			billingStr = c.getString(R.string.transaction_carrier_billing_tmous);
			break;
		case CARRIER_NAME_KDDI:
			billingStr = c.getString(R.string.transaction_carrier_billing_kddi);
			break;
		case CARRIER_NAME_DEFAULT:
		default:
			billingStr = c.getString(R.string.transaction_carrier_billing_default);
			break;

		}

		return billingStr;

	}
}

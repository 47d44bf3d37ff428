/*
 * Acts as the response check for the HTTP layer: every status code passes and is only logged,
 * while a reply whose Content-Type header contains text/html is rejected with
 * ResponseValidatorException.
 */
package com.dalbevio.engine.plugins;

import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;
import com.dalbevio.sdjcore.interfaces.IResponseValidator;

import org.apache.http.Header;

public class ResponseValidator implements IResponseValidator {

	private static final String CONTENT_TYPE = "content-type";
	private static final String TEXT_HTML = "text/html";
	
	@Override
	public void validateResponseCode(int statusCode) throws ResponseValidatorException {
		Log.d(this,"validateResponseCode code = "+statusCode +" validation OK");
	}
	
	@Override
	public void validateResponseHeaders(Header[] headers)
			throws ResponseValidatorException {
		Log.d(this,"validateResponseHeaders()");
		// Headers are dumped only when log level 2 verbosity is allowed.
		if (Log.isVerboseLogLevAllowed(2)) {
			Log.d(this,"validateResponseHeaders() headers = ");
			for (Header header:headers) {
				Log.d(this,header.getName()+" = "+header.getValue());
			}
		}
		
		for (Header header:headers) {
			// Both name and value are lowercased and matched with contains, so "Content-Type:
			// Text/HTML; charset=UTF-8" is rejected too.
			if (header.getName().toLowerCase().contains(CONTENT_TYPE) && header.getValue().toLowerCase().contains(TEXT_HTML)) {
				throw new ResponseValidatorException("Unexpected html content");
			}
		}
		//only html check is implemented so far
		Log.d(this,"validateResponseHeaders validation OK");
	}

	
}

/*
 * Checks an HTTP status code and Apache HttpClient headers, signalling rejection by throwing
 * ResponseValidatorException.
 */
package com.dalbevio.sdjcore.interfaces;

import com.dalbevio.sdjcore.ResponseValidatorException;

import org.apache.http.Header;

public interface IResponseValidator {
    void validateResponseCode(int statusCode) throws ResponseValidatorException;

    void validateResponseHeaders(Header[] headers) throws ResponseValidatorException;

}

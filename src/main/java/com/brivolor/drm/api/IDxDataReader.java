package com.brivolor.drm.api;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.InputStream;

import org.apache.http.Header;

/** Object data reader */
public abstract class IDxDataReader {
  /**
   * A stream for fetched data.
   */
  public abstract InputStream getDataStream();

  /**
   * The current HTTP result of the fetched object.
   */
  public int getHttpResult() {
    // Defaults to 200 (HTTP OK). Realm and host default to null unless a subclass overrides them.
    return 200;
  }

  /** The realm associated with the response. */
  public String getRealm() {
    return null;
  }

  /** The host associated with the response. */
  public String getHost() {
    return null;
  }

  /** The MIME content type of the object. */
  public abstract String getMimeType();

  /** Headers of the response. */
  public abstract Header[] getHeaders();

  /** Release related resources. */
  public abstract void close();

  /** Initialize the reader with needed data. */
  public abstract void init(IDxDrmCoreClient drmClient, Header[] headers)
      throws DrmGeneralFailureException;

  /**
   * Header names match case-insensitively and the first match wins. A null name throws
   * IllegalStateException; a missing header or a null header array gives null.
   */
  public String getHeaderByName(String headerName) {
    if (headerName == null) throw new IllegalStateException();
    Header[] headers = getHeaders();
    if (headers != null)
      for (int i = 0; i < headers.length; ++i)
        if (headerName.equalsIgnoreCase(headers[i].getName()))
          return headers[i].getValue();
    return null;
  }
}

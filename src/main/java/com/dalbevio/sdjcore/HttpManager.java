/*
 * Sends HTTP GET and POST requests through Apache HttpClient and packs the status code, headers
 * and body text into a Response. Each public request method builds a fresh DefaultHttpClient,
 * registers http and https schemes on it through ssLConnection, attaches headers and timeout
 * parameters, runs the request and reads the entity. The GET path can decompress gzip or deflate
 * bodies and can send the body to a SAX ContentHandler instead of keeping it as a string. Shared
 * Config values choose the User-Agent, whether https accepts any certificate, and which header or
 * parameter names have their values masked in log output.
 */
package com.dalbevio.sdjcore;

import android.os.Build;
import android.text.TextUtils;

import com.dalbevio.sdjcore.interfaces.IConfig;
import com.dalbevio.sdjcore.interfaces.IResponseValidator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Simple class to do both HTTP POST and GET actions
 * 
 */
public class HttpManager {
    /**
     * Holds the result of one request. Its fields are package-private and are filled in by the
     * request methods after the request has run.
     */
    public static class Response {
        /**
         * Stays the empty string when the entity is null or when a ContentHandler consumed the
         * body.
         */
        String mContent;
        int mCode;
        Header[] mHeaders;

        /**
         * Return body of the response. Use this method only if you work
         * directly with HttpManager.get or HttpManager.post etc, and have
         * responseHandler param equal null. If you pass HttpResponseHandler, It
         * is much better to make custom class to support such functionality by
         * default to reduce RAM usage.
         * 
         * @return body of response
         */
        public String getContent() {
            return mContent;
        }

        public int getStatusCode() {
            return mCode;
        }

        /**
         * Return headers from response. Use with care. Low priority and subject
         * to change.
         * 
         * @return response headers
         */
        public Header[] getHeaders() {
            return mHeaders;
        }
    }

    private static final Object TAG = HttpManager.class;
    /**
     * Buffer size for reading response streams
     */
    private static final int READ_BUFFER = 8192;

    /**
     * Sets the lower bound in milliseconds for the socket read timeout, and applies only when the
     * caller passes a nonzero timeout.
     */
    private static final int TIMEOUT = 60 * 1000;

    /**
     * Config key of the HTTP User-Agent value.
     */
    public static final String KEY_HTTP_USER_AGENT = "HTTP_USER_AGENT";

    /**
     *  If TRUE, then dummy socket factory allows self-signed and expired SSL certs
     */
    public static final String KEY_HTTP_ALLOW_UNTRUSTED_AND_FAKE_SSL_CERTS = "HTTP_ALLOW_UNTRUSTED_AND_FAKE_SSL_CERTS";

    /**
     * Config key of the array of header and parameter names whose values
     * are masked in logs.
     * 
     * Array field
     */
    public static final String KEY_DONT_LOG = "HTTP_ARRAY_NOT_TO_LOG";

    /**
     * Reads the stream to its end in READ_BUFFER-sized chunks and decodes the bytes with
     * ByteArrayOutputStream.toString, which uses the platform default charset. The input stream is
     * always closed in the finally block, even when reading fails, so callers must not reuse it
     * afterwards.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        /*
         * Read the stream into a ByteArrayOutputStream until read() returns
         * -1, then convert the collected bytes to a String.
         */
        StringBuilder sb = new StringBuilder();

        // Every byte is collected before any decoding happens, so a multi-byte character split
        // across two reads is still decoded correctly.
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {

            int read = 0;
            byte[] buffer = new byte[READ_BUFFER];
            while ((read = is.read(buffer)) != -1) {
                Log.d(TAG, "OS write/flush");
                os.write(buffer, 0, read);
                os.flush();
            }
            // An empty stream produces an empty string, not null.
            sb.append(os.toString());

            os.close();
        } catch (IOException e) {
            throw e;
        } finally {
            // A failure while closing is only printed, so it never hides the result or the
            // original read exception.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Do http GET to the path with specified in params values
     * 
     * @param path to real resource without parameters
     * @param params string=values pairs
     * @return txt representation of the responce
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     * @throws SAXException 
     */
    public static Response get(String path, HashMap<String, String> params)
            throws IOException, ClientProtocolException, HttpResponseException,
            SAXException {
        // A timeout of 0 makes createParamsForGet keep the library's default timeouts.
        return get(path, params, 0);
    }

    /**
     * Do http GET to the path with specified in params values
     * 
     * @param path to real resource without parameters
     * @param params string=values pairs
     * @param iTimeout 
     * @return txt representation of the responce
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     * @throws SAXException 
     */
    public static Response get(String path, HashMap<String, String> params,
            int iTimeout) throws IOException, ClientProtocolException,
            HttpResponseException, SAXException {
        // Passes no headers and no ContentHandler, so the body comes back as a string in
        // Response.getContent.
        return get(path, params, null, iTimeout, null);
    }

    /**
     * Do http GET to the path with specified in params values
     * 
     * @param path to real resource without parameters
     * @param params string=values pairs
     * @param headers set of http headers
     * @return txt representation of the responce
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     * @throws SAXException 
     */
    public static Response get(String path, HashMap<String, String> params,
            HashMap<String, String> headers) throws IOException,
            ClientProtocolException, HttpResponseException, SAXException {
        // Uses the default timeouts and returns the body as a string.
        return get(path, params, headers, 0, null);
    }

    /**
     * Takes the User-Agent from config and falls back to Build.DEVICE when there is no config or
     * the key is unset. The string concatenation always yields a String.
     */
    private static String getUserAgentString() {
        IConfig c = Config.getConfig();

        String ua = (c != null) ? c.getString(KEY_HTTP_USER_AGENT) : null;
        if (ua == null) {
            //user-agent header is mandatory, so fall back to the device name
            ua = "" + Build.DEVICE;
        }

        return ua;
    }

    /** get field headers to log based as input pairs */
    private static String getHeadersForLog(HashMap<String, String> headers) {
        // Builds a log-only view of the request headers. Values whose keys appear in the
        // KEY_DONT_LOG config array are replaced with xxx, and entries with null values are left
        // out. For example, with {Auth=abc, X=1} and a masked list of [Auth], the result is
        // {Auth=xxx; X=1; }, with order following HashMap iteration. A null or empty map gives {}.
        IConfig c = Config.getConfig();

        String retString = null;
        if (headers != null && headers.size() != 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("{");

            // Starts as an empty array so nothing is masked when there is no config. The null
            // check further down covers a config that returns null for the key.
            String[] noLog = new String[] {};

            if (c != null) {
                noLog = c.getStringArray(KEY_DONT_LOG);
            }

            // Matching is exact and case-sensitive, so auth does not mask Auth.
            for (String key : headers.keySet()) {
                boolean log = true;
                if (noLog != null) {
                    for (String s : noLog) {
                        if (key != null && key.equals(s)) {
                            log = false;
                            break;
                        }
                    }
                }

                String val = headers.get(key);
                if (log) {
                    if (val != null)
                        sb.append(key + "=" + val + "; ");
                } else {
                    if (val != null)
                        sb.append(key + "=" + "xxx" + "; ");
                }
            }

            sb.append("}");
            retString = sb.toString();
        } else {
            retString = "{}";
        }

        return retString;
    }

    /**
     * Do http GET to the path with specified in params values
     * 
     * @param path to real resource without parameters
     * @param params string=values pairs
     * @param headers set of http headers
     * @param iTimeout 
     * @param responseHandler 
     * @return txt representation of the responce
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     * @throws SAXException 
     */
    public static Response get(String path, HashMap<String, String> params,
            HashMap<String, String> headers, int iTimeout,
            ContentHandler responseHandler) throws IOException,
            ClientProtocolException, HttpResponseException, SAXException {
        // Returns null only if the catch below runs.
        Response ret = null;
        
        //No success responce validator by default. 
        try {
            ret = get(path, params, headers, iTimeout, responseHandler, null);
        } catch (ResponseValidatorException e) {
            //It will never happen due to null responceValidator
            Log.e(TAG, "get() " + e.getLocalizedMessage(), e);
        }
        
        return ret;
    }

    /**
     * Do http GET to the path with specified in params values
     * 
     * @param path to real resource without parameters
     * @param params string=values pairs
     * @param headers set of http headers
     * @param iTimeout 
     * @param responseHandler 
     * @return txt representation of the responce
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     * @throws SAXException 
     * @throws ResponseValidatorException 
     */
    public static Response get(String path, HashMap<String, String> params,
            HashMap<String, String> headers, int iTimeout,
            ContentHandler responseHandler, IResponseValidator responseValidator) throws IOException,
            ClientProtocolException, HttpResponseException, SAXException, ResponseValidatorException {
        // Stays empty unless the body is read into a string, so a handler-consumed or missing body
        // gives empty content.
        String result = "";

        // A new client is built for every call, so no connections or scheme registrations are
        // shared between requests.
        HttpClient httpclient = new DefaultHttpClient();

        ssLConnection(httpclient);

        // The real URL has URL-encoded values. The log copy keeps raw values but masks the
        // configured keys, so the two strings can differ.
        String pathWithParams = getUrlForHttpGet(path, params, false);
        String pathWithParamsForLog = getUrlForHttpGet(path, params, true);

        HttpGet httpget = new HttpGet (pathWithParams);

        // Caller headers go in first. The addHeader calls below append rather than replace, so a
        // caller-supplied User-Agent or Accept-Encoding is sent alongside the ones added here.
        if (headers != null) {
            for (String s : headers.keySet()) {
                httpget.addHeader(s, headers.get(s));
            }
        }

        // Because this method asks for compressed bodies, the decoding branch below must handle
        // the gzip and deflate encodings.
        httpget.addHeader("Accept-Encoding", "deflate, gzip");
        httpget.addHeader("User-Agent", getUserAgentString());

        
        // With a nonzero timeout, the connect timeout is iTimeout and the read timeout is at least
        // TIMEOUT.
        HttpParams http_params = createParamsForGet (iTimeout);
        
        httpget.setParams(http_params);
        
        Response retValue = new Response();
        Log.d ("HTTP GET REQ", "-----------------------------");
        Log.d ("HTTP GET REQ", "headers: " + getHeadersForLog(headers));
        for (Header h: httpget.getHeaders("User-Agent")) {
            Log.d ("HTTP GET REQ", "UA: " + h.getValue());
        }
        Log.d ("HTTP GET REQ", MiscUtils.debugFlagMsgFilter(pathWithParamsForLog));
        Log.d ("HTTP GET REQ", "-----------------------------");
        HttpResponse response;
        // Any failure in execute, whatever its cause, is rethrown as SocketTimeoutException with
        // the original as its cause. Callers therefore cannot tell a timeout apart from other
        // connection errors by exception type.
        try {
            response = httpclient.execute (httpget);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new SocketTimeoutException(e.getMessage(), e);
        }

        // The status code and headers are recorded before any body handling, so the validator
        // below can see them.
        retValue.mCode = response.getStatusLine().getStatusCode();
        Log.d ("HTTP GET RES", "Status code: [" + response.getStatusLine().toString() + "]");
        retValue.mHeaders = response.getAllHeaders();
        
        HttpEntity entity = response.getEntity();

        // The validator runs before the body is read, so if it rejects the code or headers, its
        // ResponseValidatorException propagates before any content is decoded or parsed.
        if (responseValidator != null) {
            responseValidator.validateResponseCode(retValue.mCode);
            responseValidator.validateResponseHeaders(retValue.mHeaders);
        }
        
        if (entity != null) {
            try {
                InputStream instream = entity.getContent();
                // Defaults to empty so a missing or unreadable Content-Encoding header falls
                // through to the plain-stream branch.
                String contentEncoding = "";
                
                try {
                    if (entity != null && entity.getContentEncoding() != null) {
                        contentEncoding = entity.getContentEncoding().getValue();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "get content encoging failed", e);
                }
                
                // DEFLATE or GZIP compressed body
                if (contentEncoding.contentEquals("deflate")
                        || contentEncoding.contentEquals("gzip")) {
                    // Only the exact values deflate and gzip trigger decoding. Any other encoding,
                    // or a value that differs in case, is read as raw bytes.
                    Log.d("HTTP GET RES", "contentEncoding " + contentEncoding);

                    BufferedReader HTTPrec;
                    // The BufferedReader wraps an InputStreamReader without a charset, so the
                    // decompressed bytes are decoded with the platform default.
                    if (contentEncoding.contentEquals("gzip"))
                        HTTPrec = new BufferedReader(new InputStreamReader(
                                new GZIPInputStream(instream)), READ_BUFFER);
                    else {
                        HTTPrec = new BufferedReader(new InputStreamReader(
                                new InflaterInputStream(
                                        instream,
                                        new Inflater ( response.getAllHeaders() == null ))),
                                READ_BUFFER);
                    }

                    // With no handler, the decoded characters are gathered into a string in
                    // 1024-char reads.
                    if (responseHandler == null) {
                        StringBuffer HTTPin = new StringBuffer();
                        int c;
                        char[] buf = new char[1024];
                        
                        // If the compressed stream ends early, whatever was decoded so far is kept
                        // as the result instead of raising an error.
                        try {
                            while ((c = HTTPrec.read(buf)) != -1)
                                HTTPin.append(buf, 0, c);
                        } catch (EOFException e) {
                            //Data deflation error, e.g. a truncated stream
                            Log.w(TAG, "Deflation error: " + e.toString());
                            if (HTTPin.length() > 0) {
                                //We got something
                                Log.e(TAG, "Deflation error. Partialy deflated content="
                                        + HTTPin.toString(), e);                                
                            }
                        }

                        result = HTTPin.toString();
                    } else {
                        // With a handler, the decompressed reader is parsed as XML and the handler
                        // receives the SAX events. The result stays empty.
                        InputSource source = new InputSource(HTTPrec);
                        consumeContent(source, responseHandler);
                    }

                    HTTPrec.close();
                } else {
                    // Uncompressed bodies either become a string through convertStreamToString,
                    // which also closes the stream, or go as a byte stream to the SAX parser,
                    // which picks the encoding from the XML itself.
                    if (responseHandler == null) {
                        result = convertStreamToString(instream);
                    } else {
                        InputSource source = new InputSource(instream);
                        consumeContent(source, responseHandler);
                    }
                }
                Log.d("HTTP GET RES", "-----------------------------");
                Log.d("HTTP GET RES", "Response for folowing req url");
                Log.d("HTTP GET RES", MiscUtils.debugFlagMsgFilter(pathWithParamsForLog));
                if (Log.isVerboseLogLevAllowed(2)) {
                    Log.d("HTTP GET RES", "Headers: ");
                    for (Header h: retValue.mHeaders) {
                        Log.d("HTTP GET RES", h.getName() + " = " + h.getValue());
                    }
                }
                Log.d("HTTP GET RES", "-----------------------------");
                // The body is logged only when there is a string result, verbose level 1 is
                // allowed and the app debug flag is set.
                if (responseHandler == null) {
                    if (Log.isVerboseLogLevAllowed(1)) {
                        if (MiscUtils.getAppDebugFlag()) {
                            if (!TextUtils.isEmpty(result)) {
                                // Splits the log into 2000-character pieces. For example, a
                                // 4500-character body is logged as [0,2000), [2000,4000) and
                                // [4000,4500), with the last end clamped to the length.
                                final int LOG_CHUNK_LENGTH = 2 * 1000;
                                for (int i = 0; i < result.length(); i += LOG_CHUNK_LENGTH) {
                                    Log.d("HTTP GET RES",
                                            result.substring(i, ((i + LOG_CHUNK_LENGTH < result.length()) ? i + LOG_CHUNK_LENGTH : result.length())));
                                }
                            } else {
                                Log.d("HTTP GET RES", "Response is empty");
                            }
                        } else {
                            Log.d("HTTP GET RES", "Response message masked by APP_DEBUG_FLAG");
                        }
                    } else {
                        Log.d("HTTP GET RES", "Response available only in LOG_VERBOSE(1) level");
                    }
                } else {
                    Log.d ("HTTP GET RES", "Result directly passed to responseHandler object. No output available.");
                }
                Log.d("HTTP GET RES", "-----------------------------");

                instream.close();
            } catch (HttpResponseException e) {
                throw e;
            } catch (ClientProtocolException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (SAXException e) {
                throw e;
            } finally {
                // Runs on success and on every exception. It makes sure the entity is consumed
                // after the body branch has finished or failed.
                Log.i ("HttpManager", "Consuming content");
                if (entity != null) {
                    entity.consumeContent();
                }
            }
        } else {
            Log.d("HTTP GET RES", "GG entity null ");
        }

        // Content is assigned last, so every path that returns normally sets it: a string body,
        // the empty string for a handler, or the empty string for a missing entity.
        retValue.mContent = result;

        return retValue;
    }

    /**
     * Parses the input with SAX and sends every event to contentHandler. The org.xml.sax.driver
     * system property is set process-wide first, because XMLReaderFactory.createXMLReader reads
     * that property to choose the parser class. Any SAXException or IOException from parsing
     * reaches the caller unchanged.
     */
    private static void consumeContent (InputSource inStream, ContentHandler contentHandler) throws SAXException, IOException {
        // Use the XmlPull SAX2 driver as parser
        System.setProperty("org.xml.sax.driver",
        "org.xmlpull.v1.sax2.Driver" );

        // Get an XML-parser
        XMLReader reader = XMLReaderFactory.createXMLReader();

        // Set the content-handler
        reader.setContentHandler (contentHandler);

        // Used only to log how many milliseconds the parse took.
        final long time = System.currentTimeMillis();
        
        // Finally, parse the document
        reader.parse(inStream);

        Log.v (TAG, "Response parsing time spent=" + (System.currentTimeMillis() - time));
	}

	/**
     * Send xml data to the wire. Basicaly for SOAP.
     * 
     * @param path
     * @param soapRequestXML
     * @param headers
     * @param iTimeout  
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws HttpResponseException
     */
    public static Response PostXml(String path, String soapRequestXML,
            HashMap<String, String> headers, int iTimeout)
            throws ClientProtocolException, IOException, HttpResponseException {
        String result = "";

        // Each POST also gets its own client and scheme registration, just as GET does.
        HttpClient httpclient = new DefaultHttpClient();
        
        ssLConnection(httpclient);

        Log.d ("HTTP POST REQ", "POST PATH = " + path);

        HttpPost httpPost = new HttpPost(path);
        // The XML is encoded as UTF-8 bytes, which matches the charset stated in the Content-Type
        // header set below.
        StringEntity se = new StringEntity(soapRequestXML, "UTF-8");
        se.setContentType("text/xml");
        // Set on the request itself, separately from the content type on the entity.
        httpPost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");

        httpPost.setEntity(se);

        Response retVal = new Response();

        // explicitly set user agent
        httpPost.addHeader("User-Agent", getUserAgentString());

        // Caller headers are added after the User-Agent, so a caller-supplied User-Agent adds a
        // second value and does not replace the first.
        if (headers != null)
            for (String s : headers.keySet()) {
                httpPost.addHeader(s, headers.get(s));
            }
        // Same timeout rules as GET, plus Expect: 100-continue turned off.
        HttpParams http_params = createParamsForPost (iTimeout);

        httpPost.setParams(http_params);

        Log.d ("HTTP POST REQ", "-----------------------------");
        Log.d ("HTTP POST REQ", "headers: " + getHeadersForLog(headers));
        for (Header h: httpPost.getHeaders("User-Agent")) {
            Log.d ("HTTP POST REQ", "UA: " + h.getValue());
        }
        Log.d ("HTTP POST REQ", "payload = " + soapRequestXML);
        Log.d ("HTTP POST REQ", path);
        Log.d ("HTTP POST REQ", "-----------------------------");
        HttpResponse response;
        // As in GET, any failure is rethrown as SocketTimeoutException.
        try {
            response = httpclient.execute(httpPost);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new SocketTimeoutException(e.getMessage(), e);
        }

        int statusCode = response.getStatusLine().getStatusCode();

        retVal.mCode = statusCode;
        retVal.mHeaders = response.getAllHeaders();

        Log.d("HTTP POST RES", "statusCode = " + statusCode);
        HttpEntity entity = response.getEntity();
        // No Accept-Encoding is sent and the body is read without decompression, so it is returned
        // as the server sent it.
        if (entity != null) {
            Log.d("HTTP POST RES", "entity is not null");
            InputStream instream = entity.getContent();
            // Also closes instream, so the explicit close further down acts on a stream that is
            // already closed.
            result = convertStreamToString(instream);

            Log.d("HTTP POST RES", "-----------------------------");
            Log.d("HTTP POST RES", "Response for folowing req url");
            Log.d("HTTP POST RES", path);
            if (Log.isVerboseLogLevAllowed(2)) {
                Log.d("HTTP POST RES", "Headers: ");
                for (Header h: retVal.mHeaders) {
                    Log.d("HTTP POST RES", h.getName() + " = " + h.getValue());
                }
            }
            Log.d("HTTP POST RES", "-----------------------------");
            if (Log.isVerboseLogLevAllowed(1)) {
                Log.d("HTTP POST RES", result);
            }
            else {
                Log.d("HTTP POST RES", "Response available only in LOG_VERBOSE(1) level");                
            }
            Log.d("HTTP POST RES", "-----------------------------");

            instream.close();
        } else {
            Log.d("HTTP POST RES", "entity IS null");
        }

        retVal.mContent = result;
        
        return retVal;
    }

    /**
     * Do http POST to the path with specified in params values
     * 
     * @param path
     * @param params
     * @param headers
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws HttpResponseException
     */
    public static Response Post(String path, HashMap<String, String> params,
            HashMap<String, String> headers, int iTimeout)
            throws ClientProtocolException, IOException, HttpResponseException {
        // Sends params as a UTF-8 form-encoded body. Otherwise it follows the same request,
        // logging and response steps as PostXml.
        String result = "";

        HttpClient httpclient = new DefaultHttpClient();
        
        ssLConnection(httpclient);

        HttpPost httpPost = new HttpPost(path);

        Response retVal = new Response();
        // A null params map still produces an entity, with an empty form body.
        httpPost = setRequestParameters(httpPost, params);

        // explicitly set user agent
        httpPost.addHeader("User-Agent", getUserAgentString());

        // Caller headers are added after the User-Agent, so a duplicate name adds a second value.
        if (headers != null)
            for (String s : headers.keySet()) {
                httpPost.addHeader(s, headers.get(s));
            }
        
        HttpParams http_params = createParamsForPost (iTimeout);

        httpPost.setParams(http_params);

        Log.d ("HTTP POST REQ", "-----------------------------");
        Log.d ("HTTP POST REQ", "headers: " + getHeadersForLog(headers));
        for (Header h: httpPost.getHeaders("User-Agent")) {
            Log.d ("HTTP POST REQ", "UA: " + h.getValue());
        }
        Log.d ("HTTP POST REQ", "params = " + getParamsToLog(params));
        Log.d ("HTTP POST REQ", path);
        Log.d ("HTTP POST REQ", "-----------------------------");
        HttpResponse response;
        try {
            // Any execute failure is wrapped in SocketTimeoutException, as in the other request
            // methods.
            response = httpclient.execute(httpPost);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new SocketTimeoutException(e.getMessage(), e);
        }

        int statusCode = response.getStatusLine().getStatusCode();

        retVal.mCode = statusCode;
        retVal.mHeaders = response.getAllHeaders();

        Log.d("HTTP POST RES", "statusCode = " + statusCode);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            Log.d("HTTP POST RES", "entity is not null");
            InputStream instream = entity.getContent();
            // The body is read raw with the platform default charset, and the helper closes the
            // stream.
            result = convertStreamToString(instream);

            Log.d("HTTP POST RES", "-----------------------------");
            Log.d("HTTP POST RES", "Response for folowing req url");
            Log.d("HTTP POST RES", path);
            if (Log.isVerboseLogLevAllowed(2)) {
                Log.d("HTTP POST RES", "Headers: ");
                for (Header h: retVal.mHeaders) {
                    Log.d("HTTP POST RES", h.getName() + " = " + h.getValue());
                }
            }
            Log.d("HTTP POST RES", "-----------------------------");
            if (Log.isVerboseLogLevAllowed(1)) {
                Log.d("HTTP POST RES", result);
            }
            else {
                Log.d("HTTP POST RES", "Response available only in LOG_VERBOSE(1) level");                
            }
            Log.d("HTTP POST RES", "-----------------------------");

            instream.close();
        } else {
            Log.d("HTTP POST RES", "entity IS null");
        }

        retVal.mContent = result;
        
        return retVal;
    }

    /**
     * Registers http and https schemes on the client. The https scheme
     * accepts untrusted certificates only when enabled in config.
     * 
     * @param httpclient
     */
    public static void ssLConnection(HttpClient httpclient) {
        // Starts from the library's default SSL socket factory with strict hostname checking. That
        // stays the https factory unless the config flag is true and the replacement factory
        // builds without an exception.
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();

        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        
        // A missing config, or a null value for the key, both count as false.
        Boolean useDummySocketFactory = false;
        IConfig c = Config.getConfig();
        if (c != null) {
            useDummySocketFactory = c.getBoolean(KEY_HTTP_ALLOW_UNTRUSTED_AND_FAKE_SSL_CERTS);
            Log.d ("HttpClient", "useDummySocketFactory from config = " + useDummySocketFactory);
            if (useDummySocketFactory == null) useDummySocketFactory = false;
        }

        if (useDummySocketFactory) {
            KeyStore trustStore;
            try {
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty in-memory keystore, which the SSLSocketFactory
                // superclass constructor needs.
                trustStore.load (null, null);

                
                // This factory makes its sockets from a TLS context whose trust manager performs
                // no checks. Hostname checking is turned off on the next line.
                sslSocketFactory = new MySSLSocketFactory(trustStore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            } catch (Exception e) {
                // If building the keystore or factory fails, the exception is only printed and the
                // strict default factory set above is still used.
                e.printStackTrace();
            }
        } 
        
        // The schemes are registered on this client's own connection manager, with default ports
        // 80 for http and 443 for https.
        Scheme schemePlain = new Scheme("http", new PlainSocketFactory(), 80);
        Scheme scheme = new Scheme("https", sslSocketFactory, 443);

        httpclient.getConnectionManager().getSchemeRegistry().register(schemePlain);
        httpclient.getConnectionManager().getSchemeRegistry().register(scheme);
    }

    /**
     * Replaces the request entity with a UTF-8 form-urlencoded body built from every map entry,
     * and returns the same HttpPost instance.
     */
    private static HttpPost setRequestParameters(HttpPost httpPost,
            HashMap<String, String> params) throws UnsupportedEncodingException {
        ArrayList<BasicNameValuePair> parameterPairs = new ArrayList<BasicNameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                parameterPairs.add(new BasicNameValuePair(key, params.get(key)));
            }

        }
        // UrlEncodedFormEntity extends StringEntity, which is why the cast on the next line
        // succeeds.
        AbstractHttpEntity ent = new UrlEncodedFormEntity(parameterPairs, "UTF-8");
        
        ((StringEntity)ent).setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        ent.setContentEncoding("UTF-8");
        
        httpPost.setEntity(ent);

        return httpPost;
    }

    /**
     * Builds the log form of POST parameters. Keys listed under KEY_DONT_LOG show xxxx. Unlike the
     * header version, null values are printed as null, and a null or empty map gives {}. For
     * example, {user=a, pin=1} with [pin] masked logs as {user=a; pin=xxxx; }.
     */
    private static String getParamsToLog(HashMap<String, String> params) {
        IConfig c = Config.getConfig();

        // Starts empty so nothing is masked when there is no config.
        String[] noLog = new String[] {};

        if (c != null) {
            noLog = c.getStringArray(KEY_DONT_LOG);
        }

        StringBuffer retString = new StringBuffer("{");

        if (params != null) {
            for (String key : params.keySet()) {
                boolean log = true;
                if (noLog != null) {
                    for (String s : noLog) {
                        if (key != null && key.equals(s)) {
                            log = false;
                            break;
                        }
                    }
                }

                if (log)
                    retString.append(key + "=" + params.get(key) + "; ");
                else {
                    retString.append(key + "=" + "xxxx" + "; ");
                }
            }
        }

        retString.append("}");

        return retString.toString();
    }

    private static String getUrlForHttpGet(String path,
            HashMap<String, String> params, boolean forLog) {
        IConfig c = Config.getConfig();

        String pathWithParams;
        // With null or empty params the path is returned unchanged. The path must not already
        // contain a query, because ? is always added.
        if (params != null && params.size() != 0) {
            pathWithParams = path + "?";

            String[] noLog = new String[] {};
            
            if (c != null) {
                noLog = c.getStringArray(KEY_DONT_LOG);
            }

            for (String key : params.keySet()) {
                boolean log = true;
                if (forLog) {
                    if (noLog != null) {
                        for (String s : noLog) {
                            if (key != null && key.equals(s)) {
                                log = false;
                                break;
                            }
                        }
                    }

                    String val = params.get(key);
                    if (log) {
                        if (val != null)
                            pathWithParams += key + "=" + val + "&";
                    } else {
                        if (val != null)
                            pathWithParams += key + "=" + "xxx" + "&";
                    }
                } else {
                    String val = params.get(key);
                    if (val != null)
                        pathWithParams += key + "=" + URLEncoder.encode(val) + "&";
                }
            }

            // Removes the single trailing & left by the last appended pair.
            if (pathWithParams.endsWith("&")) {
                pathWithParams = pathWithParams.substring(0,
                        pathWithParams.length() - 1);
            }
        } else {
            pathWithParams = path;
        }
        return pathWithParams;
    }
    
    /**
     * An SSLSocketFactory for the HttpClient scheme registry that creates every socket through its
     * own sslContext instead of through the truststore given to the superclass.
     */
    public static class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * Initialized before the constructor body runs, so the init call in the constructor
         * configures this instance. Its NoSuchAlgorithmException is part of the constructor's
         * throws clause.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            // The superclass requires a truststore, even though socket creation below does not use
            // it.
            super(truststore);

            // Accepts every certificate; used only when enabled in config
            TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            // No key managers and the default SecureRandom are used, so the client presents no
            // certificate.
            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Creates an unconnected socket from the custom context. HttpClient connects it later.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, as used for tunnelling through a proxy.
            return sslContext.getSocketFactory().createSocket(socket, host, port,
                    autoClose);
        }
    }

    /**
     * @param iTimeout connection timeout; 0 keeps the defaults
     */
    private static HttpParams createParamsForPost(int iTimeout) {
        // Both builders use HTTP/1.0. This one also turns off Expect: 100-continue, so the POST
        // body is sent without waiting for an interim response.
        HttpParams params = new BasicHttpParams();
        
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);

        // Read timeout is max(iTimeout, TIMEOUT). For example, 5000 gives a connect timeout of
        // 5000 and a read timeout of 60000, while 90000 sets both to 90000. Zero leaves both at
        // the library defaults.
        if (iTimeout != 0) {
            HttpConnectionParams.setConnectionTimeout(params, iTimeout);
            HttpConnectionParams.setSoTimeout(params, iTimeout > TIMEOUT ? iTimeout : TIMEOUT);
        }
        
        return params;
    }
    
    /**
     * @param iTimeout connection timeout; 0 keeps the defaults
     */
    private static HttpParams createParamsForGet(int iTimeout) {
        // Same as the POST builder but without the Expect setting, which a GET with no body does
        // not need.
        HttpParams params = new BasicHttpParams();
        
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);

        if (iTimeout != 0) {
            HttpConnectionParams.setConnectionTimeout(params, iTimeout);
            HttpConnectionParams.setSoTimeout(params, iTimeout > TIMEOUT ? iTimeout : TIMEOUT);
        }
        
        return params;
    }

    /**
     * Parses the first header named Date, matched case-insensitively, into a Date. It returns null
     * for null headers, for no Date header, or when that header cannot be parsed.
     */
    public static Date getDateTimeFromHeaders (Header[] headers) {
        Date date = null;
        
        if (headers != null) {
            for (Header h: headers) {
                if ("Date".equalsIgnoreCase(h.getName())) {
                    try {
                        date = DateUtils.parseDate(h.getValue());
                    } catch (DateParseException e) {
                        Log.w (TAG, "Parsing date from header failed: " + MiscUtils.debugFlagMsgFilter(h.getValue()), e);
                    }
                    // The loop stops after the first Date header even if parsing failed, so any
                    // later Date header is never tried.
                    break;
                }
            }
        }

        return date;
    }
}

/*
 * Implements an authentication client that turns account operations (register, login, token check,
 * confirm, password reset and change) into key/value request parameters, sends them with
 * HttpManager.get to the configured server URL, and parses the XML reply into an
 * AuthenticationResponse. Every operation builds a fresh HashMap and funnels it through makeCall,
 * which adds the service name, waits for HttpManager.get and returns null if a network or parse
 * exception occurs, after logging it and handing it to the listener when one is present. The
 * nested AuthenticationProviderResponse reads the result, authToken and error fields from the
 * reply and turns numeric error codes into localized strings through the Context's resources.
 * MakeAsyncCall and AsyncTaskHolder wrap the same makeCall so it can run inside an AsyncTask.
 */
package com.dalbevio.sdjcore;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Parcel;

import com.dalbevio.sdjcore.interfaces.AuthenticationEngineProviderListener;
import com.dalbevio.sdjcore.interfaces.AuthenticationResponse;
import com.dalbevio.sdjcore.interfaces.AuthenticatorEngineProvider;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AuthenticationProvider implements AuthenticatorEngineProvider {

    /**
     * Passed to HttpManager.get as its timeout argument on every request; 45 * 1000 evaluates to
     * 45000.
     */
    private static final int CONNECTION_TIMEOUT = 45 * 1000;

    /**
     * Read through getServerUrl() at each makeCall, so a new value set with setServerUrl applies
     * to the next request, not one already running.
     */
    private String mServerUrl;

    /**
     * Sent as the SERVICE parameter on every request; like the URL it is read fresh at each
     * makeCall.
     */
    private String mServiceName;

    /**
     * Receives each exception caught in makeCall; every use checks for null first, so without a
     * listener a failure is only logged and surfaces as a null response.
     */
    private AuthenticationEngineProviderListener mAuthenticationProviderListener;

    /**
     * Runs makeCall off the UI thread: the holder carries the request parameters and Context in,
     * and the parsed response back out on the same object.
     */
    private class MakeAsyncCall extends AsyncTask<AsyncTaskHolder, Void, AsyncTaskHolder>{


        @Override
        protected AsyncTaskHolder doInBackground(final AsyncTaskHolder... params) {
            // Only the first holder is used and any extra ones are ignored; a null holder skips
            // the call and is returned unchanged.
            final AsyncTaskHolder asyncTaskHolder = params[0];
            if(asyncTaskHolder != null){
                // makeCall blocks this background thread until the request and parsing finish; on
                // failure it yields null, which is stored as the holder's response.
                final AuthenticationResponse response = makeCall(asyncTaskHolder.getHttpParams(), asyncTaskHolder.getContext());
                asyncTaskHolder.setAuthenticationResponse(response);
            }

            return asyncTaskHolder;
        }



        @Override
        protected void onPostExecute(final AsyncTaskHolder result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Stores the URL and service name through the same setters the interface exposes, so
     * construction and later reconfiguration behave identically.
     */
    public AuthenticationProvider(String serverUrl, final String serviceName) {
        setServerUrl(serverUrl);
        setServiceName(serviceName);
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.mServerUrl = serverUrl;
    }

    @Override
    public String getServerUrl() {
        return this.mServerUrl;
    }

    @Override
    public void setServiceName(String serviceName) {
        this.mServiceName = serviceName;
    }

    @Override
    public String getServiceName() {
        return this.mServiceName;
    }

    @Override
    public void setOnAuthenticationengineListener(
            AuthenticationEngineProviderListener curListener) {
    }

    @Override
    public AuthenticationResponse register(String pid, String pw, Context curContext) {
        // Each operation builds its own map so that the SERVICE entry makeCall adds never leaks
        // between calls.
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put(IParamDefs.USERID, pid);
        // The password leaves the device only as the output of MiscUtils.getMd5Hash; register,
        // login and confirm send the same three keys and differ only in the ACTION value.
        httpParams.put(IParamDefs.PASSWORD, MiscUtils.getMd5Hash(pw));
        httpParams.put(IParamDefs.ACTION, IParamDefs.ACTION_REGISTER);
        return makeCall(httpParams, curContext);
    }

    @Override
    public AuthenticationResponse login(String pid, String pw, final Context curContext) {
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put(IParamDefs.USERID, pid);
        httpParams.put(IParamDefs.PASSWORD, MiscUtils.getMd5Hash(pw));
        httpParams.put(IParamDefs.ACTION, IParamDefs.ACTION_LOGIN);
        return makeCall(httpParams, curContext);
    }

    @Override
    public AuthenticationResponse authToken(String authToken, final Context curContext) {
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        // The token is sent under the key "authToken", the same string used as the action value,
        // so the map holds two entries: authToken→token and action→authToken.
        httpParams.put(IParamDefs.ACTION_AUTHTOKEN, authToken);
        httpParams.put(IParamDefs.ACTION, IParamDefs.ACTION_AUTHTOKEN);
        return makeCall(httpParams, curContext);
    }

    @Override
    public AuthenticationResponse confirm(String pid, String pw, final Context curContext) {
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put(IParamDefs.USERID, pid);
        httpParams.put(IParamDefs.PASSWORD, MiscUtils.getMd5Hash(pw));
        httpParams.put(IParamDefs.ACTION, IParamDefs.ACTION_CONFIRM);
        return makeCall(httpParams, curContext);
    }

    @Override
    public AuthenticationResponse reset_password(String pid, String oldPw, String newPw,
                                                 final Context curContext) {
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put(IParamDefs.USERID, pid);
        // Both the current and the new password are hashed; the current one travels under the
        // ordinary PASSWORD key and the new one under PASSWORD_NEW.
        httpParams.put(IParamDefs.PASSWORD, MiscUtils.getMd5Hash(oldPw));
        httpParams.put(IParamDefs.PASSWORD_NEW, MiscUtils.getMd5Hash(newPw));
        httpParams.put(IParamDefs.ACTION, IParamDefs.ACTION_RESETPASSWORD);
        return makeCall(httpParams, curContext);
    }

    @Override
    public AuthenticationResponse change_password(String pid, String oldPw, String newPw,
                                                  String authToken, final Context curContext) {
        final HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put(IParamDefs.USERID, pid);
        httpParams.put(IParamDefs.PASSWORD, MiscUtils.getMd5Hash(oldPw));
        httpParams.put(IParamDefs.PASSWORD_NEW, MiscUtils.getMd5Hash(newPw));
        // Unlike reset_password, this request also carries the auth token, and its action value
        // comes from CHANGE_PASSWORD rather than an ACTION_ constant.
        httpParams.put(IParamDefs.ACTION_AUTHTOKEN, authToken);
        httpParams.put(IParamDefs.ACTION, IParamDefs.CHANGE_PASSWORD);
        return makeCall(httpParams, curContext);
    }

    @Override
    public AuthenticationResponse resetID(String pid, String pw, String newPid,
                                          final Context curContext) {
        return null;
    }

    /**
     * Shared request path for every operation: adds the service name, performs a GET with the
     * parameters, and parses the body into an AuthenticationProviderResponse. For a login it ends
     * up sending id, the hashed password, action=login and service=<service name>.
     */
    private AuthenticationResponse makeCall(final HashMap<String, String> httpParams, final Context curContext){
        AuthenticationResponse authenticationResponse = null;
        try {
            // Writes into the caller's map, replacing any existing SERVICE entry; callers pass
            // fresh maps so this has no effect outside the call.
            httpParams.put(IParamDefs.SERVICE, getServiceName());
            final HttpManager.Response resp = HttpManager.get(getServerUrl(), httpParams, null, CONNECTION_TIMEOUT, null);
            // Parsing happens inside the try, so malformed XML (SAXException) or a parser setup
            // failure lands in the same catch chain as network errors.
            authenticationResponse = AuthenticationProviderResponse.getInstance(resp.getContent(),
                    curContext);
        }catch (final HttpResponseException e){
            Log.w(this, ""+e.getLocalizedMessage(), e);
            if(mAuthenticationProviderListener != null) {
                mAuthenticationProviderListener.onExceptionHandler(e);
            }
        } catch (final ClientProtocolException e) {
            Log.w(this, ""+e.getLocalizedMessage(), e);
            if(mAuthenticationProviderListener != null) {
                mAuthenticationProviderListener.onExceptionHandler(e);
            }
        } catch (final IOException e) {
            Log.w(this, ""+e.getLocalizedMessage(), e);
            if(mAuthenticationProviderListener != null) {
                mAuthenticationProviderListener.onExceptionHandler(e);
            }
        } catch (final ParserConfigurationException e) {
            Log.w(this, ""+e.getLocalizedMessage(), e);
            if(mAuthenticationProviderListener != null) {
                mAuthenticationProviderListener.onExceptionHandler(e);
            }
        } catch (final SAXException e) {
            Log.w(this, ""+e.getLocalizedMessage(), e);
            if(mAuthenticationProviderListener != null) {
                mAuthenticationProviderListener.onExceptionHandler(e);
            }
        }

        // Null means the request or parsing failed; a non-null value may still describe a
        // server-side error through its error code.
        return authenticationResponse;
    }



    /**
     * Carrier passed into MakeAsyncCall; its response field is filled on the background thread by
     * doInBackground.
     */
    private class AsyncTaskHolder {
        private Context mContext;

        private HashMap<String, String> mHttpParams;

        private AuthenticationResponse mAuthenticationResponse;

        public AuthenticationResponse getAuthenticationProviderResponse(){
            return mAuthenticationResponse;
        }

        public void setAuthenticationResponse(AuthenticationResponse authenticationResponse)  {
            this.mAuthenticationResponse = authenticationResponse;
        }

        private Context getContext() {
            return mContext;
        }

        public HashMap<String, String> getHttpParams(){
            return mHttpParams;
        }

    }



    /**
     * Request keys and action values shared by the operations; ACTION_AUTHTOKEN doubles as both a
     * key and an action value.
     */
    private interface IParamDefs {
        String USERID = "id";
        String PASSWORD = "password";
        String PASSWORD_NEW = "new_password";
        String CHANGE_PASSWORD = "change_password";
        String USERID_NEW = "new_id";
        String ACTION = "action";
        String ACTION_REGISTER = "register";
        String ACTION_LOGIN = "login";
        String ACTION_AUTHTOKEN = "authToken";
        String ACTION_CONFIRM = "confirm";
        String ACTION_RESETPASSWORD = "reset_password";
        String ACTION_RESETID = "reset_id";
        String SERVICE = "service";
    }

    /**
     * Static class that represents the Response from the Authentication server
     * <p>
     * The response is read from the following xml scheme:
     * <p>
     * <pre>
     *  {@code
     *      <response>
     *          <result>[result]</result>
     *          <authToken>[token]</authToken>
     *          <error><code>[code]</code><msg>[…]</msg></error>
     *      </response>
     *  }
     * </pre>
     */

    static class AuthenticationProviderResponse implements AuthenticationResponse {

        /**
         * Builds a response bound to the Context and fills it from the XML text; parser exceptions
         * propagate to the caller, which in this class is makeCall's catch blocks.
         */
        public static AuthenticationResponse getInstance(String strData,Context context) throws
                ParserConfigurationException,
                SAXException, IOException {
            final AuthenticationProviderResponse ar = new AuthenticationProviderResponse(context);
            ar.fillData(strData);
            ar.mContext = context;
            return ar;
        }

        private Context mContext;

        private String mResult;
        private String mAuthToken;
        private String mErrorCode;
        private String mErrorMsg;

        private AuthenticationProviderResponse(Context mContext) {
            super();
            this.mContext = mContext;
        }

        private void fillData(String pData) throws ParserConfigurationException,
                SAXException,
                IOException {
            final StringReader xmlString = new StringReader(pData);
            fillData(xmlString);
        }

        private void fillData(Reader pData) throws ParserConfigurationException,
                SAXException,
                IOException {
            // A new factory and builder per parse, so no parser state is shared between responses.
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            final DocumentBuilder db = dbf.newDocumentBuilder();
            // never resolve external entities from the server response
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Parses the whole reply from the Reader; any well-formedness error aborts here with a
            // SAXException before any field is set.
            final Document doc = db.parse(new InputSource(pData));
            // Treats the document's first child as the response root and scans only its direct
            // children; anything nested deeper is ignored, except inside error.
            final Node response = doc.getFirstChild();
            final NodeList nl = response.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++) {

                final Node n = nl.item(i);
                // Element names match case-insensitively, and if an element repeats, the last
                // occurrence wins because each match overwrites the field. Only the first child
                // node's value is read, i.e. the element's leading text.
                if (n.getNodeName().equalsIgnoreCase("result")) {
                    mResult = n.getFirstChild().getNodeValue();
                } else if (n.getNodeName().equalsIgnoreCase("authToken")) {
                    mAuthToken = n.getFirstChild().getNodeValue();
                } else if (n.getNodeName().equalsIgnoreCase("error")) {
                    // The error element is searched one level down for code and msg, with the same
                    // case-insensitive, last-one-wins rule.
                    NodeList nl1 = n.getChildNodes();

                    for (int j = 0; j < nl1.getLength(); j++) {

                        Node n1 = nl1.item(j);
                        if (n1.getNodeName().equalsIgnoreCase("code")) {
                            mErrorCode = n1.getFirstChild().getNodeValue();

                        } else if (n1.getNodeName().equalsIgnoreCase("msg")) {
                            mErrorMsg = n1.getFirstChild().getNodeValue();
                        }
                    }

                }

            }
            Log.e(this, toString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
        }

        @Override
        public String getResult() {
            return mResult;
        }

        @Override
        public String getAuthToken() {
            return mAuthToken;
        }

        @Override
        public String getErrorCode() {
            return mErrorCode;
        }

        /**
         * Turns the numeric server code into a localized message. Null is returned when there is
         * no Context, no code, or a code that is not an integer; codes in the switch map to string
         * resources; any other code returns the server's own msg text.
         */
        @Override
        public String getErrorMsg() {
            String displayMessage = null;
            int code;

            if(mContext == null){
                Log.e(this, "mContext is null this should never happen!");
                return displayMessage;
            }

            if(mErrorCode == null){
                Log.e(this, "mErrorCode is null this should never happen!");
                return displayMessage;
            }

            try {
                // Integer.valueOf rejects non-numeric text, such as a code with surrounding
                // spaces, which sends it to the null-returning catch below.
                code = Integer.valueOf(mErrorCode);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(this, "mErrorCode is not and Integer value this should never happen!");
                return displayMessage;
            }

            // Resources are looked up by name under the app's own package, so the sdaauth_ strings
            // must be defined in the consuming application.
            final Resources res = mContext.getResources();
            final String pkg = mContext.getPackageName();
            // map the server error code to a localized string resource
            switch (code) {
                // Several codes share one message. For example, "401" parses to 401, matches this
                // group and resolves "<package>:string/sdaauth_101_id_missing".
                case 101:
                case 201:
                case 401:
                case 501:
                case 601:
                case 701:
                    // getIdentifier gets the full "package:type/name" form with null type and
                    // package; if the name is absent it returns 0 and getString then throws
                    // Resources.NotFoundException.
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                            "101_id_missing", null,
                            null));
                    break;
                case 102:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                            "102_id_too_short",
                            null, null));
                    break;
                case 103:
                case 202:
                case 402:
                case 502:
                case 703:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                            "103_password_missing", null, null));
                    break;
                case 104:
                case 704:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "104_password_too_short", null, null)
                    );
                    break;
                case 105:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "105_id_already_exist", null, null)
                    );
                    break;
                case 106:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                            "106_id_too_long", null,
                            null));
                    break;
                case 203:
                case 204:
                case 403:
                case 404:
                case 506:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "203_invalid_login_or_pass", null,
                            null)
                    );
                    break;
                case 301:
                case 505:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                            "301_authToken_missing",
                            null, null));
                    break;
                case 302:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                            "302_token_format_wrong",
                            null, null));
                    break;
                case 303:
                case 304:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                            "303_invalid_token", null,
                            null));
                    break;
                case 503:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "503_new_pass_missing", null, null)
                    );
                    break;
                case 504:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "504_new_pass_too_short", null,
                            null)
                    );
                    break;
                case 602:
                case 705:
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "705_id_not_found", null, null)
                    );
                    break;
                case 603:
                case 706:
                    // Codes 603 and 706 resolve the resource whose name contains 506, while code
                    // 506 itself falls in the invalid-login group above.
                    displayMessage = mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "506_unknown_error", null, null)
                    );
                    break;
                case 702:
                    displayMessage =
                            mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "702_pass_token_missing", null, null));
                    break;
                case 707:
                    displayMessage =
                            mContext.getString(res.getIdentifier(pkg + ":string/sdaauth_" +
                                    "707_password_too_long", null, null));
                    break;
                default:
                    // Codes with no mapping, e.g. 999, return the raw msg text from the error
                    // element, which may be null if the reply had none.
                    displayMessage = mErrorMsg;
            }

            return displayMessage;
        }
    }


}

/*
 * Finds the single account of type com.dalbevio.watch.auth through AccountManager and reports on
 * it to the caller's Handler. checkAMaccountExist is the gate used by getUserIdAndAuthToken and
 * getConfirmUser. When no account exists, it either starts the add-account flow at once or posts a
 * message with what set to ADD_NEW_ACCOUNT_OR_SIGN_IN_ACTIVITY, depending on the directLaunch flag
 * given to the constructor. When an account exists, a background thread fetches its token or
 * confirms its credentials, then posts the outcome in a Bundle under AUTH_INFO_KEY. The
 * add-account methods share GetAuthTokenCallback, which starts any returned Intent on the stored
 * Activity with request code 1.
 */
package com.dalbevio.watch.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;

import java.io.IOException;

/**
 * Launches the add-account flow in case there is no account in the system.
 * It checks if there is a watch account available for the user. If yes, then it
 * sends the loginId and auth token to the given handler.
 */
public class WatchAccMgr {

    private static final String ORIGIN_ACTIVITY = "origin_activity";

    public static final int ADD_NEW_ACCOUNT_OR_SIGN_IN_ACTIVITY = 1;

    public static final int CREATE_HTC_VID_ACC_ACTIVITY = 2;

    public static final String AUTH_TOKEN_KEY = "auth_token_id";

    public static final String USER_ID_KEY = "user_id";

    /**
     * Bundle key under which the worker threads store a two-element String array, indexed by
     * USER_ID and AUTH_TOKEN.
     */
    public static final String AUTH_INFO_KEY = "auth_info_key";

    private static final int VALIDATION_PROGRESS_DIALOG = 0;

    /**
     * Account types passed to addAccount by the Google and HTC sign-in methods.
     */
    public static final String ACCOUNT_TYPE_HTC = "com.htc";

    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    /**
     * Receives every result of this class; messages are posted to it from worker threads, and the
     * Handler's own looper decides which thread handles them.
     */
    final Handler mAuthRespHandler;

    public static final int directLaunchFlag = 1;

    private Activity activity = null;

    private AccountManager accountManager = null;

    private Account account = null;

    /**
     * Returned by getUserIdAndAuthToken and copied into the confirmation bundle. The token thread
     * fills its own local array instead, so the values it fetches reach callers only through the
     * handler message.
     */
    private String[] results = null;

    /**
     * When true, a missing account starts the add-account flow right away; when false, the caller
     * is told through the handler and makes the choice itself.
     */
    private boolean directLaunch = false;

    String auth_token = "";

    /**
     * Written by the confirmation thread and read by getConfirmUser, which can return before that
     * thread finishes and so sees the value left by an earlier round (false at first).
     */
    private boolean confirmationResult = false;

    /**
     * Indexes into the array under AUTH_INFO_KEY: user id at 0, auth token at 1.
     */
    public static final int AUTH_TOKEN = 1;

    public static final int USER_ID = 0;

    public static final int AUTH_ACTIVITY = 0;

    public static final int PROMPT_USER_T0_AUTH_ACTIVITY = 1;

    public static final int OTHERS = 3;

    /**
     * The AccountManager is taken from the application context, while the Activity itself is kept
     * for startActivityForResult, confirmCredentials and saving the user name in preferences.
     */
    public WatchAccMgr(Activity _activity, Handler handler, boolean _directLaunch) {
        this.mAuthRespHandler = handler;
        this.accountManager = AccountManager.get(_activity.getApplicationContext());
        this.activity = _activity;
        this.directLaunch = _directLaunch;
    }

    /**
     * Check if account exist in the system and if the directLaunch is true
     * Launch activity
     * 
     * @return
     */
    public boolean checkAMaccountExist() {
        // Starts true and is cleared only when no watch account is found; finding several accounts
        // still counts as existing.
        boolean accountExists = true;
        // Check if i have an account
        Account[] accounts = this.accountManager.getAccountsByType("com.dalbevio.watch.auth");

        if ((accounts == null) || (accounts.length < 1)) {
            Log.d("AccountMgrUtil", "There is no Watch account ");
            accountExists = false;
            if (directLaunch) {
                // If directLaunch add a new account
                createOrSigninWatchAccount();
            }
            else {
                // send a message and return, so that message will get
                // executed in the calling activity
                Log.d("AccountMgrUtil", "sending callback with directLaunchFlag = " + 1);

                // This message carries only its what code, 1, with no data or object attached.
                Message msg = mAuthRespHandler.obtainMessage();
                msg.what = ADD_NEW_ACCOUNT_OR_SIGN_IN_ACTIVITY;

                // send message
                mAuthRespHandler.sendMessage(msg);
            }
        }
        else {
            // Several accounts are only logged and the caller still gets true, but
            // startGetAuthTokenOperation then requests nothing because it needs exactly one.
            if (accounts.length > 1)
                Log.e("AccountMgrUtil", "There are more than 1 watch account, noOfAccs = "
                        + accounts.length);
        }
        return accountExists;
    }

    /**
     * Returns at once, because the token request runs on its own thread and delivers the id and
     * token to the handler later. The array returned is the results field as it stands at return
     * time. Nothing is started when no account exists.
     */
    public String[] getUserIdAndAuthToken() {

        /* To Retrieve the user Id and auth token */

        if (checkAMaccountExist()) {
            startGetAuthTokenOperation();
        }
        // saveId if id is available
        if ((results != null) && (results.length > 0) && (results[USER_ID] != null)) {
            // The name is saved only when the array holds a non-null id at index 0.
            PreferenceUtils.setUsername(activity, results[USER_ID]);
        }

        return results;
    }

    /**
     * Get the Auth token from Account Manager it is equivalent to login that we
     * were doing with DALBEVIO account
     */
    public void startGetAuthTokenOperation() {
        // Runs off the calling thread because AccountManagerFuture.getResult blocks until the
        // authenticator answers, and that must not happen on the main thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                Log.d(this, "Thread run method started");

                // The list is read again inside the thread rather than reused from
                // checkAMaccountExist, and a token is requested only when exactly one account is
                // present.
                Account[] accounts = accountManager
                        .getAccountsByType("com.dalbevio.watch.auth");
                if ((accounts == null) || (accounts.length < 1)) {
                    Log.d(this, "There is no Watch account ");
                }
                else {
                    if (accounts.length > 1) {

                        Log.e(this, "There are more than 1 watch account, noOfAccs = "
                                + accounts.length);
                    }
                    else {
                        // Uses token type "ah" with notifyAuthFailure false and no callback or
                        // handler, so the answer is read synchronously from the returned future
                        // below.
                        AccountManagerFuture<Bundle> resp = accountManager.getAuthToken(
                                accounts[0],
                                "ah",
                                false,
                                null, // pass a callback and
                                // get a callback into that
                                null);
                        String tmpauth_token = null;
                        Intent launch = null;
                        String[] resultsTmp = new String[2];
                        try {
                            if (resp != null) {
                                // A result holds either a token under KEY_AUTHTOKEN or, when the
                                // authenticator needs the user, an Intent under KEY_INTENT; the
                                // other value stays null.
                                if (resp.getResult() != null) {

                                    // getting the auth token from the
                                    // bundle
                                    tmpauth_token = resp
                                            .getResult()
                                            .getString(AccountManager.KEY_AUTHTOKEN);
                                    launch = (Intent)resp.getResult().get(AccountManager.KEY_INTENT);
                                }
                                else {
                                    Log.w(this, "null result");
                                }
                            }
                            else {
                                Log.w(this, "null resp");
                            }

                            // getting the username from the accounts
                            resultsTmp[USER_ID] = accounts[0].name;
                            // The name goes to preferences before the message is sent, so it is
                            // stored even when the token is null.
                            if (resultsTmp[USER_ID] != null)
                                PreferenceUtils.setUsername(activity, resultsTmp[USER_ID]);
                            resultsTmp[AUTH_TOKEN] = tmpauth_token;

                            Bundle bundle = new Bundle();
                            bundle.putStringArray(AUTH_INFO_KEY, resultsTmp);

                            // Send message to calling...
                            Log.d(this, "Sending message to Handler");
                            // what stays at 0, which sets this reply apart from the what=1
                            // no-account message. obj carries the Intent, or null when a token
                            // came back.
                            Message msg = mAuthRespHandler.obtainMessage();
                            msg.obj = launch;
                            msg.setData(bundle);

                            // send message
                            mAuthRespHandler.sendMessage(msg);
                        } catch (OperationCanceledException e) {
                            // On any of these failures the handler receives no message at all.
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        t.start();
    }

    /**
     * create google account chances are we might have a google account
     */
    public void createOrSigninGoogleAccount() {
        Log.d(this, "createOrSigninGoogleAccount");
        // No Activity is passed, so the authenticator's screen comes back as an Intent in the
        // result for GetAuthTokenCallback to launch. With a null Handler, the callback runs on the
        // main thread.
        accountManager.addAccount(ACCOUNT_TYPE_GOOGLE, "ah", null, null, null,
                new GetAuthTokenCallback(), null);
    }

    /**
     * create htc account
     */
    public void createOrSigninHtcAccount() {
        Log.d(this, "createOrSigninHtcAccount");
        // Same flow as the Google method, for the HTC account type.
        accountManager.addAccount(ACCOUNT_TYPE_HTC, "ah", null, null, null,
                new GetAuthTokenCallback(), null);
    }

    /**
     * create or sign in to the watch account
     */
    public void createOrSigninWatchAccount() {
        Log.d(this, "createOrSigninWatchAccount");
        // Called from checkAMaccountExist when directLaunch is true; the new account has the type
        // that every lookup here searches for.
        accountManager.addAccount("com.dalbevio.watch.auth", "ah", null, null, null,
                new GetAuthTokenCallback(), null);
    }

    /**
     * Confirm the credentials of the watch account, if one exists
     */
    public boolean getConfirmUser() {
        // Returns before the confirmation thread has an answer; the fresh result arrives in the
        // handler message.
        if (checkAMaccountExist()) {
            confirmCredentials();
        }
        return confirmationResult;
    }

    /**
     * Launch the account manager to check if there is a valid login id
     */
    private void confirmCredentials() {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Unlike the token thread, this checks only for an empty list and confirms the
                // first account even when there are several.
                Account[] accounts = accountManager
                        .getAccountsByType("com.dalbevio.watch.auth");
                if (accounts.length != 0) {
                    Log.d(this, "confirmCredentials");
                    // Passing the Activity lets AccountManager start the credential prompt itself;
                    // getResult then blocks this thread until the user finishes or cancels.
                    AccountManagerFuture<Bundle> resp = accountManager.confirmCredentials(
                            accounts[0],
                            null, // options
                            activity,
                            null, // no callback
                            null);
                    try {
                        Bundle bResult = resp.getResult();
                        Log.d(this, "result confirmCredentials=" + bResult.toString());

                        // A missing flag reads as false.
                        confirmationResult = bResult.getBoolean(
                                AccountManager.KEY_BOOLEAN_RESULT, false);
                        Log.d(this, "Sending message to Handler");
                        Message msg = mAuthRespHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        // The handler receives both the results array and the boolean, and what
                        // again stays 0.
                        bundle.putStringArray(AUTH_INFO_KEY, results);
                        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, confirmationResult);
                        Log.d(this, "Sending message to Handler");

                        msg.setData(bundle);

                        // send message
                        mAuthRespHandler.sendMessage(msg);
                    } catch (OperationCanceledException e) {
                        // If user cancels...send message to handler to
                        // handle that
                        Message msg = mAuthRespHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                        Log.d(this, "Sending cancel message to Handler");

                        // send message
                        mAuthRespHandler.sendMessage(msg);
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * this is called when adding a new account or signing in
     */
    public class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {
        /**
         * Called when an addAccount request completes. Request code 1 lets the Activity's
         * onActivityResult tell this flow apart from others.
         */
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            Intent launch = null;
            try {
                Log.d(this, "GetAuthTokenCallback");
                Bundle bundle = result.getResult();
                launch = (Intent)bundle.get(AccountManager.KEY_INTENT);
                // A bundle without an Intent, such as one that already names the added account, is
                // only logged.
                if (launch != null) {
                    Log.d(this, "ADD_NEW_ACCOUNT_OR_SIGN_IN_ACTIVITY");
                    activity.startActivityForResult(launch, ADD_NEW_ACCOUNT_OR_SIGN_IN_ACTIVITY); // call
                                                                                                   // onActivityResult
                }
                else {
                    Log.d(this, "GetAuthTokenCallback bundle" + bundle);
                }
            } catch (OperationCanceledException e) {
                // Failures are logged and swallowed, and nothing is posted to the handler.
                Log.e(this, "OperationCanceledException " + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                Log.e(this, "AuthenticatorException " + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(this, "IOException " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }
}

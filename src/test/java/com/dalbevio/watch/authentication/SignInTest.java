/*
 * Checks the account screens and the system authenticator against the shared store server. Each
 * activity is built with Robolectric and given text the way a user would type it. Links between
 * screens are checked through the intents each activity starts. Where the next screen is not
 * actually run, its result is fed back with receiveResult. Server answers arrive on gateway
 * threads, so tests use TestServer.waitFor until an activity finishes, a dialog message appears or
 * a toast shows.
 */
package com.dalbevio.watch.authentication;

import static com.dalbevio.watch.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.watch.R;
import com.dalbevio.watch.TestServer;
import com.dalbevio.watch.activity.AuthenticatorAccountCreateAct;
import com.dalbevio.watch.activity.AuthenticatorAccountOptionsAct;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;
import com.dalbevio.watch.activity.AuthenticatorAccountWelcomeAct;
import com.dalbevio.watch.activity.CreateHtcVidStAccountAct;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, create an account, the store account, the options and welcome screens, the authenticator. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // All tests here share the fixed-port server started once per run, so accounts made by one
        // test remain for the next.
        TestServer.start();
        // Without a server argument only the paths are redirected. The store address stays
        // whatever the app's configuration already holds.
        TestServer.pointApp(mContext);
    }

    @Test
    public void createAccountSignInWithItAndCreateTheStoreAccount() {
        // nanoTime makes the address new on every run, because the shared server keeps its
        // accounts between tests.
        String email = "new" + System.nanoTime() + "@example.com";
        Activity create = Robolectric.buildActivity(AuthenticatorAccountCreateAct.class).setup().get();
        type(create, R.id.login_activity_username, email);
        type(create, R.id.login_activity_password, "secret456");
        type(create, R.id.login_activity_confirm_password, "secret456");
        ((CompoundButton) create.findViewById(R.id.auth_read_termsandconditions)).setChecked(true);
        create.findViewById(R.id.auth_button_register).performClick();
        // Registration is a server round trip, so the activity finishes only after the answer has
        // been handled on the looper.
        waitFor(create::isFinishing);

        // the sign-in screen opens with the new e-mail filled in
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(AuthenticatorAccountSignInAct.class.getName(), next.getComponent().getClassName());
        // Building sign-in from the intent that create started passes its extras on, which is how
        // the e-mail arrives filled in.
        Activity signIn = Robolectric.buildActivity(AuthenticatorAccountSignInAct.class, next).setup().get();
        assertEquals(email, text(signIn, R.id.login_activity_username));
        type(signIn, R.id.login_activity_password, "secret456");
        signIn.findViewById(R.id.auth_button_login).performClick();
        waitFor(signIn::isFinishing);
        // The result intent carries the signed-in name under KEY_USER_NAME for whichever screen
        // started sign-in.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(email, shadowOf(signIn).getResultIntent().getStringExtra("KEY_USER_NAME"));

        // the token is kept with the account, and the store calls carry it
        assertEquals(email, AccountManager.get(mContext).getAccountsByType("com.dalbevio.watch.auth")[0].name);
        assertFalse(WatchAuthenticator.getInstance(mContext).getTokenValue().isEmpty());
        // The store account screen makes its own server call with the kept token and finishes once
        // that call answers.
        Activity store = Robolectric.buildActivity(CreateHtcVidStAccountAct.class).setup().get();
        waitFor(store::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void refusedWithTheAppsOwnMessages() {
        Activity signIn = Robolectric.buildActivity(AuthenticatorAccountSignInAct.class).setup().get();
        type(signIn, R.id.login_activity_password, "wrongpass");
        // Neither value passes the screen's address check, so both take the same path.
        for (String email : new String[] { "", "viewer@example" }) {
            type(signIn, R.id.login_activity_username, email);
            // The login button follows the validity of the address field, which setText updates
            // through the field's text watchers.
            assertFalse(signIn.findViewById(R.id.auth_button_login).isEnabled());
            // With an invalid address, help shows the invalid-email message instead of starting
            // password recovery.
            signIn.findViewById(R.id.auth_button_help).performClick();
            assertEquals(signIn.getString(R.string.e_invalid_email), latestMessage());
        }
        type(signIn, R.id.login_activity_username, "viewer@example.com");
        // A valid address with the wrong password goes to the server. The refusal is shown with
        // the app's own string.
        signIn.findViewById(R.id.auth_button_login).performClick();
        String refused = signIn.getString(R.string.sdaauth_203_invalid_login_or_pass);
        waitFor(() -> refused.equals(latestMessage()));
        // A refused sign-in leaves the screen open for another try.
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void forgottenPasswordSendsTheEmail() {
        Activity signIn = Robolectric.buildActivity(AuthenticatorAccountSignInAct.class).setup().get();
        type(signIn, R.id.login_activity_username, "viewer@example.com");
        signIn.findViewById(R.id.auth_button_help).performClick();
        // With a valid address, help first asks for confirmation in an alert. Its positive button
        // sends the reset request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String sent = signIn.getString(R.string.auth_forgotpassword_toast);
        // The toast appears only after the server answers, so the test waits for its text.
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void optionsAndWelcomeLeadToSignInAndCreate() {
        // as DualPanelCarouselFgmHelper.showConfirmationScreen starts it
        Intent confirm = new Intent(mContext, AuthenticatorAccountOptionsAct.class)
                .putExtra("authAccount", "viewer@example.com")
                .putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", "viewer@example.com")
                .putExtra("com.dalbevio.watch.auth.PARAM_UPDATECREDENTIALS", false)
                .putExtra("com.dalbevio.watch.auth.PARAM_CONFIRMUSER", true);
        // The extras mark a confirm-user flow for an existing account, so the username is shown
        // already filled in.
        Activity options = Robolectric.buildActivity(AuthenticatorAccountOptionsAct.class, confirm).setup().get();
        assertEquals("viewer@example.com", text(options, R.id.login_activity_confirm_username));
        options.findViewById(R.id.auth_button_login).performClick();
        // getNextStartedActivityForResult shows that sign-in was started for a result, and the
        // confirm flag is checked as passed on.
        Intent signIn = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(AuthenticatorAccountSignInAct.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("com.dalbevio.watch.auth.PARAM_CONFIRMUSER", false));
        // The sign-in screen is not run. Its OK result is handed straight to options, which then
        // finishes with OK itself.
        shadowOf(options).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("KEY_USER_NAME", "viewer@example.com"));
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());

        Activity welcome = Robolectric.buildActivity(AuthenticatorAccountWelcomeAct.class).setup().get();
        // Register on the welcome screen starts account creation for a result.
        welcome.findViewById(R.id.auth_button_register).performClick();
        assertEquals(AuthenticatorAccountCreateAct.class.getName(),
                shadowOf(welcome).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void addingTheAccountToTheSystemRefusesASecondAndOtherwiseOpensWelcome() {
        // AccountAuthenticator is called directly, the way the system would call it when an
        // account of this type is added.
        AccountAuthenticator authenticator = new AccountAuthenticator(mContext);
        Account existing = new Account("viewer@example.com", "com.dalbevio.watch.auth");
        AccountManager.get(mContext).addAccountExplicitly(existing, null, null);
        // With an account of this type already present, addAccount returns a bundle with no
        // intent, so no screen opens.
        Bundle refused = authenticator.addAccount(null, "com.dalbevio.watch.auth", "ah", null, null);
        assertNull(refused.getParcelable(AccountManager.KEY_INTENT));
        // The idle lets the warning toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mContext.getString(R.string.account_mgr_add_second_account_warning_msg), ShadowToast.getTextOfLatestToast());

        // Once the account is removed, the same call returns an intent for the welcome screen
        // instead.
        AccountManager.get(mContext).removeAccountExplicitly(existing);
        Intent intent = authenticator.addAccount(null, "com.dalbevio.watch.auth", "ah", null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorAccountWelcomeAct.class.getName(), intent.getComponent().getClassName());
        // Building welcome from that intent keeps its extras, which are how sign-in later learns
        // it came from the account manager.
        Activity welcome = Robolectric.buildActivity(AuthenticatorAccountWelcomeAct.class, intent).setup().get();
        welcome.findViewById(R.id.auth_button_login).performClick();
        Intent signIn = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(AuthenticatorAccountSignInAct.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("com.dalbevio.watch.auth.PARAM_FROM_ACCMGR", false));
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestMessage() {
        // Returns null when no alert was shown, when it has been dismissed, or when it has no
        // message, so a waitFor on equals keeps polling.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                ? shadowOf(dialog).getMessage().toString() : null;
    }

}

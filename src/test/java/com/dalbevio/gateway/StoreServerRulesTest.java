/*
 * Drives the app's Gateway singleton against the shared test store server and checks that each
 * outcome follows the server's state. The cases are catalog download and switch-over, refusal of a
 * damaged catalog database, a catalog file the server cannot give, a token the server no longer
 * accepts, XML reply parsing, and an unchanged licence version. setUp marks Wi-Fi as connected,
 * starts the server and points the app at it before taking the gateway, so every test begins with
 * a reachable server. Gateway calls go through TestServer.call, which hands the lambda a callback
 * and returns the task summary the tests assert on.
 */
package com.dalbevio.gateway;

import static com.dalbevio.watch.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalbevio.database.SDDatabaseManager;
import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.interfaces.datatypes.ICatalogLinks;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.stubs.server.StoreServer;
import com.dalbevio.watch.TestServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's gateway against the store server replacement: every answer comes from the server's state. */
@RunWith(RobolectricTestRunner.class)
public class StoreServerRulesTest {

    /**
     * The login and catalog calls all use this account, and login() asserts NO_ERROR, so the
     * password must be the one the server holds for it.
     */
    private static final String USER = "viewer@example.com"; // seed account
    private static final String PASSWORD = "secret123";

    private Context mContext;
    private Gateway mGateway;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The connectivity shadow reports a connected Wi-Fi network as active, so any code that
        // asks ConnectivityManager sees the device online.
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // start() returns the StoreServer; the missing-file test calls it again to reach the
        // running server's routes.
        TestServer.start();
        TestServer.pointApp(mContext);
        // Taken last, after pointApp, so the gateway is built once the app already points at the
        // server.
        mGateway = Gateway.getInstance(mContext);
    }

    /**
     * Fails the test at once unless sign-in ends in NO_ERROR, so the steps after it run with a
     * token.
     */
    private void login() throws Exception {
        assertEquals(TaskResult.NO_ERROR, call(cb -> mGateway.login(USER, PASSWORD, cb, mContext)).getTaskResult());
    }

    @Test
    public void catalogDownloadedCheckedAndOpened() throws Exception {
        assertEquals(TaskResult.NO_ERROR, call(cb -> mGateway.getCatalog(USER, cb, mContext)).getTaskResult());
        assertTrue(PreferenceUtils.getCatalogDbFile(mContext).startsWith("catalog_")); // integrity checked, switched to
        // Reads through the database the manager has open, which shows that the switch reached the
        // live connection and not only the stored file name.
        try (Cursor c = SDDatabaseManager.getInstance(mContext).getDb().rawQuery("SELECT title FROM tblItems WHERE itemID = 1001", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("The Long Road Home", c.getString(0));
        }
        // Asking again for the same catalog reports CONTENT_UNCHANGED instead of a second
        // download.
        assertEquals(TaskResult.CONTENT_UNCHANGED, call(cb -> mGateway.getCatalog(USER, cb, mContext)).getTaskResult());
    }

    @Test
    public void damagedCatalogIsRefusedAndTheCurrentOneKept() throws Exception {
        assertEquals(TaskResult.NO_ERROR, call(cb -> mGateway.getCatalog(USER, cb, mContext)).getTaskResult());
        // The file name in use now; it must still be the active one after the refusal.
        String current = PreferenceUtils.getCatalogDbFile(mContext);
        // a later catalog that opens but is damaged inside: one of its tables has lost its schema entry
        File dir = new File(mContext.getApplicationInfo().dataDir, "databases");
        File damaged = new File(dir, "catalog_damaged.db");
        // Copying a valid catalog keeps the file openable, so only a check of its contents can
        // reject it.
        Files.copy(new File(dir, current).toPath(), damaged.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(damaged.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // writable_schema lets the DELETE edit sqlite_master directly; the table's pages stay in
        // the file, but SQLite no longer lists the table.
        db.execSQL("PRAGMA writable_schema = ON");
        db.execSQL("DELETE FROM sqlite_master WHERE name = 'tblStrings'");
        db.close();

        // valateDBAndSwitchTo returns false, and the preference still names the earlier file.
        assertFalse(SDDatabaseManager.getInstance(mContext).valateDBAndSwitchTo(damaged.getName()));
        assertEquals(current, PreferenceUtils.getCatalogDbFile(mContext));
    }

    @Test
    public void catalogFileTheServerCannotGiveIsAFailedDownload() throws Exception {
        // the server names the catalog file, then answers 404 for it
        Field field = StoreServer.class.getDeclaredField("mRoutes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> routes = (Map<String, Object>) field.get(TestServer.start());
        Object catalogFile = routes.remove("/catalog/");
        try {
            assertEquals(TaskResult.CATALOG_FIRST_DOWNLOAD_FAIL, call(cb -> mGateway.getCatalog(USER, cb, mContext)).getTaskResult());
        } finally {
            // Restored in finally so later tests on the shared server still get the catalog file.
            routes.put("/catalog/", catalogFile);
        }
        // nothing of the answer is kept as a catalog
        String[] dbs = new File(mContext.getApplicationInfo().dataDir, "databases").list((dir, name) -> name.startsWith("catalog_"));
        assertTrue(dbs == null || dbs.length == 0);
    }

    @Test
    public void refusedTokenIsDroppedAndConfirmSignsInAgain() throws Exception {
        login();
        WatchAuthenticator account = WatchAuthenticator.getInstance(mContext);
        // a token the server no longer knows (expired there)
        account.setAccount("expired-token", System.currentTimeMillis() + 60000, WatchAuthenticator.toHashPassword(PASSWORD));
        account.resetLocalTokenTimeout();

        // invalid_token: the plugin drops the token and BaseTask retries once, which then asks for a new token
        ITaskResultSummary refused = call(cb -> mGateway.getDevices(USER, cb, mContext));
        // NEED_ITOKEN is the result after the single retry, and the refused token is no longer
        // held by the account.
        assertEquals(TaskResult.NEED_ITOKEN, refused.getTaskResult());
        assertFalse(account.isTokenPresent());

        // the app's answer to NEED_ITOKEN: the sign-in screen confirms the password for a fresh token
        assertEquals(TaskResult.NO_ERROR, call(cb -> mGateway.confirm(USER, PASSWORD, cb, mContext)).getTaskResult());
        // confirm stored a token other than the refused one, and the devices call with it now
        // succeeds.
        assertNotEquals("expired-token", account.getTokenValue());
        assertEquals(TaskResult.NO_ERROR, call(cb -> mGateway.getDevices(USER, cb, mContext)).getTaskResult());
    }

    @Test
    public void repliesKeepTheAmountsAndLinksTheyCarry() throws Exception {
        // Parsed straight from XML, with no server; a delta of 0 means the carrier amount must
        // come back as exactly 2.5.
        XmlResponse paid = XmlResponse.parse("<root><transaction><id>7</id><carrier_amount>2.5</carrier_amount></transaction></root>", mContext);
        assertEquals(2.5, ((ITransaction) paid.getResponse().get(0)).getCarrierAmount(), 0);
        XmlResponse links = XmlResponse.parse("<root><getCatalogLinks><catalog>http://localhost/c.db</catalog></getCatalogLinks></root>", mContext);
        assertEquals("http://localhost/c.db", ((ICatalogLinks) links.getResponse().get(0)).getLink());
    }

    @Test
    public void userLicencesAnswer304WhenVersionUnchanged() throws Exception {
        login();
        assertEquals(TaskResult.NO_ERROR, call(cb -> mGateway.getUserDataGateway().updateUserLicenses(USER, cb, mContext)).getTaskResult());
        // The first refresh stores a non-empty licences hash, which is the version the next
        // refresh sends.
        assertFalse(PreferenceUtils.getUserLicensesHash(mContext).isEmpty());

        // the stored version goes with the next refresh, and the server answers 304
        IUserDataProvider provider = (IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE);
        assertEquals(TaskResult.CONTENT_UNCHANGED, provider.updateUserLicenses(USER, false, mContext, null).getTaskResult());
    }
}

package com.dalbevio.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalbevio.database.SDDatabaseManager;
import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.engine.datatypes.PaymentResult;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.engine.interfaces.datatypes.IDevice;
import com.dalbevio.engine.interfaces.datatypes.IEula;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.utils.UUID;
import com.dalbevio.stubs.server.StoreServer;
import com.dalbevio.watch.TestServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's gateway against the store server replacement: every answer comes from the server's state. */
@RunWith(RobolectricTestRunner.class)
public class StoreServerRulesTest {

    private static final String USER = "viewer@example.com"; // seed account
    private static final String PASSWORD = "secret123";

    private interface Call {
        UUID run(UICallbackBuilder.UICallback callback) throws Exception;
    }

    private Context mContext;
    private Gateway mGateway;
    private StoreServer mServer;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mServer = TestServer.start();
        TestServer.pointApp(mContext);
        mGateway = Gateway.getInstance(mContext);
    }

    /** Queues a gateway call and runs the main looper until its post-execute result arrives (20 s at most). */
    private static ITaskResultSummary await(Call call) throws Exception {
        final ITaskResultSummary[] result = new ITaskResultSummary[1];
        call.run(new UICallbackBuilder().withOnPostExecuteCallbackEvent(r -> result[0] = r).build());
        long deadline = System.currentTimeMillis() + 20000;
        while (result[0] == null) {
            assertTrue("no result within 20 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    private void login() throws Exception {
        assertEquals(TaskResult.NO_ERROR, await(cb -> mGateway.login(USER, PASSWORD, cb, mContext)).getTaskResult());
    }

    @Test
    public void storeFrontSettingsTerritoryAndEula() throws Exception {
        ITaskResultSummary settings = await(cb -> mGateway.getApplicationRemoteSettings(null, Configuration.getInstance(mContext), cb, mContext));
        assertEquals(TaskResult.NO_ERROR, settings.getTaskResult());
        assertEquals(2, ((IApplicationRemoteSettings) settings.getContent()).getTerritoryList().size()); // US, GB

        ITaskResultSummary territory = await(cb -> mGateway.getTerritory(USER, cb, mContext));
        assertEquals(TaskResult.NO_ERROR, territory.getTaskResult());
        assertEquals("United States", ((ITerritory) territory.getContent()).getName());

        ITaskResultSummary eula = await(cb -> mGateway.getEula(USER, Configuration.getInstance(mContext), cb, mContext));
        assertEquals(TaskResult.NO_ERROR, eula.getTaskResult());
        assertTrue(((IEula) eula.getContent()).getEulaText().contains("End User Licence Agreement"));
    }

    @Test
    public void catalogDownloadedCheckedAndOpened() throws Exception {
        assertEquals(TaskResult.NO_ERROR, await(cb -> mGateway.getCatalog(USER, cb, mContext)).getTaskResult());
        assertTrue(PreferenceUtils.getCatalogDbFile(mContext).startsWith("catalog_")); // integrity checked, switched to
        try (Cursor c = SDDatabaseManager.getInstance(mContext).getDb().rawQuery("SELECT title FROM tblItems WHERE itemID = 1001", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("The Long Road Home", c.getString(0));
        }
        assertEquals(TaskResult.CONTENT_UNCHANGED, await(cb -> mGateway.getCatalog(USER, cb, mContext)).getTaskResult());
    }

    @Test
    public void loginThenAuthenticatedCallsCarryIdAndToken() throws Exception {
        login();
        assertTrue(WatchAuthenticator.getInstance(mContext).isTokenPresent());

        ITaskResultSummary card = await(cb -> mGateway.getPaymentGateway().addCreditCard(USER, "Mine", "Jane Doe", "1 Main St", "Town",
                "CA", "US", "90000", "VISA", "4111111111111111", 12, 2030, cb, mContext));
        assertEquals(TaskResult.NO_ERROR, card.getTaskResult());
        ITaskResultSummary methods = await(cb -> mGateway.getPaymentGateway().getPaymentMethods(USER, -1, -1, null, cb, mContext));
        assertEquals(TaskResult.NO_ERROR, methods.getTaskResult());
        List<ICreditCard> cards = ((PaymentResult) methods.getContent()).getCreditCardList();
        ICreditCard last = cards.get(cards.size() - 1);
        assertEquals("************1111", last.getNumber());
        assertEquals("Jane Doe", last.getCardHolder());

        ITaskResultSummary devices = await(cb -> mGateway.getDevices(USER, cb, mContext));
        assertEquals(TaskResult.NO_ERROR, devices.getTaskResult());
        assertTrue(devices.getContent() instanceof List);

        ITaskResultSummary presentations = await(cb -> mGateway.getUserDataGateway().getUserLicensePresentations(USER, false, null, cb, mContext));
        assertEquals(TaskResult.NO_ERROR, presentations.getTaskResult());
    }

    @Test
    public void refusedTokenIsDroppedAndConfirmSignsInAgain() throws Exception {
        login();
        WatchAuthenticator account = WatchAuthenticator.getInstance(mContext);
        // a token the server no longer knows (expired there)
        account.setAccount("expired-token", System.currentTimeMillis() + 60000, WatchAuthenticator.toHashPassword(PASSWORD));
        account.resetLocalTokenTimeout();

        // invalid_token: the plugin drops the token and BaseTask retries once, which then asks for a new token
        ITaskResultSummary refused = await(cb -> mGateway.getDevices(USER, cb, mContext));
        assertEquals(TaskResult.NEED_ITOKEN, refused.getTaskResult());
        assertFalse(account.isTokenPresent());

        // the app's answer to NEED_ITOKEN: the sign-in screen confirms the password for a fresh token
        assertEquals(TaskResult.NO_ERROR, await(cb -> mGateway.confirm(USER, PASSWORD, cb, mContext)).getTaskResult());
        assertNotEquals("expired-token", account.getTokenValue());
        assertEquals(TaskResult.NO_ERROR, await(cb -> mGateway.getDevices(USER, cb, mContext)).getTaskResult());
    }

    @Test
    public void userLicencesAnswer304WhenVersionUnchanged() throws Exception {
        login();
        assertEquals(TaskResult.NO_ERROR, await(cb -> mGateway.getUserDataGateway().updateUserLicenses(USER, cb, mContext)).getTaskResult());
        assertFalse(PreferenceUtils.getUserLicensesHash(mContext).isEmpty());

        // the stored version goes with the next refresh, and the server answers 304
        IUserDataProvider provider = (IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE);
        assertEquals(TaskResult.CONTENT_UNCHANGED, provider.updateUserLicenses(USER, false, mContext, null).getTaskResult());
    }

    @Test
    public void grantLicenceRefusedUnpaidAndGrantedWhenPaid() throws Exception {
        login();
        String[] keys = {"itemID", "licenseId"};
        String[] rentPaperKites = {"1004", "12"};
        ITaskResultSummary refused = await(cb -> mGateway.getPaymentGateway().grantLicense(USER, keys, rentPaperKites, cb, mContext));
        assertEquals(TaskResult.GENERAL_ERROR, refused.getTaskResult());
        assertEquals("Payment declined by billing", refused.getMessageText());

        ITaskResultSummary granted;
        mServer.setBillingPaid(true);
        try {
            granted = await(cb -> mGateway.getPaymentGateway().grantLicense(USER, keys, rentPaperKites, cb, mContext));
        } finally {
            mServer.setBillingPaid(false);
        }
        assertEquals(TaskResult.NO_ERROR, granted.getTaskResult());
        int userLicenseId = ((ITransaction) granted.getContent()).getUserLicenseId();

        ITaskResultSummary licences = await(cb -> mGateway.getUserDataGateway().getUserLicenses(USER, null, cb, mContext));
        assertEquals(TaskResult.NO_ERROR, licences.getTaskResult());
        IUserLicense licence = null;
        for (Object l : (List<?>) licences.getContent()) {
            if (((IUserLicense) l).getId() == userLicenseId) {
                licence = (IUserLicense) l;
            }
        }
        assertNotNull("granted licence listed", licence);
        assertEquals(1004, licence.getItemId());

        // fetching the file registers this handset, which then shows among the account's devices
        assertEquals(TaskResult.NO_ERROR, await(cb -> mGateway.getUserDataGateway().getFile(USER, 1004, userLicenseId, null, cb, mContext)).getTaskResult());
        ITaskResultSummary devices = await(cb -> mGateway.getDevices(USER, cb, mContext));
        assertEquals(TaskResult.NO_ERROR, devices.getTaskResult());
        assertFalse(((List<?>) devices.getContent()).isEmpty());
        assertNotNull(((IDevice) ((List<?>) devices.getContent()).get(0)).getDeviceId());
    }
}

/*
 * Drives the library screens under Robolectric against a store server that the whole class shares.
 * Before each test, setup signs up a new user, and the test grants that user licences through the
 * payment gateway with billing set paid only for the grant. It then builds the screens and checks
 * their adapter rows, started intents, dialogs and toasts. The setup runs in a fixed order:
 * network and storage shadows, server address, remote settings and territory, the authenticator's
 * AccountManager swap, register and login, and last the download service that the screens bind.
 * waitFor covers the asynchronous loads, and a local socket server keeps one download running.
 */
package com.dalbevio.watch.view;

import static com.dalbevio.watch.TestServer.call;
import static com.dalbevio.watch.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.dlmgr.iface.IDownload;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.dlmgr.queue.UrlRange;
import com.dalbevio.engine.datatypes.Transaction;
import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.interfaces.providers.IPaymentProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.stubs.server.StoreServer;
import com.dalbevio.watch.R;
import com.dalbevio.watch.TestServer;
import com.dalbevio.watch.activity.CreateHtcVidStAccountAct;
import com.dalbevio.watch.activity.CurDownloadingAct;
import com.dalbevio.watch.activity.DelDownloadedCopiesAct;
import com.dalbevio.watch.activity.DownloadInterfaceAct;
import com.dalbevio.watch.activity.FilmCarouselAct;
import com.dalbevio.watch.activity.MyFavoritesAct;
import com.dalbevio.watch.activity.MyPurchasedAct;
import com.dalbevio.watch.activity.PurchaseDetailAct;
import com.dalbevio.watch.utilities.ConfigKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * My videos, the purchase history and a receipt, the current downloads and deleting downloaded
 * copies, for a user newly signed up with the store server replacement, whose licences come from
 * the app's own grant-license (billing set paid by the test only). The tests have a sandbox and a
 * store server of their own (free ports), as the app's server address is process-wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalbevio.watch.test.library")
public class LibraryTest {

    private static final String PASSWORD = "secret123";

    /**
     * Started by the first setup and kept for every later test of the class, so the users and
     * licences of earlier tests stay on it.
     */
    private static StoreServer sServer;

    private Context mContext;
    private IGateway mGateway;
    private String mUser;
    /**
     * The download manager service built in signUp; the screens' bindService calls reach its
     * binder, and connectClient feeds it start commands by hand.
     */
    private DownloadManager mService;

    @Before
    public void signUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // downloads want a connected Wi-Fi network and a mounted card with room
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Block count, free blocks and available blocks for /sdcard are each 1 << 20 = 1048576.
        ShadowStatFs.registerStats("/sdcard", 1 << 20, 1 << 20, 1 << 20);
        // self is a static field (hence the null target in set); clearing it drops any
        // NetworkAgent left from an earlier test in the same process.
        Field agent = NetworkAgent.class.getDeclaredField("self");
        agent.setAccessible(true);
        agent.set(null, null);

        // Started once and reused; pointApp then sets the app's process-wide server address to it
        // again for this test.
        if (sServer == null) {
            sServer = TestServer.startOwn();
        }
        TestServer.pointApp(mContext, sServer);
        mGateway = Gateway.getInstance(mContext);
        // Remote settings and territory are loaded before sign-up; their summaries are not checked
        // here.
        call(cb -> mGateway.getApplicationRemoteSettings(null, Configuration.getInstance(mContext), cb, mContext));
        call(cb -> mGateway.getTerritory(null, cb, mContext));

        // the signed-in account lives in this test's AccountManager; the authenticator (a process-wide
        // singleton) still holds the one of the test before
        WatchAuthenticator auth = WatchAuthenticator.getInstance(mContext);
        Field accounts = WatchAuthenticator.class.getDeclaredField("mAccountManager");
        accounts.setAccessible(true);
        accounts.set(auth, AccountManager.get(mContext));
        auth.resetAccount();
        // nanoTime keeps the address unique, since the shared server still holds the users that
        // earlier tests registered.
        mUser = "library" + System.nanoTime() + "@example.com";
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.register(mUser, PASSWORD, cb, mContext)).getTaskResult());
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.login(mUser, PASSWORD, cb, mContext)).getTaskResult());
        // The login must have put the account, under the app's account type, first in this test's
        // AccountManager.
        assertEquals(mUser, AccountManager.get(mContext).getAccountsByType("com.dalbevio.watch.auth")[0].name);
        AccountPreferenceUtils.setUserId(mContext, mUser);

        // the screens bind the download manager service
        Intent intent = new Intent(IDownload.class.getCanonicalName());
        // The service is created by hand; its binder is registered for the DownloadManager
        // component so that bindService from any screen connects to this same instance.
        mService = Robolectric.buildService(DownloadManager.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(mContext, DownloadManager.class), mService.onBind(intent));
    }

    @Test
    public void myVideosShowTheFilmsAndSeasonsAndOpenTheirPages() {
        // Items 1001, 3100 and 3201 get licences 11, 13 and 14; the user licence ids returned are
        // not needed in this test.
        grant(1001, 11);
        grant(3100, 13);
        grant(3201, 14); // an episode of season 2 on its own

        // With no extras the screen shows films; waitForGrid needs at least two list rows and
        // returns the grid inside row 1.
        Activity films = Robolectric.buildActivity(MyFavoritesAct.class).setup().get();
        GridView grid = waitForGrid(films, 1);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("The Long Road Home", text(cell, R.id.title));
        // The click only records the intent; the test reads FilmCarouselAct and item id 1001 from
        // it instead of launching the page.
        grid.performItemClick(cell, 0, 0);
        Intent detail = shadowOf(films).getNextStartedActivity();
        assertEquals(FilmCarouselAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("KEY_ITEM_ID", -1));

        // The same activity lists TV shows when KEY_FAVORITES_ID carries that section's title
        // resource.
        Intent tv = new Intent(mContext, MyFavoritesAct.class).putExtra(ConfigKey.KEY_FAVORITES_ID, R.string.title_my_tv_shows);
        Activity shows = Robolectric.buildActivity(MyFavoritesAct.class, tv).setup().get();
        GridView seasons = waitForGrid(shows, 1);
        assertEquals("Harbour Lights: Season 1", text(seasons.getAdapter().getView(0, null, seasons), R.id.title));
        // Two season cells: the lone season 2 episode still gets a cell of its own after the
        // season 1 cell.
        assertEquals(2, seasons.getAdapter().getCount());
        assertEquals("Harbour Lights: Season 2", text(seasons.getAdapter().getView(1, null, seasons), R.id.title));
    }

    @Test
    public void emptyLibraryShowsTheEmptyText() {
        Activity films = Robolectric.buildActivity(MyFavoritesAct.class).setup().get();
        TextView empty = (TextView) films.findViewById(R.id.emptyText);
        // With no licences granted, the empty text turns visible once loading ends, and the list
        // has no rows.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(mContext.getString(R.string.library_no_videos), empty.getText().toString());
        assertEquals(0, ((ListView) films.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void purchaseHistoryListsTheRentalAndOpensItsReceipt() throws Exception {
        grant(1004, 12);
        // The user's licences are refreshed from the server before the history screen opens.
        call(cb -> mGateway.getUserDataGateway().updateUserLicenses(mUser, cb, mContext));

        Activity history = Robolectric.buildActivity(MyPurchasedAct.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listView);
        // The list fills asynchronously; it must settle at exactly one row, the rental of item
        // 1004.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Primary line is the title and the secondary line holds the total label; the stamp's
        // first line reads as today because the grant just happened.
        assertEquals("Paper Kites", line(row, R.id.text, 0));
        assertTrue(line(row, R.id.text, 1).contains(mContext.getString(R.string.transaction_total)));
        assertEquals(mContext.getString(R.string.transaction_date_today), line(row, R.id.stamp, 0));

        // The click only records the receipt intent; the receipt screen is then built from that
        // intent.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(PurchaseDetailAct.class.getName(), next.getComponent().getClassName());
        Activity receipt = Robolectric.buildActivity(PurchaseDetailAct.class, next).setup().get();
        ListView rows = (ListView) receipt.findViewById(R.id.listView);
        // Each receipt row is flattened to label: value from its two lines, and the whole list
        // text is the assertion message on failure.
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View r = rows.getAdapter().getView(i, null, rows);
            lines.add(line(r, R.id.receiptText, 0) + ": " + line(r, R.id.receiptText, 1));
        }
        assertTrue(lines.toString(), lines.get(0).startsWith("Paper Kites: "));
        assertTrue(lines.toString(), lines.get(1).matches("Order number: ORD-\\d+"));
        assertTrue(lines.toString(), lines.get(lines.size() - 1).startsWith("Total: "));
    }

    @Test
    public void purchaseTimeIsShownInTheDeviceZone() throws Exception {
        // The default zone is process-wide, so the old one is saved and put back in finally for
        // the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        // A half-hour offset shows whether the time was converted at all: a purchase at 10:00 UTC
        // must read 15:30 here.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            grant(1004, 12);
            call(cb -> mGateway.getUserDataGateway().updateUserLicenses(mUser, cb, mContext));
            Activity history = Robolectric.buildActivity(MyPurchasedAct.class).setup().get();
            ListView list = (ListView) history.findViewById(R.id.listView);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // the server sends the time of the transaction in UTC
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The adapter's transaction holds the date as text; it is parsed as UTC, and the
            // device time format then gives the expected second stamp line.
            Date bought = utc.parse(((Transaction) list.getAdapter().getItem(0)).getDate());
            assertEquals(android.text.format.DateFormat.getTimeFormat(mContext).format(bought),
                line(list.getAdapter().getView(0, null, list), R.id.stamp, 1));
            // the fresh cached history also answers a call without a callback
            ITaskResultSummary cached = ((IPaymentProvider) ProviderManager.getInstance().getProvider(ProviderType.PAYMENT))
                .getTransactions(mUser, mContext, null);
            assertEquals(Constants.TaskResult.NO_ERROR, cached.getTaskResult());
            assertEquals(1, ((List<?>) cached.getContent()).size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void runningDownloadIsShownAndPaused() throws Exception {
        int license = grant(1001, 11);
        // The download queue keys the item by a compound id built from item and user licence ids;
        // the same id is used to read and cancel it.
        long id = MiscUtils.getCompoundID(1001, license);
        // try-with-resources closes the media socket at the end, which ends the accept loop of
        // stallingMedia by an exception.
        try (ServerSocket media = stallingMedia()) {
            DownloadManagerClient client = connectClient();
            ArrayList<UrlRange> ranges = new ArrayList<UrlRange>();
            // Bytes 0 to 1048575 are the whole 1 MB, matching the Content-Length the stalling
            // server announces.
            ranges.add(new UrlRange("http://localhost:" + media.getLocalPort() + "/media/1001.mp4", 0, 1048575));
            assertTrue(client.startDownload(new QueueItem(id, copy(1001, license).getPath(), "The Long Road Home", null,
                new Intent(), new Intent(), ranges, false)));
            // A non-empty partial copy shows the first 64 KB arrived; the transfer then stalls and
            // stays in the running state.
            waitFor(() -> copy(1001, license).length() > 0);

            Activity downloads = Robolectric.buildActivity(CurDownloadingAct.class).setup().get();
            ListView list = (ListView) downloads.findViewById(R.id.listView);
            waitFor(() -> list.getAdapter().getCount() == 1);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("The Long Road Home", text(row, R.id.title));
            // while its cover loads, the row shows the default image
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.remote_image)).getDrawable()).getBitmap());
            assertEquals(mContext.getString(R.string.download_state_downloading), text(row, R.id.download_status));
            assertEquals(View.VISIBLE, row.findViewById(R.id.progress_bar).getVisibility());

            // The pause is checked on the queue straight away; the main looper is then idled so
            // the rebuilt row shows the new state.
            row.findViewById(R.id.download_button).performClick();
            assertEquals(QueueItem.State.SUSPENDED, client.getQueueItem(id).getState());
            shadowOf(Looper.getMainLooper()).idle();
            View paused = list.getAdapter().getView(0, null, list);
            assertEquals(mContext.getString(R.string.download_state_suspended), text(paused, R.id.download_status));
            // without its length side file the partial copy keeps the item's size: still unfinished
            assertTrue(new File(copy(1001, license).getPath() + ".lenght").delete());
            View unknownLength = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, unknownLength.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.VISIBLE, unknownLength.findViewById(R.id.download_button).getVisibility());
            client.cancelDownload(id);
            client.dissconnect(mContext);
        }
    }

    @Test
    public void twoPickedCopiesAreDeleted() throws Exception {
        // Each copy is written whole, 4096 bytes with a matching length file, under the user
        // licence that grant returns.
        File road = writeCopy(1001, grant(1001, 11));
        File laugh = writeCopy(1002, grant(1002, 11));

        Activity act = Robolectric.buildActivity(DelDownloadedCopiesAct.class).setup().get();
        // Both copies appear in one grid, the one in row 1 of the list.
        GridView grid = waitForGrid(act, 1);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking each cell picks it; both picks are needed for the delete to remove both files.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        // The command bar's first button asks for confirmation in an AlertDialog before anything
        // is deleted.
        act.findViewById(R.id.cmd_bar_btn_1).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mContext.getString(R.string.dialog_delete_file_text), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion reach the list, which then has no rows and shows the empty
        // text.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(road.exists());
        assertFalse(laugh.exists());
        assertEquals(0, ((ListView) act.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void downloadWithoutAStoreAccountMakesItAndGoesOn() throws Exception {
        call(cb -> mGateway.getCatalog(null, cb, mContext)); // the success screen reads the film from it
        // Billing is paid only for this one grant and set back at once, as in grant.
        sServer.setBillingPaid(true);
        ITransaction bought = (ITransaction) call(cb -> mGateway.getPaymentGateway().grantLicense(mUser,
            new String[] {"itemID", "licenseId"}, new String[] {"1001", "11"}, cb, mContext)).getContent();
        sServer.setBillingPaid(false);
        // The extras give the item, the selected licence, the new user licence id and the
        // transaction itself.
        Intent success = new Intent(mContext, DownloadInterfaceAct.class).putExtra("bundle_key_item_id", 1001)
            .putExtra("bundle_key_selected_license_id", 11).putExtra("bundle_key_user_license_id", bought.getUserLicenseId())
            .putExtra("transaction", (Serializable) bought);
        Activity done = Robolectric.buildActivity(DownloadInterfaceAct.class, success).setup().get();
        // the success screen's download: get-file finds no store account for the new user
        waitFor(() -> shadowOf(done).peekNextStartedActivityForResult() != null);
        // The store-account screen is started for a result; it is built from that intent and must
        // finish on its own.
        Intent store = shadowOf(done).getNextStartedActivityForResult().intent;
        assertEquals(CreateHtcVidStAccountAct.class.getName(), store.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(CreateHtcVidStAccountAct.class, store).setup().get();
        waitFor(account::isFinishing);
        // Robolectric doesn't pass results between separately built activities, so the result code
        // is handed back by hand; the download then goes on and its toast appears.
        shadowOf(done).receiveResult(store, shadowOf(account).getResultCode(), null);
        String added = mContext.getString(R.string.download_added_msg);
        waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** Buys or rents the item with the app's grant-license, paid; returns the user licence id. */
    private int grant(int itemId, int licenseId) {
        // Billing is set paid only for the grant and set back in finally, even if the call or the
        // assertion fails.
        sServer.setBillingPaid(true);
        try {
            // Item and licence ids go in as parallel name and value arrays, e.g. itemID=1001 and
            // licenseId=11.
            ITaskResultSummary granted = call(cb -> mGateway.getPaymentGateway().grantLicense(mUser,
                new String[] {"itemID", "licenseId"}, new String[] {"" + itemId, "" + licenseId}, cb, mContext));
            assertEquals(Constants.TaskResult.NO_ERROR, granted.getTaskResult());
            return ((ITransaction) granted.getContent()).getUserLicenseId();
        } catch (Exception e) {
            // Checked exceptions from call are wrapped, so the tests can use grant inside
            // expressions.
            throw new RuntimeException(e);
        } finally {
            sServer.setBillingPaid(false);
        }
    }

    /** Where the app keeps the downloaded copy of the item under the licence. */
    private File copy(int itemId, int license) {
        // The file is named after the item, e.g. 1001.mp4, in the directory the app derives from
        // item, licence and configuration.
        return new File(MiscUtils.getFileDirectory(mContext, itemId, license, Configuration.getConfiguration(mContext)),
            itemId + ".mp4");
    }

    /** A whole downloaded copy: the file and its length side file, as the download manager leaves them. */
    private File writeCopy(int itemId, int license) throws Exception {
        File f = copy(itemId, license);
        f.getParentFile().mkdirs();
        // 4096 zero bytes, plus a side file holding 4096 as text, so the copy reads as complete.
        Files.write(f.toPath(), new byte[4096]);
        Files.write(new File(f.getPath() + ".lenght").toPath(), "4096".getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A client of the download service, started as the app starts it. */
    private DownloadManagerClient connectClient() {
        DownloadManagerClient client = new DownloadManagerClient();
        client.connect(mContext, () -> { }, null);
        // connect leaves a started-service intent, which Robolectric records but does not run; it
        // is passed to onStartCommand by hand with start id 1, and the looper is idled so the
        // client connects before the check.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        mService.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isConnected());
        return client;
    }

    /** A media server that sends the head of a 1 MB file and then nothing more, so the download keeps running. */
    private static ServerSocket stallingMedia() throws Exception {
        // Port 0 picks a free port on the loopback address, with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        List<Socket> open = new ArrayList<Socket>();
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    // Accepted sockets are kept in the list and never closed, so each connection
                    // stays open after the partial body.
                    open.add(s);
                    InputStream in = s.getInputStream();
                    // Reads until four line-end characters in a row, the blank line that ends the
                    // request headers: \r\n\r\n counts 1, 2, 3, 4; any other byte resets the
                    // count, and end of stream (c < 0) sets it to 4.
                    for (int n = 0; n < 4; ) {
                        int c = in.read();
                        n = c == '\r' || c == '\n' ? n + 1 : c < 0 ? 4 : 0;
                    }
                    OutputStream out = s.getOutputStream();
                    // Announces 1048576 bytes but sends only 65536, so the client keeps waiting
                    // for the rest.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1048576\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[65536]);
                    out.flush();
                }
            } catch (Exception e) {
                // closed at the end of the test
            }
        });
        // A daemon thread still blocked in accept cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** The grid of the list's row at position, once the list has more rows than that. */
    private static GridView waitForGrid(Activity act, int position) {
        ListView list = (ListView) act.findViewById(R.id.listView);
        // The adapter may be set late, so it is checked for null first; the count must exceed
        // position for that row to exist.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        View row = list.getAdapter().getView(position, null, list);
        return (GridView) row.findViewById(R.id.grid);
    }

    private static String text(View parent, int id) {
        View v = parent.findViewById(id);
        // Null when the view is missing or not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Line 0 (primary) or 1 (secondary) of a two-line list item. */
    private static String line(View parent, int id, int line) {
        // Child 0 is the primary line and child 1 the secondary line; both are cast to TextView.
        HtcListItem2LineText item = (HtcListItem2LineText) parent.findViewById(id);
        return ((TextView) item.getChildAt(line)).getText().toString();
    }

}

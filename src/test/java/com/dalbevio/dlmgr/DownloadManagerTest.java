/*
 * Drives the download service end to end under Robolectric. Each test builds queue items that
 * point at the local store server, then starts, pauses, cancels or restarts them through the
 * client, and compares the file on disk with the bytes the server serves. Download threads run in
 * real time while the main looper is stepped by hand, so await polls in real time and advances the
 * looper's clock until the listener has recorded the expected event. setUp fakes a connected Wi-Fi
 * network and a mounted card with room, starts the server and binds a fresh service; tearDown
 * restores the retry setting, unbinds and stops the server.
 */
package com.dalbevio.dlmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.dalbevio.dlmgr.component.DownloadHandler;
import com.dalbevio.dlmgr.component.PVWmdrmLicenseGetter;
import com.dalbevio.dlmgr.iface.IDownload;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.dlmgr.queue.UrlRange;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.stubs.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The download manager service jobs, through the app's client (DownloadManagerClient, as
 * DownloadUtil uses it) bound to the real service, against the store server replacement's media.
 * The replacement runs on one free port, so that it can go away and come back at the same address.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * The licence part of every test item's compound id and download folder; assertWhole recovers
     * the item id from the other half of the id.
     */
    private static final int LICENSE = 7;

    private Application app;
    private int port;
    private StoreServer server;
    private ServiceController<DownloadManager> controller;
    private DownloadManagerClient client;
    /**
     * Retry setting read before any test changes it, and written back in tearDown.
     */
    private String retries;
    /**
     * Holds the listener's callbacks as strings such as "finished <id>" or "error <message> <id>",
     * which the tests search; the list is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // downloads need a connected Wi-Fi network and a mounted card with room
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the card path with 1 << 20 (1,048,576) blocks in total, free and available,
        // which is room enough for the test media.
        ShadowStatFs.registerStats("/sdcard", 1 << 20, 1 << 20, 1 << 20);
        // Asks for a free port, then closes the socket so that the server can take it; the port is
        // kept so that a restarted server comes back at the same address.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        startServer();
        bind();
        retries = Config.getConfig(app).getString(DownloadManager.KEY_DM_NUMBER_OR_RETRYS);
    }

    @After
    public void tearDown() throws Exception {
        if (retries != null) {
            Config.getConfig(app).setValue(DownloadManager.KEY_DM_NUMBER_OR_RETRYS, retries);
            unbind();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void filmArrivesWholeWithProgress() throws Exception {
        QueueItem qi = item(1001);
        assertTrue(client.startDownload(qi));
        await("finished", () -> events.contains("finished " + qi.getId()));
        assertWhole(qi);
        // progress is reported at most every 2.5 s; a local download reports its final size
        assertTrue(events.contains("progress " + qi.getId() + " " + media(1001).length));
        // A finished download leaves the queue empty.
        assertEquals(0, client.getDownloadQueue().length);
        // The side file next to the film holds the full length as decimal text.
        assertEquals(String.valueOf(media(1001).length),
                new String(Files.readAllBytes(new File(qi.getFileName() + ".lenght").toPath())));
    }

    @Test
    public void pausedDownloadResumesToWholeFile() throws Exception {
        QueueItem qi = item(1003);
        client.startDownload(qi);
        // Pausing puts the item in SUSPENDED at once; after 500 ms of looper time it is still
        // suspended, and the partial file is no larger than the media.
        assertTrue(client.pauseDownload(qi.getId()));
        assertEquals(QueueItem.State.SUSPENDED, client.getQueueItem(qi.getId()).getState());
        idle(500);
        assertEquals(QueueItem.State.SUSPENDED, client.getQueueItem(qi.getId()).getState());
        assertTrue(new File(qi.getFileName()).length() <= media(1003).length);
        assertFalse(events.contains("finished " + qi.getId()));

        client.startDownload(client.getQueueItem(qi.getId())); // as DownloadUtil does for a queued item
        await("finished", () -> events.contains("finished " + qi.getId()));
        assertWhole(qi);
    }

    @Test
    public void cancelledDownloadIsRemovedWithItsFile() throws Exception {
        QueueItem qi = item(1002);
        client.startDownload(qi);
        // After 500 ms the item is gone from the queue, the deleted callback has fired, and both
        // the partial film and its length file have been removed.
        assertTrue(client.cancelDownload(qi.getId()));
        idle(500);
        assertNull(client.getQueueItem(qi.getId()));
        assertTrue(events.contains("deleted " + qi.getId()));
        assertFalse(events.contains("finished " + qi.getId()));
        assertFalse(new File(qi.getFileName()).exists());
        assertFalse(new File(qi.getFileName() + ".lenght").exists());
    }

    @Test
    public void pauseOrCancelBeforeTheServiceConnectsAnswersFalse() throws Exception {
        // as a screen's pause or cancel button pressed before its client has connected
        DownloadManagerClient early = new DownloadManagerClient();
        long id = item(1001).getId();
        // A client that never connected answers false to all three calls.
        assertFalse(early.pauseDownload(id));
        assertFalse(early.cancelDownload(id));
        assertFalse(early.cancelWithoutDelete(id));
    }

    @Test
    public void downloadFailedWhileServerAwayIsKeptAndResumed() throws Exception {
        // With no retries, the first failed transfer reports http_get_exception and leaves the
        // item SUSPENDED in the queue.
        Config.getConfig(app).setValue(DownloadManager.KEY_DM_NUMBER_OR_RETRYS, "0");
        QueueItem qi = item(1004);
        server.stop();
        client.startDownload(qi);
        await("error", () -> events.contains("error http_get_exception " + qi.getId()));
        assertEquals(QueueItem.State.SUSPENDED, client.getQueueItem(qi.getId()).getState());

        startServer();
        // Starting the stored item again lets the job resume from the restarted server on the same
        // port.
        client.startDownload(client.getQueueItem(qi.getId()));
        await("finished", () -> events.contains("finished " + qi.getId()));
        assertWhole(qi);
    }

    @Test
    public void failedTransferIsRetriedAMinuteLater() throws Exception {
        // With one retry, the failure is held back for a retry instead of being reported as an
        // error.
        Config.getConfig(app).setValue(DownloadManager.KEY_DM_NUMBER_OR_RETRYS, "1");
        QueueItem qi = item(1004);
        server.stop();
        // Taken before the download starts, so any retry the service schedules a minute on lands
        // at or after this time.
        long retryAt = SystemClock.uptimeMillis() + 60000;
        client.startDownload(qi);
        // the failed transfer reaches the service on the main looper, which sets its retry a minute on
        long deadline = System.currentTimeMillis() + 20000;
        // Runs the looper's due work without moving its clock until its latest scheduled task is
        // at least a minute out, which shows that the retry is set.
        while (shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < retryAt) {
            assertTrue("timed out waiting for the retry", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // At 59 s the retry is still pending, so the item stays DOWNLOADING and no error has been
        // reported.
        idle(59000);
        assertEquals(QueueItem.State.DOWNLOADING, client.getQueueItem(qi.getId()).getState());
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("error")));

        startServer();
        // The last second brings the looper to the retry time, with the server running again.
        idle(1000);
        await("finished", () -> events.contains("finished " + qi.getId()));
        assertWhole(qi);
    }

    @Test
    public void oneDownloadAtATimeTheOthersWait() throws Exception {
        QueueItem first = item(3101);
        QueueItem second = item(3102);
        client.startDownload(first);
        client.startDownload(second);
        // Right after both starts, the first item is DOWNLOADING and the second waits as QUEUED.
        assertEquals(QueueItem.State.DOWNLOADING, client.getQueueItem(first.getId()).getState());
        assertEquals(QueueItem.State.QUEUED, client.getQueueItem(second.getId()).getState());
        await("both finished", () -> events.contains("finished " + second.getId()));
        int firstDone = events.indexOf("finished " + first.getId());
        // The first finish must have been recorded, and before the second one.
        assertTrue(0 <= firstDone && firstDone < events.indexOf("finished " + second.getId()));
        assertWhole(first);
        assertWhole(second);
    }

    @Test
    public void downloadingItemAsksForItsLicenceInTheBackground() throws Exception {
        QueueItem qi = item(1001);
        // as get-file leaves it next to the film
        File cmsUrl = new File(qi.getFileName() + ".cmsUrl");
        cmsUrl.getParentFile().mkdirs();
        Files.write(cmsUrl.toPath(), ("https://" + server.getServerUrl() + "/drm/cms/1001").getBytes());
        // A bound socket that is never served: the second range connects to it and gets no answer,
        // so the job stalls.
        try (ServerSocket stalled = new ServerSocket(0)) {
            // the first part arrives, the rest waits on a server that never answers
            qi.getRange().set(0, new UrlRange(url(1001), 0, 99999));
            qi.getRange().add(new UrlRange("http://localhost:" + stalled.getLocalPort() + "/media/1001.eny",
                    100000, media(1001).length - 1));
            client.startDownload(qi);
            await("the first part", () -> new File(qi.getFileName()).length() == 100000);
            // Moves the looper on by one SEND_RECEIVE_BYTES_EVERY period, so any work due within
            // it runs.
            idle(DownloadHandler.SEND_RECEIVE_BYTES_EVERY);
            List<Intent> sent = new ArrayList<Intent>();
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (PVWmdrmLicenseGetter.ACTION.equals(i.getAction())) {
                    sent.add(i);
                }
            }
            // Exactly one licence broadcast, naming the film's file and its compound id.
            assertEquals(1, sent.size());
            assertEquals(qi.getFileName(), sent.get(0).getStringExtra("file"));
            assertEquals(qi.getId(), sent.get(0).getLongExtra("compoundID", -1));
        }
    }

    @Test
    public void queueSurvivesServiceRestart() throws Exception {
        QueueItem qi = item(1001);
        client.startDownload(qi);
        client.pauseDownload(qi.getId());
        // Destroys this service instance while the item is suspended.
        unbind();

        bind(); // a new service instance reads the stored queue
        QueueItem stored = client.getQueueItem(qi.getId());
        assertNotNull(stored);
        assertEquals(QueueItem.State.SUSPENDED, stored.getState());
        assertEquals(qi.getFileName(), stored.getFileName());
        client.startDownload(stored);
        await("finished", () -> events.contains("finished " + qi.getId()));
        assertWhole(qi);
    }

    @Test
    public void downloadWithoutRoomPostsTheLowStorageNotification() throws Exception {
        ShadowStatFs.registerStats("/sdcard", 1 << 20, 1, 1); // one free block, less than the film
        QueueItem qi = item(1001);
        client.startDownload(qi);
        await("error", () -> events.contains("error not_enough_space_to_download " + qi.getId()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's content intent must open LowStorageAct for this queue
        // item.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("com.dalbevio.watch.activity.LowStorageAct", open.getComponent().getClassName());
        assertEquals(qi.getId(), open.getLongExtra("QUEUE_ITEM_ID", -1));
    }

    // ------------------------------------------------------------------ helpers

    private void startServer() throws Exception {
        // The same port is used for both arguments and reused on every restart.
        server = new StoreServer(port, port);
        server.start();
    }

    /** Starts a service instance and connects a client to it the way the app does. */
    private void bind() {
        Intent intent = new Intent(IDownload.class.getCanonicalName());
        controller = Robolectric.buildService(DownloadManager.class, intent).create();
        DownloadManager service = controller.get();
        // Makes bindService on the application hand the client this service's binder for the
        // DownloadManager component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManager.class),
                service.onBind(intent));
        client = new DownloadManagerClient();
        client.connect(app, () -> { }, new Listener());
        // The client's connect starts the service, but Robolectric only records the start, so the
        // test passes the intent to onStartCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service.onStartCommand(started, 0, 1);
        // Delivers the bind callback on the main looper, so that the client counts as connected.
        idle(0);
        assertTrue(client.isConnected());
    }

    private void unbind() {
        // Disconnects the client before destroying the service.
        client.dissconnect(app);
        controller.destroy();
        idle(0);
    }

    /** A queue item as DownloadUtil.startDownload builds it from get-file (its url and range). */
    private QueueItem item(int itemId) throws Exception {
        // Compound id from the item id and LICENSE; the file goes under
        // filesDir/downloads/<item>/7/<item>.eny.
        long id = MiscUtils.getCompoundID(itemId, LICENSE);
        File dir = new File(app.getFilesDir(), "downloads/" + itemId + "/" + LICENSE);
        ArrayList<UrlRange> ranges = new ArrayList<UrlRange>();
        // One range covering the whole file; the end is inclusive, so it is length - 1.
        ranges.add(new UrlRange(url(itemId), 0, media(itemId).length - 1));
        return new QueueItem(id, new File(dir, itemId + ".eny").getPath(), "Film " + itemId, null,
                new Intent(), new Intent(), ranges, false);
    }

    private String url(int itemId) {
        return server.getMediaBaseUrl() + "/media/" + itemId + ".eny";
    }

    /** The media file as the server serves it in one piece. */
    private byte[] media(int itemId) throws Exception {
        // Fetches the media afresh on each call, so the server must be running.
        try (InputStream in = new URL(url(itemId)).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private void assertWhole(QueueItem qi) throws Exception {
        // Takes the upper 32 bits of the compound id as the item id; for the id built from 1001,
        // the file is compared with media(1001).
        int itemId = (int) (qi.getId() >> 32);
        assertArrayEquals(media(itemId), Files.readAllBytes(new File(qi.getFileName()).toPath()));
    }

    /** Runs the main looper's due work after moving its clock on by ms. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the download threads run and their reports reach the service, up to 20 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Real time bounds the wait because download threads run outside the looper; each pass
        // sleeps 10 ms and advances looper time by 100 ms, so 20 s of waiting can move the looper
        // clock up to about 200 s.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle(100);
        }
    }

    private class Listener implements DownloadManagerClient.ServiceCallbacks {
        /**
         * Only the finish, delete, error and progress callbacks are recorded; the rest are
         * ignored.
         */
        public void onEvent(int eventType) {
        }

        public void downloadHasFinished(long itemID) {
            events.add("finished " + itemID);
        }

        public void fileWasDeleted(long itemID) {
            events.add("deleted " + itemID);
        }

        public void onDownloadFinish(long itemID) {
        }

        public void onError(String errmsg, long itemID) {
            events.add("error " + errmsg + " " + itemID);
        }

        public void updateUi() {
        }

        public void updateUserLicenses() {
        }

        public void onProgress(long itemID, long datasetVolume, long downloadedDataVolume) {
            // Records datasetVolume, the total size, not the bytes downloaded so far.
            events.add("progress " + itemID + " " + datasetVolume);
        }
    }
}

/*
 * Drives the app's manifest receivers and related parts through Robolectric broadcasts. These
 * cover the forced-update controller, the network and storage agents, the account-removed cache
 * wipe, the widget content provider, the mini detail in MainActivity and the parental gate.
 * Singletons that keep the first Application are reset by reflection before each test. Broadcasts
 * are only delivered when the main looper is idled, so every send is followed by idle() before
 * asserting. catalog() turns on Wi-Fi, points the app at the StoreServer and downloads its catalog
 * for tests that need item data.
 */
package com.dalbevio.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.SqliteCatalogProvider;
import com.dalbevio.database.tablebuilders.SettingsDataTableBuilder;
import com.dalbevio.dlmgr.component.HandleStorageEject;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.notification.NotificationUtils;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;
import com.dalbevio.sdjcore.recivers.EventReceiver;
import com.dalbevio.sdjcore.recivers.NetworkReceiver;
import com.dalbevio.sdjcore.recivers.StorageReceiver;
import com.dalbevio.watch.dispatcher.GateDispatcher;
import com.dalbevio.watch.dispatcher.ShowParentalDialogAct;
import com.dalbevio.watch.model.AppForceUpdateController;
import com.dalbevio.watch.model.AppForceUpdateController.AppForceUpdateCallback;
import com.dalbevio.watch.model.AppForceUpdateController.AppForceUpdateConfirmResultType;
import com.dalbevio.watch.model.AppForceUpdateController.AppForceUpdateQueryResultType;
import com.dalbevio.watch.utilities.ItemUtils;
import com.dalbevio.watch.view.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Receivers registered in the manifest, the widget's data provider, the parental gate and the mini detail. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the agents, the notification manager and the catalog provider are process singletons holding
        // the first app they saw; each test has a new app, so each starts them afresh
        clear(SqliteCatalogProvider.class, "self");
        clear(NetworkAgent.class, "self");
        clear(StorageAgent.class, "self");
        clear(NotificationUtils.class, "sInstance");
    }

    /**
     * The null target works only for static fields. A renamed field throws NoSuchFieldException,
     * which fails setUp.
     */
    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, including pending broadcast deliveries
        // and handler messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(boolean connected) {
        // One NetworkInfo serves both states. When connected, it becomes the active network. When
        // disconnected, the active network is null, while the TYPE_WIFI entry still reports a
        // disconnected Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    /** The store server replacement's catalog, downloaded by the app. */
    private void catalog() throws Exception {
        // Wi-Fi is reported connected before the download is requested.
        wifi(true);
        TestServer.start();
        TestServer.pointApp(app);
        // The user is passed as null; the download is still expected to succeed.
        assertEquals(TaskResult.NO_ERROR, TestServer.call(cb -> Gateway.getInstance(app).getCatalog(null, cb, app)).getTaskResult());
        // Idling delivers whatever the download posted to the main thread, such as the
        // catalog-change event the widget test looks for.
        idle();
    }

    @Test
    public void forcedUpdateBroadcastReachesControllerAndStays() {
        // Query and confirm results share one list in arrival order: the query after the
        // broadcast, the query after queryAppUpdateInfo, then the confirm.
        final List<Object> results = new ArrayList<Object>();
        AppForceUpdateCallback callback = new AppForceUpdateCallback() {
            public void onAppForceUpdateQuery(AppForceUpdateQueryResultType type) {
                results.add(type);
            }

            public void onAppForceUpdateConfirm(AppForceUpdateConfirmResultType type) {
                results.add(type);
            }

            public void onNeedToQueryUpdateInfo() {
            }
        };
        // The callback is registered statically, so it is removed in finally to keep it from
        // reaching later tests.
        AppForceUpdateController.registerAppForceUpdateCallback(callback);
        try {
            // the updater's answer: a mandatory update of this app
            app.sendBroadcast(new Intent("com.htc.checkin.APP_UPDATE")
                    .putExtra("Detail", "{\"apps\":[\"" + app.getPackageName() + "\"]}").putExtra("optional", "false"));
            idle();
            assertEquals(AppForceUpdateQueryResultType.NEED_UPDATE, results.get(0));

            // it stays in force: asking again answers from the kept update without a new query
            AppForceUpdateController.queryAppUpdateInfo(app);
            assertEquals(AppForceUpdateQueryResultType.NEED_UPDATE, results.get(1));
            // Every broadcast sent so far is checked, so any request for individual update
            // settings during the second query would fail the test.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                assertFalse("com.htc.updater.FOTA_SETTING_INDIVIDUAL".equals(sent.getAction()));
            }
            // and the update request goes to the updater, marked as handled by this app
            AppForceUpdateController.sendUpdateRequest(app);
            // The update request is the most recent broadcast sent.
            Intent request = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            // The request names its component, so it is addressed to the updater package
            // explicitly.
            assertEquals("com.android.updater", request.getComponent().getPackageName());
            assertTrue(request.getBooleanExtra("has_handle_by_watch", false));

            // The run-update broadcast produces the third result, a confirm.
            app.sendBroadcast(new Intent("com.htc.checkin.APP_RUNUPDATE"));
            idle();
            assertEquals(AppForceUpdateConfirmResultType.CONFIRM_UPDATE, results.get(2));
        } finally {
            AppForceUpdateController.unregisterAppForceUpdateCallback(callback);
        }
    }

    @Test
    public void networkChangeReachesAgentListeners() {
        // Starting disconnected makes the agent's first reading NONE, so the later change to Wi-Fi
        // is observable.
        wifi(false);
        NetworkAgent agent = NetworkAgent.getAgent(app);
        agent.startListening();
        final List<Integer> got = new ArrayList<Integer>();
        // The Handler's callback records msg.what, which carries the receiver's event code.
        agent.registerListener(new Handler(Looper.getMainLooper(), msg -> got.add(msg.what)));
        assertEquals(NetworkAgent.NetworkType.NETWORK_TYPE_NONE, agent.getNetworkType());

        wifi(true);
        // Only the broadcast makes the app re-read connectivity; changing the shadow state alone
        // is not asserted to be seen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(got.contains(NetworkReceiver.BROADCAST_NETWORK));
        assertEquals(NetworkAgent.NetworkType.NETWORK_TYPE_WIFI, agent.getNetworkType());
        assertTrue(agent.isConnected());
    }

    @Test
    public void storageEjectReachesAgentAndClearsNotifications() {
        // The storage is mounted first, so the agent starts with the SD card available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageAgent agent = StorageAgent.getAgent(app);
        agent.startListening();
        final List<Integer> got = new ArrayList<Integer>();
        // Storage events arrive in msg.arg1, not in msg.what as the network events do.
        agent.registerListener(new Handler(Looper.getMainLooper(), msg -> got.add(msg.arg1)));
        assertTrue(agent.isSdCardAvailable());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted so the eject handler has something to clear.
        nm.notify(1, new Notification.Builder(app).setContentTitle("downloading").build());

        Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard"));
        app.sendBroadcast(eject);
        idle();
        assertEquals(StorageReceiver.SD_CARD_REMOVED, (int) got.get(0));
        assertFalse(agent.isSdCardAvailable());
        // the manifest sends it to HandleStorageEject too (Robolectric delivers to manifest receivers by
        // action alone, so an intent with data does not reach them: delivered here as the system would)
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(eject, 0);
        // The manifest lookup confirms HandleStorageEject is registered for the eject intent
        // before it is called directly.
        assertEquals(HandleStorageEject.class.getName(), receivers.get(0).activityInfo.name);
        new HandleStorageEject().onReceive(app, eject);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void accountRemovedBroadcastEmptiesTheCache() throws Exception {
        // The cache provider is a singleton too, so it is reset here before this test uses it.
        clear(CacheContentProvider.class, "self");
        CacheContentProvider cache = CacheContentProvider.getInstance(app);
        ContentValues row = new ContentValues();
        row.put("name", "lastUser");
        row.put("value", "viewer@example.com");
        // The row goes in under the settings URI with id "1"; a non-null result means the insert
        // succeeded.
        assertTrue(cache.insert(Uri.withAppendedPath(SettingsDataTableBuilder.CONTENT_URI, "1"), row) != null);

        app.sendBroadcast(new Intent("com.dalbevio.watch.ACCOUNT_REMOVED"));
        idle();
        try (Cursor c = cache.query(SettingsDataTableBuilder.CONTENT_URI, null, null, null, null)) {
            // The broadcast must leave the settings table with no rows at all.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void catalogEventNotifiesWidgetAndProviderServesRecommended() throws Exception {
        catalog(); // the download announces CATALOG_CHANGED
        ContentResolver resolver = app.getContentResolver();
        // getNotifiedUris records every notifyChange, so anyMatch is used because other URIs may
        // be notified as well.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.toString().equals("content://com.dalbevio.watchapp.widget/updateRecommended")));

        // USER_LICENSES_CHANGED has to be followed by an idle before the My Library URI shows as
        // notified.
        EventReceiver.sendBroadcast(app, EventReceiver.Action.USER_LICENSES_CHANGED, null);
        idle();
        assertTrue(shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.toString().equals("content://com.dalbevio.watchapp.widget/updateMyLibrary")));

        // the store's Recommended zone (the catalog's PROMOTION group)
        List<String> titles = new ArrayList<String>();
        // Column 0 is read as the item id and "title" by name. Both PROMOTION items come back in
        // order, 1001 and then 1002.
        try (Cursor c = resolver.query(Uri.parse("content://com.dalbevio.watchapp.widget/recommended"), null, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0) + " " + c.getString(c.getColumnIndex("title")));
            }
        }
        assertEquals(Arrays.asList("1001 The Long Road Home", "1002 Laugh Track"), titles);

        try (Cursor c = resolver.query(Uri.parse("content://com.dalbevio.watchapp.widget/config"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // catalogVersion carries the current catalog's file name, which begins with
            // "catalog_".
            assertTrue(c.getString(c.getColumnIndex("catalogVersion")).startsWith("catalog_"));
        }
    }

    @Test
    public void showDetailOpensMiniDetailBesideTheList() throws Exception {
        catalog();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The detail for item 1003 opens in the view with id MAIN_ID + 1 beside the list.
        ItemUtils.showDetail(activity, 1003);
        idle();
        // The detail fills in asynchronously. The loop allows up to 20 s of real time, idling the
        // main looper and sleeping 10 ms per round.
        long deadline = System.currentTimeMillis() + 20000;
        // The title is searched for inside the MAIN_ID + 1 container, so a title view in the list
        // is not matched. That container must already exist after the first idle.
        TextView title = activity.findViewById(MainActivity.MAIN_ID + 1).findViewById(R.id.title);
        while (title.getText().length() == 0) {
            assertTrue("no detail within 20 s", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
        assertEquals("Iron Harbour", title.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text)).getText().toString().startsWith("A dock worker"));
    }

    /**
     * Builds the extras GateDispatcher reads: item id, certificate, category and item type.
     */
    private Intent detail(int itemId, String certificate) {
        return new Intent().putExtra("KEY_ITEM_ID", itemId).putExtra("KEY_ITEM_CERTIFICATE", certificate)
                .putExtra("KEY_ITEM_CATEGORY", "film").putExtra("item_type", "video");
    }

    @Test
    public void parentalGateExplainsTitlesAboveTheAllowedLevelOnly() throws Exception {
        catalog();
        PreferenceUtils.setParentalControlsCertificateGroupId(app, "2"); // the seed's "Children": U, PG
        PreferenceUtils.setParentalControlsUserExplanation(app, "<b>Children</b>: titles rated U,PG are shown.");

        // Only create is run. GateDispatcher starts its next activity during onCreate, and
        // getNextStartedActivity captures that start.
        Robolectric.buildActivity(GateDispatcher.class, detail(1003, "15")).create(); // Iron Harbour, 15
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowParentalDialogAct.class.getName(), shown.getComponent().getClassName());
        // The dialog activity is built from the captured intent, so it receives the same extras
        // the gate passed on.
        Robolectric.buildActivity(ShowParentalDialogAct.class, shown).create();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The stored explanation is HTML, and the dialog shows it as plain text: "<b>Children</b>:
        // …" displays as "Children: …".
        assertEquals("Children: titles rated U,PG are shown.", shadowOf(dialog).getMessage().toString());

        // A U certificate is inside group 2, so the gate goes straight to FilmCarouselAct and
        // passes item id 1004 through unchanged.
        Robolectric.buildActivity(GateDispatcher.class, detail(1004, "U")).create(); // Paper Kites, U
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dalbevio.watch.activity.FilmCarouselAct", next.getComponent().getClassName());
        assertEquals(1004, next.getIntExtra("KEY_ITEM_ID", -1));
    }
}

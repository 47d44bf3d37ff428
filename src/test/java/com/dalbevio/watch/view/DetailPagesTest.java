/*
 * Opens the film, season and episode activities under Robolectric with an item id extra, and reads
 * what their detail lists and carousel tabs show, using a StoreServer reached through TestServer.
 * Before each test, the catalog is loaded through the gateway, and the download manager service is
 * created by hand and registered for bindService, because the pages bind to it. Lists fill
 * asynchronously, so the helpers poll with waitFor until an adapter has the row or count they
 * need, then build rows through the adapter instead of reading drawn children. The buy and
 * download tests first give a fixed user a licence while billing is briefly marked paid. They then
 * set the network state through the connectivity shadow and a broadcast before opening the page.
 */
package com.dalbevio.watch.view;

import static com.dalbevio.watch.TestServer.call;
import static com.dalbevio.watch.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.fragment.widget.CarouselHost;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.dlmgr.iface.IDownload;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.watch.R;
import com.dalbevio.watch.TestServer;
import com.dalbevio.watch.activity.EpisodeCarouselAct;
import com.dalbevio.watch.activity.FilmCarouselAct;
import com.dalbevio.watch.activity.PaymentAct;
import com.dalbevio.watch.activity.SeasonCarouselAct;
import com.dalbevio.watch.model.CarouselFgmHelper;
import com.dalbevio.watch.model.DualPanelCarouselFgmHelper;
import com.dalbevio.stubs.server.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * The film, season and episode pages opened through their activities, against the store server
 * replacement: what they show from the catalog, buying from the film page, and the page without
 * a network.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    /**
     * One fixed user for every test; register's result is never checked, because each test that
     * owns a film registers the same name again.
     */
    private static final String USER = "detail-pages@example.com";

    private Context mContext;
    private IGateway mGateway;

    @Before
    public void loadCatalog() throws Exception {
        TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // the network agent is a process-wide singleton: each test's application gets its own
        Field agent = NetworkAgent.class.getDeclaredField("self");
        agent.setAccessible(true);
        agent.set(null, null);
        // The agent's handler has to be on the main looper, so the connectivity broadcasts in
        // later tests reach it when that looper is idled.
        NetworkAgent.getAgent(mContext); // made here, so its handler is on the main looper
        TestServer.pointApp(mContext);
        mGateway = Gateway.getInstance(mContext);
        // Settings, territory and catalog are fetched in this order; only the catalog's result is
        // asserted.
        call(cb -> mGateway.getApplicationRemoteSettings(null, Configuration.getInstance(mContext), cb, mContext));
        call(cb -> mGateway.getTerritory(null, cb, mContext));
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.getCatalog(null, cb, mContext)).getTaskResult());

        // the pages bind the download manager service, which takes the card's state when it starts
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers /sdcard with 1 << 20 (1048576) total, free and available blocks, so the
        // service sees a mounted card with room.
        ShadowStatFs.registerStats("/sdcard", 1 << 20, 1 << 20, 1 << 20);
        Intent intent = new Intent(IDownload.class.getCanonicalName());
        // The service is built from the IDownload action intent, and its binder is handed to the
        // application shadow, so binding to DownloadManager's component returns this instance.
        DownloadManager service = Robolectric.buildService(DownloadManager.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(mContext, DownloadManager.class), service.onBind(intent));
    }

    @Test
    public void filmPageShowsTheCatalogItemAndBuyLeadsToPayment() {
        Activity act = open(FilmCarouselAct.class, 1001);
        // Row 0 is built by the adapter; waiting for the title makes sure the catalog data has
        // reached the list.
        View info = waitForRow(act, 0, row -> "The Long Road Home".equals(text(row, R.id.detail_tv_title)));
        // the info row the list draws shows the release year
        View drawn = ((ListView) act.findViewById(R.id.my_movie_detail)).getChildAt(0);
        assertEquals(View.VISIBLE, drawn.findViewById(R.id.detail_tv_release).getVisibility());

        assertEquals(View.VISIBLE, info.findViewById(R.id.detail_bt_buy).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.detail_bt_rent).getVisibility());
        // The buy button's license_type text and the rent button's license_button text are
        // separate child views inside each licence button.
        assertEquals("Buy", text(info.findViewById(R.id.detail_bt_buy), R.id.license_type));
        String rentPrice = text(info.findViewById(R.id.detail_bt_rent), R.id.license_button);
        // The message carries the actual text, so a failure shows which price the page rendered.
        assertTrue("rent price: " + rentPrice, rentPrice.contains("3.99"));
        String synopsis = text(row(act, 1), R.id.detail_tv_synopsis_content);
        assertTrue(synopsis.startsWith("A father and daughter drive"));
        assertTrue(synopsis, synopsis.endsWith(" Harbour Pictures")); // the item's provider (video store)
        assertEquals("Ann Miller, Tom Hale", text(row(act, 2), R.id.detail_tv_cast_content));
        assertEquals("Rita Moss", text(row(act, 3), R.id.detail_tv_director_content));

        // The click goes to the inner license_button view, not to the outer buy button.
        info.findViewById(R.id.detail_bt_buy).findViewById(R.id.license_button).performClick();
        // getNextStartedActivity returns the intent the page sent, without running PaymentAct.
        Intent payment = shadowOf(act).getNextStartedActivity();
        assertNotNull(payment);
        assertEquals(PaymentAct.class.getName(), payment.getComponent().getClassName());
        assertEquals(1001, payment.getIntExtra("bundle_key_item_id", -1));
        // 11 is the licence the page picked from the buy button of item 1001.
        assertEquals(11, payment.getIntExtra("bundle_key_selected_license_id", -1));
        assertEquals("The Long Road Home", ((Item) payment.getSerializableExtra("KEY_BUNDLE_ITEM")).getTitle());
    }

    @Test
    public void seasonPageShowsDetailEpisodesAndRelatedSeasons() {
        Activity act = open(SeasonCarouselAct.class, 3100);
        View info = waitForRow(act, 0, row -> "Harbour Lights: Season 1".equals(text(row, R.id.detail_tv_title)));
        assertEquals("Episodes 2", text(info, R.id.detail_tv_episodes));

        CarouselHost host = carousel(act).getCarouselHost();
        // Tabs are switched by tag; the tab's list then fills asynchronously, so waitForList waits
        // for exactly 2 rows.
        host.setCurrentTabByTag("Season_Episode");
        ListView episodes = waitForList(act, 2);
        // Rows are built through the adapter with no convert view, so the order checked is the
        // adapter's: The Storm first, then Arrival.
        assertEquals("The Storm", text(episodes.getAdapter().getView(0, null, episodes), R.id.episode_title));
        assertEquals("Arrival", text(episodes.getAdapter().getView(1, null, episodes), R.id.episode_title));

        host.setCurrentTabByTag("Season_Related");
        ListView related = waitForList(act, 1);
        // The related season's title is the first child of the two-line item found under
        // R.id.text.
        HtcListItem2LineText title = (HtcListItem2LineText) related.getAdapter().getView(0, null, related)
            .findViewById(R.id.text);
        assertEquals("Harbour Lights: Season 2", ((TextView) title.getChildAt(0)).getText().toString());
    }

    @Test
    public void episodePageShowsTheEpisodeAndItsSeason() {
        Activity act = open(EpisodeCarouselAct.class, 3101);
        waitForRow(act, 0, row -> "Arrival".equals(text(row, R.id.detail_tv_title)));
        // Row 1 is waited on twice: first until the parent button exists, then until a freshly
        // built row carries the season title on it.
        View parent = waitForRow(act, 1, row -> row.findViewById(R.id.detail_bt_parent) != null);
        waitFor(() -> "Harbour Lights: Season 1".equals(text(row(act, 1), R.id.detail_bt_parent)));
        assertNotNull(parent);
    }

    @Test
    public void downloadWithoutNetworkOffersTheWifiSettings() throws Exception {
        ownFilm("1002");

        // then no network
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and Wi-Fi off, then the connectivity broadcast, which NetworkAgent
        // handles once the main looper is idled.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The agent must already report no connection before the page opens, so the page starts in
        // the offline state.
        assertTrue(!NetworkAgent.getAgent(mContext).isConnected());

        Activity act = open(FilmCarouselAct.class, 1002);
        // DETAIL_BTN_DOWNLOAD is a constant from DualPanelCarouselFgmHelper, not an R.id, and is
        // looked up inside video_layout.
        View download = act.findViewById(R.id.video_layout).findViewById(DualPanelCarouselFgmHelper.DETAIL_BTN_DOWNLOAD);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mContext.getString(R.string.dialog_no_network),
            shadowOf((AlertDialog) dialog).getMessage().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent wifi = shadowOf(act).getNextStartedActivity();
        assertNotNull(wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
    }

    @Test
    public void downloadButtonQueuesTheFilm() throws Exception {
        ownFilm("1001");
        // Wi-Fi; no download slot, so the film stays queued
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi network made with the shadow, followed by the broadcast so
        // NetworkAgent picks it up.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A limit of 0 simultaneous downloads leaves the film in the queue, so the state shown is
        // queued and stays that way while it is polled.
        Config.getConfig(mContext).setValue(DownloadManager.KEY_DM_MAX_SIMULTANOUS_DOWNLOADS, "0");

        Activity act = open(FilmCarouselAct.class, 1001);
        View download = act.findViewById(R.id.video_layout).findViewById(DualPanelCarouselFgmHelper.DETAIL_BTN_DOWNLOAD);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        TextView state = (TextView) act.findViewById(R.id.Center_Progress_Text);
        waitFor(() -> state.isShown() && mContext.getString(R.string.download_state_queued).equals(state.getText().toString()));
        // Puts the limit back to 1 once the queued state has been seen.
        Config.getConfig(mContext).setValue(DownloadManager.KEY_DM_MAX_SIMULTANOUS_DOWNLOADS, "1");
    }

    // ---- helpers ----

    /** A signed-in user (an account of this class's own) who owns the film, with the licences read once while online. */
    private void ownFilm(String itemId) throws Exception {
        call(cb -> mGateway.register(USER, "secret123", cb, mContext));
        assertEquals(Constants.TaskResult.NO_ERROR,
            call(cb -> mGateway.login(USER, "secret123", cb, mContext)).getTaskResult());
        // If login left no user id stored, the fixed name is set, so the calls below always have a
        // user.
        if (AccountPreferenceUtils.getUserId(mContext) == null) {
            AccountPreferenceUtils.setUserId(mContext, USER);
        }
        String user = AccountPreferenceUtils.getUserId(mContext);
        call(cb -> mGateway.createContentAccount(user, "US", cb, mContext)); // the store account get-file wants
        // Returns the StoreServer whose billing flag is switched on around the grant; finally
        // resets it even when the grant fails.
        StoreServer server = TestServer.start();
        server.setBillingPaid(true);
        try {
            assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.getPaymentGateway().grantLicense(user,
                new String[] {"itemID", "licenseId"}, new String[] {itemId, "11"}, cb, mContext)).getTaskResult());
        } finally {
            server.setBillingPaid(false);
        }
        // Reading the licence presentations once while online stores them, so the offline download
        // test still sees the film as owned.
        call(cb -> mGateway.getUserDataGateway().getUserLicensePresentations(user, false, null, cb, mContext));
    }

    private Activity open(Class<? extends Activity> page, int itemId) {
        Intent intent = new Intent(mContext, page).putExtra("KEY_ITEM_ID", itemId);
        // setup takes the activity through create to visible, so the page has begun loading when
        // this returns.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static CarouselFgmHelper carousel(Activity act) {
        Fragment fgm = act.getFragmentManager().findFragmentById(R.id.carousel_layout);
        // The fragment in carousel_layout, cast to CarouselFgmHelper to reach its carousel host.
        return (CarouselFgmHelper) fgm;
    }

    /** Row position of the detail tab's list, made by its adapter. */
    private static View row(Activity act, int position) {
        ListView list = (ListView) act.findViewById(R.id.my_movie_detail);
        // Null while the list, its adapter or enough rows are missing, which lets waitForRow poll
        // without throwing.
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= position) {
            return null;
        }
        // Builds a new view for the position on every call, with no convert view, so it is not the
        // row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private interface RowCheck {
        /**
         * Gets the built row, so a check can read any view inside it.
         */
        boolean ok(View row);
    }

    private static View waitForRow(Activity act, int position, RowCheck check) {
        waitFor(() -> {
            View row = row(act, position);
            return row != null && check.ok(row);
        });
        // The row is built again after the wait, so the view returned is a fresh one, not the one
        // that passed the check.
        return row(act, position);
    }

    /** The list of the tab in front, once it has count rows. */
    private static ListView waitForList(Activity act, int count) {
        // One-element array so the lambda can pass the last list it saw back out.
        final ListView[] found = new ListView[1];
        waitFor(() -> {
            // Looks up listView inside tabcontent; a hidden list counts as not ready, so the list
            // of a tab no longer in front is not taken.
            View list = act.findViewById(android.R.id.tabcontent).findViewById(R.id.listView);
            found[0] = (ListView) list;
            Adapter adapter = list != null && list.isShown() ? ((ListView) list).getAdapter() : null;
            // Needs exactly count rows, not at least count.
            return adapter != null && adapter.getCount() == count;
        });
        return found[0];
    }

    private static String text(View parent, int id) {
        View v = parent == null ? null : parent.findViewById(id);
        // Null when the parent or view is missing or the view is not a TextView, so callers
        // compare by calling equals on a constant.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

}

/*
 * Drives the app's DRM and player classes under Robolectric against a StoreServer that is started
 * once and kept in a static field across tests. Each DRM test first buys a film through the
 * gateway's own calls (buyFilm) and has get-file store it with its licence side files
 * (storedFilm). It then wraps the film in a DxDRMManager whose handler messages collect in
 * mCallbacks, so the test can read which callback codes the manager posted after its dialogs were
 * answered. Work is posted to the main looper, so each step that posts is followed by idling that
 * looper or by a waitFor on a condition. The last two tests check the plain trailer path and the
 * reset of the licence store.
 */
package com.dalbevio.watch.player;

import static com.dalbevio.watch.TestServer.call;
import static com.dalbevio.watch.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.downloadmanager.component.PVWmdrmLicenseGetter;
import com.dalbevio.stubs.server.StoreServer;
import com.dalbevio.watch.R;
import com.dalbevio.watch.TestServer;
import com.dalbevio.watch.player.DRM.DxDRMManager;
import com.dalbevio.watch.player.DRM.PlayReadyLicenseGetter;
import com.dalbevio.watch.utilities.DxDRMHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import com.dalbevio.watch.player.api.WatchPlayerListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Playing bought films and trailers, asking for, activating and resetting licences, through the
 * app's own player and DRM classes. Films are bought with the app's own calls and stored where
 * get-file puts them. The licence-server stand-in refuses every licence request and the device's
 * DRM core (ShadowDxDrmCoreJNI) holds no rights, so no film here gets any.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Started by the first setUp and reused by every later test, since it is static and never
     * stopped; each new application's configuration is pointed at it again in setUp.
     */
    private static StoreServer sServer;

    private Context mContext;
    private String mUser;
    /**
     * Every msg.what the DxDRMManager sends to mHost, in arrival order; each test instance has its
     * own list, so assertions can compare the whole sequence.
     */
    private final List<Integer> mCallbacks = new ArrayList<Integer>();
    /**
     * Main-looper handler given to each DxDRMManager; its messages only arrive when the main
     * looper is idled or waited on.
     */
    private final Handler mHost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            mCallbacks.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Granted on the fresh application each test gets, before any gateway call runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        if (sServer == null) {
            sServer = TestServer.startOwn();
        }
        // pointApp returns the app configuration aimed at sServer; the download dir is set on that
        // same object, so get-file in storedFilm places films under the app's data dir.
        IConfiguration config = TestServer.pointApp(mContext, sServer);
        // the player takes a local path with "sdcard" in it for a downloaded copy
        config.setValue("KEY_DOWNLOAD_FILES_DIR", new File(mContext.getApplicationInfo().dataDir, "sdcard/downloads").getPath());
    }

    @Test
    public void aBoughtFilmsPlayEndsInTheLicenceFailureDialog() throws Exception {
        // Item 1002 bought with licence 11; the returned user licence id keys both the stored file
        // and the DRM lookup.
        int userLicense = buyFilm(1002, 11);
        String film = storedFilm(1002, userLicense);
        DxDRMManager drm = manager(film, userLicense);

        // no rights: the play asks for the licence the store names, which the licence-server stand-in refuses
        assertNull(drm.getFusePath());
        // waitFor polls until the latest AlertDialog has this title, because the licence request
        // and its refusal happen asynchronously.
        waitForDialog(R.string.player_license_acquire_failed);
        // Pressing the positive button dismisses the failure dialog; idling the looper then
        // delivers the manager's callback to mHost.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // once: no licence file kept to import again, no retry
        assertEquals(Arrays.asList(DxDRMManager.HANDLER_CB_CANCEL), mCallbacks);
        assertFalse(new File(film + ".cms").exists());
    }

    @Test
    public void aRentalsFirstPlayAsksThenItsLicenceIsRefused() throws Exception {
        // Item 1003 with licence 12 is the rental, so the first play shows the activation prompt
        // before any licence request is made.
        int userLicense = buyFilm(1003, 12);
        String film = storedFilm(1003, userLicense);
        DxDRMManager drm = manager(film, userLicense);

        assertNull(drm.getFusePath());
        waitForDialog(R.string.drm_activate_rental_title);
        // Accepting the activation prompt sends the licence request, which is refused and followed
        // by the failure dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(R.string.player_license_acquire_failed);

        // the store has not started the rental
        call(cb -> Gateway.getInstance(mContext).getUserDataGateway().updateUserLicenses(mUser, cb, mContext));
        // Read from the local licence data just refreshed from the store, so the pending state
        // reflects the store rather than a value cached before the play.
        assertEquals(IUserLicense.LicenseCode.pending, PlayReadyLicenseGetter.getUserLicense(mContext, userLicense).getState());
    }

    @Test
    public void theBackgroundReceiversLicenceRequestIsRefused() throws Exception {
        int userLicense = buyFilm(1003, 11);
        String film = storedFilm(1003, userLicense);
        // The licence URL the store named, which get-file writes beside the film as film +
        // ".cmsUrl"; the assertions below show it is the key PlayReadyLicenseGetter uses for
        // running acquisitions.
        String cmsUrl = MiscUtils.readStringFromFile(new File(film + ".cmsUrl"));
        // The map of running acquisitions is a static field, so field.get(null) reads it once it
        // has been made accessible.
        Field field = PlayReadyLicenseGetter.class.getDeclaredField("mCurrentlyRunningAcquisitions");
        field.setAccessible(true);
        Hashtable<?, ?> running = (Hashtable<?, ?>) field.get(null);

        // as the download manager sends it part way through the download; held here until the receiver has started it
        synchronized (running) {
            new PVWmdrmLicenseGetter(film, cmsUrl, MiscUtils.getCompoundID(1003, userLicense), mContext);
            shadowOf(Looper.getMainLooper()).idle();
            // Checked while the map's lock is still held, so the refused request cannot remove its
            // entry before this check sees it.
            assertTrue(running.containsKey(cmsUrl));
        }
        // a refused background request is dropped; the film has no rights
        waitFor(() -> !running.containsKey(cmsUrl));
        // play() asks DxDRMHelper for a fuse path directly, without DxDRMManager or its dialogs,
        // so the result code alone shows the film's rights.
        assertEquals(DxDRMHelper.DRM_LICENSE_INVALIDATE, play(film).RESULT);
    }

    @Test
    public void aTrailerPlaysWithoutDrm() throws Exception {
        // A trailer URL under the server's media base, played with no user licence.
        String trailer = sServer.getMediaBaseUrl() + "/trailer.mp4";
        // The player's mUri is the exact string passed in, so an http path goes to playback with
        // no DRM or fuse path.
        assertEquals(trailer, playerUri(startPlayer(trailer)));
    }

    @Test
    public void theLicenceStoreIsReset() throws Exception {
        // Built from a throwaway activity and mHost with no PlayerData; the toast and callback
        // from removeLicenseStorage only show up after the looper is idled.
        new DxDRMManager(Robolectric.buildActivity(Activity.class).setup().get(), mHost).removeLicenseStorage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mContext.getString(R.string.player_DRM_store_removed), ShadowToast.getTextOfLatestToast());
        // Exactly one TRY_AGAIN message; any extra callback fails the list comparison.
        assertEquals(Arrays.asList(DxDRMManager.HANDLER_CB_TRY_AGAIN), mCallbacks);
    }

    // ---- helpers ----

    /** Signs a new user in and buys the film with the app's own calls (billing set paid by the test); the user licence id. */
    private int buyFilm(int itemId, int licenseId) throws Exception {
        com.dalbevio.gateway.interfaces.IGateway gateway = Gateway.getInstance(mContext);
        com.dalbevio.engine.authenticator.WatchAuthenticator auth = com.dalbevio.engine.authenticator.WatchAuthenticator.getInstance(mContext);
        // The singleton authenticator is given the AccountManager of this test's application by
        // reflection before resetAccount clears the account.
        Field accounts = com.dalbevio.engine.authenticator.WatchAuthenticator.class.getDeclaredField("mAccountManager");
        accounts.setAccessible(true);
        accounts.set(auth, android.accounts.AccountManager.get(mContext));
        auth.resetAccount();
        // nanoTime makes each user name unique, so register never meets an account left on the
        // shared server by an earlier test; mUser keeps the name for storedFilm and the rental
        // test.
        String user = mUser = "player" + System.nanoTime() + "@example.com";
        // Remote settings and territory are fetched, in this order, before register, login and
        // creating the content account.
        call(cb -> gateway.getApplicationRemoteSettings(null, Configuration.getInstance(mContext), cb, mContext));
        call(cb -> gateway.getTerritory(null, cb, mContext));
        call(cb -> gateway.register(user, "secret123", cb, mContext));
        call(cb -> gateway.login(user, "secret123", cb, mContext));
        call(cb -> gateway.createContentAccount(user, "US", cb, mContext)); // the store account get-file wants
        // Billing is marked paid only around the grant and reset in finally, so a failed grant
        // never leaves later tests buying for free.
        sServer.setBillingPaid(true);
        try {
            com.dalbevio.engine.utils.ITaskResultSummary granted = call(cb -> gateway.getPaymentGateway().grantLicense(user,
                new String[] {"itemID", "licenseId"}, new String[] {"" + itemId, "" + licenseId}, cb, mContext));
            // Refreshing the user's licences after the grant makes the new licence known locally
            // before get-file and DxDRMManager look it up.
            call(cb -> gateway.getUserDataGateway().updateUserLicenses(user, cb, mContext));
            // The grant's content is the transaction; its user licence id, not the licenseId
            // passed in, is what the tests use from here on.
            return ((com.dalbevio.engine.interfaces.datatypes.ITransaction) granted.getContent()).getUserLicenseId();
        } finally {
            sServer.setBillingPaid(false);
        }
    }

    /** The player as the detail page starts it: on screen, with the page as its listener; waits until it plays. */
    private WatchVideoFgm startPlayer(String path) {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        WatchVideoFgm player = new WatchVideoFgm();
        act.getFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        // A dynamic proxy answers every listener call: onBeforePlay allows local play, other
        // boolean methods return true and everything else returns null.
        player.setWatchPlayerListener((WatchPlayerListener) java.lang.reflect.Proxy.newProxyInstance(
            WatchPlayerListener.class.getClassLoader(), new Class<?>[] {WatchPlayerListener.class},
            (proxy, method, args) -> method.getName().equals("onBeforePlay") ? WatchPlayerListener.PLAY_PRECHECK.ALLOW_LOCAL_PLAY
                : method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        Bundle b = new Bundle();
        b.putString(WatchVideoFgm.BUNDLE_FILENAME, path);
        // -1 as the licence id, since no user licence goes with the trailer.
        b.putInt(WatchVideoFgm.BUNDLE_LICENSEID, -1);
        b.putInt(WatchVideoFgm.BUNDLE_ITEMID, 1001);
        player.start(b);
        // Polls until getState() returns 2, the value this helper waits on as playing.
        waitFor(() -> player.getState() == 2);
        return player;
    }

    private static String playerUri(WatchVideoFgm player) throws Exception {
        // mUri is declared on WatchVideoFgm's superclass, so getDeclaredField must be called on
        // getSuperclass; String.valueOf turns a null into "null".
        Field uri = player.getClass().getSuperclass().getDeclaredField("mUri");
        uri.setAccessible(true);
        return String.valueOf(uri.get(player));
    }

    /** The film as the app stores it from get-file (with the licence side files the store names), and its downloaded bytes. */
    private String storedFilm(int itemId, int userLicense) throws Exception {
        IFile file = (IFile) call(cb -> Gateway.getInstance(mContext).getUserDataGateway()
            .getFile(mUser, itemId, userLicense, null, cb, mContext)).getContent();
        // Writes 4096 zero bytes at the path get-file chose, so a file exists where the DRM calls
        // look for it.
        Files.write(new File(file.getFilePath()).toPath(), new byte[4096]);
        return file.getFilePath();
    }

    private DxDRMManager manager(String film, int userLicense) {
        PlayerData data = new PlayerData();
        data.setFilename(film);
        data.setUserLicenseId(userLicense);
        data.setPlayAfterPrepared(true);
        // A fresh activity per manager, with PlayerData set to play once prepared; all its
        // messages go to mHost.
        return new DxDRMManager(Robolectric.buildActivity(Activity.class).setup().get(), mHost, data);
    }

    private void waitForDialog(int title) {
        // Compares the shadow's title with the resource string, so an earlier dialog with another
        // title still on record does not end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && mContext.getString(title).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    private static DxDRMHelper.DxDRMHelperResult play(String film) {
        DxDRMHelper helper = new DxDRMHelper();
        DxDRMHelper.DxDRMHelperResult r = new DxDRMHelper.DxDRMHelperResult();
        helper.getFusePathByPath(film, r);
        // Each call uses its own helper and terminates it before returning the result.
        helper.terminate();
        return r;
    }

}

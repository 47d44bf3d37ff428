package com.dalbevio.watch.player;

import static com.dalbevio.watch.TestServer.call;
import static com.dalbevio.watch.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.brivolor.drm.api.ShadowDxDrmCoreJNI;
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
import com.htc.htcdlnainterface.DLNAPushMediaInfo;
import com.htc.videowidget.videoDMC.DMCFgm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import com.dalbevio.watch.player.api.WatchPlayerListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Playing downloaded films and trailers, getting, activating and resetting licences, and sending a
 * film to a TV. The films are placed where the app keeps downloads (MiscUtils.getFile) and played
 * through the app's own player and DRM classes; the device's DRM core is ShadowDxDrmCoreJNI.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static StoreServer sServer;

    private Context mContext;
    private String mUser;
    private final List<Integer> mCallbacks = new ArrayList<Integer>();
    private final Handler mHost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            mCallbacks.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDxDrmCoreJNI.reset();
        if (sServer == null) {
            sServer = TestServer.startOwn();
        }
        IConfiguration config = TestServer.pointApp(mContext, sServer);
        // the player takes a local path with "sdcard" in it for a downloaded copy
        config.setValue("KEY_DOWNLOAD_FILES_DIR", new File(mContext.getApplicationInfo().dataDir, "sdcard/downloads").getPath());
    }

    @Test
    public void aFilmWithNoLicenceEndsInTheLicenceFailureDialog() throws Exception {
        String film = downloadedFilm(1002, 8, null);
        // the licence URL the store names: the licence-server stand-in refuses it
        Files.write(new File(film + ".lau").toPath(),
            ("https://" + sServer.getServerUrl() + "/drm/license").getBytes(StandardCharsets.UTF_8));
        DxDRMManager drm = manager(film, -1);

        assertNull(drm.getFusePath());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() != null
            && mContext.getString(R.string.player_license_acquire_failed)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mCallbacks.contains(DxDRMManager.HANDLER_CB_CANCEL));
    }

    @Test
    public void aRentalIsActivatedOnFirstPlay() throws Exception {
        int userLicense = buyFilm(1003, 12);
        String film = storedFilm(1003, userLicense);
        DxDRMManager drm = manager(film, userLicense);

        // a rental not yet played asks first; confirming fetches the licence file the store names
        assertNull(drm.getFusePath());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && mContext.getString(R.string.drm_activate_rental_title)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> mCallbacks.contains(DxDRMManager.HANDLER_CB_GET_LICENSE_SUCCESS));
        assertNotNull(drm.getFusePath());

        // the store now counts the rental as started
        call(cb -> Gateway.getInstance(mContext).getUserDataGateway().updateUserLicenses(mUser, cb, mContext));
        assertEquals(IUserLicense.LicenseCode.valid, PlayReadyLicenseGetter.getUserLicense(mContext, userLicense).getState());
    }

    @Test
    public void aRentalIsRefusedAfterItsExpiry() throws Exception {
        long expires = System.currentTimeMillis() + 3000;
        String film = downloadedFilm(1003, 9, "Licence=rental\nExpires=" + expires + "\n");
        importLicence(film);
        DxDRMManager drm = manager(film, -1);
        assertNotNull(drm.getFusePath());
        drm.deInitDrm();

        while (System.currentTimeMillis() < expires) {
            Thread.sleep(50);
        }
        assertNull(drm.getFusePath());
    }

    @Test
    public void theLicenceStoreIsReset() throws Exception {
        String film = downloadedFilm(1005, 11, "Licence=own\n");
        importLicence(film);
        assertEquals(DxDRMHelper.DRM_LICENSE_VALIDATE, play(film).RESULT);

        DxDRMManager drm = manager(film, -1);
        drm.removeLicenseStorage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mCallbacks.contains(DxDRMManager.HANDLER_CB_TRY_AGAIN));
        assertEquals(DxDRMHelper.DRM_LICENSE_INVALIDATE, play(film).RESULT);
    }

    @Test
    public void aFilmIsSentToTheTv() throws Exception {
        String film = downloadedFilm(1006, 12, "Licence=own\n");
        importLicence(film);

        DxDRMHelper helper = new DxDRMHelper();
        DxDRMHelper.DxDRMHelperResult result = result();
        assertTrue(helper.getFusePathByPath(film, result));
        assertEquals(DxDRMHelper.DRM_LICENSE_VALIDATE, result.RESULT);
        Field active = DxDRMHelper.class.getDeclaredField("mIsConsumptionActive");
        active.setAccessible(true);
        assertTrue((Boolean) active.get(helper));

        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        DMCFgm tv = new DMCFgm();
        act.getFragmentManager().beginTransaction().add(android.R.id.content, tv).commitNow();
        DLNAPushMediaInfo media = new DLNAPushMediaInfo();
        media.setMediaFilePath(result.FUSE_PATH);
        media.setTitle("Film");
        tv.setDataSource(media);
        assertEquals("/data/DxDrm/fuse" + new File(film).getCanonicalPath() + "?.mp4", media.mMediaFilePath);
        helper.terminate();
    }

    @Test
    public void aLicensedFilmPlaysOnTheVendorPlayer() throws Exception {
        String film = downloadedFilm(1001, 7, "Licence=own\n");
        importLicence(film);

        WatchVideoFgm player = startPlayer(film);
        assertEquals("/data/DxDrm/fuse" + new File(film).getCanonicalPath() + "?.mp4", playerUri(player));
    }

    @Test
    public void aTrailerPlaysWithoutDrm() throws Exception {
        String trailer = sServer.getMediaBaseUrl() + "/trailer.mp4";
        assertEquals(trailer, playerUri(startPlayer(trailer)));
    }

    @Test
    public void aLicenceFileIsImportedThroughTheBackgroundReceiver() throws Exception {
        int userLicense = buyFilm(1003, 11);
        String film = storedFilm(1003, userLicense);
        assertEquals(DxDRMHelper.DRM_LICENSE_INVALIDATE, play(film).RESULT);

        // as the download manager sends it part way through the download
        new PVWmdrmLicenseGetter(film, MiscUtils.readStringFromFile(new File(film + ".cmsUrl")),
            MiscUtils.getCompoundID(1003, userLicense), mContext);
        waitFor(() -> play(film).RESULT == DxDRMHelper.DRM_LICENSE_VALIDATE);
    }

    // ---- helpers ----

    /** Signs a new user in and buys the film with the app's own calls (billing set paid by the test); the user licence id. */
    private int buyFilm(int itemId, int licenseId) throws Exception {
        com.dalbevio.gateway.interfaces.IGateway gateway = Gateway.getInstance(mContext);
        com.dalbevio.engine.authenticator.WatchAuthenticator auth = com.dalbevio.engine.authenticator.WatchAuthenticator.getInstance(mContext);
        Field accounts = com.dalbevio.engine.authenticator.WatchAuthenticator.class.getDeclaredField("mAccountManager");
        accounts.setAccessible(true);
        accounts.set(auth, android.accounts.AccountManager.get(mContext));
        auth.resetAccount();
        String user = mUser = "player" + System.nanoTime() + "@example.com";
        call(cb -> gateway.getApplicationRemoteSettings(null, Configuration.getInstance(mContext), cb, mContext));
        call(cb -> gateway.getTerritory(null, cb, mContext));
        call(cb -> gateway.register(user, "secret123", cb, mContext));
        call(cb -> gateway.login(user, "secret123", cb, mContext));
        call(cb -> gateway.createContentAccount(user, "US", cb, mContext)); // the store account get-file wants
        sServer.setBillingPaid(true);
        try {
            com.dalbevio.engine.utils.ITaskResultSummary granted = call(cb -> gateway.getPaymentGateway().grantLicense(user,
                new String[] {"itemID", "licenseId"}, new String[] {"" + itemId, "" + licenseId}, cb, mContext));
            call(cb -> gateway.getUserDataGateway().updateUserLicenses(user, cb, mContext));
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
        player.setWatchPlayerListener((WatchPlayerListener) java.lang.reflect.Proxy.newProxyInstance(
            WatchPlayerListener.class.getClassLoader(), new Class<?>[] {WatchPlayerListener.class},
            (proxy, method, args) -> method.getName().equals("onBeforePlay") ? WatchPlayerListener.PLAY_PRECHECK.ALLOW_LOCAL_PLAY
                : method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        Bundle b = new Bundle();
        b.putString(WatchVideoFgm.BUNDLE_FILENAME, path);
        b.putInt(WatchVideoFgm.BUNDLE_LICENSEID, -1);
        b.putInt(WatchVideoFgm.BUNDLE_ITEMID, 1001);
        player.start(b);
        waitFor(() -> player.getState() == 2);
        return player;
    }

    private static String playerUri(WatchVideoFgm player) throws Exception {
        Field uri = player.getClass().getSuperclass().getDeclaredField("mUri");
        uri.setAccessible(true);
        return String.valueOf(uri.get(player));
    }

    /** A downloaded protected copy where the app keeps it; with a licence, the licence file and its URL file beside it. */
    private String downloadedFilm(int itemId, int license, String licence) throws Exception {
        IConfiguration config = Configuration.getConfig_2(mContext);
        File dir = new File(MiscUtils.getFileDirectory(mContext, itemId, license, config));
        dir.mkdirs();
        Files.write(new File(dir, itemId + ".eny").toPath(), new byte[4096]);
        String film = MiscUtils.getFile(mContext, itemId, license, config).getPath();
        if (licence != null) {
            Files.write(new File(film + ".cms").toPath(), licence.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(film + ".cmsUrl").toPath(), "http://127.0.0.1/drm/cms".getBytes(StandardCharsets.UTF_8));
        }
        return film;
    }

    /** In-band licence: the licence file the store names for the bought item, imported by the app's getter. */
    private void importLicence(String film) {
        final int[] done = {-1};
        new PlayReadyLicenseGetter(mContext, film, "http://127.0.0.1/drm/cms", null,
            new Handler(Looper.getMainLooper(), msg -> { done[0] = msg.what; return true; })).getLicense();
        waitFor(() -> done[0] != -1);
        assertEquals(1, done[0]);
    }

    /** The film as the app stores it from get-file (with the licence side files the store names), and its downloaded bytes. */
    private String storedFilm(int itemId, int userLicense) throws Exception {
        IFile file = (IFile) call(cb -> Gateway.getInstance(mContext).getUserDataGateway()
            .getFile(mUser, itemId, userLicense, null, cb, mContext)).getContent();
        Files.write(new File(file.getFilePath()).toPath(), new byte[4096]);
        return file.getFilePath();
    }

    private DxDRMManager manager(String film, int userLicense) {
        PlayerData data = new PlayerData();
        data.setFilename(film);
        data.setUserLicenseId(userLicense);
        data.setPlayAfterPrepared(true);
        return new DxDRMManager(Robolectric.buildActivity(Activity.class).setup().get(), mHost, data);
    }

    private static DxDRMHelper.DxDRMHelperResult result() {
        return new DxDRMHelper.DxDRMHelperResult();
    }

    private static DxDRMHelper.DxDRMHelperResult play(String film) {
        DxDRMHelper helper = new DxDRMHelper();
        DxDRMHelper.DxDRMHelperResult r = result();
        helper.getFusePathByPath(film, r);
        helper.terminate();
        return r;
    }

}

/*
 * Launches Main under Robolectric against a test store server and follows the start-up chain
 * through the UI. The tests cover EULA acceptance and the store home it leads to, banner and group
 * navigation, refusing the EULA, an unreachable server, a mandatory update prompt, and the
 * parental check for a signed-in child account. Each test starts its own server with
 * TestServer.startOwn, points the app at it and stops it in finally; the unreachable case stops it
 * before launch instead. The gateway works on its own threads, so the tests poll with waitFor,
 * which advances the main looper, and read the screen through showingDialog and texts.
 */
package com.dalbevio.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.stubs.server.StoreServer;
import com.dalbevio.watch.activity.FilmCarouselAct;
import com.dalbevio.watch.activity.GenresAct;
import com.dalbevio.watch.dispatcher.GateDispatcher;
import com.dalbevio.watch.dispatcher.ShowParentalDialogAct;
import com.dalbevio.watch.model.FeaturedCircleGallery;
import com.dalbevio.watch.model.RemoteImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starting the app: Main runs the start-up chain (app settings, territory, EULA, catalog, user
 * licences) against the store server stand-in and shows the store home.
 *
 * The engine keeps the first Application it sees in static singletons (gateway, settings, catalog
 * database, the chosen store front), so each test here runs in a Robolectric sandbox of its own (an
 * instrumentedPackages value no other test uses) with a store server of its own on free ports.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    /**
     * Every test uses the same qualifiers, so layouts are comparable; only the
     * instrumentedPackages value differs between them.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.dalbevio.watch.test.storehome")
    public void homeShowsTheStoreCatalogOnceTheEulaIsAccepted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // pointApp must run before Main launches, so the start-up requests reach this test's
        // server.
        StoreServer server = TestServer.startOwn();
        TestServer.pointApp(app, server);
        try {
            final Activity main = launchMain();
            // The EULA dialog is recognised by the accept label on its positive button.
            waitFor("the EULA", new Callable<Boolean>() {
                public Boolean call() {
                    return showingDialog(app.getString(R.string.eula_accept)) != null;
                }
            });
            AlertDialog eula = showingDialog(app.getString(R.string.eula_accept));
            // The visible texts are joined into one string, so the heading matches even inside a
            // longer TextView.
            assertTrue(texts(eula.getWindow().getDecorView()).toString().contains("End User Licence Agreement"));
            eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // TV Shows is the last expected main group, so once it appears the groups row has been
            // built.
            waitFor("the store groups", new Callable<Boolean>() {
                public Boolean call() {
                    return texts(main.getWindow().getDecorView()).contains("TV Shows");
                }
            });
            // the page: the title of the main promotion in view under the banners, the
            // promotions row and the main groups, in catalog order
            List<String> texts = texts(main.findViewById(Main.MAIN_ID));
            // Either main promotion may be in view when the page is read, so either title is
            // accepted as the first text.
            assertTrue(texts.toString(), Arrays.asList("Iron Harbour", "Harbour Lights").contains(texts.get(0)));
            // The rest is compared exactly, so any added, missing or reordered visible text fails
            // the test.
            assertEquals(Arrays.asList(app.getString(R.string.video_store_promo_header), "The Long Road Home",
                    "Laugh Track", app.getString(R.string.video_store_browseby_header), "Movies", "TV Shows"),
                    texts.subList(1, texts.size()));
            assertTrue(PreferenceUtils.getEula(app));

            // a main group with genres leads to them, a promotion to its detail page
            ViewGroup groups = (ViewGroup) main.findViewById(R.id.body_container);
            // the banners and the main groups show the catalog's images
            assertNotNull(((RemoteImageView) main.findViewById(R.id.banner_image)).getURI());
            // Child 0 of body_container is the first main group, Movies; clicking it must start
            // GenresAct with that group's name.
            assertNotNull(((RemoteImageView) groups.getChildAt(0).findViewById(R.id.remote_image)).getURI());
            groups.getChildAt(0).performClick();
            // getNextStartedActivity removes the intent it returns, so the next call sees only the
            // promotion's intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(GenresAct.class.getName(), next.getComponent().getClassName());
            assertEquals("Movies", next.getStringExtra("KEY_CATALOGGROUP_NAME"));
            ViewGroup promotions = (ViewGroup) main.findViewById(R.id.items_container);
            promotions.getChildAt(0).performClick();
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(FilmCarouselAct.class.getName(), next.getComponent().getClassName());
            // 1001 is the item the gateway test reads as The Long Road Home, the first promotion
            // in the row.
            assertEquals(1001, next.getIntExtra("KEY_ITEM_ID", -1));
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.dalbevio.watch.test.storebanner")
    public void theBannersTvShowOpensItsPage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StoreServer server = TestServer.startOwn();
        TestServer.pointApp(app, server);
        try {
            Activity main = launchMain();
            waitFor("the EULA", () -> showingDialog(app.getString(R.string.eula_accept)) != null);
            showingDialog(app.getString(R.string.eula_accept)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The gallery exists at once, but its banners arrive later, hence the wait below.
            FeaturedCircleGallery banners = (FeaturedCircleGallery) main.findViewById(R.id.gallery);
            // Waits until isUseFakeData is false, so position 1 refers to a banner from the
            // catalog.
            waitFor("the banners", () -> !banners.isUseFakeData());
            // the main promotions are Iron Harbour and the TV show Harbour Lights
            banners.performItemClick(null, 1, 1);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(FilmCarouselAct.class.getName(), next.getComponent().getClassName());
            // The show's page is FilmCarouselAct with item 3000.
            assertEquals(3000, next.getIntExtra("KEY_ITEM_ID", -1));
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.dalbevio.watch.test.storedeclined")
    public void decliningTheEulaClosesTheStore() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StoreServer server = TestServer.startOwn();
        TestServer.pointApp(app, server);
        try {
            final Activity main = launchMain();
            waitFor("the EULA", new Callable<Boolean>() {
                public Boolean call() {
                    return showingDialog(app.getString(R.string.eula_accept)) != null;
                }
            });
            // The negative button declines the agreement.
            showingDialog(app.getString(R.string.eula_accept)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor("the store to close", new Callable<Boolean>() {
                public Boolean call() {
                    // Main finishing is how the test sees that the store closed.
                    return main.isFinishing();
                }
            });
            assertFalse(PreferenceUtils.getEula(app));
            // The Movies group never appeared, so no store home was drawn.
            assertFalse(texts(main.getWindow().getDecorView()).contains("Movies"));
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.dalbevio.watch.test.storeunreachable")
    public void unreachableStoreShowsTheErrorAndNoCatalog() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The server is started only for its address and stopped at once, so every request Main
        // makes fails to connect.
        StoreServer away = TestServer.startOwn();
        TestServer.pointApp(app, away);
        away.stop();
        final Activity main = launchMain();
        waitFor("the store error", new Callable<Boolean>() {
            public Boolean call() {
                // The error dialog is found by its OK button; the message check below tells it
                // apart from other OK dialogs.
                return showingDialog(app.getString(R.string.ok)) != null;
            }
        });
        AlertDialog error = showingDialog(app.getString(R.string.ok));
        assertNotNull(error);
        assertTrue(texts(error.getWindow().getDecorView()).contains(app.getString(R.string.error_loading_message)));
        assertFalse(texts(main.getWindow().getDecorView()).contains("Movies"));
        // No EULA was accepted, so the flag stays false.
        assertFalse(PreferenceUtils.getEula(app));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.dalbevio.watch.test.storeupdate")
    public void mandatoryUpdateFromTheUpdaterIsOfferedAndRequested() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StoreServer server = TestServer.startOwn();
        TestServer.pointApp(app, server);
        try {
            launchMain();
            // the store home asks the updater about this app, and the updater answers: mandatory
            waitFor("the update query", () -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.htc.updater.FOTA_SETTING_INDIVIDUAL".equals(i.getAction())));
            // The answer lists this app's package in its Detail JSON, and the app then offers the
            // update as mandatory.
            app.sendBroadcast(new Intent("com.htc.checkin.APP_UPDATE")
                    .putExtra("Detail", "{\"apps\":[\"" + app.getPackageName() + "\"]}"));
            waitFor("the update dialog", () -> showingDialog(app.getString(R.string.ok)) != null);
            AlertDialog update = showingDialog(app.getString(R.string.ok));
            // The OK dialog is checked for the forced-update message, not just for its button.
            assertTrue(texts(update.getWindow().getDecorView()).contains(app.getString(R.string.force_update_dialog_message)));

            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // After OK, the last broadcast goes to the updater package, which is the update
            // request.
            assertEquals("com.android.updater", sent.get(sent.size() - 1).getComponent().getPackageName());
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.dalbevio.watch.test.storeparental")
    public void signedInChildMeetsTheParentalDialogOnARatedTitle() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StoreServer server = TestServer.startOwn();
        TestServer.pointApp(app, server);
        try {
            Gateway gateway = Gateway.getInstance(app);
            // Application settings are fetched first and sign-in follows, both before Main starts;
            // the results of these two calls are not asserted.
            TestServer.call(cb -> gateway.getApplicationRemoteSettings(null, Configuration.getInstance(app), cb, app));
            TestServer.call(cb -> gateway.login("child@example.com", "secret123", cb, app)); // the seed's "Children" group
            launchMain();
            waitFor("the EULA", () -> showingDialog(app.getString(R.string.eula_accept)) != null);
            showingDialog(app.getString(R.string.eula_accept)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The account's certificate group id is stored after start-up, so the test waits for
            // it to read "2" before checking the stored ETag.
            waitFor("the account's level", () -> "2".equals(PreferenceUtils.getParentalControlsCertificateGroupId(app)));
            assertNotNull(PreferenceUtils.getParentalControlLevelETag(app));
            // A direct call must report the parental control level call type.
            assertEquals(ServiceCallType.GET_PARENTAL_CONTROL_LEVEL,
                    TestServer.call(cb -> gateway.getParentalControlLevel("child@example.com", cb, app)).getServiceCallType());

            // create() alone is enough for GateDispatcher to start ShowParentalDialogAct for this
            // rated item and this account.
            Robolectric.buildActivity(GateDispatcher.class, new Intent().putExtra("KEY_ITEM_ID", 1003)
                    .putExtra("KEY_ITEM_CERTIFICATE", "15").putExtra("KEY_ITEM_CATEGORY", "film")
                    .putExtra("item_type", "video")).create(); // Iron Harbour, rated 15
            assertEquals(ShowParentalDialogAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so Main begins its
     * start-up chain at once.
     */
    static Activity launchMain() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Runs the main looper (and its clock) while the gateway's threads work, until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 60 seconds of real time; each round gives 100 ms of main-looper time and
        // 20 ms of real sleep, so background threads can post their results.
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The showing dialog whose positive button reads the given text, or null. */
    static AlertDialog showingDialog(String positiveButton) {
        // The shown dialogs can include ones no longer on screen, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                AlertDialog alert = (AlertDialog) dialog;
                // A dialog without a positive button is skipped; contentEquals compares the label
                // as a CharSequence.
                if (alert.getButton(AlertDialog.BUTTON_POSITIVE) != null
                        && positiveButton.contentEquals(alert.getButton(AlertDialog.BUTTON_POSITIVE).getText())) {
                    return alert;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in tree order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only what is
        // on screen is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so button labels appear in the list too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

/*
 * Gives tests a running StoreServer and aims the app at it. There are two ways to do this: one
 * server shared by the whole run on fixed ports, or one per test on free ports. pointApp resets
 * the catalog database singleton and rewrites the path settings in the app's configuration. Its
 * two-argument form also copies in the server's own settings and URL. call and waitFor turn the
 * gateway's callback-based calls into blocking ones by pumping the main looper until the callback
 * has fired.
 */
package com.dalbevio.watch;

import android.content.Context;
import android.os.Looper;

import com.dalbevio.database.SDDatabaseManager;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.stubs.server.StoreServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the store server replacement on the ports engine_config.txt names
 * (18443, media on 80) and points the app's paths at the host's data folder, which under Robolectric
 * differs from the device paths in the settings.
 */
public final class TestServer {

    /**
     * Created lazily by start and cleared by stop. Both methods are synchronized on the class, so
     * only one shared server exists per class loader.
     */
    private static StoreServer sServer;

    private TestServer() {
    }

    /** Starts the replacement (once per test run; it keeps its state between tests). */
    public static synchronized StoreServer start() throws Exception {
        if (sServer == null) {
            sServer = new StoreServer(18443, 80);
            sServer.start();
            // The hook stops the shared server when the JVM exits, so a run that never calls stop
            // still releases its ports.
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::stop));
        }
        return sServer;
    }

    /** Starts a replacement of the calling test's own on free ports, so runs beside other tests don't clash. */
    public static StoreServer startOwn() throws Exception {
        // each sandbox has its own copy of the store's SQLite driver, which registers itself when loaded
        Class.forName("org.sqlite.JDBC");
        // Ports of 0 let the server pick free ones. Their values reach the app only through
        // settings() and getServerUrl in pointApp.
        StoreServer server = new StoreServer(0, 0);
        server.start();
        // The test stops this server itself, and the hook also stops it at JVM exit if the test
        // never does.
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        return server;
    }

    /** Stops it, for tests of the server being away; start() brings it back. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop();
            // Clearing the field makes the next start build a new server rather than return the
            // stopped one.
            sServer = null;
        }
    }

    /**
     * Initialises the app's gateway and moves its database and download folders under dataDir.
     * Robolectric gives each test a new dataDir, while the catalog's SDDatabaseManager keeps the context
     * it was first made with, so it is let go here and reopens in this test's folder.
     */
    public static IConfiguration pointApp(Context context) throws Exception {
        // Called only for its side effect of setting up the gateway before the configuration below
        // is read and changed.
        Gateway.getInstance(context);
        // The reflection fails with NoSuchFieldException if the field is renamed, which fails the
        // test during setup.
        Field instance = SDDatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        IConfiguration config = Configuration.getConfiguration(context);
        // Every path below lands under this test's dataDir, so files written in one test do not
        // appear in another.
        String dataDir = context.getApplicationInfo().dataDir;
        config.setValue("DATABASES_DIR", dataDir + "/databases");
        config.setValue("KEY_DOWNLOAD_FILES_DIR", new File(dataDir, "downloads").getPath());
        config.setValue("IMAGE_CACHE_DIR", new File(dataDir, "images").getPath());
        config.setValue("CACHE_PATH", new File(dataDir, "cache").getPath());
        return config;
    }

    /** pointApp, then the settings and store address of a replacement started with startOwn(). */
    public static IConfiguration pointApp(Context context, StoreServer server) throws Exception {
        IConfiguration config = pointApp(context);
        // Server settings are applied after the paths, so a server setting with the same key
        // overrides them.
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            config.setValue(setting.getKey(), setting.getValue());
        }
        // The URL is set statically on Configuration, apart from the values written into config
        // above.
        Configuration.setServerUrl(server.getServerUrl());
        return config;
    }

    /** A gateway call, started with the callback that receives its result. */
    public interface GatewayCall {
        void start(UICallbackBuilder.UICallback callback) throws Exception;
    }

    /** Runs a gateway call and waits for its result; the gateway's tasks run on their own threads. */
    public static ITaskResultSummary call(GatewayCall call) {
        // One-element arrays let the lambda write values that this method reads afterwards. done
        // is kept separately, so a null summary still ends the wait.
        final ITaskResultSummary[] result = new ITaskResultSummary[1];
        final boolean[] done = new boolean[1];
        try {
            call.start(new UICallbackBuilder().withOnPostExecuteCallbackEvent(summary -> {
                result[0] = summary;
                done[0] = true;
            }).build());
        } catch (Exception e) {
            // Checked exceptions from starting the call are rethrown unchecked, so callers need no
            // throws clause.
            throw new RuntimeException(e);
        }
        // A call that never reports back fails here once waitFor's 30 s have passed.
        waitFor(() -> done[0]);
        return result[0];
    }

    /** Runs the main looper until the condition holds, failing after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Unlike StoreHomeTest.waitFor, this runs only the tasks already due and never moves
            // the looper's clock forward.
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait as an unchecked failure rather than being ignored.
                throw new RuntimeException(e);
            }
        }
    }
}

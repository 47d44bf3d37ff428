package com.dalbevio.watch;

import android.content.Context;

import com.dalbevio.database.SDDatabaseManager;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.stubs.server.StoreServer;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Shared by the tests: starts the store server replacement on the ports engine_config.txt names
 * (18443, media on 80) and points the app's paths at the host's data folder, which under Robolectric
 * differs from the device paths in the settings.
 */
public final class TestServer {

    private static StoreServer sServer;

    private TestServer() {
    }

    /** Starts the replacement (once per test run; it keeps its state between tests). */
    public static synchronized StoreServer start() throws Exception {
        if (sServer == null) {
            sServer = new StoreServer(18443, 80);
            sServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::stop));
        }
        return sServer;
    }

    /** Stops it, for tests of the server being away; start() brings it back. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * Initialises the app's gateway and moves its database and download folders under dataDir.
     * Robolectric gives each test a new dataDir, while the catalog's SDDatabaseManager keeps the context
     * it was first made with, so it is let go here and reopens in this test's folder.
     */
    public static IConfiguration pointApp(Context context) throws Exception {
        Gateway.getInstance(context);
        Field instance = SDDatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        IConfiguration config = Configuration.getConfig_2(context);
        String dataDir = context.getApplicationInfo().dataDir;
        config.setValue("DATABASES_DIR", dataDir + "/databases");
        config.setValue("KEY_DOWNLOAD_FILES_DIR", new File(dataDir, "downloads").getPath());
        config.setValue("IMAGE_CACHE_DIR", new File(dataDir, "images").getPath());
        config.setValue("CACHE_PATH", new File(dataDir, "cache").getPath());
        return config;
    }
}

/*
 * Stands in for the store server the app talks to (sign-in service, store API, content partners,
 * catalog, images and media), listening on this machine only. The store port answers https (a
 * self-signed certificate made at start with the JDK's keytool, accepted by the app with
 * HTTP_ALLOW_UNTRUSTED_AND_FAKE_SSL_CERTS=true) and plain http (parse-headers). Media, images and
 * the catalog are served over plain http on the media port, 80 by default, because the app drops
 * the port of media URLs.
 */
package com.dalbevio.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

    private static final String HOST = "localhost";
    private static final char[] KEY_PASSWORD = "store-server".toCharArray();

    private final int mRequestedPort;
    private final int mRequestedMediaPort;
    private final String mServiceName;
    private volatile Map<String, HttpListener.Handler> mRoutes;
    private volatile boolean mBillingPaid;
    private HttpListener mStore;
    private HttpListener mMedia;
    private State mState;

    /**
     * @param port the store port (https and http), 0 for a free one
     * @param mediaPort the plain http port of media, images and catalog, 0 for a free one; only 80
     *        reaches the app's rebuilt media URLs. The same value as port serves everything there.
     */
    public StoreServer(int port, int mediaPort) {
        mRequestedPort = port;
        mRequestedMediaPort = mediaPort;
        mServiceName = "WATCH";
    }

    public synchronized void start() throws Exception {
        Catalog catalog;
        try (InputStream seed = StoreServer.class.getResourceAsStream("seed.txt")) {
            if (seed == null) {
                throw new IOException("seed.txt not found next to " + StoreServer.class.getName());
            }
            catalog = Catalog.read(seed);
        }
        HttpListener.Handler dispatcher = this::dispatch;
        try {
            mStore = new HttpListener(mRequestedPort, tls(), dispatcher);
            if (mRequestedMediaPort != mRequestedPort || mRequestedPort == 0) {
                mMedia = new HttpListener(mRequestedMediaPort, null, dispatcher);
            }
            catalog.build(getMediaBaseUrl());
        } catch (Exception e) {
            stop();
            throw e;
        }
        mState = new State(catalog);

        AuthService auth = new AuthService(mState);
        StoreService store = new StoreService(this, mState);
        PaymentService payment = new PaymentService(this, mState);
        LicenseService licenses = new LicenseService(this, mState);
        MediaService media = new MediaService(catalog);
        Map<String, HttpListener.Handler> routes = new LinkedHashMap<String, HttpListener.Handler>();
        routes.put("/auth", auth::handle);
        routes.put("/contentpartner", store::contentPartners);
        routes.put("/static/get-app-settings.xml", store::appSettings);
        routes.put("/User/get-account-territory", store::territory);
        routes.put("/User/get-eula/", store::eula);
        routes.put("/Catalog/get-catalog", store::catalogLink);
        routes.put("/User/get-parental-control", store::parentalControl);
        routes.put("/User/create-account", store::createAccount);
        routes.put("/User/get-details", store::getDetails);
        routes.put("/User/edit-details", store::editDetails);
        routes.put("/User/get-my-devices", store::devices);
        routes.put("/User/edit-device", store::editDevice);
        routes.put("/User/parse-headers", store::parseHeaders);
        routes.put("/User/get-payment-methods", payment::paymentMethods);
        routes.put("/User/add-card", payment::addCard);
        routes.put("/User/edit-card", payment::editCard);
        routes.put("/User/delete-card", payment::deleteCard);
        routes.put("/User/redeem-voucher", payment::redeemVoucher);
        routes.put("/User/grant-license", payment::grantLicense);
        routes.put("/User/get-transactions", payment::transactions);
        routes.put("/User/get-user-licenses", licenses::userLicenses);
        routes.put("/User/get-items-details", licenses::itemsDetails);
        routes.put("/User/set-user-license-status", licenses::setStatus);
        routes.put("/User/get-file", licenses::getFile);
        routes.put("/catalog/", media::catalogFile);
        routes.put("/img/", media::image);
        routes.put("/media/", media::media);
        routes.put("/captions/", media::caption);
        routes.put("/drm/", media::drm);
        mRoutes = routes;
    }

    public synchronized void stop() {
        if (mStore != null) {
            mStore.close();
        }
        if (mMedia != null) {
            mMedia.close();
        }
        mStore = null;
        mMedia = null;
        mRoutes = null;
    }

    private HttpListener.Reply dispatch(HttpListener.Request r) throws Exception {
        Map<String, HttpListener.Handler> routes = mRoutes;
        if (routes == null) {
            return HttpListener.Reply.status(503);
        }
        HttpListener.Handler handler = routes.get(r.path);
        if (handler == null) {
            for (Map.Entry<String, HttpListener.Handler> route : routes.entrySet()) {
                if (route.getKey().endsWith("/") && r.path.startsWith(route.getKey())) {
                    handler = route.getValue();
                }
            }
        }
        if (handler == null) {
            return HttpListener.Reply.status(404);
        }
        if (r.path.startsWith("/media/")) {
            return handler.handle(r);
        }
        synchronized (mState) {
            return handler.handle(r);
        }
    }

    /** A TLS context over a self-signed certificate for localhost, made with the JDK's keytool. */
    private static SSLContext tls() throws Exception {
        File dir = Files.createTempDirectory("store-server-tls").toFile();
        File keystore = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "store", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", new String(KEY_PASSWORD), "-keypass", new String(KEY_PASSWORD))
                .redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = p.getInputStream().read(buffer)) > 0;) {
            output.write(buffer, 0, n);
        }
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, KEY_PASSWORD);
        }
        keystore.delete();
        dir.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        // The JDK's TLS builds its table of named curves once per JVM through the first security
        // provider. Under Robolectric that is Conscrypt, which cannot describe all of them, so the
        // table is built here with the JDK's own providers in front.
        Provider first = Security.getProviders()[0];
        if (!first.getName().startsWith("Sun")) {
            Security.removeProvider(first.getName());
            try {
                context.createSSLEngine();
            } finally {
                Security.insertProviderAt(first, 1);
            }
        }
        return context;
    }

    /** Lets a test's own purchase go through: a paid grant-license creates the user licence. */
    public void setBillingPaid(boolean paid) {
        mBillingPaid = paid;
    }

    boolean isBillingPaid() {
        return mBillingPaid;
    }

    public String getServiceName() {
        return mServiceName;
    }

    /** SERVER_URL: host and port, without a scheme (the app prefixes https://). */
    public String getServerUrl() {
        return HOST + ":" + mStore.port();
    }

    String getSecureBaseUrl() {
        return "https://" + getServerUrl();
    }

    public String getAuthenticatorBaseUrl() {
        return getSecureBaseUrl() + "/auth";
    }

    public String getContentPartnerServerUrl() {
        return getSecureBaseUrl() + "/contentpartner";
    }

    /** Base URL of media, images, captions and the catalog file. */
    public String getMediaBaseUrl() {
        int port = mMedia != null ? mMedia.port() : mStore.port();
        return "http://" + HOST + (port == 80 ? "" : ":" + port);
    }

    /** The app settings (engine_config keys) that point the app at this server. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<String, String>();
        s.put("SERVER_URL", getServerUrl());
        s.put("AUTHENTICATOR_BASE_URL", getAuthenticatorBaseUrl());
        s.put("AUTHENTICATOR_SERVICE_NAME", mServiceName);
        s.put("CONTENT_PARTNER_SERVER_URL", getContentPartnerServerUrl());
        s.put("HTTP_ALLOW_UNTRUSTED_AND_FAKE_SSL_CERTS", "true");
        return s;
    }
}

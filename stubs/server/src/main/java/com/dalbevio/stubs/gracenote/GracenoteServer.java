/*
 * Stands in for the two outside services behind the app's film metadata lookups, listening over
 * plain http on this machine only: the Gracenote metadata service at /gracenote (GRACENOTE_URL,
 * MetadataService) and the IVA video service at /iva (IVA_SERVER_URL, IvaService). Both answer
 * from records.txt. The app's engine_config.txt points at port 18480. The cover, screen capture and
 * video URLs in the answers are not served.
 */
package com.dalbevio.stubs.gracenote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GracenoteServer {

    public static final int PORT = 18480;

    private HttpServer mServer;
    private MetadataService mMetadata;
    private IvaService mIva;

    /** Starts listening; after a stop, starts again with the same records and registered users. */
    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        if (mMetadata == null) {
            Records records = new Records();
            mMetadata = new MetadataService(records, "http://localhost:" + PORT);
            mIva = new IvaService(records, "http://localhost:" + PORT);
        }
        mServer.createContext("/gracenote", mMetadata);
        mServer.createContext("/iva", mIva);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

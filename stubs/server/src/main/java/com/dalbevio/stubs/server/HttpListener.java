/*
 * Stands in for the store server (HTTP side): a small HTTP/1.1 listener on the loopback address.
 * When given a TLS context it answers https and plain http on the same port, telling them apart by
 * the first byte of the connection, since the app reaches the same SERVER_URL with both schemes.
 */
package com.dalbevio.stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class HttpListener {

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    static final class Request {
        String method;
        String path;
        boolean secure;
        final Map<String, String> query = new HashMap<String, String>();
        final Map<String, String> headers = new HashMap<String, String>();

        String param(String name) {
            return query.get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status) {
            return new Reply(status, "text/plain; charset=utf-8", new byte[0]);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final ServerSocket mServer;
    private final SSLContext mTls;
    private final Handler mHandler;
    private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "store-server-conn");
        t.setDaemon(true);
        return t;
    });

    HttpListener(int port, SSLContext tls, Handler handler) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mTls = tls;
        mHandler = handler;
        Thread accept = new Thread(this::acceptLoop, "store-server-accept-" + mServer.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return mServer.getLocalPort();
    }

    void close() {
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        mPool.shutdownNow();
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                final Socket socket = mServer.accept();
                mPool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket raw) {
        Socket socket = raw;
        try {
            raw.setSoTimeout(60000);
            InputStream rawIn = raw.getInputStream();
            int first = rawIn.read();
            if (first < 0) {
                return;
            }
            byte[] consumed = new byte[] { (byte) first };
            InputStream in;
            boolean secure = mTls != null && first == 0x16;
            if (secure) {
                socket = mTls.getSocketFactory().createSocket(raw, new ByteArrayInputStream(consumed), true);
                in = socket.getInputStream();
            } else {
                in = new SequenceInputStream(new ByteArrayInputStream(consumed), rawIn);
            }
            Request request = read(in);
            if (request == null) {
                return;
            }
            request.secure = secure;
            Reply reply;
            try {
                reply = mHandler.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.status(500);
            }
            write(socket.getOutputStream(), request, reply == null ? Reply.status(404) : reply);
        } catch (IOException e) {
            // the client went away; nothing to answer
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Request read(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null) {
            return null;
        }
        // Only the method and target are used: the HTTP version in the request line is never
        // checked, so every request gets an HTTP/1.1 reply, whatever version it asked with.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        // URLDecoder does form decoding, so a '+' in the path becomes a space, although in a URI
        // path '+' stands for itself.
        request.path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String line;
        // Reading stops at the blank line after the headers and the request body is never read, so
        // fields sent in a POST body never reach param(); only those in the query string do.
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return request;
    }

    private static void write(OutputStream out, Request request, Reply reply) throws IOException {
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        head.append("Date: ").append(date.format(new Date())).append("\r\n");
        if (reply.status != 304) {
            head.append("Content-Type: ").append(reply.contentType).append("\r\n");
            head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        // Every reply closes the connection, so each request needs a new connection, whereas an
        // HTTP/1.1 server keeps the connection open for further requests by default.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (reply.status != 304 && !"HEAD".equals(request.method)) {
            out.write(reply.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 304: return "Not Modified";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            default: return "Error";
        }
    }
}

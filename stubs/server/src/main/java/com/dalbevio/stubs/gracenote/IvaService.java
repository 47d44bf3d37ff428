/*
 * Stands in for the IVA video service (IVA_SERVER_URL): an OData feed of video entries. It answers
 * GET with $filter=PublishedId eq <id> (no filter: every entry), $expand naming the VideoAsset and
 * VideoAssetScreenCapture links to inline, and a developerid (refused without one), with an Atom
 * feed built from the iva records. Names are written without namespace prefixes.
 */
package com.dalbevio.stubs.gracenote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IvaService implements HttpHandler {

    private final Records mRecords;
    private final String mBaseUrl;

    IvaService(Records records, String baseUrl) {
        mRecords = records;
        mBaseUrl = baseUrl + "/iva";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (!"/iva".equals(exchange.getRequestURI().getPath())) {
            GracenoteServer.send(exchange, 404, "");
            return;
        }
        String developer = query.get("developerid");
        if (developer == null || developer.trim().isEmpty()) {
            GracenoteServer.send(exchange, 403, "");
            return;
        }
        String filter = query.get("$filter");
        String expand = query.get("$expand") == null ? "" : query.get("$expand");
        Matcher published = Pattern.compile("PublishedId eq '?([^'\\s]+)'?").matcher(filter == null ? "" : filter);
        if (filter != null && !published.find()) {
            GracenoteServer.send(exchange, 400, "");
            return;
        }

        Records.Xml xml = new Records.Xml().open("feed").el("title", "VideoAssetBase", "type", "text");
        // iva|published id|av work gnId|display title|rate|video id|screen capture id (field 0 is the kind: all of them)
        for (String[] r : filter == null ? mRecords.where("iva", 0, "iva") : mRecords.where("iva", 1, published.group(1))) {
            xml.open("entry");
            if (expand.contains("VideoAsset")) {
                xml.open("link", "title", "VideoAsset").open("inline").open("feed").open("entry");
                if (expand.contains("VideoAssetScreenCapture")) {
                    xml.open("link", "title", "VideoAssetScreenCapture").open("inline").open("feed").open("entry")
                            .open("content").open("properties").el("URL", mBaseUrl + "/img/" + r[6] + ".jpg")
                            .close().close().close().close().close().close();
                }
                xml.open("content").open("properties").el("DisplayTitle", r[3]).close().close();
                xml.close().close().close().close();
            }
            xml.open("content", "type", "application/xml").open("properties").el("PublishedId", r[1])
                    .el("URL", mBaseUrl + "/video/" + r[5] + "?format=mp4").el("rate", r[4]).close().close();
            xml.close();
        }
        GracenoteServer.send(exchange, 200, xml.done());
    }
}

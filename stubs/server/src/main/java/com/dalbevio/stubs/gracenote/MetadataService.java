/*
 * Stands in for the Gracenote metadata service (GRACENOTE_URL). It answers the QUERIES the app
 * posts (engine/datatypes/gracenote/Queries): REGISTER hands out a user id, and only a registered
 * client/user pair is answered; AV_WORK_FETCH, SERIES_FETCH, SEASON_FETCH and CONTRIBUTOR_FETCH
 * return the records of the GN_IDs asked for, or, given a TEXT, those whose title (name) contains
 * it; URL_GET returns image URLs. Answers are RESPONSES built from the records. It also serves the
 * scene lists whose SCENEDATA URLs it hands out (GET /gracenote/scenes/<av work gnId>).
 */
package com.dalbevio.stubs.gracenote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MetadataService implements HttpHandler {

    private final Records mRecords;
    private final String mBaseUrl;
    private final Set<String> mUsers = Collections.synchronizedSet(new HashSet<String>());

    MetadataService(Records records, String baseUrl) {
        mRecords = records;
        mBaseUrl = baseUrl + "/gracenote";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/gracenote/scenes/")) {
            String[] work = mRecords.get("avwork", path.substring("/gracenote/scenes/".length()));
            GracenoteServer.send(exchange, work == null ? 404 : 200, work == null ? "" : scenes(work));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            GracenoteServer.send(exchange, 200, answer(GracenoteServer.body(exchange)));
        } else {
            GracenoteServer.send(exchange, 405, "");
        }
    }

    private String answer(String queries) {
        // Only the first QUERY is read here, and the answer holds a single RESPONSE, whereas the
        // Gracenote service answers each QUERY sent in one QUERIES batch with its own RESPONSE, in
        // order.
        String query = element(queries, "QUERY");
        Matcher cmd = Pattern.compile("<QUERY[^>]*CMD=\"([^\"]*)\"").matcher(queries);
        if (query == null || !cmd.find()) {
            return status("ERROR", "No QUERY");
        }
        if ("REGISTER".equals(cmd.group(1))) {
            String client = element(query, "CLIENT");
            if (client == null || client.trim().isEmpty()) {
                return status("ERROR", "No CLIENT");
            }
            // The user id is a fresh random UUID, remembered with its client only in mUsers for
            // the life of this handler. A later REGISTER by the same client adds another pair
            // rather than returning the earlier user.
            String user = UUID.randomUUID().toString();
            mUsers.add(client + "/" + user);
            return new Records.Xml().open("RESPONSES").open("RESPONSE", "STATUS", "OK").el("USER", user).done();
        }
        String auth = element(queries, "AUTH");
        if (auth == null || !mUsers.contains(element(auth, "CLIENT") + "/" + element(auth, "USER"))) {
            return status("ERROR", "Unknown client or user");
        }

        Map<String, String> options = new HashMap<String, String>();
        Matcher option = Pattern.compile("<OPTION><PARAMETER>(.*?)</PARAMETER><VALUE>(.*?)</VALUE></OPTION>").matcher(query);
        while (option.find()) {
            options.put(option.group(1), option.group(2));
        }
        Set<String> extended = new HashSet<String>(list(options.get("SELECT_EXTENDED"), ""));
        List<String> sizes = list(options.get("COVER_SIZE"), "MEDIUM");
        boolean allSizes = "YES".equals(options.get("ALL_IMAGE_SIZES"));
        String text = element(query, "TEXT");
        List<String> ids = elements(query, "GN_ID");

        String kind;
        int titleField = 2;
        boolean urlGet = "URL_GET".equals(cmd.group(1));
        if (urlGet) {
            String mode = element(query, "MODE");
            kind = "AV_WORK_IMAGE".equals(mode) ? "avwork" : "CONTRIBUTOR_IMAGE".equals(mode) ? "contributor" : null;
        } else if ("AV_WORK_FETCH".equals(cmd.group(1))) {
            kind = "avwork";
        } else if ("SERIES_FETCH".equals(cmd.group(1))) {
            kind = "series";
        } else if ("SEASON_FETCH".equals(cmd.group(1))) {
            kind = "season";
            titleField = 4;
        } else if ("CONTRIBUTOR_FETCH".equals(cmd.group(1))) {
            kind = "contributor";
        } else {
            return status("ERROR", "Unknown command " + cmd.group(1));
        }

        List<String[]> found = new ArrayList<String[]>();
        if (kind != null && text != null) {
            // A TEXT is matched here only as a case-insensitive substring of the title field (the
            // season title for SEASON_FETCH), with results in records.txt order. Gracenote instead
            // ranks its text-search matches.
            found.addAll(mRecords.containing(kind, titleField, text));
        } else if (kind != null) {
            for (String id : ids) {
                String[] r = mRecords.get(kind, id);
                if (r != null) {
                    found.add(r);
                }
            }
        }
        if (found.isEmpty()) {
            return status("NO_MATCH", null);
        }

        Records.Xml xml = new Records.Xml().open("RESPONSES").open("RESPONSE", "STATUS", "OK");
        for (String[] r : found) {
            if (urlGet) {
                xml.open("avwork".equals(kind) ? "AV_WORK" : "CONTRIBUTOR").el("GN_ID", r[1]);
                images(xml, r[1], sizes, allSizes, "avwork".equals(kind));
                xml.close();
            } else if ("avwork".equals(kind)) {
                avWork(xml, r, extended, sizes, allSizes);
            } else if ("series".equals(kind)) {
                series(xml, r, extended, sizes);
            } else if ("season".equals(kind)) {
                season(xml, r);
            } else {
                contributor(xml, r, extended, sizes);
            }
        }
        return xml.done();
    }

    // avwork|gnId|title|season gnId|episode number|date|duration|synopsis
    private void avWork(Records.Xml xml, String[] r, Set<String> extended, List<String> sizes, boolean allSizes) {
        xml.open("AV_WORK").el("GN_ID", r[1]).el("TITLE", r[2]).el("DATE", r[5], "TYPE", "ORIGINAL_RELEASE")
                .el("DURATION", r[6], "UNITS", "MINUTES").el("EPISODE_NUM", r[4]).el("SYNOPSIS", r[7]);
        // credit|av work gnId|contributor gnId|role id|role|character
        for (String[] credit : mRecords.where("credit", 1, r[1])) {
            String[] c = mRecords.get("contributor", credit[2]);
            xml.open("CONTRIBUTOR", "RANK", c[3]).el("GN_ID", c[1]).el("NAME", c[2]).open("CONTRIBUTION")
                    .el("CONTRIBUTION_TYPE", credit[4], "ID", credit[3], "MEDIASPACE", "VIDEO").el("CHARACTER", credit[5]).close().close();
        }
        if (extended.contains("SCENEDATA") && !mRecords.where("scene", 1, r[1]).isEmpty()) {
            xml.el("URL", mBaseUrl + "/scenes/" + r[1], "TYPE", "SCENEDATA");
        }
        if (extended.contains("IMAGE")) {
            images(xml, r[1], sizes, allSizes, true);
        }
        xml.close();
    }

    // series|gnId|title|first aired|synopsis
    private void series(Records.Xml xml, String[] r, Set<String> extended, List<String> sizes) {
        xml.open("SERIES").el("GN_ID", r[1]).el("TITLE", r[2]).el("DATE", r[3], "TYPE", "ORIGINAL_RELEASE").el("SYNOPSIS", r[4]);
        // season|gnId|series gnId|season number|title
        for (String[] s : mRecords.where("season", 2, r[1])) {
            xml.open("SEASON").el("GN_ID", s[1]).el("TITLE", s[4]).el("SEASON_NUM", s[3]).close();
        }
        if (extended.contains("IMAGE")) {
            images(xml, r[1], sizes, false, false);
        }
        xml.close();
    }

    private void season(Records.Xml xml, String[] r) {
        String[] series = mRecords.get("series", r[2]);
        xml.open("SEASON").el("GN_ID", r[1]).el("TITLE", r[4]).el("SEASON_NUM", r[3]);
        xml.open("SERIES").el("GN_ID", series[1]).el("TITLE", series[2]).close();
        for (String[] w : mRecords.where("avwork", 3, r[1])) {
            xml.open("AV_WORK").el("GN_ID", w[1]).el("TITLE", w[2]).el("EPISODE_NUM", w[4]).close();
        }
        xml.close();
    }

    // contributor|gnId|name|rank|biography|born|birth place
    private void contributor(Records.Xml xml, String[] r, Set<String> extended, List<String> sizes) {
        xml.open("CONTRIBUTOR", "RANK", r[3]).el("GN_ID", r[1]).el("NAME", r[2]).el("BIOGRAPHY", r[4])
                .el("DATE", r[5], "TYPE", "BIRTH").el("PLACE", r[6], "TYPE", "BIRTH");
        List<String[]> credits = mRecords.where("credit", 2, r[1]);
        if (extended.contains("FULL_MEDIAGRAPHY") && !credits.isEmpty()) {
            xml.open("MEDIAGRAPHY", "TYPE", "AV_WORK");
            for (String[] credit : credits) {
                String[] w = mRecords.get("avwork", credit[1]);
                xml.open("AV_WORK").el("GN_ID", w[1]).el("TITLE", w[2]).el("DATE", w[5], "TYPE", "ORIGINAL_RELEASE").close();
            }
            xml.close();
        }
        if (extended.contains("IMAGE")) {
            images(xml, r[1], sizes, false, false);
        }
        xml.close();
    }

    /** The cover in the first size asked for, or in every size asked for as one URLGROUP. */
    private void images(Records.Xml xml, String gnId, List<String> sizes, boolean allSizes, boolean groups) {
        if (allSizes && groups) {
            xml.open("URLGROUP", "TYPE", "IMAGE");
            for (String size : sizes) {
                xml.el("URL", imageUrl(gnId, size), "SIZE", size);
            }
            xml.close();
        } else {
            xml.el("URL", imageUrl(gnId, sizes.get(0)), "TYPE", "IMAGE", "SIZE", sizes.get(0));
        }
    }

    private String imageUrl(String gnId, String size) {
        return mBaseUrl + "/img/" + gnId + "_" + size.toLowerCase() + ".jpg";
    }

    // scene|av work gnId|scene number|offset|duration|title|synopsis
    private String scenes(String[] work) {
        Records.Xml xml = new Records.Xml().open("RESPONSES").open("RESPONSE", "STATUS", "OK")
                .open("AV_WORK").el("GN_ID", work[1]).el("TITLE", work[2]);
        for (String[] s : mRecords.where("scene", 1, work[1])) {
            xml.open("SCENE").el("SCENE_NUM", s[2]).el("OFFSET", s[3]).el("DURATION", s[4]).el("TITLE", s[5])
                    .el("SYNOPSIS", s[6]).close();
        }
        return xml.done();
    }

    private static String status(String status, String message) {
        return new Records.Xml().open("RESPONSES").open("RESPONSE", "STATUS", status).el("MESSAGE", message).done();
    }

    private static List<String> list(String commaSeparated, String otherwise) {
        return Arrays.asList((commaSeparated == null ? otherwise : commaSeparated).split(","));
    }

    /** The text inside the first element of that name, or null. */
    private static String element(String xml, String tag) {
        List<String> all = elements(xml, tag);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<String> elements(String xml, String tag) {
        List<String> found = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            found.add(m.group(2));
        }
        return found;
    }
}

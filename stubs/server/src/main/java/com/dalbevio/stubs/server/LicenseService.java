/*
 * Stands in for the store server's user-licence endpoints: get-user-licenses (version hash, 304,
 * presentation tree), get-items-details, set-user-license-status and get-file (media URL with its
 * licence side URLs, range and captions). Answers follow engine/datatypes UserLicense, License,
 * Item, UserLicensePresentation, Catalog and File. The licence URLs get-file names (LA_URL, RT_URL,
 * CMS_URL) lead to the licence server stand-in (MediaService.drm), which always refuses.
 */
package com.dalbevio.stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class LicenseService {

    private final StoreServer mServer;
    private final State mState;
    private final Catalog mCatalog;

    LicenseService(StoreServer server, State state) {
        mServer = server;
        mState = state;
        mCatalog = state.catalog;
    }

    HttpListener.Reply userLicenses(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        long now = System.currentTimeMillis();
        Xml licenses = new Xml().open("getUserLicenses");
        Xml presentation = new Xml().open("presentation");
        boolean any = false;
        for (State.UserLicense ul : a.userLicenses) {
            if (!ul.active) {
                continue;
            }
            any = true;
            Catalog.License l = mCatalog.licenses.get(ul.licenseId);
            Catalog.Item item = mCatalog.items.get(ul.itemId);
            licenses.open("userLicense").el("id", ul.id).open("status").el("code", ul.status(now))
                    .el("data", ul.expires < 0 ? "Infinite" : State.time(ul.expires))
                    .el("description", l.isRental() ? "Rented" : "Purchased").close();
            licenses.open("license").el("id", l.id).el("name", l.name).el("description", l.description)
                    .el("price_amount", String.format(Locale.US, "%.2f", l.price)).el("play_time", l.playtime)
                    .el("currency_symbol", l.currency);
            if (item.hasMedia()) {
                licenses.open("files").empty("file", "id", String.valueOf(item.id)).close();
            }
            licenses.close();
            item(licenses, item).close().close();
            // an episode held on its own is presented under its season's node, which has no licence
            Catalog.Item season = mCatalog.items.get(item.parent);
            boolean episode = season != null && "tv_season".equals(season.type);
            if (episode) {
                presentation.open("node").el("itemId", season.id);
            }
            presentation.open("node").el("userLicenseId", ul.id).el("itemId", item.id);
            nodes(presentation, item);
            presentation.close();
            if (episode) {
                presentation.close();
            }
        }
        String body = licenses.done() + (any ? presentation.done() : "");
        String version = Catalog.md5(body.getBytes(StandardCharsets.UTF_8));
        if (version.equals(r.param("version"))) {
            return HttpListener.Reply.status(304);
        }
        return HttpListener.Reply.xml(new Xml().open("root").ok().el("version", version).raw(body).done());
    }

    private void nodes(Xml x, Catalog.Item parent) {
        for (int child : parent.children) {
            x.open("node").el("itemId", child);
            nodes(x, mCatalog.items.get(child));
            x.close();
        }
    }

    /** Opens an item element (engine/datatypes/Item) and writes its fields; the caller closes it. */
    private Xml item(Xml x, Catalog.Item i) {
        StringBuilder genres = new StringBuilder();
        for (int g : i.genres) {
            genres.append(genres.length() == 0 ? "" : ",").append(mCatalog.genres.get(g));
        }
        StringBuilder cast = new StringBuilder();
        String director = null;
        for (String[] p : i.persons) {
            if ("director".equals(p[0])) {
                director = p[1];
            } else {
                cast.append(cast.length() == 0 ? "" : ",").append(p[1]);
            }
        }
        StringBuilder children = new StringBuilder();
        for (int c : i.children) {
            children.append(children.length() == 0 ? "" : " ").append(c);
        }
        x.open("item").el("id", i.id).el("code", i.type).el("category", i.category).el("title", i.title).el("year", i.year)
                .el("synopsis", i.synopsis).el("mobile_synopsis", i.synopsis).el("running_time", i.runningTime)
                .el("certificate", i.certificate).el("video_language", i.language).el("genres", genres)
                .el("cast", cast.length() == 0 ? null : cast).el("director", director);
        for (String[] image : mCatalog.images) {
            if ("item".equals(image[0])) {
                x.open("img").el("geometry", image[1]).el("url", mCatalog.itemImageUrl(mServer.getMediaBaseUrl(), i.id, image[1])).close();
            }
        }
        if (i.hasMedia()) {
            x.el("filesize", i.fileSize);
        }
        if (children.length() > 0) {
            x.el("items", children);
        }
        return x;
    }

    HttpListener.Reply itemsDetails(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        Xml x = new Xml().open("root").ok().open("getItemDetails");
        for (String id : String.valueOf(r.param("itemID")).split(":")) {
            Catalog.Item item = id.matches("[0-9]+") ? mCatalog.items.get(Integer.valueOf(id)) : null;
            if (item != null) {
                item(x, item).close();
            }
        }
        return HttpListener.Reply.xml(x.done());
    }

    /** The app sends the action under an empty parameter name (SDUserLicenseEnginePlugin.manageUserLicenses). */
    HttpListener.Reply setStatus(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        String action = r.param("");
        State.UserLicense ul = find(a, r.param("userLicenseID"));
        if (ul == null || !("active".equals(action) || "inactive".equals(action))) {
            return HttpListener.Reply.xml(Xml.refusal("failed", "Unknown user licence or action"));
        }
        ul.active = "active".equals(action);
        return HttpListener.Reply.xml(new Xml().open("root").ok().done());
    }

    private static State.UserLicense find(State.Account a, String id) {
        for (State.UserLicense ul : a.userLicenses) {
            if (String.valueOf(ul.id).equals(id)) {
                return ul;
            }
        }
        return null;
    }

    HttpListener.Reply getFile(HttpListener.Request r) throws UnsupportedEncodingException {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        if (!a.storeAccount) {
            return HttpListener.Reply.xml(Xml.refusal("no_account", "No store account"));
        }
        State.UserLicense ul = find(a, r.param("userLicenseID"));
        Catalog.Item item = null;
        try {
            item = mCatalog.items.get(Integer.valueOf(r.param("itemID")));
        } catch (NumberFormatException ignored) {
        }
        if (ul == null || !ul.active || item == null || !mCatalog.isWithin(item.id, ul.itemId)) {
            return HttpListener.Reply.xml(Xml.refusal("failed", "No user licence for this item"));
        }
        String status = ul.status(System.currentTimeMillis());
        if (!"valid".equals(status) && !"pending".equals(status)) {
            return HttpListener.Reply.xml(Xml.refusal("failed", "User licence expired"));
        }
        if (!item.hasMedia() || (r.param("fileID") != null && !r.param("fileID").equals(String.valueOf(item.id)))) {
            return HttpListener.Reply.xml(Xml.refusal("no_content", "No such file for this item"));
        }
        State.Device device = mState.device(a, r.header("User-Agent"));
        if ("blacklisted".equals(device.status)) {
            return HttpListener.Reply.xml(Xml.refusal("failed", "Device is blacklisted"));
        }
        String drm = "http://" + mServer.getServerUrl() + "/drm/";
        String fileUrl = mCatalog.mediaUrl(mServer.getMediaBaseUrl(), item.id)
                + "?LA_URL=" + URLEncoder.encode(drm + "license", "UTF-8")
                + "&CMS_URL=" + URLEncoder.encode(drm + "cms", "UTF-8")
                + "&RT_URL=" + URLEncoder.encode(drm + "rights", "UTF-8");
        Xml x = new Xml().open("root").ok().open("getFile").open("url").el("fileUrl", fileUrl)
                .el("range", "0-" + (item.fileSize - 1)).close();
        if ("1".equals(r.param("captions"))) {
            for (String lang : mCatalog.captionLanguages) {
                x.open("caption", "lang", lang).el("url", mServer.getMediaBaseUrl() + "/captions/" + item.id + "_" + lang + ".srt").close();
            }
        }
        return HttpListener.Reply.xml(x.done());
    }
}

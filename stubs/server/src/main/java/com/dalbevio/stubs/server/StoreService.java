/*
 * Stands in for the store server's front and account endpoints: app settings (ETag/304), account
 * territory, EULA, catalog link, parental control level, content partners, store account
 * create/get/edit, devices and the carrier-billing header check. Answers follow the parsers in
 * engine/datatypes (ApplicationRemoteSettings, Territory, Eula, CatalogLinks, ParentalControlLevel,
 * contentpartner.Response, AccountDetails, Device) and the ack block of ErrorMsg.
 */
package com.dalbevio.stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each handler turns the shared State and Catalog into one XML reply. The account handlers first
 * find the caller through State.authorised and answer invalidToken when that gives null;
 * parentalControl does this only when an authToken is sent. appSettings and parentalControl reply
 * through withETag, which answers 304 instead of the XML when If-None-Match equals the quoted MD5
 * of that XML.
 */
final class StoreService {

    private final StoreServer mServer;
    private final State mState;
    private final Catalog mCatalog;

    StoreService(StoreServer server, State state) {
        mServer = server;
        mState = state;
        mCatalog = state.catalog;
    }

    static HttpListener.Reply invalidToken() {
        return HttpListener.Reply.xml(Xml.refusal("invalid_token", "Invalid or expired token"));
    }

    private static HttpListener.Reply withETag(HttpListener.Request r, String xml) {
        String etag = "\"" + Catalog.md5(xml.getBytes(StandardCharsets.UTF_8)) + "\"";
        HttpListener.Reply reply = etag.equals(r.header("If-None-Match")) ? HttpListener.Reply.status(304) : HttpListener.Reply.xml(xml);
        return reply.header("ETag", etag);
    }

    HttpListener.Reply appSettings(HttpListener.Request r) {
        Map<String, List<Catalog.Territory>> byCode = new LinkedHashMap<String, List<Catalog.Territory>>();
        StringBuilder codes = new StringBuilder();
        for (Catalog.Territory t : mCatalog.territories) {
            if (!byCode.containsKey(t.code)) {
                byCode.put(t.code, new ArrayList<Catalog.Territory>());
                codes.append(t.code).append(',');
            }
            byCode.get(t.code).add(t);
        }
        Xml x = new Xml().open("root").open("getApplicationSetting").el("getApplicationSettingVersion", 3)
                .el("supportedTerritoriesVersion", byCode.size())
                .el("supportedTerritoriesVersionHash", Catalog.md5(codes.toString().getBytes(StandardCharsets.UTF_8)))
                .open("supportedTerritories");
        for (List<Catalog.Territory> storeFronts : byCode.values()) {
            x.open("territory").el("territoryCode", storeFronts.get(0).code).el("territoryISO", storeFronts.get(0).iso).open("storeFronts");
            for (Catalog.Territory t : storeFronts) {
                x.open("storeFront").el("sfCode", t.sfCode).el("sfCid", t.sfCid).open("sfAppVersions");
                for (String[] v : mCatalog.appVersions) {
                    x.open("sfAppVersion").el("clientCode", v[0]).el("clientAppVersion", v[1]).el("clientAppMandatoryVersion", v[2]).close();
                }
                x.close().el("sfNetworkForStreaming", t.streamingNetwork).el("sfNetworkForDownload", t.downloadNetwork)
                        .el("sfMode", t.mode).open("sfEulaUrls");
                for (String lang : mCatalog.eulas.keySet()) {
                    x.open("sfEulaUrl").el("lang", lang).el("url", mServer.getSecureBaseUrl() + "/User/get-eula/" + lang).close();
                }
                x.close().open("parentalControls").el("defaultRatingSystemID", mCatalog.parental[0])
                        .el("checkInterval", mCatalog.parental[1]).el("defaultCertificateGroupID", mCatalog.parental[2]).close();
                x.close();
            }
            x.close().close();
        }
        return withETag(r, x.done());
    }

    HttpListener.Reply territory(HttpListener.Request r) {
        State.Account a = r.param("id") == null ? null : mState.accounts.get(r.param("id"));
        Catalog.Territory t = a != null ? a.territory : mCatalog.territories.get(0);
        return HttpListener.Reply.xml(new Xml().open("root").open("getAccountTerritory").el("territoryCode", t.code)
                .el("territoryISO", t.iso).el("territoryName", t.name).el("sfCode", t.sfCode).el("sfName", t.sfName).done());
    }

    HttpListener.Reply eula(HttpListener.Request r) {
        String lang = r.path.substring(r.path.lastIndexOf('/') + 1);
        String text = mCatalog.eulas.get(lang);
        if (text == null) {
            return HttpListener.Reply.xml(Xml.refusal("no_content", "No EULA in " + lang));
        }
        return HttpListener.Reply.xml(new Xml().open("root").ok().open("getEula").el("eula_content", text).done());
    }

    HttpListener.Reply catalogLink(HttpListener.Request r) {
        return HttpListener.Reply.xml(new Xml().open("root").ok().open("getCatalog")
                .el("catalog", mServer.getMediaBaseUrl() + "/catalog/" + mCatalog.dbName).done());
    }

    HttpListener.Reply parentalControl(HttpListener.Request r) {
        String group = mCatalog.parental[2];
        if (r.param("authToken") != null) {
            State.Account a = mState.authorised(r);
            if (a == null) {
                return invalidToken();
            }
            group = a.certificateGroup;
        }
        String[] certificates = mCatalog.certificateGroups.get(group);
        String xml = new Xml().open("root").open("parentalControlLevel").el("ratingSystemID", mCatalog.parental[0])
                .el("cerificateGroupID", group)
                .el("userMessage", certificates[1] + ": titles rated " + certificates[2] + " are shown.").done();
        return withETag(r, xml);
    }

    HttpListener.Reply contentPartners(HttpListener.Request r) {
        String cc = r.param("cc");
        Xml x = new Xml().open("response");
        Catalog.Territory t = cc == null ? null : mState.territory(cc);
        List<Catalog.Partner> partners = new ArrayList<Catalog.Partner>();
        for (Catalog.Partner p : mCatalog.partners) {
            if (t != null && p.countryCode.equals(t.code)) {
                partners.add(p);
            }
        }
        if (partners.isEmpty()) {
            return HttpListener.Reply.xml(x.el("result", "ERROR").open("error").el("code", 1002)
                    .el("msg", "Territory not supported").done());
        }
        x.el("result", "OK").el("cc", t.code).el("carrier", t.carrier).el("total_cp", partners.size());
        for (Catalog.Partner p : partners) {
            x.open("cp").el("name", p.name).el("package", p.packageName).el("url", p.url)
                    .el("icon_url", mServer.getMediaBaseUrl() + "/img/p" + p.order + "_48x48.png")
                    .el("new", p.isNew).el("order", p.order).close();
        }
        return HttpListener.Reply.xml(x.done());
    }

    HttpListener.Reply createAccount(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return invalidToken();
        }
        if (r.param("territory") != null) {
            Catalog.Territory t = mState.territory(r.param("territory"));
            if (t == null) {
                return HttpListener.Reply.xml(Xml.refusal("failed", "Territory not supported"));
            }
            a.territory = t;
        }
        a.storeAccount = true;
        return HttpListener.Reply.xml(new Xml().open("root").ok().done());
    }

    HttpListener.Reply getDetails(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return invalidToken();
        }
        if (!a.storeAccount) {
            return HttpListener.Reply.xml(Xml.refusal("no_account", "No store account"));
        }
        return HttpListener.Reply.xml(new Xml().open("root").ok().open("getDetails").el("firstName", a.firstName)
                .el("lastName", a.lastName).el("sendMePromoEmails", "1".equals(a.promoEmails) || "true".equals(a.promoEmails) ? "1" : "0")
                .done());
    }

    HttpListener.Reply editDetails(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return invalidToken();
        }
        if (!a.storeAccount) {
            return HttpListener.Reply.xml(Xml.refusal("no_account", "No store account"));
        }
        if (r.param("firstName") != null) a.firstName = r.param("firstName");
        if (r.param("lastName") != null) a.lastName = r.param("lastName");
        if (r.param("sendMePromoEmails") != null) a.promoEmails = r.param("sendMePromoEmails");
        return HttpListener.Reply.xml(new Xml().open("root").ok().done());
    }

    HttpListener.Reply devices(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return invalidToken();
        }
        Xml x = new Xml().open("root").ok().open("getMyDevices");
        for (State.Device d : a.devices) {
            if (!"removed".equals(d.status)) {
                x.open("device").el("id", d.id).el("status", d.status).el("status_date", d.statusDate).el("label", d.label)
                        .el("device_id", d.deviceId).el("device_description", d.description).close();
            }
        }
        return HttpListener.Reply.xml(x.done());
    }

    HttpListener.Reply editDevice(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return invalidToken();
        }
        String action = r.param("deviceAction");
        String which = r.param("userDevice");
        for (State.Device d : a.devices) {
            if (!"removed".equals(d.status) && (String.valueOf(d.id).equals(which) || d.deviceId.equals(which))) {
                if ("label".equals(action) && r.param("data") != null && r.param("data").length() > 0) {
                    d.label = r.param("data");
                } else if ("remove".equals(action)) {
                    d.status = "removed";
                } else if ("blacklist".equals(action)) {
                    d.status = "blacklisted";
                } else if ("deblacklist".equals(action)) {
                    d.status = "active";
                } else {
                    return HttpListener.Reply.xml(Xml.refusal("failed", "Unknown device action"));
                }
                return HttpListener.Reply.xml(new Xml().open("root").ok().done());
            }
        }
        return HttpListener.Reply.xml(Xml.refusal("failed", "Unknown device"));
    }

    /** Carrier billing: the hash proves the caller knows the service; the MSISDN header is kept. */
    HttpListener.Reply parseHeaders(HttpListener.Request r) {
        String id = r.param("id");
        State.Account a = id == null ? null : mState.accounts.get(id);
        String expected = Catalog.md5((id + mServer.getServiceName()).getBytes(StandardCharsets.UTF_8));
        if (a == null || !expected.equals(r.param("hash"))) {
            return HttpListener.Reply.xml(Xml.refusal("failed", "Unknown account or hash"));
        }
        if (r.header("MSISDN") != null) {
            a.msisdn = r.header("MSISDN");
        }
        return HttpListener.Reply.xml(new Xml().open("root").ok().done());
    }
}

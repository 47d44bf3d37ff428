/*
 * Stands in for the store server's data: the accounts the sign-in service keeps (password hashes,
 * handed-out tokens, profile) and what the store keeps per account (territory, devices, cards,
 * vouchers, user licences, transactions). Everything starts from the seed and changes only through
 * requests.
 */
package com.dalbevio.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class State {

    static final class Account {
        final String id;
        String passwordHash;
        String firstName, lastName, gamertag, dob, promoEmails, msisdn;
        boolean storeAccount;
        Catalog.Territory territory;
        String certificateGroup;
        final Set<String> tokens = new LinkedHashSet<String>();
        final List<Device> devices = new ArrayList<Device>();
        final List<Card> cards = new ArrayList<Card>();
        final List<Voucher> vouchers = new ArrayList<Voucher>();
        final List<UserLicense> userLicenses = new ArrayList<UserLicense>();
        final List<Transaction> transactions = new ArrayList<Transaction>();

        Account(String id) {
            this.id = id;
        }
    }

    static final class Device {
        int id;
        String deviceId, label, description, status, statusDate;
    }

    static final class Card {
        String id, holder, number, type, expiry, street, city, state, country, postcode, nickName;
        int order;
    }

    static final class Voucher {
        String id, code, currency;
        double value;
    }

    static final class UserLicense {
        int id, itemId, licenseId;
        long granted, expires; // expires -1 for a licence without end; a pending rental's is its window's end
        boolean active = true;
        boolean pending; // a rental whose play time has not started (the licence-server stand-in refuses its licence)

        String status(long now) {
            boolean over = expires >= 0 && now >= expires;
            return pending ? (over ? "window_expired" : "pending") : (over ? "expired" : "valid");
        }
    }

    static final class Transaction {
        int id, userLicenseId;
        String date, last4digits, currency, territory;
        double amount, voucherAmount;
    }

    final Catalog catalog;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Account> byToken = new HashMap<String, Account>();
    final Set<String> redeemedVouchers = new LinkedHashSet<String>();
    private int mNextId = 500;

    State(Catalog catalog) {
        this.catalog = catalog;
        for (Map.Entry<String, String[]> a : catalog.accounts.entrySet()) {
            Account account = newAccount(a.getKey(), Catalog.md5(a.getValue()[0].getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            account.storeAccount = true;
            if (a.getValue().length > 1) {
                account.certificateGroup = a.getValue()[1];
            }
        }
    }

    Account newAccount(String id, String passwordHash) {
        Account a = new Account(id);
        a.passwordHash = passwordHash;
        a.territory = catalog.territories.get(0);
        a.certificateGroup = catalog.parental[2];
        accounts.put(id, a);
        return a;
    }

    int nextId() {
        return ++mNextId;
    }

    String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        a.tokens.add(token);
        byToken.put(token, a);
        return token;
    }

    void dropTokens(Account a) {
        for (String t : a.tokens) {
            byToken.remove(t);
        }
        a.tokens.clear();
    }

    /** The account an id/authToken pair of a request belongs to, or null when the pair is not valid. */
    Account authorised(HttpListener.Request r) {
        Account a = byToken.get(r.param("authToken"));
        return a != null && a.id.equals(r.param("id")) ? a : null;
    }

    Catalog.Territory territory(String codeOrIso) {
        for (Catalog.Territory t : catalog.territories) {
            if (t.code.equalsIgnoreCase(codeOrIso) || t.iso.equalsIgnoreCase(codeOrIso)) {
                return t;
            }
        }
        return null;
    }

    /** Server time as the app reads it ("yyyy-MM-dd HH:mm:ss", UTC). */
    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** The calling handset, known from the model and device fields of the app's User-Agent. */
    Device device(Account a, String userAgent) {
        String model = uaField(userAgent, "model");
        String name = model + "/" + uaField(userAgent, "device");
        String deviceId = Catalog.md5(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)).substring(0, 16);
        for (Device d : a.devices) {
            if (d.deviceId.equals(deviceId) && !"removed".equals(d.status)) {
                return d;
            }
        }
        Device d = new Device();
        d.id = nextId();
        d.deviceId = deviceId;
        d.label = model;
        d.description = model;
        d.status = "active";
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        d.statusDate = iso.format(new Date());
        a.devices.add(d);
        return d;
    }

    private static String uaField(String userAgent, String field) {
        if (userAgent == null) {
            return "unknown";
        }
        int i = userAgent.indexOf(field + ":");
        if (i < 0) {
            return userAgent;
        }
        int end = userAgent.indexOf(';', i);
        return userAgent.substring(i + field.length() + 1, end < 0 ? userAgent.length() : end).trim();
    }
}

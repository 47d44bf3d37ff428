/*
 * Stands in for the store server's payment endpoints: payment methods, cards, vouchers, licence
 * grants and transactions (parsed by engine/datatypes CreditCard, PaymentOption, Transaction).
 * grant-license is the billing service: it refuses as unpaid (ack ok 0, errorCode failed) unless a
 * test switched billing to paid; a paid grant creates the user licence and its transaction, the
 * ticked vouchers paying their part of it and used up.
 */
package com.dalbevio.stubs.server;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Each handler first resolves the account from the id and authToken pair and answers
 * StoreService.invalidToken when that fails. Cards and redeemed vouchers live on that account, and
 * get-payment-methods numbers them in list order, preselecting only the first card. Card numbers
 * are stored masked to their last four digits. grantLicense checks that the item is sold with the
 * licence and that billing is paid. It then records a UserLicense and its Transaction, taking each
 * ticked voucher's value, capped at what is still unpaid, and removing that voucher.
 */
final class PaymentService {

    private final StoreServer mServer;
    private final State mState;
    private final Catalog mCatalog;

    PaymentService(StoreServer server, State state) {
        mServer = server;
        mState = state;
        mCatalog = state.catalog;
    }

    private static HttpListener.Reply ok() {
        return HttpListener.Reply.xml(new Xml().open("root").ok().done());
    }

    private static HttpListener.Reply failed(String text) {
        return HttpListener.Reply.xml(Xml.refusal("failed", text));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The licence a request names with itemID and licenseId, or null when the item is not sold with it. */
    private Catalog.License offered(HttpListener.Request r) {
        try {
            Catalog.Item item = mCatalog.items.get(Integer.valueOf(r.param("itemID")));
            Integer licenseId = Integer.valueOf(r.param("licenseId"));
            return item != null && item.licenses.contains(licenseId) ? mCatalog.licenses.get(licenseId) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    HttpListener.Reply paymentMethods(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        Catalog.License license = offered(r);
        Xml x = new Xml().open("root").ok().open("getPaymentMethods");
        if (license != null) {
            Catalog.Item item = mCatalog.items.get(Integer.valueOf(r.param("itemID")));
            x.el("title", license.name + " " + item.title).el("ammount_string", String.format(license.currency, money(license.price)));
        }
        int order = 0;
        for (State.Card c : a.cards) {
            x.open("creditcard").el("id", c.id).el("cardholder", c.holder).el("number", c.number).el("type", c.type)
                    .el("expiry_date", c.expiry).el("street", c.street).el("city", c.city).el("state", c.state)
                    .el("country", c.country).el("postcode", c.postcode).el("card_nick_name", c.nickName)
                    .el("order", ++order).el("preselected", order == 1).close();
        }
        for (State.Voucher v : a.vouchers) {
            x.open("voucher").el("id", v.id).el("name", "Voucher " + v.code).el("type", "voucher").el("value", money(v.value))
                    .el("currency_symbol", v.currency).el("code", v.code).el("primary", false).el("exclusive", false)
                    .el("validForSelectedLicense", license == null || v.value >= license.price).el("order", ++order)
                    .el("preselected", false).close();
        }
        if (a.msisdn != null) {
            // carrier billing, offered once parse-headers has seen the handset's MSISDN
            x.open("otherPaymentMethod").el("id", "carrier").el("name", "Carrier billing " + a.msisdn).el("type", "carrier")
                    .el("value", money(0)).el("validForSelectedLicense", true).el("order", ++order).el("preselected", false).close();
        }
        return HttpListener.Reply.xml(x.done());
    }

    HttpListener.Reply addCard(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        State.Card c = new State.Card();
        c.id = "cc" + mState.nextId();
        if (!fill(c, r, true)) {
            return failed("Invalid card details");
        }
        a.cards.add(c);
        return ok();
    }

    HttpListener.Reply editCard(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        for (State.Card c : a.cards) {
            if (c.id.equals(r.param("card_id"))) {
                return fill(c, r, false) ? ok() : failed("Invalid card details");
            }
        }
        return failed("Unknown card");
    }

    HttpListener.Reply deleteCard(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        for (Iterator<State.Card> i = a.cards.iterator(); i.hasNext();) {
            if (i.next().id.equals(r.param("card_id"))) {
                i.remove();
                return ok();
            }
        }
        return failed("Unknown card");
    }

    /** Takes the card fields of add-card/edit-card; false when the number or expiry is not usable. */
    private static boolean fill(State.Card c, HttpListener.Request r, boolean numberRequired) {
        String number = r.param("card_number");
        // an edit sends back the masked number it was given: the number is unchanged
        number = number != null && number.equals(c.number) ? null : number;
        String expiry = r.param("expiry_date");
        if ((number == null && numberRequired) || (number != null && !number.matches("[0-9]{12,19}"))
                || expiry == null || !expiry.matches("(0[1-9]|1[0-2])/[0-9]{4}")) {
            return false;
        }
        if (number != null) {
            c.number = "************" + number.substring(number.length() - 4);
        }
        c.expiry = expiry;
        c.holder = r.param("cardholder");
        c.type = r.param("card_type");
        c.street = r.param("address_street");
        c.city = r.param("address_city");
        c.state = r.param("state");
        c.country = r.param("country");
        c.postcode = r.param("address_postcode");
        c.nickName = r.param("label");
        return true;
    }

    HttpListener.Reply redeemVoucher(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        String code = r.param("voucherCode");
        String[] voucher = code == null ? null : mCatalog.vouchers.get(code.toUpperCase(Locale.US));
        if (voucher == null || mState.redeemedVouchers.contains(voucher[0])) {
            return failed("Voucher code not valid");
        }
        mState.redeemedVouchers.add(voucher[0]);
        State.Voucher v = new State.Voucher();
        v.id = "v" + mState.nextId();
        v.code = voucher[0];
        v.value = Double.parseDouble(voucher[1]);
        v.currency = voucher[2];
        a.vouchers.add(v);
        return ok();
    }

    HttpListener.Reply grantLicense(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        Catalog.License license = offered(r);
        if (license == null) {
            return failed("Item is not sold with this licence");
        }
        if (!mServer.isBillingPaid()) {
            return failed("Payment declined by billing");
        }
        long now = System.currentTimeMillis();
        State.UserLicense ul = new State.UserLicense();
        ul.id = mState.nextId();
        ul.itemId = Integer.parseInt(r.param("itemID"));
        ul.licenseId = license.id;
        ul.granted = now;
        ul.pending = license.isRental();
        ul.expires = license.isRental() ? Catalog.License.end(now, license.window) : -1;
        a.userLicenses.add(ul);
        State.Transaction t = new State.Transaction();
        t.id = mState.nextId();
        t.date = State.time(now);
        t.userLicenseId = ul.id;
        t.amount = license.price;
        t.currency = license.currency;
        t.territory = a.territory.code;
        // the ticked payment methods come as payment_methods[n] = id; vouchers pay first and are used up
        for (Map.Entry<String, String> m : r.query.entrySet()) {
            if (!m.getKey().startsWith("payment_methods[")) {
                continue;
            }
            for (State.Card c : a.cards) {
                if (c.id.equals(m.getValue())) {
                    t.last4digits = c.number.substring(c.number.length() - 4);
                }
            }
            for (Iterator<State.Voucher> i = a.vouchers.iterator(); i.hasNext();) {
                State.Voucher v = i.next();
                if (v.id.equals(m.getValue())) {
                    t.voucherAmount += Math.min(v.value, t.amount - t.voucherAmount);
                    i.remove();
                }
            }
        }
        a.transactions.add(t);
        return HttpListener.Reply.xml(transaction(new Xml().open("root").ok(), "grantLicense", t).done());
    }

    HttpListener.Reply transactions(HttpListener.Request r) {
        State.Account a = mState.authorised(r);
        if (a == null) {
            return StoreService.invalidToken();
        }
        Xml x = new Xml().open("root").ok().open("getTransactions");
        for (State.Transaction t : a.transactions) {
            transaction(x, "transaction", t);
        }
        return HttpListener.Reply.xml(x.done());
    }

    private static Xml transaction(Xml x, String tag, State.Transaction t) {
        return x.open(tag).el("id", t.id).el("date", t.date).el("last4digits", t.last4digits).el("userLicenseID", t.userLicenseId)
                .el("status", "ok").el("order_number", "ORD-" + t.id).el("card_amount", money(t.amount - t.voucherAmount))
                .el("voucher_amount", money(t.voucherAmount)).el("territory", t.territory).el("net_price", money(t.amount))
                .el("total_tax", money(0)).el("gross_price", money(t.amount)).el("currency_symbol", t.currency).close();
    }
}

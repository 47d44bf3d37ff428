/*
 * Stands in for the sign-in service at AUTHENTICATOR_BASE_URL: GET with service, action, id,
 * password (MD5 hex), new_password, authToken and profile fields; answers
 * <response><result/><authToken/>...<error><code/><msg/></error></response> with the error codes of
 * sdjcore/AuthenticationProvider (1xx register, 2xx login, 3xx token, 4xx confirm, 5xx password
 * change, 6xx password reset).
 */
package com.dalbevio.stubs.server;

final class AuthService {

    private final State mState;

    AuthService(State state) {
        mState = state;
    }

    HttpListener.Reply handle(HttpListener.Request r) {
        String action = r.param("action");
        String id = r.param("id");
        String password = r.param("password");
        State.Account a = isEmpty(id) ? null : mState.accounts.get(id);
        if ("register".equals(action)) {
            if (isEmpty(id)) return error(101, "id missing");
            if (isEmpty(password)) return error(103, "password missing");
            if (a != null) return error(105, "id already exists");
            mState.newAccount(id, password.toLowerCase());
            return ok(null);
        }
        if ("login".equals(action) || "confirm".equals(action)) {
            int base = "login".equals(action) ? 200 : 400;
            if (isEmpty(id)) return error(base + 1, "id missing");
            if (isEmpty(password)) return error(base + 2, "password missing");
            if (a == null || !a.passwordHash.equalsIgnoreCase(password)) return error(base + 3, "invalid login or password");
            return ok(mState.newToken(a));
        }
        if ("emailPwdToken".equals(action)) {
            if (isEmpty(id)) return error(601, "id missing");
            if (a == null) return error(602, "id not found");
            return ok(null);
        }
        String token = r.param("authToken");
        if (isEmpty(token)) return error("change_password".equals(action) ? 505 : 301, "authToken missing");
        if (a == null || !a.tokens.contains(token)) return error(303, "invalid token");
        if ("authToken".equals(action)) {
            a.tokens.remove(token);
            mState.byToken.remove(token);
            return ok(mState.newToken(a));
        }
        if ("change_password".equals(action)) {
            String newPassword = r.param("new_password");
            if (isEmpty(password)) return error(502, "password missing");
            if (isEmpty(newPassword)) return error(503, "new password missing");
            if (!a.passwordHash.equalsIgnoreCase(password)) return error(506, "invalid login or password");
            a.passwordHash = newPassword.toLowerCase();
            mState.dropTokens(a);
            return ok(mState.newToken(a));
        }
        if ("getUserData".equals(action)) {
            return HttpListener.Reply.xml(new Xml().open("response").el("result", "OK").el("id", a.id)
                    .el("firstname", a.firstName).el("lastname", a.lastName).el("gamertag", a.gamertag)
                    .el("dob", a.dob).el("promoemails", a.promoEmails).done());
        }
        if ("updateUser".equals(action)) {
            a.firstName = keep(r.param("firstname"), a.firstName);
            a.lastName = keep(r.param("lastname"), a.lastName);
            a.gamertag = keep(r.param("gamertag"), a.gamertag);
            a.dob = keep(r.param("dob"), a.dob);
            a.promoEmails = keep(r.param("promoemails"), a.promoEmails);
            return ok(null);
        }
        return error(706, "unknown action");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String keep(String value, String old) {
        return value == null ? old : value;
    }

    private static HttpListener.Reply ok(String token) {
        return HttpListener.Reply.xml(new Xml().open("response").el("result", "OK").el("authToken", token).done());
    }

    private static HttpListener.Reply error(int code, String msg) {
        return HttpListener.Reply.xml(new Xml().open("response").el("result", "ERROR")
                .open("error").el("code", code).el("msg", msg).done());
    }
}

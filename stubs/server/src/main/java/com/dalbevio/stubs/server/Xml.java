/*
 * Stands in for the store server: builds its XML answers. No whitespace between elements, because
 * the app's SAX handlers hand every text chunk to the element being read.
 */
package com.dalbevio.stubs.server;

import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {

    private final StringBuilder mSb = new StringBuilder(512);
    private final Deque<String> mOpen = new ArrayDeque<String>();

    Xml open(String tag) {
        mSb.append('<').append(tag).append('>');
        mOpen.push(tag);
        return this;
    }

    Xml open(String tag, String attribute, String value) {
        mSb.append('<').append(tag).append(' ').append(attribute).append("=\"").append(escape(value)).append("\">");
        mOpen.push(tag);
        return this;
    }

    Xml close() {
        mSb.append("</").append(mOpen.pop()).append('>');
        return this;
    }

    /** An element with text; nothing is written for a null value. */
    Xml el(String tag, Object value) {
        if (value != null) {
            mSb.append('<').append(tag).append('>').append(escape(String.valueOf(value))).append("</").append(tag).append('>');
        }
        return this;
    }

    Xml empty(String tag, String attribute, String value) {
        mSb.append('<').append(tag).append(' ').append(attribute).append("=\"").append(escape(value)).append("\"/>");
        return this;
    }

    /** The app's ack block (engine/datatypes/ErrorMsg): ok 1/0, an IErrorMsg.ErrorCode name and a text. */
    Xml ack(boolean ok, String errorCode, String errorString) {
        return open("ack").el("ok", ok ? "1" : "0").el("errorCode", errorCode).el("errorString", errorString).close();
    }

    Xml ok() {
        return ack(true, "ok", "OK");
    }

    /** Appends already built XML. */
    Xml raw(String xml) {
        mSb.append(xml);
        return this;
    }

    String done() {
        while (!mOpen.isEmpty()) {
            close();
        }
        return mSb.toString();
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** An answer holding only a refusal: ok 0 with the given error code. */
    static String refusal(String errorCode, String text) {
        return new Xml().open("root").ack(false, errorCode, text).done();
    }
}

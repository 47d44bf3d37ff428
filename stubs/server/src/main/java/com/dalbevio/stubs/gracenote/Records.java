/*
 * Stands in for the data behind the Gracenote metadata service and the IVA video service: the
 * records of records.txt (next to this class), and the XML writing both stand-ins answer with.
 */
package com.dalbevio.stubs.gracenote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Records {

    private final List<String[]> mRecords = new ArrayList<String[]>();

    Records() throws IOException {
        try (InputStream in = Records.class.getResourceAsStream("records.txt")) {
            if (in == null) {
                throw new IOException("records.txt not found next to " + Records.class.getName());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null;) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    String[] fields = line.split("\\|", -1);
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = "-".equals(fields[i]) ? null : fields[i];
                    }
                    mRecords.add(fields);
                }
            }
        }
    }

    /** The records of a kind whose field holds the value (field 1 is the id of every kind). */
    List<String[]> where(String kind, int field, String value) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] r : mRecords) {
            if (r[0].equals(kind) && value != null && value.equals(r[field])) {
                found.add(r);
            }
        }
        return found;
    }

    /** The records of a kind whose field contains the text, ignoring case. */
    List<String[]> containing(String kind, int field, String text) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] r : mRecords) {
            if (r[0].equals(kind) && r[field] != null && r[field].toLowerCase().contains(text.toLowerCase())) {
                found.add(r);
            }
        }
        return found;
    }

    String[] get(String kind, String id) {
        List<String[]> found = where(kind, 1, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Builds XML with no whitespace between elements: the app's SAX handlers give every text chunk
     * to the element being read.
     */
    static final class Xml {
        private final StringBuilder mSb = new StringBuilder(512);
        private final List<String> mOpen = new ArrayList<String>();

        Xml open(String tag, String... attributes) {
            mSb.append('<').append(tag);
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                mSb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
            }
            mSb.append('>');
            mOpen.add(tag);
            return this;
        }

        Xml close() {
            mSb.append("</").append(mOpen.remove(mOpen.size() - 1)).append('>');
            return this;
        }

        /** An element with text and attributes (name, value, ...); nothing for a null text. */
        Xml el(String tag, String text, String... attributes) {
            return text == null ? this : open(tag, attributes).text(text).close();
        }

        Xml text(String text) {
            mSb.append(escape(text));
            return this;
        }

        String done() {
            while (!mOpen.isEmpty()) {
                close();
            }
            return mSb.toString();
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}

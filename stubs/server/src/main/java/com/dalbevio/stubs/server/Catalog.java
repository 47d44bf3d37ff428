/*
 * Stands in for the store server's content side: reads the seed file (territories, licences, items,
 * groups, partners...) and builds from it the gzip-compressed SQLite catalog the app downloads,
 * with the tables and columns the app's SQL reads (database/SDDatabaseHelper, SqliteCatalogProvider,
 * gateway/provider/ContentStoreProvider, engine/utils/PrebuildSearchKeyWords).
 */
package com.dalbevio.stubs.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class Catalog {

    static final class Territory {
        String code, iso, name, sfCode, sfName, sfCid, mode, streamingNetwork, downloadNetwork, carrier;
    }

    static final class License {
        int id;
        String name, description, currency, playtime, window;
        double price;

        boolean isRental() {
            return !"infinite".equalsIgnoreCase(playtime);
        }

        /** now plus the given hours, or -1 for "Infinite". */
        static long end(long now, String hours) {
            return "infinite".equalsIgnoreCase(hours) ? -1 : now + Long.parseLong(hours.trim()) * 3600000L;
        }
    }

    static final class Item {
        int id, popularity;
        String type, category, title, year, certificate, runningTime, language, synopsis, provider;
        long fileSize;
        String md5;
        final List<Integer> genres = new ArrayList<Integer>();
        final List<Integer> licenses = new ArrayList<Integer>();
        final List<Integer> children = new ArrayList<Integer>();
        final List<String[]> persons = new ArrayList<String[]>();
        int parent;

        boolean hasMedia() {
            return fileSize > 0;
        }
    }

    static final class Group {
        int id, parent, order;
        String type, name;
        final List<Integer> items = new ArrayList<Integer>();
    }

    static final class Partner {
        String countryCode, name, packageName, url;
        int isNew, order;
    }

    final List<Territory> territories = new ArrayList<Territory>();
    final List<String[]> appVersions = new ArrayList<String[]>();
    final Map<String, String> eulas = new LinkedHashMap<String, String>();
    String[] parental;
    final Map<String, String[]> certificates = new LinkedHashMap<String, String[]>();
    final Map<String, String[]> certificateGroups = new LinkedHashMap<String, String[]>();
    String sellFrom, sellBy;
    final List<String> captionLanguages = new ArrayList<String>();
    final List<String[]> images = new ArrayList<String[]>();
    final Map<Integer, String> genres = new LinkedHashMap<Integer, String>();
    final Map<Integer, License> licenses = new LinkedHashMap<Integer, License>();
    final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
    final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    final List<Partner> partners = new ArrayList<Partner>();
    final Map<String, String[]> vouchers = new LinkedHashMap<String, String[]>();
    final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();
    final Map<String, String> strings = new LinkedHashMap<String, String>();

    /** Built by build(): the gzip of the SQLite file and its name. */
    byte[] gzippedDb;
    String dbName;

    static Catalog read(InputStream seed) throws IOException {
        Catalog c = new Catalog();
        BufferedReader reader = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "territory": {
                    Territory t = new Territory();
                    t.code = f[1]; t.iso = f[2]; t.name = f[3]; t.sfCode = f[4]; t.sfName = f[5]; t.sfCid = f[6];
                    t.mode = f[7]; t.streamingNetwork = f[8]; t.downloadNetwork = f[9]; t.carrier = f[10];
                    c.territories.add(t);
                    break;
                }
                case "appversion": c.appVersions.add(Arrays.copyOfRange(f, 1, 4)); break;
                case "eula": c.eulas.put(f[1], f[2]); break;
                case "parental": c.parental = Arrays.copyOfRange(f, 1, 4); break;
                case "certificate": c.certificates.put(f[1], Arrays.copyOfRange(f, 1, 4)); break;
                case "certgroup": c.certificateGroups.put(f[1], Arrays.copyOfRange(f, 1, 4)); break;
                case "sellwindow": c.sellFrom = f[1]; c.sellBy = f[2]; break;
                case "caption": c.captionLanguages.add(f[1]); break;
                case "image": c.images.add(Arrays.copyOfRange(f, 1, 4)); break;
                case "genre": c.genres.put(Integer.valueOf(f[1]), f[2]); break;
                case "license": {
                    License l = new License();
                    l.id = Integer.parseInt(f[1]); l.name = f[2]; l.description = f[3]; l.price = Double.parseDouble(f[4]);
                    l.currency = f[5]; l.playtime = f[6]; l.window = f[7];
                    c.licenses.put(l.id, l);
                    break;
                }
                case "item": {
                    Item i = new Item();
                    i.id = Integer.parseInt(f[1]); i.type = f[2]; i.category = f[3]; i.title = f[4]; i.year = f[5];
                    i.certificate = f[6]; i.runningTime = f[7]; i.popularity = Integer.parseInt(f[8]); i.language = f[9];
                    i.fileSize = Long.parseLong(f[10]); ids(f[11], i.genres); ids(f[12], i.licenses); i.synopsis = f[13];
                    i.provider = f.length > 14 ? f[14] : null;
                    c.items.put(i.id, i);
                    break;
                }
                case "child": {
                    c.items.get(Integer.valueOf(f[1])).children.add(Integer.valueOf(f[2]));
                    c.items.get(Integer.valueOf(f[2])).parent = Integer.parseInt(f[1]);
                    break;
                }
                case "person": c.items.get(Integer.valueOf(f[1])).persons.add(new String[] { f[2], f[3] }); break;
                case "group": {
                    Group g = new Group();
                    g.id = Integer.parseInt(f[1]); g.type = f[2]; g.name = f[3]; g.parent = Integer.parseInt(f[4]);
                    g.order = Integer.parseInt(f[5]); ids(f[6], g.items);
                    c.groups.put(g.id, g);
                    break;
                }
                case "partner": {
                    Partner p = new Partner();
                    p.countryCode = f[1]; p.name = f[2]; p.packageName = f[3]; p.url = f[4];
                    p.isNew = Integer.parseInt(f[5]); p.order = Integer.parseInt(f[6]);
                    c.partners.add(p);
                    break;
                }
                case "voucher": c.vouchers.put(f[1], Arrays.copyOfRange(f, 1, 4)); break;
                case "account": c.accounts.put(f[1], Arrays.copyOfRange(f, 2, f.length)); break;
                case "string": c.strings.put(f[1], f[2]); break;
                default: throw new IOException("Unknown seed line: " + line);
            }
        }
        return c;
    }

    private static void ids(String list, List<Integer> into) {
        for (String s : list.split(",")) {
            if (s.trim().length() > 0) {
                into.add(Integer.valueOf(s.trim()));
            }
        }
    }

    /** Whether item is the given ancestor or lies below it in the item tree. */
    boolean isWithin(int itemId, int ancestorId) {
        for (Item i = items.get(itemId); i != null; i = items.get(i.parent)) {
            if (i.id == ancestorId) {
                return true;
            }
        }
        return false;
    }

    String itemImageUrl(String mediaBase, int itemId, String geometry) {
        return mediaBase + "/img/i" + itemId + "_" + geometry + ".png";
    }

    String groupImageUrl(String mediaBase, int groupId, String geometry) {
        return mediaBase + "/img/g" + groupId + "_" + geometry + ".png";
    }

    String mediaUrl(String mediaBase, int fileId) {
        return mediaBase + "/media/" + fileId + ".eny";
    }

    /** The generated content of a media file: the same bytes every time for a file id. */
    static byte mediaByte(int fileId, long position) {
        return (byte) (position * 31 + (position >>> 11) + fileId * 17);
    }

    static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** Writes the catalog database for the given media base URL, then keeps it gzipped. */
    void build(String mediaBase) throws IOException, SQLException {
        for (Item item : items.values()) {
            if (item.hasMedia()) {
                MessageDigest md;
                try {
                    md = MessageDigest.getInstance("MD5");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                byte[] chunk = new byte[8192];
                for (long pos = 0; pos < item.fileSize; pos += chunk.length) {
                    int n = (int) Math.min(chunk.length, item.fileSize - pos);
                    for (int k = 0; k < n; k++) {
                        chunk[k] = mediaByte(item.id, pos + k);
                    }
                    md.update(chunk, 0, n);
                }
                item.md5 = hex(md.digest());
            }
        }
        File file = File.createTempFile("store-catalog", ".db");
        file.delete();
        // the driver itself, not DriverManager, which hides drivers another class loader registered
        try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new java.util.Properties())) {
            db.setAutoCommit(false);
            try (Statement s = db.createStatement()) {
                s.execute("CREATE TABLE tblItems (itemID INTEGER PRIMARY KEY, type TEXT, category TEXT, title TEXT, synopsis TEXT,"
                        + " mobileSynopsis TEXT, year TEXT, certificate TEXT, videoLanguage TEXT, trailerUrl TEXT, popularity INTEGER,"
                        + " runningTime TEXT, filesize INTEGER, provider TEXT)");
                s.execute("CREATE TABLE tblGroups (groupID INTEGER PRIMARY KEY, name TEXT, type TEXT, itemID INTEGER, [order] INTEGER)");
                s.execute("CREATE TABLE tblGroupGroups (groupID INTEGER, childGroupID INTEGER, [order] INTEGER)");
                s.execute("CREATE TABLE tblGroupItems (groupID INTEGER, itemID INTEGER, [order] INTEGER)");
                s.execute("CREATE TABLE tblItemItems (itemID INTEGER, childItemID INTEGER, [order] INTEGER)");
                s.execute("CREATE TABLE tblImages (itemID INTEGER, groupID INTEGER, deviceID INTEGER, geometry TEXT, type TEXT, url TEXT)");
                s.execute("CREATE TABLE tblLicenses (licenseID INTEGER PRIMARY KEY, name TEXT, description TEXT, price REAL,"
                        + " curencySymbol TEXT, playtime TEXT, window TEXT)");
                s.execute("CREATE TABLE tblItemLicenses (itemID INTEGER, licenseID INTEGER, sell_from TEXT, sell_by TEXT)");
                s.execute("CREATE TABLE tblPersons (personID INTEGER PRIMARY KEY, name TEXT)");
                s.execute("CREATE TABLE tblItemPersons (itemID INTEGER, personID INTEGER, type TEXT, name TEXT)");
                s.execute("CREATE TABLE tblGenres (genreID INTEGER PRIMARY KEY, name TEXT)");
                s.execute("CREATE TABLE tblItemGenres (itemID INTEGER, genreID INTEGER)");
                s.execute("CREATE TABLE tblFiles (_id INTEGER PRIMARY KEY, fileID INTEGER, filesize INTEGER, md5 TEXT)");
                s.execute("CREATE TABLE tblItemLicenseFiles (itemID INTEGER, licenseID INTEGER, fileID INTEGER)");
                s.execute("CREATE TABLE tblFileAttributes (fileID INTEGER, name TEXT, attributeValue TEXT)");
                s.execute("CREATE TABLE tblFileDevices (fileID INTEGER, deviceID INTEGER)");
                s.execute("CREATE TABLE tblDevices (deviceID INTEGER PRIMARY KEY, name TEXT)");
                s.execute("CREATE TABLE tblAttributes (attributeID INTEGER PRIMARY KEY, name TEXT, attributeValue TEXT)");
                s.execute("CREATE TABLE tblDeviceAttributes (deviceID INTEGER, attributeID INTEGER)");
                s.execute("CREATE TABLE tblItemLicenseAttributes (itemID INTEGER, licenseID INTEGER, name TEXT, attributeValue TEXT)");
                s.execute("CREATE TABLE tblItemExternalServiceAttributes (itemID INTEGER, externalService TEXT, name TEXT, value TEXT)");
                s.execute("CREATE TABLE tblSettings (name TEXT, value TEXT)");
                s.execute("CREATE TABLE tblStrings (stringID INTEGER PRIMARY KEY, code TEXT, text TEXT)");
                s.execute("CREATE TABLE tblCertificates (certificateID TEXT, name TEXT, description TEXT, imageUrl TEXT)");
                s.execute("CREATE TABLE tblCertificateGroups (certificateGroupID TEXT, name TEXT)");
                s.execute("CREATE TABLE tblCertificateGroupCertificates (certificateGroupID TEXT, certificateID TEXT)");
            }
            // The catalog describes one device class (id 1), which every media file is made for.
            insert(db, "INSERT INTO tblSettings VALUES (?,?)", "DEVICE_ID", "1");
            insert(db, "INSERT INTO tblDevices VALUES (?,?)", 1, "Android");
            for (Map.Entry<Integer, String> g : genres.entrySet()) {
                insert(db, "INSERT INTO tblGenres VALUES (?,?)", g.getKey(), g.getValue());
            }
            for (License l : licenses.values()) {
                insert(db, "INSERT INTO tblLicenses VALUES (?,?,?,?,?,?,?)", l.id, l.name, l.description, l.price, l.currency,
                        l.playtime, l.window);
            }
            List<String> persons = new ArrayList<String>();
            for (Item i : items.values()) {
                insert(db, "INSERT INTO tblItems VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", i.id, i.type, i.category, i.title,
                        i.synopsis, i.synopsis, i.year, i.certificate, i.language, null, i.popularity, i.runningTime, i.fileSize, i.provider);
                for (int g : i.genres) {
                    insert(db, "INSERT INTO tblItemGenres VALUES (?,?)", i.id, g);
                }
                for (int order = 0; order < i.children.size(); order++) {
                    insert(db, "INSERT INTO tblItemItems VALUES (?,?,?)", i.id, i.children.get(order), order + 1);
                }
                for (String[] p : i.persons) {
                    if (!persons.contains(p[1])) {
                        persons.add(p[1]);
                        insert(db, "INSERT INTO tblPersons VALUES (?,?)", persons.size(), p[1]);
                    }
                    insert(db, "INSERT INTO tblItemPersons VALUES (?,?,?,?)", i.id, persons.indexOf(p[1]) + 1, p[0], p[1]);
                }
                for (String[] image : images) {
                    if ("item".equals(image[0])) {
                        insert(db, "INSERT INTO tblImages VALUES (?,?,?,?,?,?)", i.id, null, 1, image[1], image[2],
                                itemImageUrl(mediaBase, i.id, image[1]));
                    }
                }
                for (int l : i.licenses) {
                    insert(db, "INSERT INTO tblItemLicenses VALUES (?,?,?,?)", i.id, l, sellFrom, sellBy);
                    if (i.hasMedia()) {
                        insert(db, "INSERT INTO tblItemLicenseFiles VALUES (?,?,?)", i.id, l, i.id);
                    }
                }
                if (i.hasMedia()) {
                    insert(db, "INSERT INTO tblFiles VALUES (?,?,?,?)", i.id, i.id, i.fileSize, i.md5);
                    insert(db, "INSERT INTO tblFileDevices VALUES (?,?)", i.id, 1);
                    insert(db, "INSERT INTO tblFileAttributes VALUES (?,?,?)", i.id, "lang", i.language);
                    for (String caption : captionLanguages) {
                        insert(db, "INSERT INTO tblFileAttributes VALUES (?,?,?)", i.id, "lang_subtitle", caption);
                    }
                }
            }
            for (Group g : groups.values()) {
                insert(db, "INSERT INTO tblGroups VALUES (?,?,?,?,?)", g.id, g.name, g.type, null, g.order);
                if (g.parent != 0) {
                    insert(db, "INSERT INTO tblGroupGroups VALUES (?,?,?)", g.parent, g.id, g.order);
                }
                for (int order = 0; order < g.items.size(); order++) {
                    insert(db, "INSERT INTO tblGroupItems VALUES (?,?,?)", g.id, g.items.get(order), order + 1);
                }
                for (String[] image : images) {
                    if ("group".equals(image[0])) {
                        insert(db, "INSERT INTO tblImages VALUES (?,?,?,?,?,?)", null, g.id, 1, image[1], image[2],
                                groupImageUrl(mediaBase, g.id, image[1]));
                    }
                }
            }
            for (String[] cert : certificates.values()) {
                insert(db, "INSERT INTO tblCertificates VALUES (?,?,?,?)", cert[0], cert[1], cert[2], null);
            }
            for (String[] group : certificateGroups.values()) {
                insert(db, "INSERT INTO tblCertificateGroups VALUES (?,?)", group[0], group[1]);
                for (String cert : group[2].split(",")) {
                    insert(db, "INSERT INTO tblCertificateGroupCertificates VALUES (?,?)", group[0], cert);
                }
            }
            int stringId = 0;
            for (Map.Entry<String, String> s : strings.entrySet()) {
                insert(db, "INSERT INTO tblStrings VALUES (?,?,?)", ++stringId, s.getKey(), s.getValue());
            }
            db.commit();
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        file.delete();
        gzippedDb = gz.toByteArray();
        dbName = "catalog_" + md5(gzippedDb).substring(0, 12) + ".db";
    }

    private static void insert(Connection db, String sql, Object... values) throws SQLException {
        try (PreparedStatement p = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                p.setObject(i + 1, values[i]);
            }
            p.executeUpdate();
        }
    }
}

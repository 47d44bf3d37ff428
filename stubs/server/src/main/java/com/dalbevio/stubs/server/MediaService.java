/*
 * Stands in for the store's content delivery (plain http): the gzipped catalog database, images
 * (generated PNGs of the requested geometry), media files (protected ".eny" files of generated
 * bytes of the catalog's size, with HTTP Range for resumed downloads) and captions. The DRM licence
 * URLs named in get-file (LA_URL, RT_URL, CMS_URL) lead to a licence server stand-in, which always
 * refuses.
 */
package com.dalbevio.stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each handler matches the request path against one of the patterns and answers 404 when the path,
 * the item or the caption language is unknown. An image is drawn once per path as one flat colour,
 * with the hue stepping 37 degrees per id, and then served from mImages. Media bytes are computed
 * again from Catalog.mediaByte on every request. Only one start-end or suffix byte range is
 * honoured, and a start at or past the end gives 416.
 */
final class MediaService {

    private static final Pattern IMAGE = Pattern.compile("/img/([igp])([0-9]+)_([0-9]+)x([0-9]+)\\.png");
    private static final Pattern MEDIA = Pattern.compile("/media/([0-9]+)\\.eny");
    private static final Pattern CAPTION = Pattern.compile("/captions/([0-9]+)_([a-z]+)\\.srt");
    private static final Pattern RANGE = Pattern.compile("bytes=([0-9]*)-([0-9]*)");

    private final Catalog mCatalog;
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();

    MediaService(Catalog catalog) {
        mCatalog = catalog;
    }

    HttpListener.Reply catalogFile(HttpListener.Request r) {
        if (!r.path.equals("/catalog/" + mCatalog.dbName)) {
            return HttpListener.Reply.status(404);
        }
        return new HttpListener.Reply(200, "application/octet-stream", mCatalog.gzippedDb);
    }

    synchronized HttpListener.Reply image(HttpListener.Request r) throws IOException {
        Matcher m = IMAGE.matcher(r.path);
        if (!m.matches()) {
            return HttpListener.Reply.status(404);
        }
        int id = Integer.parseInt(m.group(2));
        boolean known = "i".equals(m.group(1)) ? mCatalog.items.containsKey(id) : "g".equals(m.group(1)) && mCatalog.groups.containsKey(id);
        for (Catalog.Partner p : mCatalog.partners) {
            known |= "p".equals(m.group(1)) && p.order == id;
        }
        if (!known) {
            return HttpListener.Reply.status(404);
        }
        byte[] png = mImages.get(r.path);
        if (png == null) {
            BufferedImage image = new BufferedImage(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((id * 37 % 360) / 360f, 0.5f, 0.8f)));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            mImages.put(r.path, png);
        }
        return new HttpListener.Reply(200, "image/png", png);
    }

    HttpListener.Reply media(HttpListener.Request r) {
        Matcher m = MEDIA.matcher(r.path);
        Catalog.Item item = m.matches() ? mCatalog.items.get(Integer.valueOf(m.group(1))) : null;
        if (item == null || !item.hasMedia()) {
            return HttpListener.Reply.status(404);
        }
        long size = item.fileSize;
        long from = 0;
        long to = size - 1;
        String range = r.header("Range");
        Matcher rm = range == null ? null : RANGE.matcher(range.trim());
        boolean partial = rm != null && rm.matches() && (rm.group(1).length() > 0 || rm.group(2).length() > 0);
        if (partial) {
            if (rm.group(1).length() == 0) {
                from = Math.max(0, size - Long.parseLong(rm.group(2)));
            } else {
                from = Long.parseLong(rm.group(1));
                if (rm.group(2).length() > 0) {
                    to = Math.min(to, Long.parseLong(rm.group(2)));
                }
            }
            if (from >= size || from > to) {
                return HttpListener.Reply.status(416).header("Content-Range", "bytes */" + size);
            }
        }
        byte[] body = new byte[(int) (to - from + 1)];
        for (int i = 0; i < body.length; i++) {
            body[i] = Catalog.mediaByte(item.id, from + i);
        }
        HttpListener.Reply reply = new HttpListener.Reply(partial ? 206 : 200, "application/octet-stream", body).header("Accept-Ranges", "bytes");
        return partial ? reply.header("Content-Range", "bytes " + from + "-" + to + "/" + size) : reply;
    }

    HttpListener.Reply caption(HttpListener.Request r) {
        Matcher m = CAPTION.matcher(r.path);
        Catalog.Item item = m.matches() ? mCatalog.items.get(Integer.valueOf(m.group(1))) : null;
        if (item == null || !item.hasMedia() || !mCatalog.captionLanguages.contains(m.group(2))) {
            return HttpListener.Reply.status(404);
        }
        String srt = "1\n00:00:01,000 --> 00:00:05,000\n" + item.title + " [" + m.group(2) + "]\n\n"
                + "2\n00:00:06,000 --> 00:00:10,000\n" + item.synopsis + "\n";
        return new HttpListener.Reply(200, "application/x-subrip; charset=utf-8", srt.getBytes(StandardCharsets.UTF_8));
    }

    /** The licence server stand-in: every licence, CMS or rights request is refused. */
    HttpListener.Reply drm(HttpListener.Request r) {
        return new HttpListener.Reply(403, "text/xml; charset=utf-8",
                Xml.refusal("failed", "Licence refused").getBytes(StandardCharsets.UTF_8));
    }
}

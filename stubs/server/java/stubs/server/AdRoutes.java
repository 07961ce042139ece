/*
 * Stand-in server routes for the ad-mediation code's servers (com.soltebex MNGConstants, MNGRequestBuilder):
 * - mediation.ads.example/v2/config/<appId>: the mediation config of data/ads/<appId>.json, with Expires;
 * - POST .../v2/adrequest/<appId>: the request counts (JSON array), stored; header Adrequest-Rsync-Interval;
 * - POST .../v2/event/<appId>: the event log (JSON object with "event"), stored; header Event-Rsync-Interval;
 * - adserver.ads.example/v2/ad?s=<id>&type=&w=&h=: the in-house ad server: an ad for placement id s
 *   built from data/ads/ads.tlc, as the JSON MNGRequestAd parses; {"error":...} (no fill) for an unknown id;
 * - adserver.ads.example/v2/imp, /v2/click (?adid=) count impressions and clicks; /v2/icon/<adid>.png a plain icon.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static stubs.server.StandInServer.*;

final class AdRoutes {

    static final String HOST = "mediation.ads.example", AD_HOST = "adserver.ads.example", BASE = "http://" + AD_HOST + "/v2";
    /** Seconds between the SDK's analytics uploads, sent in the Rsync-Interval headers. */
    static final String SEND_INTERVAL = "60";
    static final Map<String, AtomicInteger> COUNTS = new ConcurrentHashMap<>();

    static void register() {
        route(HOST, "/v2/config/", AdRoutes::config);
        route(HOST, "/v2/adrequest/", r -> analytics(r, "adrequest", "Adrequest-Rsync-Interval", "["));
        route(HOST, "/v2/event/", r -> analytics(r, "event", "Event-Rsync-Interval", "{"));
        route(AD_HOST, "/v2/ad", AdRoutes::ad);
        route(AD_HOST, "/v2/imp", r -> count(r, "impressions"));
        route(AD_HOST, "/v2/click", r -> count(r, "clicks"));
        route(AD_HOST, "/v2/icon/", AdRoutes::icon);
    }

    static void config(Req r) throws IOException {
        String appId = r.path.substring("/v2/config/".length());
        File f = new File(data, "ads/" + appId + ".json");
        if (!appId.matches("[A-Za-z0-9_.-]+") || !f.isFile()) {
            r.text(404, "{\"error\":\"unknown app id " + appId + "\"}");
            return;
        }
        r.ex.getResponseHeaders().set("Expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now().plusHours(1)));
        r.send(200, "application/json", Files.readAllBytes(f.toPath()));
    }

    static void analytics(Req r, String kind, String intervalHeader, String opening) throws IOException {
        String body = new String(r.body(), StandardCharsets.UTF_8).trim();
        String appId = r.path.substring(kind.length() + 5);
        if (!"POST".equals(r.ex.getRequestMethod()) || appId.isEmpty() || !body.startsWith(opening)
                || (kind.equals("event") && !body.contains("\"event\""))) {
            r.text(400, "{\"error\":\"expected a POST of the " + kind + " JSON for an app id\"}");
            return;
        }
        store("ads-" + kind, "appid=" + appId + "\nandroid-id=" + r.ex.getRequestHeaders().getFirst("android-id") + "\n" + body + "\n", null, null);
        r.ex.getResponseHeaders().set(intervalHeader, SEND_INTERVAL);
        r.send(200, "application/json", "{\"status\":200}".getBytes(StandardCharsets.UTF_8));
    }

    static void ad(Req r) throws IOException {
        String s = r.q("s");
        Map<String, String> ad = null;
        for (Map<String, String> item : tlc(new File(data, "ads/ads.tlc"))) {
            if (s != null && s.equals(item.get("s"))) ad = item;
        }
        if (ad == null) {
            r.send(200, "application/json", ("{\"error\":\"no fill for " + json(String.valueOf(s)) + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = r.q("type") == null ? "BANNER" : r.q("type").toUpperCase();
        String w = r.q("w") == null ? "320" : r.q("w"), h = r.q("h") == null ? "50" : r.q("h");
        String id = ad.get("adid"), color = ad.get("color");
        String html = "<html><body style=\"margin:0\"><div style=\"width:" + w + "px;height:" + h + "px;background:" + color
                + ";color:#fff;font:bold 16px sans-serif;text-align:center\">Ad: " + ad.get("title") + "</div></body></html>";
        String answer = "{\"adid\":" + id + ",\"type\":\"" + json(type) + "\",\"format\":\"HTML\",\"content\":\"" + json(html)
                + "\",\"clickurl\":\"" + BASE + "/click?adid=" + id + "\",\"clicktype\":\"EXTERNAL\",\"impurl\":[\"" + BASE
                + "/imp?adid=[ADID]&s=[PUBLISHERID]\"],\"background\":\"" + color + "\",\"closePosition\":\"top-right\",\"closeAppearanceDelay\":"
                + ad.get("closeAppearanceDelay") + ",\"duration\":" + ad.get("duration") + ",\"title\":\"" + json(ad.get("title"))
                + "\",\"description\":\"" + json(ad.get("description")) + "\",\"category\":\"" + json(ad.get("category"))
                + "\",\"cta\":\"" + json(ad.get("cta")) + "\",\"iconurl\":\"" + BASE + "/icon/" + id + ".png\",\"screenshotUrls\":[\""
                + BASE + "/icon/" + id + ".png\"]}";
        r.send(200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    static void count(Req r, String what) throws IOException {
        int n = COUNTS.computeIfAbsent(what + ":" + r.q("adid"), k -> new AtomicInteger()).incrementAndGet();
        r.text(200, what + " of ad " + r.q("adid") + ": " + n);
    }

    /** A plain square in the ad's colour. */
    static void icon(Req r) throws IOException {
        String id = r.path.substring("/v2/icon/".length()).replace(".png", "");
        for (Map<String, String> item : tlc(new File(data, "ads/ads.tlc"))) {
            if (id.equals(item.get("adid"))) {
                int rgb = Integer.parseInt(item.get("color").substring(1), 16);
                r.send(200, "image/png", solid(rgb));
                return;
            }
        }
        r.text(404, "no ad " + id);
    }

    static byte[] solid(int rgb) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String json(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}

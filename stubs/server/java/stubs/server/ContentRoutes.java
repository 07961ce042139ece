/*
 * Stand-in server routes for the content servers: code and booking lookup (provider.example), the
 * content zips and images (the install.* content hosts, comments.guide-host.example), the content
 * update check (app-provider.example) and the weather (content-service.example:8099). Everything is
 * read from stubs/server/data: codes.tlc (the codes and bookings), <destination>/ (its flat .tlc
 * files and images), weather/<CODE>.tlc, comments/.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubs.server.StandInServer.*;

final class ContentRoutes {

    static final String CONTENT_HOSTS = "install.content-host.example install.travelguide.example "
            + "install.guide.example install.example install.guide-content.example";

    static void register() {
        route("provider.example", "/provider.php", ContentRoutes::lookup);
        route(CONTENT_HOSTS, "/content/", ContentRoutes::content);
        route("comments.guide-host.example", "/images/", ContentRoutes::commentImage);
        route("app-provider.example", "/app_provider.php", ContentRoutes::updateCheck);
        route("content-service.example", "/GuideService/service", ContentRoutes::weather);
    }

    /** get_content_per_code (code) or get_content_per_booking_data (bookingnumber + zip), for partner pid. */
    static void lookup(Req r) throws IOException {
        String id = r.q("request_id");
        boolean byCode = "get_content_per_code".equals(id);
        if (!byCode && !"get_content_per_booking_data".equals(id)) {
            r.text(404, "status=404&message=unknown request_id " + id);
            return;
        }
        String code = r.q("code"), booking = r.q("bookingnumber"), zip = r.q("zip"), pid = r.q("pid");
        if (pid == null || pid.isEmpty() || (byCode ? blank(code) : blank(booking) || blank(zip))) {
            r.text(200, "status=400&message=" + (byCode ? "Please enter a code." : "Please enter booking number and postcode."));
            return;
        }
        for (Map<String, String> entry : tlc(new File(data, "codes.tlc"))) {
            boolean match = byCode ? code.trim().equalsIgnoreCase(entry.get("code"))
                    : booking.trim().equals(entry.get("bookingnumber")) && zip.trim().equals(entry.get("zip"));
            if (match && destination(entry.get("contentcode")) != null) {
                Map<String, String> answer = new LinkedHashMap<>(entry);
                answer.remove("bookingnumber");
                answer.remove("zip");
                // the hotel picture: the code path (DestinationInputActivity) reads hall, the booking path videolink
                if (!byCode && answer.containsKey("hall")) answer.put("videolink", answer.get("hall"));
                r.text(200, toTlc(answer));
                return;
            }
        }
        r.text(200, "status=404&message=" + (byCode ? "Unknown code " + code : "No booking " + booking + " for " + zip));
    }

    /** /content/<cc>[_en]_content.zip (flat zip of the destination) and /content/<cc>/all/<image>.jpg. */
    static void content(Req r) throws IOException {
        String rest = r.path.substring("/content/".length());
        if (rest.endsWith("_content.zip") && !rest.contains("/")) {
            String name = rest.substring(0, rest.length() - "_content.zip".length());
            boolean en = name.endsWith("_en") && destination(name) == null;
            File dir = destination(en ? name.substring(0, name.length() - 3) : name);
            if (dir == null) {
                r.text(404, "unknown content " + name);
                return;
            }
            r.send(200, "application/zip", zip(dir, en));
        } else if (rest.matches("[^/]+/all/[^/]+\\.jpg")) {
            image(r, destination(rest.substring(0, rest.indexOf('/'))), rest.substring(rest.lastIndexOf('/') + 1));
        } else {
            r.text(404, "no such content " + rest);
        }
    }

    /**
     * The destination's files as a flat zip; English files (*_en.tlc) only in the _en package, which
     * also holds a page's English text under its plain name (read so by names without .tlc).
     */
    static byte[] zip(File dir, boolean en) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles(File::isFile);
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (!en && f.getName().endsWith("_en.tlc")) continue;
                File english = new File(dir, f.getName().replace(".tlc", "_en.tlc"));
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes((en && english.isFile() ? english : f).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** An image of a folder; a missing thumbnail tn_<x>.jpg is answered with <x>.jpg. */
    static void image(Req r, File dir, String name) throws IOException {
        File f = dir == null ? null : new File(dir, name);
        if (f != null && !f.isFile() && name.startsWith("tn_")) f = new File(dir, name.substring(3));
        if (f == null || !f.isFile()) {
            r.text(404, "no image " + name);
            return;
        }
        r.send(200, "image/jpeg", Files.readAllBytes(f.toPath()));
    }

    /** Comment images: data/comments/, else an uploaded image of that name. */
    static void commentImage(Req r) throws IOException {
        String name = r.path.substring("/images/".length());
        File dir = new File(data, "comments");
        if (!new File(dir, name).isFile() && !new File(dir, name.replaceFirst("^tn_", "")).isFile()) {
            File[] found = {null};
            if (uploads.isDirectory()) {
                Files.walk(uploads.toPath()).filter(p -> p.getFileName().toString().equals(name.replaceFirst("^tn_", "")))
                        .findFirst().ifPresent(p -> found[0] = p.getParent().toFile());
            }
            if (found[0] != null) dir = found[0];
        }
        image(r, dir, name);
    }

    /**
     * contentUpdateCheck: compares the sent content_version item (its code= is the version number)
     * with the destination's content_version.tlc and answers the XML UpdateChecker parses: an optional
     * update (500), or a forced one (300) when the sent version is below the file's rate= (the lowest
     * version still supported).
     */
    static void updateCheck(Req r) throws IOException {
        File dir = destination(r.q("code"));
        File versionFile = dir == null ? null : new File(dir, "content_version.tlc");
        if (!"contentUpdateCheck".equals(r.q("request_id")) || versionFile == null || !versionFile.isFile()) {
            r.send(200, "text/xml", xml("404", "Unknown guide " + r.q("code"), "-", "-"));
            return;
        }
        int latest = version(Files.readString(versionFile.toPath()));
        int sent = r.q("content_version") == null ? 0 : version(r.q("content_version"));
        // a version below the file's rate= (the lowest still supported) must update: forced (300)
        boolean forced = sent < version(Files.readString(versionFile.toPath()), "rate");
        if (sent >= latest) {
            r.send(200, "text/xml", xml("200", "The travel content is up to date.", "-", "-"));
        } else {
            String url = "https://install.content-host.example/content/" + dir.getName() + "_content.zip";
            r.send(200, "text/xml", xml(forced ? "300" : "500", "Version " + latest + " of the travel content is available (you have "
                    + sent + "). Download it now?", url, "The travel content is now at version " + latest + "."));
        }
    }

    private static int version(String tlcText) {
        return version(tlcText, "code");
    }

    private static int version(String tlcText, String key) {
        List<Map<String, String>> items = tlc(tlcText);
        try {
            return items.isEmpty() ? 0 : Integer.parseInt(items.get(0).getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] xml(String status, String message, String url, String postMessage) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n<status>" + status + "</status>\n<message>"
                + esc(message) + "</message>\n<url>" + esc(url) + "</url>\n<post_message>" + esc(postMessage)
                + "</post_message>\n</update>\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * request_id=wetter: the forecast of data/weather/<CODE>[_<lang>].tlc, one item a day from today,
     * with cat = that day's name in the asked language.
     */
    static void weather(Req r) throws IOException {
        if (!"wetter".equals(r.q("request_id"))) {
            r.text(404, "unknown request_id " + r.q("request_id"));
            return;
        }
        String code = r.q("code"), lang = r.q("lang") == null ? "de" : r.q("lang");
        File f = code == null || !code.matches("[A-Za-z0-9_]+") ? null : new File(data, "weather/" + code.toUpperCase() + "_" + lang + ".tlc");
        if (f != null && !f.isFile()) f = new File(data, "weather/" + code.toUpperCase() + ".tlc");
        if (f == null || !f.isFile()) {
            r.text(404, "no weather for " + code);
            return;
        }
        StringBuilder sb = new StringBuilder();
        LocalDate day = LocalDate.now();
        for (Map<String, String> item : tlc(f)) {
            Map<String, String> out = new LinkedHashMap<>();
            out.put("headline", item.get("headline"));
            out.put("cat", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.forLanguageTag(lang)));
            out.putAll(item);
            sb.append(toTlc(out));
            day = day.plusDays(1);
        }
        r.text(200, sb.toString());
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}

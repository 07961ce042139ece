/*
 * Stand-in server routes for the app's uploads and the availability check: feedback
 * (feedback.example), recommend (apprecommend.example), newsletter (guide-service.example),
 * my-guide publish (install.guide-maker.example), comment photo publish (comments.guide-host.example),
 * plain or with one multipart "uploadedfile" part.
 * Each checks its required fields (Latin-1 encoded in the query), stores what it got under
 * <uploads>/<kind>/<n>/ (printed at start) and answers "status=200". The availability plan
 * (www.guide-service.example) is read from data/belegungsplan.txt.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static stubs.server.StandInServer.*;

final class UploadRoutes {

    static void register() {
        route("feedback.example", "/provider.php", r -> upload(r, "feedbackupload_get_param", "feedback", "mailfrom", "contentcode", "msg"));
        route("apprecommend.example", "/provider.php", r -> upload(r, "recommendupload_get_param", "recommend", "mailto", "mailfrom", "contentcode", "msg"));
        route("guide-service.example", "/GuideService/service", r -> upload(r, "newsletterupload_get_param", "newsletter", "absender", "empfaenger", "contentcode"));
        route("install.guide-maker.example", "/tmp/myguide/provider", r -> upload(r, "myguidepublish", "myguide", "authorname", "mailfrom", "contentcode", "entry"));
        route("comments.guide-host.example", "/provider_android_image.php", r -> upload(r, "commentpublish", "comment", "contentcode", "image", "lat", "lon"));
        route("www.guide-service.example", "/php/belegungsplan2/checkbelegung.php", UploadRoutes::availability);
    }

    static void upload(Req r, String requestId, String kind, String... required) throws IOException {
        if (!requestId.equals(r.q("request_id")) || !"POST".equals(r.ex.getRequestMethod())) {
            r.text(404, "status=404&message=expected POST request_id=" + requestId);
            return;
        }
        StringBuilder fields = new StringBuilder();
        String raw = r.ex.getRequestURI().getRawQuery();
        for (String pair : raw.split("&")) {
            String name = pair.contains("=") ? pair.substring(0, pair.indexOf('=')) : pair;
            String value = r.q(name, StandardCharsets.ISO_8859_1);
            fields.append(name).append('=').append(value == null ? "" : value.replace("#LB#", "\n")).append('\n');
        }
        for (String name : required) {
            if (ContentRoutes.blank(r.q(name, StandardCharsets.ISO_8859_1))) {
                r.text(400, "status=400&message=missing field " + name);
                return;
            }
        }
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String fileName = null;
        byte[] file = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] body = r.body();
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
            String head = new String(body, StandardCharsets.ISO_8859_1);
            int start = head.indexOf(boundary), headerEnd = head.indexOf("\r\n\r\n", start);
            int end = head.indexOf("\r\n" + boundary, headerEnd);
            String headers = start < 0 || headerEnd < 0 ? "" : head.substring(start, headerEnd);
            if (end < 0 || !headers.contains("name=\"uploadedfile\"") || !headers.contains("filename=\"")) {
                r.text(400, "status=400&message=missing part uploadedfile");
                return;
            }
            fileName = headers.substring(headers.indexOf("filename=\"") + 10);
            fileName = new File(fileName.substring(0, fileName.indexOf('"'))).getName();
            file = java.util.Arrays.copyOfRange(body, headerEnd + 4, end);
            fields.append("uploadedfile=").append(fileName).append(" (").append(file.length).append(" bytes)\n");
        }
        store(kind, fields.toString(), fileName, file);
        r.text(200, "status=200");
    }

    /**
     * checkbelegung.php?von=&bis=&LOID=a,b,c: the ids among LOID that the plan knows and that have no
     * booking overlapping [von, bis), each as <frei>id</frei> (the app looks for ">id<").
     */
    static void availability(Req r) throws IOException {
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.q("von"));
            to = LocalDate.parse(r.q("bis"));
        } catch (DateTimeParseException | NullPointerException e) {
            r.text(400, "von and bis must be dates yyyy-MM-dd");
            return;
        }
        if (ContentRoutes.blank(r.q("LOID"))) {
            r.text(400, "LOID is missing");
            return;
        }
        List<String[]> plan = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, "belegungsplan.txt").toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) plan.add(line.trim().split("\\s+"));
        }
        StringBuilder sb = new StringBuilder("<belegung>\n");
        for (String id : r.q("LOID").split(",")) {
            boolean known = false, booked = false;
            for (String[] row : plan) {
                if (!row[0].equals(id.trim())) continue;
                known = true;
                if (row.length == 3 && from.isBefore(LocalDate.parse(row[2])) && to.isAfter(LocalDate.parse(row[1]))) booked = true;
            }
            if (known && !booked) sb.append("<frei>").append(id.trim()).append("</frei>\n");
        }
        r.send(200, "text/xml", sb.append("</belegung>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}

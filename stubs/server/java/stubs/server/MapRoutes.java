/*
 * Stand-in server routes for the offline-map downloads, built from a destination's data folder:
 * - offmaps.guide.example/<code>/android_<offlinemap cat, .db -> .zip>: an osmdroid tile pack
 *   (Mapnik/<z>/<x>/<y>.png) of plain tiles, with a dot for each item of the destination;
 * - maps.example/<code>/android_map_<code>.zip and offmaps.mapvendor.example/<code>/android_map_libosm_<code>.zip:
 *   a stand-in vector map file (plain text: the area's bounds, its points and a character grid of them).
 * <code> is the destination's main.tlc code (its folder name in the data).
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stubs.server.StandInServer.*;

final class MapRoutes {

    static final int MIN_ZOOM = 11, MAX_ZOOM = 14;

    static void register() {
        route("offmaps.guide.example maps.example offmaps.mapvendor.example", "/", MapRoutes::map);
    }

    static void map(Req r) throws IOException {
        String[] parts = r.path.substring(1).split("/");
        File dir = parts.length == 2 ? destination(parts[0]) : null;
        if (dir == null) {
            r.text(404, "no offline maps for " + r.path);
            return;
        }
        String code = parts[0], file = parts[1];
        List<double[]> points = points(dir);
        if (r.host.equals("offmaps.guide.example")) {
            File offline = new File(dir, "offlinemap.tlc");
            List<Map<String, String>> items = offline.isFile() ? tlc(offline) : List.of();
            if (items.isEmpty() || !file.equals("android_" + items.get(0).get("cat").replaceAll(".db", ".zip"))) {
                r.text(404, "no tile pack " + file);
                return;
            }
            r.send(200, "application/zip", tiles(points));
        } else {
            String name = r.host.equals("maps.example") ? "android_map_" + code : "android_map_libosm_" + code;
            if (!file.equals(name + ".zip")) {
                r.text(404, "no map " + file);
                return;
            }
            r.send(200, "application/zip", zip(name + ".map", vectorMap(code, points).getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** lat/lon of every item with coordinates in the destination's .tlc files. */
    static List<double[]> points(File dir) throws IOException {
        List<double[]> points = new ArrayList<>();
        for (File f : dir.listFiles((d, n) -> n.endsWith(".tlc") && !n.endsWith("_en.tlc"))) {
            for (Map<String, String> item : tlc(f)) {
                try {
                    points.add(new double[] {Double.parseDouble(item.get("latitude")), Double.parseDouble(item.get("longitude"))});
                } catch (NullPointerException | NumberFormatException e) {
                    // no coordinates
                }
            }
        }
        return points;
    }

    /** The tiles of zoom MIN..MAX covering the points, with directory entries first as the app needs. */
    static byte[] tiles(List<double[]> points) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Mapnik/"));
            for (int z = MIN_ZOOM; z <= MAX_ZOOM; z++) {
                int n = 1 << z, x0 = n, x1 = -1, y0 = n, y1 = -1;
                for (double[] p : points) {
                    x0 = Math.min(x0, tileX(p[1], n)); x1 = Math.max(x1, tileX(p[1], n));
                    y0 = Math.min(y0, tileY(p[0], n)); y1 = Math.max(y1, tileY(p[0], n));
                }
                zip.putNextEntry(new ZipEntry("Mapnik/" + z + "/"));
                for (int x = x0; x <= x1; x++) {
                    zip.putNextEntry(new ZipEntry("Mapnik/" + z + "/" + x + "/"));
                    for (int y = y0; y <= y1; y++) {
                        zip.putNextEntry(new ZipEntry("Mapnik/" + z + "/" + x + "/" + y + ".png"));
                        zip.write(tile(points, z, x, y));
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    private static int tileX(double lon, int n) { return (int) Math.floor((lon + 180) / 360 * n); }

    private static int tileY(double lat, int n) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n);
    }

    /** A plain land-coloured tile with a red dot at each point inside it. */
    static byte[] tile(List<double[]> points, int z, int x, int y) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8E4D8));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0xC03030));
        int n = 1 << z;
        for (double[] p : points) {
            double px = ((p[1] + 180) / 360 * n - x) * 256;
            double r = Math.toRadians(p[0]);
            double py = ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n - y) * 256;
            if (px >= 0 && px < 256 && py >= 0 && py < 256) g.fillOval((int) px - 4, (int) py - 4, 8, 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Plain-text stand-in for a vector map: bounds, points and a 60x20 grid with '*' at each point. */
    static String vectorMap(String code, List<double[]> points) {
        double s = 90, n = -90, w = 180, e = -180;
        for (double[] p : points) { s = Math.min(s, p[0]); n = Math.max(n, p[0]); w = Math.min(w, p[1]); e = Math.max(e, p[1]); }
        StringBuilder sb = new StringBuilder("stand-in map " + code + "\nbounds " + s + "," + w + " " + n + "," + e + "\n");
        char[][] grid = new char[20][60];
        for (char[] row : grid) java.util.Arrays.fill(row, '.');
        for (double[] p : points) {
            sb.append("point ").append(p[0]).append(',').append(p[1]).append('\n');
            int row = n > s ? (int) ((n - p[0]) / (n - s) * 19) : 10, col = e > w ? (int) ((p[1] - w) / (e - w) * 59) : 30;
            grid[row][col] = '*';
        }
        for (char[] row : grid) sb.append(row).append('\n');
        return sb.toString();
    }

    /** A one-file zip, stored uncompressed (the app takes a download under 1000 bytes as broken). */
    static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(name);
            CRC32 crc = new CRC32();
            crc.update(content);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(content.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(content);
        }
        return bytes.toByteArray();
    }
}

/*
 * Stand-in server routes for the offline-map downloads, built from a destination's data folder:
 * - offmaps.guide.example/<code>/android_<offlinemap cat, .db -> .zip>: an osmdroid tile pack
 *   (Mapnik/<z>/<x>/<y>.png) of plain tiles, with a dot for each item of the destination;
 * - maps.example/<code>/android_map_<code>.zip and offmaps.mapvendor.example/<code>/android_map_libosm_<code>.zip:
 *   a Mapsforge .map file that covers the destination's items (header and empty tiles, no map data),
 *   with a text legend of the points.
 * <code> is the destination's main.tlc code (its folder name in the data).
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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

    static final int MIN_ZOOM = 10, MAX_ZOOM = 14;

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
            r.send(200, "application/zip", zip(name, mapsforge(points), legend(code, points)));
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

    /**
     * A valid Mapsforge binary map file (version 3) with the points' bounding box and no map data:
     * the header, one zoom interval (base 14, zoom 0-21) and a tile index of empty tiles.
     */
    static byte[] mapsforge(List<double[]> points) throws IOException {
        double s = 90, n = -90, w = 180, e = -180;
        for (double[] p : points) { s = Math.min(s, p[0]); n = Math.max(n, p[0]); w = Math.min(w, p[1]); e = Math.max(e, p[1]); }
        if (points.isEmpty()) { s = -0.01; n = 0.01; w = -0.01; e = 0.01; }
        int tiles = (tileX(e, 1 << 14) - tileX(w, 1 << 14) + 1) * (tileY(s, 1 << 14) - tileY(n, 1 << 14) + 1);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(rest);
        h.writeInt(3);
        h.writeLong(0); // file size, set below
        h.writeLong(System.currentTimeMillis());
        for (double d : new double[] {s, w, n, e}) h.writeInt((int) Math.round(d * 1e6));
        h.writeShort(256);
        h.writeByte(8);
        h.writeBytes("Mercator");
        h.writeByte(0); // no optional fields
        h.writeShort(0); // POI tags
        h.writeShort(0); // way tags
        h.writeByte(1); // zoom intervals
        h.writeByte(14);
        h.writeByte(0);
        h.writeByte(21);
        int headerSize = rest.size() + 16;
        h.writeLong(20 + 4 + headerSize); // sub-file start
        h.writeLong(tiles * 5L); // sub-file: the tile index only, every tile empty
        for (int i = 0; i < tiles; i++) {
            long offset = tiles * 5L;
            h.writeByte((int) (offset >> 32));
            h.writeInt((int) offset);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        f.writeBytes("mapsforge binary OSM");
        f.writeInt(headerSize);
        byte[] body = rest.toByteArray();
        java.nio.ByteBuffer.wrap(body).putLong(4, 20 + 4 + body.length);
        f.write(body);
        return file.toByteArray();
    }

    /** A text legend of the map: bounds, points and a 60x20 grid with '*' at each point. */
    static String legend(String code, List<double[]> points) {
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

    /**
     * The map and its text legend in a zip stored uncompressed: the app takes a download under 1000
     * bytes as broken, and a map of a small place is smaller than that.
     */
    static byte[] zip(String name, byte[] map, String legend) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Object[] file : new Object[][] {{name + ".map", map}, {name + ".txt", legend.getBytes(StandardCharsets.UTF_8)}}) {
                byte[] content = (byte[]) file[1];
                ZipEntry entry = new ZipEntry((String) file[0]);
                CRC32 crc = new CRC32();
                crc.update(content);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(content);
            }
        }
        return bytes.toByteArray();
    }
}

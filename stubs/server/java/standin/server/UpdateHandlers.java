/* Stand-in server, part of StandInServer: update files, static content, news, bus, positioning, web pages and images. */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class UpdateHandlers {

    private UpdateHandlers() {
    }

    static void register(HttpServer server, File data) {
        // update.plist, content/map databases and diffs, as build-data.sh wrote them
        server.createContext("/update/", ex -> answer(ex, () -> file(new File(data, "update"), rest(ex, "/update/")), "application/octet-stream"));
        server.createContext("/static/", ex -> answer(ex, () -> zip(new File(data, "static")), "application/zip"));
        server.createContext("/news/", ex -> answer(ex, () -> news(new File(data, "news"), rest(ex, "/news/"), "http://" + ex.getRequestHeaders().getFirst("Host") + "/news/"), null));
        server.createContext("/bus", ex -> answer(ex, () -> bus(new File(data, "bus/routes.txt"), System.currentTimeMillis()), "application/json"));
        server.createContext("/coordinates", ex -> answer(ex, () -> coordinates(new File(data, "positioning/utm.properties"), query(ex.getRequestURI())), "application/json"));
        server.createContext("/wifiposition", ex -> answer(ex, () -> wlan(new File(data, "positioning"), ex.getRemoteAddress().getAddress().getHostAddress()), "application/json"));
        // the pages and images that the settings and data name: plain files at their path in the data folder
        for (String path : new String[] {"/feedback", "/web/", "/images/", "/logos/"}) {
            server.createContext(path, ex -> answer(ex, () -> file(data, ex.getRequestURI().getPath()),
                    ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "text/html; charset=utf-8"));
        }
    }

    private interface Body {
        byte[] get() throws IOException;
    }

    /** 200 with the body (HEAD: only its length), 404 for what the data lacks, 500 on other faults. */
    private static void answer(HttpExchange ex, Body body, String type) throws IOException {
        byte[] bytes;
        int status = 200;
        try {
            bytes = body.get();
        } catch (FileNotFoundException e) {
            status = 404;
            bytes = ("not found: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            status = 500;
            bytes = ("error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        if (status == 200 && type == null) {
            type = bytes.length > 0 && bytes[0] == '[' ? "application/json" : "application/xml";
        }
        ex.getResponseHeaders().set("Content-Type", status == 200 ? type : "text/plain");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static String rest(HttpExchange ex, String prefix) {
        return ex.getRequestURI().getPath().substring(prefix.length());
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static byte[] file(File folder, String path) throws IOException {
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** The static content folder zipped, without its version file. */
    private static byte[] zip(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new FileNotFoundException(folder.getPath());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equals("version")) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    // ---- news: feeds_<lang>.json lists the feeds of a language; <name>.xml renders news/<name>.txt

    /** A feed file: "key: value" header lines, "---", then "ISO-date | title | link | text" lines. */
    private static final class Feed {
        final Map<String, String> head = new HashMap<>();
        final List<String[]> items = new ArrayList<>();

        Feed(File file) throws IOException {
            boolean body = false;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("---")) {
                    body = true;
                } else if (body) {
                    items.add(line.split("\\s*\\|\\s*", 4));
                } else {
                    head.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
                }
            }
            items.sort((a, b) -> b[0].compareTo(a[0]));
        }
    }

    private static byte[] news(File folder, String name, String base) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (name.startsWith("feeds_") && name.endsWith(".json")) {
            String lang = name.substring(6, name.length() - 5);
            File[] files = folder.listFiles((dir, n) -> n.endsWith(".txt"));
            if (files == null) {
                throw new FileNotFoundException(name);
            }
            Arrays.sort(files);
            for (File file : files) {
                Feed feed = new Feed(file);
                if (lang.equals(feed.head.get("language"))) {
                    String feedName = file.getName().replace(".txt", ".xml");
                    sb.append(sb.length() == 0 ? "[" : ",").append("{\"title\":").append(json(feed.head.get("title")))
                            .append(",\"source\":").append(json(base + feedName)).append('}');
                }
            }
            return (sb.length() == 0 ? "[ ]" : sb.append(']').toString()).getBytes(StandardCharsets.UTF_8);
        }
        File file = new File(folder, name.replace(".xml", ".txt"));
        if (!name.endsWith(".xml") || name.contains("/") || !file.isFile()) {
            throw new FileNotFoundException(name);
        }
        Feed feed = new Feed(file);
        boolean atom = "atom".equals(feed.head.get("format"));
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (atom) {
            sb.append("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>").append(xml(feed.head.get("title")))
                    .append("</title><id>").append(xml(base + name)).append("</id><updated>")
                    .append(feed.items.isEmpty() ? "" : feed.items.get(0)[0]).append("</updated>\n");
            for (String[] item : feed.items) {
                sb.append("<entry><title>").append(xml(item[1])).append("</title><link rel=\"alternate\" href=\"")
                        .append(xml(item[2])).append("\"/><id>").append(xml(item[2])).append("</id><updated>")
                        .append(item[0]).append("</updated><summary>").append(xml(item[3])).append("</summary></entry>\n");
            }
            sb.append("</feed>\n");
        } else {
            sb.append("<rss version=\"2.0\"><channel><title>").append(xml(feed.head.get("title")))
                    .append("</title><link>").append(xml(base + name)).append("</link><description>")
                    .append(xml(feed.head.get("title"))).append("</description>\n");
            for (String[] item : feed.items) {
                String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.parse(item[0]).atZone(ZoneOffset.UTC));
                sb.append("<item><title>").append(xml(item[1])).append("</title><link>").append(xml(item[2]))
                        .append("</link><description>").append(xml(item[3])).append("</description><pubDate>")
                        .append(date).append("</pubDate></item>\n");
            }
            sb.append("</channel></rss>\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    // ---- bus: each route is a closed loop driven at constant speed; the position follows the clock

    /** Lines "color seconds-per-lap x,y x,y ...". */
    static byte[] bus(File routes, long now) throws IOException {
        if (!routes.isFile()) {
            throw new FileNotFoundException(routes.getPath());
        }
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(routes.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (line.startsWith("#") || parts.length < 4) {
                continue;
            }
            double[][] points = new double[parts.length - 2][];
            double length = 0;
            for (int i = 2; i < parts.length; i++) {
                String[] xy = parts[i].split(",");
                points[i - 2] = new double[] {Double.parseDouble(xy[0]), Double.parseDouble(xy[1])};
            }
            double[] legs = new double[points.length];
            for (int i = 0; i < points.length; i++) {
                double[] a = points[i];
                double[] b = points[(i + 1) % points.length];
                legs[i] = Math.hypot(b[0] - a[0], b[1] - a[1]);
                length += legs[i];
            }
            long lap = (long) (Double.parseDouble(parts[1]) * 1000);
            double along = length * (now % lap) / lap;
            int leg = 0;
            while (along > legs[leg] && leg < legs.length - 1) {
                along -= legs[leg++];
            }
            double[] a = points[leg];
            double[] b = points[(leg + 1) % points.length];
            double f = legs[leg] == 0 ? 0 : along / legs[leg];
            sb.append(sb.length() == 0 ? "[" : ",").append(String.format(Locale.US, "{\"color\":%s,\"x\":%.1f,\"y\":%.1f}",
                    json(parts[0]), a[0] + f * (b[0] - a[0]), a[1] + f * (b[1] - a[1])));
        }
        // no bus on the road: an empty list, which ends tracking in the app
        return (sb.length() == 0 ? "[]" : sb.append(']').toString()).getBytes(StandardCharsets.UTF_8);
    }

    // ---- positioning

    /** WGS84 latitude x / longitude y to the venue's coordinates: UTM in the zone of utm.properties. */
    static byte[] coordinates(File utm, Map<String, String> query) throws IOException {
        if (!query.containsKey("x") || !query.containsKey("y")) {
            throw new IllegalArgumentException("x (latitude) and y (longitude) needed");
        }
        Properties props = load(utm);
        double[] xy = toUtm(Double.parseDouble(query.get("x")), Double.parseDouble(query.get("y")),
                Integer.parseInt(props.getProperty("zone")));
        return String.format(Locale.US, "{\"x\":%.2f,\"y\":%.2f}", xy[0], xy[1]).getBytes(StandardCharsets.UTF_8);
    }

    /** Transverse Mercator on the WGS84 ellipsoid (series to e^6), northern hemisphere. */
    static double[] toUtm(double latDeg, double lonDeg, int zone) {
        double a = 6378137.0;
        double f = 1 / 298.257223563;
        double k0 = 0.9996;
        double e2 = f * (2 - f);
        double ep2 = e2 / (1 - e2);
        double lat = Math.toRadians(latDeg);
        double lon0 = Math.toRadians(zone * 6 - 183);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double t = Math.tan(lat) * Math.tan(lat);
        double c = ep2 * Math.cos(lat) * Math.cos(lat);
        double aa = Math.cos(lat) * (Math.toRadians(lonDeg) - lon0);
        double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * lat
                - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * lat)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * lat)
                - (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * lat));
        double x = 500000 + k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120);
        // The northing is computed only for the northern hemisphere, unlike full UTM, which adds a
        // 10,000,000 m false northing south of the equator. A southern latitude therefore gives a
        // negative y, and the zone always comes from utm.properties, not from the longitude.
        double y = k0 * (m + n * Math.tan(lat) * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
        return new double[] {x, y};
    }

    /**
     * The WLAN fix of the asking device: the access points that hear it (clients.txt, as the WLAN
     * controller reports "address bssid rssi") weighted by received power, at their places in
     * accesspoints.txt ("bssid x y floor"); the floor is the strongest one's.
     */
    static byte[] wlan(File folder, String address) throws IOException {
        Map<String, double[]> aps = new HashMap<>();
        for (String[] p : lines(new File(folder, "accesspoints.txt"))) {
            aps.put(p[0], new double[] {Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])});
        }
        double sx = 0;
        double sy = 0;
        double sw = 0;
        double best = Double.NEGATIVE_INFINITY;
        double z = 0;
        for (String[] p : lines(new File(folder, "clients.txt"))) {
            double[] ap = aps.get(p[1]);
            if (!p[0].equals(address) || ap == null) {
                continue;
            }
            double rssi = Double.parseDouble(p[2]);
            double w = Math.pow(10, rssi / 10);
            sx += w * ap[0];
            sy += w * ap[1];
            sw += w;
            if (rssi > best) {
                best = rssi;
                z = ap[2];
            }
        }
        if (sw == 0) {
            throw new FileNotFoundException("no access point hears " + address);
        }
        return String.format(Locale.US, "{\"x\":%.1f,\"y\":%.1f,\"z\":%.0f}", sx / sw, sy / sw, z).getBytes(StandardCharsets.UTF_8);
    }

    private static List<String[]> lines(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.trim().split("\\s+"));
            }
        }
        return out;
    }

    private static Properties load(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        return props;
    }
}

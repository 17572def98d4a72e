/*
 * A stand-in for the video site, which cannot be reached here: a small HTTP server that answers
 * from its data file (stubs/videos.txt) as the site's GData (v2) videos feed, its entries, its
 * watch pages, thumbnails and stream files. JDK only; run it as
 *     java stubs/VideoSite.java <port> [data file]
 * (port 0 takes a free one) and start the app with -Dvideosite.url=http://localhost:<port>.
 * Its first line on stdout tells the port.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class VideoSite {

    /** One line of the data file */
    record Video(String id, String title, String author, String category, String published,
            int seconds, long views, String rating, boolean hd, boolean threeD,
            List<String> streams, String description) {

        static Video parse(String line) {
            String[] f = line.split("\\|", -1);
            return new Video(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5]),
                    Long.parseLong(f[6]), f[7], f[8].contains("hd"), f[8].contains("3d"),
                    Arrays.asList(f[9].split(",")), f[10]);
        }

        /** The words of the query that the title holds */
        long wordsInTitle(List<String> words) {
            String t = title.toLowerCase(Locale.ROOT);
            return words.stream().filter(t::contains).count();
        }

        boolean matches(List<String> words) {
            String text = (title + " " + description).toLowerCase(Locale.ROOT);
            return words.stream().allMatch(text::contains);
        }
    }

    private final List<Video> videos;

    VideoSite(List<Video> videos) {
        this.videos = videos;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String data = args.length > 1 ? args[1] : "stubs/videos.txt";
        List<Video> videos = Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(Video::parse)
                .collect(Collectors.toList());
        VideoSite site = new VideoSite(videos);
        HttpServer server = HttpServer.create(
                new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", site::handle);
        server.start();
        System.out.println("VideoSite listening on port " + server.getAddress().getPort());
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String[] parts = path.split("/");
            // the video of /feeds/api/videos/<id>, /vi/<id>/default.png or ?v=<id>
            Video video = find(path.startsWith("/feeds/api/videos/") ? parts[4]
                    : path.startsWith("/vi/") && parts.length > 2 ? parts[2] : query.get("v"));
            if (path.equals("/feeds/api/videos")) {
                send(exchange, 200, "application/atom+xml; charset=UTF-8", feed(query, base));
            } else if (video == null) {
                send(exchange, 404, "text/plain", "Not found");
            } else if (path.startsWith("/feeds/api/videos/")) {
                send(exchange, 200, "application/atom+xml; charset=UTF-8",
                        "<?xml version='1.0' encoding='UTF-8'?>\n" + entry(video, base, true));
            } else if (path.equals("/watch")) {
                send(exchange, 200, "text/html; charset=UTF-8", watchPage(video));
            } else if (path.startsWith("/vi/")) {
                // application/octet-stream, for which URL.getContent() gives a stream
                send(exchange, 200, "application/octet-stream", thumbnail(video));
            } else if (path.equals("/videoplayback") && video.streams().contains(query.get("quality"))) {
                send(exchange, 200, "video/mp4", ("stream " + video.id() + " " + query.get("quality")
                        + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        }
    }

    private Video find(String id) {
        return videos.stream().filter(v -> v.id().equals(id)).findFirst().orElse(null);
    }

    /** The videos feed: matching, the hd and 3d filters, the order and one page */
    String feed(Map<String, String> query, String base) {
        List<String> words = Arrays.stream(query.getOrDefault("q", "").toLowerCase(Locale.ROOT)
                .split("\\s+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
        List<Video> found = new ArrayList<>();
        for (Video v : videos) {
            if (v.matches(words) && (v.hd() || !"true".equals(query.get("hd")))
                    && (v.threeD() || !"true".equals(query.get("3d")))) {
                found.add(v);
            }
        }
        switch (query.getOrDefault("orderby", "relevance")) {
            case "published" -> found.sort(Comparator.comparing(Video::published).reversed());
            case "viewCount" -> found.sort(Comparator.comparingLong(Video::views).reversed());
            // Relevance here is only how many query words the title holds, ties keeping data-file
            // order, while the real site's relevance ranking weighs much more. Any other orderby,
            // such as rating, which the real API also accepted, falls into this branch.
            default -> found.sort(Comparator.comparingLong((Video v) -> v.wordsInTitle(words))
                    .reversed());
        }
        int start = Math.max(1, Integer.parseInt(query.getOrDefault("start-index", "1")));
        // Any positive max-results is served whole here, while the real GData API refused values
        // above 50; zero or less becomes 1.
        int max = Math.max(1, Integer.parseInt(query.getOrDefault("max-results", "25")));
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<feed ")
                .append(NAMESPACES).append(">\n<id>").append(base).append("/feeds/api/videos</id>\n")
                .append("<title>Videos</title>\n<author><name>VideoSite</name></author>\n")
                .append("<openSearch:totalResults>").append(found.size())
                .append("</openSearch:totalResults>\n<openSearch:startIndex>").append(start)
                .append("</openSearch:startIndex>\n<openSearch:itemsPerPage>").append(max)
                .append("</openSearch:itemsPerPage>\n");
        for (int i = start - 1; i < Math.min(found.size(), start - 1 + max); i++) {
            xml.append(entry(found.get(i), base, false));
        }
        return xml.append("</feed>\n").toString();
    }

    private static final String NAMESPACES = "xmlns='http://www.w3.org/2005/Atom'"
            + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
            + " xmlns:media='http://search.yahoo.com/mrss/'"
            + " xmlns:gd='http://schemas.google.com/g/2005'"
            + " xmlns:yt='http://gdata.youtube.com/schemas/2007'";

    /** One Atom entry; a document of its own carries the namespaces */
    String entry(Video v, String base, boolean alone) {
        return "<entry" + (alone ? " " + NAMESPACES : "") + ">\n"
                + "<id>tag:videosite,2012:video:" + v.id() + "</id>\n"
                + "<published>" + v.published() + "</published>\n"
                + "<updated>" + v.published() + "</updated>\n"
                + "<category scheme='http://gdata.youtube.com/schemas/2007/categories.cat' term='"
                + v.category() + "' label='" + v.category() + "'/>\n"
                + "<title>" + xml(v.title()) + "</title>\n"
                + "<content type='text/html' src='" + base + "/watch?v=" + v.id() + "'/>\n"
                + "<link rel='alternate' type='text/html' href='" + base + "/watch?v=" + v.id()
                + "'/>\n<author><name>" + xml(v.author()) + "</name></author>\n"
                + (v.hd() ? "<yt:hd/>\n" : "") + (v.threeD() ? "<yt:threed/>\n" : "")
                + "<media:group>\n<media:category label='" + v.category() + "'>" + v.category()
                + "</media:category>\n<media:description type='plain'>" + xml(v.description())
                + "</media:description>\n<media:player url='" + base + "/watch?v=" + v.id()
                + "'/>\n<media:thumbnail url='" + base + "/vi/" + v.id()
                + "/default.png' height='90' width='120'/>\n<media:title type='plain'>"
                + xml(v.title()) + "</media:title>\n<yt:duration seconds='" + v.seconds()
                + "'/>\n<yt:videoid>" + v.id() + "</yt:videoid>\n</media:group>\n"
                + "<gd:rating average='" + v.rating() + "' max='5' min='1'/>\n"
                + "<yt:statistics viewCount='" + v.views() + "'/>\n</entry>\n";
    }

    /** The watch page: its stream list, read by the app's Core */
    String watchPage(Video v) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><title>")
                .append(xml(v.title())).append("</title></head><body>\n<h1>")
                .append(xml(v.title())).append("</h1>\n<ul id='streams'>\n");
        for (String quality : v.streams()) {
            html.append("<li><a href='/videoplayback?v=").append(v.id()).append("&amp;quality=")
                    .append(quality).append("'>MP4 ").append(quality).append("</a></li>\n");
        }
        return html.append("</ul>\n</body></html>\n").toString();
    }

    /** A 120x90 PNG in a colour of the video's own */
    static byte[] thumbnail(Video v) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // Each thumbnail is a flat colour derived from the id's hash, served as PNG, while the
        // real site serves JPEG pictures taken from the video.
        graphics.setColor(Color.getHSBColor((v.id().hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, 120, 90);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

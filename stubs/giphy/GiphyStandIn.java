// Stand-in (not project code) for the Giphy sticker service, served on this machine so that the
// Giphy sticker library runs without a network. It answers the two requests GiphyApi makes,
// /v1/stickers/trending and /v1/stickers/search (api_key, q, limit, offset), from its own catalogue
// of stickers (a colour and a thing each, e.g. "red cat"), pages the results and serves each
// sticker as a small GIF of one colour (/media/ID/preview.gif and original.gif). Requests without
// an api_key are refused with 401.
package giphy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class GiphyStandIn implements AutoCloseable {
    private static final String[] THINGS = {"cat", "dog", "bird", "fish", "star", "heart", "sun", "moon"};
    private static final String[] COLOURS = {"red", "green", "blue"};
    private static final int[] RGB = {0xE03030, 0x30C040, 0x3050E0};

    private final HttpServer server;
    private final List<String> titles = new ArrayList<>();

    public GiphyStandIn() throws IOException {
        for (String colour : COLOURS) for (String thing : THINGS) titles.add(colour + " " + thing);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/stickers/", this::answerList);
        server.createContext("/media/", this::answerMedia);
        server.start();
    }

    /** The base URL to hand to GiphyApi. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/v1/";
    }

    /** The URL of the full-size GIF of the sticker with this title. */
    public String originalUrl(String title) {
        return "http://localhost:" + server.getAddress().getPort() + "/media/" + titles.indexOf(title) + "/original.gif";
    }

    private void answerList(HttpExchange exchange) throws IOException {
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String key = query.get("api_key");
        // Any non-empty api_key passes here, whereas Giphy rejects keys it did not issue. Other
        // parameters Giphy accepts, such as rating or lang, are ignored.
        if (key == null || key.isEmpty()) {
            send(exchange, 401, "application/json", "{\"message\":\"No API key found in request\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean search = exchange.getRequestURI().getPath().endsWith("/search");
        String[] words = search ? query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+") : new String[0];
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            boolean all = true;
            // Search keeps only titles that contain every query word as a substring and returns
            // them in catalogue order, unlike Giphy's relevance-ranked search.
            for (String word : words) all &= word.isEmpty() || titles.get(i).contains(word);
            if (all) hits.add(i);
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        StringBuilder json = new StringBuilder("{\"data\":[");
        int end = Math.min(hits.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            int id = hits.get(i);
            String media = "http://localhost:" + server.getAddress().getPort() + "/media/" + id;
            if (i > offset) json.append(',');
            json.append("{\"id\":\"").append(id).append("\",\"title\":\"").append(titles.get(id))
                .append("\",\"images\":{\"preview_gif\":{\"url\":\"").append(media).append("/preview.gif\"},")
                .append("\"original\":{\"url\":\"").append(media).append("/original.gif\"}}}");
        }
        // The body holds only data and pagination; Giphy's responses also carry a meta object with
        // the status.
        json.append("],\"pagination\":{\"total_count\":").append(hits.size()).append(",\"count\":")
            .append(Math.max(0, end - offset)).append(",\"offset\":").append(offset).append("}}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void answerMedia(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int id = Integer.parseInt(path[2]);
        int size = path[3].startsWith("preview") ? 32 : 96;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, RGB[id / THINGS.length]);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);
        send(exchange, 200, "image/gif", gif.toByteArray());
    }

    private static Map<String, String> parameters(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) map.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

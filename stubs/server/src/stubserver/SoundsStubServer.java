/*
 * Runs an HTTP server on the JDK's com.sun.net.httpserver. The constructor reads sounds,
 * categories and seed comments from JSON once. After that, handle sends each request either to
 * api, which builds JSON through ok, fail and paged, or to the audio paths, cover paths or
 * /sounds/{id}/ page pattern indexed at load. Call start before port, baseUrl or any method that
 * builds a URL, because origin reads the bound port from server. Posted comments live only in the
 * comments map, which commentArray and addComment share under the object's lock.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands for the app's sounds API: the WordPress site behind BuildConfig.BASE_URL (its
 * "alvalix/v1" REST routes under wp-json/, the uploaded audio files and cover images, and the
 * sound pages that permalinks open), which cannot be reached from here.
 *
 * It serves exactly the calls of com.alvalix.sounds.data.remote.AlvaLixApi from a data file
 * (stubs/server/data/sounds.json, or another one given), and makes the audio (a short WAV tone per
 * file), covers (a PNG per sound) and pages itself. Comments posted are kept in memory. It listens
 * on 127.0.0.1 only; every URL it returns is built on that address. See stubs/server/README.md.
 */
public class SoundsStubServer {
    private static final String HOST = "127.0.0.1";
    private static final String API = "/wp-json/alvalix/v1/";
    private static final Pattern SOUND_PATH = Pattern.compile("sounds/(\\d+)(/comments)?/?");
    private static final Pattern PAGE_PATH = Pattern.compile("/sounds/(\\d+)/?");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int requestedPort;
    private final JsonArray categories;
    private final Map<Long, JsonObject> sounds = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, JsonObject> audioPaths = new HashMap<>();
    private final Map<String, JsonObject> coverPaths = new HashMap<>();
    private long nextCommentId = 1;
    private HttpServer server;
    private ExecutorService executor;

    /** port 0 takes any free port; a null data file means the classpath resource sounds.json. */
    public SoundsStubServer(int port, String dataFileOrNull) throws IOException {
        this.requestedPort = port;
        JsonObject data;
        try (Reader reader = dataFileOrNull == null
                ? new InputStreamReader(resource(), StandardCharsets.UTF_8)
                : Files.newBufferedReader(Paths.get(dataFileOrNull), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        categories = data.getAsJsonArray("categories");
        for (JsonElement element : data.getAsJsonArray("sounds")) {
            JsonObject sound = element.getAsJsonObject();
            long id = sound.get("id").getAsLong();
            sounds.put(id, sound);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement comment : array(sound, "comments")) {
                list.add(comment.getAsJsonObject());
                // Seeded comment ids push the counter past the largest of them: seeds with ids 3
                // and 7 make the first posted comment id 8.
                nextCommentId = Math.max(nextCommentId, comment.getAsJsonObject().get("id").getAsLong() + 1);
            }
            comments.put(id, list);
            if (sound.has("cover")) coverPaths.put(sound.get("cover").getAsString(), sound);
            for (JsonElement file : array(sound, "files")) audioPaths.put(str(file, "path"), sound);
            for (JsonElement child : array(sound, "children")) {
                for (JsonElement file : array(child.getAsJsonObject(), "files")) audioPaths.put(str(file, "path"), sound);
            }
            for (JsonElement file : array(sound, "page_audio")) audioPaths.put(str(file, "path"), sound);
        }
    }

    private static InputStream resource() throws IOException {
        InputStream in = SoundsStubServer.class.getResourceAsStream("/sounds.json");
        if (in == null) throw new IOException("sounds.json is not on the class path");
        return in;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "application/json; charset=UTF-8", bytes(fail("server error")));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return origin() + "/wp-json/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** args: [port] [dataFile]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        SoundsStubServer stub = new SoundsStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : null);
        stub.start();
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }

    private String origin() {
        return "http://" + HOST + ":" + port();
    }

    // ---- routing ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith(API)) {
            api(exchange, method, path.substring(API.length()), query(exchange.getRequestURI().getRawQuery()));
        } else if (audioPaths.containsKey(path)) {
            send(exchange, 200, "audio/wav", wav(path));
        } else if (coverPaths.containsKey(path)) {
            send(exchange, 200, "image/png", png(path));
        } else if (PAGE_PATH.matcher(path).matches() && sounds.containsKey(id(PAGE_PATH, path))) {
            send(exchange, 200, "text/html; charset=UTF-8", page(sounds.get(id(PAGE_PATH, path))));
        } else {
            send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String method, String route, Map<String, String> q) throws IOException {
        Matcher sound = SOUND_PATH.matcher(route);
        JsonObject body;
        int status = 200;
        if (route.matches("sounds/?") && method.equals("GET")) {
            body = soundList(q);
        } else if (route.matches("categories/?") && method.equals("GET")) {
            body = categoryList(q);
        } else if (sound.matches() && method.equals("GET")) {
            JsonObject found = sounds.get(Long.parseLong(sound.group(1)));
            if (found == null) {
                status = 404;
                body = fail("sound not found");
            } else if (sound.group(2) == null) {
                body = ok(track(found));
            } else {
                body = ok(commentArray(found.get("id").getAsLong()));
            }
        } else if (route.matches("comments/?") && method.equals("POST")) {
            JsonObject request;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                request = new JsonObject();
            }
            String error = checkComment(request);
            if (error != null) {
                status = 400;
                body = fail(error);
            } else {
                body = ok(addComment(request));
                body.addProperty("message", "comment saved");
            }
        } else {
            status = 404;
            body = fail("no route");
        }
        send(exchange, status, "application/json; charset=UTF-8", bytes(body));
    }

    // ---- sounds ----

    private JsonObject soundList(Map<String, String> q) {
        String search = q.get("search");
        String category = q.get("category");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject sound : sounds.values()) {
            if (search != null && !search.trim().isEmpty()
                    && !decode(str(sound, "title")).toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (category != null && !category.isEmpty() && !inCategory(sound, category)) continue;
            matches.add(sound);
        }
        Comparator<JsonObject> order = "views".equals(q.get("orderby"))
                ? Comparator.comparingLong(s -> s.get("views").getAsLong())
                : Comparator.comparing(s -> str(s, "date"));
        order = order.thenComparingLong(s -> s.get("id").getAsLong());
        if (!"ASC".equalsIgnoreCase(q.get("order"))) order = order.reversed();
        matches.sort(order);
        JsonArray data = new JsonArray();
        int[] window = pageWindow(q, matches.size());
        for (int i = window[0]; i < window[1]; i++) data.add(track(matches.get(i)));
        return paged(data, q, matches.size());
    }

    /** category is a numeric term id or a term slug. */
    private boolean inCategory(JsonObject sound, String category) {
        long termId = -1;
        if (category.matches("\\d+")) {
            termId = Long.parseLong(category);
        } else {
            for (JsonElement term : categories) {
                if (category.equals(str(term, "slug"))) termId = term.getAsJsonObject().get("id").getAsLong();
            }
        }
        for (JsonElement id : array(sound, "categories")) {
            if (id.getAsLong() == termId) return true;
        }
        return false;
    }

    /** The sound as the app's Track JSON. */
    private JsonObject track(JsonObject sound) {
        long id = sound.get("id").getAsLong();
        JsonObject track = new JsonObject();
        track.addProperty("id", id);
        track.addProperty("title", str(sound, "title"));
        track.addProperty("date", str(sound, "date"));
        track.addProperty("views", sound.get("views").getAsLong());
        track.add("categories", array(sound, "categories").deepCopy());
        track.addProperty("permalink", permalink(id));
        JsonObject cover = cover(sound);
        track.add("cover", cover);
        addFiles(track, array(sound, "files"));
        boolean collection = sound.has("children") || (sound.has("collection") && sound.get("collection").getAsBoolean());
        track.addProperty("is_collection", collection);
        JsonArray children = new JsonArray();
        int position = 0;
        for (JsonElement element : array(sound, "children")) {
            JsonObject child = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", child.get("id").getAsLong());
            item.addProperty("title", str(child, "title"));
            item.addProperty("permalink", permalink(id));
            item.add("cover", cover.deepCopy());
            addFiles(item, array(child, "files"));
            item.addProperty("is_collection", false);
            item.addProperty("source_post_id", id);
            item.addProperty("position", ++position);
            children.add(item);
        }
        track.add("embedded_tracks", children);
        track.addProperty("source_post_id", 0);
        track.addProperty("position", 0);
        return track;
    }

    private void addFiles(JsonObject track, JsonArray source) {
        JsonArray files = new JsonArray();
        for (JsonElement element : source) {
            JsonObject file = new JsonObject();
            file.addProperty("quality", str(element, "quality"));
            file.addProperty("label", str(element, "label"));
            file.addProperty("url", origin() + str(element, "path"));
            // Every file is listed as audio/wav whatever its path's extension, because the bytes
            // served at that path are always the WAV that wav() builds.
            file.addProperty("mime_type", "audio/wav");
            files.add(file);
        }
        track.add("files", files);
        track.add("primary_audio", files.size() == 0 ? null : files.get(0).deepCopy());
        track.addProperty("playable", files.size() > 0);
    }

    private JsonObject cover(JsonObject sound) {
        JsonObject cover = new JsonObject();
        String url = sound.has("cover") ? origin() + str(sound, "cover") : null;
        cover.addProperty("thumbnail", url);
        cover.addProperty("large", url);
        return cover;
    }

    private String permalink(long id) {
        return origin() + "/sounds/" + id + "/";
    }

    // ---- categories ----

    private JsonObject categoryList(Map<String, String> q) {
        String search = q.get("search");
        boolean hideEmpty = "true".equals(q.get("hide_empty")) || "1".equals(q.get("hide_empty"));
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : categories) {
            JsonObject term = element.getAsJsonObject().deepCopy();
            long termId = term.get("id").getAsLong();
            int count = 0;
            for (JsonObject sound : sounds.values()) {
                if (inCategory(sound, String.valueOf(termId))) count++;
            }
            term.addProperty("count", count);
            if (hideEmpty && count == 0) continue;
            if (search != null && !search.trim().isEmpty()
                    && !(str(term, "name") + " " + str(term, "slug")).contains(search.trim())) {
                continue;
            }
            matches.add(term);
        }
        Comparator<JsonObject> order = "count".equals(q.get("orderby"))
                ? Comparator.comparingInt(t -> t.get("count").getAsInt())
                : "name".equals(q.get("orderby")) ? Comparator.comparing(t -> str(t, "name"))
                : Comparator.comparingLong(t -> t.get("id").getAsLong());
        if ("DESC".equalsIgnoreCase(q.get("order"))) order = order.reversed();
        matches.sort(order);
        JsonArray data = new JsonArray();
        int[] window = pageWindow(q, matches.size());
        for (int i = window[0]; i < window[1]; i++) data.add(matches.get(i));
        return paged(data, q, matches.size());
    }

    // ---- comments ----

    private synchronized JsonArray commentArray(long soundId) {
        JsonArray array = new JsonArray();
        List<JsonObject> list = new ArrayList<>(comments.get(soundId));
        // Newest first, as WordPress lists comments.
        list.sort(Comparator.comparing((JsonObject c) -> str(c, "date"))
                .thenComparingLong(c -> c.get("id").getAsLong()).reversed());
        for (JsonObject comment : list) array.add(comment.deepCopy());
        return array;
    }

    private String checkComment(JsonObject request) {
        long postId;
        try {
            postId = request.get("post_id").getAsLong();
        } catch (Exception e) {
            postId = 0;
        }
        if (!sounds.containsKey(postId)) return "post not found";
        if (str(request, "name").trim().isEmpty()) return "name is required";
        if (!EMAIL.matcher(str(request, "email").trim()).matches()) return "email is not valid";
        if (str(request, "content").trim().isEmpty()) return "content is required";
        return null;
    }

    private synchronized JsonObject addComment(JsonObject request) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextCommentId++);
        comment.addProperty("author", str(request, "name").trim());
        comment.addProperty("content", "<p>" + escape(str(request, "content").trim()) + "</p>");
        comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        comments.get(request.get("post_id").getAsLong()).add(comment);
        return comment.deepCopy();
    }

    // ---- files and pages ----

    /** About one second of 16-bit mono 8 kHz PCM: a sine whose pitch follows the file path. */
    private static byte[] wav(String path) {
        int rate = 8000;
        int samples = rate;
        // The pitch is one of 24 steps, 30 Hz apart, starting at 220 Hz. A hash whose floorMod is
        // 5 gives 220 + 150 = 370 Hz, and the highest step is 910 Hz.
        double frequency = 220 + Math.floorMod(path.hashCode(), 24) * 30;
        byte[] out = new byte[44 + samples * 2];
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Short fades at both ends keep the tone free of clicks.
            double envelope = Math.min(1.0, Math.min(i, samples - i) / 400.0);
            buffer.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 9000 * envelope));
        }
        return out;
    }

    /** A 160 px square in a colour that follows the path, with a lighter disc. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = Math.floorMod(path.hashCode(), 360) / 360f;
        g.setColor(Color.getHSBColor(hue, 0.65f, 0.8f));
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.getHSBColor(hue, 0.3f, 1f));
        g.fillOval(40, 40, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The sound's page as a WordPress theme renders it: each audio file as an audio block
     * (figure.wp-block-audio with an audio src and a figcaption) followed by a download link.
     */
    private byte[] page(JsonObject sound) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"UTF-8\">")
                .append("<title>").append(str(sound, "title")).append("</title></head><body>\n<article class=\"post-")
                .append(sound.get("id").getAsLong()).append(" sound\">\n<h1 class=\"entry-title\">")
                .append(str(sound, "title")).append("</h1>\n");
        if (sound.has("cover")) html.append("<img class=\"wp-post-image\" src=\"").append(origin()).append(str(sound, "cover")).append("\" alt=\"\">\n");
        html.append("<div class=\"entry-content\">\n");
        JsonArray files = array(sound, "files");
        // One block per sound: the first (primary) file.
        if (files.size() > 0) audioBlock(html, str(sound, "title"), str(files.get(0), "path"));
        for (JsonElement child : array(sound, "children")) {
            JsonArray childFiles = array(child.getAsJsonObject(), "files");
            if (childFiles.size() > 0) audioBlock(html, str(child, "title"), str(childFiles.get(0), "path"));
        }
        for (JsonElement file : array(sound, "page_audio")) audioBlock(html, str(file, "title"), str(file, "path"));
        html.append("</div>\n</article>\n</body></html>\n");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void audioBlock(StringBuilder html, String title, String path) {
        String url = origin() + path;
        html.append("<figure class=\"wp-block-audio\"><audio controls src=\"").append(url)
                .append("\"></audio><figcaption>").append(title).append("</figcaption></figure>\n")
                .append("<p><a href=\"").append(url).append("\">دانلود</a></p>\n");
    }

    // ---- helpers ----

    private static int[] pageWindow(Map<String, String> q, int total) {
        int page = Math.max(1, intParam(q, "page", 1));
        int perPage = Math.min(100, Math.max(1, intParam(q, "per_page", 10)));
        int from = (int) Math.min(total, (long) (page - 1) * perPage);
        return new int[]{from, Math.min(total, from + perPage), page, perPage};
    }

    private static JsonObject paged(JsonArray data, Map<String, String> q, int total) {
        int[] window = pageWindow(q, total);
        int perPage = window[3];
        int totalPages = (total + perPage - 1) / perPage;
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", window[2]);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("total", total);
        pagination.addProperty("total_pages", totalPages);
        pagination.addProperty("has_next", window[2] < totalPages);
        JsonObject body = ok(data);
        body.add("pagination", pagination);
        return body;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", data);
        return body;
    }

    private static JsonObject fail(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        return body;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static long id(Pattern pattern, String path) {
        Matcher matcher = pattern.matcher(path);
        return matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonElement object, String name) {
        JsonElement value = object.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Numeric HTML entities (&#8211;, &#x2013;) decoded, so searches match the shown title. */
    private static String decode(String text) {
        Matcher matcher = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            int code = Integer.parseInt(matcher.group(2), matcher.group(1).isEmpty() ? 10 : 16);
            matcher.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        return matcher.appendTail(out).toString().replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private byte[] bytes(JsonObject body) {
        return gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

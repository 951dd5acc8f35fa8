/*
 * Stand-in server for the app's course hosts (every *.learnhub.example host, the video host included; the app sends
 * them all here with path and query kept, so requests are routed by path). It serves only what the app calls:
 * login, play records (kept in memory), course detail, class map, books home, book orders, test records, the version
 * file, and video info with generated video bytes of the size the info gives. Data is read from the files beside this
 * program (users, classmap, course, books, orders and tests by username, everstarversion.xml). Unknown paths answer 404.
 * Run: java stubs/server/LearnhubServer.java PORT [DATA_DIR]; tests: LearnhubServer.start(0) ... LearnhubServer.stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LearnhubServer {

    /** A JSON object with no object or array inside it, and one "key":value pair of such an object. */
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}\\[\\]]*\\}");
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    /** Beside the source file when launched from it, else stubs/server under the working directory (tests). */
    private static Path dataDir = System.getProperty("jdk.launcher.sourcefile") == null ? Paths.get("stubs", "server")
            : Paths.get(System.getProperty("jdk.launcher.sourcefile")).toAbsolutePath().getParent();
    private static HttpServer server;
    private static ExecutorService executor;
    /** username -> videoId -> play record (JSON values as text), and username -> device of the last login. */
    private static final Map<String, Map<String, Map<String, String>>> records = new HashMap<>();
    private static final Map<String, String> devices = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            dataDir = Paths.get(args[1]);
        }
        start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + ", data in " + dataDir);
    }

    /** Starts on the port (0 = a free one) with empty play records and login devices. */
    public static synchronized HttpServer start(int port) throws IOException {
        records.clear();
        devices.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", LearnhubServer::handle);
        server.start();
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            String[] groups;
            String json = null;
            if (path.equals("/mobileUser/login.do")) {
                json = login(params);
            } else if ((groups = match("/video/user/([^/]+)\\.do", path)) != null) {
                json = "POST".equals(ex.getRequestMethod()) ? postRecords(groups[1], params.getOrDefault("videos", "[]")) : getRecords(groups[1], num(params.get("time")));
            } else if ((groups = match("/xtk/prices/(\\d+)\\.do", path)) != null) {
                json = member(read("course.json"), groups[1]);
            } else if (path.equals("/MapCLass12.json")) {
                json = read("classmap.json");
            } else if (match("/xtk/home/[^/]+\\.do", path) != null) {
                json = read("books.json");
            } else if (path.equals("/xtk/books.do")) {
                json = Optional.ofNullable(member(read("orders.json"), params.get("username"))).orElse("{\"list\":[]}");
            } else if ((groups = match("/testpaper/[^/]+/([^/]+)/tests\\.do", path)) != null) {
                json = Optional.ofNullable(member(read("tests.json"), groups[1])).orElse("{\"code\":200,\"list\":[]}");
            } else if (match("/[^/]+/everstarversion\\.xml", path) != null) {
                send(ex, HttpURLConnection.HTTP_OK, "text/xml; charset=utf-8", Files.readAllBytes(dataDir.resolve("everstarversion.xml")));
                return;
            } else if ((groups = match("/videos/([^/]+)\\.json", path)) != null) {
                json = videoInfo(groups[1]);
            } else if ((groups = match("/videos/([^/]+)/(\\d+)\\.mp4", path)) != null) {
                sendVideo(ex, groups[1], Integer.parseInt(groups[2]));
                return;
            }
            if (json == null) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Checks the password in users.json; answers the user's profile, auditionInvalid included, and otherDevice. */
    private static synchronized String login(Map<String, String> params) throws IOException {
        for (Map<String, String> user : objects(read("users.json"))) {
            if (text(user.get("username")).equals(params.get("username")) && text(user.get("password")).equals(params.get("password"))) {
                String device = params.getOrDefault("tmDevice", "");
                String last = devices.put(params.get("username"), device);
                user.remove("password");
                user.put("otherDevice", String.valueOf(last != null && !last.equals(device)));
                return "{\"status\":1,\"msg\":\"\u767b\u5f55\u6210\u529f\"," + json(user).substring(1);
            }
        }
        return "{\"status\":0,\"msg\":\"\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\"}";
    }

    /** The user's records whose lastTime is at or after time (millis; 0 = all). */
    private static synchronized String getRecords(String username, long time) {
        return records.getOrDefault(username, new HashMap<>()).values().stream()
                .filter(r -> num(r.get("lastTime")) >= time).map(LearnhubServer::json)
                .collect(Collectors.joining(",", "{\"code\":\"200\",\"list\":[", "]}"));
    }

    /** Merges posted VideoPlayInfo2Server objects into the user's records; answers a code and the server time. */
    private static synchronized String postRecords(String username, String videos) throws IOException {
        Map<String, Map<String, String>> mine = records.computeIfAbsent(username, k -> new LinkedHashMap<>());
        List<Map<String, String>> course = courseVideos();
        for (Map<String, String> v : objects(videos)) {
            String id = text(v.get("videoId"));
            Map<String, String> r = mine.computeIfAbsent(id, k -> new LinkedHashMap<>());
            long position = num(v.get("position"));
            r.put("videoId", quote(id));
            r.put("title", course.stream().filter(c -> text(c.get("polyvId")).equals(id)).map(c -> c.get("title")).findFirst().orElse("\"\""));
            r.put("position", "" + position);
            r.put("maxPosition", "" + Math.max(position, num(r.get("maxPosition"))));
            r.put("watchedTimes", "" + num(v.get("watchTimes")));
            r.put("watchedCount", "" + (num(r.get("watchedCount")) + 1));
            r.put("lastTime", "" + num(v.get("endTime")));
            r.put("chapterId", quote(text(v.get("chapterId"))));
        }
        return "{\"code\":200,\"time\":\"" + System.currentTimeMillis() + "\"}";
    }

    /** The video items of course.json, in file order. */
    private static List<Map<String, String>> courseVideos() throws IOException {
        List<Map<String, String>> list = objects(read("course.json"));
        list.removeIf(o -> !o.containsKey("polyvId"));
        return list;
    }

    /** Duration in seconds of a course video (made from its place in course.json), or -1 for an unknown id. */
    private static int duration(String id) throws IOException {
        List<Map<String, String>> videos = courseVideos();
        for (int i = 0; i < videos.size(); i++) {
            if (text(videos.get(i).get("polyvId")).equals(id)) {
                return 240 + 60 * i;
            }
        }
        return -1;
    }

    private static long size(int duration, int definition) {
        return duration * definition * 40L;
    }

    private static String videoInfo(String id) throws IOException {
        int seconds = duration(id);
        if (seconds < 0) {
            return null;
        }
        String title = courseVideos().stream().filter(c -> text(c.get("polyvId")).equals(id)).findFirst().get().get("title");
        return "{\"videoId\":" + quote(id) + ",\"title\":" + title + ",\"duration\":" + seconds + ",\"definition\":["
                + definition(id, seconds, 10, "\u6e05\u6670") + "," + definition(id, seconds, 20, "\u9ad8\u6e05") + "]}";
    }

    private static String definition(String id, int duration, int definition, String desp) {
        return "{\"definition\":" + definition + ",\"desp\":" + quote(desp) + ",\"filesize\":" + size(duration, definition)
                + ",\"playurl\":\"http://video.learnhub.example/videos/" + id + "/" + definition + ".mp4\"}";
    }

    /** Generated bytes, exactly the info's filesize; a "Range: bytes=N-" request gets the rest from N. */
    private static void sendVideo(HttpExchange ex, String id, int definition) throws IOException {
        int seconds = duration(id);
        if (seconds < 0 || (definition != 10 && definition != 20)) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long size = size(seconds, definition);
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(range == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL, size - from == 0 ? -1 : size - from);
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (long i = from; i < size; i += buf.length) {
            int n = (int) Math.min(buf.length, size - i);
            for (int k = 0; k < n; k++) {
                buf[k] = (byte) (i + k);
            }
            out.write(buf, 0, n);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Query and form fields together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = part.indexOf('=');
            if (i > 0) {
                fields.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    private static String read(String name) throws IOException {
        return Files.readString(dataDir.resolve(name));
    }

    /** The flat objects in a JSON text, each as key -> value text (strings keep their quotes). */
    private static List<Map<String, String>> objects(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher o = OBJECT.matcher(json);
        while (o.find()) {
            Map<String, String> map = new LinkedHashMap<>();
            Matcher pair = PAIR.matcher(o.group());
            while (pair.find()) {
                map.put(pair.group(1), pair.group(2));
            }
            list.add(map);
        }
        return list;
    }

    /** The object under a top-level key of a JSON object, or null. */
    private static String member(String json, String key) {
        int at = json.indexOf("\"" + key + "\":");
        if (at < 0) {
            return null;
        }
        int start = json.indexOf('{', at);
        boolean inString = false;
        for (int i = start, depth = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
        return null;
    }

    private static String json(Map<String, String> map) {
        return map.entrySet().stream().map(e -> quote(e.getKey()) + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }

    private static String text(String value) {
        return value == null ? "" : value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    private static long num(String value) {
        return value == null ? 0 : (long) Double.parseDouble(text(value));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

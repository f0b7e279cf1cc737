// Stand-in for the convent server the app talks to (not reachable here): a small HTTP server on a
// loopback port, built on the JDK's com.sun.net.httpserver alone, serving the data folder
// stubs/server/data. Start it by itself with
//     java stubs/java/ru/jalvitia/konvent/server/KonventServer.java [port] [data folder]
// and point the app at it with -Dkonvent.server.url=http://127.0.0.1:PORT/api/konvent.
//
// Addresses (BASE = http://127.0.0.1:PORT):
//   POST BASE/api/konvent            convent list; form field data={"org_keys":[...]} unlocks keyed convents
//   GET  BASE/konvent/ID/version     {"conventId","version","created_at"} of ID/timetable.json
//   GET  BASE/konvent/ID/timetable   ID/timetable.json
//   POST BASE/konvent/ID/timetable   action=stat (records go/mark per device) or action=id (records a token)
//   GET  BASE/konvent/ID/wishes      ID/wishes.json
//   GET  BASE/PATH                   the file PATH of the data folder (timetable mirrors, maps, logos)
// In every JSON answer a string value starting with "/" is an address on this server and is sent
// with BASE in front of it.
package ru.jalvitia.konvent.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class KonventServer {
    private final File dataDir;
    private HttpServer server;
    private String base;

    /** device id -> event id -> the last {"id","go","mark"} sent for it */
    private final Map<String, Map<Integer, Map<String, Object>>> stats = new HashMap<>();
    /** token -> the last {"id","old_id","convent_id"} sent with it */
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    /** path -> how many requests it had */
    private final Map<String, Integer> hits = new HashMap<>();
    /** paths that answer 500, to play a broken server */
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

    public KonventServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        KonventServer server = new KonventServer(data);
        server.start(port);
        System.out.println("Convent server stand-in on " + server.getBaseUrl() + ", data " + data.getAbsolutePath());
        System.out.println("Convent list: " + server.getListUrl());
    }

    /** Starts on 127.0.0.1:port (0 takes a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    /** The address the app's konvent.server.url setting takes. */
    public String getListUrl() {
        return base + "/api/konvent";
    }

    /** From now on path (e.g. "/konvent/1/timetable") answers 500 with a text body. */
    public void fail(String path) {
        failing.add(path);
    }

    /** What device deviceId last sent for event eventId ({"id","go","mark"}), or null. */
    public synchronized Map<String, Object> getStat(String deviceId, int eventId) {
        Map<Integer, Map<String, Object>> events = stats.get(deviceId);
        return events == null ? null : events.get(eventId);
    }

    /** What was sent with the push token id ({"id","old_id","convent_id"}), or null. */
    public synchronized Map<String, Object> getToken(String id) {
        return tokens.get(id);
    }

    /** How many requests path (e.g. "/konvent/1/timetable") has had. */
    public synchronized int getHits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            synchronized (this) {
                hits.merge(path, 1, Integer::sum);
            }
            if (failing.contains(path)) {
                send(exchange, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] parts = path.split("/");
            if (path.equals("/api/konvent") && method.equals("POST")) {
                sendJson(exchange, konventList(readForm(exchange).get("data")));
            } else if (parts.length == 4 && parts[1].equals("konvent")) {
                konventAddress(exchange, parts[2], parts[3], method);
            } else if (method.equals("GET")) {
                sendFile(exchange, new File(dataDir, path.substring(1)));
            } else {
                send(exchange, 405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void konventAddress(HttpExchange exchange, String id, String what, String method) throws IOException {
        File dir = new File(dataDir, id);
        if (what.equals("timetable") && method.equals("POST")) {
            Map<String, String> form = readForm(exchange);
            record(form.get("action"), (Map<String, Object>) Json.parse(form.get("data")));
            sendJson(exchange, new LinkedHashMap<>());
        } else if (what.equals("timetable")) {
            sendFile(exchange, new File(dir, "timetable.json"));
        } else if (what.equals("wishes")) {
            sendFile(exchange, new File(dir, "wishes.json"));
        } else if (what.equals("version")) {
            Map<String, Object> timetable = (Map<String, Object>) readJson(new File(dir, "timetable.json"));
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("conventId", Long.parseLong(id));
            version.put("version", timetable.get("version"));
            version.put("created_at", timetable.get("created_at"));
            sendJson(exchange, version);
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The public convents, and the key-locked ones whose "key" is among the sent org keys. */
    private Map<String, Object> konventList(String data) throws IOException {
        List<Object> keys = data == null
                ? Collections.emptyList()
                : (List<Object>) ((Map<String, Object>) Json.parse(data)).get("org_keys");
        Map<String, Object> file = (Map<String, Object>) readJson(new File(dataDir, "konvents.json"));
        List<Object> result = new ArrayList<>();
        for (Object o : (List<Object>) file.get("convents")) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (c.get("key") != null && !keys.contains(c.get("key"))) {
                continue;
            }
            String address = base + "/konvent/" + c.get("id") + "/";
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", c.get("id"));
            item.put("title", c.get("title"));
            item.put("timetable", address + "timetable");
            item.put("version", address + "version");
            item.put("org_data", address + "wishes");
            result.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("convents", result);
        return answer;
    }

    private synchronized void record(String action, Map<String, Object> data) {
        if ("stat".equals(action)) {
            String device = String.valueOf(data.get("id"));
            Map<Integer, Map<String, Object>> events = stats.computeIfAbsent(device, k -> new HashMap<>());
            for (Object e : (List<Object>) data.get("events")) {
                Map<String, Object> event = (Map<String, Object>) e;
                events.put(((Number) event.get("id")).intValue(), event);
            }
        } else if ("id".equals(action)) {
            tokens.put(String.valueOf(data.get("id")), data);
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private Object readJson(File file) throws IOException {
        return Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else if (file.getName().endsWith(".json")) {
            sendJson(exchange, readJson(file));
        } else {
            send(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
        }
    }

    private void sendJson(HttpExchange exchange, Object json) throws IOException {
        StringBuilder out = new StringBuilder();
        Json.write(json, base, out);
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Just enough JSON: objects are Maps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skip();
            if (json.i != text.length()) {
                throw new IllegalArgumentException("JSON ends at " + json.i);
            }
            return value;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            skip();
            if (i >= s.length() || s.charAt(i) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
            i++;
        }

        private Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected } at " + (i - 1));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ] at " + (i - 1));
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("unexpected " + c + " at " + start);
            // Numbers are read more loosely than JSON allows: a leading + or leading zeros are
            // accepted, so "+7" and "07" both give the Long 7, and anything else in the run goes
            // to Double.valueOf.
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            // Unlike JSON, raw control characters inside a string are kept as they are, and an
            // unknown escape such as \q gives the letter itself.
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        /** Writes value; a string starting with "/" gets base in front of it. */
        static void write(Object value, String base, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.append(sep);
                    quote(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), base, out);
                    sep = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String sep = "";
                for (Object o : (List<?>) value) {
                    out.append(sep);
                    write(o, base, out);
                    sep = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                String text = (String) value;
                quote(text.startsWith("/") ? base + text : text, out);
            } else {
                out.append(value);
            }
        }

        private static void quote(String text, StringBuilder out) {
            out.append('"');
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }
}

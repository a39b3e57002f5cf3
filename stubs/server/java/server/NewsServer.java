package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the BK News web servers (news portal API under /Webservices/ and
 * /gujarati/Webservices/, e-paper service under /epaper/Webservices/, and their media files under
 * /files/). Every call accepts GET and POST; query string, urlencoded body and multipart text parts
 * are merged into one parameter map, multipart file parts are kept for the call. OTPs and mailed
 * passwords are printed on the console, and lastSentTo gives them to the phone host.
 */
public class NewsServer {
    private static final Pattern API = Pattern.compile("/(gujarati/|epaper/)?Webservices/(\\w+)/?");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();

    private NewsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 = any free port). */
    public static NewsServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new NewsServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last OTP or password this server texted or mailed to a mobile number or email address, or null. */
    public String lastSentTo(String address) {
        return store.sent.get(address.toLowerCase());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BK News server on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            Matcher m = API.matcher(path);
            if (!m.matches()) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Store.Req r = request(ex);
            String prefix = m.group(1) == null ? "" : m.group(1), call = m.group(2);
            r.lang = prefix.equals("gujarati/") ? "guj" : "eng";
            boolean epaperCall = call.equals("getAppVersion") || call.equals("getEPaper");
            JsonObject out = prefix.equals("epaper/") && !epaperCall ? null : store.call(call, r);
            int code = out == null ? 404 : 200;
            if (out == null) out = Store.fail("Unknown call " + call);
            System.out.println("[API] " + ex.getRequestMethod() + " " + path + " " + r.params.keySet() + r.files.keySet()
                    + " -> " + out.get("IsSuccess") + " " + out.get("Message"));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            send(ex, code, "application/json; charset=utf-8", Store.GSON.toJson(absolute(out, base)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Stored file URLs are "/files/..."; answers carry them absolute on the caller's host. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), absolute(en.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            return new JsonPrimitive(s.startsWith("/files/") ? base + s : s.replace("=\"/files/", "=\"" + base + "/files/"));
        }
        return e;
    }

    private Store.Req request(HttpExchange ex) throws IOException {
        Store.Req r = new Store.Req();
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r);
        else if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        return r;
    }

    private static void form(String s, Store.Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text parts become parameters, parts with a filename become files. */
    static void multipart(byte[] body, String boundary, Store.Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = header(head, "(?i)[;\\s]name=\"([^\"]*)\""), file = header(head, "(?i)filename=\"([^\"]*)\"");
            if (name != null && file == null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            else if (name != null) {
                Store.Part p = new Store.Part();
                p.filename = file;
                p.type = header(head, "(?im)^content-type:\\s*([^;\\s]+)");
                p.data = data;
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
            }
            pos = end + 2;
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** GET or POST (the app's PDF download posts) of an uploaded or generated file, with byte ranges. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        ex.getRequestBody().readAllBytes();
        Store.Blob blob = store.file(path);
        if (blob == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int from = 0, to = blob.data.length - 1, code = 200;
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && blob.data.length > 0 && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) from = Math.max(0, blob.data.length - Integer.parseInt(m.group(2)));
            else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + blob.data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + blob.data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, blob.type, Arrays.copyOfRange(blob.data, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}

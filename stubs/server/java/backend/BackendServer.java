// Stand-in for the app's backend (the store API behind network/ApiService.kt): a small loopback HTTP
// server answering the app's routes from a seed data file, with the answer shape JSONResult reads.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/** The HTTP side: POST routes with a JSON body (one multipart route), GET for uploaded files. */
public class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final JsonObject data;
    final Map<String, String> sessions = new HashMap<>();   // token -> user id
    final Map<String, String> smsCodes = new HashMap<>();   // phone -> last code sent
    String lastSms;   // the code of the last text message sent
    long seq = 100000;
    private final HttpServer http;
    final Path files;

    private BackendServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(dates(Files.readString(dataFile))).getAsJsonObject();
        files = Files.createTempDirectory("backend-files");
        Path seedFiles = dataFile.toAbsolutePath().getParent().resolve("files");
        if (Files.isDirectory(seedFiles))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(seedFiles)) {
                for (Path f : ds) Files.copy(f, files.resolve(f.getFileName().toString()));
            }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        BackendServer s = new BackendServer(port, dataFile);
        s.http.start();
        return s;
    }

    /** The base URL the app's Retrofit paths are joined to, with a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The code of the last text message sent (to the phone the app runs on). */
    public String lastSms() {
        return lastSms;
    }

    /** Stops the server and drops the files it kept. */
    public void stop() {
        http.stop(0);
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(files)) {
            for (Path f : ds) Files.delete(f);
            Files.delete(files);
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        BackendServer s = start(port, file);
        System.out.println("[backend] listening on " + s.baseUrl() + " with " + file);
    }

    /**
     * The seed gives its dates relative to the start, so the data stays current: {time:-3} is three
     * days ago, {ym:0} this month as 2024-05, {mlabel:-40} the month 40 days ago as 2024年-3月.
     */
    static String dates(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(time|ym|mlabel):(-?[\\d.]+)}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, (int) (Double.parseDouble(m.group(2)) * 1440));
            String v = m.group(1).equals("mlabel") ? c.get(Calendar.YEAR) + "年-" + (c.get(Calendar.MONTH) + 1) + "月"
                    : new java.text.SimpleDateFormat(m.group(1).equals("ym") ? "yyyy-MM" : "yyyy-MM-dd HH:mm:ss").format(c.getTime());
            m.appendReplacement(sb, v);
        }
        return m.appendTail(sb).toString();
    }

    void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                Path f = files.resolve(path.replaceFirst("^files/", "")).normalize();
                if (!path.startsWith("files/") || !f.startsWith(files) || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                    return;
                }
                String type = Files.probeContentType(f);
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject out;
            synchronized (this) {
                Ctx c = new Ctx(this, path, ex.getRequestHeaders());
                if (ctype.startsWith("multipart/")) c.upload = multipart(body, ctype);
                else c.p = parseBody(body);
                out = Routes.call(c);
            }
            int status = "404".equals(out.get("code").getAsString()) ? 404 : 200;
            String text = GSON.toJson(out).replace("{base}", baseUrl());
            send(ex, status, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = Routes.result(false, "500", "服务器开小差了，请稍后再试", JsonNull.INSTANCE);
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject parseBody(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(s);
        // a body sent as a JSON string holding the JSON object is read through once more
        if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Keeps the first file part of a multipart body; answers its stored name. */
    private String multipart(byte[] body, String ctype) throws IOException {
        String boundary = "--" + ctype.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.contains("filename=")) continue;
            String name = part.substring(0, h).replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
            name = name.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.\\-]", "_");
            byte[] bytes = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String stored = (seq++) + "_" + (name.isEmpty() ? "file" : name);
            Files.write(files.resolve(stored), bytes);
            return stored;
        }
        return null;
    }
}

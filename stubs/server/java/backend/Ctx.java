// Stand-in for the app's backend: one request (its parameters and session) plus the data helpers
// the route handlers share.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

class Ctx {
    final BackendServer srv;
    final String path;
    JsonObject p = new JsonObject();
    String upload;
    String msg;
    String token;
    boolean badToken;

    Ctx(BackendServer srv, String path, Headers headers) {
        this.srv = srv;
        this.path = path;
        // the app sends the session token in a "token" header; any token/authorization header is read
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            String k = h.getKey().toLowerCase();
            if (!k.contains("token") && !k.equals("authorization")) continue;
            for (String v : h.getValue()) {
                v = v.replaceFirst("(?i)^bearer\\s+", "").trim();
                if (v.isEmpty()) continue;
                if (srv.sessions.containsKey(v)) token = v;
                else if (token == null) badToken = true;
            }
        }
        if (token != null) badToken = false;
    }

    static class Biz extends RuntimeException {
        Biz(String m) {
            super(m);
        }
    }

    static Biz err(String m) {
        return new Biz(m);
    }

    // ---- session ----
    JsonObject user() {
        return token == null ? null : find("users", "id", srv.sessions.get(token));
    }

    boolean isMain() {
        JsonObject u = user();
        return u != null && "003".equals(s(u, "roleCode"));
    }

    JsonObject shop() {
        JsonObject u = user();
        return u == null ? null : find("shops", "id", s(u, "shopId"));
    }

    String shopId() {
        JsonObject u = user();
        return u == null ? "" : s(u, "shopId");
    }

    String uid() {
        return s(user(), "id");
    }

    // ---- parameters ----
    String p(String k) {
        JsonElement e = p.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String p(String k, String def) {
        String v = p(k);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    boolean has(String k) {
        return !p(k, "").isEmpty();
    }

    int pi(String k, int def) {
        try {
            return (int) Double.parseDouble(p(k, "" + def));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A JSON array parameter, sent as an array or as text holding one. */
    JsonArray arr(String k) {
        JsonElement e = p.get(k);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject obj(String k) {
        JsonElement e = p.get(k);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // ---- data ----
    JsonArray col(String name) {
        JsonElement e = srv.data.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            srv.data.add(name, e);
        }
        return e.getAsJsonArray();
    }

    JsonObject conf(String name) {
        JsonElement e = srv.data.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    List<JsonObject> all(String col, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : col(col)) if (f == null || f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject find(String col, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : col(col)) if (value.equals(s(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    JsonObject need(String col, String field, String value) {
        JsonObject o = find(col, field, value);
        if (o == null) throw err("数据不存在或已删除");
        return o;
    }

    JsonObject add(String col, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", newId());
        if (!o.has("createTime")) o.addProperty("createTime", now());
        if (Routes.PERSONAL.contains(col) && user() != null && !isMain()) o.addProperty("userId", uid());   // a staff member's own
        col(col).add(o);
        return o;
    }

    String newId() {
        return String.valueOf(++srv.seq);
    }

    String code(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++srv.seq % 1000);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String month() {
        return now().substring(0, 7);
    }

    /** The month label the points screens send, e.g. "2024年-5月". */
    static String monthLabel() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "年-" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    // ---- record fields ----
    static String s(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String f) {
        try {
            return Double.parseDouble(s(o, f).replace("+", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String f) {
        return (int) d(o, f);
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A new record with the named fields of r. */
    static JsonObject pick(JsonObject r, String fields) {
        JsonObject o = new JsonObject();
        for (String f : fields.split(" ")) if (r != null && r.has(f)) o.add(f, r.get(f).deepCopy());
        return o;
    }

    static JsonArray arrOf(JsonObject o, String f) {
        JsonElement e = o.get(f);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(f, e);
        }
        return e.getAsJsonArray();
    }

    static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Sets the given key/value pairs on a record and answers it. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v == null) o.add((String) kv[i], JsonNull.INSTANCE);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    /** Copies every parameter but the id onto a record. */
    JsonObject merge(JsonObject r) {
        for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!e.getKey().equals("id")) r.add(e.getKey(), e.getValue());
        return r;
    }

    static JsonArray strings(Collection<String> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static List<String> list(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        return l;
    }
}

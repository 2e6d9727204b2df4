package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The backend stand-in's tables: every *.json file in the data folder is an object of named
 * arrays (tables), read fresh for each server and then changed in memory only.
 */
class Db {

    private final Map<String, JsonArray> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private String lastTime = "";

    /** "{host}" in the seed data (full URLs the app opens as they are) becomes this server's URL. */
    Db(File dir, String host) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null || files.length == 0) throw new IOException("no seed data in " + dir);
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{host}", host);
            for (Map.Entry<String, JsonElement> e : BackendServer.parse(new StringReader(text)).getAsJsonObject().entrySet()) {
                tables.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
    }

    JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonArray where(String table, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(table)) if (test.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    boolean remove(String table, Predicate<JsonObject> test) {
        JsonArray t = table(table);
        boolean removed = false;
        for (int i = t.size() - 1; i >= 0; i--) {
            if (test.test(t.get(i).getAsJsonObject())) {
                t.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** Adds a row with the next numeric id of its table. */
    JsonObject insert(String table, JsonObject row) {
        long max = 0;
        for (JsonElement e : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        row.addProperty("id", String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    /** A change time, later than every earlier one, so "after otime" never misses a change. */
    String tick() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String t = f.format(new Date());
        if (t.compareTo(lastTime) <= 0) {
            try {
                t = f.format(new Date(f.parse(lastTime).getTime() + 1000));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        lastTime = t;
        return t;
    }

    /** Rows whose time field is after the given time ("" gives all), oldest first. */
    JsonArray changedAfter(String table, String field, String after) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (after == null || after.isEmpty() || s(o, field).compareTo(after) > 0) rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, field)).thenComparing(o -> num(s(o, "id"))));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /**
     * The stub keeps each token only in this Db's map, with no expiry and no logout, so a token
     * works until the server's Db is rebuilt, and every login adds a new token.
     */
    String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "id"));
        return token;
    }

    JsonObject userByToken(String token) {
        return token == null ? null : find("users", "id", tokens.get(token));
    }

    // ---- small JSON helpers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static boolean has(JsonObject o, String key, String text) {
        return text == null || text.isEmpty() || s(o, key).contains(text);
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }
}

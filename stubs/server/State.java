// What the stand-in server (StandInServer) keeps between requests: end users and their tokens, carts, bookings,
// calendar data, stamps, participations, event attends, captchas, and the other records the app sends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class State {
    private long nextId = 100000;
    private final SecureRandom random = new SecureRandom();

    final List<JsonObject> users = new ArrayList<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, JsonObject> captchas = new HashMap<>();
    final List<JsonObject> accessRequests = new ArrayList<>();
    final List<JsonObject> passwordResets = new ArrayList<>();
    final List<JsonObject> devices = new ArrayList<>();
    final Map<String, JsonObject> carts = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> emailSubscribers = new ArrayList<>();
    final List<JsonObject> bookings = new ArrayList<>();
    final List<JsonObject> calendarData = new ArrayList<>();
    final List<JsonObject> stampIssuances = new ArrayList<>();
    final List<JsonObject> stampHistories = new ArrayList<>();
    final List<JsonObject> participations = new ArrayList<>();
    final List<JsonObject> attends = new ArrayList<>();
    final List<JsonObject> formSubmissions = new ArrayList<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();

    State(JsonObject data) {
        for (JsonObject u : StandInServer.objs(data, "end_users")) users.add(StandInServer.copy(u));
        for (JsonObject b : StandInServer.objs(data, "bookings")) bookings.add(StandInServer.copy(b));
        for (JsonObject c : StandInServer.objs(data, "calendar_data")) calendarData.add(StandInServer.copy(c));
        for (JsonObject a : StandInServer.objs(data, "event_attends")) attends.add(StandInServer.copy(a));
        for (JsonObject u : users) nextId = Math.max(nextId, StandInServer.num(u, "id") + 1);
    }

    synchronized long newId() {
        return nextId++;
    }

    synchronized String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    synchronized int randomInt(int bound) {
        return random.nextInt(bound);
    }

    JsonObject userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    JsonObject userById(long id) {
        for (JsonObject u : users) if (StandInServer.num(u, "id") == id) return u;
        return null;
    }

    JsonObject userBy(String field, String value) {
        if (StandInServer.empty(value)) return null;
        for (JsonObject u : users) if (StandInServer.str(u, field).equalsIgnoreCase(value.trim())) return u;
        return null;
    }

    JsonObject userBySocial(String provider, String uid) {
        for (JsonObject u : users) {
            for (JsonElement e : StandInServer.arr(u, "authentications")) {
                JsonObject a = e.getAsJsonObject();
                if (StandInServer.str(a, "provider").equals(provider) && StandInServer.str(a, "uid").equals(uid)) return u;
            }
        }
        return null;
    }

    String signIn(JsonObject user) {
        String token = newToken();
        tokens.put(token, StandInServer.num(user, "id"));
        return token;
    }

    static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }
}

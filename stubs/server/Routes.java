// Routes of the stand-in server (StandInServer): the app builder's native API, captcha and push registration.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import server.Outside.Images;

import static server.StandInServer.P;
import static server.StandInServer.arr;
import static server.StandInServer.bool;
import static server.StandInServer.copy;
import static server.StandInServer.data;
import static server.StandInServer.empty;
import static server.StandInServer.fail;
import static server.StandInServer.json;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.objs;
import static server.StandInServer.on;
import static server.StandInServer.state;
import static server.StandInServer.str;

class Routes {

    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static void register() {
        // the start
        on("GET", P + "\\.json", r -> Gadgets.content());
        on("GET", P + "/credentials\\.json", r -> copy(obj(data, "credentials")));
        on("GET", P + "/status\\.json", r -> copy(obj(data, "status")));
        on("GET", "/native/api/v(\\d+)/countries\\.json", r -> copy(arr(data, "countries")));

        // end users
        on("POST", P + "/end_users/signin\\.json", Routes::signIn);
        on("POST", P + "/end_users/signup\\.json", Routes::signUp);
        on("GET", P + "/end_users/me\\.json", r -> userJson(r.needUser()));
        on("PUT", P + "/end_users/me/update\\.json", Routes::updateProfile);
        on("PUT", P + "/end_users/me/change_password\\.json", Routes::changePassword);
        on("POST", P + "/end_users/forgot_password\\.json", Routes::forgotPassword);
        on("PUT", P + "/end_users/authentications/link/([^/]+)\\.json", Routes::link);
        on("DELETE", P + "/end_users/authentications/unlink/([^/]+)\\.json", Routes::unlink);
        on("POST", P + "/end_users/request_access\\.json", Routes::requestAccess);
        on("GET", "/api_captcha/new\\.json", Routes::newCaptcha);
        on("GET", "/api_captcha/([0-9a-f]+)\\.png", r -> Images.captcha(captcha(r.g(1))));
        on("GET", "/uploads/([^/]+)", Images::upload);
        on("GET", "/images/([^/]+)\\.(png|jpg)", Images::generated);
        on("GET", "/streams/([\\w-]+)\\.(ogg|mp3)", Routes::stream);

        // push registration (JSON-RPC 2.0)
        on("POST", "/pm_api/gcm_registration", Routes::jsonRpc);

        Gadgets.register();
        Outside.register();
    }

    /** The radio stations' streams: small audio files in streams/ beside the data file. */
    private static Object stream(StandInServer.Req r) throws java.io.IOException {
        java.io.File f = new java.io.File(StandInServer.dataDir, "streams/" + r.g(1) + "." + r.g(2));
        if (!f.isFile()) throw fail(404, "not_found", "No such stream");
        return new StandInServer.Resp(200, "ogg".equals(r.g(2)) ? "audio/ogg" : "audio/mpeg", java.nio.file.Files.readAllBytes(f.toPath()));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // end users

    /** The end user as the app reads it (DataStore.LoginUser): no password, country name, custom field titles. */
    static JsonObject userJson(JsonObject u) {
        JsonObject o = copy(u);
        o.remove("password");
        o.remove("devices");
        long countryId = num(u, "country_id");
        for (JsonObject c : objs(data, "countries")) {
            if (num(c, "id") == countryId) o.addProperty("country", str(c, "name"));
        }
        JsonArray fields = new JsonArray();
        JsonObject values = obj(u, "custom_fields");
        for (JsonObject f : objs(obj(data, "status"), "custom_end_user_fields")) {
            String id = str(f, "id");
            fields.add(json("id", num(f, "id"), "title", str(f, "title"),
                    "value", values.has(id) ? values.get(id) : null));
        }
        o.add("custom_fields", fields);
        return o;
    }

    private static Object signIn(StandInServer.Req r) {
        JsonObject body = r.json();
        JsonObject auth = obj(body, "auth_data");
        JsonObject social = socialOf(auth);
        JsonObject user;
        if (social != null) {
            user = state.userBySocial(str(social, "provider"), str(social, "uid"));
            if (user == null) {
                throw fail(400, "social_user_not_found", "No user is linked to this " + str(social, "provider") + " account");
            }
            JsonObject a = findAuthentication(user, str(social, "provider"));
            if (a != null) a.addProperty("token", str(social, "token"));
        } else {
            String login = str(auth, "login");
            user = state.userBy("login", login);
            if (user == null) user = state.userBy("email", login);
            if (user == null || empty(str(auth, "password")) || !str(user, "password").equals(str(auth, "password"))) {
                throw fail(400, "invalid_credentials", "Invalid login or password");
            }
        }
        addDevice(user, obj(body, "android_device"));
        return json("token", state.signIn(user));
    }

    /** The social part of auth_data: an object holding provider and uid, or auth_data itself. */
    private static JsonObject socialOf(JsonObject auth) {
        if (auth.has("provider") && auth.has("uid")) return auth;
        for (java.util.Map.Entry<String, JsonElement> e : auth.entrySet()) {
            if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("uid")) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findAuthentication(JsonObject user, String provider) {
        for (JsonObject a : objs(user, "authentications")) if (str(a, "provider").equals(provider)) return a;
        return null;
    }

    private static void addDevice(JsonObject user, JsonObject device) {
        String udid = str(device, "udid");
        if (empty(udid)) return;
        JsonArray devices = State.list(user, "devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (str(devices.get(i).getAsJsonObject(), "udid").equals(udid)) devices.remove(i);
        }
        devices.add(json("udid", udid, "reg_identifier", str(device, "reg_identifier")));
    }

    private static final String[] PROFILE_FIELDS = {"email", "login", "first_name", "last_name", "phone", "country_id",
            "city", "zip", "address", "contact_email", "birthdate"};

    private static Object signUp(StandInServer.Req r) {
        JsonObject status = obj(data, "status");
        if (!bool(status, "can_register")) {
            throw fail(403, "registration_closed", "Registration is closed for this application");
        }
        JsonObject user = json("id", state.newId());
        String provider = r.p("end_user[authentications_attributes][0][provider]");
        boolean socialSignUp = !empty(provider);
        StandInServer.ApiError errors = fail(422, "validation_failed", "Validation failed");
        applyProfile(r, user, errors);
        String password = r.p("end_user[password]");
        if (!socialSignUp && empty(password)) errors.detail("password", "can't be blank");
        else if (!empty(password) && password.length() < 6) errors.detail("password", "is too short (minimum is 6 characters)");
        if (!empty(str(status, "privacy_policy_text")) && !"yes".equals(r.p("end_user[privacy_policy_accepted]"))) {
            errors.detail("privacy_policy_accepted", "must be accepted");
        }
        if (socialSignUp) {
            String uid = r.p("end_user[authentications_attributes][0][uid]");
            if (state.userBySocial(provider, uid) != null) errors.detail("base", "This " + provider + " account is already used");
            State.list(user, "authentications").add(json("provider", provider, "uid", uid,
                    "token", r.p("end_user[authentications_attributes][0][token]")));
        }
        if (!errors.details.isEmpty()) {
            throw message(errors);
        }
        user.addProperty("password", password == null ? "" : password);
        user.addProperty("created_at", System.currentTimeMillis() / 1000);
        state.users.add(user);
        addDevice(user, json("udid", r.p("android_device[udid]"), "reg_identifier", r.p("android_device[reg_identifier]")));
        return json("token", state.signIn(user));
    }

    private static StandInServer.ApiError message(StandInServer.ApiError errors) {
        java.util.Map.Entry<String, String> first = errors.details.entrySet().iterator().next();
        StandInServer.ApiError e = fail(errors.status, errors.code, first.getKey().replace('_', ' ') + " " + first.getValue());
        e.details.putAll(errors.details);
        return e;
    }

    /** Copies the multipart end_user[...] fields into the user, checking uniqueness and the obligatory fields. */
    private static void applyProfile(StandInServer.Req r, JsonObject user, StandInServer.ApiError errors) {
        JsonObject status = obj(data, "status");
        for (String f : PROFILE_FIELDS) {
            String v = r.p("end_user[" + f + "]");
            if (v != null) user.addProperty(f, v.trim());
        }
        String country = r.p("end_user[country_id]");
        if (country != null && country.trim().matches("\\d+")) user.addProperty("country_id", Integer.parseInt(country.trim()));
        String female = r.p("end_user[female]");
        if (female != null) user.addProperty("female", Boolean.parseBoolean(female));
        byte[] avatar = r.files.get("end_user[avatar]");
        if (avatar != null && avatar.length > 0) {
            String name = "avatar-" + num(user, "id") + "-" + state.newId() + ".jpg";
            state.uploads.put(name, avatar);
            String url = StandInServer.host + "/uploads/" + name;
            user.add("avatar", json("original", url, "medium", url, "small", url));
        }
        JsonObject custom = obj(user, "custom_fields");
        for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("end_user[custom_fields][")) {
                custom.addProperty(e.getKey().substring(24, e.getKey().length() - 1), e.getValue());
            }
        }
        user.add("custom_fields", custom);

        String email = str(user, "email");
        if (empty(email)) errors.detail("email", "can't be blank");
        else if (!EMAIL.matcher(email).matches()) errors.detail("email", "is invalid");
        else if (taken("email", email, user)) errors.detail("email", "has already been taken");
        if (!empty(str(user, "login")) && taken("login", str(user, "login"), user)) errors.detail("login", "has already been taken");
        if (!empty(str(user, "contact_email")) && !EMAIL.matcher(str(user, "contact_email")).matches()) {
            errors.detail("contact_email", "is invalid");
        }
        if (!empty(str(user, "birthdate")) && parseDate(str(user, "birthdate")) == null) errors.detail("birthdate", "is invalid");
        for (JsonObject f : objs(status, "end_user_fields")) {
            if (!bool(f, "is_obligatory")) continue;
            String key = str(f, "key");
            boolean present;
            if ("gender".equals(key)) present = user.has("female");
            else if ("avatar".equals(key)) present = user.has("avatar");
            else if ("name".equals(key)) present = !empty(str(user, "first_name")) && !empty(str(user, "last_name"));
            else present = !empty(str(user, key));
            if (!present) errors.detail(key, "can't be blank");
        }
        for (JsonObject f : objs(status, "custom_end_user_fields")) {
            if ("true".equals(str(f, "is_obligatory")) && empty(str(custom, str(f, "id")))) errors.detail(str(f, "title"), "can't be blank");
        }
    }

    private static boolean taken(String field, String value, JsonObject self) {
        JsonObject other = state.userBy(field, value);
        return other != null && num(other, "id") != num(self, "id");
    }

    static java.util.Date parseDate(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setLenient(false);
            return f.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object updateProfile(StandInServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject edited = copy(user);
        StandInServer.ApiError errors = fail(422, "validation_failed", "Validation failed");
        applyProfile(r, edited, errors);
        if (!errors.details.isEmpty()) throw message(errors);
        for (java.util.Map.Entry<String, JsonElement> e : edited.entrySet()) user.add(e.getKey(), e.getValue());
        return json("end_user", userJson(user));
    }

    private static Object changePassword(StandInServer.Req r) {
        JsonObject user = r.user();
        if (user == null) throw fail(401, "unauthorized", "You need to sign in before continuing.");
        JsonObject password = obj(r.json(), "password");
        if (!str(user, "password").equals(str(password, "current"))) {
            throw fail(403, "invalid_password", "The current password is not correct");
        }
        String next = str(password, "new");
        if (next.length() < 6) {
            throw fail(422, "validation_failed", "password is too short (minimum is 6 characters)").detail("password", "is too short");
        }
        user.addProperty("password", next);
        return json("message", "The password is changed");
    }

    private static Object forgotPassword(StandInServer.Req r) {
        String email = str(obj(r.json(), "end_user"), "email");
        JsonObject user = state.userBy("email", email);
        if (user == null) throw fail(404, "not_found", "There is no user with the e-mail " + email);
        String token = state.newToken();
        state.passwordResets.add(json("user_id", num(user, "id"), "email", email, "reset_token", token));
        return json("message", "Instructions to reset the password were sent to " + email);
    }

    private static Object link(StandInServer.Req r) {
        JsonObject user = r.needUser();
        String provider = r.g(3);
        JsonObject social = r.json();
        String uid = str(social, "uid");
        if (empty(uid)) throw fail(422, "validation_failed", "uid can't be blank").detail("uid", "can't be blank");
        JsonObject owner = state.userBySocial(provider, uid);
        if (owner != null && owner != user) {
            throw fail(422, "already_linked", "This " + provider + " account is linked to another user").detail("base", "is linked to another user");
        }
        JsonObject a = findAuthentication(user, provider);
        if (a == null) {
            a = new JsonObject();
            State.list(user, "authentications").add(a);
        }
        a.addProperty("provider", provider);
        a.addProperty("uid", uid);
        a.addProperty("token", str(social, "token"));
        return copy(a);
    }

    private static Object unlink(StandInServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject a = findAuthentication(user, r.g(3));
        if (a == null) throw fail(404, "not_found", "No " + r.g(3) + " account is linked");
        State.list(user, "authentications").remove(a);
        return a;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // captcha and access requests

    private static Object newCaptcha(StandInServer.Req r) {
        String key = state.newToken();
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) answer.append(state.randomInt(10));
        state.captchas.put(key, json("key", key, "answer", answer.toString(), "session", r.p("api_session_token")));
        String url = StandInServer.host + "/api_captcha/" + key + ".png";
        return json("captcha_key", key, "captcha_url", url);
    }

    private static JsonObject captcha(String key) {
        JsonObject c = state.captchas.get(key);
        if (c == null) throw fail(404, "not_found", "Unknown captcha");
        return c;
    }

    private static Object requestAccess(StandInServer.Req r) {
        JsonObject body = r.json();
        String email = str(body, "email");
        String key = str(body, "captcha_key");
        JsonObject c = state.captchas.remove(key);
        if (c == null || !str(c, "answer").equals(str(body, "captcha").trim())) {
            throw fail(422, "captcha_invalid", "The text from the image is not correct").detail("captcha", "is not correct");
        }
        if (!EMAIL.matcher(email).matches()) throw fail(422, "validation_failed", "email is invalid").detail("email", "is invalid");
        if (state.userBy("email", email) != null) {
            throw fail(422, "already_registered", "This e-mail already has access").detail("email", "already has access");
        }
        for (JsonObject a : state.accessRequests) {
            if (str(a, "email").equalsIgnoreCase(email)) {
                throw fail(422, "already_requested", "Access was already requested for this e-mail").detail("email", "already requested");
            }
        }
        state.accessRequests.add(json("id", state.newId(), "email", email, "created_at", System.currentTimeMillis() / 1000));
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // push registration

    private static Object jsonRpc(StandInServer.Req r) {
        JsonObject call = r.json();
        JsonElement id = call.get("id");
        String method = str(call, "method");
        JsonObject params = obj(call, "params");
        // The call's jsonrpc member is never checked, and a call with no id still gets this
        // answer, unlike JSON-RPC 2.0, which answers a request lacking "jsonrpc": "2.0" with error
        // -32600 and sends no response at all to a notification.
        JsonObject answer = json("jsonrpc", "2.0", "id", id);
        if (!"register".equals(method)) {
            answer.add("error", json("code", -32601, "message", "Method not found: " + method));
            return answer;
        }
        if (!str(data, "uid").equals(str(params, "viewuid")) || empty(str(params, "registration_id"))) {
            answer.add("error", json("code", -32602, "message", "Invalid params"));
            return answer;
        }
        JsonObject device = null;
        for (JsonObject d : state.devices) if (str(d, "udid").equals(str(params, "udid"))) device = d;
        if (device == null) {
            device = json("id", state.newId(), "udid", str(params, "udid"));
            state.devices.add(device);
        }
        device.addProperty("registration_id", str(params, "registration_id"));
        device.addProperty("viewuid", str(params, "viewuid"));
        answer.add("result", json("id", num(device, "id"), "registered", true));
        return answer;
    }
}

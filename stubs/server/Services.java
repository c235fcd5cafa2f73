// Record-keeping gadget services of the stand-in server (StandInServer): stamp cards, bookings, calendar data,
// programmes with their participations, and the computed ten-day forecast.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static server.Gadgets.date;
import static server.Gadgets.format;
import static server.Gadgets.gadget;
import static server.Gadgets.item;
import static server.Gadgets.now;
import static server.Gadgets.seconds;
import static server.Gadgets.serverPart;
import static server.Gadgets.settings;
import static server.Gadgets.text;
import static server.StandInServer.arr;
import static server.StandInServer.bool;
import static server.StandInServer.copy;
import static server.StandInServer.dbl;
import static server.StandInServer.empty;
import static server.StandInServer.fail;
import static server.StandInServer.json;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.objs;
import static server.StandInServer.state;
import static server.StandInServer.str;

final class Services {

    static class Stamps {

        static String owner(StandInServer.Req r) {
            JsonObject user = r.user();
            if (user != null) return "user:" + num(user, "id");
            if (!empty(r.p("session_id"))) return "session:" + r.p("session_id");
            throw fail(401, "unauthorized", "Sign in or send a session id");
        }

        private static JsonObject openHistory(long gadgetId, long stampId, String owner, int limit, boolean create) {
            for (JsonObject h : state.stampHistories) {
                if (num(h, "gadget_id") == gadgetId && num(h, "stamp_id") == stampId && str(h, "owner").equals(owner)
                        && num(h, "finish_time") == 0) return h;
            }
            if (!create) return null;
            JsonObject h = json("id", state.newId(), "gadget_id", gadgetId, "stamp_id", stampId, "owner", owner,
                    "limit_amount", limit, "start_time", now(), "finish_time", 0, "created_at", now(), "updated_at", now());
            state.stampHistories.add(h);
            return h;
        }

        private static int collected(JsonObject history) {
            int n = 0;
            for (JsonObject i : state.stampIssuances) if (num(i, "history_id") == num(history, "id")) n++;
            return n;
        }

        private static JsonObject issuanceJson(JsonObject i) {
            JsonObject history = null;
            for (JsonObject h : state.stampHistories) if (num(h, "id") == num(i, "history_id")) history = h;
            JsonObject o = json("id", num(i, "id"), "session_id", i.get("session_id"), "is_cleared", bool(i, "is_cleared"),
                    "latitude", i.get("latitude"), "longitude", i.get("longitude"),
                    "created_at", num(i, "created_at"), "updated_at", num(i, "updated_at"));
            o.add("stamp_history", json("id", num(history, "id"), "collected_amount", collected(history),
                    "limit_amount", num(history, "limit_amount"), "start_time", num(history, "start_time"),
                    "finish_time", num(history, "finish_time"), "created_at", num(history, "created_at"),
                    "updated_at", num(history, "updated_at")));
            return o;
        }

        static JsonArray issuances(long gadgetId, long stampId, String owner) {
            JsonArray list = new JsonArray();
            for (JsonObject i : state.stampIssuances) {
                if (num(i, "gadget_id") == gadgetId && num(i, "stamp_id") == stampId && str(i, "owner").equals(owner)) {
                    list.add(issuanceJson(i));
                }
            }
            return list;
        }

        /** A refusal also names the card (stamp_data_id), which the app's geo service reads. */
        static Object issue(StandInServer.Req r, boolean clear) {
            try {
                return issueOrRefuse(r, clear);
            } catch (StandInServer.ApiError e) {
                JsonObject o = e.toJson();
                o.addProperty("stamp_data_id", Long.parseLong(r.p("stamp_data_id")));
                return StandInServer.Resp.json(e.status, o);
            }
        }

        private static Object issueOrRefuse(StandInServer.Req r, boolean clear) {
            long gadgetId = r.id(3);
            JsonObject stamp = item(gadget(gadgetId, "stamp"), Long.parseLong(r.p("stamp_data_id")));
            String owner = owner(r);
            JsonObject body = obj(r.json(), "stamp_issuance");
            String code = str(body, "code");
            boolean unlimited = bool(stamp, "is_unlimited");
            int quantity = (int) num(stamp, "quantity");
            JsonObject history = openHistory(gadgetId, num(stamp, "id"), owner, quantity, !clear);
            if (!empty(code) && !code.trim().equalsIgnoreCase(str(stamp, "code"))) {
                throw fail(422, "code_incorrect", "The code is not correct").detail("base", "The code is not correct");
            }
            JsonObject created = null;
            if (clear) {
                if (empty(code)) throw fail(422, "code_missing", "The code is missing").detail("base", "The code is missing");
                int n = history == null ? 0 : collected(history);
                if (n == 0 || (!unlimited && n < quantity)) {
                    throw fail(422, "card_not_full", "The card is not full yet").detail("base", "The card is not full yet");
                }
                for (JsonObject i : state.stampIssuances) {
                    if (num(i, "history_id") == num(history, "id")) {
                        i.addProperty("is_cleared", true);
                        i.addProperty("updated_at", now());
                    }
                }
                history.addProperty("finish_time", now());
                history.addProperty("updated_at", now());
            } else {
                String lat = str(body, "latitude"), lng = str(body, "longitude");
                if (empty(code)) {
                    if (empty(lat) || empty(lng) || "null".equals(lat)) {
                        throw fail(422, "no_code", "Code or coordinates are not present").detail("base", "Code or coordinates are not present");
                    }
                    if (!inRadius(stamp, Double.parseDouble(lat), Double.parseDouble(lng))) {
                        throw fail(422, "not_in_radius", "Coordinates are not in radius").detail("base", "Coordinates are not in radius");
                    }
                }
                long interval = num(stamp, "interval_minutes") * 60;
                for (JsonObject i : state.stampIssuances) {
                    if (num(i, "stamp_id") == num(stamp, "id") && str(i, "owner").equals(owner) && now() - num(i, "created_at") < interval) {
                        long wait = (interval - (now() - num(i, "created_at")) + 59) / 60;
                        throw fail(422, "too_early", "The next stamp is available in " + wait + " minutes")
                                .detail("base", "Next stamp issuance is available after some time later");
                    }
                }
                if (!unlimited && collected(history) >= quantity) {
                    throw fail(422, "card_full", "The card is full").detail("base", "Stamp issuances limit reached");
                }
                created = json("id", state.newId(), "gadget_id", gadgetId, "stamp_id", num(stamp, "id"), "owner", owner,
                        "session_id", r.p("session_id"), "history_id", num(history, "id"), "is_cleared", false,
                        "latitude", empty(code) ? lat : null, "longitude", empty(code) ? lng : null,
                        "created_at", now(), "updated_at", now());
                state.stampIssuances.add(created);
                history.addProperty("updated_at", now());
            }
            return json("stamp_data", json("id", num(stamp, "id"), "issuances", issuances(gadgetId, num(stamp, "id"), owner)),
                    "stamp_issuance", created == null ? JsonNull.INSTANCE : issuanceJson(created));
        }

        private static boolean inRadius(JsonObject stamp, double lat, double lng) {
            List<JsonObject> places = new ArrayList<>();
            places.add(stamp);
            places.addAll(objs(stamp, "locations"));
            for (JsonObject p : places) {
                if (empty(str(p, "latitude")) || empty(str(p, "longitude"))) continue;
                if (meters(lat, lng, dbl(p, "latitude"), dbl(p, "longitude")) <= Math.max(num(p, "radius"), 1)) return true;
            }
            return false;
        }

        static double meters(double lat1, double lng1, double lat2, double lng2) {
            double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }

    static class Bookings {

        static JsonObject itemJson(JsonObject b) {
            JsonObject o = copy(b);
            o.remove("gadget_id");
            o.remove("device_udid");
            return o;
        }

        private static int intervalMinutes(JsonObject g) {
            return (int) Math.max(5, num(serverPart(g), "interval_minutes"));
        }

        private static boolean blockedDay(JsonObject g, Calendar day) {
            String text = format("yyyy-MM-dd", false).format(day.getTime());
            for (JsonElement d : arr(serverPart(g), "blocked_days")) if (d.getAsString().equals(text)) return true;
            for (JsonElement w : arr(serverPart(g), "closed_weekdays")) if (w.getAsInt() == day.get(Calendar.DAY_OF_WEEK)) return true;
            return false;
        }

        private static int taken(long gadgetId, long start, long end) {
            int n = 0;
            for (JsonObject b : state.bookings) {
                if (num(b, "gadget_id") == gadgetId && num(b, "start_at") < end && num(b, "end_at") > start) n++;
            }
            return n;
        }

        private static Calendar day(int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, day, 0, 0, 0);
            return c;
        }

        static Object day(StandInServer.Req r) {
            long gadgetId = r.id(3);
            JsonObject g = gadget(gadgetId, "booking");
            Calendar c = day(Integer.parseInt(r.p("year")), Integer.parseInt(r.p("month")), Integer.parseInt(r.p("day")));
            long start = c.getTimeInMillis() / 1000, end = start + 86400;
            int minutes = intervalMinutes(g);
            int resources = (int) Math.max(1, num(serverPart(g), "interval_resources"));
            boolean blocked = blockedDay(g, c);
            JsonArray blocks = new JsonArray(), avails = new JsonArray();
            JsonObject s = settings(g);
            for (long t = start + num(s, "day_start_hour") * 3600; t < start + num(s, "day_end_hour") * 3600; t += minutes * 60L) {
                String slot = format("HH:mm", false).format(date(t));
                if (blocked || taken(gadgetId, t, t + minutes * 60L) >= resources) blocks.add(text(slot));
                else avails.add(text(slot));
            }
            JsonArray items = new JsonArray();
            for (JsonObject b : state.bookings) {
                if (num(b, "gadget_id") == gadgetId && num(b, "start_at") < end && num(b, "end_at") > start) {
                    JsonObject i = itemJson(b);
                    i.addProperty("status", "confirmed".equals(str(b, "status")) ? 1 : 0);
                    i.add("iphone_user", json("id", 0, "deviceid", str(b, "device_udid"), "fullname", str(b, "client_name"),
                            "email", str(b, "client_email")));
                    items.add(i);
                }
            }
            String applyDay = format("yyyy-MM-dd", false).format(c.getTime());
            JsonObject daySettings = json("apply_at", applyDay, "is_block", blocked, "interval_minutes", minutes,
                    "interval_hours", minutes / 60, "interval_resources", resources, "user_id", 0,
                    "created_at", start, "updated_at", start);
            return json("day", json("apply_day", applyDay,
                    "day_name_text", c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US),
                    "settings", daySettings, "interval_minutes", minutes, "interval_resources", resources,
                    "blocks_hash", blocks, "avails_hash", avails, "added_widget", json("id", gadgetId, "name", str(g, "title"))),
                    "items", items);
        }

        static Object create(StandInServer.Req r) {
            long gadgetId = r.id(3);
            JsonObject g = gadget(gadgetId, "booking");
            JsonObject s = settings(g);
            JsonObject body = r.json();
            JsonObject form = obj(body, "widget_booking_data");
            StandInServer.ApiError errors = fail(422, "validation_failed", "Please check the fields");
            if (empty(str(form, "client_name"))) errors.detail("client_name", "can't be blank");
            if (!Routes.EMAIL.matcher(str(form, "client_email").trim()).matches()) errors.detail("client_email", "is invalid");
            if (!errors.details.isEmpty()) throw errors;
            Calendar c = day((int) num(body, "year"), (int) num(body, "month"), (int) num(body, "day"));
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long days = Math.round((c.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
            int minutes = intervalMinutes(g);
            long start = c.getTimeInMillis() / 1000 + num(body, "hour") * 3600 + num(body, "min") * 60;
            long dayStart = c.getTimeInMillis() / 1000 + num(s, "day_start_hour") * 3600;
            boolean inHours = start >= dayStart && start + minutes * 60L <= c.getTimeInMillis() / 1000 + num(s, "day_end_hour") * 3600;
            boolean aligned = (start - dayStart) % (minutes * 60L) == 0;
            boolean inWindow = days >= num(s, "ahead_days_unavailable") && (num(s, "ahead_days") == 0 || days <= num(s, "ahead_days"));
            int resources = (int) Math.max(1, num(serverPart(g), "interval_resources"));
            if (start < now() || !inHours || !aligned || !inWindow || blockedDay(g, c)
                    || taken(gadgetId, start, start + minutes * 60L) >= resources) {
                throw fail(422, "interval_not_available", "This interval is not available").detail("base", "This interval is not available");
            }
            boolean urgent = num(form, "is_urgent") == 1;
            if (urgent && days > num(s, "urgent_days")) throw fail(422, "not_urgent", "Urgent bookings are only for the next days");
            String born = empty(str(form, "client_born(1i)")) ? null
                    : String.format(Locale.US, "%04d-%02d-%02d", num(form, "client_born(1i)"), num(form, "client_born(2i)"), num(form, "client_born(3i)"));
            int order = 1;
            for (JsonObject b : state.bookings) if (num(b, "gadget_id") == gadgetId) order++;
            state.bookings.add(json("id", state.newId(), "gadget_id", gadgetId, "name", str(g, "title"),
                    "client_name", str(form, "client_name"), "client_email", str(form, "client_email").trim(),
                    "client_phone", form.get("client_phone"), "client_text", form.get("client_text"), "client_born", born,
                    "is_urgent", urgent, "order_num", String.valueOf(order), "status", "new", "start_at", start,
                    "end_at", start + minutes * 60L, "created_at", now(), "updated_at", now(),
                    "device_udid", str(obj(body, "request"), "device_udid")));
            return null;
        }
    }

    static class Calendars {

        private static JsonObject own(StandInServer.Req r, long id) {
            JsonObject user = Programs.participant(r);
            for (JsonObject c : state.calendarData) {
                if (num(c, "id") == id && num(c, "user_id") == num(user, "id")) return c;
            }
            throw fail(404, "not_found", "Calendar data not found");
        }

        static JsonObject json(JsonObject c, Long current) {
            JsonObject o = StandInServer.json("id", num(c, "id"), "title", str(c, "title"), "alert_text", str(c, "alert_text"),
                    "start_at", str(c, "start_at"), "repeat_offset", str(c, "repeat_offset"),
                    "repeat_end_at", c.get("repeat_end_at"), "notify_by_email", bool(c, "notify_by_email"),
                    "notify_by_push_message", bool(c, "notify_by_push_message"), "remind_before", str(c, "remind_before"),
                    "duration", str(c, "duration"), "current_start_at", current == null ? null : String.valueOf(current));
            if (c.has("linked_to")) o.add("linked_to", c.get("linked_to"));
            return o;
        }

        static Object list(StandInServer.Req r) {
            gadget(r.id(3), "calendar");
            JsonObject user = Programs.participant(r);
            Long from = seconds(r.p("search[start_at]")), to = seconds(r.p("search[end_at]"));
            if (from == null || to == null) throw fail(422, "validation_failed", "The search dates are missing");
            JsonArray list = new JsonArray();
            for (JsonObject c : state.calendarData) {
                if (num(c, "user_id") != num(user, "id") || (num(c, "gadget_id") != r.id(3) && !c.has("linked_to"))) continue;
                long start = num(c, "start_at"), step = num(c, "repeat_offset");
                long last = c.has("repeat_end_at") && !c.get("repeat_end_at").isJsonNull() ? num(c, "repeat_end_at") : Long.MAX_VALUE;
                for (long t = start; t <= to && t <= last; t += step) {
                    if (t >= from) list.add(json(c, t));
                    if (step <= 0) break;
                }
            }
            return list;
        }

        static JsonObject create(JsonObject user, long gadgetId, JsonObject body, JsonObject linkedTo) {
            JsonObject c = StandInServer.json("id", state.newId(), "user_id", num(user, "id"), "gadget_id", gadgetId);
            if (linkedTo != null) c.add("linked_to", linkedTo);
            apply(c, body);
            state.calendarData.add(c);
            return c;
        }

        private static void apply(JsonObject c, JsonObject d) {
            StandInServer.ApiError errors = fail(422, "validation_failed", "Please check the fields");
            if (empty(str(d, "alert_text"))) errors.detail("alert_text", "can't be blank");
            Long start = seconds(str(d, "start_at"));
            if (start == null) errors.detail("start_at", "can't be blank");
            if (num(d, "duration") < 0) errors.detail("duration", "must be positive");
            if (!errors.details.isEmpty()) throw errors;
            for (String k : new String[]{"title", "alert_text", "remind_before", "duration"}) c.addProperty(k, str(d, k));
            c.addProperty("start_at", String.valueOf(start));
            c.addProperty("repeat_offset", empty(str(d, "repeat_offset")) ? "0" : str(d, "repeat_offset"));
            Long repeatEnd = seconds(str(d, "repeat_end_at"));
            c.add("repeat_end_at", repeatEnd == null ? JsonNull.INSTANCE : text(repeatEnd));
            c.addProperty("notify_by_email", bool(d, "notify_by_email"));
            c.addProperty("notify_by_push_message", bool(d, "notify_by_push_message"));
        }

        static Object save(StandInServer.Req r, Long id) {
            gadget(r.id(3), "calendar");
            JsonObject user = Programs.participant(r);
            JsonObject body = obj(r.json(), "calendar_data");
            if (id == null) return json(create(user, r.id(3), body, null), null);
            JsonObject c = own(r, id);
            if (c.has("linked_to")) throw fail(403, "linked", "This reminder belongs to a program step");
            apply(c, body);
            return json(c, null);
        }

        static Object remove(StandInServer.Req r) {
            JsonObject c = own(r, r.id(4));
            if (c.has("linked_to")) throw fail(403, "linked", "This reminder belongs to a program step");
            state.calendarData.remove(c);
            return null;
        }
    }

    static class Programs {

        private static final JsonObject ANONYMOUS = json("id", 0);

        /** The signed-in user, or the one anonymous participant when no token is sent. */
        private static JsonObject participant(StandInServer.Req r) {
            JsonObject u = r.user();
            return u != null ? u : ANONYMOUS;
        }

        private static List<JsonObject> programs(long gadgetId) {
            return objs(serverPart(gadget(gadgetId, "program")), "programs");
        }

        private static JsonObject program(long gadgetId, long id) {
            for (JsonObject p : programs(gadgetId)) if (num(p, "id") == id) return p;
            throw fail(404, "not_found", "Program not found");
        }

        private static JsonObject accessCode(JsonObject program, String code) {
            for (JsonObject c : objs(program, "access_codes")) if (!empty(code) && str(c, "code").equalsIgnoreCase(code.trim())) return c;
            return null;
        }

        private static JsonObject participationOf(long gadgetId, long programId, JsonObject user) {
            if (user == null) return null;
            for (JsonObject p : state.participations) {
                if (num(p, "gadget_id") == gadgetId && num(p, "program_id") == programId && num(p, "user_id") == num(user, "id")) return p;
            }
            return null;
        }

        private static JsonObject programJson(long gadgetId, JsonObject p, JsonObject user) {
            JsonObject o = copy(p);
            o.remove("access_codes");
            o.remove("is_private");
            JsonObject part = participationOf(gadgetId, num(p, "id"), user);
            o.add("participation_id", part == null ? JsonNull.INSTANCE : text(num(part, "id")));
            if (!o.has("sub_gadget_ids")) o.add("sub_gadget_ids", new JsonArray());
            Gadgets.expandImages(o);
            return o;
        }

        static Object list(StandInServer.Req r, boolean mine) {
            JsonObject user = participant(r);
            JsonArray list = new JsonArray();
            for (JsonObject p : programs(r.id(3))) {
                boolean joined = participationOf(r.id(3), num(p, "id"), user) != null;
                if (mine ? joined : !bool(p, "is_private") || joined) list.add(programJson(r.id(3), p, user));
            }
            return list;
        }

        static Object details(StandInServer.Req r) {
            JsonObject user = participant(r);
            JsonObject p = program(r.id(3), r.id(4));
            if (bool(p, "is_private") && participationOf(r.id(3), num(p, "id"), user) == null && accessCode(p, r.p("code")) == null) {
                throw fail(403, "access_code_required", "This program needs an access code");
            }
            return programJson(r.id(3), p, user);
        }

        static Object byCode(StandInServer.Req r) {
            for (JsonObject p : programs(r.id(3))) {
                if (accessCode(p, r.p("code")) != null) return programJson(r.id(3), p, participant(r));
            }
            throw fail(404, "not_found", "No program has the code " + r.p("code"));
        }

        static JsonObject participation(StandInServer.Req r, long id) {
            JsonObject user = participant(r);
            for (JsonObject p : state.participations) {
                if (num(p, "id") == id && num(p, "gadget_id") == r.id(3) && num(p, "user_id") == num(user, "id")) return p;
            }
            throw fail(404, "not_found", "Participation not found");
        }

        private static JsonObject step(JsonObject program, long stepId) {
            for (JsonObject s : objs(program, "steps")) if (num(s, "id") == stepId) return s;
            return null;
        }

        private static JsonObject result(JsonObject participation, long stepId) {
            for (JsonObject f : objs(participation, "form_results")) if (num(f, "step_id") == stepId) return f;
            return null;
        }

        static JsonObject participationJson(JsonObject p) {
            JsonObject program = program(num(p, "gadget_id"), num(p, "program_id"));
            JsonObject current = step(program, num(p, "current_step_id"));
            JsonObject currentResult = result(p, num(p, "current_step_id"));
            int completed = 0;
            for (JsonObject f : objs(p, "form_results")) if (f.has("finished_at") && !f.get("finished_at").isJsonNull()) completed++;
            JsonObject o = json("id", num(p, "id"), "program_data", json("id", num(program, "id"), "title", str(program, "title")),
                    "started_at", num(p, "started_at"), "finished_at", p.get("finished_at"),
                    "current_step", current == null ? null : copy(current),
                    "next_step_is_available_since_time", currentResult == null ? null
                            : num(currentResult, "started_at") + num(current, "duration"),
                    "steps_count", arr(program, "steps").size(), "steps_completed_count", completed,
                    "notify_by_push_message", bool(program, "notify_by_push_message"),
                    "notify_by_email", bool(program, "notify_by_email"), "form_results", copy(arr(p, "form_results")),
                    "access_code", p.has("access_code") ? json("title", str(p, "access_code")) : null);
            Gadgets.expandImages(o);
            return o;
        }

        static Object participations(StandInServer.Req r) {
            JsonObject user = participant(r);
            JsonArray list = new JsonArray();
            for (JsonObject p : state.participations) {
                if (num(p, "gadget_id") == r.id(3) && num(p, "user_id") == num(user, "id")) list.add(participationJson(p));
            }
            return list;
        }

        private static void startStep(JsonObject p, JsonObject step) {
            p.addProperty("current_step_id", num(step, "id"));
            State.list(p, "form_results").add(json("id", state.newId(), "participation_id", num(p, "id"),
                    "step_id", num(step, "id"), "started_at", now(), "finished_at", null, "values", new JsonArray()));
        }

        /** Finishes the current step and starts the next one, or finishes the programme. */
        private static void advance(JsonObject p, JsonObject program) {
            JsonObject current = result(p, num(p, "current_step_id"));
            current.addProperty("finished_at", now());
            List<JsonObject> steps = objs(program, "steps");
            for (int i = 0; i < steps.size(); i++) {
                if (num(steps.get(i), "id") != num(p, "current_step_id")) continue;
                if (i + 1 < steps.size()) startStep(p, steps.get(i + 1));
                else p.addProperty("finished_at", now());
                return;
            }
        }

        private static boolean stepTimeReached(JsonObject p, JsonObject program) {
            JsonObject current = result(p, num(p, "current_step_id"));
            return now() >= num(current, "started_at") + num(step(program, num(p, "current_step_id")), "duration");
        }

        static Object nextStep(StandInServer.Req r) {
            JsonObject user = participant(r);
            JsonObject program = program(r.id(3), r.id(4));
            String code = str(r.json(), "code");
            JsonObject p = participationOf(r.id(3), num(program, "id"), user);
            if (p == null) {
                JsonObject access = accessCode(program, code);
                if (bool(program, "is_private") && access == null) throw fail(403, "access_code_required", "The access code is not correct");
                if (objs(program, "steps").isEmpty()) throw fail(422, "no_steps", "This program has no steps");
                p = json("id", state.newId(), "gadget_id", r.id(3), "program_id", num(program, "id"), "user_id", num(user, "id"),
                        "started_at", now(), "finished_at", null, "form_results", new JsonArray());
                if (access != null) p.addProperty("access_code", str(access, "title"));
                startStep(p, objs(program, "steps").get(0));
                state.participations.add(p);
            } else if (p.get("finished_at").isJsonNull()) {
                if (!stepTimeReached(p, program)) throw fail(422, "too_early", "The next step is not available yet");
                advance(p, program);
            }
            return participationJson(p);
        }

        static Object saveForm(StandInServer.Req r) {
            JsonObject p = participation(r, r.id(4));
            JsonObject user = participant(r);
            JsonObject program = program(r.id(3), num(p, "program_id"));
            long stepId = r.id(5);
            JsonObject step = step(program, stepId);
            if (step == null) throw fail(404, "not_found", "Step not found");
            if (num(p, "current_step_id") != stepId || !p.get("finished_at").isJsonNull()) {
                throw fail(422, "step_not_current", "Only the current step can be saved");
            }
            JsonObject result = result(p, stepId);
            JsonObject fields = obj(r.json(), "field");
            JsonArray values = new JsonArray();
            StandInServer.ApiError errors = fail(422, "validation_failed", "Please check the form");
            for (JsonObject e : objs(step, "form_elements")) {
                JsonElement v = fields.get(str(e, "id"));
                JsonElement value = value(user, r.id(3), p, result, e, v, errors);
                boolean blank = value == null || (value.isJsonPrimitive() && empty(value.getAsString()))
                        || (value.isJsonArray() && value.getAsJsonArray().size() == 0);
                if (blank) {
                    if (bool(e, "is_mandatory")) errors.detail(str(e, "field_id"), "can't be blank");
                    continue;
                }
                values.add(json("id", num(e, "id"), "type", str(e, "element_type"), "title", str(e, "title"), "value", value));
            }
            if (!errors.details.isEmpty()) throw errors;
            result.add("values", values);
            if (stepTimeReached(p, program)) advance(p, program);
            return copy(result);
        }

        private static JsonElement value(JsonObject user, long gadgetId, JsonObject p, JsonObject result, JsonObject e,
                                         JsonElement v, StandInServer.ApiError errors) {
            if (v == null || v.isJsonNull()) return null;
            String type = str(e, "element_type");
            switch (type) {
                case "select":
                    JsonObject option = option(e, v.getAsString());
                    if (option == null) errors.detail(str(e, "field_id"), "is not an option");
                    return option;
                case "multiselect":
                    JsonArray chosen = new JsonArray();
                    for (JsonElement id : v.getAsJsonArray()) {
                        JsonObject o = option(e, id.getAsString());
                        if (o == null) errors.detail(str(e, "field_id"), "is not an option");
                        else chosen.add(o);
                    }
                    return chosen;
                case "dateselect":
                    try {
                        java.text.SimpleDateFormat f = format("d.M.yyyy", false);
                        f.setLenient(false);
                        return text(format("dd.MM.yyyy", false).format(f.parse(v.getAsString())));
                    } catch (Exception ex) {
                        errors.detail(str(e, "field_id"), "is not a date");
                        return null;
                    }
                case "image":
                    if (v.isJsonObject() && bool(v.getAsJsonObject(), "keep")) {
                        for (JsonObject old : objs(result, "values")) if (num(old, "id") == num(e, "id")) return old.get("value");
                        return null;
                    }
                    return text(Gadgets.base64Upload(v.getAsString(), "program"));
                case "alert":
                    JsonObject linked = json("program_participation_id", num(p, "id"), "step_form_element_id", num(e, "id"),
                            "step_form_result_id", num(result, "id"));
                    for (JsonObject c : new ArrayList<>(state.calendarData)) {
                        if (c.has("linked_to") && c.get("linked_to").equals(linked)) state.calendarData.remove(c);
                    }
                    return Calendars.json(Calendars.create(user, gadgetId, v.getAsJsonObject(), linked), null);
                default:
                    return text(v.getAsString());
            }
        }

        private static JsonObject option(JsonObject element, String id) {
            for (JsonObject o : objs(element, "select_options")) if (str(o, "id").equals(id)) return copy(o);
            return null;
        }

        static Object sendForm(StandInServer.Req r) {
            JsonObject p = participation(r, r.id(4));
            JsonObject user = participant(r);
            JsonObject result = result(p, r.id(5));
            if (result == null || arr(result, "values").size() == 0) throw fail(422, "no_results", "This step has no saved results");
            String email = str(r.json(), "email");
            if (empty(email)) email = str(user, "email");
            else if (!Routes.EMAIL.matcher(email.trim()).matches()) throw fail(422, "validation_failed", "The e-mail is invalid");
            if (empty(email)) throw fail(422, "validation_failed", "Enter an e-mail address to send the results to");
            state.formSubmissions.add(json("id", state.newId(), "participation_id", num(p, "id"), "step_id", r.id(5),
                    "sent_to", email.trim(), "values", copy(arr(result, "values")), "created_at", now()));
            return null;
        }
    }

    /** A forecast computed from the position and the date: sun and moon by astronomy, weather from a climate model. */
    static class Forecast {

        static Object tenDays(StandInServer.Req r) {
            double lat, lng;
            try {
                lat = Double.parseDouble(r.p("latitude"));
                lng = Double.parseDouble(r.p("longitude"));
            } catch (Exception e) {
                throw fail(422, "validation_failed", "latitude and longitude are required");
            }
            // the forecast of the nearest place of the gazetteer within reach
            JsonObject geo = obj(StandInServer.data, "geocoding"), place = null;
            double best = dbl(geo, "max_distance_m");
            for (JsonObject p : objs(geo, "places")) {
                double d = Stamps.meters(lat, lng, dbl(p, "lat"), dbl(p, "lng"));
                if (d <= best) {
                    best = d;
                    place = p;
                }
            }
            if (place == null) throw fail(404, "not_found", "There is no forecast for this place");
            lat = dbl(place, "lat");
            lng = dbl(place, "lng");
            Locale locale = empty(r.p("locale")) ? Locale.US : new Locale(r.p("locale"));
            Calendar day = Calendar.getInstance();
            JsonArray week = new JsonArray();
            for (int i = 0; i < 10; i++) {
                week.add(day(lat, lng, (Calendar) day.clone(), locale, i == 0));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            JsonArray today = new JsonArray();
            today.add(week.get(0));
            return json("today", today, "week", week);
        }

        private static JsonObject day(double lat, double lng, Calendar c, Locale locale, boolean today) {
            int doy = c.get(Calendar.DAY_OF_YEAR);
            double decl = 23.44 * Math.sin(Math.toRadians(360.0 / 365 * (doy - 81)));
            double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(decl));
            double dayHours = cosH <= -1 ? 24 : cosH >= 1 ? 0 : 2 * Math.toDegrees(Math.acos(cosH)) / 15;
            double offsetHours = c.getTimeZone().getOffset(c.getTimeInMillis()) / 3600000.0;
            double noon = 12 - lng / 15 + offsetHours;
            JsonObject o = json("date", format("yyyy-MM-dd", false).format(c.getTime()),
                    "day_name", c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale),
                    "moon_phase", moonPhase(c),
                    "sunrise", json("sun", json("rise", clock(noon - dayHours / 2), "set", clock(noon + dayHours / 2)),
                            "moon", json("rise", clock(noon + moonAge(c) * 24 / 29.53 - 6), "set", clock(noon + moonAge(c) * 24 / 29.53 + 6))));
            double seasonal = (Math.abs(lat) < 23 ? 2 : 12) * Math.cos(Math.toRadians(360.0 / 365 * (doy - (lat >= 0 ? 200 : 20))));
            double mean = 28 - 0.45 * Math.abs(lat) + seasonal;
            int seed = (int) (Math.abs(lat * 1000 + lng * 100) + c.get(Calendar.YEAR) * 400 + doy);
            JsonArray details = new JsonArray();
            int fromHour = today ? Math.min(c.get(Calendar.HOUR_OF_DAY) / 6 * 6, 18) : 0;
            for (int h = fromHour; h < 24; h += 6) {
                double temp = mean + 5 * Math.sin(Math.toRadians((h + 3 - 9) * 15)) + ((seed + h) % 7 - 3) * 0.5;
                int cloud = (seed * 31 + h * 7) % 10;
                double rain = cloud > 6 ? (cloud - 6) * 0.8 : 0;
                int symbol = cloud < 3 ? 1 : cloud < 5 ? 2 : cloud < 7 ? 4 : temp < 0 ? 13 : 9;
                boolean night = h + 3 < noon - dayHours / 2 || h + 3 > noon + dayHours / 2;
                double wind = 1 + (seed * 13 + h) % 90 / 10.0;
                String[] dirs = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
                details.add(json("time", String.format(Locale.US, "%02d:00", h),
                        "from", format("yyyy-MM-dd'T'HH:mm:ss", false).format(at(c, h)),
                        "to", format("yyyy-MM-dd'T'HH:mm:ss", false).format(at(c, h + 6)),
                        "wind", json("direction", dirs[(seed + h) % 8], "speed_mps", String.format(Locale.US, "%.1f", wind),
                                "speed_name", wind < 3.4 ? "Light breeze" : wind < 8 ? "Moderate breeze" : "Strong breeze"),
                        "symbol", json("number", String.valueOf(symbol), "name", symbol == 1 ? "Clear sky" : symbol == 2 ? "Fair"
                                : symbol == 4 ? "Cloudy" : symbol == 13 ? "Snow" : "Rain", "is_night", night ? 1 : 0),
                        "precipitation", String.format(Locale.US, "%.1f", rain),
                        "pressure", String.format(Locale.US, "%.1f", 1013.0 + (seed % 21 - 10) - cloud),
                        "temperature", String.format(Locale.US, "%.1f", temp)));
            }
            o.add("details", details);
            JsonArray tides = new JsonArray();
            long lunarDay = 89428;  // one lunar day: two high and two low tides
            long first = (long) (NEW_MOON + lng / 360 * lunarDay);
            long dayStart = at(c, 0).getTime() / 1000;
            for (long t = first + (dayStart - first) / (lunarDay / 4) * (lunarDay / 4); t < dayStart + 86400; t += lunarDay / 4) {
                if (t < dayStart) continue;
                boolean high = Math.floorMod((t - first) / (lunarDay / 4), 2) == 0;
                tides.add(json("datetime", format("yyyy-MM-dd HH:mm", false).format(new java.util.Date(t * 1000)),
                        "type", high ? "high" : "low", "title", high ? "High tide" : "Low tide",
                        "height", String.format(Locale.US, "%.1f", high ? 1.8 + moonSpring(c) : 0.4 - moonSpring(c) / 2)));
            }
            o.add("tides", tides);
            return o;
        }

        private static java.util.Date at(Calendar day, int hour) {
            Calendar c = (Calendar) day.clone();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, hour);
            return c.getTime();
        }

        private static String clock(double hours) {
            double h = ((hours % 24) + 24) % 24;
            return String.format(Locale.US, "%02d:%02d", (int) h, (int) Math.round((h - (int) h) * 60) % 60);
        }

        private static final long NEW_MOON = 947182440L;  // 2000-01-06 18:14 UTC
        private static final String[] MOON_PHASES = {"new_moon", "waxing_crescent", "first_quarter", "waxing_gibbous",
                "full_moon", "waning_gibbous", "last_quarter", "waning_crescent"};

        private static double moonAge(Calendar c) {
            double days = (c.getTimeInMillis() / 1000 - NEW_MOON) / 86400.0;
            return ((days % 29.530589) + 29.530589) % 29.530589;
        }

        private static String moonPhase(Calendar c) {
            return MOON_PHASES[(int) Math.round(moonAge(c) / 29.530589 * 8) % 8];
        }

        private static double moonSpring(Calendar c) {
            return 0.3 * Math.abs(Math.cos(Math.toRadians(moonAge(c) / 29.530589 * 720)));
        }

    }
}

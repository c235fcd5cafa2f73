// Gadget routes of the stand-in server (StandInServer): app content, take-away carts, e-mail list, events, stamps,
// bookings, calendar data, programmes, form submissions, search and the forecast.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import server.Services.Bookings;
import server.Services.Calendars;
import server.Services.Forecast;
import server.Services.Programs;
import server.Services.Stamps;

import static server.StandInServer.P;
import static server.StandInServer.W;
import static server.StandInServer.arr;
import static server.StandInServer.bool;
import static server.StandInServer.copy;
import static server.StandInServer.data;
import static server.StandInServer.dbl;
import static server.StandInServer.empty;
import static server.StandInServer.fail;
import static server.StandInServer.json;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.objs;
import static server.StandInServer.on;
import static server.StandInServer.state;
import static server.StandInServer.str;

class Gadgets {

    static final String[] IMAGE_KEYS = {"icon", "photo", "image", "qr_code", "last_photo", "logo", "qr_image",
            "background_image", "tablet_background_image"};

    static void register() {
        on("GET", W + "/take_away/datas\\.json", Gadgets::takeAwayItems);
        on("POST", W + "/take_away/cart/items\\.json", Gadgets::addToCart);
        on("GET", W + "/take_away/cart\\.json", r -> cartJson(r.id(3), cart(r.id(3), r.p("api_session_token"), false)));
        on("PUT", W + "/take_away/cart\\.json", Gadgets::updateCart);
        on("DELETE", W + "/take_away/cart/(products|sizes|subproducts)/(\\d+)\\.json", Gadgets::removeFromCart);
        on("POST", W + "/take_away/cart/process\\.json", Gadgets::processCart);
        on("POST", W + "/take_away/cart/request_invoice\\.json", r -> finishOrder(r, "invoice", "invoice_requested", null));
        on("POST", W + "/take_away/cart/confirm\\.json", r -> finishOrder(r, "paypal", "paid", r.p("identifier")));
        on("POST", W + "/take_away/cart/purchase/stripe\\.json", r -> finishOrder(r, "stripe", "paid", r.p("stripe_token")));
        on("POST", W + "/email/datas\\.json", Gadgets::subscribe);
        on("GET", W + "/events/check_status\\.json", Gadgets::eventStatus);
        on("POST", W + "/events/refuse\\.json", Gadgets::refuseAttend);
        on("GET", W + "/events/(\\d+)/attends\\.json", Gadgets::eventAttends);
        on("POST", W + "/events/create", Gadgets::attend);
        on("GET", W + "/stamp/items\\.json", Gadgets::stampItems);
        on("POST", W + "/stamp/create\\.json", r -> Stamps.issue(r, false));
        on("POST", W + "/stamp/clear\\.json", r -> Stamps.issue(r, true));
        on("GET", W + "/booking/day\\.json", Bookings::day);
        on("POST", W + "/booking/datas\\.json", Bookings::create);
        on("GET", W + "/calendar/datas\\.json", Calendars::list);
        on("POST", W + "/calendar/datas\\.json", r -> Calendars.save(r, null));
        on("PUT", W + "/calendar/datas/(\\d+)\\.json", r -> Calendars.save(r, r.id(4)));
        on("DELETE", W + "/calendar/datas/(\\d+)\\.json", Calendars::remove);
        on("GET", W + "/program/datas\\.json", r -> Programs.list(r, false));
        on("GET", W + "/program/datas/my_list\\.json", r -> Programs.list(r, true));
        on("GET", W + "/program/datas/by_code\\.json", Programs::byCode);
        on("GET", W + "/program/datas/(\\d+)\\.json", Programs::details);
        on("PUT", W + "/program/datas/(\\d+)/next_step\\.json", Programs::nextStep);
        on("GET", W + "/program/participations\\.json", Programs::participations);
        on("GET", W + "/program/participations/(\\d+)\\.json", r -> Programs.participationJson(Programs.participation(r, r.id(4))));
        on("PUT", W + "/program/participations/(\\d+)/steps/(\\d+)/save_form\\.json", Programs::saveForm);
        on("POST", W + "/program/participations/(\\d+)/steps/(\\d+)/send_form\\.json", Programs::sendForm);
        on("POST", W + "/form_editor/datas\\.json", Gadgets::submitForm);
        on("GET", P + "/datas_search\\.json", Gadgets::search);
        on("GET", "/native/api/v(\\d+)/forecast/ten_days\\.json", Forecast::tenDays);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // app content

    static JsonObject content() {
        JsonObject c = copy(obj(data, "content"));
        for (String align : new String[]{"vertical_align", "horizontal_align"}) {
            if (empty(str(c, align))) c.addProperty(align, "center");
        }
        if (!c.has("banners") || !c.get("banners").isJsonArray()) c.add("banners", new JsonArray());
        JsonArray gadgets = new JsonArray();
        for (JsonObject g : objs(c, "gadgets")) gadgets.add(gadgetJson(g));
        c.add("gadgets", gadgets);
        expandImages(c);
        return c;
    }

    /** A gadget with every field GadgetDeserializer reads, its server-only part removed and computed items filled in. */
    private static JsonObject gadgetJson(JsonObject g) {
        long id = num(g, "id");
        for (String flag : new String[]{"blocked", "is_sub", "icon_is_dynamic_svg"}) {
            if (!g.has(flag)) g.addProperty(flag, false);
        }
        if (!g.has("sub_gadget_ids")) g.add("sub_gadget_ids", new JsonArray());
        if (!g.has("info")) g.add("info", json("title", str(g, "title"), "description", "", "is_default_email", false));
        if (!g.has("items")) g.add("items", new JsonArray());
        g.remove("server");
        switch (str(g, "key")) {
            case "events":
                for (JsonObject event : objs(g, "items")) {
                    int attending = 0, approved = 0;
                    for (JsonObject a : state.attends) {
                        if (num(a, "event_id") != num(event, "id") || "refused".equals(str(a, "status"))) continue;
                        attending++;
                        if ("approved".equals(str(a, "status"))) approved++;
                    }
                    event.addProperty("attends_count", attending);
                    event.addProperty("participants_count", approved);
                }
                break;
            case "booking":
                JsonArray bookings = new JsonArray();
                for (JsonObject b : state.bookings) if (num(b, "gadget_id") == id) bookings.add(Bookings.itemJson(b));
                g.add("items", bookings);
                break;
            default:
                break;
        }
        return g;
    }

    /** Image fields may be written in the data file as one URL; the app reads an object of sizes. */
    static void expandImages(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) expandImages(c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : new ArrayList<>(o.entrySet())) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && java.util.Arrays.asList(IMAGE_KEYS).contains(entry.getKey())) {
                    o.add(entry.getKey(), image(v.getAsString()));
                } else {
                    expandImages(v);
                }
            }
        }
    }

    static JsonObject image(String url) {
        JsonObject o = json("original", url, "large", url, "small", url);
        for (String size : new String[]{"320", "480", "800", "1280", "1920", "2560"}) o.addProperty("android_" + size, url);
        return o;
    }

    static JsonObject gadget(long id, String key) {
        for (JsonObject g : objs(obj(data, "content"), "gadgets")) {
            if (num(g, "id") == id) {
                if (key != null && !key.equals(str(g, "key"))) break;
                return g;
            }
        }
        throw fail(404, "gadget_not_found", "Gadget " + id + " not found");
    }

    static JsonObject settings(JsonObject gadget) {
        return obj(gadget, "settings");
    }

    static JsonObject serverPart(JsonObject gadget) {
        return obj(gadget, "server");
    }

    static JsonObject item(JsonObject gadget, long itemId) {
        for (JsonObject i : objs(gadget, "items")) if (num(i, "id") == itemId) return i;
        throw fail(404, "not_found", "Item " + itemId + " not found");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // take-away

    private static Object takeAwayItems(StandInServer.Req r) {
        JsonObject g = gadget(r.id(3), "take_away");
        List<JsonObject> level = objs(g, "items");
        String categoryId = r.p("category_id");
        if (categoryId != null) {
            JsonObject category = findProduct(level, Long.parseLong(categoryId));
            if (category == null) throw fail(404, "not_found", "Category " + categoryId + " not found");
            level = objs(category, "items");
        }
        int categories = limit(r.p("next_level[categories_limit]")), items = limit(r.p("next_level[items_limit]"));
        JsonArray out = new JsonArray();
        for (JsonObject o : level) {
            boolean product = "item".equals(str(o, "type"));
            if (product ? items-- > 0 : categories-- > 0) out.add(copy(o));
        }
        JsonObject wrapper = json("items", out);
        expandImages(wrapper);
        return wrapper;
    }

    private static int limit(String s) {
        return empty(s) ? Integer.MAX_VALUE : Integer.parseInt(s);
    }

    static JsonObject findProduct(List<JsonObject> items, long id) {
        for (JsonObject o : items) {
            if (num(o, "id") == id) return o;
            JsonObject inner = findProduct(objs(o, "items"), id);
            if (inner != null) return inner;
        }
        return null;
    }

    private static JsonObject cart(long gadgetId, String session, boolean create) {
        gadget(gadgetId, "take_away");
        if (empty(session)) throw fail(422, "session_missing", "api_session_token is missing");
        String key = gadgetId + ":" + session;
        JsonObject cart = state.carts.get(key);
        if (cart == null) {
            cart = json("gadget_id", gadgetId, "session", session, "lines", new JsonArray());
            if (create) state.carts.put(key, cart);
        }
        return cart;
    }

    private static Object addToCart(StandInServer.Req r) {
        JsonObject body = r.json();
        JsonObject g = gadget(r.id(3), "take_away");
        JsonObject item = obj(body, "item");
        JsonObject product = findProduct(objs(g, "items"), num(item, "product_id"));
        if (product == null || !"item".equals(str(product, "type"))) throw fail(404, "not_found", "Product not found");
        Long sizeId = item.has("priced_size_id") && !item.get("priced_size_id").isJsonNull() ? num(item, "priced_size_id") : null;
        if (sizeId != null && findPrice(objs(product, "sizes"), sizeId) == null) throw fail(422, "invalid_size", "This size is not offered");
        if (sizeId == null && !objs(product, "sizes").isEmpty()) sizeId = num(objs(product, "sizes").get(0), "id");
        List<Long> options = new ArrayList<>();
        for (JsonElement e : arr(item, "subproduct_ids")) {
            long optionId = e.getAsLong();
            if (findOption(product, optionId) == null) throw fail(422, "invalid_subproduct", "This option is not offered");
            options.add(optionId);
        }
        for (JsonObject group : objs(product, "subproducts")) {
            int chosen = 0;
            for (JsonObject o : objs(group, "items")) if (options.contains(num(o, "id"))) chosen++;
            if (bool(group, "is_limited") && chosen > 1) throw fail(422, "invalid_subproduct", "Choose one option of " + str(group, "name"));
        }
        JsonObject cart = cart(r.id(3), str(body, "api_session_token"), true);
        JsonObject same = null;
        for (JsonObject line : objs(cart, "lines")) {
            if (num(line, "product_id") != num(product, "id") || !str(line, "size_id").equals(sizeId == null ? "" : sizeId.toString())) continue;
            List<Long> lineOptions = new ArrayList<>();
            for (JsonObject s : objs(line, "subproducts")) lineOptions.add(num(s, "option_id"));
            if (lineOptions.containsAll(options) && options.containsAll(lineOptions)) same = line;
        }
        if (same != null) {
            same.addProperty("quantity", num(same, "quantity") + 1);
            for (JsonObject s : objs(same, "subproducts")) s.addProperty("quantity", num(s, "quantity") + 1);
        } else {
            JsonArray subs = new JsonArray();
            for (long optionId : options) subs.add(json("item_id", state.newId(), "option_id", optionId, "quantity", 1));
            State.list(cart, "lines").add(json("item_id", state.newId(), "product_id", num(product, "id"),
                    "size_id", sizeId, "quantity", 1, "subproducts", subs));
        }
        return json("items_count", arr(cart, "lines").size());
    }

    static JsonObject findPrice(List<JsonObject> prices, long id) {
        for (JsonObject p : prices) if (num(p, "id") == id) return p;
        return null;
    }

    static JsonObject findOption(JsonObject product, long optionId) {
        for (JsonObject group : objs(product, "subproducts")) {
            JsonObject o = findPrice(objs(group, "items"), optionId);
            if (o != null) return o;
        }
        return null;
    }

    private static double deliveryPrice(JsonObject g, String type) {
        for (JsonObject d : objs(settings(g), "delivery_options")) if (str(d, "name").equals(type)) return dbl(d, "price");
        return 0;
    }

    static JsonObject cartJson(long gadgetId, JsonObject cart) {
        JsonObject g = gadget(gadgetId, "take_away");
        JsonObject server = serverPart(g);
        JsonArray items = new JsonArray();
        double subTotal = 0;
        for (JsonObject line : objs(cart, "lines")) {
            JsonObject product = copy(findProduct(objs(g, "items"), num(line, "product_id")));
            product.remove("items");
            product.addProperty("name", str(product, "title"));
            JsonObject size = line.get("size_id").isJsonNull() ? null : findPrice(objs(product, "sizes"), num(line, "size_id"));
            double price = size != null ? dbl(size, "price") : dbl(product, "price");
            subTotal += price * num(line, "quantity");
            JsonArray subs = new JsonArray();
            for (JsonObject s : objs(line, "subproducts")) {
                JsonObject option = findOption(product, num(s, "option_id"));
                subTotal += dbl(option, "price") * num(s, "quantity");
                subs.add(json("item_id", num(s, "item_id"), "item_type", "subproducts", "subproduct", copy(option),
                        "price", dbl(option, "price"), "quantity", num(s, "quantity")));
            }
            items.add(json("item_id", num(line, "item_id"), "item_type", size != null ? "sizes" : "products",
                    "product", product, "size", size == null ? null : copy(size), "price", price,
                    "quantity", num(line, "quantity"), "subproducts", subs));
        }
        double total = subTotal + deliveryPrice(g, str(cart, "delivery_type"));
        if (!bool(server, "tax_is_included")) total += total * dbl(server, "tax_percent") / 100;
        JsonObject o = json("delivery_type", cart.get("delivery_type"), "payment_solution", cart.get("payment_solution"),
                "tax_percent", dbl(server, "tax_percent"), "tax_is_included", bool(server, "tax_is_included"),
                "tax_title", str(server, "tax_title"), "text", str(server, "text"),
                "total_price", Math.round(total * 100) / 100.0, "items", items);
        expandImages(o);
        return o;
    }

    private static Object updateCart(StandInServer.Req r) {
        JsonObject body = r.json();
        JsonObject g = gadget(r.id(3), "take_away");
        JsonObject cart = cart(r.id(3), str(body, "api_session_token"), false);
        if (arr(cart, "lines").size() == 0) throw fail(422, "cart_empty", "The cart is empty");
        JsonObject c = obj(body, "cart");
        JsonObject q = obj(c, "quantities");
        for (JsonObject line : objs(cart, "lines")) {
            String id = str(line, "item_id");
            JsonObject map = obj(q, line.get("size_id").isJsonNull() ? "products" : "sizes");
            if (map.has(id)) line.addProperty("quantity", Math.max(0, map.get(id).getAsLong()));
            for (JsonObject s : objs(line, "subproducts")) {
                if (obj(q, "subproducts").has(str(s, "item_id"))) {
                    s.addProperty("quantity", Math.max(0, obj(q, "subproducts").get(str(s, "item_id")).getAsLong()));
                }
            }
        }
        JsonArray kept = new JsonArray();
        for (JsonObject line : objs(cart, "lines")) if (num(line, "quantity") > 0) kept.add(line);
        cart.add("lines", kept);
        StandInServer.ApiError errors = fail(422, "validation_failed", "Please fill in the required fields");
        String delivery = str(c, "delivery_type");
        if (!empty(delivery)) {
            boolean offered = false;
            for (JsonObject d : objs(settings(g), "delivery_options")) offered |= str(d, "name").equals(delivery);
            if (!offered) errors.detail("delivery_type", "is not offered");
            cart.addProperty("delivery_type", delivery);
        }
        if ("delivery".equals(delivery) && empty(str(obj(c, "delivery_location"), "address"))) errors.detail("address", "can't be blank");
        for (JsonElement f : arr(obj(settings(g), "obligatory_fields"), "order")) {
            if ("text".equals(f.getAsString()) && empty(str(c, "from_user"))) errors.detail("text", "can't be blank");
            if ("delivery_type".equals(f.getAsString()) && empty(delivery)) errors.detail("delivery_type", "can't be blank");
        }
        JsonObject custom = obj(c, "custom_fields");
        for (JsonObject f : objs(settings(g), "custom_order_fields")) {
            if (bool(f, "is_obligatory") && empty(str(custom, str(f, "id")))) errors.detail(str(f, "title"), "can't be blank");
        }
        if (!errors.details.isEmpty()) throw errors;
        cart.add("custom_fields", custom);
        cart.add("delivery_location", obj(c, "delivery_location"));
        cart.addProperty("from_user", str(c, "from_user"));
        state.carts.put(r.id(3) + ":" + str(body, "api_session_token"), cart);
        return cartJson(r.id(3), cart);
    }

    private static Object removeFromCart(StandInServer.Req r) {
        JsonObject cart = cart(r.id(3), r.p("api_session_token"), false);
        long id = r.id(5);
        boolean removed = false;
        JsonArray kept = new JsonArray();
        for (JsonObject line : objs(cart, "lines")) {
            if (!"subproducts".equals(r.g(4)) && num(line, "item_id") == id) {
                removed = true;
                continue;
            }
            JsonArray subs = new JsonArray();
            for (JsonObject s : objs(line, "subproducts")) {
                if ("subproducts".equals(r.g(4)) && num(s, "item_id") == id) removed = true;
                else subs.add(s);
            }
            line.add("subproducts", subs);
            kept.add(line);
        }
        if (!removed) throw fail(404, "not_found", "This item is not in the cart");
        cart.add("lines", kept);
        return json("items_count", kept.size());
    }

    private static Object processCart(StandInServer.Req r) {
        JsonObject g = gadget(r.id(3), "take_away");
        JsonObject cart = cart(r.id(3), r.p("api_session_token"), false);
        if (arr(cart, "lines").size() == 0) throw fail(422, "cart_empty", "The cart is empty");
        JsonObject user = r.user();
        String payment = r.p("cart[payment_solution]");
        if (!empty(payment)) {
            boolean offered = false;
            for (JsonElement p : arr(settings(g), "payment_solutions")) offered |= p.getAsString().equals(payment);
            if (!offered) throw fail(422, "invalid_payment", "This payment solution is not offered").detail("payment_solution", "is not offered");
            cart.addProperty("payment_solution", payment);
        } else if (empty(str(cart, "payment_solution"))) {
            throw fail(422, "validation_failed", "Choose a payment solution").detail("payment_solution", "can't be blank");
        }
        JsonObject location = obj(cart, "delivery_location");
        for (String f : new String[]{"address", "city", "country", "latitude", "longitude"}) {
            String v = r.p("cart[delivery_location][" + f + "]");
            if (!empty(v)) location.addProperty(f, v);
        }
        cart.add("delivery_location", location);
        cart.addProperty("user_id", user == null ? 0 : num(user, "id"));
        cart.addProperty("status", "processing");
        return new JsonObject();
    }

    private static Object finishOrder(StandInServer.Req r, String payment, String status, String proof) {
        String session = r.p("api_session_token");
        JsonObject cart = cart(r.id(3), session, false);
        if (!"processing".equals(str(cart, "status"))) throw fail(422, "not_processed", "The order is not ready to be paid");
        if (!payment.equals(str(cart, "payment_solution"))) throw fail(422, "invalid_payment", "The order is paid by " + str(cart, "payment_solution"));
        if (proof != null && empty(proof)) throw fail(422, "payment_missing", "The payment proof is missing");
        JsonObject order = json("id", state.newId(), "status", status, "proof", proof, "created_at", now(),
                "cart", cartJson(r.id(3), cart), "user_id", num(cart, "user_id"),
                "delivery_location", obj(cart, "delivery_location"), "custom_fields", obj(cart, "custom_fields"),
                "from_user", str(cart, "from_user"));
        state.orders.add(order);
        state.carts.remove(r.id(3) + ":" + session);
        return json("order", json("id", num(order, "id"), "state", status));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // e-mail list

    private static Object subscribe(StandInServer.Req r) {
        gadget(r.id(3), null);
        String email = r.p("email_data[email]");
        if (empty(email) || !Routes.EMAIL.matcher(email.trim()).matches()) {
            throw fail(422, "validation_failed", "email is invalid").detail("email", "is invalid");
        }
        for (JsonObject s : state.emailSubscribers) {
            if (num(s, "gadget_id") == r.id(3) && str(s, "email").equalsIgnoreCase(email.trim())) {
                throw fail(422, "validation_failed", "email has already been taken").detail("email", "has already been taken");
            }
        }
        JsonObject s = json("id", state.newId(), "gadget_id", r.id(3), "email", email.trim(), "created_at", now());
        state.emailSubscribers.add(s);
        return s;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // events

    private static JsonObject event(StandInServer.Req r, long eventId) {
        return item(gadget(r.id(3), "events"), eventId);
    }

    private static boolean mine(StandInServer.Req r, JsonObject attend, String uuid) {
        JsonObject user = r.user();
        return (!empty(uuid) && uuid.equals(str(attend, "uuid"))) || (user != null && num(user, "id") == num(attend, "user_id"));
    }

    private static JsonObject attendJson(StandInServer.Req r, JsonObject a, String uuid) {
        return json("id", num(a, "id"), "email", str(a, "email"), "fullname", str(a, "fullname"), "status", str(a, "status"),
                "message", str(a, "message"), "i", mine(r, a, uuid), "photo", Gadgets.image(str(a, "photo")));
    }

    private static Object eventStatus(StandInServer.Req r) {
        long eventId = Long.parseLong(r.p("id"));
        event(r, eventId);
        JsonArray list = new JsonArray();
        for (JsonObject a : state.attends) if (num(a, "event_id") == eventId && mine(r, a, r.p("uuid"))) list.add(attendJson(r, a, r.p("uuid")));
        return list;
    }

    private static Object eventAttends(StandInServer.Req r) {
        long eventId = r.id(4);
        JsonObject event = event(r, eventId);
        JsonArray list = new JsonArray();
        for (JsonObject a : state.attends) {
            if (num(a, "event_id") == eventId && !"refused".equals(str(a, "status"))) list.add(attendJson(r, a, r.p("uuid")));
        }
        return json("event_id", eventId, "title", str(event, "title"), "count", list.size(), "attends", list);
    }

    private static Object refuseAttend(StandInServer.Req r) {
        long id = Long.parseLong(r.p("id"));
        for (JsonObject a : state.attends) {
            if (num(a, "id") != id || num(a, "gadget_id") != r.id(3)) continue;
            if (!mine(r, a, r.p("uuid"))) throw fail(422, "forbidden", "Only the guest can refuse this attendance");
            if ("refused".equals(str(a, "status"))) throw fail(422, "already_refused", "The attendance is already refused");
            a.addProperty("status", "refused");
            a.addProperty("updated_at", now());
            return json("id", id, "status", "refused");
        }
        throw fail(404, "not_found", "Attendance not found");
    }

    private static Object attend(StandInServer.Req r) {
        long eventId = Long.parseLong(r.p("event[event_id]"));
        JsonObject event = event(r, eventId);
        JsonObject user = r.user();
        String email = r.p("event[attendee][email]");
        String name = r.p("event[attendee][fullname]");
        if (empty(name)) throw fail(422, "validation_failed", "The name can't be blank").detail("base", "The name can't be blank");
        if (empty(email) || !Routes.EMAIL.matcher(email.trim()).matches()) {
            throw fail(422, "validation_failed", "The e-mail is invalid").detail("base", "The e-mail is invalid");
        }
        for (JsonObject a : state.attends) {
            if (num(a, "event_id") == eventId && str(a, "email").equalsIgnoreCase(email.trim()) && !"refused".equals(str(a, "status"))) {
                throw fail(422, "already_attending", email + " already attends this event").detail("base", email + " already attends this event");
            }
        }
        String photo = "";
        byte[] bytes = r.files.get("event[attendee][photo]");
        if (bytes != null && bytes.length > 0) {
            String file = "attend-" + state.newId() + ".jpg";
            state.uploads.put(file, bytes);
            photo = StandInServer.host + "/uploads/" + file;
        } else if (user != null && user.has("avatar")) {
            photo = str(obj(user, "avatar"), "original");
        }
        JsonObject a = json("id", state.newId(), "gadget_id", r.id(3), "event_id", eventId, "email", email.trim(),
                "fullname", name, "message", r.p("event[attendee][message]"), "uuid", r.p("event[uuid]"),
                "user_id", user == null ? 0 : num(user, "id"), "photo", photo,
                "status", bool(event, "auto_approve") ? "approved" : "pending", "created_at", now());
        state.attends.add(a);
        return attendJson(r, a, r.p("event[uuid]"));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // stamps (the card owner is the signed-in user, else the session id)

    private static Object stampItems(StandInServer.Req r) {
        JsonObject g = gadget(r.id(3), "stamp");
        String owner = Stamps.owner(r);
        JsonArray items = new JsonArray();
        for (JsonObject stamp : objs(g, "items")) {
            items.add(json("id", num(stamp, "id"), "issuances", Stamps.issuances(r.id(3), num(stamp, "id"), owner)));
        }
        if (items.size() == 0) throw fail(404, "not_found", "The stamp card has no items");
        return json("items", items);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // form editor

    private static Object submitForm(StandInServer.Req r) {
        JsonObject g = gadget(r.id(3), "form_editor");
        JsonObject values = new JsonObject();
        StandInServer.ApiError errors = fail(422, "validation_failed", "Please fill in the required fields");
        for (JsonObject field : objs(g, "items")) {
            String id = str(field, "id");
            String prefix = "field[" + id + "]";
            String value = r.p(prefix);
            byte[] file = r.files.containsKey(prefix) ? r.files.get(prefix) : r.files.get("field[" + id);
            if (file != null && file.length > 0) {
                String name = "form-" + state.newId() + ".png";
                state.uploads.put(name, file);
                value = StandInServer.host + "/uploads/" + name;
            } else if (r.p(prefix + "[address]") != null || r.p(prefix + "[latitude]") != null) {
                JsonObject location = new JsonObject();
                for (String k : new String[]{"id", "title", "address", "latitude", "longitude"}) {
                    if (r.p(prefix + "[" + k + "]") != null) location.addProperty(k, r.p(prefix + "[" + k + "]"));
                }
                values.add(id, location);
                continue;
            }
            if (!shown(g, field, r)) continue;
            String type = str(field, "element_type");
            if (bool(field, "is_mandatory") && empty(value)) errors.detail(str(field, "title"), "can't be blank");
            else if (bool(field, "is_sender_email") && !empty(value) && !Routes.EMAIL.matcher(value.trim()).matches()) {
                errors.detail(str(field, "title"), "is not an e-mail");
            } else if (("select".equals(type) || "multiselect".equals(type)) && !empty(value)) {
                for (String option : value.split(",\\s*")) {
                    if (!option.trim().matches("\\d+") || findPrice(objs(field, "select_options"), Long.parseLong(option.trim())) == null) {
                        errors.detail(str(field, "title"), "is not an option");
                    }
                }
            }
            if (value != null) values.addProperty(id, value);
        }
        if (!errors.details.isEmpty()) throw errors;
        JsonObject user = r.user();
        JsonObject submission = json("id", state.newId(), "gadget_id", r.id(3), "values", values, "created_at", now(),
                "user_id", user == null ? 0 : num(user, "id"),
                "copy_to", user != null && "true".equals(r.p("send_copy_to_user")) ? str(user, "email") : null);
        state.formSubmissions.add(submission);
        return json("id", num(submission, "id"));
    }

    /** The form's conditional logic: a conditional field is shown when its rules (all or any) match the sent values. */
    private static boolean shown(JsonObject g, JsonObject field, StandInServer.Req r) {
        JsonObject logic = obj(obj(g, "conditional-logic"), str(field, "id"));
        if (!bool(field, "is_conditional") || logic.entrySet().isEmpty()) return true;
        boolean any = "any".equals(str(logic, "logic_type")), matched = !any;
        for (JsonObject rule : objs(logic, "rules")) {
            String sent = r.p("field[" + str(rule, "field") + "]");
            boolean has = sent != null && java.util.Arrays.asList(sent.split(",\\s*")).contains(str(rule, "input"));
            boolean ok = "is".equals(str(rule, "operator")) == has;
            matched = any ? matched || ok : matched && ok;
        }
        return "show".equals(str(logic, "action_type")) == matched;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // search

    private static final String[][] WIDGET_TYPES = {{"events", "guestlist"}, {"employees", "employers"},
            {"about_us", "about"}, {"you_tube", "youtube"}};
    private static final String[] TEXT_FIELDS = {"title", "name", "description", "body", "text", "subtitle",
            "address", "employee_position", "city"};

    private static Object search(StandInServer.Req r) {
        String q = r.p("q[text]");
        if (empty(q)) throw fail(422, "validation_failed", "The search text is empty").detail("text", "can't be blank");
        String needle = q.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonObject g : objs(obj(data, "content"), "gadgets")) {
            JsonArray datas = new JsonArray();
            if (str(g, "title").toLowerCase(Locale.ROOT).contains(needle)) {
                datas.add(json("type", "gadget", "id", num(g, "id"), "text", "", "name", str(g, "title")));
            }
            searchItems(objs(g, "items"), needle, datas);
            if (datas.size() == 0) continue;
            String type = str(g, "key");
            for (String[] t : WIDGET_TYPES) if (t[0].equals(type)) type = t[1];
            results.add(json("title", str(g, "title"), "widget_type", type, "add_widget_id", num(g, "id"), "datas", datas));
        }
        return results;
    }

    private static void searchItems(List<JsonObject> items, String needle, JsonArray into) {
        for (JsonObject i : items) {
            String name = !empty(str(i, "title")) ? str(i, "title") : str(i, "name");
            for (String f : TEXT_FIELDS) {
                String text = i.has(f) && i.get(f).isJsonPrimitive() ? i.get(f).getAsString() : "";
                int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
                if (at < 0) continue;
                String plain = text.replaceAll("<[^>]*>", " ");
                int p = Math.max(0, plain.toLowerCase(Locale.ROOT).indexOf(needle));
                into.add(json("type", "item", "id", num(i, "id"), "name", name,
                        "text", plain.substring(Math.max(0, p - 40), Math.min(plain.length(), p + needle.length() + 60)).trim()));
                break;
            }
            searchItems(objs(i, "items"), needle, into);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // date helpers

    static SimpleDateFormat format(String pattern, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return f;
    }

    /** Seconds from a UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" text, a local "yyyy-MM-dd HH:mm:ss" text or a number of seconds. */
    static Long seconds(String s) {
        if (empty(s)) return null;
        if (s.matches("\\d+")) return Long.parseLong(s);
        try {
            return format("yyyy-MM-dd'T'HH:mm:ss'Z'", true).parse(s).getTime() / 1000;
        } catch (Exception e) {
            try {
                return format("yyyy-MM-dd HH:mm:ss", false).parse(s).getTime() / 1000;
            } catch (Exception e2) {
                throw fail(422, "validation_failed", "The date " + s + " is invalid");
            }
        }
    }

    static Date date(long seconds) {
        return new Date(seconds * 1000);
    }

    static JsonPrimitive text(Object o) {
        return new JsonPrimitive(String.valueOf(o));
    }

    static String base64Upload(String base64, String prefix) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        String name = prefix + "-" + state.newId() + ".png";
        state.uploads.put(name, bytes);
        return StandInServer.host + "/uploads/" + name;
    }
}

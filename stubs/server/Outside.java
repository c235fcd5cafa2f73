// Outside services answered by the stand-in server (StandInServer) from the data file: Flickr (REST photosets and
// public feeds), Google geocoding, the YouTube Data API v3, the Facebook Graph API (restfb), the Twitter and RSS
// proxies of the app server; and the images it serves (generated pictures, captchas, uploads).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static server.StandInServer.Resp;
import static server.StandInServer.data;
import static server.StandInServer.dbl;
import static server.StandInServer.empty;
import static server.StandInServer.fail;
import static server.StandInServer.json;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.objs;
import static server.StandInServer.on;
import static server.StandInServer.str;

class Outside {

    static void register() {
        on("GET", "/services/rest/?", Outside::flickrRest);
        on("GET", "/services/feeds/photos_public\\.gne", Outside::flickrFeed);
        on("GET", "/maps/api/geocode/json", Outside::geocode);
        on("GET", "/youtube/v3/search", Outside::youtubeSearch);
        on("GET", "/youtube/v3/channels", Outside::youtubeChannels);
        on("GET", "/youtube/v3/playlistItems", Outside::youtubePlaylistItems);
        // Facebook answers a picture request with a redirect to the profile image; here a PNG is
        // drawn from the id's hash instead, 200 wide by default, with the height defaulting to the
        // width and each side capped at 1024 by size.
        on("GET", "/graph/([^/]+)/picture", r -> Images.png(r.g(1), size(r.p("width"), 200), size(r.p("height"), size(r.p("width"), 200))));
        on("GET", "/graph/([^/]+)/feed", Outside::facebookFeed);
        on("GET", "/graph/([^/]+)", Outside::facebookObject);
        on("GET", "/proxy/twitter", Outside::twitter);
        on("GET", "/sproxy/?", Outside::rss);
    }

    /** A key the app sends to an outside service: the data file's, or any non-empty one when the file names none. */
    private static boolean keyOk(String service, String sent) {
        String expected = str(obj(data, "keys"), service);
        return !empty(sent) && (empty(expected) || expected.equals(sent));
    }

    private static int size(String s, int dflt) {
        return empty(s) || !s.matches("\\d+") ? dflt : Math.min(Integer.parseInt(s), 1024);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Flickr

    private static Object flickrRest(StandInServer.Req r) {
        if (!keyOk("flickr", r.p("api_key"))) return json("stat", "fail", "code", 100, "message", "Invalid API Key (Key has invalid format)");
        // Only flickr.photosets.getPhotos is served; any other Flickr method gets error 112 here.
        if (!"flickr.photosets.getPhotos".equals(r.p("method"))) {
            return json("stat", "fail", "code", 112, "message", "Method \"" + r.p("method") + "\" not found");
        }
        for (JsonObject set : objs(obj(data, "flickr"), "photosets")) {
            if (!str(set, "id").equals(r.p("photoset_id"))) continue;
            JsonArray photos = new JsonArray();
            // isprimary is always "0", whereas Flickr marks the set's primary photo with "1".
            for (JsonObject p : objs(set, "photos")) photos.add(json("id", str(p, "id"), "secret", str(p, "secret"),
                    "server", str(p, "server"), "farm", num(p, "farm"), "title", str(p, "title"), "isprimary", "0"));
            // Every photo comes back on page 1, and the page and per_page parameters are ignored,
            // whereas Flickr splits large sets into pages.
            return json("photoset", json("id", str(set, "id"), "primary", photos.size() > 0 ? str(objs(set, "photos").get(0), "id") : "",
                    "owner", str(set, "owner"), "ownername", str(set, "ownername"), "photo", photos, "page", 1,
                    "per_page", photos.size(), "perpage", photos.size(), "pages", 1, "total", String.valueOf(photos.size()),
                    "title", str(set, "title")), "stat", "ok");
        }
        return json("stat", "fail", "code", 1, "message", "Photoset not found");
    }

    private static Object flickrFeed(StandInServer.Req r) {
        for (JsonObject user : objs(obj(data, "flickr"), "users")) {
            if (!str(user, "id").equals(r.p("id"))) continue;
            // The feed is always RSS 2.0 whatever format is asked for, whereas Flickr's public
            // feed gives Atom unless a format such as rss_200 is requested.
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n"
                    + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<channel>\n");
            tag(xml, "title", "Uploads from " + str(user, "nickname"));
            tag(xml, "link", StandInServer.host + "/photos/" + str(user, "id") + "/");
            tag(xml, "language", empty(r.p("lang")) ? "en-us" : r.p("lang"));
            for (JsonObject p : objs(user, "photos")) {
                xml.append("<item>\n");
                tag(xml, "title", str(p, "title"));
                tag(xml, "link", str(p, "url"));
                tag(xml, "pubDate", str(p, "date"));
                tag(xml, "media:title", str(p, "title"));
                xml.append("<media:content url=\"").append(escape(str(p, "url"))).append("\" type=\"image/jpeg\" height=\"")
                        .append(num(p, "height")).append("\" width=\"").append(num(p, "width")).append("\"/>\n");
                tag(xml, "media:credit", str(user, "nickname"));
                xml.append("</item>\n");
            }
            return Resp.text("application/rss+xml", xml.append("</channel>\n</rss>\n").toString());
        }
        throw fail(404, "not_found", "Unknown user " + r.p("id"));
    }

    static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Google geocoding

    private static Object geocode(StandInServer.Req r) {
        // No API key is checked, whereas Google's geocoder answers REQUEST_DENIED without a valid
        // one.
        List<JsonObject> places = objs(obj(data, "geocoding"), "places");
        List<JsonObject> found = new ArrayList<>();
        if (!empty(r.p("latlng"))) {
            String[] ll = r.p("latlng").split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject p : places) {
                double d = Services.Stamps.meters(lat, lng, dbl(p, "lat"), dbl(p, "lng"));
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            // Reverse geocoding yields at most the one nearest place, and only within
            // max_distance_m, where Google returns several results ranging from street address up
            // to country.
            if (nearest != null && best <= dbl(obj(data, "geocoding"), "max_distance_m")) found.add(nearest);
        } else if (!empty(r.p("address"))) {
            String q = r.p("address").trim().toLowerCase(Locale.ROOT);
            for (JsonObject p : places) {
                String all = (str(p, "locality") + " " + str(p, "region") + " " + str(p, "country")).toLowerCase(Locale.ROOT);
                if (all.contains(q) || q.contains(str(p, "locality").toLowerCase(Locale.ROOT))) found.add(p);
            }
        } else {
            return json("results", new JsonArray(), "status", "INVALID_REQUEST", "error_message", "Invalid request. Missing the 'address' or 'latlng' parameter.");
        }
        JsonArray results = new JsonArray();
        for (JsonObject p : found) {
            JsonArray components = new JsonArray();
            // Every result here is locality-level with exactly these three components, whatever
            // was looked up.
            components.add(component(str(p, "locality"), "locality"));
            components.add(component(str(p, "region"), "administrative_area_level_1"));
            components.add(component(str(p, "country"), "country"));
            JsonArray types = new JsonArray();
            types.add(new com.google.gson.JsonPrimitive("locality"));
            results.add(json("address_components", components,
                    "formatted_address", str(p, "locality") + ", " + str(p, "region") + ", " + str(p, "country"),
                    "geometry", json("location", json("lat", dbl(p, "lat"), "lng", dbl(p, "lng")), "location_type", "APPROXIMATE"),
                    "place_id", "place-" + str(p, "locality").toLowerCase(Locale.ROOT).replace(' ', '-'), "types", types));
        }
        return json("results", results, "status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static JsonObject component(String name, String type) {
        JsonArray types = new JsonArray();
        types.add(new com.google.gson.JsonPrimitive(type));
        types.add(new com.google.gson.JsonPrimitive("political"));
        return json("long_name", name, "short_name", name, "types", types);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // YouTube Data API v3

    private static void youtubeKey(StandInServer.Req r) {
        if (!keyOk("google", r.p("key"))) {
            JsonObject error = json("code", 403, "message", "The request is missing a valid API key.", "status", "PERMISSION_DENIED");
            throw new YouTubeError(error);
        }
    }

    /** An error in Google's form ({"error":{code,message}}) instead of the app server's. */
    static class YouTubeError extends StandInServer.ApiError {
        final JsonObject error;

        YouTubeError(JsonObject error) {
            super((int) num(error, "code"), "google", str(error, "message"));
            this.error = error;
        }

        @Override
        JsonObject toJson() {
            return json("error", error);
        }
    }

    private static List<JsonObject> channels() {
        return objs(obj(data, "youtube"), "channels");
    }

    private static String uploadsId(JsonObject channel) {
        return "UU" + str(channel, "id").substring(2);
    }

    private static JsonObject thumbnails(String videoOrChannel) {
        String url = StandInServer.host + "/images/yt-" + videoOrChannel + ".jpg";
        return json("default", json("url", url, "width", 120, "height", 90), "high", json("url", url, "width", 480, "height", 360));
    }

    private static Object youtubeSearch(StandInServer.Req r) {
        youtubeKey(r);
        long max = empty(r.p("maxResults")) ? 5 : Long.parseLong(r.p("maxResults"));
        JsonArray items = new JsonArray();
        for (JsonObject c : channels()) {
            // Only channels can match, never videos or playlists, whereas YouTube search returns
            // all three unless type narrows it; type, part and pageToken are ignored, and no
            // nextPageToken is returned.
            boolean match = !empty(r.p("channelId")) ? str(c, "id").equals(r.p("channelId"))
                    : !empty(r.p("q")) && (str(c, "title").toLowerCase(Locale.ROOT).contains(r.p("q").toLowerCase(Locale.ROOT))
                    || str(c, "username").equalsIgnoreCase(r.p("q")));
            if (!match || items.size() >= max) continue;
            items.add(json("kind", "youtube#searchResult", "etag", "\"" + str(c, "id") + "\"",
                    "id", json("kind", "youtube#channel", "channelId", str(c, "id")),
                    "snippet", json("publishedAt", str(c, "published_at"), "channelId", str(c, "id"), "title", str(c, "title"),
                            "description", str(c, "description"), "thumbnails", thumbnails(str(c, "id")),
                            "channelTitle", str(c, "title"), "liveBroadcastContent", "none")));
        }
        // regionCode is fixed at US, and resultsPerPage echoes the requested maximum rather than a
        // count.
        return json("kind", "youtube#searchListResponse", "etag", "\"search\"", "regionCode", "US",
                "pageInfo", json("totalResults", items.size(), "resultsPerPage", max), "items", items);
    }

    private static Object youtubeChannels(StandInServer.Req r) {
        youtubeKey(r);
        JsonArray items = new JsonArray();
        for (JsonObject c : channels()) {
            // Only the id parameter selects channels, so forUsername and mine, which YouTube
            // accepts, yield no items; each item carries only contentDetails whatever part asks
            // for.
            if (!java.util.Arrays.asList(r.p("id") == null ? new String[0] : r.p("id").split(",")).contains(str(c, "id"))) continue;
            items.add(json("kind", "youtube#channel", "etag", "\"" + str(c, "id") + "\"", "id", str(c, "id"),
                    "contentDetails", json("relatedPlaylists", json("uploads", uploadsId(c)))));
        }
        return json("kind", "youtube#channelListResponse", "etag", "\"channels\"",
                "pageInfo", json("totalResults", items.size(), "resultsPerPage", items.size()), "items", items);
    }

    private static Object youtubePlaylistItems(StandInServer.Req r) {
        youtubeKey(r);
        JsonObject channel = null;
        for (JsonObject c : channels()) if (uploadsId(c).equals(r.p("playlistId"))) channel = c;
        if (channel == null) {
            throw new YouTubeError(json("code", 404, "message", "The playlist identified with the request's playlistId parameter cannot be found."));
        }
        List<JsonObject> videos = objs(channel, "videos");
        // maxResults is not capped here, whereas YouTube accepts only 0 to 50.
        int max = empty(r.p("maxResults")) ? 5 : Integer.parseInt(r.p("maxResults"));
        // Page tokens are offsets written as P plus the start index, such as P5 for the second
        // page of five, whereas YouTube's tokens are opaque strings.
        int from = empty(r.p("pageToken")) ? 0 : Integer.parseInt(r.p("pageToken").substring(1));
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(videos.size(), from + max); i++) {
            JsonObject v = videos.get(i);
            items.add(json("kind", "youtube#playlistItem", "etag", "\"" + str(v, "id") + "\"", "id", uploadsId(channel) + "." + i,
                    "snippet", json("publishedAt", str(v, "published_at"), "channelId", str(channel, "id"), "title", str(v, "title"),
                            "description", str(v, "description"), "thumbnails", thumbnails(str(v, "id")),
                            "channelTitle", str(channel, "title"), "playlistId", uploadsId(channel), "position", i,
                            "resourceId", json("kind", "youtube#video", "videoId", str(v, "id"))),
                    "contentDetails", json("videoId", str(v, "id"), "videoPublishedAt", str(v, "published_at"))));
        }
        JsonObject o = json("kind", "youtube#playlistItemListResponse", "etag", "\"uploads\"",
                "pageInfo", json("totalResults", videos.size(), "resultsPerPage", max), "items", items);
        if (from + max < videos.size()) o.addProperty("nextPageToken", "P" + (from + max));
        if (from > 0) o.addProperty("prevPageToken", "P" + Math.max(0, from - max));
        return o;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Facebook Graph API

    private static JsonObject page(StandInServer.Req r) {
        if (!keyOk("facebook", r.p("access_token"))) {
            throw new FacebookError(400, "Invalid OAuth access token.", 190);
        }
        String id = StandInServer.decode(r.g(1));
        for (JsonObject p : objs(obj(data, "facebook"), "pages")) {
            if (str(p, "id").equals(id) || str(p, "username").equalsIgnoreCase(id)) return p;
        }
        throw new FacebookError(400, "(#803) Some of the aliases you requested do not exist: " + id, 803);
    }

    static class FacebookError extends StandInServer.ApiError {
        final int fbCode;

        FacebookError(int status, String message, int fbCode) {
            super(status, "OAuthException", message);
            this.fbCode = fbCode;
        }

        @Override
        JsonObject toJson() {
            return json("error", json("message", getMessage(), "type", fbCode == 100 ? "GraphMethodException" : "OAuthException", "code", fbCode));
        }
    }

    private static Object facebookObject(StandInServer.Req r) {
        JsonObject p = page(r);
        return json("id", str(p, "id"), "name", str(p, "name"), "username", str(p, "username"), "link",
                "http://www.facebook.com/" + str(p, "username"), "category", str(p, "category"));
    }

    private static Object facebookFeed(StandInServer.Req r) {
        JsonObject p = page(r);
        int limit = empty(r.p("limit")) ? 25 : Integer.parseInt(r.p("limit"));
        JsonArray posts = new JsonArray();
        for (JsonObject post : objs(p, "posts")) {
            if (posts.size() >= limit) break;
            JsonObject o = StandInServer.copy(post);
            o.add("from", json("id", str(p, "id"), "name", str(p, "name")));
            if (!o.has("id")) o.addProperty("id", str(p, "id") + "_" + posts.size());
            if (!o.has("actions")) {
                JsonArray actions = new JsonArray();
                actions.add(json("name", "Comment", "link", "http://www.facebook.com/" + str(p, "id") + "/posts/" + str(o, "id")));
                o.add("actions", actions);
            }
            posts.add(o);
        }
        // There is no paging object with next and previous links, which Graph API feeds include.
        return json("data", posts);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // app server proxies

    private static Object twitter(StandInServer.Req r) {
        String path = r.p("twitter_api[path]");
        if (!"statuses/user_timeline.json".equals(path)) throw fail(400, "unsupported_path", "Twitter API path " + path + " is not proxied");
        String name = r.p("twitter_api[params][screen_name]");
        for (JsonObject u : objs(obj(data, "twitter"), "users")) {
            if (!str(u, "screen_name").equalsIgnoreCase(name)) continue;
            JsonObject user = json("name", str(u, "name"), "screen_name", str(u, "screen_name"),
                    "profile_image_url", str(u, "profile_image_url"));
            JsonArray tweets = new JsonArray();
            for (JsonObject t : objs(u, "tweets")) {
                JsonObject o = json("id_str", str(t, "id"), "text", str(t, "text"), "created_at", twitterDate(str(t, "created_at")), "user", user);
                if (t.has("retweeted_from")) {
                    JsonObject from = obj(t, "retweeted_from");
                    // retweeted_status holds only created_at, taken from the retweet itself, and
                    // the original user, where Twitter's holds the whole original tweet.
                    o.add("retweeted_status", json("created_at", twitterDate(str(t, "created_at")), "user", from));
                }
                tweets.add(o);
            }
            return tweets;
        }
        throw fail(404, "not_found", "Sorry, that page does not exist: @" + name);
    }

    private static String twitterDate(String iso) {
        try {
            SimpleDateFormat out = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            out.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return out.format(Gadgets.format("yyyy-MM-dd'T'HH:mm:ss'Z'", true).parse(iso));
        } catch (Exception e) {
            return iso;
        }
    }

    private static Object rss(StandInServer.Req r) {
        String url = r.p("url");
        JsonObject feed = obj(obj(data, "feeds"), url == null ? "" : url);
        if (feed.entrySet().isEmpty()) throw fail(502, "feed_unreachable", "The feed " + url + " can't be read");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<channel>\n");
        tag(xml, "title", str(feed, "title"));
        tag(xml, "link", str(feed, "link"));
        tag(xml, "description", str(feed, "description"));
        for (JsonObject i : objs(feed, "items")) {
            xml.append("<item>\n");
            for (String t : new String[]{"title", "link", "description", "pubDate", "author"}) if (i.has(t)) tag(xml, t, str(i, t));
            if (i.has("content")) tag(xml, "content:encoded", str(i, "content"));
            List<JsonObject> thumbnails = objs(i, "thumbnails");
            if (i.has("thumbnail")) thumbnails.add(obj(i, "thumbnail"));
            for (JsonObject th : thumbnails) {
                xml.append("<media:thumbnail url=\"").append(escape(str(th, "url"))).append("\" width=\"").append(num(th, "width"))
                        .append("\" height=\"").append(num(th, "height")).append("\"/>\n");
            }
            if (i.has("enclosure")) {
                JsonObject en = obj(i, "enclosure");
                xml.append("<enclosure url=\"").append(escape(str(en, "url"))).append("\" type=\"").append(escape(str(en, "type")))
                        .append("\" length=\"").append(num(en, "length")).append("\"/>\n");
            }
            xml.append("</item>\n");
        }
        return Resp.text("application/rss+xml", xml.append("</channel>\n</rss>\n").toString());
    }

    /** Pictures the stand-in server draws: plain images named in the data file, captchas; and the files the app uploaded. */
    static class Images {

        static Resp png(String name, int width, int height) throws java.io.IOException {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int h = name.hashCode();
            g.setColor(new Color(h & 0xffffff));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(~h & 0xffffff));
            g.fillOval(width / 4, height / 4, width / 2, height / 2);
            g.dispose();
            return encode(img);
        }

        private static Resp encode(BufferedImage img) throws java.io.IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return new Resp(200, "image/png", bos.toByteArray());
        }

        static Object generated(StandInServer.Req r) throws java.io.IOException {
            int w = empty(r.p("w")) ? 96 : Math.min(Integer.parseInt(r.p("w")), 2560);
            int h = empty(r.p("h")) ? w : Math.min(Integer.parseInt(r.p("h")), 2560);
            return png(r.g(1), w, h);
        }

        private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

        /** The captcha's digits drawn as seven-segment figures on a noisy background. */
        static Object captcha(JsonObject captcha) throws java.io.IOException {
            String answer = str(captcha, "answer");
            BufferedImage img = new BufferedImage(40 * answer.length() + 20, 70, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            java.util.Random noise = new java.util.Random(str(captcha, "key").hashCode());
            for (int i = 0; i < 30; i++) {
                g.setColor(new Color(noise.nextInt(0xffffff)));
                g.drawLine(noise.nextInt(img.getWidth()), noise.nextInt(70), noise.nextInt(img.getWidth()), noise.nextInt(70));
            }
            g.setColor(Color.DARK_GRAY);
            for (int i = 0; i < answer.length(); i++) {
                int bits = SEGMENTS[answer.charAt(i) - '0'], x = 14 + 40 * i, y = 10 + noise.nextInt(8);
                int[][] seg = {{x + 4, y, 20, 5}, {x + 24, y + 4, 5, 22}, {x + 24, y + 28, 5, 22}, {x + 4, y + 48, 20, 5},
                        {x, y + 28, 5, 22}, {x, y + 4, 5, 22}, {x + 4, y + 24, 20, 5}};
                for (int s = 0; s < 7; s++) if ((bits & (1 << s)) != 0) g.fillRect(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
            }
            g.dispose();
            return encode(img);
        }

        static Object upload(StandInServer.Req r) {
            byte[] bytes = StandInServer.state.uploads.get(r.g(1));
            if (bytes == null) throw fail(404, "not_found", "No such file");
            String type = r.g(1).endsWith(".png") ? "image/png" : "image/jpeg";
            return new Resp(200, type, bytes);
        }
    }
}

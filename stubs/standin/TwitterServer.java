/*
 * Stand-in for Twitter's API (REST 1.1, OAuth 1.0a sign-in, streaming): a small local HTTP server
 * that the real twitter4j talks to once start() has pointed its system properties here. Data is
 * kept in memory, seeded from twitter.json. Sign-in is a plain stand-in: the authenticate page
 * approves as the data's "me" user at once, and signatures are not checked. REST requests are
 * limited per access token, RATE_LIMIT_PROPERTY (default 180) in 15 minutes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterServer {
    public static final String RATE_LIMIT_PROPERTY = "standin.twitter.ratelimit";
    private static final long WINDOW_MS = 15 * 60 * 1000L;
    /* favourites from which a tweet counts as popular in "mixed" results */
    private static final int POPULAR = 10;
    private static TwitterServer sServer;

    private static class Tweet {
        long id, time, replyTo;
        String user, text, place;
        Double lat, lon;
        int favorites;
        boolean media;
    }

    private static class Stream {
        final OutputStream out;
        final double[] boxes;

        Stream(OutputStream out, double[] boxes) {
            this.out = out;
            this.boxes = boxes;
        }
    }

    private final HttpServer mHttpServer;
    private final String mBase;
    private final String mMe;
    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final Map<String, Set<String>> mFollows = new HashMap<String, Set<String>>();
    private final List<Tweet> mTweets = new ArrayList<Tweet>();
    private final Map<String, String> mCallbacks = new HashMap<String, String>();
    private final Map<String, String> mVerifiers = new HashMap<String, String>();
    private final Map<String, String> mAccessTokens = new HashMap<String, String>();
    private final Map<String, long[]> mRequestCounts = new HashMap<String, long[]>();
    private final Map<Long, byte[]> mMedia = new HashMap<Long, byte[]>();
    private final List<Stream> mStreams = new CopyOnWriteArrayList<Stream>();
    private long mNextId = 1;

    /**
     * Starts the one server of this JVM, once, and points twitter4j at it. twitter4j reads the
     * authentication URL once, at its first use, so this must run before that.
     */
    public static synchronized TwitterServer start() throws IOException {
        if (sServer == null) {
            sServer = new TwitterServer();
            String base = sServer.mBase;
            System.setProperty("twitter4j.restBaseURL", base + "1.1/");
            System.setProperty("twitter4j.streamBaseURL", base + "stream/1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
            System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
            System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        }
        return sServer;
    }

    private TwitterServer() throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBase = "http://127.0.0.1:" + mHttpServer.getAddress().getPort() + "/";
        try {
            JSONObject data = new JSONObject(new String(readAll(
                    TwitterServer.class.getResourceAsStream("twitter.json")), StandardCharsets.UTF_8));
            mMe = data.getString("me");
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                mUsers.put(user.getString("screen_name"), user);
                mFollows.put(user.getString("screen_name"), new HashSet<String>());
            }
            JSONObject follows = data.getJSONObject("follows");
            for (Iterator<String> names = follows.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray followed = follows.getJSONArray(name);
                for (int i = 0; i < followed.length(); i++)
                    mFollows.get(name).add(followed.getString(i));
            }
            long start = System.currentTimeMillis();
            JSONArray tweets = data.getJSONArray("tweets");
            List<JSONObject> oldestFirst = new ArrayList<JSONObject>();
            for (int i = 0; i < tweets.length(); i++)
                oldestFirst.add(tweets.getJSONObject(i));
            Collections.sort(oldestFirst, Comparator.comparingLong((JSONObject t) -> -t.optLong("minutes_ago")));
            for (JSONObject t : oldestFirst) {
                Tweet tweet = new Tweet();
                tweet.user = t.getString("user");
                tweet.text = t.getString("text");
                tweet.time = start - t.getLong("minutes_ago") * 60000L;
                tweet.lat = t.getDouble("lat");
                tweet.lon = t.getDouble("lon");
                tweet.place = t.optString("place", null);
                tweet.favorites = t.optInt("favorites");
                tweet.media = t.optBoolean("media");
                add(tweet, tweet.media ? png(320, 240, tweet.text.hashCode()) : null);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mHttpServer.setExecutor(Executors.newCachedThreadPool());
        mHttpServer.createContext("/", this::handle);
        mHttpServer.start();
    }

    public String getBaseURL() {
        return mBase;
    }

    public int openStreams() {
        return mStreams.size();
    }

    /** Signs the user in as the OAuth exchange does: returns a new access token and its secret. */
    public synchronized String[] issueAccessToken(String screenName) {
        String token = mUsers.get(screenName).optLong("id") + "-" + randomToken();
        mAccessTokens.put(token, screenName);
        return new String[] { token, randomToken() };
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parameters(exchange);
            if (path.startsWith("/oauth/")) {
                oauth(exchange, path.substring(7), params);
            } else if (path.startsWith("/avatars/")) {
                String name = path.substring(9).replace(".png", "");
                int size = name.endsWith("_normal") ? 48 : name.endsWith("_bigger") ? 73 : 128;
                send(exchange, 200, "image/png", png(size, size, name.replaceAll("_(normal|bigger)$", "").hashCode()));
            } else if (path.startsWith("/media/")) {
                byte[] media;
                synchronized (this) {
                    media = mMedia.get(Long.parseLong(path.replaceAll("\\D", "")));
                }
                if (media == null)
                    error(exchange, 404, 34, "Sorry, that page does not exist.");
                else
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", media);
            } else if (path.equals("/stream/1.1/statuses/filter.json")) {
                stream(exchange, params);
            } else if (path.startsWith("/1.1/")) {
                String token = oauthValue(exchange, "oauth_token", new HashMap<String, String>());
                String user;
                synchronized (this) {
                    user = mAccessTokens.get(token);
                }
                if (user == null)
                    error(exchange, 401, 89, "Invalid or expired token.");
                else if (withinRateLimit(exchange, token))
                    rest(exchange, path.substring(5), params, user);
            } else {
                error(exchange, 404, 34, "Sorry, that page does not exist.");
            }
        } catch (JSONException | RuntimeException e) {
            error(exchange, 400, 0, "Bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    private synchronized void oauth(HttpExchange exchange, String step, Map<String, String> params) throws IOException {
        String token = oauthValue(exchange, "oauth_token", params);
        if (step.equals("request_token")) {
            String requestToken = randomToken();
            mCallbacks.put(requestToken, oauthValue(exchange, "oauth_callback", params));
            sendText(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret="
                    + randomToken() + "&oauth_callback_confirmed=true");
        } else if ((step.equals("authenticate") || step.equals("authorize")) && mCallbacks.containsKey(token)) {
            // the user approves at once, as "me"
            String verifier = randomToken();
            mVerifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", mCallbacks.get(token)
                    + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            exchange.sendResponseHeaders(302, -1);
        } else if (step.equals("access_token") && token != null && mVerifiers.containsKey(token)
                && mVerifiers.get(token).equals(oauthValue(exchange, "oauth_verifier", params))) {
            mVerifiers.remove(token);
            mCallbacks.remove(token);
            String[] access = issueAccessToken(mMe);
            sendText(exchange, 200, "oauth_token=" + access[0] + "&oauth_token_secret=" + access[1]
                    + "&user_id=" + mUsers.get(mMe).optLong("id") + "&screen_name=" + mMe);
        } else {
            error(exchange, 401, 32, "Could not authenticate you.");
        }
    }

    private void rest(HttpExchange exchange, String call, Map<String, String> params, String me)
            throws IOException, JSONException {
        synchronized (this) {
            if (call.equals("account/verify_credentials.json")) {
                sendJSON(exchange, 200, userJSON(me));
                return;
            } else if (call.equals("users/show.json")) {
                String name = params.containsKey("user_id") ? nameOf(Long.parseLong(params.get("user_id")))
                        : params.get("screen_name");
                if (mUsers.containsKey(name))
                    sendJSON(exchange, 200, userJSON(name));
                else
                    error(exchange, 404, 50, "User not found.");
                return;
            } else if (call.equals("search/tweets.json")) {
                // search_metadata is an empty object here, where Twitter fills it with values such
                // as max_id, count and next_results, so results cannot be paged through.
                sendJSON(exchange, 200, new JSONObject().put("statuses", search(params))
                        .put("search_metadata", new JSONObject()));
                return;
            } else if (call.equals("statuses/user_timeline.json")) {
                // Only screen_name picks the user here; Twitter's timeline also accepts user_id.
                String name = params.get("screen_name");
                if (!mUsers.containsKey(name)) {
                    error(exchange, 404, 34, "Sorry, that page does not exist.");
                    return;
                }
                int count = Integer.parseInt(params.getOrDefault("count", "20"));
                int page = Integer.parseInt(params.getOrDefault("page", "1"));
                JSONArray timeline = new JSONArray();
                int skipped = 0;
                for (int i = mTweets.size() - 1; i >= 0 && timeline.length() < count; i--) {
                    if (mTweets.get(i).user.equals(name) && skipped++ >= (page - 1) * count)
                        timeline.put(statusJSON(mTweets.get(i)));
                }
                sendJSON(exchange, 200, timeline);
                return;
            } else if (call.equals("friendships/show.json")) {
                String source = params.get("source_screen_name");
                String target = params.get("target_screen_name");
                if (mUsers.containsKey(source) && mUsers.containsKey(target)) {
                    sendJSON(exchange, 200, new JSONObject().put("relationship", new JSONObject()
                            .put("source", side(source, target)).put("target", side(target, source))));
                } else {
                    error(exchange, 404, 50, "User not found.");
                }
                return;
            } else if (call.equals("friendships/create.json") || call.equals("friendships/destroy.json")) {
                // Only screen_name is read to pick the user to follow or unfollow; Twitter also
                // accepts user_id.
                String target = params.get("screen_name");
                if (!mUsers.containsKey(target)) {
                    error(exchange, 404, 108, "Cannot find specified user.");
                } else {
                    if (call.contains("create"))
                        mFollows.get(me).add(target);
                    else
                        mFollows.get(me).remove(target);
                    sendJSON(exchange, 200, userJSON(target));
                }
                return;
            }
        }
        if (call.equals("statuses/update.json") || call.equals("statuses/update_with_media.json")) {
            update(exchange, params, me);
        } else {
            error(exchange, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private void update(HttpExchange exchange, Map<String, String> params, String me) throws IOException, JSONException {
        String text = params.getOrDefault("status", "");
        if (text.isEmpty()) {
            error(exchange, 403, 170, "Missing required parameter: status.");
            return;
        }
        // Length is a plain count of code points, whereas Twitter counts each URL at a fixed
        // shortened length. Twitter also rejects a status identical to a recent one of the same
        // user (code 187), which this stub accepts.
        if (text.codePointCount(0, text.length()) > 140) {
            error(exchange, 403, 186, "Status is over 140 characters.");
            return;
        }
        Tweet tweet = new Tweet();
        tweet.user = me;
        tweet.text = text;
        tweet.time = System.currentTimeMillis();
        if (params.containsKey("lat") && params.containsKey("long")) {
            tweet.lat = Double.parseDouble(params.get("lat"));
            tweet.lon = Double.parseDouble(params.get("long"));
        }
        tweet.replyTo = Long.parseLong(params.getOrDefault("in_reply_to_status_id", "0"));
        byte[] media = params.containsKey("media[]") ? params.get("media[]").getBytes(StandardCharsets.ISO_8859_1) : null;
        tweet.media = media != null;
        JSONObject status;
        synchronized (this) {
            add(tweet, media);
            status = statusJSON(tweet);
        }
        sendJSON(exchange, 200, status);

        // Only statuses posted through update reach open streams, and only when they have
        // coordinates; Twitter's location filter also matches a tweet by the bounding box of its
        // place.
        for (Stream stream : mStreams) {
            for (int i = 0; tweet.lat != null && i + 3 < stream.boxes.length; i += 4) {
                if (tweet.lon >= stream.boxes[i] && tweet.lat >= stream.boxes[i + 1]
                        && tweet.lon <= stream.boxes[i + 2] && tweet.lat <= stream.boxes[i + 3]) {
                    writeLine(stream, status.toString());
                    break;
                }
            }
        }
    }

    /* statuses/filter.json: an endless answer of one status a line, with a blank keep-alive line every second */
    private void stream(HttpExchange exchange, Map<String, String> params) throws IOException {
        // Only locations is read; Twitter's filter also selects by track and follow, which this
        // stub ignores.
        String[] values = params.getOrDefault("locations", "").split(",");
        double[] boxes = new double[values.length];
        for (int i = 0; i < values.length && !values[i].isEmpty(); i++)
            boxes[i] = Double.parseDouble(values[i]);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, 0);
        Stream stream = new Stream(exchange.getResponseBody(), boxes);
        mStreams.add(stream);
        try {
            // A blank keep-alive line goes out every second here; Twitter's streaming API sends
            // one about every 30 seconds.
            while (writeLine(stream, ""))
                Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            mStreams.remove(stream);
        }
    }

    private boolean writeLine(Stream stream, String line) {
        synchronized (stream) {
            try {
                stream.out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                stream.out.flush();
                return true;
            } catch (IOException e) {
                mStreams.remove(stream);
                return false;
            }
        }
    }

    private JSONArray search(Map<String, String> params) throws JSONException {
        List<String> words = new ArrayList<String>();
        // Each word must appear as a lowercase substring of the text or place name, and all words
        // must match; search operators such as OR, quoted phrases or a leading minus are not
        // understood as Twitter understands them.
        for (String word : params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+"))
            if (!word.isEmpty())
                words.add(word);
        String[] geocode = params.containsKey("geocode") ? params.get("geocode").split(",") : null;
        long since = 0;
        if (params.containsKey("since")) {
            try {
                since = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(params.get("since")).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }

        List<Tweet> found = new ArrayList<Tweet>();
        for (Tweet tweet : mTweets) {
            String haystack = (tweet.text + " " + (tweet.place != null ? tweet.place : "")).toLowerCase(Locale.ROOT);
            boolean matches = tweet.time >= since;
            for (String word : words)
                matches &= haystack.contains(word);
            if (matches && geocode != null) {
                double radius = Double.parseDouble(geocode[2].replaceAll("[a-z]", ""));
                if (geocode[2].endsWith("mi"))
                    radius *= 1.609344;
                matches = tweet.lat != null && GeocodeServer.distanceKm(Double.parseDouble(geocode[0]),
                        Double.parseDouble(geocode[1]), tweet.lat, tweet.lon) <= radius;
            }
            if (matches)
                found.add(tweet);
        }

        String type = params.getOrDefault("result_type", "mixed");
        Comparator<Tweet> newest = Comparator.comparingLong((Tweet t) -> -t.time);
        Comparator<Tweet> popular = Comparator.comparingInt((Tweet t) -> -t.favorites);
        if (type.equals("popular"))
            found.sort(popular.thenComparing(newest));
        else if (type.equals("mixed"))
            found.sort(Comparator.comparingInt((Tweet t) -> t.favorites >= POPULAR ? -t.favorites : 0).thenComparing(newest));
        else
            found.sort(newest);

        // Twitter caps count at 100; this stub returns as many matches as asked for.
        int count = Integer.parseInt(params.getOrDefault("count", "15"));
        JSONArray statuses = new JSONArray();
        for (int i = 0; i < found.size() && i < count; i++)
            statuses.put(statusJSON(found.get(i)));
        return statuses;
    }

    private void add(Tweet tweet, byte[] media) {
        tweet.id = mNextId++;
        mTweets.add(tweet);
        if (media != null)
            mMedia.put(tweet.id, media);
    }

    private String nameOf(long id) {
        for (JSONObject user : mUsers.values())
            if (user.optLong("id") == id)
                return user.optString("screen_name");
        return null;
    }

    private JSONObject side(String name, String other) throws JSONException {
        return new JSONObject().put("id", mUsers.get(name).getLong("id")).put("screen_name", name)
                .put("following", mFollows.get(name).contains(other))
                .put("followed_by", mFollows.get(other).contains(name));
    }

    private JSONObject userJSON(String name) throws JSONException {
        JSONObject user = new JSONObject(mUsers.get(name).toString());
        String image = mBase + "avatars/" + name + "_normal.png";
        // created_at is always the epoch, and both image URLs are the same plain http address on
        // this server, unlike Twitter's account dates and https image links.
        return user.put("id_str", user.getString("id")).put("profile_image_url", image)
                .put("profile_image_url_https", image).put("created_at", date(0));
    }

    private JSONObject statusJSON(Tweet tweet) throws JSONException {
        JSONObject status = new JSONObject().put("id", tweet.id).put("id_str", String.valueOf(tweet.id))
                .put("text", tweet.text).put("full_text", tweet.text).put("created_at", date(tweet.time))
                .put("user", userJSON(tweet.user)).put("favorite_count", tweet.favorites)
                .put("in_reply_to_status_id", tweet.replyTo > 0 ? tweet.replyTo : JSONObject.NULL);
        if (tweet.lat != null) {
            status.put("coordinates", new JSONObject().put("type", "Point")
                    .put("coordinates", new JSONArray().put(tweet.lon).put(tweet.lat)));
        }
        if (tweet.place != null) {
            status.put("place", new JSONObject().put("id", Integer.toHexString(tweet.place.hashCode()))
                    .put("name", tweet.place).put("full_name", tweet.place).put("place_type", "city"));
        }
        JSONObject entities = new JSONObject();
        if (tweet.media) {
            String url = mBase + "media/" + tweet.id + (mMedia.get(tweet.id)[0] == (byte) 0x89 ? ".png" : ".jpg");
            // indices is always [0,0] and sizes is empty, whereas Twitter's indices point at the
            // media link inside the text and sizes lists each available size.
            JSONArray media = new JSONArray().put(new JSONObject().put("id", tweet.id).put("id_str", String.valueOf(tweet.id))
                    .put("indices", new JSONArray().put(0).put(0)).put("url", url).put("expanded_url", url)
                    .put("media_url", url).put("media_url_https", url).put("display_url", url)
                    .put("type", "photo").put("sizes", new JSONObject()));
            entities.put("media", media);
            status.put("extended_entities", new JSONObject().put("media", media));
        }
        return status.put("entities", entities);
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    private boolean withinRateLimit(HttpExchange exchange, String token) throws IOException {
        int limit = Integer.getInteger(RATE_LIMIT_PROPERTY, 180);
        long now = System.currentTimeMillis();
        long[] window;
        synchronized (this) {
            window = mRequestCounts.get(token);
            if (window == null || now - window[0] >= WINDOW_MS) {
                window = new long[] { now, 0 };
                mRequestCounts.put(token, window);
            }
            window[1]++;
        }
        if (window[1] <= limit)
            return true;
        // Rate-limit headers go out only with the 429 answer here, whereas Twitter puts them on
        // every REST response. The count is also shared by all calls made with one token instead
        // of being kept per endpoint as Twitter does.
        exchange.getResponseHeaders().set("X-Rate-Limit-Limit", String.valueOf(limit));
        exchange.getResponseHeaders().set("X-Rate-Limit-Remaining", "0");
        exchange.getResponseHeaders().set("X-Rate-Limit-Reset", String.valueOf((window[0] + WINDOW_MS) / 1000));
        error(exchange, 429, 88, "Rate limit exceeded.");
        return false;
    }

    /* an OAuth value from the request's parameters, else from its Authorization header */
    private static String oauthValue(HttpExchange exchange, String name, Map<String, String> params) {
        if (params.containsKey(name))
            return params.get(name);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header != null ? header : "");
        return matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8) : null;
    }

    /* query and form parameters; a multipart body's parts are kept as ISO-8859-1 text, files byte for byte */
    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find())
                    continue;
                String value = part.substring(split + 4, part.length() - 2);
                if (!part.substring(0, split).contains("filename="))
                    value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                params.put(name.group(1), value);
            }
        } else {
            query = query == null ? body : query + "&" + body;
        }
        for (String pair : (query != null ? query : "").split("&")) {
            int split = pair.indexOf('=');
            if (split > 0)
                params.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /* a picture of one solid colour, taken from seed */
    private static byte[] png(int width, int height, int seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xFF) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJSON(HttpExchange exchange, int code, Object json) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int code, int errorCode, String message) throws IOException {
        try {
            sendJSON(exchange, code, new JSONObject().put("errors", new JSONArray()
                    .put(new JSONObject().put("message", message).put("code", errorCode))));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}

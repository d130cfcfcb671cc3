// Stand-in for the kbox API server, which can't be had here. Compiled for the tests and the start
// only, never into the app. It does the real work in memory: it registers and validates users,
// issues session tokens, pages and searches the catalogue seeded from stubs/catalogue.json, and
// keeps each user's favourites and subscription. The catalogue's images are placeholders, one
// per kind, from stubs/media. It grants no subscription or coupon by itself:
// only a test's own call (subscribe, addCoupon) or a payment token from the billing stand-in does.
package com.evrorix.kbox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import mx.openpay.android.Openpay;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every path the app posts to, over HTTPS (and the same over HTTP) on loopback. The session
 * token travels in the X-Auth-Token header; the paths under /my/, the signup, cancel, coupon and
 * favourite paths need it and answer 401 without a known one. GET /media/<kind>/<name> answers
 * that kind's placeholder image for each image path that the catalogue names.
 */
public class KboxServer implements HttpHandler {

    public static final String TOKEN_HEADER = "X-Auth-Token";
    /** Songs and artists per page. */
    public static final int PAGE_SIZE = 10;
    /** Sessions of one user beyond this many get play type -1. */
    public static final int MAX_DEVICES = 3;

    /** A registered user and what the server keeps for it. */
    public static final class User {
        public long id;
        public String name, lastNames, mail, password, phone, address, postalCode, fbToken;
        public final Set<Long> favorites = new HashSet<Long>();
        public final List<String> tokens = new ArrayList<String>();
        public JSONObject subscription;
    }

    private final JSONObject catalogue;
    private final Path mediaFolder;
    private final Set<String> images = new HashSet<String>();
    private final Map<Long, JSONObject> songs = new LinkedHashMap<Long, JSONObject>();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, Integer> coupons = new HashMap<String, Integer>();
    private String cardRefusal;
    private HttpsServer https;
    private HttpServer http;

    public KboxServer(String cataloguePath) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8));
        mediaFolder = Paths.get(cataloguePath).resolveSibling("media");
        for (String kind : new String[]{"songs", "artists", "categories", "playlists"}) {
            JSONArray all = catalogue.getJSONArray(kind);
            String key = kind.equals("playlists") ? "image_url" : "thumb_url";
            for (int i = 0; i < all.length(); i++) {
                if (!all.getJSONObject(i).isNull(key)) images.add(all.getJSONObject(i).getString(key));
            }
        }
        JSONArray list = catalogue.getJSONArray("songs");
        for (int i = 0; i < list.length(); i++) {
            songs.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        }
    }

    /**
     * Starts both listeners on loopback; 0 picks a free port. The HTTPS key is the one in the key
     * store named by javax.net.ssl.trustStore, which the app's JVM trusts.
     */
    public KboxServer start(int port, int securePort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(loopback, securePort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        https.start();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this);
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getSecurePort() {
        return https.getAddress().getPort();
    }

    // calls for tests: the only way a subscription or a coupon comes about without a payment

    /** Gives the user with this e-mail an active subscription of the given plan. */
    public synchronized void subscribe(String mail, long planId) throws JSONException {
        findUser(mail).subscription = newSubscription(findPlan(planId));
    }

    public synchronized void addCoupon(String code, int days) {
        coupons.put(code, days);
    }

    /** From now on the payment gateway declines every card with this message; null accepts again. */
    public synchronized void refuseCards(String message) {
        cardRefusal = message;
    }

    public synchronized User findUser(String mail) {
        for (User u : users) {
            if (u.mail.equalsIgnoreCase(mail)) return u;
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/media/")) {
            image(exchange, exchange.getRequestURI().getPath().substring("/media/".length()));
            return;
        }
        int status = 200;
        String body;
        try {
            Map<String, String> form = parseForm(exchange);
            User user;
            synchronized (this) {
                user = sessions.get(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
            }
            Object answer = answer(exchange.getRequestURI().getPath(), form, user,
                    exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
            if (answer instanceof Integer) {
                status = (Integer) answer;
                body = "{}";
            } else {
                body = answer.toString();
            }
        } catch (Exception e) {
            status = 500;
            body = new JSONObject().toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void image(HttpExchange exchange, String path) throws IOException {
        if (!images.contains(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] png = Files.readAllBytes(mediaFolder.resolve(path.substring(0, path.indexOf('/')) + ".png"));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String raw = buffer.toString("UTF-8") + (query == null ? "" : "&" + query);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** The JSON answer of a path, or an HTTP status. */
    private synchronized Object answer(String path, Map<String, String> form, User user, String token) throws JSONException {
        switch (path) {
            case "/users/login.json": return login(form);
            case "/users/create.json": return create(form);
            case "/users/recover_password.json": return recover(form);
            case "/legal/show.json": return legal(form);
            case "/locations/countries.json": return new JSONObject().put("contents", catalogue.getJSONArray("countries"));
            case "/subscriptions/currencies.json": return new JSONObject().put("contents", catalogue.getJSONArray("currencies"));
            case "/subscriptions/list.json": return plans(form);
            case "/songs/list.json": return songList(form, user);
            case "/songs/show.json": return songShow(form, user, token);
            case "/artists/list.json": return artistList(form);
            case "/categories/list.json": return categoryList(form);
            case "/playlists/list.json": return new JSONObject().put("contents", catalogue.getJSONArray("playlists"));
            case "/playlist_songs/list.json": return playlistSongs(form, user, token);
            default: break;
        }
        if (user == null) {
            return isKnown(path) ? 401 : 404;
        }
        switch (path) {
            case "/my/info.json": return new JSONObject().put("element", userJson(user));
            case "/my/update_info.json": return updateInfo(form, user);
            case "/my/update_password.json": return updatePassword(form, user);
            case "/my/subscription.json": return new JSONObject().put("contents", user.subscription == null ? JSONObject.NULL : user.subscription);
            case "/subscriptions/cancel.json": return cancel(user);
            case "/subscriptions/openpay_signup.json": return signup(form, user);
            case "/coupons/redeem.json": return redeem(form, user);
            case "/favorites/create.json": return favorite(form, user, true);
            case "/favorites/destroy.json": return favorite(form, user, false);
            default: return 404;
        }
    }

    private static boolean isKnown(String path) {
        return path.startsWith("/my/") || path.equals("/subscriptions/cancel.json") || path.equals("/subscriptions/openpay_signup.json")
                || path.equals("/coupons/redeem.json") || path.equals("/favorites/create.json") || path.equals("/favorites/destroy.json");
    }

    // account

    private JSONObject session(User user) throws JSONException {
        String token = UUID.randomUUID().toString();
        user.tokens.add(token);
        sessions.put(token, user);
        JSONObject apiUser = new JSONObject().put("id", user.id).put("name", user.name)
                .put("last_names", user.lastNames).put("mail", user.mail);
        return new JSONObject().put("token", token).put("api_user", apiUser);
    }

    /** Bad credentials answer 200 without a token. */
    private Object login(Map<String, String> form) throws JSONException {
        String fbToken = form.get("fb_token");
        for (User u : users) {
            boolean byFacebook = fbToken != null && !fbToken.isEmpty() && fbToken.equals(u.fbToken);
            boolean byPassword = u.password != null && u.mail.equalsIgnoreCase(value(form, "mail")) && u.password.equals(form.get("password"));
            if (byFacebook || byPassword) {
                return new JSONObject().put("token", session(u));
            }
        }
        return new JSONObject();
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    private static String field(Map<String, String> form, String name) {
        return form.get("app_user[" + name + "]");
    }

    private static void error(JSONObject errors, String field, String message) throws JSONException {
        if (errors.isNull(field)) errors.put(field, new JSONArray());
        errors.getJSONArray(field).put(message);
    }

    /** Checks name, last names and e-mail where the form has them. */
    private void checkInfo(Map<String, String> form, User self, JSONObject errors, boolean required) throws JSONException {
        for (String f : new String[]{"name", "last_names", "mail"}) {
            String v = field(form, f);
            if ((v != null || required) && (v == null || v.trim().isEmpty())) error(errors, f, "can't be blank");
        }
        String mail = field(form, "mail");
        if (mail != null && !mail.trim().isEmpty()) {
            if (!mail.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error(errors, "mail", "is not a valid e-mail");
            User other = findUser(mail.trim());
            if (other != null && other != self) error(errors, "mail", "has already been taken");
        }
    }

    private static void checkPassword(Map<String, String> form, JSONObject errors) throws JSONException {
        String password = field(form, "password");
        if (password == null || password.length() < 6) error(errors, "password", "is too short (minimum is 6 characters)");
        if (password != null && !password.equals(field(form, "password_confirmation"))) {
            error(errors, "password_confirmation", "doesn't match password");
        }
    }

    private Object create(Map<String, String> form) throws JSONException {
        JSONObject errors = new JSONObject();
        checkInfo(form, null, errors, true);
        String fbToken = field(form, "fb_token");
        boolean facebook = fbToken != null && !fbToken.isEmpty();
        if (!facebook) checkPassword(form, errors);
        if (!"1".equals(field(form, "terms_and_conditions"))) error(errors, "terms_and_conditions", "must be accepted");
        JSONObject answer = new JSONObject().put("errors", errors);
        if (errors.length() == 0) {
            User u = new User();
            u.id = users.size() + 1;
            u.name = field(form, "name").trim();
            u.lastNames = field(form, "last_names").trim();
            u.mail = field(form, "mail").trim();
            u.password = facebook ? null : field(form, "password");
            u.fbToken = facebook ? fbToken : null;
            u.phone = field(form, "phone");
            u.address = field(form, "address");
            u.postalCode = field(form, "postal_code");
            users.add(u);
            answer.put("token", session(u));
        }
        return answer;
    }

    private Object recover(Map<String, String> form) throws JSONException {
        JSONObject errors = new JSONObject();
        String mail = value(form, "mail");
        if (mail.isEmpty()) error(errors, "mail", "can't be blank");
        else if (findUser(mail) == null) error(errors, "mail", "is not registered");
        return new JSONObject().put("success", errors.length() == 0).put("errors", errors);
    }

    private static JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("name", u.name).put("last_names", u.lastNames).put("mail", u.mail)
                .put("phone", orNull(u.phone)).put("address", orNull(u.address)).put("postal_code", orNull(u.postalCode))
                .put("county_name", JSONObject.NULL).put("state_name", JSONObject.NULL);
    }

    private static Object orNull(String v) {
        return v == null ? JSONObject.NULL : v;
    }

    private Object updateInfo(Map<String, String> form, User user) throws JSONException {
        JSONObject errors = new JSONObject();
        checkInfo(form, user, errors, false);
        if (errors.length() == 0) {
            if (field(form, "name") != null) user.name = field(form, "name").trim();
            if (field(form, "last_names") != null) user.lastNames = field(form, "last_names").trim();
            if (field(form, "mail") != null) user.mail = field(form, "mail").trim();
            if (field(form, "phone") != null) user.phone = field(form, "phone");
            if (field(form, "address") != null) user.address = field(form, "address");
            if (field(form, "postal_code") != null) user.postalCode = field(form, "postal_code");
        }
        return new JSONObject().put("errors", errors);
    }

    private Object updatePassword(Map<String, String> form, User user) throws JSONException {
        JSONObject errors = new JSONObject();
        if (user.password == null || !user.password.equals(field(form, "old_password"))) error(errors, "old_password", "is not correct");
        checkPassword(form, errors);
        if (errors.length() == 0) user.password = field(form, "password");
        return new JSONObject().put("errors", errors);
    }

    private Object legal(Map<String, String> form) throws JSONException {
        JSONArray texts = catalogue.getJSONArray("legal");
        String id = value(form, "id");
        for (int i = 0; i < texts.length(); i++) {
            if (String.valueOf(texts.getJSONObject(i).getLong("id")).equals(id)) {
                return new JSONObject().put("contents", texts.getJSONObject(i).getString("contents"));
            }
        }
        return 404;
    }

    // subscriptions

    private JSONObject findPlan(long id) throws JSONException {
        JSONArray all = catalogue.getJSONArray("plans");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == id) return all.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject newSubscription(JSONObject plan) throws JSONException {
        return new JSONObject().put("subscription_type_name", plan.getString("name"))
                .put("subscription_days", plan.getInt("days")).put("status", "active")
                .put("acquired_at", System.currentTimeMillis() / 1000).put("expires_at", JSONObject.NULL);
    }

    private static boolean isActive(User user) throws JSONException {
        return user != null && user.subscription != null && "active".equals(user.subscription.getString("status"));
    }

    private Object plans(Map<String, String> form) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = catalogue.getJSONArray("plans");
        for (int i = 0; i < all.length(); i++) {
            JSONObject plan = all.getJSONObject(i);
            if (plan.getString("currency").equals(form.get("currency"))) result.put(plan);
        }
        return new JSONObject().put("contents", result);
    }

    private Object cancel(User user) throws JSONException {
        boolean cancelled = isActive(user);
        if (cancelled) {
            JSONObject s = user.subscription;
            s.put("status", "cancelled").put("expires_at", s.getLong("acquired_at") + s.getInt("subscription_days") * 86400L);
        }
        return new JSONObject().put("cancelled", cancelled);
    }

    /** Subscribes only with a card token that the billing stand-in issued. */
    private Object signup(Map<String, String> form, User user) throws JSONException {
        JSONObject errors = new JSONObject();
        JSONObject plan = findPlan(Long.parseLong(value(form, "id").isEmpty() ? "-1" : value(form, "id")));
        String cardToken = form.get("payment[token]");
        if (cardToken == null || !Openpay.isIssued(cardToken)) error(errors, "openpay_card_errors", "The card token is not valid");
        else if (cardRefusal != null) error(errors, "openpay_card_errors", cardRefusal);
        if (plan == null || !plan.getString("currency").equals(form.get("currency"))) error(errors, "openpay_card_errors", "Unknown plan");
        JSONObject answer = new JSONObject().put("success", errors.length() == 0).put("errors", errors);
        if (errors.length() == 0) {
            user.subscription = newSubscription(plan);
            if (!plan.isNull("trial")) answer.put("trial", plan.getJSONObject("trial"));
        }
        return answer;
    }

    private Object redeem(Map<String, String> form, User user) throws JSONException {
        Integer days = coupons.remove(value(form, "code"));
        if (days != null) {
            user.subscription = newSubscription(new JSONObject().put("name", "Coupon").put("days", days));
        }
        return new JSONObject().put("success", days != null);
    }

    // catalogue

    private static long number(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null || v.isEmpty() ? -1 : Long.parseLong(v);
    }

    private static boolean matches(String query, String... texts) {
        if (query == null || query.trim().isEmpty()) return true;
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (String t : texts) {
            if (t.toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    /** One page of the list, with the page size and the total. */
    private static JSONObject page(List<JSONObject> all, Map<String, String> form) throws JSONException {
        int page = (int) Math.max(0, number(form, "page"));
        JSONArray contents = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) contents.put(all.get(i));
        return new JSONObject().put("contents", contents).put("show", PAGE_SIZE).put("total", all.size());
    }

    private JSONObject songJson(JSONObject song, User user) throws JSONException {
        return new JSONObject().put("id", song.getLong("id")).put("artist_id", song.getLong("artist_id"))
                .put("name", song.getString("name")).put("description", song.getString("description"))
                .put("artist_name", artistName(song.getLong("artist_id"))).put("thumb_url", song.getString("thumb_url"))
                .put("is_favorite", user != null && user.favorites.contains(song.getLong("id")));
    }

    private String artistName(long id) throws JSONException {
        JSONArray artists = catalogue.getJSONArray("artists");
        for (int i = 0; i < artists.length(); i++) {
            if (artists.getJSONObject(i).getLong("id") == id) return artists.getJSONObject(i).getString("name");
        }
        return "";
    }

    private Object songList(Map<String, String> form, User user) throws JSONException {
        long category = number(form, "category_id");
        long artist = number(form, "artist_id");
        boolean favorites = "true".equals(form.get("show_favorites"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject song : songs.values()) {
            JSONObject s = songJson(song, user);
            if ((category == -1 || song.getLong("category_id") == category) && (artist == -1 || s.getLong("artist_id") == artist)
                    && (!favorites || s.getBoolean("is_favorite")) && matches(form.get("query"), s.getString("name"), s.getString("artist_name"))) {
                found.add(s);
            }
        }
        return page(found, form).put("has_subscription", isActive(user));
    }

    /** 1 for an active subscription, 0 (a preview) otherwise, -1 for a session past MAX_DEVICES. */
    private static int playType(User user, String token) throws JSONException {
        if (user != null && user.tokens.indexOf(token) >= MAX_DEVICES) return -1;
        return isActive(user) ? 1 : 0;
    }

    private JSONObject mediaElement(JSONObject target, long songId, User user, String token) throws JSONException {
        return target.put("play_type", playType(user, token)).put("protocol", "http://").put("endpoint", "localhost")
                .put("port", http.getAddress().getPort()).put("path", "/media").put("mobile_video_url", songId + ".mp4");
    }

    private Object songShow(Map<String, String> form, User user, String token) throws JSONException {
        long id = number(form, "id");
        if (!songs.containsKey(id)) return 404;
        return new JSONObject().put("contents", mediaElement(new JSONObject(), id, user, token));
    }

    private Object playlistSongs(Map<String, String> form, User user, String token) throws JSONException {
        JSONArray playlists = catalogue.getJSONArray("playlists");
        for (int i = 0; i < playlists.length(); i++) {
            JSONObject playlist = playlists.getJSONObject(i);
            if (playlist.getLong("id") == number(form, "playlist_id")) {
                JSONArray ids = playlist.getJSONArray("song_ids");
                JSONArray contents = new JSONArray();
                for (int j = 0; j < ids.length(); j++) {
                    contents.put(mediaElement(songJson(songs.get(ids.getLong(j)), user), ids.getLong(j), user, token));
                }
                return new JSONObject().put("contents", contents);
            }
        }
        return 404;
    }

    private Object favorite(Map<String, String> form, User user, boolean add) {
        long id = number(form, "id");
        boolean success = songs.containsKey(id) && (add ? user.favorites.add(id) : user.favorites.remove(id));
        try {
            return new JSONObject().put("success", success);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object artistList(Map<String, String> form) throws JSONException {
        JSONArray artists = catalogue.getJSONArray("artists");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < artists.length(); i++) {
            if (matches(form.get("query"), artists.getJSONObject(i).getString("name"))) found.add(artists.getJSONObject(i));
        }
        return page(found, form);
    }

    /** The children of parent_id, or the roots without one. */
    private Object categoryList(Map<String, String> form) throws JSONException {
        long parent = number(form, "parent_id");
        JSONArray all = catalogue.getJSONArray("categories");
        JSONArray contents = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if ((c.isNull("parent_id") ? -1 : c.getLong("parent_id")) == parent) {
                boolean children = false;
                for (int j = 0; j < all.length(); j++) {
                    children |= !all.getJSONObject(j).isNull("parent_id") && all.getJSONObject(j).getLong("parent_id") == c.getLong("id");
                }
                contents.put(new JSONObject(c.toString()).put("has_children", children));
            }
        }
        return new JSONObject().put("contents", contents);
    }

    /**
     * Starts it on its own: KboxServer [port] [securePort], with the catalogue at stubs/catalogue.json.
     */
    public static void main(String[] args) throws Exception {
        KboxServer server = new KboxServer("stubs/catalogue.json")
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 18443);
        System.out.println("kbox server stand-in on http://localhost:" + server.getPort() + " and https://localhost:" + server.getSecurePort());
    }
}

// Stands in for the Velrotor server, which can't be had. It answers every path the app's request
// classes call, in memory: sign-in with bearer tokens, profiles, the feed and its filters,
// crushes and matches, messages, purchases (always validated as unpaid), settings rules from
// server-settings.json, and the song and GIF catalogs shipped beside it (songs.json, gifs.json).
package com.velrotor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrotor.stubs.Http.Req;
import com.velrotor.stubs.ServerData.Decision;
import com.velrotor.stubs.ServerData.Match;
import com.velrotor.stubs.ServerData.Msg;
import com.velrotor.stubs.ServerData.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.velrotor.stubs.Http.fail;
import static com.velrotor.stubs.Http.obj;
import static com.velrotor.stubs.Http.ok;
import static com.velrotor.stubs.Http.str;

/**
 * Answers the app's HTTP calls from in-memory ServerData: serve sends /media/ and /r/ paths to
 * serveFile, and every other path, under LOCK, to route, which tests method and path against
 * patterns with at and calls the first handler that fits. Only the two sign-ins and the update
 * check work without a bearer token; any other request whose token data doesn't know gets a 401.
 * Handlers return JSON from ok or fail at status 200, and throw Status for other codes. New
 * matches and messages are also published through PusherStandIn, and the test hooks change the
 * same shared state.
 */
public final class VelrotorServer {

    private static final Object LOCK = new Object();
    private static ServerData data = new ServerData();
    private static JsonObject settings = loadSettings();
    private static boolean paidForTests;

    private VelrotorServer() {
    }

    /** An answer with an HTTP status other than 200. */
    private static final class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonElement body;

        Status(int code, JsonElement body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    public static void register(HttpServer server) {
        server.createContext("/", VelrotorServer::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.path.startsWith("/media/") || r.path.startsWith("/r/")) {
                serveFile(r);
                return;
            }
            JsonElement out;
            synchronized (LOCK) {
                out = route(r);
            }
            Http.send(ex, 200, out);
        } catch (Status s) {
            Http.send(ex, s.code, s.body);
        } catch (IllegalArgumentException e) {
            Http.send(ex, 200, fail("Invalid request: " + e.getMessage()));
        } catch (RuntimeException e) {
            Http.send(ex, 500, fail(e.toString()));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Test hooks: only tests call these.
    // ---------------------------------------------------------------------------------------------

    /** A user made by a test, with the token its requests carry. */
    public static final class Account {
        public final String id;
        public final String token;

        Account(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    /**
     * Creates a signed-in user from profile fields in the app's names (displayName, gender, mWith,
     * birthday as MM/dd/yyyy, howJew, ...) plus "lat" and "lng" for its last known place.
     */
    public static Account createUser(Map<String, ?> profile) {
        synchronized (LOCK) {
            User u = data.newUser();
            JsonObject body = Http.GSON.toJsonTree(profile).getAsJsonObject();
            data.applyProfile(u, body, false, System.getProperty("velrotor.server_url", "http://localhost:8085"));
            if (body.has("lat") && body.has("lng")) {
                u.lat = body.get("lat").getAsDouble();
                u.lng = body.get("lng").getAsDouble();
            }
            return new Account(u.id, data.issueToken(u));
        }
    }

    /** Records a crush (love) or an oy vey by one user on another; gives the match id when one results. */
    public static String decide(String fromId, String toId, boolean love) {
        synchronized (LOCK) {
            data.decide(fromId, toId, love);
            return love ? matchIfMutual(fromId, toId) : null;
        }
    }

    /** Stores a text message from one side of a match, as if that user had sent it; gives its id. */
    public static String postMessage(String fromId, String matchId, String text) {
        synchronized (LOCK) {
            Match m = data.matches.get(matchId);
            if (m == null || !m.has(fromId)) {
                throw new IllegalArgumentException("No such match for this user");
            }
            return addMessage(m, fromId, 1, text, null).id;
        }
    }

    /** Makes the next purchase validations succeed (true) or fail as unpaid (false, the default). */
    public static void setPaidForTests(boolean paid) {
        synchronized (LOCK) {
            paidForTests = paid;
        }
    }

    /** The live settings (update check, ads, swipe limits, paging); a test may change values. */
    public static JsonObject settings() {
        return settings;
    }

    /** Forgets every user, match and message, reloads the settings and sets purchases unpaid. */
    public static void reset() {
        synchronized (LOCK) {
            data = new ServerData();
            settings = loadSettings();
            paidForTests = false;
        }
    }

    private static JsonObject loadSettings() {
        return Http.loadJson("server-settings.json").getAsJsonObject();
    }

    private static int setting(String name) {
        return settings.get(name).getAsInt();
    }

    // ---------------------------------------------------------------------------------------------
    // Routing
    // ---------------------------------------------------------------------------------------------

    /** The path's wildcard parts when method and pattern fit, else null. */
    private static String[] at(Req r, String method, String pattern) {
        if (!r.method.equals(method)) {
            return null;
        }
        String[] p = pattern.split("/");
        String[] s = r.path.split("/");
        if (p.length != s.length) {
            return null;
        }
        List<String> vals = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) {
                vals.add(Http.parseForm("v=" + s[i]).get("v"));
            } else if (!p[i].equals(s[i])) {
                return null;
            }
        }
        return vals.toArray(new String[0]);
    }

    private static JsonElement route(Req r) {
        String[] a;
        if (at(r, "POST", "/user") != null) {
            return facebookSignIn(r);
        }
        if (at(r, "POST", "/users/account_kit_signin") != null) {
            return accountKitSignIn(r);
        }
        if (at(r, "GET", "/v2/check_for_updates") != null) {
            return ok("update_type", str(settings.getAsJsonObject("update"), "update_type"),
                    "last_version", str(settings.getAsJsonObject("update"), "last_version"),
                    "ads", settings.get("ads"), "swipes_limit_v2", settings.get("swipes_limit_v2"));
        }
        User me = data.byToken(r.bearer());
        if (me == null) {
            throw new Status(401, fail("Invalid or missing access token"));
        }
        me.lastActive = System.currentTimeMillis();
        // own profile and settings
        if (at(r, "GET", "/users/me") != null || at(r, "GET", "/users/me/check_invisibility") != null
                || at(r, "GET", "/v2/users/me/check_vip") != null || at(r, "GET", "/users/me/fb_refresh") != null) {
            return me(r, me, null);
        }
        if (at(r, "PUT", "/users/me") != null || at(r, "PUT", "/users/me/preferences") != null) {
            return updateMe(r, me);
        }
        if (at(r, "PUT", "/users/me/update_pictures") != null) {
            return updatePictures(r, me);
        }
        if (at(r, "PUT", "/users/me/hide_fields") != null) {
            JsonArray hidden = new JsonArray();
            for (String f : str(r.body, "fields").split(",")) {
                if (!f.trim().isEmpty()) {
                    hidden.add(f.trim());
                }
            }
            me.p.add("hidden_fields", hidden);
            return me(r, me, null);
        }
        if (at(r, "POST", "/users/me/toggle_invisible") != null) {
            if (!me.canBeInvisible) {
                return me(r, me, "Invisibility is not purchased");
            }
            me.invisible = Http.num(r.body, "toggle_to", 0) > 0;
            return me(r, me, null);
        }
        if (at(r, "GET", "/users/me/check_notifications") != null) {
            return notifications(me);
        }
        if (at(r, "POST", "/v2/users/me/register_device") != null) {
            me.device = r.body;
            return ok();
        }
        // session and account
        if (at(r, "POST", "/users/me/logout") != null) {
            data.tokens.remove(r.bearer());
            return ok();
        }
        if (at(r, "POST", "/users/me/deactivate") != null) {
            me.deactivated = true;
            data.dropTokens(me.id);
            return ok();
        }
        if (at(r, "POST", "/users/me/destroy_account") != null) {
            destroy(me);
            return ok();
        }
        // purchases
        if (at(r, "POST", "/v2/users/me/vip") != null) {
            return purchase(r, me, "vip");
        }
        if (at(r, "POST", "/users/me/invisible_subscribe") != null) {
            return purchase(r, me, "invisible");
        }
        if (at(r, "POST", "/users/me/paid_matches_tokens") != null) {
            return purchase(r, me, "tokens");
        }
        // feed and lists
        if (at(r, "GET", "/users/me/feed") != null) {
            return feed(r, me);
        }
        if (at(r, "GET", "/users/me/crushes") != null) {
            return decided(r, me, true);
        }
        if (at(r, "GET", "/users/me/disloves") != null) {
            return decided(r, me, false);
        }
        if (at(r, "GET", "/users/me/loves") != null) {
            return lovers(r, me);
        }
        if ((a = at(r, "DELETE", "/users/me/matches/*")) != null) {
            return uncrush(me, a[0]);
        }
        if ((a = at(r, "GET", "/users/*")) != null) {
            User u = data.visible(a[0], me);
            return u == null ? fail("User not found") : ok("payload", data.userJson(u, me));
        }
        // decisions on users and ads
        if (at(r, "POST", "/love") != null || at(r, "POST", "/dislove") != null) {
            return decision(me, str(r.body, "user_id"), r.path.equals("/love"));
        }
        if ((a = at(r, "POST", "/v2/ad/*/love")) != null) {
            return adLove(r, me, a[0]);
        }
        if (at(r, "POST", "/v2/ad/*/dislove") != null) {
            return ok("payload", decisionPayload(false, null, ""));
        }
        if ((a = at(r, "DELETE", "/user/*/undo")) != null) {
            return undo(me, a[0]);
        }
        if ((a = at(r, "POST", "/user/*/block")) != null) {
            return block(me, a[0]);
        }
        if ((a = at(r, "POST", "/user/*/report")) != null || (a = at(r, "POST", "/messages/*/report")) != null) {
            data.reports.add(obj("by", me.id, "about", r.path, "reason", str(r.body, "reason")));
            return ok();
        }
        // matches and messages
        if ((a = at(r, "GET", "/v2/user/*/matched_combined")) != null) {
            return matches(r, me, a[0]);
        }
        if ((a = at(r, "GET", "/v2/match/*/messages")) != null) {
            return messages(r, me, a[0], false);
        }
        if ((a = at(r, "GET", "/v2/paid_match/*/messages")) != null) {
            return messages(r, me, a[0], true);
        }
        if (at(r, "POST", "/v2/message") != null) {
            return send(r, me, false);
        }
        if (at(r, "POST", "/v2/paid_message") != null) {
            return send(r, me, true);
        }
        if (at(r, "POST", "/pusher/auth") != null) {
            return pusherAuth(r, me);
        }
        // third parties through the server
        if (at(r, "GET", "/v2/featured/spotify") != null) {
            return featuredSongs(r);
        }
        if (at(r, "GET", "/v1/third_parties/spotify/search") != null) {
            return searchSongs(r);
        }
        if (at(r, "GET", "/v1/third_parties/giphy/search") != null || at(r, "GET", "/v1/third_parties/giphy/trending") != null) {
            return gifs(r);
        }
        if (at(r, "GET", "/v1/get_branch_referral_link") != null) {
            return ok("payload", r.base() + "/r/" + me.id);
        }
        throw new Status(404, fail("Not found"));
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in and profile
    // ---------------------------------------------------------------------------------------------

    private static JsonObject signedIn(User u) {
        u.deactivated = false;
        JsonObject payload = data.userJson(u, null);
        payload.addProperty("access_token", data.issueToken(u));
        // a user is new until the onboarding has set a religion (howJew)
        return ok("is_new", u.p("howJew").isEmpty(), "payload", payload);
    }

    private static boolean emailTaken(String email, User self) {
        if (email.isEmpty()) {
            return false;
        }
        for (User u : data.users.values()) {
            if (u != self && email.equalsIgnoreCase(u.p("email"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonElement facebookSignIn(Req r) {
        String fbId = str(r.body, "fb_id");
        if (fbId.isEmpty() || str(r.body, "fb_token").isEmpty()) {
            return fail("Facebook sign-in needs fb_id and fb_token");
        }
        User u = null;
        for (User x : data.users.values()) {
            if (fbId.equals(x.fbId)) {
                u = x;
            }
        }
        String email = str(r.body, "email");
        if (emailTaken(email, u) && (u == null || u.p("email").isEmpty())) {
            return fail("is already taken");
        }
        if (u == null) {
            u = data.newUser();
            u.fbId = fbId;
        }
        u.fbToken = str(r.body, "fb_token");
        data.applyProfile(u, r.body, true, r.base());
        return signedIn(u);
    }

    private static JsonElement accountKitSignIn(Req r) {
        String akId = str(r.body, "account_kit_user_id");
        if (akId.isEmpty() || str(r.body, "account_kit_auth_token").isEmpty()) {
            return fail("Phone sign-in needs account_kit_user_id and account_kit_auth_token");
        }
        User u = null;
        for (User x : data.users.values()) {
            if (akId.equals(x.akId)) {
                u = x;
            }
        }
        if (u == null) {
            u = data.newUser();
            u.akId = akId;
        }
        return signedIn(u);
    }

    /** The caller's own user, with the token this request carried. */
    private static JsonObject me(Req r, User me, String error) {
        JsonObject payload = data.userJson(me, null);
        payload.addProperty("access_token", r.bearer());
        JsonObject o = ok("payload", payload);
        if (error != null) {
            o.addProperty("status", "fail");
            o.addProperty("error", error);
        }
        return o;
    }

    private static JsonElement updateMe(Req r, User me) {
        if (emailTaken(str(r.body, "email"), me)) {
            return fail("is already taken");
        }
        String gender = str(r.body, "gender");
        if (!gender.isEmpty() && !gender.equals("male") && !gender.equals("female")) {
            return fail("Invalid gender");
        }
        data.applyProfile(me, r.body, false, r.base());
        return me(r, me, null);
    }

    private static JsonElement updatePictures(Req r, User me) {
        for (String k : ServerData.PICTURE_KEYS) {
            String v = str(r.body, k);
            if (!v.isEmpty()) {
                me.p.addProperty(k, v.startsWith("http") ? v : data.storeImage(v, r.base()));
                return me(r, me, null);
            }
        }
        return fail("No picture sent");
    }

    private static void destroy(User me) {
        data.users.remove(me.id);
        data.dropTokens(me.id);
        data.decisions.remove(me.id);
        for (Map<String, Decision> d : data.decisions.values()) {
            d.remove(me.id);
        }
        data.blocks.removeIf(b -> b.startsWith(me.id + ">") || b.endsWith(">" + me.id));
        data.matches.values().removeIf(m -> m.has(me.id));
    }

    private static JsonElement purchase(Req r, User me, String kind) {
        // Google Play receipts can't be checked here: every purchase is unpaid unless a test said otherwise.
        if (!paidForTests) {
            return fail("Purchase could not be validated");
        }
        if (str(r.body, "product_id").isEmpty()) {
            return fail("Missing product_id");
        }
        if (kind.equals("vip")) {
            me.vip = true;
        } else if (kind.equals("invisible")) {
            me.canBeInvisible = true;
            me.invisible = true;
        } else {
            me.paidQuota += setting("paid_matches_per_purchase");
        }
        return ok();
    }

    private static JsonElement notifications(User me) {
        int regular = 0;
        int paid = 0;
        for (Match m : data.matches.values()) {
            if (m.has(me.id)) {
                if (m.paid) {
                    paid += data.unread(m, me.id);
                } else {
                    regular += data.unread(m, me.id);
                }
            }
        }
        String text = regular + paid == 0 ? "" : "You have " + (regular + paid) + " unread message" + (regular + paid == 1 ? "" : "s");
        return ok("payload", obj("number_regular", regular, "number_paid", paid, "notificaiton_text", text));
    }

    // ---------------------------------------------------------------------------------------------
    // Feed, lists and decisions
    // ---------------------------------------------------------------------------------------------

    private static JsonElement feed(Req r, User me) {
        try {
            me.lat = Double.parseDouble(r.q("lat"));
            me.lng = Double.parseDouble(r.q("lng"));
        } catch (RuntimeException e) {
            // the feed then goes by the last place known
        }
        Set<String> omit = new HashSet<>(Arrays.asList(r.q("omit") == null ? new String[0] : r.q("omit").split(",")));
        String wanted = me.p("mWith").isEmpty() ? opposite(me.p("gender")) : me.p("mWith");
        int ageFrom = number(me.p("age_from"), 18);
        int ageTo = number(me.p("age_to"), 60);
        if (ageTo == 0) {
            ageTo = 60;
        }
        String dist = me.p("distance").isEmpty() ? me.p("distance_filter") : me.p("distance");
        boolean distanceOn = !dist.equalsIgnoreCase("off");
        int maxMiles = number(dist, 400);
        List<String> denominations = new ArrayList<>();
        for (String d : me.p("denomination").split(",")) {
            if (!d.trim().isEmpty()) {
                denominations.add(d.trim());
            }
        }
        List<User> found = new ArrayList<>();
        for (User u : data.users.values()) {
            if (u == me || u.deactivated || omit.contains(u.id) || data.blocked(u.id, me.id)
                    || data.decision(me.id, u.id) != null || u.p("gender").isEmpty()) {
                continue;
            }
            if (!wanted.isEmpty() && !wanted.equals("both") && !wanted.equals(u.p("gender"))) {
                continue;
            }
            String theirWanted = u.p("mWith").isEmpty() ? opposite(u.p("gender")) : u.p("mWith");
            if (!theirWanted.isEmpty() && !theirWanted.equals("both") && !theirWanted.equals(me.p("gender"))) {
                continue;
            }
            int age = ServerData.age(u.p("birthday"));
            if (age < ageFrom || age > ageTo) {
                continue;
            }
            if (distanceOn && (me.lat == null || u.lat == null
                    || Http.miles(me.lat, me.lng, u.lat, u.lng) > maxMiles)) {
                continue;
            }
            if (!denominations.isEmpty() && !u.p("howJew").isEmpty() && !denominations.contains(u.p("howJew"))) {
                continue;
            }
            // an invisible user is shown only to those they have crushed
            if (u.invisible && !data.loves(u.id, me.id)) {
                continue;
            }
            found.add(u);
        }
        found.sort(Comparator.comparing((User u) -> !data.loves(u.id, me.id))
                .thenComparingDouble(u -> me.lat == null || u.lat == null ? Double.MAX_VALUE : Http.miles(me.lat, me.lng, u.lat, u.lng)));
        return usersAnswer(found, 0, setting("feed_page_size"), me);
    }

    private static String opposite(String gender) {
        return gender.equals("male") ? "female" : gender.equals("female") ? "male" : "";
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonObject usersAnswer(List<User> list, int page, int size, User me) {
        JsonArray out = new JsonArray();
        for (int i = page * size; i < list.size() && i < (page + 1) * size; i++) {
            out.add(data.userJson(list.get(i), me));
        }
        return ok("payload", out);
    }

    /** The users the caller crushed (love) or gave an oy vey, newest first. */
    private static JsonElement decided(Req r, User me, boolean love) {
        List<User> list = new ArrayList<>();
        Map<String, Decision> mine = data.decisions.get(me.id);
        if (mine != null) {
            for (Map.Entry<String, Decision> e : mine.entrySet()) {
                User u = data.visible(e.getKey(), me);
                if (u != null && e.getValue().love == love) {
                    list.add(0, u);
                }
            }
        }
        return usersAnswer(list, r.qInt("page", 0), setting("list_page_size"), me);
    }

    /**
     * Those the caller may say shalom to: first who crushed the caller (is_loving), then who the
     * caller crushed, in both cases without a match yet.
     */
    private static JsonElement lovers(Req r, User me) {
        List<User> loving = new ArrayList<>();
        List<User> loved = new ArrayList<>();
        for (User u : data.users.values()) {
            if (data.visible(u.id, me) == null || u == me || data.matchBetween(me.id, u.id, false) != null
                    || data.matchBetween(me.id, u.id, true) != null) {
                continue;
            }
            Decision mine = data.decision(me.id, u.id);
            if (data.loves(u.id, me.id) && (mine == null || mine.love)) {
                loving.add(u);
            } else if (mine != null && mine.love) {
                loved.add(u);
            }
        }
        loving.addAll(loved);
        return usersAnswer(loving, r.qInt("page", 0), setting("list_page_size"), me);
    }

    private static JsonObject decisionPayload(boolean isMatch, Match m, String pic) {
        String[] ago = ServerData.ago(m == null ? 0 : System.currentTimeMillis() - m.created);
        return obj("is_match", isMatch, "match_id", m == null ? "" : m.id, "to_user_id", m == null ? "" : m.b,
                "profile_pic_url", pic, "ad_match", m != null && m.ad ? 1 : 0, "matched_ago", ago[0],
                "matched_ago_unit", ago[1], "text", m == null || m.msgs.isEmpty() ? "" : m.msgs.get(0).text);
    }

    private static String matchIfMutual(String from, String to) {
        if (!data.loves(to, from)) {
            return null;
        }
        Match m = data.matchBetween(from, to, false);
        if (m == null) {
            m = data.newMatch(to, from, false);
            User u = data.users.get(from);
            PusherStandIn.publish("private-user_" + to, "client-match", obj("match_id", m.id, "user_id", from,
                    "alert", u.p("displayName") + ": you are a match").toString());
        }
        return m.id;
    }

    private static JsonElement decision(User me, String targetId, boolean love) {
        User target = data.visible(targetId, me);
        if (target == null || target == me) {
            return fail("User not found");
        }
        if (!me.vip) {
            long[] window = ServerData.swipeWindow(settings.getAsJsonObject("swipes_limit_v2"), me.p("gender"));
            int swipes = 0;
            Map<String, Decision> mine = data.decisions.get(me.id);
            if (mine != null) {
                for (Decision d : mine.values()) {
                    if (d.at >= window[1]) {
                        swipes++;
                    }
                }
            }
            if (swipes >= window[0]) {
                return fail("Swipes limit reached");
            }
        }
        data.decide(me.id, target.id, love);
        String matchId = love ? matchIfMutual(me.id, target.id) : null;
        if (matchId == null) {
            JsonObject p = decisionPayload(false, null, target.p("profile_pic_url"));
            p.addProperty("to_user_id", target.id);
            return ok("payload", p);
        }
        Match m = data.matches.get(matchId);
        m.a = me.id;
        m.b = target.id;
        return ok("payload", decisionPayload(true, m, target.p("profile_pic_url")));
    }

    private static JsonElement adLove(Req r, User me, String adId) {
        String other = "ad_" + adId;
        Match m = null;
        for (Match x : data.matches.values()) {
            if (x.ad && x.has(me.id) && x.has(other)) {
                m = x;
            }
        }
        if (m == null) {
            m = data.newMatch(me.id, other, false);
            m.ad = true;
            m.adName = str(r.body, "name");
            m.adPic = str(r.body, "profile_pic_url");
            if (!str(r.body, "message_text").isEmpty()) {
                addMessage(m, other, 1, str(r.body, "message_text"), null);
            }
        }
        JsonObject p = decisionPayload(true, m, m.adPic);
        p.addProperty("to_user_id", adId);
        return ok("payload", p);
    }

    private static JsonElement undo(User me, String userId) {
        if (!me.vip) {
            return fail("Undo is for VIP members");
        }
        Decision d = data.decision(me.id, userId);
        if (d == null) {
            return fail("Nothing to undo");
        }
        data.decisions.get(me.id).remove(userId);
        Match m = data.matchBetween(me.id, userId, false);
        if (m != null && m.msgs.isEmpty()) {
            data.matches.remove(m.id);
        }
        return ok();
    }

    private static JsonElement block(User me, String userId) {
        if (!data.users.containsKey(userId) || userId.equals(me.id)) {
            return fail("User not found");
        }
        data.blocks.add(me.id + ">" + userId);
        data.matches.values().removeIf(m -> m.has(me.id) && m.has(userId));
        return ok();
    }

    private static JsonElement uncrush(User me, String matchId) {
        Match m = data.matches.get(matchId);
        if (m == null || !m.has(me.id)) {
            return fail("Match not found");
        }
        data.matches.remove(matchId);
        if (!m.ad) {
            data.decide(me.id, m.other(me.id), false);
        }
        return ok();
    }

    // ---------------------------------------------------------------------------------------------
    // Matches and messages
    // ---------------------------------------------------------------------------------------------

    private static JsonElement matches(Req r, User me, String userId) {
        if (!userId.equals(me.id)) {
            return fail("Not allowed");
        }
        int days = setting("match_expire_days");
        data.matches.values().removeIf(m -> data.expired(m, days));
        List<Match> mine = new ArrayList<>();
        for (Match m : data.matches.values()) {
            if (m.has(me.id) && (m.ad || data.visible(m.other(me.id), me) != null)) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparingLong(Match::lastActivity).reversed());
        int limit = r.qInt("limit", setting("list_page_size"));
        int page = r.qInt("page", 0);
        JsonArray out = new JsonArray();
        for (int i = page * limit; i < mine.size() && i < (page + 1) * limit; i++) {
            out.add(data.matchJson(mine.get(i), me.id, days));
        }
        return ok("payload", out);
    }

    private static Match myMatch(User me, String matchId, boolean paid) {
        Match m = data.matches.get(matchId);
        if (m == null || !m.has(me.id) || m.paid != paid || (!m.ad && data.visible(m.other(me.id), me) == null)) {
            return null;
        }
        return m;
    }

    private static JsonElement messages(Req r, User me, String matchId, boolean paid) {
        Match m = myMatch(me, matchId, paid);
        if (m == null) {
            return fail("Match not found");
        }
        int limit = Math.max(1, r.qInt("limit", setting("messages_page_size")));
        int page = r.qInt("page", 0);
        JsonArray out = new JsonArray();
        int n = m.msgs.size();
        for (int i = page * limit; i < n && i < (page + 1) * limit; i++) {
            out.add(data.messageJson(m.msgs.get(n - 1 - i), m));
        }
        if (n > 0) {
            m.lastRead.merge(me.id, m.msgs.get(n - 1).at, Math::max);
        }
        return ok("payload", out);
    }

    private static JsonElement send(Req r, User me, boolean paid) {
        JsonObject b = r.body;
        Match m;
        if (!paid) {
            m = myMatch(me, str(b, "match_id"), false);
            if (m == null) {
                return fail("Match not found");
            }
        } else {
            String matchId = str(b, "paid_match_id");
            if (!matchId.isEmpty()) {
                m = myMatch(me, matchId, true);
                if (m == null) {
                    return fail("Match not found");
                }
            } else {
                User to = data.visible(str(b, "user_id"), me);
                if (to == null || to == me) {
                    return fail("User not found");
                }
                m = data.matchBetween(me.id, to.id, true);
                if (m == null) {
                    if (!me.vip && me.paidQuota <= 0) {
                        return fail("You have no paid messages left");
                    }
                    if (!me.vip) {
                        me.paidQuota--;
                    }
                    m = data.newMatch(me.id, to.id, true);
                }
            }
        }
        int type = Http.num(b, "type", 1);
        String text = str(b, "text").trim();
        JsonObject meta = b.has("metadata") && b.get("metadata").isJsonObject() ? b.getAsJsonObject("metadata").deepCopy() : null;
        if (type == 1 && text.isEmpty()) {
            return fail("The message is empty");
        }
        if (type != 1 && meta == null) {
            return fail("The message has no metadata");
        }
        if (meta != null) {
            String file = str(meta, "file");
            meta.remove("file");
            meta.remove("local_file");
            meta.remove("local_res");
            if (!file.isEmpty()) {
                String id = data.nextId("f");
                data.media.put(id, java.util.Base64.getMimeDecoder().decode(file));
                String url = r.base() + "/media/" + id;
                meta.addProperty("remote_url", url);
                JsonObject thumb = new JsonObject();
                thumb.addProperty("url", type == 7 ? r.base() + "/media/gen/320x240/455a64.png" : url);
                meta.add("thumbnail", thumb);
            }
        }
        Msg x = addMessage(m, me.id, type, text, meta);
        return ok("payload", data.messageJson(x, m));
    }

    private static Msg addMessage(Match m, String from, int type, String text, JsonObject meta) {
        Msg x = new Msg();
        x.id = data.nextId("msg");
        x.from = from;
        x.at = Math.max(System.currentTimeMillis(), m.msgs.isEmpty() ? 0 : m.msgs.get(m.msgs.size() - 1).at + 1);
        x.type = type;
        x.text = text == null ? "" : text;
        x.metadata = meta;
        m.msgs.add(x);
        m.lastRead.merge(from, x.at, Math::max);
        PusherStandIn.publish("private-user_" + m.other(from), "client-message", data.messageJson(x, m).toString());
        return x;
    }

    /** Signs a private channel for Pusher: the caller's own channel or that of one of their matches. */
    private static JsonElement pusherAuth(Req r, User me) {
        String socket = str(r.body, "socket_id");
        String channel = str(r.body, "channel_name");
        String prefix = "private-user_";
        String id = channel.startsWith(prefix) ? channel.substring(prefix.length()) : "";
        Match m = data.matches.get(id);
        if (socket.isEmpty() || !(id.equals(me.id) || (m != null && m.has(me.id)))) {
            throw new Status(403, obj("error", "Forbidden"));
        }
        return obj("auth", pusherSignature(socket, channel));
    }

    /** "key:signature" of a socket's subscription to a channel, which the Pusher stand-in checks. */
    static String pusherSignature(String socket, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(str(settings, "pusher_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte x : mac.doFinal((socket + ":" + channel).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return str(settings, "pusher_key") + ":" + hex;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Songs, GIFs and media
    // ---------------------------------------------------------------------------------------------

    private static JsonObject song(Req r, JsonObject s) {
        return obj("remote_id", str(s, "id"),
                "thumbnail", obj("url", r.base() + "/media/gen/300x300/" + str(s, "color") + ".png"),
                "metadata", obj("song_name", str(s, "name"), "song_artist", str(s, "artist"),
                        "remote_url", r.base() + "/media/tone/" + str(s, "tone") + ".wav"));
    }

    private static JsonElement featuredSongs(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Http.loadJson("songs.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("featured").getAsBoolean()) {
                out.add(song(r, e.getAsJsonObject()));
            }
        }
        return ok("payload", out);
    }

    private static boolean hits(String query, String... fields) {
        String all = String.join(" ", fields).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static JsonElement searchSongs(Req r) {
        String q = r.q("query") != null ? r.q("query") : "";
        int offset = r.qInt("offset", 0);
        int limit = r.qInt("limit", 20);
        JsonArray items = new JsonArray();
        int n = 0;
        for (JsonElement e : Http.loadJson("songs.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            if (!q.trim().isEmpty() && hits(q, str(s, "name"), str(s, "artist"), str(s, "album")) && n++ >= offset && items.size() < limit) {
                JsonArray artists = new JsonArray();
                artists.add(obj("name", str(s, "artist")));
                JsonArray images = new JsonArray();
                images.add(obj("url", r.base() + "/media/gen/300x300/" + str(s, "color") + ".png"));
                items.add(obj("id", str(s, "id"), "name", str(s, "name"),
                        "preview_url", r.base() + "/media/tone/" + str(s, "tone") + ".wav",
                        "artists", artists, "album", obj("name", str(s, "album"), "images", images)));
            }
        }
        return ok("payload", obj("tracks", obj("items", items)));
    }

    /** GIF search (query) or, without one, the trending list; paged by limit and offset. */
    private static JsonElement gifs(Req r) {
        String q = r.q("query") != null ? r.q("query") : "";
        int offset = r.qInt("offset", 0);
        int limit = r.qInt("limit", 25);
        JsonArray out = new JsonArray();
        int n = 0;
        int total = 0;
        for (JsonElement e : Http.loadJson("gifs.json").getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            if (q.trim().isEmpty() || hits(q, str(g, "title"))) {
                total++;
                if (n++ >= offset && out.size() < limit) {
                    String c = str(g, "color");
                    out.add(obj("id", str(g, "id"), "title", str(g, "title"),
                            "fixed_height", obj("url", r.base() + "/media/gen/200x200/" + c + ".gif"),
                            "original", obj("url", r.base() + "/media/gen/480x480/" + c + ".gif")));
                }
            }
        }
        return ok("data", out, "pagination", obj("total_count", total, "count", out.size(), "offset", offset));
    }

    /** Uploaded media (/media/{id}[.ext]), made images (/media/gen/{w}x{h}/{rrggbb}.{png|gif|jpg}), tones and referral links. */
    private static void serveFile(Req r) throws IOException {
        String[] s = r.path.split("/");
        if (s[1].equals("r")) {
            Http.sendBytes(r.ex, 200, "text/html; charset=utf-8",
                    "<html><body>You are invited to Velrotor.</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            if (s.length == 5 && s[2].equals("gen")) {
                String[] size = s[3].split("x");
                String[] name = s[4].split("\\.");
                String format = name.length > 1 ? name[1] : "png";
                Http.sendBytes(r.ex, 200, Http.imageType(format), Http.image(Integer.parseInt(size[0]),
                        Integer.parseInt(size[1]), Http.color(name[0]), format));
                return;
            }
            if (s.length == 4 && s[2].equals("tone")) {
                Http.sendBytes(r.ex, 200, "audio/wav", Http.tone(Integer.parseInt(s[3].split("\\.")[0]), 2));
                return;
            }
        } catch (RuntimeException e) {
            Http.send(r.ex, 400, fail("Bad media address"));
            return;
        }
        byte[] file;
        synchronized (LOCK) {
            file = s.length == 3 ? data.media.get(s[2].split("\\.")[0]) : null;
        }
        if (file == null) {
            Http.send(r.ex, 404, fail("Not found"));
        } else {
            Http.sendBytes(r.ex, 200, sniff(file, s[2]), file);
        }
    }

    private static String sniff(byte[] f, String name) {
        if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P') {
            return "image/png";
        }
        if (f.length > 3 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (f.length > 3 && f[0] == 'G' && f[1] == 'I' && f[2] == 'F') {
            return "image/gif";
        }
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".m4a") || n.endsWith(".aac")) {
            return "audio/mp4";
        }
        if (n.endsWith(".3gp")) {
            return "audio/3gpp";
        }
        return "application/octet-stream";
    }
}

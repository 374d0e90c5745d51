// Stands in for the Velrotor server, which can't be had: the state the stand-in keeps in memory
// (users, tokens, decisions, blocks, matches, messages, uploaded media) and how it shows them
// in the JSON names the app's models read.
package com.velrotor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.velrotor.stubs.Http.obj;
import static com.velrotor.stubs.Http.str;

final class ServerData {

    /** Profile fields the app sends and reads under these names (CurrentUser, UserSettings). */
    static final String[] PROFILE_KEYS = {"displayName", "last_name", "email", "birthday", "gender", "mWith", "bio",
            "profile_pic_url", "prof01", "prof02", "prof03", "prof04", "howJew", "height", "bodytype", "denomination",
            "distance", "distance_filter", "age_from", "age_to", "home_town", "working_at", "graduated_from", "current_city"};
    static final String[] PICTURE_KEYS = {"profile_pic_url", "prof01", "prof02", "prof03", "prof04"};
    static final String[] PUSH_KEYS = {"paid", "match", "new_message", "swipe_limit"};
    private static final Set<String> NEVER_HIDDEN = new HashSet<>(java.util.Arrays.asList(
            "_id", "objectId", "displayName", "gender", "profile_pic_url", "is_vip", "push_settings", "hidden_fields"));

    static final class User {
        String id;
        final JsonObject p = new JsonObject();
        String fbId = "";
        String fbToken = "";
        String akId = "";
        boolean vip;
        boolean canBeInvisible;
        boolean invisible;
        boolean deactivated;
        int paidQuota;
        Double lat;
        Double lng;
        long lastActive = System.currentTimeMillis();
        JsonObject device;

        String p(String key) {
            return str(p, key);
        }
    }

    static final class Decision {
        final boolean love;
        final long at;

        Decision(boolean love, long at) {
            this.love = love;
            this.at = at;
        }
    }

    static final class Match {
        String id;
        String a;
        String b;
        boolean paid;
        boolean ad;
        String adName = "";
        String adPic = "";
        long created = System.currentTimeMillis();
        final Map<String, Long> lastRead = new HashMap<>();
        final List<Msg> msgs = new ArrayList<>();

        boolean has(String userId) {
            return a.equals(userId) || b.equals(userId);
        }

        String other(String userId) {
            return a.equals(userId) ? b : a;
        }

        long lastActivity() {
            return msgs.isEmpty() ? created : msgs.get(msgs.size() - 1).at;
        }
    }

    static final class Msg {
        String id;
        String from;
        long at;
        int type;
        String text = "";
        JsonObject metadata;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Map<String, Decision>> decisions = new HashMap<>();
    final Set<String> blocks = new HashSet<>();
    final Map<String, Match> matches = new LinkedHashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    private int seq = 1000;

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    User newUser() {
        User u = new User();
        u.id = nextId("u");
        for (String k : PROFILE_KEYS) {
            u.p.addProperty(k, "");
        }
        u.p.addProperty("distance_filter", "400");
        u.p.addProperty("allow_sharing", 1);
        JsonObject push = new JsonObject();
        for (String k : PUSH_KEYS) {
            push.addProperty(k, "1");
        }
        u.p.add("push_settings", push);
        u.p.add("hidden_fields", new JsonArray());
        users.put(u.id, u);
        return u;
    }

    /** Copies the known profile fields of a request body; a picture sent as base64 is stored as media. */
    void applyProfile(User u, JsonObject body, boolean onlyEmpty, String base) {
        for (String k : PROFILE_KEYS) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull() || !e.isJsonPrimitive() || (onlyEmpty && !u.p(k).isEmpty())) {
                continue;
            }
            String v = e.getAsString();
            if (onlyEmpty && v.isEmpty()) {
                continue;
            }
            if (isPicture(k) && !v.isEmpty() && !v.startsWith("http")) {
                v = storeImage(v, base);
            }
            u.p.addProperty(k, v);
        }
        if (body.has("allow_sharing") && !onlyEmpty) {
            u.p.addProperty("allow_sharing", Http.num(body, "allow_sharing", 1));
        }
        if (body.has("push_settings") && body.get("push_settings").isJsonObject()) {
            JsonObject in = body.getAsJsonObject("push_settings");
            JsonObject push = u.p.getAsJsonObject("push_settings");
            for (String k : PUSH_KEYS) {
                if (in.has(k) && !in.get(k).isJsonNull()) {
                    push.addProperty(k, str(in, k));
                }
            }
        }
    }

    static boolean isPicture(String key) {
        for (String k : PICTURE_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Stores a base64 picture and gives its address; throws IllegalArgumentException when it is not base64. */
    String storeImage(String base64, String base) {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        if (data.length == 0) {
            throw new IllegalArgumentException("Empty image");
        }
        String id = nextId("f");
        media.put(id, data);
        return base + "/media/" + id + ".jpg";
    }

    User byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String issueToken(User u) {
        byte[] b = new byte[20];
        new java.security.SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    void dropTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    Decision decision(String from, String to) {
        Map<String, Decision> m = decisions.get(from);
        return m == null ? null : m.get(to);
    }

    boolean loves(String from, String to) {
        Decision d = decision(from, to);
        return d != null && d.love;
    }

    void decide(String from, String to, boolean love) {
        decisions.computeIfAbsent(from, k -> new LinkedHashMap<>()).remove(to);
        decisions.get(from).put(to, new Decision(love, System.currentTimeMillis()));
    }

    boolean blocked(String x, String y) {
        return blocks.contains(x + ">" + y) || blocks.contains(y + ">" + x);
    }

    Match matchBetween(String x, String y, boolean paid) {
        for (Match m : matches.values()) {
            if (m.paid == paid && !m.ad && m.has(x) && m.has(y)) {
                return m;
            }
        }
        return null;
    }

    Match newMatch(String x, String y, boolean paid) {
        Match m = new Match();
        m.id = nextId("m");
        m.a = x;
        m.b = y;
        m.paid = paid;
        matches.put(m.id, m);
        return m;
    }

    /** A live user that the viewer may see: not deleted, deactivated or blocked either way. */
    User visible(String id, User viewer) {
        User u = users.get(id);
        if (u == null || u.deactivated || (viewer != null && u != viewer && blocked(u.id, viewer.id))) {
            return null;
        }
        return u;
    }

    /** Age in years from the app's birthday form MM/dd/yyyy, or -1. */
    static int age(String birthday) {
        try {
            String[] s = birthday.trim().split("/");
            LocalDate born = LocalDate.of(Integer.parseInt(s[2]), Integer.parseInt(s[0]), Integer.parseInt(s[1]));
            return java.time.Period.between(born, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** How long ago, as the number and unit words the app localises ("minute", "hours", ...). */
    static String[] ago(long millis) {
        long min = Math.max(1, millis / 60000);
        if (min < 60) {
            return unit(min, "minute");
        }
        if (min < 60 * 24) {
            return unit(min / 60, "hour");
        }
        if (min < 60 * 24 * 30) {
            return unit(min / (60 * 24), "day");
        }
        if (min < 60 * 24 * 365) {
            return unit(min / (60 * 24 * 30), "month");
        }
        return unit(min / (60 * 24 * 365), "year");
    }

    private static String[] unit(long n, String word) {
        return new String[] {String.valueOf(n), n == 1 ? word : word + "s"};
    }

    /** A user as CurrentUser / FeedUser read it; others see neither e-mail, ids of sign-in nor hidden fields. */
    JsonObject userJson(User u, User viewer) {
        JsonObject o = u.p.deepCopy();
        boolean self = viewer == null || viewer == u;
        o.addProperty("_id", u.id);
        o.addProperty("objectId", u.id);
        o.addProperty("profilePictureMedium", u.p("profile_pic_url"));
        o.addProperty("profilePictureSmall", u.p("profile_pic_url"));
        int age = age(u.p("birthday"));
        o.addProperty("age", age < 0 ? "" : String.valueOf(age));
        o.addProperty("is_vip", u.vip ? 1 : 0);
        o.addProperty("invisible", u.invisible ? 1 : 0);
        o.addProperty("can_be_invisible", u.canBeInvisible ? 1 : 0);
        String[] active = ago(System.currentTimeMillis() - u.lastActive);
        o.addProperty("last_active", active[0]);
        o.addProperty("last_active_unit_type", active[1]);
        if (self) {
            o.addProperty("fb_id", u.fbId);
            o.addProperty("account_kit_user_id", u.akId);
            o.addProperty("paid_matches_quota", String.valueOf(u.paidQuota));
        } else {
            o.remove("email");
            for (JsonElement h : u.p.getAsJsonArray("hidden_fields")) {
                if (!NEVER_HIDDEN.contains(h.getAsString())) {
                    o.remove(h.getAsString());
                }
            }
            o.addProperty("is_loving", loves(u.id, viewer.id));
            // Whole miles from the viewer, as SwipeUserInfo reads "distance"; empty while either place is unknown.
            o.addProperty("distance", u.lat == null || viewer.lat == null ? ""
                    : String.valueOf(Math.round(Http.miles(viewer.lat, viewer.lng, u.lat, u.lng))));
        }
        return o;
    }

    /** A match as MatchUser reads it, seen by one of its two sides. */
    JsonObject matchJson(Match m, String viewer, int expireDays) {
        String otherId = m.other(viewer);
        User other = users.get(otherId);
        Msg last = m.msgs.isEmpty() ? null : m.msgs.get(m.msgs.size() - 1);
        boolean unread = unread(m, viewer) > 0;
        String[] ago = ago(System.currentTimeMillis() - m.created);
        JsonObject o = obj("is_paid", m.paid ? 1 : 0, "match_id", m.id, "user_id", publicId(otherId),
                "user_displayName", m.ad ? m.adName : other.p("displayName"),
                "user_profile_pic_url", m.ad ? m.adPic : other.p("profile_pic_url"),
                "matched_on", Http.iso(m.created), "matched_ago", ago[0], "matched_ago_unit", ago[1],
                "newMessages", unread, "last_text", last == null ? "" : lastText(last),
                "unread_messages_flag", unread, "gender", m.ad ? "" : other.p("gender"), "ad_match", m.ad ? 1 : 0);
        long total = expireDays * 24L * 3600000L;
        long left = total - (System.currentTimeMillis() - m.created);
        if (m.msgs.isEmpty() && !m.ad && !m.paid && left > 0) {
            long step = left > 86400000L ? 86400000L : left > 3600000L ? 3600000L : 60000L;
            String[] rest = unit((left + step - 1) / step, step == 86400000L ? "day" : step == 3600000L ? "hour" : "minute");
            o.addProperty("time_to_expire", rest[0]);
            o.addProperty("time_to_expire_unit", rest[1]);
            o.addProperty("percentage_to_expire", (int) ((left * 100 + total - 1) / total));
        } else {
            o.addProperty("time_to_expire", "");
            o.addProperty("time_to_expire_unit", "");
            o.addProperty("percentage_to_expire", 0);
        }
        return o;
    }

    /** A regular match with no message is gone once its days run out. */
    boolean expired(Match m, int expireDays) {
        return !m.paid && !m.ad && m.msgs.isEmpty()
                && System.currentTimeMillis() - m.created > expireDays * 24L * 3600000L;
    }

    /** An ad stands in a match as "ad_" + its id; the app knows it by the bare id. */
    static String publicId(String id) {
        return id.startsWith("ad_") ? id.substring(3) : id;
    }

    static String lastText(Msg m) {
        if (!m.text.isEmpty()) {
            return m.text;
        }
        switch (m.type) {
            case 2: return "Song";
            case 3: return "GIF";
            case 4: return "Place";
            case 5: return "Voice message";
            case 6: return "Photo";
            case 7: return "Video";
            default: return "Sticker";
        }
    }

    int unread(Match m, String viewer) {
        long read = m.lastRead.getOrDefault(viewer, 0L);
        int n = 0;
        for (Msg x : m.msgs) {
            if (!x.from.equals(viewer) && x.at > read) {
                n++;
            }
        }
        return n;
    }

    /** A message as the app's Message / ChatMessage read it. */
    JsonObject messageJson(Msg x, Match m) {
        User from = users.get(x.from);
        String readerId = m.other(x.from);
        JsonObject o = obj("message_id", x.id, "match_id", m.id, "user_id", publicId(x.from),
                "user_displayName", from != null ? from.p("displayName") : m.adName,
                "user_profile_pic_url", from != null ? from.p("profile_pic_url") : m.adPic,
                "type", x.type, "text", x.text, "created_at", Http.iso(x.at),
                "is_read", m.lastRead.getOrDefault(readerId, 0L) >= x.at);
        if (m.paid) {
            o.addProperty("paid_match_id", m.id);
        }
        if (x.metadata != null) {
            o.add("metadata", x.metadata);
        }
        return o;
    }

    /** The rule (limit and window start) of the swipe limit in force now, from swipes_limit_v2. */
    static long[] swipeWindow(JsonObject rules, String gender) {
        JsonObject g = rules.getAsJsonObject("male".equals(gender) ? "male" : "female");
        JsonObject r1 = g.getAsJsonObject("reset01");
        JsonObject r2 = g.getAsJsonObject("reset02");
        int h1 = Integer.parseInt(str(r1, "time").split(":")[0]);
        int h2 = Integer.parseInt(str(r2, "time").split(":")[0]);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start;
        JsonObject rule;
        if (now.getHour() >= h1 && now.getHour() < h2) {
            rule = r1;
            start = now.toLocalDate().atTime(h1, 0);
        } else {
            rule = r2;
            start = now.getHour() >= h2 ? now.toLocalDate().atTime(h2, 0) : now.toLocalDate().minusDays(1).atTime(h2, 0);
        }
        long startMillis = start.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        return new long[] {Http.num(rule, "limit", Integer.MAX_VALUE), startMillis};
    }
}

// Stands in for Facebook's Graph API, which can't be had here. A Robolectric shadow of the served
// SDK's GraphRequest: where the SDK would send a batch over HTTPS, it answers each request from
// the Facebook accounts a test made (profile, albums, photos), in Graph's JSON, and hands the SDK
// that text to parse and to call back with, as the real answer would be. Named in
// robolectric.properties, so no run sends a Graph request off this machine.
package com.velrotor.stubs;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(GraphRequest.class)
public class FacebookGraphStandIn {

    /** A Facebook account: its profile fields and its albums with their photos' image URLs. */
    private static final class Account {
        final JSONObject profile;
        final Map<String, JSONObject> albums = new LinkedHashMap<>();
        final Map<String, List<String>> photos = new LinkedHashMap<>();

        Account(JSONObject profile) {
            this.profile = profile;
        }
    }

    private static final Map<String, Account> BY_TOKEN = new LinkedHashMap<>();

    /** Makes a Facebook account whose access token is token; profile holds Graph's user fields. */
    public static synchronized void addAccount(String token, JSONObject profile) {
        BY_TOKEN.put(token, new Account(profile));
    }

    /** Adds an album with the given photos (each an image URL) to the account of token. */
    public static synchronized void addAlbum(String token, String albumId, String name, String... photoUrls)
            throws JSONException {
        Account a = BY_TOKEN.get(token);
        a.albums.put(albumId, new JSONObject().put("id", albumId).put("name", name)
                .put("count", photoUrls.length).put("created_time", "2018-01-01T00:00:00+0000"));
        List<String> urls = new ArrayList<>();
        for (String u : photoUrls) {
            urls.add(u);
        }
        a.photos.put(albumId, urls);
    }

    public static synchronized void reset() {
        BY_TOKEN.clear();
    }

    @Implementation
    protected static List<GraphResponse> executeBatchAndWait(GraphRequestBatch batch) {
        List<GraphResponse> responses;
        try {
            String raw;
            if (batch.size() == 1) {
                raw = answer(batch.get(0)).toString();
            } else {
                JSONArray all = new JSONArray();
                for (GraphRequest r : batch) {
                    JSONObject body = answer(r);
                    all.put(new JSONObject().put("code", body.has("error") ? 400 : 200).put("body", body.toString()));
                }
                raw = all.toString();
            }
            Method parse = GraphResponse.class.getDeclaredMethod("createResponsesFromString",
                    String.class, java.net.HttpURLConnection.class, GraphRequestBatch.class);
            parse.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<GraphResponse> parsed = (List<GraphResponse>) parse.invoke(null, raw, null, batch);
            responses = parsed;
            Method callbacks = GraphRequest.class.getDeclaredMethod("runCallbacks", GraphRequestBatch.class, List.class);
            callbacks.setAccessible(true);
            callbacks.invoke(null, batch, responses);
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException("Graph stand-in", e);
        }
        return responses;
    }

    private static synchronized JSONObject answer(GraphRequest r) throws JSONException {
        String path = r.getGraphPath() == null ? "" : r.getGraphPath().replaceAll("^/+", "");
        String[] parts = path.split("/");
        AccessToken token = r.getAccessToken();
        Account me = token == null ? null : BY_TOKEN.get(token.getToken());
        if (r.getHttpMethod() == HttpMethod.POST) {
            // App events and installs: Graph acknowledges them.
            return new JSONObject().put("success", true);
        }
        if (me == null) {
            if (parts.length == 1 && !path.equals("me")) {
                // The app's own settings, read at SDK start without a user.
                return new JSONObject().put("id", path);
            }
            return error("Invalid OAuth access token.", "OAuthException", 190);
        }
        String userId = me.profile.getString("id");
        if (path.equals("me") || path.equals(userId)) {
            return fields(me.profile, r.getParameters().getString("fields"));
        }
        if (parts.length == 2 && parts[1].equals("albums") && (parts[0].equals("me") || parts[0].equals(userId))) {
            JSONArray data = new JSONArray();
            for (JSONObject album : me.albums.values()) {
                JSONObject a = new JSONObject(album.toString());
                List<String> urls = me.photos.get(album.getString("id"));
                if (!urls.isEmpty()) {
                    a.put("cover_photo", new JSONObject().put("id", album.getString("id") + "_0"));
                }
                data.put(a);
            }
            return new JSONObject().put("data", data);
        }
        if (parts.length == 2 && parts[1].equals("photos") && me.photos.containsKey(parts[0])) {
            List<String> urls = me.photos.get(parts[0]);
            int limit = Math.min(urls.size(), intParam(r, "limit", 25));
            JSONArray data = new JSONArray();
            for (int i = 0; i < limit; i++) {
                data.put(new JSONObject().put("id", parts[0] + "_" + i).put("images", new JSONArray()
                        .put(new JSONObject().put("source", urls.get(i)).put("width", 500).put("height", 500))));
            }
            return new JSONObject().put("data", data);
        }
        return error("Unsupported get request.", "GraphMethodException", 100);
    }

    /** Graph answers with the id and the fields asked for, modifiers such as .width(500) aside. */
    private static JSONObject fields(JSONObject profile, String asked) throws JSONException {
        if (asked == null || asked.trim().isEmpty()) {
            return new JSONObject().put("id", profile.get("id")).put("name", profile.opt("name"));
        }
        JSONObject out = new JSONObject().put("id", profile.get("id"));
        for (String f : asked.split(",")) {
            String name = f.trim().replaceAll("[.{(].*$", "");
            if (profile.has(name)) {
                out.put(name, profile.get(name));
            }
        }
        return out;
    }

    private static int intParam(GraphRequest r, String name, int fallback) {
        Object v = r.getParameters().get(name);
        return v == null ? fallback : Integer.parseInt(v.toString());
    }

    private static JSONObject error(String message, String type, int code) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
    }
}

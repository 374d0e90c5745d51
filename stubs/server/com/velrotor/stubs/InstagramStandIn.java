// Stands in for Instagram's API, which can't be reached: under /instagram/v1 it answers a user's
// recent media (users/self/media/recent) with paging by count and max_id, and serves the pictures
// as small JPEG images it draws. Each access token stands for one account whose posts are made
// from the token, so the same token always sees the same media.
package com.velrotor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrotor.stubs.Http.Req;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.velrotor.stubs.Http.obj;

public final class InstagramStandIn {

    /** Posts every stand-in account holds. */
    static final int POSTS = 30;
    private static final int[][] SIZES = {{150, 150}, {320, 320}, {640, 640}};
    private static final String[] NAMES = {"thumbnail", "low_resolution", "standard_resolution"};

    private InstagramStandIn() {
    }

    public static void register(HttpServer server) {
        server.createContext("/instagram", InstagramStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.path.startsWith("/instagram/media/")) {
                // /instagram/media/{post}_{size}.jpg
                String name = r.path.substring("/instagram/media/".length()).replace(".jpg", "");
                int size = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
                Http.sendBytes(ex, 200, "image/jpeg", Http.image(size, size, Http.color(name.substring(0, name.lastIndexOf('_'))), "jpg"));
            } else if (r.path.equals("/instagram/v1/users/self/media/recent")) {
                recent(r);
            } else {
                Http.send(ex, 404, error(404, "APINotFoundError", "this endpoint does not exist"));
            }
        } catch (RuntimeException e) {
            Http.send(ex, 400, error(400, "APIInvalidParametersError", e.toString()));
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(int code, String type, String message) {
        return obj("meta", obj("code", code, "error_type", type, "error_message", message));
    }

    /** Posts newest first; max_id returns those older than that post; next_url is left out on the last page. */
    private static void recent(Req r) throws IOException {
        String token = r.q("access_token");
        if (token == null || token.trim().isEmpty() || token.equals("invalid")) {
            Http.send(r.ex, 400, error(400, "OAuthAccessTokenException", "The access_token provided is invalid."));
            return;
        }
        int count = Math.max(1, Math.min(r.qInt("count", 20), 33));
        int start = POSTS;
        String maxId = r.q("max_id");
        if (maxId != null && !maxId.isEmpty()) {
            start = Integer.parseInt(maxId.split("_")[0]) - 1;
        }
        String account = Integer.toHexString(token.hashCode() & 0xfffff);
        JsonArray data = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (int n = start; n >= 1 && data.size() < count; n--) {
            String id = n + "_" + account;
            JsonObject images = new JsonObject();
            for (int i = 0; i < SIZES.length; i++) {
                images.add(NAMES[i], obj("url", r.base() + "/instagram/media/" + id + "_" + SIZES[i][0] + ".jpg",
                        "width", SIZES[i][0], "height", SIZES[i][1]));
            }
            data.add(obj("id", id, "type", "image", "created_time", String.valueOf(now - (POSTS - n) * 86400L),
                    "images", images));
        }
        JsonObject pagination = new JsonObject();
        int last = start - data.size();
        if (last >= 1) {
            String nextMax = (last + 1) + "_" + account;
            pagination.addProperty("next_max_id", nextMax);
            pagination.addProperty("next_url", r.base() + "/instagram/v1/users/self/media/recent?access_token="
                    + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&count=" + count + "&max_id=" + nextMax);
        }
        Http.send(r.ex, 200, obj("pagination", pagination, "data", data, "meta", obj("code", 200)));
    }
}

// Stands in for Google Places (and its static maps), which can't be reached: under /places it
// answers nearby and text searches in Google's JSON form from the small place list shipped in
// places.json, and serves place photos and static maps as small images it draws.
package com.velrotor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrotor.stubs.Http.Req;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.velrotor.stubs.Http.obj;
import static com.velrotor.stubs.Http.str;

public final class PlacesStandIn {

    private PlacesStandIn() {
    }

    public static void register(HttpServer server) {
        server.createContext("/places", PlacesStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.path.contains("nearbysearch")) {
                Http.send(ex, 200, search(r, null));
            } else if (r.path.contains("textsearch")) {
                Http.send(ex, 200, search(r, r.q("query") == null ? "" : r.q("query")));
            } else if (r.path.contains("photo")) {
                photo(r);
            } else if (r.path.contains("staticmap")) {
                Http.sendBytes(ex, 200, "image/png", staticMap(r));
            } else {
                Http.send(ex, 404, obj("status", "NOT_FOUND"));
            }
        } catch (RuntimeException e) {
            Http.send(ex, 400, obj("status", "INVALID_REQUEST", "error_message", e.toString()));
        } finally {
            ex.close();
        }
    }

    private static double[] latLng(String s) {
        if (s == null || !s.contains(",")) {
            return null;
        }
        String[] p = s.split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /**
     * Nearby search (query null): the places within radius metres of location, nearest first.
     * Text search: the places whose name, address or type hold every word of the query, nearest
     * first when a location is given (Google takes the radius of a text search only as a bias).
     */
    private static JsonObject search(Req r, String query) {
        double[] at = latLng(r.q("location"));
        double radius = r.q("radius") == null ? 50000 : Double.parseDouble(r.q("radius"));
        if (query == null && at == null) {
            return obj("status", "INVALID_REQUEST", "results", new JsonArray());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : Http.loadJson("places.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            double metres = at == null ? 0 : Http.miles(at[0], at[1], p.get("lat").getAsDouble(), p.get("lng").getAsDouble()) * 1609.344;
            if (query == null ? metres <= radius : matches(p, query)) {
                JsonObject copy = p.deepCopy();
                copy.addProperty("_metres", metres);
                found.add(copy);
            }
        }
        found.sort((x, y) -> Double.compare(x.get("_metres").getAsDouble(), y.get("_metres").getAsDouble()));
        JsonArray results = new JsonArray();
        for (JsonObject p : found) {
            JsonArray photos = new JsonArray();
            photos.add(obj("photo_reference", str(p, "id") + "-" + str(p, "color"), "width", 400, "height", 400));
            results.add(obj("id", str(p, "id"), "place_id", str(p, "id"), "name", str(p, "name"),
                    "vicinity", str(p, "vicinity"), "formatted_address", str(p, "vicinity"),
                    "rating", p.get("rating").getAsFloat(), "types", p.get("types"),
                    "geometry", obj("location", obj("lat", p.get("lat").getAsDouble(), "lng", p.get("lng").getAsDouble())),
                    "photos", photos));
        }
        return obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private static boolean matches(JsonObject p, String query) {
        String all = (str(p, "name") + " " + str(p, "vicinity") + " " + p.get("types")).toLowerCase(Locale.ROOT);
        boolean any = false;
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) {
                any = true;
                if (!all.contains(word)) {
                    return false;
                }
            }
        }
        return any;
    }

    /** A place photo: a square in the place's colour, at most maxwidth by maxheight. */
    private static void photo(Req r) throws IOException {
        String ref = r.q("photoreference") != null ? r.q("photoreference") : r.q("photo_reference");
        if (ref == null || ref.isEmpty()) {
            Http.send(r.ex, 400, obj("status", "INVALID_REQUEST"));
            return;
        }
        String color = ref.contains("-") ? ref.substring(ref.lastIndexOf('-') + 1) : ref;
        int w = r.qInt("maxwidth", 400);
        int h = r.qInt("maxheight", w);
        Http.sendBytes(r.ex, 200, "image/png", Http.image(w, h, Http.color(color), "png"));
    }

    /** A static map: a plain land-coloured image of the asked size with a red marker in its centre. */
    private static byte[] staticMap(Req r) throws IOException {
        int w = 400;
        int h = 400;
        if (r.q("size") != null && r.q("size").contains("x")) {
            String[] s = r.q("size").split("x");
            w = Math.max(1, Math.min(Integer.parseInt(s[0]), 1280));
            h = Math.max(1, Math.min(Integer.parseInt(s[1]), 1280));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xe8f0d8));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xffffff));
        g.fillRect(0, h / 2 - 4, w, 8);
        g.fillRect(w / 2 - 4, 0, 8, h);
        g.setColor(new Color(0xd32f2f));
        int d = Math.max(6, Math.min(w, h) / 12);
        g.fillOval(w / 2 - d / 2, h / 2 - d, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

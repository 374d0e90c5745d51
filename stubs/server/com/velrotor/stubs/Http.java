// Stand-in helper for the Velrotor server, Google Places and Instagram stand-ins: request parsing,
// JSON answers, the data files shipped beside these classes, and the small images and tones the
// stand-ins serve in place of real media.
package com.velrotor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * All helpers are static and share one Gson. Req drops a trailing slash (but keeps "/") and parses
 * the query as a form. It reads a body that starts with "{" as a JSON object (malformed gives an
 * empty object) and any other body as a form. loadJson looks on the class path first, then in the
 * folder named by velrotor.stub_dir, which defaults to stubs/server/com/velrotor/stubs. image
 * clamps both sides to 1..1280. For a string that is not hex, color keeps each channel between
 * 0x30 and 0x7f. tone writes little-endian 16-bit samples at 8000 Hz with amplitude 8000, so one
 * second takes 44 + 16000 bytes.
 */
final class Http {

    static final Gson GSON = new Gson();

    private Http() {
    }

    /** One request: method, path, query and a body read as JSON or as a form. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final JsonObject body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.US);
            String p = ex.getRequestURI().getRawPath();
            this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            this.body = readBody(ex);
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int def) {
            try {
                return Integer.parseInt(query.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        String bearer() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return null;
            }
            return h.substring(7).trim();
        }

        /** The address this server was reached at, e.g. http://localhost:8085. */
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "localhost:" + ex.getLocalAddress().getPort();
            }
            return "http://" + host;
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        byte[] data;
        try (InputStream in = ex.getRequestBody()) {
            data = in.readAllBytes();
        }
        JsonObject out = new JsonObject();
        String text = new String(data, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return out;
        }
        if (text.startsWith("{")) {
            try {
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return out;
            }
        }
        for (Map.Entry<String, String> e : parseForm(text).entrySet()) {
            out.addProperty(e.getKey(), e.getValue());
        }
        return out;
    }

    /** A string member, or "" when absent or null; numbers and booleans give their text. */
    static String str(JsonObject o, String name) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String name, int def) {
        try {
            return (int) Double.parseDouble(str(o, name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            o.add(k, null);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.addProperty(k, v.toString());
        }
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", "ok");
        return o;
    }

    static JsonObject fail(String error) {
        return obj("status", "fail", "error", error);
    }

    static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        sendBytes(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** ISO-8601 in UTC with milliseconds, which both Jackson and Gson read as a Date. */
    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Reads a data file shipped beside these classes: from the class path, else from stubs/server. */
    static JsonElement loadJson(String name) {
        try (InputStream in = Http.class.getResourceAsStream(name)) {
            if (in != null) {
                return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String dir = System.getProperty("velrotor.stub_dir", "stubs/server/com/velrotor/stubs");
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in data file not found: " + name, e);
        }
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** A solid image of one colour with a lighter centre square ("png", "gif" or "jpg"). */
    static byte[] image(int w, int h, int rgb, String format) {
        w = Math.max(1, Math.min(w, 1280));
        h = Math.max(1, Math.min(h, 1280));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(rgb).brighter());
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg".equals(format) ? "jpeg" : format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String imageType(String format) {
        return "jpg".equals(format) ? "image/jpeg" : "image/" + format;
    }

    /** A short sine tone as a 16-bit mono WAV file. */
    static byte[] tone(int hz, double seconds) {
        int rate = 8000;
        int n = (int) (rate * seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n * 2);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, n * 2);
        for (int i = 0; i < n; i++) {
            writeShort(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        writeShort(out, (v >>> 16) & 0xffff);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    /** Parses "rrggbb" or a name's hash into a colour. */
    static int color(String s) {
        try {
            return Integer.parseInt(s, 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return (s.hashCode() & 0x7f7f7f) | 0x303030;
        }
    }
}

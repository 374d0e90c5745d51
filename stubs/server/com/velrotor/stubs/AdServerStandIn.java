// Stand-in for the video-ad network's ad server (com.torviren.ad's server can't be had). Under /ad it
// answers one ad description as JSON (the fields BFIOInterstitalAd holds), serves the ad's media (a
// short silent WAV, which VideoView plays), its images and landing page, and counts the tracking
// beacons it receives by type (/ad/beacon/<type>).
package com.velrotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Beacon counts sit in one static map shared by every server this is registered on, and they last
 * until resetBeacons is called. Each URL in the ad JSON is built from the request's Host header,
 * so it points back at whatever address the client used. Beacon names are counted as they appear
 * in the path, with no check. Unknown paths get 404. An empty body is sent with length -1, so no
 * response body follows.
 */
public class AdServerStandIn {

    static final int MEDIA_SECONDS = 10;
    static final int SAMPLE_RATE = 8000;
    static final String[] EVENTS = {"impression", "start", "firstQuartile", "midPoint", "thirdQuartile", "complete", "clickTracking"};

    private static final Map<String, AtomicInteger> beacons = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/ad", AdServerStandIn::handle);
    }

    /** How many beacons of one type (a TrackingType name) arrived. */
    public static int beaconCount(String type) {
        AtomicInteger count = beacons.get(type);
        return count == null ? 0 : count.get();
    }

    public static void resetBeacons() {
        beacons.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ad";
        if (path.startsWith("/ad/beacon/")) {
            beacons.computeIfAbsent(path.substring("/ad/beacon/".length()), k -> new AtomicInteger()).incrementAndGet();
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.equals("/ad") || path.equals("/ad/")) {
            send(exchange, 200, "application/json", adJson(base).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ad/media.wav")) {
            send(exchange, 200, "audio/wav", silentWav());
        } else if (path.equals("/ad/icon.png")) {
            send(exchange, 200, "image/png", png(96, 96, new Color(0x1E88E5)));
        } else if (path.equals("/ad/background.png")) {
            send(exchange, 200, "image/png", png(64, 64, new Color(0x263238)));
        } else if (path.equals("/ad/landing")) {
            send(exchange, 200, "text/html", "<html><body><h1>Advertiser page</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "no such ad resource".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String adJson(String base) {
        StringBuilder tracking = new StringBuilder();
        for (String event : EVENTS) {
            tracking.append(tracking.length() == 0 ? "" : ",")
                    .append('"').append(event).append("\":[\"").append(base).append("/beacon/").append(event).append("\"]");
        }
        return "{\"mediaFiles\":[\"" + base + "/media.wav\"],"
                + "\"clickThrough\":[\"" + base + "/landing\"],"
                + "\"delay\":5,\"enableClose\":true,"
                + "\"interactiveElements\":[{\"type\":\"WE\",\"iconUrl\":\"" + base + "/icon.png\","
                + "\"actionUrl\":\"" + base + "/landing\",\"text\":\"Visit the advertiser\","
                + "\"tracking\":[\"" + base + "/beacon/actionClick\"]}],"
                + "\"backgroundPortrait\":{\"src\":\"" + base + "/background.png\"},"
                + "\"backgroundLandscape\":{\"src\":\"" + base + "/background.png\"},"
                + "\"tracking\":{" + tracking + "}}";
    }

    /** MEDIA_SECONDS of silence, 8-bit mono PCM. */
    private static byte[] silentWav() {
        int dataSize = SAMPLE_RATE * MEDIA_SECONDS;
        byte[] wav = new byte[44 + dataSize];
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        java.util.Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

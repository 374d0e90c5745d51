// Stands in for Pusher, the hosted real-time service, which can't be had: a WebSocket server on
// this machine that speaks Pusher's client protocol. It gives each connection a socket id, lets it
// subscribe to private channels with the signature the Velrotor stand-in gives at /pusher/auth,
// relays client events to the channel's other subscribers and sends the events the Velrotor
// stand-in publishes (new messages and matches). It serves TLS (wss) with the self-signed certificate
// for localhost (and 127.0.0.1) in pusher-standin.p12 beside this package, which the test JVMs trust
// through javax.net.ssl.trustStore (pom.xml). It was made once with:
//   keytool -genkeypair -alias pusher-standin -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
//     -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore stubs/server/pusher-standin.p12
//     -storepass standin
package com.velrotor.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pusher.java_websocket.SSLSocketChannel2;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.DefaultSSLWebSocketServerFactory;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import static com.velrotor.stubs.Http.obj;

public final class PusherStandIn extends WebSocketServer {

    /** The keystore on the test classpath, and its password (also the key's). */
    private static final String KEYSTORE = "/pusher-standin.p12";
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    private static PusherStandIn running;

    private final AtomicLong nextId = new AtomicLong(1000);
    private final Map<WebSocket, String> socketIds = new ConcurrentHashMap<>();
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private volatile Exception failure;

    private PusherStandIn(int port) throws IOException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext()) {
            // The library's TLS channel stalls on TLSv1.3 connections closing, so it speaks TLSv1.2,
            // and shuts its task executor down on closing, so each connection has its own. A
            // handshake failing here (such as the start-up probe's) would close the listening socket
            // with it, so only that connection is closed.
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                SSLEngine engine = sslcontext.createSSLEngine();
                engine.setUseClientMode(false);
                engine.setEnabledProtocols(new String[] {"TLSv1.2"});
                ExecutorService tasks = Executors.newSingleThreadExecutor();
                try {
                    return new SSLSocketChannel2(channel, engine, tasks, key);
                } catch (IOException e) {
                    tasks.shutdownNow();
                    channel.close();
                    return channel;
                }
            }
        });
    }

    /** A TLS context that presents the keystore's certificate. */
    private static SSLContext sslContext() throws IOException {
        try (InputStream in = PusherStandIn.class.getResourceAsStream(KEYSTORE)) {
            if (in == null) {
                throw new IOException("Pusher stand-in's keystore " + KEYSTORE + " is not on the classpath");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Pusher stand-in could not load its keystore " + KEYSTORE, e);
        }
    }

    /** Starts the server on 127.0.0.1 at the given port once, and waits until it accepts connections. */
    public static synchronized void start(int port) throws IOException {
        if (running != null) {
            return;
        }
        PusherStandIn server = new PusherStandIn(port);
        server.start();
        for (int i = 0; i < 3000; i++) {
            if (server.failure != null) {
                throw new IOException("Pusher stand-in could not start", server.failure);
            }
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                running = server;
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        throw new IOException("Pusher stand-in did not start on port " + port);
    }

    /** Sends an event with its JSON data to every subscriber of the channel, as the app's server does. */
    public static void publish(String channel, String event, String json) {
        PusherStandIn server = running;
        if (server != null) {
            server.sendAll(channel, null, event, json);
        }
    }

    /** Test hook: how many connections are subscribed to the channel. */
    public static int subscribers(String channel) {
        PusherStandIn server = running;
        return server == null ? 0 : server.channels.getOrDefault(channel, Set.of()).size();
    }

    private void sendAll(String channel, WebSocket except, String event, String data) {
        String text = obj("event", event, "channel", channel, "data", data).toString();
        for (WebSocket s : channels.getOrDefault(channel, Set.of())) {
            if (s != except && s.isOpen()) {
                s.send(text);
            }
        }
    }

    private static void send(WebSocket conn, String event, String channel, JsonObject data) {
        JsonObject out = obj("event", event, "data", data.toString());
        if (channel != null) {
            out.addProperty("channel", channel);
        }
        conn.send(out.toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String socketId = nextId.incrementAndGet() + "." + (System.nanoTime() % 1000000);
        socketIds.put(conn, socketId);
        send(conn, "pusher:connection_established", null, obj("socket_id", socketId, "activity_timeout", 120));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String socketId = socketIds.get(conn);
        JsonObject in = Http.GSON.fromJson(message, JsonObject.class);
        String event = Http.str(in, "event");
        // data comes as an object or as a string of JSON
        JsonElement d = in.has("data") ? in.get("data") : new JsonObject();
        String raw = d.isJsonPrimitive() ? d.getAsString() : d.toString();
        if (event.equals("pusher:ping")) {
            send(conn, "pusher:pong", null, new JsonObject());
        } else if (event.equals("pusher:subscribe") || event.equals("pusher:unsubscribe")) {
            JsonObject data = Http.GSON.fromJson(raw, JsonObject.class);
            String channel = Http.str(data, "channel");
            if (event.equals("pusher:unsubscribe")) {
                channels.getOrDefault(channel, Set.of()).remove(conn);
                return;
            }
            if (channel.startsWith("private-")
                    && !Http.str(data, "auth").equals(VelrotorServer.pusherSignature(socketId, channel))) {
                send(conn, "pusher:error", null, obj("code", 4009, "message", "Invalid signature for " + channel));
                return;
            }
            channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
            send(conn, "pusher_internal:subscription_succeeded", channel, new JsonObject());
            System.out.println("[pusher] connection " + socketId + " subscribed to " + channel);
        } else if (event.startsWith("client-")) {
            String channel = Http.str(in, "channel");
            if (!channel.startsWith("private-") || !channels.getOrDefault(channel, Set.of()).contains(conn)) {
                send(conn, "pusher:error", null, obj("code", 4301, "message", "Client event rejected on " + channel));
                return;
            }
            sendAll(channel, conn, event, raw);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        socketIds.remove(conn);
        for (Set<WebSocket> members : channels.values()) {
            members.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
        }
    }
}

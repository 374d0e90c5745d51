// Starts the stand-ins for the outside services the app talks to, which can't be had here: the
// Velrotor server, Google Places, Instagram and the ad server, all on one port of this machine, and
// Pusher on another (velrotor.pusher_port).
package com.velrotor.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandIns {

    private StandIns() {
    }

    /**
     * Starts every stand-in on 127.0.0.1 at the given port (0 picks a free one) and returns the server;
     * the Pusher stand-in listens at velrotor.pusher_port (8086 by default).
     */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        VelrotorServer.register(server);
        PlacesStandIn.register(server);
        InstagramStandIn.register(server);
        AdServerStandIn.register(server);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "velrotor-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        PusherStandIn.start(Integer.parseInt(System.getProperty("velrotor.pusher_port", "8086")));
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("velrotor.stub_port", "8085"));
        HttpServer server = start(port);
        System.out.println("Velrotor stand-ins listening on http://localhost:" + server.getAddress().getPort()
                + ", Pusher on wss://localhost:" + System.getProperty("velrotor.pusher_port", "8086"));
        Thread.currentThread().join();
    }
}

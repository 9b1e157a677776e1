/*
 * Stand-in for the app's update and feedback servers (api.lightmaker.example and
 * www.lightmaker.example), which can't be had here: a small HTTP server on 127.0.0.1 that serves
 * the version body it is given at start, serves one file for every download and keeps each
 * feedback post (prints it and lists it). The app names fixed hosts, so point the JVM's proxy
 * setting at it: http.proxyHost=127.0.0.1, http.proxyPort=<its port>.
 */
package com.drasanex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateServer {

    private final HttpServer server;
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    /** versionBody answers the version check; download is sent for any path under /download/. */
    public UpdateServer(int port, final String versionBody, final File download) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/blue/version/app", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, versionBody.getBytes("UTF-8"));
            }
        });
        server.createContext("/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, Files.readAllBytes(download.toPath()));
            }
        });
        server.createContext("/blue/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1;) {
                    body.write(buf, 0, n);
                }
                String post = body.toString("UTF-8");
                System.out.println("feedback: " + post);
                feedback.add(post);
                send(exchange, "ok".getBytes("UTF-8"));
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The feedback posts received so far, as form-encoded bodies. */
    public List<String> getFeedback() {
        return feedback;
    }

    public void stop() {
        server.stop(0);
    }

    /** Args: versionCode versionName downloadFile [port]. */
    public static void main(String[] args) throws IOException {
        String body = "{\"versionCode\":" + Integer.parseInt(args[0]) + ",\"version\":\"" + args[1] + "\"}";
        UpdateServer s = new UpdateServer(args.length > 3 ? Integer.parseInt(args[3]) : 8080, body, new File(args[2]));
        System.out.println("Update stand-in on 127.0.0.1:" + s.getPort() + " serving " + body);
    }
}

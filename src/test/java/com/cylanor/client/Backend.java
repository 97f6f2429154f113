package com.cylanor.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the backend stand-in (stubs/backend) once per test run on a free local port,
 * points the app's settings at it, drives its control API and idles the main looper while the app
 * waits for socket and HTTP answers.
 */
public final class Backend {

    private Backend() {
    }

    /**
     * Starts the stand-in unless this JVM already has (the URL is kept in a system property because
     * every Robolectric sandbox loads this class anew), reseeds its state and points the app at it.
     */
    public static synchronized String start() throws Exception {
        String url = System.getProperty("backend.url");
        if (url == null) {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            new File("target").mkdirs();
            Process process = new ProcessBuilder("node", "stubs/backend/server.js", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 15000;
            while (true) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end || !process.isAlive()) {
                        throw new IllegalStateException("backend stand-in did not start, see target/backend.log");
                    }
                    Thread.sleep(100);
                }
            }
            url = "http://127.0.0.1:" + port;
            System.setProperty("backend.url", url);
        }
        // a socket left from an earlier test (disconnect also drops the singleton)
        SocketManager.getInstance(null).disconnect();
        post("/stub/reset", "{}");
        ConstMain.hostAddresUpdated(url);
        ConstMain.directionslURL = url + "/maps/api/directions/json?";
        ConstMain.APP_CREDENTIAL_URL = url + "/ipmanager.php?imei=";
        return Const.MAIN_HOST;
    }

    /** POSTs a JSON body to the stand-in and returns its JSON answer. */
    public static JSONObject post(String path, String json) throws Exception {
        return new JSONObject(request("POST", path, json));
    }

    /** GETs a path of the stand-in and returns the body. */
    public static String get(String path) throws Exception {
        return request("GET", path, null);
    }

    private static String request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("backend.url") + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The last code the stand-in would have sent by SMS or e-mail to this phone or address. */
    public static String code(String to) throws Exception {
        return new JSONObject(get("/stub/codes?to=" + to)).getString("code");
    }

    /** Runs the main looper, with its clock, for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds; fails after 15 s of real time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

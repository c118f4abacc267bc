package ru.norvilio.norvilio.order;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.OrderServer;

/**
 * Test helper: the orders server's replacement on a free loopback port, which the app reaches
 * through the norvilio.server and norvilio.photos settings, and the main looper run until the app
 * has its answers.
 */
public final class Host {
    public static OrderServer server = OrderServer.start(0, null);
    /** The lifecycle of the activity that start() launched last. */
    public static ActivityController<MainActivity> controller;

    static {
        System.setProperty("norvilio.server", server.url());
        System.setProperty("norvilio.photos", server.url());
    }

    private Host() {
    }

    public static MainActivity start() {
        try {
            Start.createProviders();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the action while nothing listens at the server's address; then a new server there. */
    public static void offline(Runnable action) {
        int port = URI.create(server.url()).getPort();
        server.stop();
        try {
            action.run();
        } finally {
            server = OrderServer.start(port, null);
        }
    }

    public static boolean shows(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /** Plays the people on the other side: POSTs JSON to the bot's or the seller's stand-in. */
    public static String post(String path, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

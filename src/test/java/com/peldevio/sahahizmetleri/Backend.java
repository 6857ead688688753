/*
 * Test support around an in-process FieldServer. start creates the server once on a free port from
 * the seed file and publishes its base URL in a system property. Later calls reset it, and first
 * take down any error gateway that errorPage put on the same port. idleUntil pumps the main looper
 * while network answers arrive. signIn, checkIn and fix drive the app the way a user and the GPS
 * would. The static fields persist between tests within one sandbox.
 */
package com.peldevio.sahahizmetleri;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.peldevio.sahahizmetleri.app.LoginActivity;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.LoginManager;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

import server.FieldServer;

/**
 * Test helper: the replacement server, started in-process once per Robolectric sandbox on a free
 * port, with Const.URL_BASE pointed at it; each test gets the seed's state back.
 */
public final class Backend {

    /**
     * A check that idleUntil polls; it may throw, and the throw ends the wait.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private static FieldServer server;
    private static HttpServer gateway;
    /**
     * The elapsed-realtime base for fix, in milliseconds. It only grows, so every fix is later
     * than the last.
     */
    private static long clock;

    private Backend() {
    }

    public static FieldServer start() throws Exception {
        if (server == null) {
            server = new FieldServer(Paths.get("stubs/server/seed.json"));
            // Port 0 lets the system pick a free port, which the property below then records.
            server.start(0);
            System.setProperty("sahahizmetleri.url_base", server.getBaseUrl());
        } else {
            if (gateway != null) {
                gateway.stop(0);
                gateway = null;
                // The gateway held the port, so the server is restarted on that same port and the
                // URL the app uses stays valid.
                server.start(server.getPort());
            }
            // Each start after the first brings the server back to the seed's state.
            server.reset();
        }
        return server;
    }

    /** Until the next start(), every request gets this status and plain body, as from a gateway. */
    public static void errorPage(final int code, String body) throws Exception {
        // The byte length, not the string length, is the value sent as Content-Length.
        final byte[] page = body.getBytes("UTF-8");
        // The real server stops first so the gateway can bind its port.
        server.stop();
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.getPort()), 0);
        gateway.createContext("/", ex -> {
            ex.sendResponseHeaders(code, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void idleUntil(Condition condition) throws Exception {
        // Ten seconds in all, checked once every 20 ms or so.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs whatever the network threads have posted to the main thread, so response
            // handlers run before the next check.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Signs in through the launcher screen, LoginActivity; returns the intent of the screen it opens. */
    public static Intent signIn(String email, String password) throws Exception {
        // setup takes the activity through create, start and resume, so its views are ready to
        // fill in.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        idleUntil(new Condition() {
            public boolean holds() {
                // LoginActivity finishes once a successful login moves on, which is the sign that
                // the answer was handled.
                return login.isFinishing();
            }
        });
        // Returns null if the login screen finished without starting another activity.
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    /** Checks in as CheckInActivity does on the server's yes: the task's JSON becomes the visit. */
    public static void checkIn(long taskId) throws Exception {
        if (!LoginManager.isLoggedIn()) {
            // Signs in first only when needed, so tests that are already signed in keep their
            // session.
            signIn("teknisyen1@example.com", "sifre123");
        }
        JSONObject task = server.getTask(taskId);
        // These two fields are removed, so the stored visit JSON matches what CheckInActivity
        // keeps.
        task.remove("assigned_to");
        task.remove("vfmodem");
        String json = task.toString();
        // false from checkInToMeeting means an earlier check-in is still active.
        if (!CheckInManager.checkInToMeeting(Meeting.fromJSONString(json), json)) {
            throw new AssertionError("already checked in");
        }
    }

    /** A GPS fix as the device gives it, each one later than the one before. */
    public static void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // Each fix moves the clock on by 200 s. The first fix reads 200000 ms, which is
        // 200000000000 ns of elapsed realtime.
        clock += 200000L;
        location.setElapsedRealtimeNanos(clock * 1000000L);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is delivered through the shadow LocationManager to the app's registered
        // listeners.
        Shadows.shadowOf(manager).simulateLocation(location);
    }

    /**
     * The device's media scanner, which Android asks about a camera's file: output (target SDK 22);
     * it answers with the same file: uri. Register with Robolectric.setupContentProvider.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call with the same path wrapped as a file URI in EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * The remaining provider methods do nothing; only call is used.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}

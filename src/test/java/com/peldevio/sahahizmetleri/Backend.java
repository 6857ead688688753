package com.peldevio.sahahizmetleri;

import android.content.Intent;
import android.widget.EditText;

import com.peldevio.sahahizmetleri.app.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

import server.FieldServer;

/**
 * Test helper: the replacement server, started in-process once per Robolectric sandbox on a free
 * port, with Const.URL_BASE pointed at it; each test gets the seed's state back.
 */
public final class Backend {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static FieldServer server;

    private Backend() {
    }

    public static FieldServer start() throws Exception {
        if (server == null) {
            server = new FieldServer(Paths.get("stubs/server/seed.json"));
            server.start(0);
            System.setProperty("sahahizmetleri.url_base", server.getBaseUrl());
        } else {
            server.reset();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Signs in through the launcher screen, LoginActivity; returns the intent of the screen it opens. */
    public static Intent signIn(String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        idleUntil(new Condition() {
            public boolean holds() {
                return login.isFinishing();
            }
        });
        return Shadows.shadowOf(login).getNextStartedActivity();
    }
}

/*
 * Checks that every sign-out path clears LoginManager and opens LoginActivity. The first test
 * signs in, passes the daily photo step to reach ConfirmActivity, and shows that its access token
 * is accepted by check_approval before sign-out and refused with 401 afterwards, so the sign-out
 * also happens at the server. The second opens three screens from ProfileActivity's buttons and
 * signs out from each screen's menu. assertSignedOut reads and consumes the next started intent,
 * so it must run after the sign-out has started LoginActivity.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.peldevio.sahahizmetleri.app.ConfirmActivity;
import com.peldevio.sahahizmetleri.app.LoginActivity;
import com.peldevio.sahahizmetleri.app.ProfileActivity;
import com.peldevio.sahahizmetleri.app.SettingsActivity;
import com.peldevio.sahahizmetleri.app.ShowCompletedMeetingsActivity;
import com.peldevio.sahahizmetleri.app.ShowMeetingsActivity;
import com.peldevio.sahahizmetleri.singleton.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.FieldServer;

/**
 * Sign out from the menus of ConfirmActivity, SettingsActivity, ShowMeetingsActivity and
 * ShowCompletedMeetingsActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignOutTest {

    private FieldServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @Test
    public void confirmScreenSignsOutAtTheServerThenLocally() throws Exception {
        // DailyPhotoTest.takePhoto takes the sign-in's next intent through the photo step and
        // returns the intent that ConfirmActivity is built with.
        Intent next = DailyPhotoTest.takePhoto(Backend.signIn("teknisyen1@example.com", "sifre123"));
        final ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, next).setup().get();
        String token = LoginManager.getAccessToken();
        // Baseline: the fresh token passes check_approval before the sign-out.
        assertEquals(200, checkApproval(token));

        Shadows.shadowOf(confirm).clickMenuItem(R.id.action_logout);
        // Signing out from this screen waits on a server round trip, so the test idles until the
        // screen finishes instead of checking at once.
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return confirm.isFinishing();
            }
        });
        assertSignedOut(confirm);
        // The same token is refused afterwards, so the server no longer honours it.
        assertEquals(401, checkApproval(token));
    }

    @Test
    public void settingsAndTaskScreensSignOut() throws Exception {
        // The three arrays run in parallel: index i gives the screen, the profile button that
        // opens it and the menu item id clicked on it.
        Class<?>[] screens = {SettingsActivity.class, ShowMeetingsActivity.class, ShowCompletedMeetingsActivity.class};
        int[] buttons = {R.id.buttonSettings, R.id.buttonTasks, R.id.buttonCompletedTasks};
        int[] items = {R.id.action_logout, 90005, 90005};
        // login opens in a new task in place of the old one, so Back leads to no signed-in screen
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        for (int i = 0; i < screens.length; i++) {
            // Each round signs in again, because the previous round left the user signed out.
            Intent next = Backend.signIn("teknisyen2@example.com", "sifre456");
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
            profile.findViewById(buttons[i]).performClick();
            Intent opened = Shadows.shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], opened).setup().get();

            Shadows.shadowOf(screen).clickMenuItem(items[i]);
            // Unlike the confirm screen, these screens are already finishing right after the menu
            // click, with no wait.
            assertTrue(screen.isFinishing());
            // Masking with newTask compares only the two task flags, so other flags on the intent
            // don't affect the check.
            assertEquals(newTask, Shadows.shadowOf(screen).peekNextStartedActivity().getFlags() & newTask);
            assertSignedOut(screen);
        }
    }

    private static void assertSignedOut(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each sign-out is checked once.
        Intent login = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(LoginManager.isLoggedIn());
    }

    /** Asks the server check_approval with the token, as the app does; returns the HTTP status. */
    private int checkApproval(String token) throws Exception {
        // The URL comes from the server's own base URL, and the token is posted as a form body, as
        // the app sends it.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "check_approval").openConnection();
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(("access_token=" + token).getBytes("UTF-8"));
        out.close();
        // getResponseCode returns 401 as a number instead of throwing, so a refused token is
        // reported here.
        int code = http.getResponseCode();
        http.disconnect();
        return code;
    }
}

/*
 * Drives the login screen under Robolectric against the FieldServer from Backend.start and checks
 * what each sign-in attempt leads to. An approved user reaches ProfileActivity, LoginManager
 * reports a sign-in, and the device's brand and model are stored on the server's user record. A
 * malformed email or short password marks only that field and sends nothing. A wrong password, a
 * stopped server or a non-JSON error page all leave the user signed out on the login screen. The
 * type helper builds LoginActivity and presses its button, then awaitMessage or Backend.idleUntil
 * waits for the asynchronous reply before anything is asserted.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.peldevio.sahahizmetleri.app.LoginActivity;
import com.peldevio.sahahizmetleri.app.ProfileActivity;
import com.peldevio.sahahizmetleri.singleton.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import server.FieldServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set in setUp from Backend.start; tests read its user records, and one test stops and
     * restarts it.
     */
    private FieldServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @Test
    public void approvedUserSignsInToProfile() throws Exception {
        // Backend.signIn returns the intent the login screen started next, and its component shows
        // where a successful sign-in leads.
        Intent next = Backend.signIn("teknisyen2@example.com", "sifre456");
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginManager.isLoggedIn());
        JSONObject user = server.getUser("teknisyen2@example.com");
        // The sign-in request must have carried the device's Build values, because the server's
        // user record holds them under brand and model.
        assertEquals(android.os.Build.MANUFACTURER, user.getString("brand"));
        assertEquals(android.os.Build.MODEL, user.getString("model"));
    }

    @Test
    public void malformedEmailOrShortPasswordShowsTheFieldErrorAndSendsNothing() throws Exception {
        // The email has no @ sign, so only the email field carries invalid_email while the
        // eight-character password passes.
        LoginActivity login = type("teknisyen1example.com", "sifre123");
        assertEquals(login.getString(R.string.invalid_email), email(login).getError().toString());
        assertNull(password(login).getError());

        // A five-character password with a valid email moves the error to the password field
        // alone.
        login = type("teknisyen1@example.com", "sifre");
        assertNull(email(login).getError());
        assertEquals(login.getString(R.string.invalid_password), password(login).getError().toString());

        // Neither attempt reached the server: no alert dialog exists, and the user record lacks
        // the brand a sign-in would have stored.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(server.getUser("teknisyen1@example.com").has("brand"));
        assertFalse(LoginManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordSaysWrongEmailOrPassword() throws Exception {
        // The server refuses the password, and its answer must appear as the
        // wrong_email_or_password message in a dialog.
        LoginActivity login = type("teknisyen1@example.com", "yanlis123");
        assertEquals(login.getString(R.string.wrong_email_or_password), awaitMessage());
        assertFalse(LoginManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    /** The server is stopped for this test and started again on the same port (Const.URL_BASE is read once). */
    @Test
    public void noServerSaysCheckConnection() throws Exception {
        // With the server stopped the connection fails. The finally block restarts it on the same
        // port, so the base URL the app already read still reaches it for later tests.
        server.stop();
        try {
            LoginActivity login = type("teknisyen1@example.com", "sifre123");
            assertEquals(login.getString(R.string.please_check_connection), awaitMessage());
            assertFalse(LoginManager.isLoggedIn());
        } finally {
            server.start(server.getPort());
        }
    }

    /** An error status whose body is not JSON (a proxy's page) closes the progress dialog too. */
    @Test
    public void errorPageClosesTheProgressDialog() throws Exception {
        // The next response is a 502 with an HTML body, so reading it as JSON fails, and the test
        // passes only if that failure path still dismisses the progress dialog.
        Backend.errorPage(502, "<html><body><h1>502 Bad Gateway</h1></body></html>");
        LoginActivity login = type("teknisyen1@example.com", "sifre123");
        // Read right after the click, this is the progress dialog the login request opened.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return !progress.isShowing();
            }
        });
        assertFalse(LoginManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    /** Types into the launcher screen and taps the login button. */
    private static LoginActivity type(String email, String password) {
        // setup() runs create, start and resume, so the layout's views exist before any text is
        // typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email(login).setText(email);
        password(login).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    private static EditText email(LoginActivity login) {
        return (EditText) login.findViewById(R.id.editEmail);
    }

    private static EditText password(LoginActivity login) {
        return (EditText) login.findViewById(R.id.editPassword);
    }

    /** Waits for the message dialog that follows the progress dialog; returns its text. */
    private static String awaitMessage() throws Exception {
        // ProgressDialog is itself an AlertDialog, so it is excluded; the wait ends only when a
        // different alert dialog is the latest one and is showing.
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
            }
        });
        // The message comes from the shadow because AlertDialog offers no getter for its text.
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}

/*
 * Drives the daily-photo flow against a FieldServer started by Backend: sign in, play the camera
 * on WelcomeActivity, open ConfirmActivity with the intent it produces, tap Send, and check both
 * the server's records and the button's text. sendPhoto and takePhoto build that state for each
 * case. The cases then change approval on the server, or replace the server on its own port with
 * an error-page HttpServer through serveErrorPages. restoreServer puts the real server back, and
 * tearDown calls it so that a proxy left running by one case is stopped and FieldServer restarted.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.peldevio.sahahizmetleri.app.ConfirmActivity;
import com.peldevio.sahahizmetleri.app.ProfileActivity;
import com.peldevio.sahahizmetleri.app.WelcomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.FieldServer;

/** The daily photo: WelcomeActivity takes it, ConfirmActivity sends it and waits for the centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyPhotoTest {

    /**
     * The unapproved user who signs in with "sifre123" in every case; sendPhoto checks that its
     * user_status is still 0 while the centre is being asked.
     */
    private static final String EMAIL = "teknisyen1@example.com";

    private FieldServer server;
    /**
     * Set by sendPhoto so a case can drive the ConfirmActivity lifecycle itself, as
     * leftScreenStopsAskingTheCentre does with pause, stop and destroy.
     */
    private ActivityController<ConfirmActivity> screen;
    /**
     * Non-null only while an error-page server holds the real server's port; restoreServer uses
     * this to decide whether FieldServer must be restarted.
     */
    private HttpServer proxy;
    /**
     * Counts error responses only, not the 200 upload answer; atomic because the HttpServer
     * handler runs on its own thread while the test reads the count on the main thread.
     */
    private final AtomicInteger pagesServed = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        restoreServer();
    }

    @Test
    public void photoIsSentAndApprovalOpensProfile() throws Exception {
        final ConfirmActivity confirm = sendPhoto();

        // The first and only upload on record; its url must equal the user's stored daily_photo,
        // which ties the approval request to this uploaded file.
        JSONObject upload = server.getPhotoUploads().getJSONObject(0);
        assertEquals("daily_photos", upload.getString("folder"));
        assertTrue(upload.getInt("size") > 0);
        assertEquals(upload.getString("url"), server.getUser(EMAIL).getString("daily_photo"));

        // While waiting, buttonWarn is shown; one tap must raise the user's warnings to 1 on the
        // server and show the center_warned toast.
        Button warn = (Button) confirm.findViewById(R.id.buttonWarn);
        assertEquals(View.VISIBLE, warn.getVisibility());
        warn.performClick();
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() throws Exception {
                return server.getUser(EMAIL).optInt("warnings") == 1
                        && confirm.getString(R.string.center_warned).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        server.setApproval(EMAIL, true);
        // Four seconds of looper time plus real sleep let the status check run and its network
        // answer arrive, yet the screen must still be open; it finishes only after more looper
        // time passes.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isFinishing());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return confirm.isFinishing();
            }
        });
        // The screen that finishes must have started ProfileActivity.
        assertEquals(ProfileActivity.class.getName(),
                Shadows.shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPhotoSaysSoAndGoesBackForANewOne() throws Exception {
        final ConfirmActivity confirm = sendPhoto();
        final Button button = (Button) confirm.findViewById(R.id.buttonConfirm);

        server.setApproval(EMAIL, false);
        // Five seconds of looper time let the scheduled check run and see the denial.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return confirm.getString(R.string.denied).equals(button.getText().toString());
            }
        });
        // After a denial the button is enabled again with the denied text, and tapping it goes
        // back to WelcomeActivity.
        assertTrue(button.isEnabled());

        button.performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                Shadows.shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // Still one upload, so going back after a denial sends nothing new.
        assertEquals(1, server.getPhotoUploads().length());
    }

    @Test
    public void photoGoneBeforeSendingGivesTheButtonBack() throws Exception {
        Intent next = takePhoto(Backend.signIn(EMAIL, "sifre123"));
        // Built directly rather than through sendPhoto so the photo file can be removed before
        // Send is tapped.
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, next).setup().get();
        // photo_uri holds a file URI; deleting the file makes the send fail before anything
        // reaches the server.
        assertTrue(new File(Uri.parse(next.getStringExtra("photo_uri")).getPath()).delete());
        final Button button = (Button) confirm.findViewById(R.id.buttonConfirm);
        button.performClick();
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return button.isEnabled();
            }
        });
        // The failure restores the button's original send_to_confirmation text, and the server
        // records no upload.
        assertEquals(confirm.getString(R.string.send_to_confirmation), button.getText().toString());
        assertEquals(0, server.getPhotoUploads().length());
    }

    @Test
    public void leftScreenStopsAskingTheCentre() throws Exception {
        sendPhoto();
        // Destroying the screen must stop the checks: with the proxy counting every request, six
        // looper seconds and half a real second must pass without one.
        screen.pause().stop().destroy();
        serveErrorPages(false);   // counts any request still sent
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(0, pagesServed.get());
    }

    /** A proxy's HTML error page in place of the server's answer: the user sends again, and the check goes on. */
    @Test
    public void errorPagesLetTheUserSendAgainAndTheCheckGoesOn() throws Exception {
        final ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class,
                takePhoto(Backend.signIn(EMAIL, "sifre123"))).setup().get();
        final Button button = (Button) confirm.findViewById(R.id.buttonConfirm);
        // On the first pass every request gets a 502 page; on the second the upload is answered
        // with a URL and only the request sending that URL gets a 502. Each pass waits for the
        // button to come back enabled.
        for (boolean uploadOk : new boolean[] {false, true}) {   // the upload fails; then sending its URL fails
            serveErrorPages(uploadOk);
            button.performClick();
            Backend.idleUntil(button::isEnabled);
            restoreServer();
        }
        // The third tap goes to the real server and reaches the waiting state.
        button.performClick();
        Backend.idleUntil(() -> confirm.getString(R.string.waiting_for_the_center).equals(button.getText().toString()));

        serveErrorPages(false);
        // Each evaluation advances the looper by a second; three 502 answers show that the check
        // keeps asking after HTML error pages.
        Backend.idleUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return pagesServed.get() == 3;
        });
        restoreServer();
        // With the real server back, approval still finishes the screen.
        server.setApproval(EMAIL, true);
        Backend.idleUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return confirm.isFinishing();
        });
    }

    /** Stops the server and answers on its port with an error page (the upload with a URL when uploadOk). */
    private void serveErrorPages(final boolean uploadOk) throws IOException {
        server.stop();
        // Binds to the real server's port after stopping it, so the app reaches the proxy without
        // changing its address; a backlog of 0 means the system default.
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.getPort()), 0);
        proxy.createContext("/", ex -> {
            // The request body is read in full before the answer is written.
            ex.getRequestBody().readAllBytes();
            // Success goes only to the path ending in "/send_user_photo", and only when uploadOk
            // is set.
            boolean ok = uploadOk && ex.getRequestURI().getPath().endsWith("/send_user_photo");
            byte[] body = (ok ? "{\"url\":\"http://127.0.0.1/1.jpg\"}" : "<html><body>502 Bad Gateway</body></html>").getBytes("UTF-8");
            ex.sendResponseHeaders(ok ? 200 : 502, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The count rises after the exchange is closed, so a waiting test sees only answers
            // that were fully sent.
            if (!ok)
                pagesServed.incrementAndGet();
        });
        proxy.start();
    }

    private void restoreServer() throws IOException {
        if (proxy != null) {
            proxy.stop(0);
            proxy = null;
            // Restarts on the same port so the address the app already uses stays valid.
            server.start(server.getPort());
        }
    }

    /** Signs in the unapproved user, takes the photo, taps Send and waits until the centre is asked. */
    private ConfirmActivity sendPhoto() throws Exception {
        Intent welcome = Backend.signIn(EMAIL, "sifre123");
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Intent next = takePhoto(welcome);
        assertEquals(ConfirmActivity.class.getName(), next.getComponent().getClassName());

        screen = Robolectric.buildActivity(ConfirmActivity.class, next).setup();
        final ConfirmActivity confirm = screen.get();
        ImageView photo = (ImageView) confirm.findViewById(R.id.imagePhoto);
        assertNotNull(photo.getDrawable());
        // An intrinsic width of 8 matches the 8x8 JPEG written by takePhoto, so the screen shows
        // the captured file.
        assertEquals(8, photo.getDrawable().getIntrinsicWidth());

        final Button button = (Button) confirm.findViewById(R.id.buttonConfirm);
        button.performClick();
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return confirm.getString(R.string.waiting_for_the_center).equals(button.getText().toString());
            }
        });
        assertFalse(button.isEnabled());
        // While waiting, the button is disabled and the user is still unapproved (user_status 0).
        assertEquals(0, server.getUser(EMAIL).getInt("user_status"));
        return confirm;
    }

    /**
     * Taps "take photo" on WelcomeActivity, plays the camera (writes an 8x8 JPEG where the intent
     * asks and answers RESULT_OK) and returns the intent of the screen WelcomeActivity opens.
     */
    static Intent takePhoto(Intent welcomeIntent) throws Exception {
        // Registers Backend.MediaScanner under the MediaStore authority before WelcomeActivity is
        // set up, so the screen's MediaStore calls resolve to it.
        Robolectric.setupContentProvider(Backend.MediaScanner.class, MediaStore.AUTHORITY);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.buttonTakePhoto).performClick();
        Intent camera = Shadows.shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The photo goes where EXTRA_OUTPUT points; mkdirs creates the parent directory, which may
        // not exist yet.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // The result carries no data intent, so the file written at EXTRA_OUTPUT is the only
        // source of the photo.
        Shadows.shadowOf(welcome).receiveResult(camera, Activity.RESULT_OK, null);
        // The screen WelcomeActivity starts in answer to the result; sendPhoto asserts that it is
        // ConfirmActivity.
        return Shadows.shadowOf(welcome).getNextStartedActivity();
    }
}

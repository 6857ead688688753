/*
 * Follows a location fix from BackgroundLocationService, through the receiver that filters it, to
 * SendLocationService, which posts it to FieldServer and stores it in Prefs as last_lat and
 * last_lng. The tests build the location service by hand, feed fixes through Backend.fix, and
 * watch which services the application starts. Started-service intents form a queue on the shadow
 * application: clearStartedServices empties it, and nextSend reads the intent a fix caused.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.peldevio.sahahizmetleri.location.BackgroundLocationService;
import com.peldevio.sahahizmetleri.location.SendLocationService;
import com.peldevio.sahahizmetleri.singleton.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.FieldServer;

/** Background tracking: TetApp's location service, LocationReceiver's filter, SendLocationService. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    private static final String EMAIL = "teknisyen2@example.com";
    private FieldServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        Backend.signIn(EMAIL, "sifre456");
    }

    @Test
    public void fixesFarEnoughAndAccurateEnoughAreSentAndStored() throws Exception {
        Intent started = null;
        // Keeps the last matching intent among all the services the application has started.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(BackgroundLocationService.class.getName())) {
                started = intent;
            }
        }
        assertNotNull("TetApp starts the location service", started);
        Robolectric.buildService(BackgroundLocationService.class, started).create().startCommand(0, 1);
        // Drops the start-up intents so nextSend sees only what the fixes start.
        clearStartedServices();

        // With nothing sent yet, an accurate fix (20 m) is sent.
        Backend.fix(41.0, 28.9, 20);
        sendAndWait();
        JSONObject last = server.getUser(EMAIL).getJSONObject("last_location");
        assertEquals(41.0, last.getDouble("latitude"), 1e-6);
        assertEquals(28.9, last.getDouble("longitude"), 1e-6);
        assertEquals(20, last.getDouble("accuracy"), 1e-6);
        assertEquals(41.0f, Prefs.getUserPrefs().getFloat("last_lat", 0), 1e-6);
        assertEquals(28.9f, Prefs.getUserPrefs().getFloat("last_lng", 0), 1e-6);

        // Rejected on accuracy alone: 200 m is too coarse even though the point is 0.01° of
        // latitude, about 1.1 km, away.
        Backend.fix(41.01, 28.9, 200); // 1.1 km away but not accurate enough
        assertNull(nextSend());
        Backend.fix(41.0005, 28.9, 10); // 55 m from the last one sent
        assertNull(nextSend());
        // Rejected fixes leave the stored last location untouched.
        assertEquals(41.0f, Prefs.getUserPrefs().getFloat("last_lat", 0), 1e-6);

        // 0.002° of latitude is about 222 m at 111 km per degree, so the distance limit lies
        // between 55 and 222 m from the last fix sent.
        Backend.fix(41.002, 28.9, 10); // 220 m
        sendAndWait();
        assertEquals(41.002, server.getUser(EMAIL).getJSONObject("last_location").getDouble("latitude"), 1e-6);
        assertEquals(41.002f, Prefs.getUserPrefs().getFloat("last_lat", 0), 1e-6);
    }

    @Test
    public void startAfterTheClientDisconnectedConnectsAgain() throws Exception {
        BackgroundLocationService service = Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1).get();
        // After a disconnect, a new onStartCommand with a null intent must connect again so the
        // next fix still reaches SendLocationService.
        service.onDisconnected(); // Play services dropped the connection
        service.onStartCommand(null, 0, 2);
        clearStartedServices();
        Backend.fix(41.0, 28.9, 20);
        assertEquals(SendLocationService.class.getName(), nextSend().getComponent().getClassName());
    }

    private void clearStartedServices() {
        // Each call removes one intent; the loop stops once the queue is empty.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop
        }
    }

    private Intent nextSend() {
        // Idling the main looper lets the fix's delivery run before the queue is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    /** Runs SendLocationService on the intent LocationReceiver started, until the fix is stored. */
    private void sendAndWait() throws Exception {
        Intent send = nextSend();
        assertEquals(SendLocationService.class.getName(), send.getComponent().getClassName());
        final Location location = send.getParcelableExtra("com.peldevio.sahahizmetleri.extra.LOCATION_TO_SEND");
        Robolectric.buildService(SendLocationService.class, send).create().startCommand(0, 1);
        // Compares as float because Prefs stores the latitude as a float.
        Backend.idleUntil(() -> Prefs.getUserPrefs().getFloat("last_lat", 0) == (float) location.getLatitude());
    }
}

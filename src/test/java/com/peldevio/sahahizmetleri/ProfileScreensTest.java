/*
 * Tests the screens reached from ProfileActivity after signing in against a local FieldServer:
 * today's tasks and completed tasks with their map, messages, documents and settings. Most tests
 * reach a screen through open, which signs in, builds the profile screen from the returned intent,
 * clicks a button and builds the screen it starts. Lists fill asynchronously, so tests wait with
 * Backend.idleUntil until a new adapter is set, then read rows built straight from that adapter.
 * setUp moves the default time zone so the local hour is 13 and tearDown restores it, because the
 * block a list opens on depends on the local hour.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.peldevio.sahahizmetleri.app.BarcodeActivityVodafoneAriza;
import com.peldevio.sahahizmetleri.app.CheckInActivity;
import com.peldevio.sahahizmetleri.app.DocumentActivity;
import com.peldevio.sahahizmetleri.app.DocumentationListActivity;
import com.peldevio.sahahizmetleri.app.MessagesActivity;
import com.peldevio.sahahizmetleri.app.ModemActivityVodafone;
import com.peldevio.sahahizmetleri.app.PhotoGalleryActivity;
import com.peldevio.sahahizmetleri.app.ProfileActivity;
import com.peldevio.sahahizmetleri.app.SettingsActivity;
import com.peldevio.sahahizmetleri.app.ShowCompletedMeetingsActivity;
import com.peldevio.sahahizmetleri.app.ShowMeetingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import java.util.Calendar;
import java.util.TimeZone;

import server.FieldServer;

/**
 * The screens ProfileActivity opens: today's and completed tasks, messages, documents, settings.
 * The default time zone is set so that the local hour is 13 (the 12.00 block of both task lists).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private static final String EMAIL = "teknisyen2@example.com";
    private static final String PASSWORD = "sifre456";

    private FieldServer server;
    /**
     * The default time zone is JVM-wide, so the original is kept here and put back in tearDown;
     * otherwise the shifted zone would carry into later tests.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        savedZone = TimeZone.getDefault();
        // The offset makes the local hour 13: at UTC hour 10 it is 3, giving "GMT+03:00"; at UTC
        // hour 22 it is -9, giving "GMT-09:00", since %+03d always writes a sign and two digits.
        int offset = 13 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void todaysTasksByBlockOnListAndMap() throws Exception {
        ShowMeetingsActivity screen = open(EMAIL, PASSWORD, R.id.buttonTasks, ShowMeetingsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listMeetings);
        GoogleMap map = mapOf(screen);
        waitForList(list, null);

        // 13:xx: the 12.00-14.59 block holds task 118 (14:00)
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("VFNet Arıza - Teknik destek", text(row, R.id.textTopLeft));
        assertEquals("Bağcılar, İstanbul", text(row, R.id.textTopRight));
        assertEquals("CAS-004118 - Murat Tekin", text(row, R.id.textBottomLeft));
        assertEquals("Modem sık sık yeniden başlıyor.", text(row, R.id.textNotes));
        assertEquals(1, map.getMarkers().size());
        assertEquals(41.039, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("14:00", map.getMarkers().get(0).getTitle());

        // A location fix widens the camera bounds to hold both the fix and the task's marker:
        // southwest takes the smaller latitude and longitude (40.95, 28.8567) and northeast the
        // larger (41.039, 29.1).
        simulateFix(screen, 40.95, 29.1);
        LatLngBounds bounds = map.getCameraBounds();
        assertEquals(40.95, bounds.southwest.latitude, 1e-9);
        assertEquals(28.8567, bounds.southwest.longitude, 1e-9);
        assertEquals(41.039, bounds.northeast.latitude, 1e-9);
        assertEquals(29.1, bounds.northeast.longitude, 1e-9);

        // The current adapter is kept so waitForList waits for the one the next fetch sets, not
        // the one already shown.
        Adapter before = list.getAdapter();
        screen.findViewById(R.id.button1).performClick();
        waitForList(list, before);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("CAS-004117 - Oya Güneş", text(row(list, 1), R.id.textBottomLeft));
        assertEquals("10:00", map.getMarkers().get(0).getTitle());

        before = list.getAdapter();
        screen.findViewById(R.id.button4).performClick();
        waitForList(list, before);
        // This block holds two tasks, giving three rows and two markers.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, map.getMarkers().size());

        // Show centres the map on that row's task at zoom 16.
        row(list, 2).findViewById(R.id.buttonShow).performClick();
        assertEquals(41.039, map.getCameraTarget().latitude, 1e-9);
        assertEquals(28.8567, map.getCameraTarget().longitude, 1e-9);
        assertEquals(16f, map.getCameraZoom(), 0f);

        // Start sends the task to CheckInActivity as the "meeting" parcel and closes the list
        // screen.
        row(list, 2).findViewById(R.id.buttonStart).performClick();
        Intent checkIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(118, ((Meeting) checkIn.getParcelableExtra("meeting")).getId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void completedTasksByBlockWithoutStart() throws Exception {
        ShowCompletedMeetingsActivity screen = open(EMAIL, PASSWORD, R.id.buttonCompletedTasks,
                ShowCompletedMeetingsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listMeetings);
        GoogleMap map = mapOf(screen);
        waitForList(list, null);

        // 13:xx: the 12.00-15.59 block holds completed task 401 (12:45)
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("CAS-004401 - Sevgi Yalçın", text(row, R.id.textBottomLeft));
        // Completed tasks have no Start button; the row hides it.
        assertEquals(View.GONE, row.findViewById(R.id.buttonStart).getVisibility());
        assertEquals("12:45", map.getMarkers().get(0).getTitle());
        row.findViewById(R.id.buttonShow).performClick();
        assertEquals(40.8163, map.getCameraTarget().latitude, 1e-9);

        Adapter before = list.getAdapter();
        screen.findViewById(R.id.button3).performClick();
        waitForList(list, before);
        assertEquals("CAS-004402 - Orhan Bulut", text(row(list, 1), R.id.textBottomLeft));

        before = list.getAdapter();
        screen.findViewById(R.id.button4).performClick();
        waitForList(list, before);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, map.getMarkers().size());

        before = list.getAdapter();
        screen.findViewById(R.id.button1).performClick();
        waitForList(list, before);
        // A block without completed tasks keeps the single extra row, drops all markers and shows
        // the no-completed-tasks alert.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, map.getMarkers().size());
        assertEquals("Hiç tamamlanmış göreviniz yok!", alertTitle());
    }

    @Test
    public void blockWithoutTasksShowsNoTasksAlert() throws Exception {
        ShowMeetingsActivity screen = open(EMAIL, PASSWORD, R.id.buttonTasks, ShowMeetingsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listMeetings);
        waitForList(list, null);
        Adapter before = list.getAdapter();
        screen.findViewById(R.id.button3).performClick();
        waitForList(list, before);
        // A block with no tasks leaves only the extra row, no markers and the no-tasks alert.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, mapOf(screen).getMarkers().size());
        assertEquals("Hiç göreviniz yok!", alertTitle());
    }

    /** Without Google Play services the map is null: the lists still fill, Show only scrolls. */
    @Test
    public void taskListsWithoutAMap() throws Exception {
        // A static flag shared by all tests, so it is reset in finally even if an assertion fails,
        // and later tests get a map again.
        SupportMapFragment.servicesAvailable = false;
        try {
            int[] buttons = {R.id.buttonTasks, R.id.buttonCompletedTasks};
            Class<?>[] screens = {ShowMeetingsActivity.class, ShowCompletedMeetingsActivity.class};
            for (int i = 0; i < screens.length; i++) {
                @SuppressWarnings("unchecked")
                Activity screen = open(EMAIL, PASSWORD, buttons[i], (Class<Activity>) screens[i]);
                ListView list = (ListView) screen.findViewById(R.id.listMeetings);
                waitForList(list, null);
                assertEquals(2, list.getAdapter().getCount());
                // With no map, clicking Show must not throw.
                row(list, 1).findViewById(R.id.buttonShow).performClick();
            }
        } finally {
            SupportMapFragment.servicesAvailable = true;
        }
    }

    /** Back while loading closes the screen; the empty answer that follows shows no alert on it. */
    @Test
    public void backWhileLoadingLeavesNoAlert() throws Exception {
        // This account's answers are empty for all three screens, which is the case that would
        // show an alert.
        Backend.signIn("teknisyen3@example.com", "sifre789");
        Class<?>[] screens = {ShowMeetingsActivity.class, ShowCompletedMeetingsActivity.class, MessagesActivity.class};
        for (Class<?> screen : screens) {
            Activity opened;
            ProgressDialog progress;
            // Holding the server's lock keeps the answer back until the progress dialog has been
            // cancelled and the main looper has run.
            synchronized (server) { // the server answers only after Back (it waits for this lock)
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) screen;
                opened = Robolectric.buildActivity(type).setup().get();
                progress = (ProgressDialog) ShadowDialog.getLatestDialog();
                // Cancelling the progress dialog acts as Back, and idling the main looper lets the
                // screen handle it and finish.
                progress.cancel();
                ShadowLooper.idleMainLooper();
            }
            assertTrue(opened.isFinishing());
            final ListView list = (ListView) opened.findViewById(R.id.listMeetings);
            final View noMessage = opened.findViewById(R.id.textNoMessage);
            Backend.idleUntil(new Backend.Condition() {
                public boolean holds() {
                    // The messages screen has no listMeetings, so for it the late answer is seen
                    // as textNoMessage becoming visible; the list screens see it as an adapter
                    // being set.
                    return list != null ? list.getAdapter() != null : noMessage.getVisibility() == View.VISIBLE;
                }
            });
            // ProgressDialog is an AlertDialog, so while the latest alert is still the progress
            // dialog, no new alert was built for the empty answer.
            assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    /** An error status whose body is not JSON (a proxy's page) closes each list's progress dialog. */
    @Test
    public void errorPageClosesTheProgressDialogs() throws Exception {
        Backend.signIn(EMAIL, PASSWORD);
        // Every request now gets a 502 whose body is HTML, so each screen's JSON handling has to
        // fail.
        Backend.errorPage(502, "<html><body><h1>502 Bad Gateway</h1></body></html>");
        Class<?>[] screens = {ShowMeetingsActivity.class, ShowCompletedMeetingsActivity.class,
                MessagesActivity.class, DocumentationListActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity opened = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            final Dialog progress = ShadowDialog.getLatestDialog();
            // Passes once each screen has dismissed its progress dialog; the screen itself must
            // stay open.
            Backend.idleUntil(new Backend.Condition() {
                public boolean holds() {
                    return !progress.isShowing();
                }
            });
            assertFalse(opened.isFinishing());
        }
    }

    @Test
    public void messagesAreTheTasksWithNotes() throws Exception {
        MessagesActivity screen = open(EMAIL, PASSWORD, R.id.buttonMessages, MessagesActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listMessages);
        waitForList(list, null);
        // One row for the one task that has notes; this list has no extra row, so the task is at
        // position 0.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CAS-004118 - Murat Tekin", text(row, R.id.textTop));
        assertEquals("Modem sık sık yeniden başlıyor.", text(row, R.id.textMessage));
        assertEquals(View.GONE, screen.findViewById(R.id.textNoMessage).getVisibility());
    }

    @Test
    public void noMessagesShowsTextNoMessage() throws Exception {
        final MessagesActivity screen = open("teknisyen3@example.com", "sifre789", R.id.buttonMessages,
                MessagesActivity.class);
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return screen.findViewById(R.id.textNoMessage).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, screen.findViewById(R.id.listMessages).getVisibility());
    }

    @Test
    public void documentsListOpensTheDocument() throws Exception {
        DocumentationListActivity screen = open(EMAIL, PASSWORD, R.id.buttonDocuments,
                DocumentationListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listDocuments);
        waitForList(list, null);
        // Three documents, with the title of the first read from row 0.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Modem Kurulum Kılavuzu", text(row, R.id.textTitle));

        // Clicking a row starts DocumentActivity, which is built from that intent.
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        DocumentActivity document = Robolectric.buildActivity(DocumentActivity.class, next).setup().get();
        assertEquals("Modem Kurulum Kılavuzu", text(document.getWindow().getDecorView(), R.id.textTitle));
        String content = text(document.getWindow().getDecorView(), R.id.textContent);
        assertTrue(content, content.startsWith("Modem kurulumu"));
        // The content starts with the document text and has no '<', so markup is not shown as
        // text.
        assertFalse(content, content.contains("<"));
    }

    @Test
    public void noDocumentsShowsTextNoDocument() throws Exception {
        // Documents are cleared before the screen fetches them, so the empty case is what loads.
        server.clearDocuments();
        final DocumentationListActivity screen = open(EMAIL, PASSWORD, R.id.buttonDocuments,
                DocumentationListActivity.class);
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return screen.findViewById(R.id.textNoDocument).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void tasksMenuAndStepMenuOpenDocuments() throws Exception {
        ShowMeetingsActivity screen = open(EMAIL, PASSWORD, R.id.buttonTasks, ShowMeetingsActivity.class);
        // clickMenuItem returns true only when the menu item was there and handled, and the same
        // item opens the documents list from the task list.
        assertTrue(shadowOf(screen).clickMenuItem(90004));
        assertEquals(DocumentationListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a step screen: start task 118, check in from a location fix, follow to the first step
        ListView list = (ListView) screen.findViewById(R.id.listMeetings);
        waitForList(list, null);
        row(list, 1).findViewById(R.id.buttonStart).performClick();
        final CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // A fix near task 118's location (41.039, 28.8567) comes before the check-in click.
        simulateFix(checkIn, 41.04, 28.86);
        checkIn.findViewById(R.id.buttonCheckIn).performClick();
        // Check-in ends asynchronously, so the looper idles until CheckInActivity is finishing
        // before its next screen is read.
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                return checkIn.isFinishing();
            }
        });
        ModemActivityVodafone modem = Robolectric.buildActivity(ModemActivityVodafone.class,
                shadowOf(checkIn).getNextStartedActivity()).setup().get();
        // Answering yes on the screen after check-in leads to the first step, which must offer the
        // same documents menu item.
        modem.findViewById(R.id.buttonYES).performClick();
        Intent stepIntent = shadowOf(modem).getNextStartedActivity();
        assertEquals(BarcodeActivityVodafoneAriza.class.getName(), stepIntent.getComponent().getClassName());
        Activity step = Robolectric.buildActivity(BarcodeActivityVodafoneAriza.class, stepIntent).setup().get();
        assertTrue(shadowOf(step).clickMenuItem(90004));
        assertEquals(DocumentationListActivity.class.getName(),
                shadowOf(step).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreStoredReadBackAndReset() throws Exception {
        SettingsActivity screen = open(EMAIL, PASSWORD, R.id.buttonSettings, SettingsActivity.class);
        ToggleButton monochrome = (ToggleButton) screen.findViewById(R.id.toggleMonochrome);
        SeekBar brightness = (SeekBar) screen.findViewById(R.id.seekBarBrightness);
        SeekBar contrast = (SeekBar) screen.findViewById(R.id.seekBarContrast);
        // Monochrome starts out on.
        assertTrue(monochrome.isChecked());

        // Turning monochrome off is stored at once and hides the brightness and contrast controls.
        monochrome.performClick();
        assertFalse(SettingsActivity.isMonochrome());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutBrightnessContrast).getVisibility());
        monochrome.performClick();
        brightness.setProgress(100);
        contrast.setProgress(5);
        assertTrue(SettingsActivity.isMonochrome());
        // Brightness is the progress minus 255: 100 - 255 = -155; contrast equals its progress, 5.
        assertEquals(-155f, SettingsActivity.getBrightness(false), 0f);
        assertEquals(5f, SettingsActivity.getContrast(), 0f);

        // A new gallery reads the stored settings, showing the values as floats and setting its
        // seek bars to the same progress.
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class).setup().get();
        assertEquals("-155.0", text(gallery.getWindow().getDecorView(), R.id.textBrightnessValue));
        assertEquals("5.0", text(gallery.getWindow().getDecorView(), R.id.textContrastValue));
        assertEquals(100, ((SeekBar) gallery.findViewById(R.id.seekBarBrightness)).getProgress());
        assertEquals(5, ((SeekBar) gallery.findViewById(R.id.seekBarContrast)).getProgress());

        // Monochrome is turned off first, so the reset is seen to turn it back on.
        monochrome.performClick();
        screen.findViewById(R.id.buttonResetSettings).performClick();
        assertTrue(monochrome.isChecked());
        assertTrue(SettingsActivity.isMonochrome());
        // The reset gives progress 61, which maps to 61 - 255 = -194, and contrast 2.
        assertEquals(-194f, SettingsActivity.getBrightness(false), 0f);
        assertEquals(2f, SettingsActivity.getContrast(), 0f);
        assertEquals(61, brightness.getProgress());
    }

    // ---- helpers ----

    /** Signs in, builds ProfileActivity from the intent it gets, taps the button, builds that screen. */
    private static <T extends Activity> T open(String email, String password, int buttonId, Class<T> screen)
            throws Exception {
        Intent profileIntent = Backend.signIn(email, password);
        // Signing in must answer with an intent for ProfileActivity, and the clicked button must
        // start the requested screen; each assertion stops the test at the step that went wrong.
        assertEquals(ProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        profile.findViewById(buttonId).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static GoogleMap mapOf(android.support.v4.app.FragmentActivity screen) {
        // Yields null when Google Play services are marked unavailable, as taskListsWithoutAMap
        // relies on.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Waits until the list gets an adapter other than before (each fetch sets a new one). */
    private static void waitForList(final ListView list, final Adapter before) throws Exception {
        Backend.idleUntil(new Backend.Condition() {
            public boolean holds() {
                // Needs both parts: with before null the first clause waits for any adapter, and
                // otherwise the second waits for a replacement.
                return list.getAdapter() != null && list.getAdapter() != before;
            }
        });
        assertNotSame(before, list.getAdapter());
    }

    private static void simulateFix(Activity screen, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current time; idling the main looper afterwards lets the screen's
        // location listener run before the caller reads the result.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(screen.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // A fresh row is built on each call, with no convertView, so rows can be read without the
        // list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must be showing, so an alert that was already dismissed doesn't pass.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getTitle().toString();
    }
}

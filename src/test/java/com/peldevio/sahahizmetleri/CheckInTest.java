/*
 * Tests CheckInActivity against a fresh FieldServer with a technician signed in. It covers the
 * task details and map route, the position sent at check-in, the handoff to the flow's first node
 * through ModemActivityVodafone, refusals, rescheduling, not-reached, InfoFragment with a bad
 * stored meeting, and the step options menu. A test opens CheckInActivity in one of two ways:
 * startFromRow goes through ShowMeetingsActivity's all-day list and row button, and open builds
 * the meeting from the server's task JSON. Backend.fix feeds location fixes, and Backend.idleUntil
 * waits for asynchronous work. CheckInManager, NodeManager and Prefs carry state from one screen
 * to the next within a test, so later asserts depend on earlier steps in the same method.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.peldevio.sahahizmetleri.app.BarcodeActivityFiber;
import com.peldevio.sahahizmetleri.app.BarcodeActivityVodafoneAriza;
import com.peldevio.sahahizmetleri.app.CheckInActivity;
import com.peldevio.sahahizmetleri.app.DocumentationListActivity;
import com.peldevio.sahahizmetleri.app.ModemActivityVodafone;
import com.peldevio.sahahizmetleri.app.ProfileActivity;
import com.peldevio.sahahizmetleri.app.ShowMeetingsActivity;
import com.peldevio.sahahizmetleri.app.TakePhotoActivity;
import com.peldevio.sahahizmetleri.fragment.InfoFragment;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.FieldServer;

/** Check-in at a customer from a row of the task list, and what CheckInActivity refuses. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * A new server is created in setUp for every test; the tests read it for check-ins, task
     * fields and status.
     */
    private FieldServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Every test runs as this account. The test comments treat task 101 as belonging to
        // another technician, so the server refuses its check-in.
        Backend.signIn("teknisyen2@example.com", "sifre456");
    }

    @Test
    public void checkInShowsTaskRoutesAndPassesOnToTheFirstStep() throws Exception {
        // Built from the row's start intent, so it receives the meeting exactly as the list passed
        // it.
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, startFromRow("CAS-004118")).setup().get();

        assertEquals("Murat Tekin - VFNet Arıza", text(checkIn, R.id.textTop));
        assertEquals("Bağcılar Mah. Örnek Sok. No:28, Bağcılar/İstanbul", text(checkIn, R.id.textAddress));
        assertEquals("Teknik destek", text(checkIn, R.id.textServiceType));
        assertEquals("VFNet Arıza", text(checkIn, R.id.textServiceName));
        assertEquals("Kampanya: 12 ay taahhütte ilk 3 ay ücretsiz", text(checkIn, R.id.textCampaignInfo));
        assertEquals("WPO-880118", text(checkIn, R.id.textWorkPartnerOrder));
        assertEquals("Modem sık sık yeniden başlıyor.", text(checkIn, R.id.textNotes));

        final GoogleMap map = ((SupportMapFragment) checkIn.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Before any fix, the map shows only the target marker.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(41.039, 28.8567), map.getMarkers().get(0).getPosition());
        assertEquals(checkIn.getString(R.string.target), map.getMarkers().get(0).getTitle());

        // The first fix draws the route from the fix to the task's position.
        Backend.fix(41.0, 28.8, 10);
        Backend.idleUntil(() -> map.getPolylines().size() == 1);
        assertEquals(new LatLng(41.0, 28.8), map.getPolylines().get(0).getPoints().get(0));
        assertEquals(new LatLng(41.039, 28.8567), map.getPolylines().get(0).getPoints().get(1));
        assertNotNull(map.getCameraBounds());
        Backend.fix(41.003, 28.8, 10); // about 330 m: the route stays
        Backend.fix(41.006, 28.8, 10); // 660 m from where it was drawn: redrawn
        // Only the 660 m move adds a second polyline, and it starts at the new fix. The 330 m move
        // before it added none.
        Backend.idleUntil(() -> map.getPolylines().size() == 2);
        assertEquals(new LatLng(41.006, 28.8), map.getPolylines().get(1).getPoints().get(0));

        // Check-in sends the latest fix (41.006), not the one the route was first drawn from.
        Intent modem = checkInAndWait(checkIn);
        JSONObject sent = server.getCheckin(118);
        assertEquals(41.006, sent.getDouble("latitude"), 1e-6);
        assertEquals(28.8, sent.getDouble("longitude"), 1e-6);
        assertTrue(CheckInManager.isCheckedIn());
        assertEquals(118, CheckInManager.getCurrentMeeting().getId());
        assertTrue(checkIn.isFinishing());
        // The handoff goes through ModemActivityVodafone with the flow's first node, 20008.
        assertEquals(ModemActivityVodafone.class.getName(), modem.getComponent().getClassName());
        assertEquals(20008, modem.getIntExtra("node_id", 0));

        // Node 20008 asks its question: yes opens that step, no the next one (before photos).
        ModemActivityVodafone ask = Robolectric.buildActivity(ModemActivityVodafone.class, modem).setup().get();
        // For node 20008 the screen stays open to ask its question.
        assertFalse(ask.isFinishing());
        ask.findViewById(R.id.buttonYES).performClick();
        Intent yes = shadowOf(ask).getNextStartedActivity();
        assertEquals(BarcodeActivityVodafoneAriza.class.getName(), yes.getComponent().getClassName());
        assertEquals(20008, yes.getIntExtra("node_id", 0));
        // Rebuilt because the first instance already started the yes screen.
        ask = Robolectric.buildActivity(ModemActivityVodafone.class, modem).setup().get();
        ask.findViewById(R.id.buttonNO).performClick();
        Intent no = shadowOf(ask).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), no.getComponent().getClassName());
        // Answering no goes on to node 10001, the before-installation photos.
        assertEquals(10001, no.getIntExtra("node_id", 0));
    }

    @Test
    public void checkInFromTheStoredPositionAndItsRefusals() throws Exception {
        // Neither a fix nor a stored position: nothing is sent.
        CheckInActivity checkIn = open(117);
        // With no fix and no stored last_lat/last_lng, pressing check-in shows location_is_null,
        // leaves the button enabled and sends nothing.
        checkIn.findViewById(R.id.buttonCheckIn).performClick();
        assertEquals(checkIn.getString(R.string.location_is_null), latestDialogMessage());
        assertTrue(checkIn.findViewById(R.id.buttonCheckIn).isEnabled());
        assertNull(server.getCheckin(117));

        // The server refuses (another technician's task): the button comes back with the dialog.
        Prefs.getUserPrefs().edit().putFloat("last_lat", 41.05f).putFloat("last_lng", 28.93f).apply();
        // The stored position set above lets the request reach the server, which refuses it.
        final CheckInActivity foreign = open(101);
        foreign.findViewById(R.id.buttonCheckIn).performClick();
        // The button is disabled while the request runs and comes back after the refusal.
        assertFalse(foreign.findViewById(R.id.buttonCheckIn).isEnabled());
        Backend.idleUntil(() -> foreign.findViewById(R.id.buttonCheckIn).isEnabled());
        assertEquals(foreign.getString(R.string.error_occured_in_server), latestDialogMessage());
        assertFalse(CheckInManager.isCheckedIn());

        // The stored position is sent; a flow whose first step is not 20008 goes straight to it.
        Intent modem = checkInAndWait(open(117));
        // The position was stored as floats, so it is compared with a loose tolerance of 1e-4.
        assertEquals(41.05, server.getCheckin(117).getDouble("latitude"), 1e-4);
        assertEquals(28.93, server.getCheckin(117).getDouble("longitude"), 1e-4);
        assertEquals(20003, modem.getIntExtra("node_id", 0));
        // For node 20003 ModemActivityVodafone asks nothing. It finishes at once and starts
        // BarcodeActivityFiber on the same node.
        ModemActivityVodafone pass = Robolectric.buildActivity(ModemActivityVodafone.class, modem).setup().get();
        assertTrue(pass.isFinishing());
        Intent first = shadowOf(pass).getNextStartedActivity();
        assertEquals(BarcodeActivityFiber.class.getName(), first.getComponent().getClassName());
        assertEquals(20003, first.getIntExtra("node_id", 0));

        // A second check-in is refused while the first one is kept.
        CheckInActivity second = open(118);
        // Task 118 is tried while the visit is still checked into 117.
        second.findViewById(R.id.buttonCheckIn).performClick();
        assertEquals(second.getString(R.string.you_have_already_checked_in), latestDialogMessage());
        assertNull(server.getCheckin(118));
        assertEquals(117, CheckInManager.getCurrentMeeting().getId());
    }

    @Test
    public void rescheduleMovesTheTaskAndRefusesPastAndFarDates() throws Exception {
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, startFromRow("CAS-004118")).setup().get();

        // A past day is refused with a toast.
        changeDate(checkIn, -1, R.id.radioSlot1);
        assertEquals("Geçmiş bir tarih seçemezsiniz.", ShadowToast.getTextOfLatestToast());
        // Twelve days ahead is more than the ten allowed, so it is refused and the task keeps no
        // date.
        changeDate(checkIn, 12, R.id.radioSlot1);
        assertEquals("En fazla 10 gün sonraya atayabilirsiniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.getTask(118).optString("date", null));

        // Ten days ahead with the third slot is accepted, and the slot becomes meeting_time
        // "15:00".
        String day = changeDate(checkIn, 10, R.id.radioSlot3);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        Backend.idleUntil(() -> shadowOf(checkIn).peekNextStartedActivity() != null);
        assertEquals(day, server.getTask(118).getString("date"));
        assertEquals("15:00", server.getTask(118).getString("meeting_time"));
        Intent full = shadowOf(checkIn).getNextStartedActivity();
        assertEquals(ShowMeetingsActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getBooleanExtra("full_list", false));

        // The full list shows the task on its new day and hour.
        ShowMeetingsActivity list = Robolectric.buildActivity(ShowMeetingsActivity.class, full).setup().get();
        // The row must appear in the all-day list after the move.
        View row = rowOf(allTasks(list), "CAS-004118");
        assertNotNull(row);
        assertEquals(day, server.getTask(118).getString("date"));
        // The marker at the task's position is titled with its new hour.
        assertEquals("15:00", markerAt(list, new LatLng(41.039, 28.8567)).getTitle());
    }

    @Test
    public void customerNotReachedLeavesTheList() throws Exception {
        final CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, startFromRow("CAS-004118")).setup().get();
        checkIn.findViewById(R.id.buttonNotReached).performClick();
        // The not-reached action runs only once its confirmation is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> shadowOf(checkIn).peekNextStartedActivity() != null);
        // The task leaves the all-day list while task 117 stays on it.
        assertEquals("not_reached", server.getTask(118).getString("status"));

        Intent full = shadowOf(checkIn).getNextStartedActivity();
        assertTrue(full.getBooleanExtra("full_list", false));
        ListView rows = allTasks(Robolectric.buildActivity(ShowMeetingsActivity.class, full).setup().get());
        assertNotNull(rowOf(rows, "CAS-004117"));
        assertNull(rowOf(rows, "CAS-004118"));
    }

    @Test
    public void notReachedAnsweredWithAnErrorPageClosesTheWaitDialog() throws Exception {
        CheckInActivity checkIn = open(118);
        // The next answer from the server becomes a 502 HTML page instead of JSON.
        Backend.errorPage(502, "<html><body>Bad Gateway</body></html>");
        checkIn.findViewById(R.id.buttonNotReached).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the wait dialog has been shown before the test looks for it.
        ShadowLooper.idleMainLooper();
        // reduce keeps the last ProgressDialog shown, and get() fails if none was shown.
        final Dialog wait = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        Backend.idleUntil(() -> !wait.isShowing());
        // The error message carries the status code after a space, as in "… 502".
        assertEquals(checkIn.getString(R.string.error_occured_in_server) + " 502", latestDialogMessage());
    }

    @Test
    public void infoOnAnotherScreenWithoutAUsableStoredMeetingStaysEmpty() throws Exception {
        // Tries both no stored meeting (null) and a truncated JSON string; either way textTop
        // stays empty.
        for (String stored : new String[] {null, "{\"id\":118,"}) {
            // commit writes synchronously, so the fragment reads the new value.
            Prefs.getUserPrefs().edit().putString("checked_meeting_json", stored).commit();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // commitNow attaches the fragment before the assert, with no looper run needed.
            host.getFragmentManager().beginTransaction().add(android.R.id.content, new InfoFragment()).commitNow();
            assertEquals("", text(host, R.id.textTop));
        }
    }

    @Test
    public void stepMenu() throws Exception {
        // A stored position lets check-in go ahead without any fix.
        Prefs.getUserPrefs().edit().putFloat("last_lat", 41.04f).putFloat("last_lng", 28.85f).apply();
        ModemActivityVodafone ask = Robolectric.buildActivity(ModemActivityVodafone.class, checkInAndWait(open(118))).setup().get();
        // Answering no leaves node 20008 not done and moves on to the photos node.
        ask.findViewById(R.id.buttonNO).performClick();
        Activity photos = Robolectric.buildActivity(TakePhotoActivity.class, shadowOf(ask).getNextStartedActivity()).setup().get();

        // An earlier step not yet done (20008, answered "no") opens that step.
        Menu menu = menuOf(photos);
        // These ids must be in the menu, including the earlier step 20008.
        for (int id : new int[] {NodeManager.MAIN_MENU, NodeManager.UPDATE_LOCATION, NodeManager.DOCUMENTATION,
                NodeManager.CANCEL_CHECK_IN, 20008}) {
            assertNotNull(menu.findItem(id));
        }
        // The current node, 10001, is not offered in the menu.
        assertNull(menu.findItem(10001));
        // Picking the earlier node opens its screen with that node.
        photos.onOptionsItemSelected(menu.findItem(20008));
        Intent earlier = shadowOf(photos).getNextStartedActivity();
        assertEquals(BarcodeActivityVodafoneAriza.class.getName(), earlier.getComponent().getClassName());
        final Activity step = Robolectric.buildActivity(BarcodeActivityVodafoneAriza.class, earlier).setup().get();

        // Main menu, then the current step again from ProfileActivity.
        step.onOptionsItemSelected(menuOf(step).findItem(NodeManager.MAIN_MENU));
        // The main menu item leads to ProfileActivity.
        Intent main = shadowOf(step).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), main.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, main).setup().get();
        // buttonCurrentStep reopens node 20008, which became current when its screen opened.
        profile.findViewById(R.id.buttonCurrentStep).performClick();
        Intent again = shadowOf(profile).getNextStartedActivity();
        assertEquals(BarcodeActivityVodafoneAriza.class.getName(), again.getComponent().getClassName());
        assertEquals(20008, again.getIntExtra("node_id", 0));

        // Update location posts the stored position.
        step.onOptionsItemSelected(menuOf(step).findItem(NodeManager.UPDATE_LOCATION));
        // The test waits for the success toast; the server's task then holds the stored position.
        Backend.idleUntil(() -> step.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(41.04, server.getTask(118).getDouble("latitude"), 1e-4);
        assertEquals(28.85, server.getTask(118).getDouble("longitude"), 1e-4);

        step.onOptionsItemSelected(menuOf(step).findItem(NodeManager.DOCUMENTATION));
        assertEquals(DocumentationListActivity.class.getName(),
                shadowOf(step).getNextStartedActivity().getComponent().getClassName());

        // Cancel check-in asks first, then clears the check-in and every step's state.
        assertEquals(Node.CAN_CHANGE, NodeManager.findNodeById(20008).getVisitStatus());
        // Cancelling first asks for confirmation, so the visit is still checked in until it is
        // accepted.
        step.onOptionsItemSelected(menuOf(step).findItem(NodeManager.CANCEL_CHECK_IN));
        assertTrue(CheckInManager.isCheckedIn());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by the confirmation completes.
        ShadowLooper.idleMainLooper();
        assertFalse(CheckInManager.isCheckedIn());
        assertTrue(step.isFinishing());
        // Node 20008 is back to NOT_VISITED, and current_node_id is removed from the prefs.
        assertEquals(Node.NOT_VISITED, NodeManager.findNodeById(20008).getVisitStatus());
        assertFalse(Prefs.getUserPrefs().contains("current_node_id"));

        // The task can be checked into again, from its first step.
        assertEquals(20008, checkInAndWait(open(118)).getIntExtra("node_id", 0));
        // A new check-in starts again at 20008 and is recorded.
        assertTrue(CheckInManager.isCheckedIn());
    }

    // ---- helpers ----

    private static Menu menuOf(Activity step) {
        // The menu is filled by onPrepareOptionsMenu into a new RoboMenu on every call, so it
        // reflects the screen's state at that moment.
        Menu menu = new RoboMenu(step);
        step.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** CheckInActivity for the task as the server holds it. */
    private CheckInActivity open(long taskId) throws Exception {
        // The Meeting is built from the task JSON the server holds now, without going through the
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInActivity.class);
        intent.putExtra("meeting", Meeting.fromJSONString(server.getTask(taskId).toString()));
        return Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserts that the dialog is still showing, not just that one was created.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** ShowMeetingsActivity's all-day list; the start button of the row of the case. */
    private Intent startFromRow(String caseNumber) throws Exception {
        // Built with no intent, so the list opens on its default block.
        ShowMeetingsActivity list = Robolectric.buildActivity(ShowMeetingsActivity.class).setup().get();
        ListView rows = allTasks(list);
        View row = rowOf(rows, caseNumber);
        // The row's start button leads to CheckInActivity.
        row.findViewById(R.id.buttonStart).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the list of the current block, then fetches the all-day block (Tümü). */
    static ListView allTasks(Activity list) throws Exception {
        final ListView rows = (ListView) list.findViewById(R.id.listMeetings);
        Backend.idleUntil(() -> rows.getAdapter() != null);
        // The default block's adapter is kept so the wait below can detect the all-day list
        // replacing it.
        final ListAdapter first = rows.getAdapter();
        list.findViewById(R.id.button4).performClick();
        // The wait ends only when a different adapter instance is set.
        Backend.idleUntil(() -> rows.getAdapter() != first);
        return rows;
    }

    static View rowOf(ListView rows, String caseNumber) {
        ListAdapter adapter = rows.getAdapter();
        // Starts at position 1; position 0 is not searched.
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            // The case number plus a space must start the text, so "CAS-00411" does not match a
            // row "CAS-004118 …".
            if (((TextView) row.findViewById(R.id.textBottomLeft)).getText().toString().startsWith(caseNumber + " ")) {
                return row;
            }
        }
        // Returns null when no row matches, which tests use to assert that a task has left the
        // list.
        return null;
    }

    private static Intent checkInAndWait(final CheckInActivity checkIn) throws Exception {
        checkIn.findViewById(R.id.buttonCheckIn).performClick();
        // Waits for the screen to finish and returns the intent it started, or null if none.
        Backend.idleUntil(() -> checkIn.isFinishing());
        return shadowOf(checkIn).getNextStartedActivity();
    }

    /** Opens the change-date dialog, picks the day (days from today) and the slot, and confirms. */
    private static String changeDate(CheckInActivity checkIn, int days, int slot) {
        checkIn.findViewById(R.id.buttonChangeDate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // add rolls across month and year ends, so 10 days after the 25th lands early in the next
        // month.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.date_field)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(slot).performClick();
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // Locale.US keeps the digits ASCII, so the string compares equal to the server's "date"
        // field.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    static Marker markerAt(FragmentActivity activity, LatLng position) {
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        for (Marker marker : map.getMarkers()) {
            // LatLng equality is exact, so the position must match the marker's to the last digit.
            // Returns null if no marker matches.
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

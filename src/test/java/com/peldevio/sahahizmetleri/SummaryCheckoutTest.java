/*
 * Runs each summary screen as the last step of a whole visit. setUp signs in. visit finds the task
 * on the get-meetings list, and checkInAndWalk checks in at the server and in CheckInManager,
 * stores the step photos and forms, walks NodeManager to the summary node and opens that screen.
 * complete then presses Complete and checks the server's checkout record, photo uploads and task
 * lists. The screen field holds the controller of the last opened summary, and takeInGallery
 * pauses and resumes it, so a screen must be opened first. Other tests press Complete with missing
 * input, a server refusal, a cut-off reply or a cancelled progress dialog, and check whether the
 * visit stays checked in.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.peldevio.sahahizmetleri.app.PhotoGalleryActivity;
import com.peldevio.sahahizmetleri.app.SummaryActivity;
import com.peldevio.sahahizmetleri.app.SummaryActivityKurumsalUrunVakalari;
import com.peldevio.sahahizmetleri.app.SummaryActivityMillenicom;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneAriza;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneKurulum;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneKurulumAdsl;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneKurulumFiber;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;

import server.FieldServer;

/**
 * Each summary screen as the end of a whole visit: signed in, the task taken from the task list,
 * checked in, the flow's steps stored as the step screens store them, then checked out from the
 * summary against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SummaryCheckoutTest {

    /**
     * Stored as forms 2 and 3 during the walk; complete expects the server record to hold these
     * exact strings, so stored and sent forms must match byte for byte.
     */
    private static final String SERVICE_FORM = "[{\"id\":22,\"result\":\"Modem değiştirildi\"}]";
    private static final String SURVEY = "[{\"id\":31,\"result\":311}]";

    private FieldServer server;
    /**
     * Counts jpeg() calls within a test, giving each photo its own file name and colour.
     */
    private int photoCount;
    /**
     * Controller of the summary opened last; takeInGallery uses it to pause and resume that screen
     * around the gallery result.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Every test starts signed in as the same user, so visit sees that user's task list.
        Backend.signIn("teknisyen1@example.com", "sifre123");
    }

    @Test
    public void superonlineVisitChecksOutFromSummary() throws Exception {
        SummaryActivity summary = visit(101, SummaryActivity.class, "before", "after", "sozlesme", "nufus", "document");
        assertEquals("Mehmet Kaya", text(summary, R.id.textTop));
        // The photo counters show how many photos each section holds; the walk stored one photo
        // per tag, so each counter reads 1.
        assertEquals("1", text(summary, R.id.textPhotoNumber1));
        assertEquals("1", text(summary, R.id.textPhotoNumber7));
        // The technical service photo is taken on the summary itself rather than during the walk,
        // which raises its counter from nothing to 1.
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        assertEquals("1", text(summary, R.id.textPhotoNumber14));
        check(summary, R.id.radioOperatorWorking);
        type(summary, R.id.editDescription, "Kurulum tamamlandı");
        // The tags passed here must be exactly those that hold photos. document is included and
        // expects zero URLs, and teknikservis comes from takeInGallery.
        JSONObject sent = complete(summary, 101, "before", "after", "sozlesme", "nufus", "document", "teknikservis");
        assertEquals("1", sent.getString("Status"));
        // No reason was entered on the screen, so a successful visit sends the default reason.
        assertEquals("Müşteri talebi", sent.getString("reason"));
        assertEquals("Kurulum tamamlandı", sent.getString("description"));
    }

    @Test
    public void vodafoneKurulumVisitChecksOutFromSummary() throws Exception {
        SummaryActivityVodafoneKurulum summary = visit(111, SummaryActivityVodafoneKurulum.class, "before", "after", "churn", "numaratasima");
        assertEquals("Selin Kurt", text(summary, R.id.textTop));
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        JSONObject sent = complete(summary, 111, "before", "after", "churn", "numaratasima", "teknikservis");
        assertEquals("1", sent.getString("Status"));
        assertEquals("Yok", sent.getString("problem_type"));
    }

    @Test
    public void vodafoneArizaVisitChecksOutFromSummary() throws Exception {
        SummaryActivityVodafoneAriza summary = visit(112, SummaryActivityVodafoneAriza.class, "before", "after");
        assertEquals("Burak Özdemir", text(summary, R.id.textTop));
        check(summary, R.id.radioSuccess);
        check(summary, R.id.radioSuccess3);
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        JSONObject sent = complete(summary, 112, "before", "after", "teknikservis");
        assertEquals("Sorun Çözüldü", sent.getString("root_cause"));
        assertEquals("Modem değişikliği yapıldı.", sent.getString("root_sub_cause"));
    }

    @Test
    public void vodafoneAdslVisitSendsCableLengths() throws Exception {
        SummaryActivityVodafoneKurulumAdsl summary = visit(114, SummaryActivityVodafoneKurulumAdsl.class, "before", "after", "sozlesme", "vergi");
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        // Pressing Complete with the cable lengths empty only shows the complete_blank_areas
        // toast. The later complete succeeds once the three lengths are typed.
        summary.findViewById(R.id.buttonComplete).performClick();
        assertEquals(summary.getString(R.string.complete_blank_areas), ShadowToast.getTextOfLatestToast());
        type(summary, R.id.etBinaIciKabloMetraji, "12");
        type(summary, R.id.etDaireIciTelefonKabloMetraji, "7");
        type(summary, R.id.etKanaletMetraji, "3");
        JSONObject sent = complete(summary, 114, "before", "after", "sozlesme", "vergi", "teknikservis");
        assertEquals("12", sent.getString("Bina_ici_Telefon_Kablo_Metraji__c"));
        assertEquals("7", sent.getString("Daire_ici_Telefon_Kablo_Metraji__c"));
        assertEquals("3", sent.getString("Kullan_lan_Kanalet_Metraj__c"));
    }

    @Test
    public void vodafoneFiberVisitSendsFiberFields() throws Exception {
        SummaryActivityVodafoneKurulumFiber summary = visit(113, SummaryActivityVodafoneKurulumFiber.class, "before", "after", "sozlesme", "numaratahsis");
        // The options menu lists the steps not yet done after its four fixed items.
        Menu menu = new RoboMenu(summary);
        // onPrepareOptionsMenu is called directly on a RoboMenu, so the items can be counted
        // without an action bar.
        summary.onPrepareOptionsMenu(menu);
        assertTrue(menu.size() > 4);
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        type(summary, R.id.etFiberKonnektorAdeti, "2");
        type(summary, R.id.etFiberKabloMetraji, "40");
        type(summary, R.id.etKanaletMetraji, "5");
        type(summary, R.id.etSpiralBoruMetraji, "1");
        JSONObject sent = complete(summary, 113, "before", "after", "sozlesme", "numaratahsis", "teknikservis");
        assertEquals("2", sent.getString("K_FIBER_KONNECT__c"));
        assertEquals("40", sent.getString("Kullan_lan_Fiber_Kablo_Metraj__c"));
        assertEquals("1", sent.getString("Kullan_lan_Spiral_Boru_Metraj__c"));
    }

    @Test
    public void millenicomVisitChecksOutFromSummary() throws Exception {
        SummaryActivityMillenicom summary = visit(110, SummaryActivityMillenicom.class, "before", "after");
        // The home screen's current-step button and a restart resume on this summary.
        assertEquals(SummaryActivityMillenicom.class.getName(), NodeManager.getCurrentNode().getIntent().getComponent().getClassName());
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        type(summary, R.id.etBinaIciKabloMetraji, "9");
        type(summary, R.id.etDaireIciTelefonKabloMetraji, "4");
        JSONObject sent = complete(summary, 110, "before", "after", "teknikservis");
        assertEquals("9", sent.getString("Bina_ici_Telefon_Kablo_Metraji__c"));
    }

    @Test
    public void kurumsalSummaryOpenedWithCheckedInTaskChecksOut() throws Exception {
        // The walk for task 109 ends on the node for SummaryActivityMillenicom. The other summary
        // is then opened with no intent, so it must take its task from the current check-in.
        visit(109, SummaryActivityMillenicom.class, "before", "after", "vergi", "sirkuler", "vekaletname");
        SummaryActivityKurumsalUrunVakalari summary = open(SummaryActivityKurumsalUrunVakalari.class, null);
        assertEquals("Kaya Lojistik A.Ş.", text(summary, R.id.textTop));
        assertEquals("1", text(summary, R.id.textPhotoNumber11));
        // The vergi section hands the gallery the photo stored under that tag during the walk.
        String[] shown = openGallery(summary, R.id.layoutVergiPhoto).getStringArrayExtra("photo_uris");
        assertEquals(CheckInManager.getCustomPhotoUris("vergi").iterator().next(), shown[0]);
        type(summary, R.id.editDescription, "Modem değişti");
        JSONObject sent = complete(summary, 109, "before", "after", "vergi", "sirkuler", "vekaletname");
        assertEquals("Modem değişti", sent.getString("description"));
    }

    @Test
    public void summaryRefusesMissingResultPhotoOrDescription() throws Exception {
        // Only an empty document set is stored. Each press of Complete stops at the first unmet
        // check and shows its message, and the steps below change one input at a time.
        SummaryActivity summary = visit(102, SummaryActivity.class, "document");
        summary.findViewById(R.id.buttonComplete).performClick();
        // First press: the technical service photo is missing.
        assertEquals("Teknik servis formunun fotoğrafını çekiniz.", dialogMessage());
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        type(summary, R.id.editDescription, "Kapama yapıldı");
        summary.findViewById(R.id.buttonComplete).performClick();
        // With the photo and a description, a press still reports blank areas, because no radio
        // option is chosen.
        assertEquals(summary.getString(R.string.complete_blank_areas), dialogMessage());
        check(summary, R.id.radioOperatorWorking);
        type(summary, R.id.editDescription, "ok");
        summary.findViewById(R.id.buttonComplete).performClick();
        // With the radio chosen and a two-letter description, blank areas are still reported.
        assertEquals(summary.getString(R.string.complete_blank_areas), dialogMessage());
        ((ToggleButton) summary.findViewById(R.id.toggleSuccess)).setChecked(false);
        type(summary, R.id.editDescription, "Müşteri evde yok");
        summary.findViewById(R.id.buttonComplete).performClick();
        assertEquals("Ankastre fotoğrafı çekiniz.", dialogMessage());

        // visitAgain clears the first check-in and checks in to task 112 taken straight from the
        // server.
        SummaryActivityVodafoneAriza ariza = visitAgain(112, SummaryActivityVodafoneAriza.class);
        ariza.findViewById(R.id.buttonComplete).performClick();
        assertEquals(ariza.getString(R.string.complete_blank_areas), ShadowToast.getTextOfLatestToast());
        // None of the refused presses uploaded a photo or checked out either task.
        assertTrue(server.getPhotoUploads().length() == 0 && server.getCheckout(102) == null && server.getCheckout(112) == null);
    }

    @Test
    public void serverRefusalShowsItsMessageAndKeepsTheVisit() throws Exception {
        SummaryActivity summary = visit(101, SummaryActivity.class, "before");
        // Checking task 101 out directly first makes the summary's own checkout the second one,
        // which the server refuses with its message.
        RequestParams earlier = new RequestParams();
        earlier.put("meeting_id", 101);
        call(Const.URL_CHECK_OUT, earlier);
        refused(summary, "Bu görev zaten tamamlanmış.");
        // The refused checkout left the earlier record as it was, so it holds no description.
        assertFalse(server.getCheckout(101).has("description"));

        // Task 117 is not this user's. The refusal leaves it open and without a checkout record.
        refused(visitAgain(117, SummaryActivity.class), "Bu görev size ait değil.");
        assertNull(server.getCheckout(117));
        assertEquals("open", server.getTask(117).getString("status"));
    }

    @Test
    public void superonlineSuccessAfterFailureSendsDefaultReason() throws Exception {
        SummaryActivity summary = visit(101, SummaryActivity.class, "before", "after");
        // Turning the toggle off and then on again returns to success, and the reason sent must
        // still be the default one.
        ToggleButton toggle = (ToggleButton) summary.findViewById(R.id.toggleSuccess);
        toggle.setChecked(false);
        toggle.setChecked(true);
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        check(summary, R.id.radioOperatorWorking);
        type(summary, R.id.editDescription, "Kurulum tamamlandı");
        assertEquals("Müşteri talebi", complete(summary, 101, "before", "after", "teknikservis").getString("reason"));
    }

    @Test
    public void photoSectionsShowAndKeepTheirOwnPhotos() throws Exception {
        SummaryActivityVodafoneKurulum kurulum = visit(111, SummaryActivityVodafoneKurulum.class, "before", "after");
        takeInGallery(kurulum, R.id.layoutTeknikServisPhoto);
        keepsOwnPhotos(kurulum, R.id.layoutBeforePhoto, "before");
        // Clears the local check-in so that the next visit can check in.
        CheckInManager.checkOut();
        keepsOwnPhotos(visit(110, SummaryActivityMillenicom.class, "before", "after", "ankastre"), R.id.layoutAfterPhoto, "after");
        CheckInManager.checkOut();
        SummaryActivityVodafoneKurulumAdsl adsl = visit(114, SummaryActivityVodafoneKurulumAdsl.class, "before", "after", "ankastre");
        takeInGallery(adsl, R.id.layoutTeknikServisPhoto);
        keepsOwnPhotos(adsl, R.id.layoutBeforePhoto, "before");
        keepsOwnPhotos(adsl, R.id.layoutAfterPhoto, "after");
    }

    /** The section's gallery shows the tag's photos, and what it hands back is kept under that tag. */
    private void keepsOwnPhotos(Activity summary, int layoutId, String tag) throws Exception {
        // The gallery receives exactly the stored URIs in stored order. After one new photo is
        // handed back, the tag holds only that photo, so the gallery's result replaces the earlier
        // set.
        String[] shown = openGallery(summary, layoutId).getStringArrayExtra("photo_uris");
        assertArrayEquals(CheckInManager.getCustomPhotoUris(tag).toArray(), shown);
        assertEquals(Collections.singleton(takeInGallery(summary, layoutId)), CheckInManager.getCustomPhotoUris(tag));
    }

    @Test
    public void adslCheckoutAnswerCutShortShowsConnectionMessage() throws Exception {
        SummaryActivityVodafoneKurulumAdsl summary = visit(114, SummaryActivityVodafoneKurulumAdsl.class, "before", "after");
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        type(summary, R.id.etBinaIciKabloMetraji, "12");
        type(summary, R.id.etDaireIciTelefonKabloMetraji, "7");
        // The next checkout answer is a 504 whose body stops in the middle of the JSON. The screen
        // must show the connection toast and stay checked in.
        server.answerNext("checkout", 504, "{\"global\": \"Zaman a");
        summary.findViewById(R.id.buttonComplete).performClick();
        String message = summary.getString(R.string.please_check_connection);
        Backend.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(summary.isFinishing());
        assertTrue(CheckInManager.isCheckedIn());
    }

    @Test
    public void kurumsalLeftDuringCheckoutShowsNoDialogOnTheClosedScreen() throws Exception {
        // Task 109 is checked out at the server first, so the summary's own checkout is answered
        // with status 400.
        visit(109, SummaryActivityMillenicom.class, "before", "after");
        RequestParams earlier = new RequestParams();
        earlier.put("meeting_id", 109);
        call(Const.URL_CHECK_OUT, earlier);
        SummaryActivityKurumsalUrunVakalari summary = open(SummaryActivityKurumsalUrunVakalari.class, null);
        type(summary, R.id.editDescription, "Modem değişti");
        summary.findViewById(R.id.buttonComplete).performClick();
        // Back on the progress dialog closes the screen while the upload and check-out run on.
        ShadowDialog.getLatestDialog().cancel();
        // With the screen closed, the 400 shows only in the log, so the wait ends on that log
        // line.
        Backend.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("Status code:400")));
        assertTrue(summary.isFinishing());
        // The latest alert is still the checkout_being_completed message; no refusal dialog was
        // raised for the closed screen.
        assertEquals(summary.getString(R.string.checkout_being_completed), dialogMessage());
    }

    /**
     * Fills every field a success needs, so the server's answer is the only reason Complete can
     * fail.
     */
    private void refused(SummaryActivity summary, String message) throws Exception {
        takeInGallery(summary, R.id.layoutTeknikServisPhoto);
        check(summary, R.id.radioOperatorWorking);
        type(summary, R.id.editDescription, "Kurulum tamamlandı");
        summary.findViewById(R.id.buttonComplete).performClick();
        Backend.idleUntil(() -> message.equals(dialogMessage()));
        assertFalse(summary.isFinishing());
        assertTrue(CheckInManager.isCheckedIn());
    }

    // ---- the visit ----

    /** A whole visit of the task: its steps' photos under the tags, forms, then the flow's summary. */
    private <T extends Activity> T visit(long id, Class<T> summaryClass, String... tags) throws Exception {
        JSONObject meeting = null;
        // Looking the task up on the list proves it is assigned to the signed-in user. If it is
        // absent, meeting stays null and the assert fails.
        JSONArray today = call(Const.URL_GET_MEETINGS, new RequestParams()).getJSONArray("meetings");
        for (int i = 0; i < today.length(); i++) {
            if (today.getJSONObject(i).getLong("id") == id)
                meeting = today.getJSONObject(i);
        }
        assertNotNull("task " + id + " on the task list", meeting);
        return checkInAndWalk(meeting, summaryClass, tags);
    }

    /** A visit of a task that is not (or no longer) on the user's list, for the server's refusals. */
    private <T extends Activity> T visitAgain(long id, Class<T> summaryClass) throws Exception {
        // Clears any earlier check-in, then walks the server's stored task with its assigned_to
        // entry removed.
        CheckInManager.checkOut();
        JSONObject task = server.getTask(id);
        task.remove("assigned_to");
        return checkInAndWalk(task, summaryClass);
    }

    private <T extends Activity> T checkInAndWalk(JSONObject json, Class<T> summaryClass, String... tags) throws Exception {
        // The Meeting is parsed from JSON, the same way a task from the list is.
        Meeting meeting = Meeting.fromJSONString(json.toString());
        // The location service's last fix, and the check-in as CheckInActivity makes it.
        Prefs.getUserPrefs().edit().putFloat("last_lat", (float) meeting.getLocation().getLatitude())
                .putFloat("last_lng", (float) meeting.getLocation().getLongitude()).apply();
        // The server-side check-in comes first, then the local one; if checkInToMeeting returns
        // false, the test fails.
        RequestParams params = new RequestParams();
        params.put("meeting_id", meeting.getId());
        params.put("latitude", meeting.getLocation().getLatitude());
        params.put("longitude", meeting.getLocation().getLongitude());
        call(Const.URL_CHECK_IN, params);
        assertTrue(CheckInManager.checkInToMeeting(meeting, meeting.getJsonString()));
        // The steps: photos as TakePhotoActivity stores them, forms as FormActivity stores them.
        for (String tag : tags)
            CheckInManager.saveCustomPhotoUris(tag.equals("document") ? new HashSet<String>() : Collections.singleton(jpeg()), tag);
        CheckInManager.saveForm(2, SERVICE_FORM);
        CheckInManager.saveForm(3, SURVEY);
        // Visits each node in order until the one whose order is Integer.MAX_VALUE, which must be
        // the expected summary.
        Node node = NodeManager.getFirstNode();
        while (node.getOrder() != Integer.MAX_VALUE) {
            NodeManager.visitNode(node);
            node = NodeManager.getNextNode(node);
        }
        assertEquals(summaryClass.getName(), node.getIntent().getComponent().getClassName());
        return open(summaryClass, node.getIntent());
    }

    private <T extends Activity> T open(Class<T> summaryClass, Intent intent) {
        // Kept in screen so that later gallery results can pause and resume this summary.
        ActivityController<T> controller = Robolectric.buildActivity(summaryClass, intent).setup();
        screen = controller;
        return controller.get();
    }

    private static Intent openGallery(Activity summary, int layoutId) {
        // Earlier started intents are cleared so the one read next comes from this click. The
        // second read must be null, so one click opens the gallery once.
        shadowOf(summary).clearNextStartedActivities();
        summary.findViewById(layoutId).performClick();
        Intent gallery = shadowOf(summary).getNextStartedActivityForResult().intent;
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertNull("the gallery opens once", shadowOf(summary).getNextStartedActivityForResult());
        return gallery;
    }

    /** Opens the tag's photos in the gallery and hands a new photo back, as PhotoGalleryActivity returns it; returns that photo. */
    private String takeInGallery(Activity summary, int layoutId) throws Exception {
        Intent gallery = openGallery(summary, layoutId);
        String photo = jpeg();
        Intent result = new Intent().putExtra("photo_uris", new String[] {photo});
        // The result is delivered between pause and resume, as when Android returns from another
        // activity, so the screen's resume code sees the new photo.
        screen.pause();
        shadowOf(summary).receiveResult(gallery, Activity.RESULT_OK, result);
        screen.resume();
        return photo;
    }

    /**
     * Presses Complete and waits for the checkout: every tag's photo uploaded under its folder,
     * the URLs and forms in the server's record, the check-in cleared and the task completed.
     */
    private JSONObject complete(Activity summary, long id, String... photoTags) throws Exception {
        summary.findViewById(R.id.buttonComplete).performClick();
        // The checkout is asynchronous, and the screen finishing is the signal that it completed.
        Backend.idleUntil(summary::isFinishing);
        assertFalse(CheckInManager.isCheckedIn());
        JSONObject sent = server.getCheckout(id);
        assertEquals(SERVICE_FORM, sent.getString("service_form_results"));
        assertEquals(SURVEY, sent.getString("survey_results"));
        JSONArray uploads = server.getPhotoUploads();
        int photos = 0;
        for (String tag : photoTags) {
            // document photos go to document_photos and every other tag to its name plus _photos;
            // for example, before uses before_photos.
            String folder = tag.equals("document") ? "document_photos" : tag + "_photos";
            JSONArray urls = new JSONArray(sent.getString(folder));
            // Expects 0 URLs for document and exactly 1 for every other tag, matching what
            // checkInAndWalk and takeInGallery stored.
            assertEquals(folder, tag.equals("document") ? 0 : 1, urls.length());
            photos += urls.length();
            // Every upload in that folder must carry the URL that the checkout recorded for it.
            for (int i = 0; i < uploads.length(); i++) {
                JSONObject upload = uploads.getJSONObject(i);
                if (upload.getString("folder").equals(folder))
                    assertEquals(urls.getString(0), upload.getString("url"));
            }
        }
        // The per-tag URL counts must add up to all uploads, so no photo was sent twice or under
        // an unlisted tag. For example, six tags including document give 5.
        assertEquals(photos, uploads.length());
        // Photos are uploaded under the task's case number.
        assertEquals(server.getTask(id).getString("case_number"), uploads.getJSONObject(0).getString("case_number"));
        assertEquals("completed", server.getTask(id).getString("status"));
        // The id is matched with a trailing comma so that, for example, 10 does not match 101. The
        // task must have moved from the open list to the completed list.
        assertTrue(call(Const.URL_GET_COMPLETED_MEETINGS, new RequestParams()).toString().contains("\"id\":" + id + ","));
        assertFalse(call(Const.URL_GET_MEETINGS, new RequestParams()).toString().contains("\"id\":" + id + ","));
        return sent;
    }

    // ---- small helpers ----

    private JSONObject call(String url, RequestParams params) throws Exception {
        // A one-element array lets the anonymous handler store the answer. A failure stores an
        // empty object, so the wait below still ends.
        final JSONObject[] answer = new JSONObject[1];
        new PeldevioHttpClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable t, JSONObject response) {
                answer[0] = new JSONObject();
            }
        });
        Backend.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** A small real JPEG file, as the camera and crop steps leave one. */
    private String jpeg() throws Exception {
        // ++photoCount gives each file its own name, for example photo1.jpg and then photo2.jpg.
        File file = new File(TetApp.context.getCacheDir(), "photo" + (++photoCount) + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        // A blue value of 160 plus the count gives each photo different pixels.
        bitmap.eraseColor(Color.rgb(40, 90, 160 + photoCount));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file).toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void check(Activity a, int id) {
        ((RadioButton) a.findViewById(id)).setChecked(true);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog exists yet, so callers polling it inside idleUntil
        // don't throw.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}

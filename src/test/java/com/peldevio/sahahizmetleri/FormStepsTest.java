/*
 * Exercises FormActivity as it builds forms through SurveyGenerator from the server's get_survey
 * answer, covering the data form, the service form and the survey, and reads the saved answers
 * back through CheckInManager. Each case checks in to a task through Backend, opens a form node
 * found by NodeManager, fills the generated item views, taps Complete, and then checks the saved
 * JSON and the next started screen. The helpers find item views by their index in layoutMain, so
 * they rely on the order of items in the server's form.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldevio.sahahizmetleri.app.FormActivity;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.survey.SurveyGenerator;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FieldServer;

/** Issue 6, forms: the data form, service form and survey steps (FormActivity with SurveyGenerator). */
@RunWith(RobolectricTestRunner.class)
public class FormStepsTest {

    private FieldServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    /** Opens the form node by its intent and waits for get_survey's fields to be built. */
    private static FormActivity openForm(int nodeId) throws Exception {
        // Uses the node's own intent, so the form opens as it would within the app's flow.
        Intent intent = NodeManager.findNodeById(nodeId).getIntent();
        final FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        // Items appear only after the server answers, so openForm waits for the first child of
        // layoutMain.
        Backend.idleUntil(() -> main(form).getChildCount() > 0);
        return form;
    }

    private static LinearLayout main(Activity form) {
        return (LinearLayout) form.findViewById(R.id.layoutMain);
    }

    /** The question texts of the built items, one per line. */
    private static String questions(Activity form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < main(form).getChildCount(); i++)
            text.append(((TextView) main(form).getChildAt(i).findViewById(R.id.textMain)).getText()).append('\n');
        return text.toString();
    }

    private static View item(Activity form, int index, int viewId) {
        return main(form).getChildAt(index).findViewById(viewId);
    }

    /**
     * answer is the 0-based child index within the item's RadioGroup.
     */
    private static void choose(Activity form, int index, int answer) {
        ((RadioButton) ((RadioGroup) item(form, index, R.id.radioGroup)).getChildAt(answer)).setChecked(true);
    }

    private static String nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Gives "ShortClassName#node_id" with -1 when node_id is absent, for example
        // ".app.BarcodeActivity#20001", or null when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName() + "#" + next.getIntExtra("node_id", -1);
    }

    @Test
    public void dataFormBuildsEveryItemKindAndSavesTheAnswers() throws Exception {
        Backend.checkIn(101);   // flow 0: the data form is a required side step
        FormActivity form = openForm(30001);
        assertEquals("Müşterinin ulaşılabilir telefon numarası\nMüşteri adreste mi?\nBina tipi\nMevcut hizmetler\n",
                questions(form));
        // Skip is hidden on a required form.
        assertEquals(View.GONE, form.findViewById(R.id.buttonSkip).getVisibility());

        ((EditText) item(form, 0, R.id.editText)).setText("05321234567");
        ((ToggleButton) item(form, 1, R.id.toggleButton)).setChecked(true);
        // Picking index 1 is saved as 132, and checking boxes 0 and 2 is saved as [141,143]:
        // choices are saved by option id, not by position.
        choose(form, 2, 1);
        ViewGroup boxes = (ViewGroup) item(form, 3, R.id.linearLayout);
        assertEquals(3, boxes.getChildCount());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        form.findViewById(R.id.buttonComplete).performClick();

        // Text is saved as a string, a toggle as a boolean, a radio choice as one id, and check
        // boxes as an array of ids in order.
        assertEquals(new JSONArray("[{\"id\":11,\"result\":\"05321234567\"},{\"id\":12,\"result\":true},"
                + "{\"id\":13,\"result\":132},{\"id\":14,\"result\":[141,143]}]").toString(),
                CheckInManager.getDataForm());
        // A side step: the flow goes back to where the technician is.
        assertEquals(".app.BarcodeActivity#20001", nextScreen(form));
        assertTrue(form.isFinishing());
    }

    @Test
    public void serviceFormFollowsTheTasksServiceNameAndLeadsToTheSurvey() throws Exception {
        Backend.checkIn(105);   // "Fiber Kurulum"
        FormActivity form = openForm(30002);
        // The items differ from the data form because they follow the service name of the task
        // checked in to.
        assertEquals("Fiber sinyal seviyesi\nKullanılan fiber kablo (metre)\nONT duvara sabitlendi mi?\n",
                questions(form));
        choose(form, 0, 0);
        ((EditText) item(form, 1, R.id.editText)).setText("35");
        form.findViewById(R.id.buttonComplete).performClick();

        // The untouched toggle is still saved as false, and "35" stays a string.
        assertEquals("[{\"id\":25,\"result\":251},{\"id\":26,\"result\":\"35\"},{\"id\":27,\"result\":false}]",
                CheckInManager.getServiceForm());
        // Completing the service form leads to the survey node 30003.
        assertEquals(".app.FormActivity#30003", nextScreen(form));
    }

    @Test
    public void surveyIsThankedSkippableAndReadOnlyOnceDone() throws Exception {
        Backend.checkIn(105);
        FormActivity survey = openForm(30003);
        // Unlike the required forms, the survey shows Skip.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.buttonSkip).getVisibility());
        choose(survey, 0, 1);
        survey.findViewById(R.id.buttonComplete).performClick();
        // Completing shows a thanks dialog; the saved answers are checked after its OK is tapped.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(survey.getString(R.string.thanks_for_participation),
                ((TextView) thanks.findViewById(R.id.text)).getText().toString());
        thanks.findViewById(R.id.dialogButtonOK).performClick();
        // Unanswered items are still saved: the toggle as false and the text as "".
        assertEquals("[{\"id\":31,\"result\":312},{\"id\":32,\"result\":false},{\"id\":33,\"result\":\"\"}]",
                CheckInManager.getSurvey());
        assertEquals(".app.SummaryActivity#80000", nextScreen(survey));

        // Done now: opened again it can only be looked at and skipped.
        FormActivity again = openForm(30003);
        // Reopening a finished survey shows a toast, hides Complete, and disables the radio group
        // and its buttons, while Skip still leads on and the saved survey stays unchanged.
        assertEquals(again.getString(R.string.you_cannot_modify_this_form_now), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.buttonComplete).getVisibility());
        assertFalse(item(again, 0, R.id.radioGroup).isEnabled());
        assertFalse(((RadioGroup) item(again, 0, R.id.radioGroup)).getChildAt(0).isEnabled());
        assertTrue(again.findViewById(R.id.buttonSkip).isEnabled());
        again.findViewById(R.id.buttonSkip).performClick();
        assertEquals(".app.SummaryActivity#80000", nextScreen(again));
        assertEquals("[{\"id\":31,\"result\":312},{\"id\":32,\"result\":false},{\"id\":33,\"result\":\"\"}]",
                CheckInManager.getSurvey());
    }

    @Test
    public void requiredFormIsRefusedWithoutItsChoice() throws Exception {
        // Another task, whose service form has four items.
        Backend.checkIn(101);   // "Superonline Teknik Destek": the general service form
        FormActivity form = openForm(30002);
        assertEquals("Hizmet sonucu\nYapılan işlem\nHız testi yapıldı mı?\nKullanılan malzemeler\n", questions(form));
        assertEquals(View.GONE, form.findViewById(R.id.buttonSkip).getVisibility());
        // Tapping Complete with no choice is refused: a toast, an empty saved array, no next
        // screen, and the form stays open.
        form.findViewById(R.id.buttonComplete).performClick();
        assertEquals(form.getString(R.string.survey_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", CheckInManager.getServiceForm());
        assertNull(nextScreen(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void errorPageInsteadOfTheFormClosesTheWaitAndCompleteIsRefused() throws Exception {
        Backend.checkIn(101);
        // Backend makes the server answer with a 503 error page instead of the form.
        Backend.errorPage(503, "Service Unavailable");
        FormActivity form = Robolectric.buildActivity(FormActivity.class, NodeManager.findNodeById(30001).getIntent()).setup().get();
        // Right after setup, the latest dialog is the wait shown while the form loads; it must
        // close even though no form came.
        final Dialog wait = ShadowDialog.getLatestDialog();
        Backend.idleUntil(() -> !wait.isShowing());
        form.findViewById(R.id.buttonComplete).performClick();
        assertEquals(form.getString(R.string.survey_not_completed), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(form));
    }

    @Test
    public void itemOfAnUnknownKindIsLeftOut() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // SurveyGenerator is driven directly on a plain Activity: the type 5 item produces no
        // result, while the type 1 item yields "".
        SurveyGenerator survey = new SurveyGenerator(host);
        survey.generate(new LinearLayout(host), new JSONArray("[{\"id\":41,\"type\":5,\"name\":\"Kurulum tarihi\"},"
                + "{\"id\":42,\"type\":1,\"name\":\"Notlar\"}]"));
        assertEquals("[{\"id\":42,\"result\":\"\"}]", survey.getResultJSON().toString());
    }
}

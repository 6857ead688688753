/*
 * Tests every barcode step screen against a local FieldServer that Backend starts before each
 * test. A test checks into a task through Backend, opens the node that check-in leaves current,
 * and drives the screen through the helpers. scan runs the real SimpleScannerActivity on a Code
 * 128 frame rendered by zxing and feeds its result back to the step. check presses a field's OK
 * button and waits for the field to turn green or red. checkAll also asserts that the server
 * stored each serial under its type key. taskId is state shared between helpers: firstStep sets
 * it, and checkAll and checkOutFromTab read it, so a test that opens a screen by hand must set it
 * first.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.peldevio.sahahizmetleri.app.BarcodeActivityFiberAriza;
import com.peldevio.sahahizmetleri.app.BarcodeActivityKurumsalUrun;
import com.peldevio.sahahizmetleri.app.BarcodeActivityMillenicom;
import com.peldevio.sahahizmetleri.app.BarcodeActivityVodafone;
import com.peldevio.sahahizmetleri.app.SimpleScannerActivity;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.NodeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;

import server.FieldServer;

/** Issue 6, barcode steps: every barcode screen, with the scanner or typed serials, against the stock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BarcodeStepsTest.RealTabHost.class, BarcodeStepsTest.RealTabSpec.class})
public class BarcodeStepsTest {

    /** Android's own TabHost and TabSpec (Robolectric's stand-ins keep tabs out of the TabWidget). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Declares no methods of its own; it is registered in @Config next to RealTabHost, so both tab
    // classes are handled the same way.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // A new server comes from setUp for every test. The tests read it to see what the app sent:
    // barcodes per task, task status and the checkout body.
    private FieldServer server;
    // Holds the task whose stored barcodes and checkout the helpers read. It keeps its default of
    // 0 in tests that never set it and never call those helpers.
    private long taskId;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is taken from the intent's component name, so one helper opens
        // whatever screen a node's intent or a scan request names. The unchecked cast relies on
        // the caller's T matching that class.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are ready when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The flow's first node, where check-in leaves the technician. */
    private Activity firstStep(long id) throws Exception {
        // Check-in makes NodeManager's current node the first node of the task's flow. That node's
        // intent carries the node_id the screen reads.
        Backend.checkIn(id);
        // Set before the screen opens, so that later store checks look at this task's barcodes.
        taskId = id;
        return open(NodeManager.getCurrentNode().getIntent());
    }

    private static TextView view(Activity a, String name) {
        // Looks views up by resource name. This lets a field suffix ("", "ONT", "Arizali",
        // "DigerCihaz") be appended to base names such as textBarcode, buttonOK and buttonBarcode.
        return (TextView) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /** What the camera frame shows: the serial printed as a Code 128 barcode, read back by zxing. */
    private static Result frameShowing(String serial) throws Exception {
        // The serial is encoded as a matrix at least 400 wide and 100 high. Code 128 covers the
        // ASCII serials used here, including the hyphen in IADE-7781.
        BitMatrix matrix = new MultiFormatWriter().encode(serial, BarcodeFormat.CODE_128, 400, 100);
        // The pixels are stored row by row, so pixel (x, y) sits at index y * width + x. For a
        // matrix 400 wide, (5, 2) is at 805.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        // The frame is decoded through HybridBinarizer, much as a camera frame would be. If the
        // frame cannot be read, decode throws and the test fails here.
        RGBLuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    /** The field's scan button: the scanner sees the barcode and hands its text back. */
    private static void scan(Activity a, String field, String serial) throws Exception {
        // The scan button starts the scanner for a result. The request is kept because its intent
        // is the key that receiveResult needs.
        view(a, "buttonBarcode" + field).performClick();
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        SimpleScannerActivity scanner = open(request.intent);
        // No camera runs, so the decoded Result is handed straight to handleResult.
        scanner.handleResult(frameShowing(serial));
        // The scanner has to finish itself with RESULT_OK, otherwise the step would get no serial
        // back.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Routes the scanner's result intent into the step's onActivityResult, matched by the
        // original request intent.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The scanned text must show in the field before any check is run.
        assertEquals(serial, view(a, "textBarcode" + field).getText().toString());
    }

    /** Scans (or types) the serial into the field, taps its check button; returns the field's colour. */
    private static int check(Activity a, String field, String serial, boolean scanned) throws Exception {
        // Declared final so the wait lambda below can read it.
        final TextView text = view(a, "textBarcode" + field);
        if (scanned)
            scan(a, field, serial);
        else
            text.setText(serial);
        // Without this reset, a field left red or green by an earlier check would satisfy the wait
        // at once. For example, the second check in the refusal test comes after a red answer.
        text.setTextColor(Color.BLACK);   // so that the answer's colour shows
        view(a, "buttonOK" + field).performClick();
        // Returns once the server's answer has coloured the field; the colour is then the result.
        Backend.idleUntil(() -> text.getCurrentTextColor() == Color.GREEN || text.getCurrentTextColor() == Color.RED);
        return text.getCurrentTextColor();
    }

    /** Each serial (scanned into the first field, typed into the others) is in stock: green, stored, registered by type. */
    private void checkAll(Activity a, String... fieldTypeSerial) throws Exception {
        // The arguments come in triples: field suffix, barcode type key, serial. For the fiber
        // screen these are ("", "kurulan_1", "MDM100002") and then ("ONT", "ont", "ONT300001"). A
        // length that is not a multiple of three runs past the end of the array.
        for (int i = 0; i < fieldTypeSerial.length; i += 3) {
            // Only the first triple is scanned, so each screen's scanner path runs once and the
            // other fields are typed.
            assertEquals(Color.GREEN, check(a, fieldTypeSerial[i], fieldTypeSerial[i + 2], i == 0));
            // The server stores each serial under its type key, such as kurulan_1, ont or arizali.
            assertEquals(fieldTypeSerial[i + 2], server.getBarcodes(taskId).getString(fieldTypeSerial[i + 1]));
        }
        // Index 2 is the first triple's serial, which is the value getEnteredBarcode holds.
        assertEquals(fieldTypeSerial[2], CheckInManager.getEnteredBarcode());
    }

    private static String nextAfterNext(Activity a) {
        // Returns null when Next started nothing, which is a refused step. Otherwise it returns
        // the short class name and node id, for example ".app.TakePhotoActivity#10001", with -1
        // when there is no node_id extra.
        view(a, "buttonNext").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName() + "#" + next.getIntExtra("node_id", -1);
    }

    private static String dialogMessage() {
        // Reads the message of the most recent AlertDialog; it fails if no alert has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void barcodeStepValidatesTheModem() throws Exception {
        Activity step = firstStep(101);   // node 20001
        // This screen has only the installed-modem field.
        checkAll(step, "", "kurulan_1", "MDM100001");
        assertEquals(".app.TakePhotoActivity#10001", nextAfterNext(step));
    }

    @Test
    public void barcodeStepWithoutValidationSendsTheModem() throws Exception {
        Activity step = firstStep(104);   // node 20002, "no_validation"
        // There is no check colour to wait for here. After OK the test waits until CheckInManager
        // records the serial.
        scan(step, "", "IADE-7781");
        view(step, "buttonOK").performClick();
        Backend.idleUntil(() -> CheckInManager.getEnteredBarcode() != null);
        assertEquals("IADE-7781", CheckInManager.getEnteredBarcode());
        assertEquals("IADE-7781", server.getBarcodes(104).getString("kurulan_1"));
        assertEquals(".app.FormActivity#30002", nextAfterNext(step));
    }

    @Test
    public void fiberStepValidatesModemAndOnt() throws Exception {
        Activity step = firstStep(105);   // node 20003
        // The ONT field is stored under "ont" and is also exposed as getEnteredBarcode2.
        checkAll(step, "", "kurulan_1", "MDM100002", "ONT", "ont", "ONT300001");
        assertEquals("ONT300001", CheckInManager.getEnteredBarcode2());
        assertEquals(".app.TakePhotoActivity#10001", nextAfterNext(step));
    }

    @Test
    public void fiberFaultStepValidatesInstalledAndFaultyModemAndOnt() throws Exception {
        Activity step = firstStep(106);   // node 20006
        // Four fields are checked. The faulty modem ends up in getEnteredBarcode4 and the faulty
        // ONT in getEnteredBarcode5, not 2 and 3.
        checkAll(step, "", "kurulan_1", "MDM100003", "ONT", "ont", "ONT300002",
                "Arizali", "arizali", "ARZ400001", "ArizaliONT", "arizali_ont", "ARZ500001");
        assertEquals("ONT300002", CheckInManager.getEnteredBarcode2());
        assertEquals("ARZ400001", CheckInManager.getEnteredBarcode4());
        assertEquals("ARZ500001", CheckInManager.getEnteredBarcode5());
        assertEquals(".app.TakePhotoActivity#10001", nextAfterNext(step));
    }

    @Test
    public void adslFaultStepValidatesInstalledAndFaultyModem() throws Exception {
        Activity step = firstStep(108);   // node 20007
        // On this screen the faulty modem is held in getEnteredBarcode2, unlike the fiber fault
        // screen, which holds it in getEnteredBarcode4.
        checkAll(step, "", "kurulan_1", "MDM100004", "Arizali", "arizali", "ARZ400002");
        assertEquals("ARZ400002", CheckInManager.getEnteredBarcode2());
        assertEquals(".app.TakePhotoActivity#10001", nextAfterNext(step));
    }

    /** Millenicom (node 20004) and VFNet Arıza (node 20008) show the faulty modem the server names. */
    private void faultyModemShownAndModemValidated(long id, String faulty, String serial) throws Exception {
        final Activity step = firstStep(id);
        // The faulty modem named by the server arrives asynchronously, so the test waits until the
        // field has text.
        Backend.idleUntil(() -> view(step, "arizaliModemBarkoduSerieNo").getText().length() > 0);
        assertEquals(faulty, view(step, "arizaliModemBarkoduSerieNo").getText().toString());
        checkAll(step, "", "kurulan_1", serial);
        assertEquals(".app.TakePhotoActivity#10001", nextAfterNext(step));
    }

    @Test
    public void millenicomStepShowsTheFaultyModemAndValidatesTheModem() throws Exception {
        faultyModemShownAndModemValidated(110, "VFA700002", "MDM100005");
    }

    @Test
    public void vodafoneFaultStepShowsTheFaultyModemAndValidatesTheModem() throws Exception {
        faultyModemShownAndModemValidated(112, "VFA900001", "MDM100006");
    }

    @Test
    public void vodafoneStepValidatesTheModemOnItsBarcodeTab() throws Exception {
        Activity step = firstStep(111);   // node 20005
        checkAll(step, "", "kurulan_1", "MDM100001");
        assertEquals(".app.TakePhotoActivity#10001", nextAfterNext(step));
    }

    /** A request tab of BarcodeActivityVodafone checks the visit out and ends it. */
    private JSONObject checkOutFromTab(final Activity step, int tab, int button) throws Exception {
        ((TabHost) step.findViewById(R.id.tabhost)).setCurrentTab(tab);
        // Pressing the tab's complete button checks the visit out, and the screen finishes when
        // the server accepts.
        step.findViewById(button).performClick();
        // Waits for the screen to finish, after which check-in must be cleared and the task marked
        // completed.
        Backend.idleUntil(() -> step.isFinishing());
        assertFalse(CheckInManager.isCheckedIn());
        assertEquals("completed", server.getTask(taskId).getString("status"));
        // Returns the checkout body so that each caller can assert its own fields.
        return server.getCheckout(taskId);
    }

    @Test
    public void vodafoneAmendmentRequestChecksOut() throws Exception {
        Activity step = firstStep(111);
        ((RadioButton) step.findViewById(R.id.radioKurulumTalebi)).setChecked(true);
        // The checked radio button becomes amendment_type "Kurulum Talebi".
        JSONObject checkout = checkOutFromTab(step, 1, R.id.buttonCompleteAmendment);
        assertEquals("Kurulum Talebi", checkout.getString("amendment_type"));
        assertEquals("Değişiklik İsteniyor", checkout.getString("customer_return"));
    }

    /** Back on the checkout's progress closes the screen; the checkout failing then shows no dialog on it. */
    @Test
    public void vodafoneCheckoutFailingAfterBackShowsNoDialog() throws Exception {
        Backend.checkIn(116);   // already completed on the server, so its checkout is refused
        // Opened directly with node 20005 instead of through firstStep. taskId stays 0 and is
        // never read here.
        final Activity step = open(new Intent(RuntimeEnvironment.getApplication(), BarcodeActivityVodafone.class)
                .putExtra("node_id", 20005));
        ((TabHost) step.findViewById(R.id.tabhost)).setCurrentTab(2);
        view(step, "edit_text_request_for_cancellation").setText("Müşteri hizmeti istemiyor");
        step.findViewById(R.id.buttonCompleteCancellation).performClick();
        // Cancelling the progress dialog, as Back would, closes the screen while the checkout
        // request is still running.
        ShadowDialog.getLatestDialog().cancel();
        // The failure leaves no visible trace on the closed screen, so the test waits for the
        // screen's log line for status 400.
        Backend.idleUntil(() -> ShadowLog.getLogsForTag("BarcodeActVodafone").stream()
                .anyMatch(log -> log.msg.startsWith("Failed with status code: 400")));
        assertTrue(step.isFinishing());
        // The latest dialog is still the progress dialog, which shows that no error alert was
        // opened after it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void vodafoneCancellationRequestChecksOut() throws Exception {
        Activity step = firstStep(113);   // node 20005, required here: the reason needs five letters
        ((TabHost) step.findViewById(R.id.tabhost)).setCurrentTab(2);
        // "Yok" has three letters, fewer than the five required. The result is a dialog, no
        // checkout, and the visit stays checked in.
        view(step, "edit_text_request_for_cancellation").setText("Yok");
        step.findViewById(R.id.buttonCompleteCancellation).performClick();
        assertEquals(step.getString(R.string.enter_cancelation_text), dialogMessage());
        assertTrue(CheckInManager.isCheckedIn());

        view(step, "edit_text_request_for_cancellation").setText("Müşteri hizmeti istemiyor");
        // Tab 2 is already current; checkOutFromTab selects it again and presses the button.
        JSONObject checkout = checkOutFromTab(step, 2, R.id.buttonCompleteCancellation);
        assertEquals("Müşteri hizmeti istemiyor", checkout.getString("description"));
        // The test never enters this reason, yet it is expected in the checkout.
        assertEquals("Müşteri talebi", checkout.getString("reason"));
        assertEquals("İptal İsteniyor", checkout.getString("customer_return"));
    }

    @Test
    public void corporateProductStepOpenedWithANodeIdValidatesInstalledAndOtherDevice() throws Exception {
        Backend.checkIn(109);   // flow 7; no node opens this screen, so it is given the flow's barcode node
        // Set by hand because firstStep is not used for this screen.
        taskId = 109;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivityKurumsalUrun.class)
                .putExtra("node_id", 20004);
        Activity step = open(intent);
        // The second field, DigerCihaz, is stored as kurulan_2 and is exposed as
        // getEnteredBarcode2.
        checkAll(step, "", "kurulan_1", "MDM100002", "DigerCihaz", "kurulan_2", "MDM200001");
        assertEquals("MDM200001", CheckInManager.getEnteredBarcode2());
        assertEquals(".app.TakePhotoActivity#10001", nextAfterNext(step));
    }

    @Test
    public void unknownSerialMissingBarcodeAndFixedStepAreRefused() throws Exception {
        Activity step = firstStep(101);
        // Next pressed before any barcode starts nothing and shows the barcode_not_sent dialog.
        assertNull(nextAfterNext(step));
        assertEquals(step.getString(R.string.barcode_not_sent), dialogMessage());

        // An unknown serial turns the field red, shows barcode_error, and records nothing locally
        // or on the server, so Next stays refused.
        assertEquals(Color.RED, check(step, "", "MDM999999", false));
        assertEquals(step.getString(R.string.barcode_error), dialogMessage());
        assertNull(CheckInManager.getEnteredBarcode());
        // The task's stored barcode object has no keys at all.
        assertEquals(0, server.getBarcodes(101).length());
        assertNull(nextAfterNext(step));

        // No flow has a barcode step that can't change; the screen opened with a fixed node
        // (before-installation photos) refuses a second barcode.
        assertEquals(Color.GREEN, check(step, "", "MDM100001", false));
        // The screen gets node 10001 while a barcode is already recorded from the earlier green
        // check.
        Intent intent = new Intent(step, BarcodeActivityKurumsalUrun.class).putExtra("node_id", 10001);
        Activity fixed = open(intent);
        view(fixed, "textBarcode").setText("MDM100002");
        // The refusal dialog is asserted right after the click with no wait, and the first serial
        // is kept.
        view(fixed, "buttonOK").performClick();
        assertEquals(step.getString(R.string.you_already_entered_barcode), dialogMessage());
        assertEquals("MDM100001", CheckInManager.getEnteredBarcode());
    }

    /** The serial the server was asked about is stored, though the field changed while it answered. */
    @Test
    public void serialChangedWhileBeingCheckedStoresTheCheckedOne() throws Exception {
        // Every screen below is given node 20006 of this task, whatever its own flow node is.
        Backend.checkIn(106);
        // Each row holds the screen class, the field suffix and the serial: both fields of
        // BarcodeActivityKurumsalUrun, and BarcodeActivityMillenicom's single field.
        Object[][] screens = {{BarcodeActivityKurumsalUrun.class, "", "MDM100002"},
                {BarcodeActivityKurumsalUrun.class, "DigerCihaz", "MDM200001"}, {BarcodeActivityMillenicom.class, "", "MDM100003"}};
        for (Object[] screen : screens) {
            Activity step = open(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]).putExtra("node_id", 20006));
            final TextView text = view(step, "textBarcode" + screen[1]);
            text.setText((String) screen[2]);
            view(step, "buttonOK" + screen[1]).performClick();
            // The field is overwritten with an unknown serial after OK is pressed but before the
            // answer arrives.
            text.setText("MDM999999");
            // The field still turns green, because the answer is about the serial that was sent.
            Backend.idleUntil(() -> text.getCurrentTextColor() == Color.GREEN);
            // The "" field is read back through getEnteredBarcode, and the DigerCihaz field
            // through getEnteredBarcode2.
            assertEquals(screen[2], "".equals(screen[1]) ? CheckInManager.getEnteredBarcode() : CheckInManager.getEnteredBarcode2());
        }
    }

    /** A fault step that can't change keeps the first faulty modem and ONT it checked. */
    @Test
    public void fixedFiberFaultStepRefusesASecondFaultyModemAndOnt() throws Exception {
        Backend.checkIn(106);
        // Node 10001 makes the fault screen a step that cannot change.
        Activity fixed = open(new Intent(RuntimeEnvironment.getApplication(), BarcodeActivityFiberAriza.class)
                .putExtra("node_id", 10001));
        // Each row holds the field suffix, the first serial (accepted) and the second serial
        // (refused).
        String[][] fields = {{"Arizali", "ARZ400001", "ARZ400002"}, {"ArizaliONT", "ARZ500001", "ARZ500002"}};
        for (String[] field : fields) {
            assertEquals(Color.GREEN, check(fixed, field[0], field[1], false));
            // The second serial is typed and sent without a wait. The refusal dialog is expected
            // immediately.
            view(fixed, "textBarcode" + field[0]).setText(field[2]);
            view(fixed, "buttonOK" + field[0]).performClick();
            assertEquals(fixed.getString(R.string.you_already_entered_barcode), dialogMessage());
        }
        assertEquals("ARZ400001", CheckInManager.getEnteredBarcode4());
        assertEquals("ARZ500001", CheckInManager.getEnteredBarcode5());
        // The server still holds the first faulty modem.
        assertEquals("ARZ400001", server.getBarcodes(106).getString("arizali"));
    }
}

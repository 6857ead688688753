/*
 * Drives the photo steps of a checked-in task end to end under Robolectric with native graphics,
 * so real pixels are written, cropped and read back. A step screen starts the photo gallery for a
 * result. The gallery starts the camera with an output Uri, the test writes a solid-colour JPEG
 * there and returns the result, then the crop screen is run until it finishes and its result goes
 * back to the gallery. The gallery's result is then delivered to the paused step. Each test starts
 * the backend and a media provider in setUp and checks in a task before opening nodes through
 * NodeManager.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.app.PhotoGalleryActivity;
import com.peldevio.sahahizmetleri.app.SettingsActivity;
import com.peldevio.sahahizmetleri.app.TakePhotoActivity;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.FieldServer;

/** Issue 6, photo steps: TakePhotoActivity per photo node, with the gallery, camera and crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoStepsTest.DeviceMediaImages.class)
public class PhotoStepsTest {

    private FieldServer server;
    /**
     * Set by gallery and supplyPhoto to the step's request for the gallery; backToStep replays its
     * intent as the request the result answers, so one of those two must run before backToStep.
     */
    private IntentForResult galleryRequest;

    /** The device decodes the stored picture (Robolectric's own MediaStore answers a made-up bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The Uri is read through the resolver, so both file Uris and the provider registered
            // in setUp give their real bytes; the finally closes the stream even when decoding
            // throws.
            InputStream in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started before anything else, since every test checks in a task with Backend.checkIn
        // before opening a step.
        server = Backend.start();
        // Registers Backend.MediaScanner under the MediaStore authority, so the app's media calls
        // during the tests reach that provider rather than Robolectric's default.
        Robolectric.setupContentProvider(Backend.MediaScanner.class, MediaStore.AUTHORITY);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, and setup takes it through
        // create, start and resume; the unchecked cast lets the caller choose T, so a wrong T
        // fails only where get() is assigned.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static ActivityController<TakePhotoActivity> openNode(int id) throws Exception {
        // Opens the screen the node's own intent names, as the flow would; the result is typed as
        // TakePhotoActivity, which holds only for photo nodes.
        return open(NodeManager.findNodeById(id).getIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills a bitmap with one colour and writes it at JPEG quality 95; JPEG loss makes colours
     * approximate, which is why the colour checks below use a tolerance or a wide margin. Returns
     * the same file so callers can wrap it in Uri.fromFile.
     */
    private static File jpeg(File file, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** Add: the camera writes its picture where the chooser asked; android-crop crops it (Done tapped). */
    private static void addPhoto(PhotoGalleryActivity gallery, int color) throws Exception {
        gallery.findViewById(R.id.buttonAddPhoto).performClick();
        // Clicking Add must start the camera for a result, which the action check confirms before
        // the picture is made.
        IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shoot(gallery, camera, color);
    }

    private static void shoot(PhotoGalleryActivity gallery, IntentForResult camera, int color) throws Exception {
        // The gallery reads the picture from the path it put in EXTRA_OUTPUT, so writing a 50 by
        // 40 JPEG there and returning an empty RESULT_OK intent does what the camera would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()), color, 50, 40);
        shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // After the camera result the gallery must start android-crop's screen, which is opened
        // from that very intent.
        IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        final CropImageActivity cropper = (CropImageActivity) open(crop.intent).get();
        // idleUntil re-runs the condition, so Done is clicked on every round until the crop screen
        // reports it is finishing; the test doesn't rely on a single click right after setup.
        Backend.idleUntil(() -> {
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropper.isFinishing();
        });
        // The crop screen's own result code and data go back under the crop request, as
        // onActivityResult would receive them.
        shadowOf(gallery).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
    }

    /** Taps the step's photo area; the gallery opens; photos are added there. */
    private PhotoGalleryActivity gallery(ActivityController<TakePhotoActivity> step, int... colors)
            throws Exception {
        // Starting the gallery for a result also queues it as a plain started activity; the next
        // line drains that entry so nextScreen, after Next, sees the step's next screen instead of
        // the gallery.
        step.get().findViewById(R.id.layoutPhoto).performClick();
        galleryRequest = shadowOf(step.get()).getNextStartedActivityForResult();
        shadowOf(step.get()).getNextStartedActivity();
        PhotoGalleryActivity gallery = (PhotoGalleryActivity) open(galleryRequest.intent).get();
        // Each colour adds one cropped photo in order; with no colours the gallery opens holding
        // only what the step already has.
        for (int color : colors)
            addPhoto(gallery, color);
        return gallery;
    }

    /** The gallery's result comes back to the step, which resumes. */
    private void backToStep(ActivityController<TakePhotoActivity> step, int resultCode, Intent data) {
        // Pausing and stopping first lets the result arrive in the order a real return gives it:
        // result, then restart and resume, after which the tests read the step's count and image.
        step.pause().stop();
        shadowOf(step.get()).receiveResult(galleryRequest.intent, resultCode, data);
        step.restart().resume();
    }

    private void complete(ActivityController<TakePhotoActivity> step, PhotoGalleryActivity gallery) {
        // Completed must finish the gallery, so the result code and intent read next are its final
        // answer.
        gallery.findViewById(R.id.buttonCompleted).performClick();
        assertTrue(gallery.isFinishing());
        backToStep(step, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** A step whose gallery work is not under test gets the gallery's answer: one photo. */
    private void supplyPhoto(ActivityController<TakePhotoActivity> step) throws Exception {
        // Drains the gallery request exactly as gallery does, so backToStep has a request to
        // answer and nextScreen stays clean.
        step.get().findViewById(R.id.layoutPhoto).performClick();
        galleryRequest = shadowOf(step.get()).getNextStartedActivityForResult();
        shadowOf(step.get()).getNextStartedActivity();
        // nanoTime makes each file name unique, so several supplied photos in one test don't
        // overwrite each other.
        File photo = jpeg(new File(step.get().getCacheDir(), System.nanoTime() + ".jpg"), Color.GRAY, 20, 20);
        // Returns a one-element array under "photo_uris", the extra the gallery itself returns, as
        // the adjustment test reads it.
        backToStep(step, Activity.RESULT_OK,
                new Intent().putExtra("photo_uris", new String[] {Uri.fromFile(photo).toString()}));
    }

    private static String nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Yields e.g. ".app.TakePhotoActivity#10002"; the id is -1 when the intent has no node_id,
        // and the whole value is null when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName() + "#" + next.getIntExtra("node_id", -1);
    }

    @Test
    public void beforeInstallationPhotosAreTakenCroppedMergedAndTheStepGoesOn() throws Exception {
        Backend.checkIn(101);
        ActivityController<TakePhotoActivity> step = openNode(10001);
        // Three photos, red, green and blue, each 50 by 40 before cropping.
        PhotoGalleryActivity gallery = gallery(step, Color.RED, Color.GREEN, Color.BLUE);
        assertEquals("3", text(gallery, R.id.textNumber));
        // Delete removes one photo, so the count drops from 3 to 2.
        gallery.findViewById(R.id.buttonDeletePhoto).performClick();
        assertEquals("2", text(gallery, R.id.textNumber));
        complete(step, gallery);

        // Two photos are kept for the tag as one JPEG, the crops stacked.
        Set<String> kept = CheckInManager.getCustomPhotoUris("before");
        // The two photos are stored under the "before" tag as a single Uri.
        assertEquals(1, kept.size());
        Bitmap merged = BitmapFactory.decodeFile(Uri.parse(kept.iterator().next()).getPath());
        // The merge is 32 wide and 64 high, i.e. two crops of 32 by 32 stacked, each cut from a 50
        // by 40 shot.
        assertEquals(32, merged.getWidth());
        assertEquals(64, merged.getHeight());
        // The step counts the merged file as one photo and shows it in its image view.
        assertEquals("1", text(step.get(), R.id.textPhotoNumber));
        assertNotNull(((ImageView) step.get().findViewById(R.id.imagePhoto)).getDrawable());

        // All seven checks must be set; the refusal test shows that one check is not enough.
        for (int id : new int[] {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4,
                R.id.checkbox5, R.id.checkbox6, R.id.checkbox7})
            ((CheckBox) step.get().findViewById(id)).setChecked(true);
        step.get().findViewById(R.id.buttonNext).performClick();
        assertEquals(".app.TakePhotoActivity#10002", nextScreen(step.get()));
    }

    @Test
    public void documentPhotoIsAdjustedToMonochromeWithTheStoredSettings() throws Exception {
        Backend.checkIn(101);
        // Brightness progress is offset by 255, so 255 + 60 = 315 stores brightness 60, while
        // contrast progress 1 stores contrast 1.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((SeekBar) settings.get().findViewById(R.id.seekBarContrast)).setProgress(1);
        ((SeekBar) settings.get().findViewById(R.id.seekBarBrightness)).setProgress(255 + 60);
        // The settings screen is taken through pause, stop and destroy as a real exit would be,
        // before the step that reads the stored values is opened.
        settings.pause().stop().destroy();

        ActivityController<TakePhotoActivity> step = openNode(NodeManager.TAKE_DOCUMENT);
        PhotoGalleryActivity gallery = gallery(step, Color.RED);
        // The document node's gallery shows the adjustment panel for a new photo; Save hides it
        // and brings back the normal controls.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutAdjust).getVisibility());
        gallery.findViewById(R.id.buttonSaveAdjustment).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutControls).getVisibility());
        complete(step, gallery);

        // Grey of pure red is 0.213 * 255 = 54; contrast 1 and brightness 60 give 114.
        Bitmap kept = BitmapFactory.decodeFile(Uri.parse(
                CheckInManager.getCustomPhotoUris("document").iterator().next()).getPath());
        int pixel = kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2);
        // A tolerance of 6 per channel absorbs JPEG loss on a solid-colour image.
        assertEquals(114, Color.red(pixel), 6);
        assertEquals(114, Color.green(pixel), 6);
        assertEquals(114, Color.blue(pixel), 6);
        assertEquals("1", text(step.get(), R.id.textPhotoNumber));
    }

    @Test
    public void mergedPhotosThatCannotBeWrittenFailTheSave() throws Exception {
        Backend.checkIn(101);
        // The merged images' folder is CheckInManager.IMAGE_DIR under the public Pictures
        // directory; an ordinary file is created at that path first.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A file where the merged images' folder goes, so the folder can't be made.
        assertTrue(new File(pictures, CheckInManager.IMAGE_DIR).createNewFile());
        Set<String> two = new HashSet<String>();
        for (int color : new int[] {Color.RED, Color.BLUE})
            two.add(Uri.fromFile(jpeg(new File(pictures, "p" + two.size() + ".jpg"), color, 10, 10)).toString());
        try {
            // Saving two Uris has to merge them and write the result, which fails because the
            // folder can't be created; an IOException must escape.
            CheckInManager.saveCustomPhotoUris(two, "before");
            fail("saved");
        } catch (IOException expected) {
        }
        // A failed save stores nothing for the tag: the lookup gives null, not an empty set.
        assertNull(CheckInManager.getCustomPhotoUris("before"));
    }

    /** Walks with Next from the after-installation step over the contract documents; returns the steps shown. */
    private List<Integer> photoStepsShown() throws Exception {
        List<Integer> kept = new ArrayList<Integer>();
        // The walk starts from the after-installation node and goes on while each next screen is a
        // TakePhotoActivity.
        Intent intent = NodeManager.findNodeById(10002).getIntent();
        while (intent.getComponent().getClassName().equals(TakePhotoActivity.class.getName())) {
            ActivityController<TakePhotoActivity> step = open(intent);
            // A step that finishes during setup is skipped by the flow and not counted, but the
            // screen it starts is still followed.
            if (!step.get().isFinishing()) {
                kept.add(intent.getIntExtra("node_id", -1));
                // Each shown step gets one photo so that Next is accepted.
                supplyPhoto(step);
                step.get().findViewById(R.id.buttonNext).performClick();
            }
            intent = shadowOf(step.get()).getNextStartedActivity();
        }
        // Whatever the required documents, the walk has to end at node 30002.
        assertEquals(30002, intent.getIntExtra("node_id", -1));
        return kept;
    }

    @Test
    public void afterAndContractDocumentStepsFollowTheTasksRequiredDocuments() throws Exception {
        Backend.checkIn(101);   // truefalse 1: "Sözleşme Dökümanı" and "Nufus Cüzdanı"
        // Only the after step and the steps for the required documents are shown, in node order.
        assertEquals("[10002, 10007, 10010]", photoStepsShown().toString());
        // The contract document's step stored its one photo under the "sozlesme" tag.
        assertEquals(1, CheckInManager.getCustomPhotoUris("sozlesme").size());
        // Each walk ends with checkOut, so the next check-in starts a new task.
        CheckInManager.checkOut();
        Backend.checkIn(114);   // truefalse 1: all nine
        assertEquals("[10002, 10007, 10008, 10009, 10010, 10011, 10012, 10013, 10014, 10015]",
                photoStepsShown().toString());
        CheckInManager.checkOut();
        Backend.checkIn(106);   // truefalse 0: none
        assertEquals("[10002]", photoStepsShown().toString());
    }

    private static String next(ActivityController<TakePhotoActivity> step) {
        step.get().findViewById(R.id.buttonNext).performClick();
        return nextScreen(step.get());
    }

    @Test
    public void idCardRetailerAndNumberChangeStepsLeadToTheBarcode() throws Exception {
        Backend.checkIn(102);   // Kapama: the flow starts with the id card
        // The first node is taken from NodeManager.getCurrentNode, since for this task the flow
        // opens on the id card step rather than a fixed node.
        ActivityController<TakePhotoActivity> idCard = open(NodeManager.getCurrentNode().getIntent());
        assertEquals(idCard.get().getString(R.string.id_photo), text(idCard.get(), R.id.textPhotoTitle));
        supplyPhoto(idCard);
        // The id card photo is stored under the "document" tag.
        assertEquals(1, CheckInManager.getCustomPhotoUris("document").size());
        assertEquals(".app.TakePhotoActivity#10004", next(idCard));
        // Each step is opened fresh from its node, and Next is followed through 10004 and 10005 to
        // the barcode screen at 20001.
        assertEquals(".app.TakePhotoActivity#10005", next(openNode(10004)));
        assertEquals(".app.BarcodeActivity#20001", next(openNode(10005)));
    }

    @Test
    public void nextIsRefusedWithoutARequiredPhotoOrTheSevenChecks() throws Exception {
        Backend.checkIn(101);
        ActivityController<TakePhotoActivity> after = openNode(10002);
        // With no photo, Next shows the photo_not_taken alert, starts nothing and leaves the step
        // open.
        after.get().findViewById(R.id.buttonNext).performClick();
        assertEquals(after.get().getString(R.string.photo_not_taken),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextScreen(after.get()));
        assertFalse(after.get().isFinishing());
        // A photo taken, then deleted in the gallery: the step shows none and refuses again.
        supplyPhoto(after);
        // Opening the gallery with no colours shows only the photo just supplied; deleting it and
        // completing hands back an empty result.
        PhotoGalleryActivity gallery = gallery(after);
        gallery.findViewById(R.id.buttonDeletePhoto).performClick();
        complete(after, gallery);
        assertEquals("0", text(after.get(), R.id.textPhotoNumber));
        after.get().findViewById(R.id.buttonNext).performClick();
        assertNull(nextScreen(after.get()));

        // The before step needs its photo and all seven checks; one check triggers the
        // tasks_not_checked alert and starts nothing.
        ActivityController<TakePhotoActivity> before = openNode(10001);
        supplyPhoto(before);
        ((CheckBox) before.get().findViewById(R.id.checkbox1)).setChecked(true);
        before.get().findViewById(R.id.buttonNext).performClick();
        assertEquals(before.get().getString(R.string.tasks_not_checked),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextScreen(before.get()));
    }

    private static Intent galleryIntent(int... colors) throws Exception {
        String[] uris = new String[colors.length];
        // Each colour becomes a 50 by 40 JPEG in the app's cache, named by nanoTime so names don't
        // collide; with no colours the extra is an empty array.
        for (int i = 0; i < colors.length; i++)
            uris[i] = Uri.fromFile(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                    System.nanoTime() + ".jpg"), colors[i], 50, 40)).toString();
        return new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class).putExtra("photo_uris", uris);
    }

    @Test
    public void cancelledAdjustmentKeepsTheColourPhoto() throws Exception {
        Backend.checkIn(101);
        // The "adjust" extra makes the gallery offer the adjustment panel for each new photo.
        PhotoGalleryActivity gallery = (PhotoGalleryActivity) open(galleryIntent().putExtra("adjust", true)).get();
        addPhoto(gallery, Color.BLUE);
        // Cancelling the adjustment must keep the colour photo unchanged.
        gallery.findViewById(R.id.buttonCancelAdjustment).performClick();
        gallery.findViewById(R.id.buttonCompleted).performClick();
        String[] kept = shadowOf(gallery).getResultIntent().getStringArrayExtra("photo_uris");
        Bitmap photo = BitmapFactory.decodeFile(Uri.parse(kept[0]).getPath());
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // A blue margin of over 100 over red shows the picture stayed in colour and wasn't turned
        // grey, with room for JPEG loss.
        assertTrue(Color.blue(pixel) > Color.red(pixel) + 100);
    }

    @Test
    public void galleryRecreatedWhileTheCameraIsOpenKeepsItsPhotosAndTakesTheNewOne() throws Exception {
        Backend.checkIn(101);
        // The gallery starts with one red photo and a green one is added, for two.
        ActivityController<PhotoGalleryActivity> screen = open(galleryIntent(Color.RED));
        addPhoto(screen.get(), Color.GREEN);
        screen.get().findViewById(R.id.buttonAddPhoto).performClick();
        IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The gallery is recreated while the camera request is outstanding, and the old request's
        // intent and output Uri are then answered on the new instance.
        screen.recreate();
        shoot(screen.get(), camera, Color.BLUE);
        // Three photos means the two from before the recreate survived and the new shot was taken
        // from the old request.
        assertEquals("3", text(screen.get(), R.id.textNumber));
    }
}

/*
 * Lets the user collect up to five photos by taking a picture and cropping it, pages through them,
 * and returns the list of photo URI strings to the caller. ScreenSlidePagerAdapter owns that list,
 * and every screen action reads or changes it. A new photo travels from the chooser through
 * onActivityResult and onImageChosen to beginCrop, and then back through onActivityResult to
 * handleCrop, which appends the cropped URI. When the "adjust" extra is set, each new photo enters
 * a grayscale contrast and brightness editing mode that the slider listeners drive and
 * stopAdjustment ends. The list, chooser type and chooser file path are carried across recreation
 * in the saved instance state.
 */
package com.peldevio.sahahizmetleri.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.fragment.PhotoFragment;
import com.peldevio.sahahizmetleri.singleton.Utils;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoGalleryActivity extends FragmentActivity implements ImageChooserListener {

    private static final String TAG = "PhotoGalleryActivity";
    private ImageChooserManager imageChooserManager;
    private TextView textBrightnessValue;
    private TextView textContrastValue;
    private String filePath;
    private int chooserType;
    Button buttonAddPhoto;
    Button buttonDeletePhoto;
    Button buttonCompleted;
    Button buttonSaveAdjustment;
    Button buttonCancelAdjustment;
    ViewPager pager;
    ScreenSlidePagerAdapter pagerAdapter;
    TextView textNumber;
    /**
     * Read from the intent; when true, handleCrop opens the adjustment mode for each newly added
     * photo.
     */
    boolean adjust = false;
    boolean viewOnly = false;
    View blockView;
    /**
     * Set by startAdjustment and cleared by stopAdjustment, so a second start cannot overwrite the
     * saved original while one is in progress.
     */
    boolean adjustmentStarted = false;
    LinearLayout layoutAdjust;
    LinearLayout layoutControls;
    SeekBar seekBarBrightness;
    SeekBar seekBarContrast;
    Uri chosenImageUri;
    /**
     * The decoded photo as it was before adjustment; slider changes always recompute from it, and
     * cancelling puts it back on screen.
     */
    Bitmap originalBitmap;
    /**
     * The list entry for the page being adjusted before startAdjustment replaced it, kept so
     * cancelling can restore it.
     */
    String originalUri;
    Bitmap adjustedBitmap;
    /**
     * Current slider values, seeded from the stored settings; brightness is kept in its signed
     * form, not the seek bar form.
     */
    float contrast;
    float brightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        // Seeding both fields means the first slider move combines with the stored value of the
        // other setting.
        contrast = SettingsActivity.getContrast();
        brightness = SettingsActivity.getBrightness(false);

        buttonAddPhoto = (Button) findViewById(R.id.buttonAddPhoto);
        buttonDeletePhoto = (Button) findViewById(R.id.buttonDeletePhoto);
        buttonCompleted = (Button) findViewById(R.id.buttonCompleted);
        textNumber = (TextView) findViewById(R.id.textNumber);
        pager = (ViewPager) findViewById(R.id.pager);
        layoutAdjust = (LinearLayout) findViewById(R.id.layoutAdjust);
        layoutControls = (LinearLayout) findViewById(R.id.layoutControls);
        seekBarBrightness = (SeekBar) findViewById(R.id.seekBarBrightness);
        seekBarContrast = (SeekBar) findViewById(R.id.seekBarContrast);
        buttonSaveAdjustment = (Button) findViewById(R.id.buttonSaveAdjustment);
        buttonCancelAdjustment = (Button) findViewById(R.id.buttonCancelAdjustment);
        textBrightnessValue = (TextView) findViewById(R.id.textBrightnessValue);
        textContrastValue = (TextView) findViewById(R.id.textContrastValue);
        // The labels show the signed brightness, while the seek bar below is set to the shifted
        // value.
        textBrightnessValue.setText(""+SettingsActivity.getBrightness(false));
        textContrastValue.setText(""+SettingsActivity.getContrast());

        blockView = findViewById(R.id.blockView);

        if (getIntent().hasExtra("photo_uris")) {
            String[] initialUris = getIntent().getStringArrayExtra("photo_uris");
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), new ArrayList<String>(Arrays.asList(initialUris)));
        } else {
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        }
        // A recreated screen takes back its photos and the chooser state a pending camera result needs.
        if (savedInstanceState != null) {
            // Replaces the adapter built from the intent, so after recreation the saved list wins
            // over the original extra.
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), savedInstanceState.getStringArrayList("photo_uris"));
            chooserType = savedInstanceState.getInt("chooser_type");
            filePath = savedInstanceState.getString("media_path");
        }

        if(getIntent().hasExtra("view_only")) viewOnly = getIntent().getBooleanExtra("view_only", false);
        if(getIntent().hasExtra("adjust")) adjust = getIntent().getBooleanExtra("adjust", false);
        viewOnly = false;

        if (viewOnly) {
            buttonAddPhoto.setVisibility(View.GONE);
            buttonDeletePhoto.setVisibility(View.GONE);
        }

        buttonSaveAdjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAdjustment(true);
            }
        });

        buttonCancelAdjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAdjustment(false);
            }
        });

        // getBrightness(true) returns the stored value plus 255; for example, a stored -30 puts
        // the bar at 225.
        seekBarBrightness.setProgress((int) SettingsActivity.getBrightness(true));
        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // seek bar position is the brightness shifted up by 255
                brightness = seekBar.getProgress()-255;
                // Rebuilding from originalBitmap each time keeps effects from stacking. Moving the
                // bar from 225 to 300 gives brightness 45, applied once to a fresh grayscale copy.
                adjustedBitmap = Utils.toGrayscaleBitmap(originalBitmap);
                adjustedBitmap = Utils.changeBitmapContrastBrightness(adjustedBitmap, contrast, brightness);
                pagerAdapter.getCurrentFragment().setBitmap(adjustedBitmap);
                textBrightnessValue.setText(""+brightness);
            }
        });

        seekBarContrast.setProgress((int) SettingsActivity.getContrast());
        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Contrast has no offset; the bar position is the value used.
                contrast = (float) seekBar.getProgress();
                adjustedBitmap = Utils.toGrayscaleBitmap(originalBitmap);
                adjustedBitmap = Utils.changeBitmapContrastBrightness(adjustedBitmap, contrast, brightness);
                pagerAdapter.getCurrentFragment().setBitmap(adjustedBitmap);
                textContrastValue.setText(""+contrast);
            }
        });

        pager.setOffscreenPageLimit(0);
        pager.setAdapter(pagerAdapter);
        updatePhotoNumber();

        buttonAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhoto();
            }
        });

        buttonDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePhoto();
            }
        });

        buttonCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeAction();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    private void startAdjustment() {
        // Adjustment runs only with at least one photo, outside view-only mode, and when no
        // adjustment is already open.
        if (!viewOnly && pagerAdapter.getCount() > 0 && !adjustmentStarted) {
            adjustmentStarted = true;
            int currentIndex = pager.getCurrentItem();
            try {
                // Decodes the current page's image through MediaStore; a read failure aborts with
                // the flag reset so a later attempt can run.
                originalBitmap = pagerAdapter.getBitmap(currentIndex);
            } catch (IOException e) {
                e.printStackTrace();
                adjustmentStarted = false;
                return;
            }
            // blockView covers the pager and the normal buttons are hidden, so only Save or Cancel
            // can end the mode.
            blockView.setVisibility(View.VISIBLE);
            layoutAdjust.setVisibility(View.VISIBLE);
            layoutControls.setVisibility(View.GONE);
            adjustedBitmap = Utils.toGrayscaleBitmap(originalBitmap);
            // The first preview uses the stored settings directly; the sliders later use the
            // contrast and brightness fields.
            adjustedBitmap = Utils.changeBitmapContrastBrightness(adjustedBitmap, SettingsActivity.getContrast(), SettingsActivity.getBrightness(false));
            pagerAdapter.getCurrentFragment().setBitmap(adjustedBitmap);
            // This must be read before the next line replaces the entry, or cancelling would have
            // no original to restore.
            originalUri = pagerAdapter.getPhotoUris().get(currentIndex);
            // The adjusted image is saved and the list switched to it immediately, so even before
            // Save the list points at the adjusted file.
            pagerAdapter.setBitmap(adjustedBitmap, pager.getCurrentItem());
        }
    }

    /**
     * Saving writes adjustedBitmap to a new file and replaces the URI at the current index.
     * Cancelling puts originalBitmap back on screen and the original URI back in the list.
     */
    private void stopAdjustment(boolean isSuccess) {
        // Cleared first, so another startAdjustment is possible whichever way this ends.
        adjustmentStarted = false;
        if (isSuccess) {
            int currentIndex = pager.getCurrentItem();
            // The latest slider result replaces the entry written when adjustment started.
            pagerAdapter.setBitmap(adjustedBitmap, currentIndex);
        } else {
            pagerAdapter.getCurrentFragment().setBitmap(originalBitmap);
            pagerAdapter.getPhotoUris().set(pager.getCurrentItem(), originalUri);
        }
        layoutAdjust.setVisibility(View.GONE);
        blockView.setVisibility(View.GONE);
        layoutControls.setVisibility(View.VISIBLE);
    }

    private void addPhoto() {
        // With five photos already in the list, no camera is opened and only the limit message
        // appears.
        if (pagerAdapter.getCount() < 5) {
            takePicture();
        } else {
            Toast.makeText(this, "En fazla 5 fotoğraf çekebilirsiniz.", Toast.LENGTH_LONG).show();
        }
    }

    private void deletePhoto() {
        if (pagerAdapter.getCount() > 0) {
            int index = pager.getCurrentItem();
            // The adapter's delete does not notify the pager, so the adapter is rebuilt below from
            // the same, now shorter, list.
            pagerAdapter.deletePhoto(index);
            ArrayList<String> photoUris = pagerAdapter.getPhotoUris();
            // Detaching first makes the pager drop its old fragments, which were built for the old
            // positions.
            pager.setAdapter(null);
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), photoUris);
            pager.setAdapter(pagerAdapter);
            // Keeps the page within range. Deleting index 2 of three leaves size 2 and moves to
            // index 1, while deleting index 0 stays at 0. Emptying the list gives -1.
            if (index >= photoUris.size() - 1) {
                index = photoUris.size() - 1;
            }
            pager.setCurrentItem(index, true);
            updatePhotoNumber();
        }
    }

    private void updatePhotoNumber() {
        textNumber.setText("" + pagerAdapter.getCount());
    }


    private void completeAction() {
        // In view-only mode the screen closes without setting a result.
        if (!viewOnly) {
            Intent intent = new Intent();
            ArrayList<String> photoUris = pagerAdapter.getPhotoUris();
            // Sent back under the same key the screen reads on start, so a caller can pass the
            // array straight back in.
            intent.putExtra("photo_uris", photoUris.toArray(new String[photoUris.size()]));
            Log.d(TAG, "completeAction with " + pagerAdapter.getPhotoUris().size() + " photos.");
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void takePicture() {

        // This value is both the chooser type and the request code, and onActivityResult checks
        // for it.
        chooserType = 294;

        imageChooserManager = new ImageChooserManager(this, 294, "tet", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // choose returns the path where the captured image will be written; it is kept so a
            // recreated screen can rebuild the manager.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The work is posted to the UI thread because it starts the crop activity and can show
        // views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("StartMeetingActivity", "onImageChosen");
                if (chosenImage != null) {
                    // The original-size file from the chooser becomes the crop source.
                    chosenImageUri = Uri.fromFile(new File(chosenImage.getFilePathOriginal()));
                    beginCrop(chosenImageUri);
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoGalleryActivity.this, reason, Toast.LENGTH_LONG).show();
                Log.e("Image Chooser Error", reason);
            }
        });
    }

    /**
     * Used when the activity was recreated while the camera was open, so the manager is rebuilt
     * from the restored type and path before the result is submitted.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "tet", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // chooserType and filePath are the two values reinitializeImageChooser needs; onCreate
        // restores them with the photo list.
        outState.putStringArrayList("photo_uris", pagerAdapter.getPhotoUris());
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    private void beginCrop(Uri source) {
        Log.e(TAG, "onImageChosen");

        // The nanoTime suffix gives each crop its own file in the cache directory.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped" + System.nanoTime()));
        // The crop result returns through onActivityResult with Crop.REQUEST_CROP.
        new Crop(source).output(outputUri).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {

            Uri uriToSend = Crop.getOutput(result);
            Log.e(TAG + " uriToSend: ", uriToSend.toString());

            pagerAdapter.addPhoto(uriToSend.toString());
            // Moving to the new last page first means startAdjustment's use of getCurrentItem
            // picks the new photo.
            pager.setCurrentItem(pagerAdapter.getCount() - 1, true);
            if (adjust) startAdjustment();
            updatePhotoNumber();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop results are checked before the result code, so handleCrop also sees crop errors.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            // submit processes the camera result and answers through onImageChosen or onError.
            imageChooserManager.submit(requestCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> photoUris;
        /**
         * The fragment most recently built by getItem; getCurrentFragment returns this, not a
         * lookup by position.
         */
        PhotoFragment currentFragment = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            photoUris = new ArrayList<String>();
        }

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<String> photoUris) {
            super(fm);
            // Keeps the given list itself, so deletePhoto's rebuilt adapter shares one list with
            // the activity's saved state.
            this.photoUris = photoUris;
        }

        @Override
        public Fragment getItem(int position) {
            PhotoFragment photoFragment = new PhotoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("photo_uri", photoUris.get(position));
            photoFragment.setArguments(bundle);
            // Each page gets a new fragment that receives its URI as the "photo_uri" argument.
            currentFragment = photoFragment;
            return photoFragment;
        }

        public PhotoFragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            return photoUris.size();
        }

        public void addPhoto(String uri) {
            photoUris.add(uri);
            // Notifying lets the pager add a page for the new entry.
            notifyDataSetChanged();
        }

        public void deletePhoto(int position) {
            photoUris.remove(position);
        }

        public ArrayList<String> getPhotoUris() {
            return photoUris;
        }

        public Bitmap getBitmap(int position) throws IOException {
            Uri uri = Uri.parse(photoUris.get(position));
            // Opens and decodes the image at this URI through the content resolver; failures
            // surface as IOException to startAdjustment.
            return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        }

        public void setBitmap(Bitmap bitmap, int position) {
            // Each call writes the bitmap through Utils.saveBitmap and stores the returned URI at
            // this position.
            Uri uri = Utils.saveBitmap(bitmap);
            photoUris.set(position, uri.toString());
        }
    }
}

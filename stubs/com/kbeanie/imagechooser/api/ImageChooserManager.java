// Stand-in for the kbeanie image chooser: starts the camera app with a file to write to and, when the
// result comes back, reports that file (not the real library).
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageChooserManager {

    private final Activity activity;
    private final int type;
    private final String folderName;
    private ImageChooserListener listener;
    private String filePath;

    /**
     * shouldCreateThumbnails is ignored and never stored here, while the kbeanie library makes
     * thumbnail images for the chosen picture when it is true.
     */
    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public String choose() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                folderName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName);
            dir.mkdirs();
        }
        filePath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // This always starts the camera, whatever type is, while the kbeanie library opens a
        // gallery picker for its pick-picture type.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        activity.startActivityForResult(intent, type);
        return filePath;
    }

    public void reinitialize(String filePath) {
        this.filePath = filePath;
    }

    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            listener.onError("Unexpected request code " + requestCode);
        } else if (filePath == null || !new File(filePath).isFile()) {
            listener.onError("No image was saved at " + filePath);
        } else {
            listener.onImageChosen(new ChosenImage(filePath));
        }
    }
}

/*
 * Greets the signed-in user and takes the day's photo. The button creates a new file in the app's
 * external Pictures folder and asks the camera to write there. When the camera returns OK, the
 * same file's URI goes to ConfirmActivity as "photo_uri" and this screen closes.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.Prefs;

import java.io.File;

/**
 * Greets the user and takes the day's photo with the camera, then hands it to ConfirmActivity as
 * "photo_uri".
 */
public class WelcomeActivity extends Activity {

    /**
     * Request code that matches the camera result to this request in onActivityResult.
     */
    private static final int REQUEST_DAILY_PHOTO = 2001;

    TextView textName;
    Button buttonTakePhoto;
    /**
     * Kept between the click and the result, because with EXTRA_OUTPUT the returned intent does
     * not need to carry the path.
     */
    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        textName = (TextView) findViewById(R.id.textName);
        buttonTakePhoto = (Button) findViewById(R.id.buttonTakePhoto);

        textName.setText(Prefs.getUserPrefs().getString(Const.PREF_FULLNAME, ""));

        buttonTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name includes the current milliseconds, so each tap uses a new file,
                // for example daily_<millis>.jpg.
                photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "daily_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, REQUEST_DAILY_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the screen as it is, so the user can try again.
        if (requestCode == REQUEST_DAILY_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ConfirmActivity.class);
            intent.putExtra("photo_uri", Uri.fromFile(photoFile).toString());
            startActivity(intent);
            // Closing here keeps Back from returning to the greeting.
            finish();
        }
    }
}

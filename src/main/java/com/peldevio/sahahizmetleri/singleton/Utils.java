/*
 * Static helpers for the screens. They cover the cached font, storing the daily photo URI in user
 * prefs, keyboard and dialog helpers, disabling a view tree, and a few bitmap operations. The
 * colour helpers all draw into a new ARGB_8888 bitmap through applyColorMatrix and never change
 * the input. saveBitmap writes a result to a JPEG file named through CheckInManager.
 */
package com.peldevio.sahahizmetleri.singleton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.TetApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small static helpers shared by the screens.
 */
public class Utils {

    /**
     * Stays null until the first call to openSans, then holds the one instance for the process.
     */
    private static Typeface openSans;

    /**
     * Open Sans from the assets (Const.DEFAULT_FONT), loaded once.
     */
    public static Typeface openSans() {
        if (openSans == null) {
            // Needs TetApp.context, so it only works after the Application has been created.
            openSans = Typeface.createFromAsset(TetApp.context.getAssets(), Const.DEFAULT_FONT);
        }
        return openSans;
    }

    /**
     * Stores the local URI of today's photo in the user prefs.
     */
    public static void putDailyPhotoUri(String uri) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        Prefs.getUserPrefs().edit().putString(Const.PREF_DAILY_PHOTO, uri).apply();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Disables every view below root, at any depth.
     */
    public static void disableAllChildViews(ViewGroup root) {
        // Depth first through nested groups; root itself stays enabled.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            child.setEnabled(false);
            if (child instanceof ViewGroup) {
                disableAllChildViews((ViewGroup) child);
            }
        }
    }

    public static void showDialogMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showDialogMessageBarcodeNotFound(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.barcode_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Returns a grayscale copy; the input is left unchanged.
     */
    public static Bitmap toGrayscaleBitmap(Bitmap bitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 makes every pixel a gray of its own brightness.
        colorMatrix.setSaturation(0);
        return applyColorMatrix(bitmap, colorMatrix);
    }

    /**
     * Returns a copy with each colour channel scaled by contrast and shifted by brightness
     * (0..255 scale).
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bitmap, float contrast, float brightness) {
        // Each channel becomes contrast times channel plus brightness, limited to 0..255, with
        // alpha left alone. Example: contrast 1.2 and brightness 10 turn a value of 100 into 130.
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0 });
        return applyColorMatrix(bitmap, colorMatrix);
    }

    private static Bitmap applyColorMatrix(Bitmap bitmap, ColorMatrix colorMatrix) {
        // The output is a new bitmap of the same size, so the caller owns both the old and the new
        // one.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The filter is applied while drawing, which is how the matrix reaches every pixel.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Writes the bitmap as JPEG to a new file in the app's image folder and returns its file URI,
     * or null when the file cannot be written.
     */
    public static Uri saveBitmap(Bitmap bitmap) {
        // The millisecond time in the name keeps each save from overwriting an earlier one.
        File file = CheckInManager.generateImagePath("Adjusted_" + System.currentTimeMillis(), "jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            // JPEG at quality 80. The compress result is not checked, so a file URI is returned
            // once the stream has opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The finally block still closes the stream after this return.
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

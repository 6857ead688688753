/*
 * Starts the app the way Android does, on a 360×640 dp screen with native graphics so that views
 * really draw. The test checks that the application object is TetApp, that the package's launch
 * intent targets LoginActivity, and that the email, password and login views exist. It then
 * renders the window to target/login-screen.png and prints the view tree, one line per view with
 * its resource name and any text.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.app.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as Android does (TetApp, then the launcher activity); also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    @Test
    public void appStartsOnTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TetApp);
        // The launch intent comes from the manifest as the package manager reads it, so a change
        // of launcher activity fails here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.editEmail));
        assertNotNull(activity.findViewById(R.id.editPassword));
        assertNotNull(activity.findViewById(R.id.buttonLogin));

        View root = activity.getWindow().getDecorView();
        // The decor view has a nonzero size only because setup() laid the window out; createBitmap
        // rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/login-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // The quality value 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
        printViews(activity, root, "");
    }

    private static void printViews(Activity activity, View view, String indent) {
        // Views without an id print no name, because getResourceEntryName throws for NO_ID.
        String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        // Recurses depth-first and indents each level by two more spaces, so the printout mirrors
        // the view hierarchy.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(activity, group.getChildAt(i), indent + "  ");
            }
        }
    }
}

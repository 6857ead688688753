/*
 * Sets up the app's shared state when the process starts. It stores the application Context in a
 * static field used by other classes, initializes Prefs, WebServiceManager, CheckInManager and
 * NodeManager, and then sets up Parse once. If a check-in is still active, the current flow node
 * is loaded again, and finally the background location service is started.
 */
package com.peldevio.sahahizmetleri;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.parse.Parse;
import com.peldevio.sahahizmetleri.location.BackgroundLocationService;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;

/**
 * Application class: sets up the singletons, Parse and the background location service.
 */
public class TetApp extends Application {

    // The code has no Parse keys; these are placeholders to be replaced with the real ones.
    private static final String PARSE_APPLICATION_ID = "PARSE_APPLICATION_ID";
    private static final String PARSE_CLIENT_KEY = "PARSE_CLIENT_KEY";

    /**
     * Set at the start of onCreate and read by other classes, for example Utils and
     * MultiPhotoUploader, so they must not be used before the Application is created.
     */
    public static Context context;

    // Parse may be initialized only once per process (a second call throws).
    private static boolean parseInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        Prefs.initialize(context);
        WebServiceManager.initialize(context);
        CheckInManager.initialize(context);
        NodeManager.initialize(context);

        // The static flag lives for the whole process, so a second onCreate in the same process
        // skips Parse.
        if (!parseInitialized) {
            Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
            parseInitialized = true;
        }

        // After a restart during a visit, the flow resumes at the saved node.
        if (CheckInManager.isCheckedIn()) {
            NodeManager.loadCurrentNode();
        }

        // Started on every process start, whether or not a user is checked in.
        startService(new Intent(this, BackgroundLocationService.class));
    }
}

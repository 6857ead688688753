/*
 * Posts one location to the server on the IntentService worker thread and, only when the server
 * answers with success, stores its coordinates as the last sent location. startActionSend packs
 * the location into an intent, and onHandleIntent unpacks it and calls sendLocation, whose
 * synchronous client blocks until a response handler has run. The saved last_lat and last_lng are
 * what LocationReceiver measures new fixes against, so a failed post leaves the old reference
 * point in place and the next fix is tried again.
 */
package com.peldevio.sahahizmetleri.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class SendLocationService extends IntentService {

    private static final String ACTION_SEND_LOCATION = "com.peldevio.sahahizmetleri.action.SEND_LOCATION";

    private static final String LOCATION_TO_SEND = "com.peldevio.sahahizmetleri.extra.LOCATION_TO_SEND";

    /**
     * Starts this service to send the given location. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSend(Context context, Location loc) {
        Intent intent = new Intent(context, SendLocationService.class);
        intent.setAction(ACTION_SEND_LOCATION);
        // Location is Parcelable, so it travels in the intent and is read back with
        // getParcelableExtra.
        intent.putExtra(LOCATION_TO_SEND, loc);
        context.startService(intent);
    }

    public SendLocationService() {
        super("SendLocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (ACTION_SEND_LOCATION.equals(action)) {
                final Location location = (Location)(intent.getParcelableExtra(LOCATION_TO_SEND));
                handleActionSend(location);
            }
        }
    }

    /**
     * Handle the send action in the provided background thread.
     */
    private void handleActionSend(final Location location) {

        sendLocation(location);
    }

    private void sendLocation(final Location location) {

        Log.e("SendLocationService", "Trying to post request...");

        // SyncHttpClient runs the request on the calling worker thread, so the handler callbacks
        // finish before onHandleIntent returns and the next queued intent starts.
        SyncHttpClient sendLocationClient = new SyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("latitude", "" + location.getLatitude());
        params.put("longitude", "" + location.getLongitude());
        params.put("accuracy", "" + location.getAccuracy());
        // Coordinates and accuracy are sent as decimal strings together with the current access
        // token.
        params.put("access_token", LoginManager.getAccessToken());

            sendLocationClient.post(Const.URL_SEND_LOCATION, params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {

                            Log.e("LOCATION_RECEIVER", "Location sent!");
                            saveLocation(location);
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
                            Log.e("LOCATION_RECEIVER", "Location could not send!");
                        }
                    }
            );
    }

    private void saveLocation(Location location) {
        // Coordinates are narrowed to float because LocationReceiver reads them back with
        // getFloat; apply writes the preferences asynchronously.
        Prefs.getUserPrefs().edit().putFloat("last_lat", (float) location.getLatitude()).putFloat("last_lng", (float) location.getLongitude()).apply();
    }
}

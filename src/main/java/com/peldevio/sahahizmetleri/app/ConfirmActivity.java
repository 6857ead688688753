/*
 * Shows the daily photo passed in through the "photo_uri" extra and sends it to the center for
 * approval. On the first confirm tap the photo is uploaded to get a remote URL, and that URL is
 * then posted to the daily photo endpoint. Once the post succeeds, the isPhotoConfirmed runnable
 * polls the server through photoCheckHandler until the photo is approved or denied. Approval opens
 * ProfileActivity; denial turns the confirm button into a way back to WelcomeActivity. mRemoteURL
 * and isDenied are the shared state that decides what each confirm tap does, and onConfirmFail
 * resets the button after any failed step.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.PeldevioHttpClient;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;
import com.peldevio.sahahizmetleri.singleton.Utils;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;
import com.peldevio.sahahizmetleri.util.ViewDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmActivity extends Activity {

	private String TAG = "ConfirmActivity";

	Button buttonStart, buttonConfirm, buttonWarn;
    TextView textName, textTask, textTime;
    CircleImageView imagePhoto;
    /**
     * Last stored location, read once in onCreate and sent with the upload; when never stored each
     * falls back to (float) Integer.MIN_VALUE, about -2.147E9.
     */
    float last_lat, last_lng;

    ViewDialog alert;
	
	/**
	 * Taken from the "photo_uri" extra and passed unchanged to uploadPhoto; it stays null when the
	 * extra is absent.
	 */
	String mLocalURI = null;
    /**
     * Null until an upload returns a "url". Once set, a later confirm tap skips the upload and
     * calls sendPhoto again with this value.
     */
    String mRemoteURL = null;

    /**
     * Set only by onDenyPhoto and never cleared here; while true, the confirm button leads to
     * WelcomeActivity instead of sending.
     */
    boolean isDenied = false;
    
    /**
     * Created during field initialisation on the main thread, so the posted polling runnable also
     * runs on the main thread and may touch views.
     */
    private Handler photoCheckHandler = new Handler();

    // Polls the server every 5 seconds until the photo is approved or denied
    private Runnable isPhotoConfirmed = new Runnable() {
        // Inside the response handler below, "this" is the handler and not the runnable, so this
        // reference is what gets re-posted.
        Runnable self = this;
        @Override
        public void run() {
            // A check re-posted by an answer that arrived after the screen was destroyed stops here.
            if (isDestroyed()) return;
        	WebServiceManager.isPhotoConfirmed(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        // A status of 1 means approved and -1 means denied. Any other value, a
                        // missing key or a failed request schedules another check in 5 seconds, so
                        // polling stops only on one of those two values or with the screen.
                        int confirmationStatus = response.getInt("user_status");
                        if (confirmationStatus == 1) {
                            // Photo is approved
                            Intent i = new Intent(ConfirmActivity.this, ProfileActivity.class);
                            // Finishing after the start keeps Back from returning to this screen
                            // once the photo is approved.
                            startActivity(i);
                            finish();
                        } else if (confirmationStatus == -1) {
                            // Photo is denied
                            onDenyPhoto();
                        } else {
                            photoCheckHandler.postDelayed(self, 5000);
                        }
                    } catch (JSONException e) {
                        photoCheckHandler.postDelayed(self, 5000);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    photoCheckHandler.postDelayed(self, 5000);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    photoCheckHandler.postDelayed(self, 5000);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    photoCheckHandler.postDelayed(self, 5000);
                }
            });
        }
    };

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);

        alert = new ViewDialog();

		buttonStart = (Button) findViewById(R.id.buttonStart);
        buttonWarn = (Button) findViewById(R.id.buttonWarn);
        buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

		textName = (TextView) findViewById(R.id.textName);
		textTask = (TextView) findViewById(R.id.textTask);
        textTime = (TextView) findViewById(R.id.textTime);
		imagePhoto = (CircleImageView) findViewById(R.id.imagePhoto);

        // A missing key yields the same sentinel, so callers can tell "no location" from a real
        // value.
        last_lat = Prefs.getUserPrefs().getFloat("last_lat", (float) Integer.MIN_VALUE);
        last_lng = Prefs.getUserPrefs().getFloat("last_lng", (float) Integer.MIN_VALUE);
		
		buttonStart.setTypeface(Utils.openSans(), Typeface.BOLD);
        buttonWarn.setTypeface(Utils.openSans(), Typeface.NORMAL);
        buttonConfirm.setTypeface(Utils.openSans(), Typeface.NORMAL);
		textName.setTypeface(Utils.openSans(), Typeface.BOLD);
		textTask.setTypeface(Utils.openSans(), Typeface.ITALIC);
        textTime.setTypeface(Utils.openSans(), Typeface.NORMAL);
		
		mLocalURI = getIntent().getStringExtra("photo_uri");

		if (mLocalURI != null) {
			imagePhoto.setImageURI(Uri.parse(mLocalURI));
            // The local URI is recorded through Utils as soon as the screen opens, before any
            // upload.
            Utils.putDailyPhotoUri(mLocalURI);
		}
		else
			Log.e(TAG, "Photo uri is null");

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first branch sends the photo; the second branch is reached only after a
                // denial.
                if (!isDenied) {

                    // Disabling the button blocks a second tap while a request is pending.
                    // onConfirmFail enables it again after a failure; after a successful post,
                    // waitConfirmation keeps it disabled.
                    buttonConfirm.setEnabled(false);
                    buttonConfirm.setText(R.string.sending);

                    // Example: the upload succeeds but sendPhoto fails. mRemoteURL is now set, so
                    // the retry tap goes straight to sendPhoto without uploading again.
                    if (mRemoteURL == null) {
                        Log.e("DENEME", "1");
                        uploadPhoto("daily");
                    }
                    else {
                        Log.e("DENEME", "2");
                        sendPhoto(mRemoteURL);
                    }
                } else {
                    Intent i = new Intent(ConfirmActivity.this, WelcomeActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        buttonWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnCenter();
            }
        });

		// Shows an empty name when "pref_fullname" is not stored.
		textName.setText(Prefs.getUserPrefs().getString("pref_fullname", ""));

	}

    /**
     * Re-enables the button and sets isDenied, so the next tap takes the WelcomeActivity branch.
     * Polling has already stopped because the runnable is not re-posted on -1.
     */
    private void onDenyPhoto() {
        buttonConfirm.setBackground(getResources().getDrawable(R.drawable.red_button));
        isDenied = true;
        buttonConfirm.setEnabled(true);
        buttonConfirm.setText(R.string.denied);
        Toast.makeText(this, R.string.photo_denied_try_again, Toast.LENGTH_LONG).show();

    }

    /**
     * Uploads the local photo with the stored location and the given tag. On success it chains
     * straight into sendPhoto; every failure path ends in onConfirmFail.
     */
    private void uploadPhoto(String photoTag) {
    	WebServiceManager.uploadPhoto("0", last_lat, last_lng, photoTag, mLocalURI, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // If "url" is missing, the error is logged and the button is reset for a retry.
                    final String remoteUrl = response.getString("url");
                    // Stored before sendPhoto runs, so a failure there can be retried without a
                    // new upload.
                    mRemoteURL = remoteUrl;
                    Log.e("DENEME UPLOAD", "1");
                    sendPhoto(remoteUrl);
                } catch (JSONException e) {
                    Log.e("uploadPhoto() | Confirm Activity", "JSON Exception:" + e.getLocalizedMessage());
                    onConfirmFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("uploadPhoto", "Failed with status code: " + statusCode);
                // A status of 0 is treated as a connection problem and gets its own dialog; the
                // button is reset either way.
                if (statusCode == 0) {
                    alert.showDialog(mContext, getString(R.string.please_check_connection));
                }
                onConfirmFail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.e("Callback", "onFailure JSONArray");
                alert.showDialog(mContext, getString(R.string.error_occured_in_server));
                onConfirmFail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("throwable", "onFailure String:" + throwable.toString());
                Log.e("Callback", "onFailure String:" + responseString);
                alert.showDialog(mContext, getString(R.string.error_occured_in_server));
                onConfirmFail();
            }
        });
    }

    /**
     * Posts the remote URL as the "url" parameter to Const.URL_DAILY_PHOTO with a fresh client.
     * Success starts polling; any failure resets the button.
     */
    private void sendPhoto(String remotePhotoUrl) {
        Log.d("ConfirmActivity", "SendPhoto");
        RequestParams params = new RequestParams();
        params.put("url", remotePhotoUrl);

        PeldevioHttpClient photoUploadClient = new PeldevioHttpClient();
        photoUploadClient.post(Const.URL_DAILY_PHOTO, params,  new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Polling starts only after the server has accepted the URL.
                waitConfirmation();
                Toast.makeText(ConfirmActivity.this, R.string.sent_to_confirmation, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("sendPhoto", "Failed with status code: " + statusCode);
                onConfirmFail();
                if (statusCode == 0) {
                    alert.showDialog(mContext, getString(R.string.please_check_connection));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onConfirmFail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onConfirmFail();
            }
        });
    }

    /**
     * Leaves the button disabled with a waiting label, schedules the first status check 5 seconds
     * later, and shows the warn button. Later checks are re-posted by isPhotoConfirmed itself.
     */
    private void waitConfirmation() {
        buttonConfirm.setText(R.string.waiting_for_the_center);
        buttonConfirm.setEnabled(false);

        //start polling for the confirmation
        photoCheckHandler.postDelayed(isPhotoConfirmed, 5000);

        buttonWarn.setVisibility(View.VISIBLE);
    }

    /**
     * Posts to Const.URL_WARN without parameters. Each tap sends a new request, and the result is
     * only reported to the user.
     */
    private void warnCenter() {
        PeldevioHttpClient warnClient = new PeldevioHttpClient();
        warnClient.post(Const.URL_WARN, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Toast.makeText(ConfirmActivity.this, R.string.center_warned, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("warnCenter", "Failed with status code: " + statusCode);
                if (statusCode == 0) {
                    alert.showDialog(mContext, getString(R.string.please_check_connection));
                }
            }
        });
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The next check is dropped with the screen, so polling ends when the user leaves it.
		photoCheckHandler.removeCallbacks(isPhotoConfirmed);
	}

	/**
	 * Only the button is reset; mRemoteURL is kept, so the retry resumes at the step that failed.
	 */
	private void onConfirmFail() {
		buttonConfirm.setEnabled(true);
		buttonConfirm.setText(R.string.send_to_confirmation);
	}

	/**
	 * Kept as a field so response handlers, where "this" is the handler, can pass the activity to
	 * the dialog.
	 */
	Context mContext = this;
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_before_check_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_logout:
	            // Local login state is cleared only after the server confirms the logout; on
	            // failure the user stays logged in and sees a connection dialog.
	            WebServiceManager.logOut(new JsonHttpResponseHandler() {
	                @Override
	                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                	LoginManager.logOut();
	                	Intent i = new Intent(ConfirmActivity.this, LoginActivity.class);
						// Clearing the task means Back cannot return to any screen of the
						// logged-in session.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
	                }
	                @Override
	                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                	alert.showDialog(mContext, getString(R.string.please_check_connection));
	                }
	            });
			break;
		default:
			break;
		}

		// Returns true for every item, including ones not handled above.
		return true;
	}

}

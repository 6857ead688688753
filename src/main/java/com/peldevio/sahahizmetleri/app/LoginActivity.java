/*
 * Shows a login form, checks the email and password on the device, then posts them with the Parse
 * installation id and the device brand and model to the login endpoint. A JSON answer with a
 * token, name and photo is stored through LoginManager, and a second request reads the user's
 * status to open ProfileActivity or WelcomeActivity, finishing this screen. Failures dismiss the
 * progress dialog and show a message chosen by status code.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.PeldevioHttpClient;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;
import com.peldevio.sahahizmetleri.util.ViewDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.ParseInstallation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	Typeface tf;
	Button buttonLogin;
	EditText editEmail, editPassword;
	ViewDialog alert;
	ProgressDialog pDialog;
	/**
	 * Holds this activity for the dialog calls inside the anonymous response handlers, where a
	 * bare "this" would mean the handler.
	 */
	private final Context mContext = this;
	String deviceName;
	String deviceMan;
	ScrollView scroll;
	TextView textLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once and applied to the title and both input fields below.
		tf = Typeface.createFromAsset(getAssets(), "fonts/open-sans-light.ttf");
		setContentView(R.layout.activity_login);
		editEmail = (EditText)findViewById(R.id.editEmail);
		editPassword = (EditText)findViewById(R.id.editPassword);
		buttonLogin = (Button)findViewById(R.id.buttonLogin);
		alert = new ViewDialog();

		// Get manufacturer and model
		deviceName = Build.MODEL;
		deviceMan = Build.MANUFACTURER;

		textLogin = (TextView)findViewById(R.id.textLogin);
		textLogin.setTypeface(tf);
		editEmail.setTypeface(tf);
		editPassword.setTypeface(tf);

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The && short-circuits: when the email check fails the password is not checked,
				// so only the email field shows an error at a time.
				if (validateEmail() && validatePassword()) {
					sendLogin(editEmail.getText().toString(), editPassword.getText().toString());
				}
			}
		});
	}

	private boolean validateEmail() {
		boolean checkerEmail = false;
		String email = editEmail.getText().toString();
		if (email.contains("@") && email.contains(".") && email.length() > 6 && !email.contains(" ")) {
			checkerEmail = true;
		} else {
			editEmail.setError(getString(R.string.invalid_email));
		}
		return checkerEmail;
	}

	private boolean validatePassword() {
		boolean checkerPassword = false;
		String password = editPassword.getText().toString();
		// Accepts 6 to 25 characters inclusive; too short and too long show the same error text.
		if(password.length() < 6) {
			editPassword.setError(getString(R.string.invalid_password));
		} else if(password.length() > 25) {
			editPassword.setError(getString(R.string.invalid_password));
		} else {
			checkerPassword = true;
		}
		return checkerPassword;
	}

	private void sendLogin(final String email, final String password) {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Bekleyiniz...");
		// Not cancelable, so the user stays blocked until one of the handlers below dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();

		String installation_id = ParseInstallation.getCurrentInstallation().getInstallationId();

		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("password", password);
		params.put("installation_id", installation_id);
		params.put("brand", deviceMan);
		params.put("model", deviceName);

		Log.e("login", "installation_id:"+installation_id+"  email:"+email);

		PeldevioHttpClient loginClient = new PeldevioHttpClient();
        String url = Const.URL_LOGIN;
		Log.e("Login", url);
        // The timeout is 5000 ms; a request that gets no answer ends in onFailure with status 0
        // and the connection message.
        loginClient.setTimeout(5000);
		loginClient.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("Login", "Success");
				pDialog.dismiss();
				try {
					// All three keys must be present; a missing one throws JSONException, so
					// nothing is saved, navigation does not start and the connection dialog
					// appears.
					String accessToken = response.getString("access_token");
					String fullName = response.getString("full_name");
					String imageUrl = response.getString("photo");
					LoginManager.saveLoginInfo(email, accessToken, fullName, imageUrl);
					navigate();
				} catch (JSONException e) {
					e.printStackTrace();
					alert.showDialog(mContext, getString(R.string.please_check_connection));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e("Login", "Failed with status code: " + statusCode);
				pDialog.dismiss();
				if(statusCode == 0) {
					alert.showDialog(mContext, getString(R.string.please_check_connection));
				} else if(statusCode == 400 || statusCode == 401) {
					alert.showDialog(mContext, getString(R.string.wrong_email_or_password));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// An error answer whose body is not JSON is handled as the one above.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		}, false);
	}

	private void navigate() {
		// Called only after LoginManager.saveLoginInfo has stored the new login.
		WebServiceManager.isPhotoConfirmed(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int confirmationStatus = response.getInt("user_status");
					// Status 1 or 2 opens ProfileActivity and any other value, e.g. 0, opens
					// WelcomeActivity; both branches finish this screen so Back does not return to
					// the login form.
					if(confirmationStatus == 1 || confirmationStatus == 2) {
						Intent i = new Intent(LoginActivity.this, ProfileActivity.class);
						startActivity(i);
						finish();
					} else {
						Intent i = new Intent(LoginActivity.this, WelcomeActivity.class);
						startActivity(i);
						finish();
					}
				} catch (JSONException e) {
					alert.showDialog(mContext, getString(R.string.please_check_connection));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// No answer at all (status 0) and JSON error answers arrive here.
				onFailure(statusCode, headers, (String) null, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Only status 0 shows a dialog; other error statuses leave the user on this screen
				// with no message.
				if(statusCode == 0) {
					alert.showDialog(mContext, getString(R.string.please_check_connection));
				}
			}
		});
	}
}

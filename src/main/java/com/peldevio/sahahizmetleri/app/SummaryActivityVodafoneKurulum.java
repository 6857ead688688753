/*
 * Shows the summary screen for a checked-in installation visit and completes its checkout.
 * onCreate rebuilds the visit from the JSON that CheckInManager keeps, fills the header texts,
 * binds the photo sections and wires the listeners; nine extra document sections exist only when
 * the meeting's getTruefalse() is 1. Tapping a section opens PhotoGalleryActivity,
 * onActivityResult stores the returned URIs under picTag (the section last tapped), and onResume
 * then refreshes each section's count and thumbnail from CheckInManager. The complete button
 * checks the required photos and canCheckOut, then turns the chosen outcome into a status code and
 * reason strings. It uploads the photos through CheckInManager.startUpload, and only after that
 * upload completes does it send the checkout through WebServiceManager.checkOutVodafone.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.Node;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;
import com.peldevio.sahahizmetleri.util.ViewDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryActivityVodafoneKurulum extends Activity {

	private static final String TAG = "SummaryActivity";

	/**
	 * Holds the activity itself so the anonymous listeners and response handlers below can pass it
	 * to ViewDialog.showDialog; inside those classes a bare this would refer to the listener
	 * object, not the activity.
	 */
	private final Context mContext = this;

	/**
	 * Checked means the visit succeeded. Its listener switches between the success view and the
	 * failure-reason panel and sets ankastreControl to match.
	 */
	ToggleButton toggleSuccess;

	/**
	 * radioGroup holds the failure reason. The other two hold the detail choices for the
	 * device-external problem and the amendment request, and they are read only when that reason
	 * is selected in radioGroup.
	 */
	RadioGroup radioGroup, radioGroupCihazDisiProblem, radioGroupAmendmentRequest;
	Button buttonComplete;
	EditText editDescription;
	/**
	 * Each text*Count view shows how many photos its section holds, as written by onResume. The
	 * complete button compares the ankastre and teknik servis counts with "0" to enforce required
	 * photos.
	 */
	TextView textSuccess, textTop, textAddress, textServiceType,
			textServiceName, textCampaignInfo, textNotes, textBeforeCount,
			textAfterCount, textNufusCount, textNumaraTasimaCount,
			textNumaraTahsisCount, textVekaletnameCount, textVergiCount,
			textSirkulerCount, textChurnCount, textKampanyaCount,
			textSozlesmeCount, textDocumentCount, textAnkastreCount, textTeknikServisCount;
	/**
	 * Each ImageView shows the first stored photo of its section. The nine document images are
	 * looked up only when getTruefalse() is 1 and stay null otherwise.
	 */
	ImageView imageBefore, imageAfter, imageDocument, imageNufus, imageNumaraTasima,
			imageNumaraTahsis, imageVekaletname, imageVergi, imageSirkuler,
			imageSozlesme, imageChurn, imageKampanya, imageAnkastre, imageTeknikServis;
	/**
	 * Tappable photo sections. All of them share photoLayoutClickListener, which tells them apart
	 * by view id.
	 */
	RelativeLayout layoutBeforePhoto, layoutAfterPhoto, layoutNumaraTasimaPhoto,
			layoutNumaraTahsisPhoto, layoutNufusPhoto,
			layoutVekaletnamePhoto, layoutVergiPhoto, layoutSirkulerPhoto,
			layoutSozlesmePhoto, layoutChurnPhoto, layoutKampanyaPhoto,
			layoutDocumentPhoto, layoutAnkastrePhoto, layoutTeknikServisPhoto;
	/**
	 * Shared by every photo section and built once in onCreate before the sections get it as their
	 * click listener.
	 */
	View.OnClickListener photoLayoutClickListener;
	/**
	 * Shown while the photos upload and the checkout request runs. It is created at the end of
	 * onCreate, so it is still null if onCreate finished early.
	 */
	ProgressDialog progressDialog;
	ViewDialog alert;
	/**
	 * The visit being closed. Its case ID goes to the upload, and its getTruefalse() value decides
	 * which document sections exist.
	 */
	Meeting currentMeeting;
	/**
	 * Last coordinates stored in user preferences. They are sent with the photo upload.
	 */
	float last_lat, last_lng;
	/**
	 * picTag names the section whose gallery is open. onActivityResult saves the returned URIs
	 * under this key, so the click listener must set it before it calls startActivityForResult.
	 */
	String reason = "", picTag = "";
	
	/**
	 * True while the visit is marked failed, and then an ankastre photo is required before
	 * checkout. It changes only through the toggle listener, so it keeps its initial false until
	 * the toggle is first switched.
	 */
	boolean ankastreControl = false;
	LinearLayout layoutFail, llNewFields, layoutCihazDisiProblem, layoutAmendmentRequest, layoutEditDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_summary_vodafone_kurulum);

		String meetingJson = CheckInManager.getCheckedMeetingJson();

		currentMeeting = Meeting.fromJSONString(meetingJson);
		// A missing meeting ends the activity at once and everything below is skipped, including
		// the progress dialog. Android does not call onResume after finish() in onCreate, so the
		// null fields are never used there.
		if (currentMeeting == null) {
			finish();
		} else {
			alert = new ViewDialog();

			// Records a visit to this page's node through NodeManager. The same node id later
			// drives the options menu in onPrepareOptionsMenu.
			NodeManager.visitNode(NodeManager.findNodeById(NodeManager.SUMMARY_PAGE_VODAFONE_KURULUM));

			textTop = (TextView) findViewById(R.id.textTop);
			textAddress = (TextView) findViewById(R.id.textAddress);
			textServiceType = (TextView) findViewById(R.id.textServiceType);
			textServiceName = (TextView) findViewById(R.id.textServiceName);
			textCampaignInfo = (TextView) findViewById(R.id.textCampaignInfo);
			textNotes = (TextView) findViewById(R.id.textNotes);
			
			// The header shows the customer name, address, service type, service name, and the
			// meeting subject as campaign info.
			textTop.setText(currentMeeting.getCustomerName());
			textAddress.setText(currentMeeting.getAddress());
			textServiceType.setText(currentMeeting.getServiceType());
			textServiceName.setText(currentMeeting.getServiceName());
			textCampaignInfo.setText(currentMeeting.getSubject());
			

			SharedPreferences settings = Prefs.getUserPrefs();
			// Const.INT_NULL is the fallback when no location has been stored. The value is passed
			// to startUpload unchanged.
			last_lat = settings.getFloat("last_lat", Const.INT_NULL);
			last_lng = settings.getFloat("last_lng", Const.INT_NULL);

			layoutBeforePhoto = (RelativeLayout) findViewById(R.id.layoutBeforePhoto);
			layoutAfterPhoto = (RelativeLayout) findViewById(R.id.layoutAfterPhoto);
			layoutAnkastrePhoto = (RelativeLayout) findViewById(R.id.layoutAnkastrePhoto);
			layoutTeknikServisPhoto = (RelativeLayout) findViewById(R.id.layoutTeknikServisPhoto);
			// getTruefalse() == 1 enables the sozlesme, churn, kampanya, nufus, numara tahsis,
			// numara tasima, vekaletname, vergi and sirkuler sections. Only sozlesme is made
			// visible here; the others keep their layout visibility, and onResume hides any of
			// them whose URI set is null. When the value is not 1, all nine fields stay null, so
			// every later use of them sits behind this same check.
			if(currentMeeting.getTruefalse()==1){
				layoutSozlesmePhoto = (RelativeLayout) findViewById(R.id.layoutSozlesmePhoto);
				layoutSozlesmePhoto.setVisibility(View.VISIBLE);
				layoutChurnPhoto = (RelativeLayout) findViewById(R.id.layoutChurnPhoto);
				layoutKampanyaPhoto = (RelativeLayout) findViewById(R.id.layoutKampanyaPhoto);
				layoutNufusPhoto = (RelativeLayout) findViewById(R.id.layoutNufusPhoto);
				layoutNumaraTahsisPhoto = (RelativeLayout) findViewById(R.id.layoutNumaraTahsisPhoto);
				layoutNumaraTasimaPhoto = (RelativeLayout) findViewById(R.id.layoutNumaraTasimaPhoto);
				layoutVekaletnamePhoto = (RelativeLayout) findViewById(R.id.layoutVekaletnamePhoto);
				layoutVergiPhoto = (RelativeLayout) findViewById(R.id.layoutVergiPhoto);
				layoutSirkulerPhoto = (RelativeLayout) findViewById(R.id.layoutSirkulerPhoto);
			}
			layoutDocumentPhoto = (RelativeLayout) findViewById(R.id.layoutDocumentPhoto);

			imageBefore = (ImageView) findViewById(R.id.imagePhoto1);
			imageAfter = (ImageView) findViewById(R.id.imagePhoto2);
			imageAnkastre = (ImageView) findViewById(R.id.imagePhoto13);
			imageTeknikServis = (ImageView) findViewById(R.id.imagePhoto14);
			if(currentMeeting.getTruefalse()==1){
				imageSozlesme = (ImageView) findViewById(R.id.imagePhoto4);
				imageChurn = (ImageView) findViewById(R.id.imagePhoto5);
				imageKampanya = (ImageView) findViewById(R.id.imagePhoto6);
				imageNufus = (ImageView) findViewById(R.id.imagePhoto7);
				// Numara tasima uses photo id 9 and numara tahsis uses id 8, matching the count
				// views below. Keep each image paired with its count if the ids change.
				imageNumaraTasima = (ImageView) findViewById(R.id.imagePhoto9);
				imageNumaraTahsis = (ImageView) findViewById(R.id.imagePhoto8);
				imageVekaletname = (ImageView) findViewById(R.id.imagePhoto10);
				imageVergi = (ImageView) findViewById(R.id.imagePhoto11);
				imageSirkuler = (ImageView) findViewById(R.id.imagePhoto12);
			}
			imageDocument = (ImageView) findViewById(R.id.imagePhoto3);
			

			textBeforeCount = (TextView) findViewById(R.id.textPhotoNumber1);
			textAfterCount = (TextView) findViewById(R.id.textPhotoNumber2);
			textAnkastreCount = (TextView) findViewById(R.id.textPhotoNumber13);
			textTeknikServisCount = (TextView) findViewById(R.id.textPhotoNumber14);
			if(currentMeeting.getTruefalse()==1){
				textSozlesmeCount = (TextView) findViewById(R.id.textPhotoNumber4);
				textChurnCount = (TextView) findViewById(R.id.textPhotoNumber5);
				textKampanyaCount = (TextView) findViewById(R.id.textPhotoNumber6);
				textNufusCount = (TextView) findViewById(R.id.textPhotoNumber7);
				textNumaraTahsisCount = (TextView) findViewById(R.id.textPhotoNumber8);
				textNumaraTasimaCount = (TextView) findViewById(R.id.textPhotoNumber9);
				textVekaletnameCount = (TextView) findViewById(R.id.textPhotoNumber10);
				textVergiCount = (TextView) findViewById(R.id.textPhotoNumber11);
				textSirkulerCount = (TextView) findViewById(R.id.textPhotoNumber12);
			}
			textDocumentCount = (TextView) findViewById(R.id.textPhotoNumber3);
			
			buttonComplete = (Button) findViewById(R.id.buttonComplete);
			editDescription = (EditText) findViewById(R.id.editDescription);
			
			layoutCihazDisiProblem = (LinearLayout) findViewById(R.id.layoutCihazDisiProblem);
			layoutAmendmentRequest = (LinearLayout) findViewById(R.id.layoutAmendmentRequest);
			layoutEditDescription = (LinearLayout) findViewById(R.id.layoutEditDescription);

			layoutFail = (LinearLayout) findViewById(R.id.layoutFail);
			radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			radioGroupCihazDisiProblem = (RadioGroup) findViewById(R.id.radioGroupCihazDisiProblem);
			radioGroupAmendmentRequest = (RadioGroup) findViewById(R.id.radioGroupAmendmentRequest);
			toggleSuccess = (ToggleButton) findViewById(R.id.toggleSuccess);
			textSuccess = (TextView) findViewById(R.id.textSuccess);
			toggleSuccess
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton v,
								boolean isChecked) {
							// Success hides the failure panel and the ankastre section and clears
							// ankastreControl. Failure shows both and sets the flag, so the
							// complete button will demand an ankastre photo. llNewFields is used
							// only when it is non-null.
							if (isChecked) {
								textSuccess.setText("Islem Basarili");
								layoutFail.setVisibility(View.GONE);
								if (llNewFields != null) {
									llNewFields.setVisibility(View.VISIBLE);
								}
								layoutAnkastrePhoto.setVisibility(View.GONE);
								ankastreControl = false;
							} else {
								textSuccess.setText("Islem Basarisiz");
								layoutFail.setVisibility(View.VISIBLE);
								if (llNewFields != null) {
									llNewFields.setVisibility(View.GONE);
								}
								layoutAnkastrePhoto.setVisibility(View.VISIBLE);
								ankastreControl = true;
							}
						}
					});
			
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// At most one detail panel is visible. The device-external problem shows its
					// choices, the amendment request shows its choices, and cancellation shows the
					// description field; any other reason, or no selection, hides all three.
					if (group.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
						layoutAmendmentRequest.setVisibility(View.GONE);
						layoutEditDescription.setVisibility(View.GONE);
						layoutCihazDisiProblem.setVisibility(View.VISIBLE);
					} else if (group.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
						layoutEditDescription.setVisibility(View.GONE);
						layoutCihazDisiProblem.setVisibility(View.GONE);
						layoutAmendmentRequest.setVisibility(View.VISIBLE);
					} else if (group.getCheckedRadioButtonId() == R.id.radioCancelationRequest) {
						layoutCihazDisiProblem.setVisibility(View.GONE);
						layoutAmendmentRequest.setVisibility(View.GONE);
						layoutEditDescription.setVisibility(View.VISIBLE);
					} else {
						layoutCihazDisiProblem.setVisibility(View.GONE);
						layoutAmendmentRequest.setVisibility(View.GONE);
						layoutEditDescription.setVisibility(View.GONE);
					}
				}
			});

			buttonComplete.setOnClickListener(new View.OnClickListener() {

				// These three strings live on the listener object, so they keep their values
				// between clicks. The branch that runs overwrites them before they are sent.
				private String cihazDisiProblemType;
				private String problemType;
				private String amendmentType;

				@Override
				public void onClick(View v) {
					// Checkout logic, checkout parameters
					if(ankastreControl==true){
						// In the failed state the checks run in this order: ankastre photo, teknik
						// servis photo, then canCheckOut. The first check that fails shows a
						// dialog and nothing is uploaded.
						if(textAnkastreCount.getText().equals("0")){
							alert.showDialog(mContext, "Ankastre fotoğrafı çekiniz.");
						}else {
							if(textTeknikServisCount.getText().equals("0")){
								alert.showDialog(mContext, "Teknik servis formunun fotoğrafını çekiniz.");
							} else{
								// canCheckOut guarantees that a failure reason and its required
								// detail are chosen before the status mapping below runs.
								if (canCheckOut()) {
									// Success sends status 1 with problemType "Yok". The
									// device-external problem sends 23, or 22 for the customer
									// exchange problem. Amendments and any other reason send 0.
									// Example: failed with the customer exchange problem gives
									// status 22, problemType "Cihaz Dışı Problem",
									// cihazDisiProblemType "Müşteri Santral Problemi" and
									// amendmentType "".
									if (toggleSuccess.isChecked()){
										status = 1;
										problemType = "Yok";
										cihazDisiProblemType = "";
										amendmentType = "";
									}else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
										problemType = "Cihaz Dışı Problem";
										amendmentType = "";
										status = 23;
										if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioYanlisIP) {
											cihazDisiProblemType = "10'lu IP Alıyor";
										} else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioADSLIsigiYanmiyor) {
											cihazDisiProblemType = "ADSL-Fiber Işığı Yanmıyor";
										} else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioIpAlmiyor) {
											cihazDisiProblemType = "IP Almıyor";
										} else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioMusteriSantralProblemi) {
											cihazDisiProblemType = "Müşteri Santral Problemi";
											status = 22;
										}  else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioVoipSorunu){
											cihazDisiProblemType = "Voip Registiration Sorunu";
										}else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAnkastreProblemi){
											cihazDisiProblemType = "Ankastrede Etiket Yok";
										}else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioTTHatti){
											cihazDisiProblemType = "TT Hattı Direkte/Kutuda Bırakmış";
										}else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAtlakBaglanti){
											cihazDisiProblemType = "Atlak Bağlantı";
										}
									}else if (radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
										// Amendment requests carry status 0 like the fallback
										// branch; the two differ only in amendmentType.
										status = 0;
										problemType = "";
										cihazDisiProblemType = "";
										if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemTalebi) {
											amendmentType = "Modem Talebi";
										} else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumTalebi) {
											amendmentType = "Kurulum Talebi";
										} else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemIstemiyor) {
											amendmentType = "Modem İstemiyor";
										}else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumIstemiyor) {
											amendmentType = "Kurulum İstemiyor";
										} else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioPaketDegistirmekIstiyor) {
											amendmentType = "Paket Değiştir";
										}
									} else {
										// Reached for cancellation or any other reason. The
										// free-text description, which canCheckOut requires to be
										// at least five characters for cancellation, carries the
										// detail.
										status = 0;
										problemType = "";
										cihazDisiProblemType = "";
										amendmentType = "";
									}
									// Shown here and hidden later by onError or by the checkout
									// handler's onFinish.
									progressDialog.show();
									// Photos upload first. checkOutVodafone is called only from
									// onCompleted, so a failed upload never sends the checkout.
									CheckInManager.startUpload(currentMeeting.getCaseID(),
											last_lat, last_lng,
											new CheckInManager.DataUploadListener() {

												// Progress is not reported; the dialog keeps its
												// fixed message for the whole upload.
												@Override
												public void onProgressChanged(
														String formPart,
														int completed, int remaining) {
												}

												@Override
												public void onError() {
													// Multi upload error
													Log.e(TAG,
															"Multi upload error :F");
													// The activity may already be closing, for example
													// after the progress dialog was cancelled, so the
													// dialog is shown only while it is not finishing.
													// The progress dialog is hidden in either case.
													if (!isFinishing())
														alert.showDialog(mContext, getString(R.string.connection_lost_try_again));
													progressDialog.hide();
												}

												@Override
												public void onCompleted() {
													Log.d(TAG,
															"Multi upload completed successfully.");
													try {
														// The arguments after the handler are status, the
														// description text, problemType,
														// cihazDisiProblemType, amendmentType and an empty
														// final string. A JSONException raised while the
														// request is built is only printed.
														WebServiceManager
																.checkOutVodafone(
																		new JsonHttpResponseHandler() {
		
																			@Override
																			public void onSuccess(
																					int statusCode,
																					Header[] headers,
																					JSONObject response) {
																				Log.d(TAG,
																						"It worked like a boss!");
																				Toast.makeText(
																								SummaryActivityVodafoneKurulum.this,
																								R.string.successfully_checked_out,
																								Toast.LENGTH_LONG)
																						.show();
																				// A successful checkout clears the check-in state
																				// through CheckInManager.checkOut, then closes this
																				// screen.
																				CheckInManager
																						.checkOut();
																				finish();
																			}
		
																			@Override
																			public void onFailure(
																					int statusCode,
																					Header[] headers,
																					Throwable throwable,
																					JSONObject errorResponse) {
																				Log.d(TAG,
																						"Yep,  failure :(\nStatus code:"
																								+ statusCode);
																				// The server's message is read from the "global" key
																				// of the error body. A null body or a missing key
																				// leaves error empty, and the generic connection
																				// message is shown instead.
																				String error = "";
																				try {
																					if (errorResponse != null) {
																						error = errorResponse
																								.getString("global");
																					}
																				} catch (JSONException e) {
																					Log.wtf(TAG,
																							"Cannot create error from JSON");
																					e.printStackTrace();
																				}
																				// The screen was left while the request ran; no dialog
																				// can be shown on it.
																				if (isFinishing()) {
																					return;
																				}
																				if (!error.equals("")) {
																					alert.showDialog(mContext, error);
																				} else {
																					alert.showDialog(mContext, getString(R.string.please_check_connection));
																				}
																			}

																			// A JSON array or plain-text (error page) body is reported
																			// like a failure without a message.
																			@Override
																			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
																				onFailure(statusCode, headers, throwable, (JSONObject) null);
																			}

																			@Override
																			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
																				onFailure(statusCode, headers, throwable, (JSONObject) null);
																			}
		
																			@Override
																			public void onFinish() {
																				// Runs after both success and failure, so the
																				// progress dialog is hidden whatever the outcome.
																				progressDialog.hide();
																			}
		
																		},
																		status,
																		editDescription
																				.getText()
																				.toString(),
																		problemType, cihazDisiProblemType,
																		amendmentType, "");
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
								} else {
									alert.showDialog(mContext, getString(R.string.complete_blank_areas));
								}
							}
						}
					}else{
						if(textTeknikServisCount.getText().equals("0")){
							alert.showDialog(mContext, "Teknik servis formunun fotoğrafını çekiniz.");
						} else{
							if (canCheckOut()) {
								// Same mapping as in the failed branch: 1 for success, 23 or 22
								// for device-external problems, and 0 otherwise.
								if (toggleSuccess.isChecked()){
									status = 1;
									problemType = "Yok";
									cihazDisiProblemType = "";
									amendmentType = "";
								}else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
									problemType = "Cihaz Dışı Problem";
									amendmentType = "";
									status = 23;
									if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioYanlisIP) {
										cihazDisiProblemType = "10'lu IP Alıyor";
									} else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioADSLIsigiYanmiyor) {
										cihazDisiProblemType = "ADSL-Fiber Işığı Yanmıyor";
									} else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioIpAlmiyor) {
										cihazDisiProblemType = "IP Almıyor";
									} else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioMusteriSantralProblemi) {
										cihazDisiProblemType = "Müşteri Santral Problemi";
										status = 22;
									}  else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioVoipSorunu){
										cihazDisiProblemType = "Voip Registiration Sorunu";
									}else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAnkastreProblemi){
										cihazDisiProblemType = "Ankastrede Etiket Yok";
									}else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioTTHatti){
										cihazDisiProblemType = "TT Hattı Direkte/Kutuda Bırakmış";
									}else if(radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAtlakBaglanti){
										cihazDisiProblemType = "Atlak Bağlantı";
									}
								}else if (radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
									status = 0;
									problemType = "";
									cihazDisiProblemType = "";
									if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemTalebi) {
										amendmentType = "Modem Talebi";
									} else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumTalebi) {
										amendmentType = "Kurulum Talebi";
									} else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemIstemiyor) {
										amendmentType = "Modem İstemiyor";
									}else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumIstemiyor) {
										amendmentType = "Kurulum İstemiyor";
									} else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioPaketDegistirmekIstiyor) {
										amendmentType = "Paket Değiştir";
									}
								} else {
									status = 0;
									problemType = "";
									cihazDisiProblemType = "";
									amendmentType = "";
								}
								progressDialog.show();
								// Same upload-then-checkout sequence as in the failed branch. The
								// checkout request starts only from onCompleted.
								CheckInManager.startUpload(currentMeeting.getCaseID(),
										last_lat, last_lng,
										new CheckInManager.DataUploadListener() {

											@Override
											public void onProgressChanged(
													String formPart,
													int completed, int remaining) {
											}

											@Override
											public void onError() {
												// Multi upload error
												Log.e(TAG,
														"Multi upload error :F");
												if (!isFinishing())
													alert.showDialog(mContext, getString(R.string.connection_lost_try_again));
												progressDialog.hide();
											}

											@Override
											public void onCompleted() {
												Log.d(TAG,
														"Multi upload completed successfully.");
												try {
													// On success the check-in is cleared and the screen
													// closes. On failure the "global" message or the
													// connection message is shown.
													WebServiceManager
															.checkOutVodafone(
																	new JsonHttpResponseHandler() {
	
																		@Override
																		public void onSuccess(
																				int statusCode,
																				Header[] headers,
																				JSONObject response) {
																			Log.d(TAG,
																					"It worked like a boss!");
																			Toast.makeText(
																							SummaryActivityVodafoneKurulum.this,
																							R.string.successfully_checked_out,
																							Toast.LENGTH_LONG)
																					.show();
																			CheckInManager
																					.checkOut();
																			finish();
																		}
	
																		@Override
																		public void onFailure(
																				int statusCode,
																				Header[] headers,
																				Throwable throwable,
																				JSONObject errorResponse) {
																			Log.d(TAG,
																					"Yep,  failure :(\nStatus code:"
																							+ statusCode);
																			String error = "";
																			try {
																				if (errorResponse != null) {
																					error = errorResponse
																							.getString("global");
																				}
																			} catch (JSONException e) {
																				Log.wtf(TAG,
																						"Cannot create error from JSON");
																				e.printStackTrace();
																			}
																			// The screen was left while the request ran; no dialog
																			// can be shown on it.
																			if (isFinishing()) {
																				return;
																			}
																			if (!error.equals("")) {
																				alert.showDialog(mContext, error);
																			} else {
																				alert.showDialog(mContext, getString(R.string.please_check_connection));
																			}
																		}

																		// A JSON array or plain-text (error page) body is reported
																		// like a failure without a message.
																		@Override
																		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
																			onFailure(statusCode, headers, throwable, (JSONObject) null);
																		}

																		@Override
																		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
																			onFailure(statusCode, headers, throwable, (JSONObject) null);
																		}
	
																		@Override
																		public void onFinish() {
																			progressDialog.hide();
																		}
	
																	},
																	status,
																	editDescription
																			.getText()
																			.toString(),
																	problemType, cihazDisiProblemType,
																	amendmentType, "");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							} else {
								alert.showDialog(mContext, getString(R.string.complete_blank_areas));
							}
						}
					}
				}
			});
			
			

			// Looks up the stored URIs for the tapped section, records its key in picTag, and
			// opens the gallery in view-only mode. The case order does not matter because each
			// case matches one view id.
			photoLayoutClickListener = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Set<String> photoUriSet = null;
					Intent intent = new Intent(SummaryActivityVodafoneKurulum.this,
							PhotoGalleryActivity.class);
					switch (v.getId()) {
					case R.id.layoutBeforePhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("before");
						picTag = "before";
						break;
					case R.id.layoutAfterPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("after");
						picTag = "after";
						break;
					case R.id.layoutSozlesmePhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
						picTag = "sozlesme";
						break;
					case R.id.layoutChurnPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("churn");
						picTag = "churn";
						break;
					case R.id.layoutKampanyaPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("kampanya");
						picTag = "kampanya";
						break;
					case R.id.layoutNufusPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("nufus");
						picTag = "nufus";
						break;
					case R.id.layoutNumaraTahsisPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("numaratahsis");
						picTag = "numaratahsis";
						break;
					case R.id.layoutNumaraTasimaPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("numaratasima");
						picTag = "numaratasima";
						break;
					case R.id.layoutVekaletnamePhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("vekaletname");
						picTag = "vekaletname";
						break;
					case R.id.layoutVergiPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("vergi");
						picTag = "vergi";
						break;
					case R.id.layoutSirkulerPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("sirkuler");
						picTag = "sirkuler";
						break;
					case R.id.layoutDocumentPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("document");
						picTag = "document";
						// Only the document section asks the gallery for "adjust".
						intent.putExtra("adjust", true);
						break;
					case R.id.layoutAnkastrePhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
						// picTag is the key onActivityResult saves returned URIs under. Each
						// section sets its own.
						picTag = "ankastre";
						break;
					case R.id.layoutTeknikServisPhoto:
						photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
						picTag = "teknikservis";
						break;
					// An unknown view id leaves photoUriSet null and picTag unchanged, so a result
					// from this gallery would be saved under the previous section's key.
					default:
						Log.wtf(TAG, "photoLayoutClickListener");
						break;
					}

					// Only a non-empty set is passed. With no stored photos the gallery gets no
					// photo_uris extra.
					if ((photoUriSet != null) && (photoUriSet.size() > 0)) {
						String[] photoUris = photoUriSet
								.toArray(new String[photoUriSet.size()]);
						intent.putExtra("photo_uris",
								photoUris);
					}
					intent.putExtra("view_only", true);

					// The gallery's result comes back in onActivityResult under
					// Const.REQUEST_PHOTO_GALLERY and is saved under picTag.
					startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);

				}
			};

			// These four sections always exist, so their listeners are set unconditionally.
			layoutBeforePhoto.setOnClickListener(photoLayoutClickListener);

			layoutAfterPhoto.setOnClickListener(photoLayoutClickListener);
			
			layoutAnkastrePhoto.setOnClickListener(photoLayoutClickListener);
			
			layoutTeknikServisPhoto.setOnClickListener(photoLayoutClickListener);
			
			// The document sections were looked up only under this same condition, so their
			// listeners must be set behind it as well.
			if(currentMeeting.getTruefalse()==1){
				layoutSozlesmePhoto.setOnClickListener(photoLayoutClickListener);
				layoutChurnPhoto.setOnClickListener(photoLayoutClickListener);
				layoutKampanyaPhoto.setOnClickListener(photoLayoutClickListener);
				layoutNumaraTahsisPhoto.setOnClickListener(photoLayoutClickListener);
				layoutNumaraTasimaPhoto.setOnClickListener(photoLayoutClickListener);
				layoutNufusPhoto.setOnClickListener(photoLayoutClickListener);
				layoutVekaletnamePhoto.setOnClickListener(photoLayoutClickListener);
				layoutVergiPhoto.setOnClickListener(photoLayoutClickListener);
				layoutSirkulerPhoto.setOnClickListener(photoLayoutClickListener);
			}
			
			layoutDocumentPhoto.setOnClickListener(photoLayoutClickListener);

			// A touch outside does not cancel the dialog, but any other cancel finishes the
			// activity while the upload or request may still be running. The callbacks check
			// isFinishing before showing dialogs.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.please_wait);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setMessage(getString(R.string.checkout_being_completed));
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
		}
	}

	private int status;

	/**
	 * Checks the related views, and determines if empty fields are not left.
	 * 
	 * @return enable or disable the completion ability
	 */
	public boolean canCheckOut() {
		// A failed visit needs a selected reason, plus the reason's detail: a choice for the
		// device-external problem or the amendment request, and a description for cancellation. A
		// successful visit passes as is.
		boolean canCheck = true;

		if (!toggleSuccess.isChecked()) {

			// -1 means no radio button is checked, so an unselected reason blocks checkout.
			if (radioGroup.getCheckedRadioButtonId() != -1) {
				if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
					if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == -1)
						return false;
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
					if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == -1)
						return false;
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCancelationRequest) {
					// Cancellation needs a description of at least five characters: "iptal" (5)
					// passes and "yok" (3) fails. Any other selected reason passes without further
					// checks.
					if (editDescription.getText().length() < 5)
						return false;
				}
				
				System.out.println("return true");

			} else {
				canCheck = false;
			}
		}

		return canCheck;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs after onActivityResult, so a set just saved from the gallery is shown
		// here. Each section's count gets the set size and its thumbnail gets whichever URI the
		// set's iterator yields first; three stored photos show "3". A null set leaves the count
		// and thumbnail as they were.
		Set<String> photoUriSet = CheckInManager.getCustomPhotoUris("before");
		if (photoUriSet != null) {
			int number = photoUriSet.size();
			textBeforeCount.setText(number + "");
			if (number > 0) {
				imageBefore.setImageURI(Uri.parse(photoUriSet.iterator()
						.next()));
			}

		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getBeforePhotos");
		}

		photoUriSet = CheckInManager.getCustomPhotoUris("after");
		if (photoUriSet != null) {
			int number = photoUriSet.size();
			textAfterCount.setText(number + "");
			if (number > 0) {
				imageAfter.setImageURI(Uri.parse(photoUriSet.iterator().next()));
			}

		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getAfterPhotos");
		}
		
		photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
		if (photoUriSet != null) {
			int number = photoUriSet.size();
			textAnkastreCount.setText(number + "");
			if (number > 0) {
				imageAnkastre.setImageURI(Uri.parse(photoUriSet.iterator().next()));
			}

		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
		}
		
		photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
		if (photoUriSet != null) {
			int number = photoUriSet.size();
			textTeknikServisCount.setText(number + "");
			if (number > 0) {
				imageTeknikServis.setImageURI(Uri.parse(photoUriSet.iterator().next()));
			}

		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
		}
		// For the document sections a null set also hides the section, while an empty set keeps it
		// visible with count 0.
		if(currentMeeting.getTruefalse()==1){
			photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textSozlesmeCount.setText(number + "");
				if (number > 0) {
					imageSozlesme.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getSozlesmePhotos");
				layoutSozlesmePhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("churn");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textChurnCount.setText(number + "");
				if (number > 0) {
					imageChurn.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutChurnPhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("kampanya");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textKampanyaCount.setText(number + "");
				if (number > 0) {
					imageKampanya.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutKampanyaPhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("nufus");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textNufusCount.setText(number + "");
				if (number > 0) {
					imageNufus.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutNufusPhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("numaratahsis");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textNumaraTahsisCount.setText(number + "");
				if (number > 0) {
					imageNumaraTahsis.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutNumaraTahsisPhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("numaratasima");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textNumaraTasimaCount.setText(number + "");
				if (number > 0) {
					imageNumaraTasima.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutNumaraTasimaPhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("vekaletname");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textVekaletnameCount.setText(number + "");
				if (number > 0) {
					imageVekaletname.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutVekaletnamePhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("vergi");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textVergiCount.setText(number + "");
				if (number > 0) {
					imageVergi.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutVergiPhoto.setVisibility(View.GONE);
			}
	
			photoUriSet = CheckInManager.getCustomPhotoUris("sirkuler");
			if (photoUriSet != null) {
				int number = photoUriSet.size();
				textSirkulerCount.setText(number + "");
				if (number > 0) {
					imageSirkuler.setImageURI(Uri.parse(photoUriSet.iterator().next()));
				}
	
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutSirkulerPhoto.setVisibility(View.GONE);
			}
		}

		// The document section exists for every meeting, so it is refreshed outside the
		// getTruefalse() check.
		photoUriSet = CheckInManager.getCustomPhotoUris("document");
		if (photoUriSet != null) {
			int number = photoUriSet.size();
			textDocumentCount.setText(number + "");
			if (number > 0) {
				imageDocument.setImageURI(Uri.parse(photoUriSet.iterator().next()));
			}

		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getDocumentPhotos");
		}
		photoUriSet = CheckInManager.getCustomPhotoUris("document");
		if (photoUriSet != null) {
			int number = photoUriSet.size();
			textDocumentCount.setText(number + "");
			if (number > 0) {
				imageDocument.setImageURI(Uri.parse(photoUriSet.iterator().next()));
			}

		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getDocumentPhotos");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here avoids a leaked window if the activity goes away while the dialog is
		// showing. The null check covers the early finish in onCreate.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from NodeManager for this page each time it is prepared.
		NodeManager.inflateMenu(menu, NodeManager.SUMMARY_PAGE_VODAFONE_KURULUM);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A menu id that maps to a node with an intent opens that screen and closes this one.
		// Other ids fall through to the fixed actions below, and every id is reported as handled.
		Node nodeToGo = NodeManager.findNodeById(item.getItemId());
		if (nodeToGo != null) {
			Intent intent = nodeToGo.getIntent();
			if (intent != null) {
				startActivity(intent);
				finish();
				return true;
			}
		}

		switch (item.getItemId()) {
		case NodeManager.MAIN_MENU:
			// Main menu goes to ProfileActivity and closes this screen. The location-update and
			// cancel-check-in actions are delegated to NodeManager and leave this screen open.
			startActivity((new Intent(this, ProfileActivity.class)));
			finish();
			break;
		case NodeManager.UPDATE_LOCATION:
			NodeManager.actionUpdateLocation(this);
			break;
		case NodeManager.CANCEL_CHECK_IN:
			NodeManager.actionCancelCheckin(this);
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Const.REQUEST_PHOTO_GALLERY) {
			// Only a RESULT_OK gallery result with a non-null photo_uris array is stored.
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "result OK from gallery");
				String[] photoUris = data
						.getStringArrayExtra("photo_uris");
				if (photoUris != null) {
					try {
						// The array goes through a HashSet, so duplicate URIs collapse, and the
						// set is saved under picTag, the section tapped last. An IOException from
						// the save is only printed and is not shown to the user.
						CheckInManager.saveCustomPhotoUris(new HashSet<String>(
								Arrays.asList(photoUris)), picTag);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

/*
 * Closes out a checked-in job. It loads the checked-in meeting from CheckInManager, shows its
 * customer details and a photo count per category, collects a success or failure outcome with its
 * reason, and on the complete button uploads the stored photos and then sends the checkout
 * request. Photos are kept in CheckInManager under string tags. Tapping a section opens
 * PhotoGalleryActivity with that tag's URIs and records the tag in picTag; onActivityResult saves
 * the returned URIs back under that tag, and onResume then refreshes the counts. The extra
 * document sections are looked up, wired and refreshed only when the meeting's truefalse value is
 * 1. Checkout is sent only after the photo upload completes, and the screen finishes only when
 * checkout succeeds.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.peldevio.sahahizmetleri.singleton.Utils;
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

/**
 * Summary activity for Millenicom, with extra photo sections shown only if the case has
 * truefalse set to 1.
 * Lets users check some items and proceed with checking out.
 *
 * A list of photos taken for each case type is shown, clicking an item opens the photos
 * taken for it. Clicking the complete button uploads the photos and checks out.
 */
public class SummaryActivityMillenicom extends Activity {

    private static final String TAG = "SumActivityMillenicom";
    /**
     * Holds the activity itself as a Context, so the anonymous listeners and callbacks below can
     * pass it to dialogs and toasts without writing SummaryActivityMillenicom.this.
     */
    private final Context mContext = this;

    String reason = "";

    /**
     * Parsed once in onCreate from CheckInManager's stored JSON. Every later method reads it,
     * including onResume for the truefalse check, so it must be non-null whenever the screen stays
     * open.
     */
    Meeting currentMeeting;

    TextView textAnkastreCount, textServiceName, textServiceType, textAddress, textTop,
            textCampaignInfo, textNotes, textTeknikServisCount, textSirkulerCount
            , textSozlesmeCount, textChurnCount, textKampanyaCount, textNufusCount
            , textNumaraTahsisCount, textVekaletnameCount, textVergiCount;

    /**
     * The count labels are written by onResume as the decimal size of each tag's photo set. The
     * complete button compares textAnkastreCount and textTeknikServisCount against the string "0",
     * so these texts act as state, not just display.
     */
    TextView textBeforeCount, textAfterCount, textDocumentCount, textNumaraTasimaCount;

    ImageView imageBefore, imageAfter, imageDocument, imageVergi, imageVekaletname, imageNumaraTasima,
            imageSozlesme, imageAnkastre, imageSirkuler, imageNumaraTahsis, imageKampanya, imageNufus, imageChurn, imageTeknikServis;

    Button buttonComplete;

    EditText editDescription;

    RadioGroup radioGroup, radioGroupCihazDisiProblem, radioGroupAmendmentRequest;

    ToggleButton toggleSuccess;

    LinearLayout llNewFields, layoutEditDescription, layoutFail, layoutAmendmentRequest, layoutCihazDisiProblem;

    EditText etBinaIciKabloMetraji, etDaireIciTelefonKabloMetraji, etKanaletMetraji;

    TextView textSuccess;
    ViewDialog alert;

    ProgressDialog progressDialog;
    /**
     * Starts false and is changed only by the success toggle listener. It becomes true when the
     * toggle is switched to failure and false when switched back, so the ankastre photo is
     * demanded only after the toggle has actually been switched off.
     */
    boolean ankastreControl = false;
    RelativeLayout layoutBeforePhoto, layoutAfterPhoto, layoutAnkastrePhoto, layoutSozlesmePhoto, layoutChurnPhoto, layoutKampanyaPhoto,
            layoutNufusPhoto, layoutNumaraTahsisPhoto, layoutNumaraTasimaPhoto, layoutVekaletnamePhoto, layoutVergiPhoto, layoutSirkulerPhoto, layoutTeknikServisPhoto;
    RelativeLayout layoutDocumentPhoto;

    /**
     * Last stored position, read once in onCreate and passed to CheckInManager.startUpload along
     * with the case ID.
     */
    float last_lat, last_lng;

    /**
     * One shared listener for every photo section. It tells the sections apart by the clicked
     * view's id.
     */
    View.OnClickListener photoLayoutClickListener;

    /**
     * Tag of the section whose gallery was opened last. The click listener sets it before starting
     * the gallery, and onActivityResult saves the returned URIs under it, so the click must always
     * come before the result it belongs to.
     */
    String picTag="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summary_millenicom);

        Log.e(TAG,"on this activity");

        // If no meeting can be parsed, finish() is called from onCreate. Android then goes
        // straight to onDestroy without running onResume. That matters because onResume
        // dereferences currentMeeting, and onDestroy has to cope with progressDialog never having
        // been created.
        currentMeeting = Meeting.fromJSONString(CheckInManager.getCheckedMeetingJson());
        if (currentMeeting == null) {
            finish();
        } else {

            // The same node id is passed to NodeManager.inflateMenu in onPrepareOptionsMenu.
            NodeManager.visitNode(NodeManager.findNodeById(80003));

            alert = new ViewDialog();

            // Coordinates fall back to Const.INT_NULL when no position was stored under these
            // keys.
            last_lat = Prefs.getUserPrefs().getFloat("last_lat", Const.INT_NULL);
            last_lng = Prefs.getUserPrefs().getFloat("last_lng", Const.INT_NULL);

            textTop = (TextView) findViewById(R.id.textTop);
            textAddress = (TextView) findViewById(R.id.textAddress);
            textServiceType = (TextView) findViewById(R.id.textServiceType);
            textServiceName = (TextView) findViewById(R.id.textServiceName);

            textCampaignInfo = (TextView) findViewById(R.id.textCampaignInfo);
            textNotes = (TextView) findViewById(R.id.textNotes);

            textTop.setText(currentMeeting.getCustomerName());
            textAddress.setText(currentMeeting.getAddress());
            textServiceType.setText(currentMeeting.getServiceType());
            textServiceName.setText(currentMeeting.getServiceName());

            textCampaignInfo.setText(currentMeeting.getSubject());

            layoutBeforePhoto = (RelativeLayout) findViewById(R.id.layoutBeforePhoto);
            layoutAfterPhoto = (RelativeLayout) findViewById(R.id.layoutAfterPhoto);
            layoutAnkastrePhoto = (RelativeLayout)  findViewById(R.id.layoutAnkastrePhoto);
            layoutTeknikServisPhoto = (RelativeLayout)  findViewById(R.id.layoutTeknikServisPhoto);

            // When truefalse is not 1, these nine layouts are never looked up and their fields
            // stay null. The image and count lookups below, the click-listener wiring and the
            // refresh in onResume all sit behind the same truefalse == 1 check, so none of them
            // touches a null field.
            if(currentMeeting.getTruefalse()==1) {
                layoutSozlesmePhoto = (RelativeLayout) findViewById(R.id.layoutSozlesmePhoto); layoutSozlesmePhoto.setVisibility(View.VISIBLE);
                layoutChurnPhoto = (RelativeLayout) findViewById(R.id.layoutChurnPhoto); layoutChurnPhoto.setVisibility(View.VISIBLE);
                layoutKampanyaPhoto = (RelativeLayout) findViewById(R.id.layoutKampanyaPhoto); layoutKampanyaPhoto.setVisibility(View.VISIBLE);
                layoutNufusPhoto = (RelativeLayout) findViewById(R.id.layoutNufusPhoto); layoutNufusPhoto.setVisibility(View.VISIBLE);
                layoutNumaraTahsisPhoto = (RelativeLayout) findViewById(R.id.layoutNumaraTahsisPhoto); layoutNumaraTahsisPhoto.setVisibility(View.VISIBLE);
                layoutNumaraTasimaPhoto = (RelativeLayout) findViewById(R.id.layoutNumaraTasimaPhoto); layoutNumaraTasimaPhoto.setVisibility(View.VISIBLE);
                layoutVekaletnamePhoto = (RelativeLayout) findViewById(R.id.layoutVekaletnamePhoto); layoutVekaletnamePhoto.setVisibility(View.VISIBLE);
                layoutVergiPhoto = (RelativeLayout) findViewById(R.id.layoutVergiPhoto); layoutVergiPhoto.setVisibility(View.VISIBLE);
                layoutSirkulerPhoto = (RelativeLayout) findViewById(R.id.layoutSirkulerPhoto); layoutSirkulerPhoto.setVisibility(View.VISIBLE);
            }

            // The document section, like before, after, ankastre and teknikservis, is wired and
            // refreshed for every meeting, whatever its truefalse value.
            layoutDocumentPhoto = (RelativeLayout) findViewById(R.id.layoutDocumentPhoto);

            imageBefore = (ImageView) findViewById(R.id.imagePhoto1);
            imageAfter = (ImageView) findViewById(R.id.imagePhoto2);
            imageAnkastre = (ImageView) findViewById(R.id.imagePhoto13);
            imageTeknikServis = (ImageView) findViewById(R.id.imagePhoto14);

            if(currentMeeting.getTruefalse()==1) {
                imageSozlesme = (ImageView) findViewById(R.id.imagePhoto4);
                imageChurn = (ImageView) findViewById(R.id.imagePhoto5);
                imageKampanya = (ImageView) findViewById(R.id.imagePhoto6);
                imageNufus = (ImageView) findViewById(R.id.imagePhoto7);
                imageNumaraTahsis = (ImageView) findViewById(R.id.imagePhoto8);
                imageNumaraTasima = (ImageView) findViewById(R.id.imagePhoto9);
                imageVekaletname = (ImageView) findViewById(R.id.imagePhoto10);
                imageVergi = (ImageView) findViewById(R.id.imagePhoto11);
                imageSirkuler = (ImageView) findViewById(R.id.imagePhoto12);
            }

            imageDocument = (ImageView) findViewById(R.id.imagePhoto3);


            textBeforeCount = (TextView) findViewById(R.id.textPhotoNumber1);
            textAfterCount = (TextView) findViewById(R.id.textPhotoNumber2);
            textAnkastreCount = (TextView) findViewById(R.id.textPhotoNumber13);
            textTeknikServisCount = (TextView) findViewById(R.id.textPhotoNumber14);

            if(currentMeeting.getTruefalse()==1) {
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
            llNewFields = (LinearLayout) findViewById(R.id.llNewFields);

            etBinaIciKabloMetraji = (EditText) findViewById(R.id.etBinaIciKabloMetraji);
            etDaireIciTelefonKabloMetraji = (EditText) findViewById(R.id.etDaireIciTelefonKabloMetraji);
            etKanaletMetraji = (EditText) findViewById(R.id.etKanaletMetraji);

            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            radioGroupCihazDisiProblem = (RadioGroup) findViewById(R.id.radioGroupCihazDisiProblem);
            radioGroupAmendmentRequest = (RadioGroup) findViewById(R.id.radioGroupAmendmentRequest);

            toggleSuccess = (ToggleButton) findViewById(R.id.toggleSuccess);
            textSuccess = (TextView) findViewById(R.id.textSuccess);

            // This fires only when the checked state changes. Whatever the layout's initial state
            // is, the visibilities and ankastreControl set here stay at their defaults until the
            // user flips the toggle.
            toggleSuccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Hides the soft keyboard before the field sets swap, so it is not left open
                    // over a layout that has just been hidden.
                    Utils.hideKeyboard(SummaryActivityMillenicom.this);

                    if (isChecked) {
                        textSuccess.setText("İşlem Başarılı");
                        layoutFail.setVisibility(View.GONE);
                        llNewFields.setVisibility(View.VISIBLE);
                        // On success the ankastre photo section is hidden, and the flag that makes
                        // it mandatory is cleared with it. On failure both are turned back on in
                        // the else branch.
                        layoutAnkastrePhoto.setVisibility(View.GONE);
                        ankastreControl = false;
                    } else {
                        textSuccess.setText("İşlem Başarısız");
                        layoutFail.setVisibility(View.VISIBLE);
                        llNewFields.setVisibility(View.GONE);
                        layoutAnkastrePhoto.setVisibility(View.VISIBLE);
                        ankastreControl = true;
                    }
                }
            });

            // Shows at most one of the two sub-choice layouts. The cancellation option and any
            // other option hide both, because neither needs a sub-choice. canCheckOut checks the
            // same ids.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (group.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
                        layoutAmendmentRequest.setVisibility(View.GONE);
                        layoutCihazDisiProblem.setVisibility(View.VISIBLE);
                    } else if (group.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
                        layoutCihazDisiProblem.setVisibility(View.GONE);
                        layoutAmendmentRequest.setVisibility(View.VISIBLE);
                    } else if (group.getCheckedRadioButtonId() == R.id.radioCancelationRequest) {
                        layoutCihazDisiProblem.setVisibility(View.GONE);
                        layoutAmendmentRequest.setVisibility(View.GONE);
                    } else {
                        layoutCihazDisiProblem.setVisibility(View.GONE);
                        layoutAmendmentRequest.setVisibility(View.GONE);
                    }
                }
            });

            buttonComplete.setOnClickListener(new View.OnClickListener() {
                // These live on the listener object rather than in onClick, and are assigned
                // before the upload starts. They are read later, when the upload's onCompleted
                // runs, together with the current texts of editDescription and the three length
                // fields, so the values sent are the ones present when the upload finishes.
                private String amendmentType, cihazDisiProblemType, problemType;
                private int status;

                @Override
                public void onClick(View view) {

                    // The checks run in this order. First an ankastre photo is required once the
                    // toggle has been switched to failure. Then at least one teknikservis photo is
                    // always required. Only then are the form rules in canCheckOut applied. Each
                    // failed check shows its own message and sends nothing.
                    if (ankastreControl && textAnkastreCount.getText().equals("0")) {
                        alert.showDialog(mContext, getString(R.string.ankastre));
                    } else if (textTeknikServisCount.getText().equals("0")) {
                        alert.showDialog(mContext, getString(R.string.teknik_servis));
                    } else if (canCheckOut()) {

                        // On success the status is 1 and the problem type is "Yok", with empty
                        // amendment and sub-problem strings.
                        if(toggleSuccess.isChecked()){
                            status=1;
                            problemType = "Yok";
                            amendmentType = "";
                            cihazDisiProblemType = "";
                        }else {
                            // For the cihaz-disi branch, status starts at 23 and only
                            // radioMusteriSantralProblemi changes it. Example: with
                            // radioMusteriSantralProblemi checked, status is first set to 23, then
                            // overwritten to 22, and cihazDisiProblemType becomes "Müşteri Santral
                            // Problemi". Any other listed sub-choice keeps status 23.
                            if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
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
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioVoipSorunu) {
                                    cihazDisiProblemType = "Voip Registiration Sorunu";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAnkastreProblemi) {
                                    cihazDisiProblemType = "Ankastrede Etiket Yok";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioTTHatti) {
                                    cihazDisiProblemType = "TT Hattı Direkte/Kutuda Bırakmış";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAtlakBaglanti) {
                                    cihazDisiProblemType = "Atlak Bağlantı";
                                }

                            } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {

                                // Amendment requests send status 0 with an empty problem type.
                                // Only amendmentType carries the chosen sub-option.
                                status = 0;
                                problemType = "";
                                cihazDisiProblemType = "";

                                if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemTalebi) {
                                    amendmentType = "Modem Talebi";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumTalebi) {
                                    amendmentType = "Kurulum Talebi";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemIstemiyor) {
                                    amendmentType = "Modem İstemiyor";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumIstemiyor) {
                                    amendmentType = "Kurulum İstemiyor";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioPaketDegistirmekIstiyor) {
                                    amendmentType = "Paket Değiştir";
                                }

                            } else {

                                // Cancellation, and any other top-level choice that canCheckOut
                                // accepted, sends status 0 with all three type strings empty. The
                                // reason then travels only in the description text.
                                status = 0;
                                problemType = "";
                                cihazDisiProblemType = "";
                                amendmentType = "";
                            }
                        }
                        // The dialog stays up through both network steps. Outside touches cannot
                        // dismiss it, so another click on the button cannot start a second upload
                        // meanwhile. It is hidden by onError or by the checkout handler's
                        // onFinish.
                        progressDialog.show();
                        // The photo upload runs first, and the checkout request is built only
                        // inside onCompleted. A failed upload therefore never reaches the checkout
                        // call, and the user can press the button again.
                        CheckInManager.startUpload(currentMeeting.getCaseID(), last_lat, last_lng,
                                new CheckInManager.DataUploadListener() {
                                    @Override
                                    public void onProgressChanged(String itemName, int currentCount, int totalCount) {
                                    }

                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "Multi upload completed successfully.");

                                        try {
                                            // Arguments after the handler, in order: status,
                                            // description text, problemType, cihazDisiProblemType,
                                            // amendmentType, an empty string, then the three
                                            // length fields. etKanaletMetraji is sent even though
                                            // canCheckOut never requires it.
                                            WebServiceManager.checkOutVodafoneKurulumAdsl(new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                    Log.d(TAG, "It worked like a boss!");

                                                    // The check-in state is closed through
                                                    // CheckInManager.checkOut only after the server has
                                                    // accepted the request. On any failure the check-in
                                                    // is left open and the screen stays, so the user can
                                                    // retry.
                                                    Toast.makeText(SummaryActivityMillenicom.this, R.string.successfully_checked_out, Toast.LENGTH_LONG).show();

                                                    CheckInManager.checkOut();
                                                    finish();
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                    Log.d(TAG, "Yep,  failure :(\nStatus code:" + statusCode);

                                                    // Stays empty when errorResponse is null, and also
                                                    // when the "global" key is missing, because
                                                    // getString throws a JSONException that is only
                                                    // logged. Either way the generic connection toast is
                                                    // shown instead of a server message.
                                                    String errorMessage = "";
                                                    try {
                                                        if (errorResponse != null) {
                                                            errorMessage = errorResponse.getString("global");
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.wtf(TAG, "Cannot create error from JSON");
                                                        e.printStackTrace();
                                                    }
                                                    // The screen was left while the request ran; no
                                                    // dialog can be shown on it.
                                                    if (isFinishing()) {
                                                        return;
                                                    }
                                                    // A non-empty "global" text from the server is shown
                                                    // in a dialog. Otherwise the failure is reported as
                                                    // a connection problem.
                                                    if (!errorMessage.equals("")) {
                                                        alert.showDialog(mContext, errorMessage);
                                                    } else {
                                                        Toast.makeText(SummaryActivityMillenicom.this, R.string.please_check_connection, Toast.LENGTH_LONG).show();
                                                    }

                                                }

                                                // These two failure shapes carry no "global" text;
                                                // they are reported like a failure without a message.
                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, Throwable
                                                        throwable, JSONArray errorResponse) {
                                                    Log.e("checkout", "onFailure JSONArray");
                                                    // The cast is needed because a bare null would match
                                                    // both the JSONObject and the JSONArray overload of
                                                    // onFailure. The cast picks the JSONObject handler
                                                    // above, which has the isFinishing guard and the
                                                    // message logic.
                                                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, String response, Throwable
                                                        throwable) {
                                                    Log.e("checkout", "onFailure String:" + throwable.toString());
                                                    Log.e("checkout", "onFailure String:" + response);
                                                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // The HTTP library calls this after either onSuccess
                                                    // or onFailure, so the progress dialog is hidden for
                                                    // both outcomes.
                                                    progressDialog.hide();
                                                }

                                            }, status, editDescription.getText().toString(), problemType, cihazDisiProblemType, amendmentType, "", etBinaIciKabloMetraji.getText().toString(), etDaireIciTelefonKabloMetraji.getText().toString(), etKanaletMetraji.getText().toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        Log.e(TAG, "Multi upload error :F");
                                        // Upload failures only report and hide the dialog. The
                                        // check-in stays open and the chosen outcome fields stay
                                        // filled for another attempt.
                                        Toast.makeText(mContext, R.string.connection_lost_try_again, Toast.LENGTH_LONG).show();
                                        progressDialog.hide();
                                    }
                                });
                    } else {
                        // Reached when canCheckOut returns false, meaning required form fields for
                        // the chosen outcome are still empty.
                        Toast.makeText(mContext, R.string.complete_blank_areas, Toast.LENGTH_LONG).show();
                    }
                }
            });

            photoLayoutClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Set<String> photoUriSet = null;
                    // The same intent is reused for every section. It carries "photo_uris" only
                    // when the tag has stored photos, so an empty or null set opens the gallery
                    // without that extra.
                    Intent intent = new Intent(SummaryActivityMillenicom.this, PhotoGalleryActivity.class);

                    switch (view.getId()) {
                        case R.id.layoutBeforePhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("before");
                            picTag="before";
                            break;
                        // This case starts the gallery itself with the "after" set and returns,
                        // so the common start below does not open it a second time.
                        case R.id.layoutAfterPhoto:
                            // This is the only section opened without "view_only", so only the
                            // after photos can be changed from this screen.
                            photoUriSet = CheckInManager.getCustomPhotoUris("after");
                            picTag="after";
                            if (photoUriSet != null && photoUriSet.size() > 0) {
                                String[] photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);
                                intent.putExtra("photo_uris", photoUris);
                            }
                            startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
                            return;
                        case R.id.layoutSozlesmePhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
                            picTag="sozlesme";
                            break;
                        case R.id.layoutChurnPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("churn");
                            picTag="churn";
                            break;
                        case R.id.layoutKampanyaPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("kampanya");
                            picTag="kampanya";
                            break;
                        case R.id.layoutNufusPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("nufus");
                            picTag="nufus";
                            break;
                        case R.id.layoutNumaraTahsisPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("numaratahsis");
                            picTag="numaratahsis";
                            break;
                        case R.id.layoutNumaraTasimaPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("numaratasima");
                            picTag="numaratasima";
                            break;
                        case R.id.layoutVekaletnamePhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("vekaletname");
                            picTag="vekaletname";
                            break;
                        case R.id.layoutVergiPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("vergi");
                            picTag="vergi";
                            break;
                        case R.id.layoutSirkulerPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("sirkuler");
                            picTag="sirkuler";
                            break;
                        case R.id.layoutDocumentPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("document");
                            picTag="document";
                            // Only the document section adds the "adjust" extra. It still opens in
                            // view-only mode like the others that fall through.
                            intent.putExtra("adjust", true);
                            break;
                        case R.id.layoutAnkastrePhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
                            // picTag records which tag onActivityResult saves under. Each section
                            // sets its own.
                            picTag="ankastre";
                            break;
                        case R.id.layoutTeknikServisPhoto:
                            photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
                            picTag="teknikservis";
                            break;
                        // An unknown id leaves photoUriSet null and picTag at its previous value,
                        // yet the gallery still opens, with no URIs. A result from that gallery
                        // would be saved under the previous section's tag.
                        default:
                            Log.wtf(TAG, "photoLayoutClickListener");
                            break;
                    }

                    if (photoUriSet != null && photoUriSet.size() > 0) {
                        // The set is turned into a String array because the gallery reads
                        // "photo_uris" as a string-array extra. onActivityResult reads it back the
                        // same way.
                        String[] photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);
                        intent.putExtra("photo_uris", photoUris);
                    }

                    // Every section that reaches this start opens in view-only mode.
                    intent.putExtra("view_only", true);
                    startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
                }
            };

            layoutBeforePhoto.setOnClickListener(photoLayoutClickListener);
            layoutAfterPhoto.setOnClickListener(photoLayoutClickListener);
            layoutAnkastrePhoto.setOnClickListener(photoLayoutClickListener);
            layoutTeknikServisPhoto.setOnClickListener(photoLayoutClickListener);
            // These layouts exist as fields only when truefalse is 1, so wiring them must stay
            // behind the same check that looked them up.
            if(currentMeeting.getTruefalse()==1) {
                layoutSozlesmePhoto.setOnClickListener(photoLayoutClickListener); layoutChurnPhoto.setOnClickListener(photoLayoutClickListener); layoutKampanyaPhoto.setOnClickListener(photoLayoutClickListener); layoutNumaraTahsisPhoto.setOnClickListener(photoLayoutClickListener); layoutNumaraTasimaPhoto.setOnClickListener(photoLayoutClickListener);
                layoutNufusPhoto.setOnClickListener(photoLayoutClickListener); layoutVekaletnamePhoto.setOnClickListener(photoLayoutClickListener); layoutVergiPhoto.setOnClickListener(photoLayoutClickListener); layoutSirkulerPhoto.setOnClickListener(photoLayoutClickListener);
            }
            layoutDocumentPhoto.setOnClickListener(photoLayoutClickListener);

            // Created after all listeners are set, but before any of them can run. The complete
            // button's handler calls show() on it, so it must exist before the first click.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.checkout_being_completed));
            // Only a cancel, such as the back key, reaches here, because outside touches are
            // turned off above. Cancelling leaves the screen even while an upload or checkout
            // request is still running.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    /**
     * Validates the form for the current outcome and returns true only if its required fields are
     * filled. On success, both the building and the flat cable length fields must be non-empty. On
     * failure, a top-level reason must be chosen, and then the cihaz-disi and amendment reasons
     * need a sub-choice, while cancellation needs a description of at least 5 characters. Any
     * other checked reason passes. Example: failure plus cancellation with "abcd" gives false, and
     * "abcde" gives true.
     */
    public boolean canCheckOut() {
        boolean result = false;

        // When the toggle is checked, the failure radio groups are ignored entirely, even if one
        // of them still has a selection.
        if (toggleSuccess.isChecked()) {
            if (!etBinaIciKabloMetraji.getText().toString().equals("") && !etDaireIciTelefonKabloMetraji.getText().toString().equals("")) {
                result = true;
            }

        } else if (radioGroup.getCheckedRadioButtonId() != -1) {
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
                if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() != -1) {
                    System.out.println("return true");
                    result = true;
                }

            } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
                if (radioGroupAmendmentRequest.getCheckedRadioButtonId() != -1) {
                    System.out.println("return true");
                    result = true;
                }

            } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCancelationRequest) {
                if (editDescription.getText().length() >= 5) {
                    System.out.println("return true");
                    result = true;
                }

            } else {
                System.out.println("return true");
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the gallery that the user confirmed are stored. A cancelled gallery or
        // a missing "photo_uris" array leaves the stored set unchanged. Android calls this before
        // onResume, so the refreshed counts already include what was saved here.
        if (requestCode == Const.REQUEST_PHOTO_GALLERY && resultCode == RESULT_OK) {
            Log.e(TAG,"result OK from gallery");
            String[] photoUris = data.getStringArrayExtra("photo_uris");
            if (photoUris != null) {

                try {
                    // Duplicate URIs collapse in the HashSet, so the count shown later is the
                    // number of distinct URIs. The whole set under picTag is replaced by the
                    // returned one, not merged with it.
                    CheckInManager.saveCustomPhotoUris(new HashSet<>(Arrays.asList(photoUris)),picTag);

                } catch (IOException e) {
                    // A failed save is only printed. The section then keeps its old set, and the
                    // next onResume shows the old count.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each section below repeats one pattern. It reads the tag's set, writes its size into the
        // count label (this is the text the complete button compares with "0"), and shows as
        // thumbnail whichever URI the set's iterator returns first. The thumbnail is left
        // unchanged when the set is empty.
        Set<String> photoUriSet = CheckInManager.getCustomPhotoUris("before");
        if (photoUriSet != null) {
            int number = photoUriSet.size();
            textBeforeCount.setText("" + number);
            if (number > 0) {
                imageBefore.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            // For this section a null set only logs. The label keeps whatever text it last had,
            // and the section stays visible.
            Log.d(TAG, "onResume, photoUriSet returned null from getBeforePhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("after");
        if (photoUriSet != null) {
            int number = photoUriSet.size();
            textAfterCount.setText("" + number);
            if (number > 0) {
                imageAfter.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAfterPhotos");
        }

        Log.e("true false", currentMeeting.getTruefalse() + "  true false summary");

        photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
        if (photoUriSet != null) {
            int number = photoUriSet.size();
            textAnkastreCount.setText("" + number);
            if (number > 0) {
                imageAnkastre.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
        if (photoUriSet != null) {
            int number = photoUriSet.size();
            textTeknikServisCount.setText("" + number);
            if (number > 0) {
                imageTeknikServis.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
        }

        // Guarded because these views are looked up in onCreate only when truefalse is 1. Without
        // the check every field below would be null.
        if(currentMeeting.getTruefalse()==1) {
            photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
            if (photoUriSet != null) {
                int number = photoUriSet.size();
                textSozlesmeCount.setText("" + number);
                if (number > 0) {
                    imageSozlesme.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getSozlesmePhotos");
                // Unlike the always-shown sections, a null set hides this section from the screen.
                // Once hidden, it does not come back on a later resume, since nothing here sets it
                // visible again.
                layoutSozlesmePhoto.setVisibility(View.GONE);
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("churn");
            if (photoUriSet != null) {
                int number = photoUriSet.size();
                textChurnCount.setText("" + number);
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
                textKampanyaCount.setText("" + number);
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
                textNufusCount.setText("" + number);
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
                textNumaraTahsisCount.setText("" + number);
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
                textNumaraTasimaCount.setText("" + number);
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
                textVekaletnameCount.setText("" + number);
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
                textVergiCount.setText("" + number);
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
                textSirkulerCount.setText("" + number);
                if (number > 0) {
                    imageSirkuler.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
                layoutSirkulerPhoto.setVisibility(View.GONE);
            }
        }

        // The document section follows the always-shown pattern: a null set only logs and the
        // section stays visible.
        photoUriSet = CheckInManager.getCustomPhotoUris("document");
        if (photoUriSet != null) {
            int number = photoUriSet.size();
            textDocumentCount.setText("" + number);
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
        // The null check covers the early finish() in onCreate, which returns before the dialog is
        // built. Dismissing here keeps the dialog's window from outliving the activity if it is
        // still showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from the node tree every time it is prepared, using the node id this
        // screen registered as visited in onCreate.
        NodeManager.inflateMenu(menu, 80003);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids double as node ids. A node that supplies an intent takes priority: its
        // screen is started and this one is finished. Only items with no matching node, or a node
        // without an intent, fall through to the fixed actions below.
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
                // Going to the main menu finishes this screen, while location update and check-in
                // cancel leave it open and hand the work to NodeManager.
                startActivity(new Intent(SummaryActivityMillenicom.this, ProfileActivity.class));
                finish();
                break;
            case NodeManager.UPDATE_LOCATION:
                NodeManager.actionUpdateLocation(this);
                break;
            case NodeManager.CANCEL_CHECK_IN:
                NodeManager.actionCancelCheckin(this);
                break;
        }
        // Returns true for every item, including ids that matched neither a node nor a case, so no
        // selection is passed on to the superclass.
        return true;
    }
}

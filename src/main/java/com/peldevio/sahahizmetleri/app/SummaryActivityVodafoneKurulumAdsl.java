/*
 * Shows the meeting that is currently checked in, lets the user open a photo gallery for each
 * document tag, and completes the checkout. onCreate reads the meeting from CheckInManager, binds
 * the views and wires the listeners. A success toggle and a radio group decide which form fields
 * are shown and which status and problem strings are sent. Gallery results are saved by
 * CheckInManager under the tag in picTag, which the last photo layout click set, and onResume
 * reads them back to refresh counts and thumbnails. The complete button checks photo counts and
 * canCheckOut, uploads the stored photos, then sends the checkout request; on success the check-in
 * ends and the screen closes.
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

public class SummaryActivityVodafoneKurulumAdsl extends Activity {
    /**
     * Holds the activity itself so the anonymous listeners below can pass it as a Context, since
     * inside them this refers to the listener.
     */
    private final Context mContext = this;
    private static final String TAG = "SummaryActivityVFKurumsal";
    /**
     * Its checked state picks the success path in canCheckOut and in the complete button. It also
     * drives the visibility of layoutFail, llNewFields and layoutAnkastrePhoto through its
     * listener.
     */
    ToggleButton toggleSuccess;
    RadioGroup radioGroup;
    /**
     * Read only when radioGroup has radioCihazDisiProblem checked; its choice becomes
     * cihazDisiProblemType, and one choice also changes the status.
     */
    RadioGroup radioGroupCihazDisiProblem;
    RadioGroup radioGroupAmendmentRequest;
    ProgressDialog progressDialog;
    RelativeLayout layoutBeforePhoto;
    RelativeLayout layoutAfterPhoto;
    RelativeLayout layoutAnkastrePhoto;
    RelativeLayout layoutTeknikServisPhoto;
    /**
     * This field and the layouts down to layoutSirkulerPhoto, with their image views and count
     * labels, are looked up only when the meeting's getTruefalse() is 1. In every other case they
     * stay null, so each use of them sits behind the same test.
     */
    RelativeLayout layoutSozlesmePhoto;
    RelativeLayout layoutChurnPhoto;
    RelativeLayout layoutKampanyaPhoto;
    RelativeLayout layoutNumaraTahsisPhoto;
    RelativeLayout layoutNumaraTasimaPhoto;
    RelativeLayout layoutNufusPhoto;
    RelativeLayout layoutVekaletnamePhoto;
    RelativeLayout layoutVergiPhoto;
    RelativeLayout layoutSirkulerPhoto;
    RelativeLayout layoutDocumentPhoto;
    /**
     * Shown while the toggle is off, hidden while it is on; see the toggle listener in onCreate.
     */
    LinearLayout layoutFail;
    LinearLayout layoutCihazDisiProblem;
    LinearLayout layoutAmendmentRequest;
    ImageView imageBefore;
    ImageView imageAfter;
    ImageView imageAnkastre;
    ImageView imageTeknikServis;
    ImageView imageSozlesme;
    ImageView imageChurn;
    ImageView imageKampanya;
    ImageView imageNufus;
    ImageView imageNumaraTahsis;
    ImageView imageNumaraTasima;
    ImageView imageVekaletname;
    ImageView imageVergi;
    ImageView imageSirkuler;
    ImageView imageDocument;
    /**
     * onResume fills each label with the size of its tag's stored URI set. The complete button
     * compares the ankastre and teknik servis labels against "0" to block checkout.
     */
    TextView textBeforeCount;
    TextView textAfterCount;
    TextView textAnkastreCount;
    TextView textTeknikServisCount;
    TextView textSozlesmeCount;
    TextView textChurnCount;
    TextView textKampanyaCount;
    TextView textNumaraTahsisCount;
    TextView textNumaraTasimaCount;
    TextView textNufusCount;
    TextView textVekaletnameCount;
    TextView textVergiCount;
    TextView textSirkulerCount;
    TextView textDocumentCount;
    TextView textTop;
    TextView textAddress;
    TextView textServiceType;
    TextView textServiceName;
    TextView textCampaignInfo;
    TextView textSuccess;
    TextView textNotes;
    EditText editDescription;
    LinearLayout layoutEditDescription;
    /**
     * Visible only while the toggle is on, the same state in which canCheckOut requires the two
     * metraj fields below.
     */
    LinearLayout llNewFields;
    /**
     * This field and etDaireIciTelefonKabloMetraji must be non-empty for a successful checkout.
     * etKanaletMetraji is sent as it stands and is not checked.
     */
    EditText etBinaIciKabloMetraji;
    EditText etDaireIciTelefonKabloMetraji;
    EditText etKanaletMetraji;
    Button buttonComplete;

    /**
     * Read once in onCreate from the user prefs, defaulting to Const.INT_NULL when nothing was
     * stored, and passed to startUpload with the case ID.
     */
    float last_lat;
    float last_lng;
    /**
     * Parsed from the checked-in meeting JSON. onCreate ends the activity before any view setup
     * when this is null, so the other methods may dereference it.
     */
    Meeting currentMeeting;
    ViewDialog alert;

    View.OnClickListener photoLayoutClickListener;
    String reason = "";

    /**
     * Set only by the toggle listener: true when the toggle goes off, false when it goes on. It
     * starts false, so the ankastre photo check in the complete button applies only after the
     * toggle has been switched off at least once.
     */
    boolean ankastreControl = false;
    /**
     * Shared between the photo click listener and onActivityResult. The click stores the tag of
     * the layout that opened the gallery, and the result is then saved under that tag.
     */
    String picTag = "";

    /**
     * Builds the screen in a fixed order: load the meeting, register the page node, read the last
     * location, bind views and fill the header texts, then wire the toggle, radio, complete and
     * photo listeners. The progress dialog is created last, which works because the listeners that
     * use it can only fire after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_vodafone_kurulum_adsl);
        Log.e(TAG, "on this activity");
        // Every later step reads currentMeeting, so a null result finishes the activity and
        // returns before any view is touched.
        currentMeeting = Meeting.fromJSONString(CheckInManager.getCheckedMeetingJson());
        if (currentMeeting == null) {
            finish();
            return;
        }

        // The same node id is used in onPrepareOptionsMenu, so the menu built for this screen
        // matches the node visited here.
        Node currentNode = NodeManager.findNodeById(NodeManager.SUMMARY_PAGE_VODAFONE_KURULUM_ADSL);
        NodeManager.visitNode(currentNode);

        alert = new ViewDialog();
        last_lat = Prefs.getUserPrefs().getFloat("last_lat",
                Const.INT_NULL);
        last_lng = Prefs.getUserPrefs().getFloat("last_lng",
                Const.INT_NULL);

        //get references
        textTop = (TextView) findViewById(R.id.textTop);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textServiceType = (TextView) findViewById(R.id.textServiceType);
        textServiceName = (TextView) findViewById(R.id.textServiceName);
        textCampaignInfo = (TextView) findViewById(R.id.textCampaignInfo);
        textNotes = (TextView) findViewById(R.id.textNotes);

        //set text
        textTop.setText(currentMeeting.getCustomerName());
        textAddress.setText(currentMeeting.getAddress());
        textServiceType.setText(currentMeeting.getServiceType());
        textServiceName.setText(currentMeeting.getServiceName());
        textCampaignInfo.setText(currentMeeting.getSubject());

        //layouts of photos
        layoutBeforePhoto = (RelativeLayout) findViewById(R.id.layoutBeforePhoto);
        layoutAfterPhoto = (RelativeLayout) findViewById(R.id.layoutAfterPhoto);
        layoutAnkastrePhoto = (RelativeLayout) findViewById(R.id.layoutAnkastrePhoto);
        layoutTeknikServisPhoto = (RelativeLayout) findViewById(R.id.layoutTeknikServisPhoto);
        // Only in this branch are the extra document layouts looked up and made visible; otherwise
        // their fields stay null and the layouts keep their visibility from the layout file.
        if(currentMeeting.getTruefalse() ==1) {
            layoutSozlesmePhoto = (RelativeLayout) findViewById(R.id.layoutSozlesmePhoto);
            layoutSozlesmePhoto.setVisibility(View.VISIBLE);
            layoutChurnPhoto = (RelativeLayout) findViewById(R.id.layoutChurnPhoto);
            layoutChurnPhoto.setVisibility(View.VISIBLE);
            layoutKampanyaPhoto = (RelativeLayout) findViewById(R.id.layoutKampanyaPhoto);
            layoutKampanyaPhoto.setVisibility(View.VISIBLE);
            layoutNufusPhoto = (RelativeLayout) findViewById(R.id.layoutNufusPhoto);
            layoutNufusPhoto.setVisibility(View.VISIBLE);
            layoutNumaraTahsisPhoto = (RelativeLayout) findViewById(R.id.layoutNumaraTahsisPhoto);
            layoutNumaraTahsisPhoto.setVisibility(View.VISIBLE);
            layoutNumaraTasimaPhoto = (RelativeLayout) findViewById(R.id.layoutNumaraTasimaPhoto);
            layoutNumaraTasimaPhoto.setVisibility(View.VISIBLE);
            layoutVekaletnamePhoto = (RelativeLayout) findViewById(R.id.layoutVekaletnamePhoto);
            layoutVekaletnamePhoto.setVisibility(View.VISIBLE);
            layoutVergiPhoto = (RelativeLayout) findViewById(R.id.layoutVergiPhoto);
            layoutVergiPhoto.setVisibility(View.VISIBLE);
            layoutSirkulerPhoto = (RelativeLayout) findViewById(R.id.layoutSirkulerPhoto);
            layoutSirkulerPhoto.setVisibility(View.VISIBLE);
        }
        // The document, before, after, ankastre and teknik servis layouts are bound whatever
        // getTruefalse() returns.
        layoutDocumentPhoto = (RelativeLayout) findViewById(R.id.layoutDocumentPhoto);

        //image views
        imageBefore = (ImageView) findViewById(R.id.imagePhoto1);
        imageAfter = (ImageView) findViewById(R.id.imagePhoto2);
        imageAnkastre = (ImageView) findViewById(R.id.imagePhoto13);
        imageTeknikServis = (ImageView) findViewById(R.id.imagePhoto14);
        if(currentMeeting.getTruefalse() ==1) {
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

        //photo counts
        textBeforeCount = (TextView) findViewById(R.id.textPhotoNumber1);
        textAfterCount = (TextView) findViewById(R.id.textPhotoNumber2);
        textAnkastreCount = (TextView) findViewById(R.id.textPhotoNumber13);
        textTeknikServisCount = (TextView) findViewById(R.id.textPhotoNumber14);
        if(currentMeeting.getTruefalse() ==1) {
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

        layoutCihazDisiProblem = (LinearLayout)findViewById(R.id.layoutCihazDisiProblem);
        layoutAmendmentRequest = (LinearLayout)findViewById(R.id.layoutAmendmentRequest);

        layoutEditDescription = (LinearLayout)findViewById(R.id.layoutEditDescription);

        layoutFail = (LinearLayout)findViewById(R.id.layoutFail);
        llNewFields = (LinearLayout) findViewById(R.id.llNewFields);

        etBinaIciKabloMetraji = (EditText)findViewById(R.id.etBinaIciKabloMetraji);
        etDaireIciTelefonKabloMetraji = (EditText)findViewById(R.id.etDaireIciTelefonKabloMetraji);
        etKanaletMetraji = (EditText)findViewById(R.id.etKanaletMetraji);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroupCihazDisiProblem = (RadioGroup) findViewById(R.id.radioGroupCihazDisiProblem);
        radioGroupAmendmentRequest = (RadioGroup) findViewById(R.id.radioGroupAmendmentRequest);

        toggleSuccess = (ToggleButton)findViewById(R.id.toggleSuccess);
        textSuccess = (TextView)findViewById(R.id.textSuccess);
        // Hides the keyboard, then switches the form between its two modes. On shows llNewFields
        // and hides layoutFail and the ankastre photo layout. Off does the reverse and sets
        // ankastreControl, so an ankastre photo becomes required.
        toggleSuccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.hideKeyboard(SummaryActivityVodafoneKurulumAdsl.this);
                if (isChecked) {
                    textSuccess.setText("İşlem Başarılı");
                    layoutFail.setVisibility(View.GONE);
                    llNewFields.setVisibility(View.VISIBLE);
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
        // At most one sub-group layout is visible at a time. The cancellation choice and any other
        // id hide both, which leaves only the description for canCheckOut to test.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
                    layoutAmendmentRequest.setVisibility(View.GONE);
                    layoutCihazDisiProblem.setVisibility(View.VISIBLE);
                } else if (group.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
                    layoutCihazDisiProblem.setVisibility(View.GONE);
                    layoutAmendmentRequest.setVisibility(View.VISIBLE);
                } else if(group.getCheckedRadioButtonId() == R.id.radioCancelationRequest) {
                    layoutCihazDisiProblem.setVisibility(View.GONE);
                    layoutAmendmentRequest.setVisibility(View.GONE);
                }
                else{
                    layoutCihazDisiProblem.setVisibility(View.GONE);
                    layoutAmendmentRequest.setVisibility(View.GONE);
                }
            }
        });

        // The four fields keep their values between clicks because they belong to this one
        // listener instance. Each branch below writes the ones it uses before the upload reads
        // them.
        buttonComplete.setOnClickListener(new View.OnClickListener() {
            private String amendmentType;
            private String cihazDisiProblemType;
            private String problemType;
            private int status;

            @Override
            public void onClick(View v) {
                // Checks run in order: the ankastre photo count (only while ankastreControl is
                // true), then the teknik servis photo count, then canCheckOut. The first failing
                // check shows its dialog or toast and nothing is uploaded.
                if(ankastreControl==true && textAnkastreCount.getText().equals("0"))
                {
                    alert.showDialog(mContext,getString(R.string.ankastre));
                }
                else if (textTeknikServisCount.getText().equals("0"))
                    alert.showDialog(mContext,getString(R.string.teknik_servis));
                else {
                    // Status mapping traced: toggle on gives 1 with problemType "Yok". Off with
                    // radioCihazDisiProblem gives 23, or 22 when radioMusteriSantralProblemi is
                    // the sub-choice. An amendment request gives 0.
                    if (canCheckOut()) {
                        if (toggleSuccess.isChecked()) {
                            status = 1;
                            problemType = "Yok";
                            amendmentType = "";
                            cihazDisiProblemType = "";
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
                            // status is set to 23 before the sub-choice test so that every
                            // sub-choice except the one below keeps 23.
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
                                // Overrides the 23 set above; for example,
                                // radioMusteriSantralProblemi sends status 22 with
                                // cihazDisiProblemType "Müşteri Santral Problemi".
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
                            // Amendment requests send status 0 with empty problem strings; only
                            // amendmentType carries the choice.
                            status = 0;
                            problemType = "";
                            cihazDisiProblemType = "";
                            if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemTalebi) {
                                amendmentType = "Modem Talebi";
                            } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumTalebi) {
                                amendmentType = "Kurulum Talebi";
                            }else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemIstemiyor) {
                                amendmentType = "Modem İstemiyor";
                            } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumIstemiyor) {
                                amendmentType = "Kurulum İstemiyor";
                            } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioPaketDegistirmekIstiyor) {
                                amendmentType = "Paket Değiştir";
                            }
                        } else {
                            // Reached when the toggle is off and radioGroup has a choice other
                            // than the two above, such as radioCancelationRequest. It sends status
                            // 0, and the description that canCheckOut required is the only detail.
                            status = 0;
                            problemType = "";
                            cihazDisiProblemType = "";
                            amendmentType = "";
                        }

                        // Shown before the upload starts and hidden in onFinish of the checkout
                        // request, or in onError when the upload fails.
                        progressDialog.show();
                        // Photos are uploaded first; the checkout request is sent only from
                        // onCompleted. An upload error never reaches the checkout web service.
                        CheckInManager.startUpload(currentMeeting.getCaseID(), last_lat, last_lng, new CheckInManager.DataUploadListener() {
                            @Override
                            public void onProgressChanged(String uploadTag, int bytesUploaded, int totalBytes) {
                            }

                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Multi upload completed successfully.");
                                try {
                                    // Arguments after the handler, in order: status, description
                                    // text, problemType, cihazDisiProblemType, amendmentType, an
                                    // empty string, then the three metraj texts read at the moment
                                    // of sending.
                                    WebServiceManager.checkOutVodafoneKurulumAdsl(new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            Log.d(TAG, "It worked like a boss!");
                                            Toast.makeText(SummaryActivityVodafoneKurulumAdsl.this, R.string.successfully_checked_out, Toast.LENGTH_LONG).show();
                                            // Ends the check-in in CheckInManager before the
                                            // activity closes, so the check-in state is cleared
                                            // only after the server accepted the checkout.
                                            CheckInManager.checkOut();
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            Log.d(TAG, "Yep,  failure :(\nStatus code:" + statusCode);
                                            // Stays empty unless the error body has a "global"
                                            // string, and an empty message falls through to the
                                            // connection toast below.
                                            String errorMessage = "";
                                            try {
                                                // errorResponse is null when no body came back (a
                                                // network error or timeout).
                                                if (errorResponse != null)
                                                    errorMessage = errorResponse.getString("global");
                                            } catch (JSONException e) {
                                                Log.wtf(TAG, "Cannot create error from JSON");
                                                e.printStackTrace();
                                            }
                                            // The screen was left while the request ran; no dialog
                                            // can be shown on it.
                                            if (isFinishing())
                                                return;
                                            if (!errorMessage.equals(""))
                                                alert.showDialog(mContext, errorMessage);
                                            else
                                                Toast.makeText(SummaryActivityVodafoneKurulumAdsl.this, R.string.please_check_connection, Toast.LENGTH_LONG).show();
                                        }

                                        // A JSON array or plain-text (error page) body is reported
                                        // like a failure without a message.
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                            Log.e("checkout", "onFailure JSONArray");
                                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            Log.e("checkout", "onFailure String:" + throwable.toString());
                                            Log.e("checkout", "onFailure String:" + responseString);
                                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                                        }

                                        // Runs after both the success and the failure callbacks,
                                        // so the progress dialog is hidden on either outcome.
                                        @Override
                                        public void onFinish() {
                                            progressDialog.hide();
                                        }
                                    }, status, editDescription.getText().toString(), problemType, cihazDisiProblemType, amendmentType, "",etBinaIciKabloMetraji.getText().toString(),etDaireIciTelefonKabloMetraji.getText().toString(),etKanaletMetraji.getText().toString());
                                } catch (JSONException e) {
                                    // A JSONException raised while building the request is
                                    // printed, and no request is sent.
                                    e.printStackTrace();
                                }
                            }

                            // Upload failure: a retry toast is shown and the dialog hidden. The
                            // screen stays open with its stored photos, so the button can be
                            // pressed again.
                            @Override
                            public void onError() {
                                Log.e(TAG, "Multi upload error :F");
                                Toast.makeText(mContext, R.string.connection_lost_try_again, Toast.LENGTH_LONG).show();
                                progressDialog.hide();
                            }
                        });
                    } else {
                        // Shown when canCheckOut returns false, for example when the toggle is on
                        // and one of the two required metraj fields is empty.
                        Toast.makeText(mContext, R.string.complete_blank_areas, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // A single listener serves every photo layout and picks its tag from the clicked view's
        // id. Each case reads the stored URIs for that tag and sets picTag, so the gallery result
        // is saved back under the same tag.
        photoLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<String> photoUriSet = null;
                Intent intent = new Intent(SummaryActivityVodafoneKurulumAdsl.this, PhotoGalleryActivity.class);
                switch (v.getId()) {
                    case R.id.layoutBeforePhoto:
                        photoUriSet = CheckInManager.getCustomPhotoUris("before");
                        picTag = "before";
                        break;
                    // This case starts the gallery itself and returns, so the common start below
                    // does not open it a second time.
                    case R.id.layoutAfterPhoto:
                        photoUriSet = CheckInManager.getCustomPhotoUris("after");
                        picTag = "after";
                        if (photoUriSet != null && photoUriSet.size() > 0) {
                            String[] photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);
                            intent.putExtra("photo_uris", photoUris);
                        }
                        startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
                        return;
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
                    case R.id.layoutNumaraTahsisPhoto:
                        photoUriSet = CheckInManager.getCustomPhotoUris("numaratahsis");
                        picTag = "numaratahsis";
                        break;
                    case R.id.layoutNufusPhoto:
                        photoUriSet = CheckInManager.getCustomPhotoUris("nufus");
                        picTag = "nufus";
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
                        // Only the document gallery receives the "adjust" extra set to true.
                        intent.putExtra("adjust", true);
                        break;
                    case R.id.layoutAnkastrePhoto:
                        photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
                        picTag = "ankastre";
                        break;
                    case R.id.layoutTeknikServisPhoto:
                        photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
                        picTag = "teknikservis";
                        break;
                    // An unexpected id leaves photoUriSet null and picTag unchanged, so the
                    // gallery still opens below with no URIs.
                    default:
                        Log.wtf(TAG, "photoLayoutClickListener");
                }
                // The gallery opens with the stored URIs for the tag when there are any, and in
                // view-only mode.
                if (photoUriSet != null && photoUriSet.size() > 0) {
                    String[] photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);
                    intent.putExtra("photo_uris", photoUris);
                }
                intent.putExtra("view_only", true);
                startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
            }
        };

        // The guarded block matches the one in onCreate; the extra layouts are null unless
        // getTruefalse() is 1.
        layoutBeforePhoto.setOnClickListener(photoLayoutClickListener);
        layoutAfterPhoto.setOnClickListener(photoLayoutClickListener);
        layoutAnkastrePhoto.setOnClickListener(photoLayoutClickListener);
        layoutTeknikServisPhoto.setOnClickListener(photoLayoutClickListener);
        if(currentMeeting.getTruefalse() ==1) {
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

        // The outside-touch cancel is turned off, so the back key is the remaining way to cancel
        // the dialog, and the listener below then closes the whole activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.checkout_being_completed));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

    }
    /**
     * Returns true only when the form holds what the chosen outcome needs. This is a success with
     * both required metraj fields, or a failure whose radio choice has its sub-choice or, for
     * cancellation, a long enough description.
     */
    public boolean canCheckOut()
    {
        boolean result = false;
        // Success path: empty texts are rejected, but a text of spaces counts as filled because
        // nothing is trimmed.
        if(toggleSuccess.isChecked()){
            if(!etBinaIciKabloMetraji.getText().toString().equals("") && !etDaireIciTelefonKabloMetraji.getText().toString().equals("")){
                result = true;
            }

        }
        else if(radioGroup.getCheckedRadioButtonId()!=-1)
        {
            // Failure path, entered only when radioGroup has a choice (-1 means none). A choice
            // whose sub-group has nothing checked returns false at once.
            if(radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem)
            {
                if(radioGroupCihazDisiProblem.getCheckedRadioButtonId()==-1) {
                    return false;
                }
            }
            else if(radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest)
            {
                if(radioGroupAmendmentRequest.getCheckedRadioButtonId()==-1) {
                    return false;
                }
            }
            else if(radioGroup.getCheckedRadioButtonId() == R.id.radioCancelationRequest)
            {
                // Cancellation needs at least five characters of description: "test" (4) returns
                // false, "tests" (5) passes.
                if(editDescription.getText().length()<5)
                {
                    return  false;
                }
            }
            System.out.println("return true");
            // Any radioGroup choice that passes its own test, or has no test of its own, makes the
            // result true.
            result = true;
        }
        // Still false when the toggle is off and no radioGroup choice is made, or when success is
        // missing a metraj field.
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The URIs are wrapped in a HashSet, so duplicates are dropped before saving. They are
        // stored under picTag, which each photo layout click sets to its own tag. An IOException
        // is only logged, and the counts shown on resume then come from what was stored before.
        if (requestCode == Const.REQUEST_PHOTO_GALLERY && resultCode == RESULT_OK) {
            Log.e(TAG, "result OK from gallery");
            // The gallery returns its URI list in the "photo_uris" extra; a missing extra leaves
            // the stored set for picTag as it was.
            String[] photoUris = result.getStringArrayExtra("photo_uris");
            if (photoUris != null) {
                try {
                    CheckInManager.saveCustomPhotoUris(new HashSet<>(Arrays.asList(photoUris)),picTag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Android calls onActivityResult before onResume, so URIs just saved from the gallery are
     * already counted here. Each tag's label gets the size of its stored set, and its image shows
     * whichever URI the set's iterator yields first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A null set leaves the count label and image as they were and only logs. The complete
        // button's "0" checks therefore rely on sets that CheckInManager returns.
        Set<String> photoUriSet = CheckInManager.getCustomPhotoUris("before");
        if (photoUriSet != null) {
            int number = photoUriSet.size();
            textBeforeCount.setText("" + number);
            if (number > 0) {
                imageBefore.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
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
        Log.e("true false",currentMeeting.getTruefalse()+"  true false summary");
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
        // For the extra document tags, a null set also hides the layout, whereas the always-bound
        // tags above and below only log.
        if(currentMeeting.getTruefalse() ==1) {
            photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
            if (photoUriSet != null) {
                int number = photoUriSet.size();
                textSozlesmeCount.setText("" + number);
                if (number > 0) {
                    imageSozlesme.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getSozlesmePhotos");
                // Hiding here overrides the VISIBLE set in onCreate, so this layout disappears
                // from the screen whenever its tag has no stored set on resume.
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
        // The document tag is refreshed whatever getTruefalse() returns, matching its
        // unconditional binding in onCreate.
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

    /**
     * Dismissing here keeps a dialog that is still showing from staying attached to a destroyed
     * activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The menu is filled by NodeManager for this page's node each time it is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NodeManager.inflateMenu(menu, NodeManager.SUMMARY_PAGE_VODAFONE_KURULUM_ADSL);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A node with an intent wins: its activity starts and this one finishes. Only items with no
     * such node or intent reach the fixed actions below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //get node from NodeManager
        Node nodeToGo = NodeManager.findNodeById(item.getItemId());
        if (nodeToGo != null) {
            Intent intent = nodeToGo.getIntent();
            if (intent != null) {
                startActivity(intent);
                finish();
                return true;
            }
        }

        //non-activity actions, NodeManager could not return an intent to start
        switch (item.getItemId()) {
            // The main menu goes to ProfileActivity and closes this screen; the location and
            // cancel actions are left to NodeManager with this activity as context.
            case NodeManager.MAIN_MENU:
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                break;
            case NodeManager.UPDATE_LOCATION:
                NodeManager.actionUpdateLocation(this);
                break;
            case NodeManager.CANCEL_CHECK_IN:
                NodeManager.actionCancelCheckin(this);
                break;
            default:
        }

        // Reports the item as handled for every id, including ones that match no node and no case.
        return true;
    }
}

/*
 * Final summary screen for a checked-in meeting: it shows the meeting's customer details and lets
 * the user open a photo gallery for each photo category. It collects either fiber material figures
 * for a successful job or a failure reason, then checks out. Photo URIs are kept in CheckInManager
 * under string tags: the tile click listener stores the tag in picTag, onActivityResult saves the
 * gallery result under that tag, and onResume reloads each tag's count and thumbnail. Completing
 * validates the form, maps the selections to a status and labels, and uploads the stored data
 * through CheckInManager; only when that upload succeeds does it post the checkout through
 * WebServiceManager.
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
 * View references are kept as fields and filled in onCreate. The nine extra document-tile views
 * are looked up only when the meeting's getTruefalse() is 1, so otherwise they stay null, and
 * every later use is wrapped in the same check.
 */
public class SummaryActivityVodafoneKurulumFiber extends Activity {

    private final static String TAG = "SummaryActivity";
    /**
     * Alias of the activity itself, used as the dialog context inside the anonymous listeners,
     * where this would mean the listener object.
     */
    private final Context mContext = this;

    Meeting currentMeeting;

    /**
     * Header texts, looked up in onCreate and filled from currentMeeting.
     */
    TextView textTop;
    TextView textAddress;
    TextView textServiceType;
    TextView textServiceName;
    TextView textCampaignInfo;
    TextView textNotes;
    /**
     * Last stored position, read from user preferences in onCreate and passed unchanged to the
     * upload. Const.INT_NULL is the fallback when no value is stored.
     */
    float last_lat;
    float last_lng;

    /**
     * One dialog helper reused for the validation messages, the server error text and the
     * lost-connection message.
     */
    ViewDialog alert;

    /**
     * Photo count labels. onResume writes each tag's set size into them as text, and the complete
     * handler reads the ankastre and teknikservis labels back and compares them with "0".
     */
    TextView textBeforeCount;
    TextView textAfterCount;
    TextView textAnkastreCount;
    TextView textTeknikServisCount;
    TextView textSozlesmeCount;
    TextView textDocumentCount;
    TextView textChurnCount;
    TextView textKampanyaCount;
    TextView textNufusCount;
    TextView textNumaraTahsisCount;
    TextView textNumaraTasimaCount;
    TextView textVekaletnameCount;
    TextView textVergiCount;
    TextView textSirkulerCount;

    Button buttonComplete;
    EditText editDescription;
    RadioGroup radioGroupAmendmentRequest;
    RadioGroup radioGroupCihazDisiProblem;
    /**
     * Top-level failure reason. The two sub-groups count only when their parent reason is the one
     * checked.
     */
    RadioGroup radioGroup;
    String reason = "";
    /**
     * Tag of the photo tile opened most recently. The tile listener sets it before starting the
     * gallery and onActivityResult reads it, so the returned photos are stored under the category
     * the user opened.
     */
    String picTag = "";
    ProgressDialog progressDialog;
    View.OnClickListener photoLayoutClickListener;

    /**
     * Its checked state selects the success or failure path in the toggle listener, in canCheckOut
     * and in the complete handler.
     */
    ToggleButton toggleSuccess;
    TextView textSuccess;
    /**
     * Fiber material entries, visible only on the success path inside llNewFields. canCheckOut
     * requires the first two, and the handler sends all four as text.
     */
    EditText etFiberKonnektorAdeti,etFiberKabloMetraji,etKanaletMetraji,etSpiralBoruMetraji;

    ImageView imageBefore;
    ImageView imageAfter;
    ImageView imageAnkastre;
    ImageView imageTeknikServis;
    ImageView imageSozlesme;
    ImageView imageDocument;
    ImageView imageChurn;
    ImageView imageKampanya;
    ImageView imageNufus;
    ImageView imageNumaraTasima;
    ImageView imageNumaraTahsis;
    ImageView imageVekaletname;
    ImageView imageVergi;
    ImageView imageSirkuler;

    RelativeLayout layoutBeforePhoto;
    RelativeLayout layoutAfterPhoto;
    RelativeLayout layoutAnkastrePhoto;
    RelativeLayout layoutTeknikServisPhoto;
    RelativeLayout layoutSozlesmePhoto;
    RelativeLayout layoutChurnPhoto;
    RelativeLayout layoutKampanyaPhoto;
    RelativeLayout layoutNufusPhoto;
    RelativeLayout layoutNumaraTahsisPhoto;
    RelativeLayout layoutNumaraTasimaPhoto;
    RelativeLayout layoutVekaletnamePhoto;
    RelativeLayout layoutVergiPhoto;
    RelativeLayout layoutSirkulerPhoto;
    RelativeLayout layoutDocumentPhoto;
    LinearLayout layoutCihazDisiProblem;
    LinearLayout layoutAmendmentRequest;
    LinearLayout layoutEditDescription;
    LinearLayout layoutFail;
    LinearLayout llNewFields;

    /**
     * Set to true only when the success toggle is switched off; while true, completing needs at
     * least one ankastre photo. It starts false, so until the toggle first changes, no ankastre
     * photo is demanded.
     */
    boolean ankastreControl=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_vodafone_kurulum_fiber);
        // The meeting is rebuilt from the JSON that CheckInManager holds for the current check-in;
        // a null result means there is nothing to summarise.
        currentMeeting = Meeting.fromJSONString(CheckInManager.getCheckedMeetingJson());

        // Leave if there is no checked-in meeting
        if (currentMeeting == null) {
            // When finish() is called inside onCreate the framework skips onStart and onResume,
            // which is why onResume can use currentMeeting without a null check.
            this.finish();
        } else {
            // Marks this page as visited in NodeManager, using the same node id that
            // onPrepareOptionsMenu inflates the menu from.
            NodeManager.visitNode(NodeManager.findNodeById(NodeManager.SUMMARY_PAGE_VODAFONE_KURULUM_FIBER));

            alert = new ViewDialog();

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

            last_lat = Prefs.getUserPrefs().getFloat("last_lat", Const.INT_NULL);
            last_lng = Prefs.getUserPrefs().getFloat("last_lng", Const.INT_NULL);

            layoutBeforePhoto = (RelativeLayout) findViewById(R.id.layoutBeforePhoto);
            layoutAfterPhoto = (RelativeLayout) findViewById(R.id.layoutAfterPhoto);
            layoutAnkastrePhoto = (RelativeLayout) findViewById(R.id.layoutAnkastrePhoto);
            layoutTeknikServisPhoto = (RelativeLayout) findViewById(R.id.layoutTeknikServisPhoto);
            // The nine extra document tiles exist only when getTruefalse() is 1. Only the sozlesme
            // tile is made visible here; the other eight keep whatever visibility the layout gives
            // them.
            if (currentMeeting.getTruefalse() == 1) {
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

            // Image ids are numbered per tile: 1 before, 2 after, 3 document, 4 to 12 the
            // conditional documents, 13 ankastre and 14 teknikservis. The count labels below use
            // the same numbering, for example textPhotoNumber8 with imagePhoto8 for numara tahsis.
            imageBefore = (ImageView) findViewById(R.id.imagePhoto1);
            imageAfter = (ImageView) findViewById(R.id.imagePhoto2);
            imageAnkastre = (ImageView) findViewById(R.id.imagePhoto13);
            imageTeknikServis = (ImageView) findViewById(R.id.imagePhoto14);
            if (currentMeeting.getTruefalse() == 1) {
                imageSozlesme = (ImageView) findViewById(R.id.imagePhoto4);
                imageChurn = (ImageView) findViewById(R.id.imagePhoto5);
                imageKampanya = (ImageView) findViewById(R.id.imagePhoto6);
                imageNufus = (ImageView) findViewById(R.id.imagePhoto7);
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
            if (currentMeeting.getTruefalse() == 1) {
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
            etFiberKonnektorAdeti = (EditText) findViewById(R.id.etFiberKonnektorAdeti);
            etFiberKabloMetraji = (EditText) findViewById(R.id.etFiberKabloMetraji);
            etKanaletMetraji = (EditText) findViewById(R.id.etKanaletMetraji);
            etSpiralBoruMetraji = (EditText) findViewById(R.id.etSpiralBoruMetraji);

            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            radioGroupCihazDisiProblem = (RadioGroup) findViewById(R.id.radioGroupCihazDisiProblem);
            radioGroupAmendmentRequest = (RadioGroup) findViewById(R.id.radioGroupAmendmentRequest);

            toggleSuccess = (ToggleButton) findViewById(R.id.toggleSuccess);
            textSuccess = (TextView) findViewById(R.id.textSuccess);
            // The toggle decides which half of the form applies. Checked shows the fiber fields
            // and hides both the failure block and the ankastre tile; unchecked does the reverse
            // and turns the ankastre photo requirement on. The keyboard is hidden first because
            // the set of visible text fields changes.
            toggleSuccess.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    Utils.hideKeyboard(SummaryActivityVodafoneKurulumFiber.this);

                    if (isChecked) {
                        textSuccess.setText("Islem Basarili");
                        layoutFail.setVisibility(View.GONE);

                        llNewFields.setVisibility(View.VISIBLE);

                        layoutAnkastrePhoto.setVisibility(View.GONE);
                        ankastreControl = false;

                    } else {
                        textSuccess.setText("Islem Basarisiz");
                        layoutFail.setVisibility(View.VISIBLE);

                        llNewFields.setVisibility(View.GONE);

                        layoutAnkastrePhoto.setVisibility(View.VISIBLE);
                        ankastreControl = true;

                    }
                }
            });


            // Shows exactly one detail block for the checked reason: the sub-reason group for
            // radioCihazDisiProblem, the amendment group for radioAmendmentRequest, and the
            // description for radioCancelationRequest. Any other selection hides all three.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem){
                        layoutAmendmentRequest.setVisibility(View.GONE);
                        layoutEditDescription.setVisibility(View.GONE);
                        layoutCihazDisiProblem.setVisibility(View.VISIBLE);
                    }
                    else if (radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest){
                        layoutEditDescription.setVisibility(View.GONE);
                        layoutCihazDisiProblem.setVisibility(View.GONE);
                        layoutAmendmentRequest.setVisibility(View.VISIBLE);
                    }
                    else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCancelationRequest){
                        layoutCihazDisiProblem.setVisibility(View.GONE);
                        layoutAmendmentRequest.setVisibility(View.GONE);
                        layoutEditDescription.setVisibility(View.VISIBLE);
                    }
                    else{
                        layoutCihazDisiProblem.setVisibility(View.GONE);
                        layoutAmendmentRequest.setVisibility(View.GONE);
                        layoutEditDescription.setVisibility(View.GONE);
                    }
                }
            });

            // The checks run in a fixed order: ankastre photo (only while ankastreControl is set),
            // then teknikservis photo (on both paths), then canCheckOut. The first check that
            // fails shows its dialog and stops the click. The four fields hold the request values
            // and are assigned on each pass before the upload starts.
            buttonComplete.setOnClickListener(new View.OnClickListener() {
                private String amendmentType;
                private String cihazDisiProblemType;
                private String problemType;
                private int status;

                @Override
                public void onClick(View view) {

                    // The label holds the set size that onResume wrote as text. With no ankastre
                    // photo stored it reads "0", so the ankastre dialog is shown and nothing is
                    // sent.
                    if ((ankastreControl) && (textAnkastreCount.getText().equals("0")) ) {

                        alert.showDialog(mContext, getString(R.string.ankastre));

                    }
                    else if (textTeknikServisCount.getText().equals("0")){

                        alert.showDialog(mContext, getString(R.string.teknik_servis));

                    }
                    else if (canCheckOut()) {
                        // Success always sends status 1 with problemType "Yok" and empty
                        // sub-labels.
                        if (toggleSuccess.isChecked()) {
                            problemType = "Yok";
                            cihazDisiProblemType = "";
                            amendmentType = "";
                            status = 1;
                        } else {
                            // Under radioCihazDisiProblem the status is first set to 23, and the
                            // santral sub-reason then overrides it to 22. The sub-label is the
                            // fixed text of the checked sub-button, and canCheckOut has already
                            // made sure one is checked.
                            if (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem) {
                                problemType = "Cihaz D\u0131\u015f\u0131 Problem";
                                amendmentType = "";
                                status = 23;
                                if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioYanlisIP) {
                                    cihazDisiProblemType = "10'lu IP Al\u0131yor";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioADSLIsigiYanmiyor) {
                                    cihazDisiProblemType = "ADSL-Fiber I\u015f\u0131\u011f\u0131 Yanm\u0131yor";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioIpAlmiyor) {
                                    cihazDisiProblemType = "IP Alm\u0131yor";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioMusteriSantralProblemi) {
                                    cihazDisiProblemType = "M\u00fc\u015fteri Santral Problemi";
                                    status = 22;
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioVoipSorunu) {
                                    cihazDisiProblemType = "Voip Registiration Sorunu";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAnkastreProblemi) {
                                    cihazDisiProblemType = "Ankastrede Etiket Yok";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioTTHatti) {
                                    cihazDisiProblemType = "TT Hatt\u0131 Direkte/Kutuda B\u0131rakm\u0131\u015f";
                                } else if (radioGroupCihazDisiProblem.getCheckedRadioButtonId() == R.id.radioAtlakBaglanti) {
                                    cihazDisiProblemType = "Atlak Ba\u011flant\u0131";
                                }
                            } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioAmendmentRequest) {
                                problemType = "";
                                cihazDisiProblemType = "";
                                // 0 is the same status the branch for any other reason sends.
                                status = 0;
                                // An amendment request sends the label of the checked amendment
                                // button with empty problem labels.
                                if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemTalebi) {
                                    amendmentType = "Modem Talebi";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumTalebi) {
                                    amendmentType = "Kurulum Talebi";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioModemIstemiyor) {
                                    amendmentType = "Modem \u0130stemiyor";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioKurulumIstemiyor) {
                                    amendmentType = "Kurulum \u0130stemiyor";
                                } else if (radioGroupAmendmentRequest.getCheckedRadioButtonId() == R.id.radioPaketDegistirmekIstiyor) {
                                    amendmentType = "Paket De\u011fi\u015ftir";
                                }
                            } else {
                                // Any other reason, cancellation included, sends status 0 with
                                // every label empty. The description is sent on every path, so for
                                // cancellation its text (at least five characters, per
                                // canCheckOut) goes with status 0.
                                problemType = "";
                                cihazDisiProblemType = "";
                                amendmentType = "";
                                status = 0;
                            }
                        }
                        // The dialog stays up across both requests. It is hidden by onError when
                        // the upload fails, or by the handler's onFinish after the checkout call.
                        progressDialog.show();

                        // The stored check-in data is uploaded first, keyed by the case id and the
                        // last position. The checkout call is made only from onCompleted, so a
                        // failed upload never reaches WebServiceManager.
                        CheckInManager.startUpload(
                                currentMeeting.getCaseID(),
                                last_lat,
                                last_lng,
                                new CheckInManager.DataUploadListener() {
                                    @Override
                                    public void onCompleted() {

                                        Log.d(TAG, "Multi upload completed successfully.");

                                        try {
                                            // After the handler come status, description,
                                            // problemType, cihazDisiProblemType, amendmentType, an
                                            // empty string, then the four fiber fields. The fiber
                                            // fields are read from the EditTexts even on the
                                            // failure path, where they are hidden.
                                            WebServiceManager.checkOutVodafoneKurulumFiber(new JsonHttpResponseHandler() {

                                                      // Only this JSONObject overload completes the flow:
                                                      // it confirms with a toast, clears the check-in
                                                      // through CheckInManager.checkOut and closes the
                                                      // screen. The String and JSONArray overloads below
                                                      // just pass to the library's own handling.
                                                      @Override
                                                      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                                          Log.d(TAG, "It worked like a boss!");
                                                          Toast.makeText(SummaryActivityVodafoneKurulumFiber.this, R.string.successfully_checked_out, Toast.LENGTH_LONG).show();
                                                          CheckInManager.checkOut();
                                                          finish();
                                                      }

                                                      @Override
                                                      public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                          super.onSuccess(statusCode, headers, responseString);
                                                      }

                                                      @Override
                                                      public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                                          super.onSuccess(statusCode, headers, response);
                                                      }

                                                      @Override
                                                      public void onFailure(int statusCode, Header[] headers,
                                                                            String responseString, Throwable throwable) {
                                                          // With a null body errorMessage stays empty, so
                                                          // these paths end in the please_check_connection
                                                          // toast.
                                                          onFailure(statusCode, headers, throwable, (JSONObject) null);
                                                      }


                                                      @Override
                                                      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                                          onFailure(statusCode, headers, throwable, (JSONObject) null);
                                                      }

                                                      @Override
                                                      public void onCancel() {
                                                          super.onCancel();
                                                      }

                                                      // This failure overload shows the message. The JSON
                                                      // array and plain-text overloads above hand over to
                                                      // it with no body, and the dialog is hidden by
                                                      // onFinish.
                                                      @Override
                                                      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                                          Log.d(TAG, "Yep,  failure :(\n" + "Status code:" + statusCode);

                                                          // An empty string means no server message. It stays
                                                          // empty when the body is null or has no "global"
                                                          // key, because getString throws JSONException for a
                                                          // missing key.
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
                                                          // A server-supplied message goes to the dialog;
                                                          // without one the user gets a toast asking them to
                                                          // check the connection.
                                                          if (!errorMessage.equals("")) {

                                                              alert.showDialog(mContext, errorMessage);
                                                          } else {
                                                              Toast.makeText(SummaryActivityVodafoneKurulumFiber.this, R.string.please_check_connection, Toast.LENGTH_LONG).show();
                                                          }

                                                      }

                                                      @Override
                                                      public void onFinish() {
                                                          // onFinish follows success and failure alike, so the
                                                          // progress dialog is hidden on both outcomes.
                                                          progressDialog.hide();
                                                      }
                                                  },
                                                    status,
                                                    editDescription.getText().toString(),
                                                    problemType,
                                                    cihazDisiProblemType,
                                                    amendmentType,
                                                    "",
                                                    etFiberKonnektorAdeti.getText().toString(),
                                                    etFiberKabloMetraji.getText().toString(),
                                                    etKanaletMetraji.getText().toString(),
                                                    etSpiralBoruMetraji.getText().toString()
                                            );


                                        } catch (JSONException e) {
                                            // A JSONException raised while building the checkout
                                            // request is only printed.
                                            e.printStackTrace();
                                        }
                                    } // end onCompleted

                                    // Upload progress is not shown; the dialog keeps its fixed
                                    // message.
                                    @Override
                                    public void onProgressChanged(String description, int progress, int max) {
                                    }

                                    @Override
                                    public void onError() {
                                        // The error dialog is skipped once the screen is
                                        // finishing, but the progress dialog is hidden in either
                                        // case.
                                        Log.e(TAG, "Multi upload error :F");
                                        //Cannot upload results right now
                                        if (!isFinishing())
                                            alert.showDialog(mContext, getString(R.string.connection_lost_try_again));
                                        progressDialog.hide();
                                    }
                                } // end DataUploadListener()
                        ); // CheckInManager.startUpload()

                    } else {
                        // Reached when canCheckOut is false: one of the two required fiber fields
                        // is blank on the success path, or the failure reason is incomplete.
                        alert.showDialog(mContext, getString(R.string.complete_blank_areas));
                    }
                }
            });

            // One listener serves every photo tile. It picks the tag from the clicked view's id,
            // passes that tag's current URIs to the gallery and opens it with view_only; the
            // result comes back through onActivityResult. For example, tapping layoutVergiPhoto
            // sets picTag to "vergi" and sends the URIs stored under "vergi".
            photoLayoutClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] photoUris;
                    Set<String> photoUriSet = null;

                    Intent intent = new Intent(SummaryActivityVodafoneKurulumFiber.this, PhotoGalleryActivity.class);

                    switch (view.getId()) {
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
                            // Only the document tile adds the "adjust" extra for the gallery.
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
                        // An unknown id leaves photoUriSet null and picTag unchanged, and the
                        // gallery still opens with no URIs.
                        default:
                            Log.wtf(TAG, "photoLayoutClickListener");
                            break;
                    }
                    // photo_uris is added only for a non-empty set, so an empty or missing
                    // category sends no such extra.
                    if (photoUriSet != null && photoUriSet.size() > 0) {
                        photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);
                        intent.putExtra("photo_uris", photoUris);
                    }
                    intent.putExtra("view_only", true);
                    startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
                }
            };

            // Listeners are attached only to tiles that were looked up. The nine conditional tiles
            // are skipped unless getTruefalse() is 1, since their fields are null in that case.
            layoutBeforePhoto.setOnClickListener(photoLayoutClickListener);
            layoutAfterPhoto.setOnClickListener(photoLayoutClickListener);
            layoutAnkastrePhoto.setOnClickListener(photoLayoutClickListener);
            layoutTeknikServisPhoto.setOnClickListener(photoLayoutClickListener);
            if (currentMeeting.getTruefalse() == 1) {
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

            // The dialog is built once here and reused by every complete attempt.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.checkout_being_completed));

            // Cancelling the progress dialog with the back key closes the whole screen, not just
            // the dialog; touches outside it are ignored.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the gallery changes storage; a cancelled gallery keeps the stored
        // set. A result without the photo_uris extra also leaves the stored set unchanged.
        if (requestCode == Const.REQUEST_PHOTO_GALLERY && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "result OK from gallery");
            String[] photoUris = data.getStringArrayExtra("photo_uris");
            // The array is turned into a HashSet before saving, so duplicate URIs collapse into
            // one entry.
            if (photoUris != null) {
                try {
                    // The returned URIs are saved under picTag, which each tile sets to its own
                    // tag.
                    CheckInManager.saveCustomPhotoUris(new HashSet<>(Arrays.asList(photoUris)), picTag);
                } catch (IOException e1) {
                    // A failed save is only printed; onResume then shows the count that was stored
                    // before.
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns whether the form is complete. On success, the connector count and cable length must
     * both be non-empty; kanalet and spiral are optional. On failure a reason must be checked.
     * Because ?: binds looser than &&, the rest reads: under radioCihazDisiProblem a sub-button
     * must be checked; otherwise, an amendment request needs a checked amendment button and a
     * cancellation needs a description of at least five characters. Example: cancellation with
     * "test" (4 chars) fails, "tests" passes.
     */
    public boolean canCheckOut() {

        boolean canCheck = false;

        if (toggleSuccess.isChecked() ){

            if (!etFiberKonnektorAdeti.getText().toString().equals("") && !etFiberKabloMetraji.getText().toString().equals("")) {
                canCheck = true;
            }
        }
        else if (radioGroup.getCheckedRadioButtonId() != -1 && (radioGroup.getCheckedRadioButtonId() == R.id.radioCihazDisiProblem ? radioGroupCihazDisiProblem.getCheckedRadioButtonId() != -1 : (radioGroup.getCheckedRadioButtonId() != R.id.radioAmendmentRequest || radioGroupAmendmentRequest.getCheckedRadioButtonId() != -1) && ((radioGroup.getCheckedRadioButtonId() != R.id.radioCancelationRequest) || (editDescription.getText().length()) >= 5))) {
            canCheck = true;
        }
        return canCheck;
    }

    /**
     * Refreshes every tile from CheckInManager each time the screen comes back, including after
     * the gallery returns, so counts reflect what onActivityResult saved. For each tag the label
     * gets the set size and the image shows whichever URI the set's iterator yields first. A null
     * set leaves that tile's label and image as they were.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Set<String> photoUriSet;
        int number;

        photoUriSet = CheckInManager.getCustomPhotoUris("before");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textBeforeCount.setText(number + "");
            if (number > 0) {
                    imageBefore.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getBeforePhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("after");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textAfterCount.setText(number + "");
            if (number > 0) {
                    imageAfter.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAfterPhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textAnkastreCount.setText(number + "");
            if (number > 0) {
                imageAnkastre.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textTeknikServisCount.setText(number + "");
            if (number > 0) {
                imageTeknikServis.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
        }

        // The conditional tiles are read only when getTruefalse() is 1, matching the lookups in
        // onCreate, because their views are null otherwise.
        if (currentMeeting.getTruefalse()==1) {
            photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textSozlesmeCount.setText(number + "");
                if (number > 0) {
                    imageSozlesme.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getSozlesmePhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("churn");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textChurnCount.setText(number + "");
                if (number > 0) {
                    imageChurn.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("kampanya");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textKampanyaCount.setText(number + "");
                if (number > 0) {
                    imageKampanya.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("nufus");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textNufusCount.setText(number + "");
                if (number > 0) {
                    imageNufus.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("numaratahsis");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textNumaraTahsisCount.setText(number + "");
                if (number > 0) {
                    imageNumaraTahsis.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("numaratasima");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textNumaraTasimaCount.setText(number + "");
                if (number > 0) {
                    imageNumaraTasima.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("vekaletname");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textVekaletnameCount.setText(number + "");
                if (number > 0) {
                    imageVekaletname.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("vergi");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textVergiCount.setText(number + "");
                if (number > 0) {
                    imageVergi.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
            }

            photoUriSet = CheckInManager.getCustomPhotoUris("sirkuler");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textSirkulerCount.setText(number + "");
                if (number > 0) {
                    imageSirkuler.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
                // The sirkuler tile is the only one hidden when its set is null; every other tile
                // stays visible with its previous label.
                layoutSirkulerPhoto.setVisibility(View.GONE);
            }
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("document");
        if (photoUriSet != null) {
            number = photoUriSet.size();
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
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity;
        // the field is null when onCreate left early.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflates the menu of node 80004
        NodeManager.inflateMenu(menu, NodeManager.SUMMARY_PAGE_VODAFONE_KURULUM_FIBER);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // See if node has a predetermined destination
        Node nodeToGo = NodeManager.findNodeById(item.getItemId());
        // A node that carries its own intent takes priority: it is started, and this screen
        // finishes so the target replaces it.
        if (nodeToGo != null) {
            intent = nodeToGo.getIntent();
            if (intent != null) {
                startActivity(intent);
                this.finish();
                return true;
            }
        }

        // When user clicks profile from sidebar, for example
        switch (item.getItemId()) {
            // Items without an intent fall back to the known node ids. Only the profile case
            // closes this screen; the location update and the check-in cancel are handed to
            // NodeManager with this activity.
            case NodeManager.MAIN_MENU:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                finish();
                break;
            case NodeManager.UPDATE_LOCATION:
                NodeManager.actionUpdateLocation(this);
                break;
            case NodeManager.CANCEL_CHECK_IN:
                NodeManager.actionCancelCheckin(this);
                break;

        }

        // Every item is reported as handled, including ids that match no case.
        return true;
    }
}

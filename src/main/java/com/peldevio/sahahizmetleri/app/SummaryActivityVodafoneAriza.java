/*
 * Shows the summary screen for the checked-in meeting and closes the meeting out with the server.
 * onCreate restores the meeting from CheckInManager and binds the views, with nine extra document
 * tiles only when getTruefalse() is 1. It also wires three listeners: CheckedChangeListener
 * toggles the result panels, the photo tiles open PhotoGalleryActivity and remember the tapped tag
 * in picTag, and the complete button validates the form. onActivityResult stores the gallery's
 * URIs under picTag, and onResume redraws each tile's count and thumbnail. Completing uploads the
 * stored photos first and only then sends the checkout request.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class SummaryActivityVodafoneAriza extends Activity {
    private static final String TAG = "SummaryActivityVFHD";
    /**
     * Last known position read from user prefs in onCreate and passed to the photo upload.
     */
    float last_lat, last_lng;
    ProgressDialog progressDialog;
    Meeting currentMeeting;
    ImageView imageBefore, imageAfter, imageDocument, imageSozlesme,
            imageChurn, imageKampanya, imageNumaraTahsis, imageNufus, imageNumaraTasima, imageVekaletname, imageVergi, imageSirkuler, imageAnkastre, imageTeknikServis;
    TextView textTop, textAddress, textServiceType, textServiceName, textCampaignInfo, textNotes,
            textBeforeCount, textAfterCount, textDocumentCount, textSozlesmeCount,
            textChurnCount, textKampanyaCount, textNumaraTahsisCount,
            textNufusCount, textNumaraTasimaCount, textVekaletnameCount, textVergiCount, textSirkulerCount, textAnkastreCount, textTeknikServisCount;
    EditText editDescription;
    Button buttonComplete;
    RelativeLayout layoutAfterPhoto, layoutBeforePhoto,
            layoutSozlesmePhoto, layoutChurnPhoto,
            layoutNumaraTahsisPhoto, layoutKampanyaPhoto,
            layoutNumaraTasimaPhoto, layoutNufusPhoto,
            layoutVekaletnamePhoto, layoutVergiPhoto, layoutSirkulerPhoto, layoutAnkastrePhoto, layoutTeknikServisPhoto;

    RelativeLayout  layoutDocumentPhoto;
    /**
     * radioGroup holds the overall result; radioGroupSuccess and radioGroupFail hold the
     * sub-reason for each result, and only the group matching the result is read.
     */
    RadioGroup radioGroup, radioGroupSuccess, radioGroupFail;
    LinearLayout layoutSuccess, layoutFail;
    ViewDialog alert;
    final Context mContext = this;
    /**
     * Sent with the checkout request as it stands; nothing in this class assigns it, so it stays
     * empty.
     */
    String reason = "";
    /**
     * root_cause and root_sub_cause are filled by the complete button from the selected radio
     * buttons, and their Turkish texts are sent to the server unchanged.
     */
    String root_cause = "";
    String root_sub_cause = "";

    /**
     * Checkout status constant chosen by the complete button: API_CHECKOUT_STATUS_SUCCESS or
     * API_CHECKOUT_STATUS_FAIL.
     */
    int status;
    /**
     * Tag of the photo tile last tapped, set before the gallery opens and read in onActivityResult
     * to choose the slot the returned URIs are saved under. It lives only in this instance.
     */
    String picTag = "";

    /**
     * Whether an ankastre or teknik servis photo must exist before checkout. The flags are set by
     * CheckedChangeListener when the result changes and overwritten by the fail sub-reason on the
     * complete button.
     */
    boolean ankastreControl = false;
    boolean teknikServisControl = false;

    View.OnClickListener photoLayoutClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_vodafone_ariza);
        Log.e(TAG, "on this activity");
        // The checked-in meeting is restored from the JSON CheckInManager keeps. With no meeting
        // the activity finishes at once, and none of the views, listeners or the progress dialog
        // are created.
        currentMeeting = Meeting.fromJSONString(CheckInManager.getCheckedMeetingJson());
        if (currentMeeting == null) {
            finish();// no checked-in meeting
        } else {
            // When no position was ever stored, both coordinates fall back to Const.INT_NULL.
            last_lat = Prefs.getUserPrefs().getFloat("last_lat", Const.INT_NULL);
            last_lng = Prefs.getUserPrefs().getFloat("last_lng", Const.INT_NULL);
            alert = new ViewDialog();
            // Marks this page's node as visited in NodeManager; the same node id drives the
            // options menu in onPrepareOptionsMenu.
            Node activityNode = NodeManager.findNodeById(NodeManager.SUMMARY_PAGE_VODAFONE_ARIZA);
            NodeManager.visitNode(activityNode);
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
            layoutSuccess = (LinearLayout) findViewById(R.id.layoutSuccess);
            layoutFail = (LinearLayout) findViewById(R.id.layoutFail);

            layoutBeforePhoto = (RelativeLayout) findViewById(R.id.layoutBeforePhoto);
            layoutAfterPhoto = (RelativeLayout) findViewById(R.id.layoutAfterPhoto);
            layoutAnkastrePhoto = (RelativeLayout) findViewById(R.id.layoutAnkastrePhoto);
            layoutTeknikServisPhoto = (RelativeLayout) findViewById(R.id.layoutTeknikServisPhoto);
            // The nine contract-related tiles are bound only when getTruefalse() is 1. Otherwise
            // these fields stay null, so every later use of them at listener setup and in onResume
            // is wrapped in the same check.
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

            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            radioGroupSuccess = (RadioGroup) findViewById(R.id.radioGroupSuccess);
            radioGroupFail = (RadioGroup) findViewById(R.id.radioGroupFail);

            // Result changes go through CheckedChangeListener, which holds this activity and edits
            // its panels and flags.
            radioGroup.setOnCheckedChangeListener(new CheckedChangeListener(this));

            buttonComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canCheckOut must pass first; otherwise only a toast asking to fill the blank
                    // areas is shown.
                    if(canCheckOut()) {
                        // With the success result the flags are not set here. They keep what
                        // CheckedChangeListener set on selecting success: ankastre not required,
                        // teknik servis required.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.radioSuccess) {

                            status = Const.API_CHECKOUT_STATUS_SUCCESS;
                            root_cause = "Sorun Çözüldü";

                            if (radioGroupSuccess.getCheckedRadioButtonId() == R.id.radioSuccess1)
                                root_sub_cause = "İç lokal / ankastre kontrolü yapıldı.";
                            else if (radioGroupSuccess.getCheckedRadioButtonId() == R.id.radioSuccess2)
                                root_sub_cause = "Modem ayarları yapıldı.";
                            else if (radioGroupSuccess.getCheckedRadioButtonId() == R.id.radioSuccess3)
                                root_sub_cause = "Modem değişikliği yapıldı.";
                            else if (radioGroupSuccess.getCheckedRadioButtonId() == R.id.radioSuccess4)
                                root_sub_cause = "İç tesisat kablosu yenilendi.";

                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioFail) {

                            status = Const.API_CHECKOUT_STATUS_FAIL;
                            root_cause = "Sorun Devam Ediyor";
                            // Each fail sub-reason fixes both photo flags. For example,
                            // radioFail2, radioFail3 and radioFail12 require both photos;
                            // radioFail4, 5, 10, 11 and 13 require only teknik servis; radioFail6
                            // to radioFail9 require neither.
                            if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail2) {
                                root_sub_cause = "Hat ankastre kutusunda yedek modem ile deneme yapıldı.";
                                ankastreControl = true;
                                teknikServisControl = true;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail3) {
                                root_sub_cause = "Devrede atlak bağlantı var.";
                                ankastreControl = true;
                                teknikServisControl = true;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail4) {
                                root_sub_cause = "Yedek modem ile kurulum yapıldı. Modem IP almıyor.";
                                ankastreControl = false;
                                teknikServisControl = true;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail5) {
                                root_sub_cause = "Nakil yapılması gerekiyor. (Adres bilgisi hatalı)";
                                ankastreControl = false;
                                teknikServisControl = true;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail6) {
                                root_sub_cause = "Müşteri teknik destek istemiyor.";
                                ankastreControl = false;
                                teknikServisControl = false;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail7) {
                                root_sub_cause = "Abonelik / devre iptal.";
                                ankastreControl = false;
                                teknikServisControl = false;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail8) {
                                root_sub_cause = "Müşteriye ulaşılamadı.";
                                ankastreControl = false;
                                teknikServisControl = false;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail9) {
                                root_sub_cause = "Müşteri sorunun düzeldiğini iletti. (saha desteği verilmedi)";
                                ankastreControl = false;
                                teknikServisControl = false;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail10) {
                                root_sub_cause = "Hatta sorun yok. Fatura kaynaklı cezadadır.";
                                ankastreControl = false;
                                teknikServisControl = true;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail11) {
                                root_sub_cause = "Müşteri modemsiz kampanyadan yararlanıyor. Modemi arızalıdır.";
                                ankastreControl = false;
                                teknikServisControl = true;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail12) {
                                root_sub_cause = "Telekom tarafından müşterimize hat teslim edilmemiş.";
                                ankastreControl = true;
                                teknikServisControl = true;
                            } else if (radioGroupFail.getCheckedRadioButtonId() == R.id.radioFail13) {
                                root_sub_cause = "Müşterinin iç tesisatı arızalıdır. Fiziki şartlardan dolayı müdahale edilemiyor.";
                                ankastreControl = false;
                                teknikServisControl = true;
                            }
                        }

                        // Photo requirements are checked against the counts onResume last wrote to
                        // the tiles. Ankastre is checked before teknik servis, so at most one
                        // dialog is shown and nothing is uploaded while either required count
                        // reads "0". Example: radioFail2 with no ankastre photo shows the ankastre
                        // message, and the teknik servis count is not examined.
                        if (ankastreControl && textAnkastreCount.getText().equals("0")) {
                            alert.showDialog(mContext, getString(R.string.ankastre));
                        } else if (teknikServisControl && textTeknikServisCount.getText().equals("0")) {
                            alert.showDialog(mContext, getString(R.string.teknik_servis));
                        } else {
                            // The progress dialog stays up across both network steps. It is hidden
                            // by onError if the upload fails, or by the checkout handler's
                            // onFinish once the server answers.
                            progressDialog.show();
                            // The photos stored for the meeting's case are uploaded first. The
                            // checkout request is sent only from onCompleted, so the server is not
                            // told the visit is finished before its photos arrive.
                            CheckInManager.startUpload(currentMeeting.getCaseID(), last_lat, last_lng, new CheckInManager.DataUploadListener() {
                                @Override
                                public void onCompleted() {
                                    Log.d(TAG, "Multi upload completed successfully.");
                                    try {
                                        // The request carries the status, the typed description
                                        // and the reason and cause strings captured when the
                                        // button was pressed.
                                        WebServiceManager.checkOut(new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                Log.d(TAG, "It worked like a boss!");
                                                // On success the local check-in is cleared through
                                                // CheckInManager.checkOut before the screen closes.
                                                Toast.makeText(SummaryActivityVodafoneAriza.this, R.string.successfully_checked_out, Toast.LENGTH_LONG).show();
                                                CheckInManager.checkOut();
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                                                Log.d(TAG, "Yep,  failure :(\nStatus code:" + statusCode);
                                                // The error text comes from the "global" field of a
                                                // JSON object body. A missing body, a missing field
                                                // or an unparsable field leaves it empty, which
                                                // selects the connection toast instead of a dialog.
                                                String errorMessage = "";
                                                if (errorResponse != null) {
                                                    try {
                                                        errorMessage = errorResponse.getString("global");
                                                    } catch (JSONException e1) {
                                                        Log.wtf(TAG, "Cannot create error from JSON");
                                                        e1.printStackTrace();
                                                    }
                                                }
                                                // The screen was left while the request ran; no
                                                // dialog can be shown on it.
                                                if (isFinishing())
                                                    return;
                                                if (!errorMessage.equals(""))
                                                    alert.showDialog(mContext, errorMessage);
                                                else
                                                    Toast.makeText(SummaryActivityVodafoneAriza.this, R.string.please_check_connection, Toast.LENGTH_LONG).show();
                                            }

                                            // A JSON array or plain-text (error page) body is
                                            // reported like a failure without a message.
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                                                onFailure(statusCode, headers, e, (JSONObject) null);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                                                onFailure(statusCode, headers, e, (JSONObject) null);
                                            }

                                            @Override
                                            public void onFinish() {
                                                // onFinish follows both success and failure, so
                                                // every server reply hides the progress dialog.
                                                progressDialog.hide();
                                            }
                                        }, status, editDescription.getText().toString(), reason, root_cause, root_sub_cause);
                                    } catch (JSONException e) {
                                        // checkOut declares JSONException; it is printed to the
                                        // log here.
                                        e.printStackTrace();
                                    }
                                }

                                // Progress is not shown beyond the indeterminate progress dialog.
                                @Override
                                public void onProgressChanged(String message, int completed, int total) {
                                    // not necessary in this case
                                }

                                @Override
                                public void onError() {
                                    Log.e(TAG, "Multi upload error :F");
                                    // An upload failure reports a lost connection, hides the
                                    // dialog and leaves the form as it was, so the button can be
                                    // pressed again.
                                    Toast.makeText(mContext, R.string.connection_lost_try_again, Toast.LENGTH_LONG).show();
                                    progressDialog.hide();
                                }
                            });
                        }
                    }else {
                        Toast.makeText(mContext, R.string.complete_blank_areas, Toast.LENGTH_LONG).show();
                    }
                }
            });

            photoLayoutClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tile id maps to one tag string. The tag both loads the URIs already
                    // stored in CheckInManager and is kept in picTag for the gallery's result.
                    Set<String> photoUriSet = null;
                    final Intent intent = new Intent(SummaryActivityVodafoneAriza.this, PhotoGalleryActivity.class);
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
                            // Only the document tile asks the gallery for the "adjust" mode.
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
                        default:
                            Log.wtf(TAG, "photoLayoutClickListener");
                            break;
                    }
                    // Existing photos are passed as a string array. For example, a set of three
                    // URIs becomes "photo_uris" with three entries, while a null or empty set
                    // leaves the extra out.
                    if (photoUriSet != null && photoUriSet.size() > 0) {
                        String[] photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);
                        intent.putExtra("photo_uris", photoUris);
                    }
                    // Every tile opens the gallery with view_only set. Its result comes back
                    // through onActivityResult with REQUEST_PHOTO_GALLERY.
                    intent.putExtra("view_only", true);
                    startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
                }
            };
            // One shared listener serves all tiles and tells them apart by view id.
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

            // The dialog is created last in onCreate but is only used from the button's click,
            // which cannot run before onCreate returns.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.please_wait);
            // Touches outside do not cancel it; any other cancel, such as the back key, closes the
            // whole screen.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.checkout_being_completed));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    // A result must be chosen; success and fail each need a sub-reason
    public boolean canCheckOut() {
        // Ternaries choose which sub-group must have a selection: success needs a success
        // sub-reason, fail needs a fail sub-reason, and any other checked result needs a
        // description of at least five characters. No result at all (-1) fails straight away.
        // Example: fail with a sub-reason chosen gives true; success with no sub-reason gives
        // false.
        return (radioGroup.getCheckedRadioButtonId() != -1 &&
                (
                        radioGroup.getCheckedRadioButtonId() == R.id.radioSuccess ?
                                radioGroupSuccess.getCheckedRadioButtonId() != -1 :
                                radioGroup.getCheckedRadioButtonId() == R.id.radioFail ?
                                        radioGroupFail.getCheckedRadioButtonId() != -1 :
                                        editDescription.getText().length() >= 5
                )
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a restored meeting the views were never bound, so there is nothing to refresh.
        if (currentMeeting == null) {
            return;
        }
        // Each block repeats one pattern per tag: the stored set's size is written to the tile's
        // count, and the first URI in the set's iteration order becomes its thumbnail. A null set
        // leaves the count text as it was and logs. The counts written here are what the complete
        // button compares with "0".
        Set<String> photoUriSet = CheckInManager.getCustomPhotoUris("before");
        int number;
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textBeforeCount.setText("" + number);
            if (number > 0) {
                imageBefore.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getBeforePhotos");
        }
        photoUriSet = CheckInManager.getCustomPhotoUris("after");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textAfterCount.setText("" + number);
            if (number > 0) {
                imageAfter.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAfterPhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textAnkastreCount.setText("" + number);
            if (number > 0) {
                imageAnkastre.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textTeknikServisCount.setText("" + number);
            if (number > 0) {
                imageTeknikServis.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
        }

        // These tiles exist only when getTruefalse() is 1, matching the binding in onCreate.
        if (currentMeeting.getTruefalse() == 1) {

            photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
            if (photoUriSet != null) {
                number = photoUriSet.size();
                textSozlesmeCount.setText("" + number);
                if (number > 0) {
                    imageSozlesme.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getSozlesmePhotos");
                // For the contract-related tiles a null set also hides the tile.
                layoutSozlesmePhoto.setVisibility(View.GONE);
            }
            photoUriSet = CheckInManager.getCustomPhotoUris("churn");
            if (photoUriSet != null) {
                number = photoUriSet.size();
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
                number = photoUriSet.size();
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
                number = photoUriSet.size();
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
                number = photoUriSet.size();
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
                number = photoUriSet.size();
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
                number = photoUriSet.size();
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
                number = photoUriSet.size();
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
                number = photoUriSet.size();
                textSirkulerCount.setText("" + number);
                if (number > 0) {
                    imageSirkuler.setImageURI(Uri.parse(photoUriSet.iterator().next()));
                }
            } else {
                Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
                layoutSirkulerPhoto.setVisibility(View.GONE);
            }

        }

        // The document tile is refreshed in every case, whatever getTruefalse() returns.
        photoUriSet = CheckInManager.getCustomPhotoUris("document");
        if (photoUriSet != null) {
            number = photoUriSet.size();
            textDocumentCount.setText("" + number);
            if (number > 0) {
                imageDocument.setImageURI(Uri.parse(photoUriSet.iterator().next()));
            }
        } else {
            Log.d(TAG, "onResume, photoUriSet returned null from getDocumentPhotos");
        }

        photoUriSet = CheckInManager.getCustomPhotoUris("document");
        if (photoUriSet != null) {
            number = photoUriSet.size();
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
        // The dialog is null if onCreate finished early for a missing meeting. Otherwise it is
        // dismissed so its window does not outlive the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from this page's node each time it is prepared.
        NodeManager.inflateMenu(menu, NodeManager.SUMMARY_PAGE_VODAFONE_ARIZA);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the gallery is handled. The returned array is turned into a
        // HashSet, which collapses duplicate URIs, and saved under the tag of the tile that opened
        // the gallery. Because onActivityResult runs before onResume, the refreshed counts and
        // thumbnails appear as soon as the screen returns.
        if (requestCode == Const.REQUEST_PHOTO_GALLERY && resultCode == RESULT_OK) {
            Log.e(TAG, "result OK from gallery");
            String[] photoUris = data.getStringArrayExtra("photo_uris");
            if (photoUris != null) {
                try {
                    // A failure to save is only printed, and the tile then keeps showing the
                    // previously stored photos.
                    CheckInManager.saveCustomPhotoUris(new HashSet<>(Arrays.asList(photoUris)), picTag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids double as node ids. A node with an intent replaces this screen, and only
        // ids without one fall through to the switch below.
        Node nodeToGo = NodeManager.findNodeById(item.getItemId());
        if (nodeToGo != null) {
            Intent intent = nodeToGo.getIntent();
            if (intent != null) {
                startActivity(intent);
                finish();
                // Do not process menu item:
                return true;
            }
        }
        // If not determined above, process menu item:
        switch (item.getItemId()) {
            // Going to the main menu opens ProfileActivity and closes this screen.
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
                break;
        }
        // Every item counts as handled, including ids the switch does not know.
        return true;
    }

}

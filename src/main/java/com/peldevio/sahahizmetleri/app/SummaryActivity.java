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
import android.widget.RadioButton;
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

/**
 * Activity displaying an overview of actions made during check-in. Can be checked out from here. 
 */
public class SummaryActivity extends Activity {
	
	private static final String TAG = "SummaryActivity";
	
	/**
	 * Kept so anonymous listeners can pass the activity where a Context is needed, since inside
	 * them "this" is the listener.
	 */
	private final Context mContext = this;
	
	Meeting currentMeeting;
	
    TextView textTop;
    TextView textAddress;
    TextView textServiceType;
    TextView textServiceName;
    TextView textCampaignInfo;
    TextView textNotes;
    TextView textSuccess;
    
    ImageView imageBefore;
    ImageView imageAfter;
    ImageView imageSozlesme;
    ImageView imageChurn;
    ImageView imageKampanya;
    ImageView imageNufus;
    ImageView imageNumaraTahsis;
    ImageView imageNumaraTasima;
    ImageView imageVekaletname;
    ImageView imageVergi;
    ImageView imageSirkuler;
    ImageView imageAnkastre;
    ImageView imageDocument;
    ImageView imageTeknikServis;
    
    TextView textBeforeCount;
    TextView textAfterCount;
    TextView textSozlesmeCount;
    TextView textChurnCount;
    TextView textKampanyaCount;
    TextView textNufusCount;
    TextView textNumaraTahsisCount;
    TextView textNumaraTasimaCount;
    TextView textVekaletnameCount;
    TextView textVergiCount;
    TextView textSirkulerCount;
    TextView textAnkastreCount;
    TextView textDocumentCount;
    TextView textTeknikServisCount;
     
    Button buttonComplete;
    ToggleButton toggleSuccess;
    EditText editDescription;
    
    LinearLayout layoutFail;
    LinearLayout layoutSuccess;

    RadioGroup radioGroupSuccess;
    RadioGroup radioGroupFail;
    
    ViewDialog alert;
    
    RelativeLayout layoutBeforePhoto;
    RelativeLayout layoutAfterPhoto;
    RelativeLayout layoutSozlesmePhoto;
    RelativeLayout layoutChurnPhoto;
    RelativeLayout layoutKampanyaPhoto;
    RelativeLayout layoutNufusPhoto;
    RelativeLayout layoutNumaraTahsisPhoto;
    RelativeLayout layoutNumaraTasimaPhoto;
    RelativeLayout layoutVekaletnamePhoto;
    RelativeLayout layoutVergiPhoto;
    RelativeLayout layoutSirkulerPhoto;
    RelativeLayout layoutAnkastrePhoto; 
    RelativeLayout layoutDocumentPhoto;
    RelativeLayout layoutTeknikServisPhoto;
    
    View.OnClickListener photoLayoutClickListener;
    
    ProgressDialog progressDialog;
    
    float last_lat;
    float last_lng;
    
    /**
     * Sent as the reason for successes and for failures of other record types. The failure path
     * for the matched record type replaces it, and switching back to success restores it.
     */
    String reason = "Müşteri talebi"; 
    
    /**
     * True only while the toggle is on failure. It decides whether an ankastre photo is required.
     */
    boolean ankastreControl = false;
    
    /**
     * Set just before each check-out attempt from the toggle and radio state.
     */
    private int status;
    
    /**
     * Tag under which onActivityResult saves the URIs the gallery returns.
     */
    String picTag = "";
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		
		// Obtain current meeting and check if exists. If not, close this activity.
		currentMeeting = Meeting.fromJSONString(CheckInManager.getCheckedMeetingJson());
		
		// Calling finish() inside onCreate sends the activity straight to onDestroy, so onResume
		// never reads a null meeting. Every view field stays null in that case, which is why
		// onDestroy checks progressDialog for null.
		if (currentMeeting == null) {
			finish();
		} else {
		
		alert = new ViewDialog();
		
		// Uses the same node id the options menu is built from in onPrepareOptionsMenu.
		NodeManager.visitNode(NodeManager.findNodeById(NodeManager.SUMMARY_PAGE));
				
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
		
		// When no location is stored, the default float is what gets passed on to startUpload.
		last_lat = Prefs.getUserPrefs().getFloat("last_lat", Const.INT_NULL);
		last_lng =  Prefs.getUserPrefs().getFloat("last_lng", Const.INT_NULL);
		
		layoutBeforePhoto = (RelativeLayout) findViewById(R.id.layoutBeforePhoto);
		layoutAfterPhoto = (RelativeLayout) findViewById(R.id.layoutAfterPhoto);
		layoutAnkastrePhoto=(RelativeLayout) findViewById(R.id.layoutAnkastrePhoto);
		layoutTeknikServisPhoto=(RelativeLayout) findViewById(R.id.layoutTeknikServisPhoto);
		
		// The nine contract-related photo layouts are looked up and wired only when getTruefalse()
		// is 1. Otherwise their fields stay null, so any new use of them must sit behind this same
		// check, as the image, count, listener and onResume blocks do.
		if(currentMeeting.getTruefalse()==1) {
			
			
		layoutSozlesmePhoto = (RelativeLayout) findViewById(R.id.layoutSozlesmePhoto);
		// Only the contract layout is made visible here. The other eight keep their layout
		// visibility, and onResume hides any whose photo set is null.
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
		toggleSuccess = (ToggleButton) findViewById(R.id.toggleSuccess);
		editDescription = (EditText) findViewById(R.id.editDescription);
		
		layoutFail = (LinearLayout) findViewById(R.id.layoutFail);
		layoutSuccess = (LinearLayout) findViewById(R.id.layoutSuccess);
		
		textSuccess = (TextView) findViewById(R.id.textSuccess);
		radioGroupSuccess = (RadioGroup) findViewById(R.id.radioGroupSuccess);
		radioGroupFail = (RadioGroup) findViewById(R.id.radioGroupFail);
		
		// Success hides the ankastre layout and drops its photo requirement. Failure shows it and
		// requires at least one ankastre photo before check-out.
		toggleSuccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				
				if (isChecked) {
					
					textSuccess.setText("İşlem Başarılı");
					layoutFail.setVisibility(View.GONE);
					layoutSuccess.setVisibility(View.VISIBLE);
					layoutAnkastrePhoto.setVisibility(View.GONE);
					ankastreControl=false;
					reason = "Müşteri talebi";
					
				} else {
					
					textSuccess.setText("İşlem Başarısız");
					
					if(currentMeeting.getRecordType().equals("Superonline Bireysel Operasyon")) {
						
					layoutFail.setVisibility(View.VISIBLE);
					
					// For this record type the reason must come from the selected fail radio, so
					// the default customer-request text is dropped. Other record types keep the
					// default reason.
					reason="";
					
					}
					layoutSuccess.setVisibility(View.GONE);
					layoutAnkastrePhoto.setVisibility(View.VISIBLE);
					ankastreControl=true;
					
					
				}
			}
		});
		
		buttonComplete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The checks run in this order. The ankastre photo is required only while failure
				// is selected, the technical service photo is always required, and the form fields
				// come last. Counts are compared as the text onResume wrote, so a type whose photo
				// set came back null keeps whatever text the layout started with.
				if (ankastreControl && textAnkastreCount.getText().equals("0")) {
					
					alert.showDialog(mContext, "Ankastre fotoğrafı çekiniz.");
					
				}else if (textTeknikServisCount.getText().equals("0")) {
					
					alert.showDialog(mContext, "Teknik servis formunun fotoğrafını çekiniz.");
				}
					else if (canCheckOut()) {
					
					
					// Selected abort reason, if any.
					
					RadioButton rb=(RadioButton) radioGroupFail.findViewById(radioGroupFail.getCheckedRadioButtonId());
					
					// Status sent to checkOut: 1 for radioOperatorWorking, 23 for
					// radioOperatorWaiting, 22 for any other success radio, and 0 for a failed
					// operation. canCheckOut guarantees a success radio is checked before this
					// branch runs.
					if (toggleSuccess.isChecked()) {
						if(radioGroupSuccess.getCheckedRadioButtonId()==R.id.radioOperatorWorking)
							status=Const.API_CHECKOUT_STATUS_SUCCESS;
						else if(radioGroupSuccess.getCheckedRadioButtonId()==R.id.radioOperatorWaiting)
							status=Const.API_CHECKOUT_STATUS_WAITING_OPERATOR;
						else
							status=Const.API_CHECKOUT_STATUS_WAITING_CUSTOMER;
					} else {
						status = Const.API_CHECKOUT_STATUS_FAIL;
						if(currentMeeting.getRecordType().equals("Superonline Bireysel Operasyon")) {
						reason = rb.getText().toString();
						}
					}
					
					// The dialog is hidden again in the check-out onFinish or in the upload
					// onError.
					progressDialog.show();					
					
					// Photos are uploaded first. The server check-out request is only sent from
					// onCompleted, so check-out never goes out while the upload has failed.
					CheckInManager.startUpload(currentMeeting.getCaseID(),last_lat, last_lng, new CheckInManager.DataUploadListener(){				

						public void onCompleted() {
							
							Log.d(TAG, "Multi upload completed successfully.");
							
							try {
								WebServiceManager.checkOut(new JsonHttpResponseHandler() {
								    
									@Override
								    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								        
										Log.d(TAG, "It worked like a boss!");						         
								        Toast.makeText(SummaryActivity.this, R.string.successfully_checked_out, Toast.LENGTH_LONG).show();
								        // The local check-in state is cleared only after the
								        // server accepts the check-out. On failure the user stays
								        // checked in and can press the button again.
								        CheckInManager.checkOut();
								        
								        finish();
								    }

								    @Override
								    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								        
								    	Log.d(TAG, "Yep, " + " failure :(\nStatus code:" + statusCode);
								    	
								    	// Prefers the server's "global" message. It falls back to
								    	// the connection message when errorResponse is null or
								    	// lacks that key.
								    	String errorMessage = "";
								    	try {
								    		if (errorResponse != null) {
								    			errorMessage = errorResponse.getString("global");
								    		}
										} catch (JSONException e) {
											Log.wtf(TAG, "Cannot create error from JSON");
											e.printStackTrace();
										}
								    	
								    	// The screen was left while the request ran; no dialog can be shown on it.
								    	if (isFinishing()) {
								    		return;
								    	}
								    	if (!errorMessage.equals("")) {
								    		alert.showDialog(mContext, errorMessage);
								    	} else {
                                            alert.showDialog(mContext, getString(R.string.please_check_connection));
								    	}
								    }		
								    
								    // A JSON array or plain-text (error page) body is reported like a failure without
								    // a message.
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
                                        // This runs after both onSuccess and onFailure, so the
                                        // dialog is hidden on either outcome.
                                        progressDialog.hide();
								    }
								    
								}, status, editDescription.getText().toString(), reason, "", "");
								
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}

						
						public void onProgressChanged(String currentFile,
								int sent, int total) {
						}

						
						// Upload failure leaves the check-in in place. Hiding the dialog lets the
						// user retry with the same button.
						public void onError() {

							Log.e(TAG, "Multi upload error :F");
							if (!isFinishing())
								alert.showDialog(mContext, getString(R.string.connection_lost_try_again));
                            progressDialog.hide();
						}
						
					});
					
					
				
				} else {
					
					alert.showDialog(mContext,  getString(R.string.complete_blank_areas));
					
				}
			}
		});
			
		
		// Maps the clicked layout to its photo type key and opens the gallery; onActivityResult keeps
		// what it returns under picTag. If a type has no photos, the gallery still opens, just without
		// "photo_uris".
		photoLayoutClickListener = new View.OnClickListener() {
			
			
			public void onClick(View v) {
				
				Set<String> photoUriSet = null;				
							
				// Use a string array containing file paths to pass to the gallery activity.
												
				// According to the clicked photo, send corresponding gallery intent with photo type included.
				Intent galleryIntent = new Intent(SummaryActivity.this, PhotoGalleryActivity.class);
				galleryIntent.putExtra("view_only", true);
				
				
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
					
					// Only document photos open the gallery with "adjust" set.
					galleryIntent.putExtra("adjust", true);
					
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
					
					// An id not listed here still opens the gallery, with no photos.
					Log.wtf(TAG, "photoLayoutClickListener");
					break;
				}
				
				// Launch photo gallery.
				if (photoUriSet != null && photoUriSet.size() > 0) {
					String[] photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);					
					galleryIntent.putExtra("photo_uris", photoUris);
				}
				
				
				startActivityForResult(galleryIntent, Const.REQUEST_PHOTO_GALLERY);
				
			}
		};
		
		layoutBeforePhoto.setOnClickListener(photoLayoutClickListener);
		layoutAfterPhoto.setOnClickListener(photoLayoutClickListener);
		layoutAnkastrePhoto.setOnClickListener(photoLayoutClickListener);
		layoutTeknikServisPhoto.setOnClickListener(photoLayoutClickListener);
		
		
		if (currentMeeting.getTruefalse()==1) {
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

		// The dialog is created at the end of onCreate but before any click can be handled, so the
		// listeners above always find it set.
		progressDialog = new ProgressDialog(this);		
		progressDialog.setTitle(R.string.please_wait);
		// Touching outside does not cancel the dialog. Cancelling it by other means, such as the
		// back key, closes this screen through the listener below.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.checkout_being_completed));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {				
				finish();
			}
		});
	}
	}
	
	
	
	/**
	 * Success needs a checked success radio. Failure needs a checked fail radio only for the
	 * matched record type. The description must be at least 5 characters, so "ok" (2) is rejected
	 * and "tamam" (5) passes.
	 */
	public boolean canCheckOut() {
		
		// Check if operator selected status and 
		// enough description. 
        boolean statusSelected = toggleSuccess.isChecked() ?
				(radioGroupSuccess.getCheckedRadioButtonId() != -1)
				: (!currentMeeting.getRecordType().equals("Superonline Bireysel Operasyon")
						|| radioGroupFail.getCheckedRadioButtonId() != -1);
		return statusSelected &&
               editDescription.getText().length() >= 5;
	}
	
	/**
	 * This runs on every return to the screen, including after the gallery. It refreshes each
	 * photo type's count and shows the first URI the set's iterator yields as the thumbnail. An
	 * empty set shows "0" and leaves the previous image.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	
		// Retrieve photo list for "before" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		
		
		Set<String> photoUriSet = CheckInManager.getCustomPhotoUris("before");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textBeforeCount.setText(number + "");
			
			if (number > 0) {		
				imageBefore.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getBeforePhotos");
		}
		
		
		// Retrieve photo list for "Ankastre" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("ankastre");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textAnkastreCount.setText(number + "");
			
			if (number > 0) {		
				imageAnkastre.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
		}
		
		// Retrieve photo list for "after" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("after");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textAfterCount.setText(number + "");
			
			if (number > 0) {		
				imageAfter.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getAfterPhotos");
		}
		
		// Retrieve photo list for "teknikservis" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("teknikservis");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textTeknikServisCount.setText(number + "");
			
			if (number > 0) {		
				imageTeknikServis.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getAnkastrePhotos");
		}
		
		// This guard matches the one in onCreate. Without it, the null fields for these types
		// would be dereferenced.
		if(currentMeeting.getTruefalse()==1) {
		
		// Retrieve photo list for "sozlesme" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textSozlesmeCount.setText(number + "");
			
			if (number > 0) {		
				imageSozlesme.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getSozlesmePhotos");
			// For these contract-related types, a null photo set hides the whole layout. For
			// before, after, ankastre, technical service and document, a null set is only logged.
			layoutSozlesmePhoto.setVisibility(View.GONE);
		}
		
		// Retrieve photo list for "churn" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("churn");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textChurnCount.setText(number + "");
			
			if (number > 0) {		
				imageChurn.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
			layoutChurnPhoto.setVisibility(View.GONE);
		}
		// Retrieve photo list for "kampanya" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("kampanya");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textKampanyaCount.setText(number + "");
			
			if (number > 0) {		
				imageKampanya.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
			layoutKampanyaPhoto.setVisibility(View.GONE);
		}
		
		
		// Retrieve photo list for "nufus" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("nufus");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textNufusCount.setText(number + "");
			
			if (number > 0) {		
				imageNufus.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
			layoutNufusPhoto.setVisibility(View.GONE);
		}
		
		// Retrieve photo list for "numaratahsis" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("numaratahsis");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textNumaraTahsisCount.setText(number + "");
			
			if (number > 0) {		
				imageNumaraTahsis.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
			layoutNumaraTahsisPhoto.setVisibility(View.GONE);
		}
		
		// Retrieve photo list for "numaratasima" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("numaratasima");
		 
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textNumaraTasimaCount.setText(number + "");
			
			if (number > 0) {		
				imageNumaraTasima.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
			layoutNumaraTasimaPhoto.setVisibility(View.GONE);
		}
		
		// Retrieve photo list for "vekaletname" photos and found photos exist,
	    // update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("vekaletname");
			
				
		if (photoUriSet != null) {
					
			int number = photoUriSet.size();
				
		    // Update size text view.
		    textVekaletnameCount.setText(number + "");
							
			if (number > 0) {		
			    imageVekaletname.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
	    } else {
			Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
			layoutVekaletnamePhoto.setVisibility(View.GONE);
		}
		
		// Retrieve photo list for "vergi" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("vergi");
			
						
		if (photoUriSet != null) {
						
		    int number = photoUriSet.size();
					
		    // Update size text view.
			textVergiCount.setText(number + "");
								
			if (number > 0) {		
			    imageVergi.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
				
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
			layoutVergiPhoto.setVisibility(View.GONE);
		}			
		
		// Retrieve photo list for "sirkuler" photos and found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("sirkuler");
					
								
		if (photoUriSet != null) {
								
			int number = photoUriSet.size();
					
			// Update size text view.
			textSirkulerCount.setText(number + "");
									
			if (number > 0) {		
				imageSirkuler.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
					
			} else {
				Log.d(TAG, "onResume, photoUriSet returned null from getChurnPhotos");
				layoutSirkulerPhoto.setVisibility(View.GONE);
			}	
		
	 }
		// Retrieve photo list for "document" photos and if found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("document");			
		
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textDocumentCount.setText(number + "");
			
			if (number > 0) {		
				imageDocument.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getDocumentPhotos");
		}
		
		// Retrieve photo list for "document" photos and if found photos exist,
		// update size text view and show one of the pictures on interface.
		photoUriSet = CheckInManager.getCustomPhotoUris("document");			
		
		
		if (photoUriSet != null) {
			
			int number = photoUriSet.size();
			
			// Update size text view.
			textDocumentCount.setText(number + "");
			
			if (number > 0) {		
				imageDocument.setImageURI(Uri.parse(photoUriSet.iterator().next()));				
			}
			
		} else {
			Log.d(TAG, "onResume, photoUriSet returned null from getDocumentPhotos");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Const.REQUEST_PHOTO_GALLERY && resultCode == RESULT_OK) {
			String[] photoUris = data.getStringArrayExtra("photo_uris");
			if (photoUris != null) {
				try {
					CheckInManager.saveCustomPhotoUris(new HashSet<String>(Arrays.asList(photoUris)), picTag);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	 protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the window. The field is null when
		// onCreate returned early.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
	}
	
	
	public boolean onPrepareOptionsMenu(Menu menu) {
	
		// The menu is rebuilt from node 80000 each time it is prepared, matching the node visited
		// in onCreate.
		NodeManager.inflateMenu(menu, NodeManager.SUMMARY_PAGE);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// First check if selected item is an existing node.
		// If so, get its intent. If it has an intent attached to it,
		// start activity immediately.
		Node nodeToGo = NodeManager.findNodeById(item.getItemId());
		
		if (nodeToGo != null) {		

			Intent nodeIntent = nodeToGo.getIntent();
			
			if (nodeIntent != null) {			
				// This means this node has an intent attached to it and node manager
				// can't handle this job. So, handle it here.
				startActivity(nodeIntent);
				finish();
				return true;
				
			}			
		}
		
		switch (item.getItemId()) {
	
			// Opening the profile closes this screen. Updating the location and cancelling the
			// check-in leave it open.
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
		
		// Every item counts as handled, including ids that matched nothing.
		return true;
	}
	}

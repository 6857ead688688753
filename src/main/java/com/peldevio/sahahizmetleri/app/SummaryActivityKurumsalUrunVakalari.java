/*
 * Shows the check-out summary for the meeting that CheckInManager holds as checked in: customer
 * details, one tile per photo category with its photo count and a thumbnail, a success/cancel
 * toggle and a description box. onCreate parses the meeting, fills the labels and wires the tiles
 * and the complete button; nine extra document categories are wired only when the meeting's
 * getTruefalse() returns 1. onResume re-reads each category's photo set from CheckInManager, so
 * counts refresh each time the screen comes back into view. Completing needs a description of at
 * least five characters, then uploads the photos through CheckInManager.startUpload and sends
 * WebServiceManager.checkOut only after that upload reports completion. The options menu moves to
 * other screens through NodeManager.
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

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryActivityKurumsalUrunVakalari extends Activity {
	private static final String TAG = "SummaryActivityKurumsal";
    /**
     * Holds the activity itself so the anonymous listeners below, where "this" means the listener,
     * can still pass an activity Context to Toast and the dialog.
     */
    private final Context mContext = this;
    /**
     * Assigned at the end of onCreate, after the click listeners are set; they read this field
     * only when clicked, so it is set by then.
     */
    ProgressDialog progressDialog;

    // UI elements
    RelativeLayout layoutBeforePhoto, layoutAfterPhoto, layoutDocumentPhoto, layoutSozlesmePhoto, layoutChurnPhoto, layoutNumaraTasimaPhoto, layoutKampanyaPhoto, layoutNufusPhoto, layoutNumaraTahsisPhoto, layoutVekaletnamePhoto, layoutVergiPhoto, layoutSirkulerPhoto;
    ImageView imageBefore, imageAfter, imageDocument, imageSozlesme, imageChurn, imageNumaraTasima, imageKampanya, imageNufus, imageNumaraTahsis, imageVekaletname, imageVergi, imageSirkuler;
    EditText editDescription;
    TextView textBeforeCount, textAfterCount, textDocumentCount, textSozlesmeCount, textChurnCount, textNumaraTasimaCount, textKampanyaCount, textNufusCount, textNumaraTahsisCount, textVekaletnameCount, textVergiCount, textSirkulerCount, textSuccess, textAddress, textServiceType, textServiceName, textNotes, textCampaignInfo, textTop;
	Button buttonComplete;
	ToggleButton toggleSuccess;
	
    String reason = "";
	/**
	 * Written on each complete-button click from the toggle state and read later in the upload's
	 * onCompleted callback, when the check-out request is built.
	 */
	private int status;
    boolean ankastreControl = false;
    Meeting currentMeeting;
	/**
	 * Last stored coordinates from user preferences, read once in onCreate and sent with the photo
	 * upload.
	 */
	float last_lat, last_lng;
	/**
	 * Shows the server's "global" error text when a check-out request fails with one.
	 */
	ViewDialog alert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_kurumsal_urun_vakalari);
		Log.e(TAG, "on this activity");
	    // A null meeting means there is no usable checked-in meeting to summarise, so the screen
	    // closes at once.
	    currentMeeting = Meeting.fromJSONString(CheckInManager.getCheckedMeetingJson());
	    if (currentMeeting == null)
	    {
	        // Finishing inside onCreate makes Android go straight to onDestroy without onResume,
	        // so the unguarded field use in onResume never runs for a null meeting.
	        finish();
	        return;
	    }

        alert = new ViewDialog();
		// check-in summary node
		Node currentNode = NodeManager.findNodeById(NodeManager.SUMMARY_PAGE_KURUMSAL_URUN_VAKALARI);
		// Records this summary page in NodeManager; the same node id is used again when the
		// options menu is built.
		NodeManager.visitNode(currentNode);
		
		textTop 		= (TextView) findViewById(R.id.textTop);
		textAddress		= (TextView) findViewById(R.id.textAddress);
		textServiceType	= (TextView) findViewById(R.id.textServiceType);
		textServiceName	= (TextView) findViewById(R.id.textServiceName);
		textCampaignInfo	= (TextView) findViewById(R.id.textCampaignInfo);
		textNotes		= (TextView) findViewById(R.id.textNotes);
		
		SharedPreferences userPrefs = Prefs.getUserPrefs();
		// With no stored location each value is Integer.MIN_VALUE widened to float,
		// -2147483648.0f, and that number is passed on to startUpload unchanged.
		last_lat		= userPrefs.getFloat("last_lat", Integer.MIN_VALUE);
		last_lng		= userPrefs.getFloat("last_lng", Integer.MIN_VALUE);
		
		textTop.setText(currentMeeting.getCustomerName());
		textAddress.setText(currentMeeting.getAddress());
		textServiceType.setText(currentMeeting.getServiceType());
		textServiceName.setText(currentMeeting.getServiceName());
		textCampaignInfo.setText(currentMeeting.getSubject());

		
		layoutBeforePhoto 	= (RelativeLayout) findViewById(R.id.layoutBeforePhoto);
		// The nine extra category layouts are looked up only when getTruefalse() is 1; otherwise
		// their fields stay null, and every later use of them sits behind the same check.
		layoutAfterPhoto 	= (RelativeLayout) findViewById(R.id.layoutAfterPhoto);if(currentMeeting.getTruefalse()==1){
		layoutSozlesmePhoto=(RelativeLayout)findViewById(R.id.layoutSozlesmePhoto);
		// Only the contract tile is made visible here; the other extra tiles keep whatever
		// visibility the layout gives them until onResume may hide them.
		layoutSozlesmePhoto.setVisibility(View.VISIBLE);
		layoutChurnPhoto 	= (RelativeLayout) findViewById(R.id.layoutChurnPhoto);
		layoutKampanyaPhoto 	= (RelativeLayout) findViewById(R.id.layoutKampanyaPhoto);
		layoutNufusPhoto 	= (RelativeLayout) findViewById(R.id.layoutNufusPhoto);
		layoutNumaraTahsisPhoto 	= (RelativeLayout) findViewById(R.id.layoutNumaraTahsisPhoto);
		layoutNumaraTasimaPhoto	= (RelativeLayout) findViewById(R.id.layoutNumaraTasimaPhoto);
		layoutVekaletnamePhoto	= (RelativeLayout) findViewById(R.id.layoutVekaletnamePhoto);
		layoutVergiPhoto	= (RelativeLayout) findViewById(R.id.layoutVergiPhoto);
		layoutSirkulerPhoto	= (RelativeLayout) findViewById(R.id.layoutSirkulerPhoto);}
		layoutDocumentPhoto = (RelativeLayout) findViewById(R.id.layoutDocumentPhoto);
		
		imageBefore 		= (ImageView) findViewById(R.id.imagePhoto1);
		// Same flag as for the layouts: the nine extra thumbnails exist only for meetings whose
		// getTruefalse() is 1, and imagePhoto8 and imagePhoto9 are bound in swapped name order.
		imageAfter 			= (ImageView) findViewById(R.id.imagePhoto2);if(currentMeeting.getTruefalse()==1){
		imageSozlesme 			= (ImageView) findViewById(R.id.imagePhoto4);
		imageChurn 			= (ImageView) findViewById(R.id.imagePhoto5);
		imageKampanya 		= (ImageView) findViewById(R.id.imagePhoto6);
		imageNufus 			= (ImageView) findViewById(R.id.imagePhoto7);
		imageNumaraTasima 	= (ImageView) findViewById(R.id.imagePhoto9);
		imageNumaraTahsis 	= (ImageView) findViewById(R.id.imagePhoto8);
		imageVekaletname 	= (ImageView) findViewById(R.id.imagePhoto10);
		imageVergi 	= (ImageView) findViewById(R.id.imagePhoto11);
		imageSirkuler 	= (ImageView) findViewById(R.id.imagePhoto12);}
		imageDocument 		= (ImageView) findViewById(R.id.imagePhoto3);
		
		textBeforeCount 	= (TextView) findViewById(R.id.textPhotoNumber1);
		textAfterCount 		= (TextView) findViewById(R.id.textPhotoNumber2);
		// Count labels follow the same flag rule; the document, before and after labels are always
		// looked up because onResume always writes to them.
		if(currentMeeting.getTruefalse()==1){

		textSozlesmeCount 		= (TextView) findViewById(R.id.textPhotoNumber4);
		textChurnCount 		= (TextView) findViewById(R.id.textPhotoNumber5);
		textKampanyaCount 		= (TextView) findViewById(R.id.textPhotoNumber6);
		textNufusCount 		= (TextView) findViewById(R.id.textPhotoNumber7);
		textNumaraTahsisCount 		= (TextView) findViewById(R.id.textPhotoNumber8);
		textNumaraTasimaCount 		= (TextView) findViewById(R.id.textPhotoNumber9);
		textVekaletnameCount 		= (TextView) findViewById(R.id.textPhotoNumber10);
		textVergiCount 		= (TextView) findViewById(R.id.textPhotoNumber11);
		textSirkulerCount 		= (TextView) findViewById(R.id.textPhotoNumber12);}
		textDocumentCount	= (TextView) findViewById(R.id.textPhotoNumber3);		
		
		buttonComplete = (Button) findViewById(R.id.buttonComplete);
		editDescription = (EditText) findViewById(R.id.editDescription);
		
		toggleSuccess = (ToggleButton) findViewById(R.id.toggleSuccess);
		textSuccess = (TextView) findViewById(R.id.textSuccess);
		
		// The listener only changes the label text; the check-out status is read from
		// toggleSuccess.isChecked() again at click time, not from this callback.
		toggleSuccess .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					textSuccess.setText("Islem Basarili");
				}
				else
				{
					textSuccess.setText("Lokasyonda Iptal");
				}
			}
		});
		
		
		buttonComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// If the description is too short nothing is uploaded and only a toast asks the
				// user to fill the fields.
				if (canCheckOut()) 
				{
							// Checked maps to Const.API_CHECKOUT_STATUS_SUCCESS, unchecked to
							// Const.API_CHECKOUT_STATUS_CANCEL_ON_LOCATION; the value is stored in
							// the field for the later callback.
							if(toggleSuccess.isChecked()){
								status = Const.API_CHECKOUT_STATUS_SUCCESS;
							}
							else{
								status = Const.API_CHECKOUT_STATUS_CANCEL_ON_LOCATION;
							}
							// The dialog stays up across both network steps; it is hidden in
							// onError if the upload fails, or in the check-out handler's onFinish.
							progressDialog.show();	
							// Photos for the case go up first; the check-out request is sent only
							// from onCompleted, so a failed upload never reaches the server's
							// check-out.
							CheckInManager.startUpload(currentMeeting.getCaseID(), last_lat, last_lng,  new CheckInManager.DataUploadListener() {
								
								@Override
								public void onProgressChanged(String message, int progressCounter, int totalCount) { }

								@Override
								public void onError() 	{
									Log.e(TAG, "Multi upload error :F");
									Toast.makeText(mContext, R.string.connection_lost_try_again, Toast.LENGTH_LONG).show();
									progressDialog.hide();	
								}

								@Override
								public void onCompleted() 
								{
									Log.d(TAG, "Multi upload completed successfully.");
									try 
									{
										// Sends status, the description text and three empty
										// strings; the response handler below decides whether the
										// local check-in ends.
										WebServiceManager.checkOut(new JsonHttpResponseHandler() {
											
											@Override 
											public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
											{
												Log.d(TAG, "It worked like a boss!");
												Toast.makeText(SummaryActivityKurumsalUrunVakalari.this, R.string.successfully_checked_out, Toast.LENGTH_LONG).show();
												
												// CheckInManager.checkOut() runs only on a
												// successful response, so a failed request leaves
												// this screen and the local check-in as they were
												// for another try.
												CheckInManager.checkOut();
												finish();
												
											}
											
			                                @Override
			                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, 	JSONObject errorResponse) 
			                                {
			                                    Log.d(TAG, "Yep,  failure :(\nStatus code:" + statusCode);
			                                    // Stays empty when the body is null, lacks the
			                                    // "global" key or cannot be read, and then the
			                                    // generic connection toast is shown instead of a
			                                    // dialog.
			                                    String errorMessage = "";
			                                    try {
			                                    	if (errorResponse != null)
			                                    	{
				                                    	// Only the "global" field of a JSON object error
				                                    	// body is shown; a missing key throws JSONException,
				                                    	// which is caught below.
				                                    	errorMessage = errorResponse.getString("global");
			                                    	}
				                                    }
			                                   catch (JSONException e){
			                                    	Log.wtf(TAG, "Cannot create error from JSON");
			                                    	e.printStackTrace();
			                                    }
			                                    // The screen was left (back on the progress dialog) while the
			                                    // request ran; no dialog can be shown on it.
			                                    if (isFinishing())
			                                    {
			                                    	return;
			                                    }
			                                    if (!errorMessage.isEmpty())
			                                    {
			                                    	alert.showDialog(mContext, errorMessage);
			                                    }	                                    
			                                    else
			                                    {
			                                    	Toast.makeText(SummaryActivityKurumsalUrunVakalari.this, R.string.please_check_connection, Toast.LENGTH_LONG).show();
			                                    }
		                                    }
			                                
			                                // A JSON array or plain-text (error page) body is reported like a
			                                // failure without a message.
			                                @Override
			                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
			                                {
			                                	// Casting null picks the JSONObject overload, so it
			                                	// runs with no body and falls through to the
			                                	// connection toast.
			                                	onFailure(statusCode, headers, throwable, (JSONObject) null);
			                                }
			                                
			                                @Override
			                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			                                {
			                                	// A string body is dropped the same way; the cast
			                                	// again selects the JSONObject overload rather than
			                                	// this one.
			                                	onFailure(statusCode, headers, throwable, (JSONObject) null);
			                                }
			                                
			                                @Override
			                                public void onFinish() 
			                                {
			                                	// Runs after success and after every failure
			                                	// overload, so the wait dialog is hidden whatever
			                                	// the outcome of the check-out request.
			                                	progressDialog.hide();	
			                                }
			                                 
										}, status, editDescription.getText().toString(), "", "", "");
									} 
									catch (JSONException e) 
									{
										e.printStackTrace();
									}
								}
							});
							
				}
				else
				{
					// Reached when the description has fewer than five characters.
					Toast.makeText(mContext, R.string.complete_blank_areas, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// One shared listener for all tiles: the clicked view's id picks the photo category key,
		// and the gallery opens read-only on that category's photos.
		photoLayoutClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(SummaryActivityKurumsalUrunVakalari.this, PhotoGalleryActivity.class);
				Set<String> photoUriSet = null;
				// Each layout id maps to a fixed category string, the same strings onResume uses;
				// an id with no case leaves photoUriSet null and the gallery opens with no photos.
				switch (v.getId()) {
				case R.id.layoutBeforePhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("before");
					break;
				case R.id.layoutAfterPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("after");
					break;
				case R.id.layoutSozlesmePhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("sozlesme");
					break;
				case R.id.layoutChurnPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("churn");
					break;
				case R.id.layoutKampanyaPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("kampanya");
					break;
				case R.id.layoutNufusPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("nufus");
					break;
				case R.id.layoutNumaraTahsisPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("numaratahsis");
					break;
				case R.id.layoutNumaraTasimaPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("numaratasima");
					break;
				case R.id.layoutVekaletnamePhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("vekaletname");
					break;
				case R.id.layoutVergiPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("vergi");
					break;
				case R.id.layoutSirkulerPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("sirkuler");
				break;
				case R.id.layoutDocumentPhoto:
                    photoUriSet = CheckInManager.getCustomPhotoUris("document");
					// Only the document category asks the gallery for the "adjust" extra.
					intent.putExtra("adjust", true);
					break;
				default:
					Log.wtf(TAG, "photoLayoutClickListener");
					break;
				}

				// A null or empty set adds no "photo_uris" extra at all rather than an empty
				// array.
				if (photoUriSet != null && photoUriSet.size() > 0)
				{
					String[] photoUris = photoUriSet.toArray(new String[photoUriSet.size()]);
					intent.putExtra("photo_uris", photoUris);
				}

                // Every tile opens the gallery with "view_only" set; this screen sends no
                // onActivityResult handling, and counts are refreshed by onResume when the screen
                // returns.
                intent.putExtra("view_only", true);
				startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
			}
		};

		layoutBeforePhoto.setOnClickListener(photoLayoutClickListener);
		layoutAfterPhoto.setOnClickListener(photoLayoutClickListener);
		// Listeners go on the nine extra tiles only under the same flag that looked them up;
		// without it those fields are null and calling them would throw.
		if(currentMeeting.getTruefalse()==1){
		layoutSozlesmePhoto.setOnClickListener(photoLayoutClickListener);
		layoutChurnPhoto.setOnClickListener(photoLayoutClickListener);
		layoutKampanyaPhoto.setOnClickListener(photoLayoutClickListener);
		layoutNumaraTahsisPhoto.setOnClickListener(photoLayoutClickListener);
		layoutNumaraTasimaPhoto.setOnClickListener(photoLayoutClickListener);
		layoutNufusPhoto.setOnClickListener(photoLayoutClickListener);
		layoutVekaletnamePhoto.setOnClickListener(photoLayoutClickListener);
		layoutSirkulerPhoto.setOnClickListener(photoLayoutClickListener);
		layoutVergiPhoto.setOnClickListener(photoLayoutClickListener);
		}
		layoutDocumentPhoto.setOnClickListener(photoLayoutClickListener);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		// Touches outside the dialog are ignored, but the back key still cancels it and triggers
		// the listener below.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.checkout_being_completed));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// Cancelling the wait dialog closes the screen while the request may still be
				// running; this is why the failure handler checks isFinishing() before showing
				// anything.
				finish();
			} });
	}
	
    View.OnClickListener photoLayoutClickListener;
		
	/**
	 * Counts raw characters with no trimming, so "ok" (2) fails, "tamam" (5) passes, and five
	 * spaces also pass.
	 */
	public boolean canCheckOut()
	{
		if (editDescription.getText().length() >= 5)
		{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() 
	{		
		super.onResume();
        Set<String> photoUriSet;

        // Each category is read again on every resume, so photos added or removed while away show
        // up in the counts and thumbnails.
        photoUriSet = CheckInManager.getCustomPhotoUris("before");
        if (photoUriSet != null) {
            int number = photoUriSet.size();
            textBeforeCount.setText(number + "");
            if (number > 0) {
                // The thumbnail is whichever URI the set's iterator yields first; the count label
                // shows the set's size, for example "3" for three photos.
                imageBefore.setImageURI(Uri.parse(photoUriSet.iterator().next()));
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

		// The extra categories are refreshed only under the same flag, since their views were
		// looked up only then.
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
            // For the extra categories a null set hides the tile entirely, while an empty set
            // keeps it visible with a count of 0.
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
        }}

        // The document tile is always present; a null set here only logs and leaves the tile and
        // its previous count as they were.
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
	protected void onDestroy() 
	{
		super.onDestroy();
		// The field is still null when onCreate returned early for a missing meeting; otherwise
		// dismissing here keeps the dialog window from outliving the activity.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The menu is rebuilt for this page's node each time it is prepared, not once.
		NodeManager.inflateMenu(menu, NodeManager.SUMMARY_PAGE_KURUMSAL_URUN_VAKALARI);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// A menu item whose id matches a node with an intent leaves this screen for that node's
		// activity; only items that find no such node reach the switch below.
		Node nodeToGo = NodeManager.findNodeById(item.getItemId());
		if (nodeToGo != null)
		{
			Intent intent = nodeToGo.getIntent();
			if (intent != null)
			{
				startActivity(intent);
				// Finishing after startActivity removes this summary from the back stack.
				finish();
				return true;
			}
		}
		
		// action menu items: profile, update location, cancel check-in
		switch (item.getItemId())
		{
        // Opens the profile screen and closes this one, like a node jump.
        case NodeManager.MAIN_MENU:
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivity(profileIntent);
            finish();
            break;
        case NodeManager.UPDATE_LOCATION:
        	// Location update and check-in cancel are delegated to NodeManager with this activity,
        	// and this screen stays open.
        	NodeManager.actionUpdateLocation(this);
            break;
		case NodeManager.CANCEL_CHECK_IN:
			NodeManager.actionCancelCheckin(this);
			break;
		
		}
		// Every item is reported as handled, including ids that match no node and no case.
		return true;
	}
    	
}

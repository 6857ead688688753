/*
 * Lists the meetings the server returns for one of five time blocks and marks each one on a map.
 * Buttons tagged 0 to 4 select the block. A tap, or the first resume, colours that button and
 * calls getMeetings, which clears the map, posts the block's start and end times, and rebuilds
 * mMeetings, the list adapter, the markers and a new bounds builder from the JSON reply. The next
 * location fix reaches onMyLocationChange, which adds the user's position to that builder and has
 * setCameraBounds fit the camera once and discard the builder. A progress dialog covers each
 * request, and cancelling it finishes the activity.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.peldevio.sahahizmetleri.PeldevioHttpClient;
import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.adapter.MeetingsListAdapter;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMeetingsActivity extends FragmentActivity implements
		GoogleMap.OnMyLocationChangeListener {
	/**
	 * Null only before the first getMeetings call, which swaps in a new list before sending its
	 * request. onResume relies on this null to fetch just once.
	 */
	ArrayList<Meeting> mMeetings = null;
	ListView listMeetings;
	View.OnClickListener blockButtonClickListener;
	MeetingsListAdapter meetingsListAdapter;
	/**
	 * Non-null only between a successful reply and the camera fit that consumes it.
	 */
	LatLngBounds.Builder mBuilder;
	ProgressDialog progressDialog;
	Location currentLocation = null;
	Button button1,button2,button3,button35,button4;
	/**
	 * Holds five buttons in tag order. Because button35 sits at index 3, button4 is index 4, the
	 * block whose start and end times are equal.
	 */
	Button[] timeButtons= new Button[5];
	private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    /**
     * Taken from the "full_list" intent extra, defaulting to false. When true, each loaded list
     * scrolls to its last row.
     */
    boolean isFullList=false;
    /**
     * The markers of the current reply, emptied together with the map whenever a new block is
     * requested.
     */
    ArrayList<Marker> markers= new ArrayList<Marker>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_meetings);
		this.isFullList=getIntent().getBooleanExtra("full_list",false); 
		// Shared by all five buttons; each button's tag is both its timeButtons index and the
		// block number.
		blockButtonClickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	int tag = (Integer) v.getTag();
		    	colorTimeButtons(tag);
		    	getMeetings(tag);
		    }
		};
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button35 =(Button) findViewById(R.id.button35);
		button4 = (Button) findViewById(R.id.button4);
		button1.setTag(0); button2.setTag(1); button3.setTag(2); button35.setTag(3); button4.setTag(4); 
		button1.setOnClickListener(blockButtonClickListener);
		button2.setOnClickListener(blockButtonClickListener);
		button3.setOnClickListener(blockButtonClickListener);
		button35.setOnClickListener(blockButtonClickListener);
		button4.setOnClickListener(blockButtonClickListener);
		timeButtons[0]= button1;
		timeButtons[1]= button2;
		timeButtons[2]= button3;
		timeButtons[3]= button35;
		timeButtons[4]= button4;
		listMeetings = (ListView) findViewById(R.id.listMeetings);
		new PeldevioHttpClient();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.fetching_meetings));
		// Backing out of the loading dialog closes the screen rather than leaving it half loaded.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// May leave mMap null; onResume repeats the attempt.
		setUpMapIfNeeded();
	}
	/**
	 * Picks a block index from 0 to 3 from the current hour. It never returns 4, and every hour
	 * before 12, such as 8, gives 0. Example: at 16:10 the hour is 16, which is not below 12 or 15
	 * but is below 18, so the index is 2.
	 */
	private int getCurrentTimeBlock()
	{
		Calendar cal = Calendar.getInstance();
		// For 24 hour format:
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		
		int index;
		if(hour<12)
			index=0; //09:00 - 11:59
		else if(hour<15)
			index=1; //12:00 - 14:59
		else if(hour<18)
			index=2; //15:00 - 17:59
		else
			index=3; //18:00 - 21:00
		return index;
	}
	/**
	 * The tag must be 0 to 4. Example with tag 3: index 3 turns orange, and (3+1)%5=4, (3+2)%5=0,
	 * (3+3)%5=1 and (3+4)%5=2 turn green, so the four other buttons are reset.
	 */
	private void colorTimeButtons(int activeButtonTag)
	{
		
		timeButtons[activeButtonTag].setBackgroundResource(R.drawable.orange_button);
		timeButtons[(activeButtonTag+1)%5].setBackgroundResource(R.drawable.green_button);
		timeButtons[(activeButtonTag+2)%5].setBackgroundResource(R.drawable.green_button);
		timeButtons[(activeButtonTag+3)%5].setBackgroundResource(R.drawable.green_button);
		timeButtons[(activeButtonTag+4)%5].setBackgroundResource(R.drawable.green_button);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// Fetches only on the first resume. Coming back from another screen keeps the loaded list
		// and markers.
		if(mMeetings==null)
		{
			colorTimeButtons(getCurrentTimeBlock());
			getMeetings(getCurrentTimeBlock());
		}
		
	}
	
	/**
     * Sets up the map if it has not already been instantiated. This ensures that
     * {@link #setUpMap()} is only called once, when {@link #mMap} is not null.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Enables the location layer and registers the map listeners.
     * <p>
     * This should only be called when {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationChangeListener(this);
        mMap.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick(Marker argMarker)
                    {
                         // keep the default marker behaviour
                         return false;
                    }
                });
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
 
        menu.clear();
        menu.add(0, NodeManager.DOCUMENTATION, 0, R.string.documents);
        menu.add(0, NodeManager.LOGOUT, 0, R.string.action_logout);
        
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  int id = item.getItemId();
	 
	  if (id == NodeManager.LOGOUT) {
		LoginManager.logOut();
		
		Intent i = new Intent(this, LoginActivity.class);
		// The new task flag with the clear task flag leaves the login screen as the only activity,
		// so Back does not reopen this list.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		
		this.finish();
	  } else if (id == NodeManager.DOCUMENTATION) {
		  Intent i = new Intent(this, DocumentationListActivity.class);
		  startActivity(i);
	  }
	
	  // Every item counts as handled, including any id that matches neither branch.
	  return true;
	}

	public void getMeetings(int unit)
	{
		
		// When the map was never obtained, mMap.clear() throws. The exception is caught so the
		// request still runs and only the list fills.
		try{
			markers.clear();
			mMap.clear();
		}catch(NullPointerException exp){exp.printStackTrace();}
		// From here mMeetings is non-null, which also stops onResume from fetching again.
		mMeetings = new ArrayList<Meeting>();
		String time_start=null, time_end=null;
		// Unit values above 4 or below 0 fall through and leave both times null.
		switch (unit)
		{
			case 0:
				time_start="09.00";
				time_end="11.59";
				break;
			case 1:
				time_start="12.00";
				time_end="14.59";
				break;
			case 2:
				time_start="15.00";
				time_end="17.59";
				break;
			case 3:
				time_start="18.00";
				time_end="21.00";
				break;
			// Block 4 sends identical start and end values, unlike the four ranges above.
			case 4:
				time_start="00.00";
				time_end="00.00";
				break;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.add("start", time_start);
		requestParams.add("end", time_end);
		Log.e("saat: ", time_start);
		final PeldevioHttpClient meetingsClient = new PeldevioHttpClient();

		// Shown before the post; success and both failure paths hide it.
		progressDialog.show();
		meetingsClient.post(Const.URL_GET_MEETINGS, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("MeetingClient", "Success!");
				// Each reply starts its own builder, so the bounds never include points from a
				// previously selected block.
				mBuilder= new LatLngBounds.Builder();
				Log.e("MeetingClient", "Trying to parse meeting array.");
				JSONArray meetingArray = null;
				try {
					meetingArray = response.getJSONArray("meetings");
					Log.e("MeetingClient", "There are " + meetingArray.length()+ " meetings");
					// An empty array shows the alert, unless Back already closed the screen, and
					// then still sets an empty adapter.
					if(meetingArray.length()==0 && !isFinishing()) // kullanıcının görevi yok
					{
						new AlertDialog.Builder(ShowMeetingsActivity.this)
				        .setTitle("Hiç göreviniz yok!")
				        .setMessage("Bu saat aralığında size atanmış hiç görev yok.")
				        .show();
					}
					for(int i=0; i<meetingArray.length(); i++)
					{
						System.out.println(meetingArray.get(i));
						JSONObject meetingJSON = (JSONObject) meetingArray.get(i);
						Meeting meeting = Meeting.fromJSONString(meetingJSON.toString());
						mMeetings.add(meeting);
						LatLng latlng = new LatLng(meeting.getLocation().getLatitude(), meeting.getLocation().getLongitude());
						MarkerOptions options = new MarkerOptions();
						options.position(latlng);
						// setTitle below replaces this customer-name title, so the marker shows
						// the meeting time.
						options.title(meeting.getCustomerName());
						// Without a map the meeting is only listed.
						if (mMap != null) {
							Marker m = mMap.addMarker(options);
							m.setTitle(meeting.getTime());
							markers.add(m);
						}
						// Every meeting point is included even without a map, so the later fit
						// covers the whole list.
						mBuilder.include(latlng);
					}
					// The third argument is true here, while the other activity on the same layout
					// passes false.
					meetingsListAdapter = new MeetingsListAdapter(ShowMeetingsActivity.this, mMeetings, true);
					listMeetings.setAdapter(meetingsListAdapter);
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				progressDialog.hide();
				
				if(isFullList) // Full list açılmış; listeyi son göreve kaydır.
				{
					// For an empty list this asks for position -1, because getCount() is 0.
					listMeetings.setSelection(listMeetings.getCount()-1);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e("MeetingClient", "Failure");
				// After a failure the map stays cleared and mMeetings stays empty, while the list
				// keeps its previous adapter.
				progressDialog.hide();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// An error answer whose body is not JSON is handled as the one above.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
	
	@Override
	public void onMyLocationChange(Location location) {
    	currentLocation = location;
    	if(mBuilder!=null)
		{
			LatLng currentLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			mBuilder.include(currentLocationLatLng);
			setCameraBounds();
		}
	}
	
	private void setCameraBounds()
    {
    	// Uses 100 pixels of padding. mMap cannot be null here, because only the map itself calls
    	// the listener that leads here.
    	final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds( mBuilder.build(), 100 );
    	mMap.animateCamera(cameraUpdate);
    	mBuilder = null; // we don't want to do this again
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dismiss frees the dialog's window so it does not outlive the activity.
		progressDialog.dismiss();
	}

	public void centerMapToLocation(LatLng latLng)
	{
		// Zooms to level 16 around the given point when a map exists. The list scrolls back to its
		// first row either way.
		final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
    	if (mMap != null)
    		mMap.animateCamera(cameraUpdate);
		listMeetings.smoothScrollToPosition(0);
	}
}

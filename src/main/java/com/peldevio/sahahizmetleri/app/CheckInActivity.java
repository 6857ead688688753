/*
 * Shows one meeting, received as a parcelable intent extra, on a map with a driving route from the
 * device's position. From here the worker can check in, move the meeting to another day and time
 * slot, or mark the customer as not reached. onCreate reads the meeting, wires the three buttons
 * and sets up the map, whose location listener keeps myLocation current and asks the routing
 * library for a route; the success callback draws it and frames both ends. Check-in posts the
 * meeting id and coordinates, using coordinates stored in preferences when no fix has arrived yet.
 * The date change and not-reached actions go through WebServiceManager behind a progress dialog
 * the user cannot cancel, and each success opens another activity.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.PeldevioHttpClient;
import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.fragment.InfoFragment;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;
import com.peldevio.sahahizmetleri.util.ViewDialog;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Three roles share this one instance: it handles location changes from the map, receives routing
 * callbacks, and acts as the InfoFragment's InfoHolder by handing out the meeting through
 * getCurrentMeeting.
 */
public class CheckInActivity extends FragmentActivity implements
        GoogleMap.OnMyLocationChangeListener, RoutingListener,
        InfoFragment.InfoHolder {

    private final String TAG = "CheckInActivity";

    /**
     * Stays null until setUpMapIfNeeded obtains a map from the fragment; once set it is never
     * replaced, which keeps setUpMap from running twice.
     */
    private GoogleMap mMap;
    Meeting meeting;
    Button buttonCheckIn;
    Button buttonNotReached;
    Button buttonChangeDate;
    /**
     * Set once in onCreate from the meeting's location and never changed; it is the marker
     * position, the route end and the second point of the camera bounds.
     */
    LatLng targetLocation;
    /**
     * Null until the first map location event or until a check-in click falls back to stored
     * coordinates; after that it always holds the newest known position.
     */
    LatLng myLocation;
    private Fragment fragmentInfo;
    Context context;
    ViewDialog alert;
    /**
     * Shared by setMeetingDate and setNotReached. Each call replaces it, and the callbacks dismiss
     * whatever dialog the field holds when they run.
     */
    ProgressDialog pDialog;
    /**
     * Reset to false at the start of every check-in click and set to true only when the stored
     * fallback coordinates are used.
     */
    private Boolean isLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the anonymous listeners below need a Context for dialogs and
        // string lookups.
        context = this;
        alert = new ViewDialog();

        try {
            // A missing extra yields null rather than an exception, so the null check below is
            // still needed; the catch covers a failure while reading the extra.
            meeting = getIntent().getParcelableExtra("meeting");
        } catch (Exception e) {
            Log.e("CheckInActivity",
                    "Couldn't get meeting object from intent");
            // The return keeps the rest of onCreate from running with no meeting; the activity
            // closes without ever setting a layout.
            finish();
            return;
        }

        if (meeting == null) {
            Log.e("CheckInActivity", "Meeting object is null");
            finish();
        } else {
            // The meeting must carry a non-null location, since its latitude and longitude are
            // read here with no check.
            targetLocation = new LatLng(meeting.getLocation().getLatitude(),
                    meeting.getLocation().getLongitude());

            setContentView(R.layout.activity_check_in);
            fragmentInfo = new InfoFragment();
            // The info panel goes through the platform fragment manager, while the map is looked
            // up later through the support fragment manager, so the two fragments live in separate
            // managers.
            getFragmentManager().beginTransaction().add(R.id.fragmentInfo, fragmentInfo).commit();
            buttonChangeDate = (Button) findViewById(R.id.buttonChangeDate);
            buttonChangeDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // A fresh dialog is built on every click, so no picker state carries over
                    // between openings.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.layout_change_date);
                    dialog.setTitle(R.string.change_date2);
                    TextView text = (TextView) dialog.findViewById(R.id.text);
                    final DatePicker dpResult = (DatePicker) dialog
                            .findViewById(R.id.date_field);

                    final RadioGroup radioTimeGroup = (RadioGroup) dialog
                            .findViewById(R.id.radioSex);
                    final Button dialogButton = (Button) dialog
                            .findViewById(R.id.dialogButtonOK);
                    final Button dialogButtonCancel = (Button) dialog
                            .findViewById(R.id.dialogButtonCancel);

                    dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The label of the chosen radio button maps to the slot's start hour.
                            // For example, "12:00-15:00" gives 12, and any label other than the
                            // first three gives 18.
                            int selectedId = radioTimeGroup
                                    .getCheckedRadioButtonId();
                            RadioButton radioTimeButton = (RadioButton) dialog
                                    .findViewById(selectedId);
                            float mtime;
                            if (radioTimeButton.getText().equals("09:00-12:00")) {
                                mtime = 9f;
                            } else if (radioTimeButton.getText().equals(
                                    "12:00-15:00")) {
                                mtime = 12f;
                            } else if (radioTimeButton.getText().equals(
                                    "15:00-18:00")) {
                                mtime = 15f;
                            } else {
                                mtime = 18f;
                            }

                            // These are read only when OK is pressed, so they reflect the picker's
                            // final state.
                            int day = dpResult.getDayOfMonth();
                            int month = dpResult.getMonth();
                            int year = dpResult.getYear();

                            Calendar calendar = Calendar.getInstance();
                            // currentDate is read before year, month and day are replaced; the
                            // hour, minute and second keep the values of that moment. So date and
                            // currentDate differ by whole days only, and today compares equal.
                            // DatePicker months are 0-based like Calendar's, so no adjustment is
                            // needed.
                            Date currentDate = calendar.getTime();
                            calendar.set(year, month, day);

                            Date date = calendar.getTime();

                            // Date.compareTo returns -1, 0 or 1. Because both dates share the same
                            // time of day, a past day gives -1 and today gives 0, which is
                            // accepted.
                            int comparison = date.compareTo(currentDate);

                            if (comparison == -1) {
                                Toast.makeText(CheckInActivity.this,
                                        "Geçmiş bir tarih seçemezsiniz.",
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                long startTime = currentDate.getTime();
                                long endTime = date.getTime();
                                long diffTime = endTime - startTime;
                                // The two dates are whole days apart, so the division gives the
                                // number of days ahead. The divisor, 86,400,000, fits in an int.
                                long diffDays = diffTime / (1000 * 60 * 60 * 24);

                                // If today is the 1st, choosing the 11th gives diffDays 10 and is
                                // accepted, while the 12th gives 11 and is rejected with a toast.
                                if (diffDays > 10) {
                                    Toast.makeText(
                                            CheckInActivity.this,
                                            "En fazla 10 gün sonraya atayabilirsiniz.",
                                            Toast.LENGTH_SHORT).show();

                                } else {

                                    // java.sql.Date prints as year-month-day (yyyy-mm-dd) in the
                                    // default time zone, and that string is what the server
                                    // receives.
                                    java.sql.Date sqlDate = new java.sql.Date(
                                            date.getTime());

                                    String sDate = sqlDate.toString();

                                    // The request is asynchronous, so the picker dialog closes at
                                    // once and the progress dialog from setMeetingDate covers the
                                    // wait.
                                    setMeetingDate(sDate, mtime);
                                    dialog.dismiss();
                                }

                            }

                        }
                    });

                    dialog.show();
                }
            });

            buttonCheckIn = (Button) findViewById(R.id.buttonCheckIn);

            buttonCheckIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Disabled so repeated taps cannot send a second post while one is pending.
                    // The missing-location path and every failure callback enable it again, and on
                    // success the activity finishes.
                    buttonCheckIn.setEnabled(false);
                    Log.e("checkIn", "Bastın");
                    isLastLocation = false;

                    // Check if user has already checked in to the meeting
                    if (CheckInManager.isCheckedIn()) {

                        alert.showDialog(context,
                                getString(R.string.you_have_already_checked_in));

                    } else {
                        // This happens when the map has not yet delivered a location event since
                        // the activity started.
                        if (myLocation == null) {
                            // Fall back to the last stored location
                            float lat = Prefs.getUserPrefs().getFloat(
                                    "last_lat", Const.INT_NULL);
                            float lng = Prefs.getUserPrefs().getFloat(
                                    "last_lng", Const.INT_NULL);
                            // This is an exact float comparison. It works because the same value
                            // is used both as the getFloat default and as the value checked here.
                            // A stored coordinate equal to that value would also be treated as
                            // missing.
                            if (lat == Const.INT_NULL || lng == Const.INT_NULL) {
                                alert.showDialog(context,
                                        getString(R.string.location_is_null));
                                buttonCheckIn.setEnabled(true);
                                return;
                            } else {
                                // The stored coordinates replace the missing fix and are used for
                                // this request. A later location event overwrites them.
                                myLocation = new LatLng(lat, lng);
                                isLastLocation = true;
                            }

                        }
                        Location locationMy = new Location("");
                        locationMy.setLatitude(myLocation.latitude);
                        locationMy.setLongitude(myLocation.longitude);
                        Location locationTarget = new Location("");
                        locationTarget.setLatitude(targetLocation.latitude);
                        locationTarget.setLongitude(targetLocation.longitude);
                        locationMy.distanceTo(locationTarget);

                        // The server gets the meeting id and the coordinates that myLocation holds
                        // at the moment of the click.
                        RequestParams params = new RequestParams();
                        params.put("meeting_id", meeting.getId());
                        params.put("latitude", myLocation.latitude);
                        params.put("longitude", myLocation.longitude);

                        Log.e("PARAMS",
                                "meeting_id:" + meeting.getId() + " lat:"
                                        + myLocation.latitude + " long:"
                                        + myLocation.longitude);

                        PeldevioHttpClient checkInClient = new PeldevioHttpClient();
                        // loopj delivers these callbacks on the thread that created the handler,
                        // here the main thread, so they may touch views and start activities
                        // directly.
                        checkInClient.post(Const.URL_CHECK_IN,
                                params, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          JSONObject response) {
                                        // Order matters: the check-in is recorded locally before
                                        // navigating, and the next screen depends on node data
                                        // already held by NodeManager.
                                        Log.e("checkInClient", "Success!");

                                        // Register meeting object to CheckInManager
                                        CheckInManager.checkInToMeeting(meeting,
                                                meeting.getJsonString());

                                        // Show ModemActivityVodafone
                                        Intent intent = new Intent(CheckInActivity.this,
                                                ModemActivityVodafone.class);
                                        // Assumes NodeManager holds at least one node, because the
                                        // first node's id is read with no check.
                                        intent.putExtra("node_id", NodeManager.getFirstNode()
                                                .getId());
                                        startActivity(intent);

                                        // Finishing removes the check-in screen, so the back
                                        // button does not return to a meeting that is already
                                        // checked in.
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          Throwable throwable, JSONObject errorResponse) {
                                        Log.e("checkInClient", "Failure");
                                        Log.e("checkInClient",
                                                statusCode + throwable.toString());
                                        buttonCheckIn.setEnabled(true);
                                        // loopj reports status 0 when no HTTP response arrived, as
                                        // with no network or a timeout. Any real status is shown
                                        // as a server error and the body is logged.
                                        if (statusCode == 0) {
                                            alert.showDialog(
                                                    context,
                                                    getString(R.string.please_check_connection));
                                        } else {
                                            alert.showDialog(
                                                    context,
                                                    getString(R.string.error_occured_in_server));
                                            Log.e("Error",
                                                    String.valueOf(errorResponse));
                                        }

                                    }

                                    // This overload runs when the error body parses as a JSON
                                    // array. The next one runs when the body is not JSON at all;
                                    // both show the same server-error dialog.
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          Throwable throwable, JSONArray e) {
                                        Log.e("Callback", "onFailure JSONArray");
                                        buttonCheckIn.setEnabled(true);
                                        alert.showDialog(context,
                                                getString(R.string.error_occured_in_server));
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          String responseString, Throwable throwable) {
                                        Log.e("throwable",
                                                "onFailure String:"
                                                        + throwable.toString());
                                        Log.e("Callback", "onFailure String:"
                                                + responseString);
                                        buttonCheckIn.setEnabled(true);
                                        alert.showDialog(context,
                                                getString(R.string.error_occured_in_server));
                                    }

                                });
                    }
                }
            });

            buttonNotReached = (Button) findViewById(R.id.buttonNotReached);

            buttonNotReached.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One listener serves both dialog buttons, and the which argument tells them
                    // apart.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // setNotReached shows its own progress dialog. The AlertDialog
                                    // closes itself when a button is pressed, so only the negative
                                    // branch dismisses it explicitly.
                                    setNotReached();

                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(
                            "İşi 'Müşteriye Ulaşılamadı' olarak işaretliyorsunuz. Devam ederseniz görev, listenizden kaldırılacaktır. Onaylıyor musunuz?")
                            .setPositiveButton("Evet", dialogClickListener)
                            .setNegativeButton("Hayir", dialogClickListener)
                            .show();

                }
            });

            // onResume calls this again. The mMap null check makes later calls do nothing once a
            // map has been obtained.
            setUpMapIfNeeded();
        }

    }

    /**
     * Sends the new date as yyyy-mm-dd and the slot's start hour (9, 12, 15 or 18) for this
     * meeting. Success opens the full meeting list without finishing this activity, and every path
     * dismisses the progress dialog.
     */
    public void setMeetingDate(final String sDate, final float mtime) {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Bekleyiniz...");
        pDialog.setCancelable(false);
        pDialog.show();

        WebServiceManager.setMeetingDate(meeting.getId(), sDate,
                mtime, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (statusCode == 0) {
                            Log.e("setMeetingDate",
                                    "Failed with status code: " + statusCode);
                        }
                        Toast.makeText(CheckInActivity.this, "İşlem başarılı",
                                Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                        Intent intent = new Intent(CheckInActivity.this,
                                ShowMeetingsActivity.class);
                        // The flag asks ShowMeetingsActivity for its full list rather than a
                        // filtered one.
                        intent.putExtra("full_list", true);
                        startActivity(intent);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        Log.e("setMeetingDate", "Failed with status code: "
                                + statusCode);
                        // The status code is appended to the message, so the user sees which HTTP
                        // code the server returned.
                        alert.showDialog(context,
                                getString(R.string.error_occured_in_server)
                                        + " " + statusCode);
                        pDialog.dismiss();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray e) {
                        Log.e("setMeetingDate", "onFailure JSONArray");
                        alert.showDialog(context,
                                getString(R.string.error_occured_in_server)
                                        + " " + statusCode);
                        pDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("setMeetingDate",
                                "onFailure String:" + throwable.toString());
                        Log.e("setMeetingDate",
                                "onFailure String:" + responseString);
                        alert.showDialog(context,
                                getString(R.string.error_occured_in_server)
                                        + " " + statusCode);
                        pDialog.dismiss();
                    }

                });
    }

    /**
     * Follows the same pattern as setMeetingDate but sends only the meeting id. Both
     * non-JSONObject failure overloads forward to the JSONObject one, so every failure shows the
     * same dialog and closes the progress dialog.
     */
    public void setNotReached() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Bekleyiniz...");
        pDialog.setCancelable(false);
        pDialog.show();

        WebServiceManager.setNotReached(meeting.getId(),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (statusCode == 0) {
                            Log.e("setNotReached",
                                    "Failed with status code: " + statusCode);
                            pDialog.dismiss();
                        }
                        Toast.makeText(CheckInActivity.this, "İşlem başarılı",
                                Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                        Intent intent = new Intent(CheckInActivity.this, ShowMeetingsActivity.class);
                        intent.putExtra("full_list", true);
                        startActivity(intent);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        Log.e("setNotReached", "Failed with status code: "
                                + statusCode);
                        alert.showDialog(context,
                                getString(R.string.error_occured_in_server)
                                        + " " + statusCode);
                        pDialog.dismiss();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        // The cast is needed to pick the JSONObject overload, because a bare null
                        // would match both the JSONObject and JSONArray versions and fail to
                        // compile.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Responses that are not JSON end up in the same handler, with a null body
                        // and the status code kept.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                });

    }

    @Override
    protected void onStart() {

        // Nothing beyond the platform's own start work is done here; map setup happens in onCreate
        // and onResume.
        super.onStart();

    }

    @Override
    protected void onResume() {

        super.onResume();

        setUpMapIfNeeded();
    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play
     * services APK is correctly installed) and the map has not already been
     * instantiated.. This will ensure that we only ever call
     * {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p>
     * If it isn't installed {@link SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt
     * for the user to install/update the Google Play services APK on their
     * device.
     * <p>
     * A user can return to this FragmentActivity after following the prompt and
     * correctly installing/updating/enabling the Google Play services. Since
     * the FragmentActivity may not have been completely destroyed during this
     * process (it is likely that it would only be stopped or paused),
     * {@link #onCreate(Bundle)} may not be called again so we should call this
     * method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // Runs only when a map was just obtained, so the marker and the location listener
                // are added once per map instance.
                setUpMap();
            }
        }
    }

    /**
     * Enables the my-location layer, adds a marker at the target location and
     * registers the location change listener.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap}
     * is not null.
     */
    private void setUpMap() {
        // Turning on the my-location layer requires location permission to be granted to the app,
        // and it is also what makes the map send the location events handled below.
        mMap.setMyLocationEnabled(true);

        mMap.addMarker(new MarkerOptions().position(targetLocation).title(
                getString(R.string.target)));

        // From this point the map drives myLocation updates and route redraws through
        // onMyLocationChange.
        mMap.setOnMyLocationChangeListener(this);
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.e("CheckInActivity", "myLocationchanged");
        // Every event updates myLocation, even when the route is not redrawn, so a check-in always
        // sends the newest fix.
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());

        if (targetLocation != null) {
            // The first fix draws a route at once and becomes the baseline for later distance
            // checks.
            if (lastLocation == null) {
                lastLocation = myLocation;
                drawRoute();
            } else {
                Location locationMy = new Location("");
                locationMy.setLatitude(myLocation.latitude);
                locationMy.setLongitude(myLocation.longitude);
                Location locationLast = new Location("");
                locationLast.setLatitude(lastLocation.latitude);
                locationLast.setLongitude(lastLocation.longitude);
                // This is the distance in meters from the fix at which the route was last
                // requested, not from the previous event. For example, 300 m causes no redraw,
                // while 600 m redraws and moves the baseline to the current fix.
                float distance = locationMy.distanceTo(locationLast);
                Log.e("CheckInActivity", "" + distance);
                // Redraw the route only after moving more than 500 meters
                if (distance > 500) {
                    lastLocation = myLocation;
                    drawRoute();
                }
            }

        }
    }

    /**
     * This is the position at the last route request and stays null until the first location
     * event, which is what triggers the first drawRoute.
     */
    LatLng lastLocation = null;

    /**
     * Each call starts a new driving-mode routing task from myLocation to targetLocation. The
     * result comes back through onRoutingSuccess or onRoutingFailure on this activity.
     */
    void drawRoute() {
        Log.e("CheckInActivity", "draw route");
        Routing routing = new Routing(Routing.TravelMode.DRIVING);
        routing.registerListener(this);
        routing.execute(myLocation, targetLocation);
    }

    @Override
    public void onRoutingFailure() {
        Log.e("CheckInActivity", "routing Failure");
        // A failed route only shows a toast, so the marker and any earlier route stay on the map.
        Toast.makeText(this, R.string.cannot_route, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRoutingStart() {
        Log.e("CheckInActivity", "routing Started");
    }

    @Override
    public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route) {
        Log.e("CheckInActivity", "routing Suceeded");
        if (myLocation != null && targetLocation != null) {
            // The library's points are copied into a new polyline so this screen can set its own
            // color and width.
            PolylineOptions polyoptions = new PolylineOptions();
            polyoptions.color(Color.argb(255, 0, 177, 253));
            polyoptions.width(6);
            polyoptions.addAll(mPolyOptions.getPoints());
            mMap.addPolyline(polyoptions);
            // The bounds cover only the two endpoints, and the camera fits them with padding on
            // every side.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(myLocation);
            builder.include(targetLocation);
            LatLngBounds bounds = builder.build();
            // create the camera with bounds
            int padding = Const.MAP_ROUTE_PADDING; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                    padding);
            // Updates the location and zoom of the MapView
            mMap.animateCamera(cu);

        }
    }

    @Override
    public Meeting getCurrentMeeting() {
        // InfoFragment reads the meeting through this, and it is null only when onCreate found no
        // meeting.
        return meeting;
    }

}

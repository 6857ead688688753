package com.peldevio.sahahizmetleri.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;

public class LocationReceiver extends BroadcastReceiver {

	private static final String TAG = "LocationReceiver";
	
	@Override
	/**
	 * This method is called when a location update arrives. If the user is logged in, the location is sent to the
	 * server when no location was sent before or it is at least 100 meters away from the last sent one, and only if
	 * its accuracy is 80 meters or better.
	 */
	public void onReceive(Context context, Intent intent) {
		// The fix is read from the extra the location client attaches to the broadcast.
		Location loc = (Location)intent.getExtras().get("com.google.android.location.LOCATION"); 
		
		Log.d("LOCATION_RECEIVER", "Latitude: " + loc.getLatitude());
		Log.d("LOCATION_RECEIVER", "Longitude: " + loc.getLongitude());
		Log.d("LOCATION_RECEIVER", "Accuracy: " + loc.getAccuracy());
		
		//Make sure device is logged in
		//Decide whether the location should be sent to the server using the distance to the last sent location
		if(LoginManager.isLoggedIn()) {
			// The default value marks "nothing sent yet". The distance to it is still computed,
			// but the check below ignores it.
			float previous_lat = Prefs.getUserPrefs().getFloat("last_lat", Const.INT_NULL);
			float previous_lng = Prefs.getUserPrefs().getFloat("last_lng", Const.INT_NULL);
			
			float []distance_result=new float[1];
			Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), previous_lat, previous_lng, distance_result);
				
			Log.d(TAG, "Difference between last sent location and current location: " + distance_result[0]);	
		
			// A fix within 100 m of the last sent one is dropped. For example, a fix 60 m away is
			// skipped, while the very first fix always goes on to the accuracy check.
			if( (previous_lat != Const.INT_NULL) && (distance_result[0] < 100.0F)) {
				//No need to send new location to the server.
			} else {
				if(LoginManager.isLoggedIn()) {
					//Only the more reliable new locations are sent to the server
					if(loc.getAccuracy() <= Const.MAXIMUM_ACCURACY_TO_SEND) {
						Log.d("LOCATION_RECEIVER", "Location sender service is being started...");
						
						SendLocationService.startActionSend(context, loc);
							
					} else {
						Log.d(TAG, "Less accurate location. Location info won't be sent to server.");
					}
				}
			}
		}
	}
}

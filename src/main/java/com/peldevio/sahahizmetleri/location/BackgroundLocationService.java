/*
 * Keeps a Play services location client connected and registers a broadcast PendingIntent, so
 * location updates go to LocationReceiver rather than to this service. onCreate builds the request
 * settings and checks Play services once. onStartCommand then starts an asynchronous connect,
 * onConnected asks for updates, and onDestroy removes them and disconnects. mInProgress and
 * mLocationClient are shared by these callbacks to keep a second connect from starting while one
 * is under way, and onDisconnected clears both so a later start command builds a fresh client.
 */
package com.peldevio.sahahizmetleri.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.peldevio.sahahizmetleri.singleton.Const;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * This service is started to keep requesting location updates that trigger the location receiver.
 */
public class BackgroundLocationService extends Service implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	// Binder given to clients

    IBinder mBinder = new LocalBinder(); 
    /**
     * Set once in onCreate; when false, no start command ever connects and onDestroy skips all
     * cleanup.
     */
    private Boolean servicesAvailable = false; 
    
    private LocationClient mLocationClient; 
	
	private LocationRequest mLocationRequest; 
	
	// Flag that indicates if a request is underway. 
	
	private boolean mInProgress; 
	/**
	 * Created in onConnected and kept so onDestroy can pass the same PendingIntent to
	 * removeLocationUpdates.
	 */
	PendingIntent mLocationIntent;
    
    /**
     * Lets a component bound in the same process reach this service object directly through
     * onBind.
     */
    public class LocalBinder extends Binder { 
    	public BackgroundLocationService getServerInstance() { 
    		return BackgroundLocationService.this; 
    				
    	}
    	
    }
    
    @Override 
    public void onCreate() {
    	super.onCreate(); 
    	Log.d("BackgroundLocationService", "onCreate"); 
    	
    	// Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 3 minutes
        mLocationRequest.setInterval(Const.LOCATION_UPDATE_INTERVAL);
        // Set the fastest update interval to 30 seconds
        mLocationRequest.setFastestInterval(Const.LOCATION_FASTEST_INTERVAL);

        // Updates closer than this displacement to the previous one are not delivered, on top of
        // the time intervals above.
        mLocationRequest.setSmallestDisplacement(Const.LOCATION_SMALLEST_DISPLACEMENT);
      
    	mInProgress = false; 
    	
    	servicesAvailable = servicesConnected(); 
    	
    	//create new location client
    	mLocationClient = new LocationClient(this, this, this);
    }   

	private boolean servicesConnected() {

		// Check that Google Play services is available
		
		int resultCode =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return resultCode == ConnectionResult.SUCCESS; 
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
    	Log.d("BackgroundLocationService", "onStartCommand");
		
		// A connect starts only when the client is not connected and no request is marked in
		// progress, so repeated startService calls don't stack connects.
		if (servicesAvailable && (mLocationClient == null || !mLocationClient.isConnected()) && !mInProgress) {
			
			setUpLocationClientIfNeeded(); 
			
			if (!(mLocationClient.isConnected()) || !(mLocationClient.isConnecting() || mInProgress)) { 

				// Stays true while connecting and once connected; only onConnectionFailed,
				// onDisconnected and onDestroy reset it.
				mInProgress = true; 
				mLocationClient.connect();
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, which this method never reads.
		return START_STICKY; 
	}
	
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this, this, this); 
		}
	}	

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder; 
	}

	@Override 
	public void onDestroy() { 
		// Log the status
    	Log.d("BackgroundLocationService", "onDestroy"); 
		
		// Set the in progress flag to false
		
		mInProgress = false; 
		
		if (servicesAvailable && mLocationClient != null) { 
			mLocationClient.removeLocationUpdates(mLocationIntent); 
			
			//disconnect and destroy the current location client
			mLocationClient.disconnect();
			mLocationClient = null; 
		
		}
		super.onDestroy(); 
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.d("BackgroundLocationService", "onConnected");

		Intent intent = new Intent(this, LocationReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent left from an earlier connection
        // before making the new one, so only the new one is live.
        mLocationIntent = PendingIntent.getBroadcast(getApplicationContext(), 14872, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mLocationClient.requestLocationUpdates(mLocationRequest, mLocationIntent);
		
	}

	@Override
	public void onDisconnected() {
		Log.d("BackgroundLocationService", "onDisconnected"); 
		
		mInProgress = false; 
		// Dropping the client makes the next onStartCommand build a new one through
		// setUpLocationClientIfNeeded.
		mLocationClient = null; 

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("BackgroundLocationService", "onConnectionFailed"); 
		mInProgress = false; 
		if (result.hasResolution()) {
		}
		
	}

}

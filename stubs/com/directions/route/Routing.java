// Stand-in for the com.directions.route router: no directions web service is used; the route is the
// straight line between the two points given to execute() (not the real library).
package com.directions.route;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class Routing extends AsyncTask<LatLng, Void, Route> {

    public enum TravelMode {
        DRIVING
    }

    private final List<RoutingListener> listeners = new ArrayList<RoutingListener>();

    /**
     * The travel mode is ignored here; the library puts it into the directions request it sends.
     */
    public Routing(TravelMode mode) {
    }

    public void registerListener(RoutingListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onPreExecute() {
        for (RoutingListener listener : listeners) {
            listener.onRoutingStart();
        }
    }

    @Override
    protected Route doInBackground(LatLng... points) {
        if (points.length < 2 || points[0] == null || points[1] == null) {
            return null;
        }
        List<LatLng> line = new ArrayList<LatLng>();
        line.add(points[0]);
        line.add(points[1]);
        return new Route(line);
    }

    @Override
    protected void onPostExecute(Route route) {
        for (RoutingListener listener : listeners) {
            if (route == null) {
                listener.onRoutingFailure();
            } else {
                listener.onRoutingSuccess(new PolylineOptions().addAll(route.getPoints()), route);
            }
        }
    }
}

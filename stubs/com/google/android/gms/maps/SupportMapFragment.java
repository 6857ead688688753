// Stand-in for Google Play services maps: a support Fragment that holds one GoogleMap and shows a
// blank View in its place (not the real library).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    /** False plays a device without Google Play services: getMap() then answers null, as the library does. */
    public static boolean servicesAvailable = true;

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    public GoogleMap getMap() {
        if (!servicesAvailable) {
            return null;
        }
        if (map == null) {
            // The map is built on the first call, even before onCreateView, whereas the library
            // returns null until the fragment's view exists.
            map = new GoogleMap(getActivity());
        }
        return map;
    }

    @Override
    public void onDestroy() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
        super.onDestroy();
    }
}

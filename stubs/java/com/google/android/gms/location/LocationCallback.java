// Stand-in for com.google.android.gms.location.LocationCallback (fused location, needs Play services).
package com.google.android.gms.location;

public class LocationCallback {

    public LocationCallback() {
    }

    public void onLocationResult(LocationResult result) {
    }
}

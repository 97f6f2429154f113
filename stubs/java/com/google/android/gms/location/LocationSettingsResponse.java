// Stand-in for com.google.android.gms.location.LocationSettingsResponse (fused location, needs Play services).
package com.google.android.gms.location;

/** The answer of SettingsClient.checkLocationSettings when location is on; it carries nothing here. */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}

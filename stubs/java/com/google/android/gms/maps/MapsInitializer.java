// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps SDK, needs Play services).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Nothing to set up for the in-memory map: always ConnectionResult.SUCCESS (0). */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}

package com.cylanor.client.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.cylanor.client.utils.ConstMain;

/**
 * Registered by MainActivity for the system's PROVIDERS_CHANGED broadcast. It passes the change on
 * as the app broadcast ConstMain.BROADCAST.GPS_RECEIVER_CHANGED, sent like SocketManager sends its
 * broadcasts, which MainActivity's CustomReceiver answers by checking the location providers again.
 */
public class GPSLocationReceiver extends BroadcastReceiver {

    public GPSLocationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            context.sendBroadcast(new Intent(ConstMain.BROADCAST.GPS_RECEIVER_CHANGED));
        }
    }
}

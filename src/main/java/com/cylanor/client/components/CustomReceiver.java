package com.cylanor.client.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver for the app's own ConstMain.BROADCAST.* intents, which SocketManager and the other
 * senders send with Context.sendBroadcast. Screens register it in onStart and unregister it in
 * onStop; a repeated register or unregister is ignored instead of throwing.
 */
public abstract class CustomReceiver extends BroadcastReceiver {

    private boolean registered = false;

    /**
     * From Android 13 the receiver is registered as not exported: it still gets the app's own
     * broadcasts, and Android 14 requires the flag for non-system actions.
     */
    public void register(Context context, IntentFilter filter) {
        if (registered) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // already unregistered by the system, e.g. with a destroyed context
            e.printStackTrace();
        }
    }
}

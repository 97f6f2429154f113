package com.cylanor.client;

import android.app.Application;

import com.cylanor.client.activities.MainActivity;

import java.lang.ref.WeakReference;

/**
 * The application object (named in the manifest). MainActivity registers itself here when it is
 * created; the reference is weak so a destroyed activity is not kept alive.
 */
public class CoreApplication extends Application {

    private WeakReference<MainActivity> mainActivity = new WeakReference<>(null);

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = new WeakReference<>(mainActivity);
    }
}

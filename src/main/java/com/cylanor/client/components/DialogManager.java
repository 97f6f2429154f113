package com.cylanor.client.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cylanor.client.R;

/**
 * Holds the one progress dialog shown while the app waits for the server (car search, order,
 * card, history, rating, cancel, destination change, voucher). Both methods may be called from
 * any thread: the work is done on the main thread.
 */
public class DialogManager {

    private static ProgressFragmentDialog progressDialog;
    // the activity the dialog was shown over (Dialog.getContext() is a theme wrapper of it)
    private static Context progressContext;
    private static Handler mainHandler;

    /**
     * Shows the dialog over the given activity. An already showing dialog of the same activity is
     * kept; one of another activity is dismissed first. A context that is not a live Activity
     * shows nothing.
     */
    public static void showProgressFragmentDialog(final Context context) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing() && progressContext == context) {
                        return;
                    }
                    dismiss();
                }
                progressDialog = new ProgressFragmentDialog(context);
                progressContext = context;
                progressDialog.setProgressMessage(context.getString(R.string.please_wait));
                // Back closes it if the answer never comes; a tap beside it does not.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses the dialog if one is shown; otherwise does nothing.
     */
    public static void hideProgressDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the activity's window is already gone
                e.printStackTrace();
            }
            progressDialog = null;
            progressContext = null;
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}

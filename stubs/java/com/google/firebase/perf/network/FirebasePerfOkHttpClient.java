// Stand-in for com.google.firebase.perf.network.FirebasePerfOkHttpClient (Firebase Performance,
// whose metrics need Firebase's servers and libraries not used here): passes calls straight through.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    /** Same as call.enqueue(callback); nothing is measured. */
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}

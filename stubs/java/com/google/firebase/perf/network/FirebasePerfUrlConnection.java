// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (Firebase Performance,
// whose metrics need Firebase's servers and libraries not used here): passes connections straight through.
package com.google.firebase.perf.network;

import java.io.IOException;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection itself; nothing is measured. */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}

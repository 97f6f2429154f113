// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase instance id, needs Google's servers).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

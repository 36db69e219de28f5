// Stand-in for Firebase Instance ID (the device's push service can't be had here): the token issued for this
// install by FirebaseInstanceIdService, null until then.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}

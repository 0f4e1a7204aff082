// Stand-in for Firebase Instance ID, which is not served here: a plain stand-in with a fixed local token.
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final String LOCAL_TOKEN = "local-device-token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The same push token for every call. */
    public String getToken() {
        return LOCAL_TOKEN;
    }
}

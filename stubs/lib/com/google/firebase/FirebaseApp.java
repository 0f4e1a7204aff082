// Stand-in for Firebase, which is not served here: a plain stand-in with nothing to start.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}

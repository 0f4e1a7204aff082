// Stand-in for the Facebook SDK login, which is not served here: a plain stand-in that logs in a
// local test identity. The token comes from the system property "asked.facebook.token" (default
// "local-test-token") and the user id from "asked.facebook.userId" (default "1000001"); an empty
// token stands for a login that the user cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;

public class LoginManager {

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in at once, without a login screen. Like a real login returning, the result is posted to
     * the main thread, where it goes to the callback registered by then (if any).
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                String value = System.getProperty("asked.facebook.token", "local-test-token");
                if (value.isEmpty()) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(value,
                        System.getProperty("asked.facebook.userId", "1000001"),
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /** The latest registered callback receives the next login result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

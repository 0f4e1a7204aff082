// Stand-in for the Facebook SDK, which is not served here: a plain stand-in with nothing to start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    /** Reports at once that the SDK is ready. */
    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }
}

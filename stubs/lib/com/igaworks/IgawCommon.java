// Stand-in for the IGAWorks SDK, which is not served here: a plain stand-in whose calls do nothing.
package com.igaworks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public final class IgawCommon {

    private IgawCommon() {
    }

    public static void autoSessionTracking(Application application) {
    }

    public static void protectSessionTracking(Activity activity) {
    }

    public static void setUserId(Context context, String userId) {
    }
}

// Stand-in for the IGAWorks adpopcorn SDK, which is not served here: a plain stand-in that never grants a reward.
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;

public final class IgawAdpopcornExtension {

    private IgawAdpopcornExtension() {
    }

    /** The listener is never called, since no reward is ever earned. */
    public static void setClientRewardCallbackListener(Context context, IAPClientRewardCallbackListener listener) {
    }
}

// Stand-in for the Facebook SDK, which is not served here: a plain stand-in; login results do not
// come through activity results.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Always false: no activity result belongs to the stand-in login. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

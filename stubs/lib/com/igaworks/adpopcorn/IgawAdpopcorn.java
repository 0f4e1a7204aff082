// Stand-in for the IGAWorks adpopcorn SDK, which is not served here: a plain stand-in with no offer wall.
package com.igaworks.adpopcorn;

import android.content.Context;

public final class IgawAdpopcorn {

    private IgawAdpopcorn() {
    }

    /** There is no offer wall, so nothing opens. */
    public static void openOfferWall(Context context) {
    }
}

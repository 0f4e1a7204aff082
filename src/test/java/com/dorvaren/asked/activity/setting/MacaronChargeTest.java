/*
 * Follows the macaron charging screen opened from the main drawer, with the member's stars set on
 * the server row beforehand. Exchanging 250 stars gives 2 macarons and leaves 50. At 50 stars the
 * count shows 0 and the exchange button is disabled, which fits 100 stars per macaron. The two ad
 * buttons start nothing and change no stars. The buy button opens the shop page in a view intent
 * that carries the member's sign-in id.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.net.Uri;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The macaron charging station, from the main drawer against the stand-in server. */
public class MacaronChargeTest extends AppHarness {

    @Test
    public void starsAreExchangedAdsGrantNothingAndBuyingOpensTheShop() {
        MemberDTO me = signUp("charge");
        JsonObject row = server.store.table("member").get(me.getId());
        // The stars are set before the screen opens, so its first load already shows 250.
        row.addProperty("starPoint", 250);
        MainActivity main = openMain();
        tap(main.findViewById(R.id.chargeBtn));
        MacaronChargeActivity charge = follow(nextStarted(main));
        waitFor("the stars", () -> "250".equals(text(charge, R.id.myStarPoint)));
        assertEquals("2", text(charge, R.id.accumulateCount));
        assertTrue(charge.findViewById(R.id.changeBtn).isEnabled());

        tap(charge.findViewById(R.id.changeBtn));
        waitFor("the exchange", () -> "50".equals(text(charge, R.id.myStarPoint)));
        assertEquals("0", text(charge, R.id.accumulateCount));
        assertFalse(charge.findViewById(R.id.changeBtn).isEnabled());
        // The exchange reaches the server row and the locally held member alike.
        assertEquals(2L, (long) Store.lng(row, "point"));
        assertEquals(50L, (long) Store.lng(row, "starPoint"));
        assertEquals(2L, (long) me().getPoint());

        tap(charge.findViewById(R.id.adPopcornBtn));
        settle(700);
        tap(charge.findViewById(R.id.unityBtn));
        settle(1000);
        // Neither ad button starts an activity, and the star count is unchanged.
        assertNull(shadowOf(charge).getNextStartedActivity());
        assertEquals("50", text(charge, R.id.myStarPoint));
        assertEquals(50L, (long) Store.lng(row, "starPoint"));

        tap(charge.findViewById(R.id.macaronBuyBtn));
        Intent shop = nextStarted(charge);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        Uri page = shop.getData();
        // Clearing the query compares the page itself, and the sign-in id is checked on its own
        // below.
        assertEquals("https://shop.example/pay/makarong/buyList.php", page.buildUpon().clearQuery().build().toString());
        assertEquals(me.getSigninId(), page.getQueryParameter("signinId"));
    }
}

/*
 * Checks that a view's OnOneClickListener passes a first tap on to onClicked, drops a second tap
 * made 100 ms later on Robolectric's clock, and passes a later tap once the clock has moved
 * further on.
 */
package com.dorvaren.asked.common.listener;

import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OnOneClickListenerTest {

    @Test
    public void repeatedTapWithinIntervalIsDropped() {
        // One-element array, because the anonymous listener can only capture an effectively final
        // local but must still count.
        final int[] clicks = new int[1];
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                clicks[0]++;
            }
        });

        view.performClick();
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 100);
        view.performClick();
        assertEquals(1, clicks[0]);

        // The clock is moved a further 600 ms on, and this tap is expected to count, making 2.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 600);
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}

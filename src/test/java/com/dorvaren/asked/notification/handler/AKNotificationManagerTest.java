/*
 * Checks AKNotificationManager's static helpers under Robolectric: isNewNotification is true only
 * the first time an id is seen, and generateNotification posts under the given id on a channel
 * chosen by the category.
 */
package com.dorvaren.asked.notification.handler;

import android.app.Application;
import android.app.NotificationManager;

import com.dorvaren.asked.dto.common.type.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AKNotificationManagerTest {

    @Test
    public void repeatedNotificationIdIsNotNew() {
        // Id 4101 is new the first time and not the second, while a different id, 4102, is still
        // new.
        assertTrue(AKNotificationManager.isNewNotification(4101L));
        assertFalse(AKNotificationManager.isNewNotification(4101L));
        assertTrue(AKNotificationManager.isNewNotification(4102L));
    }

    @Test
    public void notificationIsPostedOnItsCategoryChannel() {
        Application context = RuntimeEnvironment.getApplication();
        AKNotificationManager.generateNotification(context, "question", 52L, Types.NOTIFICATION_CATEGORY_PQ);
        AKNotificationManager.generateNotification(context, "comment", 53L, Types.NOTIFICATION_CATEGORY_AC);

        NotificationManager manager = AKNotificationManager.getManager(context);
        ShadowNotificationManager shadow = shadowOf(manager);
        // Notifications are looked up by the ids 52 and 53 given above; category PQ lands on "ask"
        // and AC on "communityComment".
        assertEquals("ask", shadow.getNotification(52).getChannelId());
        assertEquals("communityComment", shadow.getNotification(53).getChannelId());
    }
}

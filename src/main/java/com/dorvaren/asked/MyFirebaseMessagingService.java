/*
 * Handles incoming push messages when the receivePush preference is on. It reads the text, id and
 * category from the data payload and flags question-related categories in the notification
 * preferences. A message is passed to AKNotificationManager to refresh alarms and post a
 * notification only when its id counts as new.
 */
package com.dorvaren.asked;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvaren.asked.common.util.AKPreferences;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.notification.handler.AKNotificationManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String EXTRA_MESSAGE = "msg";
    public static final String SETTING_RECEIVE_PUSH = "receivePush";
    private Context context;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        context = getApplicationContext();
        AKPreferences preferences = AKPreferences.getNotificationPreferences(context);
        // A missing setting counts as enabled; when it is false the whole message is dropped.
        boolean receivePush = preferences.getBoolean(SETTING_RECEIVE_PUSH, true); // 수신 여부
        if (receivePush) {
            String message = remoteMessage.getData().get(EXTRA_MESSAGE);
            String idString = remoteMessage.getData().get("notificationId");
            String notificationCategory = remoteMessage.getData().get("notificationCategory");

            // 질문과 관련된 푸시가 온 경우
            if ("PostQuestion".equals(notificationCategory) ||
                    "AskPoint".equals(notificationCategory) ||
                    "OpenPostQuestion".equals(notificationCategory) ||
                    "OpenAskPoint".equals(notificationCategory)) {
                // Only the four question categories above raise this flag; other categories leave
                // it as it was.
                preferences.putBoolean(true, "notificationQuestion", true);
            }
            // An absent or empty id stays 0; a non-numeric id makes parseLong throw
            // NumberFormatException.
            long notificationId = 0L;
            if (StringUtil.notEmpty(idString)) {
                notificationId = Long.parseLong(idString);
            }
            // 새로운 알림인 경우만 처리 한다.
            long finalNotificationId = notificationId;
            // isNewNotification filters repeats by id, so a repeated id neither rechecks alarms
            // nor posts again.
            if (AKNotificationManager.isNewNotification(finalNotificationId)) {
                AKNotificationManager.checkNewAlarm(context);
                AKNotificationManager.generateNotification(context, message, finalNotificationId, notificationCategory);
            }
        }
    }

}

package com.dorvaren.asked.notification.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.common.util.AKPreferences;
import com.dorvaren.asked.dto.common.type.Types;

import java.util.LinkedHashSet;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Local side of push notifications: one channel per kind of notification, de-duplication of
 * repeated ids, the unread count shown on the launcher badge, and the broadcasts that tell open
 * screens to re-check for new notifications.
 */
public class AKNotificationManager {

    private static final String CHANNEL_ASK                 = "ask";
    private static final String CHANNEL_ANSWER              = "answer";
    private static final String CHANNEL_NOTICE              = "notice";
    private static final String CHANNEL_COMMUNITY_ANSWER    = "communityAnswer";
    private static final String CHANNEL_COMMUNITY_COMMENT   = "communityComment";

    private static final String ACTION_CHECK_NEW    = "com.dorvaren.asked.notification.checkNew";
    private static final String ACTION_UPDATE_NEW   = "com.dorvaren.asked.notification.updateNew";
    private static final String ACTION_NOTIFICATION = "com.dorvaren.asked.notification";

    /** How many recent ids are remembered for de-duplication. */
    private static final int RECENT_ID_LIMIT = 100;

    private static final Set<Long> recentIds = new LinkedHashSet<>();

    /** New notifications since the last resetCount; shown on the launcher badge. */
    private static int count = 0;

    /**
     * Creates the five channels (Android O and later) and records that they exist.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        NotificationManager manager = getManager(context);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ASK, "질문 알림", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ANSWER, "답변 알림", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_NOTICE, "공지 알림", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_COMMUNITY_ANSWER, "커뮤니티 답변 알림", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_COMMUNITY_COMMENT, "커뮤니티 댓글 알림", NotificationManager.IMPORTANCE_HIGH));
        AKApplication.setCreateChannel(context, true);
    }

    /**
     * False for an id seen among the last RECENT_ID_LIMIT ones. An accepted id counts as one more
     * new notification. 0 (no id) is always new.
     */
    public static synchronized boolean isNewNotification(long notificationId) {
        if (notificationId != 0L) {
            if (recentIds.contains(notificationId)) {
                return false;
            }
            recentIds.add(notificationId);
            if (recentIds.size() > RECENT_ID_LIMIT) {
                recentIds.remove(recentIds.iterator().next());
            }
        }
        count++;
        return true;
    }

    /**
     * Asks open screens to re-check: checkNew makes the main screen ask the server, and updateNew
     * carries in "result" whether new notifications arrived since the last resetCount.
     */
    public static void checkNewAlarm(Context context) {
        Intent checkIntent = new Intent(ACTION_CHECK_NEW);
        checkIntent.addCategory(context.getPackageName());
        checkIntent.setPackage(context.getPackageName());
        context.sendBroadcast(checkIntent);

        Intent updateIntent = new Intent(ACTION_UPDATE_NEW);
        updateIntent.addCategory(context.getPackageName());
        updateIntent.setPackage(context.getPackageName());
        updateIntent.putExtra("result", getCount() > 0);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Shows the message as a system notification on its category's channel; tapping it opens
     * SplashActivity with the notification id. Below Android O the category's own setting must be
     * on. The launcher badge shows the current count.
     */
    public static void generateNotification(Context context, String message, long notificationId, String category) {
        String channelId = getChannelId(category);
        AKPreferences preferences = AKPreferences.getNotificationPreferences(context);
        // A new push lets the main screen show its new-alarm dot again.
        preferences.putBoolean(true, "newPush", true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!preferences.getBoolean(getSettingKey(channelId), true)) {
                return;
            }
        } else if (getManager(context).getNotificationChannel(channelId) == null) {
            createChannel(context);
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(ACTION_NOTIFICATION);
        intent.putExtra("notificationId", notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) notificationId, intent, flags);

        int badgeCount = getCount();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.push_small_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setNumber(badgeCount)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        getManager(context).notify((int) notificationId, builder.build());
        ShortcutBadger.applyCount(context, badgeCount);
    }

    public static synchronized void resetCount() {
        count = 0;
    }

    private static synchronized int getCount() {
        return count;
    }

    public static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The channel's importance; 0 (IMPORTANCE_NONE) when the user turned it off or it does not
     * exist.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static int getNotificationState(Context context, String channelId) {
        NotificationChannel channel = getManager(context).getNotificationChannel(channelId);
        return channel != null ? channel.getImportance() : NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Question-side categories go to ask, answer-side ones to answer, community answers and
     * comments to their own channels, everything else to notice.
     */
    private static String getChannelId(String category) {
        if (category == null) {
            return CHANNEL_NOTICE;
        }
        switch (category) {
            case Types.NOTIFICATION_CATEGORY_PQ:
            case Types.NOTIFICATION_CATEGORY_OQ:
            case Types.NOTIFICATION_CATEGORY_KP:
            case Types.NOTIFICATION_CATEGORY_OK:
            case Types.NOTIFICATION_CATEGORY_TV:
            case Types.NOTIFICATION_CATEGORY_SX:
            case Types.NOTIFICATION_CATEGORY_TR:
            case Types.NOTIFICATION_CATEGORY_OC:
            case Types.NOTIFICATION_CATEGORY_TM:
                return CHANNEL_ASK;
            case Types.NOTIFICATION_CATEGORY_PA:
            case Types.NOTIFICATION_CATEGORY_PU:
            case Types.NOTIFICATION_CATEGORY_WP:
            case Types.NOTIFICATION_CATEGORY_SK:
            case Types.NOTIFICATION_CATEGORY_SW:
                return CHANNEL_ANSWER;
            case Types.NOTIFICATION_CATEGORY_QP:
            case Types.NOTIFICATION_CATEGORY_PP:
                return CHANNEL_COMMUNITY_ANSWER;
            case Types.NOTIFICATION_CATEGORY_AC:
            case Types.NOTIFICATION_CATEGORY_PC:
                return CHANNEL_COMMUNITY_COMMENT;
            default:
                return CHANNEL_NOTICE;
        }
    }

    /**
     * The notification preference key of a channel, as the settings screen stores it.
     */
    private static String getSettingKey(String channelId) {
        switch (channelId) {
            case CHANNEL_ASK:
                return "notificationSettingAsk";
            case CHANNEL_ANSWER:
                return "notificationSettingAnswer";
            case CHANNEL_COMMUNITY_ANSWER:
                return "notificationSettingQnaAnswer";
            case CHANNEL_COMMUNITY_COMMENT:
                return "notificationSettingQnaComment";
            default:
                return "notificationSettingNotice";
        }
    }
}

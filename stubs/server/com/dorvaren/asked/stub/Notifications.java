package com.dorvaren.asked.stub;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Notification history endpoints of the stand-in server, and the notifications that events create. */
final class Notifications {

    static final String TABLE = "notification";
    /** Pushes waiting for delivery: {memberId, deviceToken, data: {msg, notificationId, notificationCategory}}. */
    static final String PUSH = "push";
    /** Admin pushes (notices, often-asked entries, profiles) by hbdnId: {contentsId}; nothing creates them here. */
    private static final String HYBRID = "hybridNotification";
    private static final String PATH = "/asking/rest/notification/";

    /** NOTIFICATION_STATE of a row: 100 unread (shown tinted), 200 read. */
    private static final long UNREAD = 100;
    private static final long READ = 200;

    /** The push category of each contents type, as Types pairs NOTIFICATION_CATEGORY and NOTIFICATION_CONTENT. */
    private static final Map<Long, String> CATEGORY = new HashMap<>();

    static {
        String[] names = {"PostQuestion", "OpenPostQuestion", "PostAnswer", "Notice", "PostUpdate", "NotReadNotice",
                "QuestionPost", "QuestionPrivatePost", "AnswerComment", "AnswerPrivateComment", "PostNotice",
                "AdminIndividual", "AskPoint", "AnswerPoint", "SneekAskPoint", "SneekAnswerPoint", "RefundApply",
                "RefundComplete", "TwelveAnswer", "SixAnswer", "ThirdAnswer", "OnceAnswer", "ThirtyMinuteAnswer",
                "OpenAskPoint"};
        long[] codes = {100, 101, 200, 300, 400, 500, 600, 601, 700, 701, 1000,
                2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012};
        for (int i = 0; i < codes.length; i++) {
            CATEGORY.put(codes[i], names[i]);
        }
    }

    private Notifications() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        Store.Table table = store.table(TABLE);
        server.on(PATH + "searchNotificationHistoryListV2", r -> {
            Long me = Store.lng(Members.self(r, "notification.receiver.id"), "id");
            return r.newestPage(table.where(n -> me.equals(Posts.ref(n, "receiver"))), n -> view(store, n, me));
        });
        server.on(PATH + "readV2", r -> {
            JsonObject row = mine(table, r);
            row.addProperty("statusType", READ);
            return view(store, row, Store.lng(r.me(), "id"));
        });
        server.on(PATH + "remove", r -> {
            table.remove(Store.lng(mine(table, r), "id"));
            return true;
        });
        server.on(PATH + "checkReadNotification", r -> {
            Long me = Store.lng(Members.self(r, "memberId"), "id");
            return table.first(n -> me.equals(Posts.ref(n, "receiver")) && Store.is(n, "statusType", UNREAD)) != null;
        });
        server.on(PATH + "readHybridNotification", r -> {
            JsonObject hybrid = store.table(HYBRID).get(r.lng("hbdnId"));
            return hybrid == null ? null : Store.lng(hybrid, "contentsId");
        });
    }

    /** The caller's notification that notificationId names. */
    private static JsonObject mine(Store.Table table, Request request) {
        JsonObject row = table.get(request.lng("notificationId"));
        if (row == null || !Store.lng(request.me(), "id").equals(Posts.ref(row, "receiver"))) {
            throw new ApiException("삭제된 알림이에요.", 404, 404);
        }
        return row;
    }

    /** The row as NotificationDTO: receiver and sender as the viewer sees them now. */
    private static JsonObject view(Store store, JsonObject row, Long viewerId) {
        JsonObject view = row.deepCopy();
        view.add("receiver", Posts.member(store, Posts.ref(row, "receiver"), viewerId));
        Long sender = Posts.ref(row, "registrant");
        if (sender != null) {
            view.add("registrant", Posts.member(store, sender, viewerId));
        }
        return view;
    }

    /**
     * Records a notification for targetMemberId about an event (fields: the NotificationDTO
     * fields that the event gives, e.g. type, category, contentId, the sender) and queues its
     * push for the member's device. Returns the stored notification.
     * Fields read: contentsType, contentsId, notificationMessage, registrant (the sender: a member
     * id or {id}), and optionally decreaseTime / remainderTime / progressEnd; the push category is
     * "notificationCategory" when given, else the one Types pairs with contentsType.
     */
    static JsonObject create(Store store, Long targetMemberId, JsonObject fields) {
        JsonObject row = fields.deepCopy();
        String category = Store.str(row, "notificationCategory");
        row.remove("notificationCategory");
        if (category == null) {
            Long type = Store.lng(row, "contentsType");
            category = type == null ? null : CATEGORY.get(type);
        }
        row.add("receiver", Posts.ref(targetMemberId));
        row.addProperty("statusType", UNREAD);
        row.addProperty("registrationDate", System.currentTimeMillis());
        store.table(TABLE).insert(row);

        JsonObject member = store.table(Members.TABLE).get(targetMemberId);
        JsonObject data = new JsonObject();
        data.addProperty("msg", Store.str(row, "notificationMessage"));
        data.addProperty("notificationId", String.valueOf(Store.lng(row, "id")));
        data.addProperty("notificationCategory", category == null ? "NoCount" : category);
        JsonObject push = new JsonObject();
        push.addProperty("memberId", targetMemberId);
        push.addProperty("deviceToken", member == null ? null : Store.str(member, "deviceToken"));
        push.add("data", data);
        store.table(PUSH).insert(push);
        return row;
    }
}

/*
 * Serves follow, bulk follow, unfollow and followings-list calls over the "follow" table, each
 * acting for the caller that Members.self checks. A follow of a missing, withdrawn or own id is
 * refused singly and skipped in bulk; follow() checks and inserts under the table's lock, so it
 * never adds a pair already stored.
 */
package com.dorvaren.asked.stub;

import com.google.gson.JsonObject;

/** Friends endpoints of the stand-in server: "follow" rows {memberId, friendId, registerDate}, memberId follows friendId. */
final class Friends {

    static final String TABLE = "follow";
    private static final String PATH = "/asking/rest/friend/";

    private Friends() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on(PATH + "register", r -> {
            Long me = Store.lng(Members.self(r, "memberId"), "id");
            if (!followable(store, me, r.lng("friendId"))) {
                throw new ApiException("팔로우할 수 없는 회원이에요.", 400);
            }
            follow(store, me, r.lng("friendId"));
            return true;
        });
        server.on(PATH + "allRegister", r -> {
            Long me = Store.lng(Members.self(r, "memberId"), "id");
            for (Long friendId : r.lngs("friendIds")) {
                if (followable(store, me, friendId)) {
                    follow(store, me, friendId);
                }
            }
            return true;
        });
        server.on(PATH + "remove", r -> {
            Long me = Store.lng(Members.self(r, "memberId"), "id");
            Long friendId = r.lng("friendId");
            store.table(TABLE).removeWhere(f -> Store.is(f, "memberId", me) && Store.is(f, "friendId", friendId));
            return true;
        });
        server.on(PATH + "searchFriendList/v2", r -> {
            // The members that memberId follows, the latest followed first, seen by the caller.
            Long memberId = r.lng("memberId");
            Long viewer = Store.lng(r.me(), "id");
            return r.newestPage(store.table(TABLE).where(f -> Store.is(f, "memberId", memberId)), follow -> {
                JsonObject relation = new JsonObject();
                relation.addProperty("id", Store.lng(follow, "id"));
                relation.add("friend", Members.view(store, store.table(Members.TABLE).get(Store.lng(follow, "friendId")), viewer));
                return relation;
            });
        });
    }

    static boolean follows(Store store, Long memberId, Long friendId) {
        return store.table(TABLE).first(f -> Store.is(f, "memberId", memberId) && Store.is(f, "friendId", friendId)) != null;
    }

    /** Another member that has signed up and not withdrawn. */
    private static boolean followable(Store store, Long memberId, Long friendId) {
        JsonObject friend = store.table(Members.TABLE).get(friendId);
        return friend != null && !friendId.equals(memberId) && Members.active(friend);
    }

    /** memberId follows friendId, once. */
    private static void follow(Store store, Long memberId, Long friendId) {
        Store.Table follows = store.table(TABLE);
        synchronized (follows) {
            if (!follows(store, memberId, friendId)) {
                JsonObject follow = new JsonObject();
                follow.addProperty("memberId", memberId);
                follow.addProperty("friendId", friendId);
                follow.addProperty("registerDate", System.currentTimeMillis());
                follows.insert(follow);
            }
        }
    }
}

package com.dorvaren.asked.stub;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/** Points (macarons): balances, histories and the paid-question setting of the stand-in server. */
final class Payments {

    static final String HISTORY = "pointHistory";
    private static final String PATH = "/asking/rest/payment/";
    /** registOrModifyPaymentQuestionSett type: 100 paid questions, 200 free. */
    private static final int PAID = 100;
    private static final long MIN_POINT = 2, MAX_POINT = 1000;

    private Payments() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on(PATH + "registOrModifyPaymentQuestionSett", r -> {
            JsonObject me = Members.self(r, "memberId");
            long minPoint = r.lng("minPoint", MIN_POINT);
            if (minPoint < MIN_POINT || minPoint > MAX_POINT) {
                throw new ApiException("마카롱은 " + MIN_POINT + "~" + MAX_POINT + "개로 정해 주세요.", 400);
            }
            me.addProperty("paidType", r.integer("type") != null && r.integer("type") == PAID);
            me.addProperty("minPoint", minPoint);
            return true;
        });
        server.on(PATH + "searchPointAccumulateListV3", r -> history(store, r, false));
        server.on(PATH + "searchPointUseList", r -> history(store, r, true));
    }

    /** One page of the caller's gains or uses, newest first, each with its post as {id, answerRegistrant}. */
    private static List<JsonObject> history(Store store, Request request, boolean use) {
        Long me = Store.lng(Members.self(request, "memberId"), "id");
        List<JsonObject> rows = store.table(HISTORY).where(h -> Store.is(h, "memberId", me) && Store.bool(h, "use") == use);
        Collections.reverse(rows);
        List<JsonObject> page = request.page(rows, "baseDate", "registrationDate");
        for (int i = 0; i < page.size(); i++) {
            JsonObject view = page.get(i).deepCopy();
            JsonObject post = store.table(Posts.TABLE).get(Store.lng(view, "post"));
            view.remove("post");
            if (post != null) {
                JsonObject postView = Posts.ref(Store.lng(post, "id"));
                postView.add("answerRegistrant", Posts.member(store, Posts.ref(post, "answerRegistrant"), me));
                view.add("post", postView);
            }
            page.set(i, view);
        }
        return page;
    }

    /**
     * Moves delta points on memberId's balance (negative: a use) and writes the history row that
     * searchPointAccumulateList / searchPointUseList read. A use beyond the balance is refused
     * with an ApiException and changes nothing.
     * The row: {memberId, type (MACARON_TYPE), point (the amount, always positive), use (true for
     * a use), title (content), post (postId, expanded when listed), registrationDate}.
     */
    static void move(Store store, Long memberId, long delta, int type, Long postId, String content) {
        JsonObject member = store.table(Members.TABLE).require(memberId, "Member");
        synchronized (member) {
            long balance = Store.lng(member, "point") == null ? 0 : Store.lng(member, "point");
            if (balance + delta < 0) {
                throw new ApiException("보유 마카롱이 부족해요.", 400);
            }
            member.addProperty("point", balance + delta);
        }
        JsonObject row = new JsonObject();
        row.addProperty("memberId", memberId);
        row.addProperty("type", type);
        row.addProperty("point", Math.abs(delta));
        row.addProperty("use", delta < 0);
        row.addProperty("title", content);
        row.addProperty("post", postId);
        row.addProperty("registrationDate", System.currentTimeMillis());
        store.table(HISTORY).insert(row);
    }
}

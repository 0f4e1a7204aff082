package com.dorvaren.asked.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Ask posts of the stand-in server: a question to one member (or to oneself, from my feed's ask
 * button) and its answer ("post" rows with PostDTO fields, asker and answerer kept as {"id"}
 * references), with likes, scraps, sneak peeks, reports, blocks and the images of posts and
 * community posts.
 * <p>
 * Macarons: a paid question (type 200/400) takes its points from the asker when it is sent; the
 * answerer receives them by answering within 24 hours (the countdown the question screens show).
 * A later answer, a refusal, a deletion or a report earns nobody anything, and nothing is refunded:
 * the history screens have no refund type. A sneak peek costs the reader 2 points once per post;
 * the asker and the answerer receive 1 each (history types 107 and 108, notified as 2003 and 2004).
 */
final class Posts {

    static final String TABLE = "post";
    static final String IMAGE = "image";
    static final String REPORT = "report";
    private static final String SCRAP = "scrap";
    private static final String RATING = "rating";
    private static final String BLOCK = "block";
    private static final String SNEAK = "sneakPeek";

    static final int NEW = 100, ANSWERED = 200, DELETED = 300, REFUSED = 400, REPORTED = 600;
    private static final long ANSWER_TIME = 24L * 60 * 60 * 1000;
    private static final long SNEAK_PEEK_COST = 2;

    private Posts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("/asking/rest/post/insertPaidAskPostV2", r -> ask(store, r));
        server.on("/asking/rest/post/insertPaidAnswerPost", r -> answer(store, r));
        server.on("/asking/rest/post/updateAnswerPostV5", r -> updateAnswer(store, r));
        server.on("/asking/rest/post/deleteAnswerPostV3", r -> deleteAnswer(store, r));
        server.on("/asking/rest/post/negativePost", r -> setStatus(store, r, REFUSED));
        server.on("/asking/rest/post/deletePostV2", r -> setStatus(store, r, DELETED));
        server.on("/asking/rest/post/readPostSneakV3", r -> read(store, r));
        server.on("/asking/rest/post/registerRating", r -> rate(store, r));
        server.on("/asking/rest/post/registScrapPost", r -> scrap(store, r));
        server.on("/asking/rest/reportPost/reportPostRegisterV2", r -> reportPost(store, r, false));
        server.on("/asking/rest/reportPost/reportPostRegisterAndBlock", r -> reportPost(store, r, true));
        server.on("/asking/rest/post/searchNewAskListV5", r -> asks(store, r, NEW));
        server.on("/asking/rest/post/searchNegativeAskListV5", r -> asks(store, r, REFUSED));
        server.on("/asking/rest/post/searchAskCompleteListV6", r -> completed(store, r));
        server.on("/asking/rest/post/searchPostListV6", r -> feed(store, r));
        server.on("/asking/rest/post/searchScrapPostList/V2", r -> scraps(store, r));
        server.on("/asking/rest/aws/image/uploadPostAskImage", r -> storeImages(server, r, "ask", mine(store, r, "registrant")));
        server.on("/asking/rest/aws/image/uploadPostAnswerImage",
                r -> storeImages(server, r, "answer", mine(store, r, "answerRegistrant")));
        server.on("/asking/rest/aws/image/removeImageById", r -> removeImage(store, r));
    }

    // ---- questions and answers ----

    private static Object ask(Store store, Request r) {
        Long me = r.myId();
        JsonObject answerer = store.table(Members.TABLE).require(Long.valueOf(r.need("answerRegistrant.id")), "Member");
        Long answererId = Store.lng(answerer, "id");
        int type = Integer.parseInt(r.need("type"));
        long point = r.lng("point", 0);
        boolean open = type == 300 || type == 400, paid = type == 200 || type == 400;
        if (type % 100 != 0 || type < 100 || type > 400 || paid != point > 0) {
            throw new ApiException("보낼 수 없는 질문이에요.", 400);
        }
        if (!Members.active(answerer) || isBlocked(store, answererId, me)) {
            throw new ApiException("이 회원에게는 질문할 수 없어요.", 400);
        }
        if (!open && Store.bool(answerer, "anonymity")) {
            throw new ApiException("이 회원은 공개 질문만 받아요.", 400);
        }
        if (paid) {
            long min = Math.max(2, nz(Store.lng(answerer, "minPoint")));
            if (!Store.bool(answerer, "paidType")) {
                throw new ApiException("이 회원은 마카롱 질문을 받지 않아요.", 400);
            }
            if (point < min) {
                throw new ApiException("이 회원은 마카롱 " + min + "개 이상 걸린 질문을 받아요.", 400);
            }
        }
        JsonObject post = new JsonObject();
        post.add("registrant", ref(me));
        post.add("answerRegistrant", ref(answererId));
        post.addProperty("ask", r.need("ask"));
        post.addProperty("askDate", System.currentTimeMillis());
        post.addProperty("type", type);
        post.addProperty("statusType", NEW);
        post.addProperty("point", point);
        store.table(TABLE).insert(post);
        Long id = Store.lng(post, "id");
        if (paid) {
            try {
                Payments.move(store, me, -point, 105, id, "마카롱 질문");
            } catch (RuntimeException e) {
                store.table(TABLE).remove(id);
                throw e;
            }
        }
        int code = paid ? (open ? 2012 : 2001) : (open ? 101 : 100);
        notify(store, answererId, code, id, open ? me : null, r.str("ask"));
        return view(store, post, me);
    }

    private static Object answer(Store store, Request r) {
        Long me = r.myId();
        JsonObject post = answerable(store, r.lng("id"), me);
        int status = status(post);
        if (status != NEW && status != REFUSED) {
            throw new ApiException("지금은 답변할 수 없는 질문이에요.", 400);
        }
        boolean inTime = decreaseTime(post) > 0;
        post.addProperty("answer", r.need("answer"));
        post.addProperty("answerDate", System.currentTimeMillis());
        post.addProperty("statusType", ANSWERED);
        long point = nz(Store.lng(post, "point"));
        Long id = Store.lng(post, "id");
        if (point > 0 && inTime) {
            Payments.move(store, me, point, 104, id, "마카롱 질문 답변");
        }
        notify(store, ref(post, "registrant"), point > 0 ? 2002 : 200, id, me, r.str("answer"));
        return view(store, post, me);
    }

    private static Object updateAnswer(Store store, Request r) {
        Long me = r.myId();
        JsonObject post = answered(store, r.lng("id"), me, "수정");
        post.addProperty("answer", r.need("answer"));
        notify(store, ref(post, "registrant"), 400, Store.lng(post, "id"), me, r.str("answer"));
        return view(store, post, me);
    }

    /** The answer goes and the question is back among the answerer's new questions. */
    private static Object deleteAnswer(Store store, Request r) {
        Long me = r.myId();
        JsonObject post = answered(store, r.lng("postId"), me, "삭제");
        Long id = Store.lng(post, "id");
        post.remove("answer");
        post.remove("answerDate");
        post.addProperty("statusType", NEW);
        store.table(IMAGE).removeWhere(i -> "answer".equals(Store.str(i, "target")) && Store.is(i, "targetId", id));
        store.table(RATING).removeWhere(row -> Store.is(row, "postId", id));
        store.table(SCRAP).removeWhere(row -> Store.is(row, "postId", id));
        return true;
    }

    /** Refusing (negativePost) or deleting (deletePost) a question not answered yet. */
    private static Object setStatus(Store store, Request r, int status) {
        JsonObject post = answerable(store, r.lng("postId"), r.myId());
        int current = status(post);
        if (current != NEW && current != REFUSED) {
            throw new ApiException("지금은 바꿀 수 없는 질문이에요.", 400);
        }
        post.addProperty("statusType", status);
        return true;
    }

    /** Reading an answered macaron post of others is a sneak peek, charged once. */
    private static Object read(Store store, Request r) {
        Long me = r.myId();
        JsonObject post = store.table(TABLE).require(r.lng("postId"), "Post");
        Long id = Store.lng(post, "id"), asker = ref(post, "registrant"), answerer = ref(post, "answerRegistrant");
        if (status(post) == ANSWERED && nz(Store.lng(post, "point")) > 0 && !me.equals(asker) && !me.equals(answerer)
                && !has(store, SNEAK, "postId", id, me)) {
            Payments.move(store, me, -SNEAK_PEEK_COST, 106, id, "답변 엿보기");
            store.table(SNEAK).insert(link("postId", id, me));
            Payments.move(store, asker, SNEAK_PEEK_COST / 2, 107, id, "내 질문의 답변 엿보기");
            Payments.move(store, answerer, SNEAK_PEEK_COST / 2, 108, id, "내 답변 엿보기");
            notify(store, asker, 2003, id, null, "누군가 내 질문의 답변을 엿봤어요.");
            notify(store, answerer, 2004, id, null, "누군가 내 답변을 엿봤어요.");
        }
        return view(store, post, me);
    }

    private static Object rate(Store store, Request r) {
        Long me = r.myId();
        JsonObject post = store.table(TABLE).require(r.lng("postId"), "Post");
        Long id = Store.lng(post, "id");
        if (status(post) != ANSWERED) {
            throw new ApiException("삭제되었거나 없는 답변이에요.", 400);
        }
        if (store.table(RATING).removeWhere(row -> Store.is(row, "postId", id) && Store.is(row, "memberId", me)) == 0) {
            store.table(RATING).insert(link("postId", id, me));
        }
        return true;
    }

    /** Toggles the scrap: the answer carries the post when it is scrapped now, none when unscrapped. */
    private static Object scrap(Store store, Request r) {
        Long me = r.myId();
        JsonObject post = store.table(TABLE).require(r.lng("postId"), "Post");
        Long id = Store.lng(post, "id");
        JsonObject old = store.table(SCRAP).first(row -> Store.is(row, "postId", id) && Store.is(row, "memberId", me));
        if (old != null) {
            store.table(SCRAP).remove(Store.lng(old, "id"));
            JsonObject gone = new JsonObject();
            gone.addProperty("id", Store.lng(old, "id"));
            gone.addProperty("registrationDate", Store.lng(old, "registrationDate"));
            gone.addProperty("removeDate", System.currentTimeMillis());
            return gone;
        }
        if (status(post) != ANSWERED) {
            throw new ApiException("삭제되었거나 없는 답변이에요.", 400);
        }
        return scrapView(store, store.table(SCRAP).insert(link("postId", id, me)), me);
    }

    /** A report of the answerer takes the question out of play; anybody's report hides it from them. */
    private static Object reportPost(Store store, Request r, boolean block) {
        Long me = r.myId();
        JsonObject post = store.table(TABLE).require(r.lng("postId"), "Post");
        Long asker = ref(post, "registrant");
        JsonObject report = report(store, "post", Store.lng(post, "id"), me, r.integer("type"));
        if (me.equals(ref(post, "answerRegistrant")) && (status(post) == NEW || status(post) == REFUSED)) {
            post.addProperty("statusType", REPORTED);
        }
        if (block && !me.equals(asker) && !isBlocked(store, me, asker)) {
            store.table(BLOCK).insert(link("blockId", asker, me));
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", Store.lng(report, "id"));
        result.add("registrant", member(store, me, me));
        result.add("post", view(store, post, me));
        return result;
    }

    // ---- lists ----

    /** New (or refused) questions to me, newest first; baseId is the number of rows the app holds. */
    private static Object asks(Store store, Request r, int status) {
        Long me = r.myId();
        List<JsonObject> rows = store.table(TABLE).where(p -> Store.is(p, "statusType", (long) status)
                && me.equals(ref(p, "answerRegistrant")) && !isBlocked(store, me, ref(p, "registrant")));
        Collections.reverse(rows);
        return views(store, offsetPage(r, rows), me);
    }

    /** A member's answered posts (profile or my feed), last answered first; baseId is an offset. */
    private static Object completed(Store store, Request r) {
        Long me = r.myId();
        Long member = r.has("post.answerRegistrant.id") ? r.lng("post.answerRegistrant.id") : me;
        List<JsonObject> rows = answeredFor(store, me, p -> member.equals(ref(p, "answerRegistrant")));
        return views(store, offsetPage(r, rows), me);
    }

    /**
     * News feed: answers of the members I follow, mine and those to my questions, paged by the
     * last answerDate held.
     */
    private static Object feed(Store store, Request r) {
        Long me = r.myId();
        List<JsonObject> rows = answeredFor(store, me, p -> {
            Long answerer = ref(p, "answerRegistrant");
            return me.equals(answerer) || me.equals(ref(p, "registrant")) || Friends.follows(store, me, answerer);
        });
        JsonObject result = new JsonObject();
        result.add("postDTOList", views(store, r.page(rows, "baseDate", "answerDate"), me));
        result.addProperty("exposure", false);
        JsonArray recommends = new JsonArray();
        if (!r.has("baseDate")) {
            List<JsonObject> members = store.table(Members.TABLE).where(m -> Members.active(m) && !Store.is(m, "id", me)
                    && !Store.bool(m, "recommendOff") && !Friends.follows(store, me, Store.lng(m, "id")));
            members.sort(Comparator.comparingInt((JsonObject m) -> -followers(store, Store.lng(m, "id"))));
            for (JsonObject m : members.subList(0, Math.min(10, members.size()))) {
                recommends.add(Members.view(store, m, me));
            }
        }
        result.add("recommendHideMemberList", recommends);
        return result;
    }

    private static Object scraps(Store store, Request r) {
        Long me = r.myId();
        return r.newestPage(store.table(SCRAP).where(s -> {
            JsonObject post = store.table(TABLE).get(Store.lng(s, "postId"));
            return Store.is(s, "memberId", me) && post != null && status(post) == ANSWERED
                    && !reported(store, "post", Store.lng(post, "id"), me);
        }), row -> scrapView(store, row, me));
    }

    // ---- images ----

    /** The id of the call's postId when the post's given member field is the caller. */
    private static Long mine(Store store, Request r, String field) {
        JsonObject post = store.table(TABLE).require(r.lng("postId"), "Post");
        if (!r.myId().equals(ref(post, field))) {
            throw forbidden();
        }
        return Store.lng(post, "id");
    }

    /** Keeps the call's uploads as images of target/targetId and answers them as ImageDTOs. */
    static List<JsonObject> storeImages(StubServer server, Request r, String target, Long targetId) {
        List<JsonObject> images = new ArrayList<>();
        for (Request.Part part : r.parts()) {
            JsonObject image = new JsonObject();
            image.addProperty("imageURL", server.storeMedia(target, part));
            image.addProperty("target", target);
            image.addProperty("targetId", targetId);
            images.add(server.store.table(IMAGE).insert(image));
        }
        return images;
    }

    static JsonArray images(Store store, String target, Long targetId) {
        JsonArray images = new JsonArray();
        store.table(IMAGE).where(i -> target.equals(Store.str(i, "target")) && Store.is(i, "targetId", targetId)).forEach(images::add);
        return images;
    }

    private static Object removeImage(Store store, Request r) {
        JsonObject image = store.table(IMAGE).require(r.lng("imageId"), "Image");
        String target = Store.str(image, "target");
        JsonObject post = store.table(TABLE).get(Store.lng(image, "targetId"));
        String owner = "ask".equals(target) ? "registrant" : "answerRegistrant";
        if (post == null || !"ask".equals(target) && !"answer".equals(target) || !r.myId().equals(ref(post, owner))) {
            throw forbidden();
        }
        store.table(IMAGE).remove(Store.lng(image, "id"));
        return true;
    }

    // ---- views and shared helpers ----

    /**
     * The post as PostDTO for the viewer: members as MemberDTO (an anonymous asker only as its id,
     * which the app needs to tell its own questions), counts, the viewer's flags, images and the
     * time left to answer a macaron question.
     */
    static JsonObject view(Store store, JsonObject post, Long viewerId) {
        JsonObject view = post.deepCopy();
        Long id = Store.lng(post, "id"), asker = ref(post, "registrant");
        long type = nz(Store.lng(post, "type"));
        boolean named = type == 300 || type == 400 || asker.equals(viewerId);
        view.add("registrant", named ? member(store, asker, viewerId) : ref(asker));
        view.add("answerRegistrant", member(store, ref(post, "answerRegistrant"), viewerId));
        view.addProperty("decreaseTime", decreaseTime(post));
        view.addProperty("ratingCount", store.table(RATING).count(row -> Store.is(row, "postId", id)));
        view.addProperty("checkRating", has(store, RATING, "postId", id, viewerId));
        view.addProperty("checkScrap", has(store, SCRAP, "postId", id, viewerId));
        view.addProperty("checkSneakPeek", has(store, SNEAK, "postId", id, viewerId));
        view.add("askImageDTOList", images(store, "ask", id));
        view.add("answerImageDTOList", images(store, "answer", id));
        return view;
    }

    /** Milliseconds left to answer a macaron question for its points; 0 otherwise. */
    static long decreaseTime(JsonObject post) {
        long type = nz(Store.lng(post, "type"));
        int status = status(post);
        if (type != 200 && type != 400 || status != NEW && status != REFUSED) {
            return 0;
        }
        return Math.max(0, nz(Store.lng(post, "askDate")) + ANSWER_TIME - System.currentTimeMillis());
    }

    /** How many questions to the member are in a status (100 new, 200 answered, 400 refused). */
    static int countAsks(Store store, Long memberId, int status) {
        return store.table(TABLE).count(p -> Store.is(p, "statusType", (long) status)
                && memberId.equals(ref(p, "answerRegistrant")) && !isBlocked(store, memberId, ref(p, "registrant")));
    }

    /** The member as MemberDTO for the viewer; a member no longer stored reads as withdrawn. */
    static JsonObject member(Store store, Long id, Long viewerId) {
        JsonObject row = store.table(Members.TABLE).get(id);
        if (row == null) {
            JsonObject gone = ref(id);
            gone.addProperty("notView", "1");
            return gone;
        }
        return Members.view(store, row, viewerId);
    }

    static JsonObject ref(Long id) {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", id);
        return ref;
    }

    /** The id of a {"id"} reference field. */
    static Long ref(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value != null && value.isJsonObject() ? Store.lng(value.getAsJsonObject(), "id") : null;
    }

    /** A row linking a member to a target: {field: targetId, memberId, registrationDate}. */
    static JsonObject link(String field, Long targetId, Long memberId) {
        JsonObject row = new JsonObject();
        row.addProperty(field, targetId);
        row.addProperty("memberId", memberId);
        row.addProperty("registrationDate", System.currentTimeMillis());
        return row;
    }

    static boolean has(Store store, String table, String field, Long targetId, Long memberId) {
        return store.table(table).first(row -> Store.is(row, field, targetId) && Store.is(row, "memberId", memberId)) != null;
    }

    /** Records a report ("report" rows: target post/question/answer/comment, targetId, memberId, type). */
    static JsonObject report(Store store, String target, Long targetId, Long memberId, Integer type) {
        JsonObject report = link("targetId", targetId, memberId);
        report.addProperty("target", target);
        report.addProperty("type", type);
        return store.table(REPORT).insert(report);
    }

    /** Whether the member reported the target, which is then no longer listed for them. */
    static boolean reported(Store store, String target, Long targetId, Long memberId) {
        return store.table(REPORT).first(row -> target.equals(Store.str(row, "target"))
                && Store.is(row, "targetId", targetId) && Store.is(row, "memberId", memberId)) != null;
    }

    /** One page at the offset the app sends as baseId (the number of rows it already holds). */
    static List<JsonObject> offsetPage(Request r, List<JsonObject> ordered) {
        int from = (int) Math.min(ordered.size(), Math.max(0, r.lng("baseId", 0)));
        return new ArrayList<>(ordered.subList(from, (int) Math.min(ordered.size(), from + r.lng("pageSize", 20))));
    }

    private static JsonArray views(Store store, List<JsonObject> posts, Long viewerId) {
        JsonArray views = new JsonArray();
        for (JsonObject post : posts) {
            views.add(view(store, post, viewerId));
        }
        return views;
    }

    private static JsonObject scrapView(Store store, JsonObject scrap, Long viewerId) {
        JsonObject view = new JsonObject();
        view.addProperty("id", Store.lng(scrap, "id"));
        view.add("registrant", member(store, Store.lng(scrap, "memberId"), viewerId));
        view.add("post", view(store, store.table(TABLE).get(Store.lng(scrap, "postId")), viewerId));
        view.addProperty("registrationDate", Store.lng(scrap, "registrationDate"));
        return view;
    }

    /** Answered posts matching the filter that the viewer hasn't reported, last answered first. */
    private static List<JsonObject> answeredFor(Store store, Long viewerId, Predicate<JsonObject> filter) {
        List<JsonObject> rows = store.table(TABLE).where(p -> status(p) == ANSWERED && filter.test(p)
                && !reported(store, "post", Store.lng(p, "id"), viewerId));
        rows.sort(Comparator.comparingLong((JsonObject p) -> -nz(Store.lng(p, "answerDate"))));
        return rows;
    }

    /** The post, when the caller is the member it was asked to. */
    private static JsonObject answerable(Store store, Long postId, Long me) {
        JsonObject post = store.table(TABLE).require(postId, "Question");
        if (!me.equals(ref(post, "answerRegistrant"))) {
            throw new ApiException("질문을 받은 회원만 할 수 있어요.", 403, 403);
        }
        return post;
    }

    /** The caller's answered free post; answers to macaron questions can't be changed or deleted. */
    private static JsonObject answered(Store store, Long postId, Long me, String change) {
        JsonObject post = answerable(store, postId, me);
        if (status(post) != ANSWERED) {
            throw new ApiException("삭제되었거나 없는 답변이에요.", 400);
        }
        if (nz(Store.lng(post, "point")) > 0) {
            throw new ApiException("마카롱 질문의 답변은 " + change + "할 수 없어요.", 400);
        }
        return post;
    }

    /** Another member's post or image: refused without the AccessDenied code, which logs the app out. */
    static ApiException forbidden() {
        return new ApiException("권한이 없어요.", 403, 403);
    }

    /** Notifies the member of an event on contentsId, from sender (null: anonymous). */
    static void notify(Store store, Long target, int type, Long contentsId, Long sender, String message) {
        if (target == null || target.equals(sender)) {
            return;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("contentsType", type);
        fields.addProperty("contentsId", contentsId);
        fields.addProperty("notificationMessage", message);
        if (sender != null) {
            fields.add("registrant", ref(sender));
        }
        Notifications.create(store, target, fields);
    }

    /** Whether memberId blocked blockedId ("block" rows: memberId blocks blockId). */
    private static boolean isBlocked(Store store, Long memberId, Long blockedId) {
        return has(store, BLOCK, "blockId", blockedId, memberId);
    }

    private static int followers(Store store, Long memberId) {
        return store.table(Friends.TABLE).count(f -> Store.is(f, "friendId", memberId));
    }

    private static int status(JsonObject post) {
        return (int) nz(Store.lng(post, "statusType"));
    }

    private static long nz(Long value) {
        return value == null ? 0 : value;
    }
}

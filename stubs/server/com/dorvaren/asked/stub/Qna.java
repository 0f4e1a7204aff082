package com.dorvaren.asked.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Community Q&A of the stand-in server: questions ("question"), their answers ("answer"),
 * comments on answers ("comment"), emotion ratings of answers ("answerRating") and bookmarks
 * ("storage"). Authors are {"id"} references; "anonymous" true means shown with the author's
 * name, as the app sends it. A question that has answers can't be edited or deleted.
 */
final class Qna {

    private static final String QUESTION = "question";
    private static final String ANSWER = "answer";
    private static final String COMMENT = "comment";
    private static final String RATING = "answerRating";
    private static final String STORAGE = "storage";
    private static final String ANSWER_IMAGE = "qnaAnswer";

    private Qna() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("/asking/rest/question/registQuestionPost/V2", r -> writeQuestion(store, r, new JsonObject()));
        server.on("/asking/rest/question/modifyQuestionPost/V2",
                r -> writeQuestion(store, r, unanswered(store, r, r.lng("id"))));
        server.on("/asking/rest/question/deleteQuestionPost", r -> deleteQuestion(store, r));
        server.on("/asking/rest/question/readQuestionPost/V2", r -> readQuestion(store, r));
        server.on("/asking/rest/question/searchQuestionPostNormalList/V2",
                r -> r.page(questions(store, r, false), "baseId", "id"));
        server.on("/asking/rest/question/searchQuestionPostRecommendList/V2",
                r -> r.page(questions(store, r, true), "basePoint", "point"));
        server.on("/asking/rest/question/searchMyQuestionPostList/V2", r -> myQuestions(store, r));
        server.on("/asking/rest/question/registAnswerPost/V2", r -> registerAnswer(store, r));
        server.on("/asking/rest/question/modifyAnswerPost/V2", r -> answerView(store, edited(store, ANSWER, r), r.myId(), false));
        server.on("/asking/rest/question/deleteAnswerPostV2", r -> deleteAnswer(store, r));
        server.on("/asking/rest/question/searchAnswerPostNewList/V2", r -> answers(store, r));
        server.on("/asking/rest/question/searchMyAnswerPostList/V2", r -> myAnswers(store, r));
        server.on("/asking/rest/question/registAnswerComment", r -> registerComment(store, r));
        server.on("/asking/rest/question/modifyAnswerComment", r -> commentView(store, edited(store, COMMENT, r), r.myId()));
        server.on("/asking/rest/question/deleteAnswerComment", r -> {
            store.table(COMMENT).remove(Store.lng(own(store, COMMENT, r.lng("answerCommentId"), r), "id"));
            return true;
        });
        server.on("/asking/rest/question/searchAnswerCommentList", r -> comments(store, r));
        server.on("/asking/rest/question/registAnswerRating", r -> rate(store, r));
        server.on("/asking/rest/question/readAnswerPostRatingList", r -> ratings(store, r));
        server.on("/asking/rest/question/registQuestionPostStorage", r -> toggleStorage(store, r));
        server.on("/asking/rest/question/searchQuestionPostStorageList/V2", r -> storages(store, r));
        server.on("/asking/rest/reportPost/reportQuestionPostRegister", r -> report(store, r, QUESTION, "questionPostId"));
        server.on("/asking/rest/reportPost/reportAnswerPostRegister", r -> report(store, r, ANSWER, "answerPostId"));
        server.on("/asking/rest/reportPost/reportAnswerCommentRegister", r -> report(store, r, COMMENT, "answerCommentId"));
        server.on("/asking/rest/aws/question/image/uploadQuestionImage",
                r -> Posts.storeImages(server, r, QUESTION, Store.lng(own(store, QUESTION, r.lng("questionPostId"), r), "id")));
        server.on("/asking/rest/aws/question/image/uploadAnswerImage", r -> {
            Long answerId = Store.lng(own(store, ANSWER, r.lng("answerPostId"), r), "id");
            removeImages(store, ANSWER_IMAGE, answerId);
            return Posts.storeImages(server, r, ANSWER_IMAGE, answerId);
        });
        server.on("/asking/rest/aws/question/image/deleteAnswerImage", r -> {
            removeImages(store, ANSWER_IMAGE, Store.lng(own(store, ANSWER, r.lng("answerPostId"), r), "id"));
            return true;
        });
        server.on("/asking/rest/aws/question/image/deleteQuestionImageById", r -> deleteQuestionImage(store, r));
    }

    // ---- questions ----

    /** Stores a new question, or the changes to one (the row given). */
    private static Object writeQuestion(Store store, Request r, JsonObject question) {
        question.addProperty("title", r.has("title") ? r.str("title") : "");
        setContents(question, r);
        if (!question.has("id")) {
            question.add("registrant", Posts.ref(r.myId()));
            question.addProperty("statusType", 100);
            question.addProperty("registrationDate", System.currentTimeMillis());
            question.addProperty("readCount", 0);
            store.table(QUESTION).insert(question);
        }
        return questionView(store, question, r.myId());
    }

    private static Object deleteQuestion(Store store, Request r) {
        Long id = Store.lng(unanswered(store, r, r.lng("questionPostId")), "id");
        store.table(QUESTION).remove(id);
        removeImages(store, QUESTION, id);
        store.table(STORAGE).removeWhere(s -> Store.is(s, "questionPostId", id));
        return true;
    }

    private static Object readQuestion(Store store, Request r) {
        JsonObject question = store.table(QUESTION).require(r.lng("questionPostId"), "Question");
        if (!r.myId().equals(Posts.ref(question, "registrant"))) {
            question.addProperty("readCount", Store.lng(question, "readCount") + 1);
        }
        return questionView(store, question, r.myId());
    }

    /** All questions the caller hasn't reported, newest first or by popularity ("point"). */
    private static List<JsonObject> questions(Store store, Request r, boolean popular) {
        Long me = r.myId();
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject question : store.table(QUESTION).where(q -> !Posts.reported(store, QUESTION, Store.lng(q, "id"), me))) {
            views.add(questionView(store, question, me));
        }
        Collections.reverse(views);
        if (popular) {
            views.sort(Comparator.comparingLong((JsonObject q) -> -Store.lng(q, "point")));
        }
        return views;
    }

    /** The caller's questions, newest first, paged by the last question id held. */
    private static Object myQuestions(Store store, Request r) {
        Long me = r.myId();
        return r.newestPage(store.table(QUESTION).where(q -> me.equals(Posts.ref(q, "registrant"))),
                question -> questionView(store, question, me));
    }

    // ---- answers ----

    private static Object registerAnswer(Store store, Request r) {
        Long me = r.myId();
        JsonObject question = store.table(QUESTION).require(r.lng("questionPost.id"), "Question");
        return answerView(store, reply(store, r, ANSWER, "questionPost", question, 600, Store.lng(question, "id")), me, false);
    }

    /** Deletes the caller's answer; the result says whether they still have one on that question. */
    private static Object deleteAnswer(Store store, Request r) {
        Long me = r.myId();
        JsonObject answer = own(store, ANSWER, r.lng("answerPostId"), r);
        Long id = Store.lng(answer, "id"), questionId = Posts.ref(answer, "questionPost");
        store.table(ANSWER).remove(id);
        store.table(COMMENT).removeWhere(c -> id.equals(Posts.ref(c, "answerPost")));
        store.table(RATING).removeWhere(row -> Store.is(row, "answerPostId", id));
        removeImages(store, ANSWER_IMAGE, id);
        return store.table(ANSWER).first(a -> questionId.equals(Posts.ref(a, "questionPost"))
                && me.equals(Posts.ref(a, "registrant"))) != null;
    }

    /** A question's answers, newest first, paged by the last answer id held. */
    private static Object answers(Store store, Request r) {
        Long me = r.myId(), questionId = r.lng("answerPost.questionPost.id");
        return r.newestPage(store.table(ANSWER).where(a -> questionId.equals(Posts.ref(a, "questionPost"))
                && !Posts.reported(store, ANSWER, Store.lng(a, "id"), me)), answer -> answerView(store, answer, me, false));
    }

    /** The caller's answers with their questions, newest first, paged by the last answer id held. */
    private static Object myAnswers(Store store, Request r) {
        Long me = r.myId();
        return r.newestPage(store.table(ANSWER).where(a -> me.equals(Posts.ref(a, "registrant"))),
                answer -> answerView(store, answer, me, true));
    }

    // ---- comments ----

    private static Object registerComment(Store store, Request r) {
        Long me = r.myId();
        JsonObject answer = store.table(ANSWER).require(r.lng("answerPost.id"), "Answer");
        return commentView(store, reply(store, r, COMMENT, "answerPost", answer, 700, Posts.ref(answer, "questionPost")), me);
    }

    /** An answer's comments, newest first, paged by the last comment id held. */
    private static Object comments(Store store, Request r) {
        Long me = r.myId();
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject comment : r.page(visibleComments(store, r.lng("answerComment.answerPost.id"), me), "baseId", "id")) {
            views.add(commentView(store, comment, me));
        }
        return views;
    }

    // ---- ratings, bookmarks, reports ----

    /** One emotion per member and answer: the same one again takes it back, another replaces it. */
    private static Object rate(Store store, Request r) {
        Long me = r.myId(), id = Store.lng(store.table(ANSWER).require(r.lng("answerPostId"), "Answer"), "id");
        long type = r.lng("type", 0);
        if (type < 100 || type > 500 || type % 100 != 0) {
            throw new ApiException("감정을 하나 골라 주세요.", 400);
        }
        JsonObject old = store.table(RATING).first(row -> Store.is(row, "answerPostId", id) && Store.is(row, "memberId", me));
        if (old != null) {
            store.table(RATING).remove(Store.lng(old, "id"));
        }
        if (old == null || !Store.is(old, "type", type)) {
            JsonObject rating = Posts.link("answerPostId", id, me);
            rating.addProperty("type", type);
            store.table(RATING).insert(rating);
        }
        return true;
    }

    /** The five emotions (100..500) of an answer, in order, with counts and the caller's choice. */
    private static Object ratings(Store store, Request r) {
        Long me = r.myId(), id = Store.lng(store.table(ANSWER).require(r.lng("answerPostId"), "Answer"), "id");
        List<JsonObject> result = new ArrayList<>();
        for (long type = 100; type <= 500; type += 100) {
            long emotion = type;
            JsonObject rating = new JsonObject();
            rating.addProperty("count", store.table(RATING).count(row -> Store.is(row, "answerPostId", id)
                    && Store.is(row, "type", emotion)));
            rating.addProperty("checkRating", store.table(RATING).first(row -> Store.is(row, "answerPostId", id)
                    && Store.is(row, "type", emotion) && Store.is(row, "memberId", me)) != null);
            result.add(rating);
        }
        return result;
    }

    /** Toggles the bookmark; the result is whether the question is bookmarked now. */
    private static Object toggleStorage(Store store, Request r) {
        Long me = r.myId(), id = Store.lng(store.table(QUESTION).require(r.lng("questionPostId"), "Question"), "id");
        if (store.table(STORAGE).removeWhere(s -> Store.is(s, "questionPostId", id) && Store.is(s, "memberId", me)) > 0) {
            return false;
        }
        store.table(STORAGE).insert(Posts.link("questionPostId", id, me));
        return true;
    }

    /** The caller's bookmarks as QuestionPostStorageDTO, newest first, paged by the last one held. */
    private static Object storages(Store store, Request r) {
        Long me = r.myId();
        return r.newestPage(store.table(STORAGE).where(s -> Store.is(s, "memberId", me)), storage -> {
            JsonObject view = new JsonObject();
            view.addProperty("id", Store.lng(storage, "id"));
            view.add("questionPost", questionView(store, store.table(QUESTION).get(Store.lng(storage, "questionPostId")), me));
            view.add("registrant", Posts.member(store, me, me));
            return view;
        });
    }

    /** Reports a question, answer or comment, which the caller then no longer sees listed. */
    private static Object report(Store store, Request r, String table, String idField) {
        JsonObject row = store.table(table).require(r.lng(idField), "Post");
        Posts.report(store, table, Store.lng(row, "id"), r.myId(), r.integer("type"));
        return true;
    }

    // ---- images ----

    private static Object deleteQuestionImage(Store store, Request r) {
        JsonObject image = store.table(Posts.IMAGE).require(r.lng("imageId"), "Image");
        if (!QUESTION.equals(Store.str(image, "target"))) {
            throw Posts.forbidden();
        }
        own(store, QUESTION, Store.lng(image, "targetId"), r);
        store.table(Posts.IMAGE).remove(Store.lng(image, "id"));
        return true;
    }

    private static void removeImages(Store store, String target, Long id) {
        store.table(Posts.IMAGE).removeWhere(i -> target.equals(Store.str(i, "target")) && Store.is(i, "targetId", id));
    }

    // ---- views and helpers ----

    /**
     * The question as QuestionPostDTO for the viewer: author (only its id when anonymous to
     * others), images, answerCount, checkAnswer (the viewer answered it), checkStorage, and point,
     * the popularity order of the recommended list (answers and reads, then newer first).
     */
    private static JsonObject questionView(Store store, JsonObject question, Long viewerId) {
        JsonObject view = question.deepCopy();
        Long id = Store.lng(question, "id");
        view.add("registrant", author(store, question, viewerId));
        view.add("questImageDTOList", Posts.images(store, QUESTION, id));
        List<JsonObject> answers = store.table(ANSWER).where(a -> id.equals(Posts.ref(a, "questionPost")));
        view.addProperty("answerCount", answers.size());
        boolean answered = false;
        for (JsonObject answer : answers) {
            answered |= viewerId.equals(Posts.ref(answer, "registrant"));
        }
        view.addProperty("checkAnswer", answered);
        view.addProperty("checkStorage", Posts.has(store, STORAGE, "questionPostId", id, viewerId));
        view.addProperty("point", (answers.size() * 10L + Store.lng(question, "readCount")) * 1_000_000L + id);
        return view;
    }

    /** The answer as AnswerPostDTO: author, image, ratingCount, commentCount and 3 newest comments. */
    private static JsonObject answerView(Store store, JsonObject answer, Long viewerId, boolean withQuestion) {
        JsonObject view = answer.deepCopy();
        Long id = Store.lng(answer, "id");
        view.add("registrant", author(store, answer, viewerId));
        JsonArray images = Posts.images(store, ANSWER_IMAGE, id);
        if (images.size() > 0) {
            view.add("answerImageDTO", images.get(0));
        }
        view.addProperty("ratingCount", store.table(RATING).count(row -> Store.is(row, "answerPostId", id)));
        List<JsonObject> comments = visibleComments(store, id, viewerId);
        view.addProperty("commentCount", comments.size());
        JsonArray preview = new JsonArray();
        for (JsonObject comment : comments.subList(0, Math.min(3, comments.size()))) {
            preview.add(commentView(store, comment, viewerId));
        }
        view.add("answerCommentDTOList", preview);
        if (withQuestion) {
            view.add("questionPost", questionView(store, store.table(QUESTION).get(Posts.ref(answer, "questionPost")), viewerId));
        }
        return view;
    }

    private static JsonObject commentView(Store store, JsonObject comment, Long viewerId) {
        JsonObject view = comment.deepCopy();
        view.add("registrant", author(store, comment, viewerId));
        return view;
    }

    /** The comments of an answer that the viewer hasn't reported, newest first. */
    private static List<JsonObject> visibleComments(Store store, Long answerId, Long viewerId) {
        List<JsonObject> comments = store.table(COMMENT).where(c -> answerId.equals(Posts.ref(c, "answerPost"))
                && !Posts.reported(store, COMMENT, Store.lng(c, "id"), viewerId));
        Collections.reverse(comments);
        return comments;
    }

    /** The author as MemberDTO when shown by name or seen by themself, else only its id. */
    private static JsonObject author(Store store, JsonObject row, Long viewerId) {
        Long author = Posts.ref(row, "registrant");
        return Store.bool(row, "anonymous") || author.equals(viewerId) ? Posts.member(store, author, viewerId) : Posts.ref(author);
    }

    /**
     * Stores the caller's answer to a question or comment on an answer (its parent, referred to
     * under parentField) and tells the parent's author: the notice type when shown by name, the
     * next one when anonymous, about the question.
     */
    private static JsonObject reply(Store store, Request r, String table, String parentField, JsonObject parent,
                                    int type, Long questionId) {
        Long me = r.myId();
        JsonObject reply = setContents(new JsonObject(), r);
        reply.add(parentField, Posts.ref(Store.lng(parent, "id")));
        reply.add("registrant", Posts.ref(me));
        reply.addProperty("statusType", 100);
        reply.addProperty("registrationDate", System.currentTimeMillis());
        store.table(table).insert(reply);
        boolean open = Store.bool(reply, "anonymous");
        Posts.notify(store, Posts.ref(parent, "registrant"), open ? type : type + 1, questionId, open ? me : null,
                r.str("contents"));
        return reply;
    }

    /** The caller's own answer or comment with the contents and openness the request sends. */
    private static JsonObject edited(Store store, String table, Request r) {
        return setContents(own(store, table, r.lng("id"), r), r);
    }

    /** Sets the row's contents and openness ("anonymous") as the request sends them. */
    private static JsonObject setContents(JsonObject row, Request r) {
        row.addProperty("contents", r.need("contents"));
        row.addProperty("anonymous", r.bool("anonymous"));
        return row;
    }

    /** The caller's own row of the table, or a refusal. */
    private static JsonObject own(Store store, String table, Long id, Request r) {
        JsonObject row = store.table(table).require(id, "Post");
        if (!r.myId().equals(Posts.ref(row, "registrant"))) {
            throw new ApiException("작성자만 할 수 있어요.", 403, 403);
        }
        return row;
    }

    /** The caller's question, which can only change while it has no answers. */
    private static JsonObject unanswered(Store store, Request r, Long id) {
        JsonObject question = own(store, QUESTION, id, r);
        if (store.table(ANSWER).first(a -> id.equals(Posts.ref(a, "questionPost"))) != null) {
            throw new ApiException("답변이 달린 질문은 수정하거나 삭제할 수 없어요.", 400);
        }
        return question;
    }
}

/*
 * Serves version, sign-up, login, profile, password-reset, settings, search, notice, star and
 * profile-image calls over the "member" table and a few side tables, changing member rows in
 * place. Many handlers go through self(), which refuses a member field that names anyone but the
 * caller. view() turns a row into the copy the app gets: it drops the PRIVATE fields, hides
 * signinPw, email and point from other viewers, and adds follower, follow and ask counts. The id
 * and e-mail checks run under the table's lock together with the insert or change, so two sign-ups
 * that run at once cannot both pass the check for one id.
 */
package com.dorvaren.asked.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Members, login, settings and profile endpoints of the stand-in server. */
final class Members {

    static final String TABLE = "member";
    private static final String PATH = "/asking/rest/member/";
    /** Find-password codes: {memberId, certifiNum, registrationDate}. */
    private static final String CERTIFICATION = "certification";
    /** Uploaded profile images: {imageURL, signinId}. */
    private static final String IMAGE = "profileImage";
    /** Admin notices and often-asked entries ({title}); nothing seeds them. */
    private static final String NOTICE = "notice";
    private static final String OFTEN_QNA = "oftenQna";
    /** The reasons members gave at withdrawal: {memberId, contents, type, registrationDate}. */
    private static final String WITHDRAWAL = "withdrawal";

    /** The app's version 1.0.0: still supported (no forced update); the latest until a release is added. */
    private static final String APP_VERSION = "1.0.0";
    /** Releases after it ({version}), newest last; nothing seeds them. */
    private static final String RELEASE = "release";
    /** Stars per macaron at exchangeStarPoint, as MacaronChargeActivity counts them. */
    private static final long STARS_PER_MACARON = 100;
    /** MACARON_TYPE_RR: macarons granted for stars. */
    private static final int STAR_EXCHANGE_TYPE = 110;

    /** Row fields that only the server reads: never sent to the app. */
    private static final String[] PRIVATE = {"deviceToken", "facebookToken", "starPoint", "searchOff",
            "recommendOff", "registrationDate"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private Members() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        Store.Table members = store.table(TABLE);

        server.onOpen("/asking/rest/mobile/version", r -> {
            JsonObject version = new JsonObject();
            List<JsonObject> releases = store.table(RELEASE).where(v -> true);
            version.addProperty("latestVersion", releases.isEmpty() ? APP_VERSION
                    : Store.str(releases.get(releases.size() - 1), "version"));
            version.addProperty("minimumSupportedVersion", APP_VERSION);
            return version;
        });
        server.onOpen(PATH + "introMemberId", r -> (long) members.count(Members::active));

        // Sign-up: the checks answer true for a free id / e-mail and refuse a taken one.
        server.onOpen(PATH + "signinCheckId", r -> {
            checkFreeId(members, r.need("signinId"));
            return true;
        });
        server.onOpen(PATH + "signinCheckEmail", r -> {
            checkFreeEmail(members, r.need("email"), null);
            return true;
        });
        server.onOpen(PATH + "signupV2", r -> {
            String signinId = r.need("signinId");
            String email = r.need("email");
            String token = r.header("AK_ACCESS_TOKEN");
            JsonObject member;
            synchronized (members) {
                checkFreeId(members, signinId);
                checkFreeEmail(members, email, null);
                // A Facebook sign-in that found no member left a row without signinId; the
                // sign-up of that device (its token still in AK_ACCESS_TOKEN) completes it.
                member = token == null ? null : members.first(m -> token.equals(Store.str(m, "facebookToken"))
                        && Store.str(m, "signinId") == null);
                if (member == null) {
                    member = members.insert(newMember());
                }
                member.addProperty("signinId", signinId);
                member.addProperty("signinPw", r.need("signinPw"));
                member.addProperty("name", r.has("name") ? r.str("name") : signinId);
                member.addProperty("email", email);
                setImage(store, member, r.lng("imageId"));
            }
            signedIn(r, member);
            return view(store, member, id(member));
        });

        // Login by id and password, or by a Facebook access token.
        server.onOpen(PATH + "processLoginV2", r -> {
            String signinId = r.need("signinId");
            JsonObject member = members.first(m -> active(m) && signinId.equalsIgnoreCase(Store.str(m, "signinId")));
            if (member == null || !r.need("signinPw").equals(Store.str(member, "signinPw"))) {
                throw new ApiException("아이디 또는 비밀번호가 일치하지 않아요.", 400);
            }
            signedIn(r, member);
            Long id = id(member);
            JsonArray friends = new JsonArray();
            for (JsonObject follow : store.table(Friends.TABLE).where(f -> Store.is(f, "memberId", id))) {
                JsonObject friend = members.get(Store.lng(follow, "friendId"));
                if (friend != null) {
                    friends.add(view(store, friend, id));
                }
            }
            JsonObject result = new JsonObject();
            result.add("dto", view(store, member, id));
            result.add("friendList", friends);
            return result;
        });
        server.onOpen(PATH + "submitFacebookLogin", r -> {
            String token = r.need("accessToken");
            JsonObject member;
            synchronized (members) {
                member = members.first(m -> token.equals(Store.str(m, "facebookToken")));
                if (member == null) {
                    // Unknown token: a member without signinId, which sends the app to sign-up.
                    member = newMember();
                    member.addProperty("facebookToken", token);
                    members.insert(member);
                }
            }
            return view(store, member, id(member));
        });
        server.onOpen(PATH + "logOutV2", r -> {
            forgetDevice(r);
            return true;
        });
        server.onOpen(PATH + "updateLogOutDeviceToken", r -> forgetDevice(r));

        server.on(PATH + "getMemberV2", r -> {
            JsonObject member = members.require(r.lng("memberId"), "Member");
            JsonObject caller = r.caller();
            if (caller == member) {
                signedIn(r, member);
            }
            return view(store, member, caller == null ? null : id(caller));
        });
        server.on(PATH + "modifyMember", r -> {
            JsonObject me = self(r, "id");
            if (r.has("name")) {
                me.addProperty("name", r.str("name"));
            }
            if (r.str("mention") != null) {
                me.addProperty("mention", r.str("mention"));
            }
            if (r.has("email") && !r.str("email").equalsIgnoreCase(Store.str(me, "email"))) {
                synchronized (members) {
                    checkFreeEmail(members, r.str("email"), me);
                    me.addProperty("email", r.str("email"));
                }
            }
            if (r.has("signinPw")) {
                me.addProperty("signinPw", r.str("signinPw"));
            }
            setImage(store, me, r.lng("imageId"));
            return view(store, me, id(me));
        });
        server.on(PATH + "checkPassword", r -> r.need("password").equals(Store.str(self(r, "memberId"), "signinPw")));
        server.on(PATH + "withdrawalV3", r -> {
            JsonObject me = self(r, "memberId");
            if (!r.bool("agree")) {
                throw new ApiException("탈퇴에 동의해 주세요.", 400);
            }
            Long id = id(me);
            JsonObject reason = new JsonObject();
            reason.addProperty("memberId", id);
            reason.addProperty("contents", r.str("contents"));
            reason.addProperty("type", r.integer("type"));
            reason.addProperty("registrationDate", System.currentTimeMillis());
            store.table(WITHDRAWAL).insert(reason);
            store.table(Friends.TABLE).removeWhere(f -> Store.is(f, "memberId", id) || Store.is(f, "friendId", id));
            me.addProperty("notView", "1");
            me.remove("signinPw");
            me.remove("deviceToken");
            me.remove("facebookToken");
            return true;
        });

        // Find password: a code is kept and printed (there is no mail here), then checked.
        server.onOpen(PATH + "findPassWordAndSendCertifiNumV2", r -> {
            String signinId = r.need("signinId");
            String email = r.need("email");
            JsonObject member = members.first(m -> active(m) && signinId.equalsIgnoreCase(Store.str(m, "signinId"))
                    && email.equalsIgnoreCase(Store.str(m, "email")));
            if (member == null) {
                throw new ApiException("아이디와 이메일이 일치하는 회원이 없어요.", 400);
            }
            Store.Table codes = store.table(CERTIFICATION);
            JsonObject code = new JsonObject();
            synchronized (codes) {
                String number;
                do {
                    number = String.format("%06d", RANDOM.nextInt(1000000));
                } while (certification(store, number) != null);
                codes.removeWhere(c -> Store.is(c, "memberId", id(member)));
                code.addProperty("memberId", id(member));
                code.addProperty("certifiNum", number);
                code.addProperty("registrationDate", System.currentTimeMillis());
                codes.insert(code);
            }
            System.out.println("stand-in server: certification number for " + signinId + ": "
                    + Store.str(code, "certifiNum"));
            return true;
        });
        server.onOpen(PATH + "checkCertifiNum", r -> certification(store, r.need("certifiNum")) != null);
        server.onOpen(PATH + "modifyPassword", r -> {
            JsonObject code = certification(store, r.need("certifiNum"));
            if (code == null) {
                throw new ApiException("인증번호가 일치하지 않아요.", 400);
            }
            members.require(Store.lng(code, "memberId"), "Member").addProperty("signinPw", r.need("signinPw"));
            store.table(CERTIFICATION).remove(id(code));
            return true;
        });

        // Settings: search and recommendation toggles answer true when they are now off.
        server.on(PATH + "findMemberSetting", r -> toggle(self(r, "memberId"), "searchOff"));
        server.on(PATH + "findMemberInfo", r -> Store.bool(self(r, "memberId"), "searchOff") ? 1L : 0L);
        server.on(PATH + "rcmdMembSetting", r -> toggle(self(r, "memberId"), "recommendOff"));
        server.on(PATH + "selectRcmdMembSettInfo", r -> Store.bool(self(r, "memberId"), "recommendOff") ? 1L : 0L);
        server.on(PATH + "registerAnonymityPost", r -> {
            self(r, "memberId").addProperty("anonymity", r.bool("anonymity"));
            return r.bool("anonymity");
        });
        server.on(PATH + "readAnonymityPost", r -> Store.bool(members.require(r.lng("memberId"), "Member"), "anonymity"));

        // Searches.
        server.on(PATH + "searchNameMemberV2", r -> {
            Long myId = id(self(r, "memberId"));
            String keyword = r.has("name") ? r.str("name").trim().toLowerCase() : "";
            List<JsonObject> found = members.where(m -> active(m) && !Store.is(m, "id", myId)
                    && !Store.bool(m, "searchOff") && (contains(m, "name", keyword) || contains(m, "signinId", keyword)));
            found.sort(Comparator.comparing((JsonObject m) -> Store.lng(m, "lastSigninDate")).reversed());
            return views(store, r.page(found, "baseDate", "lastSigninDate"), myId);
        });
        server.on(PATH + "searchRecommendFriendList", r -> {
            // People the member may know: whom its followings follow, and who follow it.
            Long myId = id(self(r, "memberId"));
            Set<Long> ids = new LinkedHashSet<>();
            Store.Table follows = store.table(Friends.TABLE);
            for (JsonObject mine : follows.where(f -> Store.is(f, "memberId", myId))) {
                for (JsonObject theirs : follows.where(f -> Store.is(f, "memberId", Store.lng(mine, "friendId")))) {
                    ids.add(Store.lng(theirs, "friendId"));
                }
            }
            for (JsonObject follower : follows.where(f -> Store.is(f, "friendId", myId))) {
                ids.add(Store.lng(follower, "memberId"));
            }
            List<JsonObject> found = new ArrayList<>();
            for (Long id : ids) {
                JsonObject m = members.get(id);
                if (m != null && active(m) && !id.equals(myId) && !Store.bool(m, "recommendOff") && !Friends.follows(store, myId, id)) {
                    found.add(m);
                }
            }
            return views(store, found, myId);
        });
        server.on(PATH + "submitFacebookFriendList", r -> {
            // Without a Facebook graph, every member who signed in with a Facebook token other
            // than the caller's token counts as the caller's Facebook friend.
            JsonObject me = self(r, "memberId");
            String token = r.need("accessToken");
            return views(store, members.where(m -> active(m) && m != me && Store.str(m, "facebookToken") != null
                    && !Store.str(m, "facebookToken").equals(token)
                    && !Store.str(m, "facebookToken").equals(Store.str(me, "facebookToken"))), id(me));
        });
        server.on(PATH + "searchCountNewAskList", r -> {
            List<Long> counts = new ArrayList<>();
            for (Long id : r.lngs("memberIdList")) {
                counts.add((long) Posts.countAsks(store, id, Posts.NEW));
            }
            return counts;
        });

        // Notices and often-asked entries, newest first.
        server.on(PATH + "notice/search", r -> {
            List<JsonObject> notices = store.table(NOTICE).where(n -> true);
            notices.sort(Comparator.comparing((JsonObject n) -> Store.lng(n, "id")).reversed());
            return r.page(notices, "basePoint", "id");
        });
        server.on(PATH + "notice/read", r -> store.table(NOTICE).require(r.lng("noticeId"), "Notice"));
        server.on(PATH + "oftenQna/read", r -> store.table(OFTEN_QNA).require(r.lng("oftenQnaId"), "Entry"));

        // Stars: granted only for confirmed ad views, which no ad network here confirms.
        server.on(PATH + "readStarPoint", r -> stars(self(r, "memberId")));
        server.on(PATH + "exchangeStarPoint", r -> {
            JsonObject me = self(r, "memberId");
            long macarons;
            synchronized (me) {
                macarons = stars(me) / STARS_PER_MACARON;
                if (macarons <= 0) {
                    throw new ApiException("교환할 별이 부족해요.", 400);
                }
                me.addProperty("starPoint", stars(me) - macarons * STARS_PER_MACARON);
            }
            Payments.move(store, id(me), macarons, STAR_EXCHANGE_TYPE, null, "별 교환");
            return macarons;
        });
        server.on(PATH + "addVideoReward", r -> {
            self(r, "memberId");
            throw new ApiException("광고 시청을 확인할 수 없어요.", 400);
        });
        server.on(PATH + "checkAdvertiseReward", r -> {
            self(r, "memberId");
            return false;
        });

        // Profile image: the upload is kept; it becomes the member's when the member is known.
        server.onOpen("/asking/rest/aws/image/uploadImage", r -> uploadImage(server, r));
        server.on("/asking/rest/aws/image/updateImage", r -> uploadImage(server, r));
        server.on("/asking/rest/image/removeProfileImage", r -> {
            JsonObject me = self(r, "memberId");
            me.remove("profileImagePath");
            me.remove("imageDTO");
            return true;
        });
    }

    /**
     * The member as the app's MemberDTO reads it, seen by viewerId (null: by nobody in
     * particular): its counts (followerCount, askCompleteCount, newAskCount, negativeAskCount)
     * computed from the store, myFriends for the viewer, and signinPw, email and point (the
     * balance) only for the member itself.
     */
    static JsonObject view(Store store, JsonObject member, Long viewerId) {
        JsonObject view = member.deepCopy();
        Long id = id(member);
        for (String field : PRIVATE) {
            view.remove(field);
        }
        if (!id.equals(viewerId)) {
            view.remove("signinPw");
            view.remove("email");
            view.remove("point");
        }
        view.addProperty("followerCount", store.table(Friends.TABLE).count(f -> Store.is(f, "friendId", id)));
        view.addProperty("myFriends", viewerId != null && Friends.follows(store, viewerId, id));
        view.addProperty("askCompleteCount", Posts.countAsks(store, id, Posts.ANSWERED));
        view.addProperty("newAskCount", Posts.countAsks(store, id, Posts.NEW));
        view.addProperty("negativeAskCount", Posts.countAsks(store, id, Posts.REFUSED));
        return view;
    }

    /**
     * The caller, which the call's member field (memberId, id...) must name when it is sent:
     * another member's id is refused as AccessDenied.
     */
    static JsonObject self(Request request, String field) {
        JsonObject me = request.me();
        Long id = request.lng(field);
        if (id != null && !id.equals(id(me))) {
            throw ApiException.accessDenied();
        }
        return me;
    }

    /** A signed-up member that has not withdrawn. */
    static boolean active(JsonObject member) {
        return Store.str(member, "signinId") != null && !"1".equals(Store.str(member, "notView"));
    }

    private static List<JsonObject> views(Store store, List<JsonObject> members, Long viewerId) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject member : members) {
            views.add(view(store, member, viewerId));
        }
        return views;
    }

    private static Long id(JsonObject row) {
        return Store.lng(row, "id");
    }

    private static JsonObject newMember() {
        JsonObject member = new JsonObject();
        member.addProperty("notView", "0");
        member.addProperty("point", 0L);
        member.addProperty("starPoint", 0L);
        member.addProperty("minPoint", 2L);
        member.addProperty("paidType", false);
        member.addProperty("anonymity", false);
        member.addProperty("registrationDate", System.currentTimeMillis());
        member.addProperty("lastSigninDate", System.currentTimeMillis());
        return member;
    }

    /** Notes the sign-in time and the device token (AK_DEV_TOK) that pushes go to. */
    private static void signedIn(Request request, JsonObject member) {
        member.addProperty("lastSigninDate", System.currentTimeMillis());
        if (request.header("AK_DEV_TOK") != null) {
            member.addProperty("deviceToken", request.header("AK_DEV_TOK"));
        }
    }

    /** Drops the device token of the member named by memberId when that member is the caller. */
    private static boolean forgetDevice(Request request) {
        JsonObject caller = request.caller();
        if (caller == null || !id(caller).equals(request.lng("memberId"))) {
            return false;
        }
        caller.remove("deviceToken");
        return true;
    }

    private static void checkFreeId(Store.Table members, String signinId) {
        if (members.first(m -> signinId.trim().equalsIgnoreCase(Store.str(m, "signinId"))) != null) {
            throw new ApiException("이미 사용 중인 아이디예요.", 400);
        }
    }

    private static void checkFreeEmail(Store.Table members, String email, JsonObject owner) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException("이메일 형식이 올바르지 않아요.", 400);
        }
        if (members.first(m -> m != owner && email.equalsIgnoreCase(Store.str(m, "email"))) != null) {
            throw new ApiException("이미 사용 중인 이메일이에요.", 400);
        }
    }

    private static JsonObject certification(Store store, String number) {
        return store.table(CERTIFICATION).first(c -> number.equals(Store.str(c, "certifiNum")));
    }

    private static boolean toggle(JsonObject member, String field) {
        boolean on = !Store.bool(member, field);
        member.addProperty(field, on);
        return on;
    }

    private static boolean contains(JsonObject member, String field, String keyword) {
        String value = Store.str(member, field);
        return value != null && value.toLowerCase().contains(keyword);
    }

    private static long stars(JsonObject member) {
        Long stars = Store.lng(member, "starPoint");
        return stars == null ? 0 : stars;
    }

    /** Makes an uploaded image (imageId > 0) the member's profile image. */
    private static void setImage(Store store, JsonObject member, Long imageId) {
        if (imageId == null || imageId <= 0) {
            return;
        }
        JsonObject image = store.table(IMAGE).require(imageId, "Image");
        JsonObject dto = new JsonObject();
        dto.addProperty("id", imageId);
        dto.addProperty("imageURL", Store.str(image, "imageURL"));
        member.add("imageDTO", dto);
        member.addProperty("profileImagePath", Store.str(image, "imageURL"));
    }

    private static List<JsonObject> uploadImage(StubServer server, Request request) {
        if (request.parts().isEmpty()) {
            throw new ApiException("이미지를 올리지 못했어요.", 400);
        }
        JsonObject image = new JsonObject();
        image.addProperty("imageURL", server.storeMedia("profile", request.parts().get(0)));
        image.addProperty("signinId", request.str("signinId"));
        server.store.table(IMAGE).insert(image);
        JsonObject caller = request.caller();
        if (caller != null && request.has("signinId") && request.str("signinId").equals(Store.str(caller, "signinId"))) {
            setImage(server.store, caller, id(image));
        }
        List<JsonObject> images = new ArrayList<>();
        JsonObject dto = new JsonObject();
        dto.addProperty("id", id(image));
        dto.addProperty("imageURL", Store.str(image, "imageURL"));
        images.add(dto);
        return images;
    }
}

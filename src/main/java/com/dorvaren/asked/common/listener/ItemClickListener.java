/*
 * Callback for clicks on items backed by a CoreModel, with an int action code that says what the
 * click should do. The constants are those codes. The two methods differ only in that the popup
 * variant also passes a View named anchor.
 */
package com.dorvaren.asked.common.listener;

import android.view.View;

import com.dorvaren.asked.dto.CoreModel;

public interface ItemClickListener {
    /**
     * Codes run from 1 to 61 and are listed out of numeric order. Each value is distinct, so a new
     * code must not reuse any value below, and implementations presumably dispatch on the value
     * alone.
     */
    int ACTION_MOVE_IMAGE_DETAIL = 18;
    int ACTION_NOTIFICATION_DELETE = 17;
    int ACTION_QFTEN_QNA_DETAIL = 16;
    int ACTION_RECOMMEND_MOVE_PROFILE = 15;
    int ACTION_NOTIFICATION_DETAIL  = 14;
    int ACTION_MOVE_POST_DETAIL = 13;
    int ACTION_MOVE_PROFILE = 12;
    int ACTION_MEMBER_MODIFY = 11;
    int ACTION_POST_MODIFY = 10;
    int ACTION_FRIEND_FOLLOW = 9;
    int ACTION_APP_RESTART = 8;
    int ACTION_POST_REPORT = 7;
    int ACTION_POST_ANSWER_DELETE = 6;
    int ACTION_POST_DELETE = 5;
    int ACTION_POST_ANSWER = 4;
    int ACTION_POST_REFUSE_ASK = 3;
    int ACTION_POST_LIKE = 2;
    int ACTION_REPORT_MENU = 1;
    int ACTION_CHANGE_ACCOUNT = 20;
    int ACTION_ALBUM_SELECT = 19;
    int ACTION_MOVE_BOOKMARKS = 21;
    int ACTION_MOVE_QNA_SYNC = 22;
    int ACTION_MOVE_ANSWER_IMAGE_DETAIL = 23;
    int ACTION_MOVE_COMMENT = 24;
    int ACTION_MOVE_EMOTION = 25;
    int ACTION_MOVE_ANSWER_PROFILE = 26;
    int ACTION_MOVE_COMMENT_PROFILE = 27;
    int ACTION_MOVE_COMMENT_DETAIL = 28;
    int ACTION_ANSWER_REPORT_MENU = 29;
    int ACTION_COMMENT_REPORT_MENU = 30;
    int ACTION_NOTIFICATION_NEWS_FEED = 31;
    int ACTION_NOTIFICATION_SEARCH = 32;
    int ACTION_NOTIFICATION_ALARM = 33;
    int ACTION_NOTIFICATION_MY_FEED = 34;
    int ACTION_MOVE_MACARON_HISTORY_DETAIL = 35;
    int ACTION_MOVE_ASK_PROFILE = 36;
    int ACTION_MOVE_POST_SNEACK_DETAIL = 37;
    int ACTION_MOVE_SCRAP = 38;
    int ACTION_MOVE_FEED_SHARE = 39;
    int ACTION_MOVE_FACEBOOK_FRIEND = 40;
    int ACTION_MOVE_KNOW_FRIEND = 41;
    int ACTION_MOVE_RECOMMEND_REFRESH = 42;
    int ACTION_MOVE_CHANGE_VIEW_TYPE = 43;
    int ACTION_MOVE_CHANGE_SOTR_TYPE = 44;
    int ACTION_MOVE_ASYNC_NEWS = 45;
    int ACTION_MOVE_ASYNC_MY_FEED = 46;
    int ACTION_MOVE_ASYNC_MY_FEED_ANSWER = 47;
    int ACTION_MOVE_ASYNC_NEWS_LIKE = 48;
    int ACTION_MOVE_ASYNC_MY_ANSWER_LIKE = 49;
    int ACTION_FOLLOW_REFRESH = 50;
    int ACTION_LOG_OUT = 51;
    int ACTION_MOVE_QNA = 52;
    int ACTION_MOVE_NEWS = 53;
    int ACTION_SCRAP_MODIFY = 54;
    int ACTION_MOVE_QNA_REFRESH = 55;
    int ACTION_MOVE_FOLLOWING = 56;
    int ACTION_MOVE_PROFILE_MODIFY = 57;
    int ACTION_REMOVE_CHECK_PHOTO = 58;
    int ACTION_MULTI_IMAGE_CLICK = 59;
    int ACTION_IMAGE_MODIFY = 60;
    int ACTION_MULTI_IMAGE_DETAIL = 61;

    /**
     * actionType is expected to be one of the ACTION_ constants above. Nothing in the type
     * enforces this, since any int is accepted.
     */
    void onClick(CoreModel model, int actionType);

    /**
     * Same contract as onClick, with an extra View argument supplied by the caller as the anchor.
     */
    void onClickPopup(CoreModel model, int actionType, View anchor);
}

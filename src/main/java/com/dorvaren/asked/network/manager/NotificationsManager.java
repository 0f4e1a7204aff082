package com.dorvaren.asked.network.manager;

import android.content.Context;

import com.dorvaren.asked.dto.notification.NotificationDTO;
import com.dorvaren.asked.dto.notification.NotificationSettingDTO;
import com.dorvaren.asked.network.NetworkManager;
import com.dorvaren.asked.network.RetroResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Notification endpoints. Constructing this class builds a Retrofit client of its own; services
 * come from the client of the instance that getInstance returns.
 */
public class NotificationsManager extends NetworkManager {

    public NotificationsManager(Context context) {
        super(context);
    }

    /**
     * Initializes the default instance if needed, then creates the service from the shared client.
     */
    public static NotificationsAPI api(Context context) {
        getInstance(context);
        return createService(NotificationsAPI.class);
    }

    public interface NotificationsAPI {

        /**
         * 답변 알림 설정 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/answerNotificationSetting")
        Call<RetroResponse<Boolean>> answerNotificationSetting(@Field("memberId") Long memberId);

        /**
         * 질문 알림 설정 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/askNotificationSetting")
        Call<RetroResponse<Boolean>> askNotificationSetting(@Field("memberId") Long memberId);

        /**
         * 알림 읽음 여부 확인 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/checkReadNotification")
        Call<RetroResponse<Boolean>> checkReadNotification(@Field("memberId") Long memberId);

        /**
         * 공지사항 알림 설정 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/noticeNotificationSetting")
        Call<RetroResponse<Boolean>> noticeNotificationSetting(@Field("memberId") Long memberId);

        /**
         * 알림설정 리스트 API
         *
         * @param memberId 회원아이디
         * @return {@link NotificationSettingDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/notificationSettingList")
        Call<RetroResponse<List<NotificationSettingDTO>>> notificationSettingList(@Field("memberId") Long memberId);

        /**
         * 하이브리드 알림 읽음 처리 API
         *
         * @param hbdnId 하이브리드 알림 리스트 hbdnId
         * @return {@link Long}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/readHybridNotification")
        Call<RetroResponse<Long>> readHybridNotification(@Field("hbdnId") Long hbdnId);

        /**
         * 알림 읽음 처리 API
         *
         * @param ntfId 알림 ID
         * @return {@link NotificationDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/readV2")
        Call<RetroResponse<NotificationDTO>> readNotification(@Field("notificationId") Long ntfId);

        /**
         * 알림 삭제 API
         *
         * @param ntfId 알림 ID
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/remove")
        Call<RetroResponse<Boolean>> removeNotification(@Field("notificationId") Long ntfId);

        /**
         * 알림 조회 API
         *
         * @param queries query 파라미터
         * @return {@link NotificationDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/notification/searchNotificationHistoryListV2")
        Call<RetroResponse<List<NotificationDTO>>> searchNotificationHistory(@FieldMap Map<String, Object> queries);
    }

}

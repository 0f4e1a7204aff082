package com.dorvaren.asked.network.manager;

import android.content.Context;

import com.dorvaren.asked.dto.common.MobileVersionDTO;
import com.dorvaren.asked.dto.common.TemporaryApiDTO;
import com.dorvaren.asked.network.NetworkManager;
import com.dorvaren.asked.network.RetroResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 공통 API 매니저 클래스
 */
public final class CommonApiManager extends NetworkManager {

    public CommonApiManager(Context context) {
        super(context);
    }

    /**
     * Uses the shared default instance, which is built on the first getInstance call of any
     * manager.
     */
    public static CommonAPI api(Context context) {
        getInstance(context);
        return createService(CommonAPI.class);
    }

    /**
     * The url is honored only if this call first initializes temporaryHolder. The service is
     * created from that holder's client.
     */
    public static CommonAPI api(Context context, String url) {
        getInstance(context, url);
        return createService(CommonAPI.class);
    }

    /**
     * getTemporaryApi returns its DTO directly, not wrapped in RetroResponse.
     */
    public interface CommonAPI {

        /**
         * 모바일 버전 정보 가져오기 API
         *
         * @param mobileType 모바일 타입
         * @return {@link MobileVersionDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/mobile/version")
        Call<RetroResponse<MobileVersionDTO>> getMobileVersion(@Field("mobileType") String mobileType);

        /**
         * 임시 API
         *
         * @param mobileType 모바일 타입
         * @param appVersion 앱 버전
         * @return {@link TemporaryApiDTO}
         */
        @FormUrlEncoded
        @POST("/noticeRead/")
        Call<TemporaryApiDTO> getTemporaryApi(@Field("mobileType") String mobileType,
                                              @Field("appVersion") String appVersion);
    }
}

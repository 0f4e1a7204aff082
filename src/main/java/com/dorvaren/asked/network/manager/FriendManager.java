package com.dorvaren.asked.network.manager;

import android.content.Context;

import com.dorvaren.asked.dto.friend.FriendRelationDTO;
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
 * Friend endpoints. Each constructor call builds a Retrofit client of its own through
 * NetworkManager; services come from the client of the instance that getInstance returns.
 */
public class FriendManager extends NetworkManager {

    public FriendManager(Context context) {
        super(context);
    }

    /**
     * Initializes the default instance if needed, then creates the service from the shared client.
     */
    public static FriendAPI api(Context context) {
        getInstance(context);
        return createService(FriendAPI.class);
    }

    public interface FriendAPI {

        /**
         * 친구 등록 API
         *
         * @param friendId 친구아이디
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/friend/register")
        Call<RetroResponse<Boolean>> registerFriend(@Field("friendId") Long friendId,
                                                    @Field("memberId") Long memberId);

        /**
         * 친구 전체 등록 API
         *
         * @param friendIds 친구아이디 목록
         * @param memberId  회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/friend/allRegister")
        Call<RetroResponse<Boolean>> allRegister(@Field("friendIds") String friendIds,
                                                 @Field("memberId") Long memberId);

        /**
         * 관계 검색 API
         *
         * @param queries query 파라미터
         * @return {@link FriendRelationDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/friend/searchFriendList/v2")
        Call<RetroResponse<List<FriendRelationDTO>>> searchFriendList(@FieldMap Map<String, Object> queries);

        /**
         * 친구 취소 API (친구등록 해제)
         *
         * @param friendId 해제 대상 회원아이디
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/friend/remove")
        Call<RetroResponse<Boolean>> removeFriend(@Field("friendId") Long friendId,
                                                  @Field("memberId") Long memberId);
    }
}

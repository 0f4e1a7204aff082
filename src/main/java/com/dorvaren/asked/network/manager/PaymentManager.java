package com.dorvaren.asked.network.manager;

import android.content.Context;

import com.dorvaren.asked.dto.member.MemberPointHistoryDTO;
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
 * Payment and point-history endpoints. Constructing this class builds a Retrofit client of its
 * own; services come from the client of the instance that getInstance returns.
 */
public class PaymentManager extends NetworkManager {

    public PaymentManager(Context context) {
        super(context);
    }

    public static PaymentAPI api(Context context) {
        getInstance(context);
        return createService(PaymentAPI.class);
    }

    public interface PaymentAPI {

        /**
         * 관리자 메시지 읽기 API
         *
         * @param adminNotiId 관리자 메시지 아이디
         * @return {@link String}
         */
        @FormUrlEncoded
        @POST("/asking/rest/payment/readAdminNoti")
        Call<RetroResponse<String>> readAdminNoti(@Field("adminNotiId") Long adminNotiId);

        /**
         * 유료 질문 설정 등록/수정 API
         *
         * @param memberId  회원아이디
         * @param paidType  설정 유형
         * @param minPoint  최소 포인트
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/payment/registOrModifyPaymentQuestionSett")
        Call<RetroResponse<Boolean>> registerOrModifyPaymentQuestionSetting(@Field("memberId") Long memberId,
                                                                            @Field("type") Integer paidType,
                                                                            @Field("minPoint") Long minPoint);

        /**
         * player 포인트 적립 조회 V3 API
         *
         * @param queries query 파라미터
         * @return {@link List<MemberPointHistoryDTO>}
         */
        @FormUrlEncoded
        @POST("/asking/rest/payment/searchPointAccumulateListV3")
        Call<RetroResponse<List<MemberPointHistoryDTO>>> searchPointAccumulateList(@FieldMap Map<String, Object> queries);

        /**
         * player 포인트 사용 조회 API
         *
         * @param queries query 파라미터
         * @return {@link List<MemberPointHistoryDTO>}
         */
        @FormUrlEncoded
        @POST("/asking/rest/payment/searchPointUseList")
        Call<RetroResponse<List<MemberPointHistoryDTO>>> searchPointUseList(@FieldMap Map<String, Object> queries);
    }
}

package com.dorvaren.asked.network.manager;

import android.content.Context;

import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.setting.MemberNoticeDTO;
import com.dorvaren.asked.network.NetworkManager;
import com.dorvaren.asked.network.RetroResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Member, login and profile endpoints. Constructing this class directly runs the NetworkManager
 * constructor, which builds a Retrofit client of its own; services come from the client of the
 * instance that getInstance returns.
 */
public final class MemberManager extends NetworkManager {

    /**
     * Builds a new client, held by this instance.
     */
    public MemberManager(Context context) {
        super(context);
    }

    /**
     * Goes through the default singleton. Its base URL is fixed by whatever mUrl held when that
     * singleton was first built, not by the current application value.
     */
    public static MemberAPI api(Context context) {
        getInstance(context);
        return createService(MemberAPI.class);
    }

    public interface MemberAPI {

        /**
         * 별 스타포인트 충전 API (광고를 봤을 경우 호출)
         *
         * @param memberId 회원아이디
         * @return {@link Long}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/addVideoReward")
        Call<RetroResponse<Long>> addVideoReward(@Field("memberId") Long memberId);

        /**
         * 광고 참여유저 포인트 적립 API
         *
         * @param point     포인트 금액
         * @param rewardKey 광고 참여 후 등록된 key 값
         * @param memberId  회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/checkAdvertiseReward")
        Call<RetroResponse<Boolean>> checkAdvertiseReward(@Field("point") Long point,
                                                          @Field("rewardKey") String rewardKey,
                                                          @Field("memberId") Long memberId);

        /**
         * 인증번호 체크 API
         *
         * @param certifiNum 인증번호
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/checkCertifiNum")
        Call<RetroResponse<Boolean>> checkCertificationNumber(@Field("certifiNum") String certifiNum);

        /**
         * 비밀번호 체크 API
         *
         * @param memberId 회원아이디
         * @param password 비밀번호
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/checkPassword")
        Call<RetroResponse<Boolean>> checkPassword(@Field("memberId") Long memberId,
                                                   @Field("password") String password);

        /**
         * 별 스타포인트 교환 API
         *
         * @param memberId 회원아이디
         * @return {@link Long}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/exchangeStarPoint")
        Call<RetroResponse<Long>> exchangeStarPoint(@Field("memberId") Long memberId);

        /**
         * 회원 정보 조회 API
         *
         * @param memberId 회원아이디
         * @return {@link Long}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/findMemberInfo")
        Call<RetroResponse<Long>> findMemberInfo(@Field("memberId") Long memberId);

        /**
         * 회원 설정 조회 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/findMemberSetting")
        Call<RetroResponse<Boolean>> findMemberSetting(@Field("memberId") Long memberId);

        /**
         * 인증번호 발행 및 이메일 전송 API
         *
         * @param email    이메일
         * @param signinId 회원 로그인 아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/findPassWordAndSendCertifiNumV2")
        Call<RetroResponse<Boolean>> findPasswordCertificationSend(@Field("email") String email,
                                                                   @Field("signinId") String signinId);

        /**
         * 회원 정보 가져오기 API
         *
         * @param memberId         회원아이디
         * @param myId             myId 로 전송되는 회원아이디
         * @return {@link MemberDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/getMemberV2")
        Call<RetroResponse<MemberDTO>> getMember(@Field("memberId") Long memberId,
                                                 @Field("myId") Long myId);

        /**
         * 배너 읽기 API
         *
         * @return {@link Boolean}
         */
        @POST("/asking/rest/member/readBanner")
        Call<RetroResponse<Boolean>> readBanner();

        /**
         * 소개자 회원아이디 가져오기 API
         *
         * @return {@link Long}
         */
        @POST("/asking/rest/member/introMemberId")
        Call<RetroResponse<Long>> introMemberId();

        /**
         * 로그아웃 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/logOutV2")
        Call<RetroResponse<Boolean>> logOut(@Field("memberId") Long memberId);

        /**
         * 회원정보 수정 API
         *
         * @param queries query 파라미터
         * @return {@link MemberDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/modifyMember")
        Call<RetroResponse<MemberDTO>> modifyMember(@FieldMap Map<String, Object> queries);

        /**
         * 비밀번호 재설정 API
         *
         * @param certifiNum 인증번호
         * @param signinPw   로그인비밀번호
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/modifyPassword")
        Call<RetroResponse<Boolean>> modifyPassword(@Field("certifiNum") String certifiNum,
                                                    @Field("signinPw") String signinPw);

        /**
         * 로그인 API
         *
         * @param signinId 회원 로그인 아이디
         * @param signinPw 회원 로그인 비밀번호
         * @return {@link LoginResultDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/processLoginV2")
        Call<RetroResponse<LoginResultDTO>> processLogin(@Field("signinId") String signinId,
                                                         @Field("signinPw") String signinPw);

        /**
         * 익명 질문 허용 여부 조회 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/readAnonymityPost")
        Call<RetroResponse<Boolean>> readAnonymityPost(@Field("memberId") Long memberId);

        /**
         * 공지사항 읽기 API
         *
         * @param noticeId 공지사항 ID
         * @return {@link MemberNoticeDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/notice/read")
        Call<RetroResponse<MemberNoticeDTO>> readNotice(@Field("noticeId") Long noticeId);

        /**
         * 자주묻는질문 읽기 API
         *
         * @param qnaId 자주묻는질문 ID
         * @return {@link MemberNoticeDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/oftenQna/read")
        Call<RetroResponse<MemberNoticeDTO>> readOftenQna(@Field("oftenQnaId") Long qnaId);

        /**
         * 회원 별 스타 가져오기 API
         *
         * @param memberId 회원아이디
         * @return {@link Long}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/readStarPoint")
        Call<RetroResponse<Long>> readStarPoint(@Field("memberId") Long memberId);

        /**
         * 회원 추천 알림 설정 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/rcmdMembSetting")
        Call<RetroResponse<Boolean>> recommendSetting(@Field("memberId") Long memberId);

        /**
         * 모바일 회원 프로필 사진 등록 API
         *
         * @param file     등록할 사진 파일
         * @param signinId 회원 로그인 아이디
         * @return {@link ImageDTO}
         */
        @Multipart
        @POST("/asking/rest/aws/image/uploadImage")
        Call<RetroResponse<List<ImageDTO>>> registProfileImageMobile(@Part MultipartBody.Part file,
                                                                     @Query("signinId") String signinId);

        /**
         * 익명 질문 허용 여부 등록 API
         *
         * @param anonymity  익명 허용 여부
         * @param memberId   회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/registerAnonymityPost")
        Call<RetroResponse<Boolean>> registerAnonymityPost(@Field("anonymity") boolean anonymity,
                                                           @Field("memberId") Long memberId);

        /**
         * 모바일 회원 프로필 사진 삭제 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/image/removeProfileImage")
        Call<RetroResponse<Boolean>> removeProfileImage(@Field("memberId") Long memberId);

        /**
         * 회원 새로운 질문 카운팅 API
         *
         * @param memberIdList 회원아이디 리스트
         * @return {@link Long}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/searchCountNewAskList")
        Call<RetroResponse<List<Long>>> searchCountNewAskList(@Field("memberIdList") String memberIdList);

        /**
         * 회원 검색 API
         *
         * @param queries query 파라미터
         * @return {@link List<MemberDTO>}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/searchNameMemberV2")
        Call<RetroResponse<List<MemberDTO>>> searchNameMember(@FieldMap Map<String, Object> queries);

        /**
         * 전체 공지사항 리스트 API
         *
         * @param queries query 파라미터
         * @return {@link MemberNoticeDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/notice/search")
        Call<RetroResponse<List<MemberNoticeDTO>>> searchNoticeList(@FieldMap Map<String, Object> queries);

        /**
         * 회원 추천친구 리스트 가져오기 API
         *
         * @param memberId 회원아이디
         * @return {@link MemberDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/searchRecommendFriendList")
        Call<RetroResponse<List<MemberDTO>>> searchRecommendFriendList(@Field("memberId") Long memberId);

        /**
         * 회원 추천 설정 정보 조회 API
         *
         * @param memberId 회원아이디
         * @return {@link Long}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/selectRcmdMembSettInfo")
        Call<RetroResponse<Long>> selectRecommendSettingInfo(@Field("memberId") Long memberId);

        /**
         * 회원 가입시 이메일 유효성 체크 API
         *
         * @param email 이메일
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/signinCheckEmail")
        Call<RetroResponse<Boolean>> signinCheckEmail(@Field("email") String email);

        /**
         * 회원 가입시 아이디 유효성 체크 API
         *
         * @param signinId 회원 로그인 아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/signinCheckId")
        Call<RetroResponse<Boolean>> signinCheckId(@Field("signinId") String signinId);

        /**
         * 회원가입 API
         *
         * @param queries query 파라미터
         * @return {@link MemberDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/signupV2")
        Call<RetroResponse<MemberDTO>> signup(@FieldMap Map<String, Object> queries);

        /**
         * 페이스북 친구 가져오기 API
         *
         * @param accessToken 페이스북 엑세스 토큰
         * @param memberId    회원아이디
         * @return {@link MemberDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/submitFacebookFriendList")
        Call<RetroResponse<List<MemberDTO>>> submitFacebookFriendList(@Field("accessToken") String accessToken,
                                                                      @Field("memberId") Long memberId);

        /**
         * 페이스북 로그인 API
         *
         * @param accessToken 페이스북 엑세스 토큰
         * @return {@link MemberDTO}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/submitFacebookLogin")
        Call<RetroResponse<MemberDTO>> submitFacebookLogin(@Field("accessToken") String accessToken);

        /**
         * 로그아웃 시 푸시토큰 변경 API
         *
         * @param memberId 회원아이디
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/updateLogOutDeviceToken")
        Call<RetroResponse<Boolean>> updateLogoutDeviceToken(@Field("memberId") Long memberId);

        /**
         * 모바일 회원 프로필 사진 수정 API
         *
         * @param file     수정을 원하는 사진 파일
         * @param signinId 회원 로그인 아이디
         * @return {@link ImageDTO}
         */
        @Multipart
        @POST("/asking/rest/aws/image/updateImage")
        Call<RetroResponse<List<ImageDTO>>> updateProfileImageMobile(@Part MultipartBody.Part file,
                                                                     @Query("signinId") String signinId);

        /**
         * 회원탈퇴 API
         *
         * @param memberId 회원아이디
         * @param comment  사유
         * @param isAgree  동의 여부
         * @param status   탈퇴 사유 종류
         * @return {@link Boolean}
         */
        @FormUrlEncoded
        @POST("/asking/rest/member/withdrawalV3")
        Call<RetroResponse<Boolean>> withdrawal(@Field("memberId") Long memberId,
                                                @Field("contents") String comment,
                                                @Field("agree") boolean isAgree,
                                                @Field("type") int status);
    }
}

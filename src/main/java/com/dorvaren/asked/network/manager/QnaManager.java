/*
 * Exposes the question-and-answer endpoints as a Retrofit interface, obtained through
 * api(context), which runs getInstance(context) and then returns createService(QnaAPI.class).
 * Callers pass either a prepared map, as for registering, editing and every list search, or
 * individual fields, as for answers, comments, deletions, reports, ratings and bookmarks. They
 * then execute or enqueue the returned Call, which sends nothing before that. Images go in
 * separate multipart requests that take the question or answer id as a query parameter, so that id
 * must already be known when the images are sent.
 */
package com.dorvaren.asked.network.manager;

import android.content.Context;

import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.AnswerRatingDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostStorageDTO;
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
 * Subclasses NetworkManager only to reach its static getInstance and createService; it declares no
 * fields.
 */
public class QnaManager extends NetworkManager {

    /**
     * Just forwards the context to the superclass constructor.
     */
    public QnaManager(Context context) {
        super(context);
    }

    /**
     * The context is used only to hand to getInstance. The QnaAPI proxy comes from createService,
     * after getInstance has already been called.
     */
    public static QnaAPI api(Context context) {
        // The return value is discarded, so this line matters only for its effect, which happens
        // before createService on every call.
        getInstance(context);
        return createService(QnaAPI.class);
    }

    public interface QnaAPI {

        // Qna 등록
        @FormUrlEncoded
        @POST("/asking/rest/question/registQuestionPost/V2")
        Call<RetroResponse<QuestionPostDTO>> registeQuestionPost(@FieldMap Map<String, Object> params);

        // Qna 수정
        @FormUrlEncoded
        @POST("/asking/rest/question/modifyQuestionPost/V2")
        Call<RetroResponse<QuestionPostDTO>> modifyQuestionPost(@FieldMap Map<String, Object> params);

        // Qna 답변 등록
        @FormUrlEncoded
        @POST("/asking/rest/question/registAnswerPost/V2")
        Call<RetroResponse<AnswerPostDTO>> registerAnswerPost(@Field("questionPost.id") Long questionPostId, @Field("registrant.id") Long memberId, @Field("contents") String contents, @Field("anonymous") Boolean anonymous);

        // 질문 삭제
        @FormUrlEncoded
        @POST("/asking/rest/question/deleteQuestionPost")
        Call<RetroResponse<Boolean>> deleteQuestionPost(@Field("questionPostId") Long questionPostId, @Field("memberId") Long memberId);

        // 질문 삭제(이미지)
        @FormUrlEncoded
        @POST("/asking/rest/aws/question/image/deleteQuestionImage")
        Call<RetroResponse<Boolean>> deleteQuestionImage(@Field("questionPostId") Long questionPostId);

        // 질문 삭제(이미지)
        @FormUrlEncoded
        @POST("/asking/rest/aws/question/image/deleteQuestionImageById")
        Call<RetroResponse<Boolean>> deleteQuestionImageById(@Field("imageId") Long imageId);

        // 답변 삭제
        @FormUrlEncoded
        @POST("/asking/rest/question/deleteAnswerPostV2")
        Call<RetroResponse<Boolean>> deleteAnswerPost(@Field("answerPostId") Long answerPostId, @Field("memberId") Long memberId);

        // 답변 삭제(이미지)
        @FormUrlEncoded
        @POST("/asking/rest/aws/question/image/deleteAnswerImage")
        Call<RetroResponse<Boolean>> deleteAnswerImage(@Field("answerPostId") Long answerPostId);

        // 답변 수정
        @FormUrlEncoded
        @POST("/asking/rest/question/modifyAnswerPost/V2")
        Call<RetroResponse<AnswerPostDTO>> modifyAnswerPost(@Field("id") Long answerPostId, @Field("memberId") Long memberId, @Field("contents") String contents, @Field("anonymous") Boolean anonymous);

        // 답변 댓글 등록
        @FormUrlEncoded
        @POST("/asking/rest/question/registAnswerComment")
        Call<RetroResponse<AnswerCommentDTO>> registerAnswerComment(@Field("answerPost.id") Long answerPostId, @Field("registrant.id") Long memberId, @Field("contents") String contents, @Field("anonymous") Boolean anonymous);

        // 답변 댓글 수정
        @FormUrlEncoded
        @POST("/asking/rest/question/modifyAnswerComment")
        Call<RetroResponse<AnswerCommentDTO>> modifyAnswerComment(@Field("id") Long answerCommentId, @Field("memberId") Long memberId, @Field("contents") String contents, @Field("anonymous") Boolean anonymous);

        // 답변 댓글 삭제
        @FormUrlEncoded
        @POST("/asking/rest/question/deleteAnswerComment")
        Call<RetroResponse<Boolean>> deleteAnswerComment(@Field("answerCommentId") Long answerCommentId, @Field("memberId") Long memberId);

        // qna 신고하기
        @FormUrlEncoded
        @POST("/asking/rest/reportPost/reportQuestionPostRegister")
        Call<RetroResponse<Boolean>> reportQuestionPost(@Field("questionPostId") Long questionPostId, @Field("memberId") Long memberId, @Field("type") Integer type);

        // 답변 신고하기
        @FormUrlEncoded
        @POST("/asking/rest/reportPost/reportAnswerPostRegister")
        Call<RetroResponse<Boolean>> reportAnswerPost(@Field("answerPostId") Long answerPostId, @Field("memberId") Long memberId, @Field("type") Integer type);

        // 답변 댓글 신고하기
        @FormUrlEncoded
        @POST("/asking/rest/reportPost/reportAnswerCommentRegister")
        Call<RetroResponse<Boolean>> reportAnswerCommentPost(@Field("answerCommentId") Long answerCommentId, @Field("memberId") Long memberId, @Field("type") Integer type);

        // 답변 평가 등록
        @FormUrlEncoded
        @POST("/asking/rest/question/registAnswerRating")
        Call<RetroResponse<Boolean>> registerAnswerRating(@Field("answerPostId") Long answerPostId, @Field("memberId") Long memberId, @Field("type") Integer type);

        // 답변 평가 리스트 불러오기
        @FormUrlEncoded
        @POST("/asking/rest/question/readAnswerPostRatingList")
        Call<RetroResponse<List<AnswerRatingDTO>>> readAnswerPostRatingList(@Field("answerPostId") Long answerPostId, @Field("memberId") Long memberId);

        // qna 불러오기
        @FormUrlEncoded
        @POST("/asking/rest/question/readQuestionPost/V2")
        Call<RetroResponse<QuestionPostDTO>> readQuestionPost(@Field("questionPostId") Long questionPostId, @Field("memberId") Long memberId);

        // qna 리스트 불러오기(일반)
        @FormUrlEncoded
        @POST("/asking/rest/question/searchQuestionPostNormalList/V2")
        Call<RetroResponse<List<QuestionPostDTO>>> searchNormalQnaList(@FieldMap Map<String, Object> params);

        // qna 리스트 불러오기(추천)
        @FormUrlEncoded
        @POST("/asking/rest/question/searchQuestionPostRecommendList/V2")
        Call<RetroResponse<List<QuestionPostDTO>>> searchRecommendQnaList(@FieldMap Map<String, Object> params);

        // 답변 리스트 불러오기(신규순)
        @FormUrlEncoded
        @POST("/asking/rest/question/searchAnswerPostNewList/V2")
        Call<RetroResponse<List<AnswerPostDTO>>> searchAnswerPostNewList(@FieldMap Map<String, Object> params);

        // 답변 댓글 리스트 불러오기
        @FormUrlEncoded
        @POST("/asking/rest/question/searchAnswerCommentList")
        Call<RetroResponse<List<AnswerCommentDTO>>> searchAnswerCommentList(@FieldMap Map<String, Object> params);

        // 내 포스팅 리스트 불러오기(북마크)
        @FormUrlEncoded
        @POST("/asking/rest/question/searchQuestionPostStorageList/V2")
        Call<RetroResponse<List<QuestionPostStorageDTO>>> searchMyStoragePostList(@FieldMap Map<String, Object> params);

        // 북마크 등록
        @FormUrlEncoded
        @POST("/asking/rest/question/registQuestionPostStorage")
        Call<RetroResponse<Boolean>> registQuestionPostStorage(@Field("questionPostId") Long questionPostId, @Field("memberId") Long memberId);

        // 내가 질문한 글 리스트 불러오기
        @FormUrlEncoded
        @POST("/asking/rest/question/searchMyQuestionPostList/V2")
        Call<RetroResponse<List<QuestionPostDTO>>> searchMyQuestionPostList(@FieldMap Map<String, Object> params);

        // 내가 답변한 글 리스트 불러오기
        @FormUrlEncoded
        @POST("/asking/rest/question/searchMyAnswerPostList/V2")
        Call<RetroResponse<List<AnswerPostDTO>>> searchMyAnswerPostList(@FieldMap Map<String, Object> params);

        // 이미지 업로드 (qna 질문)
        @Multipart
        @POST("/asking/rest/aws/question/image/uploadQuestionImage")
        Call<RetroResponse<List<ImageDTO>>> uploadQuestionImage(
                @Part List<MultipartBody.Part> file,
                @Query("questionPostId") Long postId);

        // 이미지 업로드 (qna 답변)
        @Multipart
        @POST("/asking/rest/aws/question/image/uploadAnswerImage")
        Call<RetroResponse<List<ImageDTO>>> uploadAnswerImage(
                @Part MultipartBody.Part file,
                @Query("answerPostId") Long postId);
    }
}

/*
 * Gives callers a Retrofit proxy for the post endpoints. api(context) first calls
 * getInstance(context) and discards its result, then returns createService(PostAPI.class). Each
 * PostAPI method only describes one POST request. The returned Call sends nothing until it is
 * executed or enqueued, and the reply is parsed into a RetroResponse wrapping the declared type.
 * Writing, answering, deleting, reporting, scrapping, searching and image upload or removal all go
 * through this one interface.
 */
package com.dorvaren.asked.network.manager;

import android.content.Context;

import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.post.NewsPostResult;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.dto.post.ScrapPostDTO;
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
 * Extends NetworkManager so the static getInstance and createService helpers are reachable
 * unqualified here.
 */
public class PostManager extends NetworkManager {
    /**
     * Only forwards the context to the superclass, and adds no state of its own.
     */
    public PostManager(Context context) {
        super(context);
    }

    public static PostAPI api(Context context)
    {
        // Called for its effect alone, since the return value is dropped, and it runs before
        // createService on every api call.
        getInstance(context);
        // The caller gets a PostAPI and must still pick a method, then execute or enqueue the Call
        // it returns.
        return createService(PostAPI.class);
    }

    public interface PostAPI {

        // 신문고 - 게시글 작성하기
        @FormUrlEncoded
        @POST("/asking/rest/post/insertPaidAskPostV2")
        Call<RetroResponse<PostDTO>> insertPaidAskPost(@FieldMap Map<String, Object> params);

        /**
         * This method and insertPaidAnswerPost send the same three fields and differ only in path;
         * the post id goes under the key id here, not postId as in the delete, report and read
         * calls.
         */
        @FormUrlEncoded
        @POST("/asking/rest/post/updateAnswerPostV5")
        Call<RetroResponse<PostDTO>> updateAnswerPost(@Field("id") Long postId, @Field("answer") String answer, @Field("memberId") Long memberId);


        @FormUrlEncoded
        @POST("/asking/rest/post/insertPaidAnswerPost")
        Call<RetroResponse<PostDTO>> insertPaidAnswerPost(@Field("id") Long postId, @Field("answer") String answer, @Field("memberId") Long memberId);

        @FormUrlEncoded
        @POST("/asking/rest/post/deletePostV2")
        Call<RetroResponse<Boolean>> deletePost(@Field("postId") Long postId, @Field("memberId") Long memberId);

        @FormUrlEncoded
        @POST("/asking/rest/post/deleteAnswerPostV3")
        Call<RetroResponse<Boolean>> deleteAnswerPost(@Field("postId") Long postId, @Field("memberId") Long memberId);

        @FormUrlEncoded
        @POST("/asking/rest/post/negativePost")
        Call<RetroResponse<Boolean>> negativePost(@Field("postId") Long postId, @Field("memberId") Long memberId);

        /**
         * type is sent as its decimal string, and reportPostRegisterAndBlock below sends the same
         * three fields to a different path.
         */
        @FormUrlEncoded
        @POST("/asking/rest/reportPost/reportPostRegisterV2")
        Call<RetroResponse<ReportPostDTO>> reportPostRegister(@Field("postId") Long postId, @Field("memberId") Long memberId, @Field("type") Integer type);

        @FormUrlEncoded
        @POST("/asking/rest/reportPost/reportPostRegisterAndBlock")
        Call<RetroResponse<ReportPostDTO>> reportPostRegisterAndBlock(@Field("postId") Long postId, @Field("memberId") Long memberId, @Field("type") Integer type);

        @FormUrlEncoded
        @POST("/asking/rest/post/registScrapPost")
        Call<RetroResponse<ScrapPostDTO>> registerScrapPost(@Field("postId") Long postId, @Field("memberId") Long memberId);

        @FormUrlEncoded
        @POST("/asking/rest/post/readPostSneakV3")
        Call<RetroResponse<PostDTO>> readPost(@Field("postId") Long postId, @Field("memberId") Long memberId);

        @FormUrlEncoded
        @POST("/asking/rest/post/searchPostListV6")
        Call<RetroResponse<NewsPostResult>> searchPostList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/asking/rest/post/searchNewAskListV5")
        Call<RetroResponse<List<PostDTO>>> searchNewAskList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/asking/rest/post/searchNegativeAskListV5")
        Call<RetroResponse<List<PostDTO>>> searchNegativeAskList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/asking/rest/post/searchAskCompleteListV6")
        Call<RetroResponse<List<PostDTO>>> searchAskCompleteList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/asking/rest/post/searchScrapPostList/V2")
        Call<RetroResponse<List<ScrapPostDTO>>> searchScrapPostList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/asking/rest/post/registerRating")
        Call<RetroResponse<Boolean>> registerRating(@Field("postId") Long postId, @Field("memberId") Long memberId);

        /**
         * Each list element becomes one part of the multipart body, while postId travels in the
         * query string. An empty list leaves the body without parts, which OkHttp rejects when the
         * request is built, and a null postId drops the query parameter.
         */
        @Multipart
        @POST("/asking/rest/aws/image/uploadPostAskImage")
        Call<RetroResponse<List<ImageDTO>>> uploadAskImage(
                @Part List<MultipartBody.Part> file,
                @Query("postId") Long postId);

        @Multipart
        @POST("/asking/rest/aws/image/uploadPostAnswerImage")
        Call<RetroResponse<List<ImageDTO>>> uploadAnswerImage(
                @Part List<MultipartBody.Part> file,
                @Query("postId") Long postId
        );

        /**
         * The image to remove is identified by post id alone here, whereas removeImageById sends a
         * single image id.
         */
        @FormUrlEncoded
        @POST("/asking/rest/aws/image/removeImage")
        Call<RetroResponse<Boolean>> removeAnswerImage(
                @Field("postId") Long postId
        );

        @FormUrlEncoded
        @POST("/asking/rest/aws/image/removeImageById")
        Call<RetroResponse<Boolean>> removeImageById(
                @Field("imageId") Long imageId
        );
    }
}

/*
 * Carries one tag attached to a question post, with Gson mapping each field to its @SerializedName
 * key and the contents string holding the tag itself. The id constructor passes the tag id to
 * BaseDTO and leaves every other field null.
 */
package com.dorvaren.asked.dto.qna;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;

public class QuestionPostTagDTO extends BaseDTO {

    private static final long serialVersionUID = 8823844633765933955L;

    @SerializedName("contents")
    private String contents;

    /**
     * Points back to the owning question, which lists its tags in tagList; if both directions are
     * filled before serializing, Gson recurses without end.
     */
    @SerializedName("questionPost")
    private QuestionPostDTO questionPost;

    /**
     * Boxed, so it is null when "recommend" is absent; test it with Boolean.TRUE.equals rather
     * than unboxing it.
     */
    @SerializedName("recommend")
    private Boolean recommend;

    @SerializedName("statusType")
    private Integer statusType;

    @SerializedName("registrationDate")
    private Long registrationDate;

    public QuestionPostTagDTO() {
    }

    public QuestionPostTagDTO(Long questionPostTagId) {
        super(questionPostTagId);
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public QuestionPostDTO getQuestionPost() {
        return questionPost;
    }

    public void setQuestionPost(QuestionPostDTO questionPost) {
        this.questionPost = questionPost;
    }

    public Boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(Boolean recommend) {
        this.recommend = recommend;
    }

    public Integer getStatusType() {
        return statusType;
    }

    public void setStatusType(Integer statusType) {
        this.statusType = statusType;
    }

    public Long getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Long registrationDate) {
        this.registrationDate = registrationDate;
    }
}

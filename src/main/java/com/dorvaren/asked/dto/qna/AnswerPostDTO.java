/*
 * Carries one answer to a question between JSON and Java objects, with Gson reading and writing
 * each field under its @SerializedName key. An answer points up to its question through
 * questionPost and down to its comments through answerCommentDTOList. The ratingCount and
 * commentCount values are sent as separate numbers, and nothing here keeps them in step with that
 * list.
 */
package com.dorvaren.asked.dto.qna;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

import java.util.List;

public class AnswerPostDTO extends BaseDTO {

    private static final long serialVersionUID = -1246001114284943218L;

    @SerializedName("contents")
    private String contents;

    @SerializedName("anonymous")
    private Boolean anonymous;

    @SerializedName("answerImageDTO")
    private ImageDTO answerImageDTO;

    @SerializedName("questionPost")
    private QuestionPostDTO questionPost;

    @SerializedName("registrant")
    private MemberDTO registrant;

    @SerializedName("statusType")
    private Integer statusType;

    @SerializedName("registrationDate")
    private Long registrationDate;

    @SerializedName("ratingCount")
    private Long ratingCount;

    /**
     * This count comes from the JSON rather than from answerCommentDTOList, so it can differ from
     * the list's size, for example 5 here while only 2 comments are loaded.
     */
    @SerializedName("commentCount")
    private Long commentCount;

    /**
     * Gson writes nested objects by recursion, so if these comments' answerPost points back to
     * this same answer, the graph has a cycle and serializing it does not terminate; leave one
     * direction unset before serializing. The list stays null when the key is absent.
     */
    @SerializedName("answerCommentDTOList")
    private List<AnswerCommentDTO> answerCommentDTOList;

    public AnswerPostDTO() {
    }

    /**
     * Sets only the id through BaseDTO, so every field declared in this class stays null.
     */
    public AnswerPostDTO(Long answerId) {
        super(answerId);
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public QuestionPostDTO getQuestionPost() {
        return questionPost;
    }

    public void setQuestionPost(QuestionPostDTO questionPost) {
        this.questionPost = questionPost;
    }

    public Long getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Long ratingCount) {
        this.ratingCount = ratingCount;
    }

    public Long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    public MemberDTO getRegistrant() {
        return registrant;
    }

    public void setRegistrant(MemberDTO registrant) {
        this.registrant = registrant;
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

    public ImageDTO getAnswerImageDTO() {
        return answerImageDTO;
    }

    public void setAnswerImageDTO(ImageDTO answerImageDTO) {
        this.answerImageDTO = answerImageDTO;
    }

    public List<AnswerCommentDTO> getAnswerCommentDTOList() {
        return answerCommentDTOList;
    }

    public void setAnswerCommentDTOList(List<AnswerCommentDTO> answerCommentDTOList) {
        this.answerCommentDTOList = answerCommentDTOList;
    }
}

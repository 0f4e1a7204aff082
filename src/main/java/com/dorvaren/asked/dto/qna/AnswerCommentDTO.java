/*
 * Carries one comment on an answer between JSON and Java objects: Gson reads and writes each field
 * under the key in its @SerializedName, so renaming a Java field is harmless, but changing a key
 * string breaks the mapping. The comment reaches its answer through answerPost and its author
 * through registrant. The id constructor passes the comment id to BaseDTO.
 */
package com.dorvaren.asked.dto.qna;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

public class AnswerCommentDTO extends BaseDTO {

    /**
     * Java serialization checks this stamp when this type is serialized, so changing it makes
     * instances written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -5661395914015894919L;

    @SerializedName("contents")
    private String contents;

    /**
     * Boxed, so it stays null when the JSON has no "anonymous" key, and unboxing that null into a
     * boolean throws NullPointerException.
     */
    @SerializedName("anonymous")
    private Boolean anonymous;

    @SerializedName("answerPost")
    private AnswerPostDTO answerPost;

    @SerializedName("registrant")
    private MemberDTO registrant;

    @SerializedName("statusType")
    private Integer statusType;

    @SerializedName("registrationDate")
    private Long registrationDate;

    @SerializedName("removeDate")
    private Long removeDate;

    public AnswerCommentDTO(){}

    /**
     * Sets only the id through BaseDTO, so every field declared in this class stays null.
     */
    public AnswerCommentDTO(Long commentId){
        super(commentId);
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

    public AnswerPostDTO getAnswerPost() {
        return answerPost;
    }

    public void setAnswerPost(AnswerPostDTO answerPost) {
        this.answerPost = answerPost;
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

    public Long getRemoveDate() {
        return removeDate;
    }

    public void setRemoveDate(Long removeDate) {
        this.removeDate = removeDate;
    }
}

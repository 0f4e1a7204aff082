/*
 * Links a question post to a member as one saved record, which Gson maps to and from JSON through
 * the "questionPost" and "registrant" keys. The id constructor passes the record's own id to
 * BaseDTO, and that id is separate from the post's id.
 */
package com.dorvaren.asked.dto.qna;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

public class QuestionPostStorageDTO extends BaseDTO {
    private static final long serialVersionUID = 8850039266334797180L;

    @SerializedName("questionPost")
    private QuestionPostDTO questionPost;

    @SerializedName("registrant")
    private MemberDTO registrant;

    public QuestionPostStorageDTO() {
    }

    /**
     * Sets only the id, so questionPost and registrant stay null.
     */
    public QuestionPostStorageDTO(Long questionPostStorageId) {
        super(questionPostStorageId);
    }

    public QuestionPostDTO getQuestionPost() {
        return questionPost;
    }

    public void setQuestionPost(QuestionPostDTO questionPost) {
        this.questionPost = questionPost;
    }

    public MemberDTO getRegistrant() {
        return registrant;
    }

    public void setRegistrant(MemberDTO registrant) {
        this.registrant = registrant;
    }
}

/*
 * Carries one question post between JSON and Java objects, with Gson reading and writing each
 * field under its @SerializedName key. A question holds its author, tags, images and counters,
 * while answers point back to it and are not listed here. Images travel both as a single
 * questImageDTO and as questImageDTOList, two independent keys that nothing here keeps consistent.
 */
package com.dorvaren.asked.dto.qna;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

import java.util.List;

public class QuestionPostDTO extends BaseDTO {

    private static final long serialVersionUID = 4311485997851009099L;

    @SerializedName("title")
    private String title;

    @SerializedName("contents")
    private String contents;

    @SerializedName("anonymous")
    private Boolean anonymous;

    /**
     * Separate from questImageDTOList, so setting one leaves the other untouched.
     */
    @SerializedName("questImageDTO")
    private ImageDTO questImageDTO;

    @SerializedName("questImageDTOList")
    private List<ImageDTO> questImageDTOList;

    @SerializedName("registrant")
    private MemberDTO registrant;

    @SerializedName("statusType")
    private Integer statusType;

    @SerializedName("registrationDate")
    private Long registrationDate;

    /**
     * The counters are Long objects, so they stay null when their key is missing, and arithmetic
     * such as getReadCount() + 1 then throws NullPointerException.
     */
    @SerializedName("readCount")
    private Long readCount;

    @SerializedName("answerCount")
    private Long answerCount;

    /**
     * Each tag can hold its own questionPost link back to this question, and because Gson
     * serializes by recursion, such a back link forms a cycle that never finishes writing.
     */
    @SerializedName("tagList")
    private List<QuestionPostTagDTO> tagList;

    @SerializedName("checkAnswer")
    private Boolean checkAnswer;

    @SerializedName("checkStorage")
    private Boolean checkStorage;

    @SerializedName("point")
    private Long point;

    public QuestionPostDTO(Long questionPostId) {
        super(questionPostId);
    }

    public QuestionPostDTO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public Long getReadCount() {
        return readCount;
    }

    public void setReadCount(Long readCount) {
        this.readCount = readCount;
    }

    public Long getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Long answerCount) {
        this.answerCount = answerCount;
    }

    /**
     * Returns a boxed Boolean despite the "is" prefix, so it is null when "checkAnswer" was
     * absent; Boolean.TRUE.equals(isCheckAnswer()) tests it without risking NullPointerException.
     * Gson reads fields, not getters, so this name has no effect on the JSON key.
     */
    public Boolean isCheckAnswer() {
        return checkAnswer;
    }

    public void setCheckAnswer(Boolean checkAnswer) {
        this.checkAnswer = checkAnswer;
    }

    /**
     * Like isCheckAnswer, returns null unless the JSON had a "checkStorage" key.
     */
    public Boolean isCheckStorage() {
        return checkStorage;
    }

    public void setCheckStorage(Boolean checkStorage) {
        this.checkStorage = checkStorage;
    }

    public Long getPoint() {
        return point;
    }

    public void setPoint(Long point) {
        this.point = point;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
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

    public ImageDTO getQuestImageDTO() {
        return questImageDTO;
    }

    public void setQuestImageDTO(ImageDTO questImageDTO) {
        this.questImageDTO = questImageDTO;
    }

    public List<QuestionPostTagDTO> getTagList() {
        return tagList;
    }

    public void setTagList(List<QuestionPostTagDTO> tagList) {
        this.tagList = tagList;
    }

    public List<ImageDTO> getQuestImageDTOList() {
        return questImageDTOList;
    }

    public void setQuestImageDTOList(List<ImageDTO> questImageDTOList) {
        this.questImageDTOList = questImageDTOList;
    }
}

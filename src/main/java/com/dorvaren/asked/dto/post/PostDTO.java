/*
 * Holds one post as Gson maps it to and from JSON. It carries ask and answer text, a registrant
 * and an answerRegistrant member, their dates and images, point and rating values, status and type
 * codes, and several Boolean flags. Accessors store and return values unchanged, so every rule on
 * these values lives in the code that fills or reads them. Images appear twice for each side, as a
 * single ImageDTO and as a list, and the class does not keep the two in step.
 */
package com.dorvaren.asked.dto.post;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

import java.util.List;

public class PostDTO extends BaseDTO {

	/**
	 * Used by Java serialization when the class is serializable through its base; changing it
	 * stops objects written before the change from reading back.
	 */
	private static final long serialVersionUID = 1340768554080707324L;
	
	/**
	 * memberId is a String, unlike the Long passed to the id constructor, and nothing here checks
	 * it against registrant.
	 */
	@SerializedName("memberId")
	private String memberId;
	
	@SerializedName("registrant")
	private MemberDTO registrant;
	
	@SerializedName("answerRegistrant")
	private MemberDTO answerRegistrant;
	
	@SerializedName("ask")
	private String ask;
	
	@SerializedName("answer")
	private String answer;
	
	/**
	 * askDate, answerDate, decreaseTime and remainderTime are raw Long values; no time arithmetic
	 * happens in this class, and any of them may be null.
	 */
	@SerializedName("askDate")
	private Long askDate;
	
	@SerializedName("answerDate")
	private Long answerDate;
	
	@SerializedName("decreaseTime")
	private Long decreaseTime;
	
	@SerializedName("askIp")
	private String askIp;
	
	/**
	 * noAnswer is an Integer code, not a Boolean, so tests on it compare numbers and must allow
	 * null.
	 */
	@SerializedName("noAnswer")
	private Integer noAnswer;

	@SerializedName("type")
	private Integer type;
	
	@SerializedName("statusType")
	private Integer statusType;

	@SerializedName("point")
	private Long point;
	
	@SerializedName("ratingCount")
	private Long ratingCount;
	
	/**
	 * checkRating, checkSneakPeek and checkScrap are Boolean wrappers. Their is-getters return
	 * null when a key is absent, and using one directly in a condition then throws
	 * NullPointerException.
	 */
	@SerializedName("checkRating")
	private Boolean checkRating;
	
	@SerializedName("checkSneakPeek")
	private Boolean checkSneakPeek;
	
	/**
	 * askImageDTO and askImageDTOList are separate JSON keys; setting one leaves the other as it
	 * was.
	 */
	@SerializedName("askImageDTO")
	private ImageDTO askImageDTO;
	
	@SerializedName("answerImageDTO")
	private ImageDTO answerImageDTO;
	
	@SerializedName("checkScrap")
	private Boolean checkScrap;
	
	@SerializedName("remainderTime")
	private Long remainderTime;
	
	@SerializedName("askImageDTOList")
	private List<ImageDTO> askImageDTOList;
	
	@SerializedName("answerImageDTOList")
	private List<ImageDTO> answerImageDTOList;
	
	/**
	 * isReport has no annotation, so Gson reads and writes it under its field name, "isReport".
	 */
	private Boolean isReport;

	/**
	 * Gson uses this constructor when parsing, so every field starts null before parsed values are
	 * applied.
	 */
	public PostDTO() {
		super();
	}

	public PostDTO(Long id) {
		super(id);
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public MemberDTO getAnswerRegistrant() {
		return answerRegistrant;
	}

	public void setAnswerRegistrant(MemberDTO answerRegistrant) {
		this.answerRegistrant = answerRegistrant;
	}

	public MemberDTO getRegistrant() {
		return registrant;
	}

	public void setRegistrant(MemberDTO registrant) {
		this.registrant = registrant;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Long getAskDate() {
		return askDate;
	}

	public void setAskDate(Long askDate) {
		this.askDate = askDate;
	}

	public Long getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(Long answerDate) {
		this.answerDate = answerDate;
	}

	public Long getDecreaseTime() {
		return decreaseTime;
	}

	public void setDecreaseTime(Long decreaseTime) {
		this.decreaseTime = decreaseTime;
	}

	public String getAskIp() {
		return askIp;
	}

	public void setAskIp(String askIp) {
		this.askIp = askIp;
	}

	public Integer getNoAnswer() {
		return noAnswer;
	}

	public void setNoAnswer(Integer noAnswer) {
		this.noAnswer = noAnswer;
	}

	public Integer getStatusType() {
		return statusType;
	}

	public void setStatusType(Integer statusType) {
		this.statusType = statusType;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}

	public Long getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(Long ratingCount) {
		this.ratingCount = ratingCount;
	}

	public Boolean isCheckRating() {
		return checkRating;
	}

	public void setCheckRating(Boolean checkRating) {
		this.checkRating = checkRating;
	}

	public Boolean isCheckSneakPeek() {
		return checkSneakPeek;
	}

	public void setCheckSneakPeek(Boolean checkSneakPeek) {
		this.checkSneakPeek = checkSneakPeek;
	}

	public ImageDTO getAskImageDTO() {
		return askImageDTO;
	}

	public void setAskImageDTO(ImageDTO askImageDTO) {
		this.askImageDTO = askImageDTO;
	}

	public ImageDTO getAnswerImageDTO() {
		return answerImageDTO;
	}

	public void setAnswerImageDTO(ImageDTO answerImageDTO) {
		this.answerImageDTO = answerImageDTO;
	}

	public Long getRemainderTime() {
		return remainderTime;
	}

	public void setRemainderTime(Long remainderTime) {
		this.remainderTime = remainderTime;
	}

	public Boolean isCheckScrap() {
		return checkScrap;
	}

	public void setCheckScrap(Boolean checkScrap) {
		this.checkScrap = checkScrap;
	}

	public List<ImageDTO> getAskImageDTOList() {
		return askImageDTOList;
	}

	public void setAskImageDTOList(List<ImageDTO> askImageDTOList) {
		this.askImageDTOList = askImageDTOList;
	}

	public List<ImageDTO> getAnswerImageDTOList() {
		return answerImageDTOList;
	}

	public void setAnswerImageDTOList(List<ImageDTO> answerImageDTOList) {
		this.answerImageDTOList = answerImageDTOList;
	}

	/**
	 * May return null when isReport was never set or was missing from the JSON.
	 */
	public Boolean isReport() {
		return isReport;
	}

	/**
	 * The parameter shadows the field, which is why this.isReport is needed to store it.
	 */
	public void setReport(Boolean isReport) {
		this.isReport = isReport;
	}
	
}

/*
 * Holds one member's account and profile data as Gson maps it to and from JSON, each field under
 * the key written in its annotation. The class only stores values: getters and setters pass them
 * through unchanged. Wrapper types let every field except ip stay null when its key is absent.
 * toString prints a short text built from four of the fields.
 */
package com.dorvaren.asked.dto.member;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.common.ImageDTO;

public class MemberDTO extends BaseDTO {

	/**
	 * Used by Java serialization when the class is serializable through its base; changing it
	 * stops objects written before the change from reading back.
	 */
	private static final long serialVersionUID = 8924171023660065635L;
	
	@SerializedName("signinId")
	private String signinId;
	
	@SerializedName("signinPw")
	private String signinPw;
	
	@SerializedName("email")
	private String email;
	
	@SerializedName("name")
	private String name;
	
	/**
	 * Starts as "0", so a MemberDTO built through the no-argument constructor keeps "0" if the
	 * JSON has no "ip" key; setIp(null) still clears it.
	 */
	@SerializedName("ip")
	private String ip = "0";
	
	@SerializedName("notView")
	private String notView;
	
	@SerializedName("mention")
	private String mention;
	
	/**
	 * Counts use Long rather than long, so a missing key leaves null instead of 0, and callers
	 * must check for null before unboxing.
	 */
	@SerializedName("followerCount")
	private Long followerCount;
	
	/**
	 * statusType is a bare Integer code, and this class defines no meanings for its values.
	 */
	@SerializedName("statusType")
	private Integer statusType;
	
	@SerializedName("profileImagePath")
	private String profileImagePath;
	
	@SerializedName("facebookId")
	private String facebookId;
	
	@SerializedName("imageDTO")
	private ImageDTO imageDTO;
	
	@SerializedName("askCompleteCount")
	private Long askCompleteCount;
	
	@SerializedName("newAskCount")
	private Long newAskCount;
	
	@SerializedName("negativeAskCount")
	private Long negativeAskCount;
	
	/**
	 * myFriends, paidType and anonymity are Boolean wrappers, so a missing key gives null. Using
	 * isMyFriends(), isPaidType() or isAnonymity() directly in a condition then throws
	 * NullPointerException on unboxing.
	 */
	@SerializedName("myFriends")
	private Boolean myFriends;
	
	@SerializedName("point")
	private Long point;
	
	@SerializedName("minPoint")
	private Long minPoint;
	
	@SerializedName("paidType")
	private Boolean paidType;
	
	@SerializedName("anonymity")
	private Boolean anonymity;
	
	@SerializedName("country")
	private String country;
	
	/**
	 * lastSigninDate is kept as a raw Long; no date conversion happens here.
	 */
	@SerializedName("lastSigninDate")
	private Long lastSigninDate;
	
	/**
	 * Gson calls a no-argument constructor when one exists, so field initializers such as the one
	 * for ip run before parsed values are set.
	 */
	public MemberDTO() {
		super();
	}

	/**
	 * Sets only the id through BaseDTO; every other field keeps its default.
	 */
	public MemberDTO(Long id) {
		super(id);
	}

	public String getSigninId() {
		return signinId;
	}

	public void setSigninId(String signinId) {
		this.signinId = signinId;
	}

	public String getSigninPw() {
		return signinPw;
	}

	public void setSigninPw(String signinPw) {
		this.signinPw = signinPw;
	}

	public String getProfileImagePath() {
		return profileImagePath;
	}

	public void setProfileImagePath(String profileImagePath) {
		this.profileImagePath = profileImagePath;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNotView() {
		return notView;
	}

	public void setNotView(String notView) {
		this.notView = notView;
	}

	public String getMention() {
		return mention;
	}

	public void setMention(String mention) {
		this.mention = mention;
	}

	public Long getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(Long followerCount) {
		this.followerCount = followerCount;
	}

	public Integer getStatusType() {
		return statusType;
	}

	public void setStatusType(Integer statusType) {
		this.statusType = statusType;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public ImageDTO getImageDTO() {
		return imageDTO;
	}

	public void setImageDTO(ImageDTO imageDTO) {
		this.imageDTO = imageDTO;
	}

	public Long getAskCompleteCount() {
		return askCompleteCount;
	}

	public void setAskCompleteCount(Long askCompleteCount) {
		this.askCompleteCount = askCompleteCount;
	}

	public Long getNewAskCount() {
		return newAskCount;
	}

	public void setNewAskCount(Long newAskCount) {
		this.newAskCount = newAskCount;
	}

	public Long getNegativeAskCount() {
		return negativeAskCount;
	}

	public void setNegativeAskCount(Long negativeAskCount) {
		this.negativeAskCount = negativeAskCount;
	}
	
	public Boolean isMyFriends() {
		return myFriends;
	}

	public void setMyFriends(Boolean myFriends) {
		this.myFriends = myFriends;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}

	public Long getMinPoint() {
		return minPoint;
	}

	public void setMinPoint(Long minPoint) {
		this.minPoint = minPoint;
	}

	public Boolean isPaidType() {
		return paidType;
	}

	public void setPaidType(Boolean paidType) {
		this.paidType = paidType;
	}

	public Boolean isAnonymity() {
		return anonymity;
	}

	public void setAnonymity(Boolean anonymity) {
		this.anonymity = anonymity;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Long getLastSigninDate() {
		return lastSigninDate;
	}

	public void setLastSigninDate(Long lastSigninDate) {
		this.lastSigninDate = lastSigninDate;
	}

	/**
	 * Only four fields appear here; the password, counts, flags, ids and image data are left out of the text.
	 */
	@Override
	public String toString() {
		// String concatenation prints a null field as the text "null", so this method does not
		// throw on unset fields.
		return "signinId : " + signinId + "  name : " + name + " email : " + email + " notView : " + notView;
	}

}

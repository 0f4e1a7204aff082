/*
 * Holds one notification as parsed by Gson. It carries the id and type code of some content, a
 * registrant and a receiver member, a message, a status code and three time values. The accessors
 * only store and return values, so no time is computed here. decreaseTime, remainderTime and
 * progressEnd arrive ready-made from the JSON or from whoever calls the setters.
 */
package com.dorvaren.asked.dto.notification;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

public class NotificationDTO extends BaseDTO {

	private static final long serialVersionUID = -6043413129649873089L;
	
	/**
	 * contentsId and contentsType come as a pair of values, and this class does not check that
	 * both are set.
	 */
	@SerializedName("contentsId")
	private Long contentsId;
	
	@SerializedName("contentsType")
	private Integer contentsType;
	
	@SerializedName("registrationDate")
	private Long registrationDate;
	
	@SerializedName("statusType")
	private Integer statusType;
	
	/**
	 * registrant and receiver are separate MemberDTO fields; if the JSON holds the same member in
	 * both, Gson still builds two distinct instances.
	 */
	@SerializedName("registrant")
	private MemberDTO registrant;
	
	@SerializedName("receiver")
	private MemberDTO receiver;
	
	@SerializedName("notificationMessage")
	private String notificationMessage;
	
	/**
	 * The three time fields are raw Long values with no unit or relation enforced here, and each
	 * may be null.
	 */
	@SerializedName("decreaseTime")
	private Long decreaseTime;
	
	@SerializedName("remainderTime")
	private Long remainderTime;
	
	@SerializedName("progressEnd")
	private Long progressEnd;

	public NotificationDTO() {
		super();
	}

	public NotificationDTO(Long id) {
		super(id);
	}

	public Long getContentsId() {
		return contentsId;
	}

	public void setContentsId(Long contentsId) {
		this.contentsId = contentsId;
	}

	public Integer getContentsType() {
		return contentsType;
	}

	public void setContentsType(Integer contentsType) {
		this.contentsType = contentsType;
	}

	public Long getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Long registrationDate) {
		this.registrationDate = registrationDate;
	}

	public Integer getStatusType() {
		return statusType;
	}

	public void setStatusType(Integer statusType) {
		this.statusType = statusType;
	}

	public MemberDTO getRegistrant() {
		return registrant;
	}

	public void setRegistrant(MemberDTO registrant) {
		this.registrant = registrant;
	}

	public MemberDTO getReceiver() {
		return receiver;
	}

	public void setReceiver(MemberDTO receiver) {
		this.receiver = receiver;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public Long getDecreaseTime() {
		return decreaseTime;
	}

	public void setDecreaseTime(Long decreaseTime) {
		this.decreaseTime = decreaseTime;
	}

	public Long getRemainderTime() {
		return remainderTime;
	}

	public void setRemainderTime(Long remainderTime) {
		this.remainderTime = remainderTime;
	}

	public Long getProgressEnd() {
		return progressEnd;
	}

	public void setProgressEnd(Long progressEnd) {
		this.progressEnd = progressEnd;
	}
}

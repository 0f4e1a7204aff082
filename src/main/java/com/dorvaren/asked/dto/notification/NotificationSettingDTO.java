/*
 * Links a registrant MemberDTO to a NotificationCategoryDTO with a registration time, as Gson maps
 * them from JSON under the keys "registrant", "registrationDate" and "notificationCategory".
 */
package com.dorvaren.asked.dto.notification;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

public class NotificationSettingDTO extends BaseDTO {

	private static final long serialVersionUID = 3676106156392621941L;
	
	@SerializedName("registrant")
	private MemberDTO registrant;
	
	@SerializedName("registrationDate")
	private Long registrationDate;
	
	/**
	 * Holds a whole nested category object, so its own fields are read from the same JSON rather
	 * than from a bare id.
	 */
	@SerializedName("notificationCategory")
	private NotificationCategoryDTO notificationCategory;
	
	/**
	 * Only the id is set; registrant and category stay null until their setters run.
	 */
	public NotificationSettingDTO(Long id) {
		super(id);
	}

	public NotificationSettingDTO() {
		super();
	}

	public MemberDTO getRegistrant() {
		return registrant;
	}

	public void setRegistrant(MemberDTO registrant) {
		this.registrant = registrant;
	}

	public Long getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Long registrationDate) {
		this.registrationDate = registrationDate;
	}

	public NotificationCategoryDTO getNotificationCategory() {
		return notificationCategory;
	}

	public void setNotificationCategory(
			NotificationCategoryDTO notificationCategory) {
		this.notificationCategory = notificationCategory;
	}
}

/*
 * Describes one notification category as Gson maps it from JSON: a text item, ordering and status
 * codes, a registration time, and separate descriptions for general and mobile display. Fields are
 * plain wrappers with pass-through accessors, so any key missing from the JSON leaves its field
 * null.
 */
package com.dorvaren.asked.dto.notification;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;

public class NotificationCategoryDTO extends BaseDTO {

	private static final long serialVersionUID = -6014217277634017642L;
	
	@SerializedName("item")
	private String item;
	
	@SerializedName("registrationDate")
	private Long registrationDate;
	
	/**
	 * Any comparison on sequence must handle null, since the wrapper stays null when the key is
	 * absent.
	 */
	@SerializedName("sequence")
	private Integer sequence;
	
	@SerializedName("menuTypeName")
	private String menuTypeName;
	
	@SerializedName("statusType")
	private Integer statusType;
	
	@SerializedName("description")
	private String description;
	
	/**
	 * mobileDescription is independent of description; setting one never fills the other.
	 */
	@SerializedName("mobileDescription")
	private String mobileDescription;

	public NotificationCategoryDTO() {
		super();
	}

	/**
	 * Gives the category an id through BaseDTO and leaves the rest null.
	 */
	public NotificationCategoryDTO(Long id) {
		super(id);
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public Long getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Long registrationDate) {
		this.registrationDate = registrationDate;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getMenuTypeName() {
		return menuTypeName;
	}

	public void setMenuTypeName(String menuTypeName) {
		this.menuTypeName = menuTypeName;
	}

	public Integer getStatusType() {
		return statusType;
	}

	public void setStatusType(Integer statusType) {
		this.statusType = statusType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMobileDescription() {
		return mobileDescription;
	}

	public void setMobileDescription(String mobileDescription) {
		this.mobileDescription = mobileDescription;
	}
	
}

package com.dorvaren.asked.dto.setting;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;

/**
 * An admin notice or FAQ entry. Its page is opened by id, so only the title travels here.
 */
public class MemberNoticeDTO extends BaseDTO {

	private static final long serialVersionUID = -3521289658049934810L;

	@SerializedName("title")
	private String title;

	public String getTitle() {
		return title;
	}
}

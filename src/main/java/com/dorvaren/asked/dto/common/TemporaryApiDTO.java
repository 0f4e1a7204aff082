package com.dorvaren.asked.dto.common;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.CoreModel;

/**
 * Service notice read at startup. The body is this object itself, not a RetroResponse envelope.
 */
public class TemporaryApiDTO extends CoreModel {

	private static final long serialVersionUID = -651203574895259915L;

	/**
	 * 0: nothing to show, 1: show the notice and go on, anything else: show it and close the app.
	 * Null when the key is missing.
	 */
	@SerializedName("noticeType")
	private Integer noticeType;

	@SerializedName("title")
	private String title;

	@SerializedName("content")
	private String content;

	public Integer getNoticeType() {
		return noticeType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}

package com.dorvaren.asked.dto.common;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.CoreModel;

/**
 * App version reply for one mobile type. Both values are version names such as "2.1.0".
 */
public class MobileVersionDTO extends CoreModel {

	private static final long serialVersionUID = -2875293200062377941L;

	@SerializedName("latestVersion")
	private String latestVersion;

	/**
	 * An installed version below this one must update before use.
	 */
	@SerializedName("minimumSupportedVersion")
	private String minimumSupportedVersion;

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getMinimumSupportedVersion() {
		return minimumSupportedVersion;
	}
}

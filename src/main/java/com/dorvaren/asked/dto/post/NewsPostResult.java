/*
 * Carries a Gson-parsed result with a list of posts under "postDTOList", an exposure flag, and a
 * list of members under "recommendHideMemberList"; each stays null when its key is absent.
 */
package com.dorvaren.asked.dto.post;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;

import java.util.List;

public class NewsPostResult extends CoreModel {

	private static final long serialVersionUID = -8927929798450367572L;
	
	@SerializedName("postDTOList")
	private List<PostDTO> postDTOList;
	
	@SerializedName("exposure")
	private Boolean exposure;
	
	@SerializedName("recommendHideMemberList")
	private List<MemberDTO> recommendHideMemberList;

	public List<MemberDTO> getRecommendHideMemberList() {
		return recommendHideMemberList;
	}

	public void setRecommendHideMemberList(
			List<MemberDTO> recommendHideMemberList) {
		this.recommendHideMemberList = recommendHideMemberList;
	}

	public List<PostDTO> getPostDTOList() {
		return postDTOList;
	}

	public void setPostDTOList(List<PostDTO> postDTOList) {
		this.postDTOList = postDTOList;
	}

	/**
	 * Returns the Boolean wrapper, so a missing "exposure" key yields null, and unboxing it in a
	 * condition throws NullPointerException.
	 */
	public Boolean isExposure() {
		return exposure;
	}

	public void setExposure(Boolean exposure) {
		this.exposure = exposure;
	}
	
}

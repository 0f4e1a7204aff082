/*
 * Carries a login result parsed by Gson: one member under the key "dto" and a list of members
 * under "friendList"; either stays null when its key is missing.
 */
package com.dorvaren.asked.dto.member;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.CoreModel;

import java.util.List;

public class LoginResultDTO extends CoreModel {

	private static final long serialVersionUID = 2961758565612786852L;

	@SerializedName("dto")
	private MemberDTO dto;
	
	@SerializedName("friendList")
	private List<MemberDTO> friendList;

	public List<MemberDTO> getFriendList() {
		return friendList;
	}

	public void setFriendList(List<MemberDTO> friendList) {
		this.friendList = friendList;
	}

	public MemberDTO getDto() {
		return dto;
	}

	public void setDto(MemberDTO dto) {
		this.dto = dto;
	}

}

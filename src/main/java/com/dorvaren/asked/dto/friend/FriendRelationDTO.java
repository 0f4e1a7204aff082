/*
 * Wraps one MemberDTO under the JSON key "friend" inside a BaseDTO that carries an id, so Gson can
 * map it to and from JSON.
 */
package com.dorvaren.asked.dto.friend;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

public class FriendRelationDTO extends BaseDTO {

	private static final long serialVersionUID = -6285860401661196540L;
	
	@SerializedName("friend")
	private MemberDTO friend;

	public FriendRelationDTO() {
		super();
	}

	/**
	 * Only the id reaches BaseDTO; friend stays null until setFriend runs.
	 */
	public FriendRelationDTO(Long id) {
		super(id);
	}

	public MemberDTO getFriend() {
		return friend;
	}

	public void setFriend(MemberDTO friend) {
		this.friend = friend;
	}

}

/*
 * Pairs a registrant MemberDTO with a PostDTO under the JSON keys "registrant" and "post". The
 * class has no accessors, so Gson reaches both fields by reflection.
 */
package com.dorvaren.asked.dto.post;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

public class ReportPostDTO extends BaseDTO {

	private static final long serialVersionUID = -282114220405857386L;
	
	@SerializedName("registrant")
	private MemberDTO registrant;
	
	@SerializedName("post")
	private PostDTO post;

	public ReportPostDTO(Long id) {
		super(id);
	}

	public ReportPostDTO() {
		super();
	}

}

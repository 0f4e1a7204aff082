/*
 * Links a registrant MemberDTO to a PostDTO with registration and removal times, as Gson maps them
 * from JSON; the accessors only store and return the values.
 */
package com.dorvaren.asked.dto.post;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.member.MemberDTO;

public class ScrapPostDTO extends BaseDTO {

	private static final long serialVersionUID = 6993333810060893317L;
	
	@SerializedName("registrant")
	private MemberDTO registrant;
	
	@SerializedName("post")
	private PostDTO post;
	
	@SerializedName("registrationDate")
	private Long registrationDate;
	
	/**
	 * removeDate is a separate Long that may be null, and nothing here requires it to come after
	 * registrationDate.
	 */
	@SerializedName("removeDate")
	private Long removeDate;

	public ScrapPostDTO() {
		super();
	}

	/**
	 * Sets only the id; post and registrant stay null until their setters run.
	 */
	public ScrapPostDTO(Long id) {
		super(id);
	}

	public PostDTO getPost() {
		return post;
	}

	public void setPost(PostDTO post) {
		this.post = post;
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

	public Long getRemoveDate() {
		return removeDate;
	}

	public void setRemoveDate(Long removeDate) {
		this.removeDate = removeDate;
	}

}

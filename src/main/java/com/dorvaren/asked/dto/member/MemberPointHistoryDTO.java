package com.dorvaren.asked.dto.member;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;
import com.dorvaren.asked.dto.post.PostDTO;

/**
 * One row of a member's macaron (point) history: an earning, a use or a payment.
 */
public class MemberPointHistoryDTO extends BaseDTO {

	private static final long serialVersionUID = 3102228744887297882L;

	@SerializedName("title")
	private String title;

	/**
	 * History type code such as 105 (paid question) or 115 (payment pending).
	 */
	@SerializedName("type")
	private Integer type;

	@SerializedName("point")
	private Long point;

	/**
	 * Amount paid, for payment rows.
	 */
	@SerializedName("price")
	private Long price;

	/**
	 * Epoch milliseconds; also the paging cursor of the history lists.
	 */
	@SerializedName("registrationDate")
	private Long registrationDate;

	/**
	 * The related post, for the types that have one; null otherwise.
	 */
	@SerializedName("post")
	private PostDTO post;

	public String getTitle() {
		return title;
	}

	public Integer getType() {
		return type;
	}

	public Long getPoint() {
		return point;
	}

	public Long getPrice() {
		return price;
	}

	public Long getRegistrationDate() {
		return registrationDate;
	}

	public PostDTO getPost() {
		return post;
	}
}

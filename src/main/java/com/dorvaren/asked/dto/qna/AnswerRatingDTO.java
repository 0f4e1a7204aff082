package com.dorvaren.asked.dto.qna;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.CoreModel;

/**
 * Rating total of one emotion type on an answer, with whether the asking member chose it.
 */
public class AnswerRatingDTO extends CoreModel {

	private static final long serialVersionUID = -172237242060633201L;

	@SerializedName("count")
	private Long count;

	@SerializedName("checkRating")
	private Boolean checkRating;

	public Long getCount() {
		return count;
	}

	public Boolean isCheckRating() {
		return checkRating;
	}
}

package com.dorvaren.asked.dto.common;

import com.google.gson.annotations.SerializedName;
import com.dorvaren.asked.dto.BaseDTO;

/**
 * An uploaded image. imageURL is the server's path or a full http URL; AKApplication turns a path
 * into a full URL.
 */
public class ImageDTO extends BaseDTO {

	private static final long serialVersionUID = -3720958657989204912L;

	@SerializedName("imageURL")
	private String imageURL;

	public ImageDTO() {
		super();
	}

	public ImageDTO(Long id) {
		super(id);
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}

/*
 * Holds a list of members and a banner flag for a news header. With no annotations, Gson uses the
 * field names "headerItems" and "isBanner" as JSON keys.
 */
package com.dorvaren.asked.dto.post;

import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;

import java.util.List;

public class NewsHeaderDTO extends CoreModel {

	private static final long serialVersionUID = -6823501980873755683L;
	
	private List<MemberDTO> headerItems;
	private Boolean isBanner;

	public List<MemberDTO> getHeaderItems() {
		return headerItems;
	}
	public void setHeaderItems(List<MemberDTO> headerItems) {
		this.headerItems = headerItems;
	}
	
	public Boolean getBanner() {
		return isBanner;
	}
	public void setBanner(Boolean isBanner) {
		this.isBanner = isBanner;
	}
}

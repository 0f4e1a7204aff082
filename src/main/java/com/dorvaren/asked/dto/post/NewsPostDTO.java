/*
 * Holds a PostDTO, an AdView and an isAdvertise flag side by side. The flag starts false and is
 * stored independently of which other field is set.
 */
package com.dorvaren.asked.dto.post;

import com.google.android.gms.ads.AdView;
import com.dorvaren.asked.dto.CoreModel;

public class NewsPostDTO extends CoreModel {

	private static final long serialVersionUID = -4775086470906831385L;
	
	private PostDTO post;
	private AdView adView;
	private boolean isAdvertise = false;

	
	public boolean isAdvertise() {
		return isAdvertise;
	}

	public void setAdvertise(boolean isAdvertise) {
		this.isAdvertise = isAdvertise;
	}

	public AdView getAdView() {
		return adView;
	}

	public void setAdView(AdView adView) {
		this.adView = adView;
	}

	public PostDTO getPost() {
		return post;
	}

	public void setPost(PostDTO post) {
		this.post = post;
	}

}

/*
 * Lets one CoreModel list mix question posts with ad views, where isAdvertise tells a consumer
 * which of the two references to read.
 */
package com.dorvaren.asked.dto.qna;

import com.google.android.gms.ads.AdView;
import com.dorvaren.asked.dto.CoreModel;

/**
 * Custom model holding either a question post or an ad view
 */
public class QnaAdvertiseDTO extends CoreModel {

    private static final long serialVersionUID = -534444954014220937L;

    /**
     * Starts false, and neither setAdView nor setQuestionPost changes it, so a caller that sets
     * adView must also call setAdvertise(true) itself.
     */
    private boolean isAdvertise = false;
	private QuestionPostDTO questionPost;
    private AdView adView;

    public boolean isAdvertise() {
        return isAdvertise;
    }

    public void setAdvertise(boolean advertise) {
        isAdvertise = advertise;
    }

    public QuestionPostDTO getQuestionPost() {
        return questionPost;
    }

    public void setQuestionPost(QuestionPostDTO questionPost) {
        this.questionPost = questionPost;
    }

    public AdView getAdView() {
        return adView;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }
}

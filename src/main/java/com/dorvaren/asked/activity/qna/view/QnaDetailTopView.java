/*
 * Binds the question header of a detail list: title, body, author, date, attached images and
 * answer count. It also wires the scrap and answer buttons and holds an optional banner ad slot.
 * dataBind paints several widgets in the feed colour from AKApplication and sends taps to the
 * shared ItemClickListener with the question and a numeric code. initAdFit is separate from
 * dataBind. It moves an AdView supplied by the caller into adArea and lets that ad's load result
 * decide whether the area is visible.
 */
package com.dorvaren.asked.activity.qna.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.AKLog;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.dorvaren.asked.view.custom.MultiImageView;
import com.dorvaren.asked.view.custom.SelectableTextView;

import java.util.Date;

public class QnaDetailTopView extends BaseRecyclerRowView<QuestionPostDTO> {

	private Context context;
	private View nameArea;
	private ImageView qnaQuestionImg;
	private TextView name;
	private TextView registrationDate;
	private MaterialRippleLayout reportBtn;
	private SelectableTextView titleTxt;
	private SelectableTextView askContent;
	private MultiImageView multiImg;
	private View countArea;
	private TextView answerCount;
	private MaterialRippleLayout answerBtn;
	private MaterialRippleLayout scrapBtn;
	private QuestionPostDTO questionPost;
	private ItemClickListener itemClickListener;
	private Tracker tracker;
	private RelativeLayout adArea;
	/**
	 * The AdView comes from the caller; this row only hosts it and replaces its listener.
	 */
	private AdView adView;

	public QnaDetailTopView(View itemView) {
		super(itemView);
	}

	/**
	 * dataBind dereferences the context and listener stored here; the one-argument constructor
	 * leaves them null.
	 */
	public QnaDetailTopView(View itemView, Context context, Tracker tracker, ItemClickListener itemClickListener) {
		this(itemView);
		this.context = context;
		this.tracker = tracker;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void setWidget() {
		nameArea = setView(nameArea, R.id.nameArea);
		qnaQuestionImg = setView(qnaQuestionImg, R.id.qnaQuestionImg);
		name = setView(name, R.id.name);
		registrationDate = setView(registrationDate, R.id.registrationDate);
		reportBtn = setView(reportBtn, R.id.reportBtn);
		titleTxt = setView(titleTxt, R.id.titleTxt);
		askContent = setView(askContent, R.id.askContent);
		multiImg = setView(multiImg, R.id.multiImg);
		countArea = setView(countArea, R.id.countArea);
		answerCount = setView(answerCount, R.id.answerCount);
		answerBtn = setView(answerBtn, R.id.answerBtn);
		scrapBtn = setView(scrapBtn, R.id.scrapBtn);
		adArea = setView(adArea, R.id.adArea);
	}

	@Override
	public void dataBind(QuestionPostDTO data) {
		// A null question leaves the header as the previous bind left it.
		if (data != null) {
			questionPost = data;
			// The image strip gets the same listener before its images are set below.
			multiImg.setItemClickListener(itemClickListener);
			
			// getFeedColor must return hex digits without a leading '#', because Color.parseColor
			// throws IllegalArgumentException on any other form. MULTIPLY blends the colour into
			// the icon's background instead of replacing it.
			ViewCompat.setBackgroundTintMode(qnaQuestionImg, PorterDuff.Mode.MULTIPLY);
			ViewCompat.setBackgroundTintList(qnaQuestionImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(context))));
			titleTxt.setLinkTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
			// An empty title falls back to the contents, so a question with no title shows its
			// contents both here and in askContent.
			if(StringUtil.notEmpty(questionPost.getTitle())){
				titleTxt.setText(questionPost.getTitle());
			}else{
				titleTxt.setText(questionPost.getContents());
			}
			askContent.setLinkTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
			// Empty contents clear askContent.
			if(StringUtil.notEmpty(questionPost.getContents())){
				askContent.setText(questionPost.getContents());
			}else{
				askContent.setText("");
			}
			
			MemberDTO owner = data.getRegistrant();
			name.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
			
			
			// The name is shown and tappable only when a registrant exists and getAnonymous() is
			// true; every other case shows the fixed string and disables the area.
			if(owner != null && data.getAnonymous()){
				name.setText(owner.getName());
				nameArea.setEnabled(true);
				nameArea.setOnClickListener(new OnOneClickListener() {
					
					@Override
					public void onClicked(View v) {
						itemClickListener.onClick(questionPost, 12);
					}
				});
			}else{
				name.setText(context.getString(R.string.qnaAskCloseTxt));
				nameArea.setEnabled(false);
			}
			registrationDate.setText(context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(questionPost.getRegistrationDate()))));
			reportBtn.setOnClickListener(new OnOneClickListener() {
				
				@Override
				public void onClicked(View v) {
					itemClickListener.onClick(questionPost, 1);
				}
			});
			
			// The image strip is shown only for a non-empty list; otherwise it is GONE and takes
			// no space.
			if (CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
				multiImg.setVisibility(View.VISIBLE);
				multiImg.setImageSetting(questionPost.getQuestImageDTOList());
			} else {
				multiImg.setVisibility(View.GONE);
			}
			
			// A null count shows "0"; String.valueOf on a null object would otherwise print
			// "null".
			if(questionPost.getAnswerCount() != null){
				answerCount.setText(String.valueOf(questionPost.getAnswerCount()));
			}else{
				answerCount.setText("0");
			}
			
			// Both selected states are reset from the DTO on every bind, so a recycled header
			// never keeps the previous question's state.
			scrapBtn.setSelected(questionPost.isCheckStorage());
			countArea.setSelected(questionPost.isCheckAnswer());
			
			scrapBtn.setOnClickListener(new OnOneClickListener() {
				
				@Override
				public void onClicked(View v) {
					itemClickListener.onClick(questionPost, 21);
				}
			});
			answerBtn.setOnClickListener(new OnOneClickListener() {
				
				@Override
				public void onClicked(View v) {
					itemClickListener.onClick(questionPost, 4);
				}
			});
		}
	}
	
	/**
	 * Needs setWidget to have run so that adArea is set. A null ad hides the area. Otherwise the
	 * listener is replaced, onAdLoaded shows the area and onAdFailedToLoad hides it.
	 */
	public void initAdFit(AdView adView){
		if(adView != null){
			this.adView = adView;  
			this.adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					AKLog.d(getClass(), "onAdLoaded");
					adArea.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int i) {
					AKLog.d(getClass(), "onAdFailed : " + i);	
					adArea.setVisibility(View.GONE);
				}
			});
			// A View can have only one parent, and addView throws IllegalStateException if the ad
			// is still attached elsewhere, so it is detached first. Clearing adArea drops any ad
			// hosted there before.
			adArea.removeAllViews();
			if(this.adView.getParent() != null){
				((ViewGroup)this.adView.getParent()).removeView(this.adView);
			}
			adArea.addView(this.adView);
		}else{
			adArea.setVisibility(View.GONE);
		}
	}
}

/*
 * Binds one answer to a RecyclerView row: author, relative date, text, an optional image, rating
 * and comment counts, and a collapsible area with up to three inline comments. setWidget looks the
 * widgets up, and dataBind fills them and sends every tap to the shared ItemClickListener with the
 * answer, or a CommentModel, and a numeric code. The comment area exists only when
 * setExpandedModel supplied a model before binding. The layout's open and close callbacks write
 * its expanded flag back, so a recycled row reopens in the same state. setCommnetUI rebuilds the
 * inline rows on each bind.
 */
package com.dorvaren.asked.activity.qna.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.ExpandedModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.CommentModel;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Date;
import java.util.List;

public class QnaAnswerView extends BaseRecyclerRowView<AnswerPostDTO> {

	private Context context;
	private View profileArea;
	private ImageView profileImg;
	private TextView answerName;
	private TextView registrationDate;
	private MaterialRippleLayout reportBtn;
	private TextView answerContent;
	private View answerImgArea;
	private ImageView answerImg;
	private MaterialRippleLayout emotionBtn;
	private View emotionIcon;
	private TextView emotionCount;
	private MaterialRippleLayout commentBtn;
	private TextView commentCount;
	private MaterialRippleLayout commentAddBtn;

	private ExpandableLinearLayout commentArea;
	private LinearLayout commentContainer;
	private View answerUnderLine;
	private View answerCommentLine;
	/**
	 * The click listeners read this field, not a captured local, so after a rebind they act on the
	 * newest answer.
	 */
	private AnswerPostDTO answerPost;
	private ItemClickListener itemClickListener;
	/**
	 * Shared with the caller and kept across binds until replaced; null means the row shows no
	 * comment area at all.
	 */
	private ExpandedModel expandedModel;
	private boolean isComment;
	/**
	 * False until the first bind with a non-null expandedModel finishes; on later binds,
	 * setCommnetUI calls initLayout after rebuilding the rows.
	 */
	private boolean isInit;

	public QnaAnswerView(View itemView) {
		super(itemView);
	}

	/**
	 * dataBind dereferences the context and listener stored here, and the one-argument constructor
	 * leaves both null.
	 */
	public QnaAnswerView(View itemView, Context context, boolean isComment, ItemClickListener itemClickListener) {
		this(itemView);
		this.context = context;
		this.isComment = isComment;
		this.itemClickListener = itemClickListener;
		this.isInit = false;
	}

	@Override
	public void setWidget() {
		profileArea = setView(profileArea, R.id.profileArea);
		profileImg = setView(profileImg, R.id.profileImg);
		answerName = setView(answerName, R.id.answerName);
		registrationDate = setView(registrationDate, R.id.registrationDate);
		reportBtn = setView(reportBtn, R.id.reportBtn);
		answerContent = setView(answerContent, R.id.answerContent);
		answerImgArea = setView(answerImgArea, R.id.answerImgArea);
		answerImg = setView(answerImg, R.id.answerImg);
		emotionBtn = setView(emotionBtn, R.id.emotionBtn);
		emotionIcon = setView(emotionIcon, R.id.emotionIcon);
		emotionCount = setView(emotionCount, R.id.emotionCount);
		commentBtn = setView(commentBtn, R.id.commentBtn);
		commentCount = setView(commentCount, R.id.commentCount);
		commentAddBtn = setView(commentAddBtn, R.id.commentAddBtn);
		answerUnderLine = setView(answerUnderLine, R.id.answerUnderLine);
		answerCommentLine = setView(answerCommentLine, R.id.answerCommentLine);
		commentArea = setView(commentArea, R.id.commentArea);
		commentContainer = setView(commentContainer, R.id.commentContainer);
	}

	public void setExpandedModel(ExpandedModel expandedModel){
		this.expandedModel = expandedModel;
	}

	@Override
	public void dataBind(AnswerPostDTO data) {
		// A null item leaves every widget as the previous bind left it.
		if (data != null) {
			this.answerPost = data;
			MemberDTO owner = answerPost.getRegistrant();

			// When getAnonymous() is true, the registrant's name and picture are shown and the
			// profile is tappable. Otherwise a fixed string and the default picture appear, and
			// the profile area is disabled.
			if (answerPost.getAnonymous()) {
				// An empty or missing name clears the TextView's earlier text.
				if (owner != null && StringUtil.notEmpty(owner.getName())) {
					answerName.setText(owner.getName());
				} else {
					answerName.setText("");
				}
				// Only a remote picture is circle-cropped and shows the default drawable as a
				// placeholder while loading; the fallback drawable itself is loaded uncropped.
				if (owner != null && StringUtil.notEmpty(owner.getProfileImagePath())) {
					Glide.with(context)
							.load(AKApplication.getImageUrl(owner.getProfileImagePath()))
							.apply(new RequestOptions()
									.placeholder(R.drawable.default_profile_img)
									.circleCrop())
							.into(profileImg);
				} else {
					Glide.with(context)
							.load(R.drawable.default_profile_img)
							.into(profileImg);
				}
				profileArea.setEnabled(true);
				profileArea.setOnClickListener(new OnOneClickListener() {

					@Override
					public void onClicked(View v) {
						itemClickListener.onClick(answerPost, 26);
					}
				});
			} else {
				profileArea.setEnabled(false);
				answerName.setText(context.getString(R.string.qnaAskCloseTxt));
				Glide.with(context)
						.load(R.drawable.default_profile_img)
						.into(profileImg);
			}
			// Date(long) reads getRegistrationDate() as milliseconds since the epoch, and the
			// interval text fills the newAskRegistrationDate format string.
			registrationDate.setText(context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(answerPost.getRegistrationDate()))));
			answerContent.setText(answerPost.getContents());

			// With no image DTO the area is GONE, so it takes no space in the row.
			if (answerPost.getAnswerImageDTO() != null) {
				answerImgArea.setVisibility(View.VISIBLE);
				// With DiskCacheStrategy.RESOURCE, Glide keeps only the final decoded image on
				// disk, not the source bytes.
				Glide.with(context)
						.load(AKApplication.getImageUrl(answerPost.getAnswerImageDTO().getImageURL()))
						.apply(new RequestOptions()
								.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
						.into(answerImg);
				answerImgArea.setOnClickListener(new OnOneClickListener() {

					@Override
					public void onClicked(View v) {
						itemClickListener.onClick(answerPost, 23);
					}
				});
			} else {
				answerImgArea.setVisibility(View.GONE);
			}
			emotionCount.setText(String.valueOf(answerPost.getRatingCount()));
			commentCount.setText(String.valueOf(answerPost.getCommentCount()));
			// Unlike the other taps, the rating button goes through onClickPopup and also passes
			// emotionIcon.
			emotionBtn.setOnClickListener(new OnOneClickListener() {

				@Override
				public void onClicked(View v) {
					itemClickListener.onClickPopup(answerPost, 25, emotionIcon);
				}
			});
			commentAddBtn.setOnClickListener(new OnOneClickListener() {

				@Override
				public void onClicked(View v) {
					itemClickListener.onClick(answerPost, 24);
				}
			});
			reportBtn.setOnClickListener(new OnOneClickListener() {

				@Override
				public void onClicked(View v) {
					itemClickListener.onClick(answerPost, 29);
				}
			});

			// isComment only decides whether answerCommentLine is visible.
			if(isComment){
				answerCommentLine.setVisibility(View.VISIBLE);
			}else{
				answerCommentLine.setVisibility(View.GONE);
			}

			// A null model hides the comment area and the under line and disables the comment
			// button.
			if(expandedModel != null){
				commentBtn.setEnabled(true);
				commentArea.setVisibility(View.VISIBLE);
				commentArea.setInRecyclerView(true);
				commentArea.setInterpolator(Utils.createInterpolator(7));
				// Restores the open or closed state saved in the model, so a recycled row does not
				// keep the previous answer's state. The under line shows only while the area is
				// collapsed.
				commentArea.setExpanded(expandedModel.isExpanded());
				if(expandedModel.isExpanded()){
					answerUnderLine.setVisibility(View.GONE);
				}else{
					answerUnderLine.setVisibility(View.VISIBLE);
				}
				// These callbacks store the new state in the model before the animation runs, and
				// the setExpanded call above reads it back on the next bind.
				commentArea.setListener(new ExpandableLayoutListenerAdapter() {
					@Override
					public void onPreOpen() {
						expandedModel.setExpanded(true);
						answerUnderLine.setVisibility(View.GONE);
					} 

					@Override
					public void onPreClose() {
						expandedModel.setExpanded(false);
						answerUnderLine.setVisibility(View.VISIBLE);
					}
				});

				// With comments present, the rows are rebuilt. Otherwise, rows left in this
				// recycled row from an earlier bind are removed and the layout is re-measured. An
				// open area is then forced closed, with the model updated to match.
				if(CollectionUtil.notEmpty(answerPost.getAnswerCommentDTOList())){
					setCommnetUI(answerPost.getAnswerCommentDTOList());
					isInit = true;
				}else{
					if(commentContainer.getChildCount() > 0){
						commentContainer.removeAllViews();
						commentArea.initLayout();
						if(commentArea.isExpanded()){
							expandedModel.setExpanded(false);
							commentArea.setExpanded(expandedModel.isExpanded());
						}
					}
					isInit = true;
				}
				// Toggling happens only while getCommentCount() is above 0; that count comes from
				// the DTO, not from how many rows were drawn.
				commentBtn.setOnClickListener(new OnOneClickListener() {

					@Override
					public void onClicked(View v) {
						if(answerPost.getCommentCount() > 0){
							commentArea.toggle();
						}
					}
				});
			}else{
				answerUnderLine.setVisibility(View.GONE);
				commentArea.setVisibility(View.GONE);
				commentBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Clears the container and inflates one row per comment, stopping after three; for example,
	 * five comments draw indices 0, 1 and 2. Each row is inflated without a parent and added to
	 * commentContainer at the end of its pass. initLayout runs only when isInit is already true,
	 * so it is skipped on the first bind, because the flag is set only after this call returns.
	 */
	private void setCommnetUI(List<AnswerCommentDTO> answerCommentList){
		commentContainer.removeAllViewsInLayout();
		for(int i = 0 ; i < answerCommentList.size() ; i++){

			if(i == 3){ 
				break;
			}
			final AnswerCommentDTO answerComment = answerCommentList.get(i);

			View view = LayoutInflater
					.from(context).inflate(R.layout.qna_answer_comment_content, null);
			View commentProfileArea = view.findViewById(R.id.commentProfileArea);
			ImageView commentProfileImg = (ImageView) view.findViewById(R.id.commentProfileImg);
			TextView commentName = (TextView) view.findViewById(R.id.commentName);
			TextView commentDate = (TextView) view.findViewById(R.id.commentDate);
			MaterialRippleLayout commentReportBtn = (MaterialRippleLayout) view.findViewById(R.id.commentReportBtn);
			View commentUnderLine = view.findViewById(R.id.commentUnderLine);
			TextView commentContent = (TextView) view.findViewById(R.id.commentContent);
			View moreArea = view.findViewById(R.id.moreArea);
			View moreBtn = view.findViewById(R.id.moreBtn);
			TextView commentCountTxt = (TextView) view.findViewById(R.id.commentCountTxt);
			MemberDTO owner = answerComment.getRegistrant();

			commentReportBtn.setOnClickListener(new OnOneClickListener() {

				@Override
				public void onClicked(View v) {
					// The report tap wraps both the answer and this comment, so the listener
					// receives the comment together with the answer it belongs to.
					CommentModel commentModel = new CommentModel(answerPost, answerComment);
					itemClickListener.onClick(commentModel, 30);

				}
			});

			// Same anonymity rule as the answer, except that an empty name is not cleared; each
			// row is freshly inflated, so no earlier comment's name can remain.
			if (answerComment.getAnonymous()) {
				if (owner != null && StringUtil.notEmpty(owner.getName())) {
					commentName.setText(owner.getName());
				}
				if (owner != null && StringUtil.notEmpty(owner.getProfileImagePath())) {
					Glide.with(context)
							.load(AKApplication.getImageUrl(owner.getProfileImagePath()))
							.apply(new RequestOptions()
									.placeholder(R.drawable.default_profile_img)
									.circleCrop())
							.into(commentProfileImg);
				} else {
					Glide.with(context)
							.load(R.drawable.default_profile_img)
							.into(commentProfileImg);
				}

				commentProfileArea.setEnabled(true);
				commentProfileArea.setOnClickListener(new OnOneClickListener() {

					@Override
					public void onClicked(View v) {
						itemClickListener.onClick(answerComment, 27);
					}
				});
			} else {
				commentProfileArea.setEnabled(false);
				commentName.setText(context.getString(R.string.qnaAskCloseTxt));
				Glide.with(context)
						.load(R.drawable.default_profile_img)
						.into(commentProfileImg);
			}

			commentDate.setText(context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(answerComment.getRegistrationDate()))));
			commentContent.setText(answerComment.getContents());

			// For example, with getCommentCount() at 5, only the row at index 2 shows the more
			// area.
			if(i == 2 && answerPost.getCommentCount() > 3){ //4개 이상부터 더 보기
				moreArea.setVisibility(View.VISIBLE);
			}else{
				moreArea.setVisibility(View.GONE);
			}

			// With more than 3 comments, every row keeps its under line. With 3 or fewer, only the
			// row at index getCommentCount() - 1 hides it; for example, a count of 2 shows the
			// line on index 0 and hides it on index 1.
			if(!moreArea.isShown()){
				if(answerPost.getCommentCount() > 3){
					commentUnderLine.setVisibility(View.VISIBLE);
				}else{
					if(answerPost.getCommentCount() - 1 == i){
						commentUnderLine.setVisibility(View.GONE);
					}else{
						commentUnderLine.setVisibility(View.VISIBLE);
					}
				}
			}else{
				commentUnderLine.setVisibility(View.VISIBLE);
			}

			moreBtn.setOnClickListener(new OnOneClickListener() {

				@Override
				public void onClicked(View v) {
					itemClickListener.onClick(answerPost, 28);
				}
			});
			// Every row gets the total-count text and the more tap, though only the third row's
			// more area can become visible.
			commentCountTxt.setText(context.getString(R.string.qnaCommentMoreCountTxt, String.valueOf(answerPost.getCommentCount())));


			commentContainer.addView(view);
		}
		if(isInit){
			commentArea.initLayout();
		}
	}
}

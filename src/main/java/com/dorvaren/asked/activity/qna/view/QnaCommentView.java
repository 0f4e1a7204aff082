/*
 * Binds a single answer comment to a RecyclerView row: the author's name and picture, a relative
 * date and the text. Profile and report taps go to the ItemClickListener with the comment and a
 * numeric code. setWidget looks the widgets up and dataBind fills them, using the context and
 * listener from the three-argument constructor.
 */
package com.dorvaren.asked.activity.qna.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Date;

public class QnaCommentView extends BaseRecyclerRowView<AnswerCommentDTO> {

	private View view;
	private Context context;
	private View commentProfileArea;
	private ImageView commentProfileImg;
	private TextView commentName;
	private TextView commentDate;
	private MaterialRippleLayout commentReportBtn;
	private TextView commentContent;
	private AnswerCommentDTO answerComment;
	private ItemClickListener itemClickListener;

	public QnaCommentView(View itemView) {
		super(itemView);
	}

	/**
	 * dataBind needs the context and listener stored here; the one-argument constructor leaves
	 * both null.
	 */
	public QnaCommentView(View itemView, Context context, ItemClickListener itemClickListener) {
		this(itemView);
		this.view = itemView;
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void setWidget() {
		commentProfileArea = setView(commentProfileArea, R.id.commentProfileArea);
		commentProfileImg = setView(commentProfileImg, R.id.commentProfileImg);
		commentName = setView(commentName, R.id.commentName);
		commentDate = setView(commentDate, R.id.commentDate);
		commentReportBtn = setView(commentReportBtn, R.id.commentReportBtn);
		commentContent = setView(commentContent, R.id.commentContent);
	}

	@Override
	public void dataBind(AnswerCommentDTO data) {
		// A null comment leaves the row showing whatever the previous bind set.
		if (data != null) {
			this.answerComment = data;
			MemberDTO owner = answerComment.getRegistrant();

			// When getAnonymous() is true, the registrant's details are shown and the profile tap
			// sends code 27. Otherwise a fixed string and the default picture appear and the
			// profile area is disabled. The name is cleared before the owner check, so a recycled
			// row never keeps the previous comment's name when the new one is empty.
			if (answerComment.getAnonymous()) {
				// With a null registrant, the default picture and an empty name are shown while
				// the profile stays tappable.
				commentName.setText("");
				if (owner != null){
					// Only a remote picture is circle-cropped and shows the default drawable as a
					// placeholder while loading.
					if (StringUtil.notEmpty(owner.getProfileImagePath())) {
						Glide.with(context)
								.load(AKApplication.getImageUrl(owner.getProfileImagePath()))
								.apply(new RequestOptions()
										.placeholder(R.drawable.default_profile_img).circleCrop())
								.into(commentProfileImg);
					} else {
						Glide.with(context)
								.load(R.drawable.default_profile_img)
								.into(commentProfileImg);
					}
					if (StringUtil.notEmpty(owner.getName())) {
						commentName.setText(owner.getName());
					}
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

			// Date(long) reads getRegistrationDate() as epoch milliseconds, and the interval text
			// fills the newAskRegistrationDate string.
			commentDate.setText(context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(answerComment.getRegistrationDate()))));
			commentContent.setText(answerComment.getContents());

			// Report taps pass the bare comment with code 30, whereas inline rows in QnaAnswerView
			// wrap it with its answer in a CommentModel.
			commentReportBtn.setOnClickListener(new OnOneClickListener() {

				@Override
				public void onClicked(View v) {
					itemClickListener.onClick(answerComment, 30);

				}
			});
		}
	}
}

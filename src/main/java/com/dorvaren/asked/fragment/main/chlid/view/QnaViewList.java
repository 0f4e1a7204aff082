/*
 * Binds a question post, or an advertisement wrapping one, to a compact list row showing title,
 * author, relative date, the first image with a count badge, and the answer count. setWidget
 * resolves the child views once and dataBind fills them; each click handler sends the
 * advertisement when one is bound and the post otherwise, with an integer action code, to the
 * ItemClickListener given at construction. Unlike QnaViewDetail it neither tints an icon nor clips
 * content, and a tap on the whole row fires without any condition.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QnaAdvertiseDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Date;

public class QnaViewList extends BaseRecyclerRowView<CoreModel> {

    private View totalArea;
    private TextView name;
    private TextView registrationDate;
    private View imageArea;
    private ImageView askImg;
    private View askImgCountBg;
    private TextView askImgCount;
    private TextView titleTxt;
    private TextView answerCount;
    /**
     * Set together on each bind: advertiseDTO is null for a plain post, and post is that post or
     * the one the advertisement wraps.
     */
    private QnaAdvertiseDTO advertiseDTO;
    private QuestionPostDTO post;
    private ItemClickListener itemClickListener;
    private Context context;

    public QnaViewList(View view) {
        super(view);
    }

    /**
     * Delegates to the one-argument constructor, then stores the context and listener that
     * dataBind reads.
     */
    public QnaViewList(View itemView, Context context, ItemClickListener itemClickListener) {
        this(itemView);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        // Each widget is assigned from setView with its layout id; dataBind uses these fields
        // without null checks, so this must run first.
        totalArea = setView(totalArea, R.id.totalArea);

        name = setView(name, R.id.name);
        registrationDate = setView(registrationDate, R.id.registrationDate);
        imageArea = setView(imageArea, R.id.imageArea);
        askImg = setView(askImg, R.id.askImg);
        askImgCountBg = setView(askImgCountBg, R.id.askImgCountBg);
        askImgCount = setView(askImgCount, R.id.askImgCount);
        titleTxt = setView(titleTxt, R.id.titleTxt);
        answerCount = setView(answerCount, R.id.answerCount);
    }

    @Override
    public void dataBind(CoreModel coreModel) {
        // A null model returns at once and leaves the row unchanged.
        if ( coreModel == null )
            return;

        // Clearing advertiseDTO for a plain post keeps a recycled row from reporting an
        // advertisement bound earlier.
        if ( coreModel instanceof QuestionPostDTO ) {
            this.advertiseDTO = null;
            this.post = (QuestionPostDTO)coreModel;
        } else if ( coreModel instanceof QnaAdvertiseDTO ){
            this.advertiseDTO = (QnaAdvertiseDTO)coreModel;
            this.post = advertiseDTO.getQuestionPost();
        }

        // The link color is applied even when no post follows, so it takes effect before the null
        // check below.
        titleTxt.setLinkTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
        // Without a post, every widget keeps what an earlier bind put there.
        if ( post != null ) {
            // A post with an empty title shows its content on the title line instead.
            if ( StringUtil.notEmpty(post.getTitle()) ) {
                titleTxt.setText(post.getTitle());
            } else {
                titleTxt.setText(post.getContents());
            }
            MemberDTO userDTO = post.getRegistrant();
            // The name is shown and enabled only when a registrant exists and getAnonymous()
            // returns true; otherwise a fixed string is shown and the view is disabled, with any
            // earlier listener left in place.
            if ( userDTO != null && post.getAnonymous() ) {
                name.setText(userDTO.getName());
                name.setEnabled(true);
                name.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if ( advertiseDTO != null ) {
                            itemClickListener.onClick(advertiseDTO, 12);
                        } else {
                            itemClickListener.onClick(post, 12);
                        }
                    }
                });
            } else {
                name.setText(context.getString(R.string.qnaAskCloseTxt));
                name.setEnabled(false);
            }

            // Here the interval text is shown on its own, without a surrounding string resource.
            registrationDate.setText(AKDate.getIntervalDateFormat(context, new Date(post.getRegistrationDate())));

            // The whole row always reports code 13, with no check on images or answers.
            totalArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    if ( advertiseDTO != null ) {
                        itemClickListener.onClick(advertiseDTO, 13);
                    } else {
                        itemClickListener.onClick(post, 13);
                    }
                }
            });

            // Only the first image is loaded, with a placeholder drawable, disk caching of the
            // decoded resource and a center crop.
            if ( CollectionUtil.notEmpty(post.getQuestImageDTOList()) ) {
                imageArea.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(AKApplication.getImageUrl(post.getQuestImageDTOList().get(0).getImageURL()))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.square_b0_bbbbbb)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop()).into(askImg);
                // The badge counts images past the first: four images show 3, and one image hides
                // the badge.
                if ( post.getQuestImageDTOList().size() > 1 ) {
                    int imgCount = post.getQuestImageDTOList().size() - 1;
                    askImgCountBg.setVisibility(View.VISIBLE);
                    askImgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(imgCount)));
                } else {
                    askImgCountBg.setVisibility(View.GONE);
                }
            } else {
                imageArea.setVisibility(View.GONE);
            }

            // A null answer count is shown as 0.
            if ( post.getAnswerCount() != null )
                answerCount.setText(String.valueOf(post.getAnswerCount()));
            else
                answerCount.setText("0");

            // The answer count is selected when isCheckAnswer is true, and the same view is also
            // the answer button below.
            answerCount.setSelected(post.isCheckAnswer());

            // Listeners are reattached on each bind, so a recycled row reports the item it now
            // shows.
            imageArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    if ( advertiseDTO != null ) {
                        itemClickListener.onClick(advertiseDTO, 18);
                    } else {
                        itemClickListener.onClick(post, 18);
                    }
                }
            });
            answerCount.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    if ( advertiseDTO != null ) {
                        itemClickListener.onClick(advertiseDTO, 4);
                    } else {
                        itemClickListener.onClick(post, 4);
                    }
                }
            });
        }
    }
}

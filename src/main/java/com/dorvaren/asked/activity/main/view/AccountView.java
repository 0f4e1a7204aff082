/*
 * Binds one member to a list row, showing a profile image, the member's name and a count badge,
 * and forwards row clicks to an item click listener. The row is set up in two steps. setWidget
 * looks up the child views, and dataBind must come after it because it uses those views. dataBind
 * also reads the context, the listener and the current member, which only the three-argument
 * constructor sets, so rows built with the one-argument constructor cannot be bound to non-null
 * data.
 */
package com.dorvaren.asked.activity.main.view;

import android.content.Context;
import android.graphics.Color;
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
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class AccountView extends BaseRecyclerRowView<MemberDTO> {

    private Context context;
    private ItemClickListener itemClickListener;

    private MaterialRippleLayout accountClickArea;
    private TextView accountAskCountTxt;
    private ImageView accountProfileImg;
    private TextView accountName;

    private MemberDTO accountMember;
    /**
     * Current member, read once when the row is constructed and compared by id with every member
     * bound to this row.
     */
    private MemberDTO owner;

    public AccountView(View view) {
        super(view);
    }

    public AccountView(View view, Context context, ItemClickListener itemClickListener) {
        this(view);
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.owner = AKApplication.getCurrentMember();
    }

    @Override
    public void setWidget() {
        accountClickArea = setView(accountClickArea, R.id.accountClickArea);
        accountProfileImg = setView(accountProfileImg, R.id.accountProfileImg);
        accountName = setView(accountName, R.id.accountName);
        accountAskCountTxt = setView(accountAskCountTxt, R.id.accountAskCountTxt);
    }

    @Override
    public void dataBind(final MemberDTO data) {
        if (data != null) {
            this.accountMember = data;
            // The ids are unboxed with longValue so that equal ids held in separate Long objects
            // still match; the current member's own row hides its click area, so that row never
            // fires the listener.
            if (this.owner.getId().longValue() == this.accountMember.getId().longValue()) {
                this.accountClickArea.setVisibility(View.GONE);
            } else {
                this.accountClickArea.setVisibility(View.VISIBLE);
            }
            // A non-empty path is turned into a full URL and circle-cropped; otherwise the bundled
            // default image is shown without cropping.
            if (StringUtil.notEmpty(accountMember.getProfileImagePath()))
                Glide.with(context).load(AKApplication.getImageUrl(accountMember.getProfileImagePath())).apply(new RequestOptions().circleCrop()).into(accountProfileImg);
            else
                Glide.with(context).load(R.drawable.default_profile_img).into(accountProfileImg);

            accountName.setText(accountMember.getName());
            if (data.getNewAskCount() != null) {
                // A zero or negative count gets the grey badge with white text, and a positive
                // count gets the other badge drawable and text colour.
                if (data.getNewAskCount() <= 0) {
                    accountAskCountTxt.setBackgroundResource(R.drawable.circle_b0_cccccc);
                    accountAskCountTxt.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    accountAskCountTxt.setBackgroundResource(R.drawable.circle_b0_fffc12);
                    accountAskCountTxt.setTextColor(Color.parseColor("#f93759"));
                }

                accountAskCountTxt.setText(String.valueOf(data.getNewAskCount()));
            } else {
                accountAskCountTxt.setTextColor(Color.parseColor("#ffffff"));
                accountAskCountTxt.setBackgroundResource(R.drawable.circle_b0_cccccc);
                accountAskCountTxt.setText(String.valueOf(0));
            }
            // The click handler reads the accountMember field at click time, so it reports the
            // member most recently bound to this row, always with code 20.
            accountClickArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(accountMember, 20);
                }
            });
        }
    }
}

/*
 * Binds one EditImageModel row of the photo edit list. It chooses the image source by type: type
 * 100 loads the local uri from the ImageManagerModel, and any other type loads a server URL
 * through AKApplication.getDetailImageUrl. When there is no source it clears the ImageView so a
 * recycled row shows no stale picture. The top spacer appears only for position 0, which depends
 * on PhotoEditAdapter.refresh having renumbered the rows. Delete taps report the bound model with
 * code 58.
 */
package com.dorvaren.asked.activity.album.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.EditImageModel;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class PhotoEditView extends BaseRecyclerRowView<EditImageModel> {
    private View topMargin;
    private ImageView askImg;
    private View deleteBtn;
    /**
     * The delete listener reads this field, so it always acts on the model bound last.
     */
    private EditImageModel model;
    private Context context;
    private ItemClickListener itemClickListener;

    public PhotoEditView(View view) {
        super(view);
    }

    public PhotoEditView(View view, Context context, ItemClickListener itemClickListener) {
        this(view);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        topMargin = setView(topMargin, R.id.topMargin);
        askImg = setView(askImg, R.id.askImg);
        deleteBtn = setView(deleteBtn, R.id.deleteBtn);
    }

    @Override
    public void dataBind(EditImageModel data) {
        if (data != null) {
            model = data;
            // image type 100: local image picked from the album
            if (model.getImageType() == 100) {
                // Without a uri no load is issued, and askImg is cleared.
                if (model.getModel() != null && StringUtil.notEmpty(model.getModel().getUri())) {
                    // dontAnimate skips Glide's transition, so rebinding the same image after a
                    // refresh does not flash.
                    Glide.with(context).load(model.getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(askImg);
                } else {
                    Glide.with(context).clear(askImg);
                }
            } else {
                // Every type other than 100 is treated as a server image whose stored URL still
                // needs converting to a detail-size URL.
                if (model.getDto() != null && StringUtil.notEmpty(model.getDto().getImageURL())) {
                    Glide.with(context).load(AKApplication.getDetailImageUrl(model.getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(askImg);
                } else {
                    Glide.with(context).clear(askImg);
                }

            }
            // The position is the one refresh() last wrote. After an insert without a refresh, the
            // margin can show on the wrong row.
            if (model.getPosition() == 0) {
                topMargin.setVisibility(View.VISIBLE);
            } else {
                topMargin.setVisibility(View.GONE);
            }
            deleteBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(model, 58);
                }
            });
        }
    }
}

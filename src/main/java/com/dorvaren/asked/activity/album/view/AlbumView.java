/*
 * Binds one ImageManagerModel to a cell in the album grid. It loads the thumbnail, or the full uri
 * when there is no thumbnail, through Glide. When the image is selected, it shows a check mark and
 * the selection order number. Taps go to the shared ItemClickListener with code 19. Only the
 * three-argument constructor sets context and the listener, and dataBind uses both.
 */
package com.dorvaren.asked.activity.album.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageManagerModel;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class AlbumView extends BaseRecyclerRowView<ImageManagerModel> {

    private Context context;
    private ItemClickListener itemClickListener;

    private View totalArea;
    private ImageView albumImg;
    private ImageView imgCheck;
    private TextView selectCount;
    /**
     * Kept so the click handler reports the model most recently bound to this recycled holder, not
     * the one seen when the listener was first made.
     */
    private ImageManagerModel imgModel;

    public AlbumView(View view) {
        super(view);
    }

    public AlbumView(View view, Context context, ItemClickListener itemClickListener) {
        this(view);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        totalArea = setView(totalArea, R.id.totalArea);
        albumImg = setView(albumImg, R.id.albumImg);
        imgCheck = setView(imgCheck, R.id.imgCheck);
        selectCount = setView(selectCount, R.id.selectCount);
    }

    @Override
    public void dataBind(ImageManagerModel data) {
        if (data != null) {
            imgModel = data;
            String uri = imgModel.getThumbUri();
            // An empty thumbUri means no thumbnail was set, so the original content or URL string
            // is loaded instead.
            if (StringUtil.isEmpty(uri)) {
                uri = data.getUri();
            }
            // RESOURCE caches only the decoded, resized result, so grid scrolling reuses the small
            // bitmap. The placeholder fills the cell while it loads.
            Glide.with(context).load(Uri.parse(uri)).apply(new RequestOptions().placeholder(R.drawable.square_b0_bbbbbb).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(albumImg);
            // Both branches set visibility, so a recycled cell never keeps the previous image's
            // check mark or number.
            if (imgModel.isCheck()) {
                imgCheck.setVisibility(View.VISIBLE);
                selectCount.setVisibility(View.VISIBLE);
                selectCount.setText(String.valueOf(imgModel.getSelectCount()));
            } else {
                imgCheck.setVisibility(View.GONE);
                selectCount.setVisibility(View.GONE);
            }
            totalArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(imgModel, 19);
                }
            });
        }
    }
}

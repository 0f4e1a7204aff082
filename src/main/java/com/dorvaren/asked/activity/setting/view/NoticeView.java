/*
 * Shows one notice as a recycler row: setWidget looks up the ripple click area and the title once,
 * and dataBind puts in the notice title and sends taps on the row to the given ItemClickListener,
 * along with the notice and the fixed code 16.
 */
package com.dorvaren.asked.activity.setting.view;

import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.dto.setting.MemberNoticeDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class NoticeView extends BaseRecyclerRowView<MemberNoticeDTO> {
    private MaterialRippleLayout clickArea;
    private TextView title;
    private ItemClickListener itemClickListener;

    public NoticeView(View itemView){
        super(itemView);
    }

    /**
     * Only rows built with this constructor have a listener; with the one-argument constructor
     * itemClickListener stays null, and the tap handler in dataBind calls it without a check.
     */
    public NoticeView(View itemView, ItemClickListener itemClickListener){
        this(itemView);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        clickArea = setView(clickArea, R.id.clickArea);
        title = setView(title, R.id.title);
    }

    @Override
    public void dataBind(final MemberNoticeDTO data) {
        // With null data the row keeps whatever title and click handler it last had.
        if (data != null){
            title.setText(data.getTitle());
            clickArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(data, 16);
                }
            });
        }
    }
}

/*
 * Renders the Q&A list header's two toggles from a QnaHeaderDTO. dataBind sets the view-type
 * button's label and left icon, and the sort button's label, from the DTO's codes. Each tap sends
 * the current DTO to the ItemClickListener with code 43 or 44. Taps only report: the labels change
 * only when dataBind runs again with new values.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.dto.qna.QnaHeaderDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class QnaHeaderView extends BaseRecyclerRowView<QnaHeaderDTO> {
    private Context context;
    private QnaHeaderDTO headerDTO;
    private ItemClickListener itemClickListener;

    private TextView viewTypeBtn;
    private TextView sortTypeBtn;

    public QnaHeaderView(View itemView) {
        super(itemView);
    }

    public QnaHeaderView(View itemView, Context context, ItemClickListener itemClickListener) {
        this(itemView);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * dataBind overwrites this field with each bound value. The click handlers read the field when
     * tapped, so a later call here changes what they send.
     */
    public void setHeaderDTO(QnaHeaderDTO headerDTO) {
        this.headerDTO = headerDTO;
    }

    @Override
    public void setWidget() {
        viewTypeBtn = setView(viewTypeBtn, R.id.viewTypeBtn);
        sortTypeBtn = setView(sortTypeBtn, R.id.sortTypeBtn);
    }

    @Override
    public void dataBind(QnaHeaderDTO data) {
        if (data != null) {
            headerDTO = data;

            // 뷰 타입 변경
            if (headerDTO.getViewType() == 100) {
                viewTypeBtn.setText(context.getString(R.string.qnaViewTypeListTxt));
                viewTypeBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.qna_list_icon), null, null, null);
            } else {
                viewTypeBtn.setText(context.getString(R.string.qnaViewTypeDetailTxt));
                viewTypeBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.qna_detail_icon), null, null, null);
            }
            viewTypeBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(headerDTO, 43);
                }
            });

            // 정렬 타입 변경
            if (headerDTO.getSortType() == 100) {
                sortTypeBtn.setText(context.getString(R.string.qnaListSortPopularTxt));
            } else {
                sortTypeBtn.setText(context.getString(R.string.qnaListSortNewTxt));
            }
            sortTypeBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(headerDTO, 44);
                }
            });
        }
    }
}

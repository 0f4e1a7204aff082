/*
 * Binds one point-history record into a list row: a title, a state label, a signed point count and
 * a detail line built from the timestamp plus, for some records, payment info or an answerer ID.
 * The historyType given to the constructor chooses the branch: 100 takes the plus-count branch and
 * any other value takes the minus-count branch. Within each branch the record's type code picks
 * how the detail line is built. dataBind writes into the views that setWidget assigns, so
 * setWidget has to run first. A tap on the row hands the last-bound record to the listener.
 */
package com.dorvaren.asked.activity.macaron.fragment.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.member.MemberPointHistoryDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.text.NumberFormat;
import java.util.Date;

public class MacaronHistoryView extends BaseRecyclerRowView<MemberPointHistoryDTO> {

    /**
     * Set only by the four-argument constructor; dataBind reads every label string through it.
     */
    private Context context;
    /**
     * 100 selects the plus-count branch in dataBind; any other value, including the default 0,
     * selects the minus-count branch.
     */
    private int historyType;
    private ItemClickListener itemClickListener;

    private View clickArea;
    private TextView historyTitle;
    private TextView historyDate;
    private TextView historyState;
    private TextView historyCount;

    /**
     * Last bound record; the click listener made in dataBind reads this field when tapped, so a
     * recycled row reports its current record.
     */
    private MemberPointHistoryDTO historyDTO;

    /**
     * Leaves context, historyType and itemClickListener at null and 0, and dataBind reads context
     * and the listener.
     */
    public MacaronHistoryView(View itemView) {
        super(itemView);
    }

    /**
     * Chains through this(itemView) so the base class setup runs before the extra fields are
     * stored.
     */
    public MacaronHistoryView(View itemView, Context context, int historyType, ItemClickListener itemClickListener) {
        this(itemView);
        this.context = context;
        this.historyType = historyType;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        // Each lookup result is assigned back to its field; dataBind writes into all five views.
        clickArea = setView(clickArea, R.id.clickArea);
        historyTitle = setView(historyTitle, R.id.historyTitle);
        historyDate = setView(historyDate, R.id.historyDate);
        historyState = setView(historyState, R.id.historyState);
        historyCount = setView(historyCount, R.id.historyCount);
    }

    @Override
    public void dataBind(MemberPointHistoryDTO data) {
        // A null record returns early and leaves the row's previous texts and click handler in
        // place.
        if (data == null) return;

        historyDTO = data;
        historyTitle.setText(historyDTO.getTitle());

        // Formats the price with the default locale's digit grouping, e.g. 5000 becomes "5,000" in
        // an English locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Plus-count branch; the record's type code then picks the state label and the detail
        // text.
        if (historyType == 100) {

            if (historyDTO.getType().intValue() == 115) {
                //결제(대기)일때 포인트는 안보이게.결제금액보여줌
                historyState.setText(context.getString(R.string.myMacaronStateWaiting));
                // GONE removes the count's space entirely, and the other branches set VISIBLE
                // again because recycled rows keep this state.
                historyCount.setVisibility(View.GONE);
                historyDate.setText(context.getString(R.string.paymentNP)
                        + " \u318d "
                        + context.getString(R.string.paymentPrice, nf.format(historyDTO.getPrice()))
                        + " \u318d "
                        + AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
            } else {
                //누적
                historyState.setText(context.getString(R.string.accumulatePlusTxt));
                // Restores visibility that an earlier type 115 binding on this recycled row may
                // have set to GONE.
                historyCount.setVisibility(View.VISIBLE);
                // Points go in through String.valueOf, so unlike the price they get no digit
                // grouping: 1500 shows as "1500".
                historyCount.setText(context.getString(R.string.plusCountTxt, String.valueOf(historyDTO.getPoint())));
                // The listed codes show only the timestamp; the purchase codes below add a payment
                // label and price in front of it.
                switch (historyDTO.getType()) {
                    case 102: //친구초대
                    case 104: //유료질문성공
                    case 107: //질문답변성공 1개 이상
                    case 108: //질문글쓰고 회원가입됨
                    case 110: //500 포인트이상지급
                    case 119:  //애플결제위 보정..
                        // registrationDate is read as epoch milliseconds by the Date constructor
                        // before AKDate formats it.
                        historyDate.setText(AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                        break;
                    // The cases from here to 117 share the label, price and timestamp layout; only
                    // the label resource is chosen per case.
                    case 112: //마카롱구입후 결제중
                        historyDate.setText(context.getString(R.string.paymentCP)
                                + " \u318d "
                                + context.getString(R.string.paymentPrice, nf.format(historyDTO.getPrice()))
                                + " \u318d "
                                + AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                        break;
                    case 113: //마카롱구입후 결제취소
                        historyDate.setText(context.getString(R.string.paymentCC)
                                + " \u318d "
                                + context.getString(R.string.paymentPrice, nf.format(historyDTO.getPrice()))
                                + " \u318d "
                                + AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                        break;
                    case 114: //마카롱구입후 결제완료
                        historyDate.setText(context.getString(R.string.paymentCU)
                                + " \u318d "
                                + context.getString(R.string.paymentPrice, nf.format(historyDTO.getPrice()))
                                + " \u318d "
                                + AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                        break;
                    case 116: //마카롱구입후 결제환불처리
                        historyDate.setText(context.getString(R.string.paymentCU)
                                + " \u318d "
                                + context.getString(R.string.paymentPrice, nf.format(historyDTO.getPrice()))
                                + " \u318d "
                                + AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                        break;
                    case 117: //마카롱구입후 결제중(가상계좌)
                        historyDate.setText(context.getString(R.string.paymentPO)
                                + " \u318d "
                                + context.getString(R.string.paymentPrice, nf.format(historyDTO.getPrice()))
                                + " \u318d "
                                + AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                        break;
                }
            }
        } else {
            //사용 - 마이너스
            historyState.setText(context.getString(R.string.useMinusTxt));
            // Set VISIBLE again since this row may earlier have been bound to a type 115 record
            // that hid the count.
            historyCount.setVisibility(View.VISIBLE);
            // Same ungrouped String.valueOf formatting as the plus count, inside the minus-count
            // string.
            historyCount.setText(context.getString(R.string.minusCountTxt, String.valueOf(historyDTO.getPoint())));
            switch (historyDTO.getType()) {
                case 105: //유료질문
                case 109: //공정/콜라보질문
                case 111: //닉네임부여
                case 118: //익명처리
                    historyDate.setText(AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                    break;
                case 106: //비밀질문답변보기
                    // The answerer ID is reached through post then answer registrant, each of
                    // which may be null; any null leaves answerUseId null.
                    PostDTO post = historyDTO.getPost();
                    MemberDTO answerOwner = null;
                    String answerUseId = null;
                    //질문글에서 답변자 ID 를 구해야함
                    if (post != null) {
                        answerOwner = post.getAnswerRegistrant();
                    }
                    if (answerOwner != null)
                        answerUseId = answerOwner.getSigninId();
                    if (StringUtil.notEmpty(answerUseId)) {
                        historyDate.setText(AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2) + " \u318d " + answerUseId);
                    } else {
                        historyDate.setText(AKDate.format(new Date(historyDTO.getRegistrationDate()), AKDate.AKENUMDateType.YearMonthDayHourMinuteSecond2));
                    }
                    break;
            }
        }

        // A new listener is set on every bind and replaces the previous one, so only one handler
        // is ever attached to clickArea.
        clickArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // Passes the record held in historyDTO together with the code 35.
                itemClickListener.onClick(historyDTO, 35);
            }
        });
    }
}

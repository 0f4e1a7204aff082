/*
 * Adapter that shows the locally stored account members, one AccountView row each, and keeps their
 * new-ask counts current. The list is read from storage at construction and again in refresh.
 * refresh redraws all rows and sends the list's member IDs to the server. When the counts come
 * back, it writes them into the items, redraws only rows whose count differs from the stored value
 * and saves the list back. Row clicks go to the listener handed to each AccountView.
 */
package com.dorvaren.asked.activity.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.view.AccountView;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AccountAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> {
    private Context context;

    /**
     * Replaced wholesale by refresh; null or empty makes getItemCount return 0.
     */
    private List<MemberDTO> items;

    private ItemClickListener itemClickListener;

    public AccountAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.items = Util.getAccountMembers(context);
    }

    /**
     * Returns null for a null or empty list or a negative position; onBindViewHolder then binds
     * nothing for that row.
     */
    public MemberDTO getItem(int position) {
        return CollectionUtil.notEmpty(items) && position >= 0 ? items.get(position) : null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_content, parent, false);
        // Every row uses the one account_content layout, so viewType is ignored.
        AccountView accountView = new AccountView(v, this.context, this.itemClickListener);
        return accountView;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        MemberDTO account = getItem(position);
        if (account != null) holder.dataBind(account);
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.notEmpty(this.items) ? items.size() : 0;
    }

    public void replaceItem(MemberDTO item) {
        // Matching uses equals, so the incoming object replaces the stored one at the first equal
        // index; if none matches, nothing happens.
        if ((this.items != null) && this.items.contains(item)) {
            int index = this.items.indexOf(item);
            this.items.set(index, item);
            // Passes the item as a payload so the row can be rebound partially instead of fully.
            this.notifyItemChanged(index, item);
        }
    }

    public void refresh() {
        // The full redraw happens before the network call, so rows show the stored counts until
        // the response arrives.
        this.items = Util.getAccountMembers(this.context);
        notifyDataSetChanged();

        // 계정 멤버ID 리스트 생성.
        ArrayList<Long> ids = new ArrayList<>();
        // Stays null when there are no accounts, and is still sent as the request parameter.
        String memberIdList = null;
        if (CollectionUtil.notEmpty(this.items)) {
            for (MemberDTO member : this.items) {
                ids.add(member.getId());
            }

            // 멤버 ID 리스트를 파라미터 문자열로 변경.
            memberIdList = StringUtil.serializeFollower(ids);
        }

        Call<RetroResponse<List<Long>>> request = MemberManager.api(this.context).searchCountNewAskList(memberIdList);
        request.enqueue(new RetryableCallback<RetroResponse<List<Long>>>(request, this.context) {
            @Override
            public void onFinalResponse(Call<RetroResponse<List<Long>>> call, Response<RetroResponse<List<Long>>> response) {
                List<Long> result = response.body().getResult();
                // Read again from storage to get the counts saved before this update. Only rows
                // whose count changed, or was never saved, are redrawn.
                ArrayList<MemberDTO> accountList = Util.getAccountMembers(context);
                if (CollectionUtil.notEmpty(result)) {
                    for (int i = 0; i < result.size(); i++) {
                        // Counts are matched to items by position, so result index i belongs to
                        // the i-th account sent.
                        items.get(i).setNewAskCount(result.get(i));
                        // E.g. a stored count of 2 and a new count of 3 redraws row i, while 3 and
                        // 3 leaves it alone.
                        if (accountList.get(i).getNewAskCount() == null || accountList.get(i).getNewAskCount().longValue() != items.get(i).getNewAskCount().longValue())
                            notifyItemChanged(i, items.get(i));
                    }
                    // Saves the new counts only when the result is non-empty, so the next refresh
                    // compares against them.
                    Util.setAccountMembers((ArrayList<MemberDTO>) items, context);
                }
            }
        });
    }
}

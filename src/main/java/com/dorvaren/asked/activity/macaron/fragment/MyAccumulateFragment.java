/*
 * Shows one member's history list through MyAccumulateAdapter inside a RecyclerView, swapping in
 * an empty-state message when the adapter reports too few rows. The host calls loadData and the
 * framework calls onCreateView in either order, and the adapter is refreshed once, by whichever
 * call finds the other already done. The adapter reports load completion back through
 * onDataLoadComplete and item clicks through onClick. A click on a history entry of type 102, 104,
 * 107 or 108 that carries a post fetches that post and then opens either AskDetailActivity or
 * AnswerWriteActivity, depending on the post's status.
 */
package com.dorvaren.asked.activity.macaron.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.macaron.fragment.adapter.MyAccumulateAdapter;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.type.Types;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.member.MemberPointHistoryDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.PostManager;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class MyAccumulateFragment extends AKBaseFragment implements ItemClickListener, OnDataLoadListener {
    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private MyAccumulateAdapter adapter;
    private TextView emptyTxt;

    /**
     * Set by the first loadData call, so that later calls do not refresh again and onCreateView
     * knows a load was already requested before the adapter existed.
     */
    private boolean dataLoaded = false;
    /**
     * Cleared after onCreateView performs the deferred first refresh, so that a recreated view
     * with a new adapter does not refresh again.
     */
    private boolean isFirstLoad = true;

    private MemberDTO owner;
    /**
     * Last history entry clicked; a click whose object is not a MemberPointHistoryDTO keeps the
     * previous value.
     */
    private MemberPointHistoryDTO historyDTO;

    /**
     * owner is kept only in a field, not in the arguments Bundle. onCreateView calls
     * owner.getId() and falls back to the current member when owner is unset, as after recreation.
     */
    public static MyAccumulateFragment getFragment(MemberDTO owner) {
        MyAccumulateFragment fragment = new MyAccumulateFragment();
        fragment.owner = owner;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.macaron_history_fragment, null);

        recycler = setView(recycler, R.id.recycler);
        emptyTxt = setView(emptyTxt, R.id.emptyTxt);

        emptyTxt.setText(getString(R.string.accumulateEmptyTxt));

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recycler.setLayoutManager(linearLayoutManager);

        // The adapter survives view recreation, so on a second onCreateView the existing adapter
        // is reattached without a reload.
        if(adapter == null) {
            if(owner == null) {
                owner = AKApplication.getCurrentMember();
            }
            adapter = new MyAccumulateAdapter(getActivity(), owner.getId(), Types.LANGUAGE_CODE_KR, this, this);
            // Covers loadData running before the view existed: loadData only set dataLoaded, so
            // the first refresh happens here.
            if(isFirstLoad && dataLoaded) {
                adapter.refresh();
                isFirstLoad = false;
            }

            recycler.setAdapter(adapter);
        } else {
            recycler.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void loadData() {
        if (tracker != null) {
            tracker.setScreenName("마카롱 > 적립내역");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // IgaWorks tracking
        IgawAdbrix.firstTimeExperience("마카롱 > 적립내역");

        // Reassigned on every call, so the owner id later sent with readPost is the current
        // member's, even when the adapter was built with another owner's id.
        owner = AKApplication.getCurrentMember();

        // When the adapter is not built yet, only the flag is set and onCreateView performs the
        // refresh; a second loadData does nothing either way.
        if(adapter != null && !dataLoaded) {
            adapter.refresh();
            dataLoaded = true;
        }
        else if(!dataLoaded) {
            dataLoaded = true;
        }
    }

    @Override
    public void onDataLoadStart() {

    }

    @Override
    public void onDataLoadComplete() {
        // Shows the list only when the adapter reports more than two items: a count of 2 shows
        // emptyTxt, and 3 shows the recycler.
        if(adapter != null && (adapter.getItemCount() - 2) > 0) {
            recycler.setVisibility(View.VISIBLE);
            emptyTxt.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.GONE);
            emptyTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(CoreModel object, final int action) {
        if(object != null && object instanceof MemberPointHistoryDTO) {
            historyDTO = (MemberPointHistoryDTO) object;
        }

        // Types other than these four do nothing on click, as does a history entry without a post.
        switch (historyDTO.getType()) {
            case 102:
            case 104:
            case 107:
            case 108:
                if(historyDTO.getPost() != null) {
                    PostDTO temp = historyDTO.getPost();
                    Call<RetroResponse<PostDTO>> request = PostManager.api(getActivity()).readPost(temp.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, getActivity(), true) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                            // The response can arrive after the fragment is detached, when
                            // getActivity() is null and startActivity would throw, so such
                            // responses are dropped.
                            if (!isAdded()) return;
                            PostDTO post = response.body().getResult();

                            if(post != null) {
                                // Status 200 opens the detail screen with feedType 100; any other
                                // status opens the answer-writing screen.
                                if(post.getStatusType().intValue() == 200) {
                                    Intent intent = new Intent(getActivity(), AskDetailActivity.class);
                                    intent.putExtra("feedType", 100);
                                    intent.putExtra("post", post);
                                    startActivity(intent);
                                } else {
                                    if((post.getType().intValue() == 200 || post.getType().intValue() == 400)) {
                                        // For post types 200 and 400 with a positive decrease
                                        // time, the remainder time becomes an absolute value: a
                                        // decrease time of 60000 at current time T is stored as T
                                        // + 60000, in the same milliseconds scale as
                                        // getTimeInMillis.
                                        if(post.getDecreaseTime() > 0) {
                                            Calendar cal = Calendar.getInstance(Locale.KOREA);
                                            Long currentTime = cal.getTimeInMillis();
                                            post.setRemainderTime((post.getDecreaseTime() + currentTime));
                                        }
                                    }
                                    Intent intent = new Intent(getActivity(), AnswerWriteActivity.class);
                                    intent.putExtra("post", post);
                                    startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onAKFailure(AKException e) {
                            // Failures without a message are silent; no toast is shown.
                            if(e != null && StringUtil.notEmpty(e.getMessage())) {
                                AKToast.show(e.getMessage());
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View v) {

    }
}

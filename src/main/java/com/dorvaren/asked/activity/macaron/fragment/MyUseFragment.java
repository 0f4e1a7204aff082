/*
 * Lists a member's usage history from MyUseAdapter in a vertical RecyclerView and shows a separate
 * empty-state text when the adapter holds too few rows. The first refresh is coordinated between
 * loadData and onCreateView through two flags, whichever runs first. The adapter calls back into
 * onDataLoadComplete to set visibility and into onClick for taps. Tapping an entry of type 105 or
 * 106 that has a post loads the post by id, then starts AskDetailActivity or AnswerWriteActivity
 * according to the post's status.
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
import com.dorvaren.asked.activity.macaron.fragment.adapter.MyUseAdapter;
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

public class MyUseFragment extends AKBaseFragment implements ItemClickListener, OnDataLoadListener {
    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private MyUseAdapter adapter;
    private TextView emptyTxt;

    /**
     * Becomes true on the first loadData, after which loadData never refreshes again; onCreateView
     * also reads it to perform a refresh that loadData could not do without an adapter.
     */
    private boolean dataLoaded = false;
    /**
     * Cleared once onCreateView has done the deferred refresh, so it happens at most once per
     * fragment instance.
     */
    private boolean isFirstLoad = true;

    private MemberDTO owner;

    /**
     * Holds the most recent clicked entry; clicks passing another model type reuse whatever was
     * stored before.
     */
    private MemberPointHistoryDTO historyDTO;

    /**
     * owner is held only in a field, not in the arguments Bundle. onCreateView reads
     * owner.getId() and falls back to the current member when owner is unset, as after recreation.
     */
    public static MyUseFragment getFragment(MemberDTO owner) {
        MyUseFragment fragment = new MyUseFragment();
        fragment.owner = owner;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.macaron_history_fragment, null);

        recycler = setView(recycler, R.id.recycler);
        emptyTxt = setView(emptyTxt, R.id.emptyTxt);

        emptyTxt.setText(getString(R.string.useEmptyTxt));

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recycler.setLayoutManager(linearLayoutManager);

        // The existing adapter is reused across view recreation and only reattached to the new
        // RecyclerView, keeping its loaded rows.
        if(adapter == null) {
            if(owner == null) {
                owner = AKApplication.getCurrentMember();
            }
            adapter = new MyUseAdapter(getActivity(), owner.getId(), Types.LANGUAGE_CODE_KR, this, this);
            // True only when loadData ran before the first view was built, in which case this is
            // where the adapter first loads.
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
            tracker.setScreenName("마카롱 > 사용내역");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // IgaWorks tracking
        IgawAdbrix.firstTimeExperience("마카롱 > 사용내역");

        // Overwritten on each call, so the readPost request sends the current member's id
        // regardless of the member passed to getFragment.
        owner = AKApplication.getCurrentMember();

        // Before the adapter exists, loadData just records the request; onCreateView carries out
        // the refresh later.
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
        // More than two reported items are required to show the list, so a count of exactly 2
        // still shows the empty text.
        if(adapter != null && (adapter.getItemCount() - 2) > 0) {
            recycler.setVisibility(View.VISIBLE);
            emptyTxt.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.GONE);
            emptyTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(CoreModel object, int action) {
        if(object != null && object instanceof MemberPointHistoryDTO) {
            historyDTO = (MemberPointHistoryDTO) object;
        }

        // Only types 105 and 106 with an attached post trigger a request; all other entries ignore
        // the click.
        switch (historyDTO.getType()) {
            case 105:
            case 106:
                if(historyDTO.getPost() != null) {
                    PostDTO temp = historyDTO.getPost();
                    Call<RetroResponse<PostDTO>> request = PostManager.api(getActivity()).readPost(temp.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, getActivity(), true) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                            // Guards against a response arriving after detachment, when there is
                            // no activity to start from.
                            if (!isAdded()) return;
                            PostDTO post = response.body().getResult();

                            if(post != null) {
                                // Status 200 goes to the detail screen with feedType 100; every
                                // other status goes to the answer screen.
                                if(post.getStatusType().intValue() == 200) {
                                    Intent intent = new Intent(getActivity(), AskDetailActivity.class);
                                    intent.putExtra("feedType", 100);
                                    intent.putExtra("post", post);
                                    startActivity(intent);
                                } else {
                                    if((post.getType().intValue() == 200 || post.getType().intValue() == 400)) {
                                        // Converts a positive decrease time into an absolute
                                        // deadline for post types 200 and 400, e.g. 30000 plus a
                                        // current time of T gives T + 30000.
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
                            // Only a failure carrying a non-empty message produces a toast.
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

/*
 * Shows a vertical list of notices through a NoticeAdapter, which gets this activity as its
 * context, item-click listener and data-load listener. The only click handled is action code 16 on
 * a MemberNoticeDTO. It opens IntegratedWebViewActivity with a fixed title and a page address
 * built from that notice's id.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.setting.adapter.NoticeAdapter;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.setting.MemberNoticeDTO;
import com.dorvaren.asked.view.custom.AKNavigationView;

public class NoticeListActivity extends AKBaseActivity implements ItemClickListener, OnDataLoadListener{

	private AKNavigationView navigation;
	private RecyclerView recycler;
	
	private NoticeAdapter adapter;
	
	@Override
	protected void setData(Intent intent) {
		
	}

	@Override
	protected void setWidget() {

		setContentView(R.layout.notice_list_activity);
		
		navigation = setView(navigation, R.id.navigation);
		recycler = setView(recycler, R.id.recycler);
		
		navigation.setTitleTxtColor("#000000");
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recycler.setLayoutManager(linearLayoutManager);
		
		// The adapter is created and refreshed only when none exists yet. If setWidget runs again
		// on this instance, the existing adapter is reattached without a new refresh.
		if(adapter == null){
			adapter = new NoticeAdapter(this, this, this);
			adapter.refresh();
			recycler.setAdapter(adapter);
		}else{
			recycler.setAdapter(adapter);
		}
	}

	/**
	 * Load progress is not reflected on screen: both data-load callbacks do nothing.
	 */
	@Override
	public void onDataLoadStart() {
		
	}

	@Override
	public void onDataLoadComplete() {
		
	}
	
	@Override
	public void onClick(CoreModel object, int action) {
		
		MemberNoticeDTO notice = null;
		
		// Any other model type, or null, leaves notice null, so case 16 below does nothing for it.
		if(object != null && object instanceof MemberNoticeDTO){
			notice = (MemberNoticeDTO) object;
		}
		
		switch (action) {
			case 16:
				if(notice != null){
					Intent intent = new Intent(this, IntegratedWebViewActivity.class);
					intent.putExtra("titleTxt", getString(R.string.noticeListTitleTxt));
					// The notice id goes after an "nt" prefix in the query. For example, id 42
					// ends the address with "num=nt42".
					intent.putExtra("webViewUrl", "http://service.example/app_qa.php?num=nt" + notice.getId());
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onClickPopup(CoreModel object, int action, View view) {
		
	}
}

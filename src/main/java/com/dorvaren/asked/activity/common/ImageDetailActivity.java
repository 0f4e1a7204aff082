/*
 * Shows a list of images in a swipeable full-screen pager with pinch zoom and saves the image on
 * the current page to a file. The intent carries either an ImageDetailVO holding an image list and
 * start position, or a lone photo URL that setWidget wraps into a one-item list. setWidget builds
 * the adapter and dot indicator, then setEvent wires the close and save buttons. A save shows a
 * progress dialog, downloads on a worker thread, asks the media scanner to index the file and
 * reports the result in a toast; onRequestPermissionsResult can start the same save once a
 * permission prompt is answered.
 */
package com.dorvaren.asked.activity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.common.app.ThreadManager;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CameraUtil;
import com.dorvaren.asked.common.util.ImageUtil;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.view.custom.MediaDetailPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends AKBaseActivity {
	private MediaDetailPager mediaPager;
	private CirclePageIndicator indicator;
	private ImageAdapter imageAdapter;
	private View closeBtn;
	private View saveBtn;
	private ImageDetailVO imgVo;
	private ProgressDialog progressDialog;

	private String photoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.setScreenName("피드 사진(확대보기)");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void setData(Intent intent) {
		if (intent != null) {
			// Either extra may be absent, leaving its field null; setWidget falls back to photoUrl
			// only when imgVo is null.
			imgVo = (ImageDetailVO) intent.getSerializableExtra("vo");
			photoUrl = intent.getStringExtra("photoUrl");
		}
	}

	@Override
	protected void setWidget() {
		setContentView(R.layout.image_detail_activity);
		mediaPager = setView(mediaPager, R.id.mediaPager);
		indicator = setView(indicator, R.id.indicator);
		mediaPager = setView(mediaPager, R.id.mediaPager);
		closeBtn = setView(closeBtn, R.id.closeBtn);
		saveBtn = setView(saveBtn, R.id.saveBtn);

		// Keeps up to five pages on each side of the current one attached, so nearby images stay
		// loaded instead of reloading on every swipe.
		mediaPager.setOffscreenPageLimit(5);
		mediaPager.setPageMargin(10);

		// Without a VO, show the single photo passed by URL
		if (imgVo == null) {
			List<ImageDTO> imgs = new ArrayList<>();
			ImageDTO dto = new ImageDTO(0L);
			dto.setImageURL(photoUrl);
			imgs.add(dto);
			// Position 0 makes the pager open on this only page.
			imgVo = new ImageDetailVO(0, imgs);
		}

		// The adapter copies this list into its own, so later changes to the VO's list do not
		// change the pages.
		imageAdapter = new ImageAdapter(this, new ArrayList<>(imgVo.getImageList()));
		mediaPager.setAdapter(imageAdapter);
		indicator.setCentered(true);
		indicator.setRadius(Util.dpToPx(this, 3));
		indicator.setStrokeWidth(0);
		indicator.setPageColor(0xFFDFE1E8);
		indicator.setFillColor(0xFF919299);
		indicator.setViewPager(mediaPager);

		// The dots appear only for two or more images; the single-URL case has a size of 1, so the
		// indicator is hidden.
		if (imgVo.getImageList() != null && imgVo.getImageList().size() > 1) {
			indicator.setVisibility(View.VISIBLE);
		} else {
			indicator.setVisibility(View.GONE);
		}

		mediaPager.setCurrentItem(imgVo.getPosition());
		setEvent();		
	}

	private void setEvent() {
		closeBtn.setOnClickListener(new OnOneClickListener() {
			
			@Override
			public void onClicked(View v) {
				onBackPressed();
			}
		});
		
		saveBtn.setOnClickListener(new OnOneClickListener() {
			
			@Override
			public void onClicked(View v) {
				// When this returns false nothing is saved here; onRequestPermissionsResult may
				// then run the save.
				if (CameraUtil.checkPermissions(ImageDetailActivity.this)) {
					ImageDTO dto = imageAdapter.getItem(mediaPager.getCurrentItem());
					// Uses the same detail URL transform as the pager, so the saved file matches
					// the image on screen.
					saveImage(AKApplication.getDetailImageUrl(dto.getImageURL()));
				}
			}
		});
	}

	/**
	 * An inner class rather than a static one so pages can switch the activity's mediaPager into
	 * zoom mode.
	 */
	class ImageAdapter extends PagerAdapter {
		private List<ImageDTO> items = new ArrayList<>();
		private Context context;

		public ImageAdapter(Context context, List<ImageDTO> items) {
			this.items.addAll(items);
			this.context = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			PhotoView photoView = new PhotoView(context);
			container.setBackgroundColor(Color.parseColor("#00000000"));
			photoView.setBackgroundColor(Color.parseColor("#00000000"));
			// Disable pager swiping while the photo is zoomed in
			photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
				@Override
				public void onMatrixChanged(RectF rect) {
					// rect holds the displayed image's bounds; at fit scale left is 0 or more,
					// while zoomed 2x on a 1080 px wide view it can reach -540, which counts as
					// zoomed.
					if (rect.left < 0) {
						mediaPager.setZoomMode(true);
					} else {
						mediaPager.setZoomMode(false);
					}
				}
			});
			
			ImageDTO item = getItem(position);
			RequestOptions options = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
			
			Glide.with(context)
					.load(AKApplication.getDetailImageUrl(item.getImageURL()))
					.apply(options)
					.into(photoView);
			
			container.addView(photoView);
			
			// The view itself is the page key; isViewFromObject matches pages by identity.
			return photoView;
		}

		public ImageDTO getItem(int position) {
			// Returns null at or past the end of the list.
			return items != null && position < items.size() ? items.get(position) : null;
		}
		
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Called when a page leaves the offscreen limit, so its PhotoView is detached.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	private void saveImage(String imageUrl) {
		// The dialog is created through runOnUiThread because dialogs must be built on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(
						ImageDetailActivity.this,
						"",
						getString(R.string.please_wait), true);
			}
		});
		
		// A new ThreadManager is made for each save.
		ThreadManager threadManager = new ThreadManager();
		threadManager.executeSingleThread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = ImageUtil.saveImageFileFromUrl(imageUrl);
					// Scanning lets gallery apps list the new file.
					MediaScannerConnection.scanFile(getContext(), new String [] {path}, null, null);
					showToast(getString(R.string.imageDownloadComplete));
				} catch (IOException e) {
					showToast(getString(R.string.imageDownloadError));
				}
				
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					// Clearing the field lets the next save show a fresh dialog.
					progressDialog = null;
				}
			}
			
			// Toasts are posted to the activity because this runs on the worker thread.
			void showToast(final String message) {
				ImageDetailActivity.this.post(new Runnable() {
					@Override
					public void run() {
						AKToast.show(getContext(), message, Toast.LENGTH_SHORT);
					}
				});
			}
		});

	}
	
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		
		// A true result shows a warning and saves nothing; otherwise the current page's image is
		// saved.
		if (CameraUtil.isRequestPermission(requestCode, permissions, grantResults)) {
			AKToast.show(this, getString(R.string.permissionWarningTxt));
		} else {
			ImageDTO dto = imageAdapter.getItem(mediaPager.getCurrentItem());
			saveImage(AKApplication.getDetailImageUrl(dto.getImageURL()));
		}
	}
}

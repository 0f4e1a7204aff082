/*
 * Screen for writing a new question post or editing an existing one, with optional photos from the
 * camera or an album picker. setData reads the member and any post to edit. setWidget builds and
 * tints the views, prefills them in edit mode, and only then wires the listeners in setEvent.
 * Sending first saves the text through QnaManager. Only after the server returns the saved post
 * does QnaAskUploadTask upload pending images against that post's id. Image state is shared
 * between callbacks through cameraUri, photoFile, isCamera and the static AlbumDataManager
 * selection, and a completed flow hands the post back through setResultForFinish.
 */
package com.dorvaren.asked.activity.qna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.AlbumActivity;
import com.dorvaren.asked.activity.album.PhotoEditActivity;
import com.dorvaren.asked.activity.album.model.EditImageModel;
import com.dorvaren.asked.activity.album.model.EditImageVO;
import com.dorvaren.asked.activity.album.model.ImageManagerModel;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.listener.UploadCallbacks;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.AlbumDataManager;
import com.dorvaren.asked.common.util.CameraUtil;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.IOUtil;
import com.dorvaren.asked.common.util.ImageUtil;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.core.io.AKFile;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.StreamProgressRequestBody;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.WriteImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

public class QnaWriteActivity extends AKBaseActivity implements ItemClickListener {

	/**
	 * Request code for the confirmation dialog shown before a server-stored image is deleted; a
	 * matching result triggers the delete branch of onClick.
	 */
	private static final int REQ_PHOTO_DELETE    = 26184;
	/**
	 * Request code for AlbumActivity; the result is merged with any server images already on the
	 * post.
	 */
	private static final int REQ_MOVE_ALBUM      = 25926;
	/**
	 * Request code for PhotoEditActivity, started from onClick when the strip asks to edit its
	 * images.
	 */
	private final        int REQ_PHOTO_EDIT      = 30308;

	/**
	 * Result code the caller receives when a post was saved or its server images changed;
	 * setResultForFinish attaches the post under QNA_DATA.
	 */
	public static final int RESULT_WRITE_COMPLETE = 6486;

	public static final String QNA_DATA = "data";

	private MemberDTO       owner;
	private QuestionPostDTO questionPost;
	private EditImageModel  editModel;

	private AKNavigationView  navigation;
	private ImageView         profileImg;
	private TextView          name;
	private MaterialRippleLayout askSetBtn;
	private TextView          askSetTxt;
	private EditText          inputTitle;
	private View   rlWriteArea;
	private EditText          inputAsk;
	private WriteImageView    writeImg;
	private MaterialRippleLayout cameraMoveBtn;
	private ImageView            cameraImg;
	private MaterialRippleLayout albumMoveBtn;
	private ImageView            photoImg;
	private MaterialRippleLayout sendBtn;

	/**
	 * Set from the "isModify" extra; it decides between the modify and register requests and gates
	 * the send-button re-enabling rules.
	 */
	private boolean        isModify         = false;
	/**
	 * Starts true, so a new post shows the owner's profile. In edit mode modifyAskUI overwrites it
	 * from the post's getAnonymous value, and it is sent under the "anonymous" key.
	 */
	private boolean        isOpen           = true;
	/**
	 * Temporary file that the camera writes into, or during album upload the file of the image
	 * currently being read; it is deleted whenever the selection is discarded.
	 */
	private File     photoFile;
	/**
	 * Pending camera image. It starts as a file Uri, is replaced by the media scanner's Uri once
	 * the scan finishes, and is null when no camera shot is waiting.
	 */
	private Uri            cameraUri;
	/**
	 * Records which button was pressed so choiceImage, including a retry after the permission
	 * prompt, and the upload task pick camera or album handling.
	 */
	private boolean        isCamera         = false;

	/**
	 * Once a server image is deleted or the editor reports a removal, this stays true so that
	 * leaving by back still returns RESULT_WRITE_COMPLETE and the caller sees the changed image
	 * list.
	 */
	private boolean isRemoveImg = false;

	/**
	 * True while QnaAskUploadTask runs; the send handler ignores taps until the upload callbacks
	 * reset it.
	 */
	private boolean isUpload = false;
	private ProgressDialog progressDialog;

	@Override
	protected void setData(Intent intent) {
		// The owner is needed for the header, for registrant.id and for memberId, so it is read
		// even when no intent is given.
		owner = AKApplication.getCurrentMember();
		if(intent != null) {
			questionPost = (QuestionPostDTO)intent.getSerializableExtra("questionPost");
			isModify = intent.getBooleanExtra("isModify", false);
		}
	}

	@Override
	protected void setWidget() {
		setContentView(R.layout.qna_write_activity);
		navigation = setView(navigation, R.id.navigation);
		profileImg = setView(profileImg, R.id.profileImg);
		name = setView(name, R.id.name);
		askSetBtn = setView(askSetBtn, R.id.askSetBtn);
		askSetTxt = setView(askSetTxt, R.id.askSetTxt);
		inputTitle = setView(inputTitle, R.id.inputTitle);
		rlWriteArea = setView(rlWriteArea, R.id.rlWriteArea);
		inputAsk = setView(inputAsk, R.id.inputAsk);
		writeImg = setView(writeImg, R.id.writeImg);
		writeImg.setItemClickListener(this);
		cameraMoveBtn = setView(cameraMoveBtn, R.id.cameraMoveBtn);
		cameraImg = setView(cameraImg, R.id.cameraImg);
		albumMoveBtn = setView(albumMoveBtn, R.id.albumMoveBtn);
		photoImg = setView(photoImg, R.id.photoImg);
		sendBtn = setView(sendBtn, R.id.sendBtn);

		// Send starts disabled; the text watchers and result handlers enable it once there is
		// something to submit.
		sendBtn.setEnabled(false);

		ViewCompat.setBackgroundTintMode(sendBtn, PorterDuff.Mode.MULTIPLY);
		// The extra 80 is read by Color.parseColor as the alpha byte when the feed color has six
		// hex digits, so the disabled button shows the feed color at about half opacity.
		ViewCompat.setBackgroundTintList(sendBtn,
				ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(this))));

		navigation.setTitleTxtColor("#000000");
		ViewCompat.setBackgroundTintMode(cameraImg, PorterDuff.Mode.MULTIPLY);
		ViewCompat.setBackgroundTintList(cameraImg,
				ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

		ViewCompat.setBackgroundTintMode(photoImg, PorterDuff.Mode.MULTIPLY);
		ViewCompat.setBackgroundTintList(photoImg,
				ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

		// Tints each compound drawable of the toggle label, skipping the null slots that
		// getCompoundDrawables returns for unused sides.
		for(Drawable drawable: askSetTxt.getCompoundDrawables()) {
			if(drawable != null) {
				drawable.setColorFilter(
						new PorterDuffColorFilter(Color.parseColor("#" + AKApplication.getFeedColor(this)),
								PorterDuff.Mode.SRC_IN));
			}
		}

		askSetTxt.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));

		ViewCompat.setBackgroundTintMode(askSetTxt, PorterDuff.Mode.MULTIPLY);
		ViewCompat.setBackgroundTintList(askSetTxt,
				ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

		// Prefilling happens before setEvent, so the text watchers are not yet attached and do not
		// react to the restored title and contents; send stays disabled until the user changes
		// something.
		if(isModify && questionPost != null) {
			modifyAskUI();
		}

		settingAnonymous();

		setEvent();
	}

	private void setEvent() {

		askSetBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				// Flips between showing the owner and hiding them.
				if(isOpen) {
					isOpen = false;
				} else {
					isOpen = true;
				}

				// In edit mode, changing this setting away from the stored value counts as an edit
				// and enables sending. Toggling back does not disable it again.
				if(isModify && questionPost.getAnonymous() != isOpen) {
					sendBtn.setEnabled(true);
					ViewCompat.setBackgroundTintList(sendBtn,
							ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(QnaWriteActivity.this))));
				}

				settingAnonymous();
			}
		});

		writeImg.setOnOneImgDeleteClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {

				// When the post already has server images, removing one needs confirmation because
				// it deletes the image on the server. Otherwise only the local selection is
				// dropped and the temp file removed.
				if(questionPost != null && CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
					Intent intent = new Intent(QnaWriteActivity.this, AKDialogActivity.class);
					intent.putExtra("txtContent", getString(R.string.photoDeleteTxt));
					intent.putExtra("btnPositive", getString(R.string.btnConfirm));
					intent.putExtra("btnNegative", getString(R.string.btnCancel));
					startActivityForResult(intent, REQ_PHOTO_DELETE);
				} else {
					writeImg.setVisibility(View.GONE);
					cameraUri = null;
					AlbumDataManager.removeAlbumList();
					if(photoFile != null && photoFile.isFile()) {
						photoFile.delete();
					}
				}
			}
		});

		cameraMoveBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				isCamera = true;
				// Opens the picker right away only when permissions are already granted. If not,
				// onRequestPermissionsResult calls choiceImage later, and isCamera set here
				// decides the branch.
				if(CameraUtil.checkPermissions(QnaWriteActivity.this)) {
					choiceImage();
				}
			}
		});

		albumMoveBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				isCamera = false;
				if(CameraUtil.checkPermissions(QnaWriteActivity.this)) {
					choiceImage();
				}
			}
		});

		rlWriteArea.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				SoftKeyManager.showSoftKey(inputAsk);
			}
		});

		inputTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// In edit mode the title alone can enable sending, but only when the stored title
				// was non-empty and the new text differs from it.
				if(s.length() > 0 && isModify && (StringUtil.notEmpty(
						questionPost.getTitle()) && !questionPost.getTitle().equals(s.toString()))) {
					sendBtn.setEnabled(true);
					ViewCompat.setBackgroundTintList(sendBtn,
							ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(QnaWriteActivity.this))));
				}
				// Caps the title at 60 characters. Pasting 65 characters cuts it to the first 60,
				// moves the cursor to the end and shows a warning. The setText call fires this
				// watcher again with length 60, which does not pass the check, so it does not
				// loop.
				if(s.length() > 60) {
					inputTitle.setText(s.toString().substring(0, 60));
					inputTitle.setSelection(60);
					AKToast.show(getString(R.string.qnaAskWriteTitleMaxWarning));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		inputAsk.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The body text alone decides whether sending is allowed: any character enables it
				// and clearing the field disables it, whatever other edits happened.
				if(s.length() > 0) {
					sendBtn.setEnabled(true);
					ViewCompat.setBackgroundTintList(sendBtn,
							ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(QnaWriteActivity.this))));
				} else {
					sendBtn.setEnabled(false);
					ViewCompat.setBackgroundTintList(sendBtn,
							ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(QnaWriteActivity.this))));
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		sendBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				if(SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), QnaWriteActivity.this)) {
					SoftKeyManager.hideSoftKey(QnaWriteActivity.this);
				}

				// The guard blocks a second submission while images are uploading.
				if(!isUpload) {
					String title = inputTitle.getText().toString();
					String contents = inputAsk.getText().toString();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog = ProgressDialog.show(QnaWriteActivity.this,
									"", getString(R.string.please_wait), true);
						}
					});

					Map<String, Object> requestMap = new HashMap<>();

					Call<RetroResponse<QuestionPostDTO>> request;
					// Modify sends the post id and memberId. Register instead sends registrant.id
					// and an empty hashTag. Both send the title, contents and isOpen under
					// "anonymous", and the analytics category differs by mode and by isOpen.
					if(isModify) {
						if(isOpen) {
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("커뮤니티 공개질문 수정").build());
						} else {
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("커뮤니티 익명질문 수정").build());
						}
						requestMap.put("id", questionPost.getId());
						requestMap.put("memberId", owner.getId());
						requestMap.put("title", title);
						requestMap.put("contents", contents);
						requestMap.put("anonymous", isOpen);
						request = QnaManager.api(QnaWriteActivity.this).modifyQuestionPost(requestMap);
					} else {
						if(isOpen) {
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("커뮤니티 공개질문").build());
						} else {
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("커뮤니티 익명질문").build());
						}
						requestMap.put("title", title);
						requestMap.put("contents", contents);
						requestMap.put("anonymous", isOpen);
						requestMap.put("registrant.id", owner.getId());
						requestMap.put("hashTag", "");
						request = QnaManager.api(QnaWriteActivity.this)
										   .registeQuestionPost(requestMap);
					}

					request.enqueue(new RetryableCallback<RetroResponse<QuestionPostDTO>>(request, QnaWriteActivity.this) {
						@Override
						public void onFinalResponse(Call<RetroResponse<QuestionPostDTO>> call,
								Response<RetroResponse<QuestionPostDTO>> response) {
							// Replaces the local post with the server's copy so the image upload
							// below uses its id and the caller receives the saved version.
							questionPost = response.body().getResult();
							// Images are uploaded only while the image strip is visible and the
							// album still has checked entries or a camera shot waits. Otherwise
							// the activity finishes at once with the saved post.
							if(writeImg.isShown() && (AlbumDataManager.isCheckedAvailable() || cameraUri != null)) {
								isUpload = true;
								// The spinner stays up here; QnaAskUploadTask.onPreExecute swaps
								// it for its own progress dialog.
								new QnaAskUploadTask().execute(isCamera);
							} else {
								if(progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								setResultForFinish(RESULT_WRITE_COMPLETE);
							}
						}

						@Override
						public void onFinalFailure(Call<RetroResponse<QuestionPostDTO>> call, Throwable t) {
							super.onFinalFailure(call, t);
							isUpload = false;
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

						@Override
						public void onAKFailure(AKException exception) {
							if(exception != null) AKToast.show(exception.getMessage());
							isUpload = false;
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});

				}

			}
		});
	}

	/**
	 * Restores the stored visibility, title and contents. Server images are marked 200 so the
	 * strip and the editor can tell them from new local picks.
	 */
	private void modifyAskUI() {
		isOpen = questionPost.getAnonymous();
		settingAnonymous();

		if(StringUtil.notEmpty(questionPost.getTitle())) {
			inputTitle.setText(questionPost.getTitle());
			inputTitle.setSelection(inputTitle.length());
		}
		if(StringUtil.notEmpty(questionPost.getContents())) {
			inputAsk.setText(questionPost.getContents());
		}

		if(CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
			writeImg.setVisibility(View.VISIBLE);
			List<EditImageModel> editImageModels = new ArrayList<>();
			for(ImageDTO dto: questionPost.getQuestImageDTOList()) {
				EditImageModel editModel = new EditImageModel();
				editModel.setDto(dto);
				// 200: image already stored on the server, 100: local image still to upload
				editModel.setImageType(200);
				editImageModels.add(editModel);
			}

			writeImg.setImageSetting(editImageModels);
		} else {
			writeImg.setVisibility(View.GONE);
		}
	}

	/**
	 * The camera path on SDK versions above 20 first creates a file and passes its Uri as
	 * EXTRA_OUTPUT so the camera writes the full image there. If the file cannot be created, a
	 * toast is shown and the camera is not opened. Older versions get the result Uri back from the
	 * returned intent instead.
	 */
	private void choiceImage() {
		if(isCamera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(Build.VERSION.SDK_INT > 20) {
				try {
					photoFile = AKFile.creatImageFile();
				} catch(IOException e) {
					photoFile = null;
					AKToast.show(getString(R.string.cameraErrorMsg));
				}
				if(photoFile != null) {
					cameraUri = AKFile.getTempUri(QnaWriteActivity.this, photoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(intent, CameraUtil.ACTION_CAMERA);
				}
			} else {
				startActivityForResult(intent, CameraUtil.ACTION_CAMERA);
			}
		} else {
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("albumType", 2);
			if(questionPost != null && CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
				// The album picker limits the new picks so the post keeps 10 images in total. With
				// 3 server images the limit is 7. maxCount is not set when the post has no images.
				int maxCount = 10 - questionPost.getQuestImageDTOList().size();
				intent.putExtra("maxCount", maxCount);
			}
			startActivityForResult(intent, REQ_MOVE_ALBUM);
		}
	}

	/**
	 * Refreshes the header from isOpen. When true it shows the owner's circle-cropped profile
	 * photo, or the default image if the path is empty, plus the owner's name. When false it shows
	 * the default image and a generic label.
	 */
	private void settingAnonymous() {
		if(isOpen) {
			if(StringUtil.notEmpty(owner.getProfileImagePath())) {
				Glide.with(QnaWriteActivity.this).load(AKApplication.getImageUrl(owner.getProfileImagePath()))
						.apply(new RequestOptions()
								.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
								.dontAnimate()
								.circleCrop()
						).into(profileImg);
			} else {
				Glide.with(QnaWriteActivity.this).load(R.drawable.default_profile_img)
						.into(profileImg);
			}
			askSetTxt.setText(getString(R.string.askSettingOpenTxt));
			name.setText(owner.getName());
		} else {
			askSetTxt.setText(getString(R.string.askSettingCloseTxt));
			Glide.with(QnaWriteActivity.this).load(R.drawable.default_profile_img)
					.into(profileImg);
			name.setText(getString(R.string.qnaAskCloseTxt));
		}
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CameraUtil.ACTION_CAMERA) {
			if(Build.VERSION.SDK_INT > 20) {
				if(resultCode == RESULT_OK) {
					// On success the file Uri is used right away. The asynchronous media scan
					// later replaces cameraUri with the scanner's Uri, which the upload task then
					// reads.
					Util.refreshGallery(this, photoFile);
					cameraUri = photoFile != null ? Uri.fromFile(photoFile) : null;
					if(photoFile != null) {
						MediaScannerConnection
								.scanFile(QnaWriteActivity.this, new String[] {photoFile.getAbsolutePath()}, null,
										new MediaScannerConnection.OnScanCompletedListener() {
											public void onScanCompleted(String path, Uri uri) {
												cameraUri = uri;
											}
										});
					}
				} else {
					cameraUri = null;
					AlbumDataManager.removeAlbumList();
					if(photoFile != null && photoFile.isFile()) {
						photoFile.delete();
					}
				}
			} else {
				if(data != null && data.getDataString() != null) {
					cameraUri = Uri.parse(data.getDataString());
				}
			}

			// The strip is rebuilt with the server images (200) followed by the camera shot (100).
			// With no server images, setCameraUI shows the shot alone.
			if(cameraUri != null) {
				writeImg.setVisibility(View.VISIBLE);

				if(questionPost != null && CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
					List<EditImageModel> editImageModels = new ArrayList<>();
					for(ImageDTO dto: questionPost.getQuestImageDTOList()) {
						EditImageModel model = new EditImageModel();
						model.setDto(dto);
						model.setImageType(200);
						editImageModels.add(model);
					}

					ImageManagerModel managerModel = new ImageManagerModel();
					EditImageModel model = new EditImageModel();
					managerModel.setUri(cameraUri.toString());
					model.setModel(managerModel);
					model.setImageType(100);
					editImageModels.add(model);

					writeImg.setImageSetting(editImageModels);
				} else {
					writeImg.setCameraUI(cameraUri);
				}

				// Album checks are cleared so the send handler's upload check and the upload task
				// see only the camera shot as pending.
				AlbumDataManager.clearChecked();
			} else {
				// With no new shot, the strip falls back to the server images, or is hidden when
				// there are none.
				if(questionPost != null && CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
					List<EditImageModel> editImageModels = new ArrayList<>();
					for(ImageDTO dto: questionPost.getQuestImageDTOList()) {
						EditImageModel model = new EditImageModel();
						model.setDto(dto);
						model.setImageType(200);
						editImageModels.add(model);
					}

					writeImg.setVisibility(View.VISIBLE);
					writeImg.setImageSetting(editImageModels);
				} else {
					writeImg.setVisibility(View.GONE);
				}
			}
		}
		if(requestCode == REQ_MOVE_ALBUM) {
			if(resultCode == AlbumActivity.ALBUM_SELECT_OK) {
				writeImg.setVisibility(View.VISIBLE);
				// Server images come first, then each checked album image marked 100. This mirrors
				// the order used in the camera branch.
				List<EditImageModel> editImageModels = new ArrayList<>();
				if(questionPost != null && CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
					for(ImageDTO dto: questionPost.getQuestImageDTOList()) {
						EditImageModel editModel = new EditImageModel();
						editModel.setDto(dto);
						editModel.setImageType(200);
						editImageModels.add(editModel);
					}
				}

				List<ImageManagerModel> imageModels = AlbumDataManager.getSyncCheckedList();
				for(ImageManagerModel model: imageModels) {
					EditImageModel editModel = new EditImageModel();
					editModel.setModel(model);
					editModel.setImageType(100);
					editImageModels.add(editModel);
				}

				writeImg.setImageSetting(editImageModels);

				// In edit mode new album picks enable sending only when the body is non-empty, the
				// same condition the body watcher enforces.
				if(StringUtil.notEmpty(inputAsk.getText().toString()) && isModify && AlbumDataManager.isCheckedAvailable()) {
					sendBtn.setEnabled(true);
					ViewCompat.setBackgroundTintList(sendBtn, ColorStateList
																	  .valueOf(
																			  Color.parseColor(
																					  "#" + AKApplication
																									.getFeedColor(
																											this))));
				}

			} else {
				// A cancelled album pick restores the server images and throws away any pending
				// camera shot, album selection and temp file.
				if(questionPost != null && CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
					List<EditImageModel> editImageModels = new ArrayList<>();
					for(ImageDTO dto: questionPost.getQuestImageDTOList()) {
						EditImageModel model = new EditImageModel();
						model.setDto(dto);
						model.setImageType(200);
						editImageModels.add(model);
					}

					writeImg.setVisibility(View.VISIBLE);
					writeImg.setImageSetting(editImageModels);
				} else {
					writeImg.setVisibility(View.GONE);
				}
				cameraUri = null;
				AlbumDataManager.removeAlbumList();
				if(photoFile != null && photoFile.isFile()) {
					photoFile.delete();
				}
			}
		}
		// The confirmed delete reuses the action-58 branch of onClick and deletes the first image
		// in the strip on the server.
		if(requestCode == REQ_PHOTO_DELETE && resultCode == 29814) {
			onClick(writeImg.getEditImageList().get(0), 58);
		}
		if(requestCode == REQ_PHOTO_EDIT) {
			if(resultCode == 60) {
				EditImageVO vo = null;
				if(data != null) {
					vo = (EditImageVO)data.getSerializableExtra("data");
					// Once a removal has been reported, later editor results cannot switch the
					// flag back to false.
					if(!isRemoveImg) {
						isRemoveImg = data.getBooleanExtra("isRemoveImg", false);
					}
				}
				if(vo != null && CollectionUtil.notEmpty(vo.getEditImages())) {

					// Only images marked 200 stay in the post's server list, so the list matches
					// what the editor kept. Local picks remain only in the strip.
					List<ImageDTO> answerImags = new ArrayList<>();
					for(EditImageModel model: vo.getEditImages()) {
						if(model.getImageType() == 200) {
							ImageDTO dto = model.getDto();
							answerImags.add(dto);
						}
					}
					if(questionPost != null) {
						questionPost.setQuestImageDTOList(answerImags);
					}

					writeImg.setVisibility(View.VISIBLE);
					writeImg.setImageSetting(vo.getEditImages());

					if(isModify && AlbumDataManager.isCheckedAvailable()) {
						sendBtn.setEnabled(true);
						ViewCompat.setBackgroundTintList(sendBtn, ColorStateList
																		  .valueOf(
																				  Color.parseColor(
																						  "#" + AKApplication
																										.getFeedColor(
																												this))));
					}

				} else {
					// An empty editor result means every image was removed, so the strip is hidden
					// and all pending local state is discarded.
					writeImg.setVisibility(View.GONE);
					cameraUri = null;
					AlbumDataManager.removeAlbumList();
					if(photoFile != null && photoFile.isFile()) {
						photoFile.delete();
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// When CameraUtil reports the request as refused, a warning is shown. Otherwise the picker
		// chosen before the prompt opens now.
		if(CameraUtil.isRequestPermission(requestCode, permissions, grantResults)) {
			AKToast.show(QnaWriteActivity.this, getString(R.string.permissionWarningTxt));
		} else {
			choiceImage();
		}
	}

	/**
	 * Builds the multipart file name from a base name plus the extension of the path resolved from
	 * the Uri. The base name comes from photoFile when it is set, otherwise from the Uri's last
	 * path segment. In the album loop photoFile is reassigned per image, so each part takes its
	 * own file's name.
	 */
	private String getUploadImgName(Uri uri) {
		final String path = IOUtil.getImagePathFromUri(uri.toString());
		final String extension = ImageUtil.getExtension(path);
		final String baseName = photoFile != null ? photoFile.getName() : uri.getLastPathSegment();
		return baseName + "." + extension;
	}

	/**
	 * Attaches the post under QNA_DATA when there is one, so the caller can update its list
	 * without reloading.
	 */
	private void setResultForFinish(int result) {
		if(questionPost != null) {
			Intent intent = new Intent();
			intent.putExtra(QNA_DATA, questionPost);
			setResult(result, intent);
		} else {
			setResult(result);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Leaving by back discards the shared album selection and the temp file, so the next
		// screen using AlbumDataManager starts empty.
		AlbumDataManager.clearAllData();
		if(photoFile != null && photoFile.isFile()) {
			photoFile.delete();
		}
		if(isRemoveImg) {
			setResultForFinish(RESULT_WRITE_COMPLETE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(CoreModel object, int action) {
		switch(action) {
			// Opens the photo editor with the strip's images. If the object is not an EditImageVO,
			// null is passed.
			case 59:
				EditImageVO vo = null;
				if(object != null && object instanceof EditImageVO) {
					vo = (EditImageVO)object;
				}

				Intent intent = new Intent(this, PhotoEditActivity.class);
				intent.putExtra("vo", vo);
				intent.putExtra("editType", 200);
				startActivityForResult(intent, REQ_PHOTO_EDIT);
				break;
			case 58:

				// The model is kept in a field so the asynchronous delete callback can remove the
				// same instance from the strip and the post.
				editModel = null;
				if(object != null && object instanceof EditImageModel) {
					editModel = (EditImageModel)object;
				}

				if(editModel != null) {
					// The delete uses the server image's DTO id, so this branch expects an image
					// that is already stored on the server.
					Call<RetroResponse<Boolean>> request =
							QnaManager.api(this).deleteQuestionImageById(editModel.getDto().getId());
					request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
						@Override
						public void onFinalResponse(
								Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
							Boolean result = response.body().getResult();
							// Local state changes only when the server returns true. A false or
							// missing result leaves the strip and the post unchanged.
							if(result != null && result) {
								List<EditImageModel> imageList = writeImg.getEditImageList();

								if(CollectionUtil.notEmpty(imageList)) {
									if(imageList.contains(editModel)) {
										imageList.remove(editModel);
									}

									if(CollectionUtil.notEmpty(imageList)) {
										writeImg.setVisibility(View.VISIBLE);
										writeImg.setImageSetting(imageList);
									} else {
										writeImg.setVisibility(View.GONE);
									}
								}

								if(questionPost != null && CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())
										   && questionPost.getQuestImageDTOList().contains(editModel.getDto())){
									questionPost.getQuestImageDTOList().remove(editModel.getDto());
								}

								isRemoveImg = true;
							}
						}
					});
				}

				break;
		}
	}

	@Override
	public void onClickPopup(CoreModel object, int action, View view) {

	}

	/**
	 * Uploads the pending images for the post saved by the send handler. The first argument is
	 * isCamera. It reports byte progress through UploadCallbacks and finishes the activity when
	 * the server returns the stored images.
	 */
	class QnaAskUploadTask extends AsyncTask<Object, Integer, Void> implements UploadCallbacks {

		/**
		 * Own horizontal progress dialog, separate from the activity's spinner, so it can show a
		 * count and percentage.
		 */
		private ProgressDialog dialog;
		/**
		 * Snapshot of the checked album images, taken on the main thread in onPreExecute and read
		 * by doInBackground.
		 */
		private List<ImageManagerModel> imageList;
		/**
		 * Number of images whose progress has reached 100. It is shown as the first number of the
		 * "n of total" message.
		 */
		private int upLoadCount = 0;
		boolean isCamera;

		@Override
		protected void onPreExecute() {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			imageList = AlbumDataManager.getSyncCheckedList();

			dialog = new ProgressDialog(QnaWriteActivity.this);

			// With no album images the total is shown as 1, for the single camera shot.
			if(CollectionUtil.notEmpty(imageList)) {
				dialog.setMessage(getString(R.string.imgUploadLoadingTxt,
						String.valueOf(upLoadCount), String.valueOf(imageList.size())));
			} else {
				dialog.setMessage(getString(R.string.imgUploadLoadingTxt,
						String.valueOf(upLoadCount), String.valueOf(1)));
			}

			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Object... objects) {

			// The flag comes from the execute call, so the branch taken matches the isCamera value
			// at the moment sending started.
			isCamera = (boolean)objects[0];

			try {

				List<MultipartBody.Part> parts = new ArrayList<>();

				if(isCamera) {

					upLoadCount = 0;

					// The rotated image is read fully into a byte array before the request is
					// built. A camera upload is sent as a single part named "image".
					InputStream inputStream = ImageUtil
													  .getRotatedBitmapInputStreamFromUri(cameraUri.toString(),
															  QnaWriteActivity.this);

					StreamProgressRequestBody fileBody = new StreamProgressRequestBody(IOUtils.toByteArray(inputStream),
							this);
					MultipartBody.Part filePart = MultipartBody.Part.createFormData("image",
							getUploadImgName(cameraUri), fileBody);

					parts.add(filePart);

					if(inputStream != null) inputStream.close();
				} else {

					upLoadCount = 0;

					if(CollectionUtil.notEmpty(imageList)) {

						// Album images go in parts named by index with two digits: index 3 becomes
						// imageList_03.
						for(int i = 0; i < imageList.size(); i++) {
							ImageManagerModel model = imageList.get(i);
							InputStream inputStream = ImageUtil
															  .getRotatedBitmapInputStreamFromUri(model.getUri(),
																	  QnaWriteActivity.this);
							photoFile = new File(model.getUri());

							StreamProgressRequestBody fileBody = new StreamProgressRequestBody(
									IOUtils.toByteArray(inputStream), this);
							MultipartBody.Part filePart = MultipartBody.Part.createFormData(
									String.format("imageList_%02d", i), getUploadImgName(Uri.parse(model.getUri())),
									fileBody);
						
							parts.add(filePart);
							if(inputStream != null) inputStream.close();
						}
					}
				}

				Call<RetroResponse<List<ImageDTO>>> request = QnaManager.api(QnaWriteActivity.this)
																	  .uploadQuestionImage(parts,
																			  questionPost.getId());
				// enqueue returns at once, so doInBackground ends right away. The dialog and
				// isUpload are reset in onLoadComplete rather than here.
				request.enqueue(new RetryableCallback<RetroResponse<List<ImageDTO>>>(request,
						QnaWriteActivity.this) {
					@Override
					public void onFinalResponse(
							Call<RetroResponse<List<ImageDTO>>> call, Response<RetroResponse<List<ImageDTO>>> response) {
						// After success every pending selection is cleared and the temp file
						// deleted, so a later send does not upload the same images again.
						cameraUri = null;
						AlbumDataManager.clearAllData();
						if(photoFile != null && photoFile.isFile()) {
							photoFile.delete();
						}

						List<ImageDTO> images = response.body().getResult();
						// Returned images are appended to the existing server list when there is
						// one, otherwise they become the list, so the caller gets the full set.
						if(CollectionUtil.notEmpty(questionPost.getQuestImageDTOList())) {
							questionPost.getQuestImageDTOList().addAll(images);
						} else {
							questionPost.setQuestImageDTOList(images);
						}

						setResultForFinish(RESULT_WRITE_COMPLETE);
					}

					@Override
					public void onAKFailure(AKException exception) {
						if(exception != null) AKToast.show(exception.getMessage());
					}

					@Override
					public void onLoadComplete() {
						isUpload = false;
						if(QnaAskUploadTask.this.dialog != null) {
							QnaAskUploadTask.this.dialog.dismiss();
							QnaAskUploadTask.this.dialog = null;
						}
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
				isUpload = false;
				if(dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResultForFinish(RESULT_WRITE_COMPLETE);
					}
				});
			}

			return null;
		}

		@Override
		public void onProgressUpdate(int percentage) {
			if(CollectionUtil.notEmpty(imageList)) {
				if(dialog != null) {
					dialog.setMessage(getString(R.string.imgUploadLoadingTxt,
							String.valueOf(upLoadCount), String.valueOf(imageList.size())));
					dialog.setProgress(percentage);
					if(dialog.getProgress() >= 100) {
						if(upLoadCount < imageList.size()) {
							upLoadCount += 1;
						}
					}
				}
			}
		}

		@Override
		public void onFinish(List<ImageDTO> images) {

		}

		@Override
		public void onRemove() {

		}

		@Override
		public void onAKError(AKException exception) {

		}

		@Override
		public void onFinalError(Throwable t) {

		}
	}
}

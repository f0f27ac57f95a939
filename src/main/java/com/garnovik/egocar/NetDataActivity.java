/*
 * Collects a real-name identity record: name, ID number and phone, plus photos of the front and
 * back of an ID card. Tapping a card image records which side is being captured in mCardSide and
 * opens a bottom popup offering camera or gallery. onActivityResult hands the chosen image to
 * saveCompressBitmap, which scales it, shows it, writes it to the upload folder and calls
 * uploadFiles; a successful upload stores the returned attachment ID for that side. submitData
 * checks the fields and both IDs, then sends everything in one GET query. When a realAuthID extra
 * is passed, getUserInfo first fills in the fields and orderID, and mHandler shows and hides the
 * request dialog around both requests.
 */
package com.garnovik.egocar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.custom.view.HorizontalProgressBarWithNumber;
import com.garnovik.interfaces.RequestModelListener;
import com.garnovik.model.RequestModelImpl;
import com.garnovik.utils.BitmapUtils;
import com.garnovik.utils.FileUtils;
import com.garnovik.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDataActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBack;
	private TextView mTitle;
	private RelativeLayout mLayout;

	private ImageView mImage1, mImage2;
	private HorizontalProgressBarWithNumber mPBar1, mPBar2;
	private EditText mNameEt, mSFZEt, mMoblieEt;

	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView mTakePicture;
	private TextView mFromGallery;
	private TextView mCancel;

	private Button mLastStep, mNextStep;
	private TextView reButton;// 重填资料
	private Bitmap mShowBitmap;

	/**
	 * 0 selects the front image, progress bar and ID; 1 selects the back. Only onClick sets it,
	 * before the popup opens, and it is read when the image result returns and when an upload
	 * starts.
	 */
	private int mCardSide = 0;
	/**
	 * 0 means the image is read from the camera's temp file, 1 means it comes from the gallery
	 * URI. onActivityResult sets it from the request code.
	 */
	private int mPhotoSource = 0;

	private final static int PHOTO_WITH_CAMERA = 0;
	private final static int PHOTO_WITH_DATA = 1;

	private String mIDCardPositive = null;// 身份证正面图片ID

	private String mIDCardNegative = null;// 身份证反面图片ID

	/**
	 * The upload progress callbacks set this flag. While it is true, onClick refuses a new card
	 * pick and submitData refuses to send.
	 */
	private boolean mIsUploading = false;// 是否正在上传图片

	/**
	 * Read from the "submit" extra. It switches the screen to re-fill mode, and a successful
	 * submit then shows a confirm dialog instead of moving on.
	 */
	private boolean reSubmit = false;// 如果为true则重填资料操作

	private String realAuthID = null;// 用户实名认证ID

	/**
	 * Stays empty unless getUserInfo fills it; submitData sends it as it stands.
	 */
	private String orderID = "";// 订单ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_data);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent intent = getIntent();
		reSubmit = intent.getBooleanExtra("submit", false);

		realAuthID = intent.getStringExtra("realAuthID");

		mBack = (ImageButton) findViewById(R.id.base_left_btn);
		mTitle = (TextView) findViewById(R.id.base_title_name);

		mLayout = (RelativeLayout) findViewById(R.id.vca_layout);

		mPopView = LayoutInflater.from(this).inflate(R.layout.take_picture_pop,
				null);
		mTakePicture = (TextView) mPopView.findViewById(R.id.take_picture);
		mFromGallery = (TextView) mPopView.findViewById(R.id.from_gallery);
		mCancel = (TextView) mPopView.findViewById(R.id.take_cancle);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		mLastStep = (Button) findViewById(R.id.nd_last_step_btn);
		mNextStep = (Button) findViewById(R.id.nd_next_step_btn);
		reButton = (Button) findViewById(R.id.nd_resubmit);

		mImage1 = (ImageView) findViewById(R.id.nd_sfz1);
		mImage2 = (ImageView) findViewById(R.id.nd_sfz2);

		mPBar1 = (HorizontalProgressBarWithNumber) findViewById(R.id.nd_sfz1_pb1);
		mPBar2 = (HorizontalProgressBarWithNumber) findViewById(R.id.nd_sfz1_pb2);

		mNameEt = (EditText) findViewById(R.id.nd_name_et);
		mSFZEt = (EditText) findViewById(R.id.nd_sfz_et);
		mMoblieEt = (EditText) findViewById(R.id.nd_phone_et);

		// In re-fill mode the resubmit button is the only navigation left visible; back, previous
		// and next are hidden.
		if (reSubmit) {
			mTitle.setText("重填资料");
			mLastStep.setVisibility(View.GONE);
			mNextStep.setVisibility(View.GONE);
			mBack.setVisibility(View.GONE);
			reButton.setVisibility(View.VISIBLE);
		} else {
			mTitle.setText(getResources().getString(R.string.nd_net_data_str));
		}

		mBack.setOnClickListener(this);
		mImage1.setOnClickListener(this);
		mImage2.setOnClickListener(this);
		mTakePicture.setOnClickListener(this);
		mFromGallery.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mLastStep.setOnClickListener(this);
		mNextStep.setOnClickListener(this);
		reButton.setOnClickListener(this);

		// Prefill runs only when the caller passed an ID; otherwise the fields start empty.
		if (realAuthID != null) {
			getUserInfo();
		}
	}

	/**
	 * 弹出选择拍照的pop
	 */
	private void showPop() {
		// The popup is anchored to the bottom of the root layout. The animation and touch settings
		// are applied after it is shown, and update() applies them to the visible window.
		mPopupWindow.showAtLocation(mLayout, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.app_pop);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
	}

	/**
	 * 点击拍照
	 */
	private void doTakePhoto() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}

		boolean flagSdcard = FileUtils.hasSdcard();

		if (flagSdcard) {
			String mSaveDir = AppConfig.UPLOAD_FILE;
			FileUtils.createFile(mSaveDir);// 创建文件夹

			// The camera writes its output to this fixed temp.jpg, replacing the file each time.
			// saveCompressBitmap reads the same path back when mPhotoSource is 0, so the two names
			// must match.
			File mFile = new File(mSaveDir, "temp.jpg");

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(mFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, PHOTO_WITH_CAMERA);
		} else {
			alert("没有检测到sd卡");
		}

	}

	/**
	 * 点击从相册选取
	 */
	private void doFromGallery() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}

		boolean flagSdcard = FileUtils.hasSdcard();

		if (flagSdcard) {
			String mSaveDir = AppConfig.UPLOAD_FILE;
			FileUtils.createFile(mSaveDir);// 创建文件夹
		} else {
			alert("没有检测到sd卡");
		}

		// The gallery picker returns a content URI in the result intent, which saveCompressBitmap
		// reads through the ContentResolver.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PHOTO_WITH_DATA);
	}

	/**
	 * Loads the image from the temp file or the returned URI, scales it with
	 * revitionImageSize(900), shows it on the current side and saves it as zm.jpg for the front or
	 * fm.jpg for the back. If decoding fails or throws, bitmap stays null and the method returns
	 * quietly: nothing is shown and nothing is uploaded.
	 */
	@SuppressLint("NewApi")
	private void saveCompressBitmap(Intent data) {
		Bitmap bitmap = null;
		if (mPhotoSource == 0) {
			// 拍照选取
			bitmap = BitmapFactory.decodeFile(AppConfig.UPLOAD_FILE
					+ "/temp.jpg");
		} else {
			// 从相册选取
			ContentResolver resolver = getContentResolver();
			Uri uri = data.getData();
			try {
				bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			return;
		}

		// Only the bitmap held in mShowBitmap when the activity is destroyed is recycled, in
		// onDestroy.
		mShowBitmap = BitmapUtils.revitionImageSize(bitmap, 900);
		String fileName = "";
		if (mCardSide == 0) {
			mImage1.setImageBitmap(mShowBitmap);
			fileName = "zm.jpg";
		} else {
			mImage2.setImageBitmap(mShowBitmap);
			fileName = "fm.jpg";
		}

		if (mShowBitmap != null) {
			savePicture(fileName, mShowBitmap);
		}
	}

	/**
	 * 保存压缩后图片
	 * 
	 * @param fileName
	 * @param bitmap
	 */
	private void savePicture(String fileName, Bitmap bitmap) {
		String filePath = AppConfig.UPLOAD_FILE + "/" + fileName;
		FileOutputStream fos = null;
		try {
			// Any existing file is deleted first, so the path holds only the new JPEG at quality
			// 100. The upload starts only when compress reports success; a false result or any
			// exception shows the retry alert instead.
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(filePath);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				uploadFiles(filePath);
			} else {
				alert("上传失败,请重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			alert("上传失败,请重试");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	private void uploadFiles(String path) {
		LogUtils.i("---开始上传---" + path);
		final int side = mCardSide; // 上传结果属于开始上传时选的那一面
		String url = "http://img.vendor.example/upload/5";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("myfile", new File(path));
		// Sets the response cache expiry for this HttpUtils instance to 180000 ms, which is three
		// minutes.
		http.configCurrentHttpCacheExpiry(180000);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					mIsUploading = isUploading;
					// The multiply comes before the divide in long arithmetic, so the result is a
					// whole percentage. For example, 30000 of 120000 bytes gives 3000000 / 120000
					// = 25.
					int progress = (int) (current * 100 / total);
					if (side == 0) {
						mPBar1.setVisibility(View.VISIBLE);
						mPBar1.setProgress(progress);
					} else {
						mPBar2.setVisibility(View.VISIBLE);
						mPBar2.setProgress(progress);
					}
				} else {
					// When the callback reports it is not uploading, the flag clears and the bar
					// for the captured side is hidden.
					mIsUploading = false;
					if (side == 0) {
						mPBar1.setVisibility(View.GONE);
					} else {
						mPBar2.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				LogUtils.i("---error---" + exception + "---error str---" + error);
				// Failure clears the flag so a new pick is allowed. The stored ID for that side
				// keeps whatever value it had before.
				mIsUploading = false;
				alert("网络超时,请重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				LogUtils.i("---resp---" + resp.result);
				try {
					JSONObject jsonObject = new JSONObject(resp.result);

					// Only status 1 together with data.AttachmentID counts as success. Any other
					// status, a missing key or a non-JSON body falls through to the failure alert.
					if (1 == jsonObject.getInt("status")) {
						String imageId = jsonObject.getJSONObject("data")
								.getString("AttachmentID");
						LogUtils.i("上传图片返回ID：" + imageId + "--side--" + side);
						if (side == 0) {
							mIDCardPositive = imageId;
						} else {
							mIDCardNegative = imageId;
						}
						alert("上传成功!");
						return;
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				alert("上传失败,请重试");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery pick leaves all state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_WITH_CAMERA:
				mPhotoSource = 0;
				saveCompressBitmap(data);
				break;

			case PHOTO_WITH_DATA:
				mPhotoSource = 1;
				saveCompressBitmap(data);
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_left_btn:
			finish();
			break;
		case R.id.nd_sfz1:
			// Both card images are blocked while any upload is running, not only the side being
			// uploaded.
			if (mIsUploading) {
				alert("正在上传,请稍后!");
			} else {
				mCardSide = 0;
				showPop();
			}
			break;
		case R.id.nd_sfz2:
			if (mIsUploading) {
				alert("正在上传,请稍后!");
			} else {
				mCardSide = 1;
				showPop();
			}

			break;
		case R.id.nd_last_step_btn:
			finish();
			break;
		case R.id.nd_next_step_btn:

			submitData();

			break;
		case R.id.take_picture:
			doTakePhoto();
			break;
		case R.id.from_gallery:
			doFromGallery();
			break;
		case R.id.take_cancle:
			mPopupWindow.dismiss();
			break;
		// Resubmit runs the same validation and request as next step; only the reSubmit flag
		// changes what happens after success.
		case R.id.nd_resubmit:
			submitData();
		default:
			break;
		}
	}

	/**
	 * 提交信息
	 */
	private void submitData() {
		// The checks run in order: name, ID number of at least 15 characters, phone of at least
		// 11, no upload running, then both image IDs. The first failing check alerts and stops; a
		// 14-character ID number, for example, is rejected.
		if (TextUtils.isEmpty(mNameEt.getText().toString())) {
			alert("姓名不能为空");
			return;
		}
		if (TextUtils.isEmpty(mSFZEt.getText().toString())) {
			alert("身份证号码不能为空");
			return;
		}
		if (mSFZEt.getText().toString().length() < 15) {
			alert("身份证号码格式不正确");
			return;
		}
		if (TextUtils.isEmpty(mMoblieEt.getText().toString())) {
			alert("手机号码不能为空");
			return;
		}
		if (mMoblieEt.getText().toString().length() < 11) {
			alert("手机号码格式不正确");
			return;
		}
		if (mIsUploading) {
			if (mCardSide == 0) {
				alert("正在上传身份证正面,请稍后!");
			} else {
				alert("正在上传身份证反面,请稍后!");
			}
			return;
		}

		if (mIDCardPositive == null) {
			alert("请上传身份证正面图片");
			return;
		}

		if (mIDCardNegative == null) {
			alert("请上传身份证反面图片");
			return;
		}
		
		// Name, ID number and phone each pass through StringUtils.UTF8Parse before being joined
		// into the query. The token, orderID and image IDs are joined as they are.
		String token = SysBaseData.getInstance().getToken();
		String realName = StringUtils.UTF8Parse(mNameEt.getText().toString());
		String iDNumber = StringUtils.UTF8Parse(mSFZEt.getText().toString());
		String phone = StringUtils.UTF8Parse(mMoblieEt.getText().toString());
		String url = "http://app.vendor.example/app/sim/realauth/add/?token="
				+ token + "&orderID=" + orderID + "&realName=" + realName
				+ "&iDNumber=" + iDNumber + "&phone=" + phone
				+ "&iDCardPositive=" + mIDCardPositive + "&iDCardNegative="
				+ mIDCardNegative;

		LogUtils.i("--submitData--");
		new RequestModelImpl().sendRequest(url, new RequestModelListener() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> response) {
				// The loading dialog closes before the status is checked. A status other than 1,
				// or unparsable JSON, ends with no message to the user.
				mHandler.sendEmptyMessage(1);
				String result = response.result.toString();
				LogUtils.i("--submitData onSuccess--" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (1 == jsonObject.getInt("status")) {
						// In re-fill mode the confirm dialog finishes this activity. Otherwise the
						// new realAuthID from the response goes to ChooseGprsActivity, and this
						// activity stays on the back stack.
						if (reSubmit) {
							show();
						} else {
							String realAuthID = jsonObject.getJSONObject(
									"data").getString("realAuthID");
							Intent cgIntent = new Intent(NetDataActivity.this,
									ChooseGprsActivity.class);
							cgIntent.putExtra("realAuthID", realAuthID);
							startActivity(cgIntent);
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onError(HttpException exception, String error) {
				mHandler.sendEmptyMessage(1);
				alert(getResources().getString(R.string.request_failed));
				LogUtils.i("--submitData onError--" + error);
			}
		});
	}

	/**
	 * Shows a confirm dialog whose window content is replaced with the inflated layout after
	 * show(). Touches outside it don't cancel it, and OK dismisses it and finishes the activity.
	 */
	private void show() {
		View view = LayoutInflater.from(NetDataActivity.this).inflate(
				R.layout.dialog_confirm, null);
		final Dialog dialog = new AlertDialog.Builder(NetDataActivity.this)
				.create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		TextView ok = (TextView) view.findViewById(R.id.dialog_confirm_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// This request uses getDecodeToken, while submitData uses getToken. The token and ID are
		// passed as query parameters through RequestParams rather than joined by hand.
		String token = SysBaseData.getInstance().getDecodeToken();
		String url = "http://app.vendor.example/app/sim/realauth/get";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter("realAuthID", realAuthID);
		new RequestModelImpl().sendRequest(HttpRequest.HttpMethod.GET, url, params,
				new RequestModelListener() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> response) {
						mHandler.sendEmptyMessage(1);
						String result = response.result.toString();
						LogUtils.i("---getUserInfo onSuccess---" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// All four values are read from data.personalRealAuth before any field
							// is set. If a key is missing, the JSONException leaves the text
							// fields unchanged, and orderID is assigned only if its own read
							// succeeds.
							if (1 == jsonObject.getInt("status")) {
								String name = jsonObject.getJSONObject("data")
										.getJSONObject("personalRealAuth")
										.getString("realName");

								String sfz = jsonObject.getJSONObject("data")
										.getJSONObject("personalRealAuth")
										.getString("iDNumber");

								String moblie = jsonObject.getJSONObject("data")
										.getJSONObject("personalRealAuth")
										.getString("phone");

								orderID = jsonObject.getJSONObject("data")
										.getJSONObject("personalRealAuth")
										.getString("orderID");

								mNameEt.setText(name);

								mSFZEt.setText(sfz);

								mMoblieEt.setText(moblie);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onError(HttpException exception, String error) {
						// An error only closes the dialog, so the fields stay empty and orderID
						// stays "".
						mHandler.sendEmptyMessage(1);
					}
				});
	}
	
	/**
	 * Recycles the last shown bitmap and clears the reference; onDestroy calls it after
	 * super.onDestroy().
	 */
	private void destoryImage() {
		if (mShowBitmap != null) {
			mShowBitmap.recycle();
			mShowBitmap = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destoryImage();
	}

	/**
	 * Message 0 opens the loading dialog with start_request_data and message 1 closes it; the
	 * request callbacks post only these two. Created without a Looper argument, the handler binds
	 * to the thread that constructs the activity, which is the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showRequestDialog(getResources().getString(
						R.string.start_request_data));
				break;
			case 1:
				closeRequestDialog();
				break;
			}
		}

	};
}

/*
 * Lets the user position a picture under a crop box, then saves the boxed area as a JPEG and
 * finishes with that outcome as the activity result. onCreate reads the launch extras, configures
 * the crop view and starts LoadImageTask, which decodes the source into the shared bitmap field
 * off the main thread, then gives it to the view or shows an error dialog. Tapping confirm
 * captures the view's box, scale and matrix into a CropTask that draws that area into a new bitmap
 * and saves it to cropPicPath. Both tasks show the shared loading dialog while running; onDestroy
 * cancels them and closes the dialogs.
 */
package com.renvozo.library.account.photocrop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.photocrop.files.CropFilePaths;
import com.renvozo.library.account.photocrop.widget.AccountSdkPhotoCropView;
import com.renvozo.library.account.photocrop.widget.CropErrorDialog;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.widget.AccountSdkLoadingDialog;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.io.FileUtils;

import java.io.File;

public class AccountSdkPhotoCropActivity extends BaseAccountSdkActivity implements View.OnClickListener {

	private String oriPicPath = "";
	private String cropPicPath = "";
	private String compressedPath = "";//压缩之后的原图路径
	private String resultKey;
	private AccountSdkPhotoCropView cropView;
	private AccountSdkLoadingDialog progressDialog;
	private CropTask cropTask;
	private Bitmap bitmap;
	private LoadImageTask loadTask;
	private CropErrorDialog errorDialog;
	private AccountSdkCropExtra cropExtra;

	public static void startForResult(Activity activity, String oriPicPath, int requestCode) {
		Intent intent = new Intent(activity, AccountSdkPhotoCropActivity.class);
		intent.putExtra("ACCOUNT_PATH_ORI", oriPicPath);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The extra is keyed by the class's simple name, the same key onCreate reads; the result
	 * carries the crop path only if the caller also adds an ACCOUNT_PATH_TAG extra naming the key
	 * to use.
	 */
	public static void startWithExtra(Activity activity, String oriPicPath, AccountSdkCropExtra extra, int requestCode) {
		Intent intent = new Intent(activity, AccountSdkPhotoCropActivity.class);
		intent.putExtra("ACCOUNT_PATH_ORI", oriPicPath);
		intent.putExtra(AccountSdkCropExtra.class.getSimpleName(), extra);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountsdk_photo_crop_activity);

		// Read before initViews because initViews applies these settings to the crop view, which
		// only builds its box from them on its next size change.
		cropExtra = getIntent().getParcelableExtra(AccountSdkCropExtra.class.getSimpleName());

		initViews();

		cropPicPath = CropFilePaths.getCropPath();
		oriPicPath = getIntent().getStringExtra("ACCOUNT_PATH_ORI");
		resultKey = getIntent().getStringExtra("ACCOUNT_PATH_TAG");
		compressedPath = CropFilePaths.getCompressedPath();

		AccountSdkLog.debug("mOriPicPath:" + oriPicPath);

		//加载原始图片
		loadTask = new LoadImageTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oriPicPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (cropTask != null) {
			cropTask.cancel(true);
			cropTask = null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		try {
			if (errorDialog != null) {
				errorDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		findViewById(R.id.account_crop_cancel).setOnClickListener(this);
		findViewById(R.id.account_crop_sure).setOnClickListener(this);

		cropView = (AccountSdkPhotoCropView) findViewById(R.id.pcv_crop_photo);

		// Applying the settings here, before the view is laid out, matters: the view's setters
		// only store values, and onSizeChanged turns padding and ratio into the crop box.
		if (cropExtra != null) {
			cropView.setClipBoxPadding(cropExtra.clipPadding);
			cropView.setClipBoxRadius(cropExtra.clipRadius);
			cropView.setClipBoxRatio(cropExtra.clipRatio);
			cropView.setClipBoxWidth(cropExtra.clipWidth);
		}

		progressDialog = new AccountSdkLoadingDialog.LoadingDialogBuilder(this)
				.setCanceledOnTouchOutside(false)
				.setCancelable(true)
				.create();
	}

	/**
	 * 保存裁剪之后的图片到cropPicPath路径下
	 *
	 * @param bitmap
	 *
	 * @return 保存成功返回true，失败返回false。
	 */
	private boolean saveBitmap(Bitmap bitmap) {
		// The path is fixed and reused by every crop, so the previous crop file is deleted before
		// writing the new one.
		if (TextUtils.isEmpty(cropPicPath)) {
			cropPicPath = CropFilePaths.getCropPath();
		}

		FileUtils.deleteFile(cropPicPath);
		return BitmapUtils.saveBitmap(bitmap, cropPicPath,
				Bitmap.CompressFormat.JPEG);
	}

	@Override
	public void onClick(View v) {

		// Clicks are ignored while throttle(500) returns true.
		if (throttle(500)) {
			return;
		}

		if (v.getId() == R.id.account_crop_cancel) {

			setResult(RESULT_CANCELED);
			finish();

		} else if (v.getId() == R.id.account_crop_sure && cropView != null) {
			// The task receives the view's own rect and matrix objects, not copies, since the
			// getters return the fields directly.
			cropTask = new CropTask(cropView.getCropRect(), cropView.getBitmapScale(), cropView.getBitmapMatrix());
			cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Renders the area under the crop box from the full loaded bitmap using the view state
	 * captured at click time; the result is false when no usable bitmap is loaded or the rect or
	 * matrix is missing.
	 */
	private class CropTask extends AsyncTask<String, Object, Boolean> {

		private RectF cropRect;
		private float bitmapScale = 1;
		private Matrix bitmapMatrix;

		public CropTask(RectF cropRect, float bitmapScale, Matrix bitmapMatrix) {
			this.cropRect = cropRect;
			this.bitmapMatrix = bitmapMatrix;
			this.bitmapScale = bitmapScale;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean result = false;

			if (cropRect != null && bitmapMatrix != null && BitmapUtils.isAvailableBitmap(bitmap)) {
				int resultWidth = (int) cropRect.width();
				int resultHeight = (int) cropRect.height();
				// Caps the output at 720 pixels wide while keeping the box aspect: a 1000x800 box
				// becomes 720x576 (0.72 x 800 + 0.5, truncated).
				if (resultWidth > 720) {
					resultHeight = (int) ((720.0f / cropRect.width()) * cropRect.height() + 0.5f);
					resultWidth = 720;
				}
				Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);

				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postScale(bitmapScale, bitmapScale);

				RectF bitmapRect = new RectF();
				// Mapping an empty rect at the origin yields the bitmap's top-left corner in view
				// coordinates, so the translate below puts the crop box's top-left at the canvas
				// origin.
				bitmapMatrix.mapRect(bitmapRect);
				matrix.postTranslate(bitmapRect.left - cropRect.left, bitmapRect.top - cropRect.top);

				// Same factor as the size cap above, so the drawn content fills the smaller canvas
				// exactly.
				if (cropRect.width() > 720.0f) {
					float scale = 720.0f / cropRect.width();
					matrix.postScale(scale, scale);
				}

				canvas.drawBitmap(bitmap, matrix, null);
				result = saveBitmap(resultBitmap);
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// With no result key the caller gets RESULT_OK without data and must know the crop
			// path itself; a failed crop finishes as canceled.
			if (result) {
				if (TextUtils.isEmpty(cropPicPath) || TextUtils.isEmpty(
						resultKey)) {
					setResult(RESULT_OK);
				} else {
					Intent data = new Intent();
					data.putExtra(resultKey, cropPicPath);
					setResult(RESULT_OK, data);
				}
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Decodes the path passed to execute into the activity's bitmap field; the result is whether
	 * that bitmap is usable, and a decode exception is swallowed and falls through to that check.
	 */
	private class LoadImageTask extends AsyncTask<String, Object, Boolean> {

		String sourcePath;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			if (params != null && params.length > 0) {
				sourcePath = params[0];

				// Recreates compressedPath as an empty file before each load.
				if (new File(compressedPath).exists()) {
					FileUtils.deleteFile(compressedPath);
				}
				FileUtils.createFile(compressedPath);

				try {
					bitmap = BitmapUtils.loadBitmap(sourcePath, 720, 720);
				}  catch(Exception e){
					e.printStackTrace();
				}

				result = BitmapUtils.isAvailableBitmap(bitmap);
			}else {

				AccountSdkLog.debug("CompressOriTask params = " + params);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure, dismissing the error dialog by any means finishes the activity, with no
			// result set here.
			if (result) {
				cropView.setBitmap(bitmap);
				progressDialog.dismiss();
			} else {
				progressDialog.dismiss();
				errorDialog = new CropErrorDialog.CropErrorDialogBuilder(AccountSdkPhotoCropActivity.this).create();
				errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AccountSdkPhotoCropActivity.this.finish();
					}
				});
				errorDialog.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

	}

}

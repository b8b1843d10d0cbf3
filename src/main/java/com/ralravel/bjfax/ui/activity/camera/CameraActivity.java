/*
 * Takes one photo with the legacy Camera API and writes the JPEG to the path given in the starting
 * intent's EXTRA_OUTPUT extra, then finishes with CA_RESULT_OK or CA_RESULT_FAILED. onCreate puts
 * a CameraView into the preview layout, and that view's surface callbacks drive the camera:
 * surfaceCreated opens it and binds the preview, surfaceChanged picks picture and preview sizes,
 * picks the focus mode, starts the preview and attaches the shutter listener, and surfaceDestroyed
 * releases it. The camera field and the dontNeedFocus flag are shared by the autofocus callbacks,
 * the touch handler and the shutter, so a recent successful focus lets a shot skip a second focus
 * pass.
 */
package com.ralravel.bjfax.ui.activity.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralravel.bjfax.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraActivity extends Activity {
	/**
	 * Result codes passed to setResult; the launching screen compares its received resultCode
	 * against these values.
	 */
	public static int CA_RESULT_OK = 1100;
	public static int CA_RESULT_FAILED = 1101;

	private static String TAG = CameraActivity.class.getSimpleName();

	private ImageButton btnTakePhoto;
	private LinearLayout layoutPreview;
	private Camera camera;
	private Handler mHandler;
	private File pictureFile;
	/**
	 * Set true by a successful autofocus and set back to false by needFocusRunnable 4000 ms later;
	 * while it is true, the shutter shoots without focusing again.
	 */
	private boolean dontNeedFocus = false;
	private CameraView cv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		btnTakePhoto = (ImageButton) findViewById(R.id.btn_camera_take_photo);
		layoutPreview = (LinearLayout) findViewById(R.id.layout_camera_preview);
		mHandler = new Handler();

		// 指定照片存放路径和文件名称
		pictureFile =  new File(getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));

		// 开启摄像头
		openCamera();
	}

	/**
	 * Clears the preview container first, so a repeat call never stacks two CameraViews. If
	 * building the view throws, the caller gets CA_RESULT_FAILED and the activity closes.
	 */
	private void openCamera() {
		layoutPreview.removeAllViews();
		try{
			cv = new CameraView(this);
			layoutPreview.addView(cv);
		}catch (Exception e){
			e.printStackTrace();
			setResult(CA_RESULT_FAILED);
			finish();
		}
	}

	/**
	 * SurfaceView whose holder callbacks own the camera's lifetime and whose measured shape is
	 * kept at 3:4 portrait.
	 */
	class CameraView extends SurfaceView {
		private SurfaceHolder holder = null;

		/**
		 * Removing the pending reset before posting a new one restarts the four-second window from
		 * the latest success. A failed focus leaves the flag as it was.
		 */
		private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if(success){
					mHandler.removeCallbacks(needFocusRunnable);
					dontNeedFocus = true;
					Log.d(TAG, "post delay:"+dontNeedFocus);
					mHandler.postDelayed(needFocusRunnable, 4000);
				}
			}
		};

		private Runnable needFocusRunnable = new Runnable() {
			@Override
			public void run() {
				dontNeedFocus = false;
				Log.d(TAG, "post delay:"+dontNeedFocus);
			}
		};

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			Log.d(TAG, widthMeasureSpec+":"+heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Shrinks one side so width:height is 3:4, so the rotated 4:3 preview is not
			// stretched. For 1080x1920, 0.5625 is not above 0.75, so the height becomes 1080*4/3 =
			// 1440; for 1200x1200, 1.0 is above 0.75, so the width becomes 0.75*1200 = 900.
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			float r = (float) 3 / 4;

			if (((float) w / h) > r) {
				setMeasuredDimension((int) (r * h), h);
			} else {
				setMeasuredDimension(w, (int) (w * ((float) 4 / 3)));
			}
		}

		public CameraView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			holder = getHolder();
			// Older Android versions need this surface type for a camera preview; newer versions
			// set it on their own.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			holder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					// No camera when surfaceCreated failed; the activity is then finishing.
					if (camera == null) {
						return;
					}
					Camera.Parameters parameters = camera.getParameters();

					// Rotates the saved picture by 90 degrees to match the portrait preview set in
					// surfaceCreated.
					parameters.setRotation(90);
					float rate = (float) 4 / 3;
					List<Camera.Size> ss = parameters.getSupportedPictureSizes();
					List<Camera.Size> ps = parameters.getSupportedPreviewSizes();

					// 從大到小排序
					Collections.sort(ss, new Comparator<Camera.Size>() {
						@Override
						public int compare(Camera.Size size, Camera.Size t1) {
							return t1.width - size.width;
						}
					});

					// Both comparators return t1.width - size.width, which sorts each list from
					// the widest size down, so the loops below find the largest match first.
					Collections.sort(ps, new Comparator<Camera.Size>() {
						@Override
						public int compare(Camera.Size size, Camera.Size t1) {
							return t1.width - size.width;
						}
					});
					// If no size passes the filter below, the widest supported size is used
					// whatever its aspect ratio.
					Camera.Size size = ss.get(0);//set default
					Camera.Size psize = ps.get(0);

					// Takes the first, and so widest, size no wider than 2400 whose ratio lies
					// within 0.1 of 4/3. From 4000x3000, 1920x1080 and 1600x1200, the first is too
					// wide, 1920x1080 is off by about 0.44, and 1600x1200 is chosen.
					for (Camera.Size s : ss) {
						if (s.width <= 2400 && (Math.abs(((float) s.width / s.height) - rate) < 0.100f)) {
							size = s;
							break;
						}
					}
					for (Camera.Size s : ps) {
						if (s.width <= 2400 && (Math.abs(((float) s.width / s.height) - rate) < 0.100f)) {
							psize = s;
							break;
						}
					}

					parameters.setPictureSize(size.width, size.height);
					parameters.setPreviewSize(psize.width, psize.height);

					// Prefers continuous picture focus. Auto focus is the fallback and comes with
					// a hint to tap the screen. With neither mode, the activity reports failure.
					if (parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					} else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						Toast.makeText(CameraActivity.this, "可點選畫面手動對焦", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CameraActivity.this, "無法設定對焦參數", Toast.LENGTH_SHORT).show();
						setResult(CA_RESULT_FAILED);
						finish();
					}

					camera.setParameters(parameters);
					camera.startPreview();

					// In auto mode, one focus pass at start opens the first four-second window in
					// which the shutter can fire at once.
					if (parameters.getFocusMode().equals(
							Camera.Parameters.FOCUS_MODE_AUTO)) {
						camera.autoFocus(mAutoFocusCallback);
					}

					btnTakePhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disables the button so a second tap cannot start another capture
							// while this one is running.
							v.setEnabled(false);
							try {
								// Shoots at once under continuous focus or within four seconds of
								// a successful autofocus. Otherwise it focuses first and then
								// shoots whether or not that focus succeeded.
								if (camera.getParameters().getFocusMode()
										.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || dontNeedFocus) {
									//自動對焦中
									Log.d(TAG, "直接拍攝");
									camera.takePicture(null, null, pictureCallback);
								} else {
									// 先對焦再拍攝
									camera.autoFocus(new Camera.AutoFocusCallback() {
										@Override
										public void onAutoFocus(boolean b, Camera camera) {
											Log.d(TAG, "對焦:"+b);
											camera.takePicture(null, null, pictureCallback);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								setResult(CA_RESULT_FAILED);
								finish();
							}
						}
					});
				}

				@SuppressLint("NewApi")
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						// Throws when the camera is busy and returns null with no back camera.
						camera = Camera.open();// 開啟後置鏡頭
						camera.setDisplayOrientation(90);// 鏡頭預覽畫面翻轉顯示
						camera.setPreviewDisplay(holder);
					} catch (Exception e) {
						// Releases a camera that opened but could not be set up. Setting the field
						// to null makes surfaceChanged and surfaceDestroyed return early.
						if (camera != null) {
							camera.release();
						}
						camera = null;
						e.printStackTrace();
						setResult(CA_RESULT_FAILED);
						finish();
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (camera == null) {
						return;
					}
					// Stops the preview before releasing; the null field keeps later callbacks
					// from touching a released camera.
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			});
		}
		
		/**
		 * A touch cancels any focus in progress and switches to auto mode when it is supported.
		 * After the first tap, continuous focus is left, so the shutter relies on dontNeedFocus.
		 * The event is always consumed.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				camera.cancelAutoFocus();
				Camera.Parameters parameters = camera.getParameters();
				if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO) && !parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)){
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						camera.setParameters(parameters);
					}
				camera.autoFocus(mAutoFocusCallback);
			}
			return true;
		}
	}

	/**
	 * Writes the JPEG bytes to the path given in the EXTRA_OUTPUT extra. The EXIF reads are only
	 * logged. The activity always finishes, with CA_RESULT_OK or CA_RESULT_FAILED.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try{
				// The inner finally closes the stream even when the write throws. The exception
				// then reaches the outer catch and the result becomes CA_RESULT_FAILED.
				FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				Log.d("camera", "save success");
				Toast.makeText(CameraActivity.this, "拍攝成功", Toast.LENGTH_SHORT).show();
				ExifInterface f = new ExifInterface(pictureFile.getPath());
				Log.d(TAG, "or:"+f.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
				Log.d(TAG, "or:"+f.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1));
				Log.d(TAG, "or:"+f.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1));
				setResult(CA_RESULT_OK);
			}catch (Exception e){
				e.printStackTrace();
				Toast.makeText(CameraActivity.this, "錯誤:"+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				setResult(CA_RESULT_FAILED);
			}

			// Only the preview is stopped here; the camera is released by surfaceDestroyed when
			// the finishing activity tears down its surface.
			camera.stopPreview();
			finish();
		}
	};
}

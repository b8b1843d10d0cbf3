/*
 * Lets the user capture or pick a page image, turn it into a black-and-white fax page and send it,
 * or preview and resend an earlier scan record. The launching extras pick the start: the in-app
 * camera, the gallery picker with cropping, or a saved record. A captured or picked image is
 * written to a temporary file (mPictureFile/mStrPicturePath). It is decoded and resized into
 * mBitmap on a background task, then thresholded with OpenCV on the handler. Upload converts
 * mBitmap to a BMP held in mImageItem, requests the friend list and sends the file to the last
 * friend returned, with results arriving through OnGetFriendListResponse and OnScanResponse.
 * Handler message codes chain these steps, and the buttons stay disabled from upload until a
 * response or error re-enables them.
 */
package com.ralravel.bjfax.ui.activity.preview;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralravel.bjfax.R;
import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.service.database.DBScanItem;
import com.ralravel.bjfax.service.define.FriendItem;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.define.LibDefine;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.tools.FileUtils;
import com.ralravel.bjfax.tools.ToolsManager;
import com.ralravel.bjfax.ui.BaseActivity;
import com.ralravel.bjfax.ui.activity.camera.CameraActivity;
import com.ralravel.bjfax.ui.activity.upload.ImageItem;
import com.ralravel.bjfax.ui.define.UiDefine;
import com.ralravel.bjfax.ui.view.SMyAlertDialog;
import com.ralravel.bjfax.utils.BitmapConvertor;
import com.ralravel.bjfax.utils.PictureUtils;
import com.ralravel.bjfax.utils.Scan.ScanItem;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * 此畫面用來低清圖片檔
 */

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extras key holding one of the start codes below; decodeExtras reads it with a default of 0,
     * which matches no code and leaves the screen empty.
     */
    public static final String BUNDLE_TYPE_KEY              = "Type";
    /**
     * Extras key for the serialized DBScanItem read in preview mode.
     */
    public static final String BUNDLE_TYPE_DB_SCAN_ITEM     = "DBScanItem";
    public static final String BUNDLE_TYPE_PATH             = "ImagePath";

    /**
     * Start codes read by decodeExtras: 1100 opens the in-app camera, 1102 the gallery picker,
     * 1101 previews a stored record.
     */
    public static final int BUNDLE_TYPE_OPEN_CAMERA        = 1100;
    public static final int BUNDLE_TYPE_OPEN_GALLERY       = 1102;
    public static final int BUNDLE_TYPE_PREVIEW_IMAGE      = 1101;

    private final boolean FORCE_RESIZE_IMAGE        = true;
    public static final boolean DEF_FORCE_SEND_ONE  = true;


    // 圖片大小
    private static final int IMAGE_HEIGHT_SIZE     = 1315;
    /**
     * The landscape target is 1754 wide by 1315 high. getBitmapFromCurrentPhotoPath scales to it
     * and rotates landscape images, so every decoded page ends 1315 wide by 1754 high.
     */
    private static final int IMAGE_WIDTH_SIZE      = 1754;

    /**
     * Handler codes handled in addHandlerMsg: 2201 thresholds mBitmap, 2203 converts it to BMP on
     * the first upload press, 2202 then requests the friend list so the BMP can be sent.
     */
    private static final int DEF_OpenCV_CONVERT_IMG     = 2201;
    private static final int DEF_SEND_IMG               = 2202;
    private static final int DEF_CONVERT_IMG_FILE_TO_BMP= 2203;

    private Context mContext    = null;
    private ImageView mImageView = null;
    private Button mBtnUpload   = null;
    private Button mBtnCamera   = null;

    /**
     * Temporary file that the in-app camera, system camera, crop or gallery writes into.
     * mStrPicturePath holds its path, or in preview mode the saved record's file path while
     * mPictureFile stays null.
     */
    private File mPictureFile       = null;
    private String mStrPicturePath  = null;

    /**
     * Current page bitmap: first the decoded and resized photo, then the OpenCV result, then the
     * bitmap decoded back from the BMP file. It is recycled in onDestroy.
     */
    private Bitmap mBitmap          = null;

    /**
     * Set only after BMP conversion succeeds. While it is null, upload triggers conversion first;
     * once it is set, upload goes straight to the friend-list request.
     */
    private ImageItem mImageItem    = null;

    /**
     * At most one dialog is held, since showProgressDlg dismisses the previous one before showing
     * a new one.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Record being previewed. mIsRecord becomes true once the record is loaded and makes onResume
     * switch the buttons to review mode.
     */
    private DBScanItem mDBScanItem  = null;
    private Boolean mIsRecord       = false;
    /**
     * Chooses what the retake button reopens: true after either camera, false after openGallery.
     */
    private Boolean mPicIsFromCamera=true;

    /**
     * Upload disables both buttons first. They are re-enabled by the network or scan callbacks, or
     * by any toast or alert shown through the overridden base helpers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upload:
                setButtonEnabled(false);
                try {
                    // First press: no BMP exists yet, so conversion is queued and the method
                    // returns with the buttons still disabled. The convert callback later posts
                    // DEF_SEND_IMG to continue the send.
                    if(mImageItem == null && mBitmap != null){
                        Message msg = mBaseHandler.obtainMessage();
                        msg.what = DEF_CONVERT_IMG_FILE_TO_BMP;
                        mBaseHandler.sendMessage(msg);

                        AppLog.d("第一次傳送轉檔中");
                        return;
                    } else {
                        assert mImageItem != null;
                        // Later presses reuse the BMP already written. The friend list is
                        // requested only if that file still exists, and the answer arrives in
                        // OnGetFriendListResponse.
                        File file = new File(mImageItem.getPath()+"/"+mImageItem.getFileName());
                        if(file.exists() && file.isFile()){
                            LibConfig.get().getAllFriendFromWS(mBaseContext, LibConfig.get().getUserId());
                        }
                    }
                }catch (Exception e){
                    // Any exception in the upload path ends here, such as dereferencing a null
                    // mImageItem when no bitmap exists either. showBaseToast also re-enables the
                    // buttons.
                    e.printStackTrace();
                    AppLog.d("傳送失敗:資料有誤");
                    showBaseToast("傳送失敗:資料有誤");
                }
                break;
            case R.id.btn_tack_photo:
                // Retake reopens the source last used: the in-app camera, or the gallery picker
                // when the image came from there.
                if(mPicIsFromCamera)
                    openCamera();
                else
                    openGallery();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResourceId() {

        return R.layout.activity_preview_image;
    }

    @Override
    protected void findView() {
        mImageView = (ImageView) findViewById(R.id.image_view);
        mBtnUpload = (Button) findViewById(R.id.btn_upload);
        mBtnCamera = (Button) findViewById(R.id.btn_tack_photo);
    }

    @Override
    protected void setData() {
        // mContext is used later for dialogs, toasts and web-service calls made from callbacks.
        mContext = this;

        // Passing null makes decodeExtras read the launching intent. That call may start the
        // camera or gallery, or load a saved record into mBitmap for showBitmap to display.
        decodeExtras(null);
        showBitmap();

    }

    @Override
    protected void setListener() {
        mBtnUpload.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        // A long press on the retake button goes straight to the system camera app instead of the
        // in-app one; returning false leaves the event unconsumed.
        mBtnCamera.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 使用第三方相機
                openThirdCamera();
                return false;
            }
        });

    }

    @Override
    protected boolean addHandlerMsg(Message msg) {
        // Returns true for the OpenCV and BMP-conversion codes. It returns false for DEF_SEND_IMG
        // and any other code, marking them as not consumed here.
        boolean isHandler = true;

        if (msg.what == DEF_OpenCV_CONVERT_IMG) {
            showProgressDlg("圖片處理中");
            // filter runs on the handler's thread and replaces mBitmap with the thresholded,
            // bordered copy before it is shown.
            mBitmap = filter(mBitmap);
            showBitmap();
            dismissProgressDlg();
        }
        else if(msg.what == DEF_CONVERT_IMG_FILE_TO_BMP)
        {
            // Conversion is handed the in-memory mBitmap rather than the file, so the temporary
            // photo file is deleted right after the call is made.
            convertorPhoto2BMP();
            if(mPictureFile != null && mPictureFile.exists())
            {
                mPictureFile.delete();
            }
        }
        else {
            // Reached from the convert callback once mImageItem is set. The friend-list request
            // goes out only when the BMP file exists.
            if (msg.what == DEF_SEND_IMG) {
                File file = new File(mImageItem.getPath()+"/"+mImageItem.getFileName());
                if(file.exists() && file.isFile()){
                    LibConfig.get().getAllFriendFromWS(mBaseContext, LibConfig.get().getUserId());
                }else{
                    AppLog.d("傳送失敗:資料有誤");
                    showBaseToast("傳送失敗:資料有誤");
                }
            }
            isHandler = false;
        }
        return isHandler;

    }

    @Override
    protected void removeHandlerMsg(Handler baseHandler) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while a record is previewed; each call only replaces the button
        // texts and listeners again.
        if(mIsRecord)
            changeReviewMode();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the listener registration made in onPause, closes any progress dialog and
        // recycles mBitmap before the base teardown.
        LibConfig.get().uiUnRegisterWebServiceListener(this);
        dismissProgressDlg();
        mImageView = null;
        mImageItem = null;
        recycleBitmap();
        super.onDestroy();
    }

    /**
     * Decodes mStrPicturePath off the main thread. On the main thread it then shows the resized
     * photo and queues DEF_OpenCV_CONVERT_IMG so the thresholded version replaces it. A null
     * bitmap finishes the activity with a toast.
     */
    void startOpenCVConvertImage(){
        // 給圖片位置
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                getBitmapFromCurrentPhotoPath();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (mBitmap == null) {
                    closeActivityDataFail();
                    return;
                }
                showBitmap();
                Message msg = mBaseHandler.obtainMessage();
                msg.what = DEF_OpenCV_CONVERT_IMG;
                mBaseHandler.sendMessage(msg);
            }
        }.execute();
    }

    /****
     * 拍照結果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result, including a cancel, clears the displayed image first.
        clearImageView();


        // The in-app camera fails over to the system camera, which returns under
        // REQUEST_CODE_TAKE_PHOTO.
        if(requestCode == UiDefine.REQUEST_CODE_CAMERA_ACTIVITY){
            // On CA_RESULT_OK the file at mStrPicturePath is decoded and filtered directly, with
            // no crop step.
            if(resultCode == CameraActivity.CA_RESULT_OK){
                startOpenCVConvertImage();
            }else if(resultCode == CameraActivity.CA_RESULT_FAILED){
                showBaseToast("拍照失敗,請嘗試使用第三方相機");

                openThirdCamera();
            }
        }else if(requestCode == UiDefine.REQUEST_CODE_TAKE_PHOTO) {
            // The system camera's photo goes through a crop activity locked to 3:4 before
            // processing. A non-OK result starts nothing and leaves the view cleared.
            if (resultCode == RESULT_OK) {
                // The crop output is written back over the same file the camera filled, so the
                // crop branch always reads from mStrPicturePath.
                Uri u = Uri.fromFile(mPictureFile);

                final String CROP = "crop";
                final String ACTION_CROP = "com.android.camera.action.CROP";
                Intent cropIntent = new Intent(ACTION_CROP)
                        .setDataAndType(u, "image/*")
                        .putExtra(CROP, "true")
                        .putExtra("aspectX", 3)     // 模組比例 3(寬):4(高)
                        .putExtra("aspectY", 4)
                        .putExtra("scale", true)
                        .putExtra("outputFormat", "JPEG")
                        .putExtra("return-data", false)
                        .putExtra(MediaStore.EXTRA_OUTPUT, u);  // 目的地檔案位置

                try {
                    startActivityForResult(cropIntent, UiDefine.REQUEST_CODE_CROP_PHOTO);   // requestCode 和剪裁圖片後返回資料指定
                } catch (ActivityNotFoundException e) {
                    showBaseToast("無可用的剪裁程式，直接使用照片。");
                    // With no crop activity installed, this re-enters as a successful crop result,
                    // so the uncropped photo is processed instead.
                    onActivityResult(UiDefine.REQUEST_CODE_CROP_PHOTO, RESULT_OK, null);
                }
            }
        }else if(requestCode == UiDefine.REQUEST_CODE_CROP_PHOTO){

            // Gallery picks also return under this code, because openGallery starts its chooser
            // with it. A cancel from either the crop or the picker shows a toast and finishes the
            // activity.
            if (resultCode == RESULT_OK) {
                startOpenCVConvertImage();
            }else{
                showBaseToast("剪裁取消");
                finish();
            }

        }else if(requestCode == UiDefine.REQUEST_CODE_CHOOSE_FRIEND){
            // Coming back from the friend chooser always closes this screen.
            finish();
        }
    }

    @Override
    public void OnNetworkAvailableResponse(String ResponseType, String message) {
        // Any network-availability report unlocks the buttons and closes the progress dialog
        // before the base class handles it.
        setButtonEnabled(true);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDlg();
            }
        });
        super.OnNetworkAvailableResponse(ResponseType, message);
    }

    /**
     * 開啟傳入bundle資訊
     */
    private void decodeExtras(Intent intent)
    {
        // Extras of a non-null intent are used, otherwise those of the launching intent. Missing
        // extras leave the activity idle with an empty view.
        Bundle bundle;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        else {
            bundle = getIntent().getExtras();
        }
        if(bundle != null){
            int iReqCode = bundle.getInt(BUNDLE_TYPE_KEY,0);
            AppLog.e("iReqCode:"+iReqCode);
            //開啟相機
            if(iReqCode == BUNDLE_TYPE_OPEN_CAMERA){
                AppLog.e("[PreviewImageActivity] decodeExtras 開啟相機");
                openCamera();
            } //開啟相簿
            else if (iReqCode == BUNDLE_TYPE_OPEN_GALLERY) {
                AppLog.e("[PreviewImageActivity] decodeExtras 開啟相簿");
                openGallery();
            } // 開啟圖片瀏覽
            else if (iReqCode == BUNDLE_TYPE_PREVIEW_IMAGE) {
                AppLog.e("[PreviewImageActivity] decodeExtras 開啟圖片瀏覽");
                // The record's file is looked up in the app's picture directory by its FileName. A
                // missing record or a missing file finishes the activity with a toast.
                mDBScanItem = (DBScanItem)bundle.getSerializable(BUNDLE_TYPE_DB_SCAN_ITEM);
                if(mDBScanItem == null) {
                    closeActivityDataFail();
                }
                else {
                    mStrPicturePath = AppInfo.getInstance().getSavePicturePath() + File.separator + mDBScanItem.FileName;
                    if (mStrPicturePath.length() > 0) {
                        if (!FileUtils.checkFileExists(mStrPicturePath)) {
                            closeActivityDataFail();
                            return;
                        }
                        // Preview mode decodes and resizes the saved image synchronously, without
                        // the OpenCV filter.
                        getBitmapFromCurrentPhotoPath();
                    }
                    mIsRecord = true;
                }

            }
        }
    }

    /**
     * Replaces both listeners set in setListener. Retake becomes a return that finishes the
     * activity, and upload resends the stored file to the record's original receiver, skipping
     * conversion and the friend list.
     */
    private void changeReviewMode() {
        mBtnCamera.setText(getResources().getString(R.string.string_fragment_scan_return_button));
        mBtnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // 回到攝影
                    PreviewImageActivity.this.finish();
            }
        });

        mBtnUpload.setText(getResources().getString(R.string.string_fragment_scan_resend_button));
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonEnabled(false);

                // The resend builds a ScanItem from the saved file, the current time and the
                // signed-in account. The outcome arrives in OnScanResponse, which closes the
                // dialog and re-enables the buttons.
                ScanItem item = new ScanItem();
                item.setFileName(mDBScanItem.FileName);
                item.setFile(new File(AppInfo.getInstance().getSavePicturePath(), mDBScanItem.FileName));
                item.setDataTime(AppInfo.getInstance().getCurrentTime());
                item.setSendAccount(LibConfig.get().getUserAccount());
                item.setReceiveAccount(mDBScanItem.ReceiveAccount);

                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDlg(mDBScanItem.ReceiveAccount + " \n檔案傳送中...");
                    }
                });

                LibConfig.get().doScanWithAccountFromWS(mContext, item);
            }
        });
    }

    /**
     * Launches the system capture activity, writing to a fresh temp file. When no capture activity
     * resolves, nothing is started and no message is shown. The result returns as
     * REQUEST_CODE_TAKE_PHOTO and then goes through cropping.
     */
    private void openThirdCamera(){
        mPicIsFromCamera = true;
        AppLog.e("[PreviewImageActivity] openThirdCamera()");
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra("return-data", false);    // 照片返回值 false : 無返回值 / true : 返回照片 "data"

        // Ensure that there's a camera activity to handle the intent
        if (it.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // The path is stored before launching so the crop step and the later decode read
                // the same file.
                mPictureFile = PictureUtils.createFile();
                mStrPicturePath = mPictureFile.getPath();
            } catch (IOException ex) {
                // Error occurred while creating the File
                showBaseToast("[PreviewImageActivity][openThirdCamera] 暫存檔錯誤：Error occurred while creating the File");
                return;
            }

            // 目的地檔案路徑
            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureFile));

            try{
                startActivityForResult(it, UiDefine.REQUEST_CODE_TAKE_PHOTO);
            }catch (ActivityNotFoundException a) {
                Toast.makeText(this, "此裝置不支援相機拍照", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("take_photo", e.getLocalizedMessage());
            }
        }

    }

    /**
     * Builds a pick intent carrying crop extras that write a 3:4 JPEG into a fresh temp file. It
     * then offers every matching picker except the two listed packages in a chooser.
     */
    private void openGallery(){
        mPicIsFromCamera = false;
        // 建立剪切後照片的暫存檔
        try {
            // Old temp files are cleared before a new one is created for the crop output.
            PictureUtils.clearFile();
            mPictureFile    = PictureUtils.createFile();
            mStrPicturePath = mPictureFile.getPath();
        } catch (IOException ex) {
            // Error occurred while creating the File
            showBaseToast("[PreviewImageActivity][openThirdCamera] 暫存檔錯誤：Error occurred while creating the File");
            return;
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        final String CROP = "crop";
        pickIntent.putExtra(CROP, "true")
                .putExtra("aspectX", 3)     // 模組比例 3(寬):4(高)
                .putExtra("aspectY", 4)
                .putExtra("scale", true)
                .putExtra("outputFormat", "JPEG")
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureFile));  // 目的地檔案位置

        // 捨棄google+ 與內建相簿
        final List<Intent> targetShareIntents = new ArrayList<Intent>();
        // Each allowed picker gets its own explicit copy of the pick intent, so the chooser lists
        // only those apps.
        final List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(pickIntent, 0);
        for(final ResolveInfo resolveInfo : resInfos){
            final String packageName = resolveInfo.activityInfo.packageName;
            Log.d("wtf",packageName);
            if(packageName.equals("com.google.android.apps.plus")
                    ||packageName.equals("com.google.android.apps.photos")) //排除掉google+
                continue;
            final Intent it = (Intent)pickIntent.clone();
            it.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));

            targetShareIntents.add(it);
        }

        if(!targetShareIntents.isEmpty()){
            System.out.println("Have Intent");
            // The first intent becomes the chooser's main target and the rest go in as initial
            // intents. The result returns as REQUEST_CODE_CROP_PHOTO and is processed like a
            // finished crop.
            final Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "請選擇相簿程式");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            startActivityForResult(chooserIntent, UiDefine.REQUEST_CODE_CROP_PHOTO);
        }else{
            System.out.println("Do not Have Intent");
            Toast.makeText(this,"無可用應用程式",Toast.LENGTH_LONG).show();
            // With no picker left, the user is offered a store page for a picture app. The market:
            // link is tried first, and the web page is opened if no app handles that link.
            SMyAlertDialog.AlertDialog(PreviewImageActivity.this, "是否前往下載推薦的相簿程式?", null, "前往Play", "取消", new SMyAlertDialog.OnSMyAlertDialogListener() {
                @Override
                public void onConfirm() {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + "com.alensw.PicFolder");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "ActivityNotFoundException market://details?id=" + "com.alensw.PicFolder");
                        e.printStackTrace();
                        Uri url = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.alensw.PicFolder");
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(intent);
                    }
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    /**
     * Opens the in-app CameraActivity on a fresh temp file. Unlike the system camera, its result
     * goes straight to processing without cropping.
     */
    private void openCamera(){
        mPicIsFromCamera = true;
        // Create the File where the photo should go
        try {
            mPictureFile = PictureUtils.createFile();
            mStrPicturePath = mPictureFile.getPath();
        } catch (IOException ex) {
            // Error occurred while creating the File
            showBaseToast("[PreviewImageActivity][openCamera] 暫存檔錯誤：Error occurred while creating the File");
            return;
        }

        Intent it = new Intent(this,CameraActivity.class);
        // CameraActivity is given the file path to write to.
        it.putExtra(MediaStore.EXTRA_OUTPUT, mStrPicturePath);
        startActivityForResult(it, UiDefine.REQUEST_CODE_CAMERA_ACTIVITY);

    }

    /**
     * 將bitmap收到的上個activity轉為bmp
     */
    private void convertorPhoto2BMP(){
        // The name is the current time formatted to the millisecond, so repeated conversions get
        // distinct names unless they fall in the same millisecond.
        final String strFileName = ToolsManager.convertTimestamp2String(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
        BitmapConvertor bitmapConvertor = new BitmapConvertor(PreviewImageActivity.this);
        bitmapConvertor.convertBitmap(mBitmap, strFileName, new BitmapConvertor.OnBitmapConvertorListener() {
            @Override
            public void OnBitmapConvertorResponse(String imagePath) {
                AppLog.e("[PreviewImageActivity][OnBitmapConvertorResponse] BMP轉檔完成");

                try {
                    // The BMP written by the converter is decoded back as the new mBitmap and
                    // shown. mImageItem records the name with ".bmp" and the app's picture
                    // directory for sending.
                    mBitmap = BitmapFactory.decodeFile(imagePath);
                    mImageView.setImageBitmap(mBitmap);

                    mImageItem = new ImageItem();
                    mImageItem.setBitmap(mBitmap);
                    mImageItem.setFileName(strFileName + ".bmp");
                    mImageItem.setPath(AppInfo.getInstance().getSavePicturePath());
                    AppLog.e("[PreviewImageActivity][OnBitmapConvertorResponse] 顯示圖片完成");
                    Toast.makeText(mContext,"檔案處理完成", Toast.LENGTH_LONG).show();

                    // 圖片轉檔結束
                    Message msg = mBaseHandler.obtainMessage();
                    // Posting DEF_SEND_IMG continues the first upload press, which returned early
                    // to wait for this conversion.
                    msg.what = DEF_SEND_IMG;
                    mBaseHandler.sendMessage(msg);

                } catch (NullPointerException e) {
                    // On either failure no send message is posted; the view is cleared and the
                    // buttons are unlocked.
                    Toast.makeText(mContext, getString(R.string.error_msg_0001), Toast.LENGTH_LONG).show();
                    mImageView.setImageBitmap(null);
                    setButtonEnabled(true);
                } catch (OutOfMemoryError e) {
                    // 當發生OutOfMemoryError時, 顯示錯誤訊息
                    AppLog.e(getString(R.string.error_msg_0002));
                    showBaseAlertDialog(getString(R.string.string_dialog_title_error), getString(R.string.error_msg_0002), null);
                    mImageView.setImageBitmap(null);
                    setButtonEnabled(true);
                }
            }
        });
    }

    /**
     * 依圖片位置讀出圖片並調整為固定大小
     */
    private void getBitmapFromCurrentPhotoPath() {
        /*
		 * There isn't enough memory to open up more than a few camera photos
		 * so pre-scale the target bitmap into which the file is decoded
		 * 解決縮放時被強制關閉（OutOfMemoryError）
		 */

        // 橫式 3:4
        int targetW = IMAGE_WIDTH_SIZE;
        int targetH = IMAGE_HEIGHT_SIZE;


        /* Get the size of the bitmap */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();	// 解出圖片長寬
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        bmOptions.inJustDecodeBounds = true;    // 只解出長寬

        BitmapFactory.decodeFile(mStrPicturePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        /* Figure out which way needs to be reduced less */
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

		/* Set bitmap options to scale the image decode target */
        bmOptions.inJustDecodeBounds = false;
        // inSampleSize is the smaller of the two integer ratios, and values below 1 count as 1. A
        // 4000x3000 photo gives min(4000/1754, 3000/1315) = min(2, 2) = 2, decoding to 2000x1500.
        // A 3000x4000 photo gives min(1, 3) = 1.
        bmOptions.inSampleSize = scaleFactor;   // 縮放圖片長寬
        bmOptions.inPurgeable = true;

        bmOptions.inTempStorage = new byte[32 * 1024];
        // RGB_565 uses half the memory per pixel of ARGB_8888; filter later copies the bitmap to
        // ARGB_8888 for OpenCV.
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmOptions.inInputShareable = true;
        try {
            // inNativeAlloc is set by reflection where the field exists. Where it does not, the
            // exception is only printed and decoding continues.
            Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
            f.setBoolean(bmOptions, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Cleared first so the caller's null check sees a failure rather than an older bitmap.
        mBitmap = null;
        try {
            FileInputStream inputStream = new FileInputStream(mStrPicturePath);
            mBitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or unreadable file leaves mBitmap null.
        if (mBitmap == null) {
            return;
        }

        Log.e("test","w=" + mBitmap.getWidth() + " h=" + mBitmap.getHeight());
        Bitmap newBitmap;
        // Landscape images are scaled to 1754x1315 and turned 90 degrees to 1315x1754; the rest,
        // square ones included, are scaled straight to 1315x1754. Scaling ignores aspect ratio: a
        // 2000x1500 decode becomes 1754x1315, and a square image is stretched.
        if(mBitmap.getWidth() > mBitmap.getHeight()){
            // 鎖定寬度
            newBitmap = Bitmap.createScaledBitmap(mBitmap, IMAGE_WIDTH_SIZE, IMAGE_HEIGHT_SIZE, true);
            Matrix matrix = new Matrix();
            matrix.setRotate(90f);  // 旋轉90度
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);

            AppLog.e("1 w=" + mBitmap.getWidth() + " h=" + mBitmap.getHeight());
        }else{
            // 鎖定高度
            newBitmap = Bitmap.createScaledBitmap(mBitmap, IMAGE_HEIGHT_SIZE, IMAGE_WIDTH_SIZE, true);
            AppLog.e("2 w=" + mBitmap.getWidth() + " h=" + mBitmap.getHeight());
        }
        mBitmap = newBitmap;

    }

    /**
     * 顯示imageView
     */
    private void showBitmap() {
        // A null mBitmap leaves the view as it is.
        if (mBitmap != null) {
            AppLog.d("show bitmap into image view");
            mImageView.setImageBitmap(mBitmap);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Registers the screen as LibConfig's current activity and service listener each time it
        // pauses; onDestroy unregisters it.
        LibConfig.get().setActivity(this);
        LibConfig.get().registerServiceListener(this);
    }
    private void recycleBitmap() {
        // The isRecycled check means the bitmap is recycled once only; System.gc is just a hint
        // after the pixels are released.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            System.gc();
        }
    }

    @Override
    public void OnScanResponse(ScanResponseItem scanResponseItem, String strResultType, String strMessage) {

        AppLog.d("[PreviewImageActivity][OnScanResponse] " + strMessage);

        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDlg();
            }
        });

        // On success the confirmation adds the awarded points when getPoint() is zero or more; for
        // example 5 gives 上傳成功:恭喜您獲贈點數5點. Confirming finishes the activity.
        if (strResultType.equals(LibDefine.DEF_RESULT_TYPE_SUCCESS)) {
            AppLog.d("上傳成功");
            String strMsg = "上傳成功";
            if(scanResponseItem.getPoint() >= 0){
                strMsg += String.format(":恭喜您獲贈點數%d點", scanResponseItem.getPoint());
            }
            final String strMsgFinal = strMsg;
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    SMyAlertDialog.AlertDialog(mContext, "", strMsgFinal, "確定", "", new SMyAlertDialog.OnSMyAlertDialogListener() {
                        @Override
                        public void onConfirm() {
                            PreviewImageActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                }
            });
        } else {
            // Failures are handed to the base handler as dialog messages, in the same way
            // OnGetFriendListResponse reports its errors.
            Message msg = mBaseHandler.obtainMessage();

            if (strResultType.equals(LibDefine.DEF_RESULT_TYPE_AUTH_ERROR)) {
                msg.what = UiDefine.DEF_MSG_RESTART_APP_SHOW_DIALOG;
            }
            else {
                msg.what = UiDefine.DEF_MSG_SHOW_ALERT_DIALOG;
            }

            Bundle bundle = new Bundle();
            bundle.putString(UiDefine.DEF_MSG_ALERT_DLG_MSG, strMessage);
            bundle.putString(UiDefine.DEF_MSG_ALERT_DLG_RESULTTYPE, strResultType);
            msg.setData(bundle);
            mBaseHandler.sendMessage(msg);
            AppLog.d("上傳失敗");
        }

        // The buttons are unlocked after every scan result, success or failure.
        setButtonEnabled(true);
    }

    /**
     * 清除view上的資料
     */
    private void clearImageView() {
        mImageView.setImageBitmap(null);
    }

    @Override
    public void OnGetFriendListResponse(int iId, List<FriendItem> listFriendList, String strResultType, String strMessage) {

        // Needs a success result and a non-empty list. The fax goes to the last friend, for
        // example index 2 of 3, whose name is used as the receive account. A success with a null
        // or empty list falls to the else branch and is shown as an alert.
        if(strResultType.equals(LibDefine.DEF_RESULT_TYPE_SUCCESS) && listFriendList!=null && listFriendList.size()>0){

            ScanItem item = new ScanItem();
            item.setFileName(mImageItem.getFileName());
            item.setFile(new File(mImageItem.getPath(), mImageItem.getFileName()));
            item.setDataTime(AppInfo.getInstance().getCurrentTime());
            final int iFriendCnt = listFriendList.size();
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDlg("您的傳真正在傳送到 " + listFriendList.get(iFriendCnt-1).getFriendName());
                }
            });
            item.setReceiveAccount(listFriendList.get(iFriendCnt-1).getFriendName());    // 記錄一個帳號
            item.setSendAccount(LibConfig.get().getUserAccount());
            // The scan result comes back through OnScanResponse.
            LibConfig.get().doScanWithAccountFromWS(mContext, item);

        } else {
            Message msg = mBaseHandler.obtainMessage();

            // The restart dialog is posted for "AuthError" and an alert for any other failure. The
            // title and result type travel in the message bundle. addHandlerMsg here returns false
            // for these codes.
            if (strResultType.equals(LibDefine.DEF_RESULT_TYPE_AUTH_ERROR)) {
                msg.what = UiDefine.DEF_MSG_RESTART_APP_SHOW_DIALOG;
            }
            else {
                msg.what = UiDefine.DEF_MSG_SHOW_ALERT_DIALOG;
            }

            Bundle bundle = new Bundle();
            bundle.putString(UiDefine.DEF_MSG_ALERT_DLG_MSG, strMessage);
            bundle.putString(UiDefine.DEF_MSG_ALERT_DLG_RESULTTYPE, strResultType);
            msg.setData(bundle);
            mBaseHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void showProgressDlg(String msg){

        AppLog.e("showProgressDlg()");
        dismissProgressDlg();

        // A null message shows as an empty one. The dialog is indeterminate and cannot be
        // cancelled by the user.
        String s = (msg == null) ? "" : msg;
        mProgressDialog = ProgressDialog.show(mContext, "請稍候", s, true, false, null);
    }

    private void dismissProgressDlg(){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();

            AppLog.e("dismissProgressDlg()");
        }
        // The reference is cleared even when the dialog was not showing.
        mProgressDialog = null;
    }

    private void closeActivityDataFail() {
        // The toast goes through the overridden showBaseToast, which also re-enables the buttons.
        finish();
        showBaseToast("無法開啟檔案");
    }

    // 使用OpenCV
    public Bitmap filter(Bitmap source) {
        // Turns the page into pure black and white: grayscale, then Gaussian adaptive thresholding
        // over 75-pixel blocks. A pixel becomes white (255) when brighter than its weighted local
        // mean minus 16, and black otherwise.
        Mat mat = new Mat(source.getHeight(),source.getWidth(), CvType.CV_8UC4);
        // A mutable ARGB_8888 copy is converted, so an RGB_565 decode still fills the 4-channel
        // mat and the source bitmap is left unchanged.
        Utils.bitmapToMat(source.copy(Bitmap.Config.ARGB_8888, true), mat);


        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2GRAY);
        Imgproc.adaptiveThreshold(mat, mat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 75, 16);
        // A white border of 3% of the width is added on all four sides. For a 1315-wide page each
        // side gets (int)(0.03*1315) = 39 pixels, so 1315x1754 becomes 1393x1832.
        double widthPercent = 0.03;
        int top = (int) (widthPercent * mat.cols());
        int bottom = (int) (widthPercent * mat.cols());
        int left = (int) (widthPercent * mat.cols());
        int right = (int) (widthPercent * mat.cols());
        Core.copyMakeBorder(mat, mat, top, bottom, left, right, Core.BORDER_CONSTANT, new Scalar(255));


        // The result bitmap is sized from the bordered mat, and the native mat is released before
        // returning.
        Bitmap result = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(mat, result);
        mat.release();
        return result;

    }

    /**
     * Both buttons change together on mBaseHandler's thread, whichever thread calls this.
     */
    private void setButtonEnabled(final boolean enabled) {
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (true == enabled) {
                    mBtnUpload.setEnabled(true);
                    mBtnCamera.setEnabled(true);
                }
                else {
                    mBtnUpload.setEnabled(false);
                    mBtnCamera.setEnabled(false);
                }
            }
        });
    }

    /**
     * Each of these three overrides unlocks the buttons, so any error reported through an alert, a
     * notify dialog or a toast ends the disabled state set on upload.
     */
    @Override
    protected void showBaseAlertDialog(String title, String msg, SMyAlertDialog.OnSMyAlertDialogListener listener) {
        super.showBaseAlertDialog(title, msg, listener);
        setButtonEnabled(true);
    }

    @Override
    protected void showAlertDialogNotify() {
        super.showAlertDialogNotify();
        setButtonEnabled(true);
    }

    @Override
    protected void showBaseToast(String msg) {
        super.showBaseToast(msg);
        setButtonEnabled(true);
    }


}

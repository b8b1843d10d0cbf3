/*
 * Turns a Bitmap into a one-bit black-and-white BMP file on a background task and reports the
 * saved file's path to a listener. convertBitmap sizes the shared buffers and starts
 * ConvertInBackground. Its worker step runs filter, convertArgbToGrayscale,
 * createRawMonochromeData and saveImage in that order. Every step reads and writes this instance's
 * fields, so each run depends on the values convertBitmap set just before execute. A progress
 * dialog covers the run and is dismissed before the listener is called.
 */
package com.ralravel.bjfax.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.tools.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class BitmapConvertor {

    public interface OnBitmapConvertorListener {
        void OnBitmapConvertorResponse(String imagePath);
    }

    private static final String TAG = "BitmapConvertor";

    /**
     * Pixels with a gray level below 108 become black (0); those at 108 or above become white (1).
     */
    public static final int DEF_AVG_RGB = 108;

    private OnBitmapConvertorListener mListener = null;

    private Context mContext = null;
    private ProgressDialog m_progressDlg = null;

    private String mFileName;
    private int mWidth = 0;
    private int mHeight = 0;
    private String mStatus;
    private byte[] mRawBitmapData = null;  // pixel data
    private byte[] mDataArray;

    private int mDataWidth;
    private File mFile = null;

    public BitmapConvertor(Context context) {
        this.mContext = context;
    }

    // Begin converting image to BMP file, notifies activity
    public String convertBitmap(Bitmap inputBitmap, String fileName, OnBitmapConvertorListener listener) {
        this.mListener = listener;

        mWidth = inputBitmap.getWidth();
        mHeight = inputBitmap.getHeight();
        mFileName = fileName;

        // The row width in pixels is rounded up to a multiple of 32, so each packed row fills
        // whole four-byte words. For example, a width of 100 gives 131/32 = 4 words, which is 16
        // bytes or 128 pixels, including 28 padding pixels.
        mDataWidth = (((mWidth + 31) / 32) * 4) * 8;
        mDataArray = new byte[mDataWidth * mHeight];
        // Eight pixels fit in each byte, and the division is exact because mDataWidth is a
        // multiple of 32.
        mRawBitmapData = new byte[(mDataWidth * mHeight) / 8];
        ConvertInBackground convert = new ConvertInBackground();
        convert.execute(inputBitmap);

        // conversion runs asynchronously, so this is the status of the previous run
        return mStatus;
    }

    /*
    取得原圖的32bits argb，轉換成灰階，再轉換成黑白的點陣圖
     */
    private void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {
        int pixel;
        int nGray = 0;
        int nPixelCount = 0;
        int R, G, B;

        try {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // get one pixel color
                    pixel = bmpOriginal.getPixel(x, y);

                    // retrieve color of all channels
                    R = Color.red(pixel);
                    G = Color.green(pixel);
                    B = Color.blue(pixel);
                    // take conversion up to one single value by calculating
                    // 計算像素點的平均灰階值
                    nGray = (int) (0.299 * R + 0.587 * G + 0.114 * B);

                    if (nGray < DEF_AVG_RGB) {
                        mDataArray[nPixelCount] = 0;
                    }
                    else {
                        mDataArray[nPixelCount] = 1;
                    }
                    nPixelCount++;
                }
                // pad each row up to the aligned data width with white
                if (mDataWidth > width) {
                    for (int x = width; x < mDataWidth; x++) {
                        mDataArray[nPixelCount] = 1;
                        nPixelCount++;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // pack eight one-bit pixels into each byte
    private void createRawMonochromeData() {
        byte currentSum;
        int n = 0;
        int cntArray = mDataArray.length;
        // Steps over the array eight entries at a time, shifting each pixel in so the first pixel
        // of a group lands in the most significant bit; for example 1,0,1,1,0,0,0,0 packs to 0xB0.
        for (int i = 0; i < cntArray; i += 8) {
            currentSum = mDataArray[i];
            for (int j = 0; j < 7; j++) {
                currentSum = (byte) ((currentSum << 1) | mDataArray[i + j + 1]);
            }
            mRawBitmapData[n++] = currentSum;
        }
    }

    private String saveImage(String fileName, int width, int height) {
        // 確認目錄是否存在
        final String strSavePath =
                AppInfo.getInstance().getSavePicturePath();
        File dir = new File(strSavePath);
        // mkdirs also creates missing parent directories; if the directory still cannot be made,
        // createNewFile below throws and the failure text is returned.
        if (!dir.exists()) {
            dir.mkdirs();
            AppLog.e("建立目錄：" + dir.getPath());
        }

        BMPFile bmpFile = new BMPFile();
        mFile = new File(AppInfo.getInstance().getSavePicturePath(), fileName + ".bmp");
        FileOutputStream fop;
            try {
                //get data and write as bmp bits
                mFile.createNewFile();
                fop = new FileOutputStream(mFile);
                bmpFile.saveBitmap(fop, mRawBitmapData, width, height);
                // The returned text becomes mStatus: "Success" after writing, or "Memory Access
                // Denied" for an IOException thrown by any call in this block.
                return "Success";
            } catch (IOException e) {
                return "Memory Access Denied";
            }
    }

    class ConvertInBackground extends AsyncTask<Bitmap, String, Void> {

        //progress dialog
        @Override
        protected void onPreExecute() {
            m_progressDlg = ProgressDialog.show(mContext, "請稍候",
                    "傳送速度會受網路及手機效能影響",true, false, null);
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            // convert bitmap pixel data to byte data
            params[0] = filter(params[0]);
            convertArgbToGrayscale(params[0], mWidth, mHeight);
            // create monochrome byte array
            createRawMonochromeData();
            // write pixel data to a BMP file
            mStatus = saveImage(mFileName, mWidth, mHeight);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (m_progressDlg != null && m_progressDlg.isShowing()) {
                try {
                    m_progressDlg.dismiss();
                    m_progressDlg = null;
                } catch (IllegalArgumentException e) {
                    AppLog.dev(e.getMessage());
                }
            }
            // notify activity
            if (mListener != null) {
                // mFile is assigned before the write is attempted, so this path is reported even
                // when saveImage failed; only mStatus records the outcome.
                mListener.OnBitmapConvertorResponse(mFile.getAbsolutePath());
            }

            //clear vars
            mDataArray = null;
            mRawBitmapData = null;

            //System memory
            System.gc();
        }

        public Bitmap filter(Bitmap bitmap) {

            // 先建立一個 與豔色矩陣相同大小的圖片
            Mat mat = new Mat( bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4 );
            // A mutable ARGB_8888 copy leaves the caller's bitmap untouched and is a format
            // bitmapToMat accepts; the copy is recycled below once its pixels are in the Mat.
            bitmap=bitmap.copy(Bitmap.Config.ARGB_8888,true);
            Utils.bitmapToMat( bitmap, mat );
            Imgproc.cvtColor(mat,mat,Imgproc.COLOR_RGB2GRAY);// 灰階化
            // Each pixel becomes 255 if it exceeds the Gaussian-weighted mean of its 75x75
            // neighbourhood minus 16, and 0 otherwise, which evens out uneven lighting across a
            // photographed page.
            Imgproc.adaptiveThreshold(mat, mat, 255,
                    Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY,
                    75, 16);// 二值化
            final Bitmap resultBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888); //建立一個 與豔色矩陣相同大小的圖片
            Utils.matToBitmap(mat, resultBitmap);//將處理後的圖片輸出到容器上
            mat.release();
            bitmap.recycle();
            return resultBitmap;
        }
    }
}

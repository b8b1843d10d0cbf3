/*
 * Holds one uploaded picture's bitmap, file name and folder as plain settable fields, each null
 * until its setter is called.
 */
package com.ralravel.bjfax.ui.activity.upload;

import android.graphics.Bitmap;

/**
 * The converted picture that is uploaded: its bitmap, file name and folder.
 */
public class ImageItem {
    private Bitmap mBitmap = null;
    private String mStrFileName = null;
    private String mStrPath = null;

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public String getFileName() {
        return mStrFileName;
    }

    public void setFileName(String fileName) {
        this.mStrFileName = fileName;
    }

    public String getPath() {
        return mStrPath;
    }

    public void setPath(String path) {
        this.mStrPath = path;
    }
}

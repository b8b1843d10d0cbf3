/*
 * Resolves a fixed temp.jpg in the shared public Pictures directory for camera captures and
 * deletes it again.
 */
package com.ralravel.bjfax.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Description: 拍照功能的輔助類
 */

public class PictureUtils {

    /**
     * Only builds the File object, creating the directory if needed; every call returns the same
     * path, or null when the directory cannot be created.
     */
    public static File createFile() throws IOException {
        String imageFileName = "temp.jpg";
        File storageDir =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }
        File image = new File(storageDir, imageFileName);
        return image;
    }

    public static Boolean clearFile() throws IOException {
        File image = createFile();
        // Returns false when no temp.jpg exists or the directory cannot be created.
        return image != null && image.delete();
    }

}

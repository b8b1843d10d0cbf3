/*
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), which no served jar
 * offers for this JVM. It loads OpenCV's natives through the served org.bytedeco:opencv package.
 */
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

    /**
     * Loads the natives that come with the app; says whether it worked.
     */
    public static boolean initDebug() {
        try {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * There is no OpenCV Manager app here: it tries the bundled natives once more and reports to
     * the callback, 0 on success.
     */
    public static boolean initAsync(String version, Context appContext, BaseLoaderCallback callback) {
        boolean loaded = initDebug();
        callback.onManagerConnected(loaded ? BaseLoaderCallback.SUCCESS : BaseLoaderCallback.INIT_FAILED);
        return loaded;
    }
}

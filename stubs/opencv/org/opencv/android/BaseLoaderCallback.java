/*
 * Stand-in for OpenCV's Android loader callback (org.opencv.android.BaseLoaderCallback), which no
 * served jar offers for this JVM. OpenCVLoader reports the load's status to it.
 */
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback {

    public static final int SUCCESS = 0;
    public static final int INIT_FAILED = 255;

    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    public abstract void onManagerConnected(int status);
}

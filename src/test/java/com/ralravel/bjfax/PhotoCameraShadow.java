package com.ralravel.bjfax;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, whose shot hands the JPEG in {@link #photo} to the picture callback and
 * which, while {@link #busy}, can't be opened (set for every test in robolectric.properties, so
 * that all tests share one sandbox).
 */
@Implements(Camera.class)
public class PhotoCameraShadow extends ShadowCamera {

    static byte[] photo = null;

    static boolean busy = false;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open();
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (photo == null) {
            super.takePicture(shutter, raw, jpeg);
        } else {
            jpeg.onPictureTaken(photo, camera);
        }
    }
}

package com.ralravel.bjfax;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, whose shot hands the JPEG in {@link #photo} to the picture callback (set
 * for every test in robolectric.properties, so that all tests share one sandbox).
 */
@Implements(Camera.class)
public class PhotoCameraShadow extends ShadowCamera {

    static byte[] photo = null;

    @RealObject
    private Camera camera;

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

package com.ralravel.bjfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralravel.bjfax.ui.activity.camera.CameraActivity;
import com.ralravel.bjfax.ui.activity.main.MainActivity;
import com.ralravel.bjfax.ui.activity.preview.PreviewImageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class PictureTest extends AppTestBase {

    @After
    public void noPhoto() {
        PhotoCameraShadow.photo = null;
    }

    /** A white landscape page with one thick black line across its middle. */
    static byte[] landscapePage() throws Exception {
        BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 600);
        g.setColor(Color.BLACK);
        g.fillRect(100, 295, 600, 10);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(page, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static CameraActivity openCamera(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView view = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.layout_camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 480, 640);
        return camera;
    }

    static Bitmap shown(PreviewImageActivity preview) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.image_view)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void inAppCameraShotIsCleanedAndShown() throws Exception {
        MainActivity main = loginToMain("amy", "amy1234");
        main.findViewById(R.id.btn_tack_photo).performClick();
        Intent previewIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(1100, previewIntent.getIntExtra("Type", 0));
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, previewIntent).setup().get();
        Intent cameraIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        CameraActivity camera = openCamera(cameraIntent);
        Camera device = (Camera) field(camera, "camera");
        assertEquals(800, device.getParameters().getPictureSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device.getParameters().getFocusMode());
        PhotoCameraShadow.photo = landscapePage();
        camera.findViewById(R.id.btn_camera_take_photo).performClick();
        shadowOf(device).invokeAutoFocusCallback(true, device);

        assertEquals(CameraActivity.CA_RESULt_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        File photo = new File(cameraIntent.getStringExtra("output"));
        assertEquals(PhotoCameraShadow.photo.length, Files.readAllBytes(photo.toPath()).length);

        shadowOf(preview).receiveResult(cameraIntent, CameraActivity.CA_RESULt_OK, null);
        waitFor(() -> shown(preview) != null && shown(preview).getWidth() == 1393);
        Bitmap cleaned = shown(preview);
        assertEquals(1832, cleaned.getHeight());
        assertEquals(0xFFFFFFFF, cleaned.getPixel(5, 5));
        assertEquals(0xFF000000, cleaned.getPixel(696, 916));
        assertEquals(0xFFFFFFFF, cleaned.getPixel(300, 916));
    }
}

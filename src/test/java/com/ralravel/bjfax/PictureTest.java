/*
 * Robolectric tests for how the scan tab gets its page image: the in-app camera, the fallback to
 * an outside camera app, the crop step, and the gallery chooser, each ending in the cleaned bitmap
 * that PreviewImageActivity shows. Each test opens the preview screen from the scan tab, feeds a
 * synthetic landscape JPEG into the source it exercises, and hands results back with
 * receiveResult. CameraActivity is driven by firing its surface callbacks by hand and reading its
 * private camera field through reflection. PhotoCameraShadow keeps the fake shot and the busy flag
 * in static fields, so both are reset after every test.
 */
package com.ralravel.bjfax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

public class PictureTest extends AppTestBase {

    @After
    public void noPhoto() {
        // These statics outlive a test. A photo or busy flag left set would change how the next
        // test's camera behaves, and a leftover busy flag makes every open throw.
        PhotoCameraShadow.photo = null;
        PhotoCameraShadow.busy = false;
    }

    /** A white landscape page with one thick black line across its middle. */
    static byte[] landscapePage() throws Exception {
        // 800x600 is landscape, so the cleaning step must turn it upright; cleaned() checks this
        // by where the line ends up.
        BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 600);
        g.setColor(Color.BLACK);
        // The line spans x 100 to 700 and y 295 to 305 and is centred on the page, which is what
        // lets cleaned() test the middle pixel.
        g.fillRect(100, 295, 600, 10);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG is lossy, so the edges of the line are not exactly black and white; the pixels
        // asserted later lie well inside or well outside it.
        ImageIO.write(page, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the name must be a field
        // declared there and not an inherited one. setAccessible lets a private field be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static SurfaceView previewOf(CameraActivity camera) {
        // The preview surface is taken as the first child of the preview container; the cast fails
        // if some other view comes first.
        return (SurfaceView) ((ViewGroup) camera.findViewById(R.id.layout_camera_preview)).getChildAt(0);
    }

    /** Brings the preview surface up; pictureSizes, when given, are what the device offers. */
    static CameraActivity openCamera(Intent intent, String pictureSizes) throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Robolectric does not create the surface itself, so every registered callback is told by
        // hand, created first and then changed, as the platform would do.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(previewOf(camera)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        if (pictureSizes != null) {
            Camera device = (Camera) field(camera, "camera");
            Camera.Parameters parameters = device.getParameters();
            // This is written into the device parameters before the surface-changed call below, so
            // whatever the activity reads from the device at that point already sees this list.
            parameters.set("picture-size-values", pictureSizes);
            device.setParameters(parameters);
        }
        // Format 0, width 480, height 640: a portrait surface.
        holder.emitSurfaceChanged(0, 480, 640);
        return camera;
    }

    static Bitmap shown(PreviewImageActivity preview) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.image_view)).getDrawable();
        // Stays null until the activity has put a bitmap drawable into the image view, which lets
        // waitFor poll for the picture.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Logs in and taps a scan-tab button; returns the preview screen it opens. */
    static PreviewImageActivity previewFromScanTab(int button, int type) throws Exception {
        MainActivity main = loginToMain("amy", "amy1234");
        main.findViewById(button).performClick();
        Intent previewIntent = shadowOf(main).getNextStartedActivity();
        // getIntExtra falls back to 0, so a missing Type extra fails here instead of passing.
        assertEquals(type, previewIntent.getIntExtra("Type", 0));
        return Robolectric.buildActivity(PreviewImageActivity.class, previewIntent).setup().get();
    }

    /** Waits for the cleaned picture: 1315x1754 with a white border of 39 on each side. */
    static Bitmap cleaned(PreviewImageActivity preview) throws Exception {
        // Polling on the width skips any differently sized bitmap shown before cleaning finishes.
        // The width is 1315 + 2 x 39 = 1393 and the height is 1754 + 2 x 39 = 1832.
        waitFor(() -> shown(preview) != null && shown(preview).getWidth() == 1393);
        Bitmap cleaned = shown(preview);
        assertEquals(1832, cleaned.getHeight());
        // (5, 5) lies inside the 39-pixel white border.
        assertEquals(0xFFFFFFFF, cleaned.getPixel(5, 5));
        assertEquals(0xFF000000, cleaned.getPixel(696, 916));
        // (696, 916) is the centre and must be black. A horizontal line would also cover x = 300
        // at that height, so white there shows the line now runs up and down, meaning the
        // landscape page was turned upright.
        assertEquals(0xFFFFFFFF, cleaned.getPixel(300, 916));
        return cleaned;
    }

    @Test
    public void inAppCameraShotIsCleanedAndShown() throws Exception {
        // 1100 is the Type the take-photo button gives, and the preview screen then starts
        // CameraActivity for a result straight away.
        PreviewImageActivity preview = previewFromScanTab(R.id.btn_tack_photo, 1100);
        Intent cameraIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        CameraActivity camera = openCamera(cameraIntent, null);
        Camera device = (Camera) field(camera, "camera");
        // With no size list set, these checks cover the picture size and the auto focus mode the
        // activity chooses on its own.
        assertEquals(800, device.getParameters().getPictureSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device.getParameters().getFocusMode());
        // The photo is set only now, after opening, so the shutter hands back exactly these bytes,
        // which are then compared with the saved file.
        PhotoCameraShadow.photo = landscapePage();
        camera.findViewById(R.id.btn_camera_take_photo).performClick();
        // The shot follows the auto-focus callback, which is reported here as a success.
        shadowOf(device).invokeAutoFocusCallback(true, device);

        assertEquals(CameraActivity.CA_RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        File photo = new File(cameraIntent.getStringExtra("output"));
        // The file named by the output extra must hold the JPEG byte for byte, so nothing is
        // re-encoded on the way to disk.
        assertArrayEquals(PhotoCameraShadow.photo, Files.readAllBytes(photo.toPath()));

        // The test hands CameraActivity's result to the preview itself, since Robolectric does not
        // carry it between the two activities.
        shadowOf(preview).receiveResult(cameraIntent, CameraActivity.CA_RESULT_OK, null);
        cleaned(preview);
    }

    private static void tapToFocus(CameraActivity camera, boolean focused) throws Exception {
        previewOf(camera).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Camera device = (Camera) field(camera, "camera");
        shadowOf(device).invokeAutoFocusCallback(focused, device);
    }

    @Test
    public void cameraTakesLargest43SizeAndShootsWithoutFocusForFourSecondsAfterGoodFocus() throws Exception {
        // Set before opening, so every camera opened in this test, including those in the loop,
        // shoots the same page.
        PhotoCameraShadow.photo = landscapePage();
        Intent intent = new Intent(context(), CameraActivity.class)
                .putExtra("output", new File(context().getCacheDir(), "shot.jpg").getPath());

        // Of these sizes, 1920x1080 is not 4:3; the assertions below expect 1600x1200 to be
        // picked.
        CameraActivity camera = openCamera(intent, "2592x1944,1920x1080,1600x1200,640x480");
        Camera.Size size = ((Camera) field(camera, "camera")).getParameters().getPictureSize();
        assertEquals(1600, size.width);
        assertEquals(1200, size.height);
        tapToFocus(camera, true);
        // 3.9 s after a good focus is still inside the four-second window, so the click shoots at
        // once without a new focus request and the result is already set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        camera.findViewById(R.id.btn_camera_take_photo).performClick();
        assertEquals(CameraActivity.CA_RESULT_OK, shadowOf(camera).getResultCode());

        // Two cases that must both focus again first: a good focus that is now 4.1 s old, and a
        // failed focus with no wait at all.
        for (boolean focused : new boolean[]{true, false}) {
            camera = openCamera(intent, null);
            tapToFocus(camera, focused);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(focused ? 4100 : 0));
            camera.findViewById(R.id.btn_camera_take_photo).performClick();
            Camera device = (Camera) field(camera, "camera");
            // Nothing is shot until the requested focus reports back, so the result is still the
            // default RESULT_CANCELED.
            assertTrue(shadowOf(device).hasRequestedAutoFocus());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
            // Even a failed focus lets the shot go ahead.
            shadowOf(device).invokeAutoFocusCallback(false, device);
            assertEquals(CameraActivity.CA_RESULT_OK, shadowOf(camera).getResultCode());
        }
    }

    private static IntentFilter captureImage() {
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        return capture;
    }

    @Test
    public void failedShotFallsBackToOtherCameraAppAndUncroppedPhoto() throws Exception {
        // With activity checking on, starting an intent that no installed app handles throws, so
        // the crop step finds no crop app.
        shadowOf(context()).checkActivities(true);
        install("app.camera", captureImage());
        PreviewImageActivity preview = previewFromScanTab(R.id.btn_tack_photo, 1100);
        Intent cameraIntent = shadowOf(preview).getNextStartedActivityForResult().intent;

        // Makes PhotoCameraShadow.open throw, as it would when the camera cannot be connected.
        PhotoCameraShadow.busy = true;
        CameraActivity camera = openCamera(cameraIntent, null);
        assertEquals(CameraActivity.CA_RESULT_FAILED, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        shadowOf(preview).receiveResult(cameraIntent, CameraActivity.CA_RESULT_FAILED, null);
        // CA_RESULT_FAILED makes the preview show this toast and then launch the outside capture
        // app installed above.
        assertEquals("拍照失敗,請嘗試使用第三方相機", ShadowToast.getTextOfLatestToast());
        Intent otherCamera = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, otherCamera.getAction());
        Uri output = otherCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The test plays the part of the outside camera app by writing the page to the file Uri it
        // was asked to fill.
        Files.write(new File(output.getPath()).toPath(), landscapePage());
        shadowOf(preview).receiveResult(otherCamera, Activity.RESULT_OK, null);
        // No crop app resolves, so the preview shows this toast and cleans the uncropped photo.
        assertEquals("無可用的剪裁程式，直接使用照片。", ShadowToast.getTextOfLatestToast());
        cleaned(preview);
    }

    @Test
    public void longPressUsesOtherCameraAppThenCropAndCancelledCropCloses() throws Exception {
        install("app.camera", captureImage());
        PreviewImageActivity preview = previewFromScanTab(R.id.btn_tack_photo, 1100);
        // Drains the in-app camera request that the preview starts on its own, so the next start
        // read here is the long-press one.
        shadowOf(preview).getNextStartedActivityForResult();

        preview.findViewById(R.id.btn_tack_photo).performLongClick();
        Intent otherCamera = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, otherCamera.getAction());
        Uri output = otherCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), landscapePage());
        shadowOf(preview).receiveResult(otherCamera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(preview).getNextStartedActivityForResult().intent;
        // Without activity checking the crop intent is recorded even though no app handles it. It
        // crops in place, reading from and writing to the same Uri.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(output, crop.getData());
        assertEquals(output, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The crop result carries no data; the cleaned image comes from the file at that Uri,
        // which still holds the uncropped page.
        shadowOf(preview).receiveResult(crop, Activity.RESULT_OK, null);
        cleaned(preview);

        preview.findViewById(R.id.btn_tack_photo).performLongClick();
        otherCamera = shadowOf(preview).getNextStartedActivityForResult().intent;
        // This time nothing is written, since the cancelled crop below is what is under test.
        shadowOf(preview).receiveResult(otherCamera, Activity.RESULT_OK, null);
        crop = shadowOf(preview).getNextStartedActivityForResult().intent;
        // Cancelling the crop shows this toast and finishes the preview.
        shadowOf(preview).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals("剪裁取消", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    private static IntentFilter pickImage() throws Exception {
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        return pick;
    }

    @Test
    public void galleryChooserLeavesOutGooglePhotosAndItsCropIsCleaned() throws Exception {
        IntentFilter pick = pickImage();
        // Two pick apps are installed; the chooser is expected to target only the second.
        install("com.google.android.apps.photos", pick);
        install("app.gallery", pick);
        PreviewImageActivity preview = previewFromScanTab(R.id.btn_choose_photo, 1102);

        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // EXTRA_INTENT is pinned to one package, and the empty initial-intents array below shows
        // no other pick app is offered alongside it.
        assertEquals("app.gallery", gallery.getComponent().getPackageName());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        // aspectX 3 and aspectY 4 ask the gallery for a 3:4 portrait crop.
        assertEquals(3, gallery.getIntExtra("aspectX", 0));
        assertEquals(4, gallery.getIntExtra("aspectY", 0));
        Uri output = gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        Files.write(new File(output.getPath()).toPath(), landscapePage());
        // The result goes back under the chooser intent, which is the one the preview started; the
        // test has already written the page to the output Uri as the gallery would.
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, null);
        cleaned(preview);
    }

    @Test
    public void galleryThatWritesNoCropClosesThePreview() throws Exception {
        install("app.gallery", pickImage());
        PreviewImageActivity preview = previewFromScanTab(R.id.btn_choose_photo, 1102);

        // The gallery answers OK but leaves the output file unwritten.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Waited for rather than asserted at once, because the toast only appears once the file
        // has failed to open.
        waitFor(() -> "無法開啟檔案".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void withoutGalleryAppTheStoreAppIsOffered() throws Exception {
        // No pick app is installed at all.
        PreviewImageActivity preview = previewFromScanTab(R.id.btn_choose_photo, 1102);

        assertEquals("無可用應用程式", ShadowToast.getTextOfLatestToast());
        AlertDialog offer = latestDialog();
        assertEquals("是否前往下載推薦的相簿程式?", shadowOf(offer).getTitle().toString());
        tap(offer, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens a store page for a suggested gallery app.
        assertEquals("market://details?id=com.alensw.PicFolder", shadowOf(preview).getNextStartedActivity().getDataString());
    }
}

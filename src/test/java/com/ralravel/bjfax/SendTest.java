/*
 * End-to-end test of sending a cleaned page. The picture comes through the camera result path, is
 * uploaded once while the server has dropped the login, and is sent again after signing in. It
 * checks that the page is written once as a lossless BMP under files/record, that the second send
 * reuses that file, and that the server, the friend table, the send record and the point balance
 * all show a single send.
 */
package com.ralravel.bjfax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralravel.bjfax.login.LoginActivity;
import com.ralravel.bjfax.service.database.DBScanItem;
import com.ralravel.bjfax.service.database.MyDBHelper;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.ui.activity.camera.CameraActivity;
import com.ralravel.bjfax.ui.activity.preview.PreviewImageActivity;

import faxservice.FaxWebService;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class SendTest extends AppTestBase {

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Offset 0 and a stride equal to the width lay the rows one after another, so two equal
        // arrays mean identical pixels.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void uploadMakesOneBmpAndSendsItToTheLastFriend() throws Exception {
        PreviewImageActivity preview = PictureTest.previewFromScanTab(R.id.btn_tack_photo, 1100);
        Intent cameraIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The camera result is faked by writing the page straight to the output path, without
        // running CameraActivity.
        Files.write(Paths.get(cameraIntent.getStringExtra("output")), PictureTest.landscapePage());
        shadowOf(preview).receiveResult(cameraIntent, CameraActivity.CA_RESULT_OK, null);
        int[] cleaned = pixels(PictureTest.cleaned(preview));

        // the server has forgotten the login: the friend list answers AuthError
        server.reset();
        preview.findViewById(R.id.btn_upload).performClick();
        String reLogin = context().getString(R.string.general_msg_auth_fail);
        // The first tap fails at the friend list, yet the checks below show the BMP was already
        // saved.
        waitFor(() -> latestDialog() != null && reLogin.equals(messageOf(latestDialog())));

        File[] saved = new File(context().getFilesDir(), "record").listFiles();
        assertEquals(1, saved.length);
        // Seventeen digits before .bmp.
        assertTrue(saved[0].getName().matches("\\d{17}\\.bmp"));
        Bitmap bmp = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(1393, bmp.getWidth());
        assertEquals(1832, bmp.getHeight());
        // The BMP keeps the cleaned pixels exactly, unlike the JPEG input.
        assertArrayEquals(cleaned, pixels(bmp));
        assertEquals(1393, PictureTest.shown(preview).getWidth());

        // logged in again, a second tap sends the same file
        LoginActivity login = startLogin();
        signIn(login, "amy", "amy1234");
        // Waits until login has started its next screen before the second tap.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        preview.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> messageOf(latestDialog()).startsWith("上傳成功"));
        assertEquals("上傳成功:恭喜您獲贈點數5點", messageOf(latestDialog()));
        // Still one file, because the second tap reuses the saved BMP.
        assertEquals(1, new File(context().getFilesDir(), "record").listFiles().length);

        List<FaxWebService.ReceivedFile> received = server.receivedFiles();
        assertEquals(1, received.size());
        assertEquals("bob", received.get(0).receiver);
        // The server received exactly the bytes of the saved file.
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), received.get(0).data);
        try (Cursor friends = MyDBHelper.getDatabase(context()).rawQuery("SELECT FriendName FROM Friends ORDER BY Id", null)) {
            // The local friend table holds two rows after the send.
            assertEquals(2, friends.getCount());
        }
        List<DBScanItem> records = LibConfig.get().getDB().getScanList();
        assertEquals(1, records.size());
        assertEquals(saved[0].getName(), records.get(0).FileName);
        assertEquals("bob", records.get(0).ReceiveAccount);
        assertEquals(5, records.get(0).RespPoint);
        assertEquals(125, LibConfig.get().getUserPoint());
    }
}

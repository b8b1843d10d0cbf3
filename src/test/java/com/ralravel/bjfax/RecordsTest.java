/*
 * Robolectric tests for the record tab and its stored send records: how rows are shown and opened,
 * resending, clearing history, and the auto-delete alarms that remove a sent picture and its row.
 * record() seeds rows straight into the database and can also put a small BMP under files/record,
 * the way a send leaves it. Alarms are checked through Robolectric's AlarmManager shadow and fired
 * by hand, and the main looper is idled so queued work runs before the asserts.
 */
package com.ralravel.bjfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravel.bjfax.AutoDeleteScanItem.AutoDeleteScanItemReceiever;
import com.ralravel.bjfax.service.database.DBScanItem;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.ui.activity.main.MainActivity;
import com.ralravel.bjfax.ui.activity.preview.PreviewImageActivity;
import com.ralravel.bjfax.ui.fragment.record.RecordFragment;
import com.ralravel.bjfax.utils.BMPFile;
import com.ralravel.bjfax.utils.Scan.ScanItem;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RecordsTest extends AppTestBase {

    private static File recordDir() {
        // The folder under the app's files dir that holds sent pictures; the clear test checks it
        // is gone with exists().
        return new File(context().getFilesDir(), "record");
    }

    /** A record as the send job stores it, with its picture under files/record when withFile. */
    private static long record(String dataTime, String fileName, String receiver, int point, boolean withFile) throws Exception {
        // Only then is a file written, so a record made with withFile false points at a picture
        // that does not exist.
        if (withFile) {
            recordDir().mkdirs();
            // The mkdirs call above is needed because a fresh sandbox has no record folder and the
            // stream could not be opened.
            new BMPFile().saveBitmap(new FileOutputStream(new File(recordDir(), fileName)), new byte[4 * 8], 20, 8);
        }
        ScanItem item = new ScanItem();
        item.setDataTime(dataTime);
        item.setFileName(fileName);
        item.setReceiveAccount(receiver);
        item.setSendAccount("amy");
        ScanResponseItem response = new ScanResponseItem();
        response.setResultType("Success");
        response.setPoint(point);
        // Returns the id from insertScanItem; tests keep it to match the rows that survive a
        // delete or to arm an alarm for one row.
        return LibConfig.get().getDB().insertScanItem(item, response);
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list_view_record);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ShadowAlarmManager alarms() {
        // Robolectric's shadow of the system AlarmManager, which lists scheduled alarms and can
        // fire one.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void recordTabListsSendsPreviewsThemAndResendsToTheSameReceiver() throws Exception {
        record("2026-12-01 08:05:09", "a.bmp", "carl", 5, true);
        // A timestamp that does not parse, a negative point count and no picture file: the row
        // that must show greyed out and fail to open.
        record("not a date", "gone.bmp", "bob", -3, false);
        MainActivity main = loginToMain("amy", "amy1234");

        ListView list = list(main);
        // Both rows are listed, including the one whose picture is missing.
        assertEquals(2, list.getAdapter().getCount());
        View sent = list.getAdapter().getView(0, null, list);
        // A parsed timestamp is split into month/day and time of day.
        assertEquals("12/01", text(sent, R.id.tv_date));
        assertEquals("08:05:09", text(sent, R.id.tv_time));
        // Positive points get an explicit plus sign.
        assertEquals("+5", text(sent, R.id.tv_point));
        assertEquals(Color.BLACK, ((TextView) sent.findViewById(R.id.tv_point)).getCurrentTextColor());
        View gone = list.getAdapter().getView(1, null, list);
        // When parsing fails, the date field is hidden and the raw string goes into the time field
        // instead.
        assertEquals(View.GONE, gone.findViewById(R.id.tv_date).getVisibility());
        assertEquals("not a date", text(gone, R.id.tv_time));
        assertEquals("-3", text(gone, R.id.tv_point));
        assertEquals(Color.GRAY, ((TextView) gone.findViewById(R.id.tv_time)).getCurrentTextColor());

        // Opening the row with no file starts the preview, which then finishes itself and shows a
        // toast.
        shadowOf(list).performItemClick(1);
        PreviewImageActivity missing = Robolectric.buildActivity(PreviewImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("無法開啟檔案", ShadowToast.getTextOfLatestToast());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // 1101 is the Type used when a saved record is opened.
        assertEquals(1101, open.getIntExtra("Type", 0));
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, open).setup().get();
        assertNotNull(PictureTest.shown(preview));
        // In record mode the take-photo and upload buttons carry different labels.
        assertEquals("返回", ((Button) preview.findViewById(R.id.btn_tack_photo)).getText().toString());
        Button resend = (Button) preview.findViewById(R.id.btn_upload);
        assertEquals("重新傳送", resend.getText().toString());

        resend.performClick();
        waitFor(() -> messageOf(latestDialog()).startsWith("上傳成功"));
        // The resend goes to the record's receiver and reuses its file name instead of making a
        // new file.
        assertEquals("carl", server.receivedFiles().get(0).receiver);
        assertEquals("a.bmp", server.receivedFiles().get(0).fileName);
        // The resend adds its own record, so the two seeded rows become three.
        assertEquals(3, LibConfig.get().getDB().getScanList().size());
    }

    @Test
    public void clearHistoryAsksThenDeletesRecordsAndPictures() throws Exception {
        record("2026-12-01 08:05:09", "a.bmp", "carl", 5, true);
        record("2026-12-02 09:00:00", "b.bmp", "bob", 5, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A rotation rebuilds the record tab, which must leave one reload receiver behind.
        controller.recreate();
        Intent reload = new Intent(RecordFragment.BROADCAST_RELOAD_LIST);
        assertEquals(1, shadowOf(context()).getReceiversForIntent(reload).size());
        MainActivity main = controller.get();
        View clean = main.findViewById(R.id.btn_clean_list);

        clean.performClick();
        assertEquals("所有歷史紀錄包括圖檔與傳送紀錄\n\n注意：刪除將無法找回", messageOf(latestDialog()));
        // Answering no leaves the rows and the picture file untouched.
        tap(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list(main).getAdapter().getCount());
        assertTrue(new File(recordDir(), "a.bmp").exists());

        clean.performClick();
        tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list(main).getAdapter().getCount());
        assertEquals(0, LibConfig.get().getDB().getScanList().size());
        // Clearing removes the whole record folder, not just its files.
        assertFalse(recordDir().exists());
    }

    @Test
    public void sendWithAutoDeleteArmsAlarmThatDeletesPictureAndRows() throws Exception {
        long old = record("2026-12-01 08:05:09", "a.bmp", "carl", 5, true);
        MainActivity main = loginToMain("amy", "amy1234");
        Intent open = new Intent(main, PreviewImageActivity.class).putExtra("Type", 1101)
                .putExtra("DBScanItem", LibConfig.get().getDB().getScanList().get(0));

        // 0 turns auto delete off for the next send.
        LibConfig.get().setUserAutoDeleteTime(0);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, open).setup().get();
        preview.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> messageOf(latestDialog()).startsWith("上傳成功"));
        // So no alarm is set, and the new row at index 1 has no delete time.
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(null, LibConfig.get().getDB().getScanList().get(1).autoDeleteDateTimeStr);

        // Ten minutes: 1000 x 60 x 10 = 600000 ms.
        LibConfig.get().setUserAutoDeleteTime(1000 * 60 * 10);
        long before = System.currentTimeMillis();
        preview = Robolectric.buildActivity(PreviewImageActivity.class, open).setup().get();
        preview.findViewById(R.id.btn_upload).performClick();
        // Waits until both the third row and the alarm exist.
        waitFor(() -> LibConfig.get().getDB().getScanList().size() == 3 && alarms().getScheduledAlarms().size() == 1);
        DBScanItem armed = LibConfig.get().getDB().getScanList().get(2);
        long deleteAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(armed.autoDeleteDateTimeStr).getTime();
        // The stored time keeps whole seconds only, so the lower bound truncates before to its
        // second and allows one more second of slack. For example, before = 5432 ms gives at least
        // 5000 + 600000 - 1000 = 604000. The upper bound is the current time plus ten minutes.
        assertTrue(deleteAt >= before / 1000 * 1000 + 600000 - 1000 && deleteAt <= System.currentTimeMillis() + 600000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        // RTC_WAKEUP means the trigger is wall-clock time and the alarm wakes the device if it is
        // asleep.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        alarms().fireAlarm(alarm);
        // Idling the main looper lets the receiver's work and the list reload run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(recordDir(), "a.bmp").exists());
        List<DBScanItem> left = LibConfig.get().getDB().getScanList();
        // Only the armed row is removed, so three rows become two, and the oldest seeded row is
        // still first.
        assertEquals(2, left.size());
        assertEquals(old, left.get(0).SequenceId);
        // The record list on screen has reloaded without any action from the test.
        assertEquals(2, list(main).getAdapter().getCount());
    }

    @Test
    public void deleteAlarmOnlyDeletesInsideThePictureFolder() throws Exception {
        File outside = new File(context().getFilesDir(), "keep.bmp");
        outside.createNewFile();
        // The stored file name climbs out of the record folder to a file next to it.
        long id = record("2026-12-01 08:05:09", "../keep.bmp", "carl", 5, false);

        // The receiver is called directly with the two extras an alarm would carry.
        new AutoDeleteScanItemReceiever().onReceive(context(), new Intent()
                .putExtra(AutoDeleteScanItemReceiever.ADSIR_FILE_NAME_EXTRA, "../keep.bmp")
                .putExtra(AutoDeleteScanItemReceiever.ADSIR_SCAN_ITEM_ID_EXTRA, id));

        // The file outside the folder survives, yet the row is still deleted.
        assertTrue(outside.exists());
        assertEquals(0, LibConfig.get().getDB().getScanList().size());
    }

    @Test
    public void bootReArmsOneAlarmPerStoredDeleteTime() throws Exception {
        long first = record("2026-12-01 08:05:09", "a.bmp", "carl", 5, true);
        long second = record("2026-12-01 08:06:00", "b.bmp", "carl", 5, true);
        record("2026-12-01 08:07:00", "c.bmp", "carl", 5, true);
        // A parseable stored delete time for the first record.
        LibConfig.get().getDB().insertAutoDeleteItem(first, "2027-01-02 03:04:05");
        // An unparseable one for the second record; the third record has none.
        LibConfig.get().getDB().insertAutoDeleteItem(second, "soon");

        // Sent the way the system signals that boot has completed, so it reaches the app's boot
        // receiver.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Only the parseable time gets an alarm again.
        assertEquals(1, scheduled.size());
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2027-01-02 03:04:05").getTime();
        // The trigger equals the stored string read in the default time zone, to the millisecond.
        assertEquals(expected, scheduled.get(0).getTriggerAtMs());
    }
}

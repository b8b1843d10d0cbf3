/*
 * Checks the main screen, reached either through a real login or started directly. The tests cover
 * the tab strip and toolbar texts, the auto-delete choice stored in LibConfig, and the
 * change-password dialog. That dialog refuses incomplete or mismatched entries with toasts, while
 * a valid entry is answered by the server and changes the password that the next login needs.
 */
package com.ralravel.bjfax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.bjfax.login.LoginActivity;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.ui.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void mainScreenShowsTabsPointsAndVersion() throws Exception {
        MainActivity main = loginToMain("amy", "amy1234");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tool_bar);
        assertEquals("BJ傳真", toolbar.getTitle().toString());

        // SlidingTabLayout's only child is its tab strip, so child 0 holds one TextView per page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("掃描", ((TextView) strip.getChildAt(0)).getText().toString());
        TextView recordTab = (TextView) strip.getChildAt(1);
        assertEquals("紀錄", recordTab.getText().toString());

        // The click sets the pager's page; idling the looper lets the page-change events mark the
        // tab and change the title.
        recordTab.performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(true, recordTab.isSelected());
        // 120 is the point count that the login stored in LibConfig.
        assertEquals("累積贈送點數：120", toolbar.getTitle().toString());

        assertEquals("版本1.2.9", toolbar.getMenu().findItem(R.id.action_version).getTitle().toString());
    }

    @Test
    public void autoDeleteChoiceIsShownAndStored() {
        // Started directly, without a login, since this test needs only the menu and LibConfig.
        MainActivity main = start(MainActivity.class);
        LibConfig.get().setUserAutoDeleteTime(1000L * 60 * 60 * 24 * 7);

        shadowOf(main).clickMenuItem(R.id.action_auto_delete);
        AlertDialog dialog = latestDialog();
        // Seven days, 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, shows as item 1.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());

        shadowOf(dialog).clickOnItem(0);
        // Item 0 stores ten minutes, 600,000 ms; below, item 2 stores 14 days, 1,209,600,000 ms,
        // and item 3 stores 0.
        assertEquals(1000L * 60 * 10, LibConfig.get().getUserAutoDeleteTime());
        shadowOf(main).clickMenuItem(R.id.action_auto_delete);
        shadowOf(latestDialog()).clickOnItem(2);
        assertEquals(1000L * 60 * 60 * 24 * 14, LibConfig.get().getUserAutoDeleteTime());
        shadowOf(main).clickMenuItem(R.id.action_auto_delete);
        shadowOf(latestDialog()).clickOnItem(3);
        assertEquals(0, LibConfig.get().getUserAutoDeleteTime());
    }

    /**
     * Fills the three fields of the most recent dialog, which must be the password dialog already
     * shown.
     */
    private static Dialog passwordDialog(String oldPassword, String newPassword, String newPasswordAgain) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_txt_old_password)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.id_txt_new_password)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.id_txt_new_password_check)).setText(newPasswordAgain);
        return dialog;
    }

    private static String field(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordDialogRefusesIncompleteOrDifferentEntries() throws Exception {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_modify_password);
        // Idles the looper so the dialog is shown before the test reads it.
        shadowOf(main.getMainLooper()).idle();

        tap((AlertDialog) passwordDialog("old", "", "new"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("您的資料輸入不完整", ShadowToast.getTextOfLatestToast());
        // After a refused entry, the latest dialog still holds what was typed, so nothing has to
        // be typed again.
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("old", field(again, R.id.id_txt_old_password));
        assertEquals("new", field(again, R.id.id_txt_new_password_check));

        tap((AlertDialog) passwordDialog("old", "new1", "new2"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("您的新密碼輸入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("new1", field(ShadowDialog.getLatestDialog(), R.id.id_txt_new_password));
    }

    @Test
    public void passwordChangeAtServerThenReLogin() throws Exception {
        MainActivity main = loginToMain("amy", "amy1234");

        shadowOf(main).clickMenuItem(R.id.action_modify_password);
        shadowOf(main.getMainLooper()).idle();
        // With both new passwords equal, the wrong old password gets a failure dialog.
        tap((AlertDialog) passwordDialog("bad", "fresh99", "fresh99"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> latestDialog() != null && "密碼修改失敗".equals(messageOf(latestDialog())));

        shadowOf(main).clickMenuItem(R.id.action_modify_password);
        shadowOf(main.getMainLooper()).idle();
        tap((AlertDialog) passwordDialog("amy1234", "fresh99", "fresh99"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "密碼修改成功".equals(messageOf(latestDialog())));
        // Confirming the success dialog starts the login screen.
        tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = startLogin();
        signIn(login, "amy", "amy1234");
        // The old password is now refused and the new one is accepted.
        waitFor(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        signIn(login, "amy", "fresh99");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }
}

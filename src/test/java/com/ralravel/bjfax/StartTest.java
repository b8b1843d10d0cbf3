/*
 * Tests what is in place when the app starts and how its launcher screen behaves: LibConfig's
 * database tables and server address preference, the stored account filled in on the login screen,
 * and a confirmation dialog before back leaves the app.
 */
package com.ralravel.bjfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralravel.bjfax.login.LoginActivity;
import com.ralravel.bjfax.service.define.LibConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    private LoginActivity launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Also checks that the package's launch intent resolves to LoginActivity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void startSetsUpLibConfigAndFillsStoredAccount() {
        assertTrue(LibConfig.get().getDB().CheckTableIsExisted("ScanList"));
        assertTrue(LibConfig.get().getDB().CheckTableIsExisted("AutoDelete"));
        assertEquals("http://127.0.0.1:18080/api/", LibConfig.get().getSharedPreferences().getString("WebSite", ""));
        // Stored before launch, so the login screen finds it when it is created.
        LibConfig.get().setUserAccount("amy");

        LoginActivity activity = launch();

        assertEquals("amy", ((EditText) activity.findViewById(R.id.etAccount)).getText().toString());
    }

    @Test
    public void backOnFirstScreenAsksBeforeLeaving() {
        LoginActivity activity = launch();

        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals("確定要離開 BJ傳真 ?", messageOf(dialog));
        // Back alone only opens the dialog; the activity finishes only after the positive answer.
        assertFalse(activity.isFinishing());

        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the login screen through its views against the FaxWebService server started by
 * AppTestBase. The tests check what the screen stores in LibConfig, which screens and links it
 * opens, and which messages it shows. Each test waits with waitFor while the login calls run in
 * the background, and AppTestBase resets the server and the app's statics around every test.
 */
package com.ralravel.bjfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralravel.bjfax.login.LoginActivity;
import com.ralravel.bjfax.service.define.FriendItem;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.json.ServiceApi;
import com.ralravel.bjfax.service.listener.OnServiceResponse;
import com.ralravel.bjfax.ui.activity.main.MainActivity;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import faxservice.FaxWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginStoresUserAndPointsThenOpensMain() throws Exception {
        // A listener that leaves while the answer is handed out, as a screen closing then does.
        ServiceApi.getApi().addServiceListener(new OnServiceResponse() {
            // The login must still reach MainActivity below, even though this listener removes
            // itself during the dispatch.
            public void OnLoginResponse(int status, String code, String reason) { ServiceApi.getApi().removeServiceListener(this); }
            public void OnModifyPassword(String code, String reason) { }
            public void OnNetworkAvailableResponse(String message, String ip) { }
            public void OnGetPointsResponse(int status, String dateTime, String code, String reason) { }
            public void OnGetFriendListResponse(int status, List<FriendItem> list, String code, String reason) { }
            public void OnScanResponse(ScanResponseItem item, String code, String reason) { }
        });
        LoginActivity activity = startLogin();
        ShadowActivity shadow = shadowOf(activity);

        signIn(activity, "amy", "amy1234");
        waitFor(() -> shadow.peekNextStartedActivity() != null);

        // A successful login starts MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("amy", LibConfig.get().getUserAccount());
        assertEquals(101, LibConfig.get().getUserId());
        // Only the length of the key and token is checked, 36 characters each; user id 101 and 120
        // points are the values the server returns for this account.
        assertEquals(36, LibConfig.get().getUserKey().length());
        assertEquals(36, LibConfig.get().getUserToken().length());
        assertEquals(120, LibConfig.get().getUserPoint());
    }

    @Test
    public void loginMistakesAreShown() throws Exception {
        LoginActivity activity = startLogin();

        // An empty password is refused with a toast, and the same screen is then reused for the
        // next two attempts.
        signIn(activity, "amy", "");
        waitFor(() -> "請輸入帳號密碼後登入".equals(ShadowToast.getTextOfLatestToast()));

        signIn(activity, "amy", "wrong");
        waitFor(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the user id at -1.
        assertEquals(-1, LibConfig.get().getUserId());

        // Clearing the active network makes the app report no connection; a dialog is shown and no
        // key is stored.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(activity, "amy", "amy1234");
        waitFor(() -> latestDialog() != null);
        assertEquals(context().getString(R.string.general_msg_network_unavailable), messageOf(latestDialog()));
        assertEquals("", LibConfig.get().getUserKey());
    }

    @Test
    public void anotherAccountThanTheStoredOneIsRefused() throws Exception {
        // With an account already stored, signing in with another one is refused by a dialog, and
        // neither the stored account nor the key changes.
        LibConfig.get().setUserAccount("amy");
        LoginActivity activity = startLogin();

        signIn(activity, "bob", "bob5678");
        waitFor(() -> latestDialog() != null);

        assertEquals("變更其它帳號請先移除APP重新安裝，歷史紀錄將全部清除。", messageOf(latestDialog()));
        assertEquals("", LibConfig.get().getUserKey());
        assertEquals("amy", LibConfig.get().getUserAccount());
    }

    /** Installs an app that views links of the scheme. */
    private static void install(String name, String scheme) {
        // A filter for ACTION_VIEW in the default category with only this data scheme, so only
        // links of that scheme resolve to the installed app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        install("app." + name, filter);
    }

    /**
     * Clicks a button and returns the link of the view intent it started, looking first on the
     * application and then on the activity, since the app may start it from either context.
     */
    private static String openedBy(LoginActivity activity, int button) {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(context()).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void linksOpenTheirAppsWithWebFallbacks() {
        // With activity checks on, starting an intent that nothing answers throws. At first only
        // http and https apps exist, so every button must fall back to its web link.
        shadowOf(context()).checkActivities(true);
        install("browser", "http");
        install("securebrowser", "https");
        LoginActivity activity = startLogin();

        assertEquals("http://youtu.be/placeholder-com", openedBy(activity, R.id.btnYoutube0));
        assertEquals("https://play.google.com/store/apps/details?id=com.circlecct.marksix", openedBy(activity, R.id.btnCalculator));
        assertEquals("http://www.example.com/", openedBy(activity, R.id.btnWebSite));
        assertEquals("http://line.me/ti/p/placeholder", openedBy(activity, R.id.rlAddLine));

        // Once apps for the two app schemes are installed, the buttons open their app links
        // instead of web links.
        install("youtube", "vnd.youtube");
        install("market", "market");
        assertEquals("vnd.youtube:/placeholder-app", openedBy(activity, R.id.btnYoutube1));
        assertEquals("market://details?id=com.circlecct.marksix", openedBy(activity, R.id.btnCalculator));
        // No intent is left on the activity's queue, so no click started a second one there.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registrationServerRecordsUpdateAddressesOnlyWhenTheirMd5Matches() throws Exception {
        String newSite = "http://localhost:18080/api";
        // Takes the part between the first and second '+' of the record that record() builds,
        // named base64 here.
        String base64 = FaxWebService.record("A", newSite).split("\\+")[1];
        // The same encoded address is announced behind a different hex digest. The login below
        // must succeed and leave WebSite and the toasts as they were.
        server.announce("A:0123456789abcdef0123456789abcdef+" + base64);
        LoginActivity activity = startLogin();
        signIn(activity, "amy", "amy1234");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1:18080/api/", LibConfig.get().getSharedPreferences().getString("WebSite", ""));
        assertNull(ShadowToast.getTextOfLatestToast());

        // refreshDate goes back to the epoch before the second round, as the after-hook also does
        // between tests.
        setStatic(LibConfig.class, "refreshDate", new Date(0));
        // Now an R record and an A record, each built whole by record(), are announced.
        server.announce(FaxWebService.record("R", "http://localhost:18080/RegSrv"), FaxWebService.record("A", newSite));
        LoginActivity again = startLogin();
        signIn(again, "amy", "amy1234");
        // The accepted records make the login screen show this toast and finish.
        waitFor(() -> "伺服器更新，請重新登入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isFinishing());
        // Both stored addresses end with a '/' added to the announced ones; for example, ".../api"
        // becomes ".../api/".
        assertEquals(newSite + "/", LibConfig.get().getSharedPreferences().getString("WebSite", ""));
        assertEquals("http://localhost:18080/RegSrv/", LibConfig.get().getRegsrvSite());
    }
}

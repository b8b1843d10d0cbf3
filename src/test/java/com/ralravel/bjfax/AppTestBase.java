package com.ralravel.bjfax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.ralravel.bjfax.login.LoginActivity;
import com.ralravel.bjfax.service.database.MyDBHelper;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.ui.activity.main.MainActivity;

import faxservice.FaxWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Every test starts as the app does: the manifest's BJFaxApplication has run, the web-service
 * stand-in listens on this machine and the registration setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static FaxWebService server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new FaxWebService(18080);
            server.start();
        }
        server.reset();
        LibConfig.get().setRegsrvSite(server.regsrvUrl());
    }

    /** The app's statics outlive Robolectric's application; each test starts them anew. */
    @After
    public void resetAppStatics() throws Exception {
        MyDBHelper.getDatabase(context()).close();
        setStatic(MyDBHelper.class, "database", null);
        setStatic(LibConfig.class, "mInstance", null);
        setStatic(LibConfig.class, "refreshDate", new Date(0));
        setStatic(com.ralravel.bjfax.service.json.ServiceApi.class, "mApi", null);
        setStatic(com.ralravel.bjfax.object.AppInfo.class, "mInstance", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static LoginActivity startLogin() {
        return start(LoginActivity.class);
    }

    /**
     * Runs the main looper, its clock 100 ms on each round, until the condition holds while
     * background calls finish.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Types the account and password and taps sign-in. */
    protected static void signIn(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.etAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    protected static MainActivity loginToMain(String account, String password) throws InterruptedException {
        LoginActivity login = startLogin();
        signIn(login, account, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Installs another app: an activity that answers the filter. */
    protected static void install(String name, IntentFilter filter) {
        ComponentName component = new ComponentName(name, name + ".Main");
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}

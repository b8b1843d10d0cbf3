/*
 * Starts the app's launcher screen in Robolectric, prints the texts it shows and saves a PNG of
 * it. The activity comes from the manifest's launch intent. Its visible views are walked
 * recursively for text, and the decor view is measured, laid out and drawn into a bitmap the size
 * of the display.
 */
package com.ralravel.bjfax;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravel.bjfax.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (no part of the test run): with the web-service stand-in up on
 * 127.0.0.1, Robolectric builds BJFaxApplication from the manifest and launches the launcher
 * activity as a device would; it prints the texts the screen shows and writes
 * target/screen-login.png.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The cast assumes the manifest's launcher is LoginActivity; visible() attaches the window
        // so the decor view can be drawn.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().visible().get();
        System.out.println("Web service stand-in: " + server.baseUrl());
        System.out.println("Screen: " + launcher.getComponent().getClassName());
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Exact measure specs of the display size give the views their sizes before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap screen = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/screen-login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so empty inputs still show what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

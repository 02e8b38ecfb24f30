/*
 * Runs the app once as if launched, against the stub server, and reports what a user would see
 * after five seconds. The launcher intent is resolved through the package manager to an activity
 * class, which Robolectric builds and sets up. The main looper is then idled every 20 ms so that
 * work posted from other threads can run. The activity's name and any showing dialog's name are
 * printed, with the visible non-empty texts of both, and both windows are drawn onto one bitmap
 * written out as a PNG.
 */
package com.tf1.conso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The README's start example, not part of the test suite: starts the stub server, then the app
 * from its launcher intent as a fresh install, waits as a user would, prints the activity shown
 * and its visible texts, and draws the screen into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the app so its first requests find it; stopped in finally even if a step
        // fails.
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(TCApplication.getInstance().getPackageName());
            ResolveInfo info = TCApplication.getInstance().getPackageManager().resolveActivity(launcher, 0);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            // Wall-clock time rather than looper time: background threads need real time to finish
            // and post their results.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            View screen = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Activity: " + activity.getClass().getSimpleName()
                    + (dialog != null && dialog.isShowing() ? ", dialog: " + dialog.getClass().getSimpleName() : ""));
            printTexts(screen);
            // Native graphics mode makes drawing produce real pixels; the bitmap takes the decor
            // view's laid-out size.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            screen.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                printTexts(dialog.getWindow().getDecorView());
                // The dialog is drawn over the activity on the same canvas, from the top-left
                // corner.
                dialog.getWindow().getDecorView().draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn into target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text is printed only if it is non-empty and part of it lies on screen; groups are
        // walked child by child in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

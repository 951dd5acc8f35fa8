/*
 * A smoke run that brings up LearnhubServer on a free port and points the app at it through the
 * learnhub.server property. It then launches the manifest's launcher activity under Robolectric
 * and dumps the visible texts and a PNG of the window. The server is stopped in finally, so a
 * failed launch does not leave it running.
 */
package com.tellenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.tellenix.global.EverStarApplication;

import java.io.File;
import java.io.FileOutputStream;

import server.LearnhubServer;

/**
 * Starts the stand-in server and then the app from its launcher under Robolectric, prints the texts on screen and
 * writes target/screenshot.png. Run: mvn -q test -Dtest=AppLauncher (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = EverStarApplication.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the bound address.
        int port = LearnhubServer.start(0).getAddress().getPort();
        System.setProperty("learnhub.server", "http://127.0.0.1:" + port);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
            // setup drives create, start, resume and visible; idling the main looper then runs the
            // work they posted before the screen is read.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + cls.getSimpleName());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
            // put real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            LearnhubServer.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no on-screen area, is skipped along with its whole subtree.
        // The rest is walked depth-first, printing non-empty TextView texts in tree order.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

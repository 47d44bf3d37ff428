/*
 * Launches the app's launcher activity under Robolectric against its own StoreServer and records
 * what appears on screen. It resolves the activity from the manifest, builds it, accepts the EULA
 * dialog and waits until the store home has content. It then idles the main looper while real time
 * passes so cover images can arrive. Finally it prints the view tree and writes a PNG. The server
 * is stopped in finally whatever happens.
 */
package com.dalbevio.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevio.stubs.server.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not part of the normal suite (surefire excludes it); "starts the app":
 *   mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the store server stand-in, resolves the MAIN/LAUNCHER activity from the manifest and runs
 * it through the start-up chain (the EULA is printed and accepted, as the user would), then prints
 * the view tree and saves target/screenshot.png (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // startOwn gives a server that this test stops itself in the finally block below.
        StoreServer server = TestServer.startOwn();
        TestServer.pointApp(app, server);
        System.out.println("STORE SERVER: " + server.getServerUrl() + ", media " + server.getMediaBaseUrl());
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> infos = app.getPackageManager().queryIntentActivities(main, 0);
            // The first resolved launcher activity is used; if none resolves, get(0) throws and
            // the test fails.
            String name = infos.get(0).activityInfo.name;
            System.out.println("LAUNCHER ACTIVITY: " + name + " (SDK_INT=" + android.os.Build.VERSION.SDK_INT
                    + ", java " + System.getProperty("java.version") + ", " + System.getProperty("os.arch") + ")");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // setup drives the activity through create, start and resume and makes it visible,
            // which starts the app's start-up chain.
            final Activity activity = Robolectric.buildActivity(cls, main).setup().get();

            final String accept = app.getString(R.string.eula_accept);
            // The callable only returns a boolean, so the dialog is looked up again after the wait
            // to use it.
            StoreHomeTest.waitFor("the EULA", new Callable<Boolean>() {
                public Boolean call() {
                    return StoreHomeTest.showingDialog(accept) != null;
                }
            });
            AlertDialog eula = StoreHomeTest.showingDialog(accept);
            System.out.println("EULA: " + StoreHomeTest.texts(eula.getWindow().getDecorView()) + " -> " + accept);
            // Clicking the positive button accepts the EULA the way a user would.
            eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            StoreHomeTest.waitFor("the store home", new Callable<Boolean>() {
                public Boolean call() {
                    // The home counts as loaded once body_container has at least one child view.
                    ViewGroup groups = (ViewGroup) activity.findViewById(R.id.body_container);
                    return groups != null && groups.getChildCount() > 0;
                }
            });
            // lets the covers arrive from the store's image server
            for (int i = 0; i < 30; i++) {
                // Both steps are needed: idleFor runs main-looper work as the clock advances, and
                // the sleep gives background loaders real time. Thirty rounds of 100 ms allow
                // about three seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }

            View root = activity.getWindow().getDecorView().getRootView();
            StringBuilder sb = new StringBuilder();
            dump(root, 0, sb);
            System.out.print(sb);

            // The output path can be overridden with the "screenshot" system property.
            String out = System.getProperty("screenshot", "target/screenshot.png");
            // The bitmap takes the root's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // the covers fade in from their first drawing: draw once, let the fade end, draw again
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(bitmap));
            File file = new File(out);
            // getAbsoluteFile ensures a relative path such as target/screenshot.png still has a
            // parent directory to create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("SCREENSHOT: " + file.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
        } finally {
            server.stop();
        }
    }

    /**
     * Writes one line per view, depth-first, indented two spaces per level. Each line holds the
     * class name, the id, the bounds as [left,top widthxheight] relative to the parent and, for
     * TextViews, the text.
     */
    private static void dump(View v, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids with no resource entry, such as ids assigned
                // in code. Those ids are printed in hex instead.
                sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}

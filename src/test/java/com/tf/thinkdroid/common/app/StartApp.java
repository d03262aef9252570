/*
 * Drives the whole app under Robolectric from one test method, picking a launcher or a view intent
 * from the start.file property. launch sets up storage and memory as on a phone, starts the first
 * activity and calls settle. settle repeatedly idles the main looper, starts any activity the app
 * asked for, draws the front window and advances the clock. It stops when the looper stays idle
 * for fifteen rounds in a row or the time runs out. The activities list is the shared state:
 * start(Intent) appends to it and front reads it backwards, while texts and writePng read the
 * front activity's views, the shown dialogs and the last toast.
 */
package com.tf.thinkdroid.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The start command (README): runs the app under Robolectric as a phone's launcher would, with the
 * real manifest, resources and classes. With no file (-Dstart.file unset) it starts the manifest's
 * MAIN/LAUNCHER activity; with a path or a content: URI it sends ACTION_VIEW for it, with its MIME
 * type, to the app. It lets the app run until the screen settles, follows the activities that are
 * started, then prints the activity in front, the texts that its window, dialogs and toasts show,
 * and writes a PNG of the window (-Dstart.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The activities that the app started, in order; the last one not finished is in front. */
    public final List<Activity> activities = new ArrayList<Activity>();

    @Test
    public void start() throws Exception {
        // An empty property means the launcher path; any other value is taken as a path or a
        // content: URI.
        String file = System.getProperty("start.file", "");
        StartApp app = new StartApp();
        Activity front = app.launch(file.isEmpty() ? app.launcherIntent() : app.viewIntent(file));
        System.out.println("front activity: " + (front == null ? "none" : front.getClass().getName()));
        for (String text : app.texts()) {
            System.out.println("shows: " + text);
        }
        if (front != null) {
            // A relative start.png path resolves against the working directory and is made
            // absolute for the printed line.
            File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
            writePng(front, png);
            System.out.println("picture: " + png);
        }
    }

    public Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** ACTION_VIEW for a path or a content: URI, with the MIME type of its extension. */
    public Intent viewIntent(String file) {
        // content: URIs are passed through unchanged; anything else is a file path, made absolute
        // so that a relative path works from the working directory.
        Uri uri = file.startsWith("content:") ? Uri.parse(file) : Uri.fromFile(new File(file).getAbsoluteFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType(file));
        // Limiting the intent to the app's package makes resolveActivity in start(Intent) consider
        // only the app's own activities.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    static String mimeType(String name) {
        // The extension is whatever follows the last dot, lower-cased in the root locale, so
        // "/tmp/Book.XLSX" gives "xlsx". With no dot, lastIndexOf gives −1 and the whole name is
        // compared, which ends in the octet-stream default.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "csv": return "text/csv";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "txt": return "text/plain";
            case "pdf": return "application/pdf";
            case "hwp": return "application/hwp";
            default: return "application/octet-stream";
        }
    }

    /** Starts the activity that the intent resolves to, then follows the app until it settles. */
    public Activity launch(Intent intent) throws InterruptedException {
        // the phone: its shared storage is mounted with 1 GB free (Robolectric's default has none)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // and a phone's memory class (Robolectric's default, 16, is below what the viewers plan for)
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        start(intent);
        return settle(30000);
    }

    /** Runs the main looper and waits for the app's threads until nothing changes for a while. */
    public Activity settle(long maxMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + maxMillis;
        // Counts consecutive rounds that end with the looper idle; starting an activity or finding
        // queued work resets it.
        int quiet = 0;
        // Stops after 15 quiet rounds or at maxMillis, whichever comes first; the sleeps alone
        // make 15 rounds last at least 1.5 s of wall time.
        while (System.currentTimeMillis() < end && quiet < 15) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records startActivity calls without starting anything, so each recorded
            // intent is taken from the application and built here.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                quiet = 0;
                // Skips the sleep, so a chain of activities starting one another is followed
                // without delay.
                continue;
            }
            Thread.sleep(100);
            // the phone draws its screen, the surfaces' content too (a view that starts work when
            // it is first drawn, as the PDF viewer's page surface does, needs a frame)
            Activity shown = front();
            // A zero width means the window is not laid out yet, and a bitmap of zero size can't
            // be created.
            if (shown != null && shown.getWindow().getDecorView().getWidth() > 0) {
                View root = shown.getWindow().getDecorView();
                // The bitmap is discarded; only the drawing's side effects on the views matter.
                drawWindow(root, new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            // the phone's clock goes on as the app waits: what it posted with a delay runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // isIdle after idleFor shows whether work is still queued, and any queued work starts
            // the quiet count over.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        return front();
    }

    public Activity front() {
        // Scans from the newest, so the last started activity that is not finishing is in front;
        // the result is null when none was started or all are finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Builds and runs the activity an intent names, or else the one it resolves to, and records it
     * in activities.
     */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // An explicit component is used as given; an implicit intent is resolved through the
        // package manager, and one that no activity takes is reported and dropped.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity of the app takes " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        String name = component.getClassName();
        try {
            // An activity-alias names its real class in targetActivity, since the alias name
            // itself can't be loaded as a class.
            ActivityInfo info = pm.getActivityInfo(component, 0);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // a class of the app that the manifest doesn't declare: started as it is
        }
        // A manifest name that begins with a dot is relative to the package, so ".Main" becomes
        // the package name followed by ".Main".
        if (!name.startsWith(app.getPackageName()) && name.startsWith(".")) {
            name = app.getPackageName() + name;
        }
        try {
            // The loaded class is taken to be an Activity because it was reached through an
            // activity entry or an intent component.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Recorded before create, so an activity that finishes at once is still listed and
            // front simply skips it.
            activities.add(controller.get());
            // an activity that finishes in onCreate is not started or resumed, as on a phone
            controller.create();
            if (!controller.get().isFinishing()) {
                // postCreate gets no saved state, as for a fresh launch.
                controller.start().postCreate(null).resume().visible();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("activity class missing: " + name);
        }
    }

    /** The texts that the window in front, the dialogs shown and the last toast show. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        Activity front = front();
        if (front != null && front.getWindow() != null) {
            // Texts are collected depth first in view-tree order, so they follow the layout
            // hierarchy rather than positions on screen.
            collect(front.getWindow().getDecorView(), texts);
        }
        // getShownDialogs lists dialogs shown during the run, and isShowing drops those dismissed
        // since.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        // Only the latest toast is reported, even when several were shown.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            texts.add("toast: " + toast);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so the recursion stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the window as the phone composes it: its views, and each shown SurfaceView's own
     * drawing at its place (Robolectric gives a surface no canvas of its own).
     */
    static void drawWindow(View root, Canvas canvas) {
        // Surfaces are drawn after the window, so their own drawing lies over whatever the window
        // drew at their places.
        root.draw(canvas);
        drawSurfaces(root, canvas);
    }

    private static void drawSurfaces(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A SurfaceView's children are not visited, and one of zero width is skipped as not yet
        // laid out.
        if (view instanceof SurfaceView && view.getWidth() > 0) {
            int[] at = new int[2];
            // The location in the window gives the surface's offset in the root's coordinates,
            // where the canvas has its origin.
            view.getLocationInWindow(at);
            // save and restoreToCount undo the translate and the clip, so the next surface starts
            // from the window origin again.
            int saved = canvas.save();
            canvas.translate(at[0], at[1]);
            canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
            view.draw(canvas);
            canvas.restoreToCount(saved);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawSurfaces(group.getChildAt(i), canvas);
            }
        }
    }

    public static void writePng(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 480×800 when the window was never laid out, so a PNG is still written.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is painted white first, so areas the window leaves transparent come out white
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        drawWindow(root, canvas);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

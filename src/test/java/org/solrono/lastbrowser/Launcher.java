package org.solrono.lastbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the browser in Robolectric as a device would: MainActivity from the manifest's launcher
 * intent. Presses the keys of -Dkeys (e.g. MENU,DPAD_RIGHT,DPAD_CENTER), then prints what the window
 * shows and saves it to -Dpng (default target/window.png). Among the keys, RESTART closes the browser and
 * starts it again, HOLD_ before a key holds it (a long press), and ANSWER=value is the page's answer to the
 * newest script. -Dupdate.url sets the update check's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = ScriptShadow.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        keystore.AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        String update = System.getProperty("update.url");
        if (update != null) context.getSharedPreferences("lb", 0).edit().putString("updateUrl", update).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = open(type, launch);
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.isEmpty()) continue;
            if (key.trim().equals("RESTART")) {
                // The browser is closed and started again from the launcher intent.
                controller.pause().stop().destroy();
                controller = open(type, launch);
                continue;
            }
            if (key.trim().startsWith("ANSWER=")) {
                // Robolectric runs no page script: this is what the page answers to the newest one.
                ScriptShadow.answer("", key.trim().substring(7));
                idle(300);
                continue;
            }
            long t = SystemClock.uptimeMillis();
            boolean hold = key.trim().startsWith("HOLD_");
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().replace("HOLD_", ""));
            // A window that recreated itself (a new language) is the controller's new one.
            if (!controller.get().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))) {
                moveFocus(controller.get(), code);
            }
            if (hold) controller.get().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 1));
            controller.get().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
            idle(300);
        }
        Activity window = controller.get();
        System.out.println("Shown tab: " + ((MainActivity) window).webView.getUrl());
        System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
        View root = window.getWindow().getDecorView();
        print(root, "");
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String png = System.getProperty("png", "target/window.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    private static ActivityController<? extends Activity> open(Class<? extends Activity> type, Intent launch)
            throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        MainActivity browser = (MainActivity) controller.get();
        // Robolectric's WebView runs the page callbacks only for loads made after this.
        shadowOf(browser.webView).performSuccessfulPageLoadClientCallbacks();
        browser.webView.loadUrl(browser.webView.getUrl());
        idle(1500);
        return controller;
    }

    /** What a device's view root does with an arrow key no view took: the focus moves that way. */
    private static void moveFocus(Activity window, int code) {
        int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.getWindow().getDecorView().findFocus();
        View next = dir == 0 || focused == null ? null : focused.focusSearch(dir);
        if (next != null) next.requestFocus(dir);
    }

    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? "  \"" + ((TextView) v).getText() + "\""
                : v instanceof WebView ? "  " + ((WebView) v).getUrl() + "\n" + indent + "  page data: "
                + shadowOf((WebView) v).getLastEvaluatedJavascript() : "";
        System.out.println(indent + v.getClass().getSimpleName() + (v.isFocused() ? " (focused)" : "") + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Base of Robolectric tests that drive MainActivity with ScriptShadow registered. Before each test
 * it clears ScriptShadow's static scripts, launches the activity from the package's launcher
 * intent, and keeps both the controller and the activity. After each test it takes the activity
 * through pause, stop and destroy. Subclasses use idle to advance the main looper's clock, key to
 * press a key, and visit to replay the client callbacks of a page load.
 */
package org.solrono.lastbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Base of the browser tests: MainActivity launched from the manifest's launcher intent, destroyed after. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadow.class)
public abstract class BrowserTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() {
        // Runs before the activity is built, so it is already in place during setup.
        keystore.AndroidKeyStoreStandIn.install();
        // The list is static, so without clearing it the scripts of an earlier test would carry
        // over.
        ScriptShadow.scripts.clear();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Tests may call close and then launch themselves to restart the activity within one test.
        controller.pause().stop().destroy();
    }

    /** Runs the main looper for ms of its clock. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected void key(int code) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one time and both use repeat count 0, so the pair reads as a short
        // press.
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
    }

    /** What the shown tab's WebView tells its client when it loads url with the given title. */
    protected void visit(String url, String title) {
        WebView v = activity.webView;
        v.loadUrl(url);
        WebViewClient client = shadowOf(v).getWebViewClient();
        // Called in the order a real load reports it: start, history update, title, finish.
        client.onPageStarted(v, url, null);
        client.doUpdateVisitedHistory(v, url, false);
        shadowOf(v).getWebChromeClient().onReceivedTitle(v, title);
        client.onPageFinished(v, url);
    }
}

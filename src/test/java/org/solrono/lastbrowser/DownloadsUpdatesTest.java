/*
 * Robolectric tests for downloads started by the page, the downloads menu, and the update check
 * and install. Downloads go to the shadow DownloadManager. The tests set each request's status by
 * hand to move the flow on, and idle lets the activity's posted work see the change. Update tests
 * serve a version JSON from a local HTTP server built by IptvTest.serve over files and asked, and
 * point the updateUrl setting at it. The server is stopped after each test.
 */
package org.solrono.lastbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import actions.ApkUpdateTask;
import actions.MenuActionRunnable;
import actions.MenuActionTask;

public class DownloadsUpdatesTest extends BrowserTest {
    /**
     * Both collections are shared with the server's threads, hence the concurrent types: files
     * maps paths to bodies, and asked grows with each request, as the update tests count.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final List<String> asked = new CopyOnWriteArrayList<>();
    HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    DownloadManager dm() {
        return activity.getSystemService(DownloadManager.class);
    }

    /** Serves the version JSON with versionCode code and points the "updateUrl" setting at it. */
    String serveVersion(int code) throws Exception {
        server = IptvTest.serve(files, asked);
        String b = "http://127.0.0.1:" + server.getAddress().getPort();
        // The JSON gives versionName 1.0.4 and an apk address on the same server; the tests pass
        // 37 to be newer than the installed app and 36 to equal it.
        files.put("/v.json", ("{\"versionCode\":" + code + ",\"versionName\":\"1.0.4\",\"apk\":\"" + b + "/lb.apk\"}").getBytes());
        activity.bookmarkStore.prefs.edit().putString("updateUrl", b + "/v.json").commit();
        return b;
    }

    /** The view in root whose text starts with text. */
    static View find(View root, String text) {
        // Unlike the contains search in BrowserWindowTest, this matches a prefix, so "b.pdf" finds
        // the row "b.pdf\nDone".
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static void click(View root, String text) {
        find(root, text).performClick();
    }

    long download(String url, String disposition) {
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "UA", disposition, "application/pdf", 5);
        return activity.bookmarkStore.getDownloads().optLong(0);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pageDownloadGoesToDownloadManager() throws Exception {
        CookieManager.getInstance().setCookie("http://h.example/", "s=1");
        DownloadListener l = shadowOf(activity.webView).getDownloadListener();
        // The file name comes from Content-Disposition, and the request carries the given user
        // agent and the host's cookie.
        l.onDownloadStart("http://h.example/f", "UA", "attachment; filename=\"r.pdf\"", "application/pdf", 5);
        long id = activity.bookmarkStore.getDownloads().getLong(0);
        DownloadManager.Request r = shadowOf(dm()).getRequest(id);
        assertEquals("[Pair{User-Agent UA}, Pair{Cookie s=1}]", shadowOf(r).getRequestHeaders().toString());
        assertTrue(shadowOf(r).getDestination().toString().endsWith("/r.pdf"));
        assertEquals("Downloading r.pdf", toast());
        // An ftp address does not start a download and is not added to the list.
        l.onDownloadStart("ftp://h.example/g", "UA", null, null, 5);
        assertEquals("The download could not start", toast());
        assertEquals(1, activity.bookmarkStore.getDownloads().length());
    }

    @Test
    public void downloadsMenuOpensAndRemoves() throws Exception {
        download("http://h.example/a.pdf", null);
        // The row shows the file's own name, not the address's last part.
        long b = download("http://h.example/get?id=7", "attachment; filename=\"b.pdf\"");
        // Marking b done makes its row read "b.pdf\nDone", while a still shows Waiting.
        shadowOf(shadowOf(dm()).getRequest(b)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        key(KeyEvent.KEYCODE_MENU);
        click(activity.homeBar, "Menu");
        click(activity.overlayLayer, "Downloads");
        click(activity.overlayLayer, "b.pdf\nDone");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + dm().getUriForDownloadedFile(b), open.getAction() + " " + open.getData());
        // From here on startActivity throws when no activity can take the intent, so the second
        // open ends in the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity.overlayLayer, "b.pdf");
        assertEquals("The file could not be opened", toast());
        ((ViewGroup) find(activity.overlayLayer, "b.pdf").getParent()).getChildAt(1).performClick();
        // Clicking the row's child 1, its ✕, removed the request from DownloadManager and from the
        // list, and focus moved to the remaining row.
        assertNull(shadowOf(dm()).getRequest(b));
        assertEquals(1, activity.bookmarkStore.getDownloads().length());
        assertTrue(find(activity.overlayLayer, "a.pdf\nWaiting").isFocused());
    }

    @Test
    public void settingsCheckOffersNewerVersion() throws Exception {
        String b = serveVersion(37);
        key(KeyEvent.KEYCODE_MENU);
        click(activity.homeBar, "Settings");
        click(activity.overlayLayer, "Check for updates");
        assertEquals("Checking for updates…", toast());
        // The check runs in the background, so this waits for the media bar that offers the
        // update.
        IptvTest.until(() -> activity.mediaBar != null);
        assertNotNull(find(activity.mediaBar, "Version 1.0.4 is available"));
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // With installs allowed, the bar's button enqueues the APK download, titled with the new
        // version.
        activity.mediaButton.performClick();
        DownloadManager.Request r = shadowOf(dm()).getRequest(0);
        assertEquals(b + "/lb.apk Last Browser 1.0.4", shadowOf(r).getUri() + " " + shadowOf(r).getTitle());
        assertEquals("Downloading the update…", toast());
    }

    @Test
    public void updateDownloadAsksPermissionThenInstalls() throws Exception {
        Runnable task = new ApkUpdateTask(activity, "http://h.example/lb.apk", "1.0.4", 1);
        // Without permission to install packages, the task asks for it and opens the settings
        // screen, enqueuing nothing.
        task.run();
        assertEquals("Allow installs from this app, then try again", toast());
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, shadowOf(dm()).getRequestCount());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        task.run();
        // While the download is pending nothing is started; once it succeeds, the installer intent
        // with the APK type follows.
        idle(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(shadowOf(dm()).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idle(1000);
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        task.run();
        shadowOf(shadowOf(dm()).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        idle(1000);
        assertEquals("The update check failed", toast());
    }

    @Test
    public void downloadsKeepAtMost100Ids() throws Exception {
        StringBuilder ids = new StringBuilder("[1");
        for (int i = 2; i <= 100; i++) ids.append(",").append(i);
        // Stores the ids 1 to 100; the new download, id 0, goes first and the oldest, 100, is
        // dropped, giving [0,1,…,99].
        activity.bookmarkStore.prefs.edit().putString("downloads", ids + "]").commit();
        download("http://h.example/c.pdf", null);
        String kept = activity.bookmarkStore.getDownloads().toString();
        assertTrue(kept, kept.startsWith("[0,1,2,") && kept.endsWith(",98,99]"));
    }

    @Test
    public void updateCheckWaits20HoursAndSkipsEqualVersion() throws Exception {
        serveVersion(36);
        long h = 3600000;
        // 19 hours since the last check is under 20, so this first run asks nothing; the run at 21
        // hours asks once.
        activity.bookmarkStore.prefs.edit().putLong("updCheck", System.currentTimeMillis() - 19 * h).commit();
        new MenuActionTask(activity, 21).run();
        activity.bookmarkStore.prefs.edit().putLong("updCheck", System.currentTimeMillis() - 21 * h).commit();
        new MenuActionTask(activity, 21).run();
        IptvTest.until(() -> asked.size() == 1);
        // The sleep gives the answer time to arrive and idle runs what it posted, so the empty
        // media bar and toast are checked after the equal version 36 was handled.
        Thread.sleep(500);
        idle(10);
        assertNull(activity.mediaBar);
        assertNull(toast());
        // MenuActionRunnable checks whatever the last check time is, and with versionCode 36 it
        // reports the installed version.
        new MenuActionRunnable(activity, 21).run();
        IptvTest.until(() -> asked.size() == 2 && toast().equals("You have the latest version (1.0.3)"));
        // With no files the server has no version JSON, so the check fails.
        files.clear();
        new MenuActionRunnable(activity, 21).run();
        IptvTest.until(() -> "The update check failed".equals(toast()));
    }
}

/*
 * Robolectric tests that work MainActivity through its home bar, overlay menus and keys, and check
 * the loaded URL, tabs, history, bookmarks, saved pages and the WebView client. Helpers reach
 * controls by their label text. bar presses MENU first when the bar is hidden, menu opens the
 * bar's Menu and clicks an overlay entry, and row reaches a list menu row through fixed child
 * positions. popup makes the chrome client open a new window, and waitAdblock waits for the ad
 * blocker's domain list.
 */
package org.solrono.lastbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class BrowserWindowTest extends BrowserTest {
    /**
     * Depth-first search that returns the first TextView whose text contains label, or null, so a
     * missing label shows up as a NullPointerException at the click.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(label)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    void bar(String label) {
        // MENU is pressed only while the bar is hidden, since these tests rely on that key to
        // bring the bar up.
        if (activity.homeBar.getVisibility() != View.VISIBLE) key(KeyEvent.KEYCODE_MENU);
        find(activity.homeBar, label).performClick();
    }

    void menu(String label) {
        bar("Menu");
        find(activity.overlayLayer, label).performClick();
    }

    /** Row i of the open list menu: col 0 opens, col 1 is its ✕. */
    View row(int i, int col) {
        // Relies on the list menu layout: overlay child 0 is the panel, its child 1 holds the list
        // as child 0, and each row is a group with the open view at 0 and ✕ at 1.
        ViewGroup panel = (ViewGroup) activity.overlayLayer.getChildAt(0);
        ViewGroup list = (ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0);
        return ((ViewGroup) list.getChildAt(i)).getChildAt(col);
    }

    String url() {
        return activity.webView.getUrl();
    }

    String titles() {
        JSONArray h = activity.bookmarkStore.getHistory();
        String s = "";
        // Titles are joined with a trailing comma, newest entry first: entries A2 and B give
        // "A2,B,", and an empty history gives "".
        for (int i = 0; i < h.length(); i++) s += h.optJSONObject(i).optString("t") + ",";
        return s;
    }

    void waitAdblock() throws Exception {
        // The domain list loads off the test thread; this waits up to 100 × 100 ms and then
        // returns without failing, leaving the later asserts to catch a list that never came.
        for (int i = 0; i < 100 && activity.adBlocker.domains == null; i++) Thread.sleep(100);
    }

    WebView popup() {
        WebView opener = activity.webView;
        // A Message carrying a WebViewTransport in obj is what onCreateWindow is given; it is not
        // a dialog, and it comes with a user gesture.
        Message m = Message.obtain(new Handler(Looper.getMainLooper()));
        m.obj = opener.new WebViewTransport();
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, m);
        return activity.webView;
    }

    @Test
    public void start() throws Exception {
        assertEquals(MainActivity.HOME, url());
        waitAdblock();
        assertTrue(activity.adBlocker.isAdDomain("ads.taboola.com"));
        SharedPreferences p = activity.bookmarkStore.prefs;
        long checked = p.getLong("updCheck", 0);
        assertTrue(checked > 0);
        p.edit().putString("lang", "tr").putBoolean("startLast", true).putLong("updCheck", checked - 3600000)
                .putString("history", "[{\"u\":\"https://a.test/\"}]").commit();
        close();
        launch();
        // With startLast set, the restart opens the newest history URL instead of HOME, applies
        // the stored language, and leaves a check time from an hour ago as it was.
        assertEquals("https://a.test/", url());
        assertEquals("tr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(checked - 3600000, p.getLong("updCheck", 0));
    }

    @Test
    public void addressBar() {
        bar("Address");
        EditText e = (EditText) activity.overlayLayer.findFocus();
        e.setText("example.com/a");
        e.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.com/a", url());
        assertEquals(View.GONE, activity.overlayLayer.getVisibility());
    }

    @Test
    public void addressOrSearch() {
        String[] cases = {"http://a.test/x", "http://a.test/x",
                "a.test:8080/x", "https://a.test:8080/x", "localhost", "https://localhost",
                "cats and dogs", "https://www.google.com/search?q=cats+and+dogs"};
        for (int i = 0; i < cases.length; i += 2) {
            activity.loadUserInput(cases[i]);
            assertEquals(cases[i + 1], url());
        }
        activity.loadUserInput(" ");
        assertEquals("https://www.google.com/search?q=cats+and+dogs", url());
    }

    @Test
    public void navigation() {
        ShadowWebView s = shadowOf(activity.webView);
        // Two history entries, with b.test current, give Back and Forward somewhere to go.
        s.pushEntryToHistory("https://a.test/");
        s.pushEntryToHistory("https://b.test/");
        bar("Back");
        assertEquals("https://a.test/", url());
        bar("Forward");
        assertEquals("https://b.test/", url());
        bar("Reload");
        menu("Back");
        assertEquals("https://a.test/", url());
        menu("Forward");
        assertEquals("https://b.test/", url());
        assertEquals(View.GONE, activity.overlayLayer.getVisibility());
        menu("Reload");
        assertEquals(2, s.getReloadInvocations());
        menu("Zoom in");
        menu("Zoom out");
        bar("Menu");
        // With the menu open, BACK closes it and does not navigate; the next BACK goes back.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.overlayLayer.getVisibility());
        assertEquals("https://b.test/", url());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("https://a.test/", url());
        bar("New Tab page");
        assertEquals(MainActivity.HOME, url());
        activity.webView.loadUrl("https://c.test/");
        menu("New Tab page");
        assertEquals(MainActivity.HOME, url());
    }

    @Test
    public void tabs() {
        WebView opener = activity.webView, p = popup();
        // The popup is added after the opener as tab 1 and is shown.
        assertSame(activity.tabs.get(1).view, p);
        shadowOf(p).getWebChromeClient().onCloseWindow(p);
        assertEquals(1, activity.tabs.size());
        assertSame(opener, activity.webView);
        menu("New tab");
        menu("New private tab");
        assertEquals(3, activity.tabs.size());
        assertFalse(activity.tabs.get(2).keepHistory);
        assertSame(activity.tabs.get(2).view, activity.webView);
        bar("Tabs");
        row(0, 0).performClick();
        assertSame(opener, activity.webView);
        bar("Tabs");
        // The ✕ of row 1 closes the plain new tab, so the private tab moves to index 1.
        row(1, 1).performClick();
        assertEquals(2, activity.tabs.size());
        assertFalse(activity.tabs.get(1).keepHistory);
    }

    @Test
    public void history() {
        visit("https://a.test/", "A");
        visit("https://b.test/", "B");
        visit("https://a.test/", "A2");
        visit(MainActivity.HOME, "Home");
        // Revisiting a.test replaces its entry with the new title and moves it first; HOME is not
        // recorded.
        assertEquals("A2,B,", titles());
        bar("History");
        row(1, 0).performClick();
        assertEquals("https://b.test/", url());
        bar("History");
        row(0, 1).performClick();
        assertEquals("B,", titles());
        menu("Clear history");
        assertEquals("", titles());
        visit("https://c.test/", "C");
        menu("Settings");
        find(activity.overlayLayer, "Clear history").performClick();
        assertEquals("", titles());
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarks() {
        visit("https://a.test/", "A");
        bar("Bookmark");
        // The bar toggles the bookmark, and the top text shows ★ for a bookmarked page.
        assertTrue(activity.bookmarkStore.isBookmarked("https://a.test/"));
        assertTrue(activity.topText.getText().toString().contains("★"));
        menu("Add or remove bookmark");
        assertFalse(activity.bookmarkStore.isBookmarked("https://a.test/"));
        bar("Bookmark");
        visit("https://b.test/", "B");
        menu("Bookmarks");
        row(0, 0).performClick();
        assertEquals("https://a.test/", url());
        menu("Bookmarks");
        row(0, 1).performClick();
        assertEquals(0, activity.bookmarkStore.getBookmarks().length());
    }

    @Test
    public void savePage() throws Exception {
        visit("https://a.test/", "My page");
        // A long OK opens the page's context panel; its rows close it.
        long t = SystemClock.uptimeMillis();
        // Repeat count 1 on the down event marks the press as long.
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        find(activity.overlayLayer, "Save page").performClick();
        assertEquals(View.GONE, activity.overlayLayer.getVisibility());
        // Answers the page's outerHTML script with a JSON string; the saved file holds the decoded
        // text.
        ScriptShadow.answer("outerHTML", "\"<html>hi</html>\"");
        File f = new File(activity.getExternalFilesDir("pages"), "My page.html");
        assertEquals("<html>hi</html>", new String(Files.readAllBytes(f.toPath())));
        assertEquals("Page saved: " + f.getPath(), ShadowToast.getTextOfLatestToast());
        // A page that answers nothing leaves the earlier copy as it was.
        menu("Save page");
        ScriptShadow.answer("outerHTML", "null");
        assertEquals("<html>hi</html>", new String(Files.readAllBytes(f.toPath())));
        assertEquals("The page could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageClient() throws Exception {
        WebView v = activity.webView;
        WebViewClient c = shadowOf(v).getWebViewClient();
        // A non-web scheme is handed to another activity with the URL as data, while https stays
        // in the WebView.
        assertTrue(c.shouldOverrideUrlLoading(v, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(c.shouldOverrideUrlLoading(v, "https://a.test/"));
        waitAdblock();
        WebView p = popup();
        shadowOf(p).getWebViewClient().onPageStarted(p, "https://x.doubleclick.net/", null);
        // The popup that started on an ad domain is closed by a posted task, so the looper is
        // advanced to let it run.
        idle(10);
        assertEquals(1, activity.tabs.size());
        assertEquals("Ad pop-up blocked", ShadowToast.getTextOfLatestToast());
        bar("Menu");
        idle(100);
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.overlayLayer.getChildAt(0)).getChildAt(1);
        // Focusing row 20 must scroll the menu's container, so the menu needs at least 21 rows;
        // idling lets the scroll happen.
        row(20, 0).requestFocus();
        idle(100);
        assertTrue(scroll.getScrollY() > 0);
    }
}

/*
 * Tests the settings list and the home-bar toggles that share its prefs. Each test reaches a row
 * through the home bar and clicks it. It then checks the row's new label, which keeps focus, and
 * the effect on every tab, the WebView client, cookies or evaluated scripts. Several settings are
 * rows that step through a fixed cycle of values on each click. Clicking and focus lookup come
 * from NewTabPageTest's helpers.
 */
package org.solrono.lastbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import actions.PendingLoad;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class SettingsTest extends BrowserTest {
    void click(String s) {
        NewTabPageTest.click(activity, s);
    }

    String focus() {
        return NewTabPageTest.focus(activity).getText().toString();
    }

    void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** Opens the settings from the home bar and clicks the row starting with s. */
    void row(String s) {
        // Closes any overlay first, so the menu key always opens the home bar fresh.
        if (activity.overlayLayer.isShown()) back();
        key(KeyEvent.KEYCODE_MENU);
        click("Settings");
        click(s);
    }

    static String texts(View v) {
        String s = v instanceof TextView && v.isClickable() ? ((TextView) v).getText() + "|" : "";
        // Walks the tree depth first, joining the text of clickable TextViews with "|", so the
        // assertion reads the rows in screen order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    int count(String part) {
        int n = 0;
        // Counts every evaluation, not only the newest, so one page load that runs a script twice
        // would show up.
        for (Object[] s : ScriptShadow.scripts) if (((String) s[0]).contains(part)) n++;
        return n;
    }

    @Test
    public void rows() {
        key(KeyEvent.KEYCODE_MENU);
        click("Menu");
        click("Settings");
        assertEquals("✕|Pointer:  On, snapping to links|Search engine:  Google|Desktop mode:  Off|Ad blocking:  On|"
                + "Ask before playing videos:  On|Private mode:  Off|Clear cache|Clear history|Clear cookies and site data|"
                + "Reject cookie banners:  On|Text size:  115%|Start with the last page:  Off|Language:  Automatic|"
                + "Reset tiles|Saved passwords|Check for updates:  1.0.3|", texts(activity.overlayLayer));
        assertEquals("Pointer:  On, snapping to links", focus());
    }

    @Test
    public void desktop() {
        activity.addNewTab(false);
        row("Desktop mode:  Off");
        assertEquals("Desktop mode:  On", focus());
        // The desktop user agent reaches every tab, including one added before the switch.
        for (PendingLoad t : activity.tabs) assertEquals(MainActivity.DESKTOP_UA, t.view.getSettings().getUserAgentString());
        back();
        key(KeyEvent.KEYCODE_MENU);
        click("Desktop: On");
        for (PendingLoad t : activity.tabs) assertNotEquals(MainActivity.DESKTOP_UA, t.view.getSettings().getUserAgentString());
        // Switching back from the home bar restores the user agent and reloads the current page
        // once.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    WebResourceResponse blocked(String host) {
        Object r = Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class[]{WebResourceRequest.class},
                (p, m, a) -> Uri.parse("https://" + host + "/a.js"));
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, (WebResourceRequest) r);
    }

    @Test
    public void adblock() throws Exception {
        // The block list loads off the main thread; waits up to about ten seconds for it.
        for (int i = 0; activity.adBlocker.domains == null && i < 100; i++) Thread.sleep(100);
        // A subdomain of a listed domain gets an empty response, read as -1 at once.
        assertEquals(-1, blocked("a.b.doubleclick.net").getData().read());
        assertNotNull(blocked("cdn.taboola.com"));
        // Matching is by whole labels at the end of the host: a listed name in the middle of a
        // host, or glued to another word, is not blocked.
        assertNull(blocked("doubleclick.net.example.com"));
        assertNull(blocked("notdoubleclick.net"));
        row("Ad blocking:  On");
        assertEquals("Ad blocking:  Off", focus());
        // With blocking off, a listed domain passes through.
        assertNull(blocked("doubleclick.net"));
        back();
        key(KeyEvent.KEYCODE_MENU);
        click("Ad block: Off");
        // The home-bar toggle turns blocking back on and reloads the page once.
        assertNotNull(blocked("doubleclick.net"));
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void cookieBanners() {
        visit("https://a.org/", "A");
        idle(1600);
        // The banner script runs once for a page, after a delay of at most 1.6 s.
        assertEquals(1, count("onetrust"));
        row("Reject cookie banners:  On");
        assertEquals("Reject cookie banners:  Off", focus());
        back();
        visit("https://b.org/", "B");
        idle(1600);
        // With the setting off, the next page adds no run, so the count stays at 1.
        assertEquals(1, count("onetrust"));
    }

    @Test
    public void privateMode() {
        row("Private mode:  Off");
        assertTrue(activity.incognito);
        back();
        key(KeyEvent.KEYCODE_MENU);
        click("Menu");
        click("New tab");
        // A tab opened while private does not keep history, so its visit leaves the history empty.
        assertFalse(activity.tabs.get(1).keepHistory);
        visit("https://p.org/", "P");
        assertEquals(0, activity.bookmarkStore.getHistory().length());
        CookieManager c = CookieManager.getInstance();
        c.setCookie("https://p.org/", "k=v");
        row("Private mode:  On");
        assertFalse(activity.incognito);
        // Leaving private mode clears the cookies set during it; String.valueOf copes with a null
        // cookie.
        assertFalse(String.valueOf(c.getCookie("https://p.org/")).contains("k=v"));
    }

    @Test
    public void clearing() {
        CookieManager c = CookieManager.getInstance();
        c.setCookie("https://c.org/", "k=v");
        row("Clear cache");
        assertEquals("Cache cleared", getTextOfLatestToast());
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertEquals("Clear cache", focus());
        click("Clear cookies");
        click("Cancel");
        // Cancel in the confirmation keeps cookies; Clear removes them and the form data too.
        assertNotNull(c.getCookie("https://c.org/"));
        click("Clear cookies");
        click("Clear");
        assertNull(c.getCookie("https://c.org/"));
        assertTrue(shadowOf(activity.webView).wasClearFormDataCalled());
        assertEquals("Cookies and site data cleared", getTextOfLatestToast());
        // Focus returns to the row that was clicked.
        assertEquals("Clear cookies and site data", focus());
    }

    @Test
    public void textSize() {
        row("Text size:  115%");
        activity.addNewTab(false);
        // The new text size applies to every tab, including one opened after the change.
        for (PendingLoad t : activity.tabs) assertEquals(130, t.view.getSettings().getTextZoom());
        row("Text size:  130%");
        click("Text size");
        click("Text size");
        // From 130%, three clicks bring the size back to 100%.
        assertEquals("Text size:  100%", focus());
    }

    @Test
    public void pointer() {
        row("Pointer");
        assertEquals("Pointer:  On", focus());
        row("Pointer");
        back();
        // The pointer setting steps from snapping, to plain on, to off; when it is off, the
        // pointer is gone after leaving settings.
        assertEquals(View.GONE, activity.cursorView.getVisibility());
        row("Pointer:  Off");
        assertEquals("Pointer:  On, snapping to links", focus());
    }

    @Test
    public void searchEngine() {
        row("Search engine:  Google");
        // One click steps from Google to Bing, and the address bar then searches Bing.
        assertEquals("Search engine:  Bing", focus());
        back();
        key(KeyEvent.KEYCODE_MENU);
        click("Address");
        ((EditText) NewTabPageTest.focus(activity)).setText("cats dogs");
        click("Go");
        assertEquals("https://www.bing.com/search?q=cats+dogs", activity.webView.getUrl());
        row("Search engine");
        // One more row click and three clicks return the engine to Google.
        for (int i = 0; i < 3; i++) click("Search engine");
        assertEquals("Search engine:  Google", focus());
    }

    @Test
    public void askVideo() {
        visit("https://v.org/", "V");
        activity.addMediaEntry("https://v.org/a.m3u8", "", "video");
        // The prompt's modal check runs for the first video; once asking is off, a second video
        // adds no run.
        assertEquals(1, count("aria-modal"));
        row("Ask before playing videos:  On");
        assertEquals("Ask before playing videos:  Off", focus());
        back();
        visit("https://w.org/", "W");
        activity.addMediaEntry("https://w.org/a.m3u8", "", "video");
        assertEquals(1, count("aria-modal"));
    }

    @Test
    public void startLast() {
        visit("https://last.org/", "Last");
        row("Start with the last page:  Off");
        assertEquals("Start with the last page:  On", focus());
        // Recreating the activity reopens the last page visited.
        activity = controller.recreate().get();
        assertEquals("https://last.org/", activity.webView.getUrl());
    }

    @Test
    public void language() {
        row("Language:  Automatic");
        // The language list marks the current choice with a check.
        assertNotNull(NewTabPageTest.find(activity.overlayLayer, "✓  Automatic"));
        click("Deutsch");
        // Picking a language recreates the activity, so it is fetched again from the controller.
        activity = controller.get();
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The home bar and the settings now read in German.
        key(KeyEvent.KEYCODE_MENU);
        click("Einstellungen");
        click("Sprache:  Deutsch");
        assertNotNull(NewTabPageTest.find(activity.overlayLayer, "✓  Deutsch"));
        click("Automatisch");
        activity = controller.get();
        // Picking Automatic keeps the lang key, but empty, rather than removing it.
        assertEquals("", activity.bookmarkStore.prefs.getString("lang", null));
    }

    @Test
    @Config(qualifiers = "w480dp")
    public void arabicReadsRightToLeft() {
        // The language is set before a fresh launch so the right-to-left layout applies from the
        // start.
        activity.bookmarkStore.prefs.edit().putString("lang", "ar").commit();
        close();
        launch();
        key(KeyEvent.KEYCODE_MENU);
        idle(100);
        // The bar opens on its first button, in view at the right end.
        TextView first = NewTabPageTest.focus(activity);
        assertEquals("رجوع", first.getText().toString());
        int[] at = new int[2];
        first.getLocationInWindow(at);
        // The first button's right edge sits within 20 px of the bar's right edge.
        assertEquals(activity.homeBar.getWidth(), at[0] + first.getWidth(), 20);
    }

    @Test
    public void darkAndReader() {
        visit("https://d.org/", "D");
        key(KeyEvent.KEYCODE_MENU);
        click("Dark: Off");
        // Dark mode runs its page script with true, and the top text gets the ◐ mark.
        assertTrue(ScriptShadow.script("__lbdark").endsWith("true)"));
        assertTrue(activity.topText.getText().toString().endsWith("◐"));
        visit("https://e.org/", "E");
        // The next page gets the dark script again, making two runs.
        assertEquals(2, count("__lbdark"));
        click("Menu");
        click("Reader mode");
        ScriptShadow.answer("__lbread", "\"none\"");
        // The reader script answers "none" with a toast and "on" by switching activation on.
        assertEquals("Nothing to read on this page", getTextOfLatestToast());
        ScriptShadow.answer("__lbread", "\"on\"");
        assertTrue(activity.activationOn);
    }
}

/*
 * Tests the on-screen pointer that arrow keys move over the page, and the video handling tied to
 * it. Each test starts on a 320 by 470 page with a touch listener that logs what the pointer
 * clicks. The page's side is played by answering scripts through ScriptShadow. Which keys the
 * browser keeps depends on the page's "activeElement" answer and on the "cursor" and "snap" prefs,
 * written straight to the bookmark store's prefs. Detected media comes in as a JSON report, and
 * the player is opened either from the pointer or from a menu action.
 */
package org.solrono.lastbrowser;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import actions.MenuActionTask;
import actions.ResultHandler;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import callbacks.HttpResponse;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PointerTest extends BrowserTest {
    /**
     * Collects touch events as "action@x,y" and, in the video test, key codes and "hidden", so one
     * list shows what reached the page and in what order.
     */
    final ArrayList<Object> got = new ArrayList<>();

    @Before
    public void page() {
        View v = activity.webView;
        // Robolectric's WebView does not lay out (the host's part).
        ReflectionHelpers.setField(v, "mRight", 320);
        ReflectionHelpers.setField(v, "mBottom", 470);
        v.setOnTouchListener((x, e) -> got.add(e.getAction() + "@" + e.getX() + "," + e.getY()));
        visit("https://site.test/", "Site");
    }

    /**
     * Answering "activeElement" with false tells the app no page field has focus, so the key moves
     * the pointer instead of going to the page.
     */
    void arrow(int code) {
        key(code);
        ScriptShadow.answer("activeElement", "false");
    }

    void pref(String k, boolean on) {
        activity.bookmarkStore.prefs.edit().putBoolean(k, on).commit();
    }

    @Test
    public void pointer() {
        arrow(KEYCODE_DPAD_DOWN);
        // With snapping on, the key asks the page for the best target, passing the current spot as
        // fractions (0.5,0.5) and the direction (0,1), which is down.
        assertTrue(ScriptShadow.script("best").endsWith("(0.5,0.5,0,1)"));
        // The page answers with fractions of the view: 0.25 × 320 = 80 and 0.75 × 470 = 352.5, the
        // spot checked below.
        ScriptShadow.answer("best", "[0.25,0.75]");
        idle(4900);
        assertEquals(80, activity.cursorX, 0);
        assertEquals(352.5, activity.cursorY, 0);
        assertTrue(activity.cursorView.pressed);
        assertEquals(1, activity.cursorView.getAlpha(), 0);
        key(KEYCODE_DPAD_CENTER);
        // The center key sends a touch down (action 0) and then a touch up (action 1) at the
        // pointer's own coordinates.
        assertEquals("[0@80.0,352.5, 1@80.0,352.5]", got.toString());
        idle(600);
        // Left idle, the pointer fades out fully.
        assertEquals(0, activity.cursorView.getAlpha(), 0);
        new MenuActionTask(activity, 22).run();
        // The menu action run here puts the pointer back at 160, the middle of the 320-wide view,
        // and shows it again.
        assertEquals(160, activity.cursorX, 0);
        assertEquals(1, activity.cursorView.getAlpha(), 0);
    }

    @Test
    public void stepsStayInsideAndScroll() {
        pref("snap", false);
        arrow(KEYCODE_DPAD_RIGHT);
        assertEquals(196, activity.cursorX, 0);
        // The pressed look follows the page's answer on whether something clickable lies under the
        // pointer.
        ScriptShadow.answer("elementFromPoint(fx", "true");
        assertTrue(activity.cursorView.pressed);
        // Steps past the bottom edge leave the pointer clamped at 470, and the rest of the
        // movement scrolls the page down by 156.
        for (int i = 0; i < 7; i++) arrow(KEYCODE_DPAD_DOWN);
        assertEquals(470, activity.cursorY, 0);
        assertEquals(156, activity.webView.getScrollY());
        // The same holds on the left: the pointer stops at 0 and the page scrolls horizontally to
        // -156.
        for (int i = 0; i < 6; i++) arrow(KEYCODE_DPAD_LEFT);
        assertEquals(0, activity.cursorX, 0);
        assertEquals(-156, activity.webView.getScrollX());
    }

    @Test
    public void snapWithoutTargetScrolls() {
        activity.hideCursorAction.run();
        idle(500);
        arrow(KEYCODE_DPAD_UP);
        // A null answer means no target in that direction, so the page scrolls up instead and the
        // pointer stays at 235, half of 470.
        ScriptShadow.answer("best", "null");
        assertEquals(-156, activity.webView.getScrollY());
        assertEquals(235, activity.cursorY, 0);
        // The faded pointer shows again where it stands.
        assertEquals(1, activity.cursorView.getAlpha(), 0);
    }

    /** Whether the browser kept the key (false: it went on to the focused page). */
    boolean kept(int code) {
        return activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
    }

    @Test
    public void keysGoToPageWhenFocusedOrOff() {
        key(KEYCODE_DPAD_DOWN);
        // When the page reports a focused field, the pointer hides and arrow keys pass through to
        // the page until BACK brings the pointer back.
        ScriptShadow.answer("activeElement", "true");
        assertEquals(View.GONE, activity.cursorView.getVisibility());
        assertFalse(kept(KEYCODE_DPAD_DOWN));
        key(KEYCODE_BACK);
        assertEquals(View.VISIBLE, activity.cursorView.getVisibility());
        assertTrue(kept(KEYCODE_DPAD_DOWN));
        pref("cursor", false);
        // With the pointer pref off, keys are not kept and no script is evaluated at all, so the
        // count of scripts stays the same.
        int n = ScriptShadow.scripts.size();
        assertFalse(kept(KEYCODE_DPAD_UP));
        assertEquals(n, ScriptShadow.scripts.size());
    }

    TextView row(String label) {
        ArrayList<View> out = new ArrayList<>();
        activity.overlayLayer.findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view in the overlay with that text; it throws if none is shown.
        return (TextView) out.get(0);
    }

    @Test
    public void fullscreenVideo() {
        View video = new View(activity);
        // Logs only key downs, so each key that reaches the video appears once in got.
        video.setOnKeyListener((x, c, e) -> e.getAction() == ACTION_DOWN && got.add(c));
        shadowOf(activity.webView).getWebChromeClient().onShowCustomView(video, () -> got.add("hidden"));
        idle(10);
        assertTrue(video.isFocused());
        key(KEYCODE_DPAD_DOWN);
        key(KEYCODE_MEDIA_PLAY_PAUSE);
        // Keys whose page script answers false are passed on to the video's own listener, while
        // the forward answer of true keeps its key. BACK ends the custom view, so its callback
        // adds "hidden" last and the view is detached.
        ScriptShadow.answer("('toggle')", "false");
        key(KEYCODE_MENU);
        row(activity.getString(R.string.fs_forward)).performClick();
        ScriptShadow.answer("('fwd')", "true");
        key(KEYCODE_DPAD_LEFT);
        ScriptShadow.answer("('rew')", "false");
        key(KEYCODE_BACK);
        assertEquals("[20, 62, 21, hidden]", got.toString());
        assertNull(video.getParent());
        assertNull(activity.fullscreenView);
    }

    void report() {
        // Feeds the handler a media report with url "u", referer "r" and kind "k", as the page
        // script would post it.
        new ResultHandler(activity).onResponse(new HttpResponse(
                "{\"u\":\"https://cdn.test/v.m3u8\",\"r\":\"https://site.test/\",\"k\":\"video\"}"), null, false);
    }

    @Test
    public void detectedMedia() {
        CookieManager.getInstance().setCookie("https://site.test/", "sid=7");
        report();
        // Answering "aria-modal" with false lets the media button appear after a short idle; the
        // pointer is then placed just inside the button.
        ScriptShadow.answer("aria-modal", "false");
        idle(100);
        int[] at = new int[2];
        activity.mediaButton.getLocationInWindow(at);
        activity.cursorX = at[0] + 1;
        activity.cursorY = at[1] + 1;
        key(KEYCODE_DPAD_CENTER);
        // The player is started with the stream's url and referer, the site's cookie, the
        // WebView's user agent and the page title.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://cdn.test/v.m3u8", i.getStringExtra("url"));
        assertEquals("https://site.test/", i.getStringExtra("referer"));
        assertEquals("sid=7", i.getStringExtra("cookie"));
        assertEquals(activity.webView.getSettings().getUserAgentString(), i.getStringExtra("ua"));
        assertEquals("Site", i.getStringExtra("title"));
    }

    @Test
    public void noPromptWhenAskVideoOff() {
        pref("askVideo", false);
        report();
        // With askVideo off, no modal check runs and no media bar is made, but the menu action
        // still opens the reported stream.
        assertThrows(AssertionError.class, () -> ScriptShadow.script("aria-modal"));
        assertNull(activity.mediaBar);
        new MenuActionTask(activity, 9).run();
        assertEquals("https://cdn.test/v.m3u8", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}

/*
 * Drives the new-tab page through the activity. Tiles live in bookmarkStore and reach the page
 * through a script containing "render(". A long press of OK asks the page which tile is under the
 * pointer, and ScriptShadow supplies the answer. Menu rows and buttons are found by their shown,
 * clickable text, and prompts are answered through the focused input bar. The default tiles begin
 * with Google, YouTube and Netflix, twelve in all.
 */
package org.solrono.lastbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import actions.DeferredActionRunnable;
import actions.TileEditConsumer;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

public class NewTabPageTest extends BrowserTest {
    static final String HOME = MainActivity.HOME;

    /** The shown clickable text (menu row, bar button) that starts with s. */
    static TextView find(View v, String s) {
        // Searches depth first in child order, so the first match wins; isShown also requires
        // every ancestor to be visible.
        if (v instanceof TextView && v.isShown() && v.isClickable() && ((TextView) v).getText().toString().startsWith(s)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    static void click(Activity a, String s) {
        // When nothing matches, find returns null and this line throws, failing the test.
        find(a.getWindow().getDecorView(), s).performClick();
        idle(300);
    }

    static TextView focus(Activity a) {
        return (TextView) a.getWindow().getDecorView().findFocus();
    }

    /** Types into the focused input bar and presses OK. */
    static void type(Activity a, String s) {
        ((EditText) focus(a)).setText(s);
        // The OK button is found by its text prefix, like any other row.
        click(a, "OK");
    }

    /** Long press of OK; the page answers which tile is under the pointer. */
    void menu(String answer) {
        visit(HOME, "");
        long t = SystemClock.uptimeMillis();
        // Action 0 is ACTION_DOWN, and a repeat count of 1 marks the key as held; action 1 is
        // ACTION_UP.
        activity.dispatchKeyEvent(new KeyEvent(t, t, 0, KeyEvent.KEYCODE_DPAD_CENTER, 1));
        activity.dispatchKeyEvent(new KeyEvent(t, t, 1, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        // The answer is a JSON string: the index and title joined by '|', or empty when no tile is
        // under the pointer.
        ScriptShadow.answer("closest('[data-i]')", answer);
    }

    String tile(int i) {
        // An index past the end gives null here, and the next line throws.
        JSONObject t = activity.bookmarkStore.getTiles().optJSONObject(i);
        return t.optString("t") + " " + t.optString("u");
    }

    @Test
    public void show() {
        activity.bookmarkStore.addTile("Ex", "https://ex.org/");
        visit(HOME, "New Tab");
        assertTrue(activity.onHomePage);
        String s = ScriptShadow.script("render(");
        assertTrue(s.contains("www.youtube.com") && s.contains("ex.org"));
        WebView v = activity.webView;
        // Returning false lets the WebView load ordinary web addresses itself.
        assertFalse(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "https://ex.org/"));
        visit("https://ex.org/", "Ex");
        assertFalse(activity.onHomePage);
    }

    @Test
    public void contextMenu() {
        menu("\"2|Netflix\"");
        assertTrue(find(activity.overlayLayer, "Edit").isFocused());
        assertNotNull(find(activity.overlayLayer, "Move"));
        assertNotNull(find(activity.overlayLayer, "Remove"));
        menu("\"\"");
        assertNull(find(activity.overlayLayer, "Edit"));
        click(activity, "Add a tile");
        type(activity, "www.example.org");
        assertEquals("Tile added", getTextOfLatestToast());
        assertEquals("Example.org https://www.example.org", tile(12));
        assertTrue(ScriptShadow.script("render(").contains("www.example.org"));
    }

    @Test
    public void edit() {
        menu("\"2|Netflix\"");
        click(activity, "Edit");
        // Editing asks twice: first for the title, then for the address.
        type(activity, "My");
        type(activity, "my.example");
        assertEquals("My https://my.example", tile(2));
        assertTrue(ScriptShadow.script("render(").contains("my.example"));
    }

    @Test
    public void editRules() {
        String before = activity.bookmarkStore.getTiles().toString();
        // Index 12 is past the twelve default tiles, so no menu opens, and the consumer below
        // changes nothing.
        new DeferredActionRunnable(12, 2, activity).run();
        assertNotEquals(View.VISIBLE, activity.overlayLayer.getVisibility());
        new TileEditConsumer(12, "X", new JSONObject(), activity).accept("x.org");
        menu("\"0|Google\"");
        click(activity, "Edit");
        // A blank title and an empty address must both leave the tiles as they were.
        type(activity, " ");
        type(activity, "");
        assertEquals(before, activity.bookmarkStore.getTiles().toString());
    }

    @Test
    public void moveRemoveReset() {
        menu("\"0|Google\"");
        click(activity, "Move");
        assertTrue(activity.moving);
        ScriptShadow.script("startMove(0)");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The page answers with the new order of old indices; [1,0,...] swaps the first two, which
        // puts Google at index 1.
        ScriptShadow.answer("endMove()", "[1,0,2,3,4,5,6,7,8,9,10,11]");
        assertFalse(activity.moving);
        assertEquals("Google https://www.google.com/", tile(1));
        // YouTube is now at index 0, so removing it brings Google back there.
        menu("\"0|YouTube\"");
        click(activity, "Remove");
        assertEquals("Google https://www.google.com/", tile(0));
        key(KeyEvent.KEYCODE_MENU);
        click(activity, "Settings");
        click(activity, "Reset tiles");
        assertEquals("Tiles reset", getTextOfLatestToast());
        assertEquals("YouTube https://www.youtube.com/", tile(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconAndThumbnail() {
        WebView v = activity.webView;
        // Robolectric's WebView has no size of its own.
        ReflectionHelpers.setField(v, "mRight", 384);
        ReflectionHelpers.setField(v, "mBottom", 216);
        String yt = "https://www.youtube.com/";
        visit(yt, "YouTube");
        ScriptShadow.answer("favicon", "\"https://www.youtube.com/i.png\"");
        // Waits past the delay before the thumbnail is taken.
        idle(2500);
        File f = new File(activity.getCacheDir(), "thumbs/www.youtube.com.jpg");
        // The first capture has nothing drawn and leaves no file; after a two-colour background is
        // set, the next visit writes one.
        assertFalse(f.exists());
        v.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xffff0000, 0xff0000ff}));
        visit(yt, "YouTube");
        idle(2500);
        assertTrue(f.exists());
        visit(HOME, "");
        String s = ScriptShadow.script("render(");
        assertTrue(s.contains("i.png") && s.contains("www.youtube.com.jpg"));
    }
}

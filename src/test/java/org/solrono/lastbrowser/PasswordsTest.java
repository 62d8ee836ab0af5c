/*
 * Tests saving and filling logins. The page reports a captured login through __lbcred and a
 * fillable form through __lbFill=, and ScriptShadow supplies those answers. An offer appears as
 * activity.mediaBar and is accepted with DPAD_CENTER. Entries sit in passwordStore.prefs under the
 * site origin, as encrypted JSON with fields u and p.
 */
package org.solrono.lastbrowser;

import static org.junit.Assert.*;

import actions.MenuActionTask;
import actions.PrefsStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordsTest extends BrowserTest {
    static final String SITE = "https://login.test";

    void store(String site, String plain) throws Exception {
        // Writes the encrypted entry directly, skipping the offer, so a test starts with a known
        // login.
        activity.passwordStore.prefs.edit().putString(site, PrefsStore.encrypt(plain)).commit();
    }

    View row(String label) {
        ArrayList<View> out = new ArrayList<>();
        // Matches by case-insensitive containment and takes the first view found.
        activity.overlayLayer.findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }

    @Test
    public void saveAfterLogin() {
        visit(SITE + "/signin", "Sign in");
        // A sign-in page reporting null raises no offer.
        ScriptShadow.answer("__lbcred", "null");
        assertNull(activity.mediaBar);
        visit(SITE + "/home", "Home");
        // The login is quoted because the page answers with a JSON string whose contents are
        // themselves JSON.
        String sent = JSONObject.quote("{\"u\":\"bob\",\"p\":\"s3cret\"}");
        ScriptShadow.answer("__lbcred", sent);
        idle(10);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(activity.getString(R.string.pwd_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.passwordStore.prefs.getString(SITE, "").contains("s3cret"));
        assertArrayEquals(new String[]{"bob", "s3cret"}, activity.passwordStore.loadCredentials(SITE));
        visit(SITE + "/home", "Home");
        ScriptShadow.answer("__lbcred", sent);
        // A login that is already saved, or one with an empty password, brings no offer.
        ScriptShadow.answer("__lbcred", JSONObject.quote("{\"u\":\"bob\",\"p\":\"\"}"));
        assertNull(activity.mediaBar);
    }

    @Test
    public void fillSaved() throws Exception {
        // The password s"3 contains a quote, which must arrive escaped in the fill call.
        store(SITE, "{\"u\":\"bob\",\"p\":\"s\\\"3\"}");
        visit(SITE + "/signin", "Sign in");
        ScriptShadow.answer("__lbFill=", "true");
        idle(10);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ScriptShadow.script("__lbFill(").endsWith("__lbFill(\"bob\",\"s\\\"3\")"));
    }

    @Test
    public void wrongOrMissingGiveNothing() throws Exception {
        store(SITE, "{\"u\":\"bob\",\"p\":\"s3\"}");
        // Encrypted but not JSON; the raw "x:y" below was never encrypted. Neither site, nor a
        // site with no entry, may raise an offer.
        store("https://plain.test", "not json");
        activity.passwordStore.prefs.edit().putString("https://bad.test", "x:y").commit();
        for (String url : new String[]{"https://bad.test/", "https://plain.test/", "https://other.test/"}) {
            visit(url, "x");
            ScriptShadow.answer("__lbFill=", "true");
            assertNull(url, activity.mediaBar);
        }
        visit(SITE + "/", "x");
        // A page that reports no fillable form gets no offer, even with a saved login.
        ScriptShadow.answer("__lbFill=", "false");
        assertNull(activity.mediaBar);
    }

    @Test
    public void listAndDelete() throws Exception {
        store("https://a.test", "{\"u\":\"a\",\"p\":\"1\"}");
        store("https://b.test", "{\"u\":\"b\",\"p\":\"2\"}");
        new MenuActionTask(activity, 8).run();
        row(activity.getString(R.string.s_passwords)).performClick();
        ViewGroup a = (ViewGroup) row("https://a.test").getParent();
        // The second child of a row is its delete button; after the delete, focus moves to the
        // next row.
        a.getChildAt(1).performClick();
        assertFalse(activity.passwordStore.prefs.contains("https://a.test"));
        View b = row("https://b.test");
        assertTrue(b.isFocused());
        b.performClick();
        assertEquals("https://b.test", activity.webView.getUrl());
    }
}

/*
 * Types text into the page by trying three ways in turn, stopping at the first that works. The
 * script's reply "true" means the page already inserted it. Otherwise the text is committed
 * through a fresh input connection on the web view. Failing that, it is sent as key events built
 * from the virtual keyboard's character map. Enter is then pressed when submit is set.
 */
package actions;

import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;

import org.solrono.lastbrowser.MainActivity;

// Injects text into the focused field and optionally presses Enter.
public final class InputInjector implements ValueCallback {

    public final MainActivity activity;
    public final String text;
    public final boolean submit;

    public InputInjector(MainActivity activity, String text, boolean submit) {
        this.activity = activity;
        this.text = text;
        this.submit = submit;
    }

    @Override
    public final void onReceiveValue(Object result) {

        MainActivity a = activity;
        boolean typed = "true".equals(result);
        if (!typed) {
            try {
                InputConnection ic = a.webView.onCreateInputConnection(new EditorInfo());
                // commitText returns false when the connection does not take the text, which falls
                // through to key events.
                typed = ic != null && ic.commitText(text, 1);
            }
            catch (Exception ignored) {}
        }
        if (!typed) {
            KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
            // getEvents returns null when some character cannot be produced by this map, and then
            // no key is sent.
            KeyEvent[] events = kcm.getEvents(text.toCharArray());
            if (events != null) {
                for (KeyEvent e : events) {
                    a.webView.dispatchKeyEvent(e);
                }
            }
        }
        // Enter is sent even when all three ways failed to type.
        if (submit) {
            long t = SystemClock.uptimeMillis();
            a.webView.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
            // The key-up carries an event time 20 ms after the key-down.
            a.webView.dispatchKeyEvent(new KeyEvent(t, t + 20, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        }
    }
}

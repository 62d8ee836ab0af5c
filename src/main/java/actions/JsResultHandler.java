/*
 * Handles the reply of an injected script in one of two ways, picked by mode. In mode 0,
 * linkOverlay is a View and currentLink a media command. If the page did not handle the command
 * (reply not "true"), a matching key press goes to that view. In any other mode, linkOverlay is a
 * PageClient and currentLink the key under which an icon URL from the page is saved in the stored
 * icons map.
 */
package actions;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.solrono.lastbrowser.MainActivity;

// Handles script results: media key fallback (mode 0) or a page icon to store (other modes).
public final class JsResultHandler implements ValueCallback {

    public final int mode;
    public final Object linkOverlay;
    public final String currentLink;
    public JsResultHandler(Object linkPayload, String link, int type) {
        this.mode = type;
        this.linkOverlay = linkPayload;
        this.currentLink = link;
    }


    @Override
    public final void onReceiveValue(Object result) {

        String r = (String) result;
        switch (mode) {
            case 0:
                if (!"true".equals(r)) {
                    View v = (View) linkOverlay;
                    if (v != null) {
                        // "fwd" maps to D-pad right, "rew" to D-pad left, and anything else to
                        // space.
                        int key = currentLink.equals("fwd") ? KeyEvent.KEYCODE_DPAD_RIGHT : currentLink.equals("rew") ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_SPACE;
                        long t = SystemClock.uptimeMillis();
                        v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, key, 0));
                        v.dispatchKeyEvent(new KeyEvent(t, t + 20, KeyEvent.ACTION_UP, key, 0));
                    }
                }
                break;
            default:
                PageClient page = (PageClient) linkOverlay;

                // Persist an icon URL reported by the page under the given key.
                try {
                Object data = new JSONTokener(r).nextValue();
                // The "http" prefix test also accepts "https" URLs.
                if (data instanceof String && ((String) data).startsWith("http")) {
                    PrefsStore store = page.activity.bookmarkStore;
                    String icon = (String) data;
                    if (currentLink != null && icon != null && !icon.isEmpty()) {
                        JSONObject icons = store.getIcons();
                        // Storage is written only when the URL differs from the one already kept
                        // under this key.
                        if (!icon.equals(icons.optString(currentLink))) {
                            try {
                                icons.put(currentLink, icon);
                            }
                            catch (Exception ignored) {}
                            // The whole icons object is saved back as one JSON string under
                            // "icons".
                            store.prefs.edit().putString("icons", icons.toString()).apply();
                        }
                    }
                }
                }
                catch (Exception ignored) {}
                break;
        }
    }
}

package actions;

import android.webkit.ValueCallback;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

// Callback for evaluateJavascript results, dispatched by mode.
public final class JsResultCallback implements ValueCallback {

    private final int mode;
    private final MainActivity activity;

    public JsResultCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // evaluateJavascript results are JSON-encoded. Strings arrive quoted ("\"on\""), while
        // booleans arrive bare (true).
        final String v = (String) value;
        switch (mode) {
            case 0: {
        // Any result other than bare true, including "null", shows the media prompt for 9000 ms.
        if (!"true".equals(v)) {
            activity.showMediaPrompt(
                    activity.getString(R.string.media_prompt_short),
                    activity.getString(R.string.found_media),
                    new MenuActionTask(activity, 6), 9000, false);
        }
                return;
            }
            case 1: {
        // The value is a JSON-encoded string (such as "3|Name"): it is decoded, then split at |.
        int idx = -1; String nm = null;
        try {
            // "\"3|Name\"" decodes to 3|Name, giving idx 3 and nm "Name". A missing or leading
            // bar, or a non-numeric prefix, leaves idx -1 and nm null.
            Object vv = new org.json.JSONTokener(v).nextValue();
            String sv = vv instanceof String ? (String) vv : "";
            int bar = sv.indexOf('|');
            if (bar > 0) {
                idx = Integer.parseInt(sv.substring(0, bar));
                nm = sv.substring(bar + 1);
            }
        } catch (Exception ignored) {}
        activity.showContextPanel(idx, nm);
                return;
            }
            case 2: {
                activity.cursorView.setPressedVisual("true".equals(v));
                return;
            }
            default: {
                // With nothing to activate ("none"), the user is told so.
                if ("\"none\"".equals(v)) {
                    activity.showToast(activity.getString(R.string.browse_no_activatable));
                }
                // Records whether the result is "on".
                activity.activationOn = "\"on\"".equals(v);
                return;
            }
        }
    }
}

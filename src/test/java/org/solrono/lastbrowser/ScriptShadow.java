package org.solrono.lastbrowser;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every script the app evaluates with its callback, so a test can answer as the page would. */
@Implements(WebView.class)
public class ScriptShadow extends ShadowWebView {
    public static final ArrayList<Object[]> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(new Object[]{script, callback});
    }

    /** The newest script holding part. */
    public static String script(String part) {
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (((String) scripts.get(i)[0]).contains(part)) return (String) scripts.get(i)[0];
        }
        throw new AssertionError("no script with " + part);
    }

    /** Hands value to the callback of the newest script holding part that waits for an answer. */
    @SuppressWarnings("unchecked")
    public static void answer(String part, String value) {
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (((String) scripts.get(i)[0]).contains(part) && scripts.get(i)[1] != null) {
                ((ValueCallback<String>) scripts.get(i)[1]).onReceiveValue(value);
                return;
            }
        }
        throw new AssertionError("no script with " + part);
    }
}

package actions;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.player.ui.DispatchTask;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

// Answer of the page's password field check: on true, saved credentials are looked up and offered for filling in.
public final class SiteCallback implements ValueCallback {

    private final MainActivity activity;
    private final String url;
    private final WebView webView;

    public SiteCallback(MainActivity activity, String url, WebView webView) {
        this.activity = activity;
        this.url = url; this.webView = webView;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String v = (String) value; MainActivity a = this.activity;
        // Only the bare boolean true from the script triggers the lookup.
        if ("true".equals(v)) {
            // The site has saved credentials: offer to fill them in.
            String[] cred = a.passwordStore.loadCredentials(url);
            if (cred != null) {
                // cred[0] is shown as the user name. When it is empty, the prompt shows the URL
                // instead. The prompt stays for 15000 ms.
                String user = !cred[0].isEmpty() ? cred[0] : url;
                a.showMediaPrompt(a.getString(R.string.use_saved_pwd_fmt, user),
                        a.getString(R.string.use_saved_pwd_btn),
                        new DispatchTask(this.webView, cred, 9), 15000, true);
            }
        }
    }
}

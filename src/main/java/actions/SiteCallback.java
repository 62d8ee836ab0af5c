package actions;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.player.ui.DispatchTask;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

// 检测页面密码框的结果回调：true 时查找已保存凭据并提示自动填入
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
            // 站点有已保存凭据 → 提示自动填入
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

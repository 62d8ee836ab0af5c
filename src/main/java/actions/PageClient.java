package actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

import app.player.ui.DispatchTask;
import server.LocalServer;

/**
 * WebViewClient of one tab: history, ad blocking, the page scripts run after a load (icon, dark
 * mode, cookie banners, video reports, saved passwords), the thumbnail, links for other apps, and
 * the "lb:" links of the New Tab and IPTV pages.
 */
public final class PageClient extends WebViewClient {
    /** Finds the page icon (or the site's /favicon.ico). */
    static final String ICON_JS = "(function(){var l=document.querySelector('link[rel=apple-touch-icon],link[rel~=icon]');"
            + "return l?l.href:location.origin+'/favicon.ico'})()";
    /** Reports each video source of the page to the remote-control server's /media path. */
    static final String VIDEO_JS = "(function(){document.querySelectorAll('video,video source').forEach(function(v){"
            + "var u=v.currentSrc||v.src;if(u&&!/^blob:/.test(u))fetch('http://127.0.0.1:" + LocalServer.PORT + "/media',"
            + "{method:'POST',mode:'no-cors',body:JSON.stringify({u:u,r:location.href,k:'video'})})})})()";
    /**
     * Keeps what a login form submits in sessionStorage and returns what the previous page kept
     * (JSON {u, p}, or null), so the browser can offer to save it.
     */
    static final String SAVE_PASSWORD_JS = "(function(){var k='__lbcred',s=sessionStorage.getItem(k);sessionStorage.removeItem(k);"
            + "document.addEventListener('submit',function(e){var f=e.target,p=f.querySelector&&f.querySelector('input[type=password]');"
            + "if(p&&p.value){var u=f.querySelector('input[type=email],input[type=text],input:not([type])');"
            + "sessionStorage.setItem(k,JSON.stringify({u:u?u.value:'',p:p.value}))}},true);return s})()";
    /** Defines __lbFill(user, password) and answers whether the page has a password field. */
    static final String FILL_JS = "(function(){window.__lbFill=function(u,p){var pw=document.querySelector('input[type=password]');"
            + "if(!pw)return;var f=pw.form||document,us=f.querySelector('input[type=email],input[type=text],input:not([type])');"
            + "function set(e,v){Object.getOwnPropertyDescriptor(HTMLInputElement.prototype,'value').set.call(e,v);"
            + "e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}))}"
            + "if(us&&u)set(us,u);set(pw,p)};return !!document.querySelector('input[type=password]')})()";

    public final MainActivity activity;
    public final PendingLoad tab;

    public PageClient(MainActivity activity, PendingLoad tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("lb:")) {
            pageCommand(url.substring(3).split(":"));
            return true;
        }
        if (url.matches("(?i)^(https?|file|about|data|blob|javascript):.*")) {
            return false;
        }
        // Other schemes (intent:, market:, tel:, ...) belong to other apps.
        try {
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            new DispatchTask(activity, intent, 8).run();
        } catch (Exception ignored) {
        }
        return true;
    }

    /** Links of the local pages: lb:list:i opens list i, lb:play:i plays channel i, lb:add:kind asks for a list. */
    private void pageCommand(String[] c) {
        MainActivity a = activity;
        try {
            int n = Integer.parseInt(c[1]);
            switch (c[0]) {
                case "list": a.openChannel(n); break;
                case "play": a.playChannel(n); break;
                case "add":
                    a.showInputBar(a.getString(n == 0 ? R.string.iptv_add_url : R.string.xtream_server), "",
                            new UrlInputConsumer(a, n));
                    break;
                default: break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MainActivity a = activity;
        if (tab.pending) {
            tab.pending = false;
            // A popup that opens an ad host is closed at once.
            AdBlocker b = a.adBlocker;
            if (b.domains != null && a.bookmarkStore.isAdblockEnabled() && b.isAdDomain(Uri.parse(url).getHost())) {
                view.stopLoading();
                a.uiHandler.post(new DispatchTask(this, tab, 12));
                return;
            }
        }
        if (!tab.keepHistory) {
            MainActivity.privatePages.add(url);
        }
        if (view == a.webView) {
            a.pageShown(url);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        MainActivity a = activity;
        if (isReload || !tab.keepHistory || a.incognito || !url.startsWith("http")) {
            return;
        }
        // Newest first, one entry per address, at most 200.
        PrefsStore store = a.bookmarkStore;
        JSONArray old = store.getHistory(), history = new JSONArray();
        String title = view.getTitle();
        PrefsStore.appendEntry(history, title == null ? "" : title, url);
        for (int i = 0; i < old.length() && history.length() < 200; i++) {
            if (!url.equals(old.optJSONObject(i).optString("u"))) history.put(old.opt(i));
        }
        store.prefs.edit().putString("history", history.toString()).apply();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        AdBlocker b = activity.adBlocker;
        if (b.domains != null && activity.bookmarkStore.isAdblockEnabled() && b.isAdDomain(request.getUrl().getHost())) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MainActivity a = activity;
        if (url.startsWith(MainActivity.HOME)) {
            if (view == a.webView) a.renderHome();
            return;
        }
        if (url.startsWith(MainActivity.IPTV)) {
            if (view == a.webView) a.iptvPageLoaded();
            return;
        }
        if (!url.startsWith("http")) {
            return;
        }
        Uri uri = Uri.parse(url);
        view.evaluateJavascript(ICON_JS, new JsResultHandler(this, uri.getHost(), 1));
        if (view == a.webView) {
            if (a.bookmarkStore.prefs.getBoolean("dark", false)) {
                view.evaluateJavascript(MenuRunnable.DARK_JS + "true)", null);
            }
            if (a.bookmarkStore.prefs.getBoolean("consent", true)) {
                a.uiHandler.postDelayed(new CookieBannerRejector(this, view, 0), 1500);
            }
            a.uiHandler.postDelayed(new DispatchTask(this, url, 11), 2000);
            view.evaluateJavascript(VIDEO_JS, null);
            // Saved passwords are kept under the site's origin.
            String site = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
            view.evaluateJavascript(SAVE_PASSWORD_JS, v -> a.offerSavePassword(site, v));
            view.evaluateJavascript(FILL_JS, new SiteCallback(a, site, view));
        }
    }
}

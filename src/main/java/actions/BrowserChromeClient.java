package actions;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;

/**
 * WebChromeClient for the browser's tabs.
 */
public final class BrowserChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public BrowserChromeClient(MainActivity act) {
        this.activity = act;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A 1x1 ARGB_8888 bitmap starts fully transparent, so videos show no poster graphic.
        return Bitmap.createBitmap(1, 1 , Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void onCloseWindow(WebView w) {
        MainActivity a = this.activity;
        // findTabForView may return null. indexOf(null) is then -1, so windows that belong to no
        // tab are ignored.
        int i = a.tabs.indexOf(MainActivity.findTabForView(a, w));
        if ( i >= 0) a.closeTab(i);
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // Popups open only from a user gesture. Returning false tells WebView that no window was
        // created.
        if (!userGesture) return false;
        MainActivity a = this.activity;

        PendingLoad src = MainActivity.findTabForView(a, view);

        // The popup inherits keepHistory from its opener. With no opener tab found, it gets false.
        PendingLoad np = a.createTab(src != null && src.keepHistory);

        np.pending = true;
        a.tabs.add(np);

        WebView.WebViewTransport t = (WebView.WebViewTransport) resultMsg.obj;
        t.setWebView(np.view); // attach BEFORE sendToTarget
        resultMsg.sendToTarget();

        // The popup was appended last, so size() - 1 is its index.
        a.switchToTab(a.tabs.size() - 1); // show the popup immediately
        return true; // Handled page
    }

    /**
     * Geolocation is denied for every origin.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback cb) {
        // The last argument false means the denial isn't retained, so the prompt comes back on the
        // next request.
        cb.invoke(origin, false, false);
    }

    /**
     * Leaving fullscreen restores the normal layout.
     */
    @Override
    public final void onHideCustomView() {
        this.activity.exitFullscreen();
    }

    /**
     * Grant only the protected (DRM) media request; any other
     * permission (camera/microphone) is denied.
     */
    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        for (String res : request.getResources()) {
            if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(res)) {
                // Only the first protected-media entry is granted. Any other resources in the same
                // request are dropped.
                request.grant(new String[]{res});
                return;
            }
        }
        request.deny();
    }

    /**
     * Only the displayed tab's progress drives the bar; local pages keep it hidden.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (view != this.activity.webView) return;
        String u = view.getUrl();
        if (this.activity.onHomePage || u == null || u.startsWith("file:///android_asset/home.html") || u.startsWith("about:")) {
            // If the new tab is open, make sure the loading bar stays hidden.
            this.activity.progressBar.setVisibility(View.GONE);
            return;
        }
        // Web page: show and fill the bar in proportion to the page download progress (percent).
        this.activity.progressBar.setProgress(newProgress);
        // At 100 the bar hides. Below 100 it stays visible.
        this.activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onReceivedTitle(final WebView view, final String title) {
        MainActivity a = this.activity;
        if (view != a.webView) return; // only the displayed tab drives the bar
        a.pageTitle = title == null ? "" : title;

        String u = view.getUrl();
        if (u == null || !u.startsWith("http") || a.incognito) return; // never store local/asset/home or private pages

        final PrefsStore s = a.bookmarkStore;

        /*
         * Replace the most recent history entry's title when it is for this URL.
         * If the title is empty, don't overwrite the old one.
         */
        JSONArray updatingArray = s.getHistory();
        // Only the newest entry, index 0, is checked. An empty history or a newer entry for
        // another URL leaves everything unchanged.
        JSONObject r = updatingArray.optJSONObject(0);

        if (r != null) {
            if (!u.equals(r.optString("u"))) return;
            if (title != null && !title.isEmpty()) {
                try {
                    // If put fails, the array is still written back unchanged.
                    r.put("t", title);
                } catch (Exception ignored) {
                }
                s.prefs.edit().putString("history", updatingArray.toString()).apply();
            }
        }
    }

    /**
     * Show the web-supplied full-screen view over the page content.
     */
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        MainActivity a = this.activity;

        // Only one fullscreen view is allowed. A second request is refused at once through its
        // callback.
        if (a.fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        a.fullscreenView = view;
        a.fullscreenCallback = callback;
        view.setBackgroundColor(0xFF000000); // black letterbox bars around the video

        // The view is added first, then the cursor and overlay are raised. Raising them before the
        // add would leave the new view on top.
        a.rootLayout.addView(view, MainActivity.matchParentLayoutParams());
        a.homeBar.setVisibility(View.GONE);
        a.cursorView.bringToFront(); // keep the pointer above the video surface

        a.overlayLayer.bringToFront(); // web-supplied view stays beneath the browser UI layers

        view.setFocusable(true); // pointer can land on the video for play/pause/seek
        view.requestFocus();
        a.updateCursorVisibility();
    }

}

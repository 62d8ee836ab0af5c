/*
 * Runs the browser's single window. onCreate builds every view in code, opens one tab, and starts
 * the ad-list loader and the remote-control server on their own threads. Tabs are PendingLoad
 * records in tabs, and webView names the tab attached to webHolder; switchToTab, pageShown and the
 * PageClient callbacks keep onHomePage, onLocalPage and mediaEntries in step with that tab.
 * dispatchKeyEvent routes keys in order to BACK handling, the overlay or prompt, the bars, media
 * commands, tile moving and then the D-pad pointer. Menus, panels and input bars share
 * overlayLayer through showPanel, while the prompt bar is a single slot (mediaBar) that showPrompt
 * refills.
 */
package org.solrono.lastbrowser;

import actions.ActivityTask;
import actions.AdBlocker;
import actions.AppUtils;
import actions.BrowserChromeClient;
import actions.ClickRunnableListener;
import actions.CursorPositionCallback;
import actions.DeferredActionRunnable;
import actions.DownloadHandler;
import actions.DownloadOpenTask;
import actions.DownloadRemoveTask;
import actions.EpgFetchTask;
import actions.FocusCallback;
import actions.JsResultCallback;
import actions.JsResultHandler;
import actions.MenuActionRunnable;
import actions.MenuActionTask;
import actions.MenuClickListener;
import actions.MenuRunnable;
import actions.NavigationTask;
import actions.PageClient;
import actions.PendingLoad;
import actions.PrefsStore;
import actions.RippleView;
import actions.SearchClickListener;
import actions.SearchEditorActionListener;
import actions.SearchEditorListener;
import actions.ShowKeyboardTask;
import actions.SubmitClickListener;
import actions.UrlInputConsumer;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.player.ui.DispatchTask;
import server.LocalServer;

/**
 * The browser window: tabs of WebViews under a top bar and a home bar, with menus, input bars and
 * panels drawn in an overlay layer, a prompt bar, and a D-pad pointer over everything. Views are
 * built in code.
 */
public class MainActivity extends Activity {
    /** Search engines as {id stored in "engine", name, query prefix}. */
    public static final String[][] SEARCH_ENGINES = {
            {"google", "Google", "https://www.google.com/search?q="},
            {"bing", "Bing", "https://www.bing.com/search?q="},
            {"duckduckgo", "DuckDuckGo", "https://duckduckgo.com/?q="},
            {"yandex", "Yandex", "https://yandex.com/search/?text="},
            {"yahoo", "Yahoo", "https://search.yahoo.com/search?p="},
    };
    /**
     * Local asset pages. PageClient.onPageFinished matches these prefixes to call renderHome or
     * iptvPageLoaded instead of running its page scripts.
     */
    public static final String HOME = "file:///android_asset/home.html";
    public static final String IPTV = "file:///android_asset/iptv.html";
    /**
     * Sent only when the "desktop" preference is on (see userAgent). applyUserAgent pushes it to
     * every open tab.
     */
    public static final String DESKTOP_UA =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36";
    /** Addresses private tabs opened, so clearIncognitoProfile knows what they stored. */
    public static final HashSet<String> privatePages = new HashSet<>();

    /**
     * PrefsStore kind 0 holds settings, history, tiles, bookmarks, IPTV lists and download ids. It
     * must exist before createTab runs, because createTab reads textZoom and desktop from it.
     */
    public PrefsStore bookmarkStore;
    /**
     * PrefsStore kind 1: one key per site origin, whose value is the encrypted JSON {u, p} written
     * by offerSavePassword.
     */
    public PrefsStore passwordStore;
    /**
     * Order here is the order of the tabs menu. switchToTab and closeTab take indices into this
     * list.
     */
    public final ArrayList<PendingLoad> tabs = new ArrayList<>();
    /**
     * The tab on screen. Most page actions, scripts and key presses go to this view.
     */
    public WebView webView;
    /**
     * Set by pageShown from the address prefix. onLocalPage is true for anything that does not
     * start with "http", so file: assets and about: pages count as local.
     */
    public boolean onHomePage;
    public boolean onLocalPage;
    /**
     * Private mode: the tab opened after the last one closes is private, thumbnails are not kept,
     * and PageClient skips history.
     */
    public boolean incognito;
    public boolean paused;
    /**
     * Tile-moving mode of the New Tab page. Arrows go to the page as key presses, and centre ends
     * the move through saveTileOrder.
     */
    public boolean moving;
    /**
     * While true, the pointer is hidden and keys go to the page. pageShown and back() clear it.
     */
    public boolean scrollLocked;
    public boolean activationOn;
    /**
     * The video element a page put into full screen, held with the callback that must be told when
     * it is removed.
     */
    public View fullscreenView;
    public WebChromeClient.CustomViewCallback fullscreenCallback;
    public FrameLayout rootLayout;
    public FrameLayout webHolder;
    /**
     * Its visibility decides key routing in dispatchKeyEvent and hides the pointer in
     * updateCursorVisibility.
     */
    public FrameLayout overlayLayer;
    public HorizontalScrollView homeBar;
    public LinearLayout topBar;
    public TextView topText;
    /**
     * Added to rootLayout last, so it draws above the page, the bars and the overlay.
     */
    public RippleView cursorView;
    public ProgressBar progressBar;
    public String pageTitle = "";
    /**
     * Pointer position in pixels of webView, kept between 0 and the view's width and height by
     * moveCursorOrKey.
     */
    public float cursorX;
    public float cursorY;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposted 5000 ms after every pointer step, so it only runs once the pointer has been idle
     * that long.
     */
    public final Runnable hideCursorAction = new MenuActionTask(this, 19);
    /**
     * -1 means no IPTV list has been opened yet, which makes iptvPageLoaded open the newest list.
     */
    public int currentChannel = -1;
    /**
     * playState, playError and channelList are what renderIptv sends to the IPTV page.
     */
    public String playState = "";
    public String playError = "";
    public JSONArray channelList = new JSONArray();
    /** The programme guide of the open IPTV list, by tvg-id. */
    public HashMap scheduleCache = new HashMap();
    /**
     * The prompt bar and its accept button. Both are non-null only while a prompt shows, and
     * clickAtCursor tests the button's bounds.
     */
    public View mediaBar;
    public View mediaButton;
    /**
     * Set by showPrompt and run when the prompt's accept button is used.
     */
    public Runnable pendingAction;
    /**
     * The timeout task of the current prompt, removed again by hideMediaBar.
     */
    public Runnable promptTimeout;
    public final AdBlocker adBlocker = new AdBlocker();
    /** Streams found on the shown page, as {url, referer, kind}. */
    public final ArrayList<String[]> mediaEntries = new ArrayList<>();
    /**
     * Null when binding the server port failed. onDestroy closes it otherwise.
     */
    public ServerSocket serverSocket;
    public TextView bookmarkButton;
    public TextView desktopButton;
    public TextView adblockButton;
    public TextView darkButton;
    /**
     * Set when the centre key starts repeating, so the release that follows does not also click.
     */
    public boolean longPress;

    @Override
    public final void attachBaseContext(Context newBase) {
        // The context returned by AppUtils.applyLanguage becomes the base context, so every
        // getString of this activity resolves through it.
        super.attachBaseContext(AppUtils.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stores are created before any view, because createTab and the bar labels read from
        // them.
        bookmarkStore = new PrefsStore(this, 0);
        passwordStore = new PrefsStore(this, 1);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        webHolder = new FrameLayout(this);
        // webHolder is the first child, so the bars, overlay, prompts and pointer all lie above
        // the page.
        rootLayout.addView(webHolder, matchParentLayoutParams());

        LinearLayout bars = new LinearLayout(this);
        bars.setOrientation(LinearLayout.VERTICAL);
        // A thin horizontal bar, 4 dp high, on a 0..100 scale, hidden until something makes it
        // visible.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        bars.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4)));
        topBar = new LinearLayout(this);
        topBar.setBackgroundColor(0xE6101426);
        topBar.setPadding(dp(16), dp(8), dp(16), dp(8));
        topText = text("", 16);
        topText.setOnClickListener(new MenuClickListener(this, 2));
        topBar.addView(topText);
        topBar.setVisibility(View.GONE);
        bars.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setBackgroundColor(0xE6101426);
        homeBar = new HorizontalScrollView(this);
        homeBar.addView(buttons);
        // Laid out once while hidden: right to left, a first layout with a focused button would
        // scroll the bar to its other end, away from that button.
        homeBar.setVisibility(View.INVISIBLE);
        bars.addView(homeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // barButton wraps each Runnable in a ClickRunnableListener. The address button passes null
        // and gets its own MenuClickListener just below.
        barButton(buttons, R.string.bar_back, new MenuActionTask(this, 10));
        barButton(buttons, R.string.bar_forward, new MenuActionTask(this, 11));
        barButton(buttons, R.string.bar_reload, new MenuActionTask(this, 12));
        barButton(buttons, R.string.bar_home, new MenuActionTask(this, 13));
        barButton(buttons, R.string.bar_address, null).setOnClickListener(new MenuClickListener(this, 1));
        barButton(buttons, R.string.bar_tabs, new MenuActionTask(this, 16));
        barButton(buttons, R.string.bar_history, new MenuActionTask(this, 17));
        // The bookmark, desktop, ad-block and dark buttons are kept in fields so that showTopBar
        // can relabel them with their current state.
        bookmarkButton = barButton(buttons, R.string.bar_bookmark, new MenuActionTask(this, 15));
        barButton(buttons, R.string.bar_save, new MenuActionTask(this, 14));
        barButton(buttons, R.string.bar_video, new MenuActionTask(this, 9));
        desktopButton = barButton(buttons, R.string.bar_desktop, new MenuRunnable(this, 15));
        adblockButton = barButton(buttons, R.string.bar_adblock, new MenuRunnable(this, 8));
        darkButton = barButton(buttons, R.string.bar_dark, new MenuRunnable(this, 4));
        barButton(buttons, R.string.bar_settings, new MenuActionTask(this, 8));
        barButton(buttons, R.string.bar_menu, this::showMainMenu);
        // Wrap-content height pinned to the top, so the page underneath stays visible below the
        // bars.
        rootLayout.addView(bars, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        overlayLayer = new FrameLayout(this);
        // Translucent black dims the page behind any menu or panel.
        overlayLayer.setBackgroundColor(0x99000000);
        overlayLayer.setVisibility(View.GONE);
        rootLayout.addView(overlayLayer, matchParentLayoutParams());
        cursorView = new RippleView(this);
        rootLayout.addView(cursorView, matchParentLayoutParams());
        setContentView(rootLayout);

        // The first tab keeps history and loads HOME. With "startLast" on, the newest history
        // entry (index 0, since history is stored newest first) replaces that load.
        addNewTab(false);
        if (bookmarkStore.prefs.getBoolean("startLast", false)) {
            JSONObject last = bookmarkStore.getHistory().optJSONObject(0);
            if (last != null) webView.loadUrl(last.optString("u"));
        }
        // Posted, so it runs after the first layout pass of rootLayout.
        rootLayout.post(new MenuActionTask(this, 22));
        // The ad list loads off the main thread. Until it is ready, adBlocker.domains stays null
        // and PageClient blocks nothing.
        new Thread(new DispatchTask(adBlocker, this, 7)).start();
        new MenuActionTask(this, 21).run();
        try {
            // The server is bound to the fixed LocalServer.PORT that PageClient's video script
            // posts to on 127.0.0.1. Address reuse lets a new instance bind soon after an old
            // socket closed.
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(LocalServer.PORT));
            new Thread(new DispatchTask(new LocalServer(this), serverSocket, 13)).start();
        } catch (Exception e) {
            // Any bind failure leaves the app running without the local server.
            serverSocket = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused mirrors the activity's resume state for code that checks it.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        try {
            // Closing the socket frees the port for the next start of the activity.
            if (serverSocket != null) serverSocket.close();
        } catch (Exception ignored) {
        }
        // Drops every pending post, such as the pointer hide and the prompt timeout, so none of
        // them runs against views that are being destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        // Every tab's WebView is destroyed first. Then the cookies and storage that private tabs
        // left behind are removed.
        for (PendingLoad t : tabs) t.view.destroy();
        clearIncognitoProfile();
        super.onDestroy();
    }

    // ---- tabs ----

    public static PendingLoad findTabForView(MainActivity a, WebView view) {
        // Matches by identity. It returns null for a view that belongs to no tab; indexOf(null)
        // then gives -1, which closeTab and showTabsMenu's marker treat as no tab.
        for (PendingLoad t : a.tabs) {
            if (t.view == view) return t;
        }
        return null;
    }

    /**
     * Returns a new object on each call, so each view gets its own layout params.
     */
    public static ViewGroup.LayoutParams matchParentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds a configured WebView and its PendingLoad but does not add it to tabs; addNewTab does
     * that.
     */
    public PendingLoad createTab(boolean keepHistory) {
        WebView v = new WebView(this);
        WebSettings s = v.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        // Multiple windows plus automatic window opening let pages open popups, which reach the
        // chrome client.
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        // Text zoom comes from settings, with 115 percent as the default.
        s.setTextZoom(bookmarkStore.prefs.getInt("textZoom", 115));
        // A null string keeps the WebView's own user agent.
        s.setUserAgentString(userAgent());
        // Private tabs skip the HTTP cache and form data. Their cookies are still stored, and
        // clearIncognitoProfile removes them later by way of privatePages.
        if (!keepHistory) {
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            s.setSaveFormData(false);
        }
        PendingLoad tab = new PendingLoad(v, keepHistory);
        // PageClient gets the tab record so it can read keepHistory and clear the popup's pending
        // flag.
        v.setWebViewClient(new PageClient(this, tab));
        v.setWebChromeClient(new BrowserChromeClient(this));
        v.setDownloadListener(new DownloadHandler(this));
        return tab;
    }

    /**
     * The new tab goes to the end of the list and is shown before HOME loads into it. privateTab
     * is the opposite of keepHistory.
     */
    public void addNewTab(boolean privateTab) {
        PendingLoad tab = createTab(!privateTab);
        tabs.add(tab);
        switchToTab(tabs.size() - 1);
        webView.loadUrl(HOME);
    }

    public void switchToTab(int index) {
        // Out-of-range indices are ignored without any change.
        if (index < 0 || index >= tabs.size()) return;
        PendingLoad tab = tabs.get(index);
        // webHolder only ever holds the shown tab's view. The others stay alive but detached.
        webHolder.removeAllViews();
        webHolder.addView(tab.view, matchParentLayoutParams());
        webView = tab.view;
        String title = webView.getTitle();
        pageTitle = title == null ? "" : title;
        String url = webView.getUrl();
        // A tab that has loaded nothing yet reports a null URL and is treated as the home page.
        pageShown(url == null ? HOME : url);
        webView.requestFocus();
    }

    /**
     * Out-of-range indices are ignored. The tab leaves the list before its view is destroyed, so
     * no later lookup finds a destroyed view.
     */
    public void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        PendingLoad tab = tabs.remove(index);
        boolean shown = tab.view == webView;
        webHolder.removeView(tab.view);
        tab.view.destroy();
        // Closing the last tab opens a new one, private when incognito is on. Otherwise, if the
        // closed tab was shown, the tab now at the same index is shown, or the last one. For
        // example, with tabs [A,B,C] showing B, closing 1 shows C; closing C at 2 shows B.
        if (tabs.isEmpty()) {
            addNewTab(incognito);
        } else if (shown) {
            switchToTab(Math.min(index, tabs.size() - 1));
        }
    }

    /** State of the shown tab's new page. */
    public void pageShown(String url) {
        // Called from switchToTab and from PageClient.onPageStarted for the shown view.
        onHomePage = url.startsWith(HOME);
        onLocalPage = !url.startsWith("http");
        scrollLocked = false;
        // Clearing the found streams makes the first stream of the new page trigger the offer in
        // addMediaEntry again.
        mediaEntries.clear();
        updateCursorVisibility();
    }

    public void setIncognito(boolean on) {
        incognito = on;
        if (!on) new MenuActionTask(this, 3).run();
    }

    /** Removes the cookies and web storage of the pages private tabs opened. */
    public static void clearIncognitoProfile() {
        // Works only from the addresses in privatePages, which PageClient fills while private tabs
        // load pages.
        CookieManager cookies = CookieManager.getInstance();
        for (String url : privatePages) {
            String all = cookies.getCookie(url);
            if (all != null) {
                // The cookie string reads "a=1; b=2". Each name is rewritten as "a=; expires=..."
                // with a date in the past, which expires it.
                for (String pair : all.split(";")) {
                    cookies.setCookie(url, pair.split("=")[0].trim() + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT");
                }
            }
            Uri u = Uri.parse(url);
            // Storage is deleted for scheme plus host. A port in the address is not part of that
            // origin string.
            if (u.getHost() != null) WebStorage.getInstance().deleteOrigin(u.getScheme() + "://" + u.getHost());
        }
        privatePages.clear();
        // flush writes the cookie deletions out before the set is forgotten.
        cookies.flush();
    }

    public void applyUserAgent() {
        // Every tab gets the new agent. Pages already loaded keep the one they were fetched with
        // until they load again.
        for (PendingLoad t : tabs) t.view.getSettings().setUserAgentString(userAgent());
    }

    /** The desktop user agent, or null for the WebView's own. */
    private String userAgent() {
        return bookmarkStore.prefs.getBoolean("desktop", false) ? DESKTOP_UA : null;
    }

    // ---- address bar, pages ----

    public void loadUserInput(String text) {
        // Blank input does nothing. Otherwise the text becomes an address as typed, an https
        // address, or a search.
        String t = text.trim();
        if (t.isEmpty()) return;
        String url;
        // Text with a scheme and no spaces loads as typed, except host:port text such as
        // "localhost:8080", which would otherwise read as a scheme named "localhost".
        if (t.matches("(?i)^[a-z][a-z0-9+.-]*:.*") && !t.contains(" ") && !t.matches("(?i)^[^/]+:\\d+.*")) {
            url = t;
        } else if (!t.contains(" ") && (Patterns.WEB_URL.matcher(t).matches() || t.matches("(?i)^localhost(:\\d+)?(/.*)?$")
                || t.matches("^[^/\\s]+:\\d+(/.*)?$"))) {
            url = "https://" + t;
        } else {
            String id = bookmarkStore.prefs.getString("engine", "google");
            // An unknown engine id falls back to the first engine. "cats and dogs" becomes the
            // prefix followed by "cats+and+dogs".
            String[] engine = SEARCH_ENGINES[0];
            for (String[] e : SEARCH_ENGINES) {
                if (e[0].equals(id)) engine = e;
            }
            try {
                url = engine[2] + URLEncoder.encode(t, "UTF-8");
            } catch (Exception e) {
                return;
            }
        }
        webView.loadUrl(url);
    }

    public void renderHome() {
        // Builds {tiles, history} for the page's render(). A failure part way leaves whatever was
        // filled in, and the guard skips the call when the page defines no render.
        JSONObject data = new JSONObject();
        try {
            JSONArray tiles = bookmarkStore.getTiles();
            JSONObject icons = bookmarkStore.getIcons();
            for (int i = 0; i < tiles.length(); i++) {
                JSONObject tile = tiles.getJSONObject(i);
                String host = String.valueOf(Uri.parse(tile.optString("u")).getHost());
                tile.put("icon", icons.optString(host));
                // Thumbnails are looked up by host under cache/thumbs as host.jpg, the same name
                // thumbnailFile hands out.
                File thumb = new File(new File(getCacheDir(), "thumbs"), host + ".jpg");
                // The lastModified query changes whenever the file does, so the page fetches a new
                // picture instead of a cached one.
                if (thumb.exists()) tile.put("thumb", Uri.fromFile(thumb) + "?" + thumb.lastModified());
            }
            JSONArray history = bookmarkStore.getHistory(), recent = new JSONArray();
            // Only the 8 newest history entries are shown.
            for (int i = 0; i < history.length() && i < 8; i++) recent.put(history.get(i));
            data.put("tiles", tiles).put("history", recent);
        } catch (Exception ignored) {
        }
        webView.evaluateJavascript("window.render&&render(" + data + ")", null);
    }

    /** The file a tile's page thumbnail is kept in; null for pages no tile shows, and in private mode. */
    public File thumbnailFile(String url) {
        // Only pages whose host matches a tile's host get a file, so thumbnails are kept just for
        // tiles.
        String host = Uri.parse(url).getHost();
        if (host == null || incognito) return null;
        JSONArray tiles = bookmarkStore.getTiles();
        for (int i = 0; i < tiles.length(); i++) {
            if (host.equals(Uri.parse(tiles.optJSONObject(i).optString("u")).getHost())) {
                File dir = new File(getCacheDir(), "thumbs");
                // The folder is created here, before the caller writes into it.
                dir.mkdirs();
                return new File(dir, host + ".jpg");
            }
        }
        return null;
    }

    public void toggleBookmark() {
        String url = webView.getUrl();
        // Only http and https pages can be bookmarked.
        if (url == null || !url.startsWith("http")) return;
        if (bookmarkStore.isBookmarked(url)) {
            bookmarkStore.removeBookmark(url);
            showToast(getString(R.string.bookmark_removed));
        } else {
            // The new bookmark is put first and the old ones are copied after it, keeping newest
            // first.
            JSONArray old = bookmarkStore.getBookmarks(), now = new JSONArray();
            PrefsStore.appendEntry(now, pageTitle, url);
            for (int i = 0; i < old.length(); i++) now.put(old.opt(i));
            bookmarkStore.prefs.edit().putString("bookmarks", now.toString()).apply();
            showToast(getString(R.string.bookmark_added));
        }
    }

    /** Saves the shown page's HTML under the app's files, named after its title. */
    public void saveCurrentPage() {
        // Characters other than letters, digits, underscore, space, dot and hyphen become
        // underscores, so "A/B: C" is saved as "A_B_ C.html". A page with the same title
        // overwrites the earlier file.
        String name = (pageTitle.isEmpty() ? "page" : pageTitle).replaceAll("[^\\w .-]", "_") + ".html";
        // evaluateJavascript answers with a JSON-encoded value. JSONTokener turns it back into
        // plain text, and a null answer fails the String cast and shows the failure toast.
        webView.evaluateJavascript("document.documentElement.outerHTML", html -> {
            try {
                // The answer is read first: a page that answers nothing leaves an earlier copy as it was.
                byte[] page = ((String) new JSONTokener(html).nextValue()).getBytes(StandardCharsets.UTF_8);
                if (page.length == 0) throw new IllegalStateException("nothing to save");
                File dir = getExternalFilesDir("pages");
                // App-specific external storage is used when present, otherwise the internal files
                // folder.
                if (dir == null) dir = new File(getFilesDir(), "pages");
                dir.mkdirs();
                File file = new File(dir, name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(page);
                }
                showToast(getString(R.string.page_saved, file.getPath()));
            } catch (Exception e) {
                showToast(getString(R.string.page_save_failed));
            }
        });
    }

    // ---- IPTV ----

    public void openChannel(int index) {
        JSONArray lists = bookmarkStore.getIptvChannels();
        JSONObject list = lists.optJSONObject(index);
        // An index with no saved list is ignored.
        if (list == null) return;
        currentChannel = index;
        playState = "loading";
        playError = "";
        // The old list's channels and guide are dropped at once, so the page shows the loading
        // state instead of stale channels.
        channelList = new JSONArray();
        scheduleCache = new HashMap();
        // If the IPTV page is already shown, it is updated in place. Otherwise iptvPageLoaded
        // renders once the load finishes.
        if (webView.getUrl() != null && webView.getUrl().startsWith(IPTV)) {
            renderIptv();
        } else {
            webView.loadUrl(IPTV);
        }
        // The list is fetched on its own thread with the tab's user agent, and EpgFetchTask gets
        // all lists together with this index.
        new Thread(new EpgFetchTask(this, list.optString("url"), webView.getSettings().getUserAgentString(), lists, index)).start();
    }

    /** The IPTV page has loaded: it opens the newest list when none is open. */
    public void iptvPageLoaded() {
        int count = bookmarkStore.getIptvChannels().length();
        // The first load with saved lists opens the last one, so 3 lists open index 2. openChannel
        // then finds the IPTV page shown and only renders, so this does not loop.
        if (currentChannel < 0 && count > 0) {
            openChannel(count - 1);
        } else {
            renderIptv();
        }
    }

    public void renderIptv() {
        JSONObject data = new JSONObject();
        try {
            data.put("lists", bookmarkStore.getIptvChannels()).put("current", currentChannel)
                    .put("state", playState).put("error", playError).put("channels", channelList);
        } catch (Exception ignored) {
        }
        webView.evaluateJavascript("window.render&&render(" + data + ")", null);
    }

    /** Plays channel index of the open list; up and down in the player zap through the list. */
    public void playChannel(int index) {
        // An index outside the open list is ignored.
        JSONObject channel = channelList.optJSONObject(index);
        if (channel == null) return;
        ArrayList<String[]> playlist = new ArrayList<>();
        for (int i = 0; i < channelList.length(); i++) {
            JSONObject c = channelList.optJSONObject(i);
            playlist.add(new String[]{c.optString("n"), c.optString("u")});
        }
        // The whole list is handed to PlayerActivity as {name, url} pairs through a static field
        // before the activity starts, and "index" marks where it starts.
        PlayerActivity.playlist = playlist;
        startActivity(new Intent(this, PlayerActivity.class).putExtra("url", channel.optString("u"))
                .putExtra("title", channel.optString("n")).putExtra("index", index));
    }

    // ---- detected media ----

    public boolean hasMediaEntries() {
        return !mediaEntries.isEmpty();
    }

    /** The first stream of a page is offered (MenuActionTask 7) before it is kept; later ones are only kept. */
    public void addMediaEntry(String u, String r, String k) {
        // Empty URLs and URLs already listed are ignored.
        if (u.isEmpty()) return;
        for (String[] e : mediaEntries) {
            if (e[0].equals(u)) return;
        }
        // The check runs before the add, so only the page's first stream triggers it.
        if (!hasMediaEntries()) new MenuActionTask(this, 7).run();
        mediaEntries.add(new String[]{u, r, k});
    }

    public void maybePromptMedia() {
        String url = webView.getUrl();
        // The "askVideo" setting is on by default.
        if (url != null && bookmarkStore.prefs.getBoolean("askVideo", true)) {
            new NavigationTask(this, url, 2).run();
        }
    }

    public void playDetectedMedia() {
        if (mediaEntries.isEmpty()) return;
        // The newest stream found is the one played.
        String[] m = mediaEntries.get(mediaEntries.size() - 1);
        // Streams reported without a referer use the page's address. The player also gets that
        // page's cookies and the tab's user agent, so its requests match the page's.
        String page = m[1].isEmpty() ? webView.getUrl() : m[1];
        startActivity(new Intent(this, PlayerActivity.class).putExtra("url", m[0]).putExtra("referer", page)
                .putExtra("cookie", CookieManager.getInstance().getCookie(page))
                .putExtra("ua", webView.getSettings().getUserAgentString()).putExtra("title", pageTitle));
    }

    public void sendMediaCommand(String cmd) {
        View target = fullscreenView != null ? fullscreenView : webView;
        // The script acts on the page's first video: "toggle" plays or pauses, "fwd" seeks 10 s
        // ahead, and any other word seeks 10 s back. It answers false when there is no video, and
        // JsResultHandler gets that answer together with the view and the command.
        webView.evaluateJavascript("(function(c){var v=document.querySelector('video');if(!v)return false;"
                + "if(c==='toggle'){if(v.paused)v.play();else v.pause()}else v.currentTime+=c==='fwd'?10:-10;return true})('"
                + cmd + "')", new JsResultHandler(target, cmd, 0));
    }

    public void exitFullscreen() {
        if (fullscreenView == null) return;
        rootLayout.removeView(fullscreenView);
        // The fields are cleared before the callback runs, so any re-entry into exitFullscreen
        // during it stops at the null check.
        WebChromeClient.CustomViewCallback callback = fullscreenCallback;
        fullscreenView = null;
        fullscreenCallback = null;
        if (callback != null) callback.onCustomViewHidden();
        updateCursorVisibility();
        webView.requestFocus();
    }

    // ---- saved passwords ----

    /** Offers to save what a login form sent (the JSON answer of PageClient's script) for site. */
    public void offerSavePassword(String site, String answer) {
        try {
            // The script's answer is JSON: null when nothing was kept, or a string that itself
            // holds {u, p}. That is why the answer is decoded twice.
            Object sent = new JSONTokener(answer).nextValue();
            if (!(sent instanceof String)) return;
            JSONObject c = new JSONObject((String) sent);
            String user = c.optString("u"), password = c.optString("p");
            String[] saved = passwordStore.loadCredentials(site);
            // Nothing is offered when no password was sent or when the same user and password are
            // already saved for this site.
            if (password.isEmpty() || saved != null && saved[0].equals(user) && saved[1].equals(password)) return;
            // The prompt stays for 20000 ms and takes the focus. Saving writes the encrypted JSON
            // under the site key, replacing any earlier entry.
            showPrompt(getString(R.string.save_pwd_fmt, site), getString(R.string.save_pwd_btn), () -> {
                try {
                    passwordStore.prefs.edit().putString(site,
                            PrefsStore.encrypt(new JSONObject().put("u", user).put("p", password).toString())).apply();
                    showToast(getString(R.string.pwd_saved));
                } catch (Exception e) {
                    showToast(getString(R.string.pwd_save_failed));
                }
            }, 20000L, true);
        } catch (Exception ignored) {
        }
    }

    // ---- pointer ----

    public void updateCursorVisibility() {
        // The pointer shows only with the "cursor" setting on, the page not holding the keys, and
        // no overlay open.
        boolean show = bookmarkStore.prefs.getBoolean("cursor", true) && !scrollLocked
                && overlayLayer.getVisibility() != View.VISIBLE;
        cursorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Moves the pointer a step (plus boost px) in the arrow key's direction, or hands the key to the page. */
    public void moveCursorOrKey(int dir, int boost) {
        SharedPreferences p = bookmarkStore.prefs;
        // With the pointer off, arrows go to the page as ordinary key presses.
        if (!p.getBoolean("cursor", true)) {
            pressKey(webView, dir);
            return;
        }
        int dx = dir == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : dir == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
        int dy = dir == KeyEvent.KEYCODE_DPAD_UP ? -1 : dir == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : 0;
        // dx and dy are -1, 0 or 1. The scroll step is a third of the height and never below 1 px,
        // so height 0 gives max(0,3)/3 = 1.
        int w = webView.getWidth(), h = webView.getHeight(), scroll = Math.max(h, 3) / 3;
        if (p.getBoolean("snap", true)) {
            // Snap mode lets the page pick the nearest visible control ahead of the pointer,
            // skipping those less than 8 px ahead. The score is distance ahead plus twice the
            // sideways distance: moving right to a control 100 px right and 30 px down scores 100
            // + 60 = 160, and the lowest score wins. CursorPositionCallback gets the answer as
            // fractions along with the scroll step.
            webView.evaluateJavascript("(function(x,y,dx,dy){x*=innerWidth;y*=innerHeight;var best=null,bd=1e9;"
                    + "document.querySelectorAll('a,button,input,select,textarea,[role=button],[onclick],[tabindex],video').forEach(function(e){"
                    + "var r=e.getBoundingClientRect();if(r.width<2||r.height<2||r.bottom<0||r.top>innerHeight||r.right<0||r.left>innerWidth)return;"
                    + "var cx=r.left+r.width/2,cy=r.top+r.height/2,ex=cx-x,ey=cy-y,along=ex*dx+ey*dy;if(along<8)return;"
                    + "var d=along+2*Math.abs(ex*dy-ey*dx);if(d<bd){bd=d;best=[cx/innerWidth,cy/innerHeight]}});return best})("
                    + cursorX / Math.max(1, w) + "," + cursorY / Math.max(1, h) + "," + dx + "," + dy + ")",
                    new CursorPositionCallback(this, dx * scroll, dy * scroll));
            return;
        }
        // A step is 36 dp plus boost pixels, so 72 px at density 2 with no boost.
        float step = dp(36) + boost;
        float x = cursorX + dx * step, y = cursorY + dy * step;
        // At an edge the pointer stays inside the page and the page scrolls instead.
        if (y < 0 || y > h) scrollPage(0, dy * scroll);
        if (x < 0 || x > w) scrollPage(dx * scroll, 0);
        // Clamped after any scrolling, so the pointer never leaves the visible page.
        cursorX = Math.max(0, Math.min(w, x));
        cursorY = Math.max(0, Math.min(h, y));
        cursorView.setVisibility(View.VISIBLE);
        cursorView.animate().cancel();
        // Any running pointer animation is cancelled first, so the new move starts from the
        // current place.
        cursorView.bringAndAnimate(cursorX, cursorY, 100);
        uiHandler.removeCallbacks(hideCursorAction);
        uiHandler.postDelayed(hideCursorAction, 5000);
        new MenuActionTask(this, 20).run();
    }

    public void scrollPage(int dx, int dy) {
        webView.scrollBy(dx, dy);
    }

    /** Centre: a tap at the pointer, on the prompt's button when the pointer is over it. */
    private void clickAtCursor() {
        // The prompt's button is tested first because it lies over the page. The pointer position
        // is compared with the button's window position.
        if (mediaButton != null && mediaBar != null) {
            int[] at = new int[2];
            mediaButton.getLocationInWindow(at);
            if (cursorX >= at[0] && cursorX <= at[0] + mediaButton.getWidth()
                    && cursorY >= at[1] && cursorY <= at[1] + mediaButton.getHeight()) {
                mediaButton.performClick();
                return;
            }
        }
        View target = fullscreenView != null ? fullscreenView : webView;
        long t = SystemClock.uptimeMillis();
        // A synthetic tap: down and up at the same point 40 ms apart, sent to the full-screen
        // video when there is one, otherwise to the page. Both events are recycled after dispatch.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cursorX, cursorY, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, cursorX, cursorY, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static void pressKey(View v, int key) {
        long t = SystemClock.uptimeMillis();
        // Down and up are sent with the same time stamp and no repeat.
        v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, key, 0));
        v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, key, 0));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // first is the initial down event only; held keys repeat with higher counts.
        boolean first = down && event.getRepeatCount() == 0;
        if (key == KeyEvent.KEYCODE_BACK) {
            // BACK is always consumed and acts once per press.
            if (first) back();
            return true;
        }
        // An open overlay or a focused prompt gets normal focus navigation, so arrows move between
        // its buttons.
        if (overlayLayer.getVisibility() == View.VISIBLE || mediaBar != null && mediaBar.hasFocus()) {
            return super.dispatchKeyEvent(event);
        }
        if (key == KeyEvent.KEYCODE_MENU) {
            if (first) {
                // MENU opens the full-screen menu over video, otherwise it toggles the bars.
                if (fullscreenView != null) showFullscreenMenu();
                else if (homeBar.getVisibility() == View.VISIBLE) hideHomeBar();
                else showHomeBar();
            }
            return true;
        }
        // While the home bar has focus, keys move between its buttons.
        if (homeBar.getVisibility() == View.VISIBLE && homeBar.hasFocus()) {
            return super.dispatchKeyEvent(event);
        }
        String command = null;
        switch (key) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: command = "toggle"; break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: command = "fwd"; break;
            case KeyEvent.KEYCODE_MEDIA_REWIND: command = "rew"; break;
            default: break;
        }
        if (fullscreenView != null) {
            // In full screen, centre, right and left become play or pause, forward and rewind. Up
            // and down fall through to the default handling below.
            if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) command = "toggle";
            if (key == KeyEvent.KEYCODE_DPAD_RIGHT) command = "fwd";
            if (key == KeyEvent.KEYCODE_DPAD_LEFT) command = "rew";
        }
        if (command != null) {
            // Media commands are consumed on every event but sent only on the first down, so
            // holding a key seeks once.
            if (first) sendMediaCommand(command);
            return true;
        }
        if (fullscreenView != null || scrollLocked) {
            return super.dispatchKeyEvent(event);
        }
        // Up, down, left and right are four consecutive key codes, so one range test covers them.
        boolean arrow = key >= KeyEvent.KEYCODE_DPAD_UP && key <= KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean centre = key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER;
        if (moving) {
            if (centre && first) {
                moving = false;
                // The page's endMove answer goes to saveTileOrder. Arrows reach the page on every
                // down, repeats included, so held keys keep moving the tile.
                webView.evaluateJavascript("window.endMove&&endMove()", this::saveTileOrder);
            } else if (arrow && down) {
                pressKey(webView, key);
            }
            return arrow || centre;
        }
        if (!bookmarkStore.prefs.getBoolean("cursor", true)) {
            return super.dispatchKeyEvent(event);
        }
        if (arrow) {
            if (down) {
                // The page may have focused a field itself; then keys go to the page (FocusCallback).
                webView.evaluateJavascript("(function(){var a=document.activeElement;return !!a&&(a.tagName==='INPUT'"
                        + "||a.tagName==='TEXTAREA'||a.tagName==='SELECT'||a.isContentEditable)})()", new FocusCallback(this, key));
            }
            return true;
        }
        if (centre) {
            // The second down of a held centre key (repeat count 1) is treated as a long press and
            // opens the context action. The release then skips the click, and longPress is reset
            // on every release.
            if (down && event.getRepeatCount() == 1) {
                longPress = true;
                new MenuRunnable(this, 14).run();
            } else if (!down) {
                if (!longPress) clickAtCursor();
                longPress = false;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** BACK: the open overlay, prompt, full screen, bars, modes, then history, then the tab, then the exit panel. */
    private void back() {
        // Each BACK undoes only the first thing in this order that is open or active.
        if (overlayLayer.getVisibility() == View.VISIBLE) {
            hideOverlay();
        } else if (mediaBar != null) {
            hideMediaBar();
        } else if (fullscreenView != null) {
            new MenuActionTask(this, 29).run();
        } else if (homeBar.getVisibility() == View.VISIBLE) {
            hideHomeBar();
        } else if (moving) {
            moving = false;
            renderHome();
        } else if (scrollLocked) {
            scrollLocked = false;
            webView.evaluateJavascript("document.activeElement&&document.activeElement.blur()", null);
            updateCursorVisibility();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else if (tabs.size() > 1) {
            // With more than one tab, the shown tab closes once it has no history left.
            closeTab(tabs.indexOf(findTabForView(this, webView)));
        } else {
            showMenuPanel(getString(R.string.exit_title), Arrays.asList(getString(R.string.exit_stay),
                    getString(R.string.exit_leave)), Arrays.asList(new MenuActionTask(this, 23),
                    new MenuActionTask(this, 24)), null, null, 0, -1);
        }
    }

    /** The page's answer to endMove(): the tiles' old indices in their new order. */
    private void saveTileOrder(String answer) {
        try {
            // The answer lists old tile indices in their new order, so [2,0,1] turns tiles [A,B,C]
            // into [C,A,B]. An answer of a different length is ignored.
            JSONArray order = new JSONArray(answer), tiles = bookmarkStore.getTiles(), moved = new JSONArray();
            if (order.length() != tiles.length()) return;
            for (int i = 0; i < order.length(); i++) moved.put(tiles.get(order.getInt(i)));
            bookmarkStore.prefs.edit().putString("tiles", moved.toString()).apply();
        } catch (Exception ignored) {
        } finally {
            // The home page is redrawn whether the order was saved or not, including when the
            // answer is not an array.
            renderHome();
        }
    }

    // ---- bars, prompt, toasts ----

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showTopBar() {
        String url = webView.getUrl() == null ? "" : webView.getUrl();
        SharedPreferences p = bookmarkStore.prefs;
        // The top text is the private mark, then the URL alone when the title is empty or equal to
        // it, otherwise title and URL on two lines, then a star when bookmarked and ◐ when dark
        // mode is on.
        topText.setText((incognito ? getString(R.string.private_mark) + "  " : "")
                + (pageTitle.isEmpty() || pageTitle.equals(url) ? url : pageTitle + "\n" + url)
                + (bookmarkStore.isBookmarked(url) ? "  ★" : "") + (p.getBoolean("dark", false) ? "  ◐" : ""));
        // The buttons are relabelled each time the bar shows, so they reflect the current
        // settings.
        bookmarkButton.setText((bookmarkStore.isBookmarked(url) ? "★ " : "☆ ") + getString(R.string.bar_bookmark));
        desktopButton.setText(onOff(R.string.bar_desktop, p.getBoolean("desktop", false)));
        adblockButton.setText(onOff(R.string.bar_adblock, bookmarkStore.isAdblockEnabled()));
        darkButton.setText(onOff(R.string.bar_dark, p.getBoolean("dark", false)));
        topBar.setVisibility(View.VISIBLE);
    }

    private void showHomeBar() {
        showTopBar();
        homeBar.setVisibility(View.VISIBLE);
        ((ViewGroup) homeBar.getChildAt(0)).getChildAt(0).requestFocus();
    }

    public void hideHomeBar() {
        homeBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        webView.requestFocus();
    }

    /** One body for every prompt: message, a button that runs action (MenuRunnable 6), and a close button. */
    public void showPrompt(String message, String button, Runnable action, long timeoutMs, boolean focus) {
        // Only one prompt shows at a time: the previous one and its timeout are removed first.
        hideMediaBar();
        pendingAction = action;
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xF0101426);
        bar.setPadding(dp(20), dp(10), dp(10), dp(10));
        TextView text = text(message, 18);
        // The message wraps at three fifths of the screen width, leaving room for the two buttons.
        text.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 5);
        bar.addView(text);
        TextView accept = button(button);
        accept.setOnClickListener(new ClickRunnableListener(new MenuRunnable(this, 6), 2));
        bar.addView(accept);
        TextView close = button("✕");
        close.setOnClickListener(new ClickRunnableListener(new MenuRunnable(this, 7), 3));
        bar.addView(close);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(40);
        // Inserted at the overlay's index, so the prompt lies above the page and bars but below
        // any overlay and the pointer.
        rootLayout.addView(bar, rootLayout.indexOfChild(overlayLayer), lp);
        mediaBar = bar;
        mediaButton = accept;
        if (focus) accept.requestFocus();
        // When the timeout fires it runs MenuActionTask 18.
        promptTimeout = new MenuActionTask(this, 18);
        uiHandler.postDelayed(promptTimeout, timeoutMs);
    }

    public void showMediaPrompt(String message, String button, Runnable action, int timeoutMs, boolean focus) {
        // Takes an int timeout and passes it on as a long.
        showPrompt(message, button, action, timeoutMs, focus);
    }

    public void hideMediaBar() {
        if (mediaBar == null) return;
        // Focus returns to the page only if the prompt held it, so focus elsewhere is not taken
        // away.
        boolean focused = mediaBar.hasFocus();
        rootLayout.removeView(mediaBar);
        uiHandler.removeCallbacks(promptTimeout);
        mediaBar = null;
        mediaButton = null;
        if (focused) webView.requestFocus();
    }

    // ---- overlay: menus, panels, input bars ----

    public void hideOverlay() {
        // Every overlay view is dropped, the pointer may show again, and the page gets the focus
        // back.
        overlayLayer.removeAllViews();
        overlayLayer.setVisibility(View.GONE);
        updateCursorVisibility();
        webView.requestFocus();
    }

    /** Shows a panel with a title and a close button in the overlay layer. */
    private LinearLayout showPanel(String title) {
        // Any panel already open is replaced, since the overlay holds one panel at a time.
        overlayLayer.removeAllViews();
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xF0181C33);
        panel.setPadding(dp(20), dp(14), dp(20), dp(14));
        LinearLayout head = new LinearLayout(this);
        head.addView(text(title, 22), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = button("✕");
        close.setOnClickListener(new MenuClickListener(this, 0));
        head.addView(close);
        panel.addView(head);
        // Panel width is three fifths of the screen but at least 360 dp, centred.
        overlayLayer.addView(panel, new FrameLayout.LayoutParams(
                Math.max(dp(360), getResources().getDisplayMetrics().widthPixels * 3 / 5), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlayLayer.setVisibility(View.VISIBLE);
        updateCursorVisibility();
        return panel;
    }

    /**
     * A list menu: row i shows labels[i] (and details[i]) and runs actions[i]; with removeActions a
     * ✕ beside it runs removeActions[i]. Row selected gets the focus, row current is marked.
     */
    public void showMenuPanel(String title, List<String> labels, List<Runnable> actions, List<Runnable> removeActions,
                              List<String> details, int selected, int current) {
        LinearLayout panel = showPanel(title);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // The list is 64 dp tall per row, counting at least one row, and capped at two thirds of
        // the screen height. For example, 20 rows at density 2 want 2560 px, which a 1080 px
        // screen caps at 720 px.
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(dp(64) * Math.max(1, labels.size()),
                getResources().getDisplayMetrics().heightPixels * 2 / 3)));
        View focus = null;
        for (int i = 0; i < labels.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            // details may be null, or hold null for a row that has no second line.
            String detail = details == null || details.get(i) == null ? "" : "\n" + details.get(i);
            TextView item = button((i == current ? "▶ " : "") + labels.get(i) + detail);
            item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            item.setOnClickListener(new ClickRunnableListener(actions.get(i), 0));
            item.setOnFocusChangeListener((v, has) -> {
                // The focused row is posted to the scroll view together with the view itself, so
                // moving focus keeps it in sight.
                if (has) scroll.post(new DispatchTask(v, scroll, 10));
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (removeActions != null) {
                TextView remove = button("✕");
                remove.setOnClickListener(new ClickRunnableListener(removeActions.get(i), 1));
                row.addView(remove);
            }
            list.addView(row);
            // The first row gets the focus unless a row matches selected. An index of -1 or out of
            // range leaves it on the first row.
            if (focus == null || i == selected) focus = item;
        }
        // An empty list shows a plain "empty" line, and nothing takes the focus.
        if (labels.isEmpty()) list.addView(text(getString(R.string.empty), 18));
        if (focus != null) focus.requestFocus();
    }

    public void showMenu(String title, List<String> labels, List<Runnable> actions, List<Runnable> removeActions,
                         int selected, int current) {
        showMenuPanel(title, labels, actions, removeActions, null, selected, current);
    }

    /** A one-line input bar; the text goes to onSubmit after the overlay is hidden. */
    public void showInputBar(String title, String prefill, Consumer onSubmit) {
        LinearLayout panel = showPanel(title);
        EditText input = field(prefill, EditorInfo.IME_ACTION_DONE);
        // The keyboard's done action and the OK button both submit the text through their
        // listeners.
        input.setOnEditorActionListener(new SearchEditorListener(this, input, onSubmit));
        TextView ok = button(getString(R.string.ok));
        ok.setOnClickListener(new SubmitClickListener(this, input, onSubmit));
        panel.addView(row(input, ok));
        input.requestFocus();
        // The keyboard is asked for 200 ms later, once the field is attached and focused.
        uiHandler.postDelayed(new ShowKeyboardTask(this, input, 0), 200);
    }

    public void showAddressBar() {
        LinearLayout panel = showPanel(getString(R.string.m_address));
        // The field starts with the current address, or empty on local pages and before anything
        // has loaded.
        EditText input = field(onLocalPage || webView.getUrl() == null ? "" : webView.getUrl(), EditorInfo.IME_ACTION_GO);
        input.setOnEditorActionListener(new SearchEditorActionListener(this, input));
        TextView go = button(getString(R.string.go));
        go.setOnClickListener(new SearchClickListener(this, input));
        panel.addView(row(input, go));
        input.requestFocus();
        uiHandler.postDelayed(new ShowKeyboardTask(this, input, 1), 200);
    }

    private void showMainMenu() {
        // The bars are hidden first, so the menu opens over the page alone.
        hideHomeBar();
        ArrayList<String> l = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>();
        item(l, a, R.string.m_address, new MenuActionRunnable(this, 3));
        item(l, a, R.string.bar_home, new MenuActionRunnable(this, 4));
        item(l, a, R.string.bar_back, new MenuActionRunnable(this, 11));
        item(l, a, R.string.bar_forward, new MenuRunnable(this, 10));
        item(l, a, R.string.bar_reload, new MenuActionRunnable(this, 12));
        item(l, a, R.string.m_zoom_in, new MenuActionRunnable(this, 1));
        item(l, a, R.string.m_zoom_out, new MenuActionRunnable(this, 2));
        item(l, a, R.string.bar_tabs, new MenuActionRunnable(this, 5));
        item(l, a, R.string.m_new_tab, new MenuRunnable(this, 3));
        item(l, a, R.string.m_private_tab, new MenuRunnable(this, 5));
        item(l, a, R.string.m_bookmarks, new MenuActionRunnable(this, 6));
        item(l, a, R.string.m_bookmark_toggle, new MenuActionRunnable(this, 14));
        item(l, a, R.string.bar_history, new MenuActionRunnable(this, 7));
        item(l, a, R.string.m_clear_history, new MenuActionRunnable(this, 0));
        item(l, a, R.string.m_downloads, () -> showDownloadsMenu(-1));
        item(l, a, R.string.m_save, new MenuActionRunnable(this, 13));
        item(l, a, R.string.m_play, new MenuActionRunnable(this, 10));
        item(l, a, R.string.m_reader, new MenuActionRunnable(this, 23));
        item(l, a, R.string.m_iptv, new NavigationTask(this, IPTV, 4));
        item(l, a, R.string.bar_settings, new MenuActionRunnable(this, 8));
        item(l, a, R.string.m_help, new MenuActionRunnable(this, 9));
        item(l, a, R.string.m_about, new MenuActionRunnable(this, 22));
        showMenu(getString(R.string.bar_menu), l, a, null, -1, -1);
    }

    private void showFullscreenMenu() {
        ArrayList<String> l = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>();
        // The play row appears only when the page has reported a stream.
        if (hasMediaEntries()) item(l, a, R.string.m_play, new MenuActionTask(this, 25));
        item(l, a, R.string.fs_toggle, new MenuActionTask(this, 26));
        item(l, a, R.string.fs_forward, new MenuActionTask(this, 27));
        item(l, a, R.string.fs_rewind, new MenuActionTask(this, 28));
        item(l, a, R.string.fs_exit, new MenuActionTask(this, 29));
        item(l, a, R.string.close, new MenuActionTask(this, 23));
        showMenu(getString(R.string.fs_title), l, a, null, -1, -1);
    }

    /** Rows are fixed by the indices the settings actions reopen the menu with. */
    public void showSettingsMenu(int selected) {
        SharedPreferences p = bookmarkStore.prefs;
        ArrayList<String> l = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>();
        // Unknown engine or language settings show the first engine and the automatic language.
        String engine = SEARCH_ENGINES[0][1];
        for (String[] e : SEARCH_ENGINES) {
            if (e[0].equals(p.getString("engine", "google"))) engine = e[1];
        }
        String lang = getString(R.string.lang_auto);
        for (String[] e : AppUtils.LANGUAGES) {
            if (e[0].equals(p.getString("lang", ""))) lang = e[1];
        }
        // The pointer row has three states: off, snap, or plain on.
        setting(l, a, R.string.s_pointer, !p.getBoolean("cursor", true) ? getString(R.string.off)
                : getString(p.getBoolean("snap", true) ? R.string.pointer_snap : R.string.on), new MenuActionRunnable(this, 15));
        setting(l, a, R.string.s_engine, engine, new MenuActionRunnable(this, 24));
        setting(l, a, R.string.s_desktop, onOffText(p.getBoolean("desktop", false)), new MenuActionRunnable(this, 25));
        setting(l, a, R.string.s_adblock, onOffText(bookmarkStore.isAdblockEnabled()), new MenuActionRunnable(this, 26));
        setting(l, a, R.string.s_ask_video, onOffText(p.getBoolean("askVideo", true)), new MenuActionRunnable(this, 27));
        setting(l, a, R.string.s_private, onOffText(incognito), new MenuActionRunnable(this, 28));
        setting(l, a, R.string.s_clear_cache, null, new MenuActionRunnable(this, -1));
        setting(l, a, R.string.m_clear_history, null, new MenuRunnable(this, 0));
        setting(l, a, R.string.s_clear_cookies, null, new MenuRunnable(this, 1));
        setting(l, a, R.string.s_consent, onOffText(p.getBoolean("consent", true)), new MenuRunnable(this, 2));
        setting(l, a, R.string.s_text_size, p.getInt("textZoom", 115) + "%", new MenuActionRunnable(this, 16));
        setting(l, a, R.string.s_start_last, onOffText(p.getBoolean("startLast", false)), new MenuActionRunnable(this, 17));
        setting(l, a, R.string.menu_language, lang, new MenuActionRunnable(this, 18));
        setting(l, a, R.string.s_reset_tiles, null, new MenuActionRunnable(this, 20));
        setting(l, a, R.string.s_passwords, null, new MenuActionRunnable(this, 19));
        setting(l, a, R.string.s_update, "1.0.3", new MenuActionRunnable(this, 21));
        showMenu(getString(R.string.bar_settings), l, a, null, selected, -1);
    }

    public void showTabsMenu(int selected) {
        ArrayList<String> l = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>(), rm = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            WebView v = tabs.get(i).view;
            // A tab's label is its title, otherwise "new tab" for blank or home tabs, otherwise
            // its URL.
            String name = v.getTitle() != null && !v.getTitle().isEmpty() ? v.getTitle()
                    : v.getUrl() == null || v.getUrl().startsWith(HOME) ? getString(R.string.m_new_tab) : v.getUrl();
            l.add((tabs.get(i).keepHistory ? "" : getString(R.string.private_mark) + "  ") + name);
            a.add(new DeferredActionRunnable(i, 4, this));
            rm.add(new DeferredActionRunnable(i, 5, this));
        }
        // The shown tab is marked through its index. The same index is what the row actions
        // receive.
        showMenu(getString(R.string.bar_tabs), l, a, rm, selected, tabs.indexOf(findTabForView(this, webView)));
    }

    public void showBookmarksMenu(int selected) {
        JSONArray b = bookmarkStore.getBookmarks();
        ArrayList<String> l = new ArrayList<>(), d = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>(), rm = new ArrayList<>();
        for (int i = 0; i < b.length(); i++) {
            String u = b.optJSONObject(i).optString("u");
            // A bookmark without a title shows its URL.
            l.add(b.optJSONObject(i).optString("t", u));
            d.add(u);
            a.add(new NavigationTask(this, u, 4));
            rm.add(new ActivityTask(this, u, i, 0));
        }
        showMenuPanel(getString(R.string.m_bookmarks), l, a, rm, d, selected, -1);
    }

    public void showHistoryMenu(int selected) {
        JSONArray h = bookmarkStore.getHistory();
        ArrayList<String> l = new ArrayList<>(), d = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>(), rm = new ArrayList<>();
        for (int i = 0; i < h.length(); i++) {
            String u = h.optJSONObject(i).optString("u"), t = h.optJSONObject(i).optString("t");
            l.add(t.isEmpty() ? u : t);
            d.add(u);
            a.add(new NavigationTask(this, u, 4));
            rm.add(new DeferredActionRunnable(i, 0, this));
        }
        showMenuPanel(getString(R.string.bar_history), l, a, rm, d, selected, -1);
    }

    /** The saved passwords: one row per site; ✕ deletes it. */
    public void showPasswordsMenu(int selected) {
        // Every key of the password store is a site. Sorting fixes the row order, so index i of
        // each list refers to the same site.
        ArrayList<String> sites = new ArrayList<>(passwordStore.prefs.getAll().keySet());
        Collections.sort(sites);
        ArrayList<Runnable> a = new ArrayList<>(), rm = new ArrayList<>();
        for (int i = 0; i < sites.size(); i++) {
            a.add(new NavigationTask(this, sites.get(i), 4));
            rm.add(new ActivityTask(this, sites.get(i), i, 1));
        }
        showMenu(getString(R.string.s_passwords), sites, a, rm, selected, -1);
    }

    public void showDownloadsMenu(int selected) {
        DownloadManager dm = (DownloadManager) getSystemService("download");
        JSONArray ids = bookmarkStore.getDownloads();
        ArrayList<String> l = new ArrayList<>(), d = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>(), rm = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            long id = ids.optLong(i);
            // A download the system no longer knows keeps the label "#id" and status 0, which
            // shows as pending.
            String name = "#" + id, mime = null;
            int status = 0;
            try (Cursor c = dm.query(new DownloadManager.Query().setFilterById(id))) {
                if (c != null && c.moveToFirst()) {
                    String title = column(c, DownloadManager.COLUMN_TITLE), uri = column(c, DownloadManager.COLUMN_URI);
                    // The label is the download's title, otherwise the last path segment of its
                    // URI.
                    name = title != null && !title.isEmpty() ? title : uri != null ? Uri.parse(uri).getLastPathSegment() : name;
                    mime = column(c, DownloadManager.COLUMN_MEDIA_TYPE);
                    status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            }
            l.add(name);
            d.add(getString(status == DownloadManager.STATUS_SUCCESSFUL ? R.string.dl_done
                    : status == DownloadManager.STATUS_FAILED ? R.string.dl_failed
                    : status == DownloadManager.STATUS_RUNNING ? R.string.dl_running
                    : status == DownloadManager.STATUS_PAUSED ? R.string.dl_paused : R.string.dl_pending));
            // Opening is allowed only for successful downloads, and the task gets the id, media
            // type and name.
            a.add(new DownloadOpenTask(this, status == DownloadManager.STATUS_SUCCESSFUL, dm, id, mime, name));
            rm.add(new DownloadRemoveTask(this, dm, id, i));
        }
        showMenuPanel(getString(R.string.m_downloads), l, a, rm, d, selected, -1);
    }

    /** Asks the New Tab page which tile is under the pointer; other pages get the navigation panel. */
    public void showContextMenu() {
        if (!onHomePage) {
            showContextPanel(-1, null);
            return;
        }
        // The pointer is passed as fractions of the view. The page answers "index|name" of the
        // tile under it, or an empty string, and JsResultCallback handles that answer.
        webView.evaluateJavascript("(function(x,y){var e=document.elementFromPoint(x*innerWidth,y*innerHeight);"
                + "e=e&&e.closest('[data-i]');return e?e.dataset.i+'|'+e.dataset.n:''})("
                + cursorX / Math.max(1, webView.getWidth()) + "," + cursorY / Math.max(1, webView.getHeight()) + ")",
                new JsResultCallback(this, 1));
    }

    public void showContextPanel(int index, String name) {
        ArrayList<String> l = new ArrayList<>();
        ArrayList<Runnable> a = new ArrayList<>();
        // Tile actions are added only when a tile index was found. Page navigation actions appear
        // everywhere except the home page.
        if (index >= 0) {
            item(l, a, R.string.ctx_edit, new DeferredActionRunnable(index, 2, this));
            item(l, a, R.string.ctx_move, new DeferredActionRunnable(index, 1, this));
            item(l, a, R.string.ctx_remove, new DeferredActionRunnable(index, 3, this));
        }
        if (onHomePage) {
            item(l, a, R.string.ctx_add_tile, () -> showInputBar(getString(R.string.ctx_tile_address), "",
                    new UrlInputConsumer(this, 1)));
        } else {
            item(l, a, R.string.bar_back, new MenuRunnable(this, 9));
            item(l, a, R.string.bar_forward, new MenuRunnable(this, 10));
            item(l, a, R.string.bar_reload, new MenuRunnable(this, 11));
            item(l, a, R.string.bar_home, new MenuRunnable(this, 12));
            item(l, a, R.string.m_save, new MenuRunnable(this, 13));
        }
        // The panel title is the tile name when there is one, otherwise the page title.
        showMenu(name != null ? name : pageTitle, l, a, null, 0, -1);
    }

    // ---- small view helpers ----

    private void item(List<String> labels, List<Runnable> actions, int label, Runnable action) {
        labels.add(getString(label));
        actions.add(action);
    }

    private void setting(List<String> labels, List<Runnable> actions, int label, String value, Runnable action) {
        // A setting row reads "Label:  value". Rows without a value show only the label.
        labels.add(getString(label) + (value == null ? "" : ":  " + value));
        actions.add(action);
    }

    private String onOffText(boolean on) {
        return getString(on ? R.string.on : R.string.off);
    }

    private String onOff(int label, boolean on) {
        return getString(label) + ": " + onOffText(on);
    }

    private static String column(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        // Returns null when the cursor lacks the column.
        return i < 0 ? null : c.getString(i);
    }

    private int dp(float v) {
        // The result is truncated to whole pixels: 36 dp at density 2.75 gives 99 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setPadding(dp(8), dp(6), dp(8), dp(6));
        return t;
    }

    /** A focusable text button: dark, blue when focused, lighter when pressed. */
    private TextView button(String s) {
        TextView b = text(s, 18);
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first matching state, so pressed wins over focused. The empty
        // state set must stay last as the fallback.
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFF5A8CFF));
        bg.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0xFF2F5BD3));
        bg.addState(new int[0], new ColorDrawable(0xFF262B45));
        b.setBackground(bg);
        b.setPadding(dp(16), dp(10), dp(16), dp(10));
        // Focusable in touch mode as well, so D-pad focus and click work however the device was
        // last used.
        b.setFocusable(true);
        b.setFocusableInTouchMode(true);
        b.setClickable(true);
        return b;
    }

    private TextView barButton(LinearLayout bar, int label, Runnable action) {
        TextView b = button(getString(label));
        if (action != null) b.setOnClickListener(new ClickRunnableListener(action, 0));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins space the bar's buttons apart.
        lp.setMargins(dp(4), dp(6), dp(4), dp(6));
        bar.addView(b, lp);
        return b;
    }

    private EditText field(String prefill, int action) {
        EditText e = new EditText(this);
        e.setSingleLine(true);
        e.setTextColor(Color.WHITE);
        e.setText(prefill);
        // The cursor starts at the end of the prefilled text.
        e.setSelection(e.getText().length());
        e.setImeOptions(action);
        return e;
    }

    private LinearLayout row(View main, View side) {
        LinearLayout r = new LinearLayout(this);
        r.setGravity(Gravity.CENTER_VERTICAL);
        // The main view takes the free width through weight 1, and the side view keeps its natural
        // size.
        r.addView(main, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        r.addView(side);
        return r;
    }
}

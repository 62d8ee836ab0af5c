/*
 * Runs one menu or settings action on the activity, picked by an action number. Navigation codes
 * hide the overlay, then load, reload, go back or open a menu. Settings codes flip or cycle a
 * value in the activity's preferences, apply it where needed, and reopen the settings menu with an
 * index. Any code not listed, including 29 and above, clears the web view cache.
 */
package actions;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

// Runs one menu or settings action on the activity.
public final class MenuActionRunnable implements Runnable {

    public final MainActivity activity;
    public final int action;

    public MenuActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Removing the key drops the whole stored history.
                activity.bookmarkStore.prefs.edit().remove("history").apply();
                activity.hideOverlay();
                activity.showToast(activity.getString(R.string.history_cleared));
                if (activity.onHomePage) {
                    activity.renderHome();
                }
                break;
            case 1: activity.webView.zoomIn(); break;
            case 2: activity.webView.zoomOut(); break;
            case 3: activity.showAddressBar(); break;
            case 4:
                activity.hideOverlay();
                activity.webView.loadUrl("file:///android_asset/home.html");
                break;
            case 5: activity.showTabsMenu(-1); break;
            case 6: activity.showBookmarksMenu(-1); break;
            case 7: activity.showHistoryMenu(-1); break;
            case 8: activity.showSettingsMenu(-1); break;
            case 9:
                activity.hideOverlay();
                activity.webView.loadUrl("https://browser.example/");
                break;
            case 10:
                activity.hideOverlay();
                activity.playDetectedMedia();
                break;
            case 11:
                activity.hideOverlay();
                // The overlay hides even when there is no page to go back to.
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack();
                }
                break;
            case 12:
                activity.hideOverlay();
                activity.webView.reload();
                break;
            case 13:
                activity.hideOverlay();
                activity.saveCurrentPage();
                break;
            case 14:
                activity.hideOverlay();
                activity.toggleBookmark();
                break;
            case 15: {
                // Cursor + snap cycle: both+snap -> cursor only -> off -> on (default, both).
                SharedPreferences p = activity.bookmarkStore.prefs;
                // With neither key stored, both read as true, so the first press stores snap
                // false.
                if (p.getBoolean("cursor", true) && p.getBoolean("snap", true)) {
                    p.edit().putBoolean("snap", false).apply();
                }
                else if (p.getBoolean("cursor", true)) {
                    p.edit().putBoolean("cursor", false).apply();
                }
                else {
                    p.edit().putBoolean("cursor", true).apply();
                    p.edit().putBoolean("snap", true).apply();
                }
                // The pointer visibility is refreshed right away, so the change shows without a
                // restart.
                activity.updateCursorVisibility();
                activity.showSettingsMenu(0);
                break;
            }
            case 16: {
                int[] sizes = {100, 115, 130, 150, 175};
                // A stored 115 moves to 130 and 175 wraps to 100; a value not in the list, such as
                // 120, matches nothing and falls to 100.
                int current = activity.bookmarkStore.prefs.getInt("textZoom", 115);
                int next = sizes[0];
                for (int i = 0; i < sizes.length; i++) {
                    if (sizes[i] == current) {
                        next = sizes[(i + 1) % sizes.length];
                    }
                }
                activity.bookmarkStore.prefs.edit().putInt("textZoom", next).apply();
                // Every open tab gets the new zoom at once, not only the current one.
                for (PendingLoad ri : activity.tabs) {
                    ri.view.getSettings().setTextZoom(next);
                }
                activity.showSettingsMenu(10);
                break;
            }
            case 17:
                // startLast reads as false when unset, so the first press turns it on.
                activity.bookmarkStore.prefs.edit().putBoolean("startLast", !activity.bookmarkStore.prefs.getBoolean("startLast", false)).apply();
                activity.showSettingsMenu(11);
                break;
            case 18: {
                ArrayList<String> languageLabels = new ArrayList<>();
                ArrayList<Runnable> languageActions = new ArrayList<>();
                // The language is read from the "lb" preferences file by name, not through
                // bookmarkStore; an empty value means automatic.
                String cur = activity.getSharedPreferences("lb", Context.MODE_PRIVATE).getString("lang", "");
                // The check mark marks the current choice, and each label sits at the same index
                // as its action.
                languageLabels.add((cur.isEmpty() ? "✓  " : "") + activity.getString(R.string.lang_auto));
                languageActions.add(new MenuActionTask(activity, 0));
                // Only the first 11 rows of AppUtils.LANGUAGES are used; each row holds a code at
                // 0 and a label at 1.
                for (int i = 0; i < 11; i++) {
                    String[] l = AppUtils.LANGUAGES[i];
                    languageLabels.add((l[0].equals(cur) ? "✓  " : "") + l[1]);
                    languageActions.add(new NavigationTask(activity, l[0], 1));
                }
                activity.showMenu(activity.getString(R.string.menu_language), languageLabels, languageActions, null, -1, -1);
                break;
            }
            case 19: activity.showPasswordsMenu(-1); break;
            case 20:
                activity.bookmarkStore.prefs.edit().remove("tiles").apply();
                activity.showToast(activity.getString(R.string.tiles_reset));
                if (activity.onHomePage) {
                    activity.renderHome();
                }
                activity.showSettingsMenu(13);
                break;
            case 21:
                activity.hideOverlay();
                activity.showToast(activity.getString(R.string.checking_update));
                // The update check runs on its own thread, so the UI thread does not wait for it.
                new Thread(new UpdateChecker(activity, true, 0)).start();
                break;
            case 22:
                activity.hideOverlay();
                activity.webView.loadUrl("https://browser.example/");
                break;
            case 23: {
                activity.hideHomeBar();
                // The script toggles a reading view. If the overlay already exists, it removes it
                // and returns 'off'. Otherwise it picks the candidate element with the most direct
                // paragraph text and returns 'none' if that is under 600 characters. It then
                // builds a fixed overlay of cloned headings, paragraphs, images, quotes and list
                // items, skipping those inside nav, aside, footer, header or form, and returns
                // 'on'.
                String js = "(function(){var id='__lbread',o=document.getElementById(id);"
                        + "if(o){o.remove();document.documentElement.style.overflow='';return 'off'}"
                        + "var best=null,bs=0;document.querySelectorAll('article,main,[role=main],div,section')"
                        + ".forEach(function(n){var ps=n.querySelectorAll(':scope > p, :scope > div > p');var t=0;"
                        + "ps.forEach(function(p){t+=p.textContent.length});if(t>bs){bs=t;best=n}});"
                        + "if(!best||bs<600)return 'none';"
                        + "o=document.createElement('div');o.id=id;"
                        + "o.style.cssText='position:fixed;inset:0;z-index:2147483646;overflow:auto;background:#0d0f1c;"
                        + "color:#e9eaf5;padding:5vh 18vw;font:22px/1.7 Georgia,serif';"
                        + "var h=document.createElement('h1');h.textContent=document.title;"
                        + "h.style.cssText='font:700 34px/1.25 system-ui,sans-serif;margin:0 0 28px;color:#fff';o.appendChild(h);"
                        + "best.querySelectorAll('h1,h2,h3,p,img,blockquote,li').forEach(function(n){"
                        + "if(n.closest('nav,aside,footer,header,form'))return;var c=n.cloneNode(true);"
                        + "c.removeAttribute('style');c.removeAttribute('class');"
                        + "if(c.tagName==='IMG'){c.style.cssText='max-width:100%;height:auto;border-radius:10px;margin:14px 0'}"
                        + "else if(/H[123]/.test(c.tagName))c.style.cssText='font-family:system-ui,sans-serif;color:#fff;margin:28px 0 10px';"
                        + "c.querySelectorAll('a').forEach(function(a){a.style.color='#9db4ff'});o.appendChild(c)});"
                        + "document.documentElement.appendChild(o);document.documentElement.style.overflow='hidden';o.tabIndex=-1;o.focus();"
                        + "return 'on'})()";
                // The reply 'on', 'off' or 'none' goes to a JsResultCallback in mode 3.
                activity.webView.evaluateJavascript(js, new JsResultCallback(activity, 3));
                break;
            }
            case 24: {
                String[][] en = MainActivity.SEARCH_ENGINES;
                int cur = 0;
                // Only the first five engines take part; a stored name not among them leaves cur
                // at 0, so the next engine is index 1, and index 4 wraps to 0.
                for (int i = 0; i < 5; i++) {
                    if (en[i][0].equals(activity.bookmarkStore.prefs.getString("engine", "google"))) {
                        cur = i;
                    }
                }
                activity.bookmarkStore.prefs.edit().putString("engine", en[(cur + 1) % 5][0]).apply();
                activity.showSettingsMenu(1);
                break;
            }
            case 25:
                activity.bookmarkStore.prefs.edit().putBoolean("desktop", !activity.bookmarkStore.prefs.getBoolean("desktop", false)).apply();
                // The user agent is applied right away, so the desktop switch takes effect without
                // a restart.
                activity.applyUserAgent();
                activity.showSettingsMenu(2);
                break;
            case 26:
                // The current value comes from isAdblockEnabled rather than a raw read of the key.
                activity.bookmarkStore.prefs.edit().putBoolean("adblock", !activity.bookmarkStore.isAdblockEnabled()).apply();
                activity.showSettingsMenu(3);
                break;
            case 27:
                // askVideo reads as true when unset, so the first press turns it off.
                activity.bookmarkStore.prefs.edit().putBoolean("askVideo", !activity.bookmarkStore.prefs.getBoolean("askVideo", true)).apply();
                activity.showSettingsMenu(4);
                break;
            case 28:
                activity.setIncognito(!activity.incognito);
                activity.showSettingsMenu(5);
                break;
            default:
                activity.webView.clearCache(true);
                activity.showToast(activity.getString(R.string.cache_cleared));
                activity.showSettingsMenu(6);
                break;
        }
    }
}

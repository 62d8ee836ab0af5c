package actions;

import android.animation.ValueAnimator;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

/**
 * Parameterised one-shot UI action: kind 0 resets language to default and recreates,
 * kind 1 opens the settings menu, kind 2 clears cookies/storage/cache/form-data and notifies, kind 3
 * clears the incognito profile, kind 4/5 zoom in/out, kind 6 plays a detected media link,
 * kind 7 prompts for detected media, kind 8 hides the home bar and shows the settings menu, kind 9 hides
 * the home bar and plays detected media, kind 10/11 navigate back/forward when possible,
 * kind 12 hides the home bar and reloads the page, kind 13 hides the home bar and loads the
 * offline home page, kind 14 hides the home bar and saves the current page, kind 15 toggles the
 * bookmark and shows the top bar, kind 16 hides the home bar and shows the tabs menu, kind 17 hides
 * the home bar and shows the history menu, kind 18 dismisses the media bar, kind 19 fades the cursor
 * out, kind 20 clears the cursor highlight or checks whether the element under the cursor is
 * clickable, kind 21 starts the update check at most every 20 hours, kind 22 snaps the cursor to
 * screen centre, kind 23/24 dismiss the overlay or finish the activity, kind 25-28 dismiss the
 * overlay then play a detected link or send a toggle/forward/rewind media command, and any other
 * kind dismisses the overlay and leaves fullscreen.
 */
public final class MenuActionTask implements Runnable {
    /* one-shot UI action selector */
    public final int kind;
    /* host activity this action delegates to */
    public final MainActivity activity;

    public MenuActionTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /* Runs the action selected by kind. */
    @Override
    public final void run() {
        MainActivity ctx = activity;
        switch (kind) {
            case 0:
                // An empty language makes applyLanguage keep the system locale. commit()
                // guarantees it is stored before recreate().
                ctx.getSharedPreferences("lb", Context.MODE_PRIVATE).edit().putString("lang", "").commit();
                ctx.recreate();
                return;
            case 1:
                ctx.showSettingsMenu(8);
                return;
            case 2:
                // The null callback means the asynchronous result of the cookie removal is not
                // awaited.
                CookieManager.getInstance().removeAllCookies(null);
                WebStorage.getInstance().deleteAllData();
                // true also deletes the disk cache, not just the memory cache.
                ctx.webView.clearCache(true);
                ctx.webView.clearFormData();
                ctx.showToast(ctx.getString(R.string.site_data_cleared));
                ctx.showSettingsMenu(8);
                return;
            case 3:
                MainActivity.clearIncognitoProfile();
                return;
            case 4:
                ctx.webView.zoomIn();
                return;
            case 5:
                ctx.webView.zoomOut();
                return;
            case 6:
                ctx.playDetectedMedia();
                return;
            case 7:
                ctx.maybePromptMedia();
                return;
            case 8:
                ctx.hideHomeBar();
                ctx.showSettingsMenu(-1);
                return;
            case 9:
                ctx.hideHomeBar();
                ctx.playDetectedMedia();
                return;
            case 10:
                if (ctx.webView.canGoBack()) {
                    ctx.webView.goBack();
                }
                return;
            case 11:
                if (ctx.webView.canGoForward()) {
                    ctx.webView.goForward();
                }
                return;
            case 12:
                ctx.hideHomeBar();
                ctx.webView.reload();
                return;
            case 13:
                ctx.hideHomeBar();
                ctx.webView.loadUrl("file:///android_asset/home.html");
                return;
            case 14:
                ctx.hideHomeBar();
                ctx.saveCurrentPage();
                return;
            case 15:
                ctx.toggleBookmark();
                ctx.showTopBar();
                return;
            case 16:
                ctx.hideHomeBar();
                ctx.showTabsMenu(-1);
                return;
            case 17:
                ctx.hideHomeBar();
                ctx.showHistoryMenu(-1);
                return;
            case 18:
                if (ctx.mediaBar != null) {
                    ctx.hideMediaBar();
                }
                return;
            case 19:
                // This is a 400 ms fade to invisible. Kind 22 restores alpha 1.
                ctx.cursorView.animate().alpha(0.0F).setDuration(400L).start();
                return;
            case 20:
                // In fullscreen the cursor is never highlighted and no script runs.
                if (ctx.fullscreenView != null) {
                    ctx.cursorView.setPressedVisual(false);
                    return;
                }
                // The cursor is passed as a fraction of the WebView size, so the script can scale
                // it by CSS innerWidth/innerHeight. For example, cursorX 540 in a 1080 px view
                // gives 0.5. max(1, …) avoids division by zero before layout.
                float fx = ctx.cursorX / Math.max(1, ctx.webView.getWidth());
                float fy = ctx.cursorY / Math.max(1, ctx.webView.getHeight());
                // The script climbs up to 8 ancestors looking for clickable tags, roles, onclick
                // handlers or a pointer cursor. The answer goes to JsResultCallback kind 2.
                ctx.webView.evaluateJavascript(
                        "(function(fx,fy){var e=document.elementFromPoint(fx*innerWidth,fy*innerHeight);"
                        + "for(var i=0;e&&i<8;i++,e=e.parentElement){var t=e.tagName;"
                        + "if(t==='A'||t==='BUTTON'||t==='INPUT'||t==='SELECT'||t==='TEXTAREA'||"
                        + "t==='SUMMARY'||t==='LABEL'||t==='VIDEO'||t==='IFRAME')return true;"
                        + "var r=e.getAttribute&&e.getAttribute('role');"
                        + "if(r==='button'||r==='link'||r==='tab'||r==='menuitem'||r==='option')return true;"
                        + "if(e.onclick||getComputedStyle(e).cursor==='pointer')return true;}"
                        + "return false;})(" + fx + "," + fy + ")", new JsResultCallback(ctx, 2));
                return;
            case 21:
                // A missing timestamp reads as 0, so the first run always checks.
                long last = ctx.getSharedPreferences("lb", Context.MODE_PRIVATE).getLong("updCheck", 0L);
                // 20 h is 72,000,000 ms.
                if (System.currentTimeMillis() - last > 20L * 60 * 60 * 1000) {
                    // The timestamp is stored before the check starts, so a failed check also
                    // waits another 20 hours.
                    ctx.getSharedPreferences("lb", Context.MODE_PRIVATE).edit().putLong("updCheck", System.currentTimeMillis()).apply();
                    // The update check runs on its own thread, off the UI thread.
                    new Thread(new UpdateChecker(ctx, false, 0)).start();
                }
                return;
            case 22:
                ctx.cursorX = ctx.rootLayout.getWidth() / 2.0f;
                ctx.cursorY = ctx.rootLayout.getHeight() / 2.0f;
                RippleView cursor = ctx.cursorView;
                ValueAnimator animator = cursor.moveAnimator;
                // A running animation is cancelled so it cannot move the cursor away from the
                // centre afterwards.
                if (animator != null) {
                    animator.cancel();
                }
                cursor.cx = ctx.cursorX;
                cursor.cy = ctx.cursorY;
                // Full opacity undoes a fade started by kind 19.
                cursor.setAlpha(1.0F);
                cursor.invalidate();
                ctx.updateCursorVisibility();
                return;
            case 23:
                ctx.hideOverlay();
                return;
            case 24:
                ctx.finish();
                return;
            case 25:
                ctx.hideOverlay();
                ctx.playDetectedMedia();
                return;
            case 26:
                ctx.hideOverlay();
                ctx.sendMediaCommand("toggle");
                return;
            case 27:
                ctx.hideOverlay();
                ctx.sendMediaCommand("fwd");
                return;
            case 28:
                ctx.hideOverlay();
                ctx.sendMediaCommand("rew");
                return;
            default:
                ctx.hideOverlay();
                // also leave the page's own fullscreen
                ctx.webView.evaluateJavascript("document.exitFullscreen&&document.fullscreenElement&&document.exitFullscreen()", null);
                ctx.exitFullscreen();
                return;
        }
    }
}

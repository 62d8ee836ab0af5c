package actions;

import java.util.Arrays;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

/**
 * Runnable for MainActivity's menu and dialog actions, chosen by action id.
 */
public final class MenuRunnable implements Runnable {

    //<editor-fold defaultstate="collapsed" desc="Variables">

    public final int actionId; // selects the action in run()
    public final MainActivity activity;
    /** Adds (true) or removes (false) the inverting style sheet; PageClient reapplies it on each page. */
    public static final String DARK_JS = "(function(on){var id='__lbdark',e=document.getElementById(id);if(!on){if(e)e.remove();return}if(e)return;e=document.createElement('style');e.id=id;e.textContent='html{filter:invert(1) hue-rotate(180deg) !important;background:#fff}img,video,picture,canvas,iframe,svg,[style*=\"background-image\"]{filter:invert(1) hue-rotate(180deg) !important}';(document.head||document.documentElement).appendChild(e)})(";

    //</editor-fold>

    public MenuRunnable(final MainActivity activity, final int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Arrow cases never fall through, so exactly one block runs. Any id outside 0 to 14
        // reaches default and toggles desktop mode.
        switch (this.actionId) {

            case 0 -> {
                //<editor-fold defaultstate="collapsed" desc="Clear History">
                this.activity.bookmarkStore.prefs.edit().remove("history").apply();
                this.activity.showToast(activity.getString(R.string.cleared));
                // The New Tab page is redrawn only while it is showing. Other pages pick up the
                // cleared history the next time they are shown.
                if (this.activity.onHomePage) this.activity.renderHome(); // reflect instantly on the New Tab page
                this.activity.showSettingsMenu(7);
                //</editor-fold>

            }
            // Labels and runnables are parallel lists. Label i runs choices[i], so both lists must
            // keep the same order.
            case 1 -> {
                // Asks before clearing cookies and site data: Cancel reopens the settings, Clear clears.
                Runnable[] choices = {new MenuActionTask(this.activity, 1), new MenuActionTask(this.activity, 2)};
                //<editor-fold defaultstate="collapsed" desc="Pick a Default Engine">
                this.activity.showMenuPanel(this.activity.getString(R.string.default_search),
                        Arrays.asList

                                (this.activity.getString(R.string.clear_data_cancel),
                                this.activity.getString(R.string.clear_data_confirm)), Arrays.asList(choices), null, null, -1, -1);
                //</editor-fold>
            }
            case 2 -> {
                // Consent
                final PrefsStore store = this.activity.bookmarkStore;
                //<editor-fold defaultstate="collapsed" desc="Consent Banner">
                boolean current = store.prefs.getBoolean("consent", true);
                // Read-then-write toggle. The default is true, so the first toggle on a fresh
                // install stores false.
                store.prefs.edit().putBoolean("consent", !current).apply();
                this.activity.showSettingsMenu(9); // refresh so the checkbox reflects the new state
                //</editor-fold>

            }
            case 3 -> {
                //<editor-fold defaultstate="collapsed" desc="New Tab in Current Mode">
                this.activity.hideOverlay();
                // The new tab follows the current mode, so it opens private only while incognito
                // is on. Case 5 always opens it private.
                this.activity.addNewTab(this.activity.incognito);
                //</editor-fold>
            }
            case 4 -> {
                // Dark Mode
                final PrefsStore store = this.activity.bookmarkStore;
                //<editor-fold defaultstate="collapsed" desc="Toggle Dark Mode">
                boolean current = store.prefs.getBoolean("dark", false);
                // The default is false, so the first toggle stores true. apply() updates the
                // in-memory prefs at once, so the read below already sees the new value.
                store.prefs.edit().putBoolean("dark", !current).apply();
                // Local pages get no script. The script removes the style when off and adds it
                // only if it is absent, so running it twice is harmless.
                if (!this.activity.onLocalPage) {
                    // Add or remove the inverting style sheet on the open page.
                    this.activity.webView.evaluateJavascript(DARK_JS
                            + this.activity.bookmarkStore.prefs.getBoolean("dark", false) + ")", null);
                }
                this.activity.showTopBar();
                //</editor-fold>
            }
            case 5 -> {
                //<editor-fold defaultstate="collapsed" desc="New Private Tab">
                this.activity.hideOverlay();
                this.activity.addNewTab(true);
                //</editor-fold>

            }
            case 6 -> {
                //<editor-fold defaultstate="collapsed" desc="Accept Confirmation Dialog">
                this.activity.hideMediaBar();
                // A null pendingAction just closes the dialog. Case 7 closes it without running
                // the action.
                Runnable pending = this.activity.pendingAction;
                if (pending != null) pending.run();
                //</editor-fold>
            }
            case 7 -> {
                //<editor-fold defaultstate="collapsed" desc="Dismiss Confirmation Dialog">
                this.activity.hideMediaBar();
                //</editor-fold>
            }
            case 8 -> {
                // Toggle the ad blocker.
                final PrefsStore store = this.activity.bookmarkStore;
                //<editor-fold defaultstate="collapsed" desc="Toggle Adblock">
                boolean current = store.isAdblockEnabled();
                // The value is read through isAdblockEnabled() but written straight to the
                // "adblock" key. Both must keep using the same key and default.
                store.prefs.edit().putBoolean("adblock", !current).apply();
                this.activity.hideHomeBar();
                this.activity.webView.reload();
                //</editor-fold>

            }
            case 9 -> {
                // Back
                //<editor-fold defaultstate="collapsed" desc="Go Back">
                this.activity.hideOverlay();
                if (this.activity.webView.canGoBack()) this.activity.webView.goBack();
                //</editor-fold>

            }
            case 10 -> {
                // Forward
                //<editor-fold defaultstate="collapsed" desc="Go Forward">
                this.activity.hideOverlay();
                if (this.activity.webView.canGoForward()) this.activity.webView.goForward();
                //</editor-fold>
            }
            case 11 -> {
                // Refresh
                //<editor-fold defaultstate="collapsed" desc="Reload">
                this.activity.hideOverlay();
                this.activity.webView.reload();
                //</editor-fold>

            }
            case 12 -> {
                //<editor-fold defaultstate="collapsed" desc="Return Home">
                this.activity.hideOverlay();
                this.activity.hideHomeBar();
                // The bar hides in BrowserChromeClient.onProgressChanged only while this URL stays
                // in sync with the prefix checked there.
                this.activity.webView.loadUrl("file:///android_asset/home.html");

                //</editor-fold>

            }
            case 13 -> {
                //<editor-fold defaultstate="collapsed" desc="Save Page">
                this.activity.hideOverlay();
                this.activity.saveCurrentPage();
                //</editor-fold>
            }
            case 14 -> {
                //<editor-fold desc="Context Menu" defaultstate="collapsed">
                this.activity.showContextMenu();
                //</editor-fold>
            }
            default -> {
                // Mobile <-> Desktop: read current state from the store, toggle, reload the page.
                final PrefsStore store = this.activity.bookmarkStore;
                //<editor-fold defaultstate="collapsed" desc="Toggle Desktop Mode">
                boolean current = store.prefs.getBoolean("desktop", false);
                store.prefs.edit().putBoolean("desktop", !current).apply();

                // The user agent has to change before reload(). Otherwise the page is fetched
                // again with the old agent.
                this.activity.applyUserAgent();
                this.activity.hideHomeBar();
                this.activity.webView.reload();
                //</editor-fold>

            }
        }
    }
}

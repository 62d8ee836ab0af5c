package actions;

import android.webkit.WebView;

/**
 * One browser tab: its WebView, whether its pages go into the history (false for private tabs),
 * and whether it is a popup still waiting for its first page.
 */
public final class PendingLoad {
    public final WebView view;
    public final boolean keepHistory;
    public boolean pending;

    public PendingLoad(WebView view, boolean keepHistory) {
        this.view = view;
        this.keepHistory = keepHistory;
    }
}

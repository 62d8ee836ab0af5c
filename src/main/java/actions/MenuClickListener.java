package actions;

import android.view.View;

import org.solrono.lastbrowser.MainActivity;

/**
 * Navigation menu click listener.
 *
 * <p>The shared {@code kind} selects the action: 0 calls {@link MainActivity#hideOverlay()},
 * 1 hides the home bar then shows the address bar, and all other kinds show the
 * address bar.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity ui = activity;
        switch (kind) {
            // Kind 0 only closes the overlay.
            case 0:
                ui.hideOverlay();
                return;
            case 1:
                // The home bar is hidden first, so the address bar is not shown on top of it.
                ui.hideHomeBar();
                ui.showAddressBar();
                return;
            default:
                ui.showAddressBar();
                return;
        }
    }
}

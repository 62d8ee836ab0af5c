/*
 * Runs one deferred action, picked by the action code, with argument used as an index or a code.
 * Codes 0 to 5 treat target as the MainActivity and argument as a history, tile or tab index:
 * remove a history entry, start moving a tile, rename a tile, remove a tile, switch to a tab, or
 * close a tab. Any other code treats target as a FocusHolder and argument as an AudioManager
 * focus-change value. It maps that value onto a controller state and, when a service is attached,
 * a playback focus change.
 */
package actions;

import android.media.AudioManager;

import util.ErrorMessages;
import org.json.JSONArray;
import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;
import audio.AudioFocusController;
import audio.FocusHolder;
import audio.PlaybackController;
import audio.ServiceImpl;

// Runs a deferred history, tile or tab action, or applies an audio focus change.
public final class DeferredActionRunnable implements Runnable {

    public final int action;
    public final Object target;
    public final int argument;
    public DeferredActionRunnable(int arg, int action, Object target) {
        this.action = action;
        this.target = target;
        this.argument = arg;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainActivity activity = (MainActivity) target;
                // The home page lists history, so it is re-rendered before the history menu
                // reopens with the same index.
                activity.bookmarkStore.removeHistoryEntry(argument);
                if (activity.onHomePage) {
                    activity.renderHome();
                }
                activity.showHistoryMenu(argument);
                break;
            case 1:
                {
                    MainActivity a = (MainActivity) target;
                    a.hideOverlay();
                    a.moving = true;
                    // The window.startMove&& guard makes the call a no-op on a page that defines
                    // no startMove, but the moving flag and toast are still set.
                    a.webView.evaluateJavascript("window.startMove&&startMove(" + argument + ")", null);
                    a.showToast(a.getString(R.string.tile_moving));
                    break;
                }
            case 2:
                {
                    MainActivity a = (MainActivity) target;
                    a.hideOverlay();
                    JSONArray tiles = a.bookmarkStore.getTiles();
                    // optJSONObject returns null for an index past the end, so nothing opens for a
                    // stale index.
                    JSONObject t = tiles.optJSONObject(argument);
                    if (t != null) {
                        // The current title "t" prefills the bar, and the consumer receives the
                        // tile and its index.
                        a.showInputBar(a.getString(R.string.tile_name), t.optString("t"), new TitleFallbackConsumer(a, t, argument));
                    }
                    break;
                }
            case 3:
                {
                    MainActivity a = (MainActivity) target;
                    a.bookmarkStore.removeTile(argument);
                    a.hideOverlay();
                    a.renderHome();
                    break;
                }
            case 4:
                {
                    MainActivity a = (MainActivity) target;
                    a.hideOverlay();
                    a.switchToTab(argument);
                    break;
                }
            case 5:
                {
                    MainActivity a = (MainActivity) target;
                    // The tabs menu is reopened with the closed tab's index.
                    a.closeTab(argument);
                    a.showTabsMenu(argument);
                    break;
                }
            default:
                AudioFocusController focus = ((FocusHolder) target).controller;
                int focusChange = argument;
                int state;
                // Mapping: LOSS_TRANSIENT gives applyFocusChange(0, 1, volume) and state 3;
                // CAN_DUCK gives state 4 with no playback call; LOSS gives (-1, 2, volume), then
                // abandon and state 1; GAIN gives state 2, then (1, 1, volume).
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                        if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                            // An unlisted code is only reported with its value; the state is left
                            // as it was.
                            ErrorMessages.report(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                        }
                        else {
                            state = 2;
                            // The state is set before the playback change here, while the loss
                            // branches change playback first.
                            focus.setState(state);
                            ServiceImpl service = focus.service;
                            // With no service attached, only the controller state changes.
                            if (service != null) {
                                service.playback.applyFocusChange(1, 1, service.playback.getVolume());
                            }
                        }
                    }
                    else {
                        ServiceImpl service = focus.service;
                        if (service != null) {
                            PlaybackController playback = service.playback;
                            playback.applyFocusChange(-1, 2, playback.getVolume());
                        }
                        // Playback is told of the loss before focus is abandoned and the state set
                        // to 1.
                        focus.abandon();
                        focus.setState(1);
                    }
                }
                else {
                    boolean focusLost = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                    if (focusLost) {
                        ServiceImpl service = focus.service;
                        if (service != null) {
                            PlaybackController playback = service.playback;
                            playback.applyFocusChange(0, 1, playback.getVolume());
                        }
                        state = 3;
                    }
                    else {
                        state = 4;
                    }
                    focus.setState(state);
                }
                break;
        }
    }
}

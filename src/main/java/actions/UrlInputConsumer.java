package actions;

import android.net.Uri;

import java.util.function.Consumer;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

/**
 * Input-bar handler selected by {@code kind}:
 * <ul>
 *   <li>kind 0 — add IPTV channel: trims the input, prefixes {@code http://}
 *       unless it starts with http or https, names the channel after the parsed
 *       host (falling back to the URL), saves it via the store, and opens the
 *       new, last channel. Empty input is ignored.</li>
 *   <li>kind 1 — add home tile: trims the input, prefixes {@code https://}
 *       when no scheme is present, strips a leading {@code www.} from the host
 *       and capitalizes its first char (used as the name), saves it as a tile,
 *       re-renders the home page, and toasts a confirmation. Empty input is
 *       ignored.</li>
 *   <li>other kinds — post a {@code NavigationTask} of kind 3 for the input
 *       after 250 ms.</li>
 * </ul>
 */
public final class UrlInputConsumer implements Consumer {
    public final int kind;
    public final MainActivity activity;

    public UrlInputConsumer(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        MainActivity ui = activity;
        switch (kind) {
            case 0:
                String url = (String) value;
                String t = url.trim();
                if (!t.isEmpty()) {
                    if (!t.matches("(?i)^(https?)://.*")) {
                        t = "http://" + t;
                    }
                    String host = Uri.parse(t).getHost();
                    // The host names the channel, falling back to the whole URL when no host
                    // parses. The third value is always empty.
                    ui.bookmarkStore.addIptvChannel(host == null ? t : host, t, "");
                    // The channel opened is the one at index length() - 1.
                    ui.openChannel(ui.bookmarkStore.getIptvChannels().length() - 1);
                }
                return;
            case 1:
                String tileUrl = ((String) value).trim();
                if (tileUrl.isEmpty()) {
                    tileUrl = null;
                } else if (!tileUrl.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
                    tileUrl = "https://" + tileUrl;
                }
                if (tileUrl != null) {
                    String tileHost = Uri.parse(tileUrl).getHost();
                    String name = tileHost == null ? tileUrl : tileHost.replaceFirst("^www\\.", "");
                    if (!name.isEmpty()) {
                        // Only the first character is uppercased. An empty host name is left as
                        // is.
                        name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    }
                    ui.bookmarkStore.addTile(name, tileUrl);
                    ui.renderHome();
                    ui.showToast(ui.getString(R.string.tile_added));
                }
                return;
            default:
                // The naming prompt opens 250 ms later, after the input bar that delivered this
                // value has been hidden.
                ui.uiHandler.postDelayed(new NavigationTask(ui, (String) value, 3), 250L);
                return;
        }
    }
}

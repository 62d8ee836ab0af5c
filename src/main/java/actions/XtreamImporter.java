/*
 * Takes the password typed in the input bar and builds the playlist and programme guide URLs from
 * the server and username. Both URLs share the same query, the guide one with a different path.
 * The result is stored as a new playlist labelled with host and username and then opened.
 */
package actions;

import android.net.Uri;

import java.util.function.Consumer;

import org.solrono.lastbrowser.MainActivity;

// Builds the M3U and EPG URLs of an Xtream account from the entered password and adds it as a playlist.
public final class XtreamImporter implements Consumer {

    public final MainActivity activity;
    public final String server;
    public final String username;

    public XtreamImporter(MainActivity activity, String server, String username) {
        this.activity = activity;
        this.server = server;
        this.username = username;
    }

    @Override
    public final void accept(Object password) {

        MainActivity a = activity;
        String base = server.trim().replaceAll("/+$", "");
        if (!base.matches("(?i)^https?://.*")) {
            base = "http://" + base;
        }
        // Uri.encode escapes characters such as & and = in the credentials so they cannot split
        // the query.
        String query = "username=" + Uri.encode(username.trim()) + "&password=" + Uri.encode(((String) password).trim());
        String m3u = base + "/get.php?" + query + "&type=m3u_plus&output=ts";
        String epg = base + "/xmltv.php?" + query;
        // getHost returns null for a base it cannot parse a host from, and the label then falls
        // back to a fixed name.
        String host = Uri.parse(base).getHost();
        a.bookmarkStore.addIptvChannel((host == null ? "Xtream" : host) + " · " + username.trim(), m3u, epg);
        // This opens the last index, which relies on addIptvChannel appending the new entry at the
        // end.
        a.openChannel(a.bookmarkStore.getIptvChannels().length() - 1);
    }
}

package actions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

/**
 * Result handed back to the activity, selected by {@code kind}.
 *
 * <p>Kind 0 shows an input bar prefilled with the entry's {@code u} value and
 * passes the answer to a {@code TileEditConsumer}. Kind 1 runs only when
 * {@code requestId} is still the activity's current channel request: a null
 * list stores an {@code "error"} state with the tag and an empty list, else the
 * list is stored with an empty state; the IPTV page is refreshed when shown.
 */
public final class JsonResultTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object payload;
    public final int requestId;
    public final String tag;

    /* Kind 1: fetch completion — stores the channel list and error state. */
    public JsonResultTask(MainActivity activity, int requestId, JSONArray payload, String tag) {
        this.kind = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.payload = payload;
        this.tag = tag;
    }

    /* Kind 0: prompt for an entry. */
    public JsonResultTask(int requestId, String tag, JSONObject payload, MainActivity activity) {
        this.kind = 0;
        this.activity = activity;
        this.payload = payload;
        this.requestId = requestId;
        this.tag = tag;
    }

    @Override
    public final void run() {
        MainActivity ui = activity;
        switch (kind) {
            case 0:
                // input bar prefilled with the entry's url
                ui.showInputBar(ui.getString(R.string.tile_address), ((JSONObject) payload).optString("u"), new TileEditConsumer(requestId, tag, (JSONObject) payload, ui));
                return;
            default:
                // only the latest request is applied
                if (ui.currentChannel != requestId) {
                    return;
                }
                JSONArray channels = (JSONArray) payload;
                // A null list marks a failed fetch. An empty array is stored instead, so
                // channelList never becomes null.
                if (channels == null) {
                    ui.playState = "error";
                    ui.playError = tag;
                    ui.channelList = new JSONArray();
                } else {
                    ui.playState = "";
                    ui.playError = "";
                    ui.channelList = channels;
                }
                // refresh the IPTV page if it is shown
                if (ui.webView.getUrl() != null && ui.webView.getUrl().startsWith("file:///android_asset/iptv.html")) {
                    ui.renderIptv();
                }
                return;
        }
    }
}

package actions;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;

// Tile edit callback: the trimmed address, with a scheme added when missing, goes back to the tile; blank input keeps the old url.
public final class TileEditConsumer implements Consumer {

    private final MainActivity activity;
    private final int index;
    private final String title;
    private final JSONObject tile;

    public TileEditConsumer(int index, String title, JSONObject tile, MainActivity activity) {
        this.activity = activity;
        this.index = index; this.title = title; this.tile = tile;
    }

    @Override
    public final void accept(Object s) {
        String v = ((String) s).trim();
        // Blank input: the old url stays and only the title changes.
        String url;
        if (v.isEmpty()) {
            url = null;
        } else {
            if (!v.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) v = "https://" + v;
            url = v;
        }
        // Blank input keeps the tile's current "u", so only the title changes.
        if (url == null) url = tile.optString("u");
        JSONArray tiles = activity.bookmarkStore.getTiles();
        // Edits the stored array at index, not the passed tile. An out-of-range index skips saving
        // but still re-renders.
        JSONObject entry = tiles.optJSONObject(index);
        if (entry != null) {
            try {
                entry.put("t", title);
                entry.put("u", url);
            } catch (Exception ignored) {}
            activity.bookmarkStore.prefs.edit().putString("tiles", tiles.toString()).apply();
        }
        activity.renderHome();
    }
}

package actions;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;

/**
 * Receives a title string and, after a short delay, posts a {@link JsonResultTask} for the
 * given item, falling back to the item's stored title when the received one is blank.
 */
public final class TitleFallbackConsumer implements Consumer {

    //<editor-fold defaultstate="collapsed" desc="Variables">

    public final MainActivity activity;
    public final JSONObject item;
    public final int index;

    //</editor-fold>

    public TitleFallbackConsumer(final MainActivity activity, final JSONObject item, final int index) {
        this.activity = activity;
        this.item = item;
        this.index = index;
    }

    //<editor-fold defaultstate="collapsed" desc="Misc">

    @Override
    public final void accept(final Object v) {
        MainActivity a = this.activity;
        JSONObject it = this.item;
        //<editor-fold defaultstate="expanded" desc="Resolve Title">
        String t = ((String) v).trim();
        // optString gives "" for a missing key. If both titles are blank, the task receives an
        // empty string.
        if (t.isEmpty()) t = it.optString("t"); // fall back to the stored title
        // The task runs 250 ms later on uiHandler, with index passed through as its first
        // argument.
        a.uiHandler.postDelayed(new JsonResultTask(index, t, it, a), 250);
        //</editor-fold>

    }
}
//</editor-fold>

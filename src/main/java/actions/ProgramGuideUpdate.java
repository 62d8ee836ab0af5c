package actions;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;

// Two modes: mode 0 applies the programme guide to the channel list's now/next; other modes dispatch an event to a listener set.
public final class ProgramGuideUpdate implements Runnable {

    private final int mode;
    private final Object target;
    private final int requestId;
    private final Object data;

    // Mode 0 takes the activity, the list index and the guide map; other modes take the listener set, the event flag and the event.
    public ProgramGuideUpdate(Object target, int requestId, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.requestId = requestId;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity a = (MainActivity) target;
        HashMap map = (HashMap) data;
                // Drops stale results: if the current channel changed since the fetch began, the
                // map is discarded.
                if (a.currentChannel != requestId) return;
                // Keeps the guide and updates the now/next fields of channelList in place.
                a.scheduleCache = map;
                for (int i = 0; i < a.channelList.length(); i++) {
                    JSONObject item = a.channelList.optJSONObject(i);
                    java.util.List<Programme> progs = (java.util.List<Programme>) a.scheduleCache.get(item.optString("id"));
                    String[] np = null;
                    if (progs != null) {
                        long now = System.currentTimeMillis();
                        for (int ti = 0; ti < progs.size(); ti++) {
                            Programme p = progs.get(ti);
                            // Picks the programme whose range [start, end) contains now. The
                            // "next" entry relies on list order.
                            if (p.start <= now && p.end > now) {
                                String nextTitle = (ti + 1 < progs.size()) ? progs.get(ti + 1).title : "";
                                java.text.DateFormat tf = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
                                // A next programme "News" starting at 21:00 gives "21:00  News",
                                // with the time in the locale's short format. No next programme,
                                // or an empty title, gives "".
                                np = new String[]{p.title, nextTitle.isEmpty() ? "" : tf.format(new java.util.Date(progs.get(ti + 1).start)) + "  " + nextTitle};
                                break;
                            }
                        }
                    }
                    try {
                        if (np != null) { item.put("now", np[0]); item.put("next", np[1]); }
                        else { item.remove("now"); item.remove("next"); }
                    } catch (Exception ignored) {}
                }
                // Refreshes the IPTV page when it is shown.
                if (a.webView.getUrl() != null && a.webView.getUrl().startsWith("file:///android_asset/iptv.html")) {
                    a.renderIptv();
                }
                return;
            }
            default: {
                CopyOnWriteArraySet listeners = (CopyOnWriteArraySet) target;
                t.g_2 event = (t.g_2) data;
                // A CopyOnWriteArraySet iterator works on a snapshot, so listeners added or
                // removed during dispatch don't affect this loop.
                java.util.Iterator it = listeners.iterator();
        while (it.hasNext()) {
            t.i_2 l = (t.i_2) it.next();
            if (l.d) continue;
            // A requestId of -1 skips the per-listener call with requestId.
            if (requestId != -1) l.b.a(requestId);
            l.c = true;
            event.e(l.a);
        }
                return;
            }
        }
    }
}

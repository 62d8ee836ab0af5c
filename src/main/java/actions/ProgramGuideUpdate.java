package actions;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;

// 两用 task：mode 0 = 应用节目单到频道列表的 now/next；其他 mode = 向监听器集合分发事件
public final class ProgramGuideUpdate implements Runnable {

    private final int mode;
    private final Object target;
    private final int requestId;
    private final Object data;

    // mode 0：传 activity、频道索引与节目单 map；其他 mode：传监听器集合、事件标志与事件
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
                // 缓存节目单并就地更新 channelList 的 now/next 字段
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
                // 当前在 IPTV 页则刷新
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

package actions;

import org.json.JSONArray;
import org.solrono.lastbrowser.MainActivity;

// Network fetch in two modes: mode 0 fetches the playlist, starts the EPG fetch and reports errors; mode 1 fetches the EPG in the background (fetchSchedule).
public final class EpgFetchTask implements Runnable {

    private final int mode;
    private final MainActivity activity;
    private final int channelIndex;
    private final JSONArray channels;
    private final String url;
    private final String userAgent;

    // Mode 0: fetch the playlist and the EPG; a failure reports its message.
    public EpgFetchTask(MainActivity activity, String m3u, String userAgent, JSONArray channels, int channelIndex) {
        this.mode = 0;
        this.activity = activity;
        this.channelIndex = channelIndex;
        this.channels = channels;
        this.url = m3u;
        this.userAgent = userAgent;
    }

    // Mode 1: background EPG fetch with fetchSchedule, then the guide is refreshed.
    public EpgFetchTask(MainActivity activity, int channelIndex, JSONArray channels, String epgUrl, String userAgent) {
        this.mode = 1;
        this.activity = activity;
        this.channelIndex = channelIndex;
        this.channels = channels; // the channels whose ids are collected
        this.url = epgUrl;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity a = activity;
                String m3u = url; JSONArray oldCh = channels; int idx = channelIndex;
                JSONArray fetched = null; String err = "";
                try {
                    // On failure, fetched stays null and err holds the message, or "null" if the
                    // exception has none. JsonResultTask still receives both.
                    fetched = M3uParser.fetchPlaylist(m3u, userAgent);
                } catch (Exception e) {
                    err = String.valueOf(e.getMessage());
                }
                // Then the EPG: the stored list's own epg source first, else M3uParser.lastEpgUrl.
                String epgSrc = oldCh.optJSONObject(idx).optString("epg", "");
                if (epgSrc.isEmpty()) epgSrc = M3uParser.lastEpgUrl;
                if (fetched != null && !epgSrc.isEmpty()) {
                    // The EPG fetch runs on its own thread, so the playlist result below is posted
                    // without waiting for it.
                    new Thread(new EpgFetchTask(a, idx, fetched, epgSrc, userAgent)).start();
                }
                // The new list and the error go to the main thread.
                a.uiHandler.post(new JsonResultTask(a, idx, fetched, err));
                return;
            }
            case 1: {
                MainActivity act = activity;
                int idx = channelIndex; String epgSrc = url;
                JSONArray ch = channels;
                // Collects the distinct channel ids, so one request fetches every schedule.
                java.util.HashSet<String> ids = new java.util.HashSet<>();
                // Every entry must be a JSONObject. The set keeps ids distinct, so three channels
                // sharing one id add it once.
                for (int i = 0; i < ch.length(); i++) {
                    String cid = ch.optJSONObject(i).optString("id");
                    if (!cid.isEmpty()) ids.add(cid);
                }
                // No ids means no request and no UI update. Fetch errors are dropped, leaving the
                // guide unchanged.
                if (!ids.isEmpty()) {
                    try {
                        java.util.HashMap<String, java.util.List<Programme>> sched = AppUtils.fetchSchedule(epgSrc, ids, userAgent);
                        // Mode 0 applies the map only if the current channel still equals idx.
                        act.uiHandler.post(new ProgramGuideUpdate(act, idx, sched, 0));
                    } catch (Exception ignored) {}
                }
                return;
            }
        }
    }
}

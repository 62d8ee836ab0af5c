// Stand-in for a media library internal: only the members DispatchTask calls.
package callbacks;

import analytics.EventTime;
import engine.RenderCounters;

public final class PairedCallback {
    public final EventTime time;
    public final RenderCounters counters;
    public final int kind;

    public PairedCallback(EventTime time, RenderCounters counters, int kind) {
        this.time = time;
        this.counters = counters;
        this.kind = kind;
    }
}

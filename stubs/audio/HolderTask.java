// Stand-in for a media library internal: only the members DispatchTask calls.
package audio;

import events.PlayerHolder;

public final class HolderTask implements Runnable {
    public final PlayerHolder holder;
    public final SinkEvent event;
    public final int kind;

    public HolderTask(PlayerHolder holder, SinkEvent event, int kind) {
        this.holder = holder;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        // no listener takes sink events here
    }
}

// Stand-in for a media library internal: only the members DispatchTask calls.
package engine;

import common.FrameSize;

public final class SizeChangeEvent {
    public final FrameSize size;

    public SizeChangeEvent(FrameSize size) {
        this.size = size;
    }
}

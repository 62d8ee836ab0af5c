// Stand-in for a media library internal: only the members DispatchTask calls.
package engine;

import common.MediaTimeline;

public abstract class PlaylistTimeline extends MediaTimeline {
    public MediaTimeline[] timelines;
}

// Stand-in for a media library internal: only the members DispatchTask calls.
package engine;

import common.MediaTimeline;

public class TimelineHolder {
    public MediaTimeline timeline;
}

// Stand-in for a media library internal: only the members DispatchTask calls.
package engine;

import common.MediaTimeline;
import source.PeriodKey;

public class PlaybackState {
    public MediaTimeline timeline;
    public PeriodKey periodKey;
    public long requestedPosition;
    public long position;
}

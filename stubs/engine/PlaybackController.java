// Stand-in for a media library internal: only the members DispatchTask calls.
package engine;

import android.view.Surface;

import java.util.List;

import analytics.EventReporter;
import common.FrameSize;
import common.TimelinePeriod;

public abstract class PlaybackController {
    public FrameSize frameSize;
    public Listeners listeners;
    public EventReporter eventReporter;
    public int pendingOperations;
    public int discontinuityReason;
    public boolean hasDiscontinuity;
    public PlaybackState playbackState;
    public int pendingIndex;
    public long pendingPosition;
    public List<TimelineHolder> holders;
    public TimelinePeriod period;

    public abstract void updateState(PlaybackState state, int timelineReason, boolean discontinuity,
            int discontinuityReason, long discontinuityPositionUs, int oldIndex, boolean repeat);

    public abstract void setOutputSurface(Surface surface);

    public interface Listeners {
        void send(int eventId, Object event);
    }
}

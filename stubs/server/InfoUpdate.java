// Stand-in for a media library internal: only the members DispatchTask calls.
package server;

import engine.PlaybackState;

public class InfoUpdate {
    public int operationCount;
    public boolean hasDiscontinuity;
    public int discontinuityReason;
    public PlaybackState state;
}

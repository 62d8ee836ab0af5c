// Stand-in for a media library internal: only the members DispatchTask calls.
package source;

import metadata.StreamMetadata;
import seeking.SeekIndex;

public abstract class StreamSource {
    public StreamMetadata metadata;
    public SeekIndex seekIndex;
    public long duration;
    public boolean lengthKnown;
    public boolean unbounded;
    public int dataType;
    public boolean prepared;
    public Listener listener;

    public abstract void finishPreparing();

    public interface Listener {
        void onSourceInfo(long durationUs, boolean seekable, boolean unbounded);
    }
}

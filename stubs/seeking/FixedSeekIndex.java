// Stand-in for a media library internal: only the members DispatchTask calls.
package seeking;

// a seek index that cannot seek, with a fixed duration
public final class FixedSeekIndex implements SeekIndex {
    public final long durationUs;

    public FixedSeekIndex(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public long getDuration() {
        return durationUs;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }
}

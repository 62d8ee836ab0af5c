// Stand-in for a media library internal: only the members DispatchTask calls.
package seeking;

public interface SeekIndex {
    long getDuration();

    boolean isSeekable();
}

// Stand-in for a media library internal: only the members DispatchTask calls.
package common;

public abstract class MediaTimeline {
    public abstract boolean isEmpty();

    public abstract void getPeriod(Object uid, TimelinePeriod out);
}

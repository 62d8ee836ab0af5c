// Stand-in for a media library internal: only the members DispatchTask calls.
package source;

public abstract class PeriodKey {
    public Object uid;

    public abstract boolean isInserted();
}

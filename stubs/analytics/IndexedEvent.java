// Stand-in for a media library internal: only the members DispatchTask calls.
package analytics;

public final class IndexedEvent {
    public final int kind;

    public IndexedEvent(int kind) {
        this.kind = kind;
    }
}

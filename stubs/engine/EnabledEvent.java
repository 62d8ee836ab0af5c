// Stand-in for a media library internal: only the members UpdateChecker calls.
package engine;

public final class EnabledEvent {
    public final int kind;
    public final boolean value;

    public EnabledEvent(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }
}

// Stand-in for a media library internal: only the members DispatchTask calls.
package engine;

public abstract class PendingMessage {
    public Target target;
    public int type;
    public Object payload;

    public abstract void markProcessed(boolean delivered);

    public interface Target {
        void handle(int type, Object payload) throws PlaybackFailure;
    }
}

// Stand-in for a media library internal: only the members UpdateChecker calls.
package engine;

public class PlayerEngine {
    public boolean enabled;
    public Listeners listeners;

    public interface Listeners {
        void sendEvent(int eventId, Object event);
    }
}

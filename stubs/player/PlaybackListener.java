// Stand-in for a media library internal: only the members UpdateChecker calls.
package player;

import engine.PlayerEngine;

public class PlaybackListener {
    public Session session;

    public static class Session {
        public PlayerEngine engine;
    }
}

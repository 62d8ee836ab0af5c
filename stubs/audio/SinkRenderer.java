// Stand-in for a media library internal: only the members DispatchTask calls.
package audio;

import events.PlayerHolder;

public class SinkRenderer {
    public PlayerHolder eventHolder;
}

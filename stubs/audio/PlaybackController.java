// Stand-in for a media library internal: only the members DeferredActionRunnable calls.
package audio;

public interface PlaybackController {
    boolean getVolume();

    void applyFocusChange(int command, int reason, boolean playWhenReady);
}

// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the player listener; its events come from the player's listener set.
package q;

public interface L_2 {
    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    default void onPlaybackStateChanged(int state) {
    }

    default void onPlayerError(Exception error) {
    }
}

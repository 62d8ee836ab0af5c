// Stand-in for a media library internal: only the members DeferredActionRunnable calls.
package audio;

public class FocusHolder {
    public AudioFocusController controller;
}

// Stand-in for a media library internal: only the members DeferredActionRunnable calls.
package audio;

public abstract class AudioFocusController {
    public ServiceImpl service;

    public abstract void setState(int state);

    public abstract void abandon();
}

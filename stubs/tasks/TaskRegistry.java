// Stand-in for a media library internal: only the members DispatchTask calls.
package tasks;

import java.util.Map;

import loading.UriLoader;

public class TaskRegistry {
    public State state;

    public static class State {
        public Map<Object, UriLoader> loaders;
    }
}

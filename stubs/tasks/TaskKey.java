// Stand-in for a media library internal: only the members DispatchTask calls.
package tasks;

public class TaskKey {
    public Object id;
}

// Stand-in for a media library internal: only the members DispatchTask calls.
package tasks;

import proxy.ProxyTarget;

public class TaskOwner {
    public ProxyTarget proxy;
}

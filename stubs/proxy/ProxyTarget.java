// Stand-in for a media library internal: only the members DispatchTask calls.
package proxy;

public class ProxyTarget {
    public Object host;
}

// Stand-in for a media library internal: the class whose loader proxy.ProxyHandler uses.
package delegate;

public class ProxyTarget {
}

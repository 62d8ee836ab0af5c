// Stand-in for a media library internal: only the members DispatchTask calls.
package util;

public interface ValueProvider {
    int currentValue();
}

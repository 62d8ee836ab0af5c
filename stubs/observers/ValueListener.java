// Stand-in for a media library internal: only the members DispatchTask calls.
package observers;

public interface ValueListener {
    void onValue(int value);
}

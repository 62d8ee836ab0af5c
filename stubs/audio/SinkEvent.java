// Stand-in for a media library internal: only the members DispatchTask calls.
package audio;

public class SinkEvent {
}

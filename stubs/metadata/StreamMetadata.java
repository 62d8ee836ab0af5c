// Stand-in for a media library internal: only the members DispatchTask calls.
package metadata;

public class StreamMetadata {
}

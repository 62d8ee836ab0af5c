// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the error for a start position outside the timeline.
package q;

public final class r_2 extends IllegalStateException {
}

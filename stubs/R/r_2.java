// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the (default) clipping configuration builder.
package R;

public final class r_2 {
}

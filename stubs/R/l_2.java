// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the default extractors factory (nothing is extracted).
package R;

public final class l_2 {
}

// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the (default) live configuration builder.
package B;

public final class t_2 {
}

// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): request metadata of a media item (only the empty one, a, is used).
package q;

public final class x_2 {
    public static final x_2 a = new x_2();
}

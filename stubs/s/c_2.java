// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a group of subtitle cues (only the empty one, b, is used).
package s;

public final class c_2 {
    public static final c_2 b = new c_2();
}

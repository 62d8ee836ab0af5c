// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): media metadata (only the empty one, y, is used).
package q;

public final class C_2 {
    public static final C_2 y = new C_2();
}

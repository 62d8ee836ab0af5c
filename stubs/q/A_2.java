// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the library's registered modules as text (b). None register here.
package q;

public final class A_2 {
    public static String b = "";
}

// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the library's registered modules (a = the set, b = the set as text). None register here.
package q;

import java.util.HashSet;

public final class A_2 {
    public static final HashSet<String> a = new HashSet<>();
    public static String b = "";
}

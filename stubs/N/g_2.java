// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the default bandwidth meter; b holds its listeners.
package N;

public final class g_2 implements d_2 {
    public final b_2 b = new b_2();
}

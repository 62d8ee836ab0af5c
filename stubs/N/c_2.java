// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): one bandwidth meter listener (b) and its released flag (c).
package N;

public final class c_2 {
    public final Object b;
    public boolean c;

    public c_2(Object listener) {
        b = listener;
    }
}

// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): one playlist entry: its media source (a) and a new uid (b).
package x;

public final class V_2 {
    public final J.a_2 a;
    public final Object b = new Object();

    public V_2(J.a_2 source, boolean lazyPreparation) {
        a = source;
    }
}

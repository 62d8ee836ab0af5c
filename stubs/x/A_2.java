// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a snapshot of one playlist entry: its uid (a) and media source (b).
package x;

public final class A_2 {
    public final Object a;
    public final Object b;

    public A_2(Object uid, Object source) {
        a = uid;
        b = source;
    }
}

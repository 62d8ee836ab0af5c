// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): an immutable list (k = size, l = the empty list).
package H0;

public final class Y {
    public static final Y l = new Y(new Object[0]);
    public final int k;
    public final Object[] e;

    Y(Object[] elements) {
        e = elements;
        k = elements.length;
    }

    public Object get(int index) {
        return e[index];
    }
}

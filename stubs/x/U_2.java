// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the id of a period: the uid (a) of its playlist entry.
package x;

public final class U_2 {
    public final Object a;

    public U_2(Object uid) {
        a = uid;
    }
}

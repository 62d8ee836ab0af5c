// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): immutable-list helpers.
package H0;

public final class G_2 {
    /** A list of the one element. */
    public static Y n(Object element) {
        return new Y(new Object[] {element});
    }
}

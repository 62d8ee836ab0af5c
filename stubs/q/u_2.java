// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the clipping properties of a media item (none are applied).
package q;

public final class u_2 {
    public u_2(R.r_2 builder) {
    }
}

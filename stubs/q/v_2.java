// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the live configuration of a media item (none is applied).
package q;

public final class v_2 {
    public v_2(B.t_2 builder) {
    }
}

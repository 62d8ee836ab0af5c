// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a media item; b is where it plays from.
package q;

public final class z_2 {
    public final w_2 b;

    public z_2(String mediaId, u_2 clipping, w_2 local, v_2 live, C_2 metadata, x_2 requestMetadata) {
        b = local;
    }
}

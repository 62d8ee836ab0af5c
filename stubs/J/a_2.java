// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the media source of one media item (a) over its data source factory (b).
package J;

import java.io.InputStream;

public final class a_2 {
    public final q.z_2 a;
    public final B.v_2 b;

    public a_2(q.z_2 item, B.v_2 dataSourceFactory) {
        a = item;
        b = dataSourceFactory;
    }

    /** Opens the item's URL and reads a first block; throws what the opening or reading threw. */
    public void c() throws java.io.IOException {
        android.net.Uri uri = a.b.a;
        // Downloaded files arrive as content:// addresses, which the content resolver opens.
        try (InputStream in = "content".equals(uri.getScheme()) ? b.d.getContentResolver().openInputStream(uri) : b.c.a(uri)) {
            if (in.read(new byte[4096]) < 0) {
                throw new java.io.EOFException("Empty stream");
            }
        }
    }
}

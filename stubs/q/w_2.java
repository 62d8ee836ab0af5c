// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): where a media item plays from: a = URI, b = MIME type (or null).
package q;

import android.net.Uri;

import java.util.List;

public final class w_2 {
    public final Uri a;
    public final String b;

    public w_2(Uri uri, String mimeType, Object drm, List streamKeys, H0.Y subtitles, long imageDurationUs) {
        a = uri;
        b = mimeType;
    }
}

// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the HTTP data source factory (kind 1): user agent l, cross-protocol
// redirects j, connect timeout h and read timeout i (ms), request headers in k.
package m0;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public final class e_2 {
    public String l;
    public boolean j;
    public int h = 8000;
    public int i = 8000;
    public final B.v_2 k = new B.v_2();

    public e_2(int kind) {
    }

    /** Opens uri with the headers and user agent; redirects are followed, an HTTP error status throws. */
    public InputStream a(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        for (int hop = 0; ; hop++) {
            URLConnection c = url.openConnection();
            c.setConnectTimeout(h);
            c.setReadTimeout(i);
            if (!(c instanceof HttpURLConnection)) {
                return c.getInputStream();
            }
            HttpURLConnection http = (HttpURLConnection) c;
            http.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> e : k.a().entrySet()) {
                http.setRequestProperty(e.getKey(), e.getValue());
            }
            if (l != null) {
                http.setRequestProperty("User-Agent", l);
            }
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && hop < 20) {
                URL next = new URL(url, location);
                http.disconnect();
                if (!j && !next.getProtocol().equals(url.getProtocol())) {
                    throw new IOException("Cross-protocol redirect to " + next);
                }
                url = next;
                continue;
            }
            if (code < 200 || code > 299) {
                http.disconnect();
                throw new IOException("Response code: " + code);
            }
            return http.getInputStream();
        }
    }
}

package callbacks;

import android.net.Uri;

/**
 * Receives what the remote-control server was sent on one path.
 */
public interface ResponseCallback {
    void onResponse(HttpResponse response, Uri url, boolean error);
}

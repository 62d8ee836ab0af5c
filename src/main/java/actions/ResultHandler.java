package actions;

import android.net.Uri;

import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;

import callbacks.HttpResponse;
import callbacks.ResponseCallback;

/**
 * {@link ResponseCallback} that registers a detected media stream with the host
 * activity.
 *
 * <p>The body is read as JSON with fields {@code u}, {@code r} and {@code k},
 * which are passed to {@code addMediaEntry}. A body that does not parse is
 * ignored.
 */
public final class ResultHandler implements ResponseCallback {
    public final MainActivity activity;

    public ResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(HttpResponse response, Uri url, boolean error) {
        MainActivity ctx = activity;
        try {
            // A missing field becomes an empty string. Invalid JSON throws and is ignored. The
            // error flag plays no part.
            JSONObject j = new JSONObject(response.getBody());
            ctx.addMediaEntry(j.optString("u"), j.optString("r"), j.optString("k"));
        } catch (Exception ignored) {
        }
    }
}

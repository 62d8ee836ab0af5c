package actions;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

import app.player.ui.KeyParamsBuilder;

/**
 * Hands WebView downloads to the system {@link android.app.DownloadManager},
 * passing the user agent, the cookies for the URL and a filename guessed by
 * {@link android.webkit.URLUtil}. The new download id is put in front of the
 * stored downloads list, which keeps at most 100 ids, and a toast reports the
 * result. On API 23-28 the storage permission is requested first when needed.
 */
public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity ctx = activity;
        try {
            // Runtime permissions start at API 23, and the check is skipped from 29 on. When
            // permission is missing, the download is dropped and must be started again after
            // granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && KeyParamsBuilder.checkStoragePermission(ctx) != 0) {
                KeyParamsBuilder.requestPermissions(ctx, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                ctx.showToast(ctx.getString(R.string.storage_permission_needed));
                return;
            }
            String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            // The downloads menu names the row by this title.
            request.setTitle(filename);
            request.addRequestHeader("User-Agent", userAgent);
            // Forwarding the WebView cookies lets downloads that need the page's session succeed.
            // getCookie returns null when there are none.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                request.addRequestHeader("Cookie", cookies);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            DownloadManager dm = (DownloadManager) ctx.getSystemService("download");
            long id = dm.enqueue(request);
            // keep downloads (newest first), manager id stored
            PrefsStore store = ctx.bookmarkStore;
            JSONArray prev = store.getDownloads();
            JSONArray now = new JSONArray();
            now.put(id);
            // The new id goes first, followed by at most 99 older ids, so the oldest ids fall off.
            // optLong turns a non-numeric entry into 0.
            for (int i = 0; i < prev.length() && now.length() < 100; i++) {
                now.put(prev.optLong(i));
            }
            store.prefs.edit().putString("downloads", now.toString()).apply();
            ctx.showToast(ctx.getString(R.string.download_started, filename));
        } catch (Exception e) {
            ctx.showToast(ctx.getString(R.string.download_failed));
        }
    }
}

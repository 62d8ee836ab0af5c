/*
 * Opens a file when its download has ended, but only if the download succeeded. The download id is
 * turned into a Uri through the download manager. Audio and video MIME types start PlayerActivity
 * with that Uri and the file name. Every other type is sent as an ACTION_VIEW intent to whichever
 * app handles it.
 */
package actions;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.PlayerActivity;
import org.solrono.lastbrowser.R;

// Opens a finished download in another app, or video and audio in the player.
public final class DownloadOpenTask implements Runnable {

    private final MainActivity activity;
    private final boolean success;
    private final DownloadManager downloadManager;
    private final long downloadId;
    private final String mimeType;
    private final String fileName;

    public DownloadOpenTask(MainActivity activity, boolean success, DownloadManager dm, long id, String mime, String name) {
        this.activity = activity;
        this.success = success;
        this.downloadManager = dm;
        this.downloadId = id;
        this.mimeType = mime;
        this.fileName = name;
    }

    @Override
    public final void run() {
        // When success is false the task does nothing, and no toast is shown.
        if (success) {
            try {
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                // The read-permission flag lets the outside app open the Uri.
                Intent openIntent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, mimeType)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Video and audio open in the built-in player.
                if (mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("audio/"))) {
                    Intent play = new Intent(activity, PlayerActivity.class);
                    play.putExtra("url", uri.toString());
                    play.putExtra("title", fileName);
                    activity.startActivity(play);
                } else {
                    activity.startActivity(openIntent);
                }
            } catch (Exception e) {
                activity.showToast(activity.getString(R.string.open_file_failed));
            }
        }
    }
}

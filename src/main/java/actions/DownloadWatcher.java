/*
 * Polls one DownloadManager download until it ends, reposting itself on the handler once a second.
 * On success it hands the downloaded file to an activity as an APK to view, and on failure it
 * shows the update-failed toast. The attempts count lives on the instance, so the same object must
 * be reposted for the cap to hold.
 */
package actions;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

public final class DownloadWatcher implements Runnable {
    public final Handler handler;
    public final MainActivity activity;
    public final long downloadId;
    public final DownloadManager manager;

    public int attempts;

    public DownloadWatcher(DownloadManager manager, long downloadId, MainActivity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
        this.downloadId = downloadId;
        this.manager = manager;
    }

    @Override
    public void run() {
        long id = downloadId;
        DownloadManager dm = manager;
        MainActivity a = activity;
        try {
            // Stays false while the download is pending or its row is not readable yet
            boolean finished = false;
            android.database.Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
            if (c != null) { try { if (c.moveToFirst()) {
                int st = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                if (st == DownloadManager.STATUS_SUCCESSFUL) {
                    // The receiving app needs the read grant to open the content URI from
                    // DownloadManager, and NEW_TASK is added to the intent.
                    android.net.Uri u = dm.getUriForDownloadedFile(id);
                    a.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(u, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    finished = true;
                } else if (st == DownloadManager.STATUS_FAILED) {
                    a.showToast(a.getString(R.string.update_check_failed));
                    finished = true;
                }
            } } finally { c.close(); } }
            // The pre-increment makes the first run count as 1, so polling stops after 600 runs,
            // about ten minutes at one second apart. An exception also ends polling, because
            // nothing is reposted from the catch.
            if (!finished && ++attempts < 600) {
                handler.postDelayed(this, 1000); // en çok ~10 dk izle
            }
        } catch (Exception e) { a.showToast(a.getString(R.string.update_check_failed)); }
    }
}

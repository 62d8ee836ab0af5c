/*
 * Deletes a single download by its id from both the download manager and bookmarkStore. The
 * downloads menu is then rebuilt using the removed entry's index.
 */
package actions;

import android.app.DownloadManager;

import org.solrono.lastbrowser.MainActivity;

// Removes a download (with its file) from the download manager and refreshes the downloads menu.
public final class DownloadRemoveTask implements Runnable {

    private final MainActivity activity;
    private final DownloadManager downloadManager;
    private final long downloadId;
    private final int index;

    public DownloadRemoveTask(MainActivity activity, DownloadManager dm, long id, int index) {
        this.activity = activity;
        this.downloadManager = dm;
        this.downloadId = id;
        this.index = index;
    }

    @Override
    public final void run() {
        // Both removals run before the menu is redrawn, so the rebuilt list no longer shows the
        // entry.
        downloadManager.remove(downloadId);
        activity.bookmarkStore.removeDownload(downloadId);
        activity.showDownloadsMenu(this.index);
    }
}

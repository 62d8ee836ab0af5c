/*
 * Runs one of two actions on the activity, picked by the action code. Code 0 opens an input bar
 * whose entered text goes to an XtreamImporter, with url passed as its server and version as its
 * username. Any other code installs an update APK. On Android 8 and later, if the app may not
 * install packages, it shows a toast and opens the per-app setting for that instead of
 * downloading. Otherwise it enqueues a system download and hands the download id to a
 * DownloadWatcher on the main thread.
 */
package actions;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

// Either asks for Xtream credentials or downloads an update APK, depending on the action.
public final class ApkUpdateTask implements Runnable {

    public final MainActivity activity;
    public final String url;
    public final String version;
    public final int action;

    public ApkUpdateTask(MainActivity activity, String url, String version, int action) {
        this.action = action;
        this.activity = activity;
        this.url = url;
        this.version = version;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: activity.showInputBar(activity.getString(R.string.xtream_title), "", new XtreamImporter(activity, url, version)); break;
            default: {
                MainActivity a = activity;
                // canRequestPackageInstalls exists only from API 26, so older devices skip the
                // check and go straight to the download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !a.getPackageManager().canRequestPackageInstalls()) {
                    a.showToast(a.getString(R.string.install_permission_needed));
                    // If the settings screen cannot be opened, the exception is dropped and only
                    // the toast remains; no download is started in this branch either way.
                    try {
                        a.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                Uri.parse("package:" + a.getPackageName())));
                    }
                    catch (Exception ignored) {}
                }
                else {
                    // "download" is the value of Context.DOWNLOAD_SERVICE.
                    DownloadManager downloads = (DownloadManager) a.getSystemService("download");
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType("application/vnd.android.package-archive");
                    request.setTitle("Last Browser " + version);
                    // The file name carries the version, so version "2.1" saves a file ending in
                    // "-2.1.apk" in the app's external files directory.
                    request.setDestinationInExternalFilesDir(a, null, "last-browser-" + version + ".apk");
                    long downloadId = downloads.enqueue(request);
                    a.showToast(a.getString(R.string.update_downloading));
                    // The handler is bound to the main looper, so the watcher runs on the UI
                    // thread whichever thread called run().
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Poll the download state once a second.
                    handler.postDelayed(new DownloadWatcher(downloads, downloadId, a, handler), 1000L);
                }
                break;
            }
        }
    }
}

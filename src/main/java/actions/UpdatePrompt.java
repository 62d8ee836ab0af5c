/*
 * Shows the outcome of an update check on the UI thread.
 */
package actions;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

public final class UpdatePrompt implements Runnable {

    public final MainActivity activity;
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final boolean forced;

    public UpdatePrompt(int versionCode, MainActivity activity, String versionName, String apkUrl, boolean forced) {
        this.activity = activity;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.versionCode = versionCode;
        this.forced = forced;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        {
			// A versionCode above 36 offers the download through an ApkUpdateTask. Otherwise a
			// latest-version toast appears only when forced is set, so 37 prompts and 36 with
			// forced false shows nothing.
			if (versionCode > 36) {
				ApkUpdateTask action = new ApkUpdateTask(a, apkUrl, versionName, 1);
				a.showPrompt(a.getString(R.string.update_available, versionName), a.getString(R.string.update_button), action, 20000L, true);
			} else if (forced) {
				a.showToast(a.getString(R.string.update_latest, "1.0.3"));
			}
        }
    }
}

/*
 * Runs one of three jobs, chosen by kind, on whatever thread executes it. Kind 0 fetches a JSON
 * update manifest over HTTP and hands the result to an UpdatePrompt on the UI thread. Kind 1 only
 * shows the failure toast, and any other kind sets the player engine's enabled flag. The owner is
 * cast to MainActivity for kinds 0 and 1 and to PlaybackListener otherwise. advanced means
 * "notify" for the first two kinds and is the new flag value for the last.
 */
package actions;

import android.content.Context;

import engine.EnabledEvent;
import engine.PlayerEngine;
import player.PlaybackListener;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

public final class UpdateChecker implements Runnable {
    public final int kind;
    public final boolean advanced;
    public final Object owner;

    public UpdateChecker(Object owner, boolean advanced, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.advanced = advanced;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final MainActivity a = (MainActivity) owner;
                boolean notify = advanced;
                try {
                    // The "updateUrl" setting can point the check at another server, such as the stand-in in stubs/.
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(a.getSharedPreferences("lb", Context.MODE_PRIVATE).getString("updateUrl", "https://updates.example/surum.json?v=36")).openConnection();
                    c.setConnectTimeout(10_000);
                    c.setReadTimeout(15_000);
                    c.setUseCaches(false);
                    byte[] raw;
                    // An HTTP error status makes getInputStream throw, which lands in the catch
                    // below. The whole body is read into memory before parsing.
                    try (java.io.InputStream in = c.getInputStream()) {
                        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                        byte[] buf = new byte[4096]; int n;
                        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
                        raw = bos.toByteArray();
                    }
                    org.json.JSONObject json = new org.json.JSONObject(new String(raw, java.nio.charset.StandardCharsets.UTF_8));
                    // versionCode and apk are required and throw if absent, which sends control to
                    // the catch. versionName defaults to the version code as text.
                    final int remote = json.getInt("versionCode");
                    final String name = json.optString("versionName", String.valueOf(remote));
                    final String apk = json.getString("apk");
                    a.runOnUiThread(new UpdatePrompt(remote, a, name, apk, notify));
                } catch (Exception e) {
                    // Failures stay silent unless advanced was set.
                    a.runOnUiThread(() -> {
                        if (notify) a.showToast(a.getString(R.string.update_check_failed)); });
                }
                return;
            }
            case 1: {
                if (advanced) ((MainActivity) owner).showToast(((MainActivity) owner).getString(R.string.update_check_failed));
                return;
            }
            default: {
                PlaybackListener listener = (PlaybackListener) owner;
                PlayerEngine engine = listener.session.engine;
                // The event goes out only when the flag actually changes, so repeated runs with
                // the same value send nothing.
                if (engine.enabled != advanced) {
                    engine.enabled = advanced;
                    EnabledEvent event = new EnabledEvent(1, advanced);
                    engine.listeners.sendEvent(23, event);
                }
                return;
            }
        }
    }
}

package actions;

import java.util.function.Consumer;

import org.solrono.lastbrowser.MainActivity;

// Hands the received value to the main thread 250 ms later.
public final class DelayedLoadConsumer implements Consumer {

    private final MainActivity activity;
    private final String url;

    public DelayedLoadConsumer(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void accept(Object token) {
        // token must be a String. ApkUpdateTask runs in mode 0 on the UI handler 250 ms later.
        activity.uiHandler.postDelayed(new ApkUpdateTask(activity, url, (String) token, 0), 250);
    }
}

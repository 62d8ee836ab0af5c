package actions;

import java.util.function.Consumer;

import org.solrono.lastbrowser.MainActivity;

// Takes the entered Xtream user name and asks for the password 250 ms later, on the main thread.
public final class DelayedLoadConsumer implements Consumer {

    private final MainActivity activity;
    private final String url;

    public DelayedLoadConsumer(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void accept(Object username) {
        // username must be a String. ApkUpdateTask runs in mode 0 on the UI handler 250 ms later.
        activity.uiHandler.postDelayed(new ApkUpdateTask(activity, url, (String) username, 0), 250);
    }
}

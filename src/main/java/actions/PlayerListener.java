package actions;

import android.view.View;
import android.widget.TextView;

import org.solrono.lastbrowser.PlayerActivity;
import org.solrono.lastbrowser.R;

/**
 * The listener PlayerActivity registers on its player: a playback error shows its text in the
 * activity's message view, which the next playUrl hides again.
 */
public final class PlayerListener implements q.L_2 {

    public final PlayerActivity activity;

    public PlayerListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerError(Exception error) {
        String text = error.getMessage() != null ? error.getMessage() : error.toString();
        TextView view = activity.messageView;
        view.setText(activity.getString(R.string.player_error, text));
        view.setVisibility(View.VISIBLE);
    }
}

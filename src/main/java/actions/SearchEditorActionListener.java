package actions;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.solrono.lastbrowser.MainActivity;

/**
 * Listener for the keyboard's action key on the URL box: loads the typed text.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final MainActivity activity;
    public final EditText searchBox;

    public SearchEditorActionListener(final MainActivity activity, final EditText searchBox) {
        this.activity = activity;
        this.searchBox = searchBox;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int action, final KeyEvent e) {
        MainActivity a = this.activity;
        // The text is passed as typed, untrimmed and possibly empty. loadUserInput decides what to
        // do with it.
        String q = this.searchBox.getText().toString();
        a.hideOverlay();
        a.loadUserInput(q);
        return true; // consume the key
    }

}

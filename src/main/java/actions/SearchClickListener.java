package actions;

import android.view.View;
import android.widget.EditText;

import org.solrono.lastbrowser.MainActivity;

/**
 * Click listener for the URL bar's go button: loads the typed text.
 */
public final class SearchClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText searchBox;

    public SearchClickListener(final MainActivity activity, final EditText searchBox) {
        this.activity = activity;
        this.searchBox = searchBox;
    }
    //<editor-fold defaultstate="collapsed" desc="Misc">

    @Override
    public final void onClick(final View v) {
        MainActivity a = this.activity;
        // These are the same steps as the keyboard action listener. Keep both in step so the
        // button and the action key behave alike.
        String q = this.searchBox.getText().toString();
        a.hideOverlay();
        a.loadUserInput(q);
    }
    //</editor-fold>
}

package actions;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.Consumer;

import org.solrono.lastbrowser.MainActivity;

/**
 * Editor action listener binding a single target {@link EditText} to a {@link Consumer}
 * callback: on any editor action it hides the overlay and passes the field's text
 * to the callback.
 */
public final class SearchEditorListener implements TextView.OnEditorActionListener {
    /** Host activity the listener is attached to. */
    public final MainActivity activity;
    /** The field whose text is read on submit. */
    public final EditText input;
    /** Callback fed the submitted text. */
    public final Consumer callback;

    public SearchEditorListener(MainActivity activity, EditText input, Consumer callback) {
        this.activity = activity;
        this.input = input;
        this.callback = callback;
    }

    /** Submits the text and hides the UI, returning true for every triggering action. */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // every editor action submits the text
        Consumer cb = this.callback;
        MainActivity ui = this.activity;
        // The text is read first, and the callback runs only after the overlay is hidden. That
        // way, any UI the callback opens is not closed by hideOverlay.
        String text = this.input.getText().toString();
        ui.hideOverlay();
        cb.accept(text);
        // Returning true consumes the action, so the keyboard's default handling does not run.
        // actionId and event are not inspected.
        return true;
    }
}

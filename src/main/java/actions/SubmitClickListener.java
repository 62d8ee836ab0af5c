package actions;

import android.view.View;
import android.widget.EditText;

import java.util.function.Consumer;

import org.solrono.lastbrowser.MainActivity;

/**
 * Click listener bound to a single text input and a consumer callback.
 *
 * <p>On click it reads the current {@link android.widget.EditText} text,
 * dismisses the overlay, and hands the text to its consumer.
 */
public final class SubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final Consumer callback;

    public SubmitClickListener(MainActivity activity, EditText input, Consumer callback) {
        this.activity = activity;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        Consumer cb = callback;
        MainActivity ui = activity;
        // The text is captured before hideOverlay, and the callback runs after it, in the same
        // order as SearchEditorListener.
        String text = input.getText().toString();
        ui.hideOverlay();
        cb.accept(text);
    }
}

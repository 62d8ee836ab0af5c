/*
 * Runnable that asks the activity's input method service to open the soft keyboard for the stored
 * field, making an implicit request rather than a forced one.
 */
package actions;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.solrono.lastbrowser.MainActivity;

/**
 * Shows the soft keyboard for an {@link EditText}; both kinds do the same.
 * A missing {@code InputMethodManager} is ignored.
 */
public final class ShowKeyboardTask implements Runnable {
    /**
     * Selects the switch branch; 0 takes the first case and any other value takes the default,
     * which runs the same steps.
     */
    public final int kind;
    public final MainActivity activity;
    public final EditText input;

    public ShowKeyboardTask(MainActivity activity, EditText input, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void run() {
        EditText field = input;
        MainActivity ui = activity;
        switch (kind) {
            case 0:
                // The service is looked up by name on the activity each time the task runs, not
                // cached.
                InputMethodManager imm = (InputMethodManager) ui.getSystemService("input_method");
                if (imm != null) {
                    // SHOW_IMPLICIT marks the request as not explicitly asked for by the user, so
                    // the system may decline to show the keyboard.
                    imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            default:
                InputMethodManager manager = (InputMethodManager) ui.getSystemService("input_method");
                if (manager != null) {
                    manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
        }
    }
}

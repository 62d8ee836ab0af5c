/*
 * Wraps a Runnable as a click listener. Whatever the type, a click runs the stored runnable
 * exactly once, because every branch of the switch makes the same call.
 */
package actions;

import android.view.View;

// Click listener that runs the given action.
public final class ClickRunnableListener implements View.OnClickListener {

    public final Runnable runnable;
    public final int type;

    public ClickRunnableListener(Runnable runnable, int type) {
        this.type = type;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                runnable.run();
                break;
            case 1:
                runnable.run();
                break;
            case 2:
                runnable.run();
                break;
            default:
                runnable.run();
                break;
        }
    }
}

package app.player.ui;

/**
 * The controller's timed steps, chosen by kind: 0 shows all bars again (posted after a slide
 * that was asked to show mid-way), 3 slides all bars out, 4 slides the remaining progress bar
 * out, 5 fades the main bar out and leaves the progress bar for 2000 ms more, 6 hides the
 * controls without animation.
 */
public final class ConfirmCallback implements Runnable {

    public final ControlsController controls;
    public final int kind;

    public ConfirmCallback(ControlsController controls, int kind) {
        this.controls = controls;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ControlsController c = controls;
        switch (kind) {
            case 0:
                c.showControls();
                break;
            case 3:
                c.slideOutSet.start();
                break;
            case 4:
                c.slideInSet.start();
                break;
            case 5:
                c.fadeOutSet.start();
                c.postDelayedIfPositive(c.timeoutHide, 2000);
                break;
            default:
                c.setState(2);
                break;
        }
    }
}

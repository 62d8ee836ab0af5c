package app.player.ui;

/** The player view's visibility listener: a change of the controls' state refreshes it. */
public final class ControlsListener implements PlayerListener {

    public final A0.O_2 target;

    public ControlsListener(A0.O_2 target) {
        this.target = target;
    }
}

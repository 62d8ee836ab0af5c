package app.player.ui;

/**
 * What PlayerView.visibilityListeners hold: told (as ControlsListener) when the controls' state
 * changes.
 */
public interface PlayerListener {
}

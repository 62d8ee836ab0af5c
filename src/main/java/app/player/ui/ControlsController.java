/*
 * Drives the player's on-screen controls through a small integer state machine: showControls picks
 * one of the slide-and-fade AnimatorSets built in the constructor according to the current state,
 * the animator listeners move the state while a set runs and when it ends, and scheduleAutoHide
 * posts one of three timeout callbacks on the host view. setState hides the host view on entering
 * state 2, restores it on leaving, and refreshes every visibility listener on each real change.
 * setViewShown tracks shown views in visibleViews, and keepVisible makes hideable views INVISIBLE
 * instead of VISIBLE. The two standalone side-panel animators never change the state.
 */
package app.player.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;

import org.solrono.lastbrowser.R;

public final class ControlsController {
    public final ConfirmCallback timeoutHide;
    public final ConfirmCallback timeoutHideDelayed;
    public final ConfirmCallback timeoutHideNow;
    public final ScheduledAction visibilityTask;
    public final PlayerView host;
    public boolean autoHide;
    /**
     * Values seen in this code: 0 after a show finishes, 1 after fadeOutSet ends, 2 after
     * slideInSet or slideOutSet ends (host GONE), 3 while one of those three sets runs, and 4
     * while showSet or hideSet runs.
     */
    public int state;
    public final ConfirmCallback hideAction;
    public final ConfirmCallback progressUpdater;
    public final ValueAnimator fadeOutAnimator;
    public final AnimatorSet hideSet;
    public final ArrayList visibleViews;
    public final View progressView;
    public final ViewGroup mainPanel;
    public final ViewGroup sidePanel;
    public final ViewGroup bottomPanel;
    public final View closeButton;
    public final View leftPanel;
    public final ViewGroup topPanel;
    public final ViewGroup rightPanel;
    public final ViewGroup extraPanel;
    public final ViewGroup overlayPanel;
    public final AnimatorSet slideOutSet;
    public final AnimatorSet slideInSet;
    public final ValueAnimator fadeInAnimator;
    public final AnimatorSet showSet;
    public final AnimatorSet fadeOutSet;
    /**
     * When set, hideable views are shown INVISIBLE, the bottom panel is made VISIBLE on fade-in,
     * and the progress view's own fade is skipped.
     */
    public boolean keepVisible;
    /**
     * Set by showControls when it is called during state 3; the end listener of the running set
     * then posts progressUpdater once and clears the flag.
     */
    public boolean pendingHide;

    /**
     * A null view gives 0. Otherwise the result is the measured width, plus horizontal margins
     * when the layout params carry them, e.g. width 200 with margins 8 and 8 gives 216.
     */
    public static int getViewWidthWithMargins(View view) {
        if (view == null) {
            return 0;
        }
        int width = view.getWidth();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layoutParams;
            width += p.leftMargin + p.rightMargin;
        }
        return width;
    }

    public static ObjectAnimator translationYAnimator(View view, float a, float b) {
        return ObjectAnimator.ofFloat(view, "translationY", a, b);
    }

    // Views that stay invisible (but keep their space) while the controls are kept visible.
    public static boolean isHideableView(View view) {
        int id = view.getId();
        return id == R.id.center_panel || id == R.id.prev_button
                || id == R.id.next_button || id == R.id.center_txt
                || id == R.id.track_info || id == R.id.ffwd_button
                || id == R.id.overlay_panel;
    }

    public ControlsController(PlayerView host) {
        this.host = host;
        this.progressUpdater = new ConfirmCallback(this, 0);
        this.hideAction = new ConfirmCallback(this, 3);
        this.timeoutHide = new ConfirmCallback(this, 4);
        this.timeoutHideDelayed = new ConfirmCallback(this, 5);
        this.timeoutHideNow = new ConfirmCallback(this, 6);
        this.visibilityTask = new ScheduledAction(1, this);
        this.autoHide = true;
        this.state = 0;
        this.visibleViews = new ArrayList();

        // A lookup returns null when the layout lacks that id, which is why applyAnimationProgress
        // and the fade listeners null-check each panel.
        leftPanel = host.findViewById(R.id.left_panel);
        topPanel = host.findViewById(R.id.top_panel);
        bottomPanel = host.findViewById(R.id.bottom_panel);
        mainPanel = host.findViewById(R.id.center_panel);
        extraPanel = host.findViewById(R.id.top_progress_wrapper);
        progressView = host.findViewById(R.id.pb_progress);
        rightPanel = host.findViewById(R.id.bottom_progress_wrapper);
        overlayPanel = host.findViewById(R.id.episode_panel);
        sidePanel = host.findViewById(R.id.iframe_panel);
        closeButton = host.findViewById(R.id.cast_tv);

        View closeTxt = host.findViewById(R.id.close_txt);
        // The two click targets are wired only together: if either view is missing, neither gets a
        // listener.
        if (closeButton != null && closeTxt != null) {
            closeButton.setOnClickListener(new ChoiceAction(4, this));
            closeTxt.setOnClickListener(new ChoiceAction(4, this));
        }

        // fadeOut is shared by fadeOutSet and slideOutSet, and fadeIn by showSet and hideSet, so
        // each pair runs the same update and fade listeners.
        ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.addUpdateListener(new ControlsAnimationListener(this, 3));
        fadeOut.addListener(new PanelFadeListener(this, 0));

        ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.addUpdateListener(new ControlsAnimationListener(this, 0));
        fadeIn.addListener(new PanelFadeListener(this, 1));

        Resources resources = host.getResources();
        // partialOffset is the show offset minus the progress bottom margin, and fullOffset is the
        // show offset itself; with an offset of 48 and a margin of 12, partialOffset is 36 and
        // fullOffset is 48.
        float partialOffset = resources.getDimension(R.dimen.new_controls_show_offset)
                - resources.getDimension(R.dimen.exo_progress_margin_bottom);
        float fullOffset = resources.getDimension(R.dimen.new_controls_show_offset);

        // Each set's 250 ms duration overrides its children's durations, so the fade and the
        // translations run in step.
        fadeOutSet = new AnimatorSet();
        fadeOutSet.setDuration(250L);
        fadeOutSet.addListener(new PanelSetListener(this, host, 0));
        // This is the first hide step: it fades out while sliding down to partialOffset, and its
        // listener leaves the state at 1.
        fadeOutSet.play(fadeOut)
                .with(translationYAnimator(this.progressView, 0.0f, partialOffset))
                .with(translationYAnimator(this.mainPanel, 0.0f, partialOffset));

        slideInSet = new AnimatorSet();
        slideInSet.setDuration(250L);
        slideInSet.addListener(new PanelSetListener(this, host, 1));
        // Moves from partialOffset to fullOffset without fading, taking a partly lowered panel all
        // the way out; the set ends in state 2.
        slideInSet.play(translationYAnimator(this.progressView, partialOffset, fullOffset))
                .with(translationYAnimator(this.mainPanel, partialOffset, fullOffset));

        slideOutSet = new AnimatorSet();
        slideOutSet.setDuration(250L);
        slideOutSet.addListener(new PanelSetListener(this, host, 2));
        // Fades out and slides straight from 0 to fullOffset in one step; this set also ends in
        // state 2.
        slideOutSet.play(fadeOut)
                .with(translationYAnimator(this.progressView, 0.0f, fullOffset))
                .with(translationYAnimator(this.mainPanel, 0.0f, fullOffset));

        showSet = new AnimatorSet();
        showSet.setDuration(250L);
        showSet.addListener(new PanelFadeListener(this, 2));
        // Fades in and returns from partialOffset to rest; showControls starts this set from state
        // 1.
        showSet.play(fadeIn)
                .with(translationYAnimator(this.progressView, partialOffset, 0.0f))
                .with(translationYAnimator(this.mainPanel, partialOffset, 0.0f));

        hideSet = new AnimatorSet();
        hideSet.setDuration(250L);
        hideSet.addListener(new PanelFadeListener(this, 3));
        // Fades in and returns from fullOffset to rest; showControls starts this set from state 2,
        // when the host has been GONE.
        hideSet.play(fadeIn)
                .with(translationYAnimator(this.progressView, fullOffset, 0.0f))
                .with(translationYAnimator(this.mainPanel, fullOffset, 0.0f));

        // Listener mode 4 reveals the side panel on start and hides the right panel on end; mode 5
        // does the reverse.
        fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setDuration(250L);
        fadeInAnimator.addUpdateListener(new ControlsAnimationListener(this, 1));
        fadeInAnimator.addListener(new PanelFadeListener(this, 4));

        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setDuration(250L);
        fadeOutAnimator.addUpdateListener(new ControlsAnimationListener(this, 2));
        fadeOutAnimator.addListener(new PanelFadeListener(this, 5));
    }

    /**
     * At progress 0 the side panel is pushed right by its full width and both progress wrappers
     * are opaque; at 1 the panel is at rest and the wrappers are transparent. For a 300 px panel,
     * progress 0.25 gives a translation of 225.
     */
    public final void applyAnimationProgress(float progress) {
        if (sidePanel != null) {
            sidePanel.setTranslationX((int) ((1.0f - progress) * sidePanel.getWidth()));
        }
        if (extraPanel != null) {
            extraPanel.setAlpha(1.0f - progress);
        }
        if (rightPanel != null) {
            rightPanel.setAlpha(1.0f - progress);
        }
    }


    public final boolean isVisibleView(View view) {
        return view != null && visibleViews.contains(view);
    }

    /**
     * Posts for any non-negative delay, so a delay of 0 still queues the action instead of running
     * it inline; a negative delay drops the action.
     */
    public final void postDelayedIfPositive(Runnable action, long delay) {
        if (delay >= 0) {
            host.postDelayed(action, delay);
        }
    }

    /**
     * Clears all four timeout callbacks, so only the one that scheduleAutoHide posts next can
     * fire.
     */
    public final void cancelHideCallbacks() {
        host.removeCallbacks(this.timeoutHideNow);
        host.removeCallbacks(this.hideAction);
        host.removeCallbacks(this.timeoutHideDelayed);
        host.removeCallbacks(this.timeoutHide);
    }

    /**
     * Does nothing in state 3, so callbacks stay as they are while a slide set runs. Otherwise it
     * cancels pending timeouts and, for a positive show timeout, posts timeoutHideNow when
     * autoHide is off, timeoutHide after a fixed 2000 ms in state 1, or timeoutHideDelayed after
     * the host's timeout. A timeout of 0 or less leaves nothing scheduled.
     */
    public final void scheduleAutoHide() {
        if (state == 3) {
            return;
        }
        cancelHideCallbacks();
        int showTimeout = host.getShowTimeoutMs();
        if (showTimeout > 0) {
            if (!autoHide) {
                postDelayedIfPositive(timeoutHideNow, showTimeout);
            } else if (state == 1) {
                postDelayedIfPositive(timeoutHide, 2000);
            } else {
                postDelayedIfPositive(timeoutHideDelayed, showTimeout);
            }
        }
    }

    /**
     * Hiding uses GONE (8) and drops the view from the visible list. Showing a hideable view while
     * keepVisible holds uses INVISIBLE (4), and the view still counts as shown. A view is listed once,
     * however often it is shown.
     */
    public final void setViewShown(View view, boolean shown) {
        if (view == null) {
            return;
        }
        if (!shown) {
            view.setVisibility(View.GONE);
            visibleViews.remove(view);
        } else {
            if (keepVisible && isHideableView(view)) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            if (!visibleViews.contains(view)) {
                visibleViews.add(view);
            }
        }
    }

    /**
     * Host visibility changes only on entering or leaving state 2. Setting the same state twice
     * skips the listener refresh, and each listener is cast to ControlsListener before its target
     * is refreshed.
     */
    public final void setState(int state) {
        int previous = this.state;
        this.state = state;
        if (state == 2) {
            host.setVisibility(View.GONE);
        } else if (previous == 2) {
            host.setVisibility(View.VISIBLE);
        }
        if (previous != state) {
            Iterator iterator = host.visibilityListeners.iterator();
            while (iterator.hasNext()) {
                PlayerListener listener = (PlayerListener) iterator.next();
                ((ControlsListener) listener).target.refresh();
            }
        }
    }

    /**
     * With autoHide off, this jumps straight to state 0 without animating. Otherwise state 1 runs
     * showSet and state 2 runs hideSet. State 3 only records pendingHide, and scheduleAutoHide
     * then returns early. State 4 returns at once without touching timeouts, and state 0 only
     * reschedules.
     */
    public final void showControls() {
        if (!autoHide) {
            setState(0);
            scheduleAutoHide();
            return;
        }
        int current = this.state;
        if (current != 1) {
            if (current != 2) {
                if (current != 3) {
                    if (current == 4) {
                        return;
                    }
                } else {
                    pendingHide = true;
                }
            } else {
                this.hideSet.start();
            }
        } else {
            showSet.start();
        }
        scheduleAutoHide();
    }
}

/*
 * Carries one deferred action as a Runnable. The kind value chooses the branch, and target and
 * payload are cast to the types that branch needs, so a mismatched pair fails with
 * ClassCastException when run. The kinds cover player events (video size, playback info updates,
 * render counter reports, surface swaps, external messages), media loading and seek info, and
 * browser work: loading the block list, starting intents, filling page forms through script,
 * scrolling, saving page thumbnails, closing tabs and running a local socket loop. Any kind
 * outside 0 to 17 forwards a sink event.
 */
package app.player.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

import actions.AdBlocker;
import actions.PageClient;
import analytics.EventReporter;
import analytics.EventTime;
import analytics.IndexedEvent;
import audio.HolderTask;
import audio.SinkEvent;
import audio.SinkRenderer;
import callbacks.PairedCallback;
import common.FrameSize;
import common.MediaTimeline;
import common.RendererRef;
import common.TimelinePeriod;
import engine.FocusSession;
import engine.PendingMessage;
import engine.PlaybackController;
import engine.PlaybackFailure;
import engine.PlaybackState;
import engine.PlaylistTimeline;
import engine.RenderCounters;
import engine.SizeChangeEvent;
import engine.TimelineHolder;
import events.PlayerHolder;
import loading.UriLoader;
import metadata.StreamMetadata;
import observers.ValueListener;
import proxy.ProxyTarget;
import seeking.FixedSeekIndex;
import seeking.SeekIndex;
import server.InfoUpdate;
import server.LocalServer;
import source.StreamSource;
import tasks.TaskKey;
import tasks.TaskOwner;
import tasks.TaskRegistry;
import util.Diagnostics;
import util.ValueProvider;
import video.SurfaceHost;

public final class DispatchTask implements Runnable {

    /**
     * Values 0 to 17 have their own cases in run; every other value takes the default sink-event
     * path.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Runs the message's handler once any other holder of its lock releases it. The message is
     * marked processed in finally, so waiters are released even when handling throws. A
     * PlaybackFailure is logged and rethrown unchecked on the running thread.
     */
    private final void deliverExternalMessage() {
        PendingMessage message = (PendingMessage) this.payload;
        try {
            // waits for any holder of the message's lock
            synchronized (message) {
            }
            try {
                message.target.handle(message.type, message.payload);
            } finally {
                message.markProcessed(true);
            }
        } catch (PlaybackFailure e) {
            Diagnostics.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.",
                    e);
            throw new RuntimeException(e);
        }
    }

    /**
     * After waiting on the counters' lock, reports event 1013 with an IndexedEvent(9), stamped
     * with the reporter's current queue entry; the counters are not passed on.
     */
    private final void notifyTrackChanged() {
        PlayerHolder holder = (PlayerHolder) this.target;
        RenderCounters counters = (RenderCounters) this.payload;

        // waits for any holder of the counters' lock
        synchronized (counters) {
        }

        FocusSession focusSession = holder.session;
        EventReporter reporter = focusSession.controller.eventReporter;

        reporter.report(reporter.eventTimeFor(reporter.queue.current), 1013, new IndexedEvent(9));
    }

    @Override
    public final void run() {
        // These are scratch values for cases 3 and 15. -9223372036854775807 is the unknown-time
        // marker those cases compare durations and positions against; unknownLength starts false
        // and changed starts true.
        long newPosition = -9223372036854775807L;
        int unknownLength = 0;
        int changed = 1;

        switch (kind) {
            case 0:
                FrameGrabber.onFrame((FrameGrabber) this.target, (Bitmap) payload);
                return;

            case 1: {
                ProxyTarget proxyTarget = ((TaskOwner) this.target).proxy;
                TaskKey key = (TaskKey) this.payload;

                ((UriLoader) ((TaskRegistry) proxyTarget.host).state.loaders.get(key.id)).finish(true);
                return;
            }

            case 2: {
                UriLoader loader = (UriLoader) this.target;

                loader.pending = false;
                loader.load((Uri) this.payload);
                return;
            }

            case 3: {
                StreamSource source = (StreamSource) this.target;
                StreamMetadata metadata = source.metadata;
                SeekIndex seekIndex = (SeekIndex) this.payload;

                // When metadata exists, the payload index is replaced by a FixedSeekIndex of
                // unknown length. Duration and seekability below are still read from the payload
                // index.
                source.seekIndex = metadata == null ? seekIndex : new FixedSeekIndex(-9223372036854775807L);
                source.duration = seekIndex.getDuration();
                // A source is unbounded only when its length is not known and the payload index
                // reports the unknown-time marker; dataType then becomes 7, otherwise 1.
                if (!source.lengthKnown && seekIndex.getDuration() == -9223372036854775807L) {
                    unknownLength = 1;
                }
                source.unbounded = unknownLength != 0;
                source.dataType = unknownLength != 0 ? 7 : 1;

                // A source that is already prepared reports the new info to its listener;
                // otherwise this index completes preparation.
                if (source.prepared) {
                    source.listener.onSourceInfo(source.duration, seekIndex.isSeekable(), source.unbounded);
                } else {
                    source.finishPreparing();
                }
                return;
            }

            case 4: {
                PlayerHolder holder = (PlayerHolder) this.target;
                PlaybackController playbackController = holder.session.controller;
                // The size is stored on the controller before event 25 is sent, so the stored
                // value already matches when listeners receive the event.
                FrameSize frameSize = playbackController.frameSize = (FrameSize) this.payload;

                SizeChangeEvent event = new SizeChangeEvent(frameSize);
                playbackController.listeners.send(25, event);
                return;
            }

            case 5: {
                PlayerHolder holder = (PlayerHolder) this.target;
                RenderCounters counters = (RenderCounters) this.payload;

                // waits for any holder of the counters' lock
                synchronized (counters) {
                }

                FocusSession focusSession = holder.session;
                EventReporter reporter = focusSession.controller.eventReporter;
                EventTime eventTime = reporter.eventTimeFor(reporter.queue.current);

                // The event time is built once and passed both to report and to the PairedCallback
                // that carries the counters.
                reporter.report(eventTime, 1020, new PairedCallback(eventTime, counters, 16));
                return;
            }

            case 6: {
                SurfaceHost surfaceHost = (SurfaceHost) this.target;
                SurfaceTexture oldTexture = surfaceHost.texture;
                Surface oldSurface = surfaceHost.surface;
                SurfaceTexture texture = (SurfaceTexture) this.payload;
                // Every session is switched to the new surface before the old texture and surface
                // are released, so the sessions have moved off the old ones first.
                Surface surface = new Surface(texture);
                surfaceHost.texture = texture;
                surfaceHost.surface = surface;

                for (FocusSession session : surfaceHost.sessions) {
                    session.controller.setOutputSurface(surface);
                }
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            }

            case 7: {
                AdBlocker blocker = (AdBlocker) this.target;
                Context activityContext = (MainActivity) this.payload;

                // The capacity of 90000 lets the set fill from the bundled list without rehashing.
                // The first 15 built-in domains go in before the file is read.
                HashSet<String> hash = new HashSet<>(90000);
                String[] domains = AdBlocker.AD_DOMAINS;

                for (int i = 0; i < 15; i++) {
                    hash.add(domains[i]);
                }
                // bundled block list: one entry per line, '#' starts a comment line
                try {
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(activityContext.getAssets().open("adblock.txt.gz")),
                            StandardCharsets.UTF_8))) {
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            String trimmed = line.trim();
                            if (!trimmed.isEmpty() && trimmed.charAt(0) != '#') {
                                hash.add(trimmed);
                            }
                        }
                        // The set is published only after the whole file has been read. Any
                        // failure, including a missing asset, leaves blocker.domains at its
                        // previous value, and the 15 built-in entries are discarded along with the
                        // set.
                        blocker.domains = hash;
                    }
                } catch (Exception e) {
                }
                return;
            }

            case 8: {
                Intent intent = (Intent) this.payload;
                Context activity = (MainActivity) this.target;

                // Failures such as no activity being able to handle the intent are swallowed, so
                // the call simply has no effect.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
                return;
            }

            case 9: {
                String[] s = (String[]) this.payload;

                // JSONObject.quote turns both values into quoted, escaped script string literals.
                // The call runs only if the page defines window.__lbFill, and the result is
                // ignored.
                String script = "window.__lbFill&&__lbFill(" +
                        JSONObject.quote(s[0]) + "," + JSONObject.quote(s[1]) + ")";

                ((WebView) this.target).evaluateJavascript(script, null);
                return;
            }

            case 10: {
                int[] targetLocation = new int[2];
                int[] scrollLocation = new int[2];
                ((View) this.target).getLocationInWindow(targetLocation);

                View targetSv = (ScrollView) this.payload;
                targetSv.getLocationInWindow(scrollLocation);

                // Scrolls so the target's top lands a third of the scroll view's height below the
                // scroll view's top. With the target at 900, the scroll view at 100 and a height
                // of 600, this gives scrollBy(0, 600).
                targetSv.scrollBy(0, targetLocation[1] - scrollLocation[1] - targetSv.getHeight() / 3);
                return;
            }

            case 11: {
                String url = (String) this.payload;
                PageClient client = (PageClient) this.target;
                MainActivity activity = client.activity;

                try {
                    // Captures only when the page is visible, not in fullscreen, still on this
                    // url, laid out, and scrolled to the top.
                    if (!activity.paused && activity.fullscreenView == null && url.equals(activity.webView.getUrl())
                            && activity.webView.getWidth() != 0 && activity.webView.getScrollY() <= 0) {
                        Bitmap bitmap = Bitmap.createBitmap(384, 216, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);

                        // The scale maps the page width onto 384 px, so a page 1080 px wide gives
                        // about 0.356.
                        float scale = (float) 384 / activity.webView.getWidth();
                        canvas.scale(scale, scale);
                        activity.webView.draw(canvas);

                        // a page whose samples nearly all match one pixel is treated as blank
                        int sample = bitmap.getPixel(5, 5);
                        int matches = 0;

                        // Samples 40 points spread by steps of 37 and 53 modulo the bitmap size,
                        // starting at (0,0) and then (37,53). More than 37 matches means the
                        // capture is dropped.
                        for (int i = 0; i < 40; i++) {
                            if (bitmap.getPixel(i * 37 % 384, i * 53 % 216) == sample) {
                                matches++;
                            }
                        }
                        if (matches > 37) {
                            bitmap.recycle();
                        } else {
                            File targetFile = activity.thumbnailFile(url);
                            if (targetFile == null) {
                                bitmap.recycle();
                            } else {
                                // The capture is saved as JPEG at quality 72. The bitmap is
                                // recycled on every path that completes normally.
                                try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 72, fos);
                                }
                                bitmap.recycle();
                            }
                        }
                    }
                } catch (Throwable t) {
                }
                return;
            }

            case 12: {
                MainActivity activity = ((PageClient) this.target).activity;

                // The payload is the tab object itself; it is closed by its index in the tab list,
                // and then the toast is shown.
                activity.closeTab(activity.tabs.indexOf(this.payload));
                activity.showToast(activity.getString(R.string.adblock_reloaded));
                return;
            }

            case 13: {
                LocalServer server = (LocalServer) this.target;
                // serves one connection at a time until the socket is closed
                while (true) {
                    ServerSocket serverSocket = (ServerSocket) payload;
                    if (serverSocket.isClosed()) {
                        return;
                    }
                    // Each accepted socket gets an 8 s read timeout and is closed after handle
                    // returns. Errors are swallowed, including accept failing because the socket
                    // was closed elsewhere, and the loop then rechecks isClosed.
                    try (Socket socket = serverSocket.accept()) {
                        socket.setSoTimeout(8000);
                        server.handle(socket);
                    } catch (Exception e) {
                    }
                }
            }

            case 14: {
                // Reads the provider's value on this thread and hands it straight to the listener.
                int value = ((ValueProvider) this.target).currentValue();

                ((ValueListener) payload).onValue(value);
                return;
            }

            case 15: {
                PlaybackController controller = (PlaybackController) this.target;
                InfoUpdate update = (InfoUpdate) this.payload;

                // An update is applied only once pendingOperations falls back to 0. A
                // discontinuity flagged by any earlier update is kept until then, with the latest
                // reason.
                int pending = controller.pendingOperations -= update.operationCount;

                if (update.hasDiscontinuity) {
                    controller.discontinuityReason = update.discontinuityReason;
                    controller.hasDiscontinuity = true;
                }
                if (pending == 0) {
                    MediaTimeline timeline = ((PlaybackState) update.state).timeline;

                    // Moving from a non-empty timeline to an empty one resets the pending index to
                    // -1 and the pending position to 0.
                    if (!controller.playbackState.timeline.isEmpty() && timeline.isEmpty()) {
                        controller.pendingIndex = -1;
                        controller.pendingPosition = 0L;
                    }

                    if (!timeline.isEmpty()) {
                        // Child timelines are copied to the holders by position, and checkState
                        // requires the two counts to match.
                        List list = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        Diagnostics.checkState(list.size() == controller.holders.size());

                        for (int i = 0; i < list.size(); i++) {
                            ((TimelineHolder) controller.holders.get(i)).timeline = (MediaTimeline) list.get(i);
                        }
                    }

                    if (controller.hasDiscontinuity) {
                        // No position change is reported when both the period key and the
                        // requested position match the current state.
                        if (((PlaybackState) update.state).periodKey.equals(controller.playbackState.periodKey)
                                && ((PlaybackState) update.state).requestedPosition == controller.playbackState.position) {
                            changed = 0;
                        }
                        if (changed != 0) {
                            if (!timeline.isEmpty() && !((PlaybackState) update.state).periodKey.isInserted()) {
                                PlaybackState state = (PlaybackState) update.state;
                                TimelinePeriod period = controller.period;
                                timeline.getPeriod(state.periodKey.uid, period);
                                // The new position is the requested position plus the period's
                                // offset, e.g. 5000 plus an offset of 2000 gives 7000. With an
                                // empty timeline or an inserted period, the requested position is
                                // used as is.
                                newPosition = state.requestedPosition + period.offset;
                            } else {
                                newPosition = ((PlaybackState) update.state).requestedPosition;
                            }
                        }
                    } else {
                        newPosition = -9223372036854775807L;
                        changed = 0;
                    }

                    // The flag is cleared on every applied update, whether or not a change was
                    // reported.
                    controller.hasDiscontinuity = false;
                    controller.updateState((PlaybackState) update.state, 1, changed != 0, controller.discontinuityReason,
                            newPosition, -1, false);
                }
                return;
            }

            case 16:
                deliverExternalMessage();
                return;

            case 17:
                notifyTrackChanged();
                return;

            default: {
                SinkEvent event = (SinkEvent) this.payload;
                // The sink event goes to the renderer's holder handler as a HolderTask of kind 2,
                // and is dropped when that holder has no handler.
                PlayerHolder holder = ((SinkRenderer) ((RendererRef) this.target).target).eventHolder;
                Handler handler = holder.handler;

                if (handler != null) {
                    handler.post(new HolderTask(holder, event, 2));
                }
                return;
            }
        }
    }
}

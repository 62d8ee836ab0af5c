/*
 * Tests PlayerActivity against a local HttpServer that answers every path with a minimal "#EXTM3U"
 * body, or 404 for paths starting with /missing, and keeps each request's headers. Each test
 * launches the activity from an intent with a url and, optionally, title, index, headers, referer,
 * cookie and ua. It then uses settle to wait for the load on its own thread and idle to step the
 * clock. Key handling, zapping, control visibility, header merging and release on destroy are
 * checked through the activity's fields.
 */
package org.solrono.lastbrowser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    HttpServer server;
    final List<Headers> requests = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws Exception {
        // The playlist is static and tests set it, so a list left by one test would otherwise
        // reach the next launch.
        PlayerActivity.playlist = null;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestHeaders());
            byte[] body = "#EXTM3U\n".getBytes();
            // A 404 still carries the body; only the status differs.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", url);
    }

    static PlayerActivity launch(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the load (on its own thread) has reported; returns the state. */
    static int settle(PlayerActivity a) throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        // Runs up to 250 rounds of 20 ms, about 5 s of real time, for as long as y() returns 2.
        for (int n = 0; n < 250 && a.player.y() == 2; n++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return a.player.y();
    }

    /** Advances the clock in 50 ms steps, so animations get their frames on the way. */
    static void idle(long ms) {
        // For example, 3600 ms runs 72 steps. Math.min trims the last step when ms is not a
        // multiple of 50, so 75 ms runs a step of 50 and then one of 25.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
        }
    }

    static boolean key(PlayerActivity a, int code) {
        // Returns whether the activity took the key.
        return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** The media item the player keeps: its URI and MIME type. */
    static q.w_2 item(PlayerActivity a) {
        shadowOf(getMainLooper()).idle();
        return a.player.k.b.a.b;
    }

    @Test
    public void playsTheUrlWithTheHeadersItComputed() throws Exception {
        Bundle h = new Bundle();
        h.putString("X-Token", "t1");
        // Range is given to show it is not forwarded, and the bundle's User-Agent, Referer and
        // Cookie compete with the extras.
        h.putString("Range", "bytes=5-");
        h.putString("User-Agent", "bundle-ua");
        h.putString("Referer", "http://bundle/");
        h.putString("Cookie", "a=1");
        PlayerActivity a = launch(intent(url("/live.m3u8")).putExtra("title", "News").putExtra("headers", h)
                .putExtra("referer", "http://extra/").putExtra("cookie", "b=2").putExtra("ua", "TestUA/1"));
        assertEquals(3, settle(a));
        assertTrue(a.player.x());
        // In the first request, the ua extra beats the bundle's User-Agent, the bundle's Referer
        // beats the referer extra, and the cookie extra replaces the bundle's Cookie.
        Headers got = requests.get(0);
        assertEquals("t1", got.getFirst("X-Token"));
        assertNull(got.getFirst("Range"));
        assertEquals("TestUA/1", got.getFirst("User-Agent"));
        assertEquals("http://bundle/", got.getFirst("Referer"));
        assertEquals("b=2", got.getFirst("Cookie"));
        // The MIME type follows the .m3u8 ending.
        assertEquals("application/x-mpegURL", item(a).b);
        assertEquals(View.GONE, a.messageView.getVisibility());
        // Without a playlist the title is not shown.
        assertEquals(View.GONE, a.titleView.getVisibility());
    }

    @Test
    public void errorsShowInTheMessageUntilTheNextPlay() throws Exception {
        PlayerActivity a = launch(intent(url("/missing.m3u8")));
        assertEquals(1, settle(a));
        assertEquals(View.VISIBLE, a.messageView.getVisibility());
        assertTrue(a.messageView.getText().toString().contains("404"));
        // Starting another play hides the message at once, before the new load reports.
        a.playUrl(url("/ok"), null);
        assertEquals(View.GONE, a.messageView.getVisibility());
        assertEquals(3, settle(a));
        // Port 1 on loopback is expected to refuse the connection, and that failure also shows the
        // message.
        a.playUrl("http://127.0.0.1:1/closed", null);
        settle(a);
        assertEquals(View.VISIBLE, a.messageView.getVisibility());
    }

    @Test
    public void withoutUrlItFinishesAndWithoutIndexTheListIsDropped() {
        PlayerActivity.playlist = new ArrayList<>();
        PlayerActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class));
        assertTrue(a.isFinishing());
        // The launch has no index extra, so the shared list is dropped.
        assertNull(PlayerActivity.playlist);
    }

    @Test
    public void zapsThroughThePlaylistWithWrapAround() throws Exception {
        ArrayList<String[]> list = new ArrayList<>();
        list.add(new String[] {"A", url("/a")});
        list.add(new String[] {"B", url("/b.mpd")});
        list.add(new String[] {"C", url("/c")});
        PlayerActivity.playlist = list;
        PlayerActivity a = launch(intent(url("/a")).putExtra("title", "A").putExtra("index", 0));
        assertEquals("1  A", a.titleView.getText().toString());
        // UP steps back and DOWN steps forward, both wrapping. Index 0 goes up to 2 (C);
        // CHANNEL_DOWN then goes to 0 and DPAD_DOWN to 1 (B); CHANNEL_UP returns to 0.
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("3  C", a.titleView.getText().toString());
        assertEquals(url("/c"), item(a).a.toString());
        assertEquals(3, settle(a));
        key(a, KeyEvent.KEYCODE_CHANNEL_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2  B", a.titleView.getText().toString());
        // An address ending in .mpd is played as DASH.
        assertEquals("application/dash+xml", item(a).b);
        idle(2000);
        // A new step restarts the 3.5 s title timer.
        key(a, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(2000);
        // By now 4000 ms have passed since the earlier key but only 2000 since the last one, so
        // the title stays. 1600 ms more makes 3600 since the last key and hides it.
        assertEquals(View.VISIBLE, a.titleView.getVisibility());
        idle(1600);
        assertEquals(View.GONE, a.titleView.getVisibility());
        assertEquals(0, a.currentIndex);
    }

    @Test
    public void keysPlayPauseSeekAndShowTheControls() throws Exception {
        PlayerActivity a = launch(intent(url("/live")));
        assertEquals(3, settle(a));
        // The controls start hidden. A DPAD_RIGHT at that point changes the value read through s()
        // by 10000 and shows them.
        assertFalse(a.playerView.l.h());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(10000, a.player.s());
        idle(300);
        assertTrue(a.playerView.l.h());
        // Shown controls take the keys, except play/pause.
        key(a, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(10000, a.player.s());
        key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(a.player.x());
        // After 3600 ms without keys the controls hide again. DPAD_CENTER then resumes, and REWIND
        // brings s() from 10000 back to 0.
        idle(3600);
        assertFalse(a.playerView.l.h());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.player.x());
        key(a, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(0, a.player.s());
    }

    @Test
    public void backHidesShownControlsElseFinishes() {
        PlayerActivity a = launch(intent(url("/live")));
        a.playerView.j();
        idle(300);
        // The first BACK is consumed to hide the controls shown by j(); only the second BACK
        // finishes the activity.
        assertTrue(key(a, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.playerView.l.getVisibility());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void stopPausesAndDestroyReleases() throws Exception {
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent(url("/live"))).setup();
        PlayerActivity a = c.get();
        settle(a);
        x.B_2 player = a.player;
        c.pause().stop();
        // Pausing and stopping the activity pauses the player; destroy then clears a.player, while
        // the old reference is still checked.
        assertFalse(player.x());
        c.destroy();
        assertNull(a.player);
        assertEquals(1, player.y());
        // The bandwidth meter no longer reports to the released player's analytics.
        assertTrue(((N.g_2) player.t_3).b.h.isEmpty());
    }

    @Test
    public void lowerCaseRefererKeepsTheExtraAndAnEmptyCookieIsIgnored() {
        Bundle h = new Bundle();
        h.putString("referer", "http://lower/");
        h.putString("Cookie", "a=1");
        PlayerActivity a = launch(intent(url("/live")).putExtra("headers", h)
                .putExtra("referer", "http://extra/").putExtra("cookie", ""));
        // These are the headers the media source factory will send.
        Map<String, String> sent = a.mediaSourceFactory.a.c.k.i;
        // The bundle's lower-case referer and the Referer extra differ in case, so both are kept.
        // The empty cookie extra leaves the bundle's Cookie in place.
        assertEquals("http://lower/", sent.get("referer"));
        assertEquals("http://extra/", sent.get("Referer"));
        assertEquals("a=1", sent.get("Cookie"));
    }

    @Test
    public void mimeTypeFollowsTheUrl() {
        PlayerActivity a = launch(intent(url("/clip.mp4")));
        // An .mp4 address gets no explicit MIME type.
        assertNull(item(a).b);
    }

    @Test
    public void aKeyDuringTheHideSlideShowsTheControlsAgain() {
        // Animations then follow the clock instead of ending at once.
        ShadowChoreographer.setPaused(true);
        PlayerActivity a = launch(intent(url("/live")));
        app.player.ui.ControlsController c = a.playerView.l.controls;
        a.playerView.j();
        idle(3600);
        // 3600 ms after being shown, the controls are in state 3, and the key is pressed while
        // they are in it.
        assertEquals(3, c.state);
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        idle(600);
        assertTrue(a.playerView.l.h());
    }

    @Test
    public void theMoreWordSlidesTheSidePanelInAndCloseOut() {
        PlayerActivity a = launch(intent(url("/live")));
        a.playerView.j();
        idle(300);
        app.player.ui.ControlsController c = a.playerView.l.controls;
        // The close button brings in the side panel in place of the right panel; close_txt
        // reverses this.
        c.closeButton.performClick();
        idle(300);
        assertEquals(View.VISIBLE, c.sidePanel.getVisibility());
        assertEquals(View.INVISIBLE, c.rightPanel.getVisibility());
        a.findViewById(R.id.close_txt).performClick();
        idle(300);
        assertEquals(View.INVISIBLE, c.sidePanel.getVisibility());
        assertEquals(View.VISIBLE, c.rightPanel.getVisibility());
    }

    @Test
    public void aViewShownTwiceIsHiddenByOneHide() {
        PlayerActivity a = launch(intent(url("/live")));
        app.player.ui.ControlsController c = a.playerView.l.controls;
        // Repeated shows of one view are not counted, so a single hide is enough.
        c.setViewShown(c.closeButton, true);
        c.setViewShown(c.closeButton, true);
        c.setViewShown(c.closeButton, false);
        assertFalse(c.isVisibleView(c.closeButton));
    }
}

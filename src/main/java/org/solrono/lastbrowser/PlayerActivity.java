/*
 * Plays one media URL full screen in an activity whose views are all built in code, with request
 * headers, referer, cookie and the "ua" extra taken from the launching intent. onCreate builds the
 * views and the player, registers a PlayerListener, and only then calls playUrl. playUrl removes
 * every entry the player holds, inserts the new item, and shows a numbered title while a playlist
 * is active. The static playlist is shared by all instances; stepPlaylist walks it from the up and
 * down keys in dispatchKeyEvent. onDestroy tears the player down step by step and nulls it, after
 * which key events fall back to default handling.
 */
package org.solrono.lastbrowser;

import A.d_2;

import A0.O_2;
import A0.g_2;

import B.t_2;

import H0.G_2;
import H0.Y;

import J.a_2;
import J.e0_2;
import J.p_2;

import R.l_2;
import R.r_2;

import actions.AppUtils;
import actions.PlayerListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import m0.e_2;

import q.C_2;
import q.u_2;
import q.v_2;
import q.w_2;
import q.x_2;
import q.z_2;

import x.A_2;
import x.B_2;
import x.D_2;
import x.V_2;
import x.X_2;
import x.b0_2;
import x.c_2;
import x.n_2;

public class PlayerActivity extends Activity {
    public B_2 player;
    public O_2 playerView;
    public TextView messageView;
    public TextView titleView;
    public p_2 mediaSourceFactory;
    public final g_2 hideTitleTask = new g_2(7, this);
    /**
     * Each entry holds the title at index 0 and the URL at index 1, as stepPlaylist reads them.
     * Being static, it outlives the activity, and onCreate clears it whenever the intent carries
     * no non-negative index.
     */
    public static ArrayList<String[]> playlist;
    /**
     * Stays -1 when no playlist position was passed; otherwise it is the zero-based position,
     * shown one-based in the title overlay.
     */
    public int currentIndex = -1;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyLanguage(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so long videos do not blank
        // the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        playerView = new O_2(this);
        playerView.setControllerShowTimeoutMs(3500);
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setShowSubtitleButton(true);
        playerView.setKeepContentOnPlayerReset(true);
        // FrameLayout draws later children on top, so the player sits at the bottom, the message
        // overlay above it and the title box above both.
        root.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        messageView = new TextView(this);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        messageView.setGravity(android.view.Gravity.CENTER);
        messageView.setPadding(80, 40, 80, 40);
        messageView.setBackgroundColor(0xCC000000);
        // The full-screen message overlay starts hidden over a black backdrop of about 80% alpha
        // (0xCC of 0xFF); playUrl hides it again before each new item.
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setPadding(36, 18, 36, 18);
        titleView.setBackgroundColor(0xB3000000);
        titleView.setVisibility(View.GONE);
        // WRAP_CONTENT keeps the title a small box in the top-left corner.
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        titleLp.setMargins(48, 40, 0, 0);
        root.addView(titleView, titleLp);
        setContentView(root);
        String url = getIntent().getStringExtra("url");
        currentIndex = getIntent().getIntExtra("index", -1);
        // A missing "index" extra yields -1, which discards any playlist left by an earlier
        // instance, so the up and down keys do not step and no title is shown.
        if (currentIndex < 0) {
            playlist = null;
        }
        // Returning before the player is built leaves player null, so dispatchKeyEvent defers to
        // the default handler and onDestroy skips the release block.
        if (url == null) {
            finish();
            return;
        }
        Map<String, String> headerMap = new HashMap<>();
        Bundle headers = getIntent().getBundleExtra("headers");
        if (headers != null) {
            for (String k : headers.keySet()) {
                String v = headers.getString(k);
                // Range and User-Agent are dropped without regard to case; the separate "ua" extra
                // goes into the builder instead. Entries whose value is not a String come back
                // null and are skipped.
                if (v != null
                        && !k.equalsIgnoreCase("Range")
                        && !k.equalsIgnoreCase("User-Agent")) {
                    headerMap.put(k, v);
                }
            }
        }
        String referer = getIntent().getStringExtra("referer");
        // A Referer already present in the header bundle wins over the extra. The key check is
        // case-sensitive, so a bundle key "referer" and the added "Referer" would both be kept.
        if (referer != null && !headerMap.containsKey("Referer")) {
            headerMap.put("Referer", referer);
        }
        String cookies = getIntent().getStringExtra("cookie");
        // Unlike the referer, a non-empty cookie extra replaces any "Cookie" entry from the
        // bundle, since put overwrites the same key.
        if (cookies != null && !cookies.isEmpty()) {
            headerMap.put("Cookie", cookies);
        }
        e_2 builder = new e_2(1);
        builder.l = getIntent().getStringExtra("ua");
        builder.j = true;
        builder.h = 15000;
        builder.i = 20000;
        B.v_2 dataSourceFactory = builder.k;
        // The lock on this object covers clearing j, clearing the map i and copying headerMap in,
        // so the map is replaced as a whole rather than merged.
        synchronized (dataSourceFactory) {
            dataSourceFactory.j = null;
            dataSourceFactory.i.clear();
            dataSourceFactory.i.putAll(headerMap);
        }
        mediaSourceFactory = new p_2(
                new B.v_2(this, builder), new l_2());
        n_2 playerBuilder = new n_2(this);
        // The same check on t_3 runs before each field write, and t_3 is set true only after the
        // last write, just before the builder is handed to B_2.
        t.a_2.i(!playerBuilder.t_3);
        playerBuilder.d = new J.n_2(1, mediaSourceFactory);
        t.a_2.i(!playerBuilder.t_3);
        playerBuilder.m = 10000L;
        t.a_2.i(!playerBuilder.t_3);
        playerBuilder.n = 10000L;
        t.a_2.i(!playerBuilder.t_3);
        playerBuilder.t_3 = true;
        player = new B_2(playerBuilder);
        playerView.setPlayer(player);
        // Registering before playUrl means the listener is in place before the first item is
        // queued.
        player.l.a(new PlayerListener(this));
        playUrl(
                url,
                getIntent().getStringExtra("title"));
    }

    public final void playUrl(String url, String title) {
        messageView.setVisibility(View.GONE);
        r_2 playlistConfirmTask = new r_2();
        List emptyList = Collections.emptyList();
        Y immutableList = Y.l;
        t_2 drmConfig = new t_2();
        x_2 mediaItemConstants = x_2.a;
        Uri parse = Uri.parse(url);
        String lowerCase = url.toLowerCase();
        String mimeType = null;
        if (lowerCase.contains(".m3u8")) {
            mimeType = "application/x-mpegURL";
        } else if (lowerCase.contains(".mpd")) {
            mimeType = "application/dash+xml";
        }
        z_2 singleItem = new z_2("", new u_2(playlistConfirmTask), parse != null ? new w_2(parse, mimeType, null, emptyList, immutableList, -9223372036854775807L) : null, new v_2(drmConfig), C_2.y, mediaItemConstants);
        Y items = G_2.n(singleItem);
        player.S();
        ArrayList arrayList = new ArrayList<>();
        int i = 0;
        // Each item in the one-element list is converted through player.q_3 before the old entries
        // are touched.
        while (i < items.k) {
            z_2 mi = (z_2) items.get(i);
            arrayList.add(player.q_3.c(mi));
            i++;
        }
        player.S();
        player.w(player.i0);
        player.s();
        ++player.H;
        ArrayList existingHolders = player.o;
        // Drop the current playlist entries and shift the shuffle order accordingly
        if (!existingHolders.isEmpty()) {
            int count = existingHolders.size();
            // Removing from the end means no remaining element has to shift down on each removal.
            for (int index = count - 1; index >= 0; index--) {
                existingHolders.remove(index);
            }
            e0_2 oldOrder = player.L;
            int[] shuffled = oldOrder.b;
            // Every entry below count is dropped and higher ones move down by count; with shuffled
            // [1, 0, 2] and count 2, positions 0 and 1 are dropped and 2 becomes 0, giving [0].
            // Negative values are copied unchanged.
            int[] orderList = new int[shuffled.length - count];
            int removed = 0;
            for (int position = 0; position < shuffled.length; ++position) {
                int shuffledIndex = shuffled[position];
                if (shuffledIndex >= 0 && shuffledIndex < count) {
                    ++removed;
                } else {
                    if (shuffledIndex >= 0) {
                        shuffledIndex -= count;
                    }
                    orderList[position - removed] = shuffledIndex;
                }
            }
            // The new order's Random is seeded from the old one's nextLong, so it follows on from
            // the previous sequence instead of starting fresh.
            player.L = new e0_2(orderList, new Random(oldOrder.a.nextLong()));
        }
        ArrayList<V_2> out = new ArrayList<V_2>();
        int s = 0;
        while (s < arrayList.size()) {
            V_2 holder = new V_2((a_2) arrayList.get(s), player.p);
            out.add(holder);
            // Inserting at position s puts the new entries at indices 0 to n-1 in their original
            // order, ahead of anything left in the list.
            existingHolders.add(s, new A_2(holder.b, holder.a));
            ++s;
        }
        player.L = player.L.a(out.size());
        b0_2 timeline = new b0_2(existingHolders, player.L);
        boolean timelineEmpty = timeline.p();
        int windowCount = timeline.d;
        // An exception is thrown only for a non-empty timeline whose count d is negative.
        if (!timelineEmpty && -1 >= windowCount) {
            throw new q.r_2();
        }
        int startIndex = timeline.a(player.G);
        X_2 newInfo = player.C(player.i0, timeline, player.D(timeline, startIndex, -9223372036854775807L));
        int playbackState = newInfo.e;
        // With one new item, d is 1 and startIndex 0, so a state of 3 becomes 2; state 4 is picked
        // only when the timeline is empty or startIndex is past its end, and state 1 is never
        // changed.
        if (startIndex != -1 && playbackState != 1) {
            playbackState = timeline.p() || startIndex >= windowCount ? 4 : 2;
        }
        X_2 maskedInfo = newInfo.g(playbackState);
        long startPositionUs = t.v_2.O(-9223372036854775807L);
        D_2 setPlaylistMessage = new D_2(out, player.L, startIndex, startPositionUs);
        // The new list, order, start index and start position are passed as message 17 and sent
        // before the state update below is applied.
        player.k.o.a(17, setPlaylistMessage).b();
        player.Q(maskedInfo, 0, !player.i0.b.a.equals(maskedInfo.b.a) && !player.i0.a.p(), 4, player.t(maskedInfo), -1, false);
        player.F();
        player.K(true);
        // The title needs an active playlist and a non-empty title: currentIndex 2 with "News"
        // shows "3  News". Removing the pending hideTitleTask first restarts the 3500 ms countdown
        // when items are changed quickly.
        if (playlist != null && title != null && !title.isEmpty()) {
            titleView.setText((currentIndex + 1) + "  " + title);
            titleView.setVisibility(View.VISIBLE);
            titleView.removeCallbacks(hideTitleTask);
            titleView.postDelayed(hideTitleTask, 3500L);
        }
    }

    public final void stepPlaylist(int delta) {
        if (playlist == null || playlist.isEmpty()) return;
        // Adding the size before the modulo keeps the result non-negative: with 5 items, 0 and -1
        // give (0 - 1 + 5) % 5 = 4, and 4 and +1 give 0. This holds for any delta no smaller than
        // minus the size, which covers the ±1 the key handler passes.
        currentIndex = (currentIndex + delta + playlist.size()) % playlist.size();
        String[] item = playlist.get(currentIndex);
        playUrl(item[1], item[0]);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (player == null) {
            return super.dispatchKeyEvent(event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first press acts, so holding Back does not finish the activity; both press
            // and release are consumed, so the default handler never sees Back.
            if (down && event.getRepeatCount() == 0) {
                if (playerView.l != null && playerView.l.h()) {
                    if (playerView.l != null) playerView.l.g();
                } else {
                    finish();
                }
            }
            return true;
        }
        boolean isControllerVisible = playerView.l != null && playerView.l.h();
        // While playerView.l exists and its h() is true, every key except play/pause goes to the
        // default dispatch, and the cases below are skipped.
        if (isControllerVisible && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return super.dispatchKeyEvent(event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Ignoring repeats stops a held key from toggling playback over and over.
                if (down && event.getRepeatCount() == 0) {
                    // Pause only while actually playing (ready, play-when-ready, not suppressed)
                    if (player.y() == 3 && player.x()) {
                        player.S();
                        player.K(player.i0.n != 0);
                    } else {
                        player.K(true);
                    }
                    playerView.j();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // Repeats are not filtered here, so holding left or right keeps seeking for every
                // repeated press.
                if (down) {
                    player.S();
                    player.i(11, -player.u);
                    playerView.j();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (down) {
                    player.S();
                    player.i(12, player.v);
                    playerView.j();
                }
                return true;

            // Up steps back and down steps forward through the playlist; without one, both only
            // call playerView.j().
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (down) {
                    if (playlist != null) {
                        stepPlaylist(-1);
                    } else {
                        playerView.j();
                    }
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (down) {
                    if (playlist != null) {
                        stepPlaylist(1);
                    } else {
                        playerView.j();
                    }
                }
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The null check covers the early finish in onCreate, where no player was created.
        if (player != null) player.K(false);
    }

    @Override
    public final void onDestroy() {
        B_2 playbackController = player;
        if (playbackController != null) {
            // Release the player and everything it holds
            StringBuilder builder = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(playbackController))).append(" [AndroidXMedia3/1.4.1] [")
                    .append(t.v_2.e).append("] [");
            String modules;
            synchronized (q.A_2.class) {
                modules = q.A_2.b;
            }
            t.a_2.r("ExoPlayerImpl", builder.append(modules).append("]").toString());
            playbackController.S();
            // The AudioTrack held in P is released only when t.v_2.a is below the Lollipop API
            // level, and the field is cleared so it cannot be released twice.
            if (t.v_2.a < Build.VERSION_CODES.LOLLIPOP) {
                AudioTrack track = playbackController.P;
                if (track != null) {
                    track.release();
                    playbackController.P = null;
                }
            }
            playbackController.A.a();
            c_2 audioFocus = playbackController.B;
            audioFocus.c = null;
            audioFocus.a();
            audioFocus.b(0);
            if (!playbackController.k.w()) {
                playbackController.l.e(10, new d_2(19));
            }
            playbackController.l.d();
            playbackController.i.a.removeCallbacksAndMessages(null);
            N.d_2 bandwidthMeter = playbackController.t_3;
            y.e_2 analytics = playbackController.r;
            CopyOnWriteArrayList<N.c_2> listeners = ((N.g_2) bandwidthMeter).b.h;
            // CopyOnWriteArrayList iterates over a snapshot, so removing matching listeners inside
            // the loop does not throw.
            for (N.c_2 listener : listeners) {
                if (listener.b == analytics) {
                    listener.c = true;
                    listeners.remove(listener);
                }
            }
            X_2 info = playbackController.i0;
            if (info.p) {
                playbackController.i0 = info.a();
            }
            // i0 is rewritten in steps, each using the value the step before stored: state 1 is
            // applied, then b, then q_3 takes the value of s and r is zeroed.
            X_2 idleInfo = playbackController.i0.g(1);
            playbackController.i0 = idleInfo;
            X_2 resetInfo = idleInfo.b(idleInfo.b);
            playbackController.i0 = resetInfo;
            resetInfo.q_3 = resetInfo.s;
            playbackController.i0.r = 0L;
            t.r_2 handler = analytics.o;
            t.a_2.j(handler);
            handler.c(new g_2(8, analytics));
            playbackController.h.a();
            playbackController.H();
            Surface surface = playbackController.R;
            if (surface != null) {
                surface.release();
                playbackController.R = null;
            }
            playbackController.c0 = s.c_2.b;
            // Nulling the field last makes later key events and a second onDestroy skip the player
            // entirely.
            player = null;
        }
        super.onDestroy();
    }
}

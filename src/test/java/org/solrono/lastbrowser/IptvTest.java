/*
 * Exercises the IPTV page end to end against a local HttpServer whose responses come from files
 * and whose request URIs land in asked, so tests can serve playlists and guides and also check
 * which addresses the app fetched. Lists are added by command, by typed address, or as host, user
 * and password. Results are read back from activity.channelList and from the JSON the page was
 * last rendered with. Playlists and guides load off the main thread, so tests poll with until,
 * which both sleeps and advances the main looper.
 */
package org.solrono.lastbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import actions.AppUtils;
import actions.CommandTask;
import actions.JsonResultTask;
import actions.M3uParser;
import actions.ProgramGuideUpdate;
import actions.Programme;

public class IptvTest extends BrowserTest {
    /**
     * Tests write it and the server reads it on its own thread, hence a concurrent map; entries
     * may be added after the server has started, as the Xtream test does.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Each full request URI, query string included, is appended on the server thread and searched
     * by tests on the test thread.
     */
    final List<String> asked = new CopyOnWriteArrayList<>();
    HttpServer server;

    /** Serves files (path to body, else 404) on 127.0.0.1 and records each request; gives its address. */
    static HttpServer serve(Map<String, byte[]> files, List<String> asked) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 leaves the queue length to the
        // system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            asked.add(x.getRequestURI().toString());
            // Only the path is looked up, so "/get.php?username=joe&..." gets the "/get.php" entry
            // and the query shows up only in asked.
            byte[] b = files.get(x.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, which the 404 branch needs since
            // it writes nothing.
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    /**
     * Polls c up to 200 times. Each round sleeps 50 ms of real time so the server and worker
     * threads can progress, then advances the main looper 50 ms so posted results are delivered.
     * After about 10 s the final assert fails the test.
     */
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(c.getAsBoolean());
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    String base() throws Exception {
        // Later calls reuse the same server, so URLs built earlier in a test keep pointing at it.
        if (server == null) server = serve(files, asked);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static String time(long ms) {
        // Uses the JVM's default zone and appends a numeric offset such as +0000, the form the
        // guide times below need.
        return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).format(new Date(ms));
    }

    /** Serves a playlist of Alpha (id a), Beta and Gamma naming the guide, and the guide: Alpha runs Show, then Later. */
    String serveList() throws Exception {
        String b = base();
        // Only Alpha carries tvg-id "a", a logo and a group; Beta and Gamma are bare names with
        // stream URLs, so only Alpha can match the guide.
        files.put("/list.m3u", ("#EXTM3U url-tvg=\"" + b + "/guide.xml\"\n#EXTINF:-1 tvg-id=\"a\" tvg-logo=\"" + b
                + "/a.png\" group-title=\"News\",Alpha\n" + b + "/a.ts\n#EXTINF:-1,Beta\n" + b + "/b.ts\n#EXTINF:-1,Gamma\n"
                + b + "/c.ts\n").getBytes());
        long now = System.currentTimeMillis();
        // Later is written before Show, so the now and next checks pass only if programmes are
        // picked by time. Show began a minute ago and ends in an hour, which is when Later starts.
        files.put("/guide.xml", ("<tv><programme channel=\"a\" start=\"" + time(now + 3600000) + "\" stop=\"" + time(now + 7200000)
                + "\"><title>Later</title></programme><programme channel=\"a\" start=\"" + time(now - 60000) + "\" stop=\""
                + time(now + 3600000) + "\"><title>Show</title></programme></tv>").getBytes());
        return b + "/list.m3u";
    }

    /** The data the IPTV page was last rendered with. */
    static JSONObject page() throws Exception {
        String s = ScriptShadow.script("\"channels\"");
        // Takes the text between the first '(' and the last character, so a call such as fn({...})
        // yields {...}. It assumes the script ends with ')' right after the argument.
        return new JSONObject(s.substring(s.indexOf('(') + 1, s.length() - 1));
    }

    void link(String url) {
        // Calls the WebViewClient directly, as following an lb: link in the page would, without
        // loading anything.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    void type(String text) {
        // The overlay's focused view must be an input bar; a ClassCastException here means no
        // prompt is open.
        EditText e = (EditText) activity.overlayLayer.findFocus();
        e.setText(text);
        // 6 is EditorInfo.IME_ACTION_DONE, so the text is submitted as the keyboard's done key
        // would.
        e.onEditorAction(6);
        idle(300);
    }

    @Test
    public void remoteAddOpensListWithGuide() throws Exception {
        // Runs on the test thread; the list itself loads in the background, which until waits for.
        new CommandTask(activity, "iptv", serveList(), false).run();
        assertEquals(MainActivity.IPTV, activity.webView.getUrl());
        visit(MainActivity.IPTV, "IPTV");
        until(() -> activity.channelList.length() == 3);
        JSONObject d = page(), alpha = d.getJSONArray("channels").getJSONObject(0);
        // With no name given, the list is named after the host of its URL.
        assertEquals("127.0.0.1", d.getJSONArray("lists").getJSONObject(0).getString("name"));
        assertEquals(0, d.getInt("current"));
        assertEquals("Alpha|" + base() + "/a.png|News", alpha.getString("n") + "|" + alpha.getString("l") + "|" + alpha.getString("g"));
        // The guide arrives after the channels and causes another render, so the test waits again
        // for a render that mentions Show.
        until(() -> ScriptShadow.script("\"channels\"").contains("Show"));
        alpha = page().getJSONArray("channels").getJSONObject(0);
        assertEquals("Show", alpha.getString("now"));
        assertTrue(alpha.getString("next").endsWith("  Later"));
    }

    @Test
    public void addByInputAndXtream() throws Exception {
        String list = serveList();
        // The Xtream-style endpoints get the same playlist and guide bodies, so the second list
        // also has three channels.
        files.put("/get.php", files.get("/list.m3u"));
        files.put("/xmltv.php", files.get("/guide.xml"));
        visit(MainActivity.IPTV, "IPTV");
        link("lb:add:0");
        type(list);
        until(() -> activity.channelList.length() == 3);
        link("lb:add:2");
        type(base().substring(7) + "/");
        type("joe");
        type("p w");
        assertEquals(1, activity.currentChannel);
        // The password "p w" must reach the server percent-encoded as p%20w, in both the guide
        // query and the playlist query.
        until(() -> activity.channelList.length() == 3 && asked.contains("/xmltv.php?username=joe&password=p%20w"));
        assertTrue(asked.contains("/get.php?username=joe&password=p%20w&type=m3u_plus&output=ts"));
        assertEquals("127.0.0.1 · joe", page().getJSONArray("lists").getJSONObject(1).getString("name"));
    }

    @Test
    public void playZapsThroughList() throws Exception {
        activity.bookmarkStore.addIptvChannel("L", serveList(), "");
        visit(MainActivity.IPTV, "IPTV");
        until(() -> activity.channelList.length() == 3);
        link("lb:play:2");
        Intent i = shadowOf(activity).getNextStartedActivity();
        // lb:play:2 starts the player with the third channel's stream, its title and index 2.
        assertEquals(base() + "/c.ts|Gamma|2", i.getStringExtra("url") + "|" + i.getStringExtra("title") + "|" + i.getIntExtra("index", -1));
        ActivityController<PlayerActivity> p = Robolectric.buildActivity(PlayerActivity.class, i).setup();
        // From Gamma, the last index, DPAD_DOWN wraps to index 0, and the title shows that
        // channel's number counted from 1.
        p.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("1  Alpha", p.get().titleView.getText().toString());
        p.pause().stop().destroy();
    }

    @Test
    public void m3uRules() throws Exception {
        StringBuilder m = new StringBuilder("#EXTM3U x-tvg-url=\"http://g1,http://g2\"\n#EXTINF:-1 tvg-id=\"i\" tvg-logo=\"L\" "
                + "group-title=\"G\",One\nhttp://one\n#EXTINF:-1,Lost\nfile.ts\nhttp://two\n#EXTINF:-1 tvg-name=\"TN\",\n#EXTGRP:X\nrtmp://3\n");
        // These 8000 bare URLs raise the candidates to 8003, so the expected length of 8000 shows
        // the list is cut at that count.
        for (int i = 0; i < 8000; i++) m.append("http://x\n");
        JSONArray l = M3uParser.parsePlaylist(new BufferedReader(new StringReader(m.toString())));
        String got = M3uParser.lastEpgUrl + " " + l.length();
        for (int i = 0; i < 3; i++) {
            JSONObject o = l.getJSONObject(i);
            got += ";" + o.optString("n") + "," + o.optString("l") + "," + o.optString("g") + "," + o.optString("id");
        }
        assertEquals("http://g1 8000;One,L,G,i;http://two,,,;TN,,X,", got);
    }

    @Test
    public void guideRules() throws Exception {
        // now is cut to whole seconds because the formats carry no milliseconds, so (p.start -
        // now) / h comes out as exact hours.
        long h = 3600000, now = System.currentTimeMillis() / 1000 * 1000;
        SimpleDateFormat bare = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US), zoned = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        // An offset of +13:45 checks that zoned times are converted rather than read as local.
        zoned.setTimeZone(TimeZone.getTimeZone("GMT+13:45"));
        String x = "<tv>";
        // Start and stop are in hours from now for programmes 0 to 4: 0 is running, 1 is next, 2
        // has ended, and 3 and 4 begin 7 and 9 hours ahead. Only programme 0 uses the zoneless
        // format.
        long[][] at = {{-1, 1}, {1, 2}, {-2, -1}, {7, 8}, {9, 10}};
        for (int i = 0; i < at.length; i++) {
            SimpleDateFormat f = i == 0 ? bare : zoned;
            x += "<programme channel=\"a\" start=\"" + f.format(now + at[i][0] * h) + "\" stop=\"" + f.format(now + at[i][1] * h)
                    + "\"><title>" + i + "</title></programme>";
        }
        // Cuts out the first programme element: it skips the 4 characters of "<tv>" and ends after
        // the 12-character "</programme>".
        String one = x.substring(4, x.indexOf("</programme>") + 12);
        // Channel b gets 13 copies of the running programme, while 12 are expected back, which
        // shows a cap per channel.
        for (int i = 0; i < 13; i++) x += one.replace("\"a\"", "\"b\"");
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            // Channel c is in the file but not in the requested set, and the whole document is
            // gzip-compressed.
            out.write((x + one.replace("\"a\"", "\"c\"") + "</tv>").getBytes());
        }
        files.put("/g.gz", gz.toByteArray());
        HashMap m = AppUtils.fetchSchedule(base() + "/g.gz", new HashSet<>(Arrays.asList("a", "b")), null);
        String got = "";
        for (Programme p : (List<Programme>) m.get("a")) got += p.title + (p.start - now) / h;
        // Each title is followed by its start in whole hours: 0 at -1, 1 at 1 and 3 at 7 give
        // "0-11137". The ended programme 2 and programme 4, 9 hours ahead, are absent.
        assertEquals("0-11137", got);
        assertEquals(12, ((List) m.get("b")).size());
        assertFalse(m.containsKey("c"));
    }

    @Test
    public void errorShownAndStaleResultsDropped() throws Exception {
        activity.bookmarkStore.addIptvChannel("Bad", base() + "/none", "");
        visit(MainActivity.IPTV, "IPTV");
        // The missing path answers 404, and playState becomes "error" once the failed load is
        // reported.
        until(() -> "error".equals(activity.playState));
        assertEquals("HTTP 404", page().getString("error"));
        HashMap guide = new HashMap();
        // These results are tagged 1, not the current load, so the channels must stay empty and
        // the schedule cache must not become this map.
        new JsonResultTask(activity, 1, new JSONArray("[{}]"), "").run();
        new ProgramGuideUpdate(activity, 1, guide, 0).run();
        assertEquals(0, activity.channelList.length());
        assertNotSame(guide, activity.scheduleCache);
    }
}

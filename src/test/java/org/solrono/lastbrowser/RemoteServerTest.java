/*
 * Drives the browser's local HTTP server on port 8855 the way a remote control would. Requests are
 * written raw over a socket, and the answer is read until the server closes the connection. Then
 * the main looper is idled, so whatever the server posted to the activity has already run before
 * the test checks it. The tests cover typing, opening, adding IPTV lists, page media reports,
 * rejected input and shutdown on destroy.
 */
package org.solrono.lastbrowser;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.net.ConnectException;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RemoteServerTest extends BrowserTest {
    /** Another browser on this host may hold the port for a moment: start again until ours has it. */
    @Before
    public void bound() throws Exception {
        // Up to 50 relaunches 200 ms apart, so about ten seconds, before giving up on the port.
        for (int i = 0; activity.serverSocket == null && i < 50; i++) {
            close();
            Thread.sleep(200);
            launch();
        }
    }

    /** Sends a raw HTTP request to the browser's port, as curl would, and runs what it posted. */
    static String send(String request) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 8855)) {
            s.getOutputStream().write(request.getBytes(UTF_8));
            // readAllBytes returns only when the server closes its side, so the server must end
            // each answer by closing the connection.
            String answer = new String(s.getInputStream().readAllBytes(), UTF_8);
            idle(0);
            return answer;
        }
    }

    static String get(String query) throws Exception {
        return send("GET /?" + query + " HTTP/1.1\r\nHost: tv\r\n\r\n");
    }

    static String post(String path, String body) throws Exception {
        // Content-Length counts UTF-8 bytes, not chars, so non-ASCII bodies are sized correctly.
        return send("POST " + path + " HTTP/1.1\r\nContent-Length: " + body.getBytes(UTF_8).length + "\r\n\r\n" + body);
    }

    String url() {
        return activity.webView.getUrl();
    }

    @Test
    public void commands() throws Exception {
        activity.showAddressBar();
        assertTrue(get("cmd=type&text=example.org&submit=1").startsWith("HTTP/1.1 200 OK"));
        assertEquals("https://example.org", url());
        assertTrue(post("/", "cmd=type&text=hi+%C3%BC").endsWith("\r\n\r\nok\n"));
        // The form body is decoded, "+" to a space and %C3%BC to ü, and then typed into the page's
        // focused element by script.
        assertTrue(ScriptShadow.script("activeElement").endsWith("(\"hi ü\")"));
        get("cmd=open&text=cats%20and%20dogs");
        // Text that is not an address becomes a Google search, with spaces encoded as "+".
        assertEquals("https://www.google.com/search?q=cats+and+dogs", url());
        get("cmd=iptv&text=127.0.0.1:9/tv.m3u");
        assertEquals("http://127.0.0.1:9/tv.m3u", activity.bookmarkStore.getIptvChannels().optJSONObject(0).optString("url"));
        assertEquals(MainActivity.IPTV, url());
        assertEquals("Added to the channel list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void media() throws Exception {
        visit("https://p.test/", "P");
        // Each visited page gets a script that posts its media to the server's /media path.
        assertTrue(ScriptShadow.script("/media").contains("'http://127.0.0.1:8855/media'"));
        post("/media", "{\"u\":\"https://v.test/a.m3u8\",\"r\":\"https://p.test/\",\"k\":\"video\"}");
        assertArrayEquals(new String[]{"https://v.test/a.m3u8", "https://p.test/", "video"}, activity.mediaEntries.get(0));
    }

    @Test
    public void badRequests() throws Exception {
        assertTrue(send("nonsense\r\n\r\n").startsWith("HTTP/1.1 400"));
        // %20 decodes to a bare space, which is refused, and the page stays on HOME.
        assertTrue(get("cmd=open&text=%20").startsWith("HTTP/1.1 400"));
        assertEquals(MainActivity.HOME, url());
        // Cut-off JSON and a report without "u" are both dropped, leaving no media entries.
        post("/media", "{\"u\":");
        post("/media", "{\"r\":\"https://p.test/\"}");
        assertFalse(activity.hasMediaEntries());
    }

    @Test
    public void stopsOnDestroy() throws Exception {
        MainActivity old = activity;
        close();
        assertTrue(old.serverSocket.isClosed());
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 8855));
        // Launches again so the test ends with a running activity.
        launch();
    }
}

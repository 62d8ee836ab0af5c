package server;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import actions.CommandTask;
import actions.ResultHandler;
import callbacks.HttpResponse;
import callbacks.ResponseCallback;
import org.solrono.lastbrowser.MainActivity;

/**
 * The browser's remote-control server. DispatchTask kind 13 accepts the connections and hands each
 * to handle, which serves one HTTP request:
 * <ul>
 *   <li>POST /media with a JSON body {u, r, k}: a stream found on the shown page, for ResultHandler;</li>
 *   <li>any other request: a command from the query or a form body, {@code cmd} ("iptv", "type" or
 *       anything else to load), {@code text}, and {@code submit=1} to press enter after typing.</li>
 * </ul>
 * Both are run on the UI thread.
 */
public final class LocalServer {
    public static final int PORT = 8855;

    public final MainActivity activity;
    public final ResponseCallback mediaCallback;

    public LocalServer(MainActivity activity) {
        this.activity = activity;
        this.mediaCallback = new ResultHandler(activity);
    }

    public void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String[] request = line(in).split(" ");
        int length = 0;
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
        }
        byte[] body = new byte[length];
        int read = 0;
        for (int r; read < length && (r = in.read(body, read, length - read)) > 0; read += r) ;
        if (request.length < 2) {
            answer(socket, 400, "bad request");
            return;
        }
        final Uri uri = Uri.parse("http://localhost" + request[1]);
        final String text = new String(body, 0, read, StandardCharsets.UTF_8);
        if ("/media".equals(uri.getPath())) {
            activity.uiHandler.post(() -> mediaCallback.onResponse(new HttpResponse(text), uri, false));
            answer(socket, 200, "ok");
            return;
        }
        // A form body is read like a query string.
        Uri form = Uri.parse("http://localhost/?" + text);
        String cmd = param(uri, form, "cmd");
        String arg = param(uri, form, "text");
        if (cmd == null || arg == null || arg.trim().isEmpty()) {
            answer(socket, 400, "need cmd and text");
            return;
        }
        activity.uiHandler.post(new CommandTask(activity, cmd, arg, "1".equals(param(uri, form, "submit"))));
        answer(socket, 200, "ok");
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static String param(Uri query, Uri form, String name) {
        String v = query.getQueryParameter(name);
        return v != null ? v : form.getQueryParameter(name);
    }

    private static void answer(Socket socket, int code, String text) throws IOException {
        byte[] b = (text + "\n").getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Bad Request")
                + "\r\nContent-Type: text/plain; charset=utf-8\r\nAccess-Control-Allow-Origin: *\r\nContent-Length: "
                + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(b);
        out.flush();
    }
}

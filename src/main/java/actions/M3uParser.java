/*
 * Downloads and parses M3U playlists into a JSONArray of channel objects. fetchPlaylist opens the
 * HTTP connection, rejects error statuses and streams the body as UTF-8 into parsePlaylist.
 * parsePlaylist walks the body line by line and carries #EXTINF and #EXTGRP metadata forward onto
 * the next stream URL. The EPG address from the header is left in the static lastEpgUrl, which all
 * callers share and each parse resets.
 */
package actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.ErrorMessages;

public abstract class M3uParser {
    public static final Pattern attributePattern = Pattern.compile("([a-zA-Z-]+)=\"([^\"]*)\"");

    public static volatile String lastEpgUrl = "";

    public static JSONArray fetchPlaylist(String playlistUrl, String userAgent) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(playlistUrl).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setInstanceFollowRedirects(true);
		if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
		int sc;
		try {
			sc = c.getResponseCode();
			// Any status of 400 or more becomes an exception. The connection is closed here
			// because the finally below is not reached on this path.
			if (sc >= 400) throw new Exception(ErrorMessages.format(sc, "HTTP "));
		} catch (Exception e) {
			c.disconnect();
			throw e;
		}
		try (InputStream in = c.getInputStream()) {
			return parsePlaylist(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
		} finally {
			c.disconnect();
		}
	}
    public static JSONArray parsePlaylist(BufferedReader br) throws IOException, JSONException {
		JSONArray out = new JSONArray();
		String line,name="",logo="",group="",grp="",id="";
		lastEpgUrl = "";
		long readChars = 0;
		final long MAX_CHARS = 25_000_000L;
		while ((line = br.readLine()) != null) {
			// Length is counted before trimming and without line breaks. The line that crosses
			// 25,000,000 characters is dropped and parsing stops.
			if ((readChars += line.length()) > MAX_CHARS) break;
			line = line.trim();
			if (line.isEmpty()) continue;
			if (line.startsWith("#EXTM3U")) {
				Matcher am = attributePattern.matcher(line);
				while (am.find()) {
					String k = am.group(1).toLowerCase();
					if (k.equals("url-tvg") || k.equals("x-tvg-url")) lastEpgUrl = am.group(2).split(",")[0].trim();
				}
			} else if (line.startsWith("#EXTINF")) {
				// The display name is what follows the last comma, e.g. #EXTINF:-1 tvg-id="a"
				// group-title="News",BBC gives name BBC, id a and group News. tvg-name fills the
				// name only when that part is empty.
				int comma = line.lastIndexOf(',');
				name = comma >= 0 ? line.substring(comma + 1).trim() : "";
				Matcher m = attributePattern.matcher(comma >= 0 ? line.substring(0, comma) : line);
				logo = ""; group = ""; id = "";
				while (m.find()) {
					String key = m.group(1).toLowerCase();
					if (key.equals("tvg-logo")) logo = m.group(2);
					else if (key.equals("group-title")) group = m.group(2);
					else if (key.equals("tvg-id")) id = m.group(2);
					else if (key.equals("tvg-name") && name.isEmpty()) name = m.group(2);
				}
			} else if (line.startsWith("#EXTGRP:")) {
				grp = line.substring(8).trim();
			} else if (!line.startsWith("#")) {
				if (line.startsWith("http") || line.startsWith("rtmp") || line.startsWith("rtsp")) {
					JSONObject o = new JSONObject();
					o.put("n", name.isEmpty() ? line : name);
					o.put("u", line);
					if (!logo.isEmpty()) o.put("l", logo);
					// grp is never cleared, so one #EXTGRP line supplies the group for every later
					// entry that lacks a group-title. Output stops once 8000 entries are
					// collected.
					if (group.isEmpty()) group = grp;
					if (!group.isEmpty()) o.put("g", group);
					if (!id.isEmpty()) o.put("id", id);
					out.put(o);
					if (out.length() >= 8000) break;
					logo = ""; group = ""; id = "";
				}
				// A name only applies to the first non-comment line after it
				name = "";
			}
		}
		return out;
	}
}

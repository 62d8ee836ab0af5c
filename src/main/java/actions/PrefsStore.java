/*
 * Wraps one private SharedPreferences file, chosen by kind, and keeps lists as JSON strings under
 * fixed keys such as tiles, iptv, history, bookmarks, downloads and icons. Each getter parses the
 * stored string afresh and falls back to an empty array or object when the value is absent or
 * unparsable. Each mutator reads the current list, builds a new one and writes the whole list back
 * with apply. Credentials are read as AES-GCM ciphertext whose key is kept in the Android
 * keystore.
 */
package actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.player.ui.KeyParamsBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;

public final class PrefsStore {
    public final SharedPreferences prefs;

    public PrefsStore(MainActivity activity, int kind) {
        // Kind 1 selects the vault file, and every other value, including 0, selects the lb file.
        switch (kind) {
            case 1:
                prefs = activity.getSharedPreferences("vault", Context.MODE_PRIVATE);
                return;
            default:
                prefs = activity.getSharedPreferences("lb", Context.MODE_PRIVATE);
                return;
        }
    }

    public JSONArray getTiles() {
		String s = prefs.getString("tiles", null);
		// A corrupt stored value falls through to the defaults instead of failing.
		if (s != null) try { return new JSONArray(s); } catch (Exception ignored) {}
		JSONArray a = new JSONArray();
		java.util.Locale loc = java.util.Locale.getDefault();
		// A Turkish country or a Turkish language picks the Turkish start list. The defaults are
		// built fresh on each call and are saved only once a tile edit writes the list back.
		boolean trMarket = "TR".equalsIgnoreCase(loc.getCountry()) || "tr".equalsIgnoreCase(loc.getLanguage());
		if (trMarket) {
			appendEntry(a, "Google", "https://www.google.com.tr/");
			appendEntry(a, "YouTube", "https://www.youtube.com/");
			appendEntry(a, "Netflix", "https://www.netflix.com/");
			appendEntry(a, "Prime Video", "https://www.primevideo.com/");
			appendEntry(a, "Disney+", "https://www.disneyplus.com/");
			appendEntry(a, "HBO Max", "https://www.hbomax.com/");
			appendEntry(a, "tabii", "https://www.tabii.com/");
			appendEntry(a, "Exxen", "https://www.exxen.com/");
			appendEntry(a, "TOD", "https://www.tod.tv/");
			appendEntry(a, "Twitch", "https://www.twitch.tv/");
			appendEntry(a, "Kick", "https://kick.com/");
			appendEntry(a, "Spotify", "https://open.spotify.com/");
		} else {
			appendEntry(a, "Google", "https://www.google.com/");
			appendEntry(a, "YouTube", "https://www.youtube.com/");
			appendEntry(a, "Netflix", "https://www.netflix.com/");
			appendEntry(a, "Prime Video", "https://www.primevideo.com/");
			appendEntry(a, "Disney+", "https://www.disneyplus.com/");
			appendEntry(a, "Max", "https://www.hbomax.com/");
			appendEntry(a, "Twitch", "https://www.twitch.tv/");
			appendEntry(a, "Kick", "https://kick.com/");
			appendEntry(a, "Pluto TV", "https://pluto.tv/");
			appendEntry(a, "Tubi", "https://tubitv.com/");
			appendEntry(a, "Dailymotion", "https://www.dailymotion.com/");
			appendEntry(a, "Spotify", "https://open.spotify.com/");
		}
		return a;
	}

    public void addTile(String title, String url) {
		JSONArray a = getTiles();
		// The duplicate check is by URL only, so re-adding a known URL with a new title does
		// nothing. When nothing was stored yet, the defaults are saved along with the new tile.
		for (int i = 0; i < a.length(); i++) if (url.equals(a.optJSONObject(i).optString("u"))) return;
		appendEntry(a, title, url);
		prefs.edit().putString("tiles", a.toString()).apply();
	}

    public void removeTile(int i) {
		JSONArray a = getTiles();
		JSONArray b = new JSONArray();
		// Index i is skipped. An out-of-range index keeps every entry but still writes the list,
		// which saves the defaults if none were stored.
		for (int j = 0; j < a.length(); j++) if (j != i) b.put(a.opt(j));
		prefs.edit().putString("tiles", b.toString()).apply();
	}

    public void addIptvChannel(String name, String url, String epg) {
		JSONArray a = getIptvChannels();
		// Channels use the keys name, url and epg, unlike the t/u shape of tiles. A null epg is
		// stored as an empty string.
		for (int i = 0; i < a.length(); i++) if (url.equals(a.optJSONObject(i).optString("url"))) return;
		try { a.put(new JSONObject().put("name", name).put("url", url).put("epg", epg == null ? "" : epg)); } catch (Exception ignored) {}
		prefs.edit().putString("iptv", a.toString()).apply();
	}

    public JSONArray getIptvChannels() { try { return new JSONArray(prefs.getString("iptv", "[]")); } catch (Exception e) { return new JSONArray(); } }

    /**
     * Ad blocking is on unless the flag was stored as false.
     */
    public boolean isAdblockEnabled() { return prefs.getBoolean("adblock", true); }

    public JSONObject getIcons() { try { return new JSONObject(prefs.getString("icons", "{}")); } catch (Exception e) { return new JSONObject(); } }

    public JSONArray getHistory() { try { return new JSONArray(prefs.getString("history", "[]")); } catch (Exception e) { return new JSONArray(); } }

    public JSONArray getBookmarks() { try { return new JSONArray(prefs.getString("bookmarks", "[]")); } catch (Exception e) { return new JSONArray(); } }

    public boolean isBookmarked(String url) {
		JSONArray a = getBookmarks();
		for (int i = 0; i < a.length(); i++) if (url.equals(a.optJSONObject(i).optString("u"))) return true;
		return false;
	}

    public void removeBookmark(String url) {
		JSONArray a = getBookmarks(), b = new JSONArray();
		// Drops every bookmark with that URL, not just the first.
		for (int i = 0; i < a.length(); i++) if (!url.equals(a.optJSONObject(i).optString("u"))) b.put(a.opt(i));
		prefs.edit().putString("bookmarks", b.toString()).apply();
	}

    public void removeHistoryEntry(int i) {
		JSONArray a = getHistory(), b = new JSONArray();
		for (int j = 0; j < a.length(); j++) if (j != i) b.put(a.opt(j));
		prefs.edit().putString("history", b.toString()).apply();
	}

    public JSONArray getDownloads() { try { return new JSONArray(prefs.getString("downloads", "[]")); } catch (Exception e) { return new JSONArray(); } }

    public void removeDownload(long id) {
		JSONArray a = getDownloads(), b = new JSONArray();
		// Download entries are plain numeric ids and are compared as longs.
		for (int i = 0; i < a.length(); i++) if (a.optLong(i) != id) b.put(a.optLong(i));
		prefs.edit().putString("downloads", b.toString()).apply();
	}

    public String[] loadCredentials(String key) {
		// The stored value is the ciphertext of a JSON object with u and p. A missing key, a
		// failed decryption or bad JSON all return null.
		try { String e = prefs.getString(key, null); if (e == null) return null;
			JSONObject o = new JSONObject(decrypt(e)); return new String[]{ o.optString("u"), o.optString("p") }; }
		catch (Exception e) { return null; }
	}

    public static String encrypt(String plain) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	// The keystore key produces a fresh IV on init, and the result is IV and ciphertext in Base64
	// joined by a colon. Standard Base64 never contains a colon, so decrypt can split on it.
	Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
	c.init(Cipher.ENCRYPT_MODE, loadOrCreateKey());
	byte[] iv = c.getIV();
	byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
	return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(enc, Base64.NO_WRAP);
}

    public static String decrypt(String v) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	String[] part = v.split(":");
	Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
	// The 128-bit tag length must match the one used for encryption. Any change to the IV, the
	// ciphertext or the key makes doFinal throw instead of returning altered text.
	c.init(Cipher.DECRYPT_MODE, loadOrCreateKey(),
		new GCMParameterSpec(128, Base64.decode(part[0], Base64.NO_WRAP)));
	return new String(c.doFinal(Base64.decode(part[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
}

    public static SecretKey loadOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
	KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
	ks.load(null);
	// An existing alias is reused so that earlier ciphertext stays readable. Only when the alias
	// is absent is a new AES key generated, limited to GCM mode with no padding.
	if (ks.containsAlias("lastbrowser-vault")) {
		return ((KeyStore.SecretKeyEntry) ks.getEntry("lastbrowser-vault", null)).getSecretKey();
	}
	KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
	kg.init(KeyParamsBuilder.configure(KeyParamsBuilder.createBuilder()
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)).build());
	return kg.generateKey();
}

    public static void appendEntry(JSONArray a, String title, String url) {
        // Builds a {t: title, u: url} entry, the shape tiles use. A JSON error leaves the array
        // unchanged.
        try { a.put(new JSONObject().put("t", title).put("u", url)); } catch (Exception ignored) {}
    }
}

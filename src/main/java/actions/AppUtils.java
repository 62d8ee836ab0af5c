package actions;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;

import sorting.ProgrammeComparator;

/**
 * Static helpers: programme-guide download and parsing, timestamp parsing, and
 * applying the saved UI language to a context.
 */
public abstract class AppUtils {

    /** Supported UI languages as [code, native name]. */
    public static final String[][] LANGUAGES = {
        {"tr", "Türkçe"}, {"en", "English"}, {"de", "Deutsch"}, {"nl", "Nederlands"},
        {"fr", "Français"}, {"es", "Español"}, {"it", "Italiano"}, {"pt", "Português"},
        {"ru", "Русский"}, {"ar", "العربية"}, {"az", "Azərbaycanca"},
    };

    /**
     * Downloads an XMLTV guide (plain or gzipped) and returns, for each requested
     * channel id, up to 12 programmes that end after now and start within the next
     * 8 hours. Parsing stops after 60000 matching programmes.
     */
    public static HashMap fetchSchedule(String uri, HashSet needed, String ua) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(60000);
        c.setInstanceFollowRedirects(true);
        if (ua != null) {
            c.setRequestProperty("User-Agent", ua);
        }
        // Any 4xx or 5xx status stops here, before the body is read. Redirects were already
        // followed, so this is the final status. The connection is closed before the error leaves.
        try {
            if (c.getResponseCode() >= 400) {
                throw new Exception("HTTP " + c.getResponseCode());
            }
        } catch (Exception e) {
            c.disconnect();
            throw e;
        }
        HashMap result = new HashMap();
        // The horizon is 8 hours ahead: 8 × 3600 × 1000 = 28800000 ms.
        long now = System.currentTimeMillis(), horizon = now + 28800000L;
        Locale loc = Locale.US;
        // These are fresh SimpleDateFormat instances on each call, because the class is not
        // thread-safe. Locale.US keeps digit parsing fixed even after applyLanguage changes the
        // default locale.
        SimpleDateFormat withTz = new SimpleDateFormat("yyyyMMddHHmmss Z", loc), plain = new SimpleDateFormat("yyyyMMddHHmmss", loc);
        try (InputStream raw = new BufferedInputStream(c.getInputStream())) {
            // The mark lets the first two bytes be peeked and then rewound. 31, 139 (0x1f 0x8b) is
            // the gzip magic number.
            raw.mark(4);
            boolean gz = raw.read() == 31 && raw.read() == 139;
            raw.reset();
            InputStream in = gz ? new GZIPInputStream(raw) : raw;
            XmlPullParser xp = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            xp.setInput(in, null);
            String cur = null, title = null;
            long st = 0, en = 0;
            boolean inTitle = false;
            int kept = 0;
            for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    String n = xp.getName();
                    if ("programme".equals(n)) {
                        cur = xp.getAttributeValue(null, "channel");
                        st = parseTime(xp.getAttributeValue(null, "start"), withTz, plain);
                        en = parseTime(xp.getAttributeValue(null, "stop"), withTz, plain);
                        title = null;
                    } else if ("title".equals(n) && cur != null && title == null) {
                        inTitle = true;
                    }
                } else if (ev == XmlPullParser.TEXT && inTitle) {
                    title = xp.getText();
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("title".equals(xp.getName())) {
                        inTitle = false;
                    } else if ("programme".equals(xp.getName())) {
                        // An unparsable stop becomes 0 and fails en > now, so that programme is
                        // dropped. An unparsable start becomes 0 and still passes st < horizon.
                        if (cur != null && title != null && en > now && st < horizon && needed.contains(cur)) {
                            List l = (List) result.get(cur);
                            if (l == null) {
                                result.put(cur, l = new ArrayList());
                            }
                            // This is the per-channel cap. A programme over the cap is not stored
                            // but still counts toward kept below.
                            if (l.size() < 12) {
                                l.add(new Programme(st, en, title.trim()));
                            }
                            // Parsing ends at the first match past 60000, whether or not it was
                            // stored.
                            if (++kept > 60000) {
                                break;
                            }
                        }
                        // Clearing cur makes later title tags outside a programme ignored.
                        cur = null;
                    }
                }
            }
        } finally {
            c.disconnect();
        }
        for (List l : (Collection<List>) result.values()) {
            Collections.sort(l, new ProgrammeComparator(13));
        }
        return result;
    }

    /** Parses an XMLTV timestamp (with or without a "+0000" suffix) to epoch millis. */
    public static long parseTime(String s, SimpleDateFormat f, SimpleDateFormat p) {
        if (s == null) {
            return 0;
        }
        try {
            s = s.trim();
            // Anything longer than the 14 digits, such as "yyyyMMddHHmmss +0100", uses the zoned
            // format. Bare digits are read in the device time zone. Any parse error yields 0.
            return (s.length() > 14 ? f.parse(s) : p.parse(s)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Re-creates the context with the user's persisted language, else unchanged. */
    public static Context applyLanguage(Context base) {
        // An empty stored value means "follow the system language".
        String lang = base.getSharedPreferences("lb", Context.MODE_PRIVATE).getString("lang", "");
        if (lang.isEmpty()) {
            return base;
        }
        Locale loc = new Locale(lang);
        // This changes the process-wide default locale, not just this context.
        Locale.setDefault(loc);
        Configuration cfg = new Configuration(base.getResources().getConfiguration());
        cfg.setLocale(loc);
        // Layout direction follows the locale, so Arabic switches the UI to right-to-left.
        cfg.setLayoutDirection(loc);
        return base.createConfigurationContext(cfg);
    }
}

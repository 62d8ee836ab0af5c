/*
 * Checks a hostname against a shared domain set, matching either the host itself or any parent
 * domain of it.
 */
package actions;

import java.util.HashSet;

public final class AdBlocker {
    public static final String[] AD_DOMAINS = {
			"doubleclick.net","googlesyndication.com","googleadservices.com","adservice.google.com",
			"popads.net","popcash.net","propellerads.com","adsterra.com","exoclick.com",
			"onclickads.net","clickadu.com","hilltopads.net","admatic.com.tr","adhood.com","reklamstore.com"};
	public volatile HashSet<String> domains;

	/** Host reklam/takip alan adı (kendisi veya bir üst bölümü listede) mi? */
	public boolean isAdDomain(String host) {
		if (host == null) return false;
		String h = host.toLowerCase();
		// The volatile set is read once, so a swap by another thread cannot change it mid-walk.
		// Each pass drops the leftmost label: "ads.doubleclick.net" is tried, then
		// "doubleclick.net". A trailing dot ends the walk.
		HashSet<String> set = domains;
		while (true) {
			if (set.contains(h)) return true;
			int dot = h.indexOf('.');
			if (dot < 0 || dot == h.length() - 1) return false;
			h = h.substring(dot + 1);
		}
	}
}

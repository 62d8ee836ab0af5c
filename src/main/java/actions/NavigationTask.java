package actions;

import android.content.Context;

import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

/**
 * Parameterised one-shot routing unit: kind 0 opens https://&lt;url&gt;/, kind 1
 * saves the value as UI language and recreates the activity, kind 2 checks the
 * page for a large fixed or modal element while the URL is still the one shown,
 * kind 3 asks the user for a name for the URL, and other kinds hide the overlay
 * and load the URL.
 */
public final class NavigationTask implements Runnable {
    /** Selects the operation; see the task kinds listed in the class doc. */
    public final int kind;
    /** Host activity whose state/views the operation mutates. */
    public final MainActivity activity;
    /** Target URL (or language code) the operation routes to; interpretation depends on kind. */
    public final String url;

    public NavigationTask(MainActivity activity, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    /** Executes the operation selected by {@link #kind}. */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.hideOverlay();
                activity.webView.loadUrl("https://" + this.url + "/");
                return;
            case 1:
                // commit() writes synchronously, so recreate() and applyLanguage see the new
                // language.
                activity.getSharedPreferences("lb", Context.MODE_PRIVATE).edit().putString("lang", this.url).commit();
                activity.recreate();
                return;
            case 2:
                // The probe is skipped in fullscreen, on the home page, or once media is detected.
                // It is also skipped if the page moved on since this task was posted.
                if (activity.fullscreenView == null && !activity.onHomePage && !activity.hasMediaEntries()
                        && this.url.equals(activity.webView.getUrl())) {
                    // The script samples the centre and three lower points and climbs up to 12
                    // ancestors from each. It answers true for a fixed or sticky box taller than
                    // 12% and wider than 30% of the viewport, or for any dialog or aria-modal
                    // element.
                    activity.webView.evaluateJavascript("(function(){var W=innerWidth,H=innerHeight,pts=[[.5,.5],[.5,.85],[.25,.8],[.75,.8]];" +
                            "for(var i=0;i<pts.length;i++){var e=document.elementFromPoint(W*pts[i][0],H*pts[i][1]);" +
                            "for(var n=0;e&&n<12;n++,e=e.parentElement){var cs=getComputedStyle(e);" +
                            "if((cs.position==='fixed'||cs.position==='sticky')&&e.offsetHeight>H*.12&&e.offsetWidth>W*.3)return true;" +
                            "if(e.getAttribute&&(e.getAttribute('role')==='dialog'||e.getAttribute('aria-modal')==='true'))return true;}}" +
                            "return false})()", new JsResultCallback(activity, 0));
                }
                return;
            case 3:
                // The name the user enters is handed to DelayedLoadConsumer together with this URL.
                activity.showInputBar(activity.getString(R.string.xtream_user), "", new DelayedLoadConsumer(activity, this.url));
                return;
            case 4:
                activity.hideOverlay();
                activity.webView.loadUrl(this.url);
                return;
            default:
                activity.hideOverlay();
                activity.webView.loadUrl(this.url);
                return;
        }
    }
}

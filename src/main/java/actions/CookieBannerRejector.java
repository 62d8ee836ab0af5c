/*
 * Runs page script in a tab's WebView that tries to dismiss a cookie-consent banner by clicking
 * its reject or necessary-only control. An instance holds three things: the target view, a
 * PageClient whose activity supplies the currently displayed view, and a variant number that picks
 * a branch of run(). The script is injected only while the target view is still the one the
 * activity displays, so a run for a tab that has since been hidden or replaced does nothing.
 */
package actions;

import android.webkit.WebView;

/**
 * Injects a script that clicks the "reject" button of a cookie banner,
 * but only when the given view is still the displayed tab.
 */
public final class CookieBannerRejector implements Runnable {

    /**
     * Picks the branch in run(): 0 and 1 have their own cases, and every other value, negative
     * ones included, takes the default branch.
     */
    public final int variant;
    /**
     * Only its activity field is read, to learn which WebView is on screen when run() executes.
     */
    public final PageClient tabHolder;
    /**
     * The tab to act on; it is compared by reference, not by URL, against the displayed view.
     */
    public final WebView webView;

    public CookieBannerRejector(final PageClient tabHolder, final WebView webView, final int variant) {
        this.variant = variant;
        this.tabHolder = tabHolder;
        this.webView = webView;
    }

    /**
     * The displayed-view test is made when run() executes, not at construction, so a tab switch
     * between building and running this task turns the run into a no-op.
     */
    @Override
    public final void run() {

        // Arrow cases do not fall through, so exactly one branch runs for any variant value.
        switch (this.variant) {
            case 0 -> {
                //<editor-fold defaultstate="collapsed" desc="Reject Cookie Banner">
                WebView v = this.webView;
                // Reference equality: a different WebView showing the same page still fails this
                // check.
                if (v == this.tabHolder.activity.webView) {
                    // The script first clicks the first element among fixed selectors whose
                    // offsetParent is not null, and returns 'id'. Otherwise it scans buttons,
                    // links, inputs and tabbable spans and divs for trimmed text of at most 40
                    // characters that matches the reject phrases. It clicks the first one whose
                    // own element or an ancestor up to 8 levels up contains consent or privacy
                    // wording, and returns 'text'. Errors are swallowed and '' is returned. The
                    // null callback discards the result.
                    v.evaluateJavascript("(function(){try{var ids=['#onetrust-reject-all-handler','#didomi-notice-disagree-button','#CybotCookiebotDialogBodyButtonDecline','.fc-cta-do-not-consent','button[data-cookiebanner=\"accept_only_essential_button\"]','.sp_choice_type_REJECT_ALL','button[aria-label=\"Tümünü reddet\"]','button[aria-label=\"Reject all\"]','.qc-cmp2-summary-buttons button[mode=secondary]','#truste-consent-required','.cmpboxbtnno','#cookie-reject','.cc-deny','#sp-cc-rejectall-link','input[name=\"decline\"]','#reject-all','button[data-testid=\"reject-all\"]'];for(var i=0;i<ids.length;i++){var b=document.querySelector(ids[i]);if(b&&b.offsetParent!==null){b.click();return 'id'}}var re=/^\\s*(t[üu]m[üu]n[üu] reddet|reddet|t[üu]m[üu]n[üu] ret|yaln[ıi]zca gerekli.*|sadece gerekli.*|zorunlu olanlar.*|reject all|reject|decline( all)?|deny|only necessary.*|necessary only|essential only|use necessary cookies only|alle ablehnen|ablehnen|nur notwendige.*|tout refuser|refuser|continuer sans accepter|rechazar todo|rechazar|rifiuta tutto|rifiuta|recusar tudo|recusar|отклонить все|отклонить|رفض الكل|رفض|hamısını rədd et|rədd et)\\s*$/i;var ctx=/cookie|çerez|consent|gizlilik|privacy|datenschutz|confidentialit|privacidad|kuki|куки|ملفات/i;var bs=document.querySelectorAll('button,[role=button],a,input[type=submit],input[type=button],span[tabindex],div[tabindex]');for(var j=0;j<bs.length;j++){var x=bs[j];var t=(x.value&&x.tagName==='INPUT'?x.value:(x.innerText||x.textContent||'')).trim();if(!t||t.length>40||!re.test(t)||x.offsetParent===null)continue;var p=x,ok=false;for(var k=0;p&&k<8;k++,p=p.parentElement){if(ctx.test(p.innerText||'')){ok=true;break}}if(ok){x.click();return 'text'}}}catch(e){}return ''})()", null);
                }

                //</editor-fold>
            }
            // Variant 1 passes the same displayed-view check and injects the same script text as
            // variant 0.
            case 1 -> {
                //<editor-fold defaultstate="collapsed" desc="Cookie JS">
                WebView v = this.webView;
                if (v == this.tabHolder.activity.webView) {
                    v.evaluateJavascript("(function(){try{var ids=['#onetrust-reject-all-handler','#didomi-notice-disagree-button','#CybotCookiebotDialogBodyButtonDecline','.fc-cta-do-not-consent','button[data-cookiebanner=\"accept_only_essential_button\"]','.sp_choice_type_REJECT_ALL','button[aria-label=\"Tümünü reddet\"]','button[aria-label=\"Reject all\"]','.qc-cmp2-summary-buttons button[mode=secondary]','#truste-consent-required','.cmpboxbtnno','#cookie-reject','.cc-deny','#sp-cc-rejectall-link','input[name=\"decline\"]','#reject-all','button[data-testid=\"reject-all\"]'];for(var i=0;i<ids.length;i++){var b=document.querySelector(ids[i]);if(b&&b.offsetParent!==null){b.click();return 'id'}}var re=/^\\s*(t[üu]m[üu]n[üu] reddet|reddet|t[üu]m[üu]n[üu] ret|yaln[ıi]zca gerekli.*|sadece gerekli.*|zorunlu olanlar.*|reject all|reject|decline( all)?|deny|only necessary.*|necessary only|essential only|use necessary cookies only|alle ablehnen|ablehnen|nur notwendige.*|tout refuser|refuser|continuer sans accepter|rechazar todo|rechazar|rifiuta tutto|rifiuta|recusar tudo|recusar|отклонить все|отклонить|رفض الكل|رفض|hamısını rədd et|rədd et)\\s*$/i;var ctx=/cookie|çerez|consent|gizlilik|privacy|datenschutz|confidentialit|privacidad|kuki|куки|ملفات/i;var bs=document.querySelectorAll('button,[role=button],a,input[type=submit],input[type=button],span[tabindex],div[tabindex]');for(var j=0;j<bs.length;j++){var x=bs[j];var t=(x.value&&x.tagName==='INPUT'?x.value:(x.innerText||x.textContent||'')).trim();if(!t||t.length>40||!re.test(t)||x.offsetParent===null)continue;var p=x,ok=false;for(var k=0;p&&k<8;k++,p=p.parentElement){if(ctx.test(p.innerText||'')){ok=true;break}}if(ok){x.click();return 'text'}}}catch(e){}return ''})()", null);
                }
                //</editor-fold>
            }
            // Any variant other than 0 or 1 lands here and behaves the same as the two cases
            // above.
            default -> {
                //<editor-fold defaultstate="collapsed" desc="Base Rejection">
                WebView v = this.webView;
                if (v == this.tabHolder.activity.webView) {
                    // When nothing on the page matches, the script just returns '' and the banner
                    // stays; nothing in this class retries the injection.
                    v.evaluateJavascript("(function(){try{var ids=['#onetrust-reject-all-handler','#didomi-notice-disagree-button','#CybotCookiebotDialogBodyButtonDecline','.fc-cta-do-not-consent','button[data-cookiebanner=\"accept_only_essential_button\"]','.sp_choice_type_REJECT_ALL','button[aria-label=\"Tümünü reddet\"]','button[aria-label=\"Reject all\"]','.qc-cmp2-summary-buttons button[mode=secondary]','#truste-consent-required','.cmpboxbtnno','#cookie-reject','.cc-deny','#sp-cc-rejectall-link','input[name=\"decline\"]','#reject-all','button[data-testid=\"reject-all\"]'];for(var i=0;i<ids.length;i++){var b=document.querySelector(ids[i]);if(b&&b.offsetParent!==null){b.click();return 'id'}}var re=/^\\s*(t[üu]m[üu]n[üu] reddet|reddet|t[üu]m[üu]n[üu] ret|yaln[ıi]zca gerekli.*|sadece gerekli.*|zorunlu olanlar.*|reject all|reject|decline( all)?|deny|only necessary.*|necessary only|essential only|use necessary cookies only|alle ablehnen|ablehnen|nur notwendige.*|tout refuser|refuser|continuer sans accepter|rechazar todo|rechazar|rifiuta tutto|rifiuta|recusar tudo|recusar|отклонить все|отклонить|رفض الكل|رفض|hamısını rədd et|rədd et)\\s*$/i;var ctx=/cookie|çerez|consent|gizlilik|privacy|datenschutz|confidentialit|privacidad|kuki|куки|ملفات/i;var bs=document.querySelectorAll('button,[role=button],a,input[type=submit],input[type=button],span[tabindex],div[tabindex]');for(var j=0;j<bs.length;j++){var x=bs[j];var t=(x.value&&x.tagName==='INPUT'?x.value:(x.innerText||x.textContent||'')).trim();if(!t||t.length>40||!re.test(t)||x.offsetParent===null)continue;var p=x,ok=false;for(var k=0;p&&k<8;k++,p=p.parentElement){if(ctx.test(p.innerText||'')){ok=true;break}}if(ok){x.click();return 'text'}}}catch(e){}return ''})()", null);
                }
                //</editor-fold>
            }
        }
    }

}

package actions;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

// Runs a command: add an IPTV list, type text, or load what the user entered.
public final class CommandTask implements Runnable {

    private final MainActivity activity;
    private final String command;
    private final String argument;
    private final boolean submit;

    public CommandTask(MainActivity activity, String command, String argument, boolean submit) {
        this.activity = activity;
        this.command = command;
        this.argument = argument;
        this.submit = submit;
    }

    @Override
    public final void run() {
        if ("iptv".equals(command)) {
            // The entered URL, trimmed, with a scheme added when missing.
            String cleanUrl = argument.trim();
            if (!cleanUrl.matches("(?i)^https?://.*")) cleanUrl = "http://" + cleanUrl;
            // Added to the IPTV lists under its host (the full address when there is none).
            String host = Uri.parse(cleanUrl).getHost();
            // A URL without a parseable host is stored under the full address as its name.
            activity.bookmarkStore.addIptvChannel(host != null ? host : cleanUrl, cleanUrl, "");
            // Closes the overlay if it is open.
            if (activity.overlayLayer.getVisibility() == View.VISIBLE) activity.hideOverlay();
            // Any in-flight guide update for the previous channel no longer matches currentChannel
            // and is discarded.
            activity.currentChannel = -1; // forgets the channel chosen before
            activity.playState = "";
            // On the IPTV page the new list opens at once; otherwise the IPTV page loads.
            if (activity.webView.getUrl() != null && activity.webView.getUrl().startsWith("file:///android_asset/iptv.html")) {
                // Relies on the new channel being appended last, so its index is length - 1.
                activity.openChannel(activity.bookmarkStore.getIptvChannels().length() - 1);
            } else {
                activity.webView.loadUrl("file:///android_asset/iptv.html");
            }
            activity.showToast(activity.getString(R.string.added_to_channel_list));
        } else if ("type".equals(command)) {
            // Writes the text into the focused input field.
            // 1) A focused EditText in the overlay gets it directly.
            View focused = (activity.overlayLayer.getVisibility() == View.VISIBLE) ? activity.overlayLayer.findFocus() : null;
            if (focused instanceof EditText) {
                EditText et = (EditText) focused;
                et.setText(argument);
                // Moves the cursor to the end. With submit set, the field's IME action fires as if
                // pressed on the keyboard.
                et.setSelection(et.getText().length());
                if (submit) et.onEditorAction(et.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            } else {
                // 2) Otherwise the page's focused field gets it; the script answers whether it did.
                String script = "(function(t){var a=document.activeElement;while(a&&a.shadowRoot&&a.shadowRoot.activeElement)a=a.shadowRoot.activeElement;"
                        + "if(!a)return false;var tag=a.tagName;"
                        + "if(tag==='INPUT'||tag==='TEXTAREA'){var p=tag==='INPUT'?HTMLInputElement.prototype:HTMLTextAreaElement.prototype;"
                        + "var set=Object.getOwnPropertyDescriptor(p,'value').set;set.call(a,t);"
                        + "a.dispatchEvent(new Event('input',{bubbles:true}));a.dispatchEvent(new Event('change',{bubbles:true}));return true;}"
                        + "if(a.isContentEditable){document.execCommand('insertText',false,t);return true;}return false;})("
                        + org.json.JSONObject.quote(argument) + ")";
                activity.webView.evaluateJavascript(script, new InputInjector(activity, argument, submit));
                // Hidden right after queuing the script, before its result arrives.
                if (activity.overlayLayer.getVisibility() == View.VISIBLE) activity.hideOverlay(); // closed so the text shows
        }
        } else {
            // Other commands: the overlay closes first, then the input loads.
            if (activity.overlayLayer.getVisibility() == View.VISIBLE) activity.hideOverlay();
            // Any other command is passed to loadUserInput as typed text.
            activity.loadUserInput(argument);
        }
    }
}

package actions;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONObject;
import org.solrono.lastbrowser.MainActivity;
import org.solrono.lastbrowser.R;

// 命令分发任务：按命令执行 iptv 添加 / 文本输入 / 加载用户输入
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
            // 输入的 URL：去空格、补协议头
            String cleanUrl = argument.trim();
            if (!cleanUrl.matches("(?i)^https?://.*")) cleanUrl = "http://" + cleanUrl;
            // 以 host（无则用完整地址）为名添加到 IPTV 列表
            String host = Uri.parse(cleanUrl).getHost();
            // A URL without a parseable host is stored under the full address as its name.
            activity.bookmarkStore.addIptvChannel(host != null ? host : cleanUrl, cleanUrl, "");
            // 关闭可能打开的浮层
            if (activity.overlayLayer.getVisibility() == View.VISIBLE) activity.hideOverlay();
            // Any in-flight guide update for the previous channel no longer matches currentChannel
            // and is discarded.
            activity.currentChannel = -1; // 清空上次选中的频道
            activity.playState = "";
            // 已在 IPTV 页则直接打开新加的列表，否则加载 IPTV 页
            if (activity.webView.getUrl() != null && activity.webView.getUrl().startsWith("file:///android_asset/iptv.html")) {
                // Relies on the new channel being appended last, so its index is length - 1.
                activity.openChannel(activity.bookmarkStore.getIptvChannels().length() - 1);
            } else {
                activity.webView.loadUrl("file:///android_asset/iptv.html");
            }
            activity.showToast(activity.getString(R.string.added_to_channel_list));
        } else if ("type".equals(command)) {
            // 向当前聚焦的输入框写入文本
            // 1) 浮层中的原生 EditText 聚焦时直接写入
            View focused = (activity.overlayLayer.getVisibility() == View.VISIBLE) ? activity.overlayLayer.findFocus() : null;
            if (focused instanceof EditText) {
                EditText et = (EditText) focused;
                et.setText(argument);
                // Moves the cursor to the end. With submit set, the field's IME action fires as if
                // pressed on the keyboard.
                et.setSelection(et.getText().length());
                if (submit) et.onEditorAction(et.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            } else {
                // 2) 否则写入页面内聚焦的输入框，脚本返回是否命中
                String script = "(function(t){var a=document.activeElement;while(a&&a.shadowRoot&&a.shadowRoot.activeElement)a=a.shadowRoot.activeElement;"
                        + "if(!a)return false;var tag=a.tagName;"
                        + "if(tag==='INPUT'||tag==='TEXTAREA'){var p=tag==='INPUT'?HTMLInputElement.prototype:HTMLTextAreaElement.prototype;"
                        + "var set=Object.getOwnPropertyDescriptor(p,'value').set;set.call(a,t);"
                        + "a.dispatchEvent(new Event('input',{bubbles:true}));a.dispatchEvent(new Event('change',{bubbles:true}));return true;}"
                        + "if(a.isContentEditable){document.execCommand('insertText',false,t);return true;}return false;})("
                        + org.json.JSONObject.quote(argument) + ")";
                activity.webView.evaluateJavascript(script, new InputInjector(activity, argument, submit));
                // Hidden right after queuing the script, before its result arrives.
                if (activity.overlayLayer.getVisibility() == View.VISIBLE) activity.hideOverlay(); // 关浮层以见字符
        }
        } else {
            // 其他命令：先关闭浮层，再按用户输入加载
            if (activity.overlayLayer.getVisibility() == View.VISIBLE) activity.hideOverlay();
            // Any other command is passed to loadUserInput as typed text.
            activity.loadUserInput(argument);
        }
    }
}

/*
 * WebChromeClient for a WebViewHandler: it writes each page console message to the debug log,
 * prefixed with its source id, and leaves JavaScript prompt dialogs to the platform default.
 */
package com.ralsatec.global.w0;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralsatec.global.utils.Logger;

public class HandlerWebChromeClient extends WebChromeClient {
    private final WebViewHandler handler;

    public HandlerWebChromeClient(WebViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.d("CONSOLE[" + consoleMessage.sourceId() + "] " + consoleMessage.message());
        // Returning false lets the WebView go on with its own default console handling as well.
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}

/*
 * Exposes one named native function to page JavaScript as an asynchronous call. genJS builds the
 * page-side declaration from a format chosen by the parameter list. task is the bridge entry the
 * page calls with a task id. The work runs on the JsTaskThread pool, and the result goes back on
 * the main thread in a script carrying the same id, unless the callee replies on its own.
 */
package com.ralsatec.global.w0;

import android.webkit.JavascriptInterface;

import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import java.text.MessageFormat;

public class InvokeProxyAsync {
    private final WebViewHandler handler;
    private final String name;
    private final Object fn;
    private final String[] params;

    public InvokeProxyAsync(WebViewHandler handler,  String name, Object fn, String... params) {
        this.handler = handler;
        this.name = name;
        this.fn = fn;
        this.params = params;
    }

    public String genJS(String id) {
        String fmt;
        // No params and an empty first param pick two distinct formats; otherwise names are
        // comma-joined, e.g. {"url","params"} gives "url,params".
        if (params == null || params.length == 0) {
            fmt = Consts.js1_fmtAsync;
            return MessageFormat.format(fmt, this.name, id);
        }
        if (params[0].length() == 0) {
            fmt = Consts.js1_fmtAsync0;
            return MessageFormat.format(fmt, this.name, id);
        }
        StringBuilder xParams = new StringBuilder();
        for (String param : params) {
            if (xParams.length() > 0) {
                xParams.append(',');
            }
            xParams.append(param);
        }
        fmt = Consts.js1_fmtAsyncEx;
        return MessageFormat.format(fmt, name, id, xParams.toString());
    }

    @JavascriptInterface
    public Object task(final String id, final String params) {
        Logger.d("\t\ttask[" + name + "]: taskId=" + id + " params=" + params);

        // task returns to the page at once while the callee runs on a pool thread; the reply is
        // then posted to the main thread, where WebView calls belong.
        JsTaskThread.getInstance().execute(() -> {
            Object ret;

            // 0. 调用
            if (fn instanceof Events.IInvokeSDKManual) {
                // Manual callees also get the task id so that they can send the reply themselves
                // later.
                ret = ((Events.IInvokeSDKManual) fn).task(handler, name, params, id);
            } else {
                ret = ((Events.IInvokeSDKAsync) fn).task(handler, name, params);
            }

            // 1. 等待自行调用
            if (JsData.RET_ASYNC_WAIT.equals(ret)) {
                Logger.d("\t\ttask[" + name + "]: wait for async callback");
                return;
            }

            // 2. 返回异步数据
            final Object ret2 = ret;
            CommonUtils.runOnMainThread(handler.getContext(), () -> {
                Logger.d("\t\ttask[" + name + "]: ret=" + ret2);
                final String data = JsData.packRet2Js(ret2);
                final String js = MessageFormat.format(Consts.js1_asyncRet, id, data);
                Logger.d("\t\ttask[" + name + "]: return " + js);
                if (handler == null || handler.getWebView() == null) {
                    Logger.e("handler is null ,or handler.V() is null");
                } else {
                    handler.getWebView().evaluateJavascript(js, null);
                }
            });
        });
        // 3. 立即返回
        return JsData.RET_OK;
    }
}

/*
 * Exposes one named Java task to page script and produces the matching entry for the generated
 * bridge object.
 */
package com.ralsatec.global.w0;

import android.webkit.JavascriptInterface;

import com.ralsatec.global.utils.Logger;

import java.text.MessageFormat;

public class InvokeProxy {
    private final WebViewHandler handler;
    private final String name;
    private final String[] params;
    private final Events.IInvokeSDK fn;

    public InvokeProxy(WebViewHandler owner, String name, Events.IInvokeSDK fn, String...params){
        this.handler = owner;
        this.name = name;
        this.fn = fn;
        this.params = params;
    }

    /**
     * Picks the template by declared arguments. None gives a one-parameter entry, and an empty
     * first name gives a no-argument entry. Names such as url,params give an entry that packs
     * those arguments into one JSON object.
     */
    public String genJS(String owner_name) {
        String ret;
        if(this.params == null || this.params.length==0) {
            ret = MessageFormat.format(Consts.js1_fmtSync, name, owner_name);
        }
        else if(this.params[0].length()==0) {
            ret = MessageFormat.format(Consts.js1_fmtSync0, name, owner_name);
        }
        else {
            StringBuilder sb = new StringBuilder();
            for(String tag : this.params) {
                if(sb.length()>0) {
                    sb.append(',');
                }
                sb.append(tag);
            }
            ret = MessageFormat.format(Consts.js1_fmtSyncEx, name, owner_name, sb.toString());
        }
        return ret;
    }

    @JavascriptInterface
    public String task(String params)
    {
        Logger.d("\t\ttask["+this.name+"]: params=" + params);
        // The handler's result is packed for the page, whose wrapper evals the returned string.
        Object ret = this.fn.task(this.handler, this.name, params);
        return JsData.packRet2Js(ret);
    }
}

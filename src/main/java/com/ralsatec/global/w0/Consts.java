/*
 * Holds the script text for the page-side bridge and a request filter that serves it, assembling
 * the heroJsBridge object when the page requests heroJsBridge.js.
 */
package com.ralsatec.global.w0;

import android.webkit.WebResourceResponse;

import com.google.gson.Gson;
import com.ralsatec.global.utils.Logger;

import java.io.ByteArrayInputStream;

public class Consts {

    private static Gson gson = null;

    protected static synchronized Gson getGson() {
        if(Consts.gson == null) {
            Consts.gson = new Gson();
        }
        return Consts.gson;
    }

    /**
     * asyncCall stores a resolver under a fresh id such as "$3_1234.5" (counter plus
     * performance.now()). It starts a timer of timeOut seconds that drops the entry and rejects
     * with 'timeOut', then hands the id to the task. ret resolves an id once and returns false for
     * unknown or expired ids.
     */
    final static String js0_async = "const j000_async = {\n" +
            "  _serialNo: 0,\n" +
            "  _Prefix: '$',\n" +
            "  _genId: function () {\n" +
            "    this._serialNo++;\n" +
            "    const tag = window.performance.now().toString();\n" +
            "    return this._Prefix + this._serialNo + '_' + tag;\n" +
            "  },\n" +
            "  _waitPool: new Map(),\n" +
            "\n" +
            "  ret: function (cbId, ...result) { // 返回结果\n" +
            "    console.log('try return result for task=', cbId, ' value=', result);\n" +
            "    const cb = this._waitPool.get(cbId);\n" +
            "    if (cb) {\n" +
            "      this._waitPool.delete(cbId);\n" +
            "      cb.apply(cb, result);\n" +
            "      return true\n" +
            "    }\n" +
            "    return false\n" +
            "  },\n" +
            "  asyncCall: function (timeOut, task) {\n" +
            "    return new Promise((resolve, reject) => {\n" +
            "      const waitId = this._genId();\n" +
            "      console.log('try call for task=', waitId);\n" +
            "      this._waitPool.set(waitId, info => {\n" +
            "        window.clearTimeout(timeOutId);\n" +
            "        resolve(info);\n" +
            "      })\n" +
            "      const timeOutId = window.setTimeout(() => {\n" +
            "        this._waitPool.delete(waitId);\n" +
            "        reject('timeOut');\n" +
            "      }, timeOut*1000);\n" +
            "      task(waitId);\n" +
            "    })\n" +
            "  }\n" +
            "}";
    /**
     * MessageFormat placeholders: {0} is the entry name, {1} the owner name written directly
     * before it, and {2} a comma-joined argument list. '' yields one quote and '{' a literal
     * brace, so js1_fmtSyncEx with a,b passes JSON.stringify({a,b}) and js1_fmtSync0 passes ''.
     * The synchronous forms eval what task returns.
     */
    static String js1_fmtSync = "{0}: (param) => new Promise((resolve, reject) => resolve(eval({1}{0}.task.apply({1}{0}, [JSON.stringify(param)]))))";
    static String js1_fmtSync0 = "{0}: () => new Promise((resolve, reject) => resolve(eval({1}{0}.task(''''))))";
    static String js1_fmtSyncEx = "{0}: ({2}) => new Promise((resolve, reject) => resolve(eval({1}{0}.task.apply({1}{0}, [JSON.stringify('{'{2}'}')]))))";
    /**
     * Asynchronous forms wrap the Java call in j000_async.asyncCall with a 10-second timeout and
     * prepend the task id to the arguments.
     */
    static String js1_fmtAsync = "{0}: (param) => j000_async.asyncCall(10, taskId => {1}{0}.task.apply({1}{0}, [taskId, JSON.stringify(param)]))";
    static String js1_fmtAsync0 = "{0}: () => j000_async.asyncCall(10, taskId => {1}{0}.task.apply({1}{0}, [taskId,'''']))";
    static String js1_fmtAsyncEx = "{0}: ({2}) => j000_async.asyncCall(10, taskId => {1}{0}.task.apply({1}{0}, [taskId, JSON.stringify('{'{2}'}')]))";
    static String js0_async_call = "j000_async.call";
    static String js0_async_return = "j000_async.ret";
    /**
     * Script URL that resolves a pending async call: {0} is the quoted task id and {1} the result
     * inserted as script.
     */
    static String js1_asyncRet = "javascript:j000_async.ret(''{0}'', {1})";

    /**
     * Sleeps 8 seconds, inside the 10-second async timeout, then returns "ok", or "failed" when
     * interrupted.
     */
    public static Events.IInvokeSDKAsync Async_test1 = (handler,name, params) -> {
        try {
            Thread.sleep(8000);
            return "ok";
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "failed";
    };

    public static Events.IFilterRequest Filter_Hsdk = (owner, view, url)->{
        // Only the bridge script URL is answered; any other URL gets null.
        if(url.endsWith("heroJsBridge.js")){
            StringBuilder sb = new StringBuilder();
            sb.append(js0_async);
            sb.append(";\n");
            sb.append("const heroJsBridge={\n");
            sb.append("  data:");
            sb.append(owner.initData);
            String js_actions = owner.genJsInvoke();
            // Each generated section is added only when non-empty, so the object literal gets no
            // stray comma.
            if(js_actions.length()>0){
                sb.append(",\n");
                sb.append(js_actions);
            }
            String js_actions_async = owner.genJsInvokeAsync();
            if(js_actions_async.length()>0){
                sb.append(",\n");
                sb.append(js_actions_async);
            }
            sb.append("\n}");
            String ret = sb.toString();
            Logger.d(ret);
            return new WebResourceResponse("application/x-javascript", "UTF-8", new ByteArrayInputStream(ret.getBytes()));
        }
        return null;
    };
}

/*
 * Wraps one WebView and keeps registries on it: five sorted maps of filters keyed by a pattern
 * string, and hash maps of named native handlers along with the script generated for each.
 * addInvoke, addInvokeAsync and addInvokeManual each first clear that name from a different
 * registry. Each then builds a proxy, stores its script and injects the proxy as a JavaScript
 * interface named by the shared prefix plus the name. Results go back to the page through
 * callbackJsAsync on the main thread. initNormalSettings applies settings, installs
 * HandlerWebViewClient with this handler and registers default entries, and destroy releases the
 * WebView.
 */
package com.ralsatec.global.w0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class WebViewHandler {
	protected WebView webView;
	protected Context context;
	
	public Context getContext(){
		return context;
	}
	protected Object owner;
	/**
	 * Unchecked cast where the caller picks T. A mismatched type is not caught here; it throws
	 * ClassCastException where the caller uses the result.
	 */
	public <T>T getOwner(){
		return (T) owner;
	}
	
	public WebView getWebView(){
		return webView;
	}
	
	protected String initData;
	
	/**
	 * Every map is created here before any add or remove call can reach it, so the registries are
	 * never null while the handler is alive.
	 */
	public WebViewHandler(Context context, Object owner, WebView v){
		this.webView = v;
		this.context = context;
		this.owner = owner;
		
		filterUrls = new TreeMap<>();
		filterRequests = new TreeMap<>();
		filterOnPageStarted = new TreeMap<>();
		filterOnPageFinished = new TreeMap<>();
		filterOnReceivedError = new TreeMap<>();
		invokeSDK = new HashMap<>();
		invokeSDKJS = new HashMap<>();
		
		// Prefix for both the injected interface names and the generated script. For example, the
		// name "android" is injected as "__j000_invoke_func_android".
		flag_invokeAsyncFunc = "__j000_invoke_func_";
		
		invokeSDKAsync = new HashMap<>();
		invokeSDKManual = new HashMap<>();
		invokeSDKAsyncJS = new HashMap<>();
	}
	public WebViewHandler(Context context, Object owner){
		// Builds a fresh WebView from the given context, so the caller must add it to a layout to
		// show it.
		this(context, owner, new WebView(context));
	}
	
	public WebViewHandler setInitData(String json){
		this.initData = json;
		return this;
	}
	
	/**
	 * Keyed by the pattern string. Adding the same pattern again replaces its filter, and
	 * iteration follows natural string order, not insertion order.
	 */
	protected SortedMap<String, Events.IFilterUrl> filterUrls;
	public WebViewHandler addFilterUrl(String regular, Events.IFilterUrl filter){
		filterUrls.put(regular, filter);
		return this;
	}
	/**
	 * Keys must equal the strings given to addFilterUrl exactly. Returns true if at least one key
	 * was present, so an empty argument list gives false.
	 */
	public boolean removeFilterUrl(String ...regulars){
		int count = 0;
		for (String s : regulars) {
			if(filterUrls.remove(s) == null){
				// failed
			}else
				count++;
		}
		return count > 0;
	}
	
	protected SortedMap<String, Events.IFilterRequest> filterRequests;
	public WebViewHandler addFilterRequest(String regular, Events.IFilterRequest filter){
		filterRequests.put(regular, filter);
		return this;
	}
	public boolean removeFilterRequest(String ...regulars){
		int count = 0;
		for (String s : regulars) {
			if(filterRequests.remove(s) == null){
				// failed
			}else
				count++;
		}
		return count > 0;
	}
	
	protected SortedMap<String, Events.IOnPageStarted> filterOnPageStarted;
	public WebViewHandler addFilterOnPageStarted(String regular, Events.IOnPageStarted filter){
		filterOnPageStarted.put(regular, filter);
		return this;
	}
	public boolean removeFilterOnPageStarted(String ...regulars){
		int count = 0;
		for (String s : regulars) {
			if(filterOnPageStarted.remove(s) == null){
				// failed
			}else
				count++;
		}
		return count > 0;
	}
	
	protected SortedMap<String, Events.IOnPageFinished> filterOnPageFinished;
	public WebViewHandler addFilterOnPageFinished(String regular, Events.IOnPageFinished filter){
		filterOnPageFinished.put(regular, filter);
		return this;
	}
	public boolean removeFilterOnPageFinished(String ...regulars){
		int count = 0;
		for (String s : regulars) {
			if(filterOnPageFinished.remove(s) == null){
				// failed
			}else
				count++;
		}
		return count > 0;
	}
	
	protected SortedMap<String, Events.IOnReceivedError> filterOnReceivedError;
	public WebViewHandler addFilterOnReceivedError(String regular, Events.IOnReceivedError filter){
		filterOnReceivedError.put(regular, filter);
		return this;
	}
	public boolean removeFilterOnReceivedError(String ...regulars){
		int count = 0;
		for (String s : regulars) {
			if(filterOnReceivedError.remove(s) == null){
				// failed
			}else
				count++;
		}
		return count > 0;
	}
	
	protected HashMap<String, Events.IInvokeSDK> invokeSDK;
	protected HashMap<String, String> invokeSDKJS;
	/**
	 * Clears any async or manual handler of the same name first. Its script goes into
	 * invokeSDKAsyncJS, so genJsInvokeAsync emits it alongside the async ones.
	 */
	@SuppressLint("JavascriptInterface")
	public WebViewHandler addInvoke(String name, Events.IInvokeSDK invoke, String ...dependFuncName){ 
		removeInvokeAsync(name);
		
		InvokeProxy v = new InvokeProxy(this, name, invoke, dependFuncName);
		invokeSDK.put(name, invoke);
		invokeSDKAsyncJS.put(name, v.genJS(flag_invokeAsyncFunc));
		String call = flag_invokeAsyncFunc+name;
		Logger.d("addInvoke " + call);
		webView.addJavascriptInterface(v, call);
		
		return this;
	}
	/**
	 * Only the maps change here; the proxy injected into the WebView is not removed by this
	 * method.
	 */
	public WebViewHandler removeInvoke(String ...name){
		for (String s : name) {
			invokeSDK.remove(s);
			invokeSDKJS.remove(s);
		}
		return this;
	}
	
	protected String flag_invokeAsyncFunc;
	protected HashMap<String, Events.IInvokeSDKAsync> invokeSDKAsync;
	protected HashMap<String, Events.IInvokeSDKManual> invokeSDKManual;
	protected HashMap<String, String> invokeSDKAsyncJS;
	@SuppressLint("JavascriptInterface")
	public WebViewHandler addInvokeAsync(String name, Events.IInvokeSDKAsync invoke, String ...dependFuncName){ // addJavascriptInterface
		// Drops any sync handler of this name. A stale script under the name is overwritten by the
		// put below anyway.
		removeInvoke(name);
		InvokeProxyAsync v = new InvokeProxyAsync(this, name, invoke, dependFuncName);
		invokeSDKAsync.put(name, invoke);
		invokeSDKAsyncJS.put(name, v.genJS(flag_invokeAsyncFunc));
		String call = flag_invokeAsyncFunc+name;
		Logger.d("addInvokeAsync " + call);
		webView.addJavascriptInterface(v, call);
		return this;
	}
	public WebViewHandler removeInvokeAsync(String ...name){
		for (String s : name) {
			invokeSDKAsync.remove(s);
			invokeSDKManual.remove(s);
			invokeSDKAsyncJS.remove(s);
		}
		return this;
	}
	
	
	public WebViewHandler addInvokeAsync1(Object invoke, String dependFuncName){
		
		Class<?> vClass = invoke.getClass();
		Method[] methods = vClass.getDeclaredMethods();
		for (Method m: methods) {
			m.setAccessible(true);
			if (m.isAnnotationPresent(JavascriptInterface.class)) {
				Logger.d("addInvokeAsync1 : " + m.getName());
			}
			
		}
		
		
		return this;
	}
	
	@SuppressLint("JavascriptInterface")
	public WebViewHandler addInvokeManual(String name, Events.IInvokeSDKManual manual, String ...dependFuncName){
		// Uses the same proxy class and script map as async handlers, so an async and a manual
		// handler with the same name overwrite each other's script, and removeInvokeAsync clears
		// both.
		removeInvoke(name);
		InvokeProxyAsync v = new InvokeProxyAsync(this, name, manual, dependFuncName);
		invokeSDKManual.put(name, manual);
		invokeSDKAsyncJS.put(name, v.genJS(flag_invokeAsyncFunc));
		String call = flag_invokeAsyncFunc+name;
		Logger.d("addInvokeManual " + call);
		webView.addJavascriptInterface(v, call);
		
		return this;
	}
	
	/**
	 * Joins the stored scripts with " ,\n" between entries and none at the end. Two entries a and
	 * b give "a ,\nb", and an empty map gives "". HashMap order is unspecified, so the entries may
	 * come out in any order.
	 */
	protected String genJsInvoke(){
		StringBuilder sb = new StringBuilder();
		for (String func : invokeSDKJS.values()) {
			if(sb.length() > 0)
				sb.append(" ").append(",\n");
			sb.append(func);
		}
		return sb.toString();
	}
	
	protected String genJsInvokeAsync(){
		StringBuilder sb = new StringBuilder();
		for (String func : invokeSDKAsyncJS.values()) {
			if(sb.length() > 0)
				sb.append(" ").append(",\n");
			sb.append(func);
		}
		return sb.toString();
	}
	
	public WebViewHandler loadUrl(String url){
		webView.loadUrl(url);
		return this;
	}
	
	public void callbackJsAsync(String funcName, Object ret){
		// Posted to the main thread because WebView calls must run on the UI thread, which lets
		// proxies call this from the bridge thread.
		CommonUtils.runOnMainThread(getContext(), ()->{
			Logger.d("\t\tcallbackJsAsync[" + funcName + "]: ret=" + ret);
			String j = JsData.packRet2Js(ret);
			
			String r = Consts.js1_asyncRet;
			Object[] fmtArgs = new Object[] { funcName, j};
			// The template is filled with funcName as argument {0} and the packed result as
			// argument {1}.
			r = MessageFormat.format(r, fmtArgs);
			{
				Logger.d("\t\tcallbackJsAsync[" + funcName + "]: return " + r);
				// The task runs later, so destroy may already have cleared the WebView. This check
				// keeps that case from throwing.
				if(getWebView() != null)
					getWebView().evaluateJavascript(r, null);
				else
					Logger.e("handler.V() is null");
			}
		});
	}
	
	public void callJS(String funcName, String jsonParams){
		// Inserts jsonParams verbatim, so it must already be a valid script expression.
		// callJS("f", "{\"a\":1}") runs "javascript:f({"a":1})". Unlike callbackJsAsync, this runs
		// on the caller's thread.
		webView.evaluateJavascript("javascript:"+funcName+"("+jsonParams+")", null);
	}
	
	public WebViewHandler initNormalSettings(){
		initSettingsBase();
		initSettingDebug();
		initSettingExpert();
		// The client is installed after the settings, and it receives this handler so it can read
		// the filter maps.
		webView.setWebViewClient(new HandlerWebViewClient(this));
		addFilterRequest("heroJsBridge", Consts.Filter_Hsdk);
		// Two fixed handlers that always return false ("ios") and true ("android").
		addInvoke("ios", (handler, name, data)->{
			return false;
		}, "");
		addInvoke("android", (handler, name, data)->{
			return true;
		}, "");
		return this;
	}
	
	public void initSettingDebug(){
		boolean debuggable = context != null
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// This static call applies to every WebView in the process. It turns debugging on only
		// when the app's manifest is debuggable.
		WebView.setWebContentsDebuggingEnabled(debuggable);
	}
	
	public void initSettingExpert(){
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initSettingsBase(){
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setDomStorageEnabled(true);
		set.setDefaultTextEncodingName("utf-8");
	}
	
	public void destroy(){
		// The guard makes repeated calls harmless. Afterwards getWebView and getContext return
		// null.
		if(webView != null){
			webView.clearCache(true);
			webView.destroy();
			webView = null;
			context = null;
		}
	}
}

/*
 * Hosts a full-screen WebView inside a stacked dialog and turns page navigation into callbacks for
 * subclasses. initView wires the header buttons, configures the WebView, installs a
 * progress-tracking chrome client and a URL-routing web client, then loads the url field. The
 * router recognises exit markers and custom prefixes and hands them to the abstract hooks or to
 * handleAlipayUrl. Back presses and the back arrow step through page history first and close the
 * dialog through DialogStack only when no history remains, while the close icon and back text
 * close it at once.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public abstract class BaseWebDialog extends BaseDialog implements DialogInterface.OnCancelListener {
    private ProgressBar progressbar;
    protected ImageView back;
    protected TextView text_back;
    protected ImageView img_close;
    protected WebView webView;
    /**
     * Never assigned here; initView loads whatever it holds when it runs, so a subclass must set
     * it before then.
     */
    protected  String url;

    public BaseWebDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_url_web;
    }

    @Override
    protected void initView(Map<String, Object> params) {
        back = (ImageView) findView(R.id.back);
        back.setOnClickListener(this);
        text_back = (TextView) findView(R.id.text_back);
        text_back.setOnClickListener(this);
        img_close = (ImageView) findView(R.id.img_close);
        img_close.setOnClickListener(this);
        progressbar = (ProgressBar) findView(R.id.progressbar);

        webView = (WebView) findView(R.id.web_view);

        // 支持js
        WebSettings mWebSettings = webView.getSettings();
        //设置可以执行js
        mWebSettings.setJavaScriptEnabled(true);
        // 设置js可以直接打开窗口，如window.open()，默认为false
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //访问文件
        mWebSettings.setAllowFileAccess(true);
        //开启本地DOM存储
        mWebSettings.setDomStorageEnabled(true);

        //访问content
        mWebSettings.setAllowContentAccess(true);
        //设置Web视图是否支持缩放。
        mWebSettings.setSupportZoom(false);
        // 设置WebView是否使用其内置的变焦机制，默认是false，不使用内置变焦机制。
        mWebSettings.setBuiltInZoomControls(false);//默认false
        // 支持网页的viewport设置
        mWebSettings.setUseWideViewPort(true);
        // 以概览模式加载，使内容适应屏幕宽度
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");//网页内容的编码，这里使用UTF-8。
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许HTTPS页面加载HTTP资源


        webView.setWebChromeClient(new WebChromeClient(){
            //输出网页控制台日志
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                String folderPath = consoleMessage.sourceId();
                int lineNumber = consoleMessage.lineNumber();
                // Logs each page console message as source:line - message under the "hgsdk" tag,
                // then keeps the default handling.
                Log.d("hgsdk",folderPath + ":" + lineNumber + " - " + message);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only exactly 100 hides the bar; any other value, e.g. 40, shows it again and
                // sets it to 40, so a new page load brings it back.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressbar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressbar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        // * WebView 的WebViewClient
         //* 如果不设置Webclient或者自定义一个类WebViewClient。默认的都会传递给系统，系统会选择第三方的浏览器进行打开。
         //* 在WebViewClient 的WebViewClient 的 shouldOverrideUrlLoading()方法中也可以进行拦截，同样会将Scheme 传递给系统。
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("hgsdk","base...Loading...url:"+url);
                Logger.d("hgsdk","加载url ---:");
                // Checks run in this order and only the first match applies, so a URL carrying
                // both the success marker and a custom prefix reaches only callUrlSuccess. The
                // error marker is consumed by returning true, so the WebView never loads it and
                // the dialog backs out via onClickBack.
                if(url.contains("code:[error:exit]")){
                    onClickBack();
                    return true;
                }else if(url.contains("code:[success:exit]") ||  url.contains("code%3A%5Bsuccess%3Aexit%5D") || url.contains("code:%5Bsuccess:exit%5D")){
                    callUrlSuccess(url);
                }else if(url.startsWith("globalultra")){
                    callCustomizeMethod(url);
                    return true;
                }else if(url.startsWith("globalordernum")){
                    callOrderNumber(url);
                    return true;
                }else if(url.startsWith("alipays://") || url.startsWith("alipay://")){
                    Logger.d("alipay ..............");

                    // Whatever handleAlipayUrl returns decides whether the WebView loads the URL
                    // itself; the base implementation returns false.
                    return  handleAlipayUrl(url);
                }else if(url.startsWith("paypal://") || url.startsWith("paypalme://")) {
                    // Only logged; these URLs fall through to the default handling.
                    Logger.d("paypal ..............");
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        loadUrl(url);

    }

    private void loadUrl(String url) {
        if(webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Hooks called from the URL router above, each with the full URL that matched.
     */
    protected abstract void callUrlSuccess(String url);

    protected abstract void callOrderNumber(String url);

    protected abstract void callCustomizeMethod(String url);

    /**
     * Handles nothing and returns false, leaving the URL to the WebView; a subclass overrides it
     * to consume the link and return true.
     */
    public boolean handleAlipayUrl(String url) {return false;};

    @Override
    public void onBackPressed() {
        callBackPressed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling takes the same onClickBack exit as the error marker.
        onClickBack();
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs before the web-specific routing in callOnClick.
        super.onClick(v);
        callOnClick(v);
    }

    @Override
    public void setContentView(View view) {
        // Both the content view and the window are stretched to match the parent so the page fills
        // the screen.
        setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        getWindow().setAttributes(wlp);
    }

    protected void callBackPressed() {
        // Each back press steps back one page while any history exists; only a press on the first
        // page closes the dialog through DialogStack.
        if (webView != null && webView.canGoBack()) {
            // 返回上一页面
            webView.goBack();
        } else {
            DialogStack.onBack(mContext);
        }
    }

    protected void callOnClick(View v) {
        // The close icon and back text close the dialog regardless of page history; only the back
        // arrow steps back through history first.
        if(v == img_close || v == text_back ){
            DialogStack.onBack(mContext);
        }else if (v == back) {
            if (webView != null && webView.canGoBack()) {
                // 返回上一页面
                webView.goBack();
            } else {
                DialogStack.onBack(mContext);
            }
        }
    }
}

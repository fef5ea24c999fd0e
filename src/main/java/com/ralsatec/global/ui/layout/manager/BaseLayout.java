/*
 * Base for payment screens that live as views inside one host Activity and are moved between with
 * LayoutStack. The constructor inflates a shared frame; initData then stores the passed map, title
 * and order, and initBaseView must follow so the toolbar and content slots are filled, the stored
 * title applied and the subclass's initView run. One reusable loading dialog is kept across pause
 * and resume. A finish flag silences toasts. Payment outcomes go to Global, which either exits
 * every layout or, for fix-order accounts, only steps back one layout.
 */
package com.ralsatec.global.ui.layout.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.LoadingNewDialog;
import com.ralsatec.global.ui.dialog.manger.IView;
import com.ralsatec.global.ui.layout.FixOrderLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;

import java.util.Map;

public abstract class BaseLayout extends LinearLayout implements ILayout, IView {
    /**
     * Not read by any method here; toasts go through CommonUtils.showCustomToast.
     */
    private Toast mToast;

    /**
     * Set by finish() or setFinish(); while true, showToast returns without showing anything.
     */
    private boolean isFinish = false;
    protected Activity mContext;

    private LinearLayout layoutRoot;
    private FrameLayout layoutToolbar, layoutContent;

    private ImageView imgBack;
    private TextView texTitle;

    private CharSequence mTitle;

    protected OrderInfo mOrderInfo;

    /**
     * Shared by all instances; notifyPaySuccess invokes it only for fix-order accounts, in place
     * of the Global callback.
     */
    public static FixOrderLayout.FixOrderPayResultCallback fixOrderPayResultCallback = null;

    public BaseLayout(Activity context) {
        this(context, null);
    }

    public BaseLayout(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayout(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout from getToolbarId() and binds its back button and title. If inflation or
     * binding throws, this returns null and initBaseView leaves the toolbar slot empty.
     */
    private View getToolbar() {
        try {
            View view = View.inflate(mContext, ResUtils.id(mContext, getToolbarId()), null);
            if (view != null) {
                initToolbar(view);
            }
            return view;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Activity context) {
        // Set here rather than in a field initializer because the super constructor runs first;
        // later view lookups and resource calls all use this Activity.
        this.mContext = context;

        try {
            View view = View.inflate(context, ResUtils.id(context, R.layout.hg_sdk_layout_pay_layout), null);
            if (view != null) {
                addView(view, new LinearLayout.LayoutParams(-1, -1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Toolbar
     * @param view
     */
    private void initToolbar(View view) {
        imgBack = (ImageView) view.findViewById(ResUtils.id(mContext, R.id.back));
        texTitle = (TextView) view.findViewById(ResUtils.id(mContext, R.id.title));

        // Routed through onBackPressed so a subclass override also handles the toolbar arrow.
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 关闭进度条
     */
    @Override
    public void closeProgress() {
        // Cleared first so a later onResume does not bring back a dialog that was closed on
        // purpose.
        needShowLoadingDialog = false;
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public LayoutStack.CMap<String, Object> createParams() {
        // Carries the current order under "data", the same key initData reads, so startLayout(clz)
        // hands the order on to the next layout.
        return LayoutStack.createParams().putNew("data", mOrderInfo);
    }

    public <T extends View> T findView(int id) {
        // The caller's R id is translated through ResUtils.id before lookup.
        int realId = ResUtils.id(mContext, id);
        T view = (T) super.findViewById(realId);
        // Stores the caller's id on the view, keyed by the translated id. getId(view) reads it
        // back by view.getId(); e.g. findView(R.id.back) later makes getId return R.id.back.
        view.setTag(realId, id);
        return view;
    }

    @Override
    public void finish() {
        // Only raises the flag; removing the layout is left to LayoutStack.
        isFinish = true;
    }

    protected void finishActivity() {
        LayoutStack.exitAllLayout(mContext);
    }

    /**
     *  获取内容View
     * @return
     */
    protected View getContentView() {
        View view = null;
        try {
            // Any inflation failure is swallowed and yields null, so initBaseView adds no content.
            view = View.inflate(mContext, ResUtils.id(mContext, getContentViewId()), null);
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * 根据key取map中传递的参数
     * @param key
     * @param <T>
     * @return
     */
    public <T> T getDataParam(String key) {
        return getDataParam(key, null);
    }

    /**
     * 获取view的id
     * @param view
     * @return
     */
    public int getId(View view) {
        // Views not obtained through findView have no such tag and give 0.
        Object obj = view.getTag(view.getId());
        if (obj == null) {
            return 0;
        }
        try {
            return Integer.parseInt("" + obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public Dialog getShowProgress() {
        return loadingDialog;
    }

    @Override
    public String getString(int resId) {
        return mContext.getString(ResUtils.id(mContext, resId));
    }

    @Override
    public CharSequence getText(int resId) {
        return mContext.getText(ResUtils.id( mContext, resId));
    }

    /**
     * 获取ToolbarId
     * @return
     */
    protected int getToolbarId() {
        return R.layout.hg_sdk_layout_pay_toolbar;
    }

    /**
     * 初始化基础部分
     */
    protected final void initBaseView() {
        // Needs the frame inflated in init; these ids must exist in hg_sdk_layout_pay_layout.
        layoutRoot = (LinearLayout) findView(R.id.root);
        layoutToolbar = (FrameLayout) findView( R.id.toolbar);
        layoutContent = (FrameLayout) findView(R.id.contentview);

        // The toolbar is built before setTitle because initToolbar is what assigns texTitle; the
        // other way round, the title would be dropped.
        View toolbar = getToolbar();
        if (toolbar != null) {
            layoutToolbar.addView(toolbar, new LinearLayout.LayoutParams(-1, -2));
        }

        View content = getContentView();
        if (content != null) {
            layoutContent.addView(content, new LinearLayout.LayoutParams(-1, -1));
        }

        // mTitle comes from initData, so initData has to run before this method or no title is
        // shown.
        setTitle(mTitle);

        // Subclass views are set up only after the toolbar and content are attached, so their
        // findView calls can succeed.
        initView();

        initViewAfter();
    }

    /**
     * 初始化数据
     * @param params
     */
    public void initData( Map<String, Object> params) {
        this.params = params;
        // A missing "key_title" gives an empty title rather than null.
        mTitle = getDataParam("key_title", "");
        mOrderInfo = (OrderInfo) getDataParam("data");
    }

    /**
     * 需要布局
     * @return
     */
    protected abstract int getContentViewId();

    @Override
    public boolean isFinishing() {
        return isFinish;
    }

    /**
     * 通知支付结果（支付取消、失败）
     */
    protected void notifyPayResult(int code, String message) {
        // -1 stands for no original code.
        notifyPayResult(code, message, -1);
    }

    protected void notifyPayResultNotFinishActivity(int code, String message) {
        Global.getInstance().noticePayResult(code, message);
    }

    /**
     * 通知支付结果（支付取消、失败）
     */
    protected void notifyPayResult(int code, String message, int originalCode ) {

        // Fix-order accounts get no failure callback; only the current layout is popped, and the
        // rest of the stack stays.
        if (Global.getInstance().getLoginResult() != null && Global.getInstance().getLoginResult().isFixOrderAccount()) {
            Logger.d("fix order account pay cancel or failed, no callback");
            LayoutStack.onBack(mContext);
            return;
        }

        // For all other accounts, the result is reported and the whole layout stack is exited.
        Global.getInstance().noticePayResult(code, message, originalCode);
        finishActivity();
    }

    /**
     * 通知支付结果（支付结果）
     */
    protected void notifyPaySuccess(String channel, double amount, String currencyName, String operatorId, OrderResult orderResult, String
        extras) {
        OrderResult iOrderResult = orderResult;

        // Same split as notifyPayResult, except a fix-order success still fires the static
        // fixOrderPayResultCallback before popping.
        if (Global.getInstance().getLoginResult() != null && Global.getInstance().getLoginResult().isFixOrderAccount()) {
            Logger.d("fix order account pay success, no callback");
            if (fixOrderPayResultCallback != null) {
                fixOrderPayResultCallback.onSuccess();
            }
            LayoutStack.onBack(mContext);
            return;
        }

        Global.getInstance().noticePaySuccess(channel, amount, currencyName, operatorId, iOrderResult, extras);
        finishActivity();
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled, after asking LayoutStack to step back.
        LayoutStack.onBack(mContext);
        return true;
    }

    @Override
    public void onPause() {
        // Records whether the dialog was visible when the screen paused, so onResume can restore
        // it.
        needShowLoadingDialog = loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void onResume() {
        // Shows the dialog again only if it was visible at pause and closeProgress has not run
        // since.
        if (needShowLoadingDialog && loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.show();
        }
    }

    @Override
    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    protected void setTitle(int title) {
        setTitle(getText(title));
    }

    /**
     * 设置标题
     * @param title
     */
    protected void setTitle(CharSequence title) {
        // 如果布局有Title, 就显示当前Title
        if (texTitle != null) {
            texTitle.setText(title);
        }
    }

    @Override
    public Dialog showProgress(int message) {
        return showProgress(message, false);
    }

    /**
     * 显示Toast
     * @param message
     */
    @Override
    public void showToast(int message) {
        showToast(getText(message));
    }

    /**
     * 跳转Layout
     * @param clz layout类
     */
    protected void startLayout(Class<? extends BaseLayout> clz) {
        startLayout(clz, false);
    }

    /**
     * 跳转Layout
     * @param clz layout类
     * @param launchMode
     */
    protected void startLayout(Class<? extends BaseLayout> clz, boolean launchMode) {
        startLayout(clz, createParams(), launchMode);
    }

    /**
     * 跳转Layout
     * @param clz layout类
     * @param params 跳转传递的参数
     */
    protected void startLayout(Class<? extends BaseLayout> clz, Map<String, Object> params) {
        startLayout(clz, params, false);
    }

    /**
     * 跳转Layout
     * @param clz layout类
     * @param params 跳转传递的参数
     * @param launchMode
     */
    protected void startLayout(Class<? extends BaseLayout> clz, Map<String, Object> params, boolean launchMode) {
        LayoutStack.startLayout(mContext, clz, params, launchMode);
    }

    /**
     * 显示进度条
     */
    @Override
    public Dialog showProgress() {
        return showProgress(null);
    }

    /**
     * 显示带有文本的进度条
     * @param message
     */
    @Override
    public Dialog showProgress(CharSequence message) {
        return showProgress(message, false);
    }

    /**
     * 显示带有文本的进度条
     * @param message
     * @param canBack 是否可以取消
     */
    @Override
    public Dialog showProgress(int message, boolean canBack) {
        return showProgress(getText(message), canBack);
    }

    /**
     * 显示Toast
     * @param message
     */
    @Override
    public void showToast(CharSequence message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     * @param message
     */
    @Override
    public void showToast(int message, boolean fromTopView) {
        showToast(getText(message), Toast.LENGTH_SHORT, false);
    }

    @Override
    public void showToast(CharSequence message, boolean fromTopView) {
        showToast(message, Toast.LENGTH_SHORT, fromTopView);
    }

    /**
     * 显示Toast
     * @param message
     * @param duration
     */
    @Override
    public void showToast(CharSequence message, int duration) {
        // The duration argument is not forwarded; a short duration is passed on.
        showToast(message, Toast.LENGTH_SHORT, false);
    }

    /**
     * 显示Toast
     * @param message
     * @param duration
     * @param fromTopView
     */
    @Override
    public void showToast(CharSequence message, int duration, boolean fromTopView) {
        // Nothing is shown once the layout is finishing, and empty or null text is ignored.
        if (isFinish) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        CommonUtils.showCustomToast(mContext, message);
    }

    private Map<String, Object> params;
    private LoadingNewDialog loadingDialog;
    private boolean needShowLoadingDialog = false;

    /**
     * A null map, a missing key or a null value all return defaultValue. The unchecked cast means
     * a wrong stored type fails only where the caller assigns the result.
     */
    public <T> T getDataParam(String key, T defaultValue) {
        if (params == null) {
            return defaultValue;
        }
        Object value = params.get(key);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public View getContent() {
        return null;
    }


    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The single dialog is reused. Its listeners are cleared each time so a cancel listener set by
     * the three-argument overload does not carry over. Back cancels only when canBack is true, and
     * a touch outside never cancels. Exceptions are swallowed, so the result can be null if the
     * first construction threw.
     */
    @Override
    public Dialog showProgress(CharSequence message, boolean canBack) {
        try {
            // A single dialog is reused; a new one gets the message, a reused one has it set.
            if (loadingDialog == null) {
                loadingDialog = new LoadingNewDialog(mContext, message);
            } else {
                loadingDialog.setTitle(message);
            }
            loadingDialog.setOnCancelListener(null);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(canBack);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loadingDialog;
    }

    /**
     * Same as the two-argument form, but onCancelListener is attached and runs when back cancels a
     * cancelable dialog.
     */
    public Dialog showProgress(CharSequence message, boolean canBack, DialogInterface.OnCancelListener onCancelListener) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingNewDialog(mContext, message);
            } else {
                loadingDialog.setTitle(message);
            }
            loadingDialog.setOnCancelListener(onCancelListener);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(canBack);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loadingDialog;
    }

    @Override
    public void show() {

    }

    @Override
    public void showAfter() {

    }

    /**
     * Hook run after initView at the end of initBaseView; empty by default.
     */
    protected void initViewAfter() {

    }

    /**
     * 需要初始化控件
     */
    protected abstract void initView();
}

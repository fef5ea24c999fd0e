/*
 * An abstract dialog base that wraps every subclass layout in one shared shell: a rounded root, a
 * toolbar frame and a content frame. The constructor picks the full-screen or standard shell.
 * initData stores the params map and reads the flags and title from it, so it must run before
 * initBaseView. initBaseView then adds the toolbar, applies those flags and the title, adds the
 * content, and calls initView and initViewAfter. The class also keeps one reusable loading dialog
 * that pause and resume hide and restore, sends a tracking event at each lifecycle step, and
 * computes layout width and height once into static fields.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.ui.dialog.BaseViewDialog;
import com.ralsatec.global.ui.dialog.LoadingNewDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.roundview.RoundLinearLayout;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于统一的ui 布局
 */
public abstract class BaseDialog extends BaseViewDialog implements IView, IDialog, View.OnClickListener {
    /**
     * Both read from the params map by initData (default false) and applied to the toolbar icons
     * by initBaseView.
     */
    protected boolean isShowClose;
    protected boolean isShowBack;
    /**
     * Read from key_overlay with default true; when true, initBaseView makes the toolbar's
     * FrameLayout the content frame, so content and toolbar share it.
     */
    protected boolean isOverlay;//是否覆盖工具栏,页面内容在后面或前面
    //根布局
    protected RoundLinearLayout layoutRoot;
    //各种内容
    protected FrameLayout layoutContent;
    /**
     * Toolbar views stay null until getToolbar inflates the toolbar, which is why the title and
     * visibility setters check for null.
     */
    protected View imgTBack;
    protected TextView txtTTitle;
    protected View imgTClose;
    protected LinearLayout layoutToolBarLeft;
    protected LinearLayout layoutToolBarRight;
    //工具栏
    protected View layoutToolBar;
    //弹出框
    protected BaseDialog mDialog;
    /**
     * Host activity; every layout, string and color id goes through ResUtils.id with it.
     */
    protected Activity mContext;
    /**
     * Created on the first showProgress call and reused by later calls, which only change its
     * title and flags.
     */
    protected LoadingNewDialog loadingDialog;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the dialog must
     * be built on a thread that has one.
     */
    protected Handler mHandler = new Handler();
    //持续弹窗
    protected AtomicBoolean mIsForceShowing = new AtomicBoolean(false);
    /**
     * Set by finish or setFinish; the toast methods do nothing once it is true.
     */
    private boolean isFinish = false;
    /**
     * Bound to the main looper; used for the 300 ms delayed dialog toasts.
     */
    protected Handler baseHandler = new Handler(Looper.getMainLooper());
    /**
     * Title from key_title (default ""), applied in initBaseView once the toolbar exists.
     */
    private CharSequence mTitle;
    //暂停时 loading 是否正在显示，恢复时据此重新显示
    private boolean needShowLoadingDialog = false;
    /**
     * Null until initData; getDataParam then returns the caller's default for every key.
     */
    private Map<String, Object> params;
    /**
     * Cleared by the first fade-in, so the fade plays at most once per instance.
     */
    private boolean isShowAnimation = true;
    //埋点中使用的当前弹窗类名
    public String mDialogClsName;
    /**
     * Target size in dp, converted with dp2px.
     */
    private static final float DEFAULT_WIDTH = 360F;
    private static final float DEFAULT_HEIGHT = 260F;
    /**
     * Reference densityDpi; screens above it scale the screen-based size down, screens below it
     * are capped at a factor of 1.
     */
    private static final float DEFAULT_DENSITYDPI = 480.0f;
    /**
     * Static, so the first computed value is reused by every dialog in the process; zero means not
     * yet computed.
     */
    private static int WIDTH;//UI 宽的标准
    private static int HEIGHT;//UI 高的标准
    private static int TARGET_SIZE;//宽高的下限
    /**
     * Captured in the constructor before init runs, so dp2px works during layout setup.
     */
    private final DisplayMetrics displayMetrics;

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the login layout reports its natural height; 70
     * dp is added. Example: 600 px measured at density 3 gives 600 + 210 = 810, cached for all
     * dialogs.
     */
    private int getTargetSize() {
        if (TARGET_SIZE <= 0) {
            View view = View.inflate(mContext, ResUtils.id(mContext, R.layout.hg_sdk_dialog_login), null);
            view.measure(0, 0);
            TARGET_SIZE = view.getMeasuredHeight() + dp2px(70);
        }
        return TARGET_SIZE;
    }

    /**
     * isFullScreen is called here from the constructor, so an override must not depend on subclass
     * fields, which are not yet initialized.
     */
    private void init(Activity context) {
        mDialog = this;
        mContext = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);//点击外部不消失
        if (isFullScreen()) {
            // super.setContentView installs the shell directly; the overridden setContentView
            // would add into layoutContent, which is still null here.
            super.setContentView(ResUtils.id(mContext, R.layout.hg_sdk_dialog_fullscreen_toolbar));
        } else {
            super.setContentView(ResUtils.id(mContext, R.layout.hg_sdk_dialog_base_toolbar));
        }
    }

    /**
     * The toolbar layout must contain imgTBack and imgTClose, or the setOnClickListener calls
     * fail; back goes to onClickBack and close to onClickClose.
     */
    private void initToolbar(View root) {
        layoutToolBar = root.findViewById(ResUtils.id(mContext, R.id.layoutToolBar));
        imgTBack = root.findViewById(ResUtils.id(mContext, R.id.imgTBack));
        imgTBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        layoutToolBarLeft = root.findViewById(ResUtils.id(mContext, R.id.layoutToolBarLeft));

        txtTTitle = root.findViewById(ResUtils.id(mContext, R.id.txtTTitle));
        imgTClose = root.findViewById(ResUtils.id(mContext, R.id.imgTClose));
        imgTClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });
        layoutToolBarRight = root.findViewById(ResUtils.id(mContext, R.id.layoutToolBarRight));


    }

    /**
     * Uses the dialog theme resolved through ResUtils, then runs the same setup as the theme
     * constructor.
     */
    public BaseDialog(Activity context) {
        this(context, ResUtils.id(context, R.style.HgThemeAppDialog));
        this.mContext = context;
    }


    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        // The canonical class name is the label attached to every tracking event this dialog
        // sends.
        mDialogClsName = this.getClass().getCanonicalName();
        this.mContext = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        init(context);

    }


    /**
     * Same steps as showProgress(title, cancelable) except it installs cancelListener; exceptions
     * are printed, and the return is null if construction failed.
     */
    public Dialog showProgress(CharSequence title, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        try {
            TrackEvent.TD(mContext, "g_c_show_loading", mDialogClsName);
            // A new loading dialog gets the title; a reused one has it set.
            if (loadingDialog == null) {
                loadingDialog = new LoadingNewDialog(mContext, title);
            } else {
                loadingDialog.setTitle(title);
            }
            // Listeners are reset on each call so ones set by an earlier call do not stay on the
            // reused dialog.
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;

    }

    @Override
    public void closeProgress() {
        TrackEvent.TD(mContext, "g_c_dismiss_loading", mDialogClsName);
        needShowLoadingDialog = false;
        if (null != loadingDialog) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        // Inflates and goes through setContentView(View), so the layout is placed inside
        // layoutContent instead of replacing the shell.
        this.setContentView(View.inflate(mContext, ResUtils.id(mContext, layoutResID), null));
    }

    /**
     * 获得data
     *
     * @param key 键
     * @param <T> 类型
     * @return 内容
     */
    public <T> T getDataParam(String key) {

        return getDataParam(key, null);
    }

    /**
     * 获得data
     *
     * @param key 键
     * @param def 默认值
     * @param <T> 类型
     * @return 内容
     */
    public <T> T getDataParam(String key, T def) {
        // Returns def when params is null or the key is absent or mapped to null. The cast is
        // unchecked, so a wrong type fails at the caller's assignment. Example:
        // getDataParam("key_overlay", true) on an empty map gives true.
        if (params == null)
            return def;
        Object t = params.get(key);

        return (T) ((t == null) ? def : t);
    }

    /**
     * 处理粘贴板
     *
     * @param text 文本
     */
    protected void copy2Clipboard(String text) {
        // The text is put on the clipboard with a fixed label and a success toast follows; any
        // failure is only printed.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("hgsdkTxtEmail", text);
            // 将ClipData内容放到系统剪贴板里。
            clipboardManager.setPrimaryClip(mClipData);
            CommonUtils.showToast(mContext, mContext.getString(ResUtils.id(mContext, R.string.hg_str_copy_success)), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getString(int resId) {
        return mContext.getString(ResUtils.id(mContext, resId));
    }

    @Override
    public CharSequence getText(int resId) {
        return mContext.getText(ResUtils.id(mContext, resId));
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog and clears its restore flag.
        TrackEvent.TD(mContext, "g_c_dialog_destroy", mDialogClsName);
        closeProgress();
    }

    @Override
    public void onPause() {
        TrackEvent.TD(mContext, "g_c_dialog_pause", mDialogClsName);
        // Dismisses when shown, not force-showing and not full-screen, or always when
        // isForceDismiss is true. Example: a full-screen dialog stays up unless isForceDismiss
        // returns true.
        if ((isShowing() && !mIsForceShowing.get() && !isFullScreen()) || isForceDismiss()) {
            dismiss();
        }
        // Recorded after the dismiss so onResume knows whether to bring the loading dialog back.
        needShowLoadingDialog = loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void onResume() {
        TrackEvent.TD(mContext, "g_c_dialog_resume", mDialogClsName);

        // Shows the dialog whenever it is hidden and not force-showing, whether or not onPause
        // dismissed it.
        if (!isShowing() && !mIsForceShowing.get()) {
            show();
        }
        if (needShowLoadingDialog && loadingDialog != null) {
            //重新显示loading
            loadingDialog.dismiss();
            loadingDialog.show();
        }

    }

    @Override
    public void showAfter() {
        TrackEvent.TD(mContext, "g_c_dialog_show_after", mDialogClsName);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void setTitle(int id) {
        setTitle(getText(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before the toolbar exists the title is dropped; initBaseView applies mTitle again later.
        if (txtTTitle != null)
            txtTTitle.setText(title);
    }


    @Override
    public void showToast(int msgId) {
        showToast(getText(msgId));
    }

    @Override
    public void showToast(int msgId, boolean isLong) {
        // The isLong argument is not passed on here.
        showToast(getText(msgId), 0, false);
    }

    @Override
    public void showToast(CharSequence msg, boolean isLong) {
        showToast(msg, 0, isLong);
    }

    @Override
    public void showToast(CharSequence msg, int icon) {
        showToast(msg, 0, false);
    }

    @Override
    public void showToast(CharSequence msg) {
        showToast(msg, 0);
    }

    @Override
    public void showToast(CharSequence msg, int icon, boolean isLong) {
        // Every showToast overload ends here; icon and isLong are not used. Empty text or a
        // finished dialog shows nothing.
        if (isFinish) return;
        if (TextUtils.isEmpty(msg)) return;
        try {
            CommonUtils.showCustomToast(mContext, msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * The toast is posted on the main looper 300 ms later instead of being shown at once.
     */
    public void showDialogToast(final CharSequence msg) {
        if (isFinish) return;
        if (TextUtils.isEmpty(msg)) return;
        try {
            if (baseHandler != null) {
                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showCustomDialogToast(mContext, msg);
                    }
                }, 300);
            } else {
                CommonUtils.showCustomDialogToast(mContext, msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Same 300 ms delayed path as the one-argument version, passing resultListener through to the
     * toast.
     */
    public void showDialogToast(final CharSequence msg, final OnResultListener resultListener) {
        if (isFinish) return;
        if (TextUtils.isEmpty(msg)) return;
        try {
            if (baseHandler != null) {

                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showCustomDialogToast(mContext, msg, resultListener);
                    }
                }, 300);
            } else {
                CommonUtils.showCustomDialogToast(mContext, msg, resultListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /***
     * 判断当前的oritation
     * @return true 横向显示
     */
    protected boolean isLandscape() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Resolves the id through ResUtils and stores the caller's id as a tag keyed by the resolved
     * id. A view missing from the layout makes v null, and setTag then throws.
     */
    public <T extends View> T findView(int id) {
        int nid = ResUtils.id(mContext, id);
        View v = super.findViewById(nid);
        v.setTag(nid, id);
        return (T) v;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        int nid = ResUtils.id(mContext, id);
        View v = super.findViewById(nid);
        v.setTag(nid, id);
        return (T) v;
    }

    public Activity getActivity() {
        return mContext;
    }

    /**
     * 取回 findViewById 时记录在 tag 中的原始资源 id
     */
    public int getId(View view) {
        // The tag key is the view's own id, which is the resolved id findViewById stored under, so
        // this returns the caller's original id. It returns 0 for views not fetched that way or
        // when the tag does not parse.
        Object tag = view.getTag(view.getId());
        if (tag == null) {
            return 0;
        }
        try {
            return Integer.parseInt("" + tag);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public View getRootView() {
        return layoutRoot;
    }

    @Override
    public View getContent() {
        return layoutContent;
    }

    /**
     * The order matters: the toolbar must be inflated before the back/close visibility and title
     * are applied, and the content must be added before initView looks up subclass views.
     */
    protected final void initBaseView(Map<String, Object> data) {
        layoutContent = findViewById(R.id.layoutContent);
        layoutRoot = findViewById(R.id.layoutRoot);
        FrameLayout layoutToolBarParent = findViewById(R.id.layoutToolBarParent);
        View toolbar = getToolbar();
        if (toolbar != null)
            layoutToolBarParent.addView(toolbar, new LinearLayout.LayoutParams(-1, -2));
        View contentView = getContentView();
        if (isOverlay() || isFullScreen()) {
            // In overlay or full-screen mode the toolbar frame becomes the content frame and is
            // stretched to MATCH_PARENT both ways, so the content is stacked with the toolbar.
            layoutContent = layoutToolBarParent;
            layoutToolBarParent.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        }
        setDisplayCloseEnabled(isShowClose);
        setDisplayHomeAsUpEnabled(isShowBack);
        setTitle(mTitle);
        if (contentView != null)
            this.setContentView(contentView);
        initView(data);
        initViewAfter(data);

    }


    /**
     * 初始化序列方法
     *
     * @param data
     */
    protected void initViewAfter(Map<String, Object> data) {

    }

    public void initData(Map<String, Object> data) {
        // Defaults: no back or close icon, overlay on, empty title.
        params = data;
        isShowBack = getDataParam("key_show_back", false);
        isShowClose = getDataParam("key_show_close", false);
        isOverlay = getDataParam("key_overlay", true);
        mTitle = getDataParam("key_title", "");
    }

    protected boolean isOverlay() {
        return isOverlay;
    }

    @Override
    public void show() {
        // super.show runs first so the window and views exist before the animation and listener
        // setup.
        super.show();

        TrackEvent.TD(mContext, "g_c_dialog_show", mDialogClsName);

        if (!isFullScreen()) {
            // Entered when a subclass asks for animation, or when layoutRoot exists and no dialog
            // is on the DialogStack for this activity; the inner field check still limits the fade
            // to once.
            if (isShowAnimation() || layoutRoot != null && DialogStack.getDialogStackSize(mContext) == 0) {

                if (isShowAnimation) {
                    isShowAnimation = false;
                    layoutRoot.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
                }
            }
        } else {
            // Full-screen dialogs stretch the window to MATCH_PARENT in both directions on every
            // show.
            this.getWindow().setLayout(-1, -1);
        }
        trackRootViewClick();
    }

    /**
     * Called on every show and replaces the previous listener. It only fires for touches no child
     * view consumes, hence the blank-area event; returning false leaves them unhandled.
     */
    private void trackRootViewClick() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        View view = window.findViewById(android.R.id.content);
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//down事件
                    float touchX = event.getX();
                    float touchY = event.getY();
                    Log.i("click empty area", "x:" + touchX + "y:" + touchY);
                    TrackEvent.TD(mContext, "g_c_click_blank_base_dlg", mDialogClsName + " touchX:" + touchX + " touchY:" + touchY);

                    // 关闭系统软键盘
                    StringUtils.hideSoftInputMethod(mContext, getCurrentFocus());
                }
                return false;
            }
        });
    }

    /**
     * 需要动画的时候打开
     *
     * @return true 显示动画
     */
    protected boolean isShowAnimation() {
        return false;
    }


    /**
     * 暂停时是否强制关闭
     *
     * @return true 强制关闭
     */
    public boolean isForceDismiss() {
        return false;
    }

    /**
     * 全屏
     *
     * @return true 全屏
     */
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentView(View view) {
        // A view added without params fills the content frame.
        setContentView(view, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Outside overlay and full-screen mode the content frame holds a single view, replaced on
        // each call; in those modes the frame also holds the toolbar, so views accumulate.
        if (!isOverlay() && !isFullScreen()) {
            layoutContent.removeAllViews();
        }
        layoutContent.addView(view, params);
    }

    protected int getColor(int id) {
        return mContext.getResources().getColor(ResUtils.id(mContext, id));
    }

    @Override
    public void onClick(View v) {
        // Only records the click; subclasses that override it should call super to keep tracking.
        TrackEvent.TC(mContext, v, mDialogClsName);
    }

    @Override
    public boolean isFinishing() {
        return isFinish;
    }

    @Override
    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    @Override
    public Dialog showProgress() {
        return showProgress(null);
    }

    @Override
    public Dialog showProgress(CharSequence title) {
        return showProgress(title, false);
    }


    @Override
    public Dialog showProgress(int resId) {
        return showProgress(resId, false);
    }

    @Override
    public Dialog showProgress(int resId, boolean cancelable) {
        return showProgress(getText(resId), cancelable);
    }

    @Override
    public Dialog showProgress(CharSequence title, boolean cancelable) {
        // Every showProgress overload without a listener ends here; it clears any cancel listener
        // an earlier call installed.
        try {
            TrackEvent.TD(mContext, "g_c_show_loading", mDialogClsName);
            if (loadingDialog == null) {
                loadingDialog = new LoadingNewDialog(mContext, title);
            } else {
                loadingDialog.setTitle(title);
            }
            loadingDialog.setOnCancelListener(null);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    @Override
    public void finish() {
        TrackEvent.TD(mContext, "g_c_dialog_finish", mDialogClsName);
        // The flag is set before dismiss, so toasts requested during or after teardown are
        // skipped.
        isFinish = true;
        dismiss();
    }

    public void post(Runnable runnable) {
        // Runs on mHandler's looper; removeRunnable cancels callbacks that are still pending
        // there.
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    public void removeRunnable(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }


    /**
     * 返回键响应，如果需要拦截记得改写
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never dismisses the dialog unless a subclass
        // overrides this.
        TrackEvent.TD(mContext, "g_c_dialog_back", mDialogClsName);

    }

    protected abstract int getContentViewId();

    /**
     * 延时加载init
     *
     * @param data
     */
    protected abstract void initView(Map<String, Object> data);

    /**
     * INVISIBLE instead of GONE keeps the icon's space, so the title does not shift.
     */
    public void setDisplayHomeAsUpEnabled(boolean isShowBack) {
        if (null != imgTBack) {
            imgTBack.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean isBackUIVisible() {
        if (null != imgTBack) {
            return imgTBack.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * 点击回退键
     */
    protected void onClickBack() {
        // Back navigation is left to DialogStack for this activity.
        DialogStack.onBack(mContext);
    }

    /**
     * 点击关闭键
     */
    protected void onClickClose() {
        // Close acts like back unless a subclass overrides it.
        onClickBack();
    }

    public void setDisplayCloseEnabled(boolean isShowClose) {
        if (null != imgTClose) {
            imgTClose.setVisibility(isShowClose ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Any inflation failure, including a bad id from getContentViewId, yields null, and
     * initBaseView then adds no content.
     */
    protected View getContentView() {
        try {

            return View.inflate(mContext, ResUtils.id(mContext, getContentViewId()), null);

        } catch (Exception ex) {

            return null;
        }
    }


    /**
     * Inflating also fills the toolbar fields through initToolbar.
     */
    protected View getToolbar() {
        View view = View.inflate(mContext, ResUtils.id(mContext, getToolbarId()), null);
        initToolbar(view);
        return view;
    }

    protected int getToolbarId() {
        // Full-screen dialogs use a different toolbar layout.
        return isFullScreen() ? R.layout.hg_sdk_layout_toolbar_new : R.layout.hg_sdk_layout_toolbar;
    }

    public DialogStack.CMap<String, Object> getData() {
        // Fails with ClassCastException if initData received a map that is not a CMap.
        return (DialogStack.CMap<String, Object>) params;
    }

    public DialogStack.CMap<String, Object> createParams() {
        return DialogStack.createParams();
    }

    public Dialog getShowProgress() {
        return loadingDialog;
    }

    public int dp2px(float dp) {
        // Truncates toward zero. Example: 360 dp at density 3.0 gives 1080 px.
        return (int) (dp * displayMetrics.density);
    }

    /**
     * 90% of the shorter screen side times the density factor, capped at 360 dp, raised to 1.1×
     * the target size if smaller, and never above the shorter side. Example: 1080×2340 at 480 dpi
     * and density 3 gives min(972, 1080) = 972, which is kept when the target is 810.
     */
    public int getLayoutWidth() {
        if (WIDTH > 0) {
            return WIDTH;
        }
        float density = DEFAULT_DENSITYDPI / displayMetrics.densityDpi;
        if (density > 1.0f) density = 1.0f;
        int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        WIDTH = Math.min((int) (w * density * 0.9), dp2px(DEFAULT_WIDTH));
        int target = getTargetSize();
        if (WIDTH < target) {
            WIDTH = (int) (1.1f * target);
        }
        if (WIDTH > w) {
            WIDTH = w;
        }
        return WIDTH;
    }

    /**
     * Same as the width with 80% and 260 dp, except a too-small value becomes the target itself.
     * Example: 1080 px side at density 3 gives min(864, 780) = 780, raised to 810 when the target
     * is 810.
     */
    public int getLayoutHeight() {
        if (HEIGHT > 0) {
            return HEIGHT;
        }
        float density = DEFAULT_DENSITYDPI / displayMetrics.densityDpi;
        if (density > 1.0f) density = 1.0f;
        int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        HEIGHT = Math.min((int) (w * density * 0.8), dp2px(DEFAULT_HEIGHT));
        int target = getTargetSize();
        if (HEIGHT < target) {
            HEIGHT = target;
        }
        if (HEIGHT > w) {
            HEIGHT = w;
        }
        return HEIGHT;
    }
}

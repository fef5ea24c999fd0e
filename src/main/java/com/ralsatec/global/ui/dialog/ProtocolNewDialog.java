/*
 * Shows the agreements held by a ProtocolResult passed under "protocol_items", either as one text
 * with agree and disagree buttons or as a list of checkable items with a select-all box. initData
 * must run before initView, which builds one ProtocolView per item into protocolViews. The enable
 * checks, the agreement request and the follow-up toasts all read that shared list. Agreeing saves
 * a timestamp, notifies the listener, posts each item's checked state with the access token, and
 * closes the dialog. Disagreeing opens ProtocolConfirmDialog, and only a cancel there reports
 * failure and closes this dialog. Links inside item text open ProtocolsDialog with the tapped URL.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.ProtocolResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.status.ActionName;
import com.ralsatec.global.status.ActionRecord;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.ProtocolsUtils;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 动态加载的所有协议
 *
 */
public class ProtocolNewDialog extends BaseDialog {
    private static final String TAG = "hgsdk." + ProtocolNewDialog.class.getName();
    private FancyButton btnCancel, btnAgree;//后台控制同意和不同意按钮；单个协议的新版协议
    private LinearLayout layoutToolBarClose;
    private IStatusListener statusListener;
    private ProtocolResult protocolResult;

    private FancyButton btnAgreeAll;//多协议的所有 同意 按钮
    private FancyButton btnStartGame;//多协议开始游戏 按钮
    private LinearLayout ll_layout_one, ll_layout_most;//后台单协议展示, 多协议展示

    /**
     * Set when a child unchecking forces select-all off. The select-all listener then skips that
     * one callback instead of unchecking every child.
     */
    private boolean changeByChild = false;
    /**
     * Holds one entry per displayed item, in the order the result lists them. In single-item mode
     * the checkbox in the entry is never added to the layout.
     */
    private final List<ProtocolView> protocolViews = new ArrayList<>();

    public ProtocolNewDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_protocol_new;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        statusListener = (IStatusListener) params.get("k_callback");
        protocolResult = (ProtocolResult) params.get("protocol_items");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        ActionRecord.getInstance().addAction(ActionName.PAGE_PROTOCOL);
        ll_layout_one = findViewById(R.id.ll_layout_one);
        ll_layout_most = findViewById(R.id.ll_layout_most);
        layoutToolBarClose = findViewById(R.id.layoutToolBarClose);
        // The result is marked as shown before the null check, so even a null item list counts as
        // shown.
        protocolResult.setShown(true);
        List<ProtocolResult.ProtocolItem> protocolItems = protocolResult.getProtocolItems();
        // A null list is treated as nothing to agree to. Success is reported at once and the
        // dialog closes. An empty list is not caught here: size 0 falls through to the multi-item
        // branch.
        if (protocolItems == null) {
            Log.d(TAG, "protocolItems == null");
            if (statusListener != null) {
                statusListener.onSuccess();
            }
            finish();
            return;
        }
        int protocolCount = protocolItems.size();
        if (protocolCount == 1) {
            ll_layout_one.setVisibility(View.VISIBLE);
            ll_layout_most.setVisibility(View.GONE);
            TextView tv_protocol_name = findViewById(R.id.tv_protocol_content);
            ProtocolResult.ProtocolItem protocolItem = protocolItems.get(0);

            StringUtils.setProtocolLinkClick(mContext, tv_protocol_name, protocolItem.getText(), protocolItem.getAgrUrls(),
                    (widget, urlSpan) -> DialogStack.startDialog(mContext, ProtocolsDialog.class, createParams().putNew("protocol_url", urlSpan.getURL())));

            // This checkbox is never displayed. It starts checked so the shared helpers and the
            // request treat the single item as agreed.
            CheckBox checkBox = new CheckBox(mContext);
            checkBox.setChecked(true);
            protocolViews.add(new ProtocolView(checkBox, tv_protocol_name, protocolItem));
            btnAgree = (FancyButton) findView(R.id.btn_accept);
            btnCancel = (FancyButton) findView(R.id.btn_not_agree);
            btnCancel.setOnClickListener(this);
            btnAgree.setOnClickListener(this);
            // The close control is hidden in single mode, which leaves agree and disagree as the
            // only ways out.
            layoutToolBarClose.setVisibility(View.GONE);
        } else {
            ll_layout_one.setVisibility(View.GONE);
            ll_layout_most.setVisibility(View.VISIBLE);
            layoutToolBarClose.setVisibility(View.VISIBLE);

            CheckBox cb_protocol_all = (CheckBox) findView(R.id.cb_protocol_all);
            LinearLayout ll_protocol_container = (LinearLayout) findView(R.id.ll_protocol_container);
            ScrollView scrollView = (ScrollView) findView(R.id.scrollView);
            LinearLayout ll_protocol_all = (LinearLayout) findView(R.id.ll_protocol_all);
            // Tapping anywhere on the row calls performClick on the select-all box. That toggles
            // it and fires its checked-change listener, just as a direct tap would.
            ll_protocol_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cb_protocol_all.performClick();
                }
            });
            for (int i = 0; i < protocolCount; i++) {
                ProtocolResult.ProtocolItem protocolItem = protocolItems.get(i);

                // Each row is inflated without being attached (false). It is then added explicitly
                // so it lands in item order.
                View childView = LayoutInflater.from(mContext).inflate(ResUtils.id(mContext, R.layout.hg_sdk_dialog_protocol_item), ll_protocol_container, false);
                CheckBox cb_protocol = childView.findViewById(ResUtils.id(mContext, R.id.cb_protocol_new));
                TextView tv_protocol = childView.findViewById(ResUtils.id(mContext, R.id.tv_protocol_new));
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cb_protocol.performClick();
                    }
                });
                ll_protocol_container.addView(childView);
                StringUtils.setProtocolLinkClick(mContext, tv_protocol, protocolItem.getText(), protocolItem.getAgrUrls(),
                        (widget, urlSpan) -> DialogStack.startDialog(mContext, ProtocolsDialog.class, createParams().putNew("protocol_url", urlSpan.getURL())));

                protocolViews.add(new ProtocolView(cb_protocol, tv_protocol, protocolItem));
            }

            /*动态设置 scrollView 的高度*/
            ll_protocol_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ll_protocol_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = ll_protocol_container.getMeasuredHeight();
                    if (height > 0) {
                        int max = dp2px(150);
                        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                        layoutParams.height = height > max ? max : height;
                        scrollView.requestLayout();
                    }
                }
            });

            // Select-all follows the children: if every box is checked, it is checked too;
            // otherwise it is unchecked if needed, with changeByChild raised first. Start game is
            // enabled only when every required item is checked, whatever the optional ones are.
            CompoundButton.OnCheckedChangeListener childOnCheckedChangeListener = (buttonView, isChecked) -> {
                if (isAllCheckBoxChecked()) {
                    // When the last child is checked, this re-enters the select-all listener with
                    // changeByChild false. That listener re-checks all children, which are already
                    // checked, while their listeners are detached.
                    cb_protocol_all.setChecked(true);
                } else {
                    if (cb_protocol_all.isChecked()) {
                        changeByChild = true;//如果子View发生变化，修改
                        cb_protocol_all.setChecked(false);
                    }
                }
                CommonUtils.setFancyButtonModelTwoEnable(mContext, btnStartGame, isRequiredCheckBoxChecked());
            };

            setChildCheckBoxChangedListener(childOnCheckedChangeListener);
            //cb_protocol_all点击
            cb_protocol_all.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (changeByChild) {//如果是子View发生变化的监听事件，跳过
                    this.changeByChild = false;
                    return;
                }
                CommonUtils.setFancyButtonModelTwoEnable(mContext, btnStartGame, isChecked);
                setChildCheckBoxChangedListener(null);//避免 将子View setChecked 后，直接走子View的点击监听方法
                setChildChecked(isChecked);
                setChildCheckBoxChangedListener(childOnCheckedChangeListener);
            });
            btnAgreeAll = (FancyButton) findView(R.id.btn_accept_all);
            btnStartGame = (FancyButton) findView(R.id.btn_start_game);
            btnAgreeAll.setTextSingleLine(false);
            btnStartGame.setTextSingleLine(false);
            // Start game begins disabled. Only the two checked-change listeners above can enable
            // it.
            CommonUtils.setFancyButtonModelTwoEnable(mContext, btnStartGame, false);
            btnAgreeAll.setOnClickListener(this);
            btnStartGame.setOnClickListener(this);
            layoutToolBarClose.setOnClickListener(this);
        }
    }

    /**
     * 子协议checkbox是否全选
     *
     * @return true 全选
     */
    private boolean isAllCheckBoxChecked() {
        // Returns true for an empty list, since no entry fails the check.
        for (ProtocolView protocolView : protocolViews) {
            if (!protocolView.checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 子协议必须协议勾选的checkbox是否全选
     *
     * @return true 全选
     */
    private boolean isRequiredCheckBoxChecked() {
        // Optional items are ignored, so the result is true when no item is marked required.
        for (ProtocolView protocolView : protocolViews) {
            if (protocolView.protocolItem.isRequire()
                    && !protocolView.checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param listener checkBox选中状态监听器
     */
    private void setChildCheckBoxChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        for (ProtocolView protocolView : protocolViews) {
            // Passing null detaches the listener from every child.
            protocolView.checkBox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * 设置所有子协议 checked 的状态
     *
     * @param isChecked true checked
     */
    private void setChildChecked(boolean isChecked) {
        for (ProtocolView protocolView : protocolViews) {
            // Each setChecked fires whatever listener is attached to that child at the time, which
            // is why callers detach first when needed.
            protocolView.checkBox.setChecked(isChecked);
        }
    }


    /**
     * Ties an item's checkbox and text to its data. The item's getType value is the key used in
     * the request map and in the toast selection.
     */
    public static class ProtocolView {
        public CheckBox checkBox;
        public TextView textView;
        public ProtocolResult.ProtocolItem protocolItem;

        public ProtocolView(CheckBox checkBox, TextView textView, ProtocolResult.ProtocolItem protocolItem) {
            this.checkBox = checkBox;
            this.textView = textView;
            this.protocolItem = protocolItem;
        }
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // The card is 472 dp wide. Its height is fixed at 167 dp for exactly one item; otherwise
        // it wraps its content, so the capped scroll view and the buttons decide it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dp2px(472), (protocolResult.getProtocolItems() != null
                && protocolResult.getProtocolItems().size() == 1) ? dp2px(167) : LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Agree-all checks every child first so the request sends 1 for all items. Start game
        // sends the boxes as they stand, so unchecked optional items go as 0.
        if (v == btnAgreeAll) {
            setChildChecked(true);
            agree();
        } else if (v == btnStartGame) {
            agree();
        } else if (v == btnAgree) {
            // In single mode this re-checks the hidden box, which is already checked.
            setChildChecked(true);
            agree();
        } else if (v == btnCancel) {
            disagree();
        } else if (v == layoutToolBarClose) {
            disagree();
        }
    }

    /**
     * 同意
     */
    private void agree() {
        ActionRecord.getInstance().removeAction(ActionName.PAGE_PROTOCOL);
        // The timestamp uses a pattern with literal date characters in the default locale and is
        // saved as a plain string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        ProtocolsUtils.saveProtocolsTime(mContext, format.format(date) + "");
        // The listener is told of success before the request is sent, and finish() runs without
        // waiting. A later request failure does not change the reported outcome.
        if (statusListener != null) {
            statusListener.onSuccess();
        }
        updateAgreement();
        finish();
    }

    /**
     * 不同意
     */
    private void disagree() {
        // The flag stays set while the confirmation is open and is cleared in both callbacks.
        mIsForceShowing.set(true);
        DialogStack.startDialog(mContext, ProtocolConfirmDialog.class, DialogStack.createParams().putNew("key_overlay", true)
                .putNew("k_callback", new IStatusListener() {
                    @Override
                    public void onFailed(String error) {
                        mIsForceShowing.set(false);
                        if (statusListener != null) {
                            statusListener.onFailed(error);
                        }
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        mIsForceShowing.set(false);
                    }
                }));
    }

    /**
     * 协议打勾状态
     */
    private HashMap<String, Object> getAgreementParams() {
        HashMap<String, Object> result = new HashMap<>();
        for (ProtocolView protocolView : protocolViews) {
            // Maps each item type to 1 or 0. If two items share a type, the later one overwrites
            // the earlier.
            result.put(protocolView.protocolItem.getType(), protocolView.checkBox.isChecked() ? 1 : 0);
        }
        return result;
    }

    /**
     * 协议打勾状态
     */
    private HashMap<String, Boolean> getAgreementState() {
        HashMap<String, Boolean> result = new HashMap<>();
        for (ProtocolView protocolView : protocolViews) {
            // Uses the same keys as getAgreementParams, but with Boolean values instead of 1 or 0.
            result.put(protocolView.protocolItem.getType(), protocolView.checkBox.isChecked());
        }
        return result;
    }

    /**
     * 更新同意的状态
     */
    private void updateAgreement() {
        HashMap<String, Object> params = getAgreementParams();
        //更新同意协议
        params.put("accessToken", protocolResult.getAccessToken());
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.CONFIRM_AGREEMENT.url(), params, new ResponseHandler<Result>() {
            @Override
            public Result getResponseResultObject() {
                return new Result();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A failure only shows the server message. The listener has already been told of
                // success.
                CommonUtils.showCustomToast(mContext, message);
            }

            @Override
            public void onSuccess(Result result, boolean empty) {
                // The toasts touch the UI, so this work is posted to the main thread. Nothing is
                // shown unless the app language, upper-cased, starts with "KO".
                CommonUtils.runOnMainThread(mContext, () -> {
                    try {
                        String language = Utils.getLanguage(mContext);
                        if (TextUtils.isEmpty(language)) {
                            return;
                        }
                        if (!language.toUpperCase().startsWith("KO")) {
                            return;
                        }
                        String gameName = Utils.getAppName(mContext);
                        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        for (ProtocolView protocolView : protocolViews) {
                            String text = null;
                            // Only the "pushAgr" and "pushDvAgr" types produce a toast. The string
                            // resource is chosen by checkbox state and formatted with the app name
                            // and a yyyy-MM-dd date.
                            if ("pushAgr".equals(protocolView.protocolItem.getType())) {
                                if (protocolView.checkBox.isChecked()) {
                                    text = ResUtil.getString(mContext, "hg_str_protocol_email_agree", gameName, date);
                                } else {
                                    text = ResUtil.getString(mContext, "hg_str_protocol_email_refuse", gameName, date);
                                }
                            } else if ("pushDvAgr".equals(protocolView.protocolItem.getType())) {
                                if (protocolView.checkBox.isChecked()) {
                                    text = ResUtil.getString(mContext, "hg_str_protocol_push_agree", gameName, date);
                                } else {
                                    text = ResUtil.getString(mContext, "hg_str_protocol_push_refuse", gameName, date);
                                }
                            }
                            if (!TextUtils.isEmpty(text)) {
                                CommonUtils.showCustomToast(mContext, text);
                            }
                        }
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                    }
                });

            }
        });
    }


    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = -1;
        params.height = -1;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}

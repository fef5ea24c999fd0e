/*
 * Shows up to three agreement items from a PushProtocolResult as checkbox rows and sends the
 * user's choices to the server. Each row's text carries link spans that open ProtocolsDialog for
 * the linked page. initData must run before initView, because initView reads the result and the
 * listener that initData pulls from the params. Pressing the accept button saves a timestamp,
 * tells the listener success, and posts each item type mapped to 1 or 0 together with the access
 * token. On a server success, the checked states are copied back into the global login result by
 * index, and the dialog goes back. Unchecking the "pushDvAgr" item in a Korean locale opens
 * ProtocolSettingTipDialog, and its cancel re-checks the box.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.PushProtocolResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.ProtocolsUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolSettingDialog extends BaseDialog {
    private static final String TAG = "hgsdk." + ProtocolSettingDialog.class.getName();

    private LinearLayout imgBack;
    private FancyButton btnAgree;

    private IStatusListener statusListener;
    private PushProtocolResult pushProtocolResult;
    /**
     * Holds one entry per rendered row, in item order, so that index i matches protocol item i
     * when states are copied back after a server success.
     */
    private final List<ProtocolView> protocolViews = new ArrayList<>();

    public ProtocolSettingDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_protocol_setting;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // A missing "k_callback" leaves the listener null, and every use checks for that.
        // "protocol_items" must be present, because initView dereferences it without a check.
        statusListener = (IStatusListener) params.get("k_callback");
        pushProtocolResult = (PushProtocolResult) params.get("protocol_items");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        imgBack = findView(R.id.img_back);
        imgBack.setOnClickListener(this);
        btnAgree = findView(R.id.btn_accept);
        btnAgree.setOnClickListener(this);

        LinearLayout llProtocolContainer = findView(R.id.ll_protocol_container);
        List<PushProtocolResult.ProtocolItem> protocolItems = pushProtocolResult.getProtocolItems();
        // A null item list is treated as having nothing to agree to: the dialog reports success
        // and closes without building rows. A non-null empty list builds no rows, and the dialog
        // stays open.
        if (protocolItems == null) {
            Log.d(TAG, "protocolItems == null");
            if (statusListener != null) {
                statusListener.onSuccess();
            }
            finish();
            return;
        }

        // Caps the rows at three. For example, five items render and post only the first three.
        int count = Math.min(protocolItems.size(), 3);
        for (int index = 0; index < count; index++) {
            PushProtocolResult.ProtocolItem protocolItem = protocolItems.get(index);
            // The row is inflated with the container as parent but not attached. This lets the
            // container's layout params apply, and addView below attaches it.
            View protocolView = LayoutInflater.from(mContext).inflate(ResUtils.id(mContext,
                    R.layout.hg_sdk_dialog_protocol_item), llProtocolContainer, false);
            CheckBox cbProtocol = protocolView.findViewById(ResUtils.id(mContext, R.id.cb_protocol_new));
            TextView tvProtocol = protocolView.findViewById(ResUtils.id(mContext, R.id.tv_protocol_new));

            llProtocolContainer.addView(protocolView);
            // A click on a link span opens ProtocolsDialog with that span's URL under
            // "protocol_url".
            StringUtils.setProtocolLinkClick(mContext, tvProtocol, protocolItem.getText(), protocolItem.getAgrUrls()
                    , (view, urlSpan) -> DialogStack.startDialog(mContext, ProtocolsDialog.class,
                            createParams().putNew("protocol_url", urlSpan.getURL())));
            // The initial checked state comes from the item's enable flag. This runs before the
            // listener is set, so it does not trigger the tip.
            cbProtocol.setChecked(protocolItem.isEnable());
            cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only unchecking reacts. Checking a box, including the re-check done by the
                    // tip's cancel, passes through with no action, so the re-check cannot loop.
                    if (!isChecked) {
                        String language = Utils.getLanguage(mContext);
                        // Only in Korean, an unchecked display tip will be displayed
                        if (!TextUtils.isEmpty(language) && language.toUpperCase().startsWith("KO")
                                && "pushDvAgr".equals(protocolItem.getType())) {
                            // Confirming in the tip calls the empty onSuccess, so the box stays
                            // unchecked. Cancelling calls onFailed, which checks the box again.
                            DialogStack.startDialog(mContext, ProtocolSettingTipDialog.class, DialogStack.createParams()
                                    .putNew("key_overlay", Boolean.TRUE)
                                    .putNew("k_callback", new IStatusListener() {

                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onFailed(String msg) {
                                            cbProtocol.setChecked(true);
                                        }
                                    }));
                        }
                    }
                }

            });
            protocolViews.add(new ProtocolView(cbProtocol, tvProtocol, protocolItem));
        }
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Pins the visible card to a fixed 389 by 195 dp, centered inside the full-screen window
        // set up in setContentView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp2px(389), dp2px(195));
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    /**
     * The listener is told success before the request is sent. The callback does not depend on
     * whether the server accepts the choices.
     */
    private void agree() {
        if (statusListener != null) {
            statusListener.onSuccess();
        }
        updateAgreement();
    }


    /**
     * Builds a map from each row's item type to 1 if checked and 0 if not. For example, type A
     * checked and type B unchecked give {A=1, B=0}. If two rows share a type, the later row wins.
     */
    private HashMap<String, Object> getAgreementParams() {
        HashMap<String, Object> params = new HashMap<>();
        for (ProtocolView protocolView : protocolViews) {
            int isEnable = 0;
            if (protocolView.checkBox.isChecked()) {
                isEnable = 1;
            }
            params.put(protocolView.protocolItem.getType(), isEnable);
        }
        return params;
    }

    private void updateAgreement() {
        HashMap<String, Object> params = getAgreementParams();
        // The token goes into the same flat map as the item flags.
        params.put("accessToken", pushProtocolResult.getAccessToken());
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.CONFIRM_AGREEMENT.url(), params, new ResponseHandler<Result>() {
            @Override
            public Result getResponseResultObject() {
                return new Result();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // On failure, the error text is shown as a toast and the dialog stays open, so the
                // user can press accept again.
                CommonUtils.showCustomToast(mContext, errorMsg);
            }

            @Override
            public void onSuccess(Result result, boolean isCircle) {
                // The callback is moved to the main thread because it pops the dialog stack.
                CommonUtils.runOnMainThread(mContext, () -> {
                    try {
                        LoginResult loginResult = Global.getInstance().getLoginResult();
                        if(loginResult != null){
                            // The global login result's items are updated by position from the
                            // rendered rows. Any exception in this copy, such as an index beyond
                            // the rows shown, is logged, and the dialog still goes back.
                            List<PushProtocolResult.ProtocolItem> itemList = loginResult.getPushProtocolResult().getProtocolItems();
                            for(int i=0; i< itemList.size(); i++){
                                itemList.get(i).setEnable(protocolViews.get(i).checkBox.isChecked());
                            }
                        }

                        DialogStack.onBack(mContext);
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                        DialogStack.onBack(mContext);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnAgree) {
            // Formats the current time with CJK year, month and day unit characters and a 24-hour
            // clock, then stores it before agree runs.
            DateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            ProtocolsUtils.saveProtocolsTime(mContext, format.format(date) + "");
            agree();
        } else if (v == imgBack) {
            onClickBack();
        }
    }

    @Override
    public void setContentView(View view) {
        // The window fills the screen. The visible card is sized separately in initViewAfter.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }


    /**
     * Ties a rendered row's checkbox and text to the item it was built from. getAgreementParams
     * and the copy-back read these fields.
     */
    public static class ProtocolView {
        public CheckBox checkBox;
        public TextView textView;
        public PushProtocolResult.ProtocolItem protocolItem;

        public ProtocolView(CheckBox checkBox, TextView textView, PushProtocolResult.ProtocolItem protocolItem) {
            this.checkBox = checkBox;
            this.textView = textView;
            this.protocolItem = protocolItem;
        }
    }
}

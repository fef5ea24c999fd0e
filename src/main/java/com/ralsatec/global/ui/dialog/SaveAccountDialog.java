/*
 * Shows a prompt that lets a guest player link the guest account to a permanent one, or skip it
 * and carry on. The confirm button reads the stored suid and the current access token and posts
 * them to the tourist-bind endpoint. On success the guest login is swapped for the returned
 * LoginResult and every dialog is closed. The cancel path, the back key and the close icon all go
 * through onClose, which either opens the forced email-bind dialog or closes all dialogs. Which of
 * the two happens depends on the next-dialog name passed in through initData.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

/*通过游客账号绑定，以此获取对应的登录信息*/
public class SaveAccountDialog extends BaseDialog {

    private FancyButton btnCancel;
    private FancyButton btnConfirm;
    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtUserAgreement;
    private LinearLayout imgClose;
    /**
     * Name of the dialog that onClose should open, read from the params in initData; only the
     * email-bind name changes the close behaviour.
     */
    private String nextDialogOnBindSuccess;
    private TextView centerContent;

    /**
     * Request keys used by bindThirdAccount for the token and suid fields of the bind call.
     */
    public static final String K_TOKEN = "accessToken";
    public static final String K_SUID = "suid";
    public static final String ERROR_MSG = "error_msg";

    public SaveAccountDialog(Activity context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        // The window itself is stretched to fill the screen and centered; the visible card is
        // sized separately in initViewAfter.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // An empty string is passed as the default, so a missing param makes onClose take the
        // exit-all branch.
        nextDialogOnBindSuccess = getDataParam(Constants.DIALOG_PARAM_NEXT_DIALOG, "");
    }

    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    protected void initView(Map<String, Object> params) {

        txtTitle = findView(R.id.txt_title);
        txtTitle.setText(getString(R.string.hg_str_save_account));

        txtContent = findView(R.id.txt_content_gravity_left_default);
        // The layout is shared, so the left-aligned content view is hidden and the centered one is
        // shown instead.
        txtContent.setVisibility(View.GONE);
        centerContent = findView(R.id.txt_content_gravity_center);
        centerContent.setVisibility(View.VISIBLE);
        centerContent.setText(getString(R.string.hg_str_save_content));

        imgClose = findView(R.id.img_close);
        imgClose.setVisibility(View.INVISIBLE);
        imgClose.setOnClickListener(this);

        btnCancel = findView(R.id.btn_cancel);
        btnCancel.setText(getString(R.string.hg_str_new_game));
        btnCancel.setOnClickListener(this);

        btnConfirm = findView(R.id.btn_confirm);
        btnConfirm.setText(getString(R.string.hg_str_relation));
        btnConfirm.setOnClickListener(this);

        txtUserAgreement = findView(R.id.txt_user_agreement);
        StringUtils.setLinkClick(mContext, txtUserAgreement);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Gives the root layout a fixed size of 421 by 211 dp, converted to pixels and centered
        // inside the full-screen window.
        int layoutWidth = dp2px(421);
        int layoutHeight = dp2px(211);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (layoutWidth, layoutHeight);
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The cancel button is labelled as starting a new game, so it leaves without binding
        // through onClose.
        if (v == btnCancel) {
            onClose();
        } else if (v == btnConfirm || v == imgClose) {
            if (v == btnConfirm) {
                // The progress indicator stays up until either callback of bindThirdAccount closes
                // it.
                showProgress();
                String suid = ConfigUtil.getSuid(mContext, Global.getInstance().getGameId());
                bindThirdAccount(suid, Global.getInstance().getLoginResult().getAccessToken());
            } else if (v == imgClose) {
                onClose();
            }
        }
    }

    private void onClose() {
        // If the caller asked for email binding next, the guest is sent to EmailBindDialog as an
        // overlay with the force-bind flag set; otherwise the whole dialog stack is dismissed.
        if (Constants.DIALOG_NAME_BIND_EMAIL.equals(nextDialogOnBindSuccess)) {
            DialogStack.startDialog(getActivity(), EmailBindDialog.class,
                    DialogStack.createParams().putNew("key_overlay", Boolean.TRUE)
                            .putNew(Constants.FORCE_BIND, Boolean.TRUE));
        } else {
            DialogStack.exitAllDialog(mContext);
        }
    }

    @Override
    public void onBackPressed() {
        // onClose runs before the base back handling, so the back key follows the same route as
        // cancel.
        onClose();
        super.onBackPressed();
    }

    /*绑定接口*/
    private void bindThirdAccount(String suid, String accessToken) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(K_SUID, suid);
        params.put(K_TOKEN, accessToken);

        // Posts the suid and token asynchronously; only one of the two callbacks below ends the
        // request.
        ConnectionUtils.doAsyncPostRequest(
                getActivity(),
                URLConstants.URL.TOURIST_BIND.url(),
                params,
                new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {

                    @Override
                    public void onFailure(int statusCode, String message) {
                        closeProgress();
                        // The dialog stays open on failure so the user can try again; only the
                        // server message is shown.
                        showDialogToast(message);
                    }

                    @Override
                    public void onSuccess(LoginResult result, boolean more) {
                        closeProgress();
                        // The steps run in order: stored guest config for this game is cleared,
                        // the guest marker is hidden, the new login result replaces the old one,
                        // and the guest cache is removed under the new suid before the user cache
                        // is refreshed.
                        ConfigUtil.clear(mContext, Global.getInstance().getGameId());
                        CommonUtils.setHideTourist();
                        Global.getInstance().updateLoginResult(result, "");
                        CommonUtils.removeTouristCacheAfterBind(getActivity(), result.getSuid());
                        Global.getInstance().updateLoginUserCache();
                        showDialogToast(getString(R.string.hg_sdk_email_bind_success), new OnResultListener() {
                            @Override
                            public void onResult(Intent intent) {
                                // All dialogs close only once the toast reports its result, so the
                                // success message is seen first.
                                DialogStack.exitAllDialog(mContext);
                            }
                        });
                    }
                });
    }
}

/*
 * Shows the signed-in account's UID and a list of login channels with their bind state, and lets
 * the user bind, unbind, set or change a password, or bind or change a mail address from that
 * list. initView builds the rows from Global switches in initRelatedBeans, and showAfter then asks
 * the server for the bind status. checkBindStatus fills each row through quickSet and refreshes
 * the adapter. A row click goes to toBind or toUnBind, which first set actionType; for third-party
 * channels they call ThirdController.loginThird with this dialog as listener. The OnLoginListener
 * callbacks then read actionType to post a bind or unbind request, and a successful unbind queries
 * the status again. mRelatedBeans, actionType, isThirdLogin and canChangeMail are shared across
 * these steps.
 */
package com.ralsatec.global.ui.dialog;

import static com.ralsatec.global.third.ThirdChannel.EMAIL_LOGIN;
import static com.ralsatec.global.third.ThirdChannel.FB;
import static com.ralsatec.global.third.ThirdChannel.GAMEWITH;
import static com.ralsatec.global.third.ThirdChannel.GOOGLE;
import static com.ralsatec.global.third.ThirdChannel.HMS_LOGIN;
import static com.ralsatec.global.third.ThirdChannel.LINE;
import static com.ralsatec.global.third.ThirdChannel.OPPO_LOGIN;
import static com.ralsatec.global.third.ThirdChannel.PLAY_GAME;
import static com.ralsatec.global.third.ThirdChannel.SUID_PSD_LOGIN;
import static com.ralsatec.global.third.ThirdChannel.TWITTER;
import static com.ralsatec.global.third.ThirdChannel.VKID;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatec.global.BuildConfig;
import com.ralsatec.global.CustomWebActivity;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.BindStatus;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.recycler.BaseAdapter;
import com.ralsatec.global.recycler.BaseViewHolder;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.email.EmailSendVerifyCodeDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.related.RelatedBean;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定账号展示界面
 */
public class AlreadyRelatedDialog extends BaseDialog implements OnLoginListener {

    /**
     * Log tag used by the click throttle message and by the mail-binding branches of toBind.
     */
    private static final String TAG = "AlreadyRelatedDialog";

    /**
     * actionType value that makes onLoginSucceed post a bind request, and makes cancel or failure
     * mark the row as failed and save a bind result.
     */
    private static final int ACTION_BIND_ACCOUNT = 0;

    /**
     * actionType value that makes onLoginSucceed post an unbind request; with it, cancel and
     * failure only close the progress and skip the failed-row marking.
     */
    private static final int ACTION_UNBIND_ACCOUNT = 1;

    /**
     * Used instead of a ThirdChannel value as the loginType of the mail-binding row:
     * checkBindStatus finds that row with getBeanByType(EMAIL_FORCE_BIND), and toBind and toUnBind
     * give it their own branch.
     */
    private static final int EMAIL_FORCE_BIND = -100;

    private ImageView imgClose;
    private ImageView imgUidCopy;
    private TextView txtUid;
    private TextView txtSwitchAccount;
    private TextView txtDeleteAccount;
    private TextView txtProtocolSetting;
    /**
     * Filled in initData from the "type" parameter, -1 when absent; the value 1 makes the
     * switch-account button close this dialog and open HgActivity's login-history view instead of
     * stacking LoginHistoryDialog.
     */
    private int type;

    /**
     * Set by toBind or toUnBind just before a login flow starts, so the asynchronous login
     * callbacks know which request to send; defaults to bind.
     */
    private int actionType = ACTION_BIND_ACCOUNT;

    /**
     * Rows shown by the adapter. The order in which initRelatedBeans adds them is the display
     * order, and later code changes the beans in place and then notifies the adapter.
     */
    private List<RelatedBean> mRelatedBeans = new ArrayList<>();

    /**
     * The adapter is built over this same list instance, so clear() and add() on mRelatedBeans
     * show up after a notify call; replacing the field with a new list would leave the adapter on
     * the old one.
     */
    BaseAdapter<RelatedBean> mAdapter = new BaseAdapter<RelatedBean>(mContext, mRelatedBeans) {
        @Override
        public int getItemLayoutId(int viewType) {
            return ResUtil.getLayoutId(mContext, "hg_sdk_dialog_already_relate_item");
        }

        @Override
        public void bindData(BaseViewHolder holder, int position, RelatedBean bean) {

            // Fills one row from its bean; the current-login marker is visible only when quickSet
            // has flagged this row as the latest login type.
            holder.getImageView(ResUtil.getId(mContext, "iv")).setImageResource(bean.getIcon());
            holder.getTextView(ResUtil.getId(mContext, "tv_name")).setText(bean.getName());
            holder.getImageView(ResUtil.getId(mContext, "iv_current")).setVisibility(bean.isShowCurrent() ? View.VISIBLE : View.GONE);
            TextView tvToRelation = holder.getTextView(ResUtil.getId(mContext, "tv_to_relation"));
            // Bind state 1 shows the row's own tip, such as current login, unbind, change bound or
            // modify password, in the bound colour; -1, set by tryBindThirdFailedAfter, shows the
            // BIND_FAILED code and tip; any other value, including 0, shows the go-to-bind text.
            // Putting default between the cases does not change which case matches.
            switch (bean.getBindState()) {
                case 1:
                    tvToRelation.setText(bean.getTips());
                    tvToRelation.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "hg_sdk_has_bind_text_color_v2")));
                    break;
                default:
                    tvToRelation.setText(AlreadyRelatedDialog.this.getString(R.string.hg_sdk_go_to_bind));
                    tvToRelation.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "hg_sdk_not_bind_text_color_v2")));
                    break;
                case -1:
                    tvToRelation.setText(ErrorCode.BIND_FAILED.getCodeAndTip(mContext));
                    tvToRelation.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "hg_sdk_bind_failed_text_color")));
                    break;
            }
            tvToRelation.setOnClickListener(v -> {
                // Rows react only once isClick is true; quickSet never sets it on the row of the
                // current login type, so that row cannot be unbound from here.
                if (bean.isClick()) {
                    //suid修改密码, 邮箱绑定或修改绑定
                    if (bean.getLoginType() == SUID_PSD_LOGIN.getValueInt() || bean.getLoginType() == EMAIL_FORCE_BIND) {
                        toBind(bean.getLoginType());
                        return;
                    }
                    // For the other channels: a bound row goes to toUnBind only when Global allows
                    // unbinding and otherwise does nothing; an unbound row or a failed row (-1)
                    // goes to toBind, so a failed bind can be retried.
                    if (bean.getBindState() == 1) {
                        if (Global.getInstance().isEnableUnbind()) {
                            toUnBind(bean.getLoginType());
                        }
                    } else {
                        toBind(bean.getLoginType());
                    }
                }
            });
        }
    };

    public AlreadyRelatedDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_already_relate;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // Reads the launch mode that onClick uses for the switch-account button; -1 when the
        // caller passed no "type".
        type = getDataParam("type", -1);
    }

    @Override
    protected void initView(Map<String, Object> params) {
        imgClose = (ImageView) findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        imgUidCopy = (ImageView) findView(R.id.img_uid_copy);
        imgUidCopy.setOnClickListener(this);
        txtUid = (TextView) findView(R.id.txt_uid);
        txtSwitchAccount = (TextView) findView(R.id.txt_switch_account);
        txtSwitchAccount.setBackground(CommonUtils.createRoundDrawable(mContext, "#666666", "#00000000", 30));
        txtSwitchAccount.setOnClickListener(this);
        LinearLayout layoutBind = (LinearLayout) findView(R.id.layout_bind);
        layoutBind.setBackground(CommonUtils.createRoundDrawable(mContext, "#00000000", "#F4F6F8", 15));
        txtDeleteAccount = (TextView) findView(R.id.txt_delete_account);
        // setFlags replaces the paint's whole flag set with only the underline flag; the protocol
        // link below does the same.
        txtDeleteAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtDeleteAccount.setOnClickListener(this);
        txtProtocolSetting = (TextView) findView(R.id.txt_protocol_setting);
        txtProtocolSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtProtocolSetting.setOnClickListener(this);
        com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
        // Without a login result the protocol link keeps the visibility set by the layout; with
        // one, it shows only when the push-protocol result has a protocol.
        if (null != loginResult) {
            txtProtocolSetting.setVisibility(loginResult.getPushProtocolResult().hasProtocol() ? View.VISIBLE : View.GONE);
        }
        // Rows are built before the adapter is attached; their bind state stays at the bean
        // defaults until checkBindStatus, started from showAfter, fills it in.
        initRelatedBeans();
        RecyclerView rvRelatedList = (RecyclerView) findView(R.id.rv_related_list);
        rvRelatedList.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvRelatedList.setLayoutManager(layoutManager);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Keeps the base width and makes the root 1.077 times the base height, centered; for
        // example, a base height of 650 px gives (int) 700.05 = 700 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), (int) (getLayoutHeight() * 1.077));
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // The bind status is requested only with a login result; without one the UID label stays
        // unset and every row keeps its initial state.
        if (null != Global.getInstance().getLoginResult()) {
            checkBindStatus(Global.getInstance().getLoginResult().getAccessToken());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("onActivityResult..requestCode:" + requestCode);
        // Only a RESULT_OK from the account-cancellation web page started in onClick closes every
        // stacked dialog; other results leave the dialog as it is.
        if (requestCode == ConstantUtils.ACCOUNT_CANCELLATION_CODE && resultCode == Activity.RESULT_OK) {
            DialogStack.exitAllDialog(mContext);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the dialog's back handling before the base class processes the back press.
        onClickBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks that FreqUtil flags for the shared AccountCenter slot are dropped before any
        // branch runs, so every button here, including close, is throttled together.
        if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.AccountCenter)) {
            Log.d(TAG, "invalid account center onclick time");
            return;
        }
        if (v == imgClose) {
            onClickClose();
        } else if (v == txtSwitchAccount) {
            // In mode 1 this dialog closes and the login history opens as an activity view; in
            // every other mode LoginHistoryDialog is pushed on top of the dialog stack.
            if (type == 1) {
                onClickClose();
                HgActivity.start(mContext, HgActivity.V_TYPE_LOGIN_HISTORY);
            } else {
                DialogStack.startDialog(mContext, LoginHistoryDialog.class,
                        DialogStack.createParams().putNew("key_overlay", Boolean.TRUE), true);
            }
        } else if (v == txtDeleteAccount) {
            // Records an analytics event, then opens the web page for a result, which
            // onActivityResult matches by ACCOUNT_CANCELLATION_CODE.
            DataAnalyzeUtils.buriedPoint(mContext, "g_click_close_account", "0", "", "");
            Intent intent = new Intent(mContext, CustomWebActivity.class);
            mContext.startActivityForResult(intent, ConstantUtils.ACCOUNT_CANCELLATION_CODE);
        } else if (v == imgUidCopy) {
            // Copies the label text as shown, so the copied string includes the "UID : " prefix
            // that checkBindStatus writes.
            copy2Clipboard(txtUid.getText().toString());
        } else if (v == txtProtocolSetting) {
            com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
            // The protocol dialog needs the push-protocol items from the login result, so nothing
            // opens when there is no login result.
            if (null == loginResult) return;
            DialogStack.startDialog(mContext, ProtocolSettingDialog.class,
                    DialogStack.createParams().putNew("key_overlay", Boolean.FALSE).putNew("key_show_back", Boolean.TRUE)
                            .putNew("protocol_items", loginResult.getPushProtocolResult()).putNew("k_callback", null));
        }
    }

    /**
     * 检查绑定状态
     */
    private void checkBindStatus(String accessToken) {
        // The progress indicator opened here is closed in both the failure and the success
        // callback.
        showProgress();
        HashMap<String, Object> param = new HashMap<>();
        param.put("accessToken", accessToken);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.QUERY_BIND.url(), param, new ResponseHandler<BindStatus>() {
            @Override
            public void onFailure(int code, String result) {
                AlreadyRelatedDialog.this.closeProgress();
            }

            @Override
            public BindStatus getResponseResultObject() {
                return new BindStatus();
            }

            @Override
            public void onSuccess(BindStatus result, boolean fromCache) {
                AlreadyRelatedDialog.this.closeProgress();
                // Reads the login result from Global again for the UID and the password status;
                // showAfter only starts this request when that result exists.
                String uid = Global.getInstance().getLoginResult().getSuid();
                txtUid.setText("UID : " + uid);

                // The delete-account link is only ever made visible here, and only when Global
                // holds a non-empty logout URL; it is never hidden again.
                if (!TextUtils.isEmpty(Global.getInstance().getLogoutUrl())) {
                    txtDeleteAccount.setVisibility(View.VISIBLE);
                }
                // Kept for toBind: mail binding opens only when this value equals "1", and any
                // other value is shown to the user as the toast text.
                canChangeMail = result.getMailChangeBind();
                // Each call treats a flag of 1 as bound and passes both the account nickname and
                // the channel label; channels without a row are skipped inside quickSet, but a
                // bound one still marks tourist login as hidden.
                quickSet(GOOGLE.getValueInt(), result.getGoogleBind() == 1, result.getGoogleNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_google));
                quickSet(PLAY_GAME.getValueInt(), result.getPlayGameBind() == 1, result.getPlayGameNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_play_game));
                quickSet(VKID.getValueInt(), result.getVkBind() == 1, result.getVkNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_vkid));
                quickSet(FB.getValueInt(), result.getFbBind() == 1, result.getFbNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_facebook));
                quickSet(TWITTER.getValueInt(), result.getTwitterBind() == 1, result.getTwitterNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_twitter));

                quickSet(LINE.getValueInt(), result.getLineBind() == 1, result.getLineNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_line));
                quickSet(HMS_LOGIN.getValueInt(), result.getHmsBind() == 1, result.getHmsNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_hms));
                quickSet(OPPO_LOGIN.getValueInt(), result.getOppoBind() == 1, result.getOppoNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_oppo));
                quickSet(GAMEWITH.getValueInt(), result.getGameWithBind() == 1, result.getGameWithNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_gamewith));

                //email login
                quickSet(EMAIL_LOGIN.getValueInt(), result.getEmailLoginBind() == 1, result.getEmailLoginNickName(), AlreadyRelatedDialog.this.getString(R.string.hg_str_email));

                // The mail-binding row is not handled by quickSet because its state comes from
                // getMailBind. It is always made clickable; when bound it shows the mail nickname
                // with the change-bound tip, and otherwise it goes back to the generic mail label
                // with state 0.
                RelatedBean emailBean = getBeanByType(EMAIL_FORCE_BIND);
                if (null != emailBean) {
                    emailBean.setClick(true);
                    //是否绑定邮箱，绑定了显示为修改绑定
                    if (result.getMailBind() == 1) {
                        emailBean.setName(result.getMailNickName());
                        emailBean.setBindState(1);
                        emailBean.setTips(AlreadyRelatedDialog.this.getString(R.string.ht_str_change_bound));
                    } else {
                        emailBean.setName(AlreadyRelatedDialog.this.getString(R.string.hg_str_mail));
                        emailBean.setBindState(0);
                    }
                }
                // The password row depends on the login result's pwdStatus: with 1 it shows the
                // UID with the modify-password tip in the bound state, and otherwise the
                // set-password label in state 0, which the adapter shows as the go-to-bind text.
                RelatedBean suidBean = getBeanByType(SUID_PSD_LOGIN.getValueInt());
                if (null != suidBean) {
                    suidBean.setClick(true);
                    //是否设置密码 设置密码显示为修改密码
                    if (Global.getInstance().getLoginResult().getPwdStatus() == 1) {
                        suidBean.setName(uid);
                        suidBean.setTips(AlreadyRelatedDialog.this.getString(R.string.hg_str_suid_modify_psd));
                        suidBean.setBindState(1);
                    } else {
                        suidBean.setName(AlreadyRelatedDialog.this.getString(R.string.hg_str_relation_suid_login));
                        suidBean.setTips(AlreadyRelatedDialog.this.getString(R.string.hg_sdk_account_center_set_pwd));
                        suidBean.setBindState(0);
                    }
                }

                // A single full refresh after all rows are changed, so partial updates are never
                // drawn.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Linear search over every ThirdChannel constant that returns the first one with a matching
     * int value, or null, in which case toBind and toUnBind start no login.
     */
    private ThirdChannel getThirdChannelByType(int type) {
        ThirdChannel[] values = ThirdChannel.values();
        for (ThirdChannel t : values) {
            if (t.getValueInt() == type) {
                return t;
            }
        }
        return null;
    }

    private void initRelatedBeans() {
        // Clearing first keeps rows from being duplicated if the list is built again.
        mRelatedBeans.clear();
        // Each row starts from the channel's icon, its tag or a string resource as the name, and
        // its int value as loginType, which getBeanByType later matches on.
        RelatedBean phoneBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_email_login"), EMAIL_LOGIN.getTag(), EMAIL_LOGIN.getValueInt());
        RelatedBean forceEmailBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_mail"), ResUtil.getString(mContext, "hg_str_mail"), EMAIL_FORCE_BIND);
        RelatedBean googlePlayBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_google"), GOOGLE.getTag(), GOOGLE.getValueInt());
        RelatedBean googlePlayGamesBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_play_game"), PLAY_GAME.getTag(), PLAY_GAME.getValueInt());
        RelatedBean vkidBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_vkid"), VKID.getTag(), VKID.getValueInt());
        RelatedBean facebookBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_facebook"), FB.getTag(), FB.getValueInt());
        RelatedBean twitterBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_twitter"), TWITTER.getTag(), TWITTER.getValueInt());
        RelatedBean suidBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_suid"), ResUtil.getString(mContext, "hg_str_relation_suid_login"), SUID_PSD_LOGIN.getValueInt());

        RelatedBean lineBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_line"), LINE.getTag(), LINE.getValueInt());
        RelatedBean hmsBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_login_hms"), HMS_LOGIN.getTag(), HMS_LOGIN.getValueInt());
        RelatedBean oppoBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_login_oppo"), OPPO_LOGIN.getTag(), OPPO_LOGIN.getValueInt());
        RelatedBean gamewithBean = new RelatedBean(ResUtil.getDrawableId(mContext, "hg_sdk_icon_gamewith"), GAMEWITH.getTag(), GAMEWITH.getValueInt());

        //配置Email
        if(BuildConfig.DEBUG || (Global.getInstance().isShowEmailLogin() && EMAIL_LOGIN.isSupport())){
            mRelatedBeans.add(phoneBean);
        }
        if (BuildConfig.DEBUG || Global.getInstance().isShowMailBindCenter()) {
            mRelatedBeans.add(forceEmailBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowGp() && GOOGLE.isSupport())) {
            mRelatedBeans.add(googlePlayBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowPlayGame() && PLAY_GAME.isSupport())) {
            mRelatedBeans.add(googlePlayGamesBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowVKID() && VKID.isSupport())) {
            mRelatedBeans.add(vkidBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowFb() && FB.isSupport())) {
            mRelatedBeans.add(facebookBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowTwitter() && TWITTER.isSupport())) {
            mRelatedBeans.add(twitterBean);
        }

        if (BuildConfig.DEBUG || Global.getInstance().isShowUname()) {
            mRelatedBeans.add(suidBean);
        }

        if (BuildConfig.DEBUG || (Global.getInstance().isShowLine() && LINE.isSupport())) {
            mRelatedBeans.add(lineBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowHmsLogin() && HMS_LOGIN.isSupport())) {
            mRelatedBeans.add(hmsBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowOPPOLogin() && OPPO_LOGIN.isSupport())) {
            mRelatedBeans.add(oppoBean);
        }
        if (BuildConfig.DEBUG || (Global.getInstance().isShowGameWith() && GAMEWITH.isSupport())) {
            mRelatedBeans.add(gamewithBean);
        }
    }

    /**
     * Applies one channel's status to its row: a bound row gets the nickname and state 1, an
     * unbound row gets the channel label, state 0 and a click handler.
     */
    private void quickSet(int type, boolean isBind, String bindName, String name) {
        RelatedBean bean = getBeanByType(type);
        // The current login type comes from the latest entry in the login history, not from
        // Global's login result.
        SdkUser currentUser = getCurrentUser();

        if (isBind) {
            // Runs for every bound channel even when its row is not in the list.
            CommonUtils.setHideTourist(); //更新游客不可用
            if (bean != null) {
                bean.setName(bindName);
                bean.setBindState(1);
                // A bound row of the current login type gets the marker and the current-login tip
                // but stays unclickable; any other bound row is clickable with the unbind tip only
                // when Global allows unbinding, and otherwise shows the has-bound tip.
                if (currentUser.loginType == type) {
                    bean.setShowCurrent(true);
                    bean.setTips(getString(R.string.hg_sdk_current_login));
                } else {
                    if (Global.getInstance().isEnableUnbind()) {
                        bean.setTips(getString(R.string.hg_str_unbind));
                        bean.setClick(true);
                    } else {
                        bean.setTips(getString(R.string.hg_sdk_has_binded));
                    }
                }
            }
        } else {
            if (bean != null) {
                bean.setName(name);
                bean.setClick(true);
                // Setting state 0 also clears a -1 failure mark left by an earlier bind attempt
                // when the status is queried again.
                bean.setBindState(0);
            }
        }
    }

    private SdkUser getCurrentUser() {
        return LoginUtils.getHistoryLatestLoginSdkUser(mContext);
    }

    /**
     * Returns the first row whose loginType matches, or null when that channel has no row in the
     * current list.
     */
    private RelatedBean getBeanByType(int type) {
        for (RelatedBean b : mRelatedBeans) {
            if (b.getLoginType() == type) {
                return b;
            }
        }
        return null;
    }

    /**
     * True while a login flow started here has sent the user to another screen; onResume uses it
     * to schedule hiding the progress indicator.
     */
    private boolean isThirdLogin = false;

    /**
     * One shared Runnable instance, so the removeCallbacks calls in the login callbacks cancel
     * exactly the delayed hide that onResume posted.
     */
    private Runnable hideProgress = this::closeProgress;

    /**
     * Filled from getMailChangeBind on each successful status query, and read only by the
     * mail-binding branch of toBind.
     */
    private String canChangeMail = "";

    private void toBind(int type) {
        actionType = ACTION_BIND_ACCOUNT;
        if (type == EMAIL_FORCE_BIND) {
            // A session whose login result has loginType 0 is refused mail binding with the
            // tourist error toast before canChangeMail is checked.
            if (Global.getInstance().getLoginResult().loginType == 0) {
                Log.i(TAG, "tourists can not bind mail.");
                CommonUtils.showToast(mContext, ErrorCode.TOURISTS_BIND_FAILED.getCodeAndTip(mContext), Toast.LENGTH_SHORT);
            } else {
                // Only the value "1" opens EmailBindDialog; otherwise the value from the
                // bind-status response is logged and shown as the toast.
                if (!canChangeMail.equals("1")) {
                    Log.i(TAG, "reason:" + canChangeMail);
                    CommonUtils.showToast(mContext, canChangeMail, Toast.LENGTH_SHORT);
                } else {
                    Log.i(TAG, "start to bind mail.");
                    DialogStack.startDialog(mContext, EmailBindDialog.class,
                            DialogStack.createParams().putNew("key_overlay", Boolean.TRUE).putNew(Constants.FORCE_BIND, Boolean.FALSE));
                }
            }
        } else if (type == EMAIL_LOGIN.getValueInt()) {
            // Binding an email login uses EmailSendVerifyCodeDialog with this dialog as
            // bind_listener and func_type 2 instead of ThirdController; isThirdLogin and the
            // progress indicator are set as for third-party channels.
            isThirdLogin = true;
            showProgress();
            DialogStack.startDialog(mContext, EmailSendVerifyCodeDialog.class,
                    DialogStack.createParams().putNew("key_overlay", Boolean.TRUE).putNew("bind_listener", this).putNew("func_type", Integer.valueOf(2)), false);
        } else if (type == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
            // The password row opens AccountBindDialog, the same screen toUnBind opens for it.
            DialogStack.startDialog(mContext, AccountBindDialog.class,
                    createParams().putNew("key_overlay", Boolean.TRUE));
        } else {
            // Other channels run the third-party login with this dialog as listener; when it
            // completes, onLoginSucceed reads actionType and posts the bind request.
            isThirdLogin = true;
            showProgress();
            ThirdChannel t = getThirdChannelByType(type);
            if (null != t) {
                ThirdController.loginThird(getActivity(), t, this);
            }
        }
    }

    private void toUnBind(int type) {
        actionType = ACTION_UNBIND_ACCOUNT;
        // The mail-binding row has no unbind action, so only actionType changes; the adapter also
        // sends that row to toBind rather than here.
        if (type == EMAIL_FORCE_BIND) {
            //没办法解绑强绑邮箱
        } else if (type == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
            DialogStack.startDialog(mContext, AccountBindDialog.class,
                    createParams().putNew("key_overlay", Boolean.TRUE));
        } else if (type == EMAIL_LOGIN.getValueInt()) {
            // Unbinding an email login uses the same verify-code dialog with unbind_listener and
            // func_type 3.
            isThirdLogin = true;
            showProgress();
            DialogStack.startDialog(mContext, EmailSendVerifyCodeDialog.class,
                    DialogStack.createParams().putNew("key_overlay", Boolean.TRUE).putNew("unbind_listener", this).putNew("func_type", Integer.valueOf(3)), false);
        } else {
            isThirdLogin = true;
            showProgress();
            ThirdChannel t = getThirdChannelByType(type);
            if (null != t) {
                ThirdController.loginThird(getActivity(), t, this);
            }
        }
    }

    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult loginResult) {
        // Cancels the delayed hide so the progress indicator stays up while the bind or unbind
        // request runs; that request's handlers close it.
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        // Sends the SDK session token from Global together with the channel token and open id from
        // the third-party login result.
        if (actionType == ACTION_BIND_ACCOUNT) {
            tryBindThird(channel, Global.getInstance().getLoginResult().getAccessToken(), loginResult);
        } else if (actionType == ACTION_UNBIND_ACCOUNT) {
            tryUnBindThird(channel, Global.getInstance().getLoginResult().getAccessToken(), loginResult);
        }
    }


    @Override
    public void onLoginCancel(ThirdChannel channel) {
        // After a cancelled bind the row is marked failed and the result is saved with code -1 and
        // no message; a cancelled unbind only closes the progress indicator.
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        if (actionType == ACTION_BIND_ACCOUNT) {
            showToast(getString(R.string.hg_str_login_cancle));
            tryBindThirdFailedAfter(channel);

            Global.getInstance().saveBindResult(-1, null, channel.getValueInt());
        }
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String error) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        // The error text is shown for both actions; only a bind also marks the row failed and
        // saves code -2 with that error.
        showToast(error);
        if (actionType == ACTION_BIND_ACCOUNT) {
            tryBindThirdFailedAfter(channel);
            Global.getInstance().saveBindResult(-2, error, channel.getValueInt());
        }
    }

    /**
     * 绑定失败之后的显示
     */
    private void tryBindThirdFailedAfter(ThirdChannel channel) {
        // Marks the channel's row as failed, then redraws only the positions holding that channel
        // instead of the whole list.
        RelatedBean relatedBean = getBeanByType(channel.getValueInt());
        relatedBean.setBindState(-1);

        for (int i = 0; i < mRelatedBeans.size(); i++) {
            RelatedBean bean = mRelatedBeans.get(i);
            if (bean.getLoginType() == channel.getValueInt()) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Copies the login extras into JSON, logging and skipping any entry that JSONObject.put
     * rejects, and posts them with the channel type, both tokens and the open id; only the bind
     * request adds bindApiVersion "v2".
     */
    private void tryBindThird(ThirdChannel channel, String baseToken, LoginResult loginResult) {
        JSONObject extra = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                extra.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("userType", channel.getValueInt());
        param.put("accessToken", baseToken);
        param.put("cToken", loginResult.getAccessToken());
        param.put("cUid", loginResult.getOpenId());
        param.put("extra", extra.toString());
        param.put("bindApiVersion", "v2");
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.THIRD_BIND.url(), param, new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {

            @Override
            public void onFailure(int code, String result) {
                // A rejected bind marks the row failed, opens RelationFailedDialog with the server
                // message and saves the result with code -2.
                AlreadyRelatedDialog.this.closeProgress();
                tryBindThirdFailedAfter(channel);
                DialogStack.startDialog(mContext, RelationFailedDialog.class,
                        AlreadyRelatedDialog.this.createParams().putNew("key_overlay", Boolean.TRUE).putNew("error_msg", result));
                Global.getInstance().saveBindResult(-2, result, channel.getValueInt());
            }

            @Override
            public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                return new com.ralsatec.global.domain.LoginResult();
            }

            @Override
            public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean fromCache) {
                // emailSpecial gets the new and the third-party results before the new result is
                // stored in Global.
                CommonUtils.emailSpecial(mContext, channel, result, loginResult);

                result.setThirdLoginRet(loginResult);
                // The bound session replaces Global's login result along with the extra JSON. The
                // game config cache is then cleared, the relation tip dialog is shown, tourist
                // data for the returned suid is removed and the result is saved with code 0. The
                // row list is not queried again here.
                Global.getInstance().updateLoginResult(result, extra.toString());
                AlreadyRelatedDialog.this.closeProgress();
                ConfigUtil.clear(mContext, Global.getInstance().getGameId());
                DialogStack.startDialog(mContext, RelationTipDialog.class,
                        AlreadyRelatedDialog.this.createParams().putNew("key_overlay", Boolean.TRUE), true);
                CommonUtils.setHideTourist(); //更新游客不可用
                CommonUtils.removeTouristCacheAfterBind(mContext, result.getSuid());
                Global.getInstance().saveBindResult(0, result.getMsg(), channel.getValueInt());
            }
        });
    }

    /**
     * Builds the same parameters as tryBindThird, without bindApiVersion, and posts them to the
     * unbind endpoint.
     */
    private void tryUnBindThird(ThirdChannel channel, String baseToken, LoginResult loginResult) {
        JSONObject extra = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                extra.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("userType", channel.getValueInt());
        param.put("accessToken", baseToken);
        param.put("cToken", loginResult.getAccessToken());
        param.put("cUid", loginResult.getOpenId());
        param.put("extra", extra.toString());
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.THIRD_UNBIND.url(), param, new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {

            @Override
            public void onFailure(int code, String result) {
                AlreadyRelatedDialog.this.closeProgress();
                // A rejected unbind shows the server message and leaves the rows unchanged.
                AlreadyRelatedDialog.this.showToast(result);
            }

            @Override
            public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                return new com.ralsatec.global.domain.LoginResult();
            }

            @Override
            public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean fromCache) {
                AlreadyRelatedDialog.this.closeProgress();
                AlreadyRelatedDialog.this.showToast(AlreadyRelatedDialog.this.getString(R.string.hg_str_unbind_success));
                // A successful unbind queries the bind status again, which shows the progress
                // indicator again and redraws every row from the server.
                checkBindStatus(Global.getInstance().getLoginResult().getAccessToken());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user returns from a login flow, the progress indicator is hidden 1000 ms later
        // unless a login callback cancels that first, for example when the user backs out of a
        // third-party screen without any callback.
        if (isThirdLogin) {
            isThirdLogin = false;
            mHandler.postDelayed(hideProgress, 1000);
        }
    }
}

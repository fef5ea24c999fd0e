/*
 * Shows the device's saved login accounts as a list and logs the player in again with whichever
 * one is tapped. It runs in one of two modes: plain choose-account, or switch-account, which shows
 * the current account in its own row above the list and leaves it out of the list. The history
 * list is read from the cache into sdkUsers, sorted, and handed to a LoginHistoryAdapter. A tap
 * then goes to doLogin, which picks a cache, email, tourist or third-party login path from the
 * account's loginType. A manage toggle shows delete icons, and a confirmed delete removes the
 * account from both the stored cache and the in-memory list before the list is rebuilt.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.manager.LoginCacheManager;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.manager.LoginUIManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.adapter.LoginHistoryAdapter;
import com.ralsatec.global.ui.adapter.LoginNameAdapter;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.utils.CacheUtils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.ScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the OnLoginListener for third-party SDK logins, so the onLogin* callbacks
 * below end the progress indicator that doLogin starts.
 */
public class LoginHistoryNewDialog extends BaseFullscreenDialog implements OnLoginListener {

    private static final String TAG = "hgsdk.LoginHistoryNewDialog";

    private TextView txt_title;
    private TextView txt_manage;

    private LinearLayout history_add_account;
    private LinearLayout history_current_login;
    private View history_line_one;
    private View history_line_two;
    private ScrollListView listView;

    private ImageView imgCurrent;
    private TextView txt_current_name;
    private TextView txt_current_id;

    private LoginHistoryAdapter adapter;
    /**
     * Holds the cached history users. It is replaced wholesale by getLatestLoginUser and sorted in
     * place by handleData, and its SdkUser objects are the same ones the adapter's copy holds.
     */
    private ArrayList<SdkUser> sdkUsers = new ArrayList<>();
    private boolean openLoginNewDialogAction = false;
    /**
     * Set just before a login that finishes through a callback, and cleared when that callback
     * arrives. While it is set, initAccountData schedules hideProgress.
     */
    private boolean isThirdLogin = false;
    /**
     * True while manage mode shows delete icons; flipped by manageAccount.
     */
    private boolean showDeleteAccountIcon = false;


    /**
     * 切换账号弹框
     */
    private boolean isSwitchDialog;
    private boolean isOpenLoginNewDialog;
    /**
     * 静默退出 不调用回调
     */
    private boolean doNotCallBack;


    /**
     * Records an analytics event for the login window as soon as the dialog is built, before any
     * view exists.
     */
    public LoginHistoryNewDialog(Activity context) {
        super(context);
        DataAnalyzeUtils.showLoginWindow(mContext);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_login_history_new;
    }

    @Override
    public void initData(Map<String, Object> dataParam) {
        super.initData(dataParam);
        // Both flags default to false when the caller does not pass the keys, so the dialog opens
        // in choose-account mode.
        isSwitchDialog = getDataParam("key_switch_dialog", false);
        doNotCallBack = getDataParam("key_do_not_callback", false);
    }

    @Override
    protected void initView(Map<String, Object> dataParam) {
        super.initView(dataParam);
        txt_title = findViewById(R.id.txt_title);
        txt_manage = findViewById(R.id.txt_manage);
        txt_manage.setOnClickListener(this);

        // Hides the close control that the base dialog would otherwise offer.
        setDisplayCloseEnabled(false);

        history_add_account = findViewById(R.id.history_add_account);
        history_current_login = findViewById(R.id.history_current_login);
        history_line_one = findViewById(R.id.history_line_one);
        history_line_two = findViewById(R.id.history_line_two);
        listView = findViewById(R.id.history_list_view);
        imgCurrent = (findViewById(R.id.img_login_current));
        txt_current_name = (findViewById(R.id.txt_current_name));
        txt_current_id = (findViewById(R.id.txt_current_id));
        View history_add_account_margin = findViewById(R.id.history_add_account_margin);

        history_add_account.setOnClickListener(this);
        // Switch mode shows the current-account row and the second divider; choose mode hides both
        // and shows the first divider.
        if (isSwitchDialog) {
            txt_title.setText(getString(R.string.hg_str_change_account));
            history_line_one.setVisibility(View.GONE);
            history_line_two.setVisibility(View.VISIBLE);
            history_current_login.setVisibility(View.VISIBLE);
            history_add_account_margin.setVisibility(View.VISIBLE);
        } else {
            txt_title.setText(getString(R.string.hg_sdk_login_history_choose_account));
            history_line_one.setVisibility(View.VISIBLE);
            history_line_two.setVisibility(View.GONE);
            history_current_login.setVisibility(View.GONE);
            history_add_account_margin.setVisibility(View.GONE);
        }
        // Must run after the views are bound, because it fills txt_current_name, imgCurrent and
        // listView.
        initAccountData();
    }

    private void initAccountData() {
        Logger.d(TAG, "getAccountData");
        // Clears the list held before reloading, since getLatestLoginUser then swaps in a freshly
        // read list.
        sdkUsers.clear();
        // The list is only built when one cached user is flagged as latest login; otherwise the
        // adapter is left unset.
        SdkUser sdkUser = getLatestLoginUser();
        if (sdkUser != null) {
            setCurSdkUser(sdkUser);
            handleData(sdkUsers);
        }
        // Lets the third-party controller resume its state on every reload of the account data.
        ThirdController.onResume(mContext);
        // If a login was in flight when the data reloaded, the progress is closed one second later
        // unless a login callback cancels that first.
        if (isThirdLogin) {
            isThirdLogin = false;
            mHandler.postDelayed(hideProgress, 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Adding an account is throttled by FreqUtil, so repeated taps inside its window are
        // dropped. The global flag tells the login page it was opened from this selection page.
        if (v == history_add_account) {
            // 添加其他账号
            if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.HistoryOther)) {
                Logger.d("HistoryOther...is..in...invalid..time");
                return;
            }
            ConstantUtils.isAddAccountInSelectPage = true;
            CommonUtils.startLoginPage(mContext, true, false);
        } else if (v == txt_manage) {
            manageAccount();
        }
    }

    /**
     * 管理账号刷新界面效果
     */
    private void manageAccount() {
        // Toggles manage mode. Ending it resets the button label and restores full opacity on the
        // current-account row; starting it shows the finish label and dims that row to 0.5.
        if (showDeleteAccountIcon) {
            showDeleteAccountIcon = false;
            txt_manage.setText(getString(R.string.hg_sdk_login_history_manage_account));
            sdkUsersShowDelete(false);
            if (history_current_login.getVisibility() == View.VISIBLE) {
                history_current_login.setAlpha(1f);
            }
        } else {
            showDeleteAccountIcon = true;
            /*当前登录账号设置透明度0.5*/
            txt_manage.setText(getString(R.string.hg_sdk_email_verify_finish));
            sdkUsersShowDelete(true);
            if (history_current_login.getVisibility() == View.VISIBLE) {
                history_current_login.setAlpha(0.5f);
            }
        }
        // The adapter can be null when no list was built, so only an existing list is redrawn to
        // show or hide the delete icons.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Closes the progress before passing the server's login result to LoginUIManager, and is used
     * by the third-party token shortcut.
     */
    private void loginNext(String tag, LoginResult initEntity) {
        closeProgress();
        LoginUIManager.onLoginSuccess(getActivity(), tag, initEntity, true);
    }

    private void doLogin(SdkUser sdkUser) {
        // A null user cannot be logged in, so a toast is shown and the full login page opens
        // instead.
        if (sdkUser == null) {
            Logger.d("hgsdk", "doLogin loginType:" + null);
            showToast(getString(ResUtils.id(mContext, R.string.hg_str_login_account_invalid)));
            CommonUtils.startLoginPage(mContext, true, false);
            return;
        }
        // Stores the tapped type in ConstantUtils.sClickedLoginType before branching, so later
        // steps can read which login was chosen.
        DataAnalyzeUtils.mCSessionPlus(mContext, false);
        int loginType = sdkUser.loginType;
        ConstantUtils.sClickedLoginType = loginType;
        Logger.d("hgsdk", "doLogin loginType:" + loginType);
        ThirdChannel thirdChannel = ThirdChannel.findLoginPlat(mContext, loginType);
        // Account and SUID logins reuse the cached access token, and email login uses the cached
        // email token. Each one closes the progress in its own result listener and hands the
        // Intent to LoginCacheManager.
        if (thirdChannel == ThirdChannel.ACCOUNT_PSD_LOGIN) {//账号
            isThirdLogin = true;
            showProgress();
            LoginOwnManager.accountCacheLogin(mContext, sdkUser.loginName, sdkUser.accessToken, new OnResultListener() {
                @Override
                public void onResult(Intent intent) {
                    closeProgress();
                    LoginCacheManager.onAutoLoginBack(mContext, intent, thirdChannel.getTag(), true);
                }
            }, true);
        } else if (thirdChannel == ThirdChannel.SUID_PSD_LOGIN) {
            isThirdLogin = true;
            showProgress();
            LoginOwnManager.suidCacheLogin(mContext, sdkUser.sdkUserId, sdkUser.accessToken, new OnResultListener() {
                @Override
                public void onResult(Intent intent) {
                    closeProgress();
                    LoginCacheManager.onAutoLoginBack(mContext, intent, thirdChannel.getTag(), true);
                }
            }, true);
        } else if (loginType == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            //邮箱自动登录
            isThirdLogin = true;
            showProgress();
            LoginOwnManager.startLoginWithEmail(mContext, null, 2, sdkUser.loginName, sdkUser.emailToken, new OnResultListener() {
                @Override
                public void onResult(Intent intent) {
                    closeProgress();
                    LoginCacheManager.onAutoLoginBack(mContext, intent, ThirdChannel.EMAIL_LOGIN.getTag(), true);
                }
            }, true);
        } else if (loginType == 11) {
            //Oppo登录
            showProgress();
            isThirdLogin = true;
            // Login type 11 is sent to the OPPO_LOGIN channel through the third-party controller,
            // with this dialog receiving the result.
            ThirdController.loginThird(mContext, ThirdChannel.OPPO_LOGIN, LoginHistoryNewDialog.this);
        } else if (loginType == ThirdChannel.TOURIST.getValueInt()) {
            //游客登录go
            String suid = sdkUser.sdkUserId;
            HashMap<String, Object> map = new HashMap<>();
            map.put("suid", suid);
            // The tourist branch shows no progress and does not set isThirdLogin. It sends only
            // the saved suid.
            HttpApi.getInstance().goTouristLogin(mContext, map, LoginHistoryNewDialog.this);
        } else if (thirdChannel != null) {
            showProgress();
            if (thirdAutoLogin(sdkUser, thirdChannel)) return;
            isThirdLogin = true;
            ThirdController.loginThird(mContext, thirdChannel, LoginHistoryNewDialog.this);
        } else {
            Logger.d("hgsdk", "doLogin thirdChannel is null");
        }
    }

    /**
     * Kept as a field so that removeCallbacks in the login callbacks can cancel the delayed close
     * posted by initAccountData.
     */
    private Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            closeProgress();
        }
    };


    /**
     * Returns false without a request when no third-party token is saved, and the caller then runs
     * the interactive SDK login. Otherwise it posts the token to the third-login URL and returns
     * true at once, while the result arrives in the handler.
     */
    private boolean thirdAutoLogin(final SdkUser sdkUser, final ThirdChannel thirdChannel) {
        DataAnalyzeUtils.track(mContext, "thirdAutoLogin");
        // 判断第三方是否可以直接登陆
        final String thirdToken = sdkUser.thirdToken;
        final String openid = sdkUser.openid;
        final String extra = sdkUser.extra;
        final String loginName = sdkUser.loginName;
        if (StringUtils.isEmpty(thirdToken)) {
            return false;
        }
        DataAnalyzeUtils.chooseLoginType(mContext, "0", thirdChannel.getTag(), "0");
        // Built before the request so that getResponseResultObject can supply the object the
        // response is read into.
        final com.ralsatec.global.domain.LoginResult loginListenerResult = LoginUIManager.getAutoLoginResult(thirdChannel.getValueInt(), thirdToken, openid, extra, loginName);
        ConnectionUtils.doAsyncPostRequest(getActivity(), URLConstants.URL.THIRD_LOGIN.url(),
                LoginUIManager.getParams(thirdChannel.getValueInt(), thirdToken, openid, extra), new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {
                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        return loginListenerResult;
                    }

                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult body, boolean hasMock) {
                        LoginHistoryNewDialog.this.loginNext(thirdChannel.getTag(), body);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // A rejected token is logged to analytics, and the code falls back to the
                        // channel's own interactive login with a fresh progress indicator.
                        DataAnalyzeUtils.loginCheckCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", errorMsg);
                        isThirdLogin = true;
                        showProgress();
                        ThirdController.loginThird(mContext, thirdChannel, LoginHistoryNewDialog.this);
                    }
                });
        return true;
    }

    @Override
    public void onLoginSucceed(ThirdChannel channel, com.ralsatec.global.third.domain.LoginResult initEntity) {
        // Each of the three callbacks clears the in-flight flag and cancels the pending delayed
        // close, so the progress is ended by the callback and not by the timer.
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        // Passes the SDK's result on for the server-side check, with this dialog as the listener
        // again.
        LoginUIManager.checkThirdData(mContext, channel, initEntity, LoginHistoryNewDialog.this, false);
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String code) {
        DataAnalyzeUtils.loginCallBack(mContext, "1", channel.getTag(), "0", "0", code);
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        showToast(code);
        closeProgress();
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
        DataAnalyzeUtils.loginCallBack(mContext, "1", channel.getTag(), "0", "0", "cancel");
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        showToast(getString(R.string.hg_str_login_cancle));
        closeProgress();
    }

    private void handleData(List<SdkUser> list) {
        // Sorts the caller's list in place, newest lastLoginTime first. For times 100, 300 and 200
        // the order becomes 300, 200, 100. An empty list returns early, leaving any old adapter in
        // place.
        if (list.isEmpty()) return;
        /*按时间降序排列*/
        Collections.sort(list, (u1, u2) -> {
            long i = u1.lastLoginTime;
            long j = u2.lastLoginTime;
            return Long.compare(j, i);
        });

        // The copy holds the same SdkUser objects, so flags set on sdkUsers, such as
        // showDeleteImg, show up in the adapter too.
        List<SdkUser> sdkUserList = new ArrayList<>(list);

        /* 切换账号页面显示当前账号，且移除当前账号*/
        if (!sdkUserList.isEmpty() && isSwitchDialog) {
            // Drops the first user flagged as latest login, because switch mode shows it in its
            // own row. If none is flagged, remove is called with null.
            sdkUserList.remove(sdkUserList.stream().filter(sdkUser -> sdkUser.isLatestLoginUser).findFirst().orElse(null));
        }

        // A new adapter is made on every call, so a rebuild after a delete picks up the current
        // list.
        adapter = new LoginHistoryAdapter(mContext, sdkUserList, isSwitchDialog);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnDeleteCallback(new LoginNameAdapter.OnDeleteCallback() {
            @Override
            public void onDelete(SdkUser user) {
                // 点击了删除用户
                if (user != null) {
                    showDeleteAccountTipsDialog(user);
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //点击某个用户，直接登录
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.HistoryLogin)) {
                    Logger.d("HistoryLogin...is..in...invalid..time");
                    return;
                }
                // Reads from the filtered copy, whose positions match the adapter's rows. sdkUsers
                // would be off by one in switch mode.
                SdkUser sdkUser = sdkUserList.get(position);
                // In manage mode a tap opens the delete prompt instead of logging in.
                if (sdkUser.showDeleteImg) {
                    showDeleteAccountTipsDialog(sdkUser);
                } else {
                    doLogin(sdkUser);
                }
            }
        });
    }

    /**
     * 切换账号页面的当前登录账号
     * 获取最新登录的那个账号
     */
    private SdkUser getLatestLoginUser() {
        // Replaces sdkUsers with the cached history. A null cache becomes an empty list so that
        // later loops and size checks stay valid.
        sdkUsers = CommonUtils.getHistoryUserList(mContext);
        if (sdkUsers == null) {
            Logger.d("hgsdk", "removeSdkUserCache remove");
            sdkUsers = new ArrayList<>();
            return null;
        }
        for (int i = 0; i < sdkUsers.size(); i++) {
            if (sdkUsers.get(i).isLatestLoginUser) {
                return sdkUsers.get(i);
            }
        }
        return null;
    }

    /**
     * 设置选择切换当前账号界面的当前登录账号 显示在最上面
     */
    private void setCurSdkUser(SdkUser sdkUser) {
        // Only switch mode has a visible current-account row, so choose mode skips filling it.
        if (!isSwitchDialog) {
            return;
        }
        CommonUtils.setUserTypeName(mContext, txt_current_name, sdkUser);
        txt_current_id.setText("UID" + "：" + sdkUser.sdkUserId);
        CommonUtils.setUserTypeDrawable(imgCurrent, sdkUser.loginType);
    }

    /**
     * 设置用户删除按钮 是否显示
     */
    private void sdkUsersShowDelete(boolean isShow) {
        // Sets the flag on every user, including the current one that the switch list leaves out.
        if (sdkUsers == null || sdkUsers.isEmpty()) return;
        for (SdkUser sdkUser : sdkUsers) {
            sdkUser.showDeleteImg = isShow;
        }
    }

    /**
     * 设置删除账号弹窗
     */
    private void showDeleteAccountTipsDialog(SdkUser sdkUser) {
        UserCustomTipDialog delDialog = new UserCustomTipDialog(mContext);
        delDialog.setCTitle(getString(R.string.hg_sdk_login_history_manage_account_tip_title))
                .setDividerVisible()
                .setContentGravityCenter()
                .setMessage(getString(R.string.hg_str_delete_tip))
                .setNegativeButton(getString(R.string.hg_str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.hg_sdk_login_history_manage_account_tip_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The cache copy and the in-memory list are separate lists, so each one
                        // must drop the user.
                        if (sdkUser != null) {
                            removeSdkUserCache(sdkUser);
                            remove(sdkUser);
                        }
                    }
                }).show();
    }


    /**
     * 切换账号页面，移除删除账号列表中对应的用户
     */
    private void removeSdkUserCache(SdkUser sdkUser) {
        Logger.d("hgsdk", "removeSdkUserCache suid:" + sdkUser.sdkUserId);
        // Reads a fresh copy of the stored history, so this edit does not touch sdkUsers.
        ArrayList<SdkUser> userArrayList = CommonUtils.getHistoryUserList(getActivity());
        if (userArrayList == null) {
            Logger.d("hgsdk", "removeSdkUserCache remove");
            return;
        }
        Logger.d("hgsdk", "removeSdkUserCache userArrayList size:" + userArrayList.size());

        for (int i = 0; i < userArrayList.size(); i++) {
            SdkUser sdkUser1 = userArrayList.get(i);
            // A match needs both the same sdkUserId and the same loginType, so one ID saved under
            // two login types keeps its other entry.
            if (sdkUser1.sdkUserId.equals(sdkUser.sdkUserId) && sdkUser1.loginType == sdkUser.loginType) {
                Logger.d("hgsdk", "removeSdkUserCache return");
                userArrayList.remove(i);
                // The cache is only written back when a match was removed, and only the first
                // match is removed.
                CacheUtils.get(mContext).put(ConstantUtils.LOGIN_SWITCH_KEY, userArrayList);
                break;
            }
        }
    }


    /**
     * 切换账号页面，移除账号列表中对应的用户
     */
    private void remove(SdkUser sdkUser) {
        Logger.d(TAG, "remove");
        if (sdkUser == null) {
            return;
        }
        // Uses the same ID-and-type match as removeSdkUserCache, and removes only the first hit.
        for (int i = 0; i < sdkUsers.size(); i++) {
            SdkUser sdkUser1 = sdkUsers.get(i);
            if (sdkUser1.sdkUserId.equals(sdkUser.sdkUserId) && sdkUser1.loginType == sdkUser.loginType) {
                Logger.d("hgsdk", "remove");
                sdkUsers.remove(i);
                break;
            }
        }
        // handleData returns early on an empty list, so the list view is detached here to clear
        // its last rows.
        if (sdkUsers.isEmpty()) {
            adapter = null;
            listView.setAdapter(null);
        }
        // Rebuilds the list from the remaining users. Their showDeleteImg flags live on the
        // objects, so manage mode stays on after the rebuild.
        handleData(sdkUsers);
    }
}

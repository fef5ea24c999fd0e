/*
 * Shows a saved-account picker at login. It loads the cached login history, shows the entry
 * flagged as the latest login, and lets the player log in again, pick or delete another saved
 * account from a drop-down, add a new account, or open help. initView finds the views and calls
 * refreshData. refreshData loads the history into the static mUserList, picks the current user and
 * builds the list adapter through handleData; the popup later reuses that adapter. The login
 * button dispatches on the user's loginType, and third-party results come back through the
 * OnLoginListener methods. Whenever no saved user is left, control passes to IndexDialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.manager.LoginCacheManager;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.manager.LoginUIManager;
import com.ralsatec.global.oversea.Utils;
import com.ralsatec.global.reflect.AiHelpUtil;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.adapter.LoginNameAdapter;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CacheUtils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class LoginHistoryDialog extends BaseDialog implements OnLoginListener {

    private static final String TAG = "hgsdk.LoginHistoryDialog";
    protected FrameLayout root;
    protected LinearLayout imgHelp;
    protected ImageView imgIcon;
    protected TextView txtName, txtTime, txtCommon;
    protected LinearLayout layoutMore;
    protected FancyButton btnLogin;
    protected LinearLayout layoutAddNewAccount;
    /**
     * Static, so it is shared by every instance of this dialog. getLatestLoginUser replaces it
     * wholesale, handleData sorts it newest first, and remove deletes entries from it.
     */
    static ArrayList<SdkUser> mUserList = new ArrayList<>();
    /**
     * User shown on the main card and logged in by the login button; it is set only through
     * setCurSdkUser.
     */
    private SdkUser mCurrentUser;
    /**
     * Marks a login in flight. refreshData uses it to schedule hideProgress, and the three
     * listener callbacks clear it.
     */
    private boolean isThirdLogin = false;
    /**
     * Rebuilt on every handleData call. getAccountPopupWindow attaches it to the list, so
     * handleData must have run before the popup is opened.
     */
    private LoginNameAdapter loginNameAdapter;
    private PopupWindow accountPopupWindow = null;

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_layout_login_history;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
    }

    @Override
    protected void initView(Map<String, Object> params) {
        Logger.d(TAG, "initView");
        // root is measured later to give the popup its width, its capped height and its upward
        // offset.
        root = (FrameLayout) findViewById(R.id.item_root);
        imgHelp = (LinearLayout) findView(R.id.img_help);
        imgHelp.setOnClickListener(this);
        // The help entry stays visible only when the global config enables the help dialog.
        if (!Global.getInstance().isShowHelpDialog()) {
            imgHelp.setVisibility(View.GONE);
        }
        imgIcon = (ImageView) findView(R.id.imgAcIcon);
        txtName = (TextView) findView(R.id.txtName);
        txtTime = (TextView) findView(R.id.txtTime);
        txtCommon = (TextView) findView(R.id.txtCommon);
        layoutMore = (LinearLayout) findView(R.id.layout_more_account);
        layoutMore.setVisibility(View.VISIBLE);
        layoutMore.setOnClickListener(this);

        btnLogin = (FancyButton) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        layoutAddNewAccount = (LinearLayout) findView(R.id.layout_add_new_account);
        layoutAddNewAccount.setOnClickListener(this);

        ImageView imgLogo = (ImageView) findView(R.id.img_logo);
        CommonUtils.setImageLogo(mContext, imgLogo);
        // Must run after the views above are found, because setCurSdkUser writes into txtName,
        // imgIcon, txtCommon and txtTime.
        refreshData();
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Keeps the base width and scales the height by 1.077; for example, a layout height of 500
        // gives (int) 538.5 = 538.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), (int) (1.077 * (getLayoutHeight())));
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    public LoginHistoryDialog(Activity activity) {
        super(activity);
        // Records the login-window event at construction, before any view exists.
        DataAnalyzeUtils.showLoginWindow(mContext);
    }

    private void getAccountData() {
        Logger.d(TAG, "getAccountData");
        mUserList.clear();

        // If a latest user exists, it becomes current and the adapter is built. Otherwise
        // IndexDialog opens as an overlay, and loginNameAdapter is not rebuilt.
        SdkUser user = getLatestLoginUser();
        if (user != null) {
            setCurSdkUser(user);
            handleData(mCurrentUser);
            return;
        } else {
            DialogStack.startDialog(getActivity(), IndexDialog.class, DialogStack.createParams().putNew("key_overlay", true));
        }
    }

    /**
     * Builds a new popup on each open, sized from root's measured size and using the adapter from
     * the last handleData.
     */
    private PopupWindow getAccountPopupWindow() {
        Logger.d(TAG, "getAccountPopupWindow");
        int listHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        // With up to two users the list wraps its content; with three or more it is capped at 2.5
        // root heights, so a 200 px root gives a 500 px list.
        if (mUserList.size() > 2) {
            listHeight = (int) (2.5 * ((root.getMeasuredHeight())));
        }
        accountPopupWindow = new PopupWindow(root, root.getMeasuredWidth(), listHeight, true) {
            @Override
            public void showAsDropDown(final View view) {
                // On API 24 and above, the popup height is clamped to the bottom of the anchor's
                // visible frame before showing. Older versions go straight to the default
                // showAsDropDown.
                if (Build.VERSION.SDK_INT >= 24) {
                    final Rect visibleFrame = new Rect();
                    if (view.getGlobalVisibleRect(visibleFrame)) {
                        final View contentView = getContentView();
                        // If the content is already measured taller than the visible bottom, it is
                        // clamped now. Otherwise it wraps and is checked again after the first
                        // layout.
                        if (contentView.getMeasuredHeight() >= visibleFrame.bottom) {
                            setHeight(visibleFrame.bottom);
                        } else {
                            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int height = contentView.getHeight();
                                    // Waits for the first layout with a nonzero height, then
                                    // removes itself so it runs once. If the height reaches the
                                    // visible bottom, it clamps and calls update() to resize the
                                    // popup that is already showing.
                                    if (height > 0) {
                                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        if (height >= visibleFrame.bottom) {
                                            setHeight(visibleFrame.bottom);
                                            update();
                                        }
                                    }
                                }
                            };
                            contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                        }
                    } else {
                        // view 已经完全不可见, 高度不确定, 使用自适应高度
                        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                }
                super.showAsDropDown(view);
            }
        };
        accountPopupWindow.setClippingEnabled(true);
        accountPopupWindow.setTouchable(true);
        accountPopupWindow.setOutsideTouchable(true);
        // A non-null background drawable, even one wrapping a null bitmap, is what lets outside
        // touches dismiss a PopupWindow on older platform versions.
        accountPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));

        View mView = View.inflate(mContext, ResUtils.id(mContext, R.layout.hg_sdk_layout_login_history_popwindow), null);
        accountPopupWindow.setContentView(mView);
        //更多账号列表的Item点击事件
        ListView listView = (ListView) mView.findViewById(ResUtils.id(mContext, R.id.listView));
        // The popup is dismissed first. If the adapter yields null for the tapped position,
        // LoginDialog opens with back enabled; otherwise the chosen user goes to handleData, which
        // rebuilds the adapter and makes that user current.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SdkUser sdkUser = loginNameAdapter.getItem(position);
            accountPopupWindow.dismiss();
            if (sdkUser == null) {
                //跳到登录界面
                DialogStack.startDialog(mContext, LoginDialog.class, createParams().putNew("key_overlay", true).putNew("dialog_back", true));
                return;
            }
            handleData(sdkUser);
        });
        //点击删除按钮对应的事件
        loginNameAdapter.setOnDeleteCallback(user ->
                DialogStack.startDialog(mContext, DeleteTipDialog.class, createParams().putNew("callback", (DeleteTipDialog.OnDeleteCallback) () -> {
                    if (mCurrentUser != null && user != null) {
                        removeSdkUserCache(user);
                        remove(user);
                    }
                })));
        listView.setAdapter(loginNameAdapter);
        accountPopupWindow.setFocusable(true);

        return accountPopupWindow;
    }

    /**
     * Replaces mUserList with the cached history. A null cache becomes an empty list, so later
     * size() calls do not throw. Returns the first entry flagged isLatestLoginUser, or null if
     * none is flagged.
     */
    private SdkUser getLatestLoginUser() {
        mUserList = CommonUtils.getHistoryUserList(mContext);
        if (mUserList == null) {
            Logger.d("hgsdk", "removeSdkUserCache remove");
            mUserList = new ArrayList<>();
            return null;
        }
        for (int i = 0; i < mUserList.size(); i++) {
            if (mUserList.get(i).isLatestLoginUser) {
                return mUserList.get(i);
            }
        }
        return null;
    }

    /**
     * Builds the adapter list: newest login first, marked as common use, followed by the others in
     * descending lastLoginTime order. mUserList itself is left sorted, and remove relies on that
     * order.
     */
    private void handleData(SdkUser currentUser) {
        Logger.d(TAG, "handleData");
        // Sorts descending; times 100, 300 and 200 become 300, 200, 100.
        Collections.sort(mUserList, (p1, p2) -> Long.compare(p2.lastLoginTime, p1.lastLoginTime));

        Logger.d(TAG, "handleData sdkUsers.size：" + mUserList.size());
        if (mUserList.size() != 0) {
            mUserList.get(0).isCommonUse = true;
        }
        ArrayList<SdkUser> datas = new ArrayList<>();
        for (int i = 0; i < mUserList.size(); i++) {
            // Both branches add every entry, so datas ends up as a sorted copy of mUserList. When
            // currentUser matches the first entry by toString, its own isCommonUse is set too,
            // which matters when it is a different object from the list entry.
            if (currentUser == null) {
                datas.add(mUserList.get(i));
            } else {
                if (mUserList.get(i).toString().equals(currentUser.toString())) {
                    if (i == 0) {
                        currentUser.isCommonUse = true;
                    }
                }
                datas.add(mUserList.get(i));
            }
        }
        if (datas.size() != 0) {
            // After the flagging above, a non-empty list always has a flagged head, so this branch
            // is the one taken: the unflagged entries are re-sorted and the head is put back in
            // front.
            if (datas.get(0).isCommonUse) {
                ArrayList<SdkUser> list = new ArrayList<>();
                for (SdkUser user : datas) {
                    if (!user.isCommonUse) {
                        list.add(user);
                    }
                }
                Collections.sort(list, new Comparator<SdkUser>() {
                    public int compare(SdkUser lhs, SdkUser rhs) {
                        return Long.compare(rhs.lastLoginTime, lhs.lastLoginTime);
                    }
                });
                list.add(0, datas.get(0));
                datas.clear();
                datas.addAll(list);
            } else {
                Collections.sort(datas, new Comparator<SdkUser>() {
                    public int compare(SdkUser lhs, SdkUser rhs) {
                        return Long.compare(rhs.lastLoginTime, lhs.lastLoginTime);
                    }
                });
            }
        }

        // A new adapter on every call; the popup picks it up the next time it is built.
        loginNameAdapter = new LoginNameAdapter(mContext, datas);
        // Refreshes the card only for a non-null user; null keeps the previous mCurrentUser.
        if (currentUser != null) {
            setCurSdkUser(currentUser);
        }
    }

    /**
     * Needs the views from initView and a non-null user. It records the user as current and
     * renders its name, type icon, common-use badge and last-login time.
     */
    private void setCurSdkUser(SdkUser sdkUser) {
        Logger.d(TAG, "setCurSdkUser");
        mCurrentUser = sdkUser;
        CommonUtils.setUserTypeName(mContext, txtName, sdkUser);
        CommonUtils.setUserTypeDrawable(imgIcon, sdkUser.loginType);
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        txtCommon.setVisibility(sdkUser.isCommonUse ? View.VISIBLE : View.INVISIBLE);
        String date = Utils.getDatePoor(mContext, sdkUser.lastLoginTime);
        // The last-login line changes only when a non-empty relative date comes back; otherwise
        // the earlier text stays.
        if (!TextUtils.isEmpty(date)) {
            txtTime.setText(mContext.getString(ResUtils.id(mContext, R.string.hg_str_last_login)) + "：" + date);
        }
    }

    private void doLogin(SdkUser sdkUser) {
        // No user to log in: shows a toast and returns to IndexDialog.
        if (sdkUser == null) {
            Logger.d("hgsdk", "doLogin loginType:null");
            showToast(getString(ResUtils.id(mContext, R.string.hg_str_login_account_invalid)));
            DialogStack.startDialog(getActivity(), IndexDialog.class, DialogStack.createParams().putNew("key_overlay", true));
            return;
        }
        int loginType = sdkUser.loginType;
        Logger.d("hgsdk", "doLogin loginType:" + loginType);
        ThirdChannel thirdChannel = ThirdChannel.create(loginType);
        // Own-account, user-id and email logins resend the stored password. The progress is closed
        // in each callback, and the result goes to LoginCacheManager with that channel's tag.
        if (loginType == ThirdChannel.ACCOUNT_PSD_LOGIN.getValueInt()) {
            isThirdLogin = true;
            showProgress();
            LoginOwnManager.startLoginWithAccount(mContext, sdkUser.loginName, sdkUser.password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    closeProgress();
                    LoginCacheManager.onLoginBack(mContext, data, ThirdChannel.ACCOUNT_PSD_LOGIN.getTag());
                }
            },true);
            return;
        }
        if (loginType == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
            isThirdLogin = true;
            showProgress();
            LoginOwnManager.startLoginWithSuid(mContext, sdkUser.sdkUserId, sdkUser.password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    closeProgress();
                    LoginCacheManager.onLoginBack(mContext, data, ThirdChannel.SUID_PSD_LOGIN.getTag());
                }
            }, true);
            return;
        }
        if (loginType == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            isThirdLogin = true;
            showProgress();
            LoginOwnManager.startLoginWithEmail(mContext, sdkUser.loginName, sdkUser.password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    closeProgress();
                    LoginCacheManager.onLoginBack(mContext, data, ThirdChannel.EMAIL_LOGIN.getTag());
                }
            });
            return;
        }
        // Type 11 goes straight to the third-party login with the fixed channel shown, without
        // trying a cached token.
        if (11 == loginType) {
            showProgress();
            isThirdLogin = true;
            ThirdController.loginThird(mContext, ThirdChannel.OPPO_LOGIN, this);
            return;
        }
        // Other known channels try a token auto-login first and fall back to the channel's
        // interactive login only when that attempt is not made. If ThirdChannel.create returns
        // null, only a log line is written.
        if (thirdChannel != null) {
            showProgress();
            if (thirdAutoLogin(sdkUser, thirdChannel)) {
                return;
            }
            isThirdLogin = true;
            ThirdController.loginThird(mContext, thirdChannel, this);
        } else {
            Logger.d("hgsdk", "doLogin thirdChannel is null");
        }
    }

    /**
     * Reads the token, openid, extra and login name from the cached history entry whose sdkUserId
     * matches. Returns false without sending anything when the token is empty; the caller has
     * already shown the progress.
     */
    private boolean thirdAutoLogin(final SdkUser sdkUser, ThirdChannel thirdChannel) {
        DataAnalyzeUtils.track(mContext, "thirdAutoLogin");
        String thirdToken = "";
        String openid = "";
        String extra = "";
        String loginName = "";
        ArrayList<SdkUser> users = CommonUtils.getHistoryUserList(mContext);
        if (users != null) {
            String sdkuid = sdkUser.sdkUserId;
            int index = 0;
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).sdkUserId.equals(sdkuid)) {
                    index = i;
                    break;
                }
            }
            SdkUser user = users.get(index);
            thirdToken = user.thirdToken;
            openid = user.openid;
            extra = user.extra;
            loginName = user.loginName;
        }

        final boolean empty = StringUtils.isEmpty(thirdToken);
        if (empty) return false;
        int value = thirdChannel.getValueInt();
        final ThirdChannel finalThirdChannel = thirdChannel;
        DataAnalyzeUtils.chooseLoginType(mContext, "0", thirdChannel.getTag(), "0");
        // The prebuilt result is returned by getResponseResultObject, serving as the object the
        // response handler fills.
        final LoginResult loginListenerResult = LoginUIManager.getAutoLoginResult(value, thirdToken, openid, extra, loginName);
        ConnectionUtils.doAsyncPostRequest(getActivity(), URLConstants.URL.THIRD_LOGIN.url(), LoginUIManager.getParams(value, thirdToken, openid, extra), new ResponseHandler<LoginResult>() {

            @Override
            public LoginResult getResponseResultObject() {
                return loginListenerResult;
            }

            @Override
            public void onSuccess(LoginResult loginResult, boolean isCached) {
                // On success, loginNext closes the progress and finishes the login under this
                // channel's tag.
                loginNext(finalThirdChannel.getTag(), loginResult);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure, the failed check is reported and the interactive third-party login
                // starts; its result arrives through the OnLoginListener methods.
                DataAnalyzeUtils.loginCheckCallBack(mContext, "1", finalThirdChannel.getTag(), "0", "0", msg);
                isThirdLogin = true;
                showProgress();
                ThirdController.loginThird(mContext, finalThirdChannel, LoginHistoryDialog.this);
            }
        });
        // true tells doLogin a request is already in flight, so it must not also start the
        // interactive login.
        return true;
    }

    private void loginNext(String thirdName, LoginResult item) {
        closeProgress();
        LoginUIManager.onLoginSuccess(getActivity(), thirdName, item, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == layoutMore) {
            // Opens only with at least one saved user. The negative y offset of root's height
            // places the popup over root instead of below it.
            if (mUserList.size() >= 1) {
                accountPopupWindow = getAccountPopupWindow();
                accountPopupWindow.showAsDropDown(root, 0, -root.getMeasuredHeight());
            }
            return;
        }
        if (v == btnLogin) {
            doLogin(mCurrentUser);
            return;
        }
        if (v == layoutAddNewAccount) {
            DialogStack.startDialog(getActivity(), IndexDialog.class, DialogStack.createParams().putNew("key_overlay", true).putNew("dialog_back", true));
            return;
        }
        if (v == imgHelp) {
            AiHelpUtil.updateUserInfo(mContext);
            // Updates the help user info and tries the bot support view. If that returns false,
            // HelpSupportDialog opens instead; the click is logged with the outcome either way.
            boolean ok = AiHelpUtil.showBotSupport();
            if (!ok) {
                //切换到客服界面
                DialogStack.startDialog(mContext, HelpSupportDialog.class, createParams().putNew("key_overlay", true));
            }
            DataAnalyzeUtils.clickLoginHelp(mContext, ok);
            return;
        }
    }

    /**
     * Posted by refreshData with a one-second delay. Each listener callback removes it, so it
     * cannot close a progress shown after a result arrives.
     */
    private Runnable hideProgress = () -> closeProgress();

    @Override
    public void onLoginSucceed(ThirdChannel thirdChannel, com.ralsatec.global.third.domain.LoginResult loginResult) {
        // Clears the in-flight flag and the pending hide, then passes the third-party result to
        // LoginUIManager for checking, with this dialog as the listener.
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        LoginUIManager.checkThirdData(mContext, thirdChannel, loginResult, this, false);
    }

    @Override
    public void onLoginCancel(ThirdChannel thirdChannel) {
        // Cancel and failure both report the result, clear the in-flight state, show a toast and
        // close the progress.
        DataAnalyzeUtils.loginCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", "cancel");
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        showToast(getString(R.string.hg_str_login_cancle));
        closeProgress();
    }

    @Override
    public void onLoginFailed(ThirdChannel thirdChannel, String err) {
        DataAnalyzeUtils.loginCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", err);
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        showToast(err);
        closeProgress();
    }

    /**
     * Reloads the saved accounts and resumes the third-party controller. If a login was marked in
     * flight, the progress is hidden one second later.
     */
    private void refreshData() {
        Logger.d(TAG, "refreshData");
        getAccountData();
        ThirdController.onResume(mContext);
        if (isThirdLogin) {
            isThirdLogin = false;
            mHandler.postDelayed(hideProgress, 1000);
        }
    }

    /**
     * Removes the first cached entry that matches both sdkUserId and loginType, then writes the
     * list back under LOGIN_SWITCH_KEY. An entry with the same id but another type stays.
     */
    private void removeSdkUserCache(SdkUser sdkUser) {
        Logger.d("hgsdk", "removeSdkUserCache suid:" + sdkUser.sdkUserId);
        ArrayList<SdkUser> userArrayList = CommonUtils.getHistoryUserList(getActivity());
        if (userArrayList == null) {
            Logger.d("hgsdk", "removeSdkUserCache remove");
            return;
        }
        Logger.d("hgsdk", "removeSdkUserCache userArrayList size:" + userArrayList.size());
        for (int i = 0; i < userArrayList.size(); i++) {
            SdkUser user = userArrayList.get(i);
            if (user.sdkUserId.equals(sdkUser.sdkUserId)
                    && user.loginType == sdkUser.loginType) {
                Logger.d("hgsdk", "removeSdkUserCache return");
                userArrayList.remove(i);
                CacheUtils.get(mContext).put(ConstantUtils.LOGIN_SWITCH_KEY, userArrayList);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then the player is reminded to log in.
        super.onBackPressed();
        CommonUtils.showToast(mContext, mContext.getString(ResUtils.id(mContext, R.string.hg_str_please_login_first)), 0);
    }

    @Override
    public void setContentView(View view) {
        // Makes both the content and the window match the parent, centred, so the dialog fills the
        // screen.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private void remove(SdkUser sdkUser) {
        Logger.d(TAG, "remove");
        if (mCurrentUser == null) {
            return;
        }
        // Matches on both sdkUserId and loginType, like removeSdkUserCache, and removes at most
        // one entry.
        for (int i = 0; i < mUserList.size(); i++) {
            SdkUser temp = mUserList.get(i);
            if (temp.sdkUserId.equals(sdkUser.sdkUserId)
                    && temp.loginType == sdkUser.loginType) {
                Logger.d("hgsdk", "remove");
                mUserList.remove(i);
                break;
            }
        }
        // With no users left there is nothing to pick from, so IndexDialog opens.
        if (mUserList.size() == 0) {
            DialogStack.startDialog(getActivity(), IndexDialog.class, DialogStack.createParams().putNew("key_overlay", true));
            return;
        }

        // If the deleted user was current, the head of mUserList becomes current, which is the
        // newest after the last handleData sort. Otherwise the list is rebuilt around the same
        // current user.
        if (sdkUser.sdkUserId.equals(mCurrentUser.sdkUserId) && sdkUser.loginType == mCurrentUser.loginType) {
            handleData(mUserList.get(0));
            return;
        }
        handleData(mCurrentUser);
    }
}

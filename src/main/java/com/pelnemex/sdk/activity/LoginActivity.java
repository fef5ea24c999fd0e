/*
 * Runs the SDK login screen: a horizontal row of sign-in options built from SdkConfig's login
 * settings, an agreement checkbox with tappable agreement links, and a help-center icon. Tapping
 * an option requires the checkbox to be ticked. Third-party options go through a PlatformLogin
 * from PlatformLoginFactory, whose result becomes a numeric login type for the presenter. The
 * account option opens AccountLoginActivity for a result, and the guest option calls the presenter
 * directly. The presenter answers through onLoginResult or onAccountSuspended, which report to the
 * game's GameCallBack and record analytics keyed by selectedPlatform; on success the screen
 * finishes.
 */
package com.pelnemex.sdk.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misaza.time.wallet.basiclib.app.TimeBaseActivity;
import com.misaza.time.wallet.heromvp.factory.RequiresPresenter;
import com.pelnemex.sdk.R;
import com.pelnemex.sdk.contract.LoginContract;
import com.pelnemex.sdk.data.LoginPlatform;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.mgr.GameCallBack;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.module.PlatformLoginListener;
import com.pelnemex.sdk.module.PlatformLogin;
import com.pelnemex.sdk.module.PlatformLoginFactory;
import com.pelnemex.sdk.module.platform.FacebookLogin;
import com.pelnemex.sdk.module.platform.GoogleLogin;
import com.pelnemex.sdk.module.platform.LineLogin;
import com.pelnemex.sdk.module.platform.TwitterLogin;
import com.pelnemex.sdk.presenter.LoginPresenter;
import com.pelnemex.sdk.util.ActivityHelper;
import com.pelnemex.sdk.util.AgreementUtil;
import com.pelnemex.sdk.util.ClickUtil;
import com.pelnemex.sdk.util.Logger;
import com.pelnemex.sdk.util.ToastUtil;
import com.pelnemex.sdk.util.track.AnalyticsTracker;
import com.pelnemex.sdk.util.track.location.LocationTracker;
import com.pelnemex.sdk.widget.CommonDialog;
import com.pelnemex.sdk.widget.platform.PlatformAdapter;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(LoginPresenter.class)
public class LoginActivity extends TimeBaseActivity<LoginPresenter> implements View
        .OnClickListener, LoginContract.LoginView {

    private final static String TAG = LoginActivity.class.getSimpleName();

    View rootView;

    private TextView agreementText;

    private CheckBox agreementCheckBox;

    private RelativeLayout rootLayout;

    private RecyclerView platformList;

    /**
     * Kept as a field and handed to the adapter, which forwards row taps and long presses to it.
     */
    private com.pelnemex.sdk.widget.platform.PlatformClickListener platformClickListener;

    // 选中的平台：1=Twitter 2=Line 3=Google 4=Facebook 5=游客 6=账号
    private volatile int selectedPlatform = -1;

    private ImageView helpCenterView;

    /**
     * Handler from the most recent third-party attempt; kept so onActivityResult can forward
     * results that belong to it, and replaced on every new attempt.
     */
    private PlatformLogin platformLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 透明窗口背景
        lp.format = PixelFormat.TRANSPARENT;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_login1, null);
        setContentView(rootView);
        ActivityHelper.setup(this);
        // Must run here, before onAttachedToWindow, because that callback reads helpCenterView and
        // agreementText.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start, so the request is repeated each time until it is granted;
        // request code 1 is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations, so the screen closes with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs before AgreementUtil.isNewAgreement is read below, so the flag reflects this init.
        AgreementUtil.init(this);
        // With no help-center URL the icon is hidden, so onClick can never open an empty page.
        if (TextUtils.isEmpty(SdkConfig.getHelpCenterUrl())) {
            helpCenterView.setVisibility(View.GONE);
        } else {
            helpCenterView.setVisibility(View.VISIBLE);
        }

        // 设置用户协议条款
        if (AgreementUtil.isNewAgreement) {
            // Size 3 matches the three @…* pairs built by privacyAgreementText; the other text has
            // two.
            setAgreementText(privacyAgreementText(), agreementText, 3);
        } else {
            setAgreementText(userAgreementText(), agreementText, 2);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The help icon is the only view registered with this listener in initViews.
        if (id == R.id.iv_login_help_center) {
            //帮助中心
            ServiceTermActivity.start(this, R.string.help_center, SdkConfig.getHelpCenterUrl());

        }
    }

    @Override
    public void onBack() {
        // Reports code 4 with no payload to the game callback; the activity is not finished here.
        notifyCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2222 为账号登录页的请求码
        if (requestCode == 2222 && resultCode ==
                RESULT_OK) {
            // Request code 2222 is used only when opening AccountLoginActivity, so OK there means
            // that screen completed the login.
            notifyLoginSuccess();
        } else if (requestCode == 2222 && resultCode == RESULT_CANCELED) {
            // 返回登录页时重新显示
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Undoes the INVISIBLE set when the account screen was opened, after a 250 ms
                    // delay.
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }, 250);
        } else {
            // 交给第三方平台处理回调
            if (platformLogin != null) {
                // Reached for every other request code, and also for 2222 with a result code other
                // than OK or CANCELED.
                platformLogin.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only one permission is requested, so each matching result starts at most one new
            // LocationTracker.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    LocationTracker locationTracker = new LocationTracker();
                    locationTracker.start(LoginActivity.this);
                }
            }
        }
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {

    }

    private void initViews() {
        helpCenterView = findViewById(R.id.iv_login_help_center);
        helpCenterView.setOnClickListener(this);
        agreementText = findViewById(R.id.tv_login_agreement);
        agreementCheckBox = findViewById(R.id.cb_login_agreement_check);
        rootLayout = findViewById(R.id.rl_login_root);
        // 初始化平台图标列表
        initPlatformList();
    }

    /**
     * 初始化登录平台列表
     */
    private void initPlatformList() {
        // Options are laid out horizontally in a single row.
        platformList = findViewById(R.id.rv_login_platform);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        platformList.setLayoutManager(layoutManager);

        PlatformAdapter adapter = new PlatformAdapter(this, buildPlatformList(), true);
        platformList.setAdapter(adapter);
        platformClickListener = new com.pelnemex.sdk.widget.platform.PlatformClickListener() {
            @Override
            public void onPlatformClick(String platform) {
                // Ignores a null id, then ignores taps that ClickUtil reports as too fast.
                if (platform == null) {
                    return;
                }

                if (ClickUtil.isFastClick()) {
                    return;
                }
                //此处比较的是identification的值，所有用.equal
                if (platform.equals(TwitterLogin.class.getSimpleName())) {
                    //Twitter第三方
                    if (isAgreementChecked()) {
                        // selectedPlatform uses its own codes (1=Twitter … 6=account), which
                        // differ from the login-type codes passed to login(); trackLoginResult
                        // reads these codes later.
                        loginThirdParty(TwitterLogin.class.getSimpleName());
                        selectedPlatform = 1;
                        trackEvent("time_login_twitter");
                    }
                } else if (platform.equals(LineLogin.class.getSimpleName())) {
                    //Line第三方
                    if (isAgreementChecked()) {
                        loginThirdParty(LineLogin.class.getSimpleName());
                        selectedPlatform = 2;
                        trackEvent("time_login_line");
                    }
                } else if (platform.equals(GoogleLogin.class.getSimpleName())) {
                    //Google第三方
                    if (isAgreementChecked()) {
                        loginThirdParty(GoogleLogin.class.getSimpleName());
                        selectedPlatform = 3;
                        trackEvent("time_login_google");
                    }
                } else if (platform.equals(FacebookLogin.class.getSimpleName())) {
                    //FaceBook第三方
                    if (isAgreementChecked()) {
                        loginThirdParty(FacebookLogin.class.getSimpleName());
                        selectedPlatform = 4;
                        trackEvent("time_login_facebook");
                    }
                } else if (platform.equals(getString(R.string.login_account))) {
                    //账号密码登录
                    if (isAgreementChecked()) {
                        Intent intent = new Intent(LoginActivity.this, AccountLoginActivity.class);
                        startActivityForResult(intent, 2222);
                        // The row is hidden while the account screen is open; onActivityResult
                        // shows it again on cancel.
                        rootLayout.setVisibility(View.INVISIBLE);
                        selectedPlatform = 6;
                    }
                } else if (platform.equals(getString(R.string.login_tourist))) {
                    //Guest
                    if (isAgreementChecked()) {
                        // Guest login is type 3 with an empty account and password, sent straight
                        // to the presenter with no third-party step.
                        login(3, "", "");
                        selectedPlatform = 5;
                        trackEvent("time_login_tourist");
                    }
                }
            }

            @Override
            public boolean onPlatformLongClick(String platform) {
                Logger.log(TAG, platform + " "
                        + "登录按钮被长按!");
                // Logs and returns true.
                return true;
            }
        };
        adapter.setPlatformClickListener(platformClickListener);
    }

    /**
     * 构建可使用的登录平台列表
     *
     * @return 可使用的登录平台列表
     */
    private List<LoginPlatform> buildPlatformList() {
        List<LoginPlatform> list = new ArrayList<>();
        // Without login configuration the user sees a toast and an empty row, so no option can be
        // tapped.
        if(SdkConfig.getInstance().getGameLogin() == null){
            Toast.makeText(this,"没有获取到登录方式配置，请检查！！",Toast.LENGTH_SHORT).show();
            return list;
        }

        Logger.log("aaa",
                "UserCenter.getInstance().getGameLogin().getGoogle() === " +
                        SdkConfig.getInstance().getGameLogin().getGoogle() + "" +
                        "UserCenter.getInstance().getGameLogin().getFacebook() === " +
                        SdkConfig.getInstance().getGameLogin().getFacebook());

        // The order of these checks is the display order (Twitter, Line, Google, Facebook,
        // account, guest), and a flag turns an option on only when it is exactly 1. The ids set
        // here must match the comparisons in onPlatformClick.
        if (SdkConfig.getInstance().getGameLogin().getTwitter() == 1) {
            LoginPlatform facebook = new LoginPlatform();
            facebook.setName("Twitter");
            facebook.setIconRes(R.drawable.icon_login_platform_twitter);
            facebook.setPlatformId(TwitterLogin.class.getSimpleName());
            list.add(facebook);
        }
        if (SdkConfig.getInstance().getGameLogin().getLine() == 1) {
            LoginPlatform facebook = new LoginPlatform();
            facebook.setName("Line");
            facebook.setIconRes(R.drawable.icon_login_platform_line);
            facebook.setPlatformId(LineLogin.class.getSimpleName());
            list.add(facebook);
        }
        if (SdkConfig.getInstance().getGameLogin().getGoogle() == 1) {
            LoginPlatform google = new LoginPlatform();
            google.setName("Google");
            google.setIconRes(R.drawable.icon_login_platform_google);
            google.setPlatformId(GoogleLogin.class.getSimpleName());
            list.add(google);
        }
        if (SdkConfig.getInstance().getGameLogin().getFacebook() == 1) {
            LoginPlatform facebook = new LoginPlatform();
            facebook.setName("Facebook");
            facebook.setIconRes(R.drawable.icon_login_platform_facebook);
            facebook.setPlatformId(FacebookLogin.class.getSimpleName());
            list.add(facebook);
        }
        if (SdkConfig.getInstance().getGameLogin().getPassword() == 1) {
            LoginPlatform account = new LoginPlatform();
            account.setName(getString(R.string.login_account));
            account.setIconRes(R.drawable.icon_login_platform_account);
            // Account and guest use the localized label as their id, which is why onPlatformClick
            // compares against getString(...) for them.
            account.setPlatformId(getString(R.string.login_account));
            list.add(account);
        }
        if (SdkConfig.getInstance().getGameLogin().getVisitor() == 1) {
            LoginPlatform guest = new LoginPlatform();
            guest.setName(getString(R.string.login_tourist));
            guest.setIconRes(R.drawable.icon_login_platform_guest);
            guest.setPlatformId(getString(R.string.login_tourist));
            list.add(guest);
        }
        return list;
    }

    // region 协议文本处理

    private String userAgreementText() {
        // Produces "1@2*3@4*" from the agreement strings; each @…* pair marks a clickable part,
        // here agreement2 and agreement4.
        return String.format("%s@%s*%s@%s*",
                getString(R.string.login_agreement1), getString(R.string.login_agreement2),
                getString(R.string.login_agreement3),
                getString(R.string.login_agreement4));
    }

    private String privacyAgreementText() {
        // Produces three marked parts (agreement2, agreement4, agreement5), in the order
        // setAgreementText maps to user, privacy and extra links.
        return String.format("%s@%s*%s@%s*%s@%s*",
                getString(R.string.login_agreement1), getString(R.string.login_agreement2),
                getString(R.string.sign), getString(R.string.login_agreement4),
                getString(R.string.login_agreement3), getString(R.string.login_agreement5));
    }

    // "@" 和 "*" 标记可点击部分的起止，位置从带标记的原文中查找，再按已去掉的标记数修正
    private void setAgreementText(String str, TextView textView, int size) {
        // Markers are stripped for display. For example, str "ab@cd*e@fg*" becomes "abcdefg".
        // Resource strings must not contain '@' or '*', or the offsets below shift.
        String plainText = str.replace("@", "");
        plainText = plainText.replace("*", "");
        final SpannableString text = new SpannableString(plainText);
        int start = -1;
        int end = -1;
        for (int i = 0; i < size; i++) {
            // Each search starts one past the previous hit, so the i-th '@' and i-th '*' are
            // found. In the example, i=0 gives 2 and 5, and i=1 gives 7 and 10.
            start = str.indexOf("@", start + (i == 0 ? 0 : 1));
            end = str.indexOf("*", end + (i == 0 ? 0 : 1));
            if (i == 0) {
                // Before the first '@' no marker has been removed, and before the first '*' one
                // has. So the span is [2, 4), which is "cd" in the plain text.
                setClickableSpan(text, start, end - 1, R.string.agreement_user_title, SdkConfig.getUserAgreementUrl());
            } else if (i == 1) {
                // Two markers precede the second '@' and three precede the second '*'. So 7-2 and
                // 10-3 give [5, 7), which is "fg".
                setClickableSpan(text, start - 2, end - 3, R.string.agreement_privacy_title, SdkConfig
                        .getPrivacyPolicyUrl());
            } else if (i == 2) {
                // The third pair has four and five markers before it, hence the subtractions of 4
                // and 5.
                setClickableSpan(text, start - 4, end - 5, R.string.login_agreement5, SdkConfig
                        .getExtraAgreementUrl());
            }
        }
        textView.setText(text);
        // Keeps the TextView from painting a colored background over a link when it is tapped.
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setClickableSpan(SpannableString text, int start, int end, final int titleRes,
                                  final String url) {
        // Each span opens ServiceTermActivity with its own title and URL, captured when the span
        // is created.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ServiceTermActivity.start(LoginActivity.this, titleRes, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links take the paint's link color and have no underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    // endregion

    private boolean isAgreementChecked() {
        boolean checked = agreementCheckBox.isChecked();
        if (!checked) {
            // The reminder text is chosen by the same flag that chose which agreement text is
            // shown.
            if (AgreementUtil.isNewAgreement) {
                ToastUtil.show(R.string.login_agreementTick2, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.show(R.string.login_agreementTick, Toast.LENGTH_SHORT);
            }
        }
        return checked;
    }

    // 登录类型：1=Facebook 2=Google 3=游客 8=Twitter 10=Line
    private void login(int loginType, String account, String password) {
        // The product id is read from SDKTool's config.
        String productId = SDKTool.getInstance().getMconfig().getmProductId();
        requestLogin(loginType, account, productId, password);
    }

    private void requestLogin(int logintype, String account, String productId, String password) {
        // The loading dialog is dismissed in onLoginResult or onAccountSuspended, whichever the
        // presenter calls back.
        showLoadingDialog(getApplicationContext(), R.string.login_loading);
        getPresenter().login(logintype, account, password, "", "");
    }

    private void notifyCancel() {
        GameCallBack gameCallBack = SDKTool.getInstance().getmGameCallBack();
        if (gameCallBack != null) {
            // Reaches the game only when it has registered a callback; otherwise the cancel is
            // silent.
            gameCallBack.callBack(4, null);
        }
    }

    private void notifyLoginSuccess() {
        GameCallBack gameCallBack = SDKTool.getInstance().getmGameCallBack();
        if (gameCallBack != null) {
            // Code 0 carries SdkConfig's login info. Tracking and finish run whether or not a
            // callback is registered.
            gameCallBack.callBack(0, SdkConfig.getLoginInfo());
        }

        trackLoginResult(selectedPlatform, true);
        finish();
    }

    /**
     * 第三方登录
     */
    private void loginThirdParty(String platform) {
        // 拉起登录
        platformLogin = PlatformLoginFactory.create(this, platform);
        // The factory can return null for an id it cannot handle; that case is only logged, and
        // the tap has no visible effect.
        if (platformLogin != null) {
            Logger.log(TAG, "用户尝试登录第三方平台: " + platform);
            platformLogin.login(this, new PlatformLoginListener() {
                @Override
                public void loginSuccess(String openId, String accessToken) {
                    // Third-party ids become login types 1, 2, 8 and 10. Twitter sends its access
                    // token in the password slot, and Line sends openId as the password with an
                    // empty account.
                    if (platform.equals(FacebookLogin.class.getSimpleName())) {
                        //FaceBook第三方
                        login(1, openId, "");
                    } else if (platform.equals(GoogleLogin.class.getSimpleName())) {
                        //Google第三方
                        login(2, openId, "");
                    } else if (platform.equals(TwitterLogin.class.getSimpleName())) {
                        //TWITTER第三方
                        login(8, openId, accessToken);
                    } else if (platform.equals(LineLogin.class.getSimpleName())) {
                        //LINE第三方
                        login(10, "", openId);
                    }
                }

                // Any third-party failure shows the same network toast. errorMsg is not shown, and
                // no callback or tracking runs.
                @Override
                public void loginError(Throwable throwable, String errorMsg) {
                    //弹窗提示
                    ToastUtil.show(R.string.no_network2,Toast.LENGTH_LONG);
                }

                // A cancelled third-party login does nothing, so the user stays on this screen.
                @Override
                public void loginCancel() {

                }

                @Override
                public void statisticsLoginEvent(String event) {

                }
            });
        } else {
            Logger.log(TAG, "用户尝试登录未开发的第三方平台: " + platform);
        }
    }

    @Override
    public void onLoginResult(String msg) {
        dismissLoadingDialog();
        // A null message means success; any non-null message is treated as an error text.
        if (msg != null) {
            ToastUtil.show(msg, Toast.LENGTH_SHORT);
            GameCallBack gameCallBack = SDKTool.getInstance().getmGameCallBack();
            if (gameCallBack != null) {
                // Errors are reported with code 9 and the message, and the screen stays open for
                // another try.
                gameCallBack.callBack(9, msg);
            }
            trackLoginResult(selectedPlatform, false);
        } else {
            notifyLoginSuccess();
            // Runs after notifyLoginSuccess has already called finish; finish does not stop this
            // method.
            SDKTool.getInstance().preparePaymentType();
        }
    }

    @Override
    public void onAccountSuspended(final String msg) {
        dismissLoadingDialog();
        GameCallBack gameCallBack = SDKTool.getInstance().getmGameCallBack();
        if (gameCallBack != null) {
            // A suspended account reports the same code 9 as a failed login, then explains itself
            // in a dialog.
            gameCallBack.callBack(9, msg);
        }
        CommonDialog.Builder dialog = new CommonDialog.Builder(this)
                .setTitle(R.string.suspend_title)
                .setMessage(msg)
                .setButtonText(R.string.suspend_switchAccount)
                .setWidth(460)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button only closes the dialog, leaving the user on the login screen.
                        dialog.dismiss();
                    }
                });
        Dialog dlg = dialog.build();
        dlg.show();

    }

    /**
     * Only codes 1 to 5 map to an event name. Account (6) and unset (-1) leave events null, so
     * nothing is tracked.
     */
    protected void trackLoginResult(int logintype, boolean success) {
        String events = null;
        if (logintype == 1) {
            events = success ? "time_login_twitter_success" : "time_login_twitter_failure";
        } else if (logintype == 2) {
            events = success ? "time_login_line_success" : "time_login_line_failure";
        } else if (logintype == 3) {
            events = success ? "time_login_google_success" : "time_login_google_failure";
        } else if (logintype == 4) {
            events = success ? "time_login_facebook_success" : "time_login_facebook_failure";
        } else if (logintype == 5) {
            events = "time_login_tourist_success";
        }

        if (events != null) {
            trackEvent(events);
        }
    }

    protected void trackEvent(String event) {
        // Every event is recorded under the "LoginActivity" screen name.
        AnalyticsTracker.getInstance().trackEvent(this, "LoginActivity", event);
    }

}

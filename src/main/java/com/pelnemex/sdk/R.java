package com.pelnemex.sdk;

/**
 * Resource ids of the pelnemex SDK (resources in src/main/res, files pelnemex_* and the layouts and
 * drawables named here). Values are pinned by the build (aapt2 --stable-ids); mipmap ic_launcher is
 * the app's launcher icon, shared with the game's R.
 */
public final class R {
    private R() {}

    public static final class attr {
        public static int bottomLineColor = 2130971216;
        public static int circleColor = 2130971217;
        public static int divideLineColor = 2130971218;
        public static int divideLineWidth = 2130971219;
        public static int focusedColor = 2130971220;
        public static int maxCount = 2130971221;
        public static int psdType = 2130971222;
        public static int radius = 2130971223;
        public static int rectAngle = 2130971224;

        private attr() {}
    }

    public static final class color {
        public static int colorCircleTip = 2131102288;

        private color() {}
    }

    public static final class drawable {
        public static int icon_close = 2131233360;
        public static int icon_login_platform_account = 2131233361;
        public static int icon_login_platform_facebook = 2131233362;
        public static int icon_login_platform_google = 2131233363;
        public static int icon_login_platform_guest = 2131233364;
        public static int icon_login_platform_line = 2131233365;
        public static int icon_login_platform_twitter = 2131233366;

        private drawable() {}
    }

    public static final class id {
        public static int cb_login_agreement_check = 2131298896;
        public static int iv_login_help_center = 2131298897;
        public static int iv_platform_icon = 2131298898;
        public static int rl_login_root = 2131298899;
        public static int rv_login_platform = 2131298900;
        public static int tv_login_agreement = 2131298901;
        public static int tv_platform_name = 2131298902;
        public static int webView = 2131298903;

        private id() {}
    }

    public static final class layout {
        public static int activity_login1 = 2131495504;
        public static int pelnemex_fragment_activity_record = 2131495505;
        public static int pelnemex_item_login_platform = 2131495506;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int agreement_privacy_title = 2131692112;
        public static int agreement_user_title = 2131692113;
        public static int help_center = 2131692114;
        public static int login_account = 2131692115;
        public static int login_agreement1 = 2131692116;
        public static int login_agreement2 = 2131692117;
        public static int login_agreement3 = 2131692118;
        public static int login_agreement4 = 2131692119;
        public static int login_agreement5 = 2131692120;
        public static int login_agreementTick = 2131692121;
        public static int login_agreementTick2 = 2131692122;
        public static int login_button = 2131692132;
        public static int login_loading = 2131692123;
        public static int login_password = 2131692133;
        public static int login_tourist = 2131692124;
        public static int no_network2 = 2131692125;
        public static int recharge_successful = 2131692126;
        public static int recharge_wait = 2131692127;
        public static int repeat_subscription = 2131692128;
        public static int sign = 2131692129;
        public static int suspend_switchAccount = 2131692130;
        public static int suspend_title = 2131692131;

        private string() {}
    }

    public static final class styleable {
        public static int[] PasswordInputView = {
            2130971216, 2130971217, 2130971218, 2130971219, 2130971220,
            2130971221, 2130971222, 2130971223, 2130971224};
        public static int PasswordInputView_bottomLineColor = 0;
        public static int PasswordInputView_circleColor = 1;
        public static int PasswordInputView_divideLineColor = 2;
        public static int PasswordInputView_divideLineWidth = 3;
        public static int PasswordInputView_focusedColor = 4;
        public static int PasswordInputView_maxCount = 5;
        public static int PasswordInputView_psdType = 6;
        public static int PasswordInputView_radius = 7;
        public static int PasswordInputView_rectAngle = 8;

        private styleable() {}
    }
}

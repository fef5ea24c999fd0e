package com.ralsatec.global.ui.dialog.newui;

/**
 * Values of the "from_page" dialog param: the page a dialog was opened from. A missing value is
 * passed on as -1 and matches none of the pages.
 */
public class LoginConstants {
    /** opened from the SDK's login page, which gets the result through its own listener */
    public static final int FROM_LOGIN_PAGE = 1;
    /** opened straight from the game without login UI (HgActivity SUID / account password login) */
    public static final int FROM_LOGIN_NO_UI = 2;
    /** opened from the pay flow: closing it pops only this dialog, the pay page stays */
    public static final int FROM_PAY_PAGE = 3;
    /** the tourist bind prompt shown when a login finishes */
    public static final int FROM_LOGIN_RESULT = 4;
    /** opened from the float button */
    public static final int FROM_FLOAT_BIND = 5;
    /** opened by the game's bind call */
    public static final int FROM_BIND = 6;

    /**
     * A missing value (-1) is never the login page.
     */
    public static boolean isLoginPage(int fromPage) {
        return fromPage == FROM_LOGIN_PAGE;
    }

    public static boolean isBindPage(int fromPage) {
        // Both bind entry points count as bind pages; FROM_LOGIN_RESULT (4) does not.
        return fromPage == FROM_FLOAT_BIND || fromPage == FROM_BIND;
    }

    public static boolean isPayPage(int fromPage) {
        return fromPage == FROM_PAY_PAGE;
    }
}

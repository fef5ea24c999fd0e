package com.ralsatec.global.status;

/**
 * Flow steps that are in progress, recorded in ActionRecord.
 */
public enum ActionName {
    /** a login page flow (HgActivity) is open */
    START_LOGIN,
    /** the login-success tip is to be shown / is showing */
    SHOW_LOGIN_TIP,
    /** the agreement page is open */
    PAGE_PROTOCOL
}

/*
 * Shared string keys for the parameter maps that dialogs pass through DialogStack, such as
 * KEY_OVERLAY, which IndexDialog sets when it opens login dialogs.
 */
package com.ralsatec.global.ui.dialog;

public interface KeyConstants {
    String KEY_OVERLAY = "key_overlay";
    String KEY_NOT_SHOW = "key_not_show";
    String KEY_TITLE = "key_title";
    String KEY_SWITCH_DIALOG = "key_switch_dialog";
    String KEY_SHOW_CLOSE = "key_show_close";
    String KEY_SHOW_BACK = "key_show_back";
    String KEY_DO_NOT_CALLBACK = "key_do_not_callback";
}

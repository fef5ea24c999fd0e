package com.ralsatec.global.listener;

/**
 * Result of a permission prompt (0 = done).
 */
public interface IPermissionsPromptListener {
    /**
     * 0 is the only value named, meaning done.
     */
    void onResult(int result);
}

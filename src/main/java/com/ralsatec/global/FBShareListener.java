package com.ralsatec.global;

/**
 * Result of a Facebook share: true when it was posted.
 */
public interface FBShareListener {
    void onShareCallBack(boolean success);
}

package com.pelnemex.sdk.module;

/**
 * Receives the outcome of a platform share; shareError excludes user cancellation.
 */
public interface PlatformShareListener {
    /**
     * 平台分享成功
     */
    void shareSuccess();

    /**
     * 平台分享取消
     */
    void shareCancel();

    /**
     * 分享过程中，中途失败，不包含主动取消
     * @param e 错误日志Throwable
     * @param cause  错误原因
     */
    void shareError(Throwable e,String cause);
}

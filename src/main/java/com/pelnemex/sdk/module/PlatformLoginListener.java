package com.pelnemex.sdk.module;

/**
 * Receives the outcome of a third-party login; cancel and error are separate, so a cancel must not
 * also raise loginError.
 */
public interface PlatformLoginListener {
    /**
     * 登录成功
     * @param id        平台用户识别码
     * @param token     平台用户token
     */
    void loginSuccess(String id,String token);

    /**
     * 登录过程中，用户选择取消登录
     */
    void loginCancel();

    /**
     * 登录过程中，中途失败，不包含主动取消
     *  @param e 错误日志Throwable
     *  @param cause  错误原因
     */
    void loginError(Throwable e,String cause);


    /**
     * 第三方登录事件数据与行为统计
     * @param action 行为
     */
    void statisticsLoginEvent(String action);
}

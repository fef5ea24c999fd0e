package com.syvinor.market;

/**
 * SDK 配置类
 * 用于配置各种宏开关和SDK版本信息
 */
public class MkSDKConfig {
    
    // ================================
    // 构建时间信息
    // ================================
    
    /**
     * 构建时间戳（格式：yyyyMMdd_HHmm）
     */
    public static final String VERSION_DATE = "20260715_1003";

    /** 版本与构建时间描述 */
    public static final String VERSION_CONFIG_DESC = "v1.3.2-" + VERSION_DATE;

    // ================================
    // SDK 版本信息
    // ================================

    /** SDK 版本号 */
    public static final String VERSION_NAME = "1.3.2";
    /** SDK 版本码 */
    public static final int VERSION_CODE = 132;

    // ================================
    // 全局调试宏开关
    // ================================

    /** 调试模式开关 */
    public static final boolean DEBUG = false;

    /** 日志输出开关 - 控制SDK的日志输出（可在运行时修改）*/
    public static boolean LOG = true;

    // ================================
    // SDK 日志标签常量
    // ================================

    /**
     * SDK 统一日志标签
     * 用于 SDK 自身的日志输出
     */
    public static final String SDK_TAG = "mksdk";

    // ================================
    // 第三方SDK支持宏开关
    // 控制各个第三方SDK的功能，默认情况下所有第三方SDK都开启
    // ================================
    
    /** Firebase 支持开关 */
    public static final boolean SUPPORT_FIREBASE = true;

    /** AppsFlyer 支持开关 */
    public static final boolean SUPPORT_APPSFLYER = true;

    /** BDC 支持开关 */
    public static final boolean SUPPORT_BDC = true;

    /** Kwai 支持开关 */
    public static final boolean SUPPORT_KWAI = true;

    /** GDT Action 支持开关 */
    public static final boolean SUPPORT_GDT_ACTION = true;

    /** Unified 支持开关 */
    public static final boolean SUPPORT_UNIFIED = true;

    /** RangersAppLog 支持开关 */
    public static final boolean SUPPORT_RANGERS_APP_LOG = true;

    /** Facebook 支持开关 */
    public static final boolean SUPPORT_FACEBOOK = true;

    /** Adjust 支持开关 */
    public static final boolean SUPPORT_ADJUST = true;

    /** AppMetrica 支持开关 */
    public static final boolean SUPPORT_APPMETRICA = true;
}

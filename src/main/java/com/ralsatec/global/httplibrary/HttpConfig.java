package com.ralsatec.global.httplibrary;

/**
 * Http配置
 *
 */
public class HttpConfig  {


    /**
     * response is null  code
     */
    public static final int ERR_RESPONSE_IS_NULL_CODE = -1003;

    /**
     * network  code
     */
    public static final int ERR_NETWORK_CODE = -1002;

    /**
     * network file not found code  ex:404
     */
    public static final int ERR_RESPONSE_FILE_NOT_FOUND_CODE = -1004;

    /**
     * request is timeout ex:"The operation timed out"
     */
    public  static final int  ERR_RESPONSE_TIME_OUT =-1005 ;

    /**
     * 连接断开时的错误码
     */
    public  static final int  ERR_RESPONSE_CONNECTION_CLOSED =-1006 ;

    /**
     * 域名异常
     */
    public  static final int  ERR_RESPONSE_UNKNOWN_HOST = -1007 ;
    
}

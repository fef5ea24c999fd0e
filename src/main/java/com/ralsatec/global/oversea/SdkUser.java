package com.ralsatec.global.oversea;

/**
 * The same account record as {@link com.ralsatec.global.bean.SdkUser}, under the name the
 * oversea (account/password backup) classes use.
 */
public class SdkUser extends com.ralsatec.global.bean.SdkUser {
}

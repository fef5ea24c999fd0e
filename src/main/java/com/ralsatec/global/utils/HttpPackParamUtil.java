/*
 * Holds request-packing constants: the UTF-8 charset name, parameter key names, two fixed flags,
 * and two package-private key sets declared empty.
 */
package com.ralsatec.global.utils;

import java.util.HashSet;

public class HttpPackParamUtil {
    public static final String CHAR_CODE = "UTF-8";
    public static final String K_SIGN = "sign";
    public static final String K_PK_DATA = "PkData";
    public static final String K_PK_SIGN = "PkSign";
    public static final String K_PK_MARK = "PkMark";

    final static boolean DEBUG = true;

    final static boolean ENCRYPT_HTTP = false;

    final static HashSet<String> SKIP_KEYS = new HashSet<>();

    final static HashSet<String> SKIP_KEYS_EX = new HashSet<>();

}

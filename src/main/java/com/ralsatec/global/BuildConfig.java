package com.ralsatec.global;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.ralsatec.global";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "5.0.0.28";
  public static final String VERSION_DATE = "20260929_1725";
  public static final int VERSION_CODE = 50028;
}

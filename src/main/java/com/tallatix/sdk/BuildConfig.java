package com.tallatix.sdk;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.tallatix.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "phone";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "";
}

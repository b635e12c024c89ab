package com.zaltarel.blue;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaltarel.blue";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "3.1";
  public static final boolean LOG_DEBUG = true;
}

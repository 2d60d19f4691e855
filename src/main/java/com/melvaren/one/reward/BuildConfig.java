package com.melvaren.one.reward;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvaren.one.reward";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ane";
  public static final int VERSION_CODE = 1026001;
  public static final String VERSION_NAME = "1.26.1";
}

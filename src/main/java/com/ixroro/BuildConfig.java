package com.ixroro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixroro.mitorientation20211";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "single";
  public static final int VERSION_CODE = 1026101000;
  public static final String VERSION_NAME = "1.26.101";
  public static final boolean LEAK_CANARY_ENABLED = true;
}

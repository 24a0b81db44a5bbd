package com.zenmevan.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rep.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rep";
  public static final int VERSION_CODE = 748000001;
  public static final String VERSION_NAME = "7.0.48";
}

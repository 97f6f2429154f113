package com.cylanor.client;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.wizar.taxinowfrankfurt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taxinowfrankfurt";
  public static final int VERSION_CODE = 542;
  public static final String VERSION_NAME = "542.p";
}

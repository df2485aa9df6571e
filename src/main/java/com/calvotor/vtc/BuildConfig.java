package com.calvotor.vtc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvotor.vtc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hatchJavaclazzNoAds";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "2.0.0";
  public static final String FLAVOR_build = "hatch";
  public static final String FLAVOR_mode = "javaclazz";
  public static final String FLAVOR_type = "noAds";
  public static final String VAR_TYPE = "HATCH";
}
